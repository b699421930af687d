package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.ColorUtils;

/**
 * A utility to create ColorStateLists based on state sets and colors.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ColorStateListUtils {
    public static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};
    public static final int[] FOCUSED_STATE = new int[]{android.R.attr.state_focused};
    public static final int[] SELECTED_PRESSED_STATE =
            new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] SELECTED_STATE = new int[]{android.R.attr.state_selected};

    /**
     * Create a ColorStateList using an existing color state to determine the state alphas.
     */
    @NonNull
    public static ColorStateList createColorStateList(@Nullable ColorStateList baseColorStateList) {
        // ColorStateList uses the first matching entry, so specific states come first and the
        // catch-all NOTHING must stay last.
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        int i = 0;

        // These states need to be in order, the states with
        // more attributes selected need to be first.

        // When selected, using the selected & pressed color.
        states[i] = SELECTED_STATE;
        // Selected items take the selected-and-pressed colour, with boosted alpha.
        colors[i] = getColorForStateWithAlpha(baseColorStateList, SELECTED_PRESSED_STATE);
        i++;

        // When focussed
        states[i] = FOCUSED_STATE;
        colors[i] = getColorForStateWithAlpha(baseColorStateList, FOCUSED_STATE);
        i++;

        // Any other state, using the pressed color.
        states[i] = StateSet.NOTHING;
        // Every other state, including unpressed, uses the pressed colour.
        colors[i] = getColorForStateWithAlpha(baseColorStateList, PRESSED_STATE);

        return new ColorStateList(states, colors);
    }

    /**
     * Gets the ColorStateList for a given state and applies a multiplier on the alpha channel.
     */
    @ColorInt
    public static int getColorForStateWithAlpha(
            @Nullable ColorStateList colorStateList, int[] colorStateSet) {

        // Alpha is doubled and capped: 97 becomes 194, and 144 becomes 255. RGB is kept unchanged.
        final int alphaMod = 2;
        final int alphaLimit = 255;

        // A null list gives colour 0, which keeps alpha 0 and so stays fully transparent.
        @ColorInt int color = 0;
        if (colorStateList != null) {
            color = colorStateList.getColorForState(colorStateSet, colorStateList.getDefaultColor());
        }

        return ColorUtils.setAlphaComponent(
                color, java.lang.Math.min(Color.alpha(color) * alphaMod, alphaLimit));
    }

    @NonNull
    public static ColorStateList orDefault(@Nullable ColorStateList colorState) {
        // Null becomes a fully transparent list, so callers never get null.
        return colorState != null ? colorState : ColorStateList.valueOf(Color.TRANSPARENT);
    }
}
