package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.SafeToast;
import unnamed.TableAccessor;

/** The shelf has no viewer for XMDF books: tapping one tells the user so, and nothing opens or downloads. */
@RunWith(RobolectricTestRunner.class)
public class XmdfBookOnTheShelfTest {

	/** The registered user of the shelf's browse test, with an XMDF book bought last. */
	@Before
	public void registeredUserWithAnXmdfBook() throws Exception {
		new ShelfBrowseTest().registeredUserWithBooks();
		BookContentInfo xmdf = ShelfBrowseTest.book("user1", "x1", "seriesX", 4, "X 1");
		xmdf.format = "XMDF3";
		SQLiteDatabase db = BookDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		new TableAccessor(db, 0).insertBookInfo(xmdf);
	}

	@Test
	public void tappingAnXmdfBookShowsViewerNotMounted() {
		// the toast is kept process-wide; this test's application shows its own
		SafeToast.toast = null;

		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
		ShelfBrowseTest.idle();
		assertEquals("x1", shelf.getFragments(true).get(0).getItemList().get(0).getBook().getContentId());
		GridView grid = shelf.findViewById(R.id.h_library_grid_view);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShelfBrowseTest.idle();

		assertEquals(shelf.getString(R.string.h_msg_download_not_mounted_viewer_content), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}
}
