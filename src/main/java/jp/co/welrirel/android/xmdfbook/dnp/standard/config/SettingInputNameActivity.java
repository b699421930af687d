/*
 * Lets the user edit one line of text and hands it back to the caller. The caller passes the
 * header caption, the initial text, a maximum length and an orientation as Intent extras, the
 * first three under keys taken from string resources. OK and the Enter key return the edited text
 * under the same text key with RESULT_OK, while the cancel button and back finish with
 * RESULT_CANCELED. The soft keyboard is requested whenever the window regains focus with the text
 * field focused.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.CustomEditText;

/**
 * 入力Activity.
 */
public class SettingInputNameActivity extends ComponentActivity {

    /**
     * OnBackPressedCallbackを初期化しバックキーでのActivity終了処理を行う.
     */
    private void setupOnBackPressedCallback() {
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back is handled exactly like the cancel button, so it returns RESULT_CANCELED.
                onTopLeftButtonClick(findViewById(R.id.s_SettingInputName_HeaderLeftButton));
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = false;
        // Enter confirms the input as if OK were pressed and Menu is swallowed; both count as
        // consumed, and all other keys go through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            returnWithResultCode(RESULT_OK);
            consumed = true;
        } else if (event.getKeyCode () == KeyEvent.KEYCODE_MENU) {
            consumed = true;
        }
        if (consumed) {
            return consumed;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // ウィンドウタイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The no-title feature is requested before setContentView, as Android requires.
        setContentView(R.layout.s_setting_input_name_layout);

        setupOnBackPressedCallback();

        Resources resources = this.getResources();

        //------------------------------------------
        // ヘッダー中央文字列を設定する
        //------------------------------------------
        String comment = getIntent().getStringExtra(resources.getString(R.string.s_intent_data_name));
        // A missing extra gives null, which the view shows as empty text.
        TextView textview = (TextView)findViewById(R.id.s_SettingInputName_HeaderText);
        textview.setText(comment);
        
        //------------------------------------------
        // テキストを設定する
        //------------------------------------------
        String text = getIntent().getStringExtra(resources.getString(R.string.s_intent_data_text));
        CustomEditText editText = (CustomEditText)findViewById(R.id.s_SettingInputName_Text);
        editText.setText(text);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        // Fullscreen, orientation and the length limit are reapplied on every resume; orientation
        // defaults to portrait and the limit to 255 characters.
        super.onResume();
        // ステータスバーを非表示にする
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // スクリーン表示方向
        setRequestedOrientation(getIntent().getIntExtra("Orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // テキスト最大長の設定
        EditText editText = (EditText) findViewById(R.id.s_SettingInputName_Text);
        int maxLength = getIntent().getIntExtra(getResources().getString(R.string.s_intent_data_text_length_Max), 255);
        InputFilter[] textFilters = new InputFilter[1];
        InputFilter.LengthFilter textLengthFilter =
            new InputFilter.LengthFilter(maxLength);
        textFilters[0] = textLengthFilter;
        // setFilters replaces any filters the field already has with this single length filter,
        // which stops input beyond maxLength characters.
        editText.setFilters(textFilters);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        EditText edit = (EditText)findViewById(R.id.s_SettingInputName_Text);
        
        // The keyboard is requested only when the window gains focus and the text field is the
        // focused view.
        if (hasFocus && (edit == this.getCurrentFocus())) {
            Handler handler= new Handler();
            Runnable run = new Runnable(){

                @Override
                public void run() {
                    // ソフトキーボードを表示する
                    InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.showSoftInput(findViewById(R.id.s_SettingInputName_Text),  
                            InputMethodManager.SHOW_IMPLICIT);
                }
                
            };
            // The Handler is bound to the thread running this callback, so the keyboard request
            // runs on a later pass of its message loop rather than during the focus change itself.
            handler.sendMessage(Message.obtain(handler,run));
        }
    }

    /**
     * 終了処理
     * @param resultcode 結果コード
     */
    public void returnWithResultCode(int resultcode) {
        
        // Only RESULT_OK carries data: the field's current text goes into the result Intent under
        // the text key; any other code finishes with RESULT_CANCELED and no data.
        if (resultcode == RESULT_OK) {
            //------------------------------------------
            // テキストボックスに入力されているテキストを取得する
            //------------------------------------------
            EditText editText = (EditText)findViewById(R.id.s_SettingInputName_Text);
            String tmp = editText.getText().toString();

            Intent intent = new Intent();
            intent.putExtra(getResources().getString(R.string.s_intent_data_text), tmp);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        //------------------------------------------
        // Activity終了
        //------------------------------------------
        finish();
    }
    
    /**
     * キャンセルボタン押下時処理
     * @param view View
     */
    public void onTopLeftButtonClick(View view) {
        // キャンセル
        returnWithResultCode(RESULT_CANCELED);
    }

    /**
     * OKボタン押下時処理
     * @param view View
     */
    public void onTopRightButtonClick(View view) {
        // OK
        returnWithResultCode(RESULT_OK);
    }
}
