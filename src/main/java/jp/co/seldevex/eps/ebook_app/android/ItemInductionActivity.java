/*
 * Renders HTML handed over in an intent extra inside a dialog-sized WebView, after setting the
 * extra's cookies for the origin of its base URL. Link taps are filtered: file: URLs are blocked,
 * app-scheme URLs are consumed, and a progressive host starts a trial download through the base
 * download activity. Page scripts reach JSKicker, which can return a URL as the activity result
 * and close, or open one-step purchase. A touch outside the window closes it, and cookie syncing
 * follows onResume and onPause.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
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

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.async.ItemInductionAsyncTask;

import unnamed.BookIndex;
import unnamed.BookItem;
import unnamed.DeepLink;
import unnamed.DeviceUtils;
import unnamed.PriceType;
import unnamed.StringUtils;

public class ItemInductionActivity
	extends BaseDownloadActivity
{

	/**
	 * Result code used by internalWebView, both as the returned value when a URL is rejected and
	 * as the activity result when one is accepted.
	 */
	public static final int RESULT_VALUE_INTERNAL_WEB_VIEW = RESULT_FIRST_USER;


	private WebView													_webView = null;


	private void initialize()
	{
		setEditorFocus(true);

		// Cookie setup runs before the WebView is built; CookieSyncManager.createInstance must
		// come before the getInstance calls in setPopupWebViewCookies, onPause and onResume.
		initializeCookie();

		initializeWebView();
	}


	@SuppressWarnings("deprecation")
	private void initializeCookie()
	{

		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
	}


	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initializeWebView()
	{
		_webView = getAQuery().find(R.id.h_item_induction_web_view).getWebView();
		_webView.setWebViewClient(new WebViewClientItemInduction());
		_webView.setWebChromeClient(new WebChromeClientStore());
		_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Exposes JSKicker's @JavascriptInterface methods to page scripts under the name
		// ebook_store_jsfunction.
		_webView.addJavascriptInterface(new JSKicker(), "ebook_store_jsfunction");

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


	private void loadData()
	{

		Intent intent = getIntent();
		ItemInductionAsyncTask.ItemInductionData data = (ItemInductionAsyncTask.ItemInductionData) intent.getSerializableExtra("EXTRA_ITEM_INDUCTION_MENU");

		String baseUrl = "";
		try {
			URL url = new URL(data.getBaseUrl());
			baseUrl = url.getProtocol() + "://" + url.getAuthority();
		} catch (MalformedURLException e) {
		}


		// 購入誘導ダイアログに渡すクッキーを、WebViewのクッキー情報にセットする。
		String domain = baseUrl;
		List<String> rawCookies = data.getCookies();
		setPopupWebViewCookies(domain, rawCookies);


		// 読み込み開始
		_webView.loadDataWithBaseURL(baseUrl, data.getHtml(), data.getMimeType(), data.getEncoding(), "");
	}


	/**
	 * 購入誘導ダイアログのWebViewにクッキーをセットする。
	 */
	@SuppressWarnings("deprecation")
	private void setPopupWebViewCookies(String baseUrl, List<String> rawCookies)
	{
		// Each raw cookie string is set for the same base URL, then all are synced once; an empty
		// list only triggers the sync.
		for (String rawCookie : rawCookies) {
			CookieManager.getInstance().setCookie(baseUrl, rawCookie);
		}
		CookieSyncManager.getInstance().sync();
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// ダイアログの外側をタッチするとダイアログが閉じる
		Rect dialogBounds = new Rect();
		// The decor view's hit rectangle covers the window's own area; an ACTION_DOWN outside it
		// finishes the activity, and the event is still passed on to the base class.
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
				finish();
			}
		}
		return super.dispatchTouchEvent(event);
	}


	@Override
	public boolean isTargetsStoreInduction(BookItem item)
	{
		// Returns false for every item.
		return false;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Same 95% width by 75% height sizing as onCreate; for example 1080 by 1920 usable pixels
		// gives a 1026 by 1440 window.
		int usableWidth = (int)(DeviceUtils.getUsableWidth(this) * 0.95f);
		int usableHeight = (int)(DeviceUtils.getUsableHeight(this) * 0.75f);
		getWindow().setLayout(usableWidth, usableHeight);
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.h_activity_item_induction);

		setCurrentActivityNumber(32);

		// The second value, 8, matches the third argument that schemeProgressiveDownload passes to
		// contentInfoDownloadAfterDownloadCancel.
		addAllowDownloadTarget(2, 8);

		// ダイアログのサイズを設定する
		int usableWidth = (int)(DeviceUtils.getUsableWidth(this) * 0.95f);
		int usableHeight = (int)(DeviceUtils.getUsableHeight(this) * 0.75f);
		getWindow().setLayout(usableWidth, usableHeight);

		initialize();

		// Runs after initialize, because loadData needs the configured WebView and the cookie sync
		// instance.
		loadData();
	}


	@Override
	public void onDestroy()
	{

		if (_webView != null) {
			 // Detaches the WebView before stopping and destroying it, then drops the reference.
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


	@SuppressWarnings("deprecation")
	@Override
	public void onPause()
	{
		super.onPause();

		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();

	}


	@SuppressWarnings("deprecation")
	@Override
	public void onResume()
	{
		super.onResume();

		CookieSyncManager.getInstance().startSync();

	}

	public class JSKicker {

		/**
		 * 与えられたURL文字列が特定のスキーマか調べる
		 *
		 * @param url
		 * @return true: YES, false: NO
		 */
		private Boolean checkUrl(final String url) {
			// Only URLs beginning with the h_url_scheme_check string pass.
			if (url.startsWith(getString(R.string.h_url_scheme_check))) {
				return true;
			}
			return false;
		}


		/**
		 * JavaScriptから呼ばれて、URLを結果に設定して画面を閉じる
		 *
		 */
		@JavascriptInterface
		public int internalWebView(final String url) {
			// A rejected URL returns the result code without closing; an accepted one is put in
			// EXTRA_URL and set as the result, then the activity finishes and 0 is returned.
			if (!checkUrl(url)) {
				return RESULT_VALUE_INTERNAL_WEB_VIEW;
			}

			Intent data = new Intent();
			data.putExtra("EXTRA_URL", url);
			setResult(RESULT_VALUE_INTERNAL_WEB_VIEW, data);
			finish();
			return 0;
		}


		/**
		 * JavaScriptから呼ばれて、ワンステップ購入画面を表示させる。
		 *
		 * @param contentsId コンテンツID
		 */
		@JavascriptInterface
		public void showOneStepPurchaseDialog(String contentsId, String planSettingsInfo)
		{
			// 非アプリ課金の場合のみ処理を実施
			if (EBookShelfApplication.isAppForWeb()) {
				// Nothing happens when isAppForWeb returns false.
				startOneStepPurchaseActivity(contentsId, planSettingsInfo);
			}
		}
	}


	public static class WebChromeClientStore
		extends WebChromeClient
	{

		@Override
		public boolean onJsAlert(WebView webView, String url, String mess, JsResult result)
		{
			result.confirm();
			return false;
		}

	}

	public class WebViewClientItemInduction
		extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			// file: URLs are checked first, then app-scheme URLs; only other URLs return false and
			// load in the WebView.
			if (overrideFileProtocol(url)) {
				return true;
			}

			if (overrideDnpScheme(url)) {
				return true;
			}

			return false;
		}


		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend)
		{
			// Resends the form data whenever a resend message is given.
			if (resend != null) {
				resend.sendToTarget();
			}
		}

		/**
		 * file:プロトコルをオーバライドする.
		 *
		 * @param url URL
		 *
		 * @return オーバライドしたか
		 */
		private boolean overrideFileProtocol(String url)
		{
			if (url.startsWith("file:")) {
				return true;
			}

			return false;
		}


		/**
		 * アプリ独自スキームをオーバライドする.
		 *
		 * @param url URL
		 * @return オーバライドしたか
		 */
		private boolean overrideDnpScheme(String url)
		{

			// Any URL with the app scheme is consumed, but only the progressive host triggers
			// work; other hosts do nothing.
			if (url.startsWith(getString(R.string.h_scheme))) {
				DeepLink deepLink = new DeepLink();
				deepLink.parseUrl(url);
				if (StringUtils.equalsIgnoreCaseNonBlank(deepLink.host, "progressive")) {
					schemeProgressiveDownload(deepLink);
				}
				return true;
			}

			return false;
		}


		/**
		 * 試し読みをする処理を行う
		 */
		private void schemeProgressiveDownload(DeepLink deepLink)
		{

			// sp の値が1の場合は無料本
			PriceType type;
			// An absent or different sp value picks PURCHASE.
			if (StringUtils.equalsIgnoreCaseNonBlank(deepLink.params.get("sp"), String.valueOf(1))) {
				type = PriceType.FREE;
			} else {
				type = PriceType.PURCHASE;
			}

			String filename = deepLink.getId();

			// 試し読み接尾辞
			String trialFilename = BookIndex.appendTrialSuffix(type.code, filename);

			// Stops when no trial filename could be built.
			if (StringUtils.isBlank(trialFilename)) {
				return;
			}

			boolean isProgressive = StringUtils.equalsIgnoreCaseNonBlank(deepLink.params.get("pr"), String.valueOf(1));
			// Example: sp=1 and pr=1 request FREE with a last argument of 1; sp missing and pr=0
			// request PURCHASE with 0.
			if (isProgressive) {
				contentInfoDownloadAfterDownloadCancel(trialFilename, type, 8, 1);
			} else {
				contentInfoDownloadAfterDownloadCancel(trialFilename, type, 8, 0);
			}
		}
	}


}
