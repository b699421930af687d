package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreStandInServer;
import unnamed.AppSettings;
import unnamed.Bookmark2;
import unnamed.BookshelfStore;
import unnamed.Mark;
import unnamed.PriceType;
import unnamed.ProviderFactory;

/**
 * Job: my notes - the books that have notes, as the store counts them after a sync, and one book's marked text,
 * comment and bookmark.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfMyNoteTest {

	private EBookShelfApplication app;

	/**
	 * Two bought books on a synced shelf, with the setting that syncs reading information; a marked text with its
	 * comment and a bookmark kept in the first book's notes, as the viewer keeps them; the shelf's sync button.
	 */
	@Before
	public void notesSyncedFromTheShelf() throws Exception {
		app = (EBookShelfApplication) RuntimeEnvironment.getApplication();
		LibraryParentActivity shelf = StandInAccount.syncedShelf(app, "noter1", "EPUBX", "N1", "N2");
		AppSettings settings = AppSettings.getInstance(app);
		settings.readingSyncSetting = 2;
		settings.save();

		BookshelfStore store = new BookshelfStore(app);
		ProviderFactory info = new ProviderFactory();
		info.first = "noter1";
		info.second = "N1";
		info.third = "Android";
		info.fourth = "EPUBX";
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

		((Toolbar) shelf.findViewById(R.id.h_library_toolbar)).getMenu().performIdentifierAction(R.id.h_action_menu_library_sync, 0);
		AccountJobsTest.idleUntil(() -> StoreStandInServer.start().accounts.get("noter1").readingInfo.containsKey("N1") && StandInAccount.synced(app));
	}

	private static void idle() {
		ShelfBrowseTest.idle();
	}

	@Test
	public void noteListOpensABooksNotes() {
		// the drawer's "my notes": it syncs, then lists the books the store counts notes for
		Intent intent = new Intent(app, MyNoteActivity.class).putExtra("EXTRA_ACTIVITY", 3);
		MyNoteActivity notes = Robolectric.buildActivity(MyNoteActivity.class, intent).setup().get();
		AbsListView[] books = new AbsListView[1];
		AccountJobsTest.idleUntil(() -> {
			books[0] = notes.findViewById(R.id.h_my_note_list_view);
			if (books[0].getAdapter() == null || books[0].getVisibility() != android.view.View.VISIBLE) {
				books[0] = notes.findViewById(R.id.h_my_note_grid_view);
			}
			return books[0].getAdapter() != null && books[0].getAdapter().getCount() > 0;
		});
		idle();
		assertEquals(1, books[0].getAdapter().getCount());

		books[0].performItemClick(null, 0, 0);
		Intent next = shadowOf(notes).getNextStartedActivity();
		assertNotNull(next);
		MyNoteDetailActivity detail = Robolectric.buildActivity(MyNoteDetailActivity.class, next).setup().get();
		idle();
		ListView rows = detail.findViewById(R.id.h_my_note_detail_list_view);
		// the header row, then the marker and the bookmark
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
		// under the screen's toolbar, which heads it
		assertTrue(0 < detail.findViewById(R.id.h_toolbar).getBottom() && detail.findViewById(R.id.h_toolbar).getBottom() <= rows.getTop());
	}
}
