/*
 * Returns a copy of a typeface with its weight shifted by the configuration's font weight
 * adjustment, or null when no change applies.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.math.MathUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class FontWeightCompat
{
	@Nullable
	public static Typeface adjustWeight(@NonNull Configuration configuration, @NonNull Typeface typeface)
	{
		// Null comes back below API 31, when the adjustment is undefined or zero, or when the
		// typeface is null.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && configuration.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED && configuration.fontWeightAdjustment != 0 && typeface != null) {
			// The weight is clamped to 1..1000: weight 400 with adjustment 300 gives 700, while
			// 900 with 300 gives 1000.
			int i = MathUtils.clamp(typeface.getWeight() + configuration.fontWeightAdjustment, 1, 1000);
			return Typeface.create(typeface, i, typeface.isItalic());
		} else {
			return null;
		}
	}
}
