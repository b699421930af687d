/*
 * Draws a row of maxValue evenly spaced dots across the view, one per step, with the dot at index
 * currentValue larger and in blue. Nothing is drawn while either value is still -1 or currentValue
 * exceeds maxValue.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FontSizeIndicatorView extends View {
	public final Paint paint = new Paint();
	public int currentValue = -1;
	public int maxValue = -1;
	
	public FontSizeIndicatorView(Context context) {
		super(context);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// A currentValue equal to maxValue passes this check, but it matches no index, so every
		// dot is drawn in grey.
		if (currentValue < 0 || currentValue > maxValue) return;
		
		int width = getWidth();
		int height = getHeight();
		// For example, width 300, height 40 and maxValue 5 give min(40, 60) / 2 = 20, so
		// neighboring dots cannot overlap and no dot is taller than the view.
		float radius = Math.min(height, (float) width / maxValue) / 2.0f;
		
		paint.reset();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		
		for (int i=0; i<maxValue; i++) {
			float r = (i == currentValue) ? radius : radius * 0.7f;
			// Centers run from radius to width - radius; in the example above, i = 0 gives 20 and
			// i = 4 gives 20 + 260 * 4 / 4 = 280.
			float x = radius + (width - radius * 2.0f) * i / (maxValue - 1);
			float y = height / 2;
			paint.setColor((i == currentValue) ? 0xff33b5e5 : 0xffbdbdbd);
			canvas.drawCircle(x, y, r, paint);
		}
	}
	
	/**
	 * postInvalidate queues a redraw, so both setters can be called off the UI thread.
	 */
	public void setCurrentValue(int value) {
		currentValue = value;
		postInvalidate();
	}
	
	public void setMaxValue(int value) {
		maxValue = value;
		postInvalidate();
	}

	public FontSizeIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontSizeIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
