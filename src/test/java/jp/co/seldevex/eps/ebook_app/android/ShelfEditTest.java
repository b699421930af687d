package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import unnamed.BookDatabaseHelper;
import unnamed.BookUtil;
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

	/**
	 * The multi-select editor: the book ticked, the operation menu's delete, the book gone from the device. On a
	 * phone of the usual width (Robolectric's default, 320dp, leaves room for two toolbar buttons, not three).
	 */
	@Test
	public void multipleContentsEditDeletesTheSelectedBook() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LibraryParentActivity shelf = shelfWithDownloadedBooks(context, "editor2", "E201");
		MultipleContentsEditActivity editor = Robolectric.buildActivity(MultipleContentsEditActivity.class,
				fromToolbar(shelf, R.id.h_action_menu_multiple_contents_edit)).setup().get();
		ShelfBrowseTest.idle();

		AbsListView grid = editor.findViewById(R.id.h_multiple_content_edit_grid_view);
		AccountJobsTest.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		editor.findViewById(R.id.h_action_menu_multiple_contents_edit_operation).performClick();
		ShelfBrowseTest.idle();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.layout_menu_delete).performClick();
		// a purchased book: "from this device" (the default choice) or from the cloud
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountJobsTest.idleUntil(() -> state(context, "editor2", "E201") == 0);
	}
}
