package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import unnamed.BookItem;
import unnamed.MyList;

/** Job: my lists - create one, add a book to it, rename it, take the book off and delete it. */
@RunWith(RobolectricTestRunner.class)
public class ShelfMyListTest {

	private EBookShelfApplication app;
	private LibraryParentActivity shelf;

	/** A user logged in whose shelf has synced the two books bought on the store, two volumes of a series. */
	@Before
	public void loggedInUserWithBooks() throws Exception {
		app = (EBookShelfApplication) RuntimeEnvironment.getApplication();
		shelf = StandInAccount.syncedSeries(app, "lister1", "MCBook", "L1", "L2");
	}

	private static void idle() {
		ShelfBrowseTest.idle();
	}

	/** The tasks run on real threads, which other tests' leftover work may hold up: waits up to 10 s. */
	private static void idleUntil(java.util.function.BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			idle();
		}
	}

	private <T extends Activity> T open(Class<T> screen, Intent extras) {
		Intent intent = new Intent(app, screen).putExtras(extras);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	private ArrayList<MyList> myLists() {
		return MyList.listMyLists(app);
	}

	/** The summary's "new" button, the name typed, OK: the summary lists the new list. */
	private MyListSummaryActivity createList(String name) {
		// the summary offers "new" while no download runs
		AccountJobsTest.idleUntil(() -> !DownloadServiceFacade.isCurrentTaskRunning());
		org.robolectric.android.controller.ActivityController<MyListSummaryActivity> screen = Robolectric.buildActivity(
				MyListSummaryActivity.class, new Intent(app, MyListSummaryActivity.class).putExtra("EXTRA_ACTIVITY", 3)).setup();
		MyListSummaryActivity summary = screen.get();
		Toolbar toolbar = summary.findViewById(R.id.h_toolbar);
		AccountJobsTest.idleUntil(() -> !DownloadServiceFacade.isCurrentTaskRunning());
		if (!toolbar.getMenu().findItem(R.id.h_action_menu_mylist_summary_new).isEnabled()) {
			screen.pause().resume(); // a task that ran while the list loaded greyed it: the user comes back to the screen
		}
		// "new" acts once the summary has loaded its lists
		ListView summaryList = summary.findViewById(R.id.h_mylist_summary_list_view);
		AccountJobsTest.idleUntil(() -> summaryList.getAdapter() != null && toolbar.getMenu().findItem(R.id.h_action_menu_mylist_summary_new).isEnabled());
		toolbar.getMenu().performIdentifierAction(R.id.h_action_menu_mylist_summary_new, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.h_mylist_edit_dialog_edit_text)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> summaryList.getAdapter() != null && summaryList.getAdapter().getCount() == 1);
		assertEquals(1, summaryList.getAdapter().getCount());
		return summary;
	}

	/** A tap on the summary's only list opens its edit screen. */
	private MyListEditActivity editList() {
		MyListSummaryActivity summary = open(MyListSummaryActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3));
		ListView rows = summary.findViewById(R.id.h_mylist_summary_list_view);
		idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);
		return open(MyListEditActivity.class, shadowOf(summary).getNextStartedActivity());
	}

	/** the edit screen's books, as covers or as lines by the shelf's display mode, once the two are listed */
	private static AbsListView editBooks(MyListEditActivity edit) {
		AbsListView lines = edit.findViewById(R.id.h_mylist_edit_list_view);
		AbsListView covers = edit.findViewById(R.id.h_mylist_edit_grid_view);
		idleUntil(() -> (lines.getAdapter() != null ? lines : covers).getAdapter() != null
				&& (lines.getAdapter() != null ? lines : covers).getAdapter().getCount() == 2);
		return lines.getAdapter() != null ? lines : covers;
	}

	private static int bookCount(MyListSummaryActivity summary) {
		ListView counted = summary.findViewById(R.id.h_mylist_summary_list_view);
		idleUntil(() -> counted.getAdapter() != null && counted.getAdapter().getCount() == 1);
		return ((MyListItem) counted.getAdapter().getItem(0)).getMyList().bookCount;
	}

	@Test
	public void createAListAndAddABook() {
		// the shelf a new user starts on offers the my-list tab beside the books
		assertEquals(2, ((com.google.android.material.tabs.TabLayout) shelf.findViewById(R.id.h_library_tab_layout)).getTabCount());
		// its drawer counts the user's books
		((androidx.drawerlayout.widget.DrawerLayout) shelf.findViewById(R.id.h_library_drawer_layout)).openDrawer(android.view.Gravity.START, false);
		TextView count = shelf.findViewById(R.id.h_navigation_drawer_library_count);
		idleUntil(() -> count.getText().toString().equals("2冊"));
		assertEquals("2冊", count.getText().toString());
		// a logged-in user without lists is told there are none yet
		MyListSummaryActivity empty = open(MyListSummaryActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3));
		assertEquals("マイリストがありません。", ((TextView) empty.findViewById(R.id.h_empty_state_mylist_summary_confirm)).getText().toString());
		createList("Favourites");
		assertEquals("Favourites", myLists().get(0).info.listName);

		// a book's "add to my list": tick the list, done
		BookItem book = BookItem.findBook(app, "lister1", "L1");
		MyListAddActivity add = open(MyListAddActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3).putExtra("EXTRA_BOOK", book));
		ListView lists = add.findViewById(R.id.h_mylist_add_list_view);
		lists.performItemClick(null, 0, 0);
		add.findViewById(R.id.h_mylist_add_done_button).performClick();
		idleUntil(add::isFinishing);
		assertTrue(add.isFinishing());

		// the summary counts the list's book
		assertEquals(1, bookCount(open(MyListSummaryActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3))));
	}

	@Test
	public void addRenameTakeOffAndDelete() {
		createList("Old");

		// the list's edit screen, its toolbar on top, offers the account's books: one ticked, done
		MyListEditActivity edit = editList();
		assertEquals(2, editBooks(edit).getAdapter().getCount());
		assertTrue(0 < edit.findViewById(R.id.h_toolbar).getBottom() && edit.findViewById(R.id.h_toolbar).getBottom() <= editBooks(edit).getTop());
		editBooks(edit).performItemClick(null, 0, 0);
		edit.findViewById(R.id.h_mylist_edit_done_button).performClick();
		idleUntil(edit::isFinishing);
		assertEquals(1, bookCount(open(MyListSummaryActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3))));

		// again: a new name, the book unticked (the list's books come first), done
		edit = editList();
		((EditText) edit.findViewById(R.id.h_mylist_edit_edit_text)).setText("New");
		assertEquals(2, editBooks(edit).getAdapter().getCount());
		editBooks(edit).performItemClick(null, 0, 0);
		edit.findViewById(R.id.h_mylist_edit_done_button).performClick();
		idleUntil(edit::isFinishing);
		MyList stored = myLists().get(0);
		assertEquals("New", stored.info.listName);

		// the summary's delete button on the row, confirmed
		MyListSummaryActivity summary = open(MyListSummaryActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3));
		assertEquals(0, bookCount(summary));
		ListView rows = summary.findViewById(R.id.h_mylist_summary_list_view);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.h_mylist_summary_row_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> myLists().isEmpty() && rows.getAdapter().getCount() == 0);
		assertEquals(0, myLists().size());
		assertEquals(0, rows.getAdapter().getCount());
	}

	/** A second list, its row's sort button, 上へ, OK: the summary, opened again, lists it first. */
	@Test
	public void sortFromTheSummaryRow() {
		MyListSummaryActivity summary = createList("First");
		Toolbar toolbar = summary.findViewById(R.id.h_toolbar);
		idleUntil(() -> toolbar.getMenu().findItem(R.id.h_action_menu_mylist_summary_new).isEnabled());
		toolbar.getMenu().performIdentifierAction(R.id.h_action_menu_mylist_summary_new, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.h_mylist_edit_dialog_edit_text)).setText("Second");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView rows = summary.findViewById(R.id.h_mylist_summary_list_view);
		idleUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals("Second", ((MyListItem) rows.getAdapter().getItem(1)).getMyList().info.listName);

		rows.getAdapter().getView(1, null, rows).findViewById(R.id.h_mylist_summary_row_sort).performClick();
		summary.findViewById(R.id.h_mylist_summary_sort_up_button).performClick();
		summary.findViewById(R.id.h_mylist_summary_sort_ok_button).performClick();
		idleUntil(() -> summary.findViewById(R.id.h_mylist_summary_layout_sort).getVisibility() != android.view.View.VISIBLE);

		ListView again = open(MyListSummaryActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3)).findViewById(R.id.h_mylist_summary_list_view);
		idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
		assertEquals("Second", ((MyListItem) again.getAdapter().getItem(0)).getMyList().info.listName);
	}
	/**
	 * A list's own shelf, opened from the shelf's my-list tab, offers すべてダウンロード: it asks with the two books'
	 * total size, and OK puts both on the device.
	 */
	@Test
	public void allDownloadOfAList() throws Exception {
		createList("Both");
		// the two books, as まとめて編集's "add to my list" hands them: the new list ticked, done
		ArrayList<BookItem> books = new ArrayList<>(java.util.Arrays.asList(BookItem.findBook(app, "lister1", "L1"), BookItem.findBook(app, "lister1", "L2")));
		MyListAddActivity add = open(MyListAddActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 50).putExtra("EXTRA_BOOK_LIST", books));
		((ListView) add.findViewById(R.id.h_mylist_add_list_view)).performItemClick(null, 0, 0);
		add.findViewById(R.id.h_mylist_add_done_button).performClick();
		idleUntil(add::isFinishing);

		// the shelf's my-list tab, refreshed as on the return of a screen it started; a tap on the list
		((androidx.viewpager.widget.ViewPager) shelf.findViewById(R.id.h_library_view_pager)).setCurrentItem(1);
		shelf.updateMyListSummaryFragmentTab();
		idleUntil(() -> ((android.view.ViewGroup) shelf.findViewById(R.id.my_list_summary_view)).getChildCount() == 1);
		((android.view.ViewGroup) shelf.findViewById(R.id.my_list_summary_view)).getChildAt(0).performClick();
		shelf.onNewIntent(shadowOf(shelf).getNextStartedActivity());
		idleUntil(() -> shelf.getCurrentFragment().getItemList() != null && shelf.getCurrentFragment().getItemList().size() == 2);

		allDownload(shelf, R.string.h_msg_download_large_size_all_mylist_confirm);
	}

	/** The screen's すべてダウンロード: asked with the two books' total size, OK puts both on the device. */
	private void allDownload(LibraryActivity screen, int ask) {
		ShadowDialog.reset();
		Toolbar toolbar = screen.findViewById(R.id.h_library_toolbar);
		assertTrue(toolbar.getMenu().findItem(R.id.h_action_menu_library_all_download).isVisible());
		toolbar.getMenu().performIdentifierAction(R.id.h_action_menu_library_all_download, 0);
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(ask, unnamed.BookUtil.formatSize(10)), ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountJobsTest.idleUntil(() -> ShelfEditTest.state(app, "lister1", "L1") == 1 && ShelfEditTest.state(app, "lister1", "L2") == 1);
	}

	/**
	 * With シリーズをまとめて表示 on, the shelf shows the two books as their series, by its name; a tap opens the series,
	 * titled by its name, whose すべてダウンロード asks with the two books' total size, and OK puts both on the device.
	 */
	@Test
	public void allDownloadOfASeries() {
		SettingsActivity settings = open(SettingsActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3));
		settings.findViewById(R.id.h_settings_summary_check_view).performClick();
		// back on the shelf, refreshed as the settings' result has it
		jp.co.seldevex.eps.ebook_app.android.fragment.LibraryFragment books = shelf.getFragments(true).get(0);
		books.updateSummary();
		idleUntil(() -> books.getItemList().size() == 1);
		AbsListView grid = books.getView().findViewById(R.id.h_library_grid_view);
		assertEquals("Series lister1", ((TextView) grid.getChildAt(0).findViewById(R.id.h_library_thumbnail_row_no_thumbnail_text_view)).getText().toString());
		grid.performItemClick(null, 0, 0);
		LibraryChildActivity series = open(LibraryChildActivity.class, shadowOf(shelf).getNextStartedActivity());
		idleUntil(() -> series.getCurrentFragment().getItemList() != null && series.getCurrentFragment().getItemList().size() == 2);
		assertEquals("Series lister1", ((TextView) series.findViewById(R.id.text_menu_main_title)).getText().toString());
		allDownload(series, R.string.h_msg_download_large_size_all_series_confirm);
	}
}
