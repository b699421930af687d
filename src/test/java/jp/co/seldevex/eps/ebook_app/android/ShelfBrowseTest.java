package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import unnamed.AppSettings;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.BridgeFileUtils;
import unnamed.TableAccessor;

/** Job 2, browse the bookshelf: the library shelf lists the books the app's database holds. */
@RunWith(RobolectricTestRunner.class)
public class ShelfBrowseTest {

	static BookContentInfo book(String userId, String bookId, String seriesId, int index, String title) {
		BookContentInfo info = new BookContentInfo();
		info.userId = userId;
		info.bookId = bookId;
		info.seriesId = seriesId;
		info.indexOfSeries = index;
		info.bookTitle = title;
		info.seriesName = seriesId;
		info.seriesNameKana = seriesId;
		info.ph2Category = "コミック";
		info.purchaseFlag = 1;
		info.purchaseDate = "2026/01/0" + index + " 00:00:00";
		info.thumbnailUrl = "https://127.0.0.1:18443/book/thumbnail/" + bookId;
		// its cover was downloaded before, so the shelf shows it from the cache without the store's server
		File cover = new File(BridgeFileUtils.getCacheDirectory(RuntimeEnvironment.getApplication())
				+ "/Thumbnail/" + bookId + "/icon_324.jpg");
		cover.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cover)) {
			Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return info;
	}

	/** A registered user with three books of two series in the app's database. */
	@Before
	public void registeredUserWithBooks() throws Exception {
		StandInAccount.freshInstall();
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.memberStatus = 2;
		settings.userId = "user1";
		settings.agreementDate = "2026/01/01 00:00:00";
		settings.save();
		BookDatabaseHelper.instance = null;
		SQLiteDatabase db = BookDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		TableAccessor books = new TableAccessor(db, 0);
		books.insertBookInfo(book("user1", "b1", "seriesA", 1, "A 1"));
		books.insertBookInfo(book("user1", "b2", "seriesA", 2, "A 2"));
		books.insertBookInfo(book("user1", "b3", "seriesB", 3, "B 1"));
	}

	static void idle() {
		// the shelf's tasks run on AsyncTask's pool: let each finish (a loaded machine is slow) before the looper runs
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 30; i++) {
			for (int wait = 0; wait < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); wait++) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static ArrayList<String> shownBooks(LibraryParentActivity shelf) {
		ArrayList<String> ids = new ArrayList<>();
		for (LibraryItem row : shelf.getFragments(true).get(0).getItemList()) {
			ids.add(row.getBook().getContentId());
		}
		return ids;
	}

	@Test
	public void libraryShelfListsTheBooksOfTheDatabase() {
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
		idle();
		assertEquals("[b3, b2, b1]", shownBooks(shelf).toString());
	}

	/** The shelf's first order, 最近開いた順: the book opened last comes first, whatever its purchase date. */
	@Test
	public void theBookOpenedLastComesFirst() {
		SQLiteDatabase db = BookDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("UPDATE BOOK_CONTENTINFO_TBL SET LAST_PICKUP_DATE = ? WHERE BOOK_ID = ?", new Object[] {"2026/02/01 00:00:00", "b1"});
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
		idle();
		assertEquals("[b1, b3, b2]", shownBooks(shelf).toString());
	}

	/** With the settings' summary display on, the shelf shows one row a series (its latest purchase). */
	@Test
	public void summarySettingGroupsTheShelfBySeries() {
		// as the settings screen's switch stores it
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.summarySetting = 2;
		settings.save();
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
		idle();
		assertEquals("[b3, b2]", shownBooks(shelf).toString());
	}
}
