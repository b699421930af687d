/*
 * Shows an XMDF book on a surface view backed by a native library, with one shared instance for
 * the whole app. Native jni methods lay out and render pages into screen buffers 0 and 1, and this
 * view copies them to the surface. The touch callbacks choose between a page turn, a line move, an
 * image zoom and character selection, and TouchManager locks input and times the flick window. A
 * page flip runs on a scheduled executor that moves m_nFlipX and posts drawPageFlipping to the UI
 * handler, which layers drawCurrent, drawNext and drawCover. Bookmark and marker checks read their
 * files again on every call, and setMarkDraw repaints only the markers that overlap the page range
 * the native side reports.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.DataManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.PreviewHolder;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SyncManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomRect;
import jp.co.welrirel.android.xmdfbook.dnp.standard.depend.DependManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.typeDef.StateType;
import jp.co.welrirel.xmdf.xmdfng.util.LastErrorManager;

import unnamed.FloatCalc;

/**
 * XMDFの表示・ユーザイベントを処理するViewクラスです。<br>
 */
public class XmdfView extends BaseView implements Runnable {
    /**
     * Angle in degrees. drawCover and drawNext scale it by flipX to get rotation angles, and
     * drawNext turns it into radians with the factor 0.017453292519943295 (pi/180) to get mHY.
     */
    private static final float ANGLE                      = 0x2d;
    /**
     * Extra margin, in pixels, around a selection handle's bounds. onTouchPointer still counts a
     * touch inside this margin as a touch on the handle.
     */
    private static final int   ENLARGED_POINTER           = 24;
    /**
     * Pixels m_nFlipX moves on each scheduler tick of autoFlipingAnimation. Its negative value is
     * also the bound past the left edge where the animation counts as finished.
     */
    private static final int   FLIP_ANIMATION_INTERVAL    = 0x60;
    /**
     * Alpha (0 to 255) given to BitmapDrawable.setAlpha for the mirrored page that drawCover
     * paints on the back of the turning leaf.
     */
    public static final int    FLIP_WOTERMARK_ALPHA       = 20;
    /**
     * Length, in pixels along Y, of the fold shadow gradient that drawCover paints.
     */
    private static final float GRADATION_START            = 25.0f;
    /**
     * Delay in milliseconds between pageAnimation and the run of mStartAnimationRunnable.
     */
    private static final int   PAGEANIMATION_WAITING_TIME = 150;
    /**
     * Limit on the shade widths computed in drawCoverShader and drawNext; a computed width is
     * clamped to plus or minus this value.
     */
    public static final int    XMDF_3D_SHADE_LENGTH       = 48;
    /**
     * Packed ARGB start color for every shadow LinearGradient in the flip drawing code.
     */
    public static final int    XMDF_3D_START_GRAD         = 0x58000000;

    /**
     * lastErrorTypeです。<br>
     */
    public static final int XMDF_ERROR_SUCCESS     = 0x00020000; // 131072
    public static final int XMDF_ERROR_UNSUPPORTED = 0x00021100; // 135424
    public static final int XMDF_ERROR_OPEN        = 0x00021200; // 135680
    public static final int XMDF_ERROR_DRM         = 0x00021300; // 135936
    public static final int XMDF_ERROR_MEMORY      = 0x00022000; // 139264
    public static final int XMDF_ERROR_SYNC        = 0x00023000; // 143360
    public static final int XMDF_ERROR_UNKNOWN     = 0x00029000; // 167936

    public static final int    XMDF_EXEC_NORMAL              = 0;    // 正常
    public static final int    XMDF_EXEC_ERROR_PARAM         = -1;   // パラメータエラー
    public static final int    XMDF_EXEC_ERROR_COMMAD        = -2;   // コマンドエラー
    public static final int    XMDF_EXEC_ERROR_API           = -3;   // APIエラー
    /**
     * mErrorType takes jniBookOpen's return code as is. xmdfBookOpen also sets 1 and 2 for its own
     * failures, and sync failures set 3, which match the values of NOTFOUND, DISPLAY_SIZE and SYNC
     * below.
     */
    public static final int    XMDF_EXEC_ERROR_NOTFOUND      = 1;
    public static final int    XMDF_EXEC_ERROR_DISPLAY_SIZE  = 2;
    public static final int    XMDF_EXEC_ERROR_SYNC          = 3;
    public static final int    XMDF_EXEC_ERROR_VERSION       = -10;  // XMDFバージョンエラー
    public static final int    XMDF_EXEC_ERROR_PASSWORD      = -11;  // パスワード
    public static final int    XMDF_EXEC_ERROR_EXPIRATION    = -12;  // 期限が既に切れている
    public static final int    XMDF_EXEC_ERROR_MODEL         = -13;  // 機種依存
    public static final int    XMDF_EXEC_ERROR_UNSUPPORT     = -14;  // サポートしていない
    public static final int    XMDF_EXEC_ERROR_ALLOCATE      = -15;  // アロケート
    public static final int    XMDF_EXEC_ERROR_FILE_ALLOCATE = -16;  // ファイルアロケート
    public static final int    XMDF_EXEC_ERROR_PASSWORD_CANCEL = -17;  // パスワード未入力
    public static final int    XMDF_EXEC_ERROR_KEYFILE       = -18;  // 鍵ファイル
    public static final int    XMDF_EXEC_ERROR_CCS           = -19;  // CCS
    public static final int    XMDF_EXEC_ERROR_TICKET        = -20;  // チケット
    public static final int    XMDF_EXEC_ERROR_OTHER         = -99;  // その他エラー

    /**
     * The one shared view. instance(ViewerActivity) creates it on first use, and destroy() tears
     * it down and sets it back to null.
     */
    private static XmdfView   instance    = null;
    /**
     * Reference screen size for getDrawPageTime. Its area, 480 x 854 = 409920 pixels, is compared
     * with the real display area.
     */
    private static float      BASE_SIZE_W = 480.0f;
    private static float      BASE_SIZE_H = 854.0f;
    /**
     * Six rows of six flags. getDrawPageTime returns one row chosen by screen area, and
     * drawPageFlippingLeft/Right draw a frame only at the pre-steps whose flag is 1. Row 5 draws
     * all six steps; row 0 draws only steps 2 and 4.
     */
    private static int[][]    tmp_data    = {
        {0,0,1,0,1,0},
        {0,0,1,0,1,0},
        {0,1,0,1,1,0},
        {0,1,1,0,1,1},
        {1,1,0,1,1,1},
        {1,1,1,1,1,1},
    };

    static {
        // ライブラリファイルの読み込み。
        System.loadLibrary("XmdfViewer");
    }

    /**
     * Markers last read from the marker file by loadmark, markDateClear or markdelete.
     * getSortMarkInfo builds its sorted copy from this list.
     */
    public ArrayList<MarkInfo> MarkInfos;
    /**
     * Replaced by a new sBookmark on each createCurrentBookmark and deleteCurrentBookmark call.
     * isBookMarkDisplay uses its own local instance instead.
     */
    private sBookmark          bookmarks;
    /**
     * Fixed content size reported to bookInfoCallback. Drawing and touch code use these sizes only
     * when isCustomSize is true.
     */
    public int                 contentsHeight;
    public int                 contentsWidth;
    public boolean             directionEnable;
    private ScheduledFuture<?> future;
    public boolean             isContinue;
    /**
     * True only when bookInfoCallback got a nonzero width and height. The page is then centred in
     * the view, and touch coordinates are shifted by half the free space.
     */
    public boolean             isCustomSize;
    /**
     * Animation type from DataManager.readAnimation, with 0 replaced by 1. onReleased reads it
     * again on every release, and onFrick turns a page only for types 1 and 2.
     */
    private int                mAnimetype;
    /**
     * Background RGB with the alpha byte cleared, set by drawPageFlipping on each frame. drawCover
     * uses it as the end color of its fold gradient.
     */
    private int                mDstColor;
    /**
     * Fold point that drawNext computes. drawCover and drawCoverShader read it later in the same
     * frame, so drawNext must run before them.
     */
    private float              mHX;
    private float              mHY;
    /**
     * Height of the flipping page. drawPageFlippingLeft/Right set it from the content size or the
     * view size.
     */
    private int                mHeight;
    /**
     * Left and top of the page inside the view; both are zero unless isCustomSize is true.
     */
    private int                mPageLeft;
    /**
     * Page rectangle in view coordinates. Flip drawing clips to it with an identity matrix before
     * applying the rotated mMatrix.
     */
    private Rect               mPageRect;
    private int                mPageTop;
    private int                mWidth;
    public MarkerFileStream    m_MarkerFileStream;
    public PointerInfo         m_PointerInfo;
    /**
     * Touch X from which onMoved measures the drag when it turns drag movement into m_nFlipX.
     */
    private int                m_nTouchX;
    public MarkInfo            m_reSelectMarkInfo;
    public PointerInfo         m_reSelectPointerInfo;
    /**
     * Set once by drawStartCallback. Most touch handlers ignore input until it is true.
     */
    private boolean            mstartingCompletion;
    private PageAnimationEvent pageAnimeEvent;
    public boolean             rubyEnable;
    /**
     * loadSetting refills it from the activity and forces all four margins to 35 when bottomMargin
     * is below 35.
     */
    SettingParcelable          setting;  // 設定項目を保持します。
    public String              shopID;
    private Context            context;
    private boolean            mIsContentDirection   = true;                                                                         // 内容の読み進み方向
    private boolean            mIsPageEffect         = false;                                                                        // 頁移行中フラグ
    /**
     * Arguments saved by pageAnimation for mStartAnimationRunnable, which runs later on mHandler.
     */
    private boolean            mIsNext               = true;
    private boolean            mIsDirection          = true;
    /**
     * Last long-press point, in view coordinates, used for mask checks and for starting a
     * selection.
     */
    public int                 Longtouch_x           = 100;
    public int                 Longtouch_y           = 100;
    /**
     * Cleared around each m_charselect.startCharSelect call. drawEndCallback and resume redraw
     * only while it is true.
     */
    private boolean            b_markPress           = true;
    /**
     * Value of jniGetStatus that the touch handlers treat as character selection mode.
     */
    public int                 XE_STATUS_CHAR_SELECT = 6;
    public boolean             mIsFirstTouch         = false;
    /**
     * Set when a press closes a popup or menu, or comes before the splash has been shown. The next
     * single onTapped clears it and drops the tap, so closing a menu never also turns a page.
     */
    private boolean            mIsDissmissMenuOnRelease = false;

    private final int XE_STATUS_OPENED           = 1;
    /**
     * Time and point of the last press. onMoved uses them to ignore small movements while a long
     * press may still fire.
     */
    private long      mPressedStartTime          = 0;
    private int       mPressedStartX             = 0;
    private int       mPressedStartY             = 0;
    /**
     * Whether the press point, or a later point within the slop, was selectable. If so, onMoved
     * starts selection there instead of at the current drag point.
     */
    private boolean   mLastDragChar              = false;
    private int       mLastDragCharX             = 0;
    private int       mLastDragCharY             = 0;
    /**
     * Time of the last release that ran jniPointerRelease outside selection mode.
     */
    public Date       mMarkedDate                = Calendar.getInstance().getTime();
    /**
     * Set while onLongPushed re-selects a saved marker, so onMoved ignores drags; onReleased and
     * resume clear it.
     */
    private boolean   mIsMarkReSelect            = false;
    /**
     * Error type passed to parentActivity.errorFinish when opening fails or a sync step fails.
     */
    public int        mErrorType                 = 0;

    private int       m_PointerOldStartX         = 0;
    private int       m_PointerOldStartY         = 0;
    private int       m_PointerOldEndX           = 0;
    private int       m_PointerOldEndY           = 0;
    /**
     * Set by a double tap on an image in onTapped. The next onReleased opens the zoom view and
     * clears it.
     */
    private boolean   toScaleMode                = false;
    /**
     * While true, draw and drawPageFlipping skip the surface entirely. run sets it around a window
     * resize and while a book is opening.
     */
    private boolean   bSkipDraw                  = false;

    /**
     * Handler bound to the looper of the thread that builds the view. It carries the delayed
     * page-animation and indicator runnables.
     */
    private Handler mHandler = new Handler();

    /**
     * Runs PAGEANIMATION_WAITING_TIME ms after pageAnimation. It stops the current indicator, asks
     * the activity to play the page animation, and then posts the indicator restart so it starts
     * after the activity call returns.
     */
    private Runnable mStartAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // インジケータのアニメーションを停止します。
            if (indicatorAnimeEvent != null) {
                indicatorAnimeEvent.stop();
            }

            if (parentActivity != null) {
                parentActivity.pageAnimetion(mIsNext, mIsDirection);
            }

            if (indicatorAnimeEvent == null) {
                indicatorAnimeEvent = new IndicatorAnimationEvent();
            }

            if (mHandler != null) {
                mHandler.post(mStartIndicatorRunnable);
            }
        }
    };

    /**
     * Restarts the indicator at the current rate. The instance check skips the restart once
     * destroy has cleared the shared view before this post ran.
     */
    private Runnable mStartIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            if ((instance != null) && (indicatorAnimeEvent != null)) {
                indicatorAnimeEvent.start(jniGetCurrentRate(), mIsContentDirection);
            }
        }
    };

    /**
     * Runnable posted by indicatorCallback(); it calls jniGetCharInfo.
     */
    private CharInfoCallback indicatorCallback   = null;
    /**
     * Name of the sound started with command 4 or 5. Command 6 in soundControlCallback stops and
     * deletes it.
     */
    private String           bgmName             = null;
    /**
     * Pending sound load. It sets itself back to null after running, or when destroy matches its
     * name.
     */
    private SoundPlayEvent   soundPlayEvent      = null;
    private MoviePlayEvent   moviePlayEvent      = null;
    public MediaManager      mediaController     = null;
    /**
     * Flip position in pixels. onMoved sets it while dragging, the scheduler moves it by 96 per
     * tick, and drawNext and drawCover take it as flipX.
     */
    private int              m_nFlipX            = 0;
    private boolean          m_bPageFlip         = false;    // フリップ実行フラグ
    private boolean          m_bFlippingFirstMove = false;   // フリック１回処理フラグ
    /**
     * True while the scheduler in autoFlipingAnimation is stepping the flip. Touch handlers and
     * redraw callbacks back off while it is set.
     */
    public boolean           m_bNowFlippingAnimation = false;
    private int              m_nAnimeCount       = 0;        // アニメーションカウンタ
    /**
     * Single-thread scheduler for the flip animation. Each finished animation shuts it down and
     * sets it to null, and autoFlipingAnimation builds a new one when it finds it null or shut
     * down.
     */
    private ScheduledExecutorService executor    = Executors.newSingleThreadScheduledExecutor();
    /**
     * Posts flip frames and end-of-flip work from the scheduler thread to the thread that built
     * the view.
     */
    private Handler          handler             = new Handler();
    /**
     * Shared transform for drawNext, drawCover and drawCoverShader. drawCoverShader reapplies
     * whatever drawCover last set, so the order of these calls matters.
     */
    private Matrix           mMatrix             = new Matrix();
    /**
     * Shared paint. Each drawing helper resets it at the end so shaders and transfer modes do not
     * carry over.
     */
    private Paint            mPaint              = new Paint();

    /**
     * When false, drawCover paints the back of the leaf black instead of the optional mirrored
     * watermark.
     */
    private boolean          mInverseBeforePage  = true;   // 前頁を逆さまにするかのフラグ
    /**
     * Together with mLeftToRight, selects which buffer is the current page, which end checks apply
     * in the scheduler, and how drag X becomes m_nFlipX.
     */
    private boolean          mRightFlipping      = false;  // 右ページフリップアニメーション用
    private boolean          mUpperTouch         = true;   // アニメーション用
    private boolean          mLeftToRight        = true;
    /**
     * True from onPressed until the end of the first onMoved. Starting a selection by dragging is
     * allowed only on that first move.
     */
    private boolean          mFirstOnMove        = false;
    /**
     * Set by the scheduler thread and cleared on the UI thread by drawPageFlipping. volatile makes
     * the busy-wait loop see the UI thread's write.
     */
    private volatile boolean bWaitPageDraw       = false;

    private Context          activitycontext;
    /**
     * Cast from the context in the constructor and replaced on every instance() call.
     */
    private ViewerActivity   parentActivity;    // XmdfViewの親アクティビティ
    /**
     * Orientations in which the content fits on the display, computed by bookInfoCallback.
     * xmdfBookOpen refuses to open when neither is allowed.
     */
    public boolean           bOrientationVerticalEnabled;
    public boolean           bOrientationHorizontalEnabled;
    /**
     * When set, the next run only redraws the book instead of resetting layout, and then clears
     * the flag.
     */
    public boolean           bSkipResetting;
    private TouchManager     touchManager;
    public boolean           isInitialized;
    public boolean           isBookOpened; // 書籍を開いているかのフラグ。
    /**
     * Path of the book file. ResetContentPath restores the saved path when this value is empty or
     * has no ".zbf" in it.
     */
    public String            contentsPath;
    private IndicatorAnimationEvent indicatorAnimeEvent;
    private BacklightControlEvent   backlightControlEvent;
    public BookInfo          bookInfo;
    public XmdfCharSelectDetector m_charselect;
    public MarkInfo          m_MarkInfo;
    /**
     * Sorted copy of MarkInfos built by getSortMarkInfo. Every marker change drops it through
     * clearSortMarks.
     */
    private ArrayList<MarkInfo> sortMarkInfos;

    /** 指定のタイプに応じたコンストラクタです。<br>
     * @param ctx   :Contextを指定します。
     * @param type  :タイプを指定します。
     */
    private XmdfView(Context ctx, int type) {
        // Private: instance() creates the view with type 2, so the one-argument constructor below
        // is not used by instance().
        super(ctx, type);

        // 開発ログを出力します。
        LogManager.push("XmdfView#XmdfView() " + this);

        activitycontext    = ctx;
        // The context must be a ViewerActivity, or this cast throws ClassCastException.
        parentActivity     = (ViewerActivity) activitycontext;
        mIsPageEffect      = false;
        bOrientationVerticalEnabled   = false;
        bOrientationHorizontalEnabled = false;
        bSkipResetting     = false;
        touchManager       = new TouchManager();
        isInitialized      = false;
        isBookOpened       = false;
        contentsPath       = null;
        indicatorCallback  = new CharInfoCallback();
        indicatorAnimeEvent = null;
        backlightControlEvent = null;
        bookInfo           = null;

        // 文字選択を管理するオブジェクトを生成します。
        m_charselect = new XmdfCharSelectDetector();
        m_MarkInfo   = null;
        sortMarkInfos = null;

        // ビューアのユーザ設定を読み込む。
        loadSetting();
        // loadSetting runs before this line and reads from parentActivity, so it depends on the
        // cast above.
        mediaController = new MediaManager(ctx);
        setVerticalFadingEdgeEnabled(false);
        // Registers this view with native code before any buffer exists; surfaceChanged registers
        // it again with buffer 0 once the surface has a size.
        jniInitializeObject(null, this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        LogManager.pop();

        return;
    }

    /** 指定のタイプに応じたコンストラクタです。<br>
     * @param ctx   :Contextを指定します。
     */
    private XmdfView(Context ctx) {
        // Only this constructor stores context; views built through instance() use the
        // two-argument form, so their context field stays null.
        this(ctx, 0);

        // contextをセットします。
        context = ctx;
        return;
    }

    /**
     * Runs the rest of a flip after a drag or a programmatic start. Each tick moves m_nFlipX by 96
     * pixels toward the nearer side, checks for an end state, and otherwise hands one frame to the
     * UI thread and waits until it has been drawn.
     */
    private void autoFlipingAnimation() {
        m_bNowFlippingAnimation = true;

        // Each finished animation shuts the scheduler down and sets it to null, so a new one is
        // built whenever the old one is missing or shut down.
        ExecutorService current = executor;
        if (current == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        // シャットダウンされていたら生成しなおす
        else if (current.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        // スレッドの実行について
        future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                int width = 0;

                // The end checks compare against the content width when the page is centred,
                // otherwise against the full view width.
                if (isCustomSize) {
                    width = contentsWidth;
                } else {
                    width = getViewWidth();
                }
                // 左右端位置を目印としたX座標を計算します。
                if (m_nFlipX > ((width / 3) * 2)) {
                    // Past two thirds of the width the leaf keeps moving right, otherwise left.
                    // For width 480 the threshold is 320: m_nFlipX 400 becomes 496, while 200
                    // becomes 104.
                    m_nFlipX += FLIP_ANIMATION_INTERVAL;   // 描画位置を移動します。
                } else {
                    m_nFlipX -= FLIP_ANIMATION_INTERVAL;
                }

                // アニメーションの終了位置を確認して終了したら、フラグを元に戻します。
                if (mRightFlipping && mLeftToRight && (m_nFlipX > width)
                        || mRightFlipping && !mLeftToRight && (m_nFlipX < -FLIP_ANIMATION_INTERVAL)
                        || !mRightFlipping && !mLeftToRight && (m_nFlipX > width)
                        || !mRightFlipping && mLeftToRight && (m_nFlipX < -FLIP_ANIMATION_INTERVAL)) {
                    // This end state stops the animation without calling movePage. resume() then
                    // clears the effect flags and redraws. The tick returns here, so the later
                    // checks do not run.
                    m_nFlipX = getViewWidth();
                    // Clearing both flags before resume runs lets resume's draw condition pass, so
                    // the unturned page is repainted.
                    m_bPageFlip = false;
                    m_bNowFlippingAnimation = false;

                    //表示の更新
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resume();
                        }
                    });

                    // スレッドを終了します。
                    executor.shutdown();
                    // shutdown lets this tick finish; setting the field to null makes the next
                    // flip build a fresh scheduler.
                    executor = null;

                    return;
                }

                // Mirror of the end checks above: the leaf left on the other side, so the turn is
                // committed. For mRightFlipping true and mLeftToRight false, m_nFlipX above the
                // width leads here and movePage gets next = true.
                if ((mRightFlipping && !mLeftToRight && (m_nFlipX > width)
                       || mRightFlipping && mLeftToRight && (m_nFlipX < -FLIP_ANIMATION_INTERVAL)
                           || !mRightFlipping && mLeftToRight && (m_nFlipX > width)
                               || !mRightFlipping && !mLeftToRight && (m_nFlipX < -FLIP_ANIMATION_INTERVAL))) {
                    m_nFlipX = 0x0;
                    m_bNowFlippingAnimation = false;

                    //表示の更新
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs while m_bPageFlip is still true, so movePage takes its flip
                            // branch: it turns the page natively and returns before pageAnimation.
                            // The flag is cleared only after that.
                            movePage(true, mRightFlipping ? !mLeftToRight : mLeftToRight);
                            m_bPageFlip = false;
                            resume();
                        }
                    });

                    // スレッドを終了します。
                    executor.shutdown();
                    executor = null;

                    return;
                }
                // アニメーション中の処理
                if (m_bNowFlippingAnimation && (mAnimetype == 0)) {

                    // 表示指示を出します。
                    bWaitPageDraw = true;
                    // The wait flag is set before the post, so the loop below cannot miss the UI
                    // thread's clear.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            drawPageFlipping(false);
                        }
                    });

                    // 表示終了を確認します。
                    while (bWaitPageDraw) {
                        // The tick sleeps in 10 ms steps until drawPageFlipping clears
                        // bWaitPageDraw; drawPageFlipping clears it even when it skips the frame.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }

                    LogManager.log("resume thread");
                }
            }
        }, 0, 10, TimeUnit.MICROSECONDS);

        // インジケータアニメーションを開始します。
        if (indicatorAnimeEvent == null) {
            indicatorAnimeEvent = new IndicatorAnimationEvent();
        }

        // The indicator starts at the current rate as soon as the animation is scheduled, before
        // its first frame is drawn.
        indicatorAnimeEvent.start(jniGetCurrentRate(), mIsContentDirection);
    }

    // 指定範囲のBitmapを生成します。メモリ不足の場合は待機して再試行します。
    private Bitmap createBitmap(Bitmap sourceBitmap, int x, int y, int width, int height) {
        Bitmap bitmap;
        // Requests a collection before the allocation, since a page-sized copy may be large.
        System.gc();

        try {
            bitmap = Bitmap.createBitmap(sourceBitmap, x, y, width, height);
        } catch (java.lang.OutOfMemoryError e) {
            // ログ出力
            LogManager.log("OutOfMemory");

            // 少し待つ
            try {
                // After an OutOfMemoryError it waits 50 ms and calls itself again, so it returns
                // only when an allocation succeeds.
                Thread.sleep(50);
            } catch (InterruptedException e1) {
            }

            // 再帰
            bitmap = createBitmap(sourceBitmap, x, y, width, height);
        }

        return bitmap;
    }

    /**
     * Teardown order matters: suspend stops posted callbacks, the open book is closed and its
     * position saved for sync, native state is finalized and released, media and buffers are
     * freed, and only then is the shared instance set to null so the next instance() builds a new
     * view.
     */
    public static void destroy() {
        LogManager.push("XmdfView#destroy() " + instance);

        if (instance != null) {
            instance.suspend();
            if (instance.isBookOpened) {
                LogManager.error("isBookOpened" + instance.isBookOpened);
                // The rate is read while the book is still open, then stored in the bookmark that
                // jniBookClose returns, and saved with SyncManager.saveSyncData.
                int rate = instance.jniGetCurrentRate();
                LogManager.log("destroy#rate =" + rate);
                BookmarkInfo bookmarks = instance.jniBookClose();
                bookmarks.rate = rate;
                SyncManager.saveSyncData(bookmarks);
            }
            // jniFinalize and jniFinalizeAll run only when xmdfInitialize had succeeded.
            if (instance.isInitialized) {
                instance.jniFinalize();
                instance.jniFinalizeAll();
            }

            instance.jniReleaseObject();
            instance.mediaController.deleteSoundAll();
            instance.mediaController.deleteMovieAll();
            instance.releaseBuffer();
        }

        instance = null;

        LogManager.pop();
    }

    /**
     * 表紙表示。
     * @param canvas        :キャンバス。
     * @param flipX         :フリップ位置X。
     * @param drawWatermark :前頁の透かしを描画するか。
     */
    private void drawCover(Canvas canvas, float flipX, boolean drawWatermark) {
        // Paints the turning leaf. It rotates about the page corner by an angle that grows with
        // flipX, clips to the region between the fold and the page edge, fills it with the page
        // background, optionally overlays the mirrored other page, and ends with a gradient shadow
        // along the fold. It reads mHX and mHY from drawNext.
        LogManager.push("XmdfView#drawCover()");

        int xaxis;
        // Sign factors: xaxis is -1 for a right-page flip, and yaxis is -1 when the flip starts
        // from the top edge. Together they mirror every formula below for the four corner cases.
        if (mRightFlipping) {
            xaxis = -1;
        } else {
            xaxis =  1;
        }

        int yaxis;
        if (mUpperTouch) {
            yaxis = -1;
        } else {
            yaxis =  1;
        }

        float edgeY = 0.0f;

        //　右ページフリップアニメーションか左ページフリップアニメーションかでページめくり時のタッチ点は変化するため
        float x;
        if (mRightFlipping) {
            x = 0.0f;
        } else {
            x = mWidth;
        }

        float rectOffset;
        if (mUpperTouch) {
            // mWidth * 2 / 2 is integer arithmetic and equals mWidth; a top-edge flip shifts the
            // shadow rectangle by a full page width.
            rectOffset = mWidth * 2 / 2;
        } else {
            rectOffset = 0.0f;
        }

        //　上下開始位置を設定
        float y;
        if (mUpperTouch) {
            y = 0.0f;
        } else {
            y = mHeight;
        }

        float xAxisF = xaxis;
        float yAxisF = yaxis;

        // アニメーション対象の角度を決定します。
        float angle = (-90.0f - ANGLE / (mWidth * 2 / 2) * flipX * 2.0f) * xAxisF * yAxisF;
        float flipOffset = flipX * xAxisF;
        // X where the fold meets the edge row edgeY, moved away from mHX by flipX in the flip's
        // direction.
        float cornerX = mHX - flipOffset;

        if (mUpperTouch) {
            edgeY = mHeight;
        }

        // マトリックスを設定します。
        mMatrix.setTranslate(mPageLeft + x - mHX * xAxisF, mHeight * yaxis + mPageTop);
        float rotateOffset = (x - flipX) * xAxisF;
        mMatrix.postRotate(angle, mPageLeft + rotateOffset, mPageTop + y);
        canvas.setMatrix(mMatrix);
        // The shadow is drawn with this rotated matrix before the leaf path is set up, and
        // drawCoverShader leaves mMatrix applied when it returns.
        drawCoverShader(canvas, flipX);

        Path path = new Path();
        path.moveTo(mHX, edgeY);
        path.lineTo(cornerX, edgeY);
        // If the fold point mHY still lies on the page edge, the leaf is a triangle. Otherwise the
        // fold line is cut at the far edge y, using ratio, and the leaf becomes a four-sided
        // shape.
        if (!mUpperTouch && mHY * yAxisF + edgeY <= y || mUpperTouch && mHY * yAxisF + edgeY > y) {
            path.lineTo(mHX, mHY * yAxisF + edgeY);
        } else {
            // Fraction of the fold's height that lies inside the page, from the edge row to the
            // far edge y.
            float ratio = (y - edgeY) / -(mHY * yAxisF);
            path.lineTo(FloatCalc.subMulAdd(cornerX, mHX, ratio, cornerX), y);
            path.lineTo(mHX, y);
        }

        // REPLACE drops the clip that drawCoverShader left, so only the leaf shape limits the fill
        // and watermark.
        canvas.clipPath(path, Region.Op.REPLACE);

        // Settings are read again on every frame, so a background change shows up even during a
        // flip.
        loadSetting();
        // With no background image the leaf uses the configured color at full alpha; with an image
        // it is filled light gray.
        if (setting.bgImage == 0) {
            mPaint.setColor(setting.bgColor);
            mPaint.setAlpha(0xFF);
        } else {
            mPaint.setARGB(0xFF, 0xE0, 0xE0, 0xE0);
        }
        canvas.drawPath(path, mPaint);

        mPaint.setDither(true);

        // Every call shown passes drawWatermark false, so with mInverseBeforePage true the leaf
        // back is left as the plain fill.
        if (mInverseBeforePage) {
            if (drawWatermark) {
                // Rotating by 180 degrees and then scaling X by -1 mirrors the page top to bottom.
                // The drawable's negative-X bounds put it back on screen after the X flip.
                canvas.rotate(180, mWidth / 2, mHeight / 2);
                canvas.scale(-1, 1);
                LogManager.log("mRightFlipping =" + mRightFlipping);
                LogManager.log("mLeftToRight =" + mLeftToRight);

                BitmapDrawable drawable;
                // The same buffer test as drawCurrent, so the watermark shows the page that is
                // currently in the background.
                if (mRightFlipping && !mLeftToRight || !mRightFlipping && mLeftToRight) {
                    drawable = new BitmapDrawable(getBuffer(0).getBitmap());
                } else {
                    drawable = new BitmapDrawable(getBuffer(1).getBitmap());
                }

                drawable.setBounds(-getBuffer(1).getBitmap().getWidth(), 0, 0, getBuffer(1).getBitmap().getHeight());
                drawable.setAlpha(FLIP_WOTERMARK_ALPHA);
                drawable.draw(canvas);
                // The transforms are undone in reverse order, so the shadow below starts from the
                // leaf matrix.
                canvas.scale(-1, 1);
                canvas.rotate(-180, mWidth / 2, mHeight / 2);
            }
        } else {
            mPaint.setColor(0xFF000000);
            canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
            mPaint.reset();
            mPaint.setDither(true);
        }

        // anti-alias
        mPaint.setAntiAlias(true);

        // 影の角度を決定します。
        float shadeAngle = (-225.0f - ANGLE / (mWidth * 2 / 2) * flipX) * xAxisF * yAxisF;

        // マトリックスを設定します。
        mMatrix.setTranslate(mPageLeft + mWidth - mHeight * 2 - flipOffset, mHeight * yaxis + mPageTop - yaxis * 5);
        mMatrix.postRotate(shadeAngle, mPageLeft + rotateOffset, mPageTop + y);
        canvas.setMatrix(mMatrix);

        LinearGradient shader;
        if (mInverseBeforePage) {
            getGraColor(0x60, 0x80, 0xFF);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Two-color form: from XMDF_3D_START_GRAD at the edge row to mDstColor GRADATION_START
            // pixels away, clamped beyond that.
            shader = new LinearGradient(0, edgeY, 0, GRADATION_START * yAxisF + edgeY, XMDF_3D_START_GRAD, mDstColor, Shader.TileMode.CLAMP);
        } else {
            int[] rotatArrayColor = getGraColor(0x60, 0, 0xFF);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Passing null positions spaces the gray ramp from getGraColor evenly over the
            // gradient length.
            shader = new LinearGradient(0, edgeY, 0, GRADATION_START * yAxisF + edgeY, rotatArrayColor, null, Shader.TileMode.CLAMP);
        }

        mPaint.setDither(true);
        mPaint.setShader(shader);

        // The rectangles are larger than the page so that, once rotated, the gradient covers the
        // whole fold. A page shorter than the view (custom size) needs the larger span.
        if (mRightFlipping) {
            if (mHeight < getHeight()) {
                canvas.drawRect(-mHeight * 2, -rectOffset, mHeight * 4, mWidth * 2 / 2 + rectOffset, mPaint);
            } else {
                canvas.drawRect(0, rectOffset - yAxisF * 1.5f, mHeight * 3, mWidth * 2 / 2 + rectOffset, mPaint);
            }
        } else {
            if (mHeight < getHeight()) {
                canvas.drawRect(0, -rectOffset, mHeight * 2, mWidth * 2 / 2 + rectOffset, mPaint);
            } else {
                canvas.drawRect(0, rectOffset, mHeight * 2, mWidth * 2 / 2 + rectOffset, mPaint);
            }
        }

        mPaint.setShader(null);
        mPaint.reset();

        LogManager.pop();
        return;
    }

    /**
     * 表紙の影を表示します。
     * @param canvas :キャンバス。
     * @param flipX  :フリップ位置X。
     */
    private void drawCoverShader(Canvas canvas, float flipX) {
        // Draws two shadow polygons beside the fold, one along the fold line at mHX and one along
        // the page edge. Each is clipped first to mPageRect in screen coordinates and then to its
        // own path under the rotated mMatrix that drawCover set.
        LogManager.push("XmdfView#drawCoverShader()");

        int xaxis;
        if (mRightFlipping) {
            xaxis = -1;
        } else {
            xaxis =  1;
        }

        int yaxis;
        if (mUpperTouch) {
            yaxis = -1;
        } else {
            yaxis =  1;
        }

        float edgeY;
        if (mUpperTouch) {
            edgeY = mHeight;
        } else {
            edgeY = 0.0f;
        }

        float xAxisF = xaxis;
        float cornerX = mHX - flipX * xAxisF;
        // The shadow grows with a tenth of flipX and is capped at XMDF_3D_SHADE_LENGTH. flipX 200
        // gives 20; flipX 600 gives 60, capped to 48, signed by xaxis.
        float shadeBase = 0.1f * flipX;
        float shadeWidth = xAxisF * shadeBase;

        // 影の幅を制限します。
        if (flipX < 0.0f) {
            if (shadeBase < -XMDF_3D_SHADE_LENGTH) {
                shadeWidth = xaxis * -XMDF_3D_SHADE_LENGTH;
            }
        } else if (shadeBase > XMDF_3D_SHADE_LENGTH) {
            shadeWidth = xaxis * XMDF_3D_SHADE_LENGTH;
        }

        // Always zero or negative, so shadow points reach from the edge row into the page.
        float shadeDepth = Math.abs(shadeWidth) * -1.0f;

        mPaint.setDither(true);
        // With DST_OUT the paint adds no color; it lowers what is already drawn by the gradient's
        // alpha.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The mask removes the alpha byte, so each gradient ends at the background color with zero
        // alpha.
        int color = (setting.bgImage == 0) ? setting.bgColor & 0xFFFFFF : 0xE0E0E0;

        Matrix matrix = new Matrix();
        // Clipping with an identity matrix first puts mPageRect in screen coordinates; mMatrix is
        // then put back so the path is in rotated leaf coordinates.
        matrix.setRotate(0.0f);
        canvas.setMatrix(matrix);
        canvas.clipRect(mPageRect, Region.Op.REPLACE);
        canvas.setMatrix(mMatrix);

        float yAxisF = yaxis;
        Path path = new Path();
        path.moveTo(mHX, edgeY);
        path.lineTo(mHX, mHY * yAxisF + edgeY);
        path.lineTo(mHX + shadeWidth, (mHY - shadeDepth + 10.0f) * yAxisF + edgeY);
        float shadeY = shadeDepth * yAxisF + edgeY;
        path.lineTo(mHX + shadeWidth, shadeY);

        LinearGradient shader1 = new LinearGradient(mHX, FloatCalc.subMulAdd(mHY, shadeDepth, yAxisF, edgeY),
                mHX + shadeWidth, FloatCalc.subMulAdd(mHY, shadeDepth, yAxisF, edgeY),
                XMDF_3D_START_GRAD, color, Shader.TileMode.CLAMP);
        mPaint.setShader(shader1);
        canvas.clipPath(path, Region.Op.INTERSECT);
        canvas.drawPath(path, mPaint);
        mPaint.setShader(null);

        // The same reset is repeated because the first path's INTERSECT clip would otherwise limit
        // the second polygon.
        matrix.setRotate(0.0f);
        canvas.setMatrix(matrix);
        canvas.clipRect(mPageRect, Region.Op.REPLACE);
        canvas.setMatrix(mMatrix);

        Path path2 = new Path();
        path2.moveTo(mHX, edgeY);
        path2.lineTo(cornerX, edgeY);
        // Inner corner of the edge shadow, moved in from cornerX by the same signed width as the
        // fold shadow.
        float innerX = cornerX - shadeWidth;
        path2.lineTo(innerX, shadeY);
        path2.lineTo(mHX + shadeWidth, shadeY);

        LinearGradient shader2 = new LinearGradient(innerX, edgeY, innerX, shadeY, XMDF_3D_START_GRAD, color, Shader.TileMode.CLAMP);
        mPaint.setShader(shader2);
        canvas.clipPath(path2, Region.Op.INTERSECT);
        canvas.drawPath(path2, mPaint);
        mPaint.setShader(null);
        mPaint.reset();

        LogManager.pop();
        return;
    }

    /**
     * 背景表示。
     * @param canvas :キャンバス。
     */
    private void drawCurrent(Canvas canvas) {
        // Draws one buffer full-size as the still page behind the flip. When exactly one of
        // mRightFlipping and mLeftToRight is true it uses buffer 0, otherwise buffer 1; drawNext
        // always takes the other buffer, so the two layers show different pages.
        LogManager.push("XmdfView#drawCurrent()");
        LogManager.log("mRightFlipping =" + mRightFlipping);
        LogManager.log("mLeftToRight =" + mLeftToRight);

        if (mRightFlipping && !mLeftToRight || !mRightFlipping && mLeftToRight) {
            canvas.drawBitmap(getBuffer(0).getBitmap(), 0, 0, null);
        } else {
            canvas.drawBitmap(getBuffer(1).getBitmap(), 0, 0, null);
        }

        mPaint.reset();

        LogManager.pop();
        return;
    }

    /**
     * 次ページ表示。
     * @param canvas :キャンバス。
     * @param flipX  :フリップ位置X。
     */
    private void drawNext(Canvas canvas, float flipX) {
        // Computes the fold point (mHX, mHY), draws the revealed page from the buffer drawCurrent
        // did not use, clipped to the rotated region beyond the fold, and adds a gradient at the
        // fold that fades into the background.
        LogManager.push("XmdfView#drawNext()");

        int xaxis;
        if (mRightFlipping) {
            xaxis = -1;
        } else {
            xaxis =  1;
        }

        int yaxis;
        if (mUpperTouch) {
            yaxis = -1;
        } else {
            yaxis =  1;
        }

        //　右ページフリップアニメーションか左ページフリップアニメーションかでページめくり時のタッチ点は変化するため
        float x;
        if (mRightFlipping) {
            x = 0.0f;
        } else {
            x = mWidth;
        }

        //　上下開始位置を設定
        float y = mUpperTouch ? 0.0f : mHeight;

        // 角の位置を決定します。
        float c  = mUpperTouch ? mHeight / -2 : 0.0f;

        // アニメーション対象の角度を決定します。
        float angle = -135.0f - ANGLE / (mWidth * 2 / 2) * flipX;
        float xAxisF = xaxis;

        // 交点を算出します。
        mHX = x * 2.0f / 2.0f;
        // mHY = tan(flipX * 45 / mWidth + 45 degrees) * flipX. For flipX 240 and mWidth 480 that
        // is tan(67.5 degrees) * 240, about 2.414 * 240 = 579.4.
        mHY = (float) Math.tan((flipX * ANGLE / (mWidth * 2 / 2) + ANGLE) * 0.017453292519943295) * flipX;

        // マトリックスを設定します。
        mMatrix.setTranslate((x - mHX - flipX) * xAxisF + mPageLeft + xaxis, mHeight * yaxis + mPageTop);
        mMatrix.postRotate(angle * xAxisF * yaxis, FloatCalc.subMulAdd(x, flipX, xAxisF, mPageLeft), mPageTop + y);
        canvas.setMatrix(mMatrix);

        // 領域を選択します。
        canvas.clipRect(0, c, mWidth * 2 / 2, mHeight * 2, Region.Op.REPLACE);
        // The rotated matrix is copied before mMatrix is reset, so the clip can be rebuilt after
        // the bitmap is drawn.
        Matrix matrixRev = new Matrix(mMatrix);

        // 回転属性をクリア（ページ上に描画する属性のため回転属性をクリアする）します。
        mMatrix.setRotate(0.0f);
        canvas.setMatrix(mMatrix);

        // 指定の領域に制限します。
        canvas.clipRect(mPageRect, Region.Op.INTERSECT);

        // コンテンツの矩形領域に対して描画を行います。
        LogManager.log("mRightFlipping =" + mRightFlipping);
        LogManager.log("mLeftToRight =" + mLeftToRight);

        if (mRightFlipping && !mLeftToRight || !mRightFlipping && mLeftToRight) {
            canvas.drawBitmap(getBuffer(1).getBitmap(), mPageLeft, mPageTop, null);
        } else {
            canvas.drawBitmap(getBuffer(0).getBitmap(), mPageLeft, mPageTop, null);
        }

        // The page rectangle is restored first, then the rotated matrix, and the fold region is
        // clipped again for the gradient.
        canvas.clipRect(mPageRect, Region.Op.REPLACE); // 領域を開放します。
        canvas.setMatrix(matrixRev); // マトリックスをセットします。
        canvas.clipRect(0, c, mWidth * 2 / 2, mHeight * 2, Region.Op.INTERSECT);

        // グラデーションの幅を決定します。
        float base;
        // Gradient width shrinks toward the middle of the page. For mWidth 480: flipX 400 gives
        // base 70 - 58.3 = 11.7 and shade 16.7 + 11.7 = 28.3; flipX 100 gives base 70 - 55.4 =
        // 14.6 and shade 4.2 + 14.6 = 18.8.
        if (flipX > (mWidth / 2)) {
            base = 70.0f - flipX * 70.0f / (mWidth * 2 / 2);
        } else {
            base = 70.0f - (mWidth - flipX) * 70.0f / (mWidth * 2 / 2);
        }
        float shade = flipX * 20.0f / (mWidth * 2 / 2) + base;

        // 範囲を選択します。
        float baseD;
        // Clamps the gradient width to plus or minus XMDF_3D_SHADE_LENGTH and keeps its sign.
        if (shade < 0) {
            baseD = -XMDF_3D_SHADE_LENGTH;
            if (!(shade < -XMDF_3D_SHADE_LENGTH)) {
                baseD = shade;
            }
        } else {
            baseD = XMDF_3D_SHADE_LENGTH;
            if (!(shade > XMDF_3D_SHADE_LENGTH)) {
                baseD = shade;
            }
        }

        getGraColor(XMDF_3D_SHADE_LENGTH, 0x40, 0xFF);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        int color = (setting.bgImage == 0) ? setting.bgColor & 0xFFFFFF : 0xE0E0E0;
        // A right-page flip puts the gradient at the page's left edge (0 to baseD); otherwise it
        // sits at the right edge, from mWidth - baseD to mWidth.
        if (mRightFlipping) {
            LinearGradient shader = new LinearGradient(0, 0, baseD, 0, XMDF_3D_START_GRAD, color, Shader.TileMode.CLAMP);
            mPaint.setShader(shader);
            mPaint.setDither(true);
            canvas.drawRect(0, c, baseD, mHeight * 3 / 2, mPaint);
        } else {
            LinearGradient shader = new LinearGradient(mWidth * 2 / 2, 0,
                    (mWidth * 2 / 2) - baseD, 0,
                    XMDF_3D_START_GRAD, color, Shader.TileMode.CLAMP);
            mPaint.setShader(shader);
            mPaint.setDither(true);
            canvas.drawRect((mWidth * 2 / 2) - baseD, c, mWidth * 2 / 2, mHeight * 2, mPaint);
        }

        mPaint.setShader(null);
        mPaint.reset();

        LogManager.pop();
        return;
    }

    /**
     * 左方向のページめくりアニメーションを開始します。
     */
    private void drawPageFlippingLeft() {
        // Starts a programmatic flip. It checks the guards, sets the direction flags, computes
        // page geometry, draws up to six warm-up frames at steps of a tenth of the display width,
        // and hands over to autoFlipingAnimation.
        LogManager.push("XmdfView#drawPageFlippingLeft()");
        // Set before the guards, so mRightFlipping changes even when the method then returns
        // without flipping.
        mRightFlipping = mIsContentDirection;

        do {
            if (!isBookOpened) {
                m_bPageFlip = false;
                break;
            }

            // No new flip while one is being dragged or animated, or while the menu is shown.
            if (m_bPageFlip || m_bNowFlippingAnimation || parentActivity.isDisplayMenu()) {
                m_bPageFlip = false;
                break;
            }

            // Comic flow pages are never flipped here.
            if (jniIsComicFlow()) {
                m_bPageFlip = false;
                break;
            }

            if (mIsContentDirection) {
                mLeftToRight  = true;
                mRightFlipping = true;
                m_bPageFlip  = true;
                m_bFlippingFirstMove = true;
            } else {
                mLeftToRight  = true;
                mRightFlipping = false;
                m_bPageFlip  = true;
                m_bFlippingFirstMove = true;
            }

            // A custom-size page is centred. A 480 x 800 view with 400 x 600 content gives left 40
            // and top 100.
            if (isCustomSize) {
                mPageLeft = (viewWidth - contentsWidth) / 2;
                mPageTop  = (viewHeight - contentsHeight) / 2;
                mWidth    = contentsWidth;
                mHeight   = contentsHeight;
            } else {

                mWidth    = viewWidth;
                mHeight   = viewHeight;
                mPageLeft = 0;
                mPageTop  = 0;
            }

            mPageRect = new Rect(mPageLeft, mPageTop, mPageLeft + mWidth, mPageTop + mHeight);
            m_nFlipX = parentActivity.currentDisplayWidth;

            if (mIsContentDirection) {
                // With mIsContentDirection true the leaf starts at a tenth of the display width,
                // otherwise at the full width. For a 480-pixel display it starts at 48 and moves
                // by 48 on each of the six steps.
                m_nFlipX = (parentActivity.currentDisplayWidth / 10);
            }

            LogManager.log("m_nFlipX = " + m_nFlipX);
            // The row chosen by screen area decides which of the six steps actually draw, so
            // smaller displays draw more warm-up frames.
            int[] data = getDrawPageTime();

            for (int i = 0; i < 6; i++) {
                LogManager.log("m_nFlipX= " + m_nFlipX);
                if (data[i] == 1) {
                    drawPageFlipping(false);
                }
                m_nFlipX += mIsContentDirection ? (parentActivity.currentDisplayWidth / 10) : -(parentActivity.currentDisplayWidth / 10);
            }

            autoFlipingAnimation();
            break;
        } while (false);

        LogManager.pop();
        return;
    }

    /**
     * 右方向のページめくりアニメーションを開始します。
     */
    private void drawPageFlippingRight() {
        LogManager.push("XmdfView#drawPageFlippingRight()");
        // Set before the guards. In the branch below it stays false when mIsContentDirection is
        // false, and is set to true otherwise.
        mRightFlipping = mIsContentDirection;

        do {
            if (!isBookOpened) {
                m_bPageFlip = false;
                break;
            }

            if (m_bPageFlip || m_bNowFlippingAnimation || parentActivity.isDisplayMenu()) {
                m_bPageFlip = false;
                break;
            }

            if (jniIsComicFlow()) {
                m_bPageFlip = false;
                break;
            }

            if ((mIsContentDirection == false)) {
                mLeftToRight  = false;
                m_bPageFlip  = true;
                m_bFlippingFirstMove = true;
            } else {
                mLeftToRight  = false;
                mRightFlipping = true;
                m_bPageFlip  = true;
                m_bFlippingFirstMove = true;
            }

            if (isCustomSize) {
                mPageLeft = (viewWidth - contentsWidth) / 2;
                mPageTop  = (viewHeight - contentsHeight) / 2;
                mWidth    = contentsWidth;
                mHeight   = contentsHeight;
            } else {

                mWidth    = viewWidth;
                mHeight   = viewHeight;
                mPageLeft = 0;
                mPageTop  = 0;
            }

            mPageRect = new Rect(mPageLeft, mPageTop, mPageLeft + mWidth, mPageTop + mHeight);

            // Mirror of drawPageFlippingLeft: the leaf starts at a tenth of the width when
            // mIsContentDirection is false, otherwise at the full width, and steps toward the
            // other side.
            m_nFlipX = parentActivity.currentDisplayWidth;
            if ((mIsContentDirection == false)) {
                m_nFlipX = (parentActivity.currentDisplayWidth / 10);
            }

            LogManager.log("m_nFlipX = " + m_nFlipX);
            int[] data = getDrawPageTime();

            for (int i = 0; i < 6; i++) {
                LogManager.log("m_nFlipX= " + m_nFlipX);
                if (data[i] == 1) {
                    drawPageFlipping(false);
                }

                m_nFlipX += (mIsContentDirection == false) ? (parentActivity.currentDisplayWidth / 10) : -(parentActivity.currentDisplayWidth / 10);
            }

            autoFlipingAnimation();
            break;
        } while (false);

        LogManager.pop();
        return;
    }

    private String getFontFile() {
        // Chooses the font file. If the intent has "MainFontFile" and setting.font is 0, that
        // extra is used. Otherwise the path is the system root directory plus entry setting.font -
        // 1 of s_setting_font_data, or entry 0 when there is no extra and setting.font is below 1.
        // For setting.font 2, entry 1 is used.
        Intent   intent   = parentActivity.getIntent();
        String fontPath = intent.getStringExtra("MainFontFile");

        do {
            if (fontPath != null) {
                if (setting.font == 0) {
                    fontPath = intent.getStringExtra("MainFontFile");
                } else {
                    fontPath = Environment.getRootDirectory().getAbsolutePath()
                            + this.getResources().getStringArray(R.array.s_setting_font_data)[setting.font - 1];
                }

                break;
            }

            if (setting.font < 1) {
                fontPath = Environment.getRootDirectory().getAbsolutePath()
                        + this.getResources().getStringArray(R.array.s_setting_font_data)[0];
            } else {
                fontPath = Environment.getRootDirectory().getAbsolutePath()
                        + this.getResources().getStringArray(R.array.s_setting_font_data)[setting.font - 1];
            }
        } while (false);

        // A path whose file does not exist is returned as null; callers then pass null on to the
        // font setters.
        File file = new File(fontPath);

        if (!file.exists()) {
            fontPath = null;
        }

        return fontPath;
    }

    /** グラデーション用の色配列を作成します。
     * @param max    :アルファ値の初期値。
     * @param grad_s :グラデーションの開始値。
     * @param grad_e :グラデーションの終了値。
     */
    private int[] getGraColor(int max, int grad_s, int grad_e) {
        // Builds |grad_e - grad_s| gray colors, starting at gray grad_s and rising by one per
        // entry. Alpha starts at max and drops by one every round(size / max) entries, never going
        // below 1.
        int    color_size = Math.abs(grad_e - grad_s);
        int[] color       = new int[color_size];
        // For (0x60, 0x80, 0xFF): size 127, and round(127 / 96) = 1, so entry i gets alpha 96 - i
        // until it reaches 1. Equal start and end values give an empty array.
        int    before     = Math.round((float) color_size / (float) max);
        int    count      = 0;
        int    alpha      = max;
        int    gray       = 0;

        for (int i = 0; i < color_size; i++) {
            if (count == before) {
                alpha--;
                count = 0;

                if (alpha <= 1) {
                    alpha = 1;
                }
            }

            count++;
            gray     = grad_s + i;
            color[i] = Color.argb(alpha, gray, gray, gray);
        }

        return color;
    }

    public static XmdfView instance(ViewerActivity parent) {
        // Only the first call builds the view; later calls rebind parentActivity to the caller.
        // The parent must be a ViewerActivity because the constructor casts it.
        if (instance == null) {
            instance         = new XmdfView(parent, 2);
        }

        instance.parentActivity = parent;
        return instance;
    }

    // 指定座標で文字選択を開始します。見つからない場合は周辺の座標を探索します。
    private PointerInfo markPointerPress(int x, int y, int range) {
        // Tries the exact point first, then searches outward in rings. For ring i and j from 0 to
        // i it tries (x -/+ (i - j), y + j) and (x -/+ (i - j), y - j). Ring 1, j 0 tries (x - 1,
        // y) and (x + 1, y); j 1 tries (x, y + 1) and (x, y - 1). It returns the first hit, or
        // null after range rings.
        PointerInfo info = jniMarkPointerPress(x, y);

        if (info == null) {
            for (int i = 0; i < range; i++) {
                for (int j = 0; j < range && j <= i; j++) {
                    int leftX = x - i + j;
                    int downY = y + j;
                    info = jniMarkPointerPress(leftX, downY);
                    if (info != null) {
                        break;
                    }

                    int rightX = x + i - j;
                    info = jniMarkPointerPress(rightX, downY);
                    if (info != null) {
                        break;
                    }

                    int upY = y - j;
                    info = jniMarkPointerPress(leftX, upY);
                    if (info != null) {
                        break;
                    }

                    info = jniMarkPointerPress(rightX, upY);
                    if (info != null) {
                        break;
                    }
                }

                if (info != null) {
                    return info;
                }
            }
        }

        return info;
    }

    private boolean onTouchPointer(MotionEvent e, ImageView view) {
        if (view == null) {
           return false;
        }
        // True only for ACTION_DOWN on a visible handle, with the point no more than
        // ENLARGED_POINTER pixels outside any side. For a left edge at 100, x 80 counts (20 < 24)
        // but x 70 does not (30).
        if ((e.getAction() == MotionEvent.ACTION_DOWN)
                && view.getVisibility() == View.VISIBLE
                	&& (view.getLeft() - (int) e.getX()) < ENLARGED_POINTER
            				&& ((int) e.getX() - view.getRight()) < ENLARGED_POINTER
            					&& (view.getTop() - (int) e.getY()) < ENLARGED_POINTER
            						&& ((int) e.getY() - view.getBottom()) < ENLARGED_POINTER) {
                return true;
        }
        return false;
    }

    private void pageAnimation(boolean next, boolean direction) {
        // Saves the arguments for mStartAnimationRunnable, which reads them after the delay.
        mIsNext = next;
        mIsDirection = direction;

        if (mHandler != null) {
            mHandler.postDelayed(mStartAnimationRunnable, PAGEANIMATION_WAITING_TIME);
        }
    }

    private void pressPagemove() {
        // Closes the first open overlay in this order: note info, selection menu, note edit, menu.
        // It marks the coming tap to be swallowed; before the splash has been shown, a tap is
        // swallowed with nothing to close.
        if (parentActivity.isDisplayNoteinfo()) {
            mIsDissmissMenuOnRelease = true;
            parentActivity.displaycomment(false);
        } else if (parentActivity.isDisplayTextSelectionMenu()) {
            mIsDissmissMenuOnRelease = true;
            parentActivity.displayTextSelectionMenu(false, false);
        } else if (parentActivity.isDisplayNoteinfoEdit()) {
            mIsDissmissMenuOnRelease = true;
            parentActivity.inputcomment(false);
        } else if (parentActivity.isDisplayMenu()) {
            mIsDissmissMenuOnRelease = true;
            parentActivity.displayMenu(false);
        } else if (!parentActivity.splashShowed) {
            mIsDissmissMenuOnRelease = true;
        }
    }

    public void ResetContentPath() {
        LogManager.push("XmdfView#ResetContentPath()");

        do {
            // パスが不正な場合は保存されたパスを読み込みます。
            if (contentsPath != null) {
                // A null path is left as is. An empty path, or one without ".zbf", is replaced by
                // the path DataManager saved for the activity.
                if (contentsPath.equals("") || (contentsPath.indexOf(".zbf") < 0)) {
                    contentsPath = DataManager.readContentPath(parentActivity);
                } else {
                    break;
                }
            }
        } while (false);

        // Fetches simple book info only while bookInfo is still null.
        xmdfGetSimpleBookInfo();

        LogManager.pop();
        return;
    }

    public void backlightControlCallback(int lighting, int extinction, int repeat, boolean isOn) {

        // The old event is destroyed first, which puts brightness back to 1.0, so turning blinking
        // off always ends with full brightness.
        if (backlightControlEvent != null) {
            backlightControlEvent.destroy();
        }

        if (isOn) {
            backlightControlEvent = new BacklightControlEvent(lighting, extinction, repeat);
        }

        return;
    }

    public void bookInfoCallback(String title, String author, String publisher, int w, int h) {
        LogManager.push("XmdfView#setWindowSizeCallback()");
        LogManager.log("viewWidth" + parentActivity.absDisplayWidth + ", viewHeight"
                + parentActivity.absDisplayHeight + ", contentWidth = "
                + w + ", contentHeight = " + h);

        // bookInfo is created once; title, author and publisher are not filled in here.
        if (bookInfo == null) {
            bookInfo = new BookInfo();
        }

        contentsWidth  = w;
        contentsHeight = h;
        // A zero width or height means the content has no fixed size and fills the view.
        isCustomSize   = ((w != 0) && (h != 0)) ? true : false;

        bOrientationVerticalEnabled   = true;
        bOrientationHorizontalEnabled = true;

        // Upright fits when w <= display width and h <= display height; sideways fits when w <=
        // height and h <= width. On a 480 x 854 display, 600 x 400 content allows only sideways; 0
        // x 0 allows both.
        if ((w > parentActivity.absDisplayWidth) || (h > parentActivity.absDisplayHeight)) {
            bOrientationVerticalEnabled = false;
        }

        if ((w > parentActivity.absDisplayHeight) || (h > parentActivity.absDisplayWidth)) {
            bOrientationHorizontalEnabled = false;
        }

        parentActivity.getBookInfoFromBookShelf();
        LogManager.pop();
        return;
    }

    public void changeCharInfoCallback(boolean direction, int fontSize, boolean ruby) {
        setting.direction = direction;
        setting.ruby      = ruby;

        // fontSize is changed only when the new value differs; direction and ruby are always
        // copied into setting.
        if (fontSize != setting.fontSize) {
            setting.fontSize = fontSize;
        }

        return;
    }

    public void clearSortMarks() {
        // Clearing and then setting to null makes the next getSortMarkInfo sort again from
        // MarkInfos.
        if (sortMarkInfos != null) {
            sortMarkInfos.clear();
        }

        sortMarkInfos = null;
    }

    /**
     * 選択状態をクリアします。<br>
     * @return
     * ｔｒｕｅにて、選択状態をクリア。<br>
     * ｆａｌｓｅにて、ポインタ操作中のためクリアしなかった。<br>
     */
    public boolean clearselct() {
        LogManager.push("XmdfView#clearselct()");

        boolean check = false;

        // Clears nothing while a selection handle is being dragged, and returns false so the
        // caller knows the selection remains.
        if (!parentActivity.b_StartPoint && !parentActivity.b_EndPoint) {
            // 選択文字列コンテキストメニューを非表示にします。
            parentActivity.displayTextSelectionMenu(false, false);
            parentActivity.displayicon(false);
            parentActivity.b_StartPoint = false;
            parentActivity.b_EndPoint = false;
            clearselctmode();

            check = true;
        }

        LogManager.pop();
        return check;
    }

    /**
     * 選択状態をクリアします。<br>
     */
    public void clearselctmode() {
        LogManager.push("XmdfView#clearselctmode()");

        // Drops the current pointer, clears the selection text view and the native selection, then
        // repaints markers so the page loses its selection highlight.
        m_PointerInfo = null;
        parentActivity.markerInfotextview(false, "");

        // 文字選択を解除します。
        jniClearcharsel();
        LogManager.log(" call setMarkDraw. after jniClearcharsel.");
        setMarkDraw();

        LogManager.pop();
        return;
    }

    /**
     * 現在の表示位置にしおりを追加します。
     */
    public void createCurrentBookmark() {
        // Reads the bookmark file again each time, so bookmarks added elsewhere count toward the
        // limit of 100.
        bookmarks = new sBookmark(contentsPath);
        bookmarks.loadBookmarks(contentsPath);

        // 最大数を超えた場合
        if (bookmarks.bookmarkCount() >= 100) {
            parentActivity.maxbookmarkWarning(true);
            return;
        }

        // しおり追加
        int rate = jniGetCurrentRate();

        // The bookmark is saved and the icon shown only when addBookmark returns non-null and no
        // search is active.
        if (bookmarks.addBookmark(rate) != null) {
            if (!parentActivity.isSearch()) {
                bookmarks.saveBookmarks(contentsPath);
                parentActivity.setBookmarkVisible(true);
            }
        }

        // When SyncManager.mError is false, the last error is recorded, mErrorType is set to 3 and
        // the activity is finished with that type.
        if (!SyncManager.mError) {
            LastErrorManager.setLastError(1, 700, 3);
            mErrorType = 3;
            parentActivity.errorFinish(3);
        }

        return;
    }

    /** 
     * jniCreateMarkdrawをコールします。<br>
     * 指定された範囲の反転表示を行います。<br>
     * @param flow_index 表示する範囲のFlowIndex
     * @param start_offset 表示する範囲の開始オフセット
     * @param end_offset 表示する範囲の終了オフセット
     */
    public void createmarkdraw(long flow_index, long start_offset, long end_offset) {
        LogManager.push("XmdfView#createmarkdraw()");

        jniCreateMarkdraw(flow_index, start_offset, end_offset);

        LogManager.pop();
        return;
    }

    /**
     * 現在の表示範囲にあるしおりを削除します。
     */
    public void deleteCurrentBookmark() {
        // Removes every bookmark inside the shown page range. After each removal it saves and
        // reloads the list, and restarts the scan from the first index, since indexes shift. head
        // and Tail are read once, before the loop.
        bookmarks = new sBookmark(contentsPath);

        BookmarkInfo head = jniheadPageBookmark();
        BookmarkInfo Tail = jniendPageBookmark();
        reload:
        while (true) {
            // しおりの読み込み
            bookmarks.loadBookmarks(contentsPath);

            if ((head == null) || (Tail == null)) {
                return;
            }

            for (int i = 0; i < bookmarks.bookmarkCount(); i++) {
                BookmarkInfo bookmarkInfo = bookmarks.getBookmark(i);

                if (bookmarkInfo == null) {
                    return;
                }

                // Matches only when the page starts and ends in the same flow and the bookmark's
                // offset lies between head.offset and Tail.offset, both ends included.
                if ((head.flowID == Tail.flowID)
                        && ((head.flowID == bookmarkInfo.flowID)
                                && ((head.offset <= bookmarkInfo.offset)
                                        && (bookmarkInfo.offset <= Tail.offset)))) {
                    bookmarks.removeBookmark(i);
                    if (!SyncManager.mError) {
                        LastErrorManager.setLastError(1, 700, 2);
                        mErrorType = 3;
                        parentActivity.errorFinish(3);
                    }
                    bookmarks.saveBookmarks(contentsPath);
                    continue reload;
                }
            }

            return;
        }
    }

    public void draw() {
        // Copies the native buffers to the surface and then updates the bookmark and comment
        // icons. A page-turn effect or a background change shows buffer 0 alone; otherwise buffer
        // 1 is drawn and buffer 0 over it.
        LogManager.push("XmdfView#draw()");
        LogManager.error("FreeMemory = " + Runtime.getRuntime().freeMemory());

        if (!bSkipDraw) {
            Canvas canvas = lockCanvas();

            if (canvas != null) {
                canvas.save();
                Paint paint = new Paint();
                Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());

                // A custom-size page is drawn into a rectangle centred in the view; the rest of
                // the view is filled black below.
                if (isCustomSize) {
                    int viewW = rect.right - rect.left;
                    int viewH = rect.bottom - rect.top;
                    rect = new Rect((viewW - contentsWidth) / 2, (viewH - contentsHeight) / 2,
                            (viewW + contentsWidth) / 2, (viewH + contentsHeight) / 2);
                }

                // With setting.direction false during a search, the page moves down to the top of
                // the search results view.
                if (!setting.direction && parentActivity.isSearch()) {
                    int top = parentActivity.findViewById(R.id.s_SearchContentsView).getTop();
                    rect.top += top;
                    rect.bottom += top;
                }

                LogManager.log("drawRect(" + rect.left + ", " + rect.top + ", " + rect.right + ", " + rect.bottom + ")");

                if (isCustomSize) {
                    canvas.drawColor(0xFF000000);
                }

                canvas.clipRect(rect);
                // After the translate both buffers are read from their own origin, so srcRect and
                // dstRect share coordinates.
                canvas.translate(rect.left, rect.top);

                int drawWidth = rect.right - rect.left;
                int drawHeight = rect.bottom - rect.top;
                Rect srcRect = new Rect(0, 0, drawWidth, drawHeight);

                if (!mIsPageEffect && !parentActivity.getBgColorChange()) {
                    canvas.drawBitmap(getBuffer(1).getBitmap(), srcRect, srcRect, paint);
                    Rect dstRect = new Rect(0, 0, drawWidth, drawHeight);
                    canvas.drawBitmap(getBuffer(0).getBitmap(), srcRect, dstRect, paint);
                } else {
                    LogManager.log("not animation");
                    LogManager.log("drawRect=" + srcRect);
                    canvas.drawBitmap(getBuffer(0).getBitmap(), srcRect, srcRect, paint);
                    // The background change flag is used up by this draw, so the next draw goes
                    // back to the normal path.
                    parentActivity.setBgColorChange(false);
                }

                canvas.restore();
                unlockCanvas();

                // 表示中のページを裏バッファへ複写します。
                if (!mIsPageEffect && !m_bPageFlip && bufferCount() > 1) {
                    getBuffer(1).getCanvas().drawBitmap(getBuffer(0).getBitmap(), 0.0f, 0.0f, paint);
                }

                // Icons are left alone during effects and while the menu is shown.
                if (!mIsPageEffect && !parentActivity.isDisplayMenu()) {
                    LogManager.push("XmdfView#draw#mIsPageEffect == false");

                    if (isBookMarkDisplay()) {
                        if (!parentActivity.isSearch()) {
                            parentActivity.bookmarkImage(true);
                            parentActivity.setBookmarkVisible(true);
                        }
                    } else {
                        parentActivity.setBookmarkVisible(false);
                    }

                    if (isMarkersDisplay()) {
                        if (parentActivity.state == StateType.STATE_NONE && !parentActivity.isSearch()) {
                            parentActivity.displayCommentIcon(true);
                        }
                    }
                }
            }
        }

        LogManager.pop();
    }

    public void drawEndCallback() {
        LogManager.push("XmdfView#drawEndCallback()");
        // 表示更新リクエストを行います。
        if (!mIsPageEffect && !m_bPageFlip && b_markPress && !m_bNowFlippingAnimation) {
            draw();
        }
        LogManager.pop();
    }

    /**
     * ページめくり中の画面を描画します。
     * @param drawWatermark : 前頁の透かしを描画するかのフラグ。
     */
    public void drawPageFlipping(boolean drawWatermark) {
        // Draws one flip frame: black margins for a centred page, then the current page, the
        // revealed page and the leaf, always in that order, since drawNext computes the fold point
        // the leaf needs.
        LogManager.push("XmdfView#drawPageFlipping()");
        LogManager.error("FreeMemory = " + Runtime.getRuntime().freeMemory());
        LogManager.log("drawPageFlipping");

        do {
            if (bSkipDraw) {
                break;
            }

            Canvas canvas = lockCanvas();

            if (canvas == null) {
                break;
            }

            canvas.save();

            if (m_bPageFlip) {
                // 背景の描画を行います。
                if (isCustomSize) {
                    canvas.drawColor(0xFF000000);
                }

                // The background color is read again on every frame and stored with its alpha
                // cleared for drawCover's gradient.
                loadSetting();
                if (setting.bgImage == 0) {
                    mDstColor = (setting.bgColor & 0xFFFFFF);
                } else {
                    mDstColor = 0xE0E0E0;
                }

                // 背景の描画（現在ページ）を行います。
                drawCurrent(canvas);

                // 次ページの描画を行います。
                drawNext(canvas, m_nFlipX);

                // めくれているページの描画を行います。
                drawCover(canvas, m_nFlipX, drawWatermark);
            }

            canvas.restore();
            unlockCanvas();
        } while (false);
        // Cleared on every exit, including a skipped or failed frame, so the scheduler tick
        // waiting on it always resumes.
        bWaitPageDraw = false;

        LogManager.pop();
        return;
    }

    public void drawStartCallback() {
        // 描画開始の完了を判定します。
        if (!mstartingCompletion) {
            if (parentActivity.getCurrentImageNo() == 0) {
                mstartingCompletion = true;
            } else {
                int status = jniGetStatus();
                if (status == 1) {
                    mstartingCompletion = true;
                }
            }
        }
    }

    public boolean getContentDirection() {
        LogManager.push("XmdfView#getContentDirection()");
        LogManager.log("mIsContentDirection" + mIsContentDirection);
        LogManager.pop();
        return mIsContentDirection;
    }

    public int[] getDrawPageTime() {
        // Picks a tmp_data row from the ratio of a 480 x 854 screen's area to the display area,
        // times 6, cut to an int. 480 x 854 gives 6, row 5; 720 x 1280 gives 2, row 1; 1080 x 1920
        // gives 1, row 0; larger displays give 0, also row 0.
        WindowManager wm = (WindowManager) activitycontext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float width = 0;
        float height = 0;
        width = (float) display.getWidth();
        height = (float) display.getHeight();

        LogManager.log("XmdfView getDrawPageTime() : " + width + "x" + height);

        boolean isOrientation = setting.orientation;
        int result = (int) ((BASE_SIZE_W * BASE_SIZE_H) / (width * height) * 6.0f);
        int index = 0;
        if (result >= 6) {
            index = 5;
        } else if (result > 0) {
            index = result - 1;
        } else {
            index = 0;
        }

        LogManager.log("XmdfView getDrawPageTime() scale:" + (index));
        return tmp_data[index];
    }

    public void getMenuEnableItemCallback(boolean enableDirection, boolean enableRuby) {
        directionEnable = enableDirection;
        rubyEnable      = enableRuby;
        return;
    }

    // 指定のバッファのBitmapを取得します。
    public Bitmap getPageBitmap(int backOrFront) {
        // Only 0 (front) and 1 (back) are valid; any other value returns null.
        Bitmap surfaceBitmap = null;

        do {
            // バッファNoをチェックします。
            if ((backOrFront > 1) || (backOrFront < 0)) {
                break;
            }

            surfaceBitmap = getBuffer(backOrFront).getBitmap();
        } while (false);

        return surfaceBitmap;
    }

    public String getShopID() {
        return this.shopID;
    }

    public ArrayList<MarkInfo> getSortMarkInfo() {
        // Returns null when no markers are loaded. The sorted list is cached and rebuilt only when
        // the cache is missing or empty, and the cached list itself is returned.
        if (MarkInfos != null && MarkInfos.size() > 0) {
            if (sortMarkInfos == null || sortMarkInfos.size() <= 0) {
                MarkInfo[] infos = MarkInfos.toArray(new MarkInfo[0]);

                // FlowIndex、開始オフセット、終了オフセット、登録日時の順に並べます。
                Arrays.sort(infos, new Comparator<MarkInfo>() {
                    @Override
                    public int compare(MarkInfo left, MarkInfo right) {
                        if (left.getFlowIndex() != right.getFlowIndex()) {
                            if (left.getFlowIndex() < right.getFlowIndex()) {
                                return -1;
                            }
                            return 1;
                        }

                        if (left.getStartOffset() != right.getStartOffset()) {
                            if (left.getStartOffset() < right.getStartOffset()) {
                                return -1;
                            }
                            return 1;
                        }

                        if (left.getEndOffset() != right.getEndOffset()) {
                            if (left.getEndOffset() < right.getEndOffset()) {
                                return -1;
                            }
                            return 1;
                        }

                        return left.getMark_date().compareTo(right.getMark_date());
                    }
                });

                sortMarkInfos = new ArrayList<>(Arrays.asList(infos));
            }

            return sortMarkInfos;
        }

        return null;
    }

    public void indicatorCallback() {
        // Removing before posting merges repeated calls into one jniGetCharInfo run about 1 ms
        // later.
        removeCallbacks(indicatorCallback);
        postDelayed(indicatorCallback, 1);
        return;
    }

    public boolean isBookMarkDisplay() {
        // Reads the bookmark file on each call. It returns true only when the page starts and ends
        // in the same flow and some bookmark in that flow has an offset inside the page range.
        sBookmark bookmarks = new sBookmark(contentsPath);
        bookmarks.loadBookmarks(contentsPath);

        BookmarkInfo head = jniheadPageBookmark();
        BookmarkInfo Tail = jniendPageBookmark();

        do {
            if ((head != null) && (Tail != null)) {
                for (int i = 0; i < bookmarks.bookmarkCount(); i++) {
                    BookmarkInfo bookmarkInfo = bookmarks.getBookmark(i);

                    if ((head.flowID == Tail.flowID)
                            && ((head.flowID == bookmarkInfo.flowID)
                                    && ((head.offset <= bookmarkInfo.offset)
                                            && (bookmarkInfo.offset <= Tail.offset)))) {
                        return true;
                    }
                }

                break;
            }
            break;
        } while (false);

        return false;
    }

    public boolean isContentDirection() {
        return mIsContentDirection;
    }

    /**
     * マーカを再選択状態にあるかチェックします。<br>
     * @return
     * ｔｒｕｅにて、マーカを再選択中。<br>
     * ｆａｌｓｅにて、マーカを再選択中ではない。<br>
     */
    public boolean isMarkReSelect() {
        LogManager.push("XmdfView#isMarkReSelect()");

        // A re-selection counts as active when the stored marker exists and any of its fields
        // differs from the empty value: nonzero numbers or non-empty text.
        boolean isReselect = (m_reSelectMarkInfo != null)
                && ((m_reSelectMarkInfo.getFlowIndex() != 0)
                        || (m_reSelectMarkInfo.getStartOffset() != 0)
                            || (m_reSelectMarkInfo.getEndOffset() != 0)
                                || !m_reSelectMarkInfo.getMarker().equals("")
                                    || (m_reSelectMarkInfo.getPosition() != 0));

        LogManager.pop();
        return isReselect;
    }

    public boolean isMarkReSelectEndPot() {
        LogManager.push("XmdfView#isMarkReSelectEndPot()");

        // True when the selection's start moved but its end is the same as the re-selected
        // marker's. For a marker 10 to 20 and a pointer 12 to 20 this is true.
        boolean iReSelect = (m_reSelectMarkInfo != null)
                && (m_PointerInfo != null)
                && (m_reSelectMarkInfo.getStartOffset() != m_PointerInfo.getStartOffset())
                && (m_reSelectMarkInfo.getEndOffset() == m_PointerInfo.getEndOffset());

        LogManager.pop();
        return iReSelect;
    }

    public boolean isMarkReSelectStartEndPot() {
        LogManager.push("XmdfView#isMarkReSelectEndPot()");

        // True when both the start and the end differ from the re-selected marker's.
        boolean iReSelect = (m_reSelectMarkInfo != null)
                && (m_PointerInfo != null)
                && (m_reSelectMarkInfo.getStartOffset() != m_PointerInfo.getStartOffset())
                && (m_reSelectMarkInfo.getEndOffset() != m_PointerInfo.getEndOffset());

        LogManager.pop();
        return iReSelect;
    }

    public boolean isMarkReSelectStartPot() {
        LogManager.push("XmdfView#isMarkReSelectStartPot()");

        // True when the start is kept and the end moved. For a marker 10 to 20 and a pointer 10 to
        // 25 this is true.
        boolean iReSelect = (m_reSelectMarkInfo != null)
                && (m_PointerInfo != null)
                && (m_reSelectMarkInfo.getStartOffset() == m_PointerInfo.getStartOffset())
                && (m_reSelectMarkInfo.getEndOffset() != m_PointerInfo.getEndOffset());

        LogManager.pop();
        return iReSelect;
    }

    public boolean isMarkersDisplay() {
        LogManager.push("XmdfView#isMarkersDisplay()");
        boolean check = false;
        // Reads the marker file on each call and looks only for markers whose note value is 1. The
        // match uses flowIndex against head only, and tests the marker's start offset against the
        // page range.
        MarkerFileStream markerStream = new MarkerFileStream(contentsPath);
        markerStream.loadMarkers(contentsPath);

        BookmarkInfo head = jniheadPageBookmark();
        BookmarkInfo Tail = jniendPageBookmark();
        do {
            if ((head != null) && (Tail != null)) {
                for (int i = 0 ; i < markerStream.MarkerCount(); i ++) {
                    MarkInfo markerInfo = markerStream.getMarker(i);
                    if ((markerInfo.getNote() == 1)
                            && (head.flowIndex == markerInfo.getFlowIndex())
                                && ((head.offset <= markerInfo.getStartOffset())
                                        && (markerInfo.getStartOffset() <= Tail.offset))) {
                        check =  true;
                        LogManager.log("isMarkersDisplay is true");
                        break;
                    }
                }
                break;
            }
            break;
        } while (false);

        if (!check) {
            LogManager.log("isMarkersDisplay is false");
        }

        LogManager.pop();
        return check;
    }

    /**
     * マーカを選択状態にあるかチェックします。<br>
     * @return
     * ｔｒｕｅにて、マーカを選択してあります。<br>
     * ｆａｌｓｅにて、マーカを選択しておりません。<br>
     */
    public boolean isMarkinfo() {
        LogManager.push("XmdfView#isMarkinfo()");

        // A marker counts as selected when it exists and has any non-empty field, the same test as
        // isMarkReSelect uses.
        boolean is = (m_MarkInfo != null)
                && ((m_MarkInfo.getFlowIndex() != 0) || (m_MarkInfo.getStartOffset() != 0)
                        || (m_MarkInfo.getEndOffset() != 0) || !m_MarkInfo.getMarker().equals("") || (m_MarkInfo.getPosition() != 0));

        LogManager.pop();
        return is;
    }

    /** 
     * jniIsOnMaskをコールします。<br>
     * 指定された座標が、マスクで覆われているかを判定します。<br>
     * @param x 
     * @param y
     * @return 
     * trueにて、マスクで覆われている。<br>
     * falseにて、マスクで覆われていない。<br>
     */
    public boolean isOnMask(int x, int y) {
        LogManager.push("XmdfView#isOnMask()");

        boolean result = jniIsOnMask(x, y);

        LogManager.pop();
        return result;
    }

    public void loadSetting() {
        // ビューアの設定を読み込みます。
        if (setting == null) {
            setting = new SettingParcelable();
        }

        // Margins are forced up only as a group: with bottomMargin 20 all four become 35, while
        // bottomMargin 40 leaves even a top margin of 10 as it is.
        setting.loadSetting(parentActivity);
        if (setting.bottomMargin < 35) {
            setting.topMargin      = 35;
            setting.bottomMargin   = 35;
            setting.leftMargin     = 35;
            setting.rightMargin    = 35;
        }

        return;
    }

    /**
     * マーカを開きます。<br>
     * @return
     * ｔｒｕｅにて、マーカを開いた。<br>
     * ｆａｌｓｅにて、マーカを開けなかった。<br>
     */
    public boolean loadmark() {
        LogManager.push("XmdfView#loadmark()");
        // Loads markers from the file again and drops the sorted cache; the result shows only
        // whether a list came back.
        m_MarkerFileStream = new MarkerFileStream(contentsPath);
        LogManager.log("m_MarkerFileStream" + m_MarkerFileStream);
        m_MarkerFileStream.loadMarkers(contentsPath);
        MarkInfos = m_MarkerFileStream.getMarkerInfos();
        boolean result = (MarkInfos != null);
        clearSortMarks();
        LogManager.pop();
        return result;
    }

    public void mailtoCallback(String src) {
        // Drops the first seven characters of src and passes the rest to the activity; a shorter
        // src throws StringIndexOutOfBoundsException.
        String mail = src.substring(7);

        parentActivity.mailTo(mail);
        return;
    }

    /** 
     * 再選択中のマーカを保存済みマーカから削除します。<br>
     */
    public void markDateClear() {
        LogManager.push("XmdfView#markDateClear()");
        // Removes at most one saved marker, the first with the same flow index and offsets as the
        // re-selected marker, and saves the file even when nothing matched.
        m_MarkerFileStream = new MarkerFileStream(contentsPath);
        m_MarkerFileStream.loadMarkers(contentsPath);
        MarkInfos = m_MarkerFileStream.getMarkerInfos();
        if (isMarkReSelect()) {
            for (int i = 0; i < MarkInfos.size(); i++) {
                MarkInfo markInfo = MarkInfos.get(i);
                if ((markInfo.getFlowIndex() == m_reSelectMarkInfo.getFlowIndex())
                        && (markInfo.getStartOffset() == m_reSelectMarkInfo.getStartOffset())
                            && (markInfo.getEndOffset() == m_reSelectMarkInfo.getEndOffset())) {
                    m_MarkerFileStream.removeMarker(i);
                    break;
                }
            }
        }
        m_MarkerFileStream.saveMarkers(contentsPath);
        clearSortMarks();
        LogManager.pop();
        return;
    }

    /** 
     * jniMarkCreateをコールします。<br>
     * 指定された範囲でマーカ情報を生成します。<br>
     * @param flow_index 生成マーカのFlowIndex
     * @param start_offset 生成マーカの開始オフセット
     * @param end_offset 生成マーカの終了オフセット
     * @param mark_kind マーカアイコンの種類
     * @return 
     * trueにて、生成できた。<br>
     * falseにて、生成できなかった。<br>
     */
    public boolean markcreate(long flow_index, long start_offset, long end_offset, int mark_kind) {
        LogManager.push("XmdfView#markcreate()");

        boolean   result = false;
        // Succeeds only when the native side returns a marker with non-empty text; only then is it
        // kept and given the icon kind.
        MarkInfo markinfo = jniMarkCreate(flow_index, start_offset, end_offset);

        if ((markinfo != null) && !markinfo.getMarker().equals("")) {
            result          = true;
            m_MarkInfo      = markinfo;
            m_MarkInfo.setMarkicon_index(mark_kind);
        }

        LogManager.pop();
        return result;
    }

    /** 
     * jniMarkClearをコールします。<br>
     * 選択されたマーカを削除します。<br>
     */
    public void markdelete() {
        LogManager.push("XmdfView#markdelete()");

        // Clears the selected marker natively, removes the first matching entry from the marker
        // file and from sync data, saves, and clears the selection. Without a selected marker it
        // only clears the selection.
        if (isMarkinfo()) {
            jniMarkClear(m_MarkInfo.getflowID(), m_MarkInfo.getFlowIndex(), m_MarkInfo.getStartOffset(), m_MarkInfo.getEndOffset(),
                    m_MarkInfo.getMarker(), m_MarkInfo.getPosition(), m_MarkInfo.getMarkColorR(), m_MarkInfo.getMarkColorG(), m_MarkInfo.getMarkColorB());
            m_MarkerFileStream = new MarkerFileStream(contentsPath);
            m_MarkerFileStream.loadMarkers(contentsPath);
            MarkInfos = m_MarkerFileStream.getMarkerInfos();
            for (int i = 0; i < MarkInfos.size(); i++) {
                MarkInfo markInfo = MarkInfos.get(i);
                if (markInfo.getFlowIndex() == m_MarkInfo.getFlowIndex()
                            && markInfo.getStartOffset() == m_MarkInfo.getStartOffset()
                                && markInfo.getEndOffset() == m_MarkInfo.getEndOffset()) {
                    m_MarkerFileStream.removeMarker(i);
                    SyncManager.removeSyncMarkInfo(markInfo);
                    if (!SyncManager.mError) {
                        LastErrorManager.setLastError(1, 700, 10);
                        mErrorType = 3;
                        parentActivity.errorFinish(3);
                    }
                    break;
                }
            }
            m_MarkerFileStream.saveMarkers(contentsPath);
            clearselctmode();
        } else {
            clearselctmode();
        }
        // The comment icon is shown again only if other note markers remain on the page in the
        // normal state.
        if (isMarkersDisplay() && (parentActivity.state == StateType.STATE_NONE)) {
            if (!parentActivity.isSearch()) {
                parentActivity.displayCommentIcon(true);
            }
        } else {
            parentActivity.displayCommentIcon(false);
        }
        clearSortMarks();
        LogManager.pop();
        return;
    }

    /** 
     * 選択中のマーカを保存します。<br>
     */
    public void marksave() {
        LogManager.push("XmdfView#marksave()");

        // Order matters here. loadmark reads the file; the sync call returns the marker date;
        // markDateClear then replaces m_MarkerFileStream and MarkInfos without the old re-selected
        // entry. Adding the new marker after that keeps it from being dropped.
        if (m_MarkInfo != null) {
            loadmark();
            String mark_date = null;
            if (isMarkReSelect()) {
                mark_date = SyncManager.updateSyncMarkInfo(m_MarkInfo, m_reSelectMarkInfo);
            } else {
                mark_date = SyncManager.addSyncMarkInfo(m_MarkInfo);
            }
            if (!SyncManager.mError) {
                LastErrorManager.setLastError(1, 700, 9);
                mErrorType = 3;
                parentActivity.errorFinish(3);
            }
            if (m_reSelectMarkInfo != null) {
                markDateClear();
            }
            m_MarkInfo.setMark_date(mark_date);
            MarkInfos.add(m_MarkInfo);
            m_MarkerFileStream.setMarkerInfos(MarkInfos);
            m_MarkerFileStream.saveMarkers(contentsPath);
            clearSortMarks();
        }

        LogManager.pop();
        return;
    }

    public boolean movePage(boolean animation, boolean next) {
        LogManager.push("XmdfView.movePage()");
        LogManager.log("(" + animation + ", " + next + ")");
        // The string direction from the native side is passed to the turn and line calls as
        // reverse.
        boolean reverse = jniGetXmdfStringDir();
        LogManager.log("direction = " + reverse);

        boolean result = false;

        if (instance == null) {
            return false;
        }

        // A page effect without a flip is still running, so the request is dropped and false is
        // returned.
        if ((mIsPageEffect && !m_bPageFlip)) {
            LogManager.log("Now animation!");
        } else if (jniCheckTurnPage(next)) {
            parentActivity.bookmarkImage(false);
            parentActivity.displayCommentIcon(false);
            // Comic flow both turns the page and moves a line, repainting markers after each step.
            if (jniIsComicFlow()) {
                jniTurnPage(next, reverse);
                LogManager.log(" call setMarkDraw. after jniTurnPage.");
                setMarkDraw();
                jniMoveLine(next, reverse);
                LogManager.log(" call setMarkDraw. after jniMoveLine.");
                setMarkDraw();
            } else if (animation) {
                // mIsPageEffect stays true after a successful animated turn; resume clears it.
                mIsPageEffect = true;

                if (jniActiveStatus()) {
                    LogManager.log("Stop DecodeImage");
                    // Stops native image decoding before the turn starts.
                    jniStopDecode();
                }

                if (jniTurnPage(next, reverse)) {
                    LogManager.log(" call setMarkDraw. after jniTurnPage.");
                    setMarkDraw();

                    // During a flip the flip code draws the frames, so the delayed page animation
                    // and indicator are skipped.
                    if (m_bPageFlip) {
                        LogManager.pop();
                        return true;
                    }

                    pageAnimation(next, mIsContentDirection);

                    if (indicatorAnimeEvent == null) {
                        indicatorAnimeEvent = new IndicatorAnimationEvent();
                    }

                    indicatorAnimeEvent.start(jniGetCurrentRate(), mIsContentDirection);

                } else {
                    // A failed native turn clears the effect flag at once, so touches are not
                    // blocked.
                    mIsPageEffect = false;
                }
            } else {
                // Without animation the page scrolls by a line, and the bookmark and comment icons
                // are updated at once.
                jniMoveLine(next, reverse);
                LogManager.log(" call setMarkDraw. after jniMoveLine.");
                setMarkDraw();

                if (isBookMarkDisplay()) {
                    if (!parentActivity.isSearch()) {
                        parentActivity.bookmarkImage(true);
                        parentActivity.setBookmarkVisible(true);
                    }
                } else {
                    parentActivity.bookmarkImage(false);
                    parentActivity.setBookmarkVisible(false);
                }

                if (isMarkersDisplay()) {
                    if (!parentActivity.isSearch()) {
                        parentActivity.displayCommentIcon(true);
                    }
                } else {
                    parentActivity.displayCommentIcon(false);
                }
            }

            result = true;
        }

        LogManager.pop();
        return result;
    }

    /** 
     * 動画再生イベントを生成します。<br>
     * @param filePath 動画ファイル名
     * @param size ファイルサイズ
     * @param command コマンド
     */
    public void movieControlCallback(String filePath, int size, int command) {
        // Only command 0 is handled: it starts a movie load, unless the path is null or a load is
        // already pending.
        switch (command) {
            case 0: {
                if ((filePath == null) || (moviePlayEvent != null)) {
                    return;
                }

                moviePlayEvent = new MoviePlayEvent(filePath, size);
                break;
            }
        }

        return;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A fresh window starts with no leftover flick, move or tap state.
        if (touchManager != null) {
            touchManager.clear();
        }

        this.requestFocus();
    }

    @Override
    public boolean onFrick(MotionEvent event, MotionEvent downEvent) {
        // Handles the end of a flick. Outside selection it may end an idle flip and, inside the
        // flick window, turns a page for animation types 1 and 2. A flick after the window counts
        // as a tap. In selection mode it finishes the selection at the release point.
        LogManager.push("XmdfView#onFrick()");

        boolean result = true;

        if (jniGetStatus() != XE_STATUS_CHAR_SELECT && mstartingCompletion) {
            // A flip that is neither animating nor driven by a page event is dropped; both
            // branches clear m_bPageFlip.
            if (m_bPageFlip && !m_bNowFlippingAnimation && pageAnimeEvent == null) {
                if (!m_bFlippingFirstMove) {
                    m_bFlippingFirstMove = false;
                    m_bPageFlip = false;
                } else {
                    m_bPageFlip = false;
                }
            }

            if (isBookOpened && !mIsPageEffect && !m_bNowFlippingAnimation) {
                if (touchManager.isLocked()) {
                    LogManager.log("Touch is locked.");
                } else {
                    LogManager.log("(" + downEvent.getX() + ", " + downEvent.getY() + ") => (" + event.getX() + ", "
                            + event.getY() + ")");

                    if (!touchManager.isDisplayedMenuFrame() && !mIsPageEffect) {
                        LogManager.log("***** FrickEvent *****");

                        if (touchManager.isFrickWait()) {
                            // Rounds the angle to the nearest quarter turn: 10 degrees gives 0,
                            // 100 gives 1, 190 gives 2, and 350 wraps from 4 to 0.
                            int dir = (moveDirDegree(event, downEvent) + 45) / 90 % 4;
                            LogManager.log("mIsContentDirection is " + mIsContentDirection);
                            LogManager.log("dir is " + dir);

                            // Other animation types return false and leave the flick to other
                            // handlers.
                            if (mAnimetype != 2 && mAnimetype != 1) {
                                result = false;
                            } else {
                                boolean moved;

                                // With mIsContentDirection true, dir 2 moves back and dir 0 moves
                                // forward; with it false the two are swapped.
                                if (dir == 2 && mIsContentDirection) {
                                    moved = isBookOpened && !mIsPageEffect && !parentActivity.isDisplayMenu()
                                            && movePage(true, false);
                                } else if (dir == 0 && mIsContentDirection) {
                                    moved = isBookOpened && !mIsPageEffect && !parentActivity.isDisplayMenu()
                                            && movePage(true, true);
                                } else if (dir == 2 && !mIsContentDirection) {
                                    moved = isBookOpened && !mIsPageEffect && !parentActivity.isDisplayMenu()
                                            && movePage(true, true);
                                } else {
                                    moved = dir == 0 && !mIsContentDirection && isBookOpened && !mIsPageEffect
                                            && !parentActivity.isDisplayMenu() && movePage(true, false);
                                }

                                if (!moved) {
                                    result = false;
                                }
                            }
                        } else {
                            // The 200 ms flick window has passed, so the gesture is handled as a
                            // single tap.
                            onTapped(event, 1);
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                }
            }
        } else {
            if (jniGetStatus() == XE_STATUS_CHAR_SELECT && !parentActivity.isDisplayMenu()) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                LogManager.log("CharSelect Release Start!");
                m_PointerInfo = jniMarkPointerRelease(x, y);

                if (m_PointerInfo != null) {
                    // An all-zero, empty pointer means nothing was selected, so the selection,
                    // menu and handles are cleared and true is returned.
                    if (m_PointerInfo.getFlowIndex() == 0 && m_PointerInfo.getStartOffset() == 0
                            && m_PointerInfo.getEndOffset() == 0 && m_PointerInfo.getSelect_string().equals("")) {
                        parentActivity.b_StartPoint = false;
                        parentActivity.b_EndPoint = false;
                        mIsFirstTouch = false;
                        parentActivity.displayTextSelectionMenu(false, false);
                        parentActivity.displayicon(false);
                        clearselctmode();
                        return true;
                    }

                    parentActivity.markerInfotextview(true, m_PointerInfo.getSelect_string());
                    mIsFirstTouch = true;
                    parentActivity.displayTextSelectionMenu(true, true);
                    parentActivity.b_StartPoint = false;
                    parentActivity.b_EndPoint = false;
                } else {
                    LogManager.log("m_PointerInfo is null.");
                    if (jniGetStatus() == XE_STATUS_CHAR_SELECT) {
                        clearselctmode();
                    }
                    parentActivity.displayicon(false);
                }
            }

            result = false;
        }

        LogManager.pop();
        return result;
    }

    @Override
    public boolean onLongPushed(MotionEvent event) {
        // Starts or resumes selection on a long press. If a saved marker is under the point it is
        // re-selected: cleared natively and selected again from its stored start to its stored
        // end. Otherwise a new selection starts at the nearest character found by
        // markPointerPress.
        LogManager.push("XmdfView#onLongPushed()");

        if (jniIsComicFlow()) {
            LogManager.pop();
            return true;
        }

        if (!m_bNowFlippingAnimation && !mIsPageEffect) {
            if (!parentActivity.splashShowed) {
                LogManager.pop();
                return true;
            }

            Longtouch_x = (int) event.getX();
            Longtouch_y = (int) event.getY();

            // Long presses on masked areas are consumed without any action.
            if (isOnMask(Longtouch_x, Longtouch_y)) {
                LogManager.pop();
                return true;
            }

            LogManager.log("Longtouch_x = " + Longtouch_x);
            LogManager.log("Longtouch_y = " + Longtouch_y);
            LogManager.log("b_StartPoint = " + parentActivity.b_StartPoint);
            LogManager.log("b_EndPoint = " + parentActivity.b_EndPoint);
            LogManager.log("isDisplayMenu = " + parentActivity.isDisplayMenu());

            boolean handled = false;

            if (!parentActivity.isDisplayMenu() && mstartingCompletion) {
                m_MarkInfo = m_charselect.getMarkInfo(Longtouch_x, Longtouch_y);

                if (!isMarkinfo()) {
                    if (!parentActivity.b_StartPoint && !parentActivity.b_EndPoint
                            && m_charselect.bCharSelect(false, Longtouch_x, Longtouch_y)) {
                        LogManager.log("CharSelect Press Start!");
                        m_reSelectMarkInfo = null;
                        // b_markPress is false only while startCharSelect runs, so drawEndCallback
                        // does not redraw during that window.
                        b_markPress = false;
                        m_charselect.startCharSelect();
                        m_bPageFlip = false;
                        b_markPress = true;
                        // Searches up to 10 rings around the press point, since the exact point
                        // may fall between characters.
                        m_PointerInfo = markPointerPress(Longtouch_x, Longtouch_y, 10);

                        if (m_PointerInfo != null) {
                            parentActivity.markerInfotextview(true, m_PointerInfo.getSelect_string());
                            parentActivity.displayicon(true);
                        } else {
                            LogManager.log("m_PointerInfo is null.");
                            if (jniGetStatus() == XE_STATUS_CHAR_SELECT) {
                                clearselctmode();
                            }
                            parentActivity.displayicon(false);
                        }
                    }

                    handled = true;
                } else {
                    // 登録済みマーカを再選択します。
                    mIsMarkReSelect = true;
                    mIsFirstTouch = false;
                    parentActivity.displayTextSelectionMenu(true, false);
                    parentActivity.selecttext = m_MarkInfo.getMarker();
                    m_reSelectPointerInfo = m_charselect.markReSelect(m_MarkInfo);

                    if (!isMarkinfo()) {
                        LogManager.error("markReSelect is False");
                        return false;
                    }

                    m_bPageFlip = false;
                    jniMarkClear(m_MarkInfo.getflowID(), m_MarkInfo.getFlowIndex(), m_MarkInfo.getStartOffset(),
                            m_MarkInfo.getEndOffset(), m_MarkInfo.getMarker(), m_MarkInfo.getPosition(),
                            m_MarkInfo.getMarkColorR(), m_MarkInfo.getMarkColorG(), m_MarkInfo.getMarkColorB());
                    b_markPress = false;
                    m_charselect.startCharSelect();
                    b_markPress = true;

                    if ((m_reSelectPointerInfo != null) && (jniGetStatus() == XE_STATUS_CHAR_SELECT)) {
                        // Presses at the saved start and then moves to the saved end, so the new
                        // selection covers the whole marker. The marker is stored as the
                        // re-selection target.
                        m_PointerInfo = jniMarkPointerPress(m_reSelectPointerInfo.getStart_x(),
                                m_reSelectPointerInfo.getStart_y());
                        m_PointerInfo = jniMarkReSelectMove(m_reSelectPointerInfo.getEnd_x(),
                                m_reSelectPointerInfo.getEnd_y());
                        m_reSelectMarkInfo = m_MarkInfo;
                        parentActivity.displayicon(true);
                        return true;
                    }
                }
            }

            boolean result = true;

            if (jniGetStatus() != XE_STATUS_CHAR_SELECT && mstartingCompletion) {
                LogManager.log("No CharSelect!");

                if (isBookOpened && !mIsPageEffect) {
                    if (touchManager.isLocked() || touchManager.isTapped()) {
                        LogManager.log(touchManager.isLocked() ? "Touch is locked." : "Touch is already tapped.");
                    } else {
                        LogManager.log("(" + event.getX() + ", " + event.getY() + ")");
                        touchManager.isDisplayedMenuFrame();
                        result = handled;
                    }
                }
            } else {
                result = handled;
            }

            LogManager.pop();
            return result;
        }

        LogManager.pop();
        return true;
    }

    @Override
    public boolean onMoved(MotionEvent event, MotionEvent downEvent) {
        LogManager.push("XmdfView#onMoved()");

        // Within the long-press timeout plus 200 ms, a movement shorter than the touch slop plus
        // 12 pixels is ignored. With a 500 ms timeout and a slop of 16, that is 700 ms and 28
        // pixels. The first selectable point seen during that time is still remembered.
        long elapsed = System.currentTimeMillis() - mPressedStartTime;
        long threshold = ViewConfiguration.getLongPressTimeout() + 200;
        boolean result = true;

        // 長押し判定中の小さな移動は無視します。
        if (elapsed < threshold) {
            ViewConfiguration configuration = ViewConfiguration.get(parentActivity.getApplicationContext());

            if ((int) Math.hypot((int) event.getX() - mPressedStartX, (int) event.getY() - mPressedStartY)
                    < configuration.getScaledTouchSlop() + 12) {
                LogManager.pop();

                if (!mLastDragChar) {
                    mLastDragCharX = (int) event.getX();
                    mLastDragCharY = (int) event.getY();

                    if (m_charselect.bCharSelect(true, mLastDragCharX, mLastDragCharY)) {
                        mLastDragChar = true;
                    }
                }

                return false;
            }
        }

        // Drags act only when the book is open and started, no auto-flip is running, the splash
        // has been shown and no marker is being re-selected; a manual flip counts even with
        // mIsPageEffect set.
        if (isBookOpened && (!mIsPageEffect || m_bPageFlip) && !m_bNowFlippingAnimation && mstartingCompletion
                && parentActivity.splashShowed && !mIsMarkReSelect) {
            if (touchManager.isLocked()) {
                LogManager.log("Touch is locked.");
            } else {
                LogManager.log("(" + downEvent.getX() + ", " + downEvent.getY() + ") => (" + event.getX() + ", "
                        + event.getY() + ")");
                // Locks touch while handling the move and unlocks at the end, so other handlers
                // back off during the work.
                touchManager.touchLock();

                if (!touchManager.isDisplayedMenuFrame() && (!mIsPageEffect || m_bPageFlip)) {
                    touchManager.startMove();

                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Moves the point into content coordinates when the page is centred.
                    if (isCustomSize) {
                        x -= (getViewWidth() - contentsWidth) / 2;
                        y -= (getViewHeight() - contentsHeight) / 2;
                    }

                    // Down point minus current point: positive when the finger moved left or up.
                    float diffX = downEvent.getX() - event.getX();
                    float diffY = downEvent.getY() - event.getY();
                    LogManager.log("diff_X = " + diffX);
                    LogManager.log("diff_Y = " + diffY);

                    if (jniGetStatus() != XE_STATUS_CHAR_SELECT) {
                        LogManager.log("No CharSelect!");
                        int dir = (moveDirDegree(event, downEvent) + 45) / 90 % 4;
                        LogManager.log("dir = " + dir);
                        int width = getViewWidth();

                        // When jniGetXmdfStringDir is true, a first move in dir 1 or 3 starts a
                        // selection instead of paging, at the remembered selectable point if one
                        // was found.
                        if (jniGetXmdfStringDir() && (dir == 1 || dir == 3) && mFirstOnMove) {
                            if (!parentActivity.isDisplayMenu() && mstartingCompletion) {
                                if (mLastDragChar) {
                                    x = mLastDragCharX;
                                    y = mLastDragCharY;
                                }

                                if (m_charselect.bCharSelect(true, x, y)) {
                                    m_MarkInfo = new MarkInfo();
                                    LogManager.log("CharSelect Press Start!");
                                    m_reSelectMarkInfo = null;
                                    b_markPress = false;
                                    m_charselect.startCharSelect();
                                    m_bPageFlip = false;
                                    b_markPress = true;
                                    m_PointerInfo = markPointerPress(x, y, 10);

                                    if (m_PointerInfo != null) {
                                        parentActivity.markerInfotextview(true, m_PointerInfo.getSelect_string());
                                        parentActivity.displayicon(true);
                                    } else {
                                        LogManager.log("m_PointerInfo is null.");
                                        if (jniGetStatus() == XE_STATUS_CHAR_SELECT) {
                                            clearselctmode();
                                        }
                                        parentActivity.displayicon(false);
                                    }
                                }
                            } else {
                                result = false;
                            }
                        } else if (!touchManager.isFrickWait() && !parentActivity.isDisplayMenu()) {
                            // Turns the drag into m_nFlipX for each of the four flip cases and
                            // clamps it to the page. With mLeftToRight and mRightFlipping both
                            // true, touch X 50 and current X 300 give 250.
                            if (m_bPageFlip) {
                                // フリップ位置を更新します。
                                if (mLeftToRight && mRightFlipping) {
                                    m_nFlipX = (int) event.getX() - m_nTouchX;
                                    if (m_nFlipX < 0) {
                                        m_nFlipX = 0;
                                    }
                                } else if (!mLeftToRight && mRightFlipping) {
                                    m_nFlipX = (isCustomSize ? contentsWidth : getViewWidth())
                                            - (m_nTouchX - (int) event.getX());
                                    if (m_nFlipX > getViewWidth()) {
                                        m_nFlipX = getViewWidth();
                                    }
                                } else if (mLeftToRight && !mRightFlipping) {
                                    m_nFlipX = (isCustomSize ? contentsWidth : getViewWidth())
                                            - ((int) event.getX() - m_nTouchX);
                                    if (m_nFlipX > getViewWidth()) {
                                        m_nFlipX = getViewWidth();
                                    }
                                } else {
                                    m_nFlipX = m_nTouchX - (int) event.getX();
                                    if (m_nFlipX < 0) {
                                        m_nFlipX = 0;
                                    }
                                }

                                // Only the first move of a flip decides whether to turn. At rate 0
                                // or 100 with no page that way, the flip is dropped.
                                if (m_bFlippingFirstMove) {
                                    boolean next = mRightFlipping ? mLeftToRight : !mLeftToRight;
                                    int rate = jniGetCurrentRate();
                                    LogManager.log("b_drawflip = false");
                                    LogManager.log("pos = " + rate);
                                    LogManager.log("bNext = " + next);

                                    if (rate == 0 && !jniCheckTurnPage(next)
                                            || rate == 100 && !jniCheckTurnPage(next)) {
                                        m_bPageFlip = false;
                                    } else {
                                        boolean cancel;

                                        // A drag that starts in the outer quarter and moves the
                                        // wrong way cancels the flip. For width 480 that is touch
                                        // X below 120 with diffX >= 0, or above 360 with diffX <=
                                        // 0.
                                        if (mLeftToRight && mRightFlipping && m_nTouchX < width / 4 && diffX >= 0.0f) {
                                            m_bPageFlip = false;
                                            mIsPageEffect = false;
                                            cancel = true;
                                        } else {
                                            cancel = false;
                                        }

                                        if (!mLeftToRight && mRightFlipping) {
                                            if (m_nTouchX > width / 4 * 3 && m_nTouchX <= width && diffX <= 0.0f) {
                                                m_bPageFlip = false;
                                                mIsPageEffect = false;
                                                cancel = true;
                                            }
                                        } else if (mLeftToRight && !mRightFlipping) {
                                            if (m_nTouchX < width / 4 && diffX >= 0.0f) {
                                                m_bPageFlip = false;
                                                mIsPageEffect = false;
                                                cancel = true;
                                            }
                                        } else {
                                            if (m_nTouchX > width / 4 * 3 && m_nTouchX <= width && diffX <= 0.0f) {
                                                m_bPageFlip = false;
                                                mIsPageEffect = false;
                                                cancel = true;
                                            }
                                        }

                                        // With m_bPageFlip still true, movePage turns the page
                                        // natively and returns early; the flip drawing then
                                        // follows the finger.
                                        if (!cancel && !movePage(true, next)) {
                                            m_bPageFlip = false;
                                        }
                                    }

                                    m_bFlippingFirstMove = false;
                                }

                                result = false;
                            } else if (jniGetXmdfStringDir() && (diffX > 10.0f || diffX < -10.0f)) {
                                if (dir == 2) {
                                    movePage(false, false);
                                } else if (dir == 0) {
                                    movePage(false, true);
                                } else {
                                    result = false;
                                }
                            } else if (!jniGetXmdfStringDir() && (diffY > 10.0f || diffY < -10.0f)) {
                                if (dir == 1) {
                                    movePage(false, false);
                                } else if (dir == 3) {
                                    movePage(false, true);
                                } else {
                                    result = false;
                                }
                            } else {
                                LogManager.log("Not Line move");
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else if (m_charselect.bCharSelect(true, x, y)) {
                        if (!parentActivity.b_StartPoint && !parentActivity.b_EndPoint) {
                            m_PointerInfo = jniMarkPointerMove(x, y);

                            if (m_PointerInfo != null) {
                                parentActivity.markerInfotextview(true, m_PointerInfo.getSelect_string());
                                parentActivity.displayicon(true);
                            } else {
                                LogManager.log("m_PointerInfo is null.");
                                if (jniGetStatus() == XE_STATUS_CHAR_SELECT) {
                                    clearselctmode();
                                }
                                parentActivity.displayicon(false);
                            }
                        } else {
                            if (parentActivity.b_StartPoint) {
                                LogManager.log("Change Start!");
                                m_PointerInfo = m_charselect.changeCharsel(true, x, y);

                                if (m_PointerInfo != null) {
                                    parentActivity.markerInfotextview(true, m_PointerInfo.getSelect_string());
                                    parentActivity.makericonupdate();
                                } else {
                                    LogManager.log("m_PointerInfo is null.");
                                    if (jniGetStatus() == XE_STATUS_CHAR_SELECT) {
                                        clearselctmode();
                                    }
                                    parentActivity.displayicon(false);
                                }
                            }

                            if (parentActivity.b_EndPoint) {
                                LogManager.log("Change End!");
                                m_PointerInfo = m_charselect.changeCharsel(false, x, y);

                                if (m_PointerInfo != null) {
                                    parentActivity.markerInfotextview(true, m_PointerInfo.getSelect_string());
                                    parentActivity.makericonupdate();
                                } else {
                                    LogManager.log("m_PointerInfo is null.");
                                    if (jniGetStatus() == XE_STATUS_CHAR_SELECT) {
                                        clearselctmode();
                                    }
                                    parentActivity.displayicon(false);
                                }
                            }
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }

                touchManager.touchUnlock();
            }
        }

        LogManager.pop();
        mFirstOnMove = false;
        return result;
    }

    @Override
    public boolean onPressed(MotionEvent event) {
        LogManager.push("XmdfView#onPressed()");

        // Records where and when the press began, for onMoved's long-press slop test.
        mPressedStartTime = System.currentTimeMillis();
        mPressedStartX = (int) event.getX();
        mPressedStartY = (int) event.getY();
        boolean result = true;
        mFirstOnMove = true;
        mLastDragChar = false;
        mLastDragCharX = (int) event.getX();
        mLastDragCharY = (int) event.getY();

        if (m_charselect.bCharSelect(true, mLastDragCharX, mLastDragCharY)) {
            mLastDragChar = true;
        }

        // 選択範囲のポインタに触れたかを判定します。
        if (onTouchPointer(event, parentActivity.StartPoint)) {
            parentActivity.b_StartPoint = true;
            parentActivity.displayTextSelectionMenu(false, false);
        } else if (onTouchPointer(event, parentActivity.EndPoint)) {
            parentActivity.b_EndPoint = true;
            parentActivity.displayTextSelectionMenu(false, false);
        }

        // Closes any open overlay first; the tap that follows is then swallowed.
        pressPagemove();

        if (jniGetStatus() != XE_STATUS_CHAR_SELECT) {
            if (isBookOpened && !mIsPageEffect && parentActivity.splashShowed && !m_bNowFlippingAnimation) {
                if (mstartingCompletion) {
                    // Each press outside selection starts with clean flick, move and tap state.
                    touchManager.clear();

                    if (touchManager.isLocked() || touchManager.isTapped()) {
                        LogManager.log(touchManager.isLocked() ? "Touch is locked." : "Touch is already tapped.");
                    } else {
                        LogManager.log("(" + event.getX() + ", " + event.getY() + ")");

                        if (!parentActivity.isDisplayMenu()) {
                            if (!parentActivity.getmaxbookmarkWarning()) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();

                                if (isCustomSize) {
                                    x -= (getViewWidth() - contentsWidth) / 2;
                                    y -= (getViewHeight() - contentsHeight) / 2;
                                }

                                // readAnimation runs only when jniPointerPress returns false,
                                // because of the short-circuit &&; a stored 0 then becomes 1.
                                if (!jniPointerPress(x, y)
                                        && (mAnimetype = DataManager.readAnimation(parentActivity)) == 0) {
                                    mAnimetype = 1;
                                }

                                LogManager.log(" call setMarkDraw. after jniPointerPress.");
                                setMarkDraw();
                            }
                        } else {
                            if (isBookMarkDisplay() && !parentActivity.isSearch()) {
                                parentActivity.bookmarkImage(true);
                            }

                            if (isMarkersDisplay()) {
                                if (!parentActivity.isSearch()) {
                                    parentActivity.displayCommentIcon(true);
                                }
                            } else {
                                parentActivity.displayCommentIcon(false);
                            }
                        }

                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } else {
            // A press in selection mode clears the selection, unless a handle is being dragged,
            // and swallows the coming tap.
            clearselct();
            mIsDissmissMenuOnRelease = true;

            if (isMarkersDisplay() && !parentActivity.isSearch()) {
                parentActivity.displayCommentIcon(true);
            }
        }

        // Any press that closed something puts the activity back in the normal state.
        if (mIsDissmissMenuOnRelease) {
            parentActivity.state = StateType.STATE_NONE;
        }

        LogManager.pop();
        return result;
    }

    @Override
    public boolean onReleased(MotionEvent event) {
        LogManager.push("XmdfView#onReleased()");

        boolean result = false;
        mIsMarkReSelect = false;

        // Read again on every release, so a changed animation setting takes effect on the next
        // gesture.
        if ((mAnimetype = DataManager.readAnimation(parentActivity)) == 0) {
            mAnimetype = 1;
        }

        LogManager.log("mAnimetype= " + mAnimetype);

        // An idle manual flip ends when the finger lifts.
        if (m_bPageFlip && !m_bNowFlippingAnimation && pageAnimeEvent == null) {
            m_bPageFlip = false;
        }

        if (isBookOpened && !mIsPageEffect && !m_bNowFlippingAnimation && parentActivity.splashShowed) {
            if (mstartingCompletion) {
                // A double tap on an image armed this. The release opens the zoom view over the
                // page, hides the indicator and icons, and unlocks the touch that onTapped locked.
                if (toScaleMode) {
                    // 画像を拡大表示します。
                    byte[] data = jniGetPointerImageData((int) event.getX(), (int) event.getY());

                    if (data != null) {
                        XmdfImageView imageView = new XmdfImageView(parentActivity, data, getViewWidth(), getViewHeight());

                        if (indicatorAnimeEvent != null) {
                            indicatorAnimeEvent.stop();
                        }

                        if (isBookMarkDisplay()) {
                            parentActivity.bookmarkImage(false);
                        }

                        parentActivity.displayCommentIcon(false);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        ((FrameLayout) parentActivity.findViewById(R.id.s_BitmapLayout)).addView(imageView, params);
                        parentActivity.isDisplayContentView = false;
                    }

                    toScaleMode = false;
                    touchManager.touchUnlock();
                } else if (!touchManager.isLocked() && !touchManager.isTapped()) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    if (isCustomSize) {
                        x -= (getViewWidth() - contentsWidth) / 2;
                        y -= (getViewHeight() - contentsHeight) / 2;
                    }

                    LogManager.log("(" + x + ", " + y + ")");

                    if (jniGetStatus() != XE_STATUS_CHAR_SELECT) {
                        LogManager.log("No CharSelect!");

                        // A release the native side accepts is marked as tapped, closes the menu
                        // and swallows the following onTapped.
                        if (jniPointerRelease(x, y)) {
                            touchManager.exeTap();
                            parentActivity.displayMenu(false);
                            mIsDissmissMenuOnRelease = true;
                            result = true;
                        }

                        LogManager.log(" call setMarkDraw. after jniPointerRelease.");
                        setMarkDraw();
                        mMarkedDate = Calendar.getInstance().getTime();
                    } else if (!parentActivity.isDisplayMenu()) {
                        LogManager.log("CharSelect Release Start!");
                        // Finishes selection at the release point; an all-zero empty result clears
                        // the selection as in onFrick.
                        m_PointerInfo = jniMarkPointerRelease(x, y);

                        if (m_PointerInfo != null) {
                            if (m_PointerInfo.getFlowIndex() == 0 && m_PointerInfo.getStartOffset() == 0
                                    && m_PointerInfo.getEndOffset() == 0 && m_PointerInfo.getSelect_string().equals("")) {
                                parentActivity.b_StartPoint = false;
                                parentActivity.b_EndPoint = false;
                                mIsFirstTouch = false;
                                parentActivity.displayTextSelectionMenu(false, false);
                                parentActivity.displayicon(false);
                                clearselctmode();
                                return true;
                            }

                            parentActivity.markerInfotextview(true, m_PointerInfo.getSelect_string());
                            mIsFirstTouch = true;
                            parentActivity.displayTextSelectionMenu(true, true);
                            parentActivity.b_StartPoint = false;
                            parentActivity.b_EndPoint = false;
                        } else {
                            LogManager.log("m_PointerInfo is null.");
                            if (jniGetStatus() == XE_STATUS_CHAR_SELECT) {
                                clearselctmode();
                            }
                            parentActivity.displayicon(false);
                        }
                    }
                } else {
                    LogManager.log(touchManager.isLocked() ? "Touch is locked." : "Touch is already tapped.");
                }
            }
        } else {
            result = true;
        }

        LogManager.pop();
        return result;
    }

    @Override
    public boolean onTapped(MotionEvent event, int tapCount) {
        LogManager.push("XmdfView#onTapped()");

        // A double tap on an image arms zoom and returns. A single tap is swallowed if a press
        // closed something; otherwise a tap in the middle opens the menu and a tap near either
        // side turns the page.
        int x = (int) event.getX();
        int y = (int) event.getY();
        LogManager.log("mIsDissmissMenuOnRelease =" + mIsDissmissMenuOnRelease);
        LogManager.log("this.mstartingCompletion =" + mstartingCompletion);

        boolean result = true;
        boolean imageTapped;

        // ダブルタップで画像の拡大表示モードにします。
        if (!parentActivity.isDisplayMenu() && jniPointerIsImage(x, y) && tapCount == 2) {
            toScaleMode = true;
            touchManager.touchLock();
            imageTapped = true;
        } else {
            imageTapped = false;
        }

        // The second tap of a double tap does nothing more and returns whether an image was hit.
        if (tapCount > 1) {
            return imageTapped;
        }

        if (mIsDissmissMenuOnRelease) {
            mIsDissmissMenuOnRelease = false;
            // The swallowed tap also clears the page effect flag, so the next gesture is not
            // blocked.
            mIsPageEffect = false;
        } else if (jniGetStatus() != XE_STATUS_CHAR_SELECT && mstartingCompletion) {
            if (isBookOpened && !mIsPageEffect && parentActivity.splashShowed) {
                if (touchManager.isLocked() || touchManager.isTapped()) {
                    LogManager.log(touchManager.isLocked() ? "Touch is locked." : "Touch is already tapped.");
                } else {
                    if (isCustomSize && !jniIsComicFlow()) {
                        x -= (getViewWidth() - contentsWidth) / 2;
                        y -= (getViewHeight() - contentsHeight) / 2;
                    }

                    LogManager.log("(" + x + ", " + y + ")");

                    if (!mIsPageEffect && !parentActivity.isDisplayMenu()) {
                        int tapWidth = parentActivity.perChangeWidth();
                        int dispWidth = parentActivity.currentDisplayWidth;
                        LogManager.log("XmdfView#onTapped() TapWidth  = " + tapWidth);
                        LogManager.log("XmdfView#onTapped() DispWidth = " + dispWidth);
                        LogManager.log("XmdfView#onTapped() x         = " + x);

                        // With a display width of 480 and a tap width of 96, x from 97 to 383
                        // opens the menu. x below 96 moves by mIsContentDirection, and x above 384
                        // moves the other way.
                        if (x < dispWidth - tapWidth && x > tapWidth) {
                            LogManager.log("XmdfView#onTapped() \u30bf\u30c3\u30d7\u30a8\u30ea\u30a2\u5916");
                            parentActivity.bookmarkImage(false);
                            parentActivity.displayCommentIcon(false);
                            parentActivity.displayMenu(true);
                            touchManager.setDisplayedMenuFrame();
                        }
                    }

                    // Side taps turn pages only for a tap without movement or a flick still inside
                    // its window.
                    if (!touchManager.isMoved() || touchManager.isFrickWait()) {
                        int tapWidth = parentActivity.perChangeWidth();
                        int dispWidth = parentActivity.currentDisplayWidth;

                        if (x < tapWidth) {
                            if (isBookOpened && !mIsPageEffect && !parentActivity.isDisplayMenu()) {
                                movePage(true, mIsContentDirection);
                            }
                        } else if (x > dispWidth - tapWidth && isBookOpened && !mIsPageEffect
                                && !parentActivity.isDisplayMenu()) {
                            movePage(true, !mIsContentDirection);
                        }
                    }

                    result = imageTapped;
                }
            }
        } else {
            result = imageTapped;
        }

        LogManager.pop();
        return result;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Outside selection: ACTION_UP turns forward with animation and closes the menu.
        // ACTION_MOVE moves one line along the dominant axis, using X when jniGetXmdfStringDir is
        // true and Y otherwise, where negative Y moves forward. Any other case returns true when
        // the book is closed or busy.
        if (jniGetStatus() != XE_STATUS_CHAR_SELECT) {
            if (isBookOpened && !mIsPageEffect && (instance != null)) {
                if (touchManager == null) {
                    return false;
                }

                touchManager.clear();

                if (touchManager.isDisplayedMenuFrame() || mIsPageEffect) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (movePage(true, true)) {
                        parentActivity.displayMenu(false);
                        return true;
                    }

                    return false;
                }

                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    return false;
                }

                if (jniGetXmdfStringDir()) {
                    if (Math.abs(event.getX()) > Math.abs(event.getY())) {
                        if (event.getX() > 0) {
                            movePage(false, true);
                            return true;
                        }

                        if (event.getX() < 0) {
                            movePage(false, false);
                            return true;
                        }
                    }

                    return false;
                }

                if (!(Math.abs(event.getY()) > Math.abs(event.getX()))) {
                    return false;
                }

                if (event.getY() < 0) {
                    movePage(false, true);
                    return true;
                }

                if (!(event.getY() > 0)) {
                    return false;
                }

                movePage(false, false);
            }

            return true;
        }

        return false;
    }

    public void pause() {
        LogManager.push("XmdfView#pause()");
        // Leaving the screen in selection mode clears the selection, menus and handles. It keeps
        // the comment input and display states and otherwise returns to the normal state.
        if (jniGetStatus() == XE_STATUS_CHAR_SELECT) {
            //文字選択ポップアップを非表示する
            parentActivity.displayTextSelectionMenu(false, false);
            //markericonを隠す
            parentActivity.displayicon(false);
            parentActivity.b_StartPoint = false;
            parentActivity.b_EndPoint = false;
            //マーカ選択状態をクリアする
            clearselctmode();
            //ステートを戻す
            if (parentActivity.state != StateType.STATE_INPUT_COMMENT
                    && parentActivity.state != StateType.STATE_DISPLAY_COMMENT) {
                parentActivity.state = StateType.STATE_NONE;
            }
        }
        LogManager.pop();
    }

    public void resume() {
        LogManager.push("XmdfView#resume()");

        // Clears the skip, effect and re-select flags before the redraw test. The redraw is
        // skipped while a flip or a selection start is running.
        bSkipDraw    = false;
        mIsPageEffect = false;
        mIsMarkReSelect = false;
        // 表示更新リクエストを行います。
        if (!m_bPageFlip && b_markPress && !m_bNowFlippingAnimation) {
            draw();
        }

        ResetContentPath();

        LogManager.pop();
        return;
    }

    /**
     * 書籍を開く、または表示を更新します。<br>
     */
    @Override
    public void run() {
        LogManager.push("XmdfView#run()");

        // With an open book it updates the window size and text layout or redraws. Otherwise it
        // initializes native code, opens the book at the synced position and updates the icons; a
        // failure makes the activity finish with mErrorType.
        ResetContentPath();

        if (isInitialized && isBookOpened) {
            // The view counts as full height when its height equals the activity's current display
            // height.
            boolean isView = (getViewHeight() == parentActivity.currentDisplayHeight) ? true : false;

            LogManager.log("viewHeight= " + getViewHeight() + " currentDisplayHeight=" + parentActivity.currentDisplayHeight);
            boolean isCurrentOrientation = (parentActivity.currentDisplayHeight == parentActivity.absDisplayHeight) ? true : false;

            boolean isOrientation = setting.orientation;

            // When the content fits only one way, that orientation is used in place of the
            // setting.
            if (!bOrientationVerticalEnabled || !bOrientationHorizontalEnabled) {
                isOrientation = bOrientationVerticalEnabled;
            }

            jniSetBuffer();

            if (bSkipResetting) {
                jniBookRedraw();
                LogManager.log(" call setMarkDraw. after jniBookRedraw.");
                setMarkDraw();
            } else {
                LogManager.log("setting.statusBar="+ setting.statusBar + ", isFullScreen=" + isView + ", setting.orientation=" + setting.orientation + ", isVertical=" + isCurrentOrientation);

                // Relayout runs only when the status bar setting no longer matches the view height
                // and the orientation still matches. In any other case the surface is just painted
                // black.
                if ((setting.statusBar != isView) && (isOrientation == isCurrentOrientation)) {
                    // Drawing is held off while the window rectangle changes, so no frame with the
                    // old size is shown.
                    bSkipDraw = true;

                    if (!isCustomSize) {
                        jniSetWindowRect(0, 0, getViewWidth(), getViewHeight());
                        LogManager.log(" call setMarkDraw. after jniSetWindowRect.");
                        setMarkDraw();
                    }

                    bSkipDraw = false;
                    setCharInfo();
                    setContentDirection();
                } else {
                    Canvas canvas = lockCanvas();

                    if (canvas != null) {
                        canvas.drawColor(0xFF000000);
                        unlockCanvas();
                    }
                }
            }

            bSkipResetting = false;
        } else {
            xmdfInitialize();

            if (isInitialized && !isBookOpened) {
                if (!isContinue) {
                    // Unless the reader continues from a saved point, drawing is held off during
                    // opening; jniJumpRate(0) then goes to the start.
                    bSkipDraw = true;
                }

                String path = contentsPath;

                BookmarkInfo info = SyncManager.loadSyncData(parentActivity, path);
                if (!SyncManager.mError) {
                    LastErrorManager.setLastError(1, 700, 0);
                    mErrorType = 3;
                    parentActivity.errorFinish(3);
                }
                if (info == null) {
                    LogManager.log("loadSyncData NULL");
                } else {
                    LogManager.error("XmdfView#run#open#isloadSyncData_flowID = " + info.flowID);
                    LogManager.error("XmdfView#run#open#isloadSyncData_offset = " + info.offset);
                    LogManager.error("XmdfView#run#open#isloadSyncData_rate   = " + info.rate);
                }
                // The synced position, when present, becomes the start point of jniBookOpen.
                isBookOpened = xmdfBookOpen(info);
                bSkipDraw = false;

                if (!isContinue && isBookOpened) {
                    jniJumpRate(0);
                    LogManager.log(" call setMarkDraw. after jniJumpRate.");
                    setMarkDraw();
                }
            }

            // A failed initialization or open records the error and finishes the activity with
            // mErrorType, which xmdfBookOpen or the sync check set.
            if (!isInitialized || !isBookOpened) {
                LastErrorManager.setLastError(1, 700, 1);
                parentActivity.errorFinish(mErrorType);
                LogManager.log("Finish ViewerActivity.");
            }

            setContentDirection();

            if (isBookMarkDisplay() && !parentActivity.isSearch()) {
                parentActivity.bookmarkImage(true);
            }

            if (isMarkersDisplay()) {
                if (!parentActivity.isSearch()) {
                    parentActivity.displayCommentIcon(true);
                }
            } else {
                parentActivity.displayCommentIcon(false);
            }

            parentActivity.endShowSplashMenu();
            // The deleted-marker notice is shown once and the flag is cleared.
            if (SyncManager.mMarkerDeleted) {
                parentActivity.showDialog2(3, null);
                SyncManager.mMarkerDeleted = false;
            }
        }

        LogManager.pop();
        return;
    }

    public boolean setCharInfo() {
        LogManager.push("XmdfView#setCharInfo()");

        // An empty font path is treated the same as a missing file.
        String fontPath = getFontFile();
        if ((fontPath == null) || (fontPath.length() == 0)) {
            fontPath = null;
        }

        DependManager.instance().setFont(fontPath);

        String  imagePath = null;
        boolean result;

        if (DataManager.publishBgImage(parentActivity, setting.bgImage,
                setting.orientation, getViewWidth(), getViewHeight())) {
            imagePath = DataManager.getPublishBgImagePath(parentActivity, setting.bgImage);
            LogManager.log("imagePath = " + imagePath);
        }

        // With setting.orientation false every margin gets 3 extra pixels, matching xmdfBookOpen.
        if (!setting.orientation) {
            LogManager.log("Landscape margine");
            result = jniSetCharInfo(setting.direction, setting.fontSize, setting.lineHeight,
                    setting.letterSpace, setting.topMargin + 3, setting.bottomMargin + 3,
                    setting.leftMargin + 3, setting.rightMargin + 3, fontPath, setting.ruby, setting.fgColor,
                    setting.bgColor, imagePath, 0);
        } else {
            result = jniSetCharInfo(setting.direction, setting.fontSize, setting.lineHeight,
                    setting.letterSpace, setting.topMargin, setting.bottomMargin,
                    setting.leftMargin, setting.rightMargin, fontPath, setting.ruby, setting.fgColor,
                    setting.bgColor, imagePath, 0);
        }
        // 表示更新リクエストを行います。
        LogManager.log(" call setMarkDraw. after jniSetCharInfo.");
        setMarkDraw();

        LogManager.pop();
        return result;
    }

    public void setContentDirection() {
        LogManager.push("XmdfView#setContentDirection()");

        loadSetting();
        // Settings are read again first, so the direction follows the stored setting.
        mIsContentDirection = jniGetContentDirection(setting.direction);

        LogManager.pop();
    }

    public void   setContentPath(String path) {
        contentsPath = path;
        return;
    }

    public void setDisplayedMenuFrame() {
        touchManager.setDisplayedMenuFrame();
    }

    public void setM_bPageFlip(boolean b_Pageflip) {
        m_bPageFlip = b_Pageflip;
        return;
    }

    public void setMarkDraw(){
        LogManager.push("XmdfView#setMarkDraw()");
        // Clears every native mark, then draws each saved marker of the head flow that overlaps
        // the page. A marker overlaps when its start or end lies in the page range, or the page's
        // head or tail lies inside the marker. Page 100 to 200 matches markers 50 to 150 and 50 to
        // 300.
        MarkerFileStream markerStream = new MarkerFileStream(contentsPath);
        markerStream.loadMarkers(contentsPath);
        //ページの変化したときに、全てのマーカーをクリアする
        BookmarkInfo head = jniheadPageBookmark();
        BookmarkInfo Tail = jniendPageBookmark();
        jniAllMarkClear();
        if ((head != null) && (Tail != null)) {
            LogManager.log("nowheadPageInfo.flowIndex =" + head.flowIndex);
            LogManager.log("nowheadPageInfo.offset =" + head.offset);
            LogManager.log("nowendPageInfo.offset =" + Tail.offset);
            for (int j = 0 ; j < markerStream.MarkerCount(); j ++) {
                MarkInfo markerInfo = markerStream.getMarker(j);
                if ((head.flowIndex == markerInfo.getFlowIndex())
                        && (((head.offset <= markerInfo.getStartOffset()) && (markerInfo.getStartOffset() <= Tail.offset))
                            || ((head.offset <= markerInfo.getEndOffset()) && (markerInfo.getEndOffset() <= Tail.offset))
                                || ((head.offset >= markerInfo.getStartOffset()) && (head.offset <= markerInfo.getEndOffset()))
                                    || ((Tail.offset >= markerInfo.getStartOffset()) && (Tail.offset <= markerInfo.getEndOffset())))) {
                    setmarkcolor(markerInfo.getMarkColorR(), markerInfo.getMarkColorG(), markerInfo.getMarkColorB());
                    createmarkdraw(markerInfo.getFlowIndex(), markerInfo.getStartOffset(), markerInfo.getEndOffset());
                }
            }
        }
        //マーカーを画面に更新する
        jniMarkRedraw();
        // The comment icon is shown only when idle: normal state, no effect or flip, no search.
        if ((parentActivity != null) && isMarkersDisplay() && (parentActivity.state == StateType.STATE_NONE)
                && !mIsPageEffect && !m_bPageFlip && !m_bNowFlippingAnimation && !parentActivity.isSearch()) {
                parentActivity.displayCommentIcon(true);
        }

        LogManager.pop();
    }

    public void setShopID(String shopID) {
        this.shopID = shopID;
    }

    public void setmarkcolor(int r, int g, int b) {
        LogManager.push("XmdfView#setmarkcolor()");

        jniSetmarkColor(r, g, b);

        LogManager.pop();
        return;
    }

    public void soundControlCallback(String filePath, int size, int command) {
        LogManager.push("XmdfView#soundControlCallback(\"" + filePath + ", " + size + " ," + command + "\")");

        // Commands 0, 4 and 5 queue a load of one sound. A pending event for another file is not
        // removed, so in that case no new event is made. 1 stops one sound, or all of them when
        // filePath is null and size is 0; 6 stops the sound saved in bgmName; 7 deletes all
        // sounds.
        switch (command) {
            case 0:
            case 4:
            case 5: {
                if (soundPlayEvent != null) {
                    soundPlayEvent.destroy(filePath);
                }

                if (soundPlayEvent == null) {
                    soundPlayEvent = new SoundPlayEvent(filePath, size, command);
                }

                break;
            }

            case 1: {
                if (soundPlayEvent != null) {
                    soundPlayEvent.destroy(filePath);
                }

                if (filePath == null) {
                    if (size == 0) {
                        mediaController.stopSoundAll();
                        mediaController.deleteSoundAll();
                    }
                } else {
                    mediaController.stopSound(filePath);
                    mediaController.deleteSound(filePath);
                }

                break;
            }

            case 6: {
                if (soundPlayEvent != null) {
                    soundPlayEvent.destroy(filePath);
                }

                if (bgmName != null) {
                    mediaController.stopSound(bgmName);
                    mediaController.deleteSound(bgmName);
                    bgmName = null;
                }

                break;
            }

            case 7: {
                if (soundPlayEvent != null) {
                    soundPlayEvent.destroy(null);
                }

                mediaController.deleteSoundAll();
                break;
            }
        }

        LogManager.pop();
        return;
    }

    @Override
    public void start() {
        super.start();
        return;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Passes the new display size to DependManager and registers buffer 0 with native code. It
        // then schedules run 50 ms later, removing earlier posts so a burst of changes runs only
        // once.
        LogManager.push("XmdfView#surfaceChanged()");

        LogManager.error("width(" + width + ") " + "height(" + height + ") " + "format(" + format + ")");

        super.surfaceChanged(holder, format, width, height);

        // ディスプレイサイズをセットします。
        DependManager.instance().setDispSize(getViewWidth(), getViewHeight());

        // 描画バッファをセットします。
        jniInitializeObject(getBuffer(0), this);

        // 表示更新リクエストを行います。
        this.removeCallbacks(this);
        this.postDelayed(this, 50);

        LogManager.pop();
        return;
    }

    @Override
    public void suspend() {
        // Clears flip flags and removes every runnable this view may have posted. The indicator is
        // also stopped and dropped, so resume builds a new one.
        super.suspend();
        m_bPageFlip            = false;
        m_bNowFlippingAnimation = false;

        this.removeCallbacks(this);

        if (touchManager != null) {
            this.removeCallbacks(touchManager);
        }

        if (indicatorAnimeEvent != null) {
            this.removeCallbacks(indicatorAnimeEvent);
            indicatorAnimeEvent.stop();
            indicatorAnimeEvent = null;
        }

        if (indicatorCallback != null) {
            this.removeCallbacks(indicatorCallback);
        }

        if (soundPlayEvent != null) {
            this.removeCallbacks(soundPlayEvent);
        }

        if (moviePlayEvent != null) {
            this.removeCallbacks(moviePlayEvent);
        }

        if (backlightControlEvent != null) {
            this.removeCallbacks(backlightControlEvent);
        }

        return;
    }

    public void telCallback(String src) {
        // Drops the first four characters of src and passes the rest to the activity; a shorter
        // src throws StringIndexOutOfBoundsException.
        String tel = src.substring(4);

        parentActivity.tellTo(tel);
        return;
    }

    public void urlCallback(String src) {
        String url    = src;
        String relase = Build.VERSION.RELEASE;

        // Only on release "1.6", a trailing NUL character is removed from URLs longer than two
        // characters.
        if ("1.6".equals(relase) && (url != null) && (url.length() > 2) && (url.charAt(url.length() - 1) == '\0')) {
            url = url.substring(0, url.length() - 1);
            LogManager.log("strUrl = " + url);
        }

        LogManager.log("version sdk = " + Build.VERSION.SDK + " release = " + relase);
        parentActivity.webTo(url);
        return;
    }

    public void vibrationControlCallback(int count, boolean isOn) {
        if (isOn) {
            parentActivity.vibration(count);
        } else {
            parentActivity.stopVibration();
        }

        return;
    }

    public boolean xmdfBookOpen(BookmarkInfo info) {
        int err = 0;

        LogManager.push("XmdfView#xmdfBookOpen()");

        String filePath = contentsPath;
        boolean result  = true;

        // bookInfo is created only by bookInfoCallback, so a null value after this call means the
        // book could not be read.
        xmdfGetSimpleBookInfo();

        if (bookInfo == null) {
            LastErrorManager.setLastError(1, 700, 5);
            LogManager.error("Can't get SimpleBookInfo.");
            mErrorType = 1;
            result     = false;
        } else if (bOrientationVerticalEnabled || bOrientationHorizontalEnabled) {
            // Reads the bookmark file for this book before opening.
            new sBookmark(filePath).loadBookmarks(filePath);

            String fontPath = getFontFile();
            if ((fontPath == null) || (fontPath.length() == 0)) {
                fontPath = null;
            }

            DependManager.instance().setFont(fontPath);
            PreviewHolder.setFont(fontPath);

            String  imagePath = null;

            if (DataManager.publishBgImage(parentActivity, setting.bgImage,
                    setting.orientation, getViewWidth(), getViewHeight())) {
                imagePath = DataManager.getPublishBgImagePath(parentActivity, setting.bgImage);
            }

            LogManager.log("imagePath = " + imagePath);

            int flowID         = 0;
            int abso_Offset    = 0;
            int secDirStartPos = 0;
            int secClipping    = 0;

            // 同期データから開始位置を設定します。
            if (info!=null){
                flowID = (int)info.flowID;
                abso_Offset = (int)info.offset;
                secDirStartPos = info.secDirStartPos;
                secClipping = info.secClippingOffset;
            }
            LogManager.log("filePath = " + filePath);

            // The only difference between the two calls is 3 extra pixels per margin when
            // setting.orientation is false; the error codes for the two cases also differ.
            if (setting.orientation) {
                err = jniBookOpen(filePath, 0, 0, isCustomSize ? contentsWidth
                        : getViewWidth(), isCustomSize ? contentsHeight : getViewHeight(),
                        setting.direction, setting.fontSize, setting.lineHeight,
                        setting.letterSpace, setting.topMargin, setting.bottomMargin,
                        setting.leftMargin, setting.rightMargin, fontPath, setting.ruby,
                        setting.fgColor, setting.bgColor, imagePath, flowID,
                        abso_Offset, secDirStartPos, secClipping, 0);
                // jniBookOpen returns 0 on success; any other code is kept in mErrorType for the
                // finish message.
                mErrorType = err;
                if (err != 0) {
                    LastErrorManager.setLastError(0, 700, 8, err);
                    LogManager.error("OpenBook command is failed.\u3000Error Type " + mErrorType + ".");
                    result = false;
                }
            } else {
                err = jniBookOpen(filePath, 0, 0, isCustomSize ? contentsWidth
                        : getViewWidth(), isCustomSize ? contentsHeight : getViewHeight(),
                        setting.direction, setting.fontSize, setting.lineHeight,
                        setting.letterSpace, setting.topMargin + 3, setting.bottomMargin + 3,
                        setting.leftMargin+ 3, setting.rightMargin + 3, fontPath, setting.ruby,
                        setting.fgColor, setting.bgColor, imagePath, flowID,
                        abso_Offset, secDirStartPos, secClipping, 0);
                mErrorType = err;
                if (err != 0) {
                    LastErrorManager.setLastError(0, 700, 7, err);
                    LogManager.error("OpenBook command is failed.\u3000Error Type " + mErrorType + ".");
                    result = false;
                }
            }

            // 表示更新リクエストを行います。
            LogManager.log(" call setMarkDraw. after jniBookOpen.");
            setMarkDraw();
        } else {
            LastErrorManager.setLastError(1, 700, 6);
            LogManager.error("Can't open contents.(content draw size > display size.");
            mErrorType = 2;
            result     = false;
        }

        LogManager.pop();
        return result;
    }

    public void xmdfFinalize() {
        LogManager.push("XmdfView#xmdfFinalize()");

        // Finalizes only after a successful xmdfInitialize; the flag is cleared either way.
        if (isInitialized) {
            jniFinalize();
            jniFinalizeAll();
        }

        isInitialized = false;
        LogManager.pop();
        return;
    }

    public void xmdfGetSimpleBookInfo() {
        if (bookInfo == null) {
            jniGetSimpleBookinfo(contentsPath);
        }

        return;
    }

    public boolean xmdfInitialize() {
        LogManager.push("XmdfView#xmdfInitialize()");

        // Runs jniInitializeAll and then jniInitialize once; a failure in either records the error
        // and leaves isInitialized false, so the next call tries again.
        boolean result = true;

        if (!isInitialized) {
            try {
                if (!jniInitializeAll()) {
                    throw new Throwable("Xmdf InitializeAll is failed.");
                }

                if (!jniInitialize()) {
                    throw new Throwable("Xmdf initialize is failed.");
                }
            } catch (Throwable e) {
                LastErrorManager.setLastError(1, 700, 4);
                LogManager.error("error : " + e);
                result = false;
            }
        }

        isInitialized = result;
        LogManager.pop();
        return result;
    }

    public boolean setContentDirection(boolean vertical) {
        // Sets the reading direction directly and returns the value just stored.
        mIsContentDirection = vertical;
        return mIsContentDirection;
    }

    /*
     * 以下はNDKのメソッドです。
     */

    /** 
     * jniAllMarkClearをコールします。<br>
     * 表示中の全てのマーカをクリアします。<br>
     */
    public static native boolean jniAllMarkClear();

    /** 
     * jniClearcharselをコールします。<br>
     * 文字選択中の表示をクリアします。<br>
     */
    public static native boolean jniClearcharsel();

    public static native boolean jniMarkClear(long flag_ID, long nFlowIndex, long nStartOffset, long nEndOffset, String str,
            long nCharacterCount, int nRGB_R, int nRGB_G, int nRGB_B);

    public native boolean jniActiveStatus();

    public native BookmarkInfo jniBookClose();

    /**
     * Opens the book and lays it out in the given rectangle with the given text settings, starting
     * at the given flow and offset. It returns 0 on success, otherwise an error code.
     */
    public native int jniBookOpen(String path, int left, int top, int right, int bottom,
    		boolean direction, int font_size, int line_space, int letter_space, int margin_top,
    		int margin_bottom, int margin_left, int margin_right, String fontName,
    		boolean ruby, int frong_color, int bg_color, String bg_imagePath, 
    		int startFlowID, int startAbsoluteOffset, int secDirStartPos, int secClippingOffset, int secFlags);

    public native boolean jniBookPause();

    public native boolean jniBookRedraw();

    public native boolean jniBookResume();

    public native boolean jniCheckSearchEnable();

    /**
     * Queried before each turn; movePage and onMoved turn only when it returns true.
     */
    public native boolean jniCheckTurnPage(boolean next);

    /** 
     * jniCreateMarkdrawをコールします。<br>
     * 指定された範囲のマーカを描画します。<br>
     * @param start_flow 表示するマーカのFlowIndex
     * @param start_offset 表示するマーカの開始オフセット
     * @param end_offset 表示するマーカの終了オフセット
     */
    public native boolean jniCreateMarkdraw(long start_flow, long start_offset, long end_offset);

    public native boolean jniFinalize();

    public native boolean jniFinalizeAll();

    public native int jniGetBookmarkRate(long nFlowID, long nAbso_offset);

    public native boolean jniGetCharInfo();

    /**
     * jniGetContentDirectionをコールします。<br>
     * 読み進み方向を取得します。<br>
     * @param vertical
     *            trueにて、縦読み。<br>
     *            falseにて、横読み。<br>
     * @return ture or false = 縦 or 横<br>
     */
    public native boolean jniGetContentDirection(boolean vertical);

    public native byte[] jniGetContentsResource(String path, int size);

    /** 
     * jniGetCurrentRateをコールします。<br>
     * 現在のレートを取得します。<br>
     * @return 
     * 0 〜 100 現在のレート<br>
     */
    public native int jniGetCurrentRate();

    /**
     * jniGetDisplayStatusをコールします。<br>
     * 表示状態を取得します。<br>
     */
    public native int jniGetDisplayStatus();

    public native CustomRect jniGetMarkRect(long flag_ID, long nFlowIndex, long nStartOffset, long nFinishOffset,
            String str, long nCharacterCount, int nRGB_R, int nRGB_G, int nRGB_B);

    public native boolean jniGetMenuEnableItem();

    public native byte[] jniGetPointerImageData(int x, int y);

    public native boolean jniGetSimpleBookinfo(String path);

    /** 
     * jniGetStatusをコールします。<br>
     * 文字選択状態をチェックします。<br>
     * @return 
     * XE_STATUS_CHAR_SELECT(=6) 文字選択状態<br>
     */
    public native int jniGetStatus();

    public native boolean jniGetXmdfStringDir();

    public native boolean jniHasIndex();

    public native boolean jniHistoryBack();

    public native boolean jniHistoryBackEnable();

    public native boolean jniHistoryForward();

    public native boolean jniHistoryForwardEnable();

    public native boolean jniInitialize();

    public native boolean jniInitializeAll();

    /**
     * jniInitializeObjectをコールします。<br>
     * 描画バッファと表示用のViewをセットします。<br>
     * @param buffer ScreenBufferのインスタンス
     * @param parent XmdfViewのインスタンス
     */
    public native void jniInitializeObject(ScreenBuffer buffer, XmdfView parent);

    public native boolean jniIsComicFlow();

    public native boolean jniIsOnMask(int x, int y);

    public native boolean jniJumpRate(int nRate);

    public native MarkInfo jniMarkCreate(long nFlowIndex, long nStartOffset, long nEndOffset);

    public native PointerInfo jniMarkPointerMove(int x, int y);

    public native PointerInfo jniMarkPointerPress(int x, int y);

    public native PointerInfo jniMarkPointerRelease(int x, int y);

    public native PointerInfo jniMarkReSelectMove(int x, int y);

    /** 
     * jniMarkRedrawをコールします。<br>
     * マーカの再表示を行います。<br>
     */
    public native int jniMarkRedraw();

    public native boolean jniMoveLine(boolean next, boolean reverse);

    public native boolean jniPointerIsImage(int x, int y);

    public native boolean jniPointerMove(int x, int y);

    public native boolean jniPointerPress(int x, int y);

    public native boolean jniPointerRelease(int x, int y);

    public native boolean jniRateJumpHistory();

    public native void jniReleaseObject();

    public native boolean jniSearchBody(String str, boolean next, boolean match);

    public native boolean jniSearchEnd();

    public native boolean jniSetBuffer();

    public native boolean jniSetCharInfo(boolean direction, int font_size, int line_space, int letter_space, int margin_top, int margin_bottom,
    		int margin_left, int margin_right, String fontName, boolean ruby,
    		int frong_color, int bg_color, String bg_imagePath, int viewer_mode);

    public native boolean jniSetWindowRect(int left, int top, int right, int bottom);

    /** 
     * jniSetmarkColorをコールします。<br>
     * 反転時のマーカ色を設定します。<br>
     * @param r, g, b RGB値
     * @return trueにて、正常に設定された。<br>
     * falseにて、正常に設定されなかった。<br>
     */
    public native boolean jniSetmarkColor(int r, int g, int b);

    public native boolean jniStopDecode();

    public native boolean jniTurnPage(boolean next, boolean reverse);

    /**
     * Tail and head of the shown page as flow, flow index and offset. Bookmark, marker and
     * deletion checks compare saved entries against this range and skip it when either end is
     * null.
     */
    public native BookmarkInfo jniendPageBookmark();

    public native BookmarkInfo jniheadPageBookmark();

    /**
     * Tracks one gesture. startMove opens a 200 ms flick window, after which run closes it;
     * isFrickWait() is true only while moving inside that window. exeTap returns true only for the
     * first tap after clear, and the lock flags keep handlers from running over each other.
     */
    public class TouchManager implements Runnable {
        private static final long FRICK_WAIT_TIME = 200L;
        private boolean touchLock;
        private boolean isFrickWait           = false;
        private boolean isMoving              = false;
        private boolean isDisplayedMenuFrame  = false;
        private boolean isTapped              = false;

        /**
         * Also cancels a pending end-of-window run, so a new gesture does not inherit an old
         * timer.
         */
        public void clear() {
            XmdfView.this.removeCallbacks(this);
            isFrickWait          = false;
            isMoving             = false;
            isDisplayedMenuFrame = false;
            isTapped             = false;
        }

        public boolean exeTap() {
            boolean result = !isTapped;
            isTapped = true;
            return result;
        }

        public boolean isDisplayedMenuFrame() {
            return isDisplayedMenuFrame;
        }

        public boolean isFrickWait() {
            return isFrickWait && isMoving;
        }

        public boolean isLocked() {
            return touchLock;
        }

        public boolean isMoved() {
            return isMoving;
        }

        public boolean isTapped() {
            return isTapped;
        }

        @Override
        public void run() {
            XmdfView.this.removeCallbacks(this);
            isFrickWait = false;
        }

        public void setDisplayedMenuFrame() {
            isDisplayedMenuFrame = true;
        }

        public void startMove() {
            // Starts the window only once per gesture, and not after the menu frame has opened.
            if (!isMoving && !isDisplayedMenuFrame) {
                isMoving    = true;
                isFrickWait = true;
                XmdfView.this.postDelayed(this, FRICK_WAIT_TIME);
            }
        }

        public void touchLock() {
            touchLock = true;
        }

        public void touchUnlock() {
            touchLock = false;
        }
    }

    /**
     * Posted through indicatorCallback(); each run asks native code for the current character
     * info.
     */
    public class CharInfoCallback implements Runnable {
        @Override
        public void run() {
            jniGetCharInfo();
            return;
        }
    }

    /**
     * Posts itself as soon as it is built. When run it loads the bytes of the named resource and
     * plays them: command 0 plays once, while 4 and 5 also make the sound the background music,
     * with the play flag true only for 5. Either way it clears soundPlayEvent afterwards.
     */
    public class SoundPlayEvent implements Runnable {
        private String name;
        private int    fileSize;
        private int    command;

        public SoundPlayEvent(String soundName, int size, int comm) {
            name     = soundName;
            fileSize = size;
            command  = comm;
            XmdfView.this.postDelayed(this, 0);
            return;
        }

        public void destroy(String soundName) {
            // A null name matches any pending sound; otherwise the name must be equal.
            if ((soundName == null) || soundName.equals(name)) {
                XmdfView.this.removeCallbacks(this);

                if (this == soundPlayEvent) {
                    soundPlayEvent = null;
                }
            }

            return;
        }

        @Override
        public void run() {
            LogManager.push("SoundPlayEvent#run(\"" + name + "\", " + fileSize + " ," + command + ")");

            byte[] data = jniGetContentsResource(name, fileSize);

            if (data != null) {
                mediaController.addSound(name, data);

                if (command == 0) {
                    mediaController.playSound(name, false);
                } else if ((command == 4) || (command == 5)) {
                    mediaController.playSound(name, (command == 5) ? true : false);
                    bgmName = name;
                }
            }

            if (this == soundPlayEvent) {
                soundPlayEvent = null;
            }

            LogManager.pop();
            return;
        }
    }

    /**
     * Posts itself 1 ms after construction. When run it writes the movie bytes to a file, swaps a
     * VideoView into the activity, hides the indicator and starts playback, then clears
     * moviePlayEvent.
     */
    public class MoviePlayEvent implements Runnable {
        private String name;
        private int    fileSize;

        public MoviePlayEvent(String movieName, int size) {
            name     = movieName;
            fileSize = size;
            XmdfView.this.postDelayed(this, 1);
            return;
        }

        @Override
        public void run() {
            byte[] data = jniGetContentsResource(name, fileSize);

            if (data != null) {
                if (mediaController.addMovieFile(name, data)) {
                    String movieFileName = mediaController.getMovieFilePath(name);
                    VideoView view = new VideoView(parentActivity);
                    view.setOnErrorListener(parentActivity);
                    view.setOnCompletionListener(parentActivity);
                    view.setTag("TMP_MOV_DATA:" + name);
                    parentActivity.changeView(view);

                    if (indicatorAnimeEvent != null) {
                        indicatorAnimeEvent.stop();
                    }

                    view.setVideoPath(movieFileName);
                    view.start();
                }
            }

            if (this == moviePlayEvent) {
                moviePlayEvent = null;
            }

            return;
        }
    }

    /**
     * Shows the reading position as a 30 x 5 bar at the bottom of the view. The bar stays solid
     * for about 30 frames of 33 ms and then fades over the last 10; at count 35 the alpha is (40 -
     * 35) * 255 / 10 = 127.
     */
    public class IndicatorAnimationEvent implements Runnable {
        private final int ANIMATION_COUNT    = 40;
        private final int ANIMATION_INTERVAL = 33;
        private final int INDICATOR_WIDTH    = 30;
        private final int INDICATOR_HEIGHT   = 5;

        private View      view;
        private int       count;

        public IndicatorAnimationEvent() {
            LogManager.push("XmdfView.IndicatorAnimationEvent#IndicatorAnimationEvent()");
            view = parentActivity.findViewById(R.id.s_Indicator);
            // The color has no alpha byte, so the bar starts out hidden.
            view.setBackgroundColor(0x808080);
            count = 0;
            LogManager.pop();
            return;
        }

        @Override
        public void run() {
            count++;
            int color = 0x808080;

            if (count < ANIMATION_COUNT) {
                // 終盤はフェードアウトさせます。
                if (count > ANIMATION_COUNT - 10) {
                    int alpha = (ANIMATION_COUNT - count) * 255 / 10;

                    if (alpha < 0) {
                        alpha = 0;
                    } else if (alpha > 255) {
                        alpha = 255;
                    }

                    color = 0x00808080 | (alpha << 24);
                } else {
                    color = 0xFF808080;
                }

                XmdfView.this.postDelayed(this, ANIMATION_INTERVAL);
            }

            view.setBackgroundColor(color);
            return;
        }

        // Indicatorの再生を行います。
        public void start(int per, boolean bTate) {
            LogManager.push("XmdfView.IndicatorAnimationEvent#start()");

            LogManager.log("per=" + per + " bTate=" + bTate);

            XmdfView.this.removeCallbacks(this);

            int w = getViewWidth();
            int h = getViewHeight();
            view.setBackgroundColor(0xFF808080);

            if (mIsContentDirection) {
                // The bar's position follows the rate, mirrored by direction. For width 480 and
                // rate 30, mIsContentDirection true gives left 70 * 450 / 100 = 315; false gives
                // 480 - (315 + 30) = 135.
                int left    = (100 - per) * (w - INDICATOR_WIDTH) / 100;
                int right   = left + INDICATOR_WIDTH;
                int top     = h - INDICATOR_HEIGHT;
                int bottom  = h;

                view.layout(left, top, right, bottom);
            } else {
                int left   = w - ((100 - per) * (w - INDICATOR_WIDTH) / 100 + INDICATOR_WIDTH);
                int right  = left + INDICATOR_WIDTH;
                int top    = h - INDICATOR_HEIGHT;
                int bottom = h;
                view.layout(left, top, right, bottom);
            }

            count = 0;

            XmdfView.this.postDelayed(this, ANIMATION_INTERVAL);
            LogManager.pop();
            return;
        }

        // Indicatorの再生を中断します。
        public void stop() {
            XmdfView.this.removeCallbacks(this);
            // Setting count to the limit means a run already in progress hides the bar and does
            // not post again.
            count = ANIMATION_COUNT;
            view.setBackgroundColor(0x808080);
            return;
        }
    }

    /**
     * Blinks the screen: dims to 0.5 for extinctionTime, then lights to 1.0 for lightingTime, for
     * repeatCount cycles. With repeat 1 it dims once, lights, dims again, then lights and destroys
     * itself.
     */
    public class BacklightControlEvent implements Runnable {
        int     lightingTime;
        int     extinctionTime;
        int     repeatCount;
        boolean isLighting;

        public BacklightControlEvent(int lighting, int extinction, int repeat) {
            lightingTime    = lighting;
            extinctionTime  = extinction;
            repeatCount     = repeat;
            isLighting      = false;

            XmdfView.this.postDelayed(this, extinctionTime);
            return;
        }

        public void destroy() {
            XmdfView.this.removeCallbacks(this);
            parentActivity.setBrightness(1.0f);
            return;
        }

        @Override
        public void run() {
            isLighting = !isLighting;

            if (isLighting) {
                parentActivity.setBrightness(1.0f);

                // The count is checked in the lit phase, so the sequence always ends at full
                // brightness.
                if (repeatCount <= 0) {
                    destroy();
                } else {
                    XmdfView.this.postDelayed(this, lightingTime);
                }
            } else {
                repeatCount--;
                parentActivity.setBrightness(0.5f);
                XmdfView.this.postDelayed(this, extinctionTime);
            }

            return;
        }
    }

    public class BookInfo {
        public String title     = null;
        public String author    = null;
        public String publisher = null;
    }

    /**
     * Redraws the view ANIME_COUNT times, ANIME_INTERVAL ms apart; each run calls draw and posts
     * itself again until the count is reached.
     */
    public class PageAnimationEvent implements Runnable {
        public static final int  ANIME_COUNT    = 10;
        public static final long ANIME_INTERVAL = 33;
        private int              animeCount     = 0;
        private boolean          isNext;

        public PageAnimationEvent(boolean next) {
            isNext = next;
        }

        public int animeCount() {
            return animeCount;
        }

        public boolean isNext() {
            return isNext;
        }

        @Override
        public void run() {
            // カウンタをアップします。
            animeCount++;

            // 表示を行います。
            draw();
            LogManager.log("PageAnimationEvent draw");

            if (animeCount < ANIME_COUNT) {
                XmdfView.this.postDelayed(this, ANIME_INTERVAL);
            }

            LogManager.pop();
            return;
        }
    }
}
