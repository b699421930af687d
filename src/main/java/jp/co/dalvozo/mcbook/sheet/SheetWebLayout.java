package jp.co.dalvozo.mcbook.sheet;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.GestureUtils;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.mecl.SheetDrawUtils;
import jp.co.dalvozo.mecl.SheetWPageInfo;

import unnamed.MediaPlayback;
import unnamed.KindedJsonParser;
import unnamed.AnchorEventListener;
import unnamed.PanelController;
import unnamed.NodoDrawHelper;

public class SheetWebLayout extends FrameLayout {

    // 装飾の有無
    public boolean drawOverlay = true;

    public final GestureDetector gestureDetector;
    /**
     * After loadWebViews its length equals pageInfos.length; slots for pages with no usable source
     * stay null.
     */
    public SheetWebView[] webViews;

    public SheetWPageInfo[] pageInfos;    // ページ情報
    public SheetView sheetView = null;    // ビューア
    public String baseDir;                // ベースディレクトリ
    public GestureDetector.OnDoubleTapListener sheetListener;

    public AnchorEventListener anchorEventListener = null;
    public PanelController mainCallback;
    public MediaPlayback audioPlayer = null;
    /**
     * Both flags are set by loadWebViews from placement codes 1 and 2 and read by dispatchDraw to
     * decide whether and where to draw the gradient.
     */
    public boolean hasLeftPage = false;
    public boolean hasRightPage = false;
    public long timestamp = 0L;


    /**
     * A copy made with MotionEvent.obtain and owned by this layout, so it is recycled before being
     * replaced and when a link navigation cancels the tap.
     */
    public MotionEvent pendingTap = null;
    public final Handler handler;
    /**
     * Reset to true on every ACTION_DOWN and cleared after a confirmed single tap, so each touch
     * sequence posts at most one delayed tap task.
     */
    public boolean tapEnabled = true;
    /**
     * Milliseconds between single-tap confirmation and running the tap task; separate from the 300
     * ms fling limit in onFling.
     */
    private static final int delayTime = 300;
    /**
     * Kept so handler.removeCallbacks can cancel it from a new tap, a page load or a link
     * navigation.
     */
    public SingleTapTask longPressTask = null;

    public final PageTouchListener touchListener = new PageTouchListener();

    public final class PageTouchListener implements OnTouchListener {

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            // mainCallback must be a MainActivity.PanelBridge or this cast throws; its activity
            // supplies the two bottom menus.
            MainActivity.PanelBridge callback = (MainActivity.PanelBridge) SheetWebLayout.this.mainCallback;
            View searchBar = callback.activity.bottomSettingView;

            // Gestures are fed to the detector only when neither the settings view nor the page
            // selector is showing.
            if ((searchBar == null || !searchBar.isShown())) {
                View seekBar = callback.activity.bottomPageSelector;
                if ((seekBar == null || !seekBar.isShown())) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        SheetWebLayout.this.tapEnabled = true;
                    }
                    SheetWebLayout.this.gestureDetector.onTouchEvent(event);
                    // Returning false leaves the event to the WebView as well, so links and
                    // scrolling keep working while gestures are detected alongside.
                    return false;
                }
            }

            // With a menu open the whole touch is consumed, and lifting the finger closes the
            // menus instead of reaching the page.
            if (event.getAction() == MotionEvent.ACTION_UP) {

                ((MainActivity.PanelBridge) SheetWebLayout.this.mainCallback).activity.hideMenus();
            }
            return true;
        }
    }

    public SheetWebLayout(Context context, AttributeSet attrs,
                          int defStyle) {
        // The inflated layout provides the containers that loadWebViews later finds by id for
        // center, left and right pages.
        super(context, attrs, defStyle);

        // メインビュー追加
        addView(View.inflate(getContext(), R.layout.mor_web_layout, null));

        GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
                boolean result = false;

                // Only flings whose up event comes less than 300 ms after the down time count, so
                // a slow drag does not turn the page.
                if (downEvent != null
                        && upEvent != null
                        && upEvent.getEventTime()
                            - upEvent.getDownTime() < 300L) {
                    int dir = GestureUtils.getSwipeDirection(SheetWebLayout.this.getContext(), downEvent, upEvent, velocityX, velocityY);
                    // Direction codes from GestureUtils are mapped to moveLeft and moveRight; any
                    // other code leaves result false and the fling is not consumed.
                    if (dir == 21) {
                        sheetView.moveLeft();
                        result = true;
                    } else if (dir == 22) {
                        sheetView.moveRight();
                        result = true;
                    }
                }
                return result;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent,
                                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Cancels a tap task still waiting from an earlier tap, then stores a fresh copy
                // of this tap for the task to use.
                if (tapEnabled) {
                    handler.removeCallbacks(longPressTask);
                    if (pendingTap != null) {
                        pendingTap.recycle();
                        pendingTap = null;
                    }
                    pendingTap = MotionEvent.obtain(event);
                }

                // Returning false keeps the detector from treating the tap as handled, so
                // double-tap detection still runs.
                return false;
            }

        };

        GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Fires only after the double-tap window has passed; the task is posted only if
                // onSingleTapUp stored a tap that no navigation has cleared.
                if (tapEnabled) {
                    if (pendingTap != null) {
                        longPressTask = new SingleTapTask(SheetWebLayout.this);
                        handler.postDelayed(longPressTask, delayTime);
                    }
                    // Blocks further posts until the next ACTION_DOWN re-enables taps in onTouch.
                    tapEnabled = false;
                }

                return false;
            }
        };

        // Created on the constructing thread, so tap tasks run on that thread's looper.
        this.handler = new Handler();
        // The double-tap listener is attached so single taps are confirmed only once a double tap
        // is ruled out.
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.gestureDetector.setOnDoubleTapListener(doubleTapListener);
    }

    public final PageKeyListener keyListener = new PageKeyListener();

    public final class PageKeyListener
            implements View.OnKeyListener {

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // キーボードでページが動く

            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) { // KeyDown
                // The left D-pad key calls moveRight and the right key calls moveLeft; both
                // presses are consumed.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { // DPAD_LEFT: キー左押下
                    sheetView.moveRight();
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { // DPAD_RIGHT: キー右押下
                    sheetView.moveLeft();
                    return true;
                }
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) { // KeyUp
                // Key releases of the same two keys are also consumed, so the WebView sees neither
                // half of the keystroke.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { // DPAD_LEFT
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { // DPAD_RIGHT
                    return true;
                }
            }
            return false;
        }
    }

    /** What a swipe on one of the web pages turns: the sheet under this layout. */
    public abstract class PageTurner {
        public final SheetWebLayout layout = SheetWebLayout.this;

        public abstract boolean turnLeft();

        public abstract boolean turnRight();
    }

    /**
     * Assigned to every WebView's pageTurner; both turns always report true after moving the
     * sheet.
     */
    public final PageTurner touchTag = new PageTurner() {
        @Override
        public boolean turnLeft() {
            sheetView.moveLeft();
            return true;
        }

        @Override
        public boolean turnRight() {
            sheetView.moveRight();
            return true;
        }
    };

    // ページ情報ごとにWebViewを生成してレイアウトに配置
    public final void loadWebViews() {
        // pageInfos must be non-null; with zero pages nothing is reset or created and any earlier
        // webViews array stays.
        int webCount = this.pageInfos.length;
        if (webCount != 0) {
            String viewSrc;
            // Flags are reset here so a reload recomputes them from the new pages' placements.
            this.hasLeftPage = false;
            this.hasRightPage = false;
            SheetWebLayout.this.webViews = new SheetWebView[webCount];
            for (int idx = 0; idx < webCount; ++idx) {

                SheetWPageInfo pageInfo = SheetWebLayout.this.pageInfos[idx];
                // The second source takes priority; the derived "_android" file is tried only when
                // it is null or empty.
                viewSrc = pageInfo.getpSrc2String();
                if (viewSrc == null || viewSrc.length() == 0) {
                    String pageSrc = pageInfo.getpSrcString();
                    if (pageSrc != null) {
                        // For example "p1.html" becomes "p1_android.html", kept only if baseDir +
                        // "p1_android.html" exists; baseDir is joined by plain concatenation, so
                        // it needs a trailing separator.
                        int extPosition = pageSrc.lastIndexOf(".");
                        if (extPosition != -1) {
                            viewSrc = pageSrc.substring(0, extPosition) + "_android" + pageSrc.substring(extPosition);
                            if (!(new File(SheetWebLayout.this.baseDir + viewSrc)).exists()) {
                                viewSrc = null;
                            }
                        }
                    }
                }
                // Pages without a resolvable source get no WebView and leave a null slot in
                // webViews.
                if (viewSrc == null) {
                    continue;
                }

                // webview生成
                SheetWebLayout.this.webViews[idx] = new SheetWebView(SheetWebLayout.this.getContext(), null, 0);

                WebView currentView = SheetWebLayout.this.webViews[idx];
                WebSettings setting = currentView.getSettings();
                setting.setJavaScriptEnabled(true);
                setting.setAllowFileAccess(true);
                // Catching NoSuchMethodError lets loading go on for a runtime where setPluginState
                // is absent.
                try {
                    setting.setPluginState(WebSettings.PluginState.ON);
                } catch (NoSuchMethodError error) {
                }

                // webview webclient設定
                SheetWebView currentWebView = (SheetWebView) currentView;
                // The shared client and chrome client are handed over through delegate fields, so
                // every page uses the same URL interception.
                currentWebView.delegateClient = SheetWebLayout.this.webViewClient;

                //  webview chromeclient設定
                WebChromeClient chromeClient = null;
                // The chrome client type is chosen by NodoDrawHelper.hasVideoPoster; both classes
                // here add no overrides.
                if (NodoDrawHelper.hasVideoPoster) {
                    chromeClient = new ModernChromeClient();
                } else {
                    chromeClient = new ChromeClientBase();
                }

                currentWebView.delegateChromeClient = chromeClient;
                SheetWebLayout.this.webViews[idx].setOnKeyListener(SheetWebLayout.this.keyListener);

                // Touch and page-turn hooks are shared, so a gesture on any page moves the whole
                // sheet.
                SheetWebLayout.this.webViews[idx].pageTurner = SheetWebLayout.this.touchTag;
                SheetWebLayout.this.webViews[idx].setOnTouchListener(SheetWebLayout.this.touchListener);


                // webview表示位置設定
                int viewAreaResId = R.id.mor_web_layout;
                // Placement 1 goes to the left container and 2 to the right; any other value uses
                // the single center container.
                switch (SheetWebLayout.this.pageInfos[idx].getPlaceWPage()) {
                default:
                    break;
                case 1: // 複数ページ時左側
                    hasLeftPage = true;
                    viewAreaResId = R.id.mor_web_layout_left;
                    break;
                case 2: // 複数ページ時右側
                    hasRightPage = true;
                    viewAreaResId = R.id.mor_web_layout_right;
                    break;
                }

                // 見開き適用
                View placeView = SheetWebLayout.this.findViewById(viewAreaResId);
                // If the id resolves to no ViewGroup, the WebView is not attached but its URL is
                // still loaded.
                if (placeView instanceof ViewGroup) {
                    ViewGroup wrapper = (ViewGroup) placeView;
                    wrapper.addView(SheetWebLayout.this.webViews[idx]);
                    if (SheetWebLayout.this.webViews[idx].progressView != null) {
                        wrapper.addView(SheetWebLayout.this.webViews[idx].progressView);
                    }
                }

                // Registered under "android", the name the injected script calls onClickBody and
                // onClickA on.
                currentWebView.addJavascriptInterface(new AndroidJsBridge(), "android");

                // データ読み込み
                File file = new File(SheetWebLayout.this.baseDir + viewSrc);
                String url = Uri.fromFile(file).toString();
                SheetWebLayout.this.webViews[idx].loadUrl(url);
            }
        }
    }

    public final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {

            // A load finishing cancels any pending tap task so a tap that started navigation is
            // not replayed on the new page.
            SheetWebLayout.this.handler.removeCallbacks(SheetWebLayout.this.longPressTask);
            // 動画再生アイコンをリソースからベースディレクトリへ書き出す
            File iconFile = new File(SheetWebLayout.this.baseDir + "mor_play_video.png");
            // The play icon is copied from raw resources into baseDir only once, then reused by
            // every page's script.
            if (!iconFile.exists()) {
                File parentDir = iconFile.getParentFile();
                if (parentDir != null) {
                    parentDir.mkdirs();
                    InputStream input = SheetWebLayout.this.getResources().openRawResource(R.raw.mor_play_video);
                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream(iconFile);
                        // A 1 MiB buffer; each read writes just the bytes returned until read
                        // gives -1.
                        byte[] buffer = new byte[1048576];
                        while (true) {
                            int read = input.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                        // On a write error the partial icon is deleted, so the next page load
                        // tries the copy again.
                        iconFile.delete();
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
            // The script runs after load so video elements exist; each video is replaced by a
            // black box of the same size holding the centered icon.
            StringBuilder script = new StringBuilder().append("javascript: function onLoad() { var elements = document.getElementsByTagName('body'); for (var i = 0; i < elements.length; i++) { elements.item(i).addEventListener('click', onClickBody, false); } var elements = document.getElementsByTagName('video'); for (var i = 0; i < elements.length; i++) { var video = elements.item(i); var newImgNode = document.createElement('img'); newImgNode.src='").append(iconFile.getPath()).append("'; newImgNode.style.display='table-cell'; newImgNode.style.margin='0 auto';");

            script.append("var newChildNode = document.createElement('div'); newChildNode.style.width=video.offsetWidth+'px'; newChildNode.style.height=video.offsetHeight+'px'; newChildNode.style.display='table-cell'; newChildNode.style.verticalAlign='middle';");

            script.append("var newNode = document.createElement('div'); newNode.style.width=video.offsetWidth+'px'; newNode.style.height=video.offsetHeight+'px'; newImgNode.style.display='table'; newNode.style.backgroundColor='#000000'; newImgNode.addEventListener('click', function() { document.location.href='to://media/'+video.src; }, false); newImgNode.addEventListener('click', onClickA, false); newChildNode.appendChild(newImgNode); newNode.appendChild(newChildNode); video.parentNode.replaceChild(newNode, video); } var elements = document.getElementsByTagName('a'); for (var i = 0; i < elements.length; i++) { elements.item(i).addEventListener('click', onClickA, false); } } function onClickBody() { android.onClickBody(); } ");

            script.append("function onClickA() { android.onClickA(); } onLoad();");
            // Loading a javascript: URL runs the script in the page just finished.
            view.loadUrl(script.toString());
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;

            // Any link navigation cancels the delayed tap and drops the stored copy, so following
            // a link is not also a page tap.
            SheetWebLayout.this.handler.removeCallbacks(SheetWebLayout.this.longPressTask);
            if (SheetWebLayout.this.pendingTap != null) {
                SheetWebLayout.this.pendingTap.recycle();
                SheetWebLayout.this.pendingTap = null;
            }

            // Decoding first lets prefix checks and extracted names work on plain text, such as a
            // label with escaped characters.
            url = Uri.decode(url);
            if (url.startsWith("to://name/")) {
                String name = url.substring(10);
                AnchorInfo anchorInfo;
                // Stays -1 when the session is closed or the lookup throws, and that value is
                // still passed to the listener.
                int anchorPos = -1;
                if (sheetView.anchorEventListener != null) {
                    MeclSession wrapper = sheetView.meclWrapper;
                    if (wrapper.isOpened()) {
                        synchronized (wrapper) {
                            try {
                                anchorPos = wrapper.mecl.getLinkPosFromLabel(name);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Name links are reported through sheetView's listener with type 1, while
                    // media links below use this layout's own listener.
                    anchorInfo = new AnchorInfo(null, 1, anchorPos);
                    sheetView.anchorEventListener.onAnchorClick(sheetView, anchorInfo, 0.0F, 0.0F);
                }
                return true;
            }

            if (url.startsWith("to://media/")) {
                if (anchorEventListener != null) {
                    String mediaPath = "Html/".concat(url.substring(11));
                    AnchorInfo anchorInfo = new AnchorInfo(mediaPath, 8, -1);
                    anchorEventListener.onAnchorClick(SheetWebLayout.this, anchorInfo, 0.0F, 0.0F);
                }
                return true;
            }
            if (url.startsWith("to://audio/play/")) {
                url = url.substring(16);
                if (audioPlayer != null) {
                    // The playback rate is reset to 1.0 before each play request.
                    audioPlayer.setPlaybackRate(1.0F);
                    url = KindedJsonParser.concat(baseDir, url);
                    // The joined path plays only if it resolves inside baseDir, so "../" segments
                    // cannot reach files outside it.
                    if (isInsideBaseDir(url)) {
                        audioPlayer.play(url, 0, false, -1);
                    }

                }
                // The URL counts as handled even when no player is set or the path is refused.
                result = true;
            } else {
                if (url.startsWith("to://audio/pause")) {
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                    }
                    return true;
                }

                if (url.startsWith("to://audio/stop")) {
                    if (audioPlayer != null) {
                        audioPlayer.stop();
                    }
                    return true;
                }

                // Plain http and https links go to an external app; other URLs ending in an image
                // extension are shown inside this WebView.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    if ((url.endsWith(".png"))
                            || (url.endsWith(".jpg"))
                            || (url.endsWith(".jpeg"))
                            || (url.endsWith(".gif"))
                            || (url.endsWith(".bmp"))) {
                        try {
                            // Spaces become %20 and the URI is made ASCII; on a syntax error the
                            // unescaped URL is used as it stands.
                            url = new URI(url.replace(" ", "%20")).toASCIIString();
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                        // The image becomes the body background, centered and not repeated, and
                        // zoom is locked by the viewport meta tag.
                        StringBuilder html = new StringBuilder().append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" /></head><body style=\"margin: 0; padding: 0; background-size: contain; background: url('").append(url);

                        html.append("') center center no-repeat;\"></body></html>");
                        // The current URL is given as the history URL, so going back returns to
                        // the page that held the link.
                        view.loadDataWithBaseURL("", html.toString(), "text/html", null, view.getUrl());
                        return true;
                    }
                } else {

                    // The result of text is ignored; the link counts as handled even if no app can
                    // open it.
                    text(url);
                    return true;
                }
            }
            // False for anything not matched above lets the WebView load the URL itself.
            return result;
        }
    };

    public class ChromeClientBase extends WebChromeClient {
    }

    public final class ModernChromeClient extends SheetWebLayout.ChromeClientBase {
    }

    // パスがベースディレクトリ内にあるかを確認する
    private boolean isInsideBaseDir(String path) {
        // Null paths are refused; a null baseDir becomes "", which canonicalizes to the working
        // directory.
        if (path == null) {
            return false;
        }
        try {
            String base = new File(baseDir != null ? baseDir : "").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator makes "/data/book" not match "/data/bookX"; a path such as
            // "/data/book/../x.mp3" canonicalizes to "/data/x.mp3" and is rejected.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    // メディアを外部アプリで実行する
    private boolean text(String url) {
        boolean result = false;
        // Opens the URL with ACTION_VIEW in whatever app handles it.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // NEW_TASK is set because getContext() may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Returns false, after printing the stack trace, when no app handles the URL.
            getContext().startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 見開きドローイング
    @Override
    public final void dispatchDraw(Canvas canvas) {
        // Children draw first so the gradient lies over the web pages.
        super.dispatchDraw(canvas);
        // Nothing is drawn for a single center page; the left and right flags tell NodoDrawHelper
        // which sides to shade across the full view size.
        if ((this.drawOverlay) && ((this.hasLeftPage) || (this.hasRightPage))) {
            int width = getWidth();
            int height = getHeight();
            SheetDrawUtils.SheetDrawParams params = new SheetDrawUtils.SheetDrawParams();
            params.set(width, height, 0, 0, 1.0F);
            NodoDrawHelper.drawNodoGradient(getContext(), canvas, width, height, false, this.hasLeftPage, this.hasRightPage, params);
        }
    }

    /**
     * An instance is exposed to every page under the name "android", the object the injected click
     * handlers call into.
     */
    public final class AndroidJsBridge {
    }

}
