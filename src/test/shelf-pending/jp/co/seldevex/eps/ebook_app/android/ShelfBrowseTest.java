package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.seldevex.eps.ebook_app.android.fragment.LibraryFragment;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import unnamed.AppSettings;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.TableAccessor;

/** Job 2, browse the bookshelf: the library shelf lists, one row a series, the books the app's database holds. */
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
		return info;
	}

	/** A registered user with three books of two series in the app's database. */
	static void registeredUserWithBooks() {
		EBookShelfApplication app = (EBookShelfApplication) RuntimeEnvironment.getApplication();
		AppSettings settings = AppSettings.getInstance(app);
		settings.memberStatus = 2;
		settings.userId = "user1";
		settings.agreementDate = "2026/01/01 00:00:00";
		settings.save();
		BookDatabaseHelper.instance = null;
		SQLiteDatabase db = BookDatabaseHelper.getInstance(app).getWritableDatabase();
		TableAccessor books = new TableAccessor(db, 0);
		books.insertBookInfo(book("user1", "b1", "seriesA", 1, "A 1"));
		books.insertBookInfo(book("user1", "b2", "seriesA", 2, "A 2"));
		books.insertBookInfo(book("user1", "b3", "seriesB", 1, "B 1"));
	}

	static void idle() {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void libraryShelfListsTheSeriesOfTheDatabase() {
		registeredUserWithBooks();
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
		idle();
		ArrayList<LibraryItem> rows = shelf.getFragments(true).get(0).getItemList();
		assertEquals(2, rows.size());
	}
}
