package jp.co.dalvozo.mcbook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jp.co.dalvozo.mcbook.MCBookViewer;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

/** The test book (src/test/resources/mcbook/book) packed as an .mcc and opened as the shelf opens it. */
final class OpenedBook {
	private OpenedBook() {
	}

	static File pack() throws Exception {
		File book = new File(OpenedBook.class.getResource("/mcbook/book/bookInfo.tbl").toURI()).getParentFile();
		File mcc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/widget.mcc");
		mcc.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mcc))) {
			for (String name : new String[] {"bookInfo.tbl", "0001/Text/0001.txt"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Files.readAllBytes(new File(book, name).toPath()));
				zip.closeEntry();
			}
		}
		return mcc;
	}

	/** MainActivity started with MCBookViewer.showViewer's intent (options as name, value pairs), shown up to its first page. */
	static ActivityController<MainActivity> open(File mcc, Object... moreOptions) throws Exception {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, Object> options = new HashMap<>();
		options.put("contentID", "widget");
		options.put("contentVersion", "1");
		options.put("continueFlag", Boolean.TRUE);
		for (int i = 0; i < moreOptions.length; i += 2) {
			options.put((String) moreOptions[i], moreOptions[i + 1]);
		}
		assertEquals(0, new MCBookViewer().showViewer(shelf, 23, mcc.getPath(), options));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				Shadows.shadowOf(shelf).getNextStartedActivityForResult().intent);
		controller.get().setTheme(R.style.mor_main_theme);
		controller.setup();
		waitFor(() -> controller.get().sheetShown);
		return controller;
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}
}
