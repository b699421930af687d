package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Job 3, a book's detail screen, opened from the shelf's context menu of a book, and the shelf's line display. */
@RunWith(RobolectricTestRunner.class)
public class ShelfDetailTest {

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The shelf switched by its view menu to the line display, and that display's list. */
	private static ListView lines(LibraryParentActivity shelf) {
		((Toolbar) shelf.findViewById(R.id.h_library_toolbar)).getMenu().performIdentifierAction(R.id.h_action_menu_library_view, 0);
		ShelfBrowseTest.idle();
		return shelf.getFragments(true).get(0).getView().findViewById(R.id.h_library_list_view);
	}

	@Test
	public void contextMenuOpensTheBooksDetail() throws Exception {
		LibraryParentActivity shelf = StandInAccount.syncedShelf(RuntimeEnvironment.getApplication(), "reader3", "MCBook", "D301");

		// the shelf as lines: each book with its author, as the store gave it
		ListView lines = lines(shelf);
		assertEquals("Hanako", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.h_library_line_row_book_author_view))
				.getText().toString());

		// the menu item the user picks on the book
		RoboMenuItem detail = firstBookItem(R.id.h_context_menu_library_detail);
		shelf.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, detail);

		Intent next = shadowOf(shelf).getNextStartedActivity();
		assertEquals(DetailContentActivity.class.getName(), next.getComponent().getClassName());
		DetailContentActivity screen = Robolectric.buildActivity(DetailContentActivity.class, next).setup().get();
		ShelfBrowseTest.idle();
		assertEquals("Book D301", text(screen, R.id.h_detail_content_title_view));
		// under its toolbar, which heads the screen
		assertTrue(0 < screen.findViewById(R.id.h_toolbar).getBottom()
				&& screen.findViewById(R.id.h_toolbar).getBottom() <= screen.findViewById(R.id.h_detail_content_layout_parent).getTop());
		assertEquals("Hanako", text(screen, R.id.h_detail_content_author_view));
		assertEquals(screen.getString(R.string.h_detail_content_publisher, "Home Press"), text(screen, R.id.h_detail_content_publisher));
		assertEquals(screen.getString(R.string.h_detail_content_type, "コミック"), text(screen, R.id.h_detail_content_content_type_view));
		assertEquals(screen.getString(R.string.h_detail_content_file_size, "5B"), text(screen, R.id.h_detail_content_file_size_view));
	}

	@Test
	public void lineRowsMenuIconOpensItsMenu() throws Exception {
		LibraryParentActivity shelf = StandInAccount.syncedShelf(RuntimeEnvironment.getApplication(), "reader3", "MCBook", "D301");
		ListView lines = lines(shelf);

		// a tap across the row from its menu icon, at the icon's height, is the row's (its download), not the icon's
		View icon = lines.getChildAt(0).findViewById(R.id.h_library_line_row_menu_icon_view);
		float x = lines.getWidth() / 2f, y = (icon.getTop() + icon.getBottom()) / 2f;
		lines.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		lines.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		ShelfBrowseTest.idle();
		assertNull(ShadowDialog.getLatestDialog());

		// a click on the book's menu icon, as a long press on its row, opens the row's menu
		icon.performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		assertEquals(shelf.getString(R.string.h_menu_title_detail), menu.getListView().getAdapter().getItem(0).toString());
	}

	/** The item the user picks in the first book's context menu. */
	static RoboMenuItem firstBookItem(int id) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		};
	}
}
