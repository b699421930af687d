package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import standin.StoreStandInServer;
import unnamed.AppSettings;
import unnamed.Bookmark2;
import unnamed.BookshelfStore;
import unnamed.PriceType;
import unnamed.ProviderFactory;

/** Job: my notes' list - the bought books with notes, in the order the sort chosen names. */
@RunWith(RobolectricTestRunner.class)
public class MyNoteListTest {

	@Test
	public void authorOrderListsTheBooksWithNotesByTheirAuthorsReading() throws Exception {
		EBookShelfApplication app = (EBookShelfApplication) RuntimeEnvironment.getApplication();
		// three bought books, W1 by わたなべ and W2 by あおき with a bookmark each, W3 by いとう with none
		StoreStandInServer store = StandInAccount.signIn(app, "noter3");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-noter3");
		ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);
		String[][] books = {{"W1", "わたなべ"}, {"W2", "あおき"}, {"W3", "いとう"}};
		for (String[] b : books) {
			store.addBook(b[0], "Book " + b[0], "S-" + b[0], "<book><bookId>" + b[0] + "</bookId><userId>noter3</userId><bookTitle>Book " + b[0]
					+ "</bookTitle><seriesId>S-" + b[0] + "</seriesId><author><authorId>A-" + b[0] + "</authorId><authorName>" + b[1]
					+ "</authorName><authorKana>" + b[1] + "</authorKana></author><displayAuthors>" + b[1] + "</displayAuthors>"
					+ "<format>EPUBX</format><purchaseDate>2026/01/01 10:00:00</purchaseDate><dataSetSize>5</dataSetSize></book>");
			store.grant("noter3", b[0]);
		}
		ShelfSyncJobTest.startDownloadService(app);
		Robolectric.buildActivity(LibraryParentActivity.class, new Intent(app, LibraryParentActivity.class).putExtra("EXTRA_SYNC_BOOK_LIST", true)).setup();
		AccountJobsTest.idleUntil(() -> StandInAccount.synced(app) && unnamed.BookItem.findBook(app, "noter3", "W3") != null);
		AppSettings settings = AppSettings.getInstance(app);
		settings.readingSyncSetting = 1;
		settings.save();
		for (String id : new String[]{"W1", "W2"}) {
			BookshelfStore notes = new BookshelfStore(app);
			notes.contentInfo = new ProviderFactory();
			notes.contentInfo.first = "noter3";
			notes.contentInfo.second = id;
			notes.contentInfo.third = "Android";
			notes.contentInfo.fourth = "EPUBX";
			notes.contentInfo.fifth = PriceType.PURCHASE;
			Bookmark2 bookmark = new Bookmark2();
			bookmark.data.text = "3";
			bookmark.setPercent(30);
			bookmark.data.contentType = "1";
			notes.insertBookmark(bookmark);
		}

		// my notes, sorted by 著者順 (the sort dialog's fourth item)
		MyNoteActivity list = Robolectric.buildActivity(MyNoteActivity.class, new Intent(app, MyNoteActivity.class).putExtra("EXTRA_ACTIVITY", 3)).setup().get();
		AccountJobsTest.idleUntil(() -> shown(list) != null);
		list.findViewById(R.id.h_bottom_layout_sort_button).performClick();
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("著者順", sort.getListView().getAdapter().getItem(3));
		sort.getListView().performItemClick(null, 3, 3);
		AccountJobsTest.idleUntil(() -> shown(list) != null && ((LibraryItem) shown(list).getAdapter().getItem(0)).getSortType() == 4);
		AbsListView rows = shown(list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("W2", ((LibraryItem) rows.getAdapter().getItem(0)).getBook().getContentId());
		assertEquals("W1", ((LibraryItem) rows.getAdapter().getItem(1)).getBook().getContentId());
	}

	/** the shown list or grid of books, once it holds some */
	private static AbsListView shown(MyNoteActivity list) {
		for (int id : new int[]{R.id.h_my_note_list_view, R.id.h_my_note_grid_view}) {
			AbsListView view = list.findViewById(id);
			if (view.getVisibility() == View.VISIBLE && view.getAdapter() != null && view.getAdapter().getCount() > 0) {
				return view;
			}
		}
		return null;
	}
}
