/*
 * Displays the privacy policy page in a WebView on a walkthrough screen. On view creation it binds
 * a new WalkThroughViewModel, configures the WebView, starts loading the policy URL and wires a
 * reload button to load that URL again. The WebView client sends page start and finish events to
 * the view model. A failed main-frame load is replaced by the error URL, and that page's finish is
 * reported the same way. onDestroy detaches, stops and destroys the WebView.
 */
package jp.co.seldevex.eps.ebook_app.android.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.databinding.HFragmentWtPrivacyPolicyBinding;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.WalkThroughViewModel;

import unnamed.DeviceUtils;
import unnamed.StringUtils;

public class WtPrivacyPolicyFragment extends BaseFragment {

    private HFragmentWtPrivacyPolicyBinding binding;
    private WalkThroughViewModel viewModel;

    /**
     * View Init
     */
    private void init() {
        // WebView Settings
        initWebView();

        // プライバシーポリシーの再読み込み
        binding.hReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload always requests the policy URL again, even when the WebView is showing
                // the error page at that moment.
                binding.hWebview.loadUrl(getString(R.string.h_url_privacy_policy));
            }
        });
    }

    /**
     * WebViewの設定
     */
    private void initWebView() {
        binding.hWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        binding.hWebview.setWebViewClient(new WebViewClientPrivacyPolicy());
        binding.hWebview.setWebChromeClient(new WebChromeClientPrivacyPolicy());
        binding.hWebview.loadUrl(getString(R.string.h_url_privacy_policy));

        setWebSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebSettings(){
        WebSettings webSettings = binding.hWebview.getSettings();
        // jsの有効化
        webSettings.setJavaScriptEnabled(true);
        /**
         * Androidアプリのユーザエージェントを直接設定する。
         */
        webSettings.setUserAgentString(DeviceUtils.getUserAgent(getActivity()));
        /* webview仕様設定 */
        // アプリ内ズーム有効
        webSettings.setBuiltInZoomControls(true);
        // Built-in zoom together with support zoom allows pinch zoom, while the display setting
        // further down hides the on-screen zoom buttons.
        webSettings.setSupportZoom(true);
        // 画面幅に合わせて表示範囲を自動設定
        webSettings.setLoadWithOverviewMode(true);
        // HTMLが入り込まないデフォルトWebViewの表示サイズを設定
        webSettings.setUseWideViewPort(true);
        // ズームコントローラーの非表示
        webSettings.setDisplayZoomControls(false);
        // DomStorage(ローカルストレージ)を有効化
        webSettings.setDomStorageEnabled(true);
    }


    /**
     * インナークラス WebViewClient
     */
    public class WebViewClientPrivacyPolicy extends WebViewClient {
        /**
         * Reports every finished URL to the view model, including the error URL. It is skipped
         * while the activity is finishing, so nothing is updated for a screen that is being
         * closed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!getActivity().isFinishing()){
                viewModel.onPageFinished(getActivity(), url);
            }
        }
        /**
         * Called on each load start, including reloads and the switch to the error page, so the
         * view model sees each new load.
         */
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            viewModel.onPageStarted();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // onPageFinished of the error page shows the empty state. When the error page itself
            // fails, it is not loaded again.
            if (!StringUtils.equalsIgnoreCaseNonBlank(failingUrl, getString(R.string.h_url_error))) {
                view.loadUrl(getString(R.string.h_url_error));
            }
        }

        /**
         * On API 23 and later the WebView calls this version. It forwards only main-frame failures
         * to the older overload, so a failed image or script does not replace the whole page. A
         * null request is ignored. On older devices the four-argument overload is called directly.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request != null && request.isForMainFrame()) {
                onReceivedError(
                        view,
                        error.getErrorCode(),
                        error.getDescription().toString(),
                        request.getUrl().toString()
                );
            }
        }
    }

    /**
     * インナークラス WebChromeClient
     */
    public static class WebChromeClientPrivacyPolicy extends WebChromeClient {
        /**
         * Alerts raised by page scripts are confirmed at once, so the page's script continues.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A new view model is made each time the view is created, so nothing from an earlier view
        // is carried over.
        viewModel = new WalkThroughViewModel();

        binding = DataBindingUtil.inflate(inflater, R.layout.h_fragment_wt_privacy_policy, container, false);
        binding.setViewModel(viewModel);

        init();

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        // Loading is stopped on a WebView already detached from its parent, and then it is
        // destroyed. The null checks cover a fragment whose view was never created.
        if (binding != null && binding.hWebview != null) {
            WebView webview = binding.hWebview;
            ViewGroup parent = (ViewGroup)webview.getParent();
            if (parent != null) {
                parent.removeView(webview);
            }
            webview.stopLoading();
            webview.destroy();
        }
        super.onDestroy();
    }

}
