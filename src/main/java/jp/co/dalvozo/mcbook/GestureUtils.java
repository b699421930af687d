/*
 * Static gesture helpers that turn a fling into a DPAD key code and measure a two-finger span in
 * density-independent units; the span is measured only when MotionEvent has indexed getX/getY.
 */
package jp.co.dalvozo.mcbook;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public final class GestureUtils {

	/**
	 * Set once when the class loads: true only when both MotionEvent.getX(int) and getY(int) are
	 * found by reflection.
	 */
	public static final boolean hasMultiTouch;

	static {
		boolean result = true;

		Class<?>[] params = new Class<?>[] {
			int.class
		};
		try {
			MotionEvent.class.getMethod("getX", params);
			MotionEvent.class.getMethod("getY", params);
		} catch( SecurityException ex ) {
			result = false;
		} catch( NoSuchMethodException ex ) {
			result = false;
		}

		hasMultiTouch = result;
	}

	// 速度と移動距離からフリックの方向を返す
	public static int getSwipeDirection(Context context, MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
		float diffX = me2.getX() - me1.getX();
		float diffY = me2.getY() - me1.getY();

		// The axis with the larger velocity wins, and the move along it must be at least 10 dp;
		// e.g. density 2, velocities (800, -100) and diffX 25 px (at least 20) give
		// KEYCODE_DPAD_RIGHT, while a shorter move returns 0.
		if( Math.abs(velocityY) < Math.abs(velocityX) ) {
			float density = context.getResources().getDisplayMetrics().density;
			if( Math.abs(diffX) >= (10.0f * density) ) {
				return ( velocityX > 0 ) ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
			}
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			if( Math.abs(diffY) >= (10.0f * density) ) {
				return ( velocityY > 0 ) ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
			}
		}

		return 0;
	}

	public static int getPinchDistance(Context context, MotionEvent event) {
		int result = -1;
		if( hasMultiTouch ) {
			if( event.getPointerCount() >= 2 ) {
				float density = context.getResources().getDisplayMetrics().density;
				float dx = (event.getX(1) - event.getX(0)) / density;
				float dy = (event.getY(1) - event.getY(0)) / density;
				// E.g. pointers 60 px apart in x and 80 px apart in y at density 2 give 30 and 40
				// dp, so 50; without two pointers the result stays -1.
				result = Math.round((float)Math.sqrt(dx*dx + dy*dy));
			}
		}
		return result;
	}


}
