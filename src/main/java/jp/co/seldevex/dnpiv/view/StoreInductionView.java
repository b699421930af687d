/*
 * A panel that shows a store page in a WebView, with bookshelf, continue and back buttons. setUp
 * must run first, because it creates the WebView and gesture detector and wires the buttons and
 * cookies. load hands a copy of the parameters to a StoreInductionLoader AsyncTask. refresh looks
 * at the stored result and decides whether to render it, show the panel, report an error or
 * reload. It sends the UI steps through InductionHandler as numbered messages. Page JavaScript
 * calls back through JsBridge, which turns each call into an Intent for the listener.
 */
package jp.co.seldevex.dnpiv.view;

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
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.LinkType;
import unnamed.StoreInductionLoader;
import unnamed.SafeToast;
import unnamed.StringUtils;

public class StoreInductionView extends LinearLayout {
    /**
     * Exposed to page JavaScript as "ebook_store_jsfunction". Its methods run on a WebView
     * background thread, not the UI thread, and each builds a fresh Intent holding only the extras
     * for one action before passing it to the listener.
     */
    public class JsBridge {
        /**
         * A URL is accepted only when it begins with the prefix held in the h_url_scheme_check
         * string resource. A null url throws at startsWith.
         */
        private Boolean checkUrl(final String url) {
            final String PARAM_DNPIV_INDUCTION_OS_SCHEME_URL_SCHEME_CHECK;
            PARAM_DNPIV_INDUCTION_OS_SCHEME_URL_SCHEME_CHECK = StoreInductionView.this.getContext().getString(R.string.h_url_scheme_check);
            if (url.startsWith(PARAM_DNPIV_INDUCTION_OS_SCHEME_URL_SCHEME_CHECK)) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        @JavascriptInterface
        public void internalWebView(final String urlNm) {
            if (!this.checkUrl(urlNm)) {
                return;
            }
            final Intent it = new Intent();
            it.putExtra("internalWebViewUrl", urlNm);
            it.removeExtra("continuationId");
            it.removeExtra("intentBookId");
            it.removeExtra("intentBookName");
            StoreInductionView.this.listener.onIntent(it);
        }

        @JavascriptInterface
        public void showOneStepPurchaseDialog(final String bookId, final String bookName) {
            final Intent it = new Intent();
            it.putExtra("intentBookId", bookId);
            it.putExtra("intentBookName", bookName);
            it.putExtra("EXTRA_IS_ONE_STEP_PURCHASE", true);
            it.removeExtra("internalWebViewUrl");
            it.removeExtra("continuationId");
            StoreInductionView.this.listener.onIntent(it);
        }
    }

    /**
     * Returning true for file: URLs cancels that navigation. Every other URL loads inside this
     * WebView.
     */
    public static final class InductionWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            final String urlStr = request.getUrl().toString();
            return urlStr.startsWith("file:");
        }
    }

    public static final class InductionChromeClient extends WebChromeClient {
        /**
         * Confirms the result at once, so a page script waiting on alert() carries on without user
         * input.
         */
        @Override
        public final boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
            result.confirm();
            return false;
        }
    }

    /**
     * Performs the view's UI steps for message codes on the looper of the thread that built the
     * handler. The codes are: 1 close, 2 load start, 3 show, 4 error toast, 5 render a loaded
     * result, 6 reveal the continuation button. The view is held weakly, so messages that arrive
     * after it is collected do nothing.
     */
    public static final class InductionHandler extends Handler {
        public final WeakReference<StoreInductionView> viewRef;

        public InductionHandler(final StoreInductionView view) {
            this.viewRef = new WeakReference<StoreInductionView>(view);
        }

        @Override
        public final void handleMessage(final Message msg) {
            final StoreInductionView view = this.viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    case 1: {
                        view.listener.onClose();
                        return;
                    }
                    case 2: {
                        view.listener.onLoadStart();
                        return;
                    }
                    case 3: {
                        view.setVisibility(View.VISIBLE);
                        return;
                    }
                    case 6: {
                        view.findViewById(R.id.v_dnpiv_store_induction_continuation_view).setVisibility(View.VISIBLE);
                        return;
                    }
                    case 4: {
                        // A toast appears only when errorType is 1. PAGE_TRANSITION picks the
                        // first error string and any other transition type picks the second.
                        if (view.params.errorType != 1) {
                            break;
                        }
                        String msgStr = null;
                        if (view.params.transitionType == LinkType.PAGE_TRANSITION) {
                            msgStr = view.getContext().getResources().getString(R.string.v_dnpiv_err_store_induction_1);
                        }
                        else {
                            msgStr = view.getContext().getResources().getString(R.string.v_dnpiv_err_store_induction_2);
                        }
                        SafeToast.show(view.getContext(), 1, msgStr);
                        break;
                    }
                    case 5: {
                        // Loads the fetched page together with its cookies
                        final StoreInductionLoader.Result loadResult = (StoreInductionLoader.Result)msg.obj;
                        // This locks on the view, as release does, so the WebView cannot be
                        // destroyed between the null check and loading the page. Once released,
                        // webView is null and the result is ignored.
                        synchronized (view) {
                            if (view.webView == null) {
                                return;
                            }
                            view.webView.clearView();
                            String baseUrl = "";
                            try {
                                final URL url = new URL(loadResult.url);
                                baseUrl = url.getProtocol() + "://" + url.getAuthority();
                            }
                            catch (MalformedURLException ex) {}
                            for (final String cookieStr : loadResult.cookies) {
                                CookieManager.getInstance().setCookie(baseUrl, cookieStr);
                            }
                            // Cookies are flushed before the page is loaded, so its requests carry
                            // them.
                            CookieSyncManager.getInstance().sync();
                            view.webView.loadDataWithBaseURL(baseUrl, loadResult.html, "text/html", "UTF-8", "");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Inputs for one load plus display choices. Strings start empty, errorType 0, displayMode 1
     * and transitionType PAGE_TRANSITION, so none is null unless assigned. The fields are
     * volatile, so a write on one thread is seen by the next read on another.
     */
    public static final class InductionParams
    {
        volatile public String      storeUrl;
        volatile public String      bookId;
        volatile public String      continuationId;
        volatile public String      bookName;
        volatile public String      bookAuthor;
        volatile public String      bookImageUrl;
        volatile public String      extraUrl;
        volatile public String      extraInfo;
        volatile public int         errorType;
        volatile public int         displayMode;
        volatile public LinkType    transitionType;

        public InductionParams() {
            this.storeUrl = "";
            this.bookId = "";
            this.continuationId = "";
            this.bookName = "";
            this.bookAuthor = "";
            this.bookImageUrl = "";
            this.extraUrl = "";
            this.extraInfo = "";
            this.errorType = 0;
            this.displayMode = 1;
            this.transitionType = LinkType.PAGE_TRANSITION;
        }
    }

    /**
     * refresh calls onShowChanged with (shown, error code, has continuation). onIntent receives
     * null from the bookshelf button.
     */
    public interface InductionListener
    {
        void onLoadStart();
        void onShowChanged(final boolean p0, final int p1, final boolean p2);
        void onIntent(final Intent p0);
        void onContinue(final String p0);
        void onClose();
    }

    /**
     * The scroll bar style the WebView gets in setUp, assigned View.SCROLLBARS_INSIDE_OVERLAY in
     * the static block.
     */
    public static final int    DEFAULT_VALUE;
    public String userAgent;
    public WebView                    webView;
    /**
     * Assigned by setParameter. refresh, the fling handler and the continuation button all read
     * it, so it must be set before any of them runs.
     */
    public volatile InductionParams   params;
    public volatile StoreInductionLoader.Result loadResult;
    /**
     * False while a load runs; the loader sets it when the page has come back.
     */
    public volatile boolean           loadFinished;
    public StoreInductionLoader       loadTask;
    public InductionListener          listener;
    /**
     * refresh shows the panel or reports an error only while this is true.
     */
    public boolean                    hasPendingUpdate;
    public GestureDetector            gestureDetector;
    /**
     * Created without a Looper argument, so messages run on the thread that constructed the view.
     */
    public final InductionHandler     handler;
    /**
     * Forwards WebView touches to gestureDetector, which stays null until setUp runs.
     */
    public final OnTouchListener      touchListener;
    public final GestureDetector.SimpleOnGestureListener gestureListener;

    public StoreInductionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.userAgent = "";
        this.webView = null;
        this.params = null;
        this.loadResult = null;
        this.loadTask = null;
        this.listener = null;
        this.hasPendingUpdate = false;
        this.gestureDetector = null;
        this.handler = new InductionHandler(this);
        this.touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return StoreInductionView.this.gestureDetector.onTouchEvent(event);
            }
        };
        this.gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                final int deltaX = Math.round(e2.getX() - e1.getX());
                final int minDeltaX = StoreInductionView.this.getResources().getDimensionPixelSize(R.dimen.v_dnpiv_store_induction_menu_min_distance);
                final int minVelocity = StoreInductionView.this.getResources().getDimensionPixelSize(R.dimen.v_dnpiv_store_induction_menu_min_velocity);
                if (Math.abs(deltaX) > minDeltaX && Math.abs(velocityX) > minVelocity) {
                    final int mode = StoreInductionView.this.params.displayMode;
                    if (StoreInductionView.this.params.displayMode == 1 && deltaX < 0) {
                        StoreInductionView.this.hide();
                    }
                    else if (mode == 2 && deltaX > 0) {
                        StoreInductionView.this.hide();
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };
    }

    public synchronized void setListener(final InductionListener listener) {
        this.listener = listener;
    }

    /**
     * True only for VISIBLE, which is 0. INVISIBLE and GONE both give false.
     */
    public final synchronized boolean isVisibleNow() {
        return this.getVisibility() == 0;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    public final synchronized void setUp(final String agent) {
        final TextView bookshelf = (TextView)this.findViewById(R.id.v_dnpiv_store_induction_bookshelf_view);
        bookshelf.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View v) {
                // A null Intent is how the listener learns that the bookshelf was chosen.
                StoreInductionView.this.listener.onIntent((Intent)null);
            }
        });
        final TextView con = (TextView)this.findViewById(R.id.v_dnpiv_store_induction_continuation_view);
        con.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View v) {
                StoreInductionView.this.listener.onContinue(StoreInductionView.this.params.continuationId);
            }
        });
        final TextView ret = (TextView)this.findViewById(R.id.v_dnpiv_store_induction_back_view);
        ret.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            public final void onClick(final View v) {
                StoreInductionView.this.hide();
            }
        });
        this.userAgent = agent;
        // CookieSyncManager.createInstance has to come before any getInstance call on it.
        CookieSyncManager.createInstance(this.getContext());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeExpiredCookie();
        CookieSyncManager.getInstance().startSync();
        this.gestureDetector = new GestureDetector(this.getContext(), this.gestureListener);
        this.webView = (WebView)this.findViewById(R.id.v_dnpiv_store_induction_web_view);
        this.webView.setWebViewClient((WebViewClient)new InductionWebViewClient());
        this.webView.setScrollBarStyle(DEFAULT_VALUE);
        this.webView.setWebChromeClient((WebChromeClient)new InductionChromeClient());
        this.webView.addJavascriptInterface(new JsBridge(), "ebook_store_jsfunction");
        this.webView.setOnTouchListener(this.touchListener);
        // JavaScript has to be on for the page to reach the bridge added above. Form data and
        // passwords are not saved.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setUserAgentString(agent);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
    }

    /**
     * Copies newParams into loader parameters and starts a StoreInductionLoader. continuationId,
     * displayMode and transitionType are not copied, and this.params is left unchanged. A call
     * made while a load is running is dropped, not queued.
     */
    public final void load(final InductionParams newParams) {
        final StoreInductionLoader.Params loaderParams = new StoreInductionLoader.Params();
        loaderParams.userAgent = this.userAgent;
        loaderParams.storeUrl = newParams.storeUrl;
        loaderParams.bookId = newParams.bookId;
        loaderParams.bookName = newParams.bookName;
        loaderParams.bookAuthor = newParams.bookAuthor;
        loaderParams.bookImageUrl = newParams.bookImageUrl;
        loaderParams.extraUrl = newParams.extraUrl;
        loaderParams.extraInfo = newParams.extraInfo;
        loaderParams.errorType = newParams.errorType;
        // Only one load may run at a time
        if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        final Context context = this.getContext();
        final StoreInductionLoader task = new StoreInductionLoader();
        task.context = context;
        task.view = this;
        this.loadTask = task;
        task.execute(new StoreInductionLoader.Params[] { loaderParams });
    }

    /**
     * True only when a result exists and its html is not blank by StringUtils.isBlank.
     */
    public final boolean hasContent() {
        synchronized (this) {
            return this.loadResult != null && !StringUtils.isBlank(this.loadResult.html);
        }
    }

    /**
     * Only changes visibility; the listener is not told.
     */
    public final synchronized void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * Stops cookie sync, cancels any load with interruption, then detaches, stops and destroys the
     * WebView before clearing the field. A later render message then finds webView null and does
     * nothing.
     */
    public final synchronized void release() {
        CookieSyncManager.getInstance().stopSync();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.webView != null) {
            final WebView webView = this.webView;
            final ViewGroup parent = (ViewGroup)webView.getParent();
            if (parent != null) {
                parent.removeView((View)webView);
            }
            webView.stopLoading();
            webView.setWebChromeClient((WebChromeClient)null);
            webView.destroy();
            this.webView = null;
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        return true;
    }

    public void setParameter(final InductionParams params) {
        this.params = params;
    }

    /**
     * Always sends load-start first. With content, it re-renders when the WebView is missing or
     * has no URL. If an update is pending, it shows the panel, reveals the continuation button
     * when continuationId is not blank, and reports shown. Without content, forced sends close and
     * reloads with the current params; otherwise a pending update gets the error toast and reports
     * not shown with the result's error code.
     */
    public final void refresh(final boolean forced) {
        this.handler.sendEmptyMessage(2);
        if (this.hasContent()) {
            if (this.webView == null || StringUtils.isBlank(this.webView.getUrl())) {
                final Message msg = this.handler.obtainMessage(5, (Object)this.loadResult);
                this.handler.sendMessage(msg);
            }
            if (this.hasPendingUpdate) {
                this.handler.sendEmptyMessage(3);
                final boolean hasNext = !StringUtils.isBlank(this.params.continuationId);
                if (hasNext) {
                    this.handler.sendEmptyMessage(6);
                }
                this.listener.onShowChanged(true, 0, hasNext);
            }
        }
        else {
            if (forced) {
                this.handler.sendEmptyMessage(1);
                this.load(this.params);
            }
            else if (this.hasPendingUpdate) {
                final Message msg = this.handler.obtainMessage(4);
                this.handler.sendMessage(msg);
                this.listener.onShowChanged(false, this.loadResult.errorCode, false);
            }
        }
    }

    static {
        DEFAULT_VALUE = View.SCROLLBARS_INSIDE_OVERLAY;
    }
}
