/*
 * Displays help pages in a WebView with JavaScript, zoom and DOM storage turned on. onCreate loads
 * the app's help URL, or a separate failure page from resources when the "failedDisplayPage" extra
 * is true. UrlOverrideClient keeps navigation inside the directory of the help URL, and onDestroy
 * detaches and destroys the WebView.
 */
package jp.co.seldevex.dnpiv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.AppInfo;
import unnamed.HelpBackPressCallback;
import unnamed.HelpNavigationListener;

public class HelpActivity extends BaseViewerActivity {

    public WebView webView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v_dnpiv_help);

        // レイアウトにウィンドウインセットを反映
        setInsets(findViewById(R.id.root_iv_help));

        // 戻るボタン処理設定
        final HelpBackPressCallback callback = new HelpBackPressCallback(this);
        getOnBackPressedDispatcher().addCallback(this, callback);

        webView = null;
        webView = findViewById(R.id.v_dnpiv_help_web_view);
        // Installing this client sends every link navigation through the prefix check in
        // UrlOverrideClient.
        webView.setWebViewClient(new UrlOverrideClient());
        // スクロールバーをコンテンツ内に重ねて表示
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScriptを有効
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // DOMストレージを有効にする
        settings.setDomStorageEnabled(true);

        final String helpUrl = AppInfo.INSTANCE.getHelpUrl();
        final Intent intent = getIntent();
        String loadUrl = helpUrl;
        // The extra defaults to false, so the normal help URL is used unless the caller asks for
        // the failure page.
        if (intent.getBooleanExtra("failedDisplayPage", false)) {
            loadUrl = getString(R.string.v_dnpiv_html_image_help_failed_display);
        }
        webView.loadUrl(loadUrl);

        final Toolbar toolbar = findViewById(R.id.v_dnpiv_toolbar);
        toolbar.setTitle(R.string.v_dnpiv_help);
        toolbar.setNavigationIcon(R.drawable.v_dnpiv_menu_home);
        toolbar.setNavigationOnClickListener(new HelpNavigationListener(this));
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // ActivityがOSによってkillされた場合、ヘルプ画面は閉じることとする
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();

        sendScreenTracker(getString(R.string.v_dnpiv_screen_name_help));
    }

    @Override
    public final void onDestroy() {
        // The WebView is removed from its parent before stopLoading and destroy, and the field is
        // cleared so it is not used again.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Returning true cancels the navigation; false lets the WebView load the URL.
     */
    public static final class UrlOverrideClient extends WebViewClient {
        // ヘルプURL配下以外への遷移は読み込まない
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // ヘルプURLと比較
            final String helpUrl = AppInfo.INSTANCE.getHelpUrl();
            // "/"のインデックスを取得
            final int index = helpUrl.lastIndexOf('/');
            // 最後の"/"以降を除いたURL
            final String subUrl;
            // The prefix is the help URL cut before its last '/'. For example, "a/help/index.html"
            // gives "a/help", so "a/help/faq.html" loads and "a/other.html" is refused. With no
            // '/', or only a leading one, the whole URL is the prefix.
            if (index == -1 || index == 0) {
                subUrl = helpUrl;
            } else {
                subUrl = helpUrl.substring(0, index);
            }

            // URLが異なればtrueを返す
            return !url.startsWith(subUrl);
        }
    }
}
