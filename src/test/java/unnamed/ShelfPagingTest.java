/*
 * Stores three books for one user through TableAccessor. It then asks BookContentDao.queryBooks
 * for a cloud page with limit 1 at offset 3, ordered by BOOK_ID.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A shelf page: the books of one page as the plain shelf listing (BookItem.listAllBy*) reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShelfPagingTest {

	@Test
	public void pageHoldsLimitBooksFromItsOffset() throws Exception {
		// Clearing the static instance keeps a helper from an earlier test from being reused.
		BookDatabaseHelper.instance = null;
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = BookDatabaseHelper.getInstance(app).getWritableDatabase();
		TableAccessor books = new TableAccessor(db, 0);
		for (String id : new String[] {"b1", "b2", "b3"}) {
			BookContentInfo info = new BookContentInfo();
			info.userId = "user1";
			info.bookId = id;
			// Each book gets its own seriesId, so no two share a series.
			info.seriesId = id;
			books.insertBookInfo(info);
		}

		BookListRequest request = new BookListRequest();
		request.userId = "user1";
		request.cloud = true;
		request.limit = 1;
		request.offset = 3;
		ArrayList<BookArgs> page = new BookContentDao(db).queryBooks(request, "ORDER BY CONTENT.BOOK_ID ");

		// With b1, b2 and b3 in BOOK_ID order, offset 3 and limit 1 must yield exactly the third
		// book, b3.
		assertEquals(1, page.size());
		assertEquals("b3", page.get(0).content.bookId);
	}
}
