/*
 * Draws a speech-bubble shape: a white rectangle with a triangular pointer centred under its
 * bottom edge, outlined in light grey. The constructor sets the sizes once, scaled by screen
 * density. draw rebuilds the path from the current bounds on each call and reuses the bounds, path
 * and paint fields. getPadding reserves room for the stroke and the pointer, so content sits
 * inside the rectangle.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * <p>吹き出し型Drawable</p>
 */
public final class CalloutDrawable extends Drawable {
	public static final int BORDER_COLOR = Color.argb(0xff, 0xc9, 0xc9, 0xc9);

	public final Paint paint = new Paint();
	public final Rect bounds = new Rect();
	public final Path path = new Path();
	/**
	 * Pixel sizes are fixed at construction: at density 2.0 the stroke is 4 px, and the pointer is
	 * 44 px wide and 22 px tall.
	 */
	public final int arrowWidth,
			arrowHeight,
			strokeWidth;

	public CalloutDrawable(Context context) {
		final float density = context.getResources().getDisplayMetrics().density;
		strokeWidth = Math.round(2.0f * density);
		arrowWidth = Math.round(22.0f * density);
		arrowHeight = Math.round(11.0f * density);

		// Paint設定
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setAntiAlias(true);
	}

	@Override
	public final void draw(Canvas canvas) {
		copyBounds(bounds);
		path.reset();
		// The outline is inset by the stroke width so the stroke stays inside the bounds. The
		// rectangle's bottom edge stops arrowHeight above the bottom, where the pointer tip lands.
		path.moveTo(bounds.left + strokeWidth, bounds.top + strokeWidth);
		path.lineTo(bounds.right - strokeWidth, bounds.top + strokeWidth);
		path.lineTo(bounds.right - strokeWidth, bounds.bottom - strokeWidth - arrowHeight);
		path.lineTo(bounds.centerX() + arrowWidth / 2, bounds.bottom - strokeWidth - arrowHeight);
		path.lineTo(bounds.centerX(), bounds.bottom - strokeWidth);
		path.lineTo(bounds.centerX() - arrowWidth / 2, bounds.bottom - strokeWidth - arrowHeight);
		path.lineTo(bounds.left + strokeWidth, bounds.bottom - strokeWidth - arrowHeight);
		path.lineTo(bounds.left + strokeWidth, bounds.top + strokeWidth);
		path.close();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPath(path, paint);

		// The same path is painted twice, fill before stroke, so the border lies on top of the
		// white body.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(BORDER_COLOR);
		canvas.drawPath(path, paint);
	}

	@Override
	public final boolean getPadding(Rect padding) {
		// The extra bottom padding of arrowHeight keeps child content above the pointer.
		padding.set(strokeWidth, strokeWidth, strokeWidth, strokeWidth + arrowHeight);
		return true;
	}

	@Override
	public final void setAlpha(int alpha) {}

	@Override
	public final void setColorFilter(ColorFilter cf) {}

	@Override
	public final int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
