/*
 * Packs the test book into widget.mcc and opens it in MainActivity through
 * MCBookViewer.showViewer, the way the shelf starts the viewer. A bare activity plays the shelf;
 * the intent showViewer starts from it is recorded by Robolectric and used to build and set up
 * MainActivity, and open returns only once the first sheet is shown. waitFor drives the main
 * looper while background work runs and fails the test if its condition never holds.
 */
package jp.co.dalvozo.mcbook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jp.co.dalvozo.mcbook.MCBookViewer;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.MainActivityTest;

/** The test book (src/test/resources/mcbook/book) packed as an .mcc and opened as the shelf opens it. */
final class OpenedBook {
	private OpenedBook() {
	}

	static File pack() throws Exception {
		return MainActivityTest.packBook("widget.mcc");
	}

	/** MainActivity started with MCBookViewer.showViewer's intent (options as name, value pairs), shown up to its first page. */
	static ActivityController<MainActivity> open(File mcc, Object... moreOptions) throws Exception {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, Object> options = new HashMap<>();
		options.put("contentID", "widget");
		options.put("contentVersion", "1");
		options.put("continueFlag", Boolean.TRUE);
		// Options come in name, value pairs and are put after the defaults, so a pair such as
		// "previewMode", "no" adds to them and a repeated name overrides one; an odd count makes
		// moreOptions[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < moreOptions.length; i += 2) {
			options.put((String) moreOptions[i], moreOptions[i + 1]);
		}
		// showViewer must report 0; under Robolectric the activity it starts is only recorded, so
		// MainActivity is built from that recorded intent next.
		assertEquals(0, new MCBookViewer().showViewer(shelf, 23, mcc.getPath(), options));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				Shadows.shadowOf(shelf).getNextStartedActivityForResult().intent).setup();
		waitFor(() -> controller.get().sheetShown);
		return controller;
	}

	/**
	 * Checks the condition before each round, so a condition already true returns at once;
	 * otherwise up to 400 rounds of running queued main-thread tasks and sleeping 25 ms, about 10
	 * seconds plus the work, with the sleeps giving background threads time.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}
}
