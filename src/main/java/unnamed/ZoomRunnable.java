package unnamed;

import android.graphics.PointF;
import android.os.SystemClock;

import jp.co.seldevex.dnpiv.view.PageView;

/**
 * The double-tap zoom of a page: over 250 ms the scale goes from startScale by deltaScale per
 * millisecond around the focal point, one step per frame.
 */
public final class ZoomRunnable implements Runnable {
    public static final long DURATION = 250L;

    public final PageView pageView;
    public final long startTime;
    public final float startScale;
    public final float deltaScale;
    public final PointF focalPoint;

    public ZoomRunnable(PageView pageView, long startTime, float startScale, float deltaScale, PointF focalPoint) {
        this.pageView = pageView;
        this.startTime = startTime;
        this.startScale = startScale;
        this.deltaScale = deltaScale;
        this.focalPoint = focalPoint;
    }

    @Override
    public final void run() {
        long elapsed = Math.min(System.currentTimeMillis() - startTime, DURATION);
        pageView.applyScale(focalPoint, startScale + deltaScale * elapsed);
        pageView.applyImageMatrix();
        if (elapsed < DURATION) {
            pageView.handler.postAtTime(this, SystemClock.uptimeMillis() + 16L);
            return;
        }
        pageView.zoomAnimating = false;
        pageView.updateActivityZoom();
    }
}
