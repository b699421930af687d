/*
 * Hosts the member registration web page and turns its completion into a native registration call.
 * The WebView client catches URLs in the app's own scheme whose host is "register". It decodes and
 * decrypts their "encryption" parameter into id and pw values and runs RegisterAsyncTask with
 * them. onCompleteRegister either finishes with RESULT_VALUE_SUCCESS or shows an error message.
 * Load failures switch to an error page, and the shared _errorUrl and _isBrowseBack fields then
 * steer what the reconnect dialog reloads and what the back button does.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.seldevex.cipher.CipherHelper;
import jp.co.seldevex.eps.ebook_app.android.async.RegisterAsyncTask;

import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.DeepLink;
import unnamed.DeviceUtils;
import unnamed.DownloadUtil;
import unnamed.StringUtils;

public class MemberRegisterActivity extends BaseActivity implements RegisterAsyncTask.OnRegisterListener
{
	/**
	 * Result code used on success, together with the extras built in onCompleteRegister. Toolbar
	 * exits use RESULT_OK instead.
	 */
	public static final int RESULT_VALUE_SUCCESS = 1;

	public class WebViewClientMemberRegister extends WebViewClient
	{
		/**
		 * Set by onReceivedError and onReceivedSslError before the error page loads.
		 * onPageFinished copies it into _errorUrl once that page is shown.
		 */
		private String _failingUrl = "";

		/**
		 * Maps '*', '.' and '@' back to '+', '/' and '=' to get standard Base64, decodes it, then
		 * decrypts it with CipherHelper key KEY5. Returns null for empty input or invalid Base64;
		 * otherwise returns whatever decryptToString gives.
		 */
		private String decrypt(final String target)
		{
			if (StringUtils.isEmpty(target)) return null;
			String temp = target.replace("*", "+").replace(".", "/").replace("@", "=");
			byte[] buf;
			try {
				buf = Base64.decode(temp, Base64.NO_WRAP);
			} catch (IllegalArgumentException e) {
				return null;
			}
			String ret = CipherHelper.decryptToString(buf, buf.length, CipherHelper.CipherKey.KEY5);
			if (ret == null) return null;
			return ret;
		}

		/**
		 * Every URL starting with the app scheme is consumed, so the WebView never loads it. Only
		 * the "register" host starts registration; other hosts are dropped without effect.
		 */
		private boolean overrideDnpScheme(final String url)
		{
			if (url.startsWith(getString(R.string.h_scheme))) {
				DeepLink deepLink = new DeepLink();
				deepLink.parseUrl(url);
				if (StringUtils.isEqual(deepLink.host, "register")) schemeRegister(deepLink);
				return true;
			}
			return false;
		}

		private boolean overrideFileProtocol(final String url)
		{
			// Navigation to file: URLs is swallowed, so the page cannot open local files.
			if (url.startsWith("file:")) return true;
			return false;
		}

		private void schemeRegister(final DeepLink deepLink)
		{
			// If decryption fails, splitQuery receives null and returns an empty map, so userId
			// and password go into param as null.
			Map<String, String> dic = splitQuery(decrypt(deepLink.params.get("encryption")));
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("url", getString(R.string.h_url_app_regist));
			param.put("userId", dic.get("id"));
			param.put("password", dic.get("pw"));
			// Only one registration runs at a time: a scheme hit while the previous task is
			// RUNNING is ignored.
			if ((getRegisterTask() != null) && (getRegisterTask().getStatus() == AsyncTask.Status.RUNNING)) return;
			setRegisterTask(new RegisterAsyncTask(MemberRegisterActivity.this, MemberRegisterActivity.this));
			getRegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
		}

		/**
		 * Splits on '&' and '=' and URL-decodes both sides. A piece is kept only if it splits into
		 * exactly two parts. For example, "id=a%40b&pw=x&flag&k=" gives {id=a@b, pw=x}: "flag" has
		 * no '=', and the trailing empty value of "k=" is dropped by split. A repeated name keeps
		 * its last value.
		 */
		private Map<String, String> splitQuery(final String query)
		{
			Map<String, String> dic = new HashMap<String, String>();

			try {
				if (!StringUtils.isEmpty(query)) {
					String[] params = query.split("&", 0);
					for (String param : params) {
						String[] nv = param.split("=", 0);
						if (nv.length == 2) dic.put(URLDecoder.decode(nv[0], "UTF-8"), URLDecoder.decode(nv[1], "UTF-8"));
					}
				}
			}
			catch (UnsupportedEncodingException e) {
				// nop
			}
			return dic;
		}

		@Override
		public void onFormResubmission(final WebView view, final Message dontResend, final Message resend)
		{
			// Re-sends POST data on reload without asking the user.
			if (resend != null) resend.sendToTarget();
		}

		@Override
		public void onLoadResource(final WebView view, final String url)
		{
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(final WebView view, final String url)
		{
			super.onPageFinished(view, url);
			getProgressBar3().setVisibility(View.GONE);
			// On the error page, the failing URL becomes the reload target and back no longer
			// walks WebView history. Any other page clears the target, so reload() falls back to a
			// plain reload.
			if (StringUtils.isEqual(url, getString(R.string.h_url_error))) {
				setErrorUrl(_failingUrl);
				setBrowseBack(false);
			} else {
				setErrorUrl(null);
				setBrowseBack(true);
			}
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			getProgressBar3().setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			showReconnectPrompt();
			// _failingUrl must be set before loading the error page, because that page's
			// onPageFinished reads it.
			_failingUrl = failingUrl;
			view.loadUrl(getString(R.string.h_url_error));
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error)
		{
			// SSL errors always cancel the load. The page that was showing is remembered as the
			// failing URL.
			handler.cancel();
			showAlertMessage(getString(R.string.h_title_fail_ssl), getString(R.string.h_msg_fail_ssl));
			_failingUrl = view.getUrl();
			view.loadUrl(getString(R.string.h_url_error));
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url)
		{
			if (overrideFileProtocol(url)) return true;
			if (overrideDnpScheme(url)) return true;
			return false;
		}
	}

	public class WebChromeClientMemberRegister extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result)
		{
			// Every script alert is confirmed at once, without a native dialog.
			result.confirm();
			return false;
		}

		@Override
		public void onProgressChanged(final WebView view, final int newProgress)
		{
			getProgressBar3().setProgress(newProgress);
		}
	}

	private ProgressBar _progressBar = null;
	private WebView _webView = null;
	private RegisterAsyncTask _registerTask = null;
	/**
	 * False until a non-error page finishes loading, so an early back press closes the screen.
	 */
	private boolean _isBrowseBack = false;
	private String _errorUrl = null;

	@Override
	public void finishActivity(final int resultCode)
	{
		setResult(resultCode);
		finish();
	}

	@Override
	public void onCompleteRegister(final RegisterAsyncTask.RegisterResult result)
	{
		// 0 means success. The saved WebView bundle is cleared, and the sync bar is shown only
		// when the current user has no books. The login custom dimension is sent, and the caller
		// gets back the incoming EPUB import flag and the update count.
		int retCode = result.getResult();
		if (retCode == 0) {
			getApp().setWebViewBundle(null);

			boolean isShowSyncBar = (BookItem.countBooks(this, AppSettings.getInstance(this).userId) == 0);
			getApp().setShowSyncBar(isShowSyncBar);

			sendCustomDimension(getString(R.string.h_custom_login_type_name), getString(R.string.h_custom_login_type_value_login));

			Intent intent = new Intent();
			intent.putExtra("EXTRA_IS_SHOW_EPUB_IMPORT", getIntent().getBooleanExtra("EXTRA_IS_SHOW_EPUB_IMPORT", false));
			intent.putExtra("EXTRA_UPDATE_CONTENT_NUM", result.getUpdateContentCount());
			setResult(RESULT_VALUE_SUCCESS, intent);
			finish();
		} else {
			showAlertMessage(getRegisterMessage(retCode));
		}
	}

	/**
	 * Three exact codes map to the network and connection messages. Any other code is classified
	 * by DownloadUtil, and its low 12 bits pick the message. Server statuses 291 and 295 share one
	 * message. Unlisted server statuses, and codes that are neither HTTP nor server errors, get
	 * the generic registration failure text. Every non-HTTP branch passes its fallback text
	 * through DownloadUtil.getToastParam and returns that param's message.
	 */
	private String getRegisterMessage(final int retCode)
	{
		DownloadUtil.ToastParam param;
		switch (retCode) {
		case -1873804543:
			param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_fail_network_off));
			return (String) param.message;
		case -1873804542:
			param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_fail_network_outer));
			return (String) param.message;
		case -1870593790:
			param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_register_fail_connect));
			return (String) param.message;
		default:
			int localStatus = retCode & 0xfff;
			if (DownloadUtil.isHttpError(retCode)) {
				// The hex digits of the low bits are parsed as a decimal number. A low part of
				// 0x404 (1028) gives the text "404", which is then parsed to 404 for the message.
				return String.format(getString(R.string.h_msg_fail_http_status),
						StringUtils.parseDecimalOrMinusOne(Integer.toHexString(localStatus)));
			} else if (DownloadUtil.isServerError(retCode)) {
				if (localStatus == 257) {
					param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_register_fail));
					return (String) param.message;
				} else if (localStatus == 273) {
					param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_fail_user_auth_reg));
					return (String) param.message;
				} else if (localStatus == 291) {
					param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_fail_over_activate));
					return (String) param.message;
				} else if (localStatus == 295) {
					param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_fail_over_activate));
					return (String) param.message;
				} else if (localStatus == 305) {
					param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_fail_unsupported));
					return (String) param.message;
				} else if (localStatus == 294) {
					param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_fail_over_auth));
					return (String) param.message;
				} else {
					param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_register_fail));
					return (String) param.message;
				}
			} else {
				param = DownloadUtil.getToastParam(this, retCode, getString(R.string.h_msg_register_fail));
				return (String) param.message;
			}
		}
	}

	/**
	 * The progress bar is looked up after the clients are attached. No page loads until onResume,
	 * so the client callbacks already find _progressBar set.
	 */
	private void initialize()
	{
		_isBrowseBack = false;
		_errorUrl = null;
		initializeToolbar();
		initializeWebView();
		_progressBar = getAQuery().id(R.id.h_member_register_progressBar).getProgressBar();
		_progressBar.setVisibility(View.GONE);
		onBackPressedCallback();
	}

	private void initializeToolbar()
	{
		Toolbar bar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
		setToolbar(bar);
		bar.setTitle(R.string.h_toolbar_title_member_register);
		setToolbarNavigationType(2);
		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar exit returns RESULT_OK, not RESULT_VALUE_SUCCESS, and does nothing
				// while a viewer launch is under way.
				if (!isLaunchingViewer()) finishActivity(RESULT_OK);
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initializeWebView()
	{
		// JavaScript and DOM storage are enabled and form data is not saved. The user agent comes
		// from DeviceUtils. Pinch zoom works without on-screen controls, and pages are laid out on
		// a wide viewport.
		_webView = getAQuery().find(R.id.h_member_register_web_view).getWebView();
		_webView.setWebViewClient(new WebViewClientMemberRegister());
		_webView.setWebChromeClient(new WebChromeClientMemberRegister());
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
		String url = getString(R.string.h_url_member_register);
		_webView.loadUrl(url);
	}

	private void onBackPressedCallback()
	{
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Back closes the screen when there is no history, or when browse-back is off
				// (error page shown or no page finished yet). Otherwise it steps back in the
				// WebView.
				if (!getWebView2().canGoBack() || !isBrowseBack()) {
					finish();
				} else {
					getWebView2().goBack();
				}
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h_activity_member_register);
		setCurrentActivityNumber(14);
		setInsets(findViewById(R.id.root_member_register), findViewById(R.id.member_register_status_bar_placeholder));
		initialize();
	}

	@Override
	public void onDestroy()
	{
		// The WebView is detached from its parent and stopped before destroy, then nulled, so
		// later calls find no destroyed instance.
		if (_webView != null) {
			ViewGroup parentView = (ViewGroup) _webView.getParent();
			if (parentView != null) parentView.removeView(_webView);
			_webView.stopLoading();
			_webView.destroy();
			_webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Re-applies the user agent after state restore, so pages loaded from then on use the
		// DeviceUtils value.
		_webView.getSettings().setUserAgentString(DeviceUtils.getUserAgent(this));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Loads only when the WebView has no URL yet, so returning to this screen keeps the
		// current page.
		if (StringUtils.isEmpty(_webView.getUrl())) loadUrl();
		sendScreenTracker(getString(R.string.h_screen_name_member_register));
	}

	private ProgressBar getProgressBar3()
	{
		return _progressBar;
	}

	private RegisterAsyncTask getRegisterTask()
	{
		return _registerTask;
	}

	private WebView getWebView2()
	{
		return _webView;
	}

	private boolean isBrowseBack()
	{
		return _isBrowseBack;
	}

	private void reload()
	{
		// After an error, the failing URL is loaded again, because a plain reload would only
		// reload the error page.
		if (!StringUtils.isEmpty(_errorUrl)) {
			_webView.loadUrl(_errorUrl);
		} else {
			_webView.reload();
		}
	}

	private void setErrorUrl(final String url)
	{
		_errorUrl = url;
	}

	private void setBrowseBack(final boolean isBrowseBack)
	{
		_isBrowseBack = isBrowseBack;
	}

	private void setRegisterTask(final RegisterAsyncTask registerTask)
	{
		this._registerTask = registerTask;
	}

	/**
	 * The reconnect button calls reload(), which uses _errorUrl when it is set. Cancel, or tapping
	 * outside, just dismisses the dialog.
	 */
	private void showReConnectDialog()
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		ad.setMessage(getString(R.string.h_msg_fail_display));
		ad.setPositiveButton(getString(R.string.h_common_reconnect), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reload();
			}
		});
		ad.setNegativeButton(getString(R.string.h_common_cancel), null);
		ad.setCancelable(true);
		AlertDialog alert = ad.create();
		alert.show();
	}

	private void showReconnectPrompt()
	{
		showReConnectDialog();
	}
}
