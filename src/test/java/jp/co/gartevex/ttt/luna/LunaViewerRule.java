package jp.co.gartevex.ttt.luna;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts LunaViewer on a content directory that holds the test title, as the shelf does. */
class LunaViewerRule {
	ActivityController<LunaViewer> controller;
	LunaViewer viewer;
	File dir;

	LunaViewer open() throws Exception {
		// the shelf database helper is a process-wide singleton; each test has its own app data
		unnamed.BookDatabaseHelper.instance = null;
		dir = java.nio.file.Files.createTempDirectory(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().toPath(), "content").toFile();
		try (InputStream in = getClass().getResourceAsStream("/luna/sample.book");
				FileOutputStream out = new FileOutputStream(new File(dir, "sample.book"))) {
			in.transferTo(out);
		}
		return reopen();
	}

	/** Starts the viewer again on the same content directory. */
	LunaViewer reopen() throws Exception {
		return reopen("S001");
	}

	/** Starts the viewer on the content directory for the shop with that ID. */
	LunaViewer reopen(String shopID) throws Exception {
		// the shelf's way: its viewer for BOOK starts LunaViewer for a result
		android.app.Activity shelf = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		java.util.HashMap<String, Object> params = new java.util.HashMap<>();
		params.put("shopID", shopID);
		params.put("contentTitle", "テスト");
		params.put("contentAuthor", "作者");
		params.put("noSync", Boolean.FALSE);
		new LunaViewerAdapter().showViewer(shelf, 23, dir.getPath(), params);
		Intent intent = shadowOf(shelf).getNextStartedActivityForResult().intent;
		int dialogs = ShadowDialog.getShownDialogs().size();
		controller = Robolectric.buildActivity(LunaViewer.class, intent);
		viewer = controller.create().start().resume().visible().get();
		// the window takes the focus unless a dialog the viewer opened on its start holds it
		if (ShadowDialog.getShownDialogs().size() == dialogs) {
			controller.windowFocusChanged(true);
			waitForLayout();
		}
		return viewer;
	}

	/** Runs the sub-screen that the viewer started last and hands its result back to the viewer. */
	<T extends android.app.Activity> T runSubScreen(Class<T> cls, java.util.function.Consumer<T> action) {
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
		org.junit.Assert.assertNotNull(started);
		org.junit.Assert.assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, started.intent).create().start().resume().visible().windowFocusChanged(true).get();
		idle();
		action.accept(screen);
		idle();
		shadowOf(viewer).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
		return screen;
	}

	/**
	 * Waits for the viewer's loader thread to open and lay out the book, and for the viewer to take its end message
	 * (the thread clears DataStore's thread flag before it sends that message).
	 */
	void waitForLayout() throws InterruptedException {
		idle();
		for (int i = 0; i < 200 && viewer.progressThread != null; i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
