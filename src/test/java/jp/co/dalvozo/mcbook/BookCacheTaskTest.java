/*
 * Checks what a first open of an mcc archive unpacks into the book cache and how older caches are
 * pruned. mcc writes a zip whose entries each contain their own name, so no entry is empty. Four
 * older cache folders are made with staggered modification times, BookCacheTask runs for a new
 * one, and the test checks the unpacked files, the cache status and which old folders survive.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.PathUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookCacheTaskTest {
	static File mcc(File dir, String... names) throws Exception {
		File file = new File(dir, "book.mcc");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	@Test
	public void aFirstOpenUnpacksOnlyTheCacheFilesAndKeepsTheThreeNewestCaches() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The last name climbs three folders up from 0001/Text, which would land next to the cache
		// folder.
		File book = mcc(context.getFilesDir(), "bookInfo.tbl", "0001/Text/aText.dat", "0001/Image/0001.dat_",
				"0001/Movie/clip.mp4", "0001/Text/../../../outside.tbl");
		File cache = CacheUtils.getCacheDir(context, "new");
		long now = System.currentTimeMillis();
		File[] old = new File[4];
		for (int i = 0; i < old.length; i++) {
			old[i] = CacheUtils.getCacheDir(context, "old" + i);
			// Each old cache needs a content folder, so that the pruning counts it among the
			// caches.
			assertTrue(new File(old[i], "0001").mkdirs());
			// old[0] is one minute old and old[3] four, so a higher index means an older cache.
			old[i].setLastModified(now - (i + 1) * 60000L);
		}
		BookCacheTask task = new BookCacheTask(context, PathUtils.openContent(Uri.fromFile(book).toString(), null),
				Uri.fromFile(book), cache, null, 0, null);

		assertEquals(0, (int) task.doInBackground(""));
		assertTrue(new File(cache, "bookInfo.tbl").isFile());
		assertTrue(new File(cache, "0001/Text/aText.dat").isFile());
		// Images stay packed, other folders are not unpacked and nothing is written outside the cache.
		assertFalse(new File(cache, "0001/Image/0001.dat_").exists());
		assertFalse(new File(cache, "0001/Movie/clip.mp4").exists());
		assertFalse(new File(cache.getParentFile(), "outside.tbl").exists());
		// A status of 0 is what a cache that finished unpacking reads back.
		assertEquals(0, CacheUtils.readCacheStatus(context, cache));
		// The new cache and the two newest old ones are kept.
		assertTrue(old[0].exists());
		assertTrue(old[1].exists());
		// With the new cache plus old[0] and old[1], three caches remain, so old[2] and old[3] are
		// deleted.
		assertFalse(old[2].exists());
		assertFalse(old[3].exists());
	}
}
