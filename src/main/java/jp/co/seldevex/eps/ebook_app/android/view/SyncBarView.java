/*
 * Drives a sync status bar with a title line, a percentage line and a cancel control, choosing its
 * wording from the global sync status or from a result code. initialize must run once the bar's
 * children exist; it finds both text views and binds the cancel view, and every other method uses
 * those views, so it has to come first. The status, exit and cancel methods each choose a string
 * resource and send it to displayMessage, which rewrites the title only when the text differs. A
 * flag lets the bar consume touches so they do not reach the views behind it.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.Locale;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.DownloadUtil;
import unnamed.StringUtils;
import unnamed.SyncStatus;

public class SyncBarView extends LinearLayout {

    /**
     *  リスナー
     */
    private OnSyncBarViewListener _listener = null;

    /**
     *  同期処理時のタイトルテキスト
     */
    private TextView _titleText = null;

    /**
     *  同期処理時のテキスト
     */
    private TextView _progressText = null;

    /**
     *  タッチイベント実行可否
     */
    private boolean _isTouchEnable = false;

    /**
     *  文言切り替え用のコンテキスト
     */
    private Context _context;

    public SyncBarView(
            Context context
    ) {
        super(context);
        // The context is kept so the message methods can read string resources.
        _context = context;
    }

    public SyncBarView(
            Context context,
            AttributeSet attrs
    ) {
        super(context, attrs);
        _context = context;
    }

    public SyncBarView(
            Context context,
            AttributeSet attrs,
            int defStyle
    ) {
        super(context, attrs, defStyle);
        _context = context;
    }

    /**
     * カスタムビュー初期化処理
     * (initilaize Custom View)
     */
    public void initialize(
            OnSyncBarViewListener listener
    ) {

        this._listener = listener;

        // 各種イベント設定
        AQuery aq = new AQuery(this);

        // 同期処理のタイトルテキスト
        _titleText = aq.id(R.id.h_sync_bar_text_view).getTextView();

        // 同期処理のステータステキスト
        _progressText = aq.id(R.id.h_sync_bar_progress_text_view).getTextView();

        // キャンセルボタンクリック
        aq.id(R.id.h_sync_bar_cancel_view).clicked(this, "onClickCancel");
    }

    /**
     * 同期処理 中断アイコンクリック時処理
     * @param v View
     */
    public void onClickCancel(
            View v
    ){
        // AQuery finds this method by name through the click binding in initialize, so its name,
        // public access and single View parameter must stay as they are.
        _listener.onSyncCancel();
    }

    /**
     * 同期処理のステータステキスト更新
     * (Update the status text of the synchronization process)
     */
    public void setDisplayMessage(int... state) {

        String displayString = "";

        // Statuses 2048, 32768 and 4 show the content-list message with the percentage visible,
        // and 32 shows the running-sync message with the percentage hidden.
        switch (SyncStatus.getStatus()) {

            case 2048:
            case 32768:
                displayString = _context.getResources().getString(R.string.h_msg_sync_content_list);
                _progressText.setVisibility(VISIBLE);
                break;

            case 4:
                displayString = _context.getResources().getString(R.string.h_msg_sync_content_list);
                _progressText.setVisibility(VISIBLE);
                break;

            case 32:
                displayString = _context.getResources().getString(R.string.h_msg_sync_running_sync);
                _progressText.setVisibility(GONE);
                break;

            default:
                // Here only the number of arguments counts, not their values. Under an unlisted
                // status, setDisplayMessage(1, 2) shows the content-list message and
                // setDisplayMessage() shows the running-sync message; both hide the percentage.
                if(state.length > 1){
                    displayString = _context.getResources().getString(R.string.h_msg_sync_content_list);
                    _progressText.setVisibility(GONE);
                }else{
                    displayString = _context.getResources().getString(R.string.h_msg_sync_running_sync);
                    _progressText.setVisibility(GONE);
                }
                break;
        }

        displayMessage(displayString);
    }

    public void setExitDisplayMessage(int resultCode) {
        int messageId;

        // The forced-release check comes first, so it takes precedence over any code mapped in the
        // switch below.
        if (DownloadUtil.isForcedRelease(resultCode, _context)) {
            // 強制解除 のメッセージ表示
            messageId = R.string.h_msg_sync_forced_release;

        } else {
            switch (resultCode) {
                // 容量オーバー
                case -1870200574:
                case -1870069502:
                    messageId = R.string.h_msg_sync_end_delete_over;
                    break;

                // ネットワークエラー
                case -1871707903:
                case -1871707902:
                case -1870200573:
                case -1870069501:
                    messageId = R.string.h_msg_sync_error_network;
                    break;

                // 正常終了
                case 0:
                    messageId = R.string.h_msg_sync_end;
                    break;

                // その他エラー
                default:
                    // Any code not listed, positive or negative, shows the generic error message.
                    messageId = R.string.h_msg_sync_error;
            }
        }

        String displayString = _context.getResources().getString(messageId);
        displayMessage(displayString);
    }

    public void setCancelMessage() {
        SyncStatus.getStatus();
        String displayString = _context.getResources().getString(R.string.h_msg_sync_cancel);
        displayMessage(displayString);
    }

    /**
     * 同期処理の進捗率を更新
     * (Update progress rates of synchronous processing)
     * @param percentage 進捗率
     */
    public void setProgress(int percentage) {
        // The literal "%" is passed as an argument so the format string needs no escaping, and
        // Locale.JAPAN keeps the digits the same on every device locale: 42 becomes "42%".
        _progressText.setText(
                String.format(Locale.JAPAN, "%1$d%2$s", percentage, "%")
        );
    }



    /**
     * Public Setter
     */
    public void setProgressVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE.
        _progressText.setVisibility(visibility);
    }



    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the flag is on, returning true consumes every touch so it does not reach views
        // under the bar; when it is off, returning false leaves the event unhandled.
        if(_isTouchEnable){
            return true;
        }
        return false;
    }

    public void setTouchEventEnable(boolean isEnable){
        this._isTouchEnable = isEnable;
    }

    /**
     * 表示文言更新処理（同期表示位置のメイン文言）
     * (Display message update process (The main message at the sync display position))
     *
     * @param message update message
     */
    public void displayMessage(String message) {
        boolean skipUpdate = false;

        // Skips setText when the helper reports the current title and the new message as equal,
        // which avoids needless redraws when a status repeats.
        if(StringUtils.equalsIgnoreCaseNonBlank(this._titleText.getText().toString(), message)){
            skipUpdate = true;
        }

        if (!skipUpdate) this._titleText.setText(message);
    }

    /**
     * Listener
     */
    public interface OnSyncBarViewListener {
        void onSyncCancel();
    }
}
