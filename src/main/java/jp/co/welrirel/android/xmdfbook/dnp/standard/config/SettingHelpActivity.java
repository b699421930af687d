/*
 * Shows the bundled help page from the app's assets in a WebView. onCreate sets the WebView data
 * directory suffix, applies the saved status-bar setting, builds the layout, pads it for system
 * bars on newer releases and loads the page. The back key walks back through the WebView's history
 * and finishes with RESULT_CANCELED only when no history is left.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * ヘルプActivity.
 */
public class SettingHelpActivity extends ComponentActivity {

    /**
     * エッジtoエッジ画面用設定.
     *
     * @param view Insetsを適用するView
     */
    private void setInsets(View view) {
        // Applies system-bar and cutout insets as padding only on API 35 and up; CONSUMED keeps
        // them from being applied again below the root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(view,
                new OnApplyWindowInsetsListener() {
                    @NonNull
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(
                            @NonNull View v,
                            @NonNull WindowInsetsCompat insets) {
                        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                                | WindowInsetsCompat.Type.displayCutout());
                        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                        return WindowInsetsCompat.CONSUMED;
                    }
                });
        }
    }

    /**
     * OnBackPressedCallbackを初期化しバックキーでのActivity終了処理を行う.
     */
    private void setupOnBackPressedCallback() {
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The WebView is looked up when back is pressed, after setContentView has run, so
                // pages opened from links are backed out of one at a time.
                WebView web = (WebView)findViewById(R.id.s_SettingHelp);
                if (web.canGoBack()) {
                    web.goBack();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupOnBackPressedCallback();

        //WebViewのデータディレクトリを設定する
        try {
            // WebView accepts the data directory suffix only once per process and only before any
            // WebView is created there; when it was already set, the exception is ignored and the
            // existing setting stays.
            WebView.setDataDirectorySuffix("XMDF");
        } catch (IllegalStateException | IllegalArgumentException e) {
            //設定済みの場合、例外が発生する為ここで無視する
        }
        
        //ステータスバーを設定から切り替える
        if (DataManager.readStatusBar(this)) {
            // A true status-bar setting forces the status bar visible; false forces fullscreen.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // ウィンドウタイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to precede setContentView for the no-title feature to take
        // effect.
        setContentView(R.layout.s_setting_help_layout);
        setInsets(findViewById(R.id.root_s_setting_help_layout));

        // WebViewの設定
        WebView webView = (WebView)findViewById(R.id.s_SettingHelp);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app, which is what gives back a history to walk.
        webView.setWebViewClient(new WebViewClient(){
        });
        // ロードするURLを設定
        webView.loadUrl("file:///android_asset/Text_Viewer\\index.html");
        
        //スクリーン表示方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
