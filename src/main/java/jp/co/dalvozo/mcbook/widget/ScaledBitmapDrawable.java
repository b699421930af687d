/*
 * Draws a bitmap stretched to the drawable's bounds with filtering and anti-aliasing. On the first
 * draw with non-empty bounds it may swap a much larger bitmap for one scaled to those bounds, and
 * the scaled flag records that this check has run.
 */
package jp.co.dalvozo.mcbook.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import jp.co.dalvozo.mecl.BitmapUtils;

public final class ScaledBitmapDrawable extends Drawable {
	public final Paint paint = new Paint();
	public final Rect bounds = new Rect();
	
	public Bitmap bitmap = null;
	public boolean scaled = false;
	
	public ScaledBitmapDrawable(Bitmap bitmap) {
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		copyBounds(bounds);
		if (scaled == false && bounds.width() > 0 && bounds.height() > 0) {
			// downscale once when the bitmap is more than twice the size of the bounds
			if (bitmap.getWidth() / 2 > bounds.width()
					&& bitmap.getHeight() / 2 > bounds.height()) {
				// For example, a 1000x800 bitmap in 400x300 bounds passes both tests (500 > 400
				// and 400 > 300) and becomes 400x300. In 400x500 bounds the height test (400 >
				// 500) fails, so the original bitmap is kept.
				bitmap = BitmapUtils.createScaledBitmap(bitmap, bounds.width(),
						bounds.height());
			}
			// Set even when no scaling happened, so later changes to the bounds never trigger a
			// rescale.
			scaled = true;
		}
		
		// Until the first draw with non-empty bounds, nothing is painted.
		if (scaled) {
			canvas.drawBitmap(bitmap, null, bounds, paint);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
