/*
 * ViewFlipper whose window attach and detach callbacks catch and discard IllegalArgumentException
 * from the base class, so that exception never propagates out of these two lifecycle calls.
 */
package jp.co.gartevex.ttt.luna;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MyViewFlipper(Context context) {
		super(context);

	}

	@Override
	public void onAttachedToWindow() {
		try {
			super.onAttachedToWindow();
		}
		catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		}
		catch (IllegalArgumentException e) {
		}
	}
}
