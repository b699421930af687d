/*
 * Dialog click handler that measures the usable content size of the settings activity, stores it
 * as DeviceLayoutInfo's cachedSize, then reloads ReaderSettings and rebuilds the activity's views.
 * How the size is measured depends on multi-window mode, the API level and, outside multi-window,
 * the screen orientation. The reload and setupViews run only after cachedSize has been written.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import jp.co.seldevex.dnpiv.activity.SettingActivity;

public final class SettingDialogClickListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;

    public SettingDialogClickListener(SettingActivity settingActivity) {
        this.activity = settingActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(final DialogInterface dialog, final int which) {
        int i = SettingActivity.ZERO;
        final SettingActivity settingActivity = this.activity;
        boolean inMultiWindowMode = settingActivity.isInMultiWindowMode();
        int zeroInset = 0;
        Point size;
        // In multi-window mode the size comes from the window's bounds, or from the default
        // display on older APIs, minus system insets.
        if (inMultiWindowMode) {
            WindowManager windowManager = (WindowManager) settingActivity.getSystemService("window");
            Point point = new Point(0, 0);
            // On API R and above, the bounds lose the left and right insets and the top and bottom
            // insets; e.g. bounds of 1080x2000 with insets of 24 top, 48 bottom and 0 on the sides
            // give 1080x1928, when DeviceLayoutInfo's values are no larger.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
                Rect bounds = currentWindowMetrics.getBounds();
                Insets insetsIgnoringVisibility = currentWindowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                DeviceLayoutInfo displayInfo = DeviceLayoutInfo.getInstance();
                // Each inset takes the larger of the window's value and the DeviceLayoutInfo value, so
                // a smaller reported inset never shrinks the deduction.
                int max = Math.max(insetsIgnoringVisibility.top, displayInfo.topInset);
                int max2 = Math.max(insetsIgnoringVisibility.bottom, displayInfo.bottomInset);
                int max3 = Math.max(insetsIgnoringVisibility.left, displayInfo.leftInset);
                int max4 = Math.max(insetsIgnoringVisibility.right, displayInfo.rightInset);
                point.set(bounds.width() - (max4 + max3), bounds.height() - (max + max2));
            } else {
                // Older APIs take the default display size and subtract only topInset.
                int topInset = DeviceLayoutInfo.getInstance().topInset;
                windowManager.getDefaultDisplay().getSize(point);
                point.set(point.x, point.y - topInset);
            }
            size = new Point(point.x, point.y);
        } else {
            // Outside multi-window, start from the full window bounds on API R and above, or from
            // the real display size before that.
            Point point2 = new Point(0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics currentWindowMetrics = settingActivity.getWindowManager().getCurrentWindowMetrics();
                point2.set(currentWindowMetrics.getBounds().width(), currentWindowMetrics.getBounds().height());
            } else {
                settingActivity.getWindowManager().getDefaultDisplay().getRealSize(point2);
            }
            Rect rect = new Rect();
            // The visible display frame marks the area left by system decorations and gives the
            // side or top inset to remove.
            settingActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            DeviceLayoutInfo instance = DeviceLayoutInfo.INSTANCE;
            if (settingActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int left = rect.left;
                // In landscape the side inset is rect.left, or the gap to the right edge when left
                // is 0; e.g. width 2400 with rect.right 2280 gives 120, leaving a width of 2280.
                int sideInset = left == 0 ? point2.x - rect.right : left;
                // Height loses leftInset only in layoutMode 2. Otherwise it subtracts zeroInset, which
                // is always 0.
                size = new Point(point2.x - sideInset, point2.y - (ReaderSettings.INSTANCE.layoutMode == 2 ? DeviceLayoutInfo.getInstance().leftInset : zeroInset));
            } else {
                // Portrait removes rect.top, the visible frame's offset from the top, from the
                // height.
                size = new Point(point2.x, point2.y - rect.top);
            }
        }
        DeviceLayoutInfo.getInstance().cachedSize = size;
        ReaderSettings.INSTANCE.load(settingActivity);
        settingActivity.setupViews();
    }
}
