package jp.co.welrirel.android.utility;

import android.view.MotionEvent;

/**
 * Receives the touch gestures that TouchManager recognises. Each method returns whether the event
 * was consumed.
 */
public interface TouchManagerListener {

	boolean onPressed(MotionEvent event);

	boolean onMoved(MotionEvent event, MotionEvent downEvent);

	boolean onReleased(MotionEvent event);

	boolean onTapped(MotionEvent event, int tapCount);

	boolean onFrick(MotionEvent event, MotionEvent downEvent);

	boolean onLongPushed(MotionEvent event);
}
