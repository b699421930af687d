package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

import jp.co.seldevex.dnpiv.view.taparea.TapAreaView;

/**
 * The page-turning tap areas: their size comes from ReaderSettings.tapAreaPosition, a length in
 * pixels between 10% and 40% of the screen's side; the settings menu shows them while the size is
 * adjusted.
 */
public final class TapAreaController {
    public TapAreaView leftArea;
    public TapAreaView rightArea;
    public ViewGroup container;

    /** The adjustable range: thickness (the smallest area) and margin (the largest). */
    public static final class TapAreaParams {
        public int thickness;
        public int margin;
    }

    /** Shows both areas at the size the seek bar gives (progress + thickness). */
    public static void updateAreas(TapAreaController controller, Point size, int progress, TapAreaParams params, Activity activity) {
        int area = progress + params.thickness;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controller.leftArea.setAreaSize(new Rect(0, 0, size.x, area));
            controller.rightArea.setAreaSize(new Rect(0, size.y - area, size.x, size.y));
        } else {
            controller.leftArea.setAreaSize(new Rect(0, 0, area, size.y));
            controller.rightArea.setAreaSize(new Rect(size.x - area, 0, size.x, size.y));
        }
        controller.leftArea.invalidate();
        controller.rightArea.invalidate();
    }

    /** The area a tap at position (along a side of the given length) falls in. */
    public static TapRange getTapRange(int position, int length) {
        int area = ReaderSettings.INSTANCE.tapAreaPosition;
        area = Math.max(area, (length * 10) / 100);
        area = Math.min(area, (length * 40) / 100);
        if (position < area) {
            return TapRange.LEFT_TAP_RANGE;
        }
        if (position > length - area) {
            return TapRange.RIGHT_TAP_RANGE;
        }
        return TapRange.OUT_RANGE;
    }
}
