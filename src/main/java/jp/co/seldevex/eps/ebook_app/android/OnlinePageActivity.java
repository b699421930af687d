/*
 * Shows one of several web pages in a WebView, chosen by an integer type taken from the intent.
 * The type sets the toolbar title, screen number, tracking name and URL. The URL is loaded on
 * resume only while the WebView has none. A load or SSL error records the failing URL and loads an
 * error page in its place. onPageFinished then decides whether system back walks web history and
 * what a reconnect will request. The toolbar button always leaves the screen unless a viewer is
 * launching.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import unnamed.DeviceUtils;
import unnamed.StringUtils;

/**
 * オンラインページ画面
 */
public class OnlinePageActivity extends BaseActivity {

    // インテント引数のキー
    private static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * TYPE_HELP_SDCARD and TYPE_PASSWORD_REISSUE have their own URLs but fall back to the help
     * title, screen number and screen name. Any other unknown value falls back to help throughout.
     */
    public static final int TYPE_HELP = 1;
    public static final int TYPE_PRIVACY_POLICY = 2;
    public static final int TYPE_HELP_SDCARD = 3;
    public static final int TYPE_CONTENT_LICENSE = 4;
    public static final int TYPE_NOTIFICATION_DELETE_STORE = 6;
    public static final int TYPE_PASSWORD_REISSUE = 7;

    // 画面タイプ
    private int _type = 1;

    // スクリーンネーム
    private String _screenName;

    // プログレスバー
    private ProgressBar _progressBar = null;

    // Webview
    private WebView _webView = null;

    // システムバック処理で、WebViewの戻る動作を行うかフラグ(エラーページ表示中は無効)
    private boolean _isBrowseBack = false;

    // 直前に読み込めなかったURL(エラーページ以外)。再読込対応用。
    private String _errorUrl = null;

    /**
     * Must run after setContentView and after _type is read, since it looks views up by id and the
     * toolbar title depends on _type.
     */
    private void initialize() {
        // フィールド初期化
        _isBrowseBack = false;
        _errorUrl = null;

        // ツールバー設定
        initializeToolbar();
        // WebView
        initializeWebView();

        // プログレス初期化
        _progressBar = getAQuery().id(R.id.h_online_page_progressBar).getProgressBar();
        // The bar stays hidden until the first onPageStarted.
        _progressBar.setVisibility(View.GONE);

        // システムバック処理を設定
        onBackPressedCallback();
    }

    /**
     * ツールバー設定
     */
    private void initializeToolbar() {
        // ツールバーを設定
        Toolbar toolbar = (Toolbar)getAQuery().id(R.id.h_toolbar).getView();
        setToolbar(toolbar);
        // タイトル設定
        if (_type == TYPE_PRIVACY_POLICY) {
            toolbar.setTitle(R.string.h_toolbar_title_privacy_policy);
        } else if (_type == TYPE_CONTENT_LICENSE) {
            toolbar.setTitle(R.string.h_toolbar_title_content_license);
        } else if(_type == TYPE_NOTIFICATION_DELETE_STORE){
            toolbar.setTitle(R.string.h_toolbar_title_notification_delete_store);
        } else {
            toolbar.setTitle(R.string.h_toolbar_title_help);
        }

        // ツールバーの戻るボタンアイコンを変更
        setToolbarNavigationType(2);

        // ツールバーの戻るボタンイベント
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike system back, this button never walks web history. It closes with
                // RESULT_OK unless isLaunchingViewer returns true, in which case it does nothing.
                if (!isLaunchingViewer()) {
                    finishActivity(RESULT_OK);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView() {
        _webView = getAQuery().find(R.id.h_online_page_web_view).getWebView();

        // Web設定
        _webView.setWebViewClient(new WebViewClientOnlinePage());
        _webView.setWebChromeClient(new WebChromeClientOnlinePage());

        // Webview 詳細設定
        _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(true);// JavaScript動作 有効化
        settings.setSaveFormData(false);// フォームデータ保存 無効化
        // The user agent is set again in onRestoreInstanceState.
        settings.setUserAgentString(DeviceUtils.getUserAgent(this));// UserAgent
        settings.setBuiltInZoomControls(true);// 組み込みズーム 有効化
        settings.setSupportZoom(true);// ズーム 有効化
        settings.setLoadWithOverviewMode(true);// 読み込み時にページ全体を表示
        settings.setUseWideViewPort(true);// viewport設定を有効化
        settings.setDisplayZoomControls(false);// ズームボタン 非表示
        settings.setDomStorageEnabled(true); // ローカルストレージ有効化
    }

    /**
     * _WebViewへURLロード
     */
    private void loadUrl() {
        // Every branch assigns a string resource, so url is set on every path before loadUrl.
        String url = null;
        if(_type == TYPE_HELP){
            // ヘルプ画面
            url = getString(R.string.h_url_help);
        } else if(_type == TYPE_PRIVACY_POLICY){
            // プライバシーポリシー
            url = getString(R.string.h_url_privacy_policy);
        } else if(_type == TYPE_HELP_SDCARD){
            // sdカード情報
            url = getString(R.string.h_url_help_sdcard);
        } else if(_type == TYPE_CONTENT_LICENSE){
            // コンテンツライセンス通知
            url = getString(R.string.h_url_content_license);
        } else if(_type == TYPE_NOTIFICATION_DELETE_STORE){
            // 通知削除ストア
            url = getString(R.string.h_url_notification_delete_store);
        } else if(_type == TYPE_PASSWORD_REISSUE){
            // パスワード再発行
            url = getString(R.string.h_url_password_reissue);
        } else {
            url = getString(R.string.h_url_help);
        }

        _webView.loadUrl(url);
    }

    /**
     * システムバック処理
     */
    private void onBackPressedCallback() {
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Both conditions must hold: history exists, and the last finished page was not
                // the error page.
                if (_webView.canGoBack() && _isBrowseBack) {
                    _webView.goBack();
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    private void reload() {
        // 読み込みに失敗したURLがあればそのURLを、なければ現在のページを再読み込みする
        if (!StringUtils.isBlank(_errorUrl))  {
            _webView.loadUrl(_errorUrl);
        } else {
            _webView.reload();
        }
    }

    private void showReConnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // ダイアログメッセージ設定
        builder.setMessage(getString(R.string.h_msg_fail_display));
        // ボタン設定
        builder.setPositiveButton(getString(R.string.h_common_reconnect), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 再接続
                reload();
            }
        });
        // Cancel only closes the dialog and leaves the current page in place.
        builder.setNegativeButton(getString(R.string.h_common_cancel), null);
        // ダイアログ操作可
        builder.setCancelable(true);
        // ダイアログ表示
        builder.create().show();
    }

    /**
     * WebViewClient
     */
    public class WebViewClientOnlinePage extends WebViewClient {

        /**
         * Empty until an error occurs. It is copied into _errorUrl when the error page finishes
         * loading.
         */
        private String _failingUrl = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // file:スキームの読み込みを禁止
            if (url.startsWith("file:")) {
                // Returning true cancels the navigation, so file: links do nothing. Every other
                // URL loads in this WebView.
                return true;
            }
            return false;
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // The form data is resent without asking the user whenever the WebView requests a
            // resubmission.
            if (resend != null) {
                resend.sendToTarget();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // プログレスバー表示
            _progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // ProgressBarの表示終了
            _progressBar.setVisibility(View.GONE);

            // エラーページか
            boolean isErrorPage = StringUtils.equalsIgnoreCaseNonBlank(url, getString(R.string.h_url_error));

            // エラーページ以外の場合は読み込みに成功したので、errorUrlを初期化、browseBackを有効化
            if (isErrorPage) {
                // Example: loading page A fails, so _failingUrl becomes A. When the error page
                // finishes, _errorUrl becomes A and back navigation stops, so a reconnect then
                // requests A.
                _errorUrl = _failingUrl;
                // エラーページ表示中はWebViewの履歴を戻らない
                _isBrowseBack = false;
            } else {
                // Any non-error page counts as success and clears the pending reconnect URL.
                _errorUrl = null;
                // WebViewの履歴を戻る動作を有効化
                _isBrowseBack = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            showReConnectDialog();

            // Stored before the error page loads so that onPageFinished for that page can copy it
            // into _errorUrl.
            _failingUrl = failingUrl;
            // エラー発生時にエラーページを表示
            String url = getString(R.string.h_url_error);
            view.loadUrl(url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSLエラー時は読み込みを中止し、エラーページを表示
            handler.cancel();
            showAlertMessage(getString(R.string.h_title_fail_ssl), getString(R.string.h_msg_fail_ssl));

            // This callback has no URL parameter, so the failing URL is taken from the view's
            // current URL.
            _failingUrl = view.getUrl();
            String url = getString(R.string.h_url_error);
            view.loadUrl(url);
        }
    }

    /**
     * WebChromeClient
     */
    public class WebChromeClientOnlinePage extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // JavaScriptのアラート結果を確定する
            result.confirm();
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // プログレスバー更新
            _progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void finishActivity(int resultCode) {
        // The result is set before finishing so the caller receives resultCode.
        setResult(resultCode);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h_activity_online_page);

        // インテント情報取得
        _type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_HELP);

        // 画面番号とスクリーンネーム設定
        if(_type == TYPE_PRIVACY_POLICY) {
            setCurrentActivityNumber(21);
            _screenName = getString(R.string.h_screen_name_privacy_policy);

        } else if(_type == TYPE_CONTENT_LICENSE) {
            setCurrentActivityNumber(41);
            _screenName = getString(R.string.h_screen_name_content_license);

        } else if(_type == TYPE_NOTIFICATION_DELETE_STORE){
            setCurrentActivityNumber(2);
            _screenName = getString(R.string.h_screen_name_notification_delete_store);

        } else {
            setCurrentActivityNumber(20);
            _screenName = getString(R.string.h_screen_name_help);
        }

        setInsets(findViewById(R.id.root_online_page), findViewById(R.id.online_page_status_bar_placeholder));

        // 初期化
        initialize();
    }

    @Override
    public void onDestroy() {
        // WebViewクリア
        if (_webView != null) {
            ViewGroup viewGroup = (ViewGroup)_webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(_webView);
            }
            _webView.stopLoading();
            _webView.destroy();
            _webView = null;
        }

        super.onDestroy();
    }

    @Override
    public  void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // WebView UserAgent再設定
        _webView.getSettings().setUserAgentString(DeviceUtils.getUserAgent(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when the WebView has no URL, so returning to the screen keeps the current
        // page instead of reloading the start URL.
        if (StringUtils.isBlank(_webView.getUrl())) {
            // WebViewへURLロード
            loadUrl();
        }

        // スクリーントラッキング送信
        sendScreenTracker(_screenName);
    }
}
