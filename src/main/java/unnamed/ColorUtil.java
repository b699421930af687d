package unnamed;

import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * ColorUtil: Contains utilities for interacting with, and modifying color.
 */
public final class ColorUtil {

    /**
     * Returns a color with the same hue and saturation as {@code color}, but modified alpha.
     *
     * @param color the original color to modify alpha on.
     * @param alpha the alpha value to use for output, in the interval [0-255].
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        // Scales the existing alpha rather than replacing it. Alpha 128 with 255 stays 128, and
        // 128 with 128 gives 64, because integer division truncates.
        return ColorUtils.setAlphaComponent(color, ((Color.alpha(color) * alpha) / 255));
    }

    /**
     * Returns the resolved color for the given theme color attribute.
     *
     * @param context      Used to resolve the theme value
     * @param colorAttr    The theme attribute for the color
     * @param defaultColor the color to return if the color attribute couldn't be resolved.
     */
    @ColorInt
    public static int resolveThemeColor(@NonNull Context context,
                                        @AttrRes int colorAttr,
                                        @ColorInt int defaultColor) {
        final Integer maybeColor;
        // When the attribute does not resolve, defaultColor is returned.
        final TypedValue value = MaterialAttributes.resolve(context, colorAttr);
        if (value != null) {
            // A non-zero resourceId means the attribute points at a color resource, which is
            // loaded through ContextCompat. Otherwise data holds the color value inline.
            maybeColor =
                    value.resourceId != 0
                            ? ContextCompat.getColor(context, value.resourceId)
                            : value.data;
        } else
            maybeColor = null;

        if (maybeColor != null) {
            return maybeColor;
        }
        return defaultColor;
    }

    /**
     * Returns the resolved color value of a themed color attribute, specific to the given view.
     */
    @ColorInt
    public static int colorForView(@NonNull View view, @AttrRes int colorAttr) {
        final Context context = view.getContext();
        // Unlike resolveThemeColor, there is no default here. The view's canonical class name is
        // passed along with the attribute.
        final TypedValue value =
                MaterialAttributes.resolveTypedValueOrThrow(
                        view.getContext(), colorAttr, view.getClass().getCanonicalName());
        return value.resourceId != 0
                ? ContextCompat.getColor(context, value.resourceId)
                : value.data;
    }

    /**
     * Return a color that is the result of compositing {@code color2}, with its alpha scaled by
     * {@code ratio}, over {@code color1}.
     */
    @ColorInt
    public static int blendColors(
            @FloatRange(from = 0.0, to = 1.0) float ratio,
            @ColorInt int color1,
            @ColorInt int color2) {
        return ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(color2, Math.round(Color.alpha(color2) * ratio)),
                color1);
    }
}
