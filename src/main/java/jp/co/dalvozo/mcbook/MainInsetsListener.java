/*
 * Sizes a spacer view to the top system-bar and cutout inset, then pads the root view depending on
 * whether the activity's toolbar is shown, and consumes the insets. Each call first refreshes
 * cutout detection and reads the activity's toolbarShown and rotationPending flags;
 * rotationPending is always false once a call returns.
 */
package jp.co.dalvozo.mcbook;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class MainInsetsListener implements OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final View view;

    public MainInsetsListener(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @NonNull
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        activity.detectDisplayCutout();
        // The union of system-bar and cutout insets on each side.
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The spacer's height equals the top inset, so a 24px status bar gives a 24px spacer.
        params.height = systemInsets.top;
        view.setLayoutParams(params);

        if (activity.toolbarShown) {
            if (activity.rotationPending) {
                activity.rotationPending = false;
                // Right after a rotation, the four insets are applied directly instead of through
                // applyInsetsPadding.
                v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
            } else {
                View toolbar = activity.findViewById(R.id.mor_menu_layout);
                MainActivity.applyInsetsPadding(toolbar, systemInsets, v);
            }
        } else {
            activity.rotationPending = false;
            boolean inMultiWindowMode = false;
            try {
                // On platforms without this method, the NoSuchMethodError is swallowed and the
                // window is treated as not multi-window.
                inMultiWindowMode = activity.isInMultiWindowMode();
            } catch (NoSuchMethodError ignored) {}
            if (inMultiWindowMode) {
                View toolbar = activity.findViewById(R.id.mor_menu_layout);
                MainActivity.applyInsetsPadding(toolbar, systemInsets, v);
            }
            // Runs whether or not multi-window padding was applied.
            v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
        }

        // Consumed, so child views receive no further insets.
        return WindowInsetsCompat.CONSUMED;
    }
}
