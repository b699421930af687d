/*
 * Draws a pentagon-shaped tab with a text label as the image of an ImageButton and keeps its side
 * in step with the button's layout gravity. During each layout pass the button reads the gravity
 * from its FrameLayout or LinearLayout params and passes it to the drawable. The drawable draws
 * nothing until that gravity is set. It then pins the tab to the top or bottom edge and picks its
 * fill and text colours from the pressed state it tracks.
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
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.seldevex.eps.ebook_app.android.R;

public class AudioMenuCustomButton extends ImageButton {

	/**
	 * Stateful drawable whose shape and text are computed from its bounds on every draw; only
	 * gravity and pressed are kept between draws.
	 */
	public static final class MediaLabelDrawable extends Drawable {

		public static final int normalColor	   = Color.argb(255, 0x33, 0x66, 0xFF);
		public static final int pressedColor	   = Color.argb(255, 0x33, 0x66, 0xFF);
		public static final int textColor		   = Color.argb(255, 0xFF, 0xFF, 0xFF);
		public static final int pressedTextColor  = Color.argb(255, 0xB4, 0xC3, 0xD4);

		public final Context context;

		public final Paint paint = new Paint();
		public final Path path = new Path();
		public final Rect textBounds = new Rect();

		/**
		 * Written only by the host button's onLayout; while it stays NO_GRAVITY the drawable
		 * paints nothing.
		 */
		public int gravity = Gravity.NO_GRAVITY;
		public boolean pressed = false;

		public MediaLabelDrawable(Context context) {
			super();

			this.context = context;
		}

		@Override
		public final int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public final boolean isStateful() {
			return true;
		}

		/**
		 * Scans the state set for state_pressed and returns true only when the pressed flag
		 * actually flips, so the view redraws just on real transitions.
		 */
		@Override
		public final boolean onStateChange(int[] state) {
			boolean pressed = false;

			for (int value: state) {
				if (value == android.R.attr.state_pressed) {
					pressed = true;
					break;
				}
			}

			boolean changed = this.pressed != pressed;

			this.pressed = pressed;

			if (changed) {
				invalidateSelf();
			}

			return changed;
		}

		@Override
		public final void draw(Canvas canvas) {
			if (gravity == Gravity.NO_GRAVITY) {
				return;
			}

			Rect bounds = getBounds();

			if (bounds == null) {
				return;
			}

			// The tab fits a square of side min(width, height), centred horizontally: bounds
			// 200x120 give size 120 and x = centerX - 60.
			int size = Math.min(bounds.width(), bounds.height());

			int x = bounds.centerX() - (size / 2);
			int y = bounds.top;
			// the label extends away from the edge it is attached to
			int height = size;

			// Bottom-anchored tabs start at the bottom edge with a negative height, so every
			// offset below points upward; any other vertical gravity leaves the tab hanging from
			// the top.
			if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
				y = bounds.bottom;
				height = -size;
			}

			paint.reset();
			paint.setAntiAlias(true);
			if (pressed) {
				paint.setColor(pressedColor);
			}
			else {
				paint.setColor(normalColor);
			}
			paint.setStyle(Paint.Style.FILL_AND_STROKE);

			// Top-anchored with size 100: a straight edge from x to x+100 at y, sides down to
			// y+46, meeting at a point at y+62 under the centre; filling closes the shape back to
			// the start.
			path.reset();
			path.moveTo(x,        y);
			path.lineTo(x + size, y);
			path.lineTo(x + size, y + Math.round(height * 0.46f));
			path.lineTo(x + size / 2, y + Math.round(height * 0.62f));
			path.lineTo(x,        y + Math.round(height * 0.46f));
			canvas.drawPath(path, paint);

			paint.reset();
			paint.setAntiAlias(true);
			if (pressed) {
				paint.setColor(pressedTextColor);
			}
			else {
				paint.setColor(textColor);
			}
			// Text height is 46% of the square's side, so 100 px gives 46 px text.
			paint.setTextSize(Math.round(size * 0.46f));

			String text = context.getString(R.string.mor_media);
			paint.getTextBounds(text, 0, text.length(), textBounds);
			// Subtracting the text bounds' centre puts the middle of the glyph box at the tab's
			// horizontal centre and 30% of the side in from the anchored edge, 30 px for size 100.
			canvas.drawText(text,
					x + (size / 2) - textBounds.centerX(),
					y + Math.round(height * 0.3f) - textBounds.centerY(),
					paint);
		}

		@Override
		public final void setAlpha(int alpha) {
		}

		@Override
		public final void setColorFilter(ColorFilter colorFilter) {
		}
	};

	public final MediaLabelDrawable icon;

	public AudioMenuCustomButton(Context context) {
		this(context, null);
	}

	public AudioMenuCustomButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioMenuCustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The drawable is created once per button and kept in icon so onLayout can push gravity
		// changes to it.
		icon = new MediaLabelDrawable(context);

		setImageDrawable(icon);
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		ViewGroup.LayoutParams params = getLayoutParams();
		int gravity = Gravity.NO_GRAVITY;

		if (params instanceof FrameLayout.LayoutParams) {
			gravity = ((FrameLayout.LayoutParams) params).gravity;
		}
		else if (params instanceof LinearLayout.LayoutParams) {
			gravity = ((LinearLayout.LayoutParams) params).gravity;
		}

		if (icon.gravity != gravity) {
			icon.gravity = gravity;
			icon.invalidateSelf();
		}

		super.onLayout(changed, l, t, r, b);
	}
}
