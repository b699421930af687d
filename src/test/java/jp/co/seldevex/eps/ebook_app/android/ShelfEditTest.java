package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import standin.StoreStandInServer;
import unnamed.BookDatabaseHelper;
import unnamed.BookItem;
import unnamed.BookUtil;
import unnamed.ReadStatus;
import unnamed.TableAccessor;

/** Job 4, edit the shelf: select downloaded books and delete them from the device. */
@RunWith(RobolectricTestRunner.class)
public class ShelfEditTest {

	/** A synced shelf whose books the user has downloaded, a tap on each. */
	private static LibraryParentActivity shelfWithDownloadedBooks(Context context, String userId, String... bookIds) throws Exception {
		LibraryParentActivity shelf = StandInAccount.syncedShelf(context, userId, "MCBook", bookIds);
		AbsListView grid = shelf.getFragments(true).get(0).getView().findViewById(R.id.h_library_grid_view);
		for (String id : bookIds) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((LibraryItem) grid.getAdapter().getItem(i)).getBook().getContentId().equals(id)) {
					grid.performItemClick(null, i, 0);
				}
			}
			AccountJobsTest.idleUntil(() -> state(context, userId, id) == 1);
			ShadowDialog.reset();
		}
		return shelf;
	}

	static int state(Context context, String userId, String bookId) {
		return new TableAccessor(BookDatabaseHelper.getInstance(context).getReadableDatabase(), 0).findBook(userId, bookId).state;
	}

	/** The screen the shelf's toolbar item opens. */
	private static Intent fromToolbar(LibraryParentActivity shelf, int itemId) {
		((Toolbar) shelf.findViewById(R.id.h_library_toolbar)).getMenu().performIdentifierAction(itemId, 0);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		if (choice != null && choice.isShowing()) {
			// the delete asks from where: "from this device", the default choice, then "選択して削除"
			choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(shelf).getNextStartedActivity();
	}

	private static AbsListView shownList(android.app.Activity screen, int gridId, int listId) {
		AbsListView grid = screen.findViewById(gridId);
		return grid.getVisibility() == View.VISIBLE ? grid : screen.findViewById(listId);
	}

	@Test
	public void selectedBooksAreDeletedFromTheDevice() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LibraryParentActivity shelf = shelfWithDownloadedBooks(context, "editor1", "E101", "E102");
		java.io.File file = new java.io.File(unnamed.BookItem.findBook(context, "editor1", "E101").getFilePath());
		assertEquals(true, file.exists());

		LibraryEditActivity editor = Robolectric.buildActivity(LibraryEditActivity.class, fromToolbar(shelf, R.id.h_action_menu_library_delete))
				.setup().get();
		ShelfBrowseTest.idle();
		AbsListView books = shownList(editor, R.id.h_library_edit_grid_view, R.id.h_library_edit_list_view);
		AccountJobsTest.idleUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
		// the books right under the toolbar: no empty view of a filter stands between them
		assertEquals(editor.findViewById(R.id.h_toolbar).getBottom(), books.getTop());
		books.performItemClick(null, 0, 0);
		books.performItemClick(null, 1, 0);
		// the total of the two books' sizes, as the store gave them
		assertEquals(context.getString(R.string.h_library_select_total_size) + BookUtil.formatSize(10), ShadowToast.getTextOfLatestToast());
		editor.findViewById(R.id.h_library_edit_delete_button).performClick();
		ShelfBrowseTest.idle();

		assertEquals(0, books.getAdapter().getCount());
		assertEquals(0, state(context, "editor1", "E101"));
		assertEquals(0, state(context, "editor1", "E102"));
		assertEquals(false, file.exists());
	}

	/** Ticks the two books, opens the operation menu under the toolbar's icon and taps the item. */
	private static void operate(MultipleContentsEditActivity editor, AbsListView grid, int itemId) {
		AccountJobsTest.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		editor.findViewById(R.id.h_action_menu_multiple_contents_edit_operation).performClick();
		ShelfBrowseTest.idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
	}

	/**
	 * The multi-select editor, its toolbar on top: each item of the operation menu on two ticked books, which the user
	 * read on another device (the store's seed line "reading"; the shelf's sync brings their reading records, and the
	 * shelf shows their percentages).
	 */
	@Test
	public void multipleContentsEditOperatesOnTwoTickedBooks() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LibraryParentActivity shelf = StandInAccount.syncedShelf(context, "editor2", "MCBook", "E201", "E202");
		for (String line : new String[]{"bookId=E201&offset=120&percentPos=40", "bookId=E202&offset=300&percentPos=75"}) {
			new java.net.URL(StoreStandInServer.BASE + "/admin/reading?userId=editor2&finishedStatus=0&contentsType=MCBook&deviceType=2&"
					+ line).openStream().close();
		}
		((Toolbar) shelf.findViewById(R.id.h_library_toolbar)).getMenu().performIdentifierAction(R.id.h_action_menu_library_sync, 0);
		AccountJobsTest.idleUntil(() -> !BookItem.findBook(context, "editor2", "E201").book.labeledCount.inputDate.isEmpty()
				&& !BookItem.findBook(context, "editor2", "E202").book.labeledCount.inputDate.isEmpty() && StandInAccount.synced(context));
		ShelfBrowseTest.idle();
		ArrayList<String> shown = new ArrayList<>();
		for (LibraryItem row : shelf.getFragments(true).get(0).getItemList()) {
			shown.add(row.getBook().getContentId() + " " + row.getBook().getReadStatus() + " " + row.getBook().getProgressPercent());
		}
		assertEquals("[E202 READING 75, E201 READING 40]", shown.toString());
		MultipleContentsEditActivity editor = Robolectric.buildActivity(MultipleContentsEditActivity.class,
				fromToolbar(shelf, R.id.h_action_menu_multiple_contents_edit)).setup().get();
		AbsListView grid = editor.findViewById(R.id.h_multiple_content_edit_grid_view);
		assertTrue(editor.findViewById(R.id.h_toolbar).getBottom() <= grid.getTop());

		operate(editor, grid, R.id.layout_menu_set_read);
		assertEquals(ReadStatus.READ, BookItem.findBook(context, "editor2", "E201").getReadStatus());
		assertEquals(ReadStatus.READ, BookItem.findBook(context, "editor2", "E202").getReadStatus());
		ShelfBrowseTest.idle();
		operate(editor, grid, R.id.layout_menu_set_unread);
		for (String id : new String[]{"E201", "E202"}) {
			BookItem book = BookItem.findBook(context, "editor2", id);
			assertEquals(id, ReadStatus.UNREAD + " 0", book.getReadStatus() + " " + book.getProgressPercent());
		}
		ShelfBrowseTest.idle();

		// asked with the two books' size (Robolectric's network is a mobile one)
		operate(editor, grid, R.id.layout_menu_all_download);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.h_msg_download_large_size_confirm, BookUtil.formatSize(10)),
				((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountJobsTest.idleUntil(() -> state(context, "editor2", "E201") == 1 && state(context, "editor2", "E202") == 1);
		ShelfBrowseTest.idle();

		operate(editor, grid, R.id.layout_menu_add_mylist);
		assertEquals(2, ((java.util.List<?>) shadowOf(editor).getNextStartedActivity().getSerializableExtra("EXTRA_BOOK_LIST")).size());
		ShelfBrowseTest.idle();

		operate(editor, grid, R.id.layout_menu_delete);
		// purchased books: "from this device" (the default choice) or from the cloud
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountJobsTest.idleUntil(() -> state(context, "editor2", "E201") == 0 && state(context, "editor2", "E202") == 0);
	}

	/** Back on the delete screen before its first list has come: the screen closes (a list not yet made crashed it). */
	@Test
	public void backBeforeTheFirstListClosesTheEditScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandInAccount.signIn(context, "editor3");
		// the shelf's list is slow to come: its load has not ended
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { });
		try {
			LibraryEditActivity editor = Robolectric.buildActivity(LibraryEditActivity.class, new Intent(context, LibraryEditActivity.class)
					.putExtra("EXTRA_FILTER_CONDITION", new jp.co.seldevex.eps.ebook_app.android.model.FilterCondition())).setup().get();
			editor.getOnBackPressedDispatcher().onBackPressed();
			assertTrue(editor.isFinishing());
		} finally {
			org.robolectric.shadows.ShadowPausedAsyncTask.reset();
		}
	}

	/** A book deleted from the cloud after the store let the account go (released on another device): the spinner goes. */
	@Test
	public void aCloudDeleteEndingInAForcedReleaseLeavesNoSpinner() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LibraryParentActivity shelf = StandInAccount.syncedShelf(context, "editor3", "MCBook", "E301");
		StoreStandInServer store = StoreStandInServer.start();
		store.accounts.remove("editor3");
		ShadowDialog.reset();
		RoboMenuItem cloud = ShelfDetailTest.firstBookItem(R.id.h_context_menu_library_delete_cloud);
		shelf.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, cloud);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountJobsTest.idleUntil(() -> store.requests.contains("/book/change_status"));
		ShelfBrowseTest.idle();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing() && shown instanceof jp.co.seldevex.eps.ebook_app.android.fragment.BaseFragment.ProgressSpinnerDialog);
		}
	}
}
