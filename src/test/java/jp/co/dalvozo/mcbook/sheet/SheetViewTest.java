package jp.co.dalvozo.mcbook.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.dalvozo.mcbook.sheet.animation.CurlCurrentPageView;
import unnamed.SheetParams;

/**
 * Page turns of the viewer's sheet, set up as MainActivity sets it up (session, parameters, the
 * start-up messages), on the MeCL stand-in's paging of the test book (several sheets at 320 x 240).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SheetViewTest {
	MeclSession session;
	SheetView view;
	final List<Integer> updates = new ArrayList<>();
	int updateStarts = 0;

	@After
	public void release() {
		if (session != null) {
			session.releaseMecl();
		}
	}

	SheetView open(int pageEffect) throws Exception {
		String content = new File(SheetViewTest.class.getResource("/mcbook/book/0001/Text/0001.txt").toURI())
				.getParentFile().getParentFile().getPath();
		session = new MeclSession();
		assertEquals(0, session.openDocument(new File(content).getParent(), 320, 240, 160, null));
		assertEquals(0, session.initializeDocument());
		assertEquals(0, session.setDataSource(-1, -1, content));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new SheetView(activity);
		view.setMeCLWrapper(session);
		view.setSubContentIndex(0);
		view.setOnPageUpdatedListener(new SheetView.PageUpdateListener() {
			@Override
			public void onPageUpdateStart() {
				updateStarts++;
			}

			@Override
			public void onPageUpdated(SheetView sheet, int sheetNo, int lastSheetNo, int topTextNo) {
				updates.add(sheetNo);
			}
		});
		SheetParams params = new SheetParams();
		params.characterSize = 100;
		params.pageEffect = pageEffect;
		view.setSheetParams(params, false);
		activity.setContentView(view, new FrameLayout.LayoutParams(320, 240));
		shadowOf(Looper.getMainLooper()).idle();
		view.viewHandler.sendEmptyMessage(0);
		settle();
		return view;
	}

	/** Runs the main looper and waits for the sheet's worker until no load, render or turn is pending. */
	void settle() throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (i > 10 && view != null && view.viewState == 5 && !view.loading && !view.animating && !view.neighborLoading) {
				return;
			}
			Thread.sleep(5);
		}
	}

	@Test
	public void slideTurnsPagesAndStopsAtBothEnds() throws Exception {
		SheetView view = open(1);
		assertSame(view.simpleAnimator, view.pageAnimation);
		assertEquals(1, view.getPageNumber());
		int sheets = session.getSheetCount();
		assertTrue(sheets >= 3);

		// nothing before the first sheet
		assertFalse(view.turnPage(false));
		view.turnPage(true);
		settle();
		assertEquals(2, view.getPageNumber());
		assertEquals(Integer.valueOf(2), updates.get(updates.size() - 1));
		// the sheet turned to is shown by the animator, the one ahead is rendered
		assertEquals(3, view.sheetBuffer.getNextInfo().getSheetNo());
		assertEquals(1, view.sheetBuffer.getPrevInfo().getSheetNo());

		view.moveLeft();
		settle();
		assertEquals(1, view.getPageNumber());

		// nothing after the last sheet: the listener hears the attempt
		view.jumpToText(session.compositeSheetBySheetNo(sheets).getTopTextNo() + 1, false);
		settle();
		assertEquals(sheets, view.getPageNumber());
		assertFalse(view.turnPage(true));
		assertEquals(1, updateStarts);
		assertEquals(sheets, view.getPageNumber());
	}

	@Test
	public void curlTurnsByTapAreaAndByDrag() throws Exception {
		SheetView view = open(3);
		assertSame(view.curlAnimationView, view.pageAnimation);

		// tap area 1 turns forward; area 2 turns back unless set to move forward
		assertTrue(view.handleTapArea(1));
		settle();
		assertEquals(2, view.getPageNumber());
		view.setMoveForwardByLeftAndRightTapArea(true);
		view.handleTapArea(2);
		settle();
		assertEquals(3, view.getPageNumber());
		view.setMoveForwardByLeftAndRightTapArea(false);
		view.handleTapArea(2);
		settle();
		assertEquals(2, view.getPageNumber());

		// a drag from the right half pulls the next page over (left-to-right direction)
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 310, 230, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 228, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 200, 0));
		assertEquals(5, view.touchState.touchState);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 20, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 20, 200, 0));
		settle();
		assertEquals(3, view.getPageNumber());
	}

	/** A finger put down at (x, y) and moved 40 px left, past the touch slop. */
	void press(int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 10, y - 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 40, y - 10, 0));
	}

	/** A key pressed and released while a corner is held, which ends the sheet's drag mode. */
	void pressVolumeKey() {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
	}

	@Test
	public void aCornerTakenAgainRunsOneCurlTimer() throws Exception {
		SheetView view = open(3);
		CurlCurrentPageView page = view.curlAnimationView.currentPageView;
		press(310, 230);
		assertEquals(5, view.touchState.touchState);
		pressVolumeKey();
		press(310, 230);
		assertTrue(page.animating);
		int queued = 0;
		Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
			if (m.getCallback() == page.animationTask) {
				queued++;
			}
		}
		assertEquals(1, queued);
	}

	@Test
	public void aTouchOffTheCornersDuringADragKeepsThePage() throws Exception {
		SheetView view = open(3);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 310, 230, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 228, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 20, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20, 200, 0));
		settle();
		assertEquals(2, view.getPageNumber());

		// the next page's corner is taken, then let go of through a key; a touch in the middle drops it
		press(310, 230);
		assertEquals(5, view.touchState.touchState);
		pressVolumeKey();
		press(170, 120);
		settle();
		assertEquals(2, view.getPageNumber());
	}

	@Test
	public void aNewFontSizeKeepsTheReadTextInView() throws Exception {
		SheetView view = open(1);
		int sheets = session.getSheetCount();
		view.jumpToText(session.compositeSheetBySheetNo(2).getTopTextNo() + 3, true);
		settle();
		assertEquals(2, view.getPageNumber());
		int head = view.getTextPositionHead();
		int tail = view.getTextPositionTail();
		int middle = (head + tail) / 2;

		// only the request is kept until the next reload
		SheetParams larger = view.getParams();
		larger.characterSize = 160;
		view.setSheetParams(larger, false);
		assertEquals(100, view.getParams().characterSize);
		assertTrue(view.hasParamsChanged());
		view.setSheetParams(larger, true);
		settle();
		assertEquals(160, view.getParams().characterSize);
		assertFalse(view.hasParamsChanged());
		assertTrue(session.getSheetCount() > sheets);
		assertTrue(view.getTextPositionHead() <= middle && middle <= view.getTextPositionTail());
	}
}
