/*
 * Shows one book page bitmap, or a two-page spread, in an ImageView positioned only by matrices,
 * and turns touches into panning, pinch and double-tap zoom, inertial scrolling, taps on link
 * regions, bookmark toggles and page turns. What is drawn is always baseMatrix followed by
 * supplementMatrix, rebuilt by getImageViewMatrix; zoom and scroll code edits supplementMatrix,
 * clamps it into view and pushes it to the view with applyImageMatrix. Each event reaches the
 * OnTouchListener first, which feeds the GestureDetector for flings and double taps, and then
 * onTouchEvent, which handles pinches, drags and taps. A tap with no movement runs handleTap after
 * a 170 ms delay, and handleTap and onDoubleTap share the doubleTapHandled flag. Page turns go
 * through canMove and turnPage to the activity's CustomViewPager, or, when canMove refuses, a
 * FlingRunnable animates the translation instead; most side effects go to viewerListener cast to
 * PageViewActivity.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

import java.util.Iterator;
import java.util.List;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.activity.LoadBookTask;
import jp.co.seldevex.dnpiv.activity.ApplyBookTask;
import jp.co.seldevex.dnpiv.view.viewpager.CustomViewPager;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBaseLink;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifHyperLink;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifInvalidLink;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifMovieView;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageId;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageLink;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPath;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPopUpView;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifRect;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifSounds;

import unnamed.TapAreaController;
import unnamed.LinkType;
import unnamed.DeviceLayoutInfo;
import unnamed.TapRange;
import unnamed.ZoomRunnable;
import unnamed.MoveDirection;
import unnamed.PageViewHelper;
import unnamed.LinkAreaUtils;
import unnamed.LinkTarget;
import unnamed.Size;
import unnamed.ReaderSettings;
import unnamed.FloatSize;
import unnamed.PageData;
import unnamed.StringUtils;
import unnamed.PageAdapter;
import unnamed.PageViewListener;
import unnamed.DirectionUtils;

/**
 * 書籍ページViewの実装.
 */
public class PageView extends ImageView implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /** 「なし」を意味する定数. */
    public static final int NONE = 0;

    /** 基準となる表示Matrix. */
    public final Matrix baseMatrix = new Matrix();
    /** 拡大・移動の補正用Matrix. */
    public final Matrix supplementMatrix = new Matrix();
    /** 表示に用いる合成Matrix. */
    public final Matrix displayMatrix = new Matrix();
    /** ページデータ. */
    public PageData pageData = null;
    /** 書籍メタデータ. */
    public DifBookMeta bookMeta = null;
    /** 表示モード. */
    public int displayMode = 1;
    /** 見開きページ表示可否. */
    public boolean spreadEnabled = true;
    /** View の領域サイズ. */
    public Size viewSize = new Size();
    /** Zoom 倍率（0:等倍表示時の倍率、1:拡大時の倍率）. */
    public final float[] zoomLevels = new float[2];
    /** 初期表示倍率. */
    public float initialScale = 0;
    /** Zoom 倍率の配列のインデックス. */
    public int zoomIndex = 0;
    /** ズーム中か否か. */
    public boolean zoomAnimating = false;
    /** ピンチ開始時の指の間隔. */
    public float pinchStartSpacing = 1.0f;
    /** ピンチズーム時の直前の指間隔の変化量. */
    public float pinchLastDelta = 0.0f;
    /** 表示中のページが第1ページ側か否か. */
    public boolean leftPage = true;
    /** 構成変更時の表示位置（X座標のページ内比率）. */
    public float configX = 0;
    /** 構成変更時の表示位置（Y座標のページ内比率）. */
    public float configY = 0;
    /** 構成変更時の表示位置を適用する場合true. */
    public boolean configAnimate = true;
    /** タッチによって親のタッチイベントをキャンセルさせる場合true. */
    public boolean touchCancelPending = false;
    /** ページ送り待ち状態の場合true. */
    public boolean pageTurnPending = false;
    /** ズーム実行用ハンドラ. */
    public final Handler handler = new Handler();
    /** 最大ビットマップ表示サイズリスナー. */
    public MaxBitmapSizeListener maxBitmapSizeListener = null;
    /** GestureDetector. */
    public GestureDetector gestureDetector = null;
    /** ページビューリスナー. */
    public PageViewListener viewerListener = null;
    /** ページ未設定時に setNeighborDisplay(true) が要求された場合true. */
    public boolean neighborShown = false;
    /** ページ未設定時に setNeighborDisplay(false) が要求された場合true. */
    public boolean neighborHidden = false;
    /** スクロール実行用 Runnable. */
    public FlingRunnable scroller = null;
    /** スクロール中か否か. */
    public boolean scrolling = false;
    /** スクロールイベントがただのクリックイベントかスクロールイベントか判断するためのフラグ. */
    public boolean scrollStarted = false;
    /** PageView上の直前のタッチX座標. */
    public float lastTouchX = 0;
    /** PageView上の直前のタッチY座標. */
    public float lastTouchY = 0;
    /** スクロール開始判定の基準距離. */
    public float touchSlop = 0;
    /** MoveイベントがPinch処理か判定するフラグ. */
    public boolean pinching = false;
    /** ダブルタップ時のイベントを一回だけ処理するためのフラグ. */
    public boolean doubleTapHandled = false;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs 属性セット
     */
    public PageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // This listener runs before onTouchEvent for every event; it returns the GestureDetector's
        // result, and a true result makes Android skip this view's onTouchEvent for that event,
        // while false lets onTouchEvent and then ImageView's own handling see it.
        final View.OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                boolean result;
                // onTouchEvent sets touchCancelPending when a drag should belong to the pager, so
                // the next event is rewritten in place to ACTION_CANCEL; the GestureDetector,
                // onTouchEvent and ImageView handling of that same dispatch all see the cancel,
                // and clearing the flag first means only one event is rewritten.
                if (touchCancelPending) {
                    touchCancelPending = false;
                    // ActionをCANCELに変更して親Viewのタッチをキャンセルとして処理させる
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    // 親ViewのタッチをOFF状態にする
                    setChildEventEnabled(false);
                }
                // Every GestureDetector callback in this class returns false, so the listener does
                // not consume events on their account and onTouchEvent still receives them.
                result = gestureDetector.onTouchEvent(event);
                // The raw action is compared, so only the last finger's lift matches, not
                // ACTION_POINTER_UP. A drag sets pageTurnPending; on lift handleZoomOut lets the
                // activity reset the page position when the view is not zoomed. onFling, called by
                // the detector on this same up event before this check, clears the flag, so a
                // fling skips that reset.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (pageTurnPending) {
                        handleZoomOut(PageView.this);
                        pageTurnPending = false;
                    }
                    // performClick runs on every lift so the view's click handling and
                    // accessibility events still fire while touches are handled here.
                    v.performClick();
                }
                return result;
            }
        };

        // MATRIX scale type is what makes setImageMatrix, used by applyImageMatrix, take effect;
        // every zoom and scroll in this class works through that matrix.
        this.setScaleType(ScaleType.MATRIX);
        this.gestureDetector = new GestureDetector(context, this);
        this.gestureDetector.setIsLongpressEnabled(true);
        this.setClickable(true);
        this.setDrawingCacheEnabled(false);
        this.setOnTouchListener(touchListener);
        // touchSlop is the device's scaled slop in pixels; onTouchEvent treats a move as a scroll
        // only once the finger has travelled at least this far.
        touchSlop = (float) (ViewConfiguration.get(context).getScaledTouchSlop());
    }

    /**
     * タップ時の処理.
     * <ul>
     *   <li>タップ位置のリンク処理</li>
     *   <li>ブックマーク処理</li>
     *   <li>前/次のページへの移動</li>
     *   <li>ツールバーの表示/非表示</li>
     * </ul>
     *
     * @param pageView 対象 PageView
     * @param event イベント発生 MotionEvent
     */
    public static void handleTap(final PageView pageView, final MotionEvent event) {
        // doubleTapHandled is cleared on every ACTION_DOWN and set both here and in onDoubleTap,
        // so whichever of the two runs first after that down acts and the other returns at once.
        if (pageView.doubleTapHandled) {
            return;
        } else {
            pageView.doubleTapHandled = true;
        }

        // zoomAnimating is on during a pinch or double-tap zoom; taps are dropped then so a finger
        // lifted mid-zoom does not follow a link or turn a page.
        if (pageView.zoomAnimating) {
            return;
        }
        // The tap point is kept in whole pixels and reused below for the bookmark corner and the
        // tap-range checks, which run when no page is set or no link region took the tap.
        final Point tapPoint = new Point(
                Math.round(event.getX()),
                Math.round(event.getY()));

        // Link regions are searched only with a page bitmap present; otherwise the tap goes
        // straight to the bookmark and page-turn handling.
        if (pageView.hasPage()) {
            // 第1ページ側のタップか判定
            boolean nowLeftPage = pageView.isTapOnRightPage(tapPoint.x);

            // View のウィンドウ上の位置
            float viewPositionX;
            float viewPositionY;
            {
                // The view's window position is subtracted from the tap point before the display
                // matrix is undone.
                final int[] viewOrigin = new int[2];
                pageView.getLocationInWindow(viewOrigin);
                viewPositionX = viewOrigin[0];
                viewPositionY = viewOrigin[1];
            }
            // タップ座標から表示されている資料の実際の座標
            float tapPositionX;
            float tapPositionY;
            {
                // Negating the display translation and dividing by its scale turns a view point
                // into bitmap pixels: with translation −200 and scale 2, a point 300 px from the
                // view origin maps to (300 + 200) / 2 = 250. The values come from displayMatrix as
                // last rebuilt by getImageViewMatrix.
                final float matrixX = pageView.getMatrixX() * -1;
                final float matrixY = pageView.getMatrixY() * -1;
                float offsetX = tapPoint.x - viewPositionX;
                float offsetY = tapPoint.y - viewPositionY;
                tapPositionX = offsetX + matrixX;
                tapPositionY = offsetY + matrixY;
                tapPositionX /= pageView.getMatrixScale();
                tapPositionY /= pageView.getMatrixScale();
            }

            // タップ座標から資料のページサイズに対する位置
            PointF pagePosition;
            {
                // The bitmap point becomes a fraction of the chosen page: with that page's origin
                // at x 1000 and width 500, bitmap x 1250 gives 0.5; values below 0 or above 1 lie
                // beyond the page's origin and width.
                PointF pageOrigin = nowLeftPage ? pageView.pageData.firstOrigin : pageView.pageData.secondOrigin;

                float pageW = nowLeftPage ? pageView.pageData.firstWidth() : pageView.pageData.secondWidth();
                float pageH = nowLeftPage ? pageView.pageData.firstHeight() : pageView.pageData.secondHeight();

                float positionX = (tapPositionX - pageOrigin.x) / pageW;
                float positionY = (tapPositionY - pageOrigin.y) / pageH;

                pagePosition = new PointF(positionX, positionY);
            }

            // 資料のページサイズ取得
            int pageW;
            int pageH;
            {
                // The region tested next spans 0 to the page's firstSize or secondSize dimensions;
                // LinkAreaUtils.containsPoint decides whether the fractional position lies inside
                // it, and only then are link lists searched.
                pageW = nowLeftPage ? pageView.pageData.firstSize.width : pageView.pageData.secondSize.width;
                pageH = nowLeftPage ? pageView.pageData.firstSize.height : pageView.pageData.secondSize.height;
            }

            // ページ内全体領域
            final DifRect pageRegion;
            {
                pageRegion = new DifRect();
                pageRegion.setX(0);
                pageRegion.setY(0);
                pageRegion.setW(pageW);
                pageRegion.setH(pageH);
            }

            // 全体領域内の場合のみリンク領域を処理する
            // ----------------------------------------------------------
            // リンク領域処理
            // ----------------------------------------------------------
            if (LinkAreaUtils.containsPoint(pageRegion, pagePosition)) {
                // ページリンク
                final LinkTarget pageLinkTarget = tapOnPageLink(pageView, nowLeftPage, pagePosition);
                // Link kinds are tried in a fixed order, page link, hyperlink, popup, movie,
                // sound, invalid link, and each hit returns, so where regions overlap the earlier
                // kind wins. A page link hit with a blank id does not return and lets the later
                // kinds be tried.
                if (null != pageLinkTarget && !StringUtils.isBlank(pageLinkTarget.pageId)) {
                    PageViewActivity activity = (PageViewActivity) pageView.viewerListener;
                    if (null != activity) {
                        // The activity navigates to the linked page id with mode 2 and shows both
                        // the toolbar and the rail bar.
                        activity.navigateToOffset(pageLinkTarget.pageId, 2);
                        activity.setToolbarVisibility(View.VISIBLE);
                        activity.setRailBarVisibility(View.VISIBLE);
                    }
                    return;
                }

                // ハイパーリンク
                final LinkTarget hyperLinkTarget = tapOnHyperLink(pageView, nowLeftPage, pagePosition);
                if (null != hyperLinkTarget && !StringUtils.isBlank(hyperLinkTarget.path)) {
                    PageViewActivity activity = (PageViewActivity) pageView.viewerListener;
                    if (null != activity) {
                        // The hyperlink path is not opened here; it goes to the activity's UI
                        // handler as the object of message 4144. A hyperlink hit without a path
                        // falls through to the popup check.
                        Handler handler = activity.uiHandler;
                        final Message msg = handler.obtainMessage(4144, 0, 0, hyperLinkTarget.path);
                        handler.sendMessage(msg);
                    }
                    return;
                }

                // ポップアップ
                final LinkTarget popupTarget = tapOnPopup(pageView, nowLeftPage, pagePosition);
                if (null != popupTarget && !StringUtils.isBlank(popupTarget.path)) {
                    // The first page offset from the tapped side's metadata, together with the
                    // popup id, identifies what LoadBookTask loads.
                    final String bookOffset = PageViewHelper.getFirstPageOffset(
                            nowLeftPage
                                    ? pageView.pageData.firstMeta
                                    : pageView.pageData.secondMeta);
                    final String bookKey = popupTarget.id;
                    PageViewActivity activity = (PageViewActivity) pageView.viewerListener;
                    if (null != activity) {
                        // When isValidTarget accepts the pair, message 4112 is sent before the
                        // load starts on a new background thread; otherwise the activity only
                        // resets the page position. Either way the tap ends here, even with no
                        // activity.
                        if (LinkAreaUtils.isValidTarget(bookOffset, bookKey)) {
                            // 処理中を通知(処理中のタッチ無効のため)
                            activity.uiHandler.sendEmptyMessage(4112);
                            Thread thread = new Thread(new LoadBookTask(activity, bookOffset, bookKey));
                            thread.start();
                        } else {
                            activity.resetPagePosition();
                        }
                    }
                    return;
                }

                // 動画
                final LinkTarget movieTarget = tapOnMovie(pageView, nowLeftPage, pagePosition);
                if (null != movieTarget) {
                    // noPath marks a movie region without a path; that branch only shows the
                    // region's unplayMessage, and only when it is not blank. With a path, the same
                    // offset-and-id check used for popups starts ApplyBookTask on a new thread
                    // after message 4112.
                    if (!movieTarget.noPath) {
                        final String bookOffset = PageViewHelper.getFirstPageOffset(
                                nowLeftPage ? pageView.pageData.firstMeta : pageView.pageData.secondMeta);
                        final String bookKey = movieTarget.id;
                        PageViewActivity activity = (PageViewActivity) pageView.viewerListener;
                        if (null != activity) {
                            if (LinkAreaUtils.isValidTarget(bookOffset, bookKey)) {
                                // 処理中を通知(処理中のタッチ無効のため)
                                activity.uiHandler.sendEmptyMessage(4112);
                                Thread thread = new Thread(new ApplyBookTask(activity, bookOffset, bookKey));
                                thread.start();
                            } else {
                                activity.resetPagePosition();
                            }
                        }
                        return;

                    } else {

                        final String unplayMessage = movieTarget.unplayMessage;
                        if (!StringUtils.isBlank(unplayMessage)) {
                            PageViewActivity activity = (PageViewActivity) pageView.viewerListener;
                            if (null != activity) {
                                activity.showMessageDialog(unplayMessage);
                            }
                        }
                        return;
                    }
                }

                // 音声
                final LinkTarget soundsTarget = tapOnSounds(pageView, nowLeftPage, pagePosition);
                if (null != soundsTarget) {
                    // Sound regions follow the same path-or-message split as movies, but with a
                    // path the activity's playSound is called directly with the first page offset
                    // and sound id, with no validity check or busy message before it.
                    if (!soundsTarget.noPath) {

                        final String bookOffset = PageViewHelper.getFirstPageOffset(
                                nowLeftPage ? pageView.pageData.firstMeta : pageView.pageData.secondMeta);
                        final String bookKey = soundsTarget.id;
                        PageViewActivity activity = (PageViewActivity) pageView.viewerListener;
                        if (null != activity) {
                            // 音声再生
                            activity.playSound(bookOffset, bookKey);
                        }
                        return;
                    } else {
                        final String unplayMessage = soundsTarget.unplayMessage;
                        if (!StringUtils.isBlank(unplayMessage)) {
                            PageViewActivity activity = (PageViewActivity) pageView.viewerListener;
                            if (null != activity) {
                                activity.showMessageDialog(unplayMessage);
                            }
                        }
                        return;
                    }
                }

                // 無効リンク領域
                final LinkTarget invalidTarget = tapOnInvalidLink(pageView, nowLeftPage, pagePosition);
                // An invalid link region posts message 4208 carrying the text of
                // R.string.v_dnpiv_err_rich_play to the activity's UI handler.
                if (null != invalidTarget) {
                    PageViewActivity activity = (PageViewActivity) pageView.viewerListener;
                    if (null != activity) {
                        final String str = activity.getString(R.string.v_dnpiv_err_rich_play);
                        Handler handler = activity.uiHandler;
                        final Message msg = handler.obtainMessage(4208, str);
                        handler.sendMessage(msg);
                    }
                    return;
                }
            }
            // ----------------------------------------------------------
            // リンク領域処理 終了
            // ----------------------------------------------------------
        }

        // ----------------------------------------------------------
        // ブックマーク処理
        // ----------------------------------------------------------
        if (DeviceLayoutInfo.isInMultiWindow(pageView.getContext())) {
            // In multi-window mode the bookmark corner is the area right of 80% of the width and
            // above 20% of the height: for a 1000×2000 view a tap needs x > 800 and y < 400. A hit
            // toggles the bookmark at the activity's pagePosition and ends the tap.
            final int x = (int) (0.8f * pageView.viewSize.width);
            final int y = (int) (0.2f * pageView.viewSize.height);
            if (tapPoint.x > x && tapPoint.y < y) {
                PageViewActivity pageViewActivity = (PageViewActivity) pageView.viewerListener;
                if (null != pageViewActivity) {
                    pageViewActivity.toggleBookmark(pageViewActivity.pagePosition);
                }
                return;
            }
        } else {
            // Otherwise the corner comes from two integer resources with integer arithmetic: with
            // both values 5 on a 1000×2000 view, x_pixel = 4 × 1000 / 5 = 800 and y_pixel = 2000 /
            // 5 = 400.
            final int bookmarkTapAreaX = pageView.getResources().getInteger(R.integer.v_dnpiv_bookmark_tap_area_x);
            final int bookmarkTapAreaY = pageView.getResources().getInteger(R.integer.v_dnpiv_bookmark_tap_area_y);
            final int x_pixel = (bookmarkTapAreaX - 1) * pageView.viewSize.width / bookmarkTapAreaX;
            final int y_pixel = pageView.viewSize.height / bookmarkTapAreaY;
            if (tapPoint.x > x_pixel && tapPoint.y < y_pixel) {
                PageViewActivity pageViewActivity = (PageViewActivity) pageView.viewerListener;
                if (null != pageViewActivity) {
                    pageViewActivity.toggleBookmark(pageViewActivity.pagePosition);
                }
                return;
            }
        }
        // ----------------------------------------------------------
        // ブックマーク処理 終了
        // ----------------------------------------------------------

        // ----------------------------------------------------------
        // ツールバー表示 または ページ移動
        // ----------------------------------------------------------
        final DeviceLayoutInfo deviceLayoutInfo = DeviceLayoutInfo.getInstance();
        // 上端のツールバー表示領域の高さ
        int cutoutTopInset;

        if (DeviceLayoutInfo.isInMultiWindow(pageView.getContext())) {
            // This inset marks the top strip where a tap toggles the toolbar instead of turning a
            // page. In multi-window mode it is the larger of 5% of the view height and 30 dp: a
            // 1000 px view at density 3 gives max(50, 90) = 90 px.
            cutoutTopInset = Math.max(pageView.viewSize.height * 5 / 100, (int) (pageView.getResources().getDisplayMetrics().density * 30));
        } else if (deviceLayoutInfo.displayCutout != null && pageView.spreadEnabled
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) { // ノッチありかつ見開き表示かつSDKバージョンがAndroid15未満
            // With a display cutout, spread display on and an SDK level below VANILLA_ICE_CREAM
            // only rightInset is used; in all other cases leftInset and rightInset are summed.
            cutoutTopInset = deviceLayoutInfo.rightInset;
        } else {
            cutoutTopInset = deviceLayoutInfo.leftInset + deviceLayoutInfo.rightInset;
        }

        // Taps at or below the inset always go on to the tap ranges; taps inside the strip still
        // do when spread display is on with displayMode 3.
        boolean enableTap = (tapPoint.y >= cutoutTopInset) || (pageView.spreadEnabled
                && pageView.displayMode == 3);

        if (enableTap) {
            //ページをめくる処理開始
            final ReaderSettings readerSettings = ReaderSettings.INSTANCE;

            TapRange range;
            // displayMode 3 classifies the tap by y against the view height, adding leftInset to
            // the height when no cutout is reported; other modes classify x against the width.
            // readingDirection 2 routes to navigateTo, which ignores which range was hit apart
            // from OUT_RANGE; other values use navigateByTap, which picks the direction from the
            // range.
            if (pageView.displayMode == 3) {
                int cst = DeviceLayoutInfo.getInstance().leftInset;
                int viewHeight = pageView.viewSize.height;
                if (DeviceLayoutInfo.getInstance().displayCutout == null) {
                    viewHeight += cst;
                }
                range = TapAreaController.getTapRange(tapPoint.y, viewHeight);
                if (readerSettings.readingDirection == 2) {
                    pageView.navigateTo(range, 1);
                } else {
                    pageView.navigateByTap(range, 1);
                }
            } else {
                range = TapAreaController.getTapRange(tapPoint.x, pageView.viewSize.width);
                if (readerSettings.readingDirection == 2) {
                    pageView.navigateTo(range, 0);
                } else {
                    pageView.navigateByTap(range, 0);
                }
            }
        } else {
            // A tap in the top strip only toggles the toolbar.
            pageView.toggleToolbar();
        }
    }

    /**
     * タップ位置のページリンクを取得する.
     */
    private static LinkTarget tapOnPageLink(final PageView pageView, final boolean nowLeftPage, final PointF pagePosition) {
        final PageData pageData = pageView.pageData;
        // The first link whose rectangle contains the point wins; later overlapping links on the
        // same side are never examined, and no hit returns null.
        final Iterator<DifPageLink> iterator = (nowLeftPage ? pageData.firstLinks : pageData.secondLinks).pageLinks.iterator();
        while (iterator.hasNext()) {
            final DifPageLink link = iterator.next();
            if (!LinkAreaUtils.containsPoint(link.getRect(), pagePosition)) {
                continue;
            }
            final LinkTarget target = new LinkTarget();
            // Only the first page id is used. If its link type parses to 2 the target keeps no
            // pageId and handleTap moves on to the other link kinds; with an empty id list the
            // value comes from a new DifPageId.
            final List<DifPageId> pageIds = link.getPageIds();
            DifPageId pageId = new DifPageId();
            if (pageIds.size() > 0) {
                pageId = pageIds.get(0);
                if (StringUtils.toInt(pageId.getLinkType()) == 2) {
                    pageId = null;
                }
            }
            if (pageId != null) {
                target.pageId = pageId.getPageId();
            }
            return target;
        }
        return null;
    }

    /**
     * タップ位置のハイパーリンクを取得する.
     */
    private static LinkTarget tapOnHyperLink(final PageView pageView, final boolean nowLeftPage, final PointF pagePosition) {
        final PageData pageData = pageView.pageData;
        // Same first-hit search over hyperLinks; a hit without a path still returns a target,
        // whose blank path makes handleTap move on.
        final Iterator<DifHyperLink> iterator = (nowLeftPage ? pageData.firstLinks : pageData.secondLinks).hyperLinks.iterator();
        while (iterator.hasNext()) {
            final DifHyperLink link = iterator.next();
            if (!LinkAreaUtils.containsPoint(link.getRect(), pagePosition)) {
                continue;
            }
            final LinkTarget target = new LinkTarget();
            final DifPath path = LinkAreaUtils.firstPath(link.getPaths());
            if (path != null) {
                target.path = path.getPath();
            }
            return target;
        }
        return null;
    }

    /**
     * タップ位置のポップアップを取得する.
     */
    private static LinkTarget tapOnPopup(final PageView pageView, final boolean nowLeftPage, final PointF pagePosition) {
        final PageData pageData = pageView.pageData;
        // Popup targets get both id and path only when the region has a path; a path-less hit
        // returns an empty target, which handleTap passes over.
        final Iterator<DifPopUpView> iterator = (nowLeftPage ? pageData.firstLinks : pageData.secondLinks).popUps.iterator();
        while (iterator.hasNext()) {
            final DifPopUpView popUpView = iterator.next();
            if (!LinkAreaUtils.containsPoint(popUpView.getRect(), pagePosition)) {
                continue;
            }
            final LinkTarget target = new LinkTarget();
            final DifPath path = LinkAreaUtils.firstPath(popUpView.getPaths());
            if (path != null) {
                target.id = popUpView.getId();
                target.path = path.getPath();
            }
            return target;
        }
        return null;
    }

    /**
     * タップ位置の動画を取得する.
     */
    private static LinkTarget tapOnMovie(final PageView pageView, final boolean nowLeftPage, final PointF pagePosition) {
        final PageData pageData = pageView.pageData;
        // The unplayMessage is copied on every hit so the caller can show it when noPath is true;
        // id and path are set only when a path exists.
        final Iterator<DifMovieView> iterator = (nowLeftPage ? pageData.firstLinks : pageData.secondLinks).movies.iterator();
        while (iterator.hasNext()) {
            final DifMovieView movieView = iterator.next();
            if (!LinkAreaUtils.containsPoint(movieView.getRect(), pagePosition)) {
                continue;
            }
            final LinkTarget target = new LinkTarget();
            target.unplayMessage = movieView.getUnplaymessage();
            final DifPath path = LinkAreaUtils.firstPath(movieView.getPaths());
            if (path == null) {
                target.noPath = true;
            } else {
                target.id = movieView.getId();
                target.path = path.getPath();
                target.noPath = false;
            }
            return target;
        }
        return null;
    }

    /**
     * タップ位置の音声を取得する.
     */
    private static LinkTarget tapOnSounds(final PageView pageView, final boolean nowLeftPage, final PointF pagePosition) {
        final PageData pageData = pageView.pageData;
        // Sound regions are matched the same way as movies: the message is always copied, id and
        // path only with a path, and noPath marks the path-less case.
        final Iterator<DifSounds> iterator = (nowLeftPage ? pageData.firstLinks : pageData.secondLinks).sounds.iterator();
        while (iterator.hasNext()) {
            final DifSounds sounds = iterator.next();
            if (!LinkAreaUtils.containsPoint(sounds.getRect(), pagePosition)) {
                continue;
            }
            final LinkTarget target = new LinkTarget();
            target.unplayMessage = sounds.getUnplaymessage();
            final DifPath path = LinkAreaUtils.firstPath(sounds.getPaths());
            if (path == null) {
                target.noPath = true;
            } else {
                target.id = sounds.getId();
                target.path = path.getPath();
                target.noPath = false;
            }
            return target;
        }
        return null;
    }

    /**
     * タップ位置の無効リンク領域を取得する.
     */
    private static LinkTarget tapOnInvalidLink(final PageView pageView, final boolean nowLeftPage, final PointF pagePosition) {
        final PageData pageData = pageView.pageData;
        // Invalid regions carry only the id, with noPath false; the caller only checks that a
        // target came back.
        final Iterator<DifInvalidLink> iterator = (nowLeftPage ? pageData.firstLinks : pageData.secondLinks).invalidLinks.iterator();
        while (iterator.hasNext()) {
            final DifBaseLink link = iterator.next();
            if (LinkAreaUtils.containsPoint(link.getRect(), pagePosition)) {
                final LinkTarget target = new LinkTarget();
                target.id = link.getId();
                target.noPath = false;
                return target;
            }
        }
        return null;
    }

    /**
     * ページ送り待ち状態時のズームアウト処理.
     *
     * @param pageView PageViewオブジェクト
     */
    public static void handleZoomOut(final PageView pageView) {
        // The reset runs only with a page loaded and the display scale not above zoomLevels[0], so
        // a zoomed page keeps its position; it is reached on finger lift after a drag and when a
        // scroll animation ends.
        if (pageView.hasPage() && !(pageView.getMatrixScale() > pageView.zoomLevels[0])) {
            if (null != pageView.viewerListener) {
                PageViewActivity pageViewActivity = (PageViewActivity) pageView.viewerListener;
                pageViewActivity.resetPagePosition();
            }
        }
    }

    /**
     * 構成変更時の表示位置を取得する.
     */
    private PointF getCurrentConfigChangedPosition() {
        // The page side comes from leftPage, so saveCurrentPosition updates that field before
        // calling this.
        PointF pageOrigin = leftPage ? pageData.firstOrigin : pageData.secondOrigin;

        float pageW = leftPage ? pageData.firstWidth() : pageData.secondWidth();
        float pageH = leftPage ? pageData.firstHeight() : pageData.secondHeight();

        // The visible top-left corner becomes a fraction of the page: origin 0, translation −400,
        // scale 2 and page width 1000 give (0 + (−400 / 2)) / 1000 = −0.2, which case 33 of
        // applyZoomAndScroll turns back into −400 at the same scale.
        float x = pageOrigin.x;
        x += (getMatrixX() / getMatrixScale());
        x /= pageW;

        float y = pageOrigin.y;
        y += (getMatrixY() / getMatrixScale());
        y /= pageH;

        return new PointF(x, y);
    }

    /**
     * Matrixで設定されているスケール値を取得する.
     *
     * @return Matrixで設定されているスケール値
     */
    private float getMatrixScale() {
        // These getters read displayMatrix, so they reflect the combined matrix as of the last
        // getImageViewMatrix call, not supplementMatrix edits made since.
        return getMatrixValue(this.displayMatrix, Matrix.MSCALE_X);
    }

    /**
     * Matrixで設定されているX座標を取得する.
     *
     * @return Matrixで設定されているX座標
     */
    private float getMatrixX() {
        return getMatrixValue(this.displayMatrix, Matrix.MTRANS_X);
    }

    /**
     * Matrixで設定されているY座標を取得する.
     *
     * @return Matrixで設定されているY座標
     */
    private float getMatrixY() {
        return getMatrixValue(this.displayMatrix, Matrix.MTRANS_Y);
    }

    /**
     * Matrixの指定インデックスの値を取得する.
     *
     * @param matrix Matrix
     * @param index 値のインデックス
     * @return 指定インデックスの値
     */
    public static float getMatrixValue(final Matrix matrix, final int index) {
        // A fresh nine-value array is filled on each call; index is one of the Matrix constants
        // such as MSCALE_X or MTRANS_X.
        final float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /**
     * MotionEventのマルチタッチイベントからマルチタッチで設定されているポイント指定間隔を取得する.
     * マルチタッチでない場合は常に0を返す.
     *
     * @param event MotionEvent
     * @return マルチタッチで設定されているポイント指定間隔
     */
    public static float getPointerSpacing(final MotionEvent event) {
        // With fewer than two pointers the spacing is 0, which the 30 px checks in onTouchEvent
        // and pinchZoomOnMove treat as no pinch.
        if (event.getPointerCount() < 2) {
            return 0;
        }
        // Only pointers 0 and 1 count; fingers at (0,0) and (3,4) are 5 px apart.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(y * y + x * x);
    }

    /**
     * 書籍ページを1ページ前に戻す.
     */
    public final void navigatePrevious() {
        // Ignored while a FlingRunnable scroll is running.
        if (this.scrolling) {
            return;
        }

        // Vertical modes use navigateByTap's left range with direction 1, which moves UP.
        // Horizontal modes need bookMeta: bind position 1 uses the right tap range and other
        // values the left one.
        if (DirectionUtils.isVertical(displayMode)) {
            navigateByTap(TapRange.LEFT_TAP_RANGE, 1);
        } else {
            if (this.bookMeta == null) {
                return;
            }

            if (this.bookMeta.getBindPosition().getValue() == 1) {
                navigateByTap(TapRange.RIGHT_TAP_RANGE, 0);
            } else {
                navigateByTap(TapRange.LEFT_TAP_RANGE, 0);
            }
        }
    }

    /**
     * 左ページを意味する補正用Matrixを計算する.
     *
     * @param scale 倍率
     * @return 座標
     */
    public final PointF computeLeftOffset(final float scale) {
        float translateX = 0;

        // setTranslate below replaces the whole supplementMatrix, dropping any scale, and the
        // returned point is the translation set. With bind position 1 the page shifts by its full
        // horizontal overflow: a 2000 px bitmap at scale 1 in a 1000 px view gives −1000;
        // otherwise x stays 0.
        if (this.bookMeta.getBindPosition().getValue() == 1) {
            translateX = -getScaledBounds(scale).width;
        }

        this.supplementMatrix.setTranslate(translateX, 0);
        // Returns the new translation set above.
        return new PointF(translateX, 0);
    }

    /**
     * 右ページを意味する補正用Matrixを計算する.
     *
     * @param scale 倍率
     * @return 座標
     */
    public final PointF computeRightOffset(final float scale) {
        float translateX = 0;

        // With bind position 1, the second side or a single page gets the full overflow shift,
        // while the first side of a spread is placed so the second page's origin meets the view's
        // right edge: secondOrigin.x 1000, scale 1.5 and view width 1080 give −(1500 − 1080) =
        // −420.
        if (this.bookMeta.getBindPosition().getValue() == 1) {
            if (!leftPage || (!pageData.spread)) {
                translateX = -getScaledBounds(scale).width;
            } else {
                // 右綴じかつ第1ページ側表示時、第2ページの位置に合わせて補正する
                translateX = -(pageData.secondOrigin.x * scale - viewSize.width);
            }
        } else {
            // With other bind positions, the first side or a single page stays at x 0, and the
            // second side of a spread starts at the second page's origin, −secondOrigin.x × scale.
            if (leftPage || (!pageData.spread)) {
                translateX = 0;
            } else {
                // 左綴じかつ見開きで第2ページ側表示時、第2ページの位置に合わせて補正する
                translateX = -1 * pageData.secondOrigin.x * scale;
            }
        }

        this.supplementMatrix.setTranslate(translateX, 0);

        return new PointF(translateX, 0);
    }

    /**
     * 指定の倍率で拡大縮小して表示する.
     *
     * @param focalPoint focalPoint
     * @param targetScale targetScale
     */
    public final void applyScale(final PointF focalPoint, final float targetScale) {
        // Without a page bitmap nothing changes; clampTranslation, called at the end, needs that
        // bitmap.
        if (!this.hasPage()) {
            return;
        }

        // The factor is relative to the display scale, so going from 1.5 to 3 posts a factor of 2
        // around the focal point, which also shifts the translation so that point stays in place.
        // A current scale of 0 uses the target directly.
        float currentScale = this.getMatrixScale();
        float scaleFactor;
        if (currentScale == NONE) {
            scaleFactor = targetScale;
        } else {
            scaleFactor = targetScale / currentScale;
        }
        float centerX = focalPoint.x;
        float centerY = focalPoint.y;
        this.supplementMatrix.postScale(scaleFactor, scaleFactor, centerX, centerY);

        // The scale entries are then overwritten with targetScale, so supplementMatrix ends with
        // exactly that scale while keeping the translation from postScale; clampTranslation then
        // pulls the page back into view. Callers show the result with applyImageMatrix.
        final float[] values = new float[9];
        this.supplementMatrix.getValues(values);
        values[Matrix.MSCALE_X] = targetScale;
        values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X];
        this.supplementMatrix.setValues(values);
        this.clampTranslation();
    }

    /**
     * View 内に収まるような表示位置に調節する.
     */
    public final void clampTranslation() {
        final float transX;
        final float transY;

        // The whole bitmap is mapped through the base and supplementary matrices to find where it
        // lands in view pixels.
        final Matrix imageViewMatrix = getImageViewMatrix();
        final RectF rect = new RectF(0, 0, this.pageData.bitmap.getWidth(), this.pageData.bitmap.getHeight());
        imageViewMatrix.mapRect(rect);

        // A page narrower than the view is centred: view width 1000, mapped width 600 and left 50
        // give (1000 − 600) / 2 − 50 = 150, moving left to 200. A wider page only has an edge
        // pulled in, left to 0 or right to the view width, so no gap shows beside it.
        if (rect.width() < this.viewSize.width) {
            transX = (this.viewSize.width - rect.width()) / 2 - rect.left;
        } else {
            if (rect.left > 0) {
                transX = -rect.left;
            } else if (rect.right < this.viewSize.width) {
                transX = this.viewSize.width - rect.right;
            } else {
                transX = 0;
            }
        }

        // The vertical axis uses the same centre-or-pull-edges rule against the view height.
        if (rect.height() < this.viewSize.height) {
            transY = (this.viewSize.height - rect.height()) / 2 - rect.top;
        } else {
            if (rect.top > 0) {
                transY = -rect.top;
            } else if (rect.bottom < this.viewSize.height) {
                transY = this.viewSize.height - rect.bottom;
            } else {
                transY = 0;
            }
        }

        // The correction is posted after the existing translation, so it shifts the page by
        // exactly the measured view-pixel amount.
        this.supplementMatrix.postTranslate(transX, transY);
    }

    /**
     * 逆方向の読み進め設定時に TapRange 範囲が選択された場合のページめくり処理.
     *
     * @param range 選択された TapRange
     * @param direction ページ遷移方向（0:横、1:縦）
     */
    public final void navigateTo(final TapRange range, final int direction) {
        // OUT_RANGE toggles the toolbar; every other range leads to the same movement, so the side
        // tapped does not matter here.
        TapRange controllerRange = range;
        if (controllerRange == TapRange.OUT_RANGE) {
            this.toggleToolbar();
            return;
        }

        if (this.bookMeta == null) {
            return;
        }

        // 30 dp is the margin canMove allows around the translation limit.
        final int scrollThreshold = this.dpToPx(30.0f);
        final int operationID;
        final MoveDirection moveDirection;
        // direction 1 moves DOWN with operation 4; horizontally, bind position 1 moves LEFT with
        // operation 1 and other bind positions RIGHT with operation 2.
        if (direction == 1) {
            moveDirection = MoveDirection.DOWN;
            operationID = 4;
        } else {
            if (this.bookMeta.getBindPosition().getValue() == 1) {
                moveDirection = MoveDirection.LEFT;
                operationID = 1;
            } else {
                moveDirection = MoveDirection.RIGHT;
                operationID = 2;
            }
        }

        // When canMove reports true the page turns through turnPage; otherwise the translation is
        // animated to that side's limit.
        if (this.canMove(moveDirection, scrollThreshold)) {
            this.turnPage(operationID);
        } else {
            this.startScrollAnimation(moveDirection);
        }
    }

    /**
     * 現在表示している Bitmap を解放し、プロパティでもnullに.
     */
    public final void recycleBitmaps() {
        // The drawable is cast to BitmapDrawable. Its bitmap and pageData's bitmap are recycled,
        // the view is cleared and pageData is dropped, after which hasPage returns false.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        this.setImageBitmap(null);

        // ページデータの bitmap 削除
        if (this.pageData != null) {
            if (this.pageData.bitmap != null) {
                this.pageData.bitmap.recycle();
            }
            this.pageData = null;
        }
    }

    /**
     * dp値を画面の解像度に合わせたピクセル値へ変換する.
     *
     * @return ピクセル値
     */
    public final int dpToPx(final float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 30 dp at density 2.625 is
        // 78.75 and gives 79.
        final DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        final float px = dp * displayMetrics.density;
        return (int) (px + 0.5f);
    }

    // ###############################################
    //   super classのメソッドに対するオーバーライド
    // ###############################################

    /*
      (no-javadoc)
      @see android.view.View#onTouchEvent(android.view.MotionEvent)
    */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Masking separates a second finger's ACTION_POINTER_DOWN and ACTION_POINTER_UP from the
        // primary-finger codes.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A new gesture resets the drag origin and the scroll, pinch and tap flags.
            this.lastTouchX = event.getX();
            this.lastTouchY = event.getY();
            this.scrollStarted = false;
            this.pinching = false;
            this.doubleTapHandled = false;
            // アニメーションしてるScrollerをキャンセルする
            if (this.scroller != null) {
                this.scroller.scroller.forceFinished(true);
                this.scroller = null;
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger hides the toolbar; a pinch starts only if the fingers are more than
            // 30 px apart, and zoomAnimating then also blocks taps, flings and drags.
            final PageViewListener pageViewListener1 = this.viewerListener;
            if (pageViewListener1 != null) {
                PageViewActivity pageViewActivity1 = (PageViewActivity) pageViewListener1;
                pageViewActivity1.setToolbarVisibility(View.GONE);
            }
            this.pinchStartSpacing = PageView.getPointerSpacing(event);
            if (this.pinchStartSpacing > 30.0f) {
                this.zoomAnimating = true;
                this.pinchLastDelta = 0.0f;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting one of several fingers ends pinch mode, while pinching stays true, so the
            // rest of the gesture cannot become a drag or a tap.
            this.zoomAnimating = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // ピンチ処理
            boolean pinchRetval = this.pinchZoomOnMove(event);
            if (pinchRetval) {
                // Pinchの処理を行った場合は終了
                return false;
            }
            // After a pinch the finger position is only tracked.
            if (this.pinching) {
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                break;
            }
            // スクロール処理
            float dx = this.lastTouchX - event.getX();
            float dy = this.lastTouchY - event.getY();
            if (!this.scrollStarted) {
                this.scrollStarted = Math.sqrt(dy * dy + dx * dx) >= this.touchSlop;
            }

            if (this.scrollStarted) {
                final ReaderSettings readerSettings = ReaderSettings.INSTANCE;
                // スクロールモード、拡大中、または見開き設定で単ページ表示中の場合
                if (readerSettings.scrollMode == 2 || !this.isAtMinScale()
                        || (readerSettings.spreadDisplay == 1 && !this.spreadEnabled)) {
                    if (!this.zoomAnimating) {
                        // With no page the rest of the gesture is handed off by having the touch
                        // listener rewrite the next event to ACTION_CANCEL.
                        if (!this.hasPage()) {
                            // このタッチをキャンセルする
                            this.touchCancelPending = true;
                        } else {
                            // A drag hides the toolbar and marks a pending page turn, which the
                            // touch listener resolves on lift through handleZoomOut unless a fling
                            // clears it.
                            PageViewListener pageViewListener = this.viewerListener;
                            if (pageViewListener != null) {
                                PageViewActivity pageViewActivity = (PageViewActivity) pageViewListener;
                                pageViewActivity.setToolbarVisibility(View.GONE);
                            }
                            // ドラッグ後にページ送りが実行まで待機状態とする.
                            this.pageTurnPending = true;

                            // 一度行移動前に判定用変数に代入
                            PointF translate = new PointF(dx, dy);
                            // 各方向への移動限界判定
                            boolean leftFlag = this.canMove(MoveDirection.LEFT, NONE);
                            boolean rightFlag = this.canMove(MoveDirection.RIGHT, NONE);
                            boolean upFlag = this.canMove(MoveDirection.UP, NONE);
                            boolean downFlag = this.canMove(MoveDirection.DOWN, NONE);

                            // The drag goes to the pager only when its main axis matches the
                            // display direction and canMove allows the direction for its sign: in
                            // vertical modes a mostly vertical drag with y < 0 and UP allowed or y
                            // > 0 and DOWN allowed, otherwise the same test on x with LEFT and
                            // RIGHT. Then child events are disabled and the touch cancelled; any
                            // other drag enables child events and pans this view.
                            if (DirectionUtils.isVertical(this.displayMode)) {
                                if (!(Math.abs(translate.x) < Math.abs(translate.y)
                                        && ((upFlag && translate.y < 0.0f) || (downFlag && translate.y > 0.0f)))) {
                                    // このViewでスクロール処理
                                    this.setChildEventEnabled(true);
                                } else {
                                    // 縦方向にページ送り可能なドラッグの場合は親Viewに処理させる
                                    this.setChildEventEnabled(false);
                                    // 現在のタッチイベントをキャンセルさせる
                                    this.touchCancelPending = true;
                                }
                            } else {
                                if (!(Math.abs(translate.x) > Math.abs(translate.y)
                                        && ((leftFlag && translate.x < 0.0f) || (rightFlag && translate.x > 0.0f)))) {
                                    // このViewでスクロール処理
                                    this.setChildEventEnabled(true);
                                } else {
                                    // 横方向にページ送り可能なドラッグの場合は親Viewに処理させる
                                    this.setChildEventEnabled(false);
                                    // 現在のタッチイベントをキャンセルさせる
                                    this.touchCancelPending = true;
                                }
                            }

                            // スクロール限界チェック
                            FloatSize bounds = this.getScaledBounds(this.getMatrixScale());
                            // The step is clipped so the translation stays between 0 and minus the
                            // overflow: at X −50 a step of −100 would reach +50, so it becomes −50
                            // and X ends at 0. With no overflow on an axis the page does not move
                            // along it.
                            if (bounds.width > 0.0f) {
                                // left or right
                                final float nowX = this.getMatrixX();
                                if (nowX - translate.x >= 0.0f) {
                                    translate.x = nowX;
                                }
                                if (nowX - translate.x <= -bounds.width) {
                                    translate.x = nowX + bounds.width;
                                }
                            } else {
                                translate.x = 0.0f;
                            }
                            if (bounds.height > 0.0f) {
                                final float nowY = this.getMatrixY();
                                if (nowY - translate.y >= 0.0f) {
                                    translate.y = nowY;
                                }
                                if (nowY - translate.y <= -bounds.height) {
                                    translate.y = nowY + bounds.height;
                                }
                            } else {
                                translate.y = 0.0f;
                            }

                            // 画像を移動する
                            this.supplementMatrix.postTranslate(-translate.x, -translate.y);
                            // Each drag step is shown at once and the activity's zoomed flag,
                            // neighbour pages and link positions are refreshed.
                            this.applyImageMatrix();
                            this.updateActivityZoom();
                        }
                    }
                }
                // While scrolling, the reference point advances on each move so every delta is
                // relative to the previous move.
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
            // A lift with no scroll and no pinch is a tap, handled by handleTap 170 ms later. The
            // event is copied with MotionEvent.obtain because the framework recycles the original
            // after dispatch, and the copy is recycled after use.
            if (!this.scrollStarted && !this.pinching) {
                final Handler delayHandler = new Handler();
                final MotionEvent tapEvent = MotionEvent.obtain(event);
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        PageView.handleTap(PageView.this, tapEvent);
                        tapEvent.recycle();
                    }
                };
                delayHandler.postDelayed(runnable, 170L);
            }
            break;
        default:
            // 何もしない
            break;
        }
        // ImageView's own handling receives every event that reaches this method except pinch
        // moves.
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
        // Clearing pageTurnPending here, before the touch listener's lift check on the same event,
        // keeps a fling from also triggering handleZoomOut.
        this.pageTurnPending = false;
        if (this.zoomAnimating) {
            return false;
        }
        PageViewListener pageViewListener = this.viewerListener;
        if (pageViewListener != null) {
            PageViewActivity pageViewActivity = (PageViewActivity) pageViewListener;
            pageViewActivity.setToolbarVisibility(View.GONE);
        }
        ReaderSettings readerSettings = ReaderSettings.INSTANCE;

        // With scrollMode 1 and no zoom a fling turns the page. Horizontal modes ignore mostly
        // vertical flings and map non-negative x velocity to LEFT and operation 1, negative to
        // RIGHT and 2; vertical modes ignore mostly horizontal flings and map y velocity the same
        // way to UP and 3 or DOWN and 4.
        if ((readerSettings.scrollMode == 1) && this.isAtMinScale()) {
            MoveDirection moveDirection;
            int operationID;
            if (!DirectionUtils.isVertical(this.displayMode)) {
                if (Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                moveDirection = velocityX >= 0.0f ? MoveDirection.LEFT : MoveDirection.RIGHT;
                operationID = velocityX >= 0.0f ? 1 : 2;
            } else {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    return false;
                }
                moveDirection = velocityY >= 0.0f ? MoveDirection.UP : MoveDirection.DOWN;
                operationID = velocityY >= 0.0f ? 3 : 4;
            }
            // The page turns only when canMove allows it within 30 dp; otherwise this fling does
            // nothing.
            final int scrollThreshold = this.dpToPx(30.0f);
            if (this.canMove(moveDirection, scrollThreshold)) {
                this.turnPage(operationID);
                return false;
            }
        } else {
            // Other cases scroll with inertia, and only at 400 dp per second or faster: at density
            // 2 a velocity of (300, 400) px/s has speed 500, below 800, so nothing happens.
            PointF velocity = new PointF(velocityX, velocityY);
            // 一定速度以上でないと慣性移動を行わない
            if (this.hasPage()
                    && !(Math.sqrt(velocity.y * velocity.y + velocity.x * velocity.x) < this.dpToPx(400.0f))) {
                // At minimum zoom, displayMode 2 or 3 flings only with vertical overflow and other
                // modes only with horizontal overflow, clamping the translation instead when there
                // is none; when zoomed in, any fast enough fling scrolls.
                boolean atMinScale = this.isAtMinScale();
                this.updateZoomedFlag();
                if (atMinScale) {
                    if (this.displayMode == 2 || this.displayMode == 3) {
                        if (this.getScaledBounds(this.getMatrixScale()).height > 0.0f) {
                            startFling(velocity.x, velocity.y);
                        } else {
                            clampTranslation();
                        }
                    } else {
                        if (this.getScaledBounds(this.getMatrixScale()).width > 0.0f) {
                            startFling(velocity.x, velocity.y);
                        } else {
                            clampTranslation();
                        }
                    }
                } else {
                    startFling(velocity.x, velocity.y);
                }
            }
        }
        return false;
    }

    /*
      (no-javadoc)
      @see android.view.GestureDetector.OnDoubleTapListener#onDoubleTap(android.view.MotionEvent)
    */
    @Override
    public final boolean onDoubleTap(final MotionEvent event) {
        if (doubleTapHandled) {
            return false;
        } else {
            doubleTapHandled = true;
        }
        if (!this.hasPage()) {
            return false;
        }
        final PageViewListener viewerListener = this.viewerListener;
        if (null != viewerListener) {
            PageViewActivity pageViewActivity = (PageViewActivity) viewerListener;
            pageViewActivity.setToolbarVisibility(View.GONE);
        }

        float x = event.getX();
        float y = event.getY();

        final PointF focalPoint = new PointF(x, y);

        // このズームで設定するスケール倍率
        float targetScale;
        // Double tap toggles between two levels: above zoomLevels[0] it returns to that level,
        // otherwise it zooms to zoomLevels[1].
        if (this.getMatrixScale() > this.zoomLevels[0]) {
            this.zoomIndex = 0;
            targetScale = this.zoomLevels[this.zoomIndex];
        } else {
            this.zoomIndex = 1;
            targetScale = this.zoomLevels[this.zoomIndex];
        }

        // ZoomRunnable receives the start time, start scale, focal point and the scale difference
        // divided by 250, so 1 to 2 passes 0.004. Callbacks still queued on this handler are
        // removed before it is posted.
        long startTime = System.currentTimeMillis();
        float startScale = this.getMatrixScale();
        float deltaScale = (targetScale - this.getMatrixScale()) / 250.0f;
        this.zoomAnimating = true;
        this.handler.removeCallbacksAndMessages(null);
        this.handler.post(new ZoomRunnable(this, startTime, startScale, deltaScale, focalPoint));

        return false;
    }

    /*
      (no-javadoc)
      @see android.view.GestureDetector.OnDoubleTapListener#onDoubleTapEvent(android.view.MotionEvent)
    */
    @Override
    public final boolean onDoubleTapEvent(final MotionEvent event) {
        // 何もしない
        return false;
    }

    /**
     * onDown returns false so a down is not reported as consumed by the touch listener and still
     * reaches onTouchEvent.
     */
    @Override
    public final boolean onDown(final MotionEvent event) {
        // 何もしない
        return false;
    }

    /**
     * Dragging is handled in onTouchEvent, so this callback leaves it alone.
     */
    @Override
    public final boolean onScroll(final MotionEvent event1, final MotionEvent event2, final float distanceX, final float distanceY) {
        // 何もしない
        return false;
    }

    @Override
    public final void onShowPress(final MotionEvent event) {
        // 何もしない
    }

    /**
     * Single taps are recognised in onTouchEvent with a 170 ms delay rather than through these
     * callbacks.
     */
    @Override
    public final boolean onSingleTapUp(final MotionEvent event) {
        // 何もしない
        return false;
    }

    @Override
    public final void onLongPress(final MotionEvent event) {
        // 何もしない
    }

    /*
      (no-javadoc)
      @see android.view.GestureDetector.OnDoubleTapListener#onSingleTapConfirmed(android.view.MotionEvent)
    */
    @Override
    public final boolean onSingleTapConfirmed(final MotionEvent event) {
        // 何もしない
        return false;
    }

    /**
     * 現在表示中のページが第1ページ側か判定する.
     *
     * @return 第1ページ側の場合true
     */
    public final boolean isShowingLeftPage() {
        // With spread display off on spread data and no zoom, the side comes from bind position:
        // anything other than 1 means the first side.
        if (!this.spreadEnabled && pageData.spread && getMatrixScale() <= zoomLevels[0]) {
            return bookMeta.getBindPosition().getValue() != 1;
        }
        // Otherwise a spread is judged at the view's horizontal centre; a single page counts as
        // second side only when its first page entry has landscape position 2, and no page means
        // first side.
        final float centerX = viewSize.width / 2.0f;
        if (hasPage()) {
            if (pageData.spread) {
                return isTapOnRightPage(centerX);
            }
            if (pageData.firstMeta.getPageList().get(0).getLandscapePosition() == 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * 指定X座標が見開きの第1ページ側にあるか判定する.
     *
     * @param x View 上のX座標
     * @return 第1ページ側、または見開きでない場合true
     */
    public final boolean isTapOnRightPage(final float x) {
        // ページが無い場合
        if (!hasPage()) {
            return true;
        }
        // 見開きでない場合
        if (!pageData.spread) {
            return true;
        }
        // The bitmap is mapped through the combined matrix to find its left edge in view pixels.
        int width = pageData.bitmap.getWidth();
        int height = pageData.bitmap.getHeight();

        // 表示サイズ
        RectF rect = new RectF(0, 0, width, height);
        Matrix imageViewMatrix = this.getImageViewMatrix();
        imageViewMatrix.mapRect(rect);

        // 画像上のX座標
        int nowPage = (int) ((x - rect.left) / this.getMatrixScale());

        // The x becomes a bitmap column: left −300, scale 1.5 and x 540 give (540 + 300) / 1.5 =
        // 560. The boundary is the first page width with spread display on, otherwise half the
        // bitmap; with width 1000, half is 500, the difference is −60 and the result is false.
        int firstPageWidth = this.spreadEnabled ? pageData.firstSize.width : width / 2;
        int rightDiff = firstPageWidth - nowPage;
        // ページ境界上の場合は綴じ方向で判定
        if (rightDiff == 0) {
            // A column exactly on the boundary goes to the first side unless bind position is 1.
            return bookMeta.getBindPosition().getValue() != 1;
        }
        return rightDiff > 0;
    }

    // ###############################################
    //   public関数のオーバーロード
    // ###############################################

    /*
      (no-javadoc)
      @see android.widget.ImageView#onDraw(android.graphics.Canvas)
    */
    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // After each draw on a hardware-accelerated canvas the canvas's maximum bitmap sizes are
        // copied into the listener, which is cast to PageAdapter.
        if (this.maxBitmapSizeListener != null && canvas.isHardwareAccelerated()) {
            ((PageAdapter) this.maxBitmapSizeListener).maxBitmapWidth = canvas.getMaximumBitmapWidth();
            ((PageAdapter) this.maxBitmapSizeListener).maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }
    }

    /**
     * 現在のMatrixをViewに反映する.
     */
    public final void applyImageMatrix() {
        // Every change to supplementMatrix needs this call before it becomes visible.
        final Matrix matrix = this.getImageViewMatrix();
        this.setImageMatrix(matrix);
    }

    public Matrix getImageViewMatrix() {
        // displayMatrix is rebuilt as baseMatrix followed by supplementMatrix and the field itself
        // is returned, so callers share it and the matrix getters read this latest combination.
        this.displayMatrix.set(this.baseMatrix);
        this.displayMatrix.postConcat(this.supplementMatrix);
        return this.displayMatrix;
    }

    /**
     * 表示倍率の変更を Activity 側の表示に反映する.
     */
    public final void updateActivityZoom() {
        // With a page, the zoomed flag goes to the activity, then the pager refreshes the current
        // page, sets neighbour display for the current scale and repositions link areas; portrait
        // orientation also updates page info and the toolbar menu.
        if (!this.hasPage()) {
            return;
        }

        updateZoomedFlag();

        if (this.viewerListener != null) {
            // 表示倍率よって表示レイアウトを切り替える
            float currentScale = this.getMatrixScale();
            PageViewActivity pageViewActivity = (PageViewActivity) this.viewerListener;
            pageViewActivity.viewPager.refreshCurrentPage();
            pageViewActivity.viewPager.setNeighborDisplay(currentScale);
            pageViewActivity.viewPager.updateLinkAreaPosition();
            final DeviceLayoutInfo deviceLayoutInfo = DeviceLayoutInfo.INSTANCE;
            // 縦向きの場合はページ情報の表示を更新する
            if (pageViewActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                pageViewActivity.updatePageInfo(pageViewActivity.pagePosition.getOffset(pageViewActivity.leftPageShown));
                pageViewActivity.updateToolbarMenu();
            }
        }
    }

    // ###############################################
    //   onTouchEventから追い出した関数たち
    // ###############################################

    /**
     * ピンチズームの処理.
     *
     * @param event MotionEvent
     * @return ピンチズームを行った場合true
     */
    private boolean pinchZoomOnMove(final MotionEvent event) {
        // Runs only in pinch mode, which ACTION_POINTER_DOWN enables and ACTION_POINTER_UP ends,
        // and only while the fingers stay more than 30 px apart.
        if (this.hasPage() && this.zoomAnimating) {
            float spacing = getPointerSpacing(event);

            if (spacing > 30.0f) {
                // The new scale comes from the spacing and the stored delta: start 100 and a first
                // move at 120 give 120 − 0 = 120, store 20, then 120 / 100 × current scale, 1.2 at
                // scale 1; a next move at 130 gives (130 − 20) / 100 = 1.1 times the scale then
                // current.
                float delta = spacing - this.pinchLastDelta;
                this.pinchLastDelta = spacing - this.pinchStartSpacing;
                delta /= this.pinchStartSpacing;
                delta *= getMatrixScale();

                // ピンチズームの上限.
                final float minZoom = this.zoomLevels[0];
                // The result is held between zoomLevels[0] and four times it; falling below the
                // minimum also resets zoomIndex to 0.
                final float maxZoom = Math.max(minZoom, 4.0f * minZoom);

                if (delta > maxZoom) {
                    delta = maxZoom;
                } else if (delta < this.zoomLevels[0]) {
                    delta = this.zoomLevels[0];
                    this.zoomIndex = 0;
                }
                // zoomIndex ends as the highest level not above the new scale.
                for (int i = 0; i < this.zoomLevels.length; i++) {
                    if (delta >= this.zoomLevels[i]) {
                        this.zoomIndex = i;
                    }
                }

                float scale;
                float x;
                float y;
                PointF focalPoint;
                // The focus is the midpoint of the first two pointers; with one pointer it is
                // (0,0).
                if (event.getPointerCount() < 2) {
                    focalPoint = new PointF(0, 0);
                } else {
                    scale = event.getX(0) + event.getX(1);
                    x = scale / 2;

                    scale = event.getY(0) + event.getY(1);
                    y = scale / 2;

                    focalPoint = new PointF(x, y);
                }

                // Marking the gesture as a pinch after applying the scale keeps it from ending as
                // a drag or a tap.
                this.applyScale(focalPoint, delta);
                this.applyImageMatrix();
                this.updateActivityZoom();

                this.pinching = true;
                return true;
            }
        }
        return false;
    }

    // ###############################################
    //   public method
    // ###############################################

    // --------------------
    // setter/getter
    // --------------------

    /**
     * 構成変更時の表示位置を設定する.
     *
     * @param x 再描画時の表示位置のX座標（ページ内比率）
     * @param y 再描画時の表示位置のY座標（ページ内比率）
     * @param animate 表示位置を適用する場合true
     */
    public void setConfigChangedPosition(final float x, final float y, final boolean animate) {
        // The ratios are those made by getCurrentConfigChangedPosition; applyZoomAndScroll case 33
        // uses them while configAnimate is true.
        this.configX = x;
        this.configY = y;
        this.configAnimate = animate;
    }

    /**
     * PageViewListener を設定する.
     *
     * @param listener 対象 PageViewListener
     */
    public void setPageViewListener(final PageViewListener listener) {
        this.viewerListener = listener;
    }

    /**
     * 表示モードを設定する.
     *
     * @param direction 表示モード
     */
    public void setDisplayMode(final int direction) {
        this.displayMode = direction;
    }

    /**
     * 初期表示の方法を設定する.
     *
     * @param scale 表示倍率
     * @param isLeftPage 表示対象が第1ページ側か否か
     */
    public void setInitialDisplay(final float scale, final boolean isLeftPage) {
        // The scale is clamped later in applyZoomAndScroll; leftPage picks which page origin and
        // size a restored position refers to.
        this.initialScale = scale;
        this.leftPage = isLeftPage;
    }

    /**
     * 指定倍率で隣接ページ側の端に寄せて表示させる.
     *
     * @param scale 表示倍率
     * @param leftPageVisible 表示位置の指定
     */
    public void setNeighborDisplay(final float scale, final boolean leftPageVisible) {
        // ページがない場合
        if (!this.hasPage()) {
            // Before a page exists the request is only remembered in the two flags, exactly one of
            // which is set; applyZoomAndScroll replays it with initialScale once a page is
            // present.
            this.neighborShown = leftPageVisible;
            this.neighborHidden = !leftPageVisible;
            return;
        }

        // 初期化
        this.neighborShown = false;
        this.neighborHidden = false;

        final ReaderSettings readerSettings = ReaderSettings.INSTANCE;
        float targetScale = scale;

        // zoomMode 1 fixes the scale at zoomLevels[0] and clears the supplementary matrix; other
        // modes clamp between zoomLevels[0] and the larger of the last level and four times
        // zoomLevels[0], clearing the matrix when raising to the minimum.
        if (readerSettings.zoomMode == 1) {
            // 縮小の場合はscale固定
            this.supplementMatrix.reset();
            this.zoomIndex = 0;
            targetScale = this.zoomLevels[0];
        } else {
            final float minZoom = this.zoomLevels[0];
            final float maxZoom = Math.max(this.zoomLevels[this.zoomLevels.length - 1], 4.0f * minZoom);

            if (targetScale < minZoom) {
                this.supplementMatrix.reset();
                this.zoomIndex = 0;
                targetScale = this.zoomLevels[0];
            } else if (targetScale > maxZoom) {
                targetScale = maxZoom;
            }
        }

        float tx;
        float ty = 0;

        // Horizontal modes shift by the full horizontal overflow when leftPageVisible is true,
        // else stay at 0. Vertical modes also set y: with bind position 1, true gives (0,
        // −overflow height) and false (−overflow width, 0); otherwise true gives both negative
        // overflows and false (0, 0).
        if (!DirectionUtils.isVertical(this.displayMode)) {
            // 横方向表示
            if (leftPageVisible) {
                tx = -getScaledBounds(targetScale).width;
            } else {
                tx = 0;
            }
        } else {
            if (this.bookMeta.getBindPosition().getValue() == 1) {
                tx = leftPageVisible ? 0 : -getScaledBounds(targetScale).width;
                ty = leftPageVisible ? -getScaledBounds(targetScale).height : 0;
            } else {
                tx = leftPageVisible ? -getScaledBounds(targetScale).width : 0;
                ty = leftPageVisible ? -getScaledBounds(targetScale).height : 0;
            }
        }

        // setTranslate replaces the matrix, so only this translation is kept; applyScale then
        // scales around it to targetScale and clamps into view.
        this.supplementMatrix.setTranslate(tx, ty);

        // 最終調整
        this.applyScale(new PointF(tx, ty), targetScale);
        this.applyImageMatrix();
    }

    /**
     * Zoomした場合フラグを設定する.
     */
    public final void updateZoomedFlag() {
        // The activity's zoomed field mirrors this view's state and saveCurrentPosition later
        // passes it to setInitialPosition.
        final boolean zoomed = !this.isAtMinScale();
        if (null != this.viewerListener) {
            PageViewActivity pageViewActivity = (PageViewActivity) this.viewerListener;
            pageViewActivity.zoomed = zoomed;
        }
    }

    /**
     * Zoomが初期状態か否かを返す.
     *
     * @return Zoomが初期状態の場合true、そうでない場合false
     */
    public final boolean isAtMinScale() {
        // No page counts as not zoomed; otherwise the display scale is compared with
        // zoomLevels[0], and an equal scale counts as not zoomed.
        if (!hasPage()) {
            return true;
        }
        final float currentScale = getMatrixScale();
        if (this.zoomLevels == null || this.zoomLevels.length <= 0) {
            return true;
        }
        return currentScale <= this.zoomLevels[0];
    }

    /**
     * Bitmapが設定されているか確認する.
     *
     * @return 設定済みの場合true
     */
    public final boolean hasPage() {
        // A page counts as present only when its bitmap is set; pageData alone is not enough.
        if (this.pageData == null) {
            return false;
        }
        return this.pageData.bitmap != null;
    }

    /**
     * 指定方向の端に達しているか確認する.
     *
     * @param direction スクロール方向
     * @param offset オフセット
     * @return 指定方向の端に達している場合true
     */
    public final boolean canMove(final MoveDirection direction, final int offset) {
        // The result is true whenever the direction's axis has no overflow. Otherwise LEFT is
        // false while X ≥ −|offset| and RIGHT while X ≤ |offset| − overflow width, with UP and
        // DOWN doing the same on Y: with offset 90 and width overflow 1000, LEFT is true only
        // below −90 and RIGHT only above −910.
        final FloatSize scaledBounds = this.getScaledBounds(this.getMatrixScale());
        final boolean vertical = (direction == MoveDirection.UP || direction == MoveDirection.DOWN);
        final boolean horizontal = (direction == MoveDirection.LEFT || direction == MoveDirection.RIGHT);
        if (!((vertical && scaledBounds.height == 0.0f) || (horizontal && scaledBounds.width == 0.0f))) {
            switch (direction) {
                case LEFT:
                    if (this.getMatrixX() >= 0.0f - Math.abs(offset)) {
                        return false;
                    }
                    break;
                case RIGHT:
                    if (this.getMatrixX() <= Math.abs(offset) - scaledBounds.width) {
                        return false;
                    }
                    break;
                case UP:
                    if (this.getMatrixY() >= 0.0f - Math.abs(offset)) {
                        return false;
                    }
                    break;
                case DOWN:
                    if (this.getMatrixY() <= Math.abs(offset) - scaledBounds.height) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * 指定倍率で表示した際に View からはみ出すサイズを取得する.
     */
    public final FloatSize getScaledBounds(final float scale) {
        if (!this.hasPage()) {
            return new FloatSize();
        }
        // Overflow is the scaled bitmap size minus the view size, floored at 0: 1200 px wide at
        // scale 1.5 in a 1080 px view gives 720.
        float cWidth = this.pageData.bitmap.getWidth() * scale - this.viewSize.width;
        cWidth = (cWidth < 0.0f) ? 0.0f : cWidth;
        float cHeight = this.pageData.bitmap.getHeight() * scale - this.viewSize.height;
        cHeight = (cHeight < 0.0f) ? 0.0f : cHeight;
        final FloatSize size = new FloatSize();
        size.width = cWidth;
        size.height = cHeight;
        return size;
    }

    /**
     * ズーム設定と表示位置の指定によってページの倍率と位置を適用する.
     *
     * @param selectedScale 表示位置の指定
     */
    public final void applyZoomAndScroll(final int selectedScale) {
        if (!this.hasPage()) {
            return;
        }

        // A neighbour request that arrived before the page wins and ends the call.
        if (this.neighborShown) {
            this.setNeighborDisplay(this.initialScale, true);
            return;
        } else if (this.neighborHidden) {
            this.setNeighborDisplay(this.initialScale, false);
            return;
        }

        PointF focalPoint;
        float targetScale;

        final int zoomMode = ReaderSettings.INSTANCE.zoomMode;
        // zoomMode 1 uses zoomLevels[0] with a cleared matrix. Other modes clamp initialScale into
        // the zoom range and store the clamped value; any scale above the minimum also forces
        // configAnimate to true, so only a minimum scale keeps the caller's setting.
        if (zoomMode == 1) {
            // 縮小の場合はscale固定
            this.supplementMatrix.reset();
            this.zoomIndex = 0;
            targetScale = this.zoomLevels[0];
        } else {
            final float minScale = this.zoomLevels[0];
            final float maxScale = Math.max(this.zoomLevels[this.zoomLevels.length - 1], 4.0f * minScale);

            if (this.initialScale <= minScale) {
                this.initialScale = minScale;
            } else if (this.initialScale > maxScale) {
                this.initialScale = maxScale;
                this.configAnimate = true;
            } else {
                this.configAnimate = true;
            }

            targetScale = this.initialScale;
        }

        // Codes 1 to 4 and 81 keep the current translation, read from displayMatrix, as a fresh
        // matrix without scale and use it as the focal point; 33 restores a saved position, 65
        // aligns through computeRightOffset and all others through computeLeftOffset.
        switch (selectedScale) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 81:
                // 現在の表示位置を維持する
                this.supplementMatrix.setTranslate(this.getMatrixX(), this.getMatrixY());
                final float[] values = new float[9];
                this.supplementMatrix.getValues(values);
                final float x = values[2];
                this.supplementMatrix.getValues(values);
                final float y = values[5];
                focalPoint = new PointF(x, y);
                break;
            case 33:
                if (zoomMode == 1) {
                    focalPoint = this.computeRightOffset(targetScale);
                } else if (this.configAnimate) {
                    // 構成変更時の表示位置を反映させる
                    PointF pageOrigin = this.leftPage ? this.pageData.firstOrigin : this.pageData.secondOrigin;
                    float pageW = this.leftPage ? this.pageData.firstWidth() : this.pageData.secondWidth();
                    float pageH = this.leftPage ? this.pageData.firstHeight() : this.pageData.secondHeight();
                    // The saved ratio becomes a translation at initialScale: ratio −0.2, page
                    // width 1000, origin 0 and scale 2 give (0 + −0.2 × 1000) × 2 = −400.
                    // applyScale below still runs clampTranslation on it.
                    float offsetX = -1 * pageOrigin.x + this.configX * pageW;
                    offsetX *= this.initialScale;
                    float offsetY = -1 * pageOrigin.y + this.configY * pageH;
                    offsetY *= this.initialScale;

                    // 限界値外かのチェックは行わない
                    this.supplementMatrix.setTranslate(offsetX, offsetY);
                    focalPoint = new PointF(offsetX, offsetY);
                } else {
                    focalPoint = this.computeLeftOffset(targetScale);
                }
                break;
            case 65:
                focalPoint = this.computeRightOffset(targetScale);
                break;
            default:
                focalPoint = this.computeLeftOffset(targetScale);
                break;
        }

        // applyScale scales around the chosen point and clamps, and applyImageMatrix shows the
        // result.
        this.applyScale(focalPoint, targetScale);
        this.applyImageMatrix();
    }

    /**
     * ページ端へのスクロールアニメーションを開始する.
     *
     * @param direction 移動方向
     */
    public final void startScrollAnimation(final MoveDirection direction) {
        final PointF translate;

        // LEFT animates the translation to 0 and RIGHT to minus the overflow width; UP and DOWN
        // get no distance.
        switch (direction) {
            case LEFT:
                translate = new PointF(-this.getMatrixX(), 0);
                break;
            case RIGHT:
                translate = new PointF(-this.getScaledBounds(this.getMatrixScale()).width - this.getMatrixX(), 0);
                break;
            case UP:
            case DOWN:
            default:
                translate = new PointF(0, 0);
                break;
        }

        // スクロールの時間長さ
        final int duration = (ReaderSettings.INSTANCE.scrollMode == 1) ? 0 : 250;

        this.scroller = new FlingRunnable(this.getContext());
        // Scroller coordinates are the negated left and top of the drawable mapped through
        // supplementMatrix alone. At X −400 moving LEFT, the scroll runs from 400 by −400 to 0,
        // and run posts the differences, +400 in all, leaving X at 0.
        final RectF rect = this.scroller.getMappedDrawableRect(this.supplementMatrix);
        if (rect != null) {
            // 初期位置を設定
            final int originX = Math.round(-rect.left);
            final int originY = Math.round(-rect.top);

            this.scroller.originX = originX;
            this.scroller.originY = originY;

            this.scroller.scroller.startScroll(originX, originY, (int) -translate.x, (int) -translate.y, duration);
            this.scrolling = true;
        }

        this.postDelayed(this.scroller, 0);
    }

    /**
     * スクリーンのタップ位置に応じてページ送り/前戻りするメソッド.
     *
     * @param tapRange タップ範囲
     * @param direction ページ遷移方向（0:横、それ以外:縦）
     */
    public final void navigateByTap(final TapRange tapRange, final int direction) {
        MoveDirection moveDirection;
        int operationID;

        if (tapRange == TapRange.LEFT_TAP_RANGE
                || tapRange == TapRange.RIGHT_TAP_RANGE) {
            // direction 0 maps the left range to LEFT and operation 1 and the right range to RIGHT
            // and 2; any other value maps them to UP and 3 and DOWN and 4. canMove within 30 dp
            // then chooses between turnPage and the scroll animation, as in navigateTo.
            final int scrollThreshold = this.dpToPx(30.0f);

            // 遷移方向を判定
            if (direction == 0) {
                moveDirection = (tapRange == TapRange.LEFT_TAP_RANGE) ? MoveDirection.LEFT : MoveDirection.RIGHT;
                operationID = (tapRange == TapRange.LEFT_TAP_RANGE) ? 1 : 2;
            } else {
                moveDirection = (tapRange == TapRange.LEFT_TAP_RANGE) ? MoveDirection.UP : MoveDirection.DOWN;
                operationID = (tapRange == TapRange.LEFT_TAP_RANGE) ? 3 : 4;
            }

            if (this.canMove(moveDirection, scrollThreshold)) {
                this.turnPage(operationID);
            } else {
                this.startScrollAnimation(moveDirection);
            }
        } else {
            this.toggleToolbar();
        }
    }

    /**
     * 書籍ページを1ページ先に進める.
     */
    public final void navigateNext() {
        // Vertical modes use the right range with direction 1, and horizontal bind position 1 uses
        // the left range, the reverse of navigatePrevious.
        if (this.scrolling) {
            return;
        }

        if (DirectionUtils.isVertical(displayMode)) {
            navigateByTap(TapRange.RIGHT_TAP_RANGE, 1);
        } else {
            if (this.bookMeta == null) {
                return;
            }

            if (this.bookMeta.getBindPosition().getValue() == 1) {
                navigateByTap(TapRange.LEFT_TAP_RANGE, 0);
            } else {
                navigateByTap(TapRange.RIGHT_TAP_RANGE, 0);
            }
        }
    }

    /**
     * ページ切り替え.
     *
     * @param operationID オペレーション（1:左、2:右、3:上、4:下）
     */
    public final void turnPage(final int operationID) {
        PageViewListener pageViewListener = this.viewerListener;
        if (null != pageViewListener) {
            // ページ変更
            PageViewActivity pageViewActivity = (PageViewActivity) pageViewListener;
            // Before moving, the pager refreshes the current page, resets neighbour display and
            // sets skipNeighbor.
            pageViewActivity.viewPager.refreshCurrentPage();
            pageViewActivity.viewPager.setNeighborDisplay();
            final CustomViewPager customViewPager = pageViewActivity.viewPager;
            customViewPager.skipNeighbor = true;

            boolean scrollNext = false;
            boolean movePage = false;
            // Operations 1 and 3 move the pager toward FOCUS_LEFT, 2 and 4 toward FOCUS_RIGHT and
            // count as forward; an unknown id leaves movePage false.
            switch (operationID) {
                case 1:
                    movePage = customViewPager.moveTo(View.FOCUS_LEFT);
                    scrollNext = false;
                    break;
                case 2:
                    movePage = customViewPager.moveTo(View.FOCUS_RIGHT);
                    scrollNext = true;
                    break;
                case 3:
                    movePage = customViewPager.moveTo(View.FOCUS_LEFT);
                    scrollNext = false;
                    break;
                case 4:
                    movePage = customViewPager.moveTo(View.FOCUS_RIGHT);
                    scrollNext = true;
                    break;
                default:
                    break;
            }
            // After a move, link layouts are cleared and the adapter records the operation and
            // whether it went forward.
            if (movePage) {
                customViewPager.clearLinkLayouts();

                final PageAdapter pageAdapter = (PageAdapter) customViewPager.getAdapter();
                pageAdapter.pageDirection = operationID;
                pageAdapter.isForward = scrollNext;
            }
            // When the pager cannot move, child events are enabled again, and if the adapter's
            // pageState position equals the current item the activity is told the last page was
            // reached.
            if (!movePage) {
                final int currentItem = pageViewActivity.viewPager.getCurrentItem();
                pageViewActivity.viewPager.setChildEvent(true);
                final PageAdapter pageAdapter = (PageAdapter) pageViewActivity.viewPager.getAdapter();
                if (pageAdapter.pageState.position == currentItem) {
                    pageViewActivity.onLastPageReached(LinkType.PAGE_TRANSITION);
                }
            }
        }
    }

    /**
     * ツールバー表示/非表示トグル処理.
     */
    public final void toggleToolbar() {
        PageViewListener pageViewListener = this.viewerListener;
        if (null != pageViewListener) {
            PageViewActivity pageViewActivity = (PageViewActivity) pageViewListener;
            // Visibility is read through isShown, which also reports false when an ancestor is
            // hidden, and in that case the toolbar is shown.
            if (pageViewActivity.toolbar.isShown()) {
                pageViewActivity.setToolbarVisibility(View.GONE);
                return;
            }
            pageViewActivity.setToolbarVisibility(View.VISIBLE);
        }
    }

    /**
     * 現在の表示位置と倍率を Activity に保存する.
     */
    public final void saveCurrentPosition() {
        if (!this.hasPage()) {
            return;
        }
        // leftPage is refreshed before getCurrentConfigChangedPosition because that method picks
        // the page origin and size from it; the ratios, scale, side and zoomed flag then go to the
        // pager's setInitialPosition.
        this.updateZoomedFlag();
        this.leftPage = this.isShowingLeftPage();
        final PointF position = this.getCurrentConfigChangedPosition();
        final float currentScale = this.getMatrixScale();
        final PageViewListener pageViewListener = this.viewerListener;
        if (null != pageViewListener) {
            PageViewActivity pageViewActivity = (PageViewActivity) pageViewListener;
            pageViewActivity.leftPageShown = this.leftPage;
            pageViewActivity.viewPager.setInitialPosition(currentScale, position.x, position.y,
                    pageViewActivity.leftPageShown, pageViewActivity.zoomed);
        }
    }

    /**
     * 慣性スクロールを開始する.
     *
     * @param velocityX X軸速度
     * @param velocityY Y軸速度
     */
    public final void startFling(final float velocityX, final float velocityY) {
        this.scroller = new FlingRunnable(this.getContext());
        // With scrollMode 1 the velocity is passed as 0; otherwise the float velocities are
        // truncated to ints.
        if (ReaderSettings.INSTANCE.scrollMode == 1) {
            this.scroller.startFling(this.viewSize.width, this.viewSize.height, 0, 0);
        } else {
            this.scroller.startFling(this.viewSize.width, this.viewSize.height, (int) velocityX, (int) velocityY);
        }
        // The runnable is posted right away and keeps reposting itself on each animation frame
        // while the scroller moves.
        this.postDelayed(this.scroller, 0);
    }

    /**
     * 最大ビットマップ表示サイズリスナーを設定する.
     *
     * @param listener MaxBitmapSizeListener
     */
    public void setAccessMaxBitmapSizeListener(MaxBitmapSizeListener listener) {
        this.maxBitmapSizeListener = listener;
    }

    /**
     * 子ViewのタッチイベントとPageViewのタッチイベントのお互いの有効・無効化を行う.
     *
     * @param enabled イベントを有効化状態にする場合にはtrue、無効の場合はfalse
     */
    public final void setChildEventEnabled(final boolean enabled) {
        final PageViewListener pageViewListener = this.viewerListener;
        if (null != pageViewListener) {
            PageViewActivity pageViewActivity = (PageViewActivity) pageViewListener;
            if (!enabled) {
                // 表示中のLinkなどを削除
                pageViewActivity.viewPager.refreshCurrentPage();
            }
            // Disabling first refreshes the current page before the pager's child events are
            // switched off; enabling only switches them on.
            pageViewActivity.viewPager.setChildEvent(enabled);
        }
    }

    // ###############################################
    //   内部クラス・interfaceの定義
    // ###############################################

    /**
     * スクロールアニメーション実行用 Runnable.
     */
    public final class FlingRunnable implements Runnable {
        /** 直前のスクロールX位置. */
        public int originX;
        /** 直前のスクロールY位置. */
        public int originY;
        /** OverScroller. */
        public OverScroller scroller = null;

        /**
         * コンストラクタ.
         *
         * @param context コンテキスト
         */
        public FlingRunnable(final Context context) {
            this.scroller = new OverScroller(context, new DecelerateInterpolator());
        }

        /**
         * 慣性スクロール処理を開始する.
         *
         * @param viewWidth Viewの幅
         * @param viewHeight Viewの高さ
         * @param velocityX X軸速度
         * @param velocityY Y軸速度
         */
        public final void startFling(final int viewWidth, final int viewHeight, final int velocityX, final int velocityY) {
            RectF rect = this.getMappedDrawableRect(PageView.this.supplementMatrix);
            if (rect != null) {
                int minX;
                int maxX;
                int minY;
                int maxY;
                // Positions are the negated mapped left and top. An axis wider than the view
                // scrolls within 0 to its overflow: rect width 1800, view 1080 and left −300 give
                // start 300 in range 0 to 720; a narrower axis is pinned at its start.
                final int startX = Math.round(-rect.left);

                if (viewWidth < rect.width()) {
                    minX = 0;
                    maxX = Math.round(rect.width() - viewWidth);
                } else {
                    minX = maxX = startX;
                }

                final int startY = Math.round(-rect.top);
                if (viewHeight < rect.height()) {
                    minY = 0;
                    maxY = Math.round(rect.height() - viewHeight);
                } else {
                    minY = maxY = startY;
                }
                this.originX = startX;
                this.originY = startY;
                // The fling is skipped when both axes are pinned at their start; velocities are
                // negated because scroll positions run opposite to the translation, and scrolling
                // is set only when a fling starts.
                if (startX != maxX || startX != minX || startY != maxY || startY != minY) {
                    this.scroller.fling(startX, startY, -velocityX, -velocityY, minX, maxX, minY, maxY, 0, 0);
                    PageView.this.scrolling = true;
                }
            }
        }

        /**
         * Matrixに基づいた位置情報を取得する.
         *
         * @param matrix Matrix
         * @return 位置情報, Drawableの領域決定失敗時にはnull
         */
        public final RectF getMappedDrawableRect(final Matrix matrix) {
            // The drawable's intrinsic size is mapped through the given matrix; with no drawable
            // null is returned and callers skip their setup.
            final Drawable drawable = PageView.this.getDrawable();
            if (drawable != null) {
                final RectF rect = new RectF();
                final int intrinsicWidth = drawable.getIntrinsicWidth();
                final int intrinsicHeight = drawable.getIntrinsicHeight();
                rect.set(0, 0, intrinsicWidth, intrinsicHeight);
                matrix.mapRect(rect);
                return rect;
            }
            return null;
        }

        // ###############################################
        //   super classのメソッドに対するオーバーライド
        // ###############################################

        /*
          (no-javadoc)
          @see java.lang.Runnable#run()
        */
        @Override
        public final void run() {
            // Each frame advances the scroller and posts the difference from the previous position
            // to supplementMatrix, moving the page by the scroll step with the opposite sign; link
            // areas are moved with it.
            if (this.scroller.isFinished()) {
                PageView.this.scrolling = false;
            } else if (this.scroller.computeScrollOffset()) {
                final int deltaX = this.originX - this.scroller.getCurrX();
                final int deltaY = this.originY - this.scroller.getCurrY();
                if (!(deltaX == 0 && deltaY == 0)) {
                    PageView.this.supplementMatrix.postTranslate(deltaX, deltaY);
                    applyImageMatrix();
                    if (hasPage()) {
                        PageViewListener pageViewListener = PageView.this.viewerListener;
                        if (pageViewListener != null) {
                            PageViewActivity pageViewActivity = (PageViewActivity) pageViewListener;
                            pageViewActivity.viewPager.updateLinkAreaPosition();
                        }
                    }
                }
                // The current position becomes the reference for the next frame, and the runnable
                // is queued for the next animation frame.
                this.originX = this.scroller.getCurrX();
                this.originY = this.scroller.getCurrY();
                ViewCompat.postOnAnimation(PageView.this, this);
            } else {
                PageView.this.scrolling = false;
            }
            // Once scrolling stops, the activity's zoom state is refreshed and handleZoomOut may
            // reset the page position when the view is not zoomed.
            if (!PageView.this.scrolling) {
                PageView.this.updateActivityZoom();
                PageView.handleZoomOut(PageView.this);
            }
        }
    }

    /**
     * 最大ビットマップ表示サイズリスナー.
     */
    public interface MaxBitmapSizeListener {
    }
}
