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

import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.TableAccessor;

/** Job 4, edit the shelf: select downloaded books and delete them from the device. */
@RunWith(RobolectricTestRunner.class)
public class ShelfEditTest {

	@Test
	public void selectedBookIsDeletedFromTheDevice() throws Exception {
		new ShelfBrowseTest().registeredUserWithBooks();
		SQLiteDatabase db = BookDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		TableAccessor books = new TableAccessor(db, 0);
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b3");
		saved.mkdirs();
		new File(saved, "book.dat").createNewFile();
		BookContentInfo b3 = books.findBook("user1", "b3");
		b3.state = 1;
		b3.savePath = saved.getPath();
		books.updateBookInfo(b3);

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
}
