/*
 * Row of the add-to-my-list dialog, showing one my-list's name and a check icon for its selection.
 * setItem binds a MyListItem and draws the name and icon at once. It then starts a poll through
 * MyListAddHandler that redraws the icon from the item's selection flag every 100 ms, so changes
 * made elsewhere appear without a rebind. The handler holds the view weakly, and initialize must
 * run before setItem.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.lang.ref.WeakReference;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;

/**
 * 「マイリストに追加」タイトル一覧ダイアログのリスト表示用のビューです。
 */
public class MyListAddView extends LinearLayout {
    /** 選択チェックアイコン監視更新間隔 */
    private static final int MONITORING_SELECTION_INTERVAL = 100;

    /** 表示データ */
    private MyListItem _item = null;

    private TextView _listNameText = null;
    private ImageView _checkIcon = null;

    private MyListAddHandler _handler = new MyListAddHandler(this);

    /**
     * @param context
     */
    public MyListAddView(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param attrs
     */
    public MyListAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public MyListAddView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * チェックアイコンの選択状態制御を行います。
     *
     * @param view マイリスト一覧のリスト表示用のビュー
     */
    private static void runMonitoringSelect(MyListAddView view) {
        view.monitoringSelect();
    }

    /**
     * Each tick redraws the icon, clears any queued tick and queues exactly one more, keeping a
     * single pending message per view.
     */
    private void monitoringSelect() {
        switchCheckIcon();

        _handler.removeMessages(MyListAddHandler.MSG_MONITORING_SELECT);
        Message message = _handler.obtainMessage(MyListAddHandler.MSG_MONITORING_SELECT);
        _handler.sendMessageDelayed(message, MONITORING_SELECTION_INTERVAL);
    }

    private void setListName() {
        // A null item gives an empty name, but switchCheckIcon, called right after in setValue,
        // still needs a non-null item.
        _listNameText.setText(_item != null ? _item.getMyList().info.listName : "");
    }

    private void setValue() {
        setListName();
        switchCheckIcon();
    }

    /**
     * 選択状態に応じたチェックアイコンに差し替えます。
     */
    private void switchCheckIcon() {
        // Reads the selection flag afresh on each call, so there is no cached state to keep in
        // sync.
        if (_item.isSelect()) {
            _checkIcon.setImageResource(R.drawable.h_check_box_icon_vector);
        } else {
            _checkIcon.setImageResource(R.drawable.h_check_box_outline_icon_vector);
        }
    }

    /**
     * 表示コンテンツを初期化します。
     */
    public void initialize() {
        AQuery a;
        a = new AQuery(this);
        _listNameText = a.id(R.id.h_mylist_add_row_name_view).getTextView();
        _checkIcon = a.id(R.id.h_mylist_add_row_check_view).getImageView();
    }

    /**
     * コンテンツの値を設定します。
     *
     * @param item 表示アイテム
     */
    public void setItem(final MyListItem item) {
        _item = item;
        // Stops the previous item's poll before rebinding, so a reused row never runs two polls.
        _handler.removeMessages(MyListAddHandler.MSG_MONITORING_SELECT);

        setBackgroundColor(getResources().getColor(android.R.color.white));
        setFocusable(false);

        setValue();

        // setValue has already drawn the icon; this immediate tick only starts the repeating poll.
        Message message = _handler.obtainMessage(MyListAddHandler.MSG_MONITORING_SELECT);
        _handler.sendMessage(message);
    }

    /**
     * 「マイリストに追加」タイトル一覧ダイアログのリスト表示用のビューを制御するハンドラです。
     */
    public static class MyListAddHandler extends Handler {
        /** チェック状態の監視 */
        private static final int MSG_MONITORING_SELECT = 1;

        /** 弱参照 */
        private final WeakReference<MyListAddView> _refView;

        /**
         * @param view マイリスト一覧のリスト表示用のビュー
         */
        public MyListAddHandler(MyListAddView view) {
            _refView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected view ends the poll because nothing requeues. A Throwable from a tick is
            // dropped and also ends the poll until the next setItem.
            MyListAddView view = _refView.get();
            if (view != null) {
                try {
                    switch (msg.what) {
                        case MSG_MONITORING_SELECT:
                            MyListAddView.runMonitoringSelect(view);
                            break;

                        default:
                            break;
                    }
                } catch (Throwable th) {

                }
            }
        }
    }
}
