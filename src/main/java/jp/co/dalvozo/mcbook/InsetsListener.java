/*
 * Insets listener that makes the activity re-check the display cutout on every insets pass. It
 * then lets the view apply the insets itself and returns the view's own result.
 */
package jp.co.dalvozo.mcbook;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public InsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        this.activity.detectDisplayCutout();
        return view.onApplyWindowInsets(windowInsets);
    }
}
