/*
 * Tests the viewer facade MCBookViewer from a plain host Activity. showViewer is checked for the
 * intent it starts for MainActivity and for the error codes it returns without starting anything.
 * closeViewer is checked for the intent that brings the reader forward. replaceReadingInfo is
 * checked for how it unpacks a book folder into the per-id cache and keeps or rebuilds it by
 * version, and clearCache for what it deletes. options builds the settings map, and each test
 * changes only the keys it needs.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ContentReader;

/** The viewer's entry point: which book it opens, with what, and what it refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MCBookViewerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * continueFlag FALSE becomes READ_FROM_TOP false, limitOfMarker 7 becomes LIMIT_OF_MARKER and
	 * sampleFlag 1 becomes the freeSheet extra, as the first test asserts.
	 */
	static Map<String, Object> options() {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("contentID", "C001");
		options.put("contentVersion", "3");
		options.put("continueFlag", Boolean.FALSE);
		options.put("limitOfMarker", Integer.valueOf(7));
		options.put("sampleFlag", Integer.valueOf(1));
		return options;
	}

	@Test
	public void showViewerStartsTheReaderOnTheBookFileOfTheFolder() throws Exception {
		File folder = tmp.newFolder("B001");
		// The folder also holds an index file and a directory named cover.mcc. The upper-case .MCC
		// regular file is the one the intent's data must name.
		new File(folder, "index.bin").createNewFile();
		new File(folder, "cover.mcc").mkdir();
		File book = new File(folder, "book.MCC");
		book.createNewFile();
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		MCBookViewer viewer = new MCBookViewer();

		assertEquals(0, viewer.showViewer(shelf, 23, folder.getPath(), options()));

		ShadowActivity.IntentForResult started = Shadows.shadowOf(shelf).getNextStartedActivityForResult();
		assertEquals(23, started.requestCode);
		Intent intent = started.intent;
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(book), intent.getData());
		assertEquals(folder.getPath(), intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_PATH"));
		assertEquals("C001", intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_ID"));
		assertFalse(intent.getBooleanExtra("jp.co.dalvozo.mcbook.intent.extra.READ_FROM_TOP", true));
		assertEquals(7, intent.getIntExtra("jp.co.dalvozo.mcbook.intent.extra.LIMIT_OF_MARKER", 0));
		assertEquals(1, intent.getIntExtra("jp.co.dalvozo.mcbook.intent.extra.freeSheet", 0));
	}

	@Test
	public void showViewerRefusesAMissingBookOrId() throws Exception {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		MCBookViewer viewer = new MCBookViewer();
		File empty = tmp.newFolder("empty");
		new File(empty, "a.txt").createNewFile();
		Map<String, Object> noVersion = options();
		noVersion.remove("contentVersion");
		File book = tmp.newFile("b.epubx");

		// A folder with no book file, and a named .mcc that does not exist, both give
		// ERROR_FILE_NOT_FOUND. An empty path, or options missing contentVersion even for an
		// existing file, give ERROR_ILLEGAL_ARGUMENT.
		assertEquals(MCBookViewer.ERROR_FILE_NOT_FOUND, viewer.showViewer(shelf, 23, empty.getPath(), options()));
		assertEquals(MCBookViewer.ERROR_FILE_NOT_FOUND, viewer.showViewer(shelf, 23, new File(empty, "x.mcc").getPath(), options()));
		assertEquals(MCBookViewer.ERROR_ILLEGAL_ARGUMENT, viewer.showViewer(shelf, 23, "", options()));
		assertEquals(MCBookViewer.ERROR_ILLEGAL_ARGUMENT, viewer.showViewer(shelf, 23, book.getPath(), noVersion));
		assertNull(Shadows.shadowOf(shelf).getNextStartedActivityForResult());
	}

	@Test
	public void closeViewerBringsTheReaderForwardWithTheIntentToFinish() throws Exception {
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		Intent onFinish = new Intent("finish");
		new MCBookViewer().closeViewer(shelf, onFinish);
		Intent intent = Shadows.shadowOf(shelf).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The reader is started with REORDER_TO_FRONT and carries the caller's intent under
		// finishViewer.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals("finish", ((Intent) intent.getParcelableExtra("finishViewer")).getAction());
	}

	static void entry(ZipOutputStream out, String name, byte[] data) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	@Test
	public void replaceReadingInfoKeepsTheCacheOfTheSameVersionAndDropsAnOlderOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File folder = tmp.newFolder("B002");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, "book.mcc")))) {
			// Written as UTF-16 with CRLF line ends: a first line, tab-separated column names, and
			// one row mapping Book to directory 0001.
			entry(out, "contents.tbl", "2.0.400.200\r\nname\tdir\r\nBook\t0001\r\n".getBytes("UTF-16"));
			entry(out, "0001/Text/0001.txt", "Once upon a time.".getBytes(StandardCharsets.UTF_8));
		}
		Map<String, Object> options = options();
		options.put("contentID", "C002");
		options.put("contentVersion", "1");
		options.put("limitOfMarkerLength", Integer.valueOf(100));
		MCBookViewer viewer = new MCBookViewer();
		File cache = CacheUtils.getCacheDir(app, "C002");

		// A non-negative result means success. The first call unpacks into the C002 cache and
		// records contentVersion 1 as its revision.
		assertTrue(viewer.replaceReadingInfo(app, folder.getPath(), options) >= 0);
		assertTrue(new File(cache, "0001/Text/0001.txt").exists());
		assertEquals("1", ContentReader.loadContent(app, "C002").revision);
		File mark = new File(cache, "mark");
		// The planted file shows whether a later call rebuilds the folder or leaves it as it is.
		mark.createNewFile();

		assertTrue(viewer.replaceReadingInfo(app, folder.getPath(), options) >= 0);
		assertTrue(mark.exists());

		options.put("contentVersion", "2");
		// Version 2 wipes the cache, so the mark is gone, then unpacks again and records revision
		// 2. A folder holding no book gives -1.
		assertTrue(viewer.replaceReadingInfo(app, folder.getPath(), options) >= 0);
		assertFalse(mark.exists());
		assertTrue(new File(cache, "contents.tbl").exists());
		assertEquals("2", ContentReader.loadContent(app, "C002").revision);
		assertEquals(-1, viewer.replaceReadingInfo(app, tmp.newFolder("none").getPath(), options));
	}

	@Test
	public void clearCacheDropsTheCacheAndOnlyOnRequestTheUserData() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MCBookViewer viewer = new MCBookViewer();
		File cache = CacheUtils.getCacheDir(app, "C003");
		new File(cache, "0001").mkdirs();
		// Records revision 1 for C003, so the first clear can be shown to leave the user data in
		// place.
		ContentUtil.saveContentInfo(app, null, "C003", "1");

		assertEquals(0, viewer.clearCache(app, "C003", false));
		assertFalse(cache.exists());
		assertEquals("1", ContentReader.loadContent(app, "C003").revision);

		// With the flag true, the stored content info is removed too and loadContent returns null;
		// an empty id is refused.
		assertEquals(0, viewer.clearCache(app, "C003", true));
		assertNull(ContentReader.loadContent(app, "C003"));
		assertEquals(MCBookViewer.ERROR_ILLEGAL_ARGUMENT, viewer.clearCache(app, "", true));
	}
}
