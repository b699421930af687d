package unnamed;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

/** Helper class for work with {@link WindowInsets} and {@link WindowInsetsController} */
public final class WindowInsetsHelper {

    public static void setInsetsVisible(WindowInsets.Builder builder, int insetTypes, boolean visible) {
        // Note: The |insetTypes| could be one insets type (e.g. WindowInsets.Types.systemBars()),
        // and it also can be the combination insets type values (e.g. WindowInsets.Types.systemBars() | WindowInsets.Types.displayCutout()).
        builder.setVisible(insetTypes, visible);
    }

	public static void setLightNavigationBars(WindowInsetsController insets) {
    	int appearance = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
    	// Passing the flag as both value and mask turns on light navigation bars and leaves other
    	// appearance flags untouched.
    	insets.setSystemBarsAppearance(appearance, appearance);
	}
}
