/*
 * Draws a circular progress indicator: drawTrack moves the canvas origin to the circle's center,
 * scales it to the clip bounds, rotates it so angle 0 points up, and stores the stroke width, cap
 * size, radius and direction in fields. drawIndicator, drawStopIndicator and drawCap then draw
 * around that origin from those fields, so drawTrack must run first on each canvas. The logical
 * size is widthPx plus twice heightPx, and it is reported as both intrinsic width and intrinsic
 * height.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

public final class CircularIndicatorDrawer extends IndicatorRenderer<SizedView> {
  /**
   * Set by drawTrack from the spec and the current track thickness, and read by the drawing
   * methods.
   */
  public float strokeWidth;
  public float capSize;
  public float radius;
  /**
   * Multiplies every angle: 1 when gravity is 0, otherwise -1, which mirrors the sweep direction.
   */
  public int direction = 1;

  public CircularIndicatorDrawer(@NonNull SizedView spec) {
    super(spec);
  }

  @Override
  public final void drawTrack(
      @NonNull Canvas canvas,
      @NonNull Rect clipBounds,
      @FloatRange(from = 0.0, to = 1.0) float trackThickness) {
    // Maps logical units to the clip: with widthPx 40 and heightPx 4 the size is 48, so a
    // 96-pixel-wide clip gives scaleX 2.
    float scaleX = clipBounds.width() / (float) getSize();
    float scaleY = clipBounds.height() / (float) getSize();
    SizedView spec = this.spec;
    // In that example the center is 40/2 + 4 = 24, half of the 48 size.
    float center = spec.widthPx / 2.0f + spec.heightPx;
    canvas.translate((center * scaleX) + clipBounds.left, (center * scaleY) + clipBounds.top);
    canvas.scale(scaleX, scaleY);
    // Rotating by -90 makes angle 0 point to the top of the circle instead of the right.
    canvas.rotate(-90);
    float f = -center;
    canvas.clipRect(f, f, center, center);
    boolean positiveDirection = false;
    if (spec.gravity == 0) {
      positiveDirection = true;
    }
    this.direction = positiveDirection ? 1 : -1;
    int i = spec.thickness;
    // Stroke width and cap size shrink in step with trackThickness; a thickness of 4 at 0.5 gives
    // a stroke of 2.
    this.strokeWidth = i * trackThickness;
    this.capSize = spec.capRadius * trackThickness;
    // Centerline radius of a full-thickness stroke: (40 - 4) / 2 = 18.
    this.radius = (spec.widthPx - i) / 2.0f;

    // While showing with showBehavior 2 or hiding with hideBehavior 1, CommonHelpers.proportion
    // recomputes the radius from the missing thickness.
    if ((drawingDelegate.isShowing() && spec.showBehavior == 2)
        || (drawingDelegate.isHiding() && spec.hideBehavior == 1)) {
      this.radius =
          CommonHelpers.proportion(1.0f - trackThickness, spec.thickness, 2.0f, this.radius);
    } else if ((drawingDelegate.isShowing() && spec.showBehavior == 1)
        || (drawingDelegate.isHiding() && spec.hideBehavior == 2)) {
      // Shrinks the radius by half the missing thickness, which keeps the inner edge fixed: at 0.5
      // it becomes 18 - 1 = 17, and 17 - 2/2 = 16 equals 18 - 4/2.
      this.radius = this.radius - (((1.0f - trackThickness) * spec.thickness) / 2.0f);
    }
  }

  @Override
  public final void drawIndicator(
      @NonNull Canvas canvas,
      @NonNull Paint paint,
      @FloatRange(from = 0.0, to = 1.0) float startFraction,
      @FloatRange(from = 0.0, to = 1.0) float endFraction,
      @ColorInt int color) {

    // Equal fractions draw nothing, including no caps.
    if (startFraction != endFraction) {
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeCap(Paint.Cap.BUTT);
      paint.setAntiAlias(true);
      paint.setColor(color);
      paint.setStrokeWidth(this.strokeWidth);

      float startDegree = startFraction * 360f * direction;
      // An end below the start wraps around: start 0.75 and end 0.25 give 1 + 0.25 - 0.75 = 0.5, a
      // sweep of 180 degrees.
      float sweepDegree =
              (endFraction >= startFraction
                      ? endFraction - startFraction
                      : 1.0f + endFraction - startFraction)
                      * 360f
                      * direction;

      canvas.drawArc(
              new RectF(
                      -this.radius,
                      -this.radius,
                      this.radius,
                      this.radius),
              startDegree,
              sweepDegree,
              false,
              paint);

      // Caps are drawn only for a partial arc and only when capSize is positive, one at each end.
      if (capSize > 0 && Math.abs(sweepDegree) < 360f) {
        paint.setStyle(Paint.Style.FILL);
        drawCap(canvas, paint, this.strokeWidth, capSize, startDegree);
        drawCap(canvas, paint, this.strokeWidth, capSize, startDegree + sweepDegree);
      }
    }
  }

  @Override
  public final void drawStopIndicator(
      @NonNull Canvas canvas,
      @NonNull Paint paint) {
    // The stop ring uses the track color with the delegate's current alpha.
    int stopIndicatorColor =
        ColorUtil.withAlpha(
            spec.trackColor, drawingDelegate.alpha);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.BUTT);
    paint.setAntiAlias(true);
    paint.setColor(stopIndicatorColor);
    paint.setStrokeWidth(this.strokeWidth);

    canvas.drawArc(
            new RectF(-this.radius, -this.radius, this.radius, this.radius),
        0f,
        360f,
        false,
        paint);
  }

  @Override
  public final int getIntrinsicWidth() {
    return getSize();
  }

  @Override
  public final int getIntrinsicHeight() {
    return getSize();
  }

  // Rounded cap at the given angle, centered on the arc's radius
  public final void drawCap(
          Canvas canvas, Paint paint, float strokeWidth, float capSize, float startDegree) {
    // save and restore keep this rotation from affecting later arcs; the rectangle spans the
    // stroke radially and extends capSize on each side along the arc.
    canvas.save();
    canvas.rotate(startDegree);
    canvas.drawRoundRect(
            new RectF(
                    radius - (strokeWidth / 2f),
                    capSize,
                    this.radius + (strokeWidth / 2f),
                    -capSize),
            capSize,
            capSize,
            paint);
    canvas.restore();
  }

  public final int getSize() {
    SizedView spec = this.spec;
    // For example, widthPx 40 and heightPx 4 give 48.
    return spec.widthPx + (spec.heightPx * 2);
  }
}
