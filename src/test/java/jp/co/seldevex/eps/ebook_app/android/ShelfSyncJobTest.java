package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import jp.co.seldevex.eps.ebook_app.service.DownloadService;
import standin.StoreStandInServer;
import unnamed.AppSettings;
import unnamed.BookDatabaseHelper;
import unnamed.BookItem;

/** Job 2 of the server jobs: the bookshelf syncs its book list and the reading information with the store. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSyncJobTest {

	/**
	 * Starts the app's download service as the launcher does (initializeApp binds it). Robolectric connects a
	 * binding only to a service it is told of, so the service is made here and its binder handed to the binding.
	 */
	static DownloadService startDownloadService(Context context) {
		DownloadService service = Robolectric.setupService(DownloadService.class);
		shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, DownloadService.class),
				new ComponentName(context, DownloadService.class), service.onBind(null));
		((EBookShelfApplication) context).initializeApp();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void theShelfFetchesTheBooksBoughtOnTheStoreAndWhereTheyWereRead() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StandInAccount.signIn(context, "syncer1");
		store.addBook("B201", "Book 201", "S2", "<book><bookId>B201</bookId><userId>syncer1</userId><bookTitle>Book 201</bookTitle>"
				+ "<seriesId>S2</seriesId><format>EPUB2IV</format><purchaseDate>2026/01/02 10:00:00</purchaseDate>"
				+ "<image><imageSize>324</imageSize><imagePath>" + StoreStandInServer.BASE + "/book/thumbnail/B201</imagePath></image></book>")
				.thumbnail = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
		store.grant("syncer1", "B201");
		store.accounts.get("syncer1").readingInfo.put("B201", "<syncInfoList type=\"1\"><offset>77</offset><percentPos>30</percentPos><finishedStatus>0</finishedStatus>"
				+ "<updateDate>2026/12/01 10:00:00</updateDate></syncInfoList>");
		// the setting that syncs the reading information along with the book list
		AppSettings settings = AppSettings.getInstance(context);
		settings.readingSyncSetting = 2;
		settings.save();
		startDownloadService(context);

		Intent shelf = new Intent(context, LibraryParentActivity.class).putExtra("EXTRA_SYNC_BOOK_LIST", true);
		Robolectric.buildActivity(LibraryParentActivity.class, shelf).setup();
		AccountJobsTest.idleUntil(() -> BookItem.findBook(context, "syncer1", "B201") != null && readOffset(context, "syncer1", "B201") != null
				&& StandInAccount.synced(context));
		assertEquals("Book 201", BookItem.findBook(context, "syncer1", "B201").getTitle());
		assertEquals("77", readOffset(context, "syncer1", "B201"));
	}

	/**
	 * A book read elsewhere, marked read on the shelf: the app sends its reading information to the store and takes
	 * the store's answer, with no failure message; the store keeps it, and the next sync brings it back unchanged.
	 */
	@Test
	public void aBookMarkedReadIsSyncedWithTheStore() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LibraryParentActivity shelf = StandInAccount.syncedShelf(context, "syncer2", "MCBook", "B202");
		StoreStandInServer store = StoreStandInServer.start();
		store.accounts.get("syncer2").readingInfo.put("B202", "<syncInfoList type=\"1\"><offset>12</offset><percentPos>20</percentPos>"
				+ "<finishedStatus>0</finishedStatus><inputDate>2026/12/01 09:00:00</inputDate><updateDate>2026/12/01 10:00:00</updateDate>"
				+ "<contentsType>1</contentsType><deviceType>2</deviceType></syncInfoList>");
		AppSettings settings = AppSettings.getInstance(context);
		settings.readingSyncSetting = 2;
		settings.save();
		Toolbar toolbar = shelf.findViewById(R.id.h_library_toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.h_action_menu_library_sync, 0);
		AccountJobsTest.idleUntil(() -> "12".equals(readOffset(context, "syncer2", "B202")) && StandInAccount.synced(context));

		// the book's menu: "read"
		ShadowDialog.reset();
		RoboMenuItem read = ShelfDetailTest.firstBookItem(R.id.h_context_menu_library_finished_reading_status);
		shelf.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, read);
		AccountJobsTest.idleUntil(() -> store.accounts.get("syncer2").readingInfo.get("B202").contains("<finishedStatus>1</finishedStatus>"));
		ShelfBrowseTest.idle();
		assertNull(ShadowDialog.getLatestDialog());

		int syncs = java.util.Collections.frequency(store.requests, "/mylist/info"); // the sync's first request
		toolbar.getMenu().performIdentifierAction(R.id.h_action_menu_library_sync, 0);
		AccountJobsTest.idleUntil(() -> java.util.Collections.frequency(store.requests, "/mylist/info") > syncs && StandInAccount.synced(context));
		ShelfBrowseTest.idle();
		ShelfBrowseTest.idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, BookItem.findBook(context, "syncer2", "B202").book.labeledCount.count);
	}

	private static String readOffset(Context context, String userId, String bookId) {
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getReadableDatabase();
		try (Cursor c = db.rawQuery("SELECT OFFSET FROM BOOK_READ_TBL WHERE USER_ID=? AND BOOK_ID=?", new String[]{userId, bookId})) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
