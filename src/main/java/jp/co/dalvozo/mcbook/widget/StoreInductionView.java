/*
 * Shows a book's store page in a WebView inside this layout and passes the page's actions on to
 * the hosting activity. loadParameter turns a Parameter into a request for StoreInductionTask. Its
 * callback stores the result in data and calls refreshView, which decides what to show and queues
 * the view work on MessageHandler. initialize must run before any load, because it creates the
 * cookie sync manager and sets up the web view; releaseResources undoes this. Store scripts reach
 * the app through JsBridge, and every use of the listener casts it to MainActivity.
 */
package jp.co.dalvozo.mcbook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.IViewer.StoreInductionTransitionType;
import jp.co.dalvozo.mcbook.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ErrorLogger;
import kotlin.jvm.internal.FunctionReference;
import unnamed.SafeToast;
import unnamed.StoreInductionTask;
import unnamed.StoreInductionTask.InductionRequest;
import unnamed.StoreInductionTask.InductionResult;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;

public final class StoreInductionView extends LinearLayout
{
	public static final int DEFAULT_VALUE = 0;
	/**
	 * Has no methods; each place that uses the listener casts it to MainActivity, so only a
	 * MainActivity instance may be set.
	 */
	public static interface StoreInductionListener {}
	/**
	 * Inputs for one store load; the fields are volatile, so a value written on one thread is
	 * visible to reads on any other.
	 */
	public static final class Parameter
	{
		public volatile StoreInductionTransitionType transitionType;
		public volatile String storeInductionUrl;
		public volatile String bookId;
		public volatile String continuationId;
		public volatile String userId;
		public volatile String deviceId;
		public volatile String deviceType;
		public volatile String appPassword;
		public volatile String appId;
		public volatile int freeSheet;
		public volatile int bindPosition;

		/**
		 * Defaults: every string is empty, the transition is a page transition, freeSheet is 0 and
		 * bindPosition is 1, the position that a leftward fling hides.
		 */
		public Parameter() {
			super();

	        transitionType      = StoreInductionTransitionType.PAGE_TRANSITION;
			storeInductionUrl	= "";
			bookId				= "";
			continuationId		= "";
			userId				= "";
			deviceId			= "";
			deviceType			= "";
			appPassword			= "";
			appId				= "";
			freeSheet           = 0;
			bindPosition		= 1;
		}

		/**
		 * Two instances are equal when all eleven fields match; strings are compared with
		 * Intrinsics.areEqual, which treats two nulls as equal, and the enum is compared by
		 * identity.
		 */
		@Override
		public final boolean equals(Object obj)
		{
			if (this == obj)
				return true;

			if (!(obj instanceof Parameter))
				return false;

			Parameter another = (Parameter)obj;
			if (!Intrinsics.areEqual(storeInductionUrl, another.storeInductionUrl) ||
				!Intrinsics.areEqual(bookId,            another.bookId)            ||
				!Intrinsics.areEqual(continuationId,    another.continuationId)    ||
				!Intrinsics.areEqual(userId,            another.userId)            ||
				!Intrinsics.areEqual(deviceId,          another.deviceId)          ||
				!Intrinsics.areEqual(deviceType,        another.deviceType)        ||
				!Intrinsics.areEqual(appPassword,       another.appPassword)       ||
				!Intrinsics.areEqual(appId,             another.appId)             ||
				freeSheet != another.freeSheet ||
				bindPosition != another.bindPosition ||
				transitionType != another.transitionType)
				return false;

			return true;
		}

		@Override
		public final int hashCode()
		{
		    // Folds the same eleven fields that equals compares, starting from storeInductionUrl
		    // and multiplying by 31 before adding each next term, with null strings counted as 0,
		    // so equal instances hash alike. If every term but transitionType is 0, the hash is
		    // just transitionType.hashCode().
		    return 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (
                   (storeInductionUrl == null ? 0 : storeInductionUrl.hashCode()))
             + (bookId            == null ? 0 : bookId.hashCode()))
			 + (continuationId    == null ? 0 : continuationId.hashCode()))
			 + (userId            == null ? 0 : userId.hashCode()))
			 + (deviceId          == null ? 0 : deviceId.hashCode()))
			 + (deviceType        == null ? 0 : deviceType.hashCode()))
			 + (appPassword       == null ? 0 : appPassword.hashCode()))
             + (appId             == null ? 0 : appId.hashCode()))
             + Integer.hashCode(freeSheet))
             + Integer.hashCode(bindPosition))
             + transitionType.hashCode();
		}

		@Override
		public final String toString()
		{
			// Prints all eleven fields, appPassword among them, with transitionType last.
			return (
				"Parameter(" +
				"storeInductionUrl=" + storeInductionUrl + ", " +
				"bookId=" + bookId + ", " +
				"continuationId=" + continuationId + ", " +
				"userId=" + userId + ", " +
				"deviceId=" + deviceId + ", " +
				"deviceType=" + deviceType + ", " +
				"appPassword=" + appPassword + ", " +
				"appId=" + appId + ", " +
				"freeSheet=" + freeSheet + ", " +
				"bindPosition=" + bindPosition + ", " +
				"transitionType=" + transitionType +
				")"
			);
		}
	}
	/**
	 * Exposed to page scripts under the name registered in initialize. The WebView calls these
	 * methods on a background thread, so each one posts its work to handler, and isStorePage is
	 * checked only when that work runs.
	 */
	public final class JsBridge
	{
		@JavascriptInterface
		public final void internalWebView(String url)
		{
			handler.post(() -> {
				if (!isStorePage())
					return;
	            Intent intent = new Intent();
				intent.putExtra("internalWebViewUrl", url);
	            intent.removeExtra("continuationId");
	            intent.removeExtra("intentBookId");
	            intent.removeExtra("intentBookName");
				StoreInductionListener listener = getListener();
				if (listener != null) {
					MainActivity activity = (MainActivity)listener;
					// The activity's handler receives what 254 with arg1 327680 and the intent as
					// its object; showOneStepPurchaseDialog, onBookshelfClick and
					// onContinuationClick send the same pair and differ only in the intent they
					// pass.
					Message message = activity.handler.obtainMessage(254, 327680, 0, intent);
					activity.handler.sendMessage(message);
				}
			});
		}
        @JavascriptInterface
        public final void showOneStepPurchaseDialog(String bookId, String bookName)
        {
            handler.post(() -> {
                if (!isStorePage())
                    return;
                Intent intent = new Intent();
                intent.putExtra("intentBookId", bookId);
                intent.putExtra("intentBookName", bookName);
                // The one-step flag, together with the book id and name, sets this request apart
                // from the internal-URL one above.
                intent.putExtra("EXTRA_IS_ONE_STEP_PURCHASE", true);
                intent.removeExtra("internalWebViewUrl");
                intent.removeExtra("continuationId");
                StoreInductionListener listener = getListener();
                if (listener != null) {
                    MainActivity activity = (MainActivity)listener;
                    Message message = activity.handler.obtainMessage(254, 327680, 0, intent);
                    activity.handler.sendMessage(message);
                }
            });
        }
	}

	private boolean isStorePage()
	{
		WebView view = webView;
		InductionResult result = data;
		if (view == null || result == null || result.baseUrl == null)
			return false;
		String current = view.getUrl();
		if (current == null)
			return false;
		try {
			URL base = new URL(result.baseUrl);
			URL page = new URL(current);
			return base.getProtocol().equalsIgnoreCase(page.getProtocol())
				&& base.getHost().equalsIgnoreCase(page.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Fed by the web view's touch listener; it hides this view on a qualifying horizontal fling.
	 */
	public final GestureDetector gestureDetector;
	/**
	 * Bound to the looper of the thread that runs the constructor, so the work queued on it runs
	 * there.
	 */
	public final MessageHandler handler;
	public String userAgent;
	/**
	 * The latest load result; the load callback writes it, and refreshView, loadHtml and
	 * isStorePage read it.
	 */
	public volatile InductionResult data;
	public volatile Parameter parameter;
	/**
	 * While false, refreshView still loads fetched HTML but neither shows the view nor reports to
	 * the activity.
	 */
	public boolean active;
	public WebView webView;
	/**
	 * The last task started; a new load starts only while it is not running, and releaseResources
	 * cancels it.
	 */
	public StoreInductionTask loadTask;
	public StoreInductionListener listener;

	/**
	 * Runs the view work that this class posts. It holds the view weakly, so pending messages do
	 * not keep the view alive, and messages that arrive after the view is collected are dropped.
	 */
	public static final class MessageHandler extends Handler
	{
		public final WeakReference<StoreInductionView> viewRef;

		public MessageHandler(StoreInductionView view)
		{
			viewRef = new WeakReference<StoreInductionView>(view);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			StoreInductionView view = viewRef.get();
			if (view == null)
				return;

			// Codes: 5 loads the result's HTML, 1 and 2 forward codes 10 and 11 to the activity, 3
			// shows the view, 4 toasts an error only when freeSheet is 1, and 6 shows the
			// continuation button.
			switch (msg.what) {
			case 5:
				view.loadHtml((InductionResult)msg.obj);
				break;
			case 1:
			{
				StoreInductionListener listener = view.getListener();
				if (listener != null)
					((MainActivity)listener).handler.sendEmptyMessage(10);
				break;
			}
			case 2:
			{
				StoreInductionListener listener = view.getListener();
				if (listener != null)
					((MainActivity)listener).handler.sendEmptyMessage(11);
				break;
			}
			case 3:
			{
				view.setVisibility(VISIBLE);
				break;
			}
			case 4:
			{
				Parameter parameter = view.parameter;
				if (parameter != null && parameter.freeSheet == 1) {
                    String err_msg = "";
                    // The text depends only on whether the transition is a page transition; any
                    // other type gets the second string.
                    if(parameter.transitionType == StoreInductionTransitionType.PAGE_TRANSITION)
					    err_msg = view.getContext().getResources().getString(R.string.mor_err_store_induction_1);
                    else
                        err_msg = view.getContext().getResources().getString(R.string.mor_err_store_induction_2);
					SafeToast.show(view.getContext(), Toast.LENGTH_LONG, err_msg);
				}
				break;
			}
			case 6:
			{
				view.findViewById(R.id.mor_store_induction_continuation_view).setVisibility(VISIBLE);
				break;
			}
			}
		}
	}

	/**
	 * Builds the fling detector and the handler; the child views and the web view are wired later,
	 * in initialize.
	 */
	public StoreInductionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		gestureDetector = new GestureDetector(
			context,
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
				{
					// The first event can be null, and then no distance can be measured.
					if (e1 == null)
						return false;
                    float deltaX = e2.getX() - e1.getX();
                    // Math.round would turn NaN into 0, so this case is reported and the fling is
                    // ignored.
                    if (Float.isNaN(deltaX)) {
						ErrorLogger.report("Cannot round NaN value.");
						return false;
					}
					int distanceX = Math.round(deltaX);
					int distance = getResources().getDimensionPixelSize(R.dimen.mor_store_induction_menu_min_distance);
					int velocity = getResources().getDimensionPixelSize(R.dimen.mor_store_induction_menu_min_velocity);
					// Both thresholds come from dimension resources and must be strictly exceeded.
					// With a 100 px minimum distance, a move from x=400 to x=250 gives distanceX
					// -150 and counts as a leftward fling if it is also fast enough.
					if (Math.abs(distanceX) > distance && Math.abs(velocityX) > velocity) {
						Parameter parameter = getParameter();
						Integer pos = parameter != null ? Integer.valueOf(parameter.bindPosition) : null;
						// Position 1 hides on a leftward fling and position 2 on a rightward one;
						// any other pairing of direction and position leaves the view as it is.
						if (pos != null && pos.intValue() == 1 && distanceX < 0) {
							synchronized (StoreInductionView.this) {
								setVisibility(GONE);
							}
						}
						else if (pos != null && pos.intValue() == 2 && distanceX > 0)
							hide();
					}
					// Returns the base listener's result, false, so hiding the view does not mark
					// the event as consumed.
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			}
		);
		handler = new MessageHandler(this);
	}

	/**
	 * Consumes every touch that reaches the layout itself, so touches are not passed on to views
	 * beneath it or to its parent.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Must run once the child views exist, because it looks them up by id, and before any load or
	 * release.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	public synchronized final void initialize(String userAgent)
	{
		((TextView)findViewById(R.id.mor_store_induction_bookshelf_view)).setOnClickListener(v -> onBookshelfClick(this, v));
		((TextView)findViewById(R.id.mor_store_induction_continuation_view)).setOnClickListener(v -> onContinuationClick(this, v));
		((TextView)findViewById(R.id.mor_store_induction_back_view)).setOnClickListener(v -> onCloseClick(this, v));
								
		this.userAgent = userAgent;
		// CookieSyncManager.getInstance, used here and in releaseResources and loadHtml, throws
		// unless createInstance has run first.
		CookieSyncManager.createInstance(getContext());
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
		CookieSyncManager.getInstance().startSync();

		webView = (WebView)findViewById(R.id.mor_store_induction_web_view);
		if (webView != null) {
			webView.setWebViewClient(new StoreInductionWebViewClient());
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			webView.setWebChromeClient(new StoreInductionChromeClient());
			// Page scripts call the bridge methods through this name.
			webView.addJavascriptInterface(new JsBridge(), "ebook_store_jsfunction");
			// Touches on the web view also feed the fling detector.
			webView.setOnTouchListener((v, event) -> dispatchTouch(this, v, event));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setSavePassword(false);
			webView.getSettings().setUserAgentString(userAgent);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
		}
	}

	/**
	 * Cancels the task with interruption, then detaches and destroys the web view; after this,
	 * loadHtml and isStorePage treat the web view as absent.
	 */
	public synchronized final void releaseResources()
	{
		CookieSyncManager.getInstance().stopSync();

		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = null;

		if (webView != null) {
			((ViewGroup)webView.getParent()).removeView(webView);
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.destroy();
			webView = null;
		}
	}

	public final boolean isContentVisible()
	{
		synchronized (this) {
			return getVisibility() == View.VISIBLE;
		}
	}

	/**
	 * A null parameter is ignored. Each request field is copied from the parameter, with nulls
	 * replaced by empty strings, and the user agent given to initialize fills request.host.
	 */
	public final void loadParameter(Parameter parameter)
	{
		if (parameter == null)
			return;

		// Adapts the load callback to a Kotlin Function1: the generic invoke casts its argument,
		// forwards it and returns Unit.
		final class ResultCallback extends FunctionReference implements Function1
		{
			public ResultCallback(StoreInductionView view)
			{
				super(1, view, StoreInductionView.class, "onCompleteAsync",
					"onCompleteAsync(Ljp/co/dalvozo/mcbook/async/StoreInductionAsyncTask$StoreInductionData;)V",
					0);
			}

			/**
			 * Stores the result before refreshView reads it; passing false keeps a result without
			 * HTML from starting another load.
			 */
			public final void invoke(InductionResult result)
			{
				StoreInductionView receiver = (StoreInductionView)this.receiver;
				receiver.data = result;
				receiver.refreshView(false);
			}

			@Override
			public final Object invoke(Object p) {
				invoke((InductionResult)p);
				return Unit.INSTANCE;
			}
		}

		InductionRequest request = new InductionRequest(0);
		request.host		= userAgent != null ? userAgent : "";
        request.path		= parameter.storeInductionUrl != null ? parameter.storeInductionUrl : "";
		request.bookId		= parameter.bookId != null ? parameter.bookId : "";
		request.token 		= parameter.appId != null ? parameter.appId : "";
		request.kind        = parameter.freeSheet;
		request.contentId	= parameter.userId != null ? parameter.userId : "";
		request.version		= parameter.deviceId != null ? parameter.deviceId : "";
		request.platform	= parameter.deviceType != null ? parameter.deviceType : "";
		request.locale		= parameter.appPassword != null ? parameter.appPassword : "";

		// A call made while the previous task is RUNNING is dropped along with its request; a task
		// that is pending or finished, or no task at all, lets a new one start.
		if ((loadTask != null ? loadTask.getStatus() : null) != AsyncTask.Status.RUNNING) {
			StoreInductionTask task = new StoreInductionTask(getContext(), new ResultCallback(this));
			task.execute(request);
			loadTask = task;
		}
	}

	/**
	 * With reload true, a result lacking HTML starts a new load; with reload false, the failure is
	 * reported when the view is active. The queued messages run later on the handler's looper, in
	 * the order they were sent.
	 */
	public final void refreshView(boolean reload)
	{
		// Sent first on every call, so code 11 reaches the activity before any other forwarding
		// from this refresh.
		handler.sendEmptyMessage(2);
		boolean dataAvailable = false;
		synchronized (this) {
			InductionResult data = this.data;
			String html = data != null ? data.html : null;
			// HTML that is null or only whitespace counts as no data.
			dataAvailable = !(html == null || StringsKt.isBlank(html));
		}

		if (dataAvailable) {
			String url = webView != null ? webView.getUrl() : null;
			// the HTML is only loaded while the web view has no page yet
			if ((url == null || StringsKt.isBlank(url)) == true) {
				// If the web view is gone, the message is still sent and loadHtml skips the load.
				handler.sendMessage(handler.obtainMessage(5, data));
			}
			if (active) {
				handler.sendEmptyMessage(3);
				Parameter parameter2 = parameter;
				// Continuation is offered only for a non-blank continuationId: null, empty or
				// whitespace gives false, while an id such as c1 gives true.
				boolean canContinue = (parameter2 != null ? parameter2.continuationId : null) != null && StringsKt.isBlank(parameter2 != null ? parameter2.continuationId : null) == false;
				if (canContinue)
					handler.sendEmptyMessage(6);
				StoreInductionListener listener = this.listener;
				// Success is reported with result code 0.
				if (listener != null)
					((MainActivity)listener).showStoreInductionError(0, true, canContinue);
			}
		}
		else {
			if (reload) {
				handler.sendEmptyMessage(1);
				// loadParameter returns at once when no parameter is set.
				loadParameter(parameter);
			}
			else {
				// An inactive view stays silent; an active one shows the toast and passes the
				// result's own code to the activity.
				if (active) {
					Message msg = handler.obtainMessage(4);
					handler.sendMessage(msg);
					StoreInductionListener listener = this.listener;
					if (listener != null) {
						InductionResult data2 = this.data;
						((MainActivity)listener).showStoreInductionError(data2.result, false, false);
					}
				}
			}
		}
	}

	/**
	 * These static helpers take the view as an argument because the click and touch lambdas in
	 * initialize call them; closing locks on the view, as hide does.
	 */
	public static final void onCloseClick(StoreInductionView view, View v)
	{
		synchronized (view) {
			view.setVisibility(GONE);
		}
	}

	public static final void onBookshelfClick(StoreInductionView view, View v)
	{
		StoreInductionListener listener = view.listener;
		if (listener != null) {
			MainActivity activity = (MainActivity)listener;
			// The same message the bridge sends, but with no intent.
			Message message = activity.handler.obtainMessage(254, 327680, 0, null);
			activity.handler.sendMessage(message);
		}
	}

	/**
	 * Logs the selection, then sends the shared message with the continuation id, which is null
	 * when no parameter is set.
	 */
	public static final void onContinuationClick(StoreInductionView view, View v)
	{
		StoreInductionListener listener = view.listener;
		if (listener != null) {
			Parameter parameter = view.parameter;
			String continuationId = parameter != null ? parameter.continuationId : null;
			MainActivity activity = (MainActivity)listener;
			activity.logEvent(activity.getString(R.string.mor_fa_content_continuations),
				activity.getString(R.string.mor_fa_id_continuations_select));
			Intent intent = new Intent();
			intent.putExtra("continuationId", continuationId);
			intent.removeExtra("internalWebViewUrl");
			intent.removeExtra("intentBookId");
			intent.removeExtra("intentBookName");
			Message message = activity.handler.obtainMessage(254, 327680, 0, intent);
			activity.handler.sendMessage(message);
		}
	}

	public static final boolean dispatchTouch(StoreInductionView view, View v, MotionEvent me)
	{
		// Returns the detector's result; when no gesture callback claims the event it is false,
		// and the web view then handles the touch as usual.
		return view.gestureDetector.onTouchEvent(me);
	}

	/**
	 * The base URL is cut to its origin (scheme, host and port). The result's cookies are set for that origin and
	 * synced before the HTML loads, so the page's requests carry them.
	 */
	public synchronized final void loadHtml(InductionResult data)
	{
		WebView view = webView;
		if (view != null) {
			// Blanks the old page before the new HTML is loaded.
			view.clearView();
			String output = "";
			try {
				URL url = new URL(data.baseUrl);
				output = url.getProtocol() + "://" + url.getAuthority();
			} catch (MalformedURLException mulE) {
			}
			if (data.cookies != null) {
				for (String cookie:data.cookies) {
					CookieManager.getInstance().setCookie(output, cookie);
				}
			}
			CookieSyncManager.getInstance().sync();
			// The result's own MIME type and encoding are passed through; the last argument is the
			// history URL.
			view.loadDataWithBaseURL(output, data.html, data.mimeType, data.encoding, "");
		}
	}

	/**
	 * Locks on the view, like the other visibility changes in this class.
	 */
	public final void hide() { synchronized (this) { setVisibility(GONE); } }

	public final void setListener(StoreInductionListener listener) { synchronized (this) { this.listener = listener; } }

	public final StoreInductionListener getListener() { return listener; }

	public final Parameter getParameter() { return parameter; }

	public final void setParameter(Parameter parameter) { this.parameter = parameter; }
}
