/*
 * Window insets listener that copies the system bar insets and the display cutout into the shared
 * DeviceLayoutInfo, then lets the view handle the insets as usual.
 */
package listeners;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import unnamed.DeviceLayoutInfo;

/**
 * Keeps the system bar insets and the display cutout of the viewer's window in DeviceLayoutInfo.
 */
public final class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {
	public final PageViewActivity activity;

	public WindowInsetsApplier(PageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
		DeviceLayoutInfo info = DeviceLayoutInfo.getInstance();
		// Below Android R the four inset fields keep their earlier values.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// Ignoring visibility gives the bars' size even while they are hidden.
			android.graphics.Insets bars = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
			info.topInset = bars.top;
			info.bottomInset = bars.bottom;
			info.leftInset = bars.left;
			info.rightInset = bars.right;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			info.displayCutout = insets.getDisplayCutout();
		}
		// Returning the view's default handling passes the insets on unchanged.
		return v.onApplyWindowInsets(insets);
	}
}
