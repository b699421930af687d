/*
 * Registers an account, a device and a granted book on the server from StoreStandInServer.start(),
 * and stores matching credentials in AppSettings. It then writes a book folder with a saved
 * BookIndex and adds a bookmark through BookshelfStore. Next it opens SyncActivity on that folder
 * and waits for the sync task. The test passes when the task returns 0, the success message is
 * shown, and the account's reading info for B070 contains the bookmark text "120". The settings,
 * the index and the bookmark are all persisted before the activity starts.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import jp.co.seldevex.eps.ebook_app.android.R;
import standin.StoreStandInServer;
import unnamed.AppSettings;
import unnamed.BookDatabaseHelper;
import unnamed.BookIndex;
import unnamed.BookmarkRecord;
import unnamed.BookshelfStore;

/** Job 4: the viewer's sync screen sends a bought book's bookmark to the store and tells the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sendsTheBookmarksOfABoughtBook() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Reflection clears AppSettings' private static instance, so getInstance builds a fresh
		// one for this application.
		java.lang.reflect.Field settingsInstance = AppSettings.class.getDeclaredField("instance");
		settingsInstance.setAccessible(true);
		settingsInstance.set(null, null);
		BookDatabaseHelper.instance = null;
		StoreStandInServer store = StoreStandInServer.start();
		StoreStandInServer.Account account = store.addAccount("reader70", "secret");
		// The device id and app password here must match the values saved in settings below.
		account.devices.put("DEV70", "APPPW70");
		store.addBook("B070", "Book seventy", "S70", "<book/>");
		// Grants the book to this user, making it count as bought.
		store.grant("reader70", "B070");
		AppSettings settings = AppSettings.getInstance(app);
		settings.userId = "reader70";
		settings.appPassword = "APPPW70";
		settings.deviceId = "DEV70";
		settings.persist();

		File book = folder.newFolder("B070");
		BookIndex index = new BookIndex();
		index.info.userId = "reader70";
		index.info.bookId = "B070";
		index.info.deviceType = "Android";
		index.info.format = "MCBook";
		// The index is written inside the book folder; save must return 0.
		index.indexPath = new File(book, BookIndex.INDEX_FILE).getPath();
		assertEquals(0, index.save());
		BookshelfStore shelf = new BookshelfStore(app);
		// The shelf is pointed at the folder before the bookmark is inserted into it.
		shelf.setContent(book.getPath());
		BookmarkRecord bookmark = new BookmarkRecord();
		// "120" is the text later searched for in what the store received.
		bookmark.data.text = "120";
		bookmark.setPercent(40);
		bookmark.data.contentType = "1";
		shelf.insertBookmark(bookmark);

		// A precondition: the sync only matters for a bought book.
		assertTrue(shelf.isPurchased());
		Intent intent = new Intent(app, SyncActivity.class).putExtra("CONTENT_PATH", book.getPath());
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
		// Waits up to 20 seconds for the task's result and throws a TimeoutException if it takes
		// longer; 0 is expected.
		assertEquals(Integer.valueOf(0), sync.syncTask.get(20, java.util.concurrent.TimeUnit.SECONDS));
		// Runs the main-thread work posted after the task so that messageText holds the final
		// message.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertEquals(app.getString(R.string.mor_sync_messege_success), sync.messageText.getText().toString());
		// On failure, the assertion message shows the reading info the store received.
		assertTrue(account.readingInfo.get("B070"), account.readingInfo.get("B070").contains("120"));
	}
}
