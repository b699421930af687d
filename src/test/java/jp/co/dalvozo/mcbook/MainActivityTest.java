/*
 * End-to-end tests of the reader activity on the bundled test book under Robolectric. packBook
 * zips two files of that book into an .mcc archive. start passes the archive through
 * MCBookViewer.showViewer and builds MainActivity from the intent that call queued. waitFor pumps
 * the main looper and steps view animations until a condition holds, and turn changes the page
 * effect and turns one page. The tests cover page turning, the position saved on leaving and
 * restored on reopening, opening at the top, and the error dialog for a broken file.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.dalvozo.mcbook.sheet.SheetView;
import unnamed.BookshelfStore;
import unnamed.FormatHelper;
import unnamed.SheetParams;
import unnamed.VolumeRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {
	/** The test book's cache folder packed as an .mcc archive, as the shelf stores a download. */
	static File packBook() throws Exception {
		return packBook("test.mcc");
	}

	/**
	 * Each call writes a fresh archive under files/books. Distinct names give distinct content ids
	 * and paths, so the tests' caches and saved positions do not mix.
	 */
	public static File packBook(String name) throws Exception {
		File book = new File(MeclSessionTest.book()).getParentFile();
		File mcc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/" + name);
		mcc.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mcc))) {
			// Only bookInfo.tbl and the first text file are packed, under the same relative paths
			// they have in the resource folder.
			for (String entry : new String[] {"bookInfo.tbl", "0001/Text/0001.txt"}) {
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(Files.readAllBytes(new File(book, entry).toPath()));
				zip.closeEntry();
			}
		}
		return mcc;
	}

	/** The viewer as MCBookViewer.showViewer starts it from the shelf, shown up to its first page. */
	static ActivityController<MainActivity> open(File mcc) throws Exception {
		return open(mcc, true);
	}

	static ActivityController<MainActivity> open(File mcc, boolean continueReading) throws Exception {
		// the book's content id is its file name without the extension ("test" for test.mcc)
		ActivityController<MainActivity> controller = start(mcc, mcc.getName().replaceFirst("\\.mcc$", ""), continueReading);
		waitFor(controller.get(), () -> controller.get().sheetShown);
		return controller;
	}

	static ActivityController<MainActivity> start(File mcc, String contentId, boolean continueReading) throws Exception {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, Object> options = new HashMap<>();
		options.put("contentID", contentId);
		options.put("contentVersion", "1");
		options.put("continueFlag", continueReading);
		// Status 0 means showViewer accepted the book. The intent is taken from the shelf's queue
		// rather than launched, and setup drives it through create, start and resume.
		assertEquals(0, new MCBookViewer().showViewer(shelf, 23, mcc.getPath(), options));
		Intent intent = Shadows.shadowOf(shelf).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static void waitFor(MainActivity activity, java.util.function.BooleanSupplier done) throws Exception {
		// Runs at most 200 rounds, each advancing the looper clock 25 ms and sleeping 10 ms of
		// real time (up to 5 s of looper time and 2 s of sleep), so work on other threads can
		// finish. The assertion after the loop fails if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
			frame(activity.getWindow().getDecorView());
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The test host draws no frames, so view animations would never advance: each running one is
	 * stepped to the current time, as drawing the view would.
	 */
	static void frame(View view) {
		Animation animation = view.getAnimation();
		if (animation != null && !animation.hasEnded()) {
			// getTransformation at the current time moves the animation forward and, once its end
			// has passed, marks it ended; that is what hasEnded sees on the next round.
			animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				frame(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static void turn(MainActivity activity, int pageEffect, boolean forward) throws Exception {
		SheetView sheet = activity.sheetView;
		// Applies a copy of the sheet's parameters with a redraw instead of changing the shown
		// ones in place.
		SheetParams params = new SheetParams(sheet.getParams());
		params.pageEffect = pageEffect;
		sheet.setParamsAndRedraw(params);
		// A new animator first takes over the shown page (skipNextTurn until that is done).
		waitFor(activity, () -> !sheet.loading && !sheet.animating && !sheet.skipNextTurn);
		// The second wait needs the sheet number to move by exactly one in the turn's direction,
		// for example from 2 to 3 going forward.
		int before = sheet.sheetInfo.getSheetNo();
		assertTrue(sheet.turnPage(forward));
		waitFor(activity, () -> !sheet.animating && sheet.sheetInfo.getSheetNo() == before + (forward ? 1 : -1));
	}

	@Test
	public void opensAnMccBookAndTurnsPagesByCurlAndSlide() throws Exception {
		MainActivity activity = open(packBook("turn.mcc")).get();
		SheetView sheet = activity.sheetView;
		assertEquals(1, sheet.sheetInfo.getSheetNo());
		assertTrue(new File(activity.cachePath, "0001/Text/0001.txt").isFile());

		// Effect 3 leaves a curl view set and effect 1 a simple animator. Two forward turns from
		// sheet 1 end on sheet 3, and one turn back ends on sheet 2.
		turn(activity, 3, true);
		assertNotNull(sheet.curlAnimationView);
		turn(activity, 1, true);
		assertNotNull(sheet.simpleAnimator);
		assertEquals(3, sheet.sheetInfo.getSheetNo());
		turn(activity, 1, false);
		assertEquals(2, sheet.sheetInfo.getSheetNo());
	}

	@Test
	public void leavingSavesThePositionAndReturnsTheResultCode() throws Exception {
		File mcc = packBook("leave.mcc");
		ActivityController<MainActivity> controller = open(mcc);
		MainActivity activity = controller.get();
		turn(activity, 1, true);
		// The text position at the head of sheet 2 is what leaving must store and reopening must
		// restore.
		int head = activity.sheetView.getTextPositionHead();
		assertTrue(head > 0);

		// Back leaves the viewer once the first 3 s after opening are over.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		activity.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause();
		// Read after pause, once the leaving steps have run.
		assertEquals(327680, Shadows.shadowOf(activity).getResultCode());

		BookshelfStore store = new BookshelfStore(activity);
		store.setContent(mcc.getPath());
		// The shelf store, pointed at the archive's path, holds the head position as the volume's
		// data string.
		assertEquals(String.valueOf(head), store.loadVolume().getData());

		// Opened again, the book continues on the page it was left on.
		controller.stop().destroy();
		ActivityController<MainActivity> again = open(mcc);
		assertEquals(head, again.get().sheetView.getTextPositionHead());

		// Put back at its first page by the shelf (未読にする), it opens at its top.
		again.pause().stop().destroy();
		VolumeRecord row = store.loadVolume();
		// getFirstPagePosition gives the MCBook format's top position. With it stored, the next
		// open lands on sheet 1 even though it continues reading.
		row.setData(FormatHelper.getFirstPagePosition("MCBook"));
		row.setPercent(0);
		store.updateVolume(row);
		assertEquals(1, open(mcc).get().sheetView.sheetInfo.getSheetNo());
	}

	@Test
	public void notContinuingOpensTheBookAtItsTop() throws Exception {
		File mcc = packBook("again.mcc");
		ActivityController<MainActivity> controller = open(mcc);
		turn(controller.get(), 1, true);
		controller.pause().stop().destroy();

		// continueReading false puts continueFlag false into the options, so the position saved
		// after the turn is not used.
		MainActivity again = open(mcc, false).get();
		assertEquals(1, again.sheetView.sheetInfo.getSheetNo());
	}

	@Test
	public void aBrokenBookFileEndsWithTheInvalidContentError() throws Exception {
		File mcc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/broken.mcc");
		mcc.getParentFile().mkdirs();
		// Plain text under an .mcc name is not a zip. So start is used instead of open, whose wait
		// for a shown sheet would never end.
		Files.write(mcc.toPath(), "not an archive".getBytes("UTF-8"));
		MainActivity activity = start(mcc, "broken", true).get();
		waitFor(activity, () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);

		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(jp.co.seldevex.eps.ebook_app.android.R.string.mor_alert_invalid_content),
				Shadows.shadowOf(dialog).getMessage().toString());
		// Confirming the dialog finishes the activity with its error result code.
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertEquals(327938, Shadows.shadowOf(activity).getResultCode());
	}
}
