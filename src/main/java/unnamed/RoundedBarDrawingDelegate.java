/*
 * Draws a horizontal bar indicator on a canvas. drawTrack moves the origin to the bar's centre,
 * applies flips and clipping, and saves the alpha-scaled height and corner radius in fields.
 * drawStopIndicator fills the whole rounded track and keeps its outline in path, and drawIndicator
 * fills one segment clipped to that outline. Because these fields carry state between calls,
 * drawTrack and drawStopIndicator must run before drawIndicator.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

/**
 * Draws a bar indicator with rounded corners.
 */
public final class RoundedBarDrawingDelegate extends IndicatorRenderer<ContiguousIndicator> {
      /**
       * Starts at 300 but is overwritten with the bounds width on each drawTrack call.
       */
      public float width = 300;
      public float height;
      public float cornerRadius;
      public Path path;

      public RoundedBarDrawingDelegate(@NonNull ContiguousIndicator spec) {
            super(spec);
      }

      @Override
      public final void drawTrack(
          @NonNull Canvas canvas, @NonNull Rect bounds, @FloatRange(from = 0f, to = 1f) float alpha) {
            width = bounds.width();
            int size = spec.indicatorSize;
            // Centres x on the bounds and pushes y down when the bounds are taller than the bar:
            // for a bounds height of 20 and indicatorSize 4, y lands 18 below top, so the clipped
            // bar spans 16 to 20, along the bottom edge.
            canvas.translate(
                bounds.left + bounds.width() / 2f,
                bounds.top
                    + bounds.height() / 2f
                    + Math.max(0, (bounds.height() - spec.indicatorSize) / 2f));

            // When spec.roundedCorners is set the x axis is mirrored, so fractions then count from
            // the right edge.
            if (spec.roundedCorners) {
                  canvas.scale(-1.0f, 1.0f);
            }

            if ((drawingDelegate.isShowing() && spec.indicatorDirection == 1)
                || (drawingDelegate.isHiding()
                && spec.hideAnimationBehavior == 2)) {
                  canvas.scale(1.0F, -1.0F);
            }

            if (drawingDelegate.isShowing() || drawingDelegate.isHiding()) {
                  // Slides the bar by half its size times (alpha - 1): with indicatorSize 8 and
                  // alpha 0.5 y moves by -2, and at alpha 1 there is no shift.
                  canvas.translate(0.0f, (alpha - 1f) * spec.indicatorSize / 2);
            }
            canvas.clipRect(
                -width / 2, -size / 2.0f, width / 2.0f, size / 2.0f);

            height = spec.indicatorSize * alpha;
            cornerRadius = spec.trackThickness * alpha;
      }

      @Override
      public final void drawIndicator(
          @NonNull Canvas canvas,
          @NonNull Paint paint,
          @FloatRange(from = 0, to = 1) float startFraction,
          @FloatRange(from = 0, to = 1) float endFraction,
          @ColorInt int color) {
            if (startFraction == endFraction) {
                  return;
            }
            // The segment starts two corner radii left of its fraction: with width 300,
            // startFraction 0.25, endFraction 0.5 and radius 2 it spans x = -79 to 0.
            float startX = -width / 2 + width * startFraction - cornerRadius * 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(color);
            canvas.save();
            // path is set only by drawStopIndicator, and the fill is clipped to that full track
            // outline.
            canvas.clipPath(path);
            canvas.drawRoundRect(
                new RectF(startX, -height / 2, -width / 2 + width * endFraction, height / 2),
                cornerRadius,
                cornerRadius,
                paint);
            canvas.restore();
      }

      @Override
      public final void drawStopIndicator(@NonNull Canvas canvas, @NonNull Paint paint) {
            // Fills the whole track in spec.trackColor combined with drawingDelegate.stopAlpha
            // through ColorUtil.withAlpha.
            int color = ColorUtil.withAlpha(spec.trackColor, drawingDelegate.stopAlpha);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(color);
            path = new Path();
            path.addRoundRect(
                new RectF(
                    -width / 2f,
                    -height / 2f,
                    width / 2f,
                    height / 2f),
                cornerRadius,
                cornerRadius,
                Path.Direction.CCW);
            canvas.drawPath(path, paint);
      }

      @Override
      public final int getIntrinsicWidth() {
            // Returns -1 for the intrinsic width: the bar takes the width it is given.
            return -1;
      }

      @Override
      public final int getIntrinsicHeight() {
            return spec.indicatorSize;
      }
}
