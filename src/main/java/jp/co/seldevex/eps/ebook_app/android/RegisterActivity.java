/*
 * Shows a sign-in form for a user ID and password and sends the filled-in values to a background
 * RegisterAsyncTask, which reports back through onCompleteRegister. On success the screen records
 * the login, decides whether a sync bar is needed and closes with a success code plus extras. On
 * failure it maps the task's error code to an alert message and stays open. Skip, back navigation
 * and member registration each close the screen with their own result code for the calling
 * activity. The EXTRA_ACTIVITY value from the launching intent decides whether the toolbar with a
 * back button is shown and whether tracking events are sent.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.async.RegisterAsyncTask;

import unnamed.AppSettings;
import unnamed.DeviceUtils;
import unnamed.DownloadUtil;
import unnamed.StringUtils;

/**
 * ログイン画面
 */
public class RegisterActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnKeyListener,
        RegisterAsyncTask.OnRegisterListener {

    /**
     * Result codes handed to the launching activity through setResult; only SUCCESS and
     * MEMBER_REGISTER attach an intent carrying extras.
     */
    public static final int RESULT_VALUE_SUCCESS = 1;
    public static final int RESULT_VALUE_SKIP = 2;
    public static final int RESULT_VALUE_MEMBER_REGISTER = 3;

    /**
     * Last task started, kept so register() can refuse to start a second one while it is still
     * running.
     */
    private RegisterAsyncTask _registerTask = null;
    /**
     * Last entered user ID and password; onClickRegister fills them and register() reads them.
     */
    private String _id = null;
    private String _pwd = null;

    /**
     * Turns a failed task's error code into alert text. Three whole codes have fixed fallback
     * messages. Any other code is sorted by DownloadUtil into HTTP status errors, response errors
     * and the rest, and response errors are further chosen by their low 12 bits. Except in the
     * HTTP status branch, the text is the first element of what DownloadUtil.resolveErrorMessage
     * returns for the given fallback string.
     */
    private String getRegisterMessage(int errorCode) {
        switch (errorCode) {
            case -1873804543: // ネットワークオフライン状態
            {
                return (String) DownloadUtil.resolveErrorMessage(RegisterActivity.this, errorCode,
                        getString(R.string.h_msg_fail_network_off)).first;
            }
            case -1873804542: // 通信エラー
            {
                return (String) DownloadUtil.resolveErrorMessage(RegisterActivity.this, errorCode,
                        getString(R.string.h_msg_fail_network_outer)).first;
            }
            case -1870593790: // ウェブ連携登録接続失敗
            {
                return (String) DownloadUtil.resolveErrorMessage(RegisterActivity.this, errorCode,
                        getString(R.string.h_msg_register_fail_connect)).first;
            }
            default: {
                // 下位12ビットが詳細コード
                int error = errorCode & 0xfff;
                if (DownloadUtil.isHttpStatusError(errorCode)) {
                    // The low 12 bits are written out in hex and that text is parsed as a decimal
                    // number, so low bits of 0x404 become the text "404" and the number 404 in the
                    // message.
                    return String.format(getString(R.string.h_msg_fail_http_status), StringUtils.parseDecimalOrMinusOne(Integer.toHexString(error)));
                } else if (DownloadUtil.isResponseError(errorCode)) {
                    // Detail values are compared in decimal; for example, low bits of 0x111 give
                    // 273 and select the authentication message.
                    if (error == 257) {
                        // ログイン失敗
                        return (String) DownloadUtil.resolveErrorMessage(this, errorCode,
                                getString(R.string.h_msg_register_fail)).first;

                    } else if (error == 273) {
                        // ログイン認証不正
                        return (String) DownloadUtil.resolveErrorMessage(RegisterActivity.this, errorCode,
                                getString(R.string.h_msg_fail_user_auth_reg)).first;

                    } else if (error == 291) {
                        // デバイス機能制限
                        return (String) DownloadUtil.resolveErrorMessage(RegisterActivity.this, errorCode,
                                getString(R.string.h_msg_fail_over_activate)).first;

                    } else if (error == 295) {
                        // デバイス機能制限
                        return (String) DownloadUtil.resolveErrorMessage(RegisterActivity.this, errorCode,
                                getString(R.string.h_msg_fail_over_activate)).first;

                    } else if (error == 305) {
                        // 非対応機種
                        return (String) DownloadUtil.resolveErrorMessage(RegisterActivity.this, errorCode,
                                getString(R.string.h_msg_fail_unsupported)).first;

                    } else if (error == 294) {
                        // アカウント機能制限
                        return (String) DownloadUtil.resolveErrorMessage(RegisterActivity.this, errorCode,
                                getString(R.string.h_msg_fail_over_auth)).first;

                    } else {
                        // Any other response detail falls back to the generic registration failure
                        // text, as do codes that are neither HTTP status errors nor response
                        // errors.
                        return (String) DownloadUtil.resolveErrorMessage(RegisterActivity.this, errorCode,
                                getString(R.string.h_msg_register_fail)).first;
                    }
                } else {
                    return (String) DownloadUtil.resolveErrorMessage(RegisterActivity.this, errorCode,
                            getString(R.string.h_msg_register_fail)).first;
                }
            }
        }
    }

    /**
     * Runs from onCreate after setContentView, because every lookup below needs the inflated
     * layout. The buttons are bound by method name, so renaming the four handler methods breaks
     * their binding.
     */
    private void initialize() {
        // レイアウトの設定
        setLayout();

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Reset so that register() never sees null; onClickRegister overwrites both on each
        // attempt.
        _id = "";
        _pwd = "";

        // Only the password field submits on Done or Enter; the ID field gets no such listeners.
        getAQuery().id(R.id.h_register_password_edit).getEditText().setOnEditorActionListener(this);
        getAQuery().id(R.id.h_register_password_edit).getEditText().setOnKeyListener(this);

        // ログインボタンの設定
        getAQuery().id(R.id.h_register_register_view).clicked(this, "onClickRegister");
        // パスワードわすれのテキストリンクの設定
        getAQuery().id(R.id.h_register_password_link).clicked(this, "onClickPassword");
        // 会員登録クリック
        getAQuery().id(R.id.h_register_member_register_view).clicked(this, "onClickMemberRegister");
        // スキップの設定
        getAQuery().id(R.id.h_register_skip).clicked(this, "onClickSkip");
    }

    /**
     * Returns false on screen size class 4, where the screen is shown as a square window.
     * Otherwise the toolbar appears only when EXTRA_ACTIVITY is 3, 35 or 10; a missing extra
     * defaults to 1 and hides it.
     */
    private boolean isDisplayToolbar() {
        // 画面種別が 4 の場合は表示しない
        if (DeviceUtils.getScreenSizeClass(this) == 4) {
            return false;
        }

        // 前画面のアクティビティによってツールバーのバックボタンを表示する
        final int fromActivity = getIntent().getIntExtra("EXTRA_ACTIVITY", 1);
        return (fromActivity == 3
                || fromActivity == 35
                || fromActivity == 10);
    }

    /**
     * レイアウトを設定する。
     */
    private void setLayout() {

        final Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
        setToolbar(toolbar);

        // ツールバーを表示する
        if (isDisplayToolbar()) {
            // With the toolbar shown, the logo and the skip link are hidden, so the back arrow
            // takes the role of skip and returns the same RESULT_VALUE_SKIP.
            toolbar.setTitle(R.string.h_toolbar_title_register);
            setToolbarNavigationType(2);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored while isLaunchingViewer() is true, so the screen does not
                    // close in that state.
                    if (!isLaunchingViewer()) {
                        setResult(RESULT_VALUE_SKIP);
                        finish();
                    }
                }
            });

            getAQuery().id(R.id.h_register_logo_view).getView().setVisibility(View.GONE);
            getAQuery().id(R.id.h_register_skip).getView().setVisibility(View.GONE);
        } else {
            // Without the toolbar, navigation type 0 is set and the whole bar is removed from the
            // layout.
            setToolbarNavigationType(0);
            toolbar.setVisibility(View.GONE);
        }

    }

    /*
     ***********************************************************
     * Override method
     ***********************************************************
     */

    /**
     * @see android.app.Activity#dispatchKeyEvent(KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Starts from the stored flag, so this method can only raise the flag to true and never
        // clears it.
        boolean isEditorFocus = isEditorFocus();

        // EditTextにフォーカスがある場合はフラグを立てる
        if (getAQuery().id(R.id.h_register_id_edit).getEditText().isFocused()) {
            isEditorFocus = true;
        }
        if (getAQuery().id(R.id.h_register_password_edit).getEditText().isFocused()) {
            isEditorFocus = true;
        }

        // EditTextにフォーカスがあるフラグを設定する
        setEditorFocus(isEditorFocus);

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and display on non-secure outputs, which keeps the typed
        // password out of captures.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.h_activity_register);

        // 画面種別が 4 の場合は画面サイズの75%の正方形で表示する
        if (DeviceUtils.getScreenSizeClass(this) == 4) {
            // Uses the usable width in portrait and the usable height in landscape; a usable width
            // of 1200 in portrait gives a 900 by 900 window.
            final int size = (int) ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? DeviceUtils.getUsableWidth(this)
                    : DeviceUtils.getUsableHeight(this)) * 0.75f);
            getWindow().setLayout(size, size);
        }

        // onClickPassword reads this number back and passes it as EXTRA_ACTIVITY to the page it
        // opens.
        setCurrentActivityNumber(11);

        setInsets(findViewById(R.id.root_register), findViewById(R.id.register_status_bar_placeholder));

        // 画面の初期化
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();

        sendScreenTracker(getString(R.string.h_screen_name_register));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reapplies password masking each time the screen stops, so the field is masked again when
        // the user returns, whatever transformation it had before.
        getAQuery().id(R.id.h_register_password_edit).getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * @see TextView.OnEditorActionListener#onEditorAction
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done action on the password keyboard submits like the login button; other actions
        // fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onClickRegister(v);
            return true;

        } else {
            return false;
        }
    }

    /**
     * @see View.OnKeyListener#onKey(View, int, KeyEvent)
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only key-up submits, so one press starts one attempt; the key-down returns false and
            // passes on.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onClickRegister(v);
                return true;
            }
        }
        return false;
    }

    /*
     ***********************************************************
     * Event and Listener
     ***********************************************************
     */

    /**
     * 会員登録ボタン押下時の処理。
     */
    public void onClickMemberRegister(View view) {
        // A missing EXTRA_ACTIVITY defaults to 1, which is also the only value that sends the
        // tracking event.
        final int fromActivity = getIntent().getIntExtra("EXTRA_ACTIVITY",
                1);
        // 前画面の番号が 1 の場合はイベントトラッカー送信
        if (fromActivity == 1) {
            sendEventTracker(getString(R.string.h_event_content_type_register),
                    getString(R.string.h_event_item_id_new_registration));
        }

        Intent intent = new Intent();
        // Passes the caller's EXTRA_IS_SHOW_EPUB_IMPORT back unchanged, or false if it was absent,
        // so the caller keeps it across the member registration step.
        intent.putExtra("EXTRA_IS_SHOW_EPUB_IMPORT", getIntent().getBooleanExtra("EXTRA_IS_SHOW_EPUB_IMPORT", false));
        setResult(RESULT_VALUE_MEMBER_REGISTER, intent);
        finish();
    }

    /**
     * パスワードリンククリック時の処理。
     */
    public void onClickPassword(View view) {
        if (EBookShelfApplication.isAppForWeb()) {
            //ウェブ版（ブラウザ）起動
            Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.h_url_password_reissue)));
            // 既存の画面があれば前面に移動する
            pageIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Any Throwable, including the case where no browser can handle the intent, is
            // swallowed so the screen stays usable.
            try {
                startActivity(pageIntent);
            } catch (Throwable e) {
                // ブラウザが無いか、エラーの場合はエラーとせずに、そのまま処理を進める
            }
        } else {
            // 前画面のアクティビティを入れる
            final int fromActivity = getCurrentActivityNumber();
            // The in-app page gets this screen's own number (set to 11 in onCreate) as
            // EXTRA_ACTIVITY, not the caller's.
            Intent pageIntent = new Intent(RegisterActivity.this, OnlinePageActivity.class);
            pageIntent.putExtra("EXTRA_ACTIVITY", fromActivity);
            pageIntent.putExtra("EXTRA_TYPE", 7);
            // 既存の画面があれば前面に移動する
            pageIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(pageIntent);
        }
    }

    /**
     * ログインボタン押下時の処理。
     */
    public void onClickRegister(View view) {

        // ユーザ入力文字を取得する
        _id = getAQuery().id(R.id.h_register_id_edit).getText().toString();
        // Both fields are re-read on every attempt. If either is blank according to
        // StringUtils.isBlank, an alert is shown and no task starts.
        _pwd = getAQuery().id(R.id.h_register_password_edit).getText().toString();

        // 入力チェックを行う
        if (!(StringUtils.isBlank(_id) || StringUtils.isBlank(_pwd))) {
            // 入力あり

            // 会員登録処理を行う
            register();

            // The login event is sent whenever the input passes the check, even when register()
            // skips starting a task because one is still running.
            sendEventTracker(getString(R.string.h_event_content_type_register),
                    getString(R.string.h_event_item_id_login));

        } else {
            // 最低一つの項目が未入力

            showAlertMessage(getString(R.string.h_msg_register_not_entered));
        }
    }

    /**
     * スキップボタン押下時の処理。
     */
    public void onClickSkip(View view) {
        // Uses the same default of 1 for a missing extra as onClickMemberRegister, so only that
        // value sends the skip event.
        final int fromActivity = getIntent().getIntExtra("EXTRA_ACTIVITY",
                1);

        // 前画面の番号が 1 の場合はイベントトラッカー送信
        if (fromActivity == 1) {
            sendEventTracker(getString(R.string.h_event_content_type_register),
                    getString(R.string.h_event_item_id_skip));
        }

        setResult(RESULT_VALUE_SKIP);
        finish();
    }

    /*
     ***********************************************************
     * Other Listener
     ***********************************************************
     */

    /**
     * ログイン処理終了時に呼ばれるメソッド。
     *
     * @param registerResult 処理結果
     */
    @Override
    public void onCompleteRegister(RegisterAsyncTask.RegisterResult registerResult) {
        // Zero means success; any other value goes to getRegisterMessage and the screen stays open
        // for another try.
        final int errorCode = registerResult.getResult();
        if (errorCode == 0) {
            // 成功の場合
            getApp().setWebViewBundle(null); // Web表示のクリア
            sendCustomDimension(getString(R.string.h_custom_login_type_name),
                    getString(R.string.h_custom_login_type_value_login));

            AppSettings.onLoggedIn(this);
            // 書籍同期判定
            boolean isShowSyncBar = !getApp().isSyncedAllBooksReadingInfo();
            // The flag is stored on the application before finishing so later screens can read it;
            // it is true when not all books' reading info has been synced.
            getApp().setShowSyncBar(isShowSyncBar);
            // 結果を設定して画面を閉じる
            Intent intent = new Intent();
            intent.putExtra("EXTRA_IS_SHOW_EPUB_IMPORT", getIntent().getBooleanExtra("EXTRA_IS_SHOW_EPUB_IMPORT", false));
            // Returns the count reported by the task together with the success result.
            intent.putExtra("EXTRA_UPDATE_CONTENT_NUM",
                    registerResult.getUpdateContentCount());
            setResult(RESULT_VALUE_SUCCESS, intent);
            finish();
        } else {
            // 失敗の場合
            // エラーメッセージを出力する
            showAlertMessage(getRegisterMessage(errorCode));
        }
    }

    /*
     ***********************************************************
     * Private method
     ***********************************************************
     */

    /**
     * 会員登録を行う。
     */
    private void register() {
        // Builds the task arguments from _id and _pwd, which onClickRegister sets just before
        // calling this method.
        HashMap<String, String> args = new HashMap<>();
        // URL設定
        args.put("url", getString(R.string.h_url_app_regist));
        // 会員登録用パラメーター設定
        args.put("userId", _id);
        args.put("password", _pwd);

        // A new task starts only when none exists or the last one is no longer RUNNING; a press
        // during a running attempt is dropped and its arguments are discarded.
        if (_registerTask == null || _registerTask.getStatus() != AsyncTask.Status.RUNNING) {
            // ログイン処理をする Taskを実行する
            _registerTask = new RegisterAsyncTask(this, this);
            // THREAD_POOL_EXECUTOR lets this task run without queuing behind other AsyncTasks on
            // the default serial executor.
            _registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        }
    }

}
