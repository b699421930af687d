package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppSettings;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.Bookmark2;
import unnamed.BookshelfStore;
import unnamed.Mark;
import unnamed.PriceType;
import unnamed.ProviderFactory;
import unnamed.TableAccessor;

/** Job: my notes - the books that take notes, and one book's marked text, comment and bookmark. */
@RunWith(RobolectricTestRunner.class)
public class ShelfMyNoteTest {

	private EBookShelfApplication app;

	@Before
	public void bookWithNotes() throws Exception {
		StandInAccount.freshInstall();
		app = (EBookShelfApplication) RuntimeEnvironment.getApplication();
		AppSettings settings = AppSettings.getInstance(app);
		settings.memberStatus = 2;
		settings.userId = "user1";
		// reading information syncs by hand only: the list comes from the device's notes
		settings.readingSyncSetting = 1;
		settings.save();
		SQLiteDatabase db = BookDatabaseHelper.getInstance(app).getWritableDatabase();
		TableAccessor books = new TableAccessor(db, 0);
		books.insertBookInfo(book("b1", "DIVF4"));
		// a comic format takes no notes: it stays off the my-note list
		books.insertBookInfo(book("b2", "BS"));

		BookshelfStore store = new BookshelfStore(app);
		ProviderFactory info = new ProviderFactory();
		info.first = "user1";
		info.second = "b1";
		info.third = "Android";
		info.fourth = "DIVF4";
		info.fifth = PriceType.PURCHASE;
		store.contentInfo = info;
		Mark mark = new Mark();
		mark.data.publisher = "marked text";
		mark.data.isbn = "a comment";
		mark.data.contentType = "1";
		store.insertEntry(mark);
		Bookmark2 bookmark = new Bookmark2();
		bookmark.data.text = "12";
		bookmark.setPercent(40);
		bookmark.data.contentType = "1";
		store.insertBookmark(bookmark);
	}

	private static BookContentInfo book(String bookId, String format) {
		BookContentInfo info = new BookContentInfo();
		info.userId = "user1";
		info.bookId = bookId;
		info.seriesId = bookId;
		info.bookTitle = "Book " + bookId;
		info.seriesName = bookId;
		info.format = format;
		info.deviceType = "Android";
		info.purchaseFlag = 1;
		return info;
	}

	private static void idle() {
		ShelfBrowseTest.idle();
	}

	@Test
	public void noteListOpensABooksNotes() {
		// the drawer's "my notes"
		Intent intent = new Intent(app, MyNoteActivity.class).putExtra("EXTRA_ACTIVITY", 3);
		MyNoteActivity notes = Robolectric.buildActivity(MyNoteActivity.class, intent).setup().get();
		idle();
		AbsListView books = notes.findViewById(R.id.h_my_note_list_view);
		if (books.getAdapter() == null || books.getVisibility() != android.view.View.VISIBLE) {
			books = notes.findViewById(R.id.h_my_note_grid_view);
		}
		assertEquals(1, books.getAdapter().getCount());

		books.performItemClick(null, 0, 0);
		Intent next = shadowOf(notes).getNextStartedActivity();
		assertNotNull(next);
		MyNoteDetailActivity detail = Robolectric.buildActivity(MyNoteDetailActivity.class, next).setup().get();
		idle();
		ListView rows = detail.findViewById(R.id.h_my_note_detail_list_view);
		// the header row, then the marker and the bookmark
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
	}
}
