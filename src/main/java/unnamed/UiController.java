package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shows and hides the system bars of the MCBook screen. The screen sets the two flag sets (bars
 * shown, bars hidden) and posts hideRunnable to hide them later; hidePending is true while the
 * bars are held shown and no hide may run.
 */
public final class UiController {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public View decorView = null;
    /** the menu layout whose fitsSystemWindows follows the bars */
    public View menuView = null;
    public boolean immersive = false;
    public boolean notInMultiWindow = true;
    public boolean fitsSystemWindows = false;
    public boolean uiFlagsApplied = false;
    public boolean hidePending = false;
    public boolean hasFocus = false;
    public int visibleFlags = 0;
    public int hiddenFlags = 0;

    /** Hides the bars, unless they are held shown. */
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (hidePending || decorView == null) {
                return;
            }
            try {
                decorView.setSystemUiVisibility(hiddenFlags);
            } catch (NoSuchMethodError e) {
            }
        }
    };

    /** Drops a scheduled hide and shows the bars until the next hide is posted. */
    public void cancelAutoHide() {
        handler.removeCallbacks(hideRunnable);
        hidePending = true;
        if (decorView != null && uiFlagsApplied) {
            try {
                decorView.setSystemUiVisibility(visibleFlags);
            } catch (NoSuchMethodError e) {
            }
        }
    }
}
