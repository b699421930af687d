/*
 * Image view that keeps a checked flag and exposes it as the state_checked drawable state, so a
 * selector drawable can swap images. A release inside the view's bounds toggles the flag.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckedImageView extends ImageView implements Checkable {

	public interface OnCheckedChangeListener {
	}

	public boolean checked = false;
	public static final int[] checkedState = {
		android.R.attr.state_checked
	};

	public CheckedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		setClickable(true);
	}

	public final boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;

		refreshDrawableState();
	}

	public final void toggle() {
		setChecked(!checked);
	}

	@Override
	public final int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so state_checked can be merged without overflowing the
		// array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			View.mergeDrawableStates(drawableState, checkedState);
		}
		return drawableState;
	}


	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// A release counts only strictly inside the bounds, so a release at x or y of 0 does
			// not toggle.
			if (x > 0 && y > 0 && x < getWidth() && y < getHeight()) {
				checked = !checked;
				refreshDrawableState();
			}
		}

		// The event still goes to ImageView so normal click handling runs.
		return super.onTouchEvent(event);
	}

}
