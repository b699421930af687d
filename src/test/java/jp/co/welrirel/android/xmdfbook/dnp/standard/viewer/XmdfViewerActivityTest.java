/*
 * Opens a sample book in ViewerActivity through XmdfViewerTestSupport and checks touch handling
 * and exit codes. Edge taps move the reading rate and change the rendered page, and a centre tap
 * shows the menu. Two back presses close the menu and then finish, and an unreadable path finishes
 * at once. Each test drives its controller to destroy, which the first test shows clears the
 * static isXmdfBookOpened flag.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Job 1: open an XMDF book through the engine and turn pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XmdfViewerActivityTest {

	/**
	 * Gives each test its own directory for the copied book and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void opensTheBookAndTurnsPagesByTappingTheEdges() throws Exception {
		File book = XmdfViewerTestSupport.copyBook(folder.getRoot());
		ActivityController<ViewerActivity> controller = XmdfViewerTestSupport.open(book);
		ViewerActivity activity = controller.get();
		XmdfView view = XmdfView.instance(activity);

		assertTrue(ViewerActivity.isXmdfBookOpened());
		assertEquals("Sample", view.bookInfo.title);
		assertEquals(0, view.jniGetCurrentRate());
		// A copy is kept so later drawing cannot alter the reference if the view reuses its
		// bitmap. NATIVE graphics mode supplies real pixels for sameAs.
		Bitmap first = view.getPageBitmap(0).copy(Bitmap.Config.ARGB_8888, false);

		// the right edge turns to the next page, the left edge back
		XmdfViewerTestSupport.tap(view, activity.currentDisplayWidth - 10, activity.currentDisplayHeight / 2);
		// The tap 10 pixels in from the right edge must raise the rate above 0 and repaint. The
		// later left-edge tap must restore rate 0 and the identical first image.
		int rate = view.jniGetCurrentRate();
		assertTrue("rate " + rate, rate > 0);
		assertFalse(first.sameAs(view.getPageBitmap(0)));
		XmdfViewerTestSupport.tap(view, 10, activity.currentDisplayHeight / 2);
		assertEquals(0, view.jniGetCurrentRate());
		assertTrue(first.sameAs(view.getPageBitmap(0)));

		// the centre opens the menu instead
		XmdfViewerTestSupport.tap(view, activity.currentDisplayWidth / 2, activity.currentDisplayHeight / 2);
		// The centre tap shows the menu and leaves the rate at 0.
		assertTrue(activity.isDisplayMenu());
		assertEquals(0, view.jniGetCurrentRate());

		// back closes the menu, then ends the viewer with its success code
		activity.getOnBackPressedDispatcher().onBackPressed();
		assertFalse(activity.isDisplayMenu());
		activity.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(activity.isFinishing());
		// The result code is one of XmdfView's error codes, here XMDF_ERROR_SUCCESS.
		assertEquals(XmdfView.XMDF_ERROR_SUCCESS, shadowOf(activity).getResultCode());
		controller.pause().stop().destroy();
		assertFalse(ViewerActivity.isXmdfBookOpened());
	}

	@Test
	public void aBookThatCannotBeReadEndsTheViewerWithTheOpenError() throws Exception {
		ActivityController<ViewerActivity> controller = XmdfViewerTestSupport.open(
				new File(folder.getRoot(), "missing.zbf"));
		ViewerActivity activity = controller.get();

		// A missing file ends the activity during setup with XMDF_ERROR_OPEN, and no book counts
		// as opened.
		assertTrue(activity.isFinishing());
		assertEquals(XmdfView.XMDF_ERROR_OPEN, shadowOf(activity).getResultCode());
		assertFalse(ViewerActivity.isXmdfBookOpened());
		// The finished activity still exists, so it is taken through pause, stop and destroy like
		// the others.
		controller.pause().stop().destroy();
	}

	@Test
	public void aTapAfterACancelledPressStillTurnsThePage() throws Exception {
		File book = XmdfViewerTestSupport.copyBook(folder.getRoot());
		ActivityController<ViewerActivity> controller = XmdfViewerTestSupport.open(book);
		ViewerActivity activity = controller.get();
		XmdfView view = XmdfView.instance(activity);
		int x = activity.currentDisplayWidth - 10;
		int y = activity.currentDisplayHeight / 2;
		try {
			// the system takes back a press that has just gone down (a pull from the edge)
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			// CANCEL follows DOWN 20 ms later at the same point, with no UP. The 800 ms idle lets
			// pending handling of the dropped press run out before the real tap.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_CANCEL, x, y, 0));
			XmdfViewerTestSupport.idle(800);

			XmdfViewerTestSupport.tap(view, x, y);
			assertTrue(view.jniGetCurrentRate() > 0);
		} finally {
			// Destroys the activity even if the assertion fails, so the static open flag does not
			// carry into other tests.
			controller.pause().stop().destroy();
		}
	}
}
