/*
 * Drives ContentOpener on a small zip-packed book in the Robolectric host and checks the status
 * its listener reports. The helper open sets the opener's fields by hand and starts its task. It
 * then pumps the main looper until the callback writes a status or 20 seconds pass. The test
 * afterwards looks at the unpacked cache folder and the status stored in it, then opens the same
 * archive under another id with a key.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import unnamed.PathUtils;

/** The cache a book's pages are rendered from, built in two passes for MCBookImageManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentOpenerTest {
	/**
	 * Holds the sentinel value meaning that no callback has arrived yet. open resets it before
	 * each start, so a status from an earlier call cannot end the next wait early.
	 */
	int result = Integer.MIN_VALUE;

	int open(File book, String id, String key) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentOpener opener = new ContentOpener(app);
		opener.contentFile = PathUtils.openContent(Uri.fromFile(book).toString(), null);
		opener.contentUri = Uri.fromFile(book);
		opener.contentFileName = id;
		opener.contentVersion = "1";
		opener.password = key;
		opener.versionCode = 1;
		result = Integer.MIN_VALUE;
		opener.listener = new ContentOpener.FinishListener() {
			@Override
			public void onFinish(int i) {
				result = i;
			}
		};
		opener.startTask(true, opener.openCallback);
		// Polls every 20 ms and idles the main looper so that callbacks posted there run. If no
		// status arrives within 20 s, open returns Integer.MIN_VALUE, which fails the equality
		// checks.
		long end = System.currentTimeMillis() + 20000;
		while (result == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return result;
	}

	@Test
	public void aBookIsUnpackedWholeAndAKeyTheEngineRefusesEndsTheOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File book = new File(app.getFilesDir(), "book.mcc");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(book))) {
			for (String name : new String[] {"bookInfo.tbl", "0001/Text/0001.txt", "0001/Movie/clip.mp4"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}

		// the second pass unpacks what the first left and stores status 1, which the caller expects
		assertEquals(1, open(book, "C1", null));
		File cache = CacheUtils.getCacheDir(app, "C1");
		assertTrue(new File(cache, "0001/Movie/clip.mp4").isFile());
		assertEquals(1, CacheUtils.readCacheStatus(app, cache));

		// The same archive, opened under a second id with a key, gives -6 instead of the 1 of the
		// first open.
		assertEquals(-6, open(book, "C2", "SHOP-KEY"));
	}
}
