/*
 * Shared base for the viewer screens. At creation it reads two intent extras, and on every resume
 * it locks the screen orientation. It also offers helpers for modal dialogs, analytics events and
 * key filtering. Analytics calls only reach the logger when the sendUsageHistory extra was true.
 * The progress spinner lives in the public progressDialog field and showProgress only creates one
 * while that field is null, so whoever dismisses it must also reset the field to null for the next
 * call to show again. Every message dialog here is non-cancelable and uses KeyFilterListener, so
 * it closes only through its buttons.
 */
package jp.co.seldevex.dnpiv.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.AnalyticsLogger;
import unnamed.DeviceLayoutInfo;
import unnamed.MessageOnClickListener;
import unnamed.NegativeClickListener;

public class BaseViewerActivity extends AppCompatActivity {

    /** プログレスダイアログ */
    public ProgressDialog2 progressDialog = null;

    /** 統計用クラス */
    public AnalyticsLogger usageTracker = null;

    /** 統計情報送信可否フラグ */
    public boolean sendUsageHistory = false;

    /** 読み込み中ダイアログ */
    public Dialog loadingDialog = null;


    /*--------------------------------------------------------------
     * 実装用メソッド
      --------------------------------------------------------------*/

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The logger is built even when tracking is off; sendEventTracker and sendScreenTracker
        // check sendUsageHistory before they use it.
        usageTracker = new AnalyticsLogger(getApplicationContext());

        Intent intent = getIntent();
        // A missing extra leaves tracking off.
        sendUsageHistory = intent.getBooleanExtra("sendUsageHistory", false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running this on each resume, not only at creation, makes the orientation decision again
        // every time the activity comes back to the foreground.
        applyScreenOrientation();
    }

    /**
     * コンテンツの向き指定 (Intent の contentOrientation) に従って画面の向きを設定する。
     */
    public final void applyScreenOrientation() {
        // マルチウィンドウ表示時は向きを固定しない
        if(DeviceLayoutInfo.isLargeScreenMultiWindow(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            return;
        }

        // コンテンツの向き指定に従って画面の向きを設定する
        Intent intent = this.getIntent();
        // 3 is the fallback when the intent or the extra is missing; any value other than 1 or 2
        // takes the default branch, which follows the last rotation recorded in DeviceLayoutInfo.
        int contentOrientation = 3;
        if (intent != null) {
            contentOrientation = intent.getIntExtra("contentOrientation", 3);
        }
        // Example: contentOrientation 2 locks landscape; 3 with lastRotation 1 locks portrait; 3
        // with a lastRotation other than 0 or 1 leaves the orientation unspecified.
        switch (contentOrientation) {
        case 1:
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;

        case 2:
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;

        default:
            // 最後に取得した向きで画面の向きを設定する
            int lastRotation = DeviceLayoutInfo.getInstance().lastRotation;
            switch (lastRotation) {
            // 縦向き
            case 1:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            // 横向き
            case 0:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            default:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            }
            break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The child's result code and data are passed up unchanged as this activity's own result,
        // so the screen that started this viewer sees the same outcome.
        setResult(resultCode, data);
        // ビューア終了
        if (resultCode != RESULT_CANCELED) {
            // Any result other than RESULT_CANCELED closes this viewer too; a cancel keeps it
            // open.
            finish();
        }
    }

    /*--------------------------------------------------------------
     * ユーティリティ系
     --------------------------------------------------------------*/
    /**
     * プログレスダイアログを表示。
     */
    public final void showProgress() {
        // 汎用プログレスダイアログ表示
        if (progressDialog == null) {
            // A second call while a spinner is up does nothing because the field is non-null;
            // TabListActivity's MainHandler clears the field after dismissing it.
            progressDialog = new ProgressDialog2(this, R.style.v_dnpiv_style_custom_progress_spinner);
            progressDialog.setContentView(R.layout.v_dnpiv_custom_progress_spinner);
            // Non-cancelable, so neither Back nor a tap outside removes the spinner; only an
            // explicit dismiss closes it.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new KeyFilterListener());
            progressDialog.show();
        }
    }

    /** ダイアログ・キーイベントリスナ。 */
    public static final class KeyFilterListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the key so the dialog never sees it, and false lets the
            // dialog handle it normally; only key-down events are filtered, and every other action
            // falls through to return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME: // ホームキー
                    // NOT break;
                case KeyEvent.KEYCODE_DPAD_UP: // 方向キー上
                    // NOT break;
                case KeyEvent.KEYCODE_DPAD_DOWN: // 方向キー下
                    // NOT break;
                case KeyEvent.KEYCODE_DPAD_LEFT: // 方向キー左
                    // NOT break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: // 方向キー右
                    // NOT break;
                case KeyEvent.KEYCODE_ENTER: // ENTERキー／OK
                    // Home, the four directional keys and Enter reach the dialog, so a D-pad can
                    // still move focus and Enter can press a button.
                    return false;
                default:
                    // Every other key, Back and Menu included, is swallowed on key-down.
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 汎用メッセージダイアログの表示処理。
     *
     * @param message
     *            メッセージ
     */
    public final void showMessageDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.v_dnpiv_app_name);
        // The OK button has no listener, so pressing it only dismisses the dialog.
        builder.setPositiveButton(R.string.v_dnpiv_dialog_btn_ok, null);
        builder.setCancelable(false);
        builder.setOnKeyListener(new KeyFilterListener());
        builder.create().show();
    }

    /**
     * Messageを送出する顕示ダイアログ処理。
     *
     * @param message
     *            メッセージ
     * @param hdl
     *            Handler
     * @param no
     *            Message番号
     */
    public final void showMessageDialogWithHandler(final String message, final int no, final Handler hdl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.v_dnpiv_app_name);
        // Pressing OK posts message number no to hdl through SendMessageClickListener; with a null
        // handler the dialog just closes.
        builder.setPositiveButton(R.string.v_dnpiv_dialog_btn_ok, new SendMessageClickListener(no, hdl));
        builder.setCancelable(false);
        builder.setOnKeyListener(new KeyFilterListener());
        builder.create().show();
    }

    /**
     * Yes/Noダイアログ表示処理。
     *
     * @param message Messageテキスト
     * @param handler Messageハンドラ
     */
    public final void showYesNoDialog(final Handler handler, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(getString(R.string.v_dnpiv_app_name));
        // Yes and No each wrap the same handler; which message each sends is decided inside those
        // listener classes.
        builder.setPositiveButton(R.string.v_dnpiv_dialog_btn_yes, new MessageOnClickListener(handler));
        builder.setNegativeButton(R.string.v_dnpiv_dialog_btn_no, new NegativeClickListener(handler));
        builder.setCancelable(false);
        builder.setOnKeyListener(new KeyFilterListener());
        builder.create().show();
    }

    /*--------------------------------------------------------------
     * LOG系
     --------------------------------------------------------------*/

    public final void sendEventTracker(String category, String action) {
        // With tracking off both tracking methods do nothing, so callers need not check the flag
        // themselves.
        if (sendUsageHistory) {
            usageTracker.logContentSelected(category, action);
        }
    }

    public final void sendScreenTracker(String action) {
        if (sendUsageHistory) {
            usageTracker.logScreenView(action);
        }
    }

    /**
     * 現在位置を Intent に入れる (ページを表示する画面が上書きする)。
     */
    public void putCurrentOffsetExtras() {
    }

    /**
     * 読み込み中ダイアログ。
     */
    public static final class LoadingDialog extends Dialog {

        public LoadingDialog(final Context context) {
            // Same style and layout as the spinner from showProgress, but cancelability and key
            // handling stay at the Dialog defaults.
            super(context, R.style.v_dnpiv_style_custom_progress_spinner);
            setContentView(R.layout.v_dnpiv_custom_progress_spinner);
        }
    }

    /**
     * はい/いいえの確認ダイアログ。
     */
    public static final class ConfirmDialog {
        /**
         * The builder is preset with the app name as title, the message and no cancel; callers add
         * buttons and a key listener, then call show, which builds a new dialog on each call.
         */
        public final AlertDialog.Builder builder;

        public ConfirmDialog(final Context context, final String message) {
            builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.v_dnpiv_app_name);
            builder.setMessage(message);
            builder.setCancelable(false);
        }

        public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
            builder.setOnKeyListener(listener);
        }

        public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
        }

        public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
        }

        public void show() {
            builder.create().show();
        }
    }

    /**
     * プログレス表示用ダイアログ。
     */
    public static final class ProgressDialog2 extends Dialog {

        public ProgressDialog2(final Context context, final int theme) {
            super(context, theme);
        }
    }

    /**
     * 指定したViewに対しInsetsのListenerを追加する。
     *
     * @param contentView 対象のView
     */
    public void setInsets(View contentView) {
        // The listener is attached only on API 35 and above; on older versions the view keeps its
        // own padding and gets the insets unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(contentView, new InsetsPaddingListener());
        }
    }

    /**
     * 方向キー・ENTER・MENUキーを消費し、それ以外のキーはActivityに渡す。
     */
    public final boolean filterKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
                // 該当キーはConsumeしてしまうことで派生画面へは伝搬させない
                return true;
            default:
                // Calls the superclass dispatchKeyEvent directly, so a subclass can call this from
                // its own dispatchKeyEvent override without re-entering that override.
                return super.dispatchKeyEvent(event);
        }
    }
}
