/*
 * Turns window insets into padding on the view it is attached to. System bars and display cutout
 * set all four sides, and the bottom takes the larger of that inset and the keyboard inset.
 */
package jp.co.seldevex.dnpiv.activity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * システムバー・カットアウト・IMEのInsetsをViewのパディングとして適用する。
 */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insetsCompat) {
        int types = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
        Insets inset = insetsCompat.getInsets(types);
        Insets imeInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.ime());
        // Example: a 48 px navigation bar with a 700 px keyboard gives bottom padding 700; with
        // the keyboard hidden it is 48.
        int bottom = Math.max(inset.bottom, imeInsets.bottom);
        view.setPadding(inset.left, inset.top, inset.right, bottom);
        // Returning CONSUMED keeps child views from getting these insets and padding themselves a
        // second time.
        return WindowInsetsCompat.CONSUMED;
    }
}
