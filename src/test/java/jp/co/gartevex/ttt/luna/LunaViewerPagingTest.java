/*
 * Checks that the text viewer opens the sample book from LunaViewerRule, turns pages by D-pad
 * keys, taps and swipes, and zooms. Results are read from DataStore and the viewer's static
 * getters. Its static helpers key, touch and settle feed events through the activity and then run
 * a second of main-looper work. The menu and search tests reuse those helpers.
 */
package jp.co.gartevex.ttt.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.gartevex.ttt.core7.ns.DataStore;

/** Job 1: open a BOOK title, render it, turn pages by key, tap and swipe, zoom. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LunaViewerPagingTest {

	static void key(LunaViewer v, int code) {
		// Down and up share one time stamp, so the viewer sees a press with no hold.
		long t = SystemClock.uptimeMillis();
		v.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		v.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
		settle();
	}

	static void settle() {
		// idleFor moves the paused looper's clock on by a second and runs the tasks due by then,
		// delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void touch(LunaViewer v, float x0, float x1, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Equal x values make a tap. Otherwise two moves, to the midpoint at 50 ms and to the end
		// at 100 ms, make a swipe before the up at 120 ms.
		if (x1 != x0) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y, 0));
		settle();
	}

	@Test
	public void opensTurnsAndZooms() throws Exception {
		LunaViewer v = new LunaViewerRule().open();
		// More than two pages, so the taps and swipes below have pages 1 and 2 to reach.
		assertTrue(DataStore.getMaxPage() > 2);
		assertEquals(0, DataStore.getCurrentPage());
		assertNotNull(LunaViewer.getBookView(v));
		int w = DataStore.screen_width;
		// horizontal text: right is the next page
		key(v, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, DataStore.getCurrentPage());
		key(v, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, DataStore.getCurrentPage());
		// A tap 10 px from the right edge turns to the next page, like the right key.
		touch(v, w - 10, w - 10, 200);
		assertEquals(1, DataStore.getCurrentPage());
		// A swipe from right to left turns forward, from page 1 to 2; the swipe back returns to 1.
		touch(v, w - 40, 40, 200);
		assertEquals(2, DataStore.getCurrentPage());
		touch(v, 40, w - 40, 200);
		assertEquals(1, DataStore.getCurrentPage());
		key(v, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(LunaViewer.isZoom(v));
		// The center key zooms to a ratio of exactly 3.0.
		assertEquals(3.0f, LunaViewer.getCurRatio(v), 0.0f);
	}
}
