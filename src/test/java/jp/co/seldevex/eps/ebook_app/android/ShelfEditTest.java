package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.TableAccessor;

/** Job 4, edit the shelf: select downloaded books and delete them from the device. */
@RunWith(RobolectricTestRunner.class)
public class ShelfEditTest {

	/** The books of ShelfBrowseTest, one of them downloaded: its file on the device and state 1. */
	private static File downloadedBook(String bookId) throws Exception {
		new ShelfBrowseTest().registeredUserWithBooks();
		SQLiteDatabase db = BookDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		TableAccessor books = new TableAccessor(db, 0);
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), bookId);
		saved.mkdirs();
		new File(saved, "book.dat").createNewFile();
		BookContentInfo book = books.findBook("user1", bookId);
		book.state = 1;
		book.savePath = saved.getPath();
		books.updateBookInfo(book);
		return saved;
	}

	@Test
	public void selectedBookIsDeletedFromTheDevice() throws Exception {
		File saved = downloadedBook("b3");
		SQLiteDatabase db = BookDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();

		// the shelf's "delete" with "from this device" chosen opens the editor with filter type 2
		FilterCondition condition = new FilterCondition();
		condition.setFilterType(2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryEditActivity.class)
				.putExtra("EXTRA_ACTIVITY", 3).putExtra("EXTRA_FILTER_CONDITION", condition);
		LibraryEditActivity editor = Robolectric.buildActivity(LibraryEditActivity.class, intent).setup().get();
		ShelfBrowseTest.idle();

		GridView grid = editor.findViewById(R.id.h_library_edit_grid_view);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		editor.findViewById(R.id.h_library_edit_delete_button).performClick();
		ShelfBrowseTest.idle();

		assertEquals(0, new TableAccessor(db, 0).findBook("user1", "b3").state);
		assertFalse(new File(saved, "book.dat").exists());
	}

	/**
	 * The multi-select editor: the book ticked, the operation menu's delete, the book gone from the device. On a
	 * phone of the usual width (Robolectric's default, 320dp, leaves room for two toolbar buttons, not three).
	 */
	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void multipleContentsEditDeletesTheSelectedBook() throws Exception {
		File saved = downloadedBook("b3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultipleContentsEditActivity.class)
				.putExtra("EXTRA_ACTIVITY", 3).putExtra("EXTRA_FILTER_CONDITION", new FilterCondition());
		MultipleContentsEditActivity editor = Robolectric.buildActivity(MultipleContentsEditActivity.class, intent).setup().get();
		ShelfBrowseTest.idle();

		android.widget.AbsListView grid = editor.findViewById(R.id.h_multiple_content_edit_grid_view);
		grid.performItemClick(null, 0, 0);
		editor.findViewById(R.id.h_action_menu_multiple_contents_edit_operation).performClick();
		ShelfBrowseTest.idle();
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.layout_menu_delete).performClick();
		// a purchased book: "from this device" (the default choice) or from the cloud
		((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShelfBrowseTest.idle();

		assertFalse(new File(saved, "book.dat").exists());
	}
}
