/*
 * A WebView that installs its own WebViewClient and WebChromeClient and forwards each callback to
 * delegates kept by the overridden setters, falling back to default behaviour when no delegate is
 * set. loadUrl makes a progress view visible and onPageFinished hides it again. When a pageTurner
 * is attached, horizontal trackball moves turn sheets on the layout's SheetView instead of
 * reaching the page. Which chrome client is installed depends on NodoDrawHelper.hasVideoPoster,
 * read once in the constructor.
 */
package jp.co.dalvozo.mcbook.sheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.NodoDrawHelper;

/**
 * クライアントのコールバックを委譲先へ転送し、
 * 読み込み中はプログレスを表示するWebView
 */
public class SheetWebView extends WebView {
	/**
	 * Receives the forwarded WebViewClient callbacks; it is only stored, never installed on the
	 * WebView. Null means the WebViewClient defaults run.
	 */
	public WebViewClient delegateClient;
	/**
	 * Target of both inner chrome clients; null selects the WebChromeClient defaults.
	 */
	public WebChromeClient delegateChromeClient;
	/**
	 * When non-null, trackball events are consumed and used to turn pages through its layout.
	 */
	public SheetWebLayout.PageTurner pageTurner;
	/**
	 * Only its visibility is managed here: loadUrl shows it and onPageFinished hides it.
	 */
	public final View progressView;

	/**
	 * Installs the forwarding clients through super so the overridden setters do not store them as
	 * delegates, takes focus and inflates the progress view last.
	 */
	public SheetWebView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		// forwards every callback to the delegate client if one is set
		WebViewClient client = new WebViewClient(){
			@Override
			public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload){
				// delegateClient is read on every callback, not captured, so a delegate set after
				// construction takes effect from the next callback on.
				if(delegateClient != null){
					delegateClient.doUpdateVisitedHistory(view, url, isReload);
				} else{
					super.doUpdateVisitedHistory(view, url, isReload);
				}
			}

			@Override
			public final void onFormResubmission(WebView view, Message dontResend, Message resend){
				if(delegateClient != null){
					delegateClient.onFormResubmission(view, dontResend, resend);
				} else{
					super.onFormResubmission(view, dontResend, resend);
				}
			}

			@Override
			public final void onLoadResource(WebView view, String url){
				if(delegateClient != null){
					delegateClient.onLoadResource(view, url);
				} else{
					super.onLoadResource(view, url);
				}
			}

			@Override
			public final void onPageFinished(WebView view, String url){
				if(delegateClient != null){
					delegateClient.onPageFinished(view, url);
				} else{
					super.onPageFinished(view, url);
				}
				// progressView is assigned at the end of the constructor, after this client is
				// created, so it can still be null if read before then.
				if(progressView != null){
					// Hidden after the delegate or default handler has run, whether or not a
					// delegate is set.
					progressView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public final void onPageStarted(WebView view, String url, Bitmap favicon){
				if(delegateClient != null){
					delegateClient.onPageStarted(view, url, favicon);
				} else{
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				if(delegateClient != null){
					delegateClient.onReceivedError(view, errorCode, description, failingUrl);
				} else{
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			@Override
			public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm){
				if(delegateClient != null){
					delegateClient.onReceivedHttpAuthRequest(view, handler, host, realm);
				} else{
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}

			@Override
			public final void onScaleChanged(WebView view, float oldScale, float newScale){
				if(delegateClient != null){
					delegateClient.onScaleChanged(view, oldScale, newScale);
				} else{
					super.onScaleChanged(view, oldScale, newScale);
				}
			}

			@Override
			public final void onTooManyRedirects(WebView view, Message dontResend, Message resend){
				if(delegateClient != null){
					delegateClient.onTooManyRedirects(view, dontResend, resend);
				} else{
					super.onTooManyRedirects(view, dontResend, resend);
				}
			}

			@Override
			public final void onUnhandledKeyEvent(WebView view, KeyEvent event){
				if(delegateClient != null){
					delegateClient.onUnhandledKeyEvent(view, event);
				} else{
					super.onUnhandledKeyEvent(view, event);
				}
			}

			@Override
			public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event){
				// Key and URL overrides return the delegate's answer unchanged; a delegate
				// returning true takes the event or load away from the WebView.
				if(delegateClient != null){
					return delegateClient.shouldOverrideKeyEvent(view, event);
				} else{
					return super.shouldOverrideKeyEvent(view, event);
				}
			}

			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url){
				if(delegateClient != null){
					return delegateClient.shouldOverrideUrlLoading(view, url);
				} else{
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		};

		// Focus is requested both normally and from touch so the view can receive key and
		// trackball input.
		this.setFocusable(true);
		this.requestFocus();
		this.setFocusableInTouchMode(true);
		this.requestFocusFromTouch();

		// super is needed because this class's setWebViewClient only stores a delegate; calling it
		// here would make the forwarding client its own delegate and never install it.
		super.setWebViewClient(client);

		// The extended client forwards the same callbacks plus the video, console, quota,
		// geolocation and custom-view ones. It is chosen only when
		// NodoDrawHelper.hasVideoPoster is true.
		if(NodoDrawHelper.hasVideoPoster){
			super.setWebChromeClient(new ExtendedChromeClient());
		} else{
			// This client forwards only window, JavaScript dialog, progress, icon, title and focus
			// callbacks.
			super.setWebChromeClient(new DelegatingChromeClient());
		}

		this.setVerticalFadingEdgeEnabled(true);

		// Inflated with a null root, so the view is not attached to any parent here and the root
		// layout params from the XML are not applied.
		progressView = View.inflate(this.getContext(),
				R.layout.mor_progress, null);
		progressView.setVisibility(View.INVISIBLE);
	}

	// force opaque
	@Override
	public final int getSolidColor(){
		// Returning a solid color marks the view as opaque for drawing, and the vertical fading
		// edge enabled in the constructor fades to black.
		return Color.BLACK;
	}

	@Override
	public final void loadUrl(String url){
		if(progressView != null){
			progressView.setVisibility(View.VISIBLE);
		}
		super.loadUrl(url);
	}

	@Override
	public final boolean onTrackballEvent(android.view.MotionEvent event){
		if(pageTurner != null){
			// Moves within 500 ms of timestamp are ignored. For example, with timestamp at 900
			// a move at 1200 does nothing, and one at 1500 can turn a page.
			if(event.getAction() == android.view.MotionEvent.ACTION_MOVE &&
					(event.getEventTime() - pageTurner.layout.timestamp) > 500){
				float x = event.getX();
				float y = event.getY();
				// Only moves more horizontal than vertical count: x = -0.6, y = 0.2 moves left, x
				// = 0.2, y = -0.6 is ignored, and x = 0 turns nothing and leaves timestamp
				// unchanged.
				if(Math.abs(y) < Math.abs(x)){
					if(x < 0.0f){
						pageTurner.layout.sheetView.moveLeft();
						// Resetting timestamp to this event starts a new 500 ms lockout before
						// the next turn.
						pageTurner.layout.timestamp = event.getEventTime();
					} else if(x > 0.0f){
						pageTurner.layout.sheetView.moveRight();
						pageTurner.layout.timestamp = event.getEventTime();
					}
				}
			}
			return true;
		} else{
			return super.onTrackballEvent(event);
		}
	}

	@Override
	public final void setWebChromeClient(WebChromeClient client){
		delegateChromeClient = client;
	}

	@Override
	public final void setWebViewClient(WebViewClient client){
		delegateClient = client;
	}

	/**
	 * Inherits every forwarding method of DelegatingChromeClient and adds the ones below,
	 * including visited history, JavaScript timeout and touch icons.
	 */
	public final class ExtendedChromeClient extends DelegatingChromeClient {
		@Override
		public final Bitmap getDefaultVideoPoster(){
			// With no delegate, the WebChromeClient default supplies no poster and returns null.
			if(delegateChromeClient != null){
				return delegateChromeClient.getDefaultVideoPoster();
			} else{
				return super.getDefaultVideoPoster();
			}
		}

		@Override
		public final View getVideoLoadingProgressView(){
			if(delegateChromeClient != null){
				return delegateChromeClient.getVideoLoadingProgressView();
			} else{
				return super.getVideoLoadingProgressView();
			}
		}

		@Override
		public final void getVisitedHistory(ValueCallback<String[]> callback){
			// The callback object goes to the delegate as is, so it is up to the delegate to
			// answer it with the history.
			if(delegateChromeClient != null){
				delegateChromeClient.getVisitedHistory(callback);
			} else{
				super.getVisitedHistory(callback);
			}
		}

		@Override
		public final void onConsoleMessage(String message, int lineNumber, String sourceID){
			if(delegateChromeClient != null){
				delegateChromeClient.onConsoleMessage(message, lineNumber, sourceID);
			} else{
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		}

		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater){
			// quotaUpdater is passed through unchanged, so the delegate is the one that answers
			// the quota request.
			if(delegateChromeClient != null){
				delegateChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize,
						totalUsedQuota, quotaUpdater);
			} else{
				super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota,
						quotaUpdater);
			}
		}

		@Override
		public final void onGeolocationPermissionsHidePrompt() {
			if (delegateChromeClient != null) {
				delegateChromeClient.onGeolocationPermissionsHidePrompt();
			} else {
				super.onGeolocationPermissionsHidePrompt();
			}
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// The permission callback goes to the delegate, which decides whether the origin may
			// use geolocation.
			if (delegateChromeClient != null) {
				delegateChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
			} else {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		}

		@Override
		public final void onHideCustomView() {
			if (delegateChromeClient != null) {
				delegateChromeClient.onHideCustomView();
			} else {
				super.onHideCustomView();
			}
		}

		@Override
		public final boolean onJsTimeout() {
			if (delegateChromeClient != null) {
				return delegateChromeClient.onJsTimeout();
			} else {
				return super.onJsTimeout();
			}
		}

		@Override
		public final void onReceivedTouchIconUrl(WebView view, java.lang.String url, boolean precomposed) {
			if (delegateChromeClient != null) {
				delegateChromeClient.onReceivedTouchIconUrl(view, url, precomposed);
			} else {
				super.onReceivedTouchIconUrl(view, url, precomposed);
			}
		}

		@Override
		public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// Both showing and hiding a custom view go to delegateChromeClient, so one delegate
			// sees both ends as long as it is not replaced in between.
			if (delegateChromeClient != null) {
				delegateChromeClient.onShowCustomView(view, callback);
			} else {
				super.onShowCustomView(view, callback);
			}
		}
	}

	/**
	 * Base forwarding chrome client; its methods are final, so ExtendedChromeClient can add
	 * callbacks but cannot change these.
	 */
	public class DelegatingChromeClient extends WebChromeClient {
		@Override
		public final void onCloseWindow(WebView window) {
			if (delegateChromeClient != null) {
				delegateChromeClient.onCloseWindow(window);
			} else {
				super.onCloseWindow(window);
			}
		}

		@Override
		public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
			// The delegate's boolean is returned unchanged; true tells the WebView that a new
			// window is being created for resultMsg.
			if (delegateChromeClient != null) {
				return delegateChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			} else {
				return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			}
		}

		@Override
		public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// For JavaScript dialogs the boolean says whether the client handles the JsResult; the
			// WebChromeClient default returns false, so the WebView shows its own dialog.
			if (delegateChromeClient != null) {
				return delegateChromeClient.onJsAlert(view, url, message, result);
			} else {
				return super.onJsAlert(view, url, message, result);
			}
		}

		@Override
		public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			if (delegateChromeClient != null) {
				return delegateChromeClient.onJsBeforeUnload(view, url, message, result);
			} else {
				return super.onJsBeforeUnload(view, url, message, result);
			}
		}

		@Override
		public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			if (delegateChromeClient != null) {
				return delegateChromeClient.onJsConfirm(view, url, message, result);
			} else {
				return super.onJsConfirm(view, url, message, result);
			}
		}

		@Override
		public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			if (delegateChromeClient != null) {
				return delegateChromeClient.onJsPrompt(view, url, message, defaultValue, result);
			} else {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		}

		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			// Progress values go only to the delegate; progressView is driven by loadUrl and
			// onPageFinished, not by this value.
			if (delegateChromeClient != null) {
				delegateChromeClient.onProgressChanged(view, newProgress);
			} else {
				super.onProgressChanged(view, newProgress);
			}
		}

		@Override
		public final void onReceivedIcon(WebView view, Bitmap icon) {
			if (delegateChromeClient != null) {
				delegateChromeClient.onReceivedIcon(view, icon);
			} else {
				super.onReceivedIcon(view, icon);
			}
		}

		@Override
		public final void onReceivedTitle(WebView view, java.lang.String title) {
			if (delegateChromeClient != null) {
				delegateChromeClient.onReceivedTitle(view, title);
			} else {
				super.onReceivedTitle(view, title);
			}
		}

		@Override
		public final void onRequestFocus(WebView view) {
			if (delegateChromeClient != null) {
				delegateChromeClient.onRequestFocus(view);
			} else {
				super.onRequestFocus(view);
			}
		}
	}

}
