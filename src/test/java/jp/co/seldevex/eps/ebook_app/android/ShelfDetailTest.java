package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Job 3, a book's detail screen, opened from the shelf's context menu of a book. */
@RunWith(RobolectricTestRunner.class)
public class ShelfDetailTest {

	@Test
	public void contextMenuOpensTheBooksDetail() throws Exception {
		new ShelfBrowseTest().registeredUserWithBooks();
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
		ShelfBrowseTest.idle();

		// the menu item the user picks on the first book (the latest purchase, "B 1")
		RoboMenuItem detail = new RoboMenuItem(R.id.h_context_menu_library_detail) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		};
		shelf.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, detail);

		Intent next = shadowOf(shelf).getNextStartedActivity();
		assertEquals(DetailContentActivity.class.getName(), next.getComponent().getClassName());
		DetailContentActivity screen = Robolectric.buildActivity(DetailContentActivity.class, next).setup().get();
		ShelfBrowseTest.idle();
		assertEquals("B 1", ((TextView) screen.findViewById(R.id.h_detail_content_title_view)).getText().toString());
	}
}
