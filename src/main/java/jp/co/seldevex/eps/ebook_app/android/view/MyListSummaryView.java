/*
 * Row of the my-list list screen. It shows a list name and, when not editing, sort and delete
 * icons whose taps go to OnMyListSummaryViewListener with the bound item. Selection is shown by
 * the background colour: a MyListSummaryHandler poll re-reads the item every 100 ms and uses
 * pumpkin when selected, white otherwise. setItem resets to white, sets the name and layout, then
 * starts the poll. The handler holds the view weakly, and initialize must run before setItem.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.lang.ref.WeakReference;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;

import unnamed.MyList;

/**
 * マイリスト一覧のリスト表示の1件を表す行ビューです。
 */
public class MyListSummaryView extends LinearLayout {
    /** 選択状態監視間隔 */
    private static final int MONITORING_SELECTION_INTERVAL = 100;

    private MyListItem _item = null;
    private TextView _listNameText = null;
    private ImageView _sortIcon = null;
    private ImageView _deleteIcon = null;
    /**
     * Set only by setItem; chooses between the icon layout and the padded text layout.
     */
    private boolean _isEditing = false;

    private OnMyListSummaryViewListener _listener = null;

    private MyListSummaryHandler _handler = new MyListSummaryHandler(this);

    /**
     * @param context
     */
    public MyListSummaryView(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public MyListSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MyListSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * マイリスト一覧の表示の監視を行います。
     *
     * @param view マイリスト一覧の表示行
     */
    private static void runMonitoringSelection(MyListSummaryView view) {
        view.monitoringSelection();
    }

    /**
     * Picks the background from the current flag on each tick, then replaces any queued tick with
     * one 100 ms later.
     */
    private void monitoringSelection() {
        if (_item.isSelect()) {
            setBackgroundColor(getResources().getColor(R.color.h_pumpkin));
        } else {
            setBackgroundColor(getResources().getColor(android.R.color.white));
        }

        _handler.removeMessages(MyListSummaryHandler.MSG_MONITORING_SELECTION);
        Message message = _handler.obtainMessage(MyListSummaryHandler.MSG_MONITORING_SELECTION);
        _handler.sendMessageDelayed(message, MONITORING_SELECTION_INTERVAL);

    }

    /**
     * With _isEditing true the icons are gone and the name gets the row text padding; otherwise
     * the icons are visible and padding is zero. Each bind sets both states fully, so a reused row
     * keeps nothing from its last item.
     */
    private void setEditingLayout() {
        if (_isEditing) {
            _sortIcon.setVisibility(GONE);
            _deleteIcon.setVisibility(GONE);

            int left = getResources().getDimensionPixelSize(R.dimen.h_mylist_summary_row_text_padding_left);
            int right = getResources().getDimensionPixelSize(R.dimen.h_mylist_summary_row_text_padding_right);
            _listNameText.setPadding(left, 0, right, 0);
        } else {
            _sortIcon.setVisibility(VISIBLE);
            _deleteIcon.setVisibility(VISIBLE);
            _listNameText.setPadding(0, 0, 0, 0);
        }
    }

    private void setListName() {
        MyList list = _item.getMyList();
        // A missing MyList gives an empty name, but _item itself must be non-null.
        _listNameText.setText(list != null ? list.info.listName : "");
    }

    private void setValue() {
        setListName();
        setEditingLayout();
    }

    /**
     * ビューを初期化します。
     *
     * @param listener マイリスト一覧のリスト表示のリスナー
     */
    public void initialize(OnMyListSummaryViewListener listener) {
        _listener = listener;
        AQuery a = new AQuery(this);
        _listNameText = a.id(R.id.h_mylist_summary_row_list_name_view).getTextView();
        _sortIcon = a.id(R.id.h_mylist_summary_row_sort).getImageView();
        _deleteIcon = a.id(R.id.h_mylist_summary_row_delete).getImageView();

        // AQuery finds these handlers by method name on this object, so onClickDelete and
        // onClickSort must keep their names and their public (View) signature.
        a.id(R.id.h_mylist_summary_row_delete).clicked(this, "onClickDelete");
        a.id(R.id.h_mylist_summary_row_sort).clicked(this, "onClickSort");
    }

    /**
     * マイリスト一覧の削除アイコン押下イベントです。
     *
     * @param v クリックされたビュー
     */
    public void onClickDelete(View v) {

        // Passes the item from the latest setItem; _listener must have been set by initialize.
        _listener.onDelete(_item);
    }

    /**
     * マイリスト一覧の順番アイコン押下イベントです。
     *
     * @param v クリックされたビュー
     */
    public void onClickSort(View v) {

        _listener.onSort(_item);
    }

    /**
     * 表示アイテムを設定します。
     *
     * @param item マイリスト
     * @param isEditing マイリスト編集の場合
     */
    public void setItem(final MyListItem item, boolean isEditing) {
        _item = item;
        _isEditing = isEditing;
        // Stops the previous item's poll before rebinding, so a reused row never runs two polls.
        _handler.removeMessages(MyListSummaryHandler.MSG_MONITORING_SELECTION);

        // White is drawn first; the immediate message below then applies the real selection colour
        // on its first tick.
        setBackgroundColor(getResources().getColor(android.R.color.white));
        setFocusable(false);

        setValue();

        Message message = _handler.obtainMessage(MyListSummaryHandler.MSG_MONITORING_SELECTION);
        _handler.sendMessage(message);
    }

    /**
     * マイリスト一覧のリスト表示のハンドラです。
     */
    public static class MyListSummaryHandler extends Handler {
        /** 選択状態の監視 */
        private static final int MSG_MONITORING_SELECTION = 1;

        /** 弱参照 */
        private final WeakReference<MyListSummaryView> _refView;

        /**
         * コンストラクタ
         */
        public MyListSummaryHandler(MyListSummaryView view) {
            _refView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null after the view is collected, which ends the poll. A Throwable from a tick is
            // dropped, and since the requeue comes after reading the item, a throw there also ends
            // the poll until the next setItem.
            MyListSummaryView view = _refView.get();
            if (view != null) {
                try {
                    switch (msg.what) {
                        case MSG_MONITORING_SELECTION:
                            MyListSummaryView.runMonitoringSelection(view);
                            break;

                        default:
                            break;
                    }
                } catch (Throwable th) {

                }
            }
        }
    }

    /**
     * マイリスト一覧のリスト表示のリスナーです。
     */
    public interface OnMyListSummaryViewListener {

        /**
         * マイリスト一覧の削除アイコン押下イベントです。
         *
         * @param item マイリストの表示内容
         */
        void onDelete(MyListItem item);

        /**
         * マイリスト一覧の順番アイコン押下イベントです。
         *
         * @param item マイリストの表示内容
         */
        void onSort(MyListItem item);
    }

}
