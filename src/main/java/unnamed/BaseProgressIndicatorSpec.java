/*
 * Reads a progress indicator's look from styled attributes into public fields: size, track
 * thickness, direction, hide behaviour, indicator colours and track colour. The constructor first
 * runs the ThemeValidator checks, then obtains one TypedArray and derives every field from it in a
 * fixed order, because the track colour falls back to the first indicator colour. The TypedArray
 * is recycled only after all reads. Subclasses then implement applySpec to act on the filled
 * fields.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.StyleRes;

import jp.co.seldevex.eps.ebook_app.android.R;

public abstract class BaseProgressIndicatorSpec {

  /**
   * Color array of the indicator that we'd like the indicator draws with.
   */
  @NonNull
  public int[] indicatorColors = new int[0];

  @ColorInt public int trackColor;

  @Px public int indicatorSize;

  @Px public int trackThickness;

  public int indicatorDirection;

  public int hideAnimationBehavior;

  public BaseProgressIndicatorSpec(
      @NonNull Context context,
      @Nullable AttributeSet attrs,
      @AttrRes int styleAttr,
      @StyleRes int styleRes) {
    Resources resources = context.getResources();
    // This dimension is the fallback for indicatorSize, not for trackThickness, whose own default
    // is 0.
    int defaultTrackThickness =
        resources.getDimensionPixelSize(R.dimen.mtrl_progress_track_thickness);
    int[] defaultColors = new int[0];

    // Both checks run before obtainStyledAttributes, so a theme or attribute problem surfaces
    // before any value is read.
    ThemeValidator.checkTheme(context, attrs, styleAttr, styleRes);
    int[] styleableAttrs = AttrIdTable.progressIndicatorAttrs;
    ThemeValidator.checkAttributes(context, attrs, styleableAttrs, styleAttr, styleRes, defaultColors);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, styleableAttrs, styleAttr, styleRes);
    indicatorSize =
        ResourceUtil
            .getDimensionPixelSize(context, typedArray, 8, defaultTrackThickness);
    // Thickness is capped at half the indicator size; for example, a size of 10 px and a requested
    // thickness of 8 px give 5 px.
    trackThickness = Math.min(ResourceUtil.getDimensionPixelSize(context, typedArray, 7, 0), indicatorSize / 2);
    indicatorDirection = typedArray.getInt(4, 0);
    this.hideAnimationBehavior = typedArray.getInt(1, 0);

    // With no value at index 2, the theme's colorPrimary becomes the single colour, and white is
    // used if the theme lacks it.
    if (!typedArray.hasValue(2)) {
      indicatorColors = new int[] {ColorUtil.getColorFromAttr(context, R.attr.colorPrimary, Color.WHITE)};
    } else {
      TypedValue value = typedArray.peekValue(2);
      // A direct colour value gives a one-element array, while a resource reference is loaded as a
      // whole int array.
      if (value.type != TypedValue.TYPE_REFERENCE) {
        indicatorColors = new int[] {typedArray.getColor(2, Color.WHITE)};
      } else {
        indicatorColors = context.getResources().getIntArray(typedArray.getResourceId(2, Color.WHITE));
        // An empty referenced array is logged and ends construction with an exception, so later
        // code can rely on indicatorColors[0].
        if (indicatorColors.length == 0) {
          ErrorLogger.logError("indicatorColors cannot be empty when indicatorColor is not used.");
          throw null;
        }
      }
    }
    // Without an explicit track colour, the first indicator colour is used with the theme's
    // disabledAlpha; the default 0.2 gives alpha (int)(0.2 * 255) = 51.
    if (typedArray.hasValue(6)) {
      trackColor = typedArray.getColor(6, Color.WHITE);
    } else {
      trackColor = indicatorColors[0];

      TypedArray disabledAlphaArray = context.getTheme().obtainStyledAttributes(
          new int[] {android.R.attr.disabledAlpha});
      float trackAlpha = disabledAlphaArray.getFloat(0, 0.2f);
      disabledAlphaArray.recycle();

      trackColor = ColorUtil.withAlpha(trackColor, (int) (trackAlpha * 255));
    }
    typedArray.recycle();
  }

  public abstract void applySpec();
}
