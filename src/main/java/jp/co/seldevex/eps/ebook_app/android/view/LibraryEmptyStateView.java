/*
 * Shows the empty-shelf message area of the shelf screen and picks which of its message layouts is
 * visible. showEmptyState first hides every layout through clearEmptyState and shows the parent.
 * It then chooses a child by shelf type ordinal and by cloud or device source. For cloud library
 * or arrangement shelves it also checks EBookShelfApplication.isAppForWeb and, when that is false,
 * the serviceType setting. initialize must be called first, because it creates the AQuery used for
 * every lookup and wires both store buttons to the listener.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.androidquery.AQuery;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

import unnamed.AppSettings;

/**
 * 本棚画面の書籍なし時の文言表示エリアを表すビューです。
 */
public class LibraryEmptyStateView extends ScrollView {
    /** A Query */
    private AQuery _aQuery = null;

    /** 空の状態の見せるタップ操作時に画面制御を行うリスナー. */
    private OnLibraryEmptyStateViewListener _listener = null;

    /**
     * @param context
     */
    public LibraryEmptyStateView(Context context) {
        // Constructors chain to the three-argument form with null attributes and defStyle 0.
        this(context, null);
    }


    /**
     * @param context
     * @param attrs
     */
    public LibraryEmptyStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public LibraryEmptyStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    private static OnLibraryEmptyStateViewListener getListener(LibraryEmptyStateView view) {
        // Read at click time, so the click handlers see the listener that initialize stored,
        // including null.
        return view._listener;
    }

    /**
     * Cloud shelves show the plain cloud layout when isAppForWeb is true or serviceType is 1, and
     * the registered variant for any other serviceType. Device shelves always use the device
     * layout.
     */
    private void showEmptyStateForLibrary(final FilterCondition condition) {
        if (condition.isCloud()) {
            if (EBookShelfApplication.isAppForWeb()) {
                _aQuery.id(R.id.h_empty_state_library_layout_cloud).getView().setVisibility(VISIBLE);
            } else {
                final int serviceType = AppSettings.getInstance(getContext()).serviceType;
                if (serviceType == 1) {
                    _aQuery.id(R.id.h_empty_state_library_layout_cloud).getView().setVisibility(VISIBLE);
                } else {
                    _aQuery.id(R.id.h_empty_state_library_layout_cloud_registered).getView().setVisibility(VISIBLE);
                }
            }
        } else {
            _aQuery.id(R.id.h_empty_state_library_layout_device).getView().setVisibility(VISIBLE);
        }
    }

    /**
     * My-list shelves depend only on cloud versus device and have no registered variant.
     */
    private void showEmptyStateForMylist(final FilterCondition condition) {
        if (condition.isCloud()) {
            _aQuery.id(R.id.h_empty_state_mylist_layout_cloud).getView().setVisibility(VISIBLE);
        } else {
            _aQuery.id(R.id.h_empty_state_mylist_layout_device).getView().setVisibility(VISIBLE);
        }
    }

    /**
     * Makes the same choice as showEmptyStateForLibrary with the arrangement layouts. For example,
     * a cloud shelf with isAppForWeb false and serviceType 2 shows
     * h_empty_state_arrangement_layout_cloud_registered.
     */
    private void showEmptyStateForArrangement(FilterCondition condition) {
        if (condition.isCloud()) {
            if (EBookShelfApplication.isAppForWeb()) {
                _aQuery.id(R.id.h_empty_state_arrangement_layout_cloud).getView().setVisibility(VISIBLE);
            } else {
                final int serviceType = AppSettings.getInstance(getContext()).serviceType;
                if (serviceType == 1) {
                    _aQuery.id(R.id.h_empty_state_arrangement_layout_cloud).getView().setVisibility(VISIBLE);
                } else {
                    _aQuery.id(R.id.h_empty_state_arrangement_layout_cloud_registered).getView().setVisibility(VISIBLE);
                }
            }
        } else {
            _aQuery.id(R.id.h_empty_state_arrangement_layout_device).getView().setVisibility(VISIBLE);
        }
    }


    /**
     * 空の状態を見せる領域の状態を初期化します。
     */
    public void clearEmptyState() {

        // Hides the parent and all eight child layouts so nothing from an earlier condition stays
        // visible; the show methods only ever set VISIBLE and rely on this reset.
        _aQuery.id(R.id.h_empty_state_library_parent).getView().setVisibility(GONE);
        _aQuery.id(R.id.h_empty_state_library_layout_cloud).getView().setVisibility(GONE);
        _aQuery.id(R.id.h_empty_state_library_layout_cloud_registered).getView().setVisibility(GONE);
        _aQuery.id(R.id.h_empty_state_library_layout_device).getView().setVisibility(GONE);
        _aQuery.id(R.id.h_empty_state_mylist_layout_cloud).getView().setVisibility(GONE);
        _aQuery.id(R.id.h_empty_state_mylist_layout_device).getView().setVisibility(GONE);
        _aQuery.id(R.id.h_empty_state_arrangement_layout_cloud).getView().setVisibility(GONE);
        _aQuery.id(R.id.h_empty_state_arrangement_layout_cloud_registered).getView().setVisibility(GONE);
        _aQuery.id(R.id.h_empty_state_arrangement_layout_device).getView().setVisibility(GONE);
    }

    /**
     * 指定したビューを表示します。
     *
     * @param condition 表示するビューの条件
     */
    public void showEmptyState(final FilterCondition condition) {
        // A null condition returns before clearing, so whatever was already shown stays as it was.
        if (condition == null) {
            return;
        }
        clearEmptyState();
        _aQuery.id(R.id.h_empty_state_library_parent).getView().setVisibility(VISIBLE);

        // 本棚種別の順序: 0=本棚, 1=マイリスト, 2/3=整理
        switch (condition.getShelfType().ordinal()) {
            // An ordinal outside 0 to 3 matches no case, which leaves the parent visible with
            // every child hidden.
            case 0:
                showEmptyStateForLibrary(condition);
                break;
            case 1:
                showEmptyStateForMylist(condition);
                break;
            case 2:
            case 3:
                showEmptyStateForArrangement(condition);
                break;
        }
    }

    /**
     * ビューを初期化します。
     *
     * @param listener コールバックリスナ
     */
    public void initialize(OnLibraryEmptyStateViewListener listener) {
        _listener = listener;
        _aQuery = new AQuery(this);

        // Both store buttons behave alike. With a listener set, they call onClickStore when
        // isAppForWeb is true and onClickRegister otherwise; with no listener the tap does
        // nothing.
        _aQuery.id(R.id.h_empty_state_library_cloud_store).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LibraryEmptyStateView.getListener(LibraryEmptyStateView.this) != null) {
                    if (EBookShelfApplication.isAppForWeb()) {
                        LibraryEmptyStateView.getListener(LibraryEmptyStateView.this).onClickStore(v);
                    } else {
                        LibraryEmptyStateView.getListener(LibraryEmptyStateView.this).onClickRegister(v);
                    }
                }
            }
        });

        _aQuery.id(R.id.h_empty_state_arrangement_cloud_store).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LibraryEmptyStateView.getListener(LibraryEmptyStateView.this) != null) {
                    if (EBookShelfApplication.isAppForWeb()) {
                        LibraryEmptyStateView.getListener(LibraryEmptyStateView.this).onClickStore(v);
                    } else {
                        LibraryEmptyStateView.getListener(LibraryEmptyStateView.this).onClickRegister(v);
                    }
                }
            }
        });
    }

    /**
     * 空の状態におけるユーザ操作のリスナーです。
     */
    public interface OnLibraryEmptyStateViewListener {

        /**
         * 登録ページに遷移します。
         *
         * @param v
         */
        void onClickRegister(View v);

        /**
         * ストア画面に遷移します。
         *
         * @param v
         */
        void onClickStore(View v);

    }

}
