/*
 * Abstract drawing strategy for a progress indicator, bound to a fixed spec. Subclasses fill the
 * track, draw indicator segments between two fractions of the track in a given color, draw a stop
 * mark, and report their preferred size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

public abstract class IndicatorRenderer<S extends IndicatorSpec> {
  public final S spec;
  public AnimatedDrawable drawingDelegate;

  public IndicatorRenderer(S spec) {
    this.spec = spec;
  }

  /**
   * Fractions here and below are positions along the track in the range 0 to 1.
   */
  public abstract void fillTrackRect(@NonNull Canvas canvas, @NonNull Rect clipRect, @FloatRange(from = 0.0, to = 1.0) float fraction);

  public abstract void drawAtomicIndicator(
      @NonNull Canvas canvas,
      @NonNull Paint paint,
      @FloatRange(from = 0.0, to = 1.0) float startFraction,
      @FloatRange(from = 0.0, to = 1.0) float endFraction,
      @ColorInt int color);

  public abstract void drawStopIndicator(@NonNull Canvas canvas, @NonNull Paint paint);

  public abstract int getPreferredWidth();

  public abstract int getPreferredHeight();
}
