/*
 * Shows store HTML passed in the intent inside a WebView and reports the page's choice back to the
 * caller as an activity result. onCreate runs initialize, which prepares cookies, the WebView, the
 * close button and back handling, and then loadData, which sets the intent's cookies for the
 * page's origin and loads its HTML. Page scripts call the JSKicker bridge to finish with a URL and
 * a result code that tells the caller whether to open it externally or internally, or to start
 * one-step purchase. Cookie syncing starts and stops with resume and pause.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.async.StoreInductionAsyncTask;

import unnamed.DeviceUtils;

public class StoreInductionActivity extends BaseDownloadActivity {
    /**
     * Result codes set by JSKicker; each result Intent carries the chosen URL under "EXTRA_URL".
     */
    public static final int RESULT_VALUE_EXTERNAL_WEB_VIEW = 1;
    public static final int RESULT_VALUE_INTERNAL_WEB_VIEW = 2;

    /**
     * Set by initializeWebView and cleared in onDestroy; loadData returns without loading anything
     * while it is null.
     */
    private WebView _webView = null;

    /**
     * Cookieの受け入れを有効化し、期限切れのCookieを削除する
     */
    private void initializeCookie() {
        // The sync manager instance is created here before getInstance is used in
        // setPopupWebViewCookies, onPause and onResume.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeExpiredCookie();
    }

    /**
     * WebViewの初期化
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initializeWebView() {
        _webView = this.getAQuery().find(R.id.h_store_induction_web_view).getWebView();
        _webView.setWebViewClient(new ResubmissionWebViewClient());
        _webView.setWebChromeClient(new AutoConfirmWebChromeClient());
        _webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // WebView内のJavaScriptから呼び出せるインターフェースを登録
        _webView.addJavascriptInterface(new JSKicker(), "ebook_store_jsfunction");

        final WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setUserAgentString(DeviceUtils.getUserAgent(this));
        webSettings.setBuiltInZoomControls(true);
        // ピンチズーム、ダブルタップズームの有効化
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        // WebStorage APIを有効化
        webSettings.setDomStorageEnabled(true);
    }

    private void loadData() {
        // The menu data comes from the intent extra "EXTRA_ITEM_INDUCTION_MENU" and supplies the
        // base URL, cookies, HTML, MIME type and encoding.
        final var induction = (StoreInductionAsyncTask.StoreInductionData)
                getIntent().getSerializableExtra("EXTRA_ITEM_INDUCTION_MENU");

        // WebViewのnullチェック
        if (null == _webView) {
            return;
        }

        String base = "";
        try {
            var baseUrl = new URL(induction.getBaseUrl());
            base = baseUrl.getProtocol() + "://" + baseUrl.getAuthority();
        } catch (MalformedURLException e) {
        }
        // Cookies are set before loading so that requests made by the page already carry them.
        setPopupWebViewCookies(base, induction.getCookies());

        _webView.loadDataWithBaseURL(
                base,
                induction.getHtml(),
                induction.getMimeType(),
                induction.getEncoding(),
                ""
        );
    }

    private void onBackPressedCallback() {
        // Back always closes the activity with no result set, regardless of the WebView's own
        // history.
        var callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * WebView用のCookieをセットし、保存する
     *
     * @param host    WebViewでロードするURLのホスト
     * @param cookies WebViewでロードするURLのCookie
     */
    private void setPopupWebViewCookies(String host, List<String> cookies) {
        // Every cookie string is set for the same host; an empty list only triggers the sync.
        for (String cookie : cookies) {
            CookieManager cm = CookieManager.getInstance();
            cm.setCookie(host, cookie);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Must run before loadData, because it creates _webView, which loadData checks.
     */
    public void initialize() {
        setEditorFocus(true);

        // cookieの初期化
        initializeCookie();

        // WebViewの初期化
        initializeWebView();

        // メニューを閉じるボタンの処理
        getAQuery().find(R.id.h_store_induction_menu_close_view).clicked(this, "onClickClose");

        onBackPressedCallback();
    }

    /**
     * 閉じるボタンが押された時
     *
     * @param v ビュー
     */
    public void onClickClose(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h_activity_store_induction);
        setCurrentActivityNumber(31);
        setInsets(findViewById(R.id.root_store_induction), findViewById(R.id.store_induction_status_bar_placeholder));
        addAllowDownloadTarget(8);

        initialize();
        loadData();
    }

    @Override
    public void onDestroy() {
        // リソースの解放を行う
        if (_webView != null) {
            // The WebView is detached from its parent before it is stopped and destroyed, and the
            // field is cleared afterwards.
            ViewGroup parent = (ViewGroup) _webView.getParent();
            if (parent != null) {
                parent.removeView(_webView);
            }
            _webView.stopLoading();
            _webView.destroy();
            _webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cookie syncing runs only while the activity is in the foreground; onResume restarts it.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        sendScreenTracker(getString(R.string.h_screen_name_store_induction));
    }

    //WebViewの挙動
    public static class ResubmissionWebViewClient extends WebViewClient {
        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Every form resubmission is resent without asking the user.
            if (null != resend) {
                resend.sendToTarget();
            }
        }
    }

    public static final class AutoConfirmWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
            // The alert is confirmed immediately, so the script waiting on it continues.
            jsResult.confirm();
            return false;
        }
    }

    /**
     * Registered for page JavaScript as ebook_store_jsfunction; its methods are called on a
     * WebView thread, not the UI thread.
     */
    public class JSKicker {
        @JavascriptInterface
        public int displaySite(String url) {
            Intent resultData = new Intent();
            resultData.putExtra("EXTRA_URL", url);
            setResult(RESULT_VALUE_EXTERNAL_WEB_VIEW, resultData);
            finish();
            return 0;
        }

        @JavascriptInterface
        public int internalWebView(String url) {
            // Returns 1 and leaves the activity open when the URL lacks the configured prefix;
            // otherwise returns 0 and closes with RESULT_VALUE_INTERNAL_WEB_VIEW.
            if (!checkUrl(url)) {
                return 1;
            }
            Intent resultData = new Intent();
            resultData.putExtra("EXTRA_URL", url);
            setResult(RESULT_VALUE_INTERNAL_WEB_VIEW, resultData);
            finish();
            return 0;
        }

        /**
         * ワンステップ購入の実行
         *
         * @param productId 商品ID(商品コード)
         * @param bookId    作品ID(図書コード)
         */
        @JavascriptInterface
        public void showOneStepPurchaseDialog(String productId, String bookId) {
            // Does nothing unless EBookShelfApplication.isAppForWeb() is true; the activity stays
            // open in both cases.
            if (EBookShelfApplication.isAppForWeb()) {
                startOneStepPurchaseActivity(productId, bookId);
            }
        }

        private Boolean checkUrl(String url) {
            // Case-sensitive prefix match against the string resource h_url_scheme_check.
            return url.startsWith(getString(R.string.h_url_scheme_check)) ? true : false;
        }
    }
}
