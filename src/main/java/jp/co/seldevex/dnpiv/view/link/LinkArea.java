/*
 * Builds one link's overlay on a page: a translucent background rectangle, a spinner, a horizontal
 * progress bar, and a pair of pending/ready icons. setParameter must run first, because it fixes
 * the ids, the scale and the scaled frame (baseSize, origin) that every add method centers its
 * child in. The update methods decide visibility from state read through the listener, which they
 * cast to PageViewActivity, so the listener must be set before they run. LinkLayout later maps
 * origin and baseSize through the display matrix into drawPos and drawSize and lays the children
 * out.
 */
package jp.co.seldevex.dnpiv.view.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifRect;

import unnamed.FloatSize;
import unnamed.LinkAreaPoller;
import unnamed.LinkAreaUpdater;
import unnamed.LinkAreaUtils;
import unnamed.PageStateHolder;
import unnamed.StringUtils;
import unnamed.ViewCallbackTask;

public class LinkArea extends FrameLayout {
    /**
     * Matched case-insensitively against the activity's progress target and the player's held
     * target to decide which children show.
     */
    public String pageId = "", linkId = "";
    public float scaleX = 0.0F, scaleY = 0.0F;

    /**
     * Despite the inline note, setParameter stores the rect size already multiplied by
     * scaleX/scaleY; drawSize is this value times the display matrix scale, written by LinkLayout.
     */
    public final FloatSize baseSize = new FloatSize();                  // 枠の大きさ (scale無し)
    public final FloatSize drawSize = new FloatSize();                  // 枠の表示サイズ (scaleあり)
    public final PointF origin = new PointF(); // 枠の座標 (scale無し)
    public final PointF drawPos = new PointF();// 枠の表示座標 (scaleあり)

    /**
     * Divides the progress view sizes, so a larger zoom gives smaller children; a zero here
     * produces infinite float sizes.
     */
    public int zoom = 1;

    public View backgroundView = null;

    public RichProgressView progressView = null;

    public RichProgressHorizontalView horizontalProgressView = null;

    public LinkAreaIconView pendingIcon = null;

    public LinkAreaIconView readyIcon = null;

    /**
     * Created and posted by LinkLayout.addArea and cancelled by LinkLayout.clearAreas; they stay
     * null for an area that was never added through addArea.
     */
    public Handler refreshHandler = null, visibilityHandler = null, animationHandler = null;
    public LinkAreaPoller refreshTask = null;
    public ViewCallbackTask visibilityTask = null;
    public LinkAreaUpdater animationTask = null;

    /**
     * Must be a PageViewActivity, because updateHorizontalProgress and updateIconVisibility cast
     * it without a check.
     */
    public LinkAreaListener listener = null;

    /**
     * リンクのパラメータ受け渡し用データクラス
     */
    public static final class LinkTarget {
        public String pageId, linkId;
        /**
         * Read as a value out of 100, since updateHorizontalProgress passes 100 as the maximum.
         */
        public int progress;
    }

    /** A link the viewer keeps: where it leads, its title and kind. */
    public static final class LinkInfo {
        public final String url;
        public final String title;
        public final int type;

        public LinkInfo(String url, String title, int type) {
            this.url = url;
            this.title = title;
            this.type = type;
        }
    }

    public interface LinkAreaListener {
    }

    public LinkArea(Context context) {
        super(context);
    }

    public void setListener(LinkAreaListener listener) {
        this.listener = listener;
    }


    /**
     * Example: rect x=10, y=20, w=100, h=50, scale 2 on both axes, origin (5,5) gives baseSize
     * 200x100 and origin (25,45).
     */
    public void setParameter(String a_pageId, String a_linkId, float a_scaleX, float a_scaleY, DifRect a_baseSize, PointF a_origin, int zoom) {
        this.pageId = a_pageId;
        this.linkId = a_linkId;
        this.scaleX = a_scaleX;
        this.scaleY = a_scaleY;
        this.baseSize.width = (float) (a_baseSize.getW() * a_scaleX);
        this.baseSize.height = (float) (a_baseSize.getH() * a_scaleY);
        this.origin.set((float) (a_baseSize.getX() * a_scaleX + a_origin.x), (float) (a_baseSize.getY() * a_scaleY + a_origin.y));
        this.zoom = zoom;
    }


    /**
     * A blank href gives opaque white. The parsed colour's own alpha is always replaced by 125.
     * Color.parseColor throws IllegalArgumentException on an unrecognised string, and
     * backgroundView must already exist.
     */
    private void setColor(String href) {
        int color = Color.parseColor("#ffffffff");
        if (!StringUtils.isBlank(href)) {
            color = Color.parseColor(href);
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int alpha = 125;

        backgroundView.setBackgroundColor(Color.argb(alpha, red, green, blue));

    }


    public final Bitmap decodeBitmap(int resource, String path) {
        if (StringUtils.isBlank(path)) {
            // A blank path falls back to the bundled resource; BitmapFactory returns null when a
            // file cannot be decoded.
            return BitmapFactory.decodeResource(this.getResources(), resource);
        } else {
            return BitmapFactory.decodeFile(path);
        }
    }

    public final void addProgressView() {
        // When hidden, nothing is created and progressView stays null, so later callers must
        // tolerate null.
        if (LinkAreaUtils.isProgressHidden(pageId, linkId)) return;

        progressView = new RichProgressView(getContext());

        updateProgressVisibility();

        addView(progressView);

        // Example: scaleX=scaleY=2, zoom=1 gives a 180x180 spinner centered in the frame.
        float width = scaleX * 90 / zoom;
        float height = scaleY * 90 / zoom;

        layoutChild(width, height, progressView);

    }

    public final void addHorizontalProgressView() {
        if (LinkAreaUtils.isProgressHidden(pageId, linkId)) {
            return;
        }

        horizontalProgressView = new RichProgressHorizontalView(getContext());

        //TODO他のsetVisibility呼ぶ箇所、呼ばない箇所との区別、setVisibilityのパラメータの吟味
        updateHorizontalProgress();
        addView(horizontalProgressView);

        float width = scaleX * 80 / zoom;
        float height = scaleY * 5 / zoom;

        float x = (baseSize.width - width) / 2 + origin.x;
        float y;
        // pendingIcon must already be created and positioned to be used here; otherwise the bar is
        // centered in the frame.
        if (pendingIcon == null) {
            y = (baseSize.height - height) / 2 + origin.y;
        } else {
            // アイコンの下に配置する
            y = pendingIcon.getPos().y + pendingIcon.getSize().height + 10;
        }

        horizontalProgressView.setPos(x, y);
        horizontalProgressView.setSize(width, height);
    }


    public final void addBackgroundView(String backgroundColor) {
        // The background gets its bounds later, from onLayout or LinkLayout.setLinkAreaPosition,
        // using drawPos and drawSize.
        backgroundView = new View(getContext());
        setColor(backgroundColor);
        addView(backgroundView);
    }


    public final void layoutChild(float width, float height, LinkAreaChildLayout view) {
        // Centers the child in the frame; example: baseSize width 200 and width 180 give x = 10 +
        // origin.x.
        float x = (baseSize.width - width) / 2 + origin.x;
        float y = (baseSize.height - height) / 2 + origin.y;
        view.setPos(x, y);
        view.setSize(width, height);
    }


    /**
     * @return 非表示にした場合true
     */
    public final boolean updateProgressVisibility() {
        // The spinner is reshown only while changeDisplay is true, which updateHorizontalProgress
        // clears while the horizontal bar is active for this link.
        if (progressView != null) {
            if (LinkAreaUtils.isProgressHidden(pageId, linkId)) {
                progressView.setVisibility(INVISIBLE);
                progressView.setChangeDisplay(false);
                return true;
            } else if (progressView.changeDisplay) {
                progressView.setVisibility(VISIBLE);
            }
        }
        return false;
    }


    public final void updateHorizontalProgress() {
        if (horizontalProgressView != null) {
            LinkTarget target = ((PageViewActivity) listener).progressTarget;

            // When this link is the current progress target, the bar shows its value and the
            // spinner is hidden and blocked from reappearing.
            if (target != null && StringUtils.equalsIgnoreCaseNonBlank(pageId, target.pageId) && StringUtils.equalsIgnoreCaseNonBlank(linkId, target.linkId)) {
                horizontalProgressView.setVisibility(VISIBLE);
                horizontalProgressView.setProgress(100, target.progress);
                if (progressView != null) {
                    progressView.setVisibility(INVISIBLE);
                    progressView.setChangeDisplay(false);
                }
            } else {
                horizontalProgressView.setVisibility(INVISIBLE);
                if (progressView != null) {
                    // Lets updateProgressVisibility show the spinner again once the horizontal bar
                    // is no longer active for this link.
                    progressView.setChangeDisplay(true);
                }
            }
        }
    }


    /**
     * Requires both pendingIcon and readyIcon to be non-null, and the listener to be a
     * PageViewActivity.
     */
    public final void updateIconVisibility() {
        final PageViewActivity activity = (PageViewActivity) this.listener;
        PageStateHolder pageStateHolder = activity.soundPlayerView.player;
        String pageId = this.pageId;
        String linkId = this.linkId;

        // 保持中の対象がこのリンクと一致するか判定する
        boolean ready;
        // Reads hasTarget and the target ids under the holder's monitor, so they come from one
        // state for any writer that locks the same object.
        synchronized (pageStateHolder) {
            ready = pageStateHolder.hasTarget()
                    && StringUtils.equalsIgnoreCaseNonBlank(pageStateHolder.target.pageId, pageId)
                    && StringUtils.equalsIgnoreCaseNonBlank(pageStateHolder.target.linkId, linkId);
        }

        if (ready) {
            pendingIcon.setVisibility(View.INVISIBLE);
            readyIcon.setVisibility(View.VISIBLE);
        } else {
            pendingIcon.setVisibility(View.VISIBLE);
            readyIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout is never called, so children get their bounds only from explicit layout()
        // calls; only the background is refreshed here.
        if (!changed) {
            return;
        }
        if (backgroundView != null) {
            backgroundView.layout((int) drawPos.x, (int) drawPos.y, (int) (drawPos.x + drawSize.width), (int) (drawPos.y + drawSize.height));
        }
    }
}
