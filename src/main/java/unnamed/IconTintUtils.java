/*
 * Helpers for icon buttons inside a TextInputLayout: tinting the button's drawable from a color
 * list, mapping an integer to an ImageView scale type, and setting click, focus and accessibility
 * flags from the listeners present. Both tint methods resolve a stateful color list against the
 * layout's drawable states followed by the button's, so the icon color follows the text field's
 * state as well as the button's own.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

public final class IconTintUtils {

    public static void applyTint(@NonNull TextInputLayout textInputLayout, @NonNull CheckableImageButton button, ColorStateList colorStateList, PorterDuff.Mode mode) {
        Drawable drawable = button.getDrawable();
        if (drawable != null) {
            // Wrapping and mutating gives the tint its own drawable state, so other users of the
            // same drawable keep their look.
            drawable = DrawableCompat.wrap(drawable).mutate();
            // A stateful list is reduced to the one color for the combined states, falling back to
            // its default color. A stateless or null list is passed through unchanged.
            if (colorStateList != null && colorStateList.isStateful()) {
                int[] drawableState = textInputLayout.getDrawableState();
                int[] buttonDrawableState = button.getDrawableState();
                int length = drawableState.length;
                drawableState = Arrays.copyOf(drawableState, drawableState.length + buttonDrawableState.length);
                System.arraycopy(buttonDrawableState, 0, drawableState, length, buttonDrawableState.length);
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorStateList.getColorForState(drawableState, colorStateList.getDefaultColor())));
            } else {
                DrawableCompat.setTintList(drawable, colorStateList);
            }
            if (mode != null) {
                DrawableCompat.setTintMode(drawable, mode);
            }
        }
        // Wrapping can return a new object, so the button receives the tinted drawable only when
        // it differs. When the button has no drawable, both are null and nothing is set.
        if (button.getDrawable() != drawable) {
            button.setImageDrawable(drawable);
        }
    }

    /**
     * Maps 0 to FIT_XY, 1 to FIT_START, 2 to FIT_CENTER, 3 to FIT_END, 5 to CENTER_CROP and 6 to
     * CENTER_INSIDE. 4 and any other value give CENTER.
     */
    public static ImageView.ScaleType toScaleType(int i) {
        if (i != 0) {
            return i != 1 ? i != 2 ? i != 3 ? i != 5 ? i != 6 ? ImageView.ScaleType.CENTER : ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_START;
        }
        return ImageView.ScaleType.FIT_XY;
    }

    public static void applyStatefulTint(@NonNull TextInputLayout textInputLayout, @NonNull CheckableImageButton inputCheckableImageButton, ColorStateList colorStateList) {
        Drawable drawable = inputCheckableImageButton.getDrawable();
        // Does nothing unless the button has a drawable and the list is stateful. Unlike
        // applyTint, it never sets a tint mode and always replaces the drawable.
        if (inputCheckableImageButton.getDrawable() == null || colorStateList == null || !colorStateList.isStateful()) {
            return;
        }
        int[] drawableState = textInputLayout.getDrawableState();
        int[] buttonDrawableState = inputCheckableImageButton.getDrawableState();
        int length = drawableState.length;
        drawableState = Arrays.copyOf(drawableState, drawableState.length + buttonDrawableState.length);
        System.arraycopy(buttonDrawableState, 0, drawableState, length, buttonDrawableState.length);
        int colorForState = colorStateList.getColorForState(drawableState, colorStateList.getDefaultColor());
        Drawable mutate = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(mutate, ColorStateList.valueOf(colorForState));
        inputCheckableImageButton.setImageDrawable(mutate);
    }

    public static void setupClickState(@NonNull CheckableImageButton checkableImageButton, @Nullable View.OnLongClickListener onLongClickListener) {
        boolean hasOnClickListeners = ViewCompat.hasOnClickListeners(checkableImageButton);
        boolean hasLongClickListener = onLongClickListener != null;
        // The button is focusable when either kind of click is possible, but clickable and
        // pressable only when it has an ordinary click listener. Accessibility importance is yes
        // (1) when focusable and no (2) otherwise.
        boolean focusable = hasOnClickListeners || hasLongClickListener;
        checkableImageButton.setFocusable(focusable);
        checkableImageButton.setClickable(hasOnClickListeners);
        checkableImageButton.setPressable(hasOnClickListeners);
        checkableImageButton.setLongClickable(hasLongClickListener);
        ViewCompat.setImportantForAccessibility(checkableImageButton, !focusable ? 2 : 1);
    }
}
