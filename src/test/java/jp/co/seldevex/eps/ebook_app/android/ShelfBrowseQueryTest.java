/*
 * Checks the series-list query directly against the app's SQLite database, with no screen
 * involved. Three books of two series are inserted, and the rows that BookContentDao.queryBookList
 * returns are compared. Each series comes back as one row carrying its first volume and the number
 * of that series' books.
 */
package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.BookArgs;
import unnamed.BookContentDao;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.BookListRequest;
import unnamed.TableAccessor;

/** Browsing the shelf: the series list the shelf shows for the books the app's database holds. */
@RunWith(RobolectricTestRunner.class)
// EBookShelfApplication is not in the build yet.
@Config(application = Application.class)
public class ShelfBrowseQueryTest {

	/**
	 * Builds a purchased comic for user1 whose series name and kana both equal the series id. As a
	 * result, only the series id and volume index tell the rows apart.
	 */
	private static BookContentInfo book(String bookId, String seriesId, int index, String title) {
		BookContentInfo info = new BookContentInfo();
		info.userId = "user1";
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

	@Test
	public void seriesListShowsTheFirstVolumeOfEachSeries() throws Exception {
		// Clearing the helper's instance keeps a helper left over from another test from being
		// reused.
		BookDatabaseHelper.instance = null;
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = BookDatabaseHelper.getInstance(app).getWritableDatabase();
		TableAccessor books = new TableAccessor(db, 0);
		// Volume 2 is inserted before volume 1, so the result shows that the query, not insertion
		// order, picks the first volume.
		books.insertBookInfo(book("b2", "seriesA", 2, "A 2"));
		books.insertBookInfo(book("b1", "seriesA", 1, "A 1"));
		books.insertBookInfo(book("b3", "seriesB", 1, "B 1"));

		BookListRequest request = new BookListRequest();
		request.userId = "user1";
		request.cloud = true;
		ArrayList<BookArgs> rows = new BookContentDao(db).queryBookList(request);

		// The result has two rows: seriesA gives b1 with a count of 2 (b1 and b2), and seriesB
		// gives b3 with a count of 1.
		assertEquals(2, rows.size());
		assertEquals("b1", rows.get(0).content.bookId);
		assertEquals(2, rows.get(0).count);
		assertEquals("b3", rows.get(1).content.bookId);
		assertEquals(1, rows.get(1).count);
	}
}
