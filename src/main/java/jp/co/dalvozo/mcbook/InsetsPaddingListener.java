/*
 * Pads the view on each side by the system bar and cutout insets, using the larger of those and
 * the keyboard inset at the bottom. It then consumes the insets so child views receive none.
 */
package jp.co.dalvozo.mcbook;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
        Insets systems = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars() |
                        WindowInsetsCompat.Type.displayCutout());

        Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());

        // Example: a 48 px navigation bar gives bottom padding 48, and an open 800 px keyboard
        // raises it to 800.
        view.setPadding(
                systems.left,
                systems.top,
                systems.right,
                Math.max(systems.bottom, ime.bottom)
        );

        return WindowInsetsCompat.CONSUMED;
    }
}
