/*
 * Starts the local store server with one book whose thumbnail is a fixed byte array, then runs the
 * thumbnail task on that book's thumbnail URL and blocks until its background work ends. It then
 * runs the main looper's queue and checks the listener's final state and the files under the
 * cache's Thumbnail/B010 folder.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StoreStandInServer;

/** A book's cover: fetched from the store into the cache under the sample's name, the temporary file gone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThumbnailDownloadTaskTest {

	@Test
	public void storesTheCoverOfASample() throws Exception {
		// Arbitrary bytes that the stored file is compared against byte for byte.
		byte[] cover = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		StoreStandInServer.start().addBook("B010", "Book ten", "S1", "<book/>").thumbnail = cover;
		// A one-element array lets the anonymous listener hand the state out, because a local
		// captured by an inner class must be effectively final.
		BaseDownloadTask.TaskState[] done = new BaseDownloadTask.TaskState[1];
		ThumbnailDownloadTask task = new ThumbnailDownloadTask(RuntimeEnvironment.getApplication(), new BaseDownloadTask.DownloadListener() {
			@Override public void onFinish(BaseDownloadTask.TaskState state) { done[0] = state; }
			@Override public void onStart(BaseDownloadTask.Progress progress) { }
		});
		// the cover's item, as the download queue hands it over
		DownloadContentInfo info = new DownloadContentInfo();
		info.bookId = "B010";
		info.mode = 1;
		info.url = StoreStandInServer.BASE + "/book/thumbnail/B010";
		task.execute(info);
		// Waits at most 20 seconds for the background work, so a hung download fails the test
		// instead of blocking it.
		task.get(20, TimeUnit.SECONDS);
		// Runs what is queued on the main looper, so that a finish callback posted there has
		// written done[0] before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, done[0].priority);
		assertEquals(1, done[0].progress);
		File dir = new File(BridgeFileUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "Thumbnail/B010");
		assertArrayEquals(cover, Files.readAllBytes(new File(dir, "icon_324_t.jpg").toPath()));
		assertFalse(new File(dir, "_icon_324_t.jpg").exists());
	}
}
