/*
 * Displays one web page, whose URL comes from a string resource, in a WebView under a toolbar,
 * with a progress bar driven by the two inner client classes. The page is loaded on resume only
 * while the WebView has no URL. When a load or SSL check fails, the web client records the failing
 * URL and loads an error page. When any page finishes, its URL decides whether that recorded URL
 * is kept as _errorUrl and whether back presses may step back through WebView history. The
 * reconnect dialog's button reloads from _errorUrl when it is set, else reloads the current page.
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

import unnamed.AppSettings;
import unnamed.DeviceUtils;
import unnamed.StringUtils;

public class FootprintPointActivity
	extends BaseActivity
{

	/**
	 * Toolbar navigation handler: taps are ignored while isLaunchingViewer returns true, otherwise
	 * the activity finishes with RESULT_OK.
	 */
	private View.OnClickListener						_finishClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				if (isLaunchingViewer()) {
					return;
				}

				finishActivity(RESULT_OK);
			}
		};

	private ProgressBar _progressBar = null;

	private WebView _webView = null;

	/**
	 * True only after a page other than the error page has finished loading; the back callback
	 * steps back in WebView history only while it is true.
	 */
	private boolean _isBrowseBack = false;

	/**
	 * URL that failed before the error page was shown; set or cleared in onPageFinished and read
	 * by reload.
	 */
	private String _errorUrl = null;


	private void initialize()
	{

		_isBrowseBack = false;
		_errorUrl = null;

		initializeToolbar();

		initializeWebView();

		// Hidden until onPageStarted shows it; onPageFinished hides it again.
		_progressBar = getAQuery().id(R.id.h_online_page_progressBar).getProgressBar();
		_progressBar.setVisibility(View.GONE);

		onBackPressedCallback();
	}


	private void initializeToolbar()
	{
		Toolbar view = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
		setToolbar(view);
		view.setTitle(R.string.h_toolbar_title_footprint_point);
		setToolbarNavigationType(2);
		view.setNavigationOnClickListener(_finishClickListener);

	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initializeWebView()
	{
		_webView = getAQuery().find(R.id.h_footprint_point_web_view).getWebView();
		_webView.setWebViewClient(new WebViewClientFootprintPoint());
		_webView.setWebChromeClient(new WebChromeClientFootprintPoint());
		_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings settings = _webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setUserAgentString(DeviceUtils.getUserAgent(this));
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);

		settings.setUseWideViewPort(true);

		settings.setDisplayZoomControls(false);

		settings.setDomStorageEnabled(true);

	}


	private void loadUrl()
	{
		String url = getString(R.string.h_url_footprint_point);
		_webView.loadUrl(url);
	}


	private void onBackPressedCallback()
	{
		// Enabled from the start and bound to this activity's lifecycle.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Goes back only when WebView history allows it and the last finished page was not
				// the error page; after a failure the error page clears _isBrowseBack, so back
				// closes the screen instead of moving back from the error page.
				if (getWebView(FootprintPointActivity.this).canGoBack() && isBrowseBack(FootprintPointActivity.this)) {
					getWebView(FootprintPointActivity.this).goBack();
				} else {
					FootprintPointActivity.this.finish();
				}
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}


	private void reload()
	{
		// Prefers the URL that failed, because after an error the WebView's current page is the
		// error page and reload would only load that page again.
		if (!StringUtils.isBlank(_errorUrl)) {
			_webView.loadUrl(_errorUrl);
		} else {
			_webView.reload();
		}
	}


	/**
	 * 画面表示時のイベント送信を行う
	 */
	private void sendEventOnScreenDisplay()
	{
		// The content type is the same in both branches; only the item id depends on memberStatus.
		if (AppSettings.getInstance(this).memberStatus == 2) {
			// アカウント登録済み
			sendEventTracker(getString(R.string.h_event_content_type_show_footprint_point), getResources().getString(R.string.h_event_item_id_footprint_point_registered));
		} else {
			// アカウント未登録
			sendEventTracker(getString(R.string.h_event_content_type_show_footprint_point), getResources().getString(R.string.h_event_item_id_footprint_point_not_registered));
		}
	}


	/**
	 * 再接続ダイアログを表示
	 *
	 */
	private void showReConnectDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setMessage(getString(R.string.h_msg_fail_display));
		builder.setPositiveButton(getString(R.string.h_common_reconnect), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				// Reads _errorUrl when the button is tapped, not when the dialog is built, so a
				// failing URL recorded after the dialog appeared is still used.
				reload();

			}

		});

		// Cancel only dismisses the dialog, leaving the error page shown.
		builder.setNegativeButton(getString(R.string.h_common_cancel), null);
		builder.setCancelable(true);
		builder.create().show();


	}


	/**
	 * Sets the result before finishing so the caller receives resultCode.
	 */
	@Override
	public void finishActivity(int resultCode)
	{
		setResult(resultCode);
		finish();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.h_activity_footprint_point);

		setCurrentActivityNumber(37);

		setInsets(findViewById(R.id.root_foot_point), findViewById(R.id.foot_point_status_bar_placeholder));

		initialize();

		sendEventOnScreenDisplay();

	}


	@Override
	public void onDestroy()
	{

		// Detaches the WebView from its parent before stopping and destroying it, then drops the
		// reference.
		if (_webView != null) {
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
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Applies the same user agent as initializeWebView again after the base class restores
		// state.
		_webView.getSettings().setUserAgentString(DeviceUtils.getUserAgent(this));
	}


	@Override
	public void onResume()
	{

		super.onResume();

		// Loads only while the WebView has no URL, so resuming keeps the page the user is on; the
		// screen tracker below is still sent on each resume, while the display event is sent once
		// from onCreate.
		if (StringUtils.isBlank(_webView.getUrl())) {
			loadUrl();
		}

		sendScreenTracker(getString(R.string.h_screen_name_footprint_point));

	}

	/**
	 * These static accessors let the back callback and the inner client classes read and change
	 * this activity's fields and reach its private methods.
	 */
	public static boolean isBrowseBack(FootprintPointActivity activity) {
		return activity._isBrowseBack;
	}

	public static ProgressBar getProgressBar2(FootprintPointActivity activity) {
		return activity._progressBar;
	}

	public static WebView getWebView(FootprintPointActivity activity) {
		return activity._webView;
	}

	public static void setErrorUrl(FootprintPointActivity activity, String url) {
		activity._errorUrl = url;
	}

	public static void setBrowseBack(FootprintPointActivity activity, boolean b) {
		activity._isBrowseBack = b;
	}

	public static void reloadPage(FootprintPointActivity activity) {
		activity.reload();
	}

	public static void showReconnectDialogFor(FootprintPointActivity activity) {
		activity.showReConnectDialog();
	}

	public class WebViewClientFootprintPoint
	extends WebViewClient
	{

		/**
		 * Last URL recorded by onReceivedError or onReceivedSslError; copied into _errorUrl when
		 * the error page finishes.
		 */
		private String _failingUrl = "";

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			// file: URLs are consumed so the WebView does not open them; any other URL returns
			// false and loads in the WebView.
			if (url.startsWith("file:")) {
				return true;
			}

			return false;
		}


		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend)
		{
			// Resends the form data whenever a resend message is given, so reloading a posted page
			// goes ahead without asking.
			if (resend != null) {
				resend.sendToTarget();
			}
		}


		@Override
		public void onLoadResource(WebView webView, String url)
		{
			super.onLoadResource(webView, url);
		}


		@Override
		public void onPageFinished(WebView webView, String url)
		{
			super.onPageFinished(webView, url);
			getProgressBar2(FootprintPointActivity.this).setVisibility(View.GONE);

			// ネット接続が切れた場合のWebViewErrorもここが呼ばれる
			boolean isError = StringUtils.equalsIgnoreCaseNonBlank(url, getString(R.string.h_url_error));
			// Example: a load of page P fails, onReceivedError stores P and loads the error page;
			// when that page finishes here, _errorUrl becomes P and back navigation is disabled.
			// Any other finished URL clears _errorUrl and enables back.
			if (isError) {
				setErrorUrl(FootprintPointActivity.this, _failingUrl);
				setBrowseBack(FootprintPointActivity.this, false);
			} else {
				setErrorUrl(FootprintPointActivity.this, null);
				setBrowseBack(FootprintPointActivity.this, true);
			}
		}


		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon)
		{
			super.onPageStarted(webView, url, favicon);

			getProgressBar2(FootprintPointActivity.this).setVisibility(View.VISIBLE);
		}


		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(webView, errorCode, description, failingUrl);

			// Only load errors show the reconnect dialog; the SSL path below calls
			// showAlertMessage instead.
			showReconnectDialogFor(FootprintPointActivity.this);

			_failingUrl = failingUrl;

			webView.loadUrl(getString(R.string.h_url_error));
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error)
		{
			// Cancels the load, records the WebView's current URL as the one to reload, and shows
			// the error page as for other failures.
			handler.cancel();

			showAlertMessage(getString(R.string.h_title_fail_ssl), getString(R.string.h_msg_fail_ssl));

			_failingUrl = webView.getUrl();

			webView.loadUrl(getString(R.string.h_url_error));
		}
	}

	public class WebChromeClientFootprintPoint
		extends WebChromeClient
	{

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			result.confirm();
			return false;
		}


		@Override
		public void onProgressChanged(WebView webView, int progress)
		{
			// Progress values go straight to the progress bar, which onPageStarted made visible.
			getProgressBar2(FootprintPointActivity.this).setProgress(progress);
		}
	}


}
