package jp.co.gartevex.ttt.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.BookshelfStore;

/** Job 2: bookmark the page and remove it again, mark text with a comment, list them in TTTTabList. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LunaViewerMarksTest {

	static void menuItem(TTTMainMenu menu, int id) {
		androidx.appcompat.widget.Toolbar bar = menu.findViewById(R.id.vj_ll_main_menu_toolbar);
		bar.getMenu().performIdentifierAction(id, 0);
	}

	@Test
	public void bookmarksMarksAndTabList() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		LunaViewer v = rule.open();
		int w = DataStore.screen_width;

		// the main menu's bookmark item bookmarks the page
		LunaViewerPagingTest.touch(v, w / 2, w / 2, 200);
		rule.runSubScreen(TTTMainMenu.class, m -> menuItem(m, R.id.vj_tb_main_menu_bookmark));
		assertEquals(1, v.bookmarkContainer.size());
		assertEquals(1, new BookshelfStore(v).loadBookmarks().size());

		// the main menu's comment button opens the comment input; saving it adds a marker
		LunaViewerPagingTest.touch(v, w / 2, w / 2, 200);
		rule.runSubScreen(TTTMainMenu.class, m -> m.findViewById(R.id.vj_bt_main_menu_comment).performClick());
		rule.runSubScreen(TTTCommentInput.class, c -> {
			((EditText) c.findViewById(R.id.vj_et_comment_input_editor)).setText("よい場面");
			c.findViewById(R.id.vj_bt_comment_input_save).performClick();
		});
		assertEquals(1, v.markerContainer.size());
		assertEquals("よい場面", v.markerContainer.get(0).getCommentString());

		// the tab list shows the table of contents, the bookmark and the comment
		LunaViewerPagingTest.touch(v, w / 2, w / 2, 200);
		rule.runSubScreen(TTTMainMenu.class, m -> menuItem(m, R.id.vj_tb_main_menu_contents_list));
		rule.runSubScreen(TTTTabList.class, t -> {
			assertEquals(2, ((LinearLayout) t.findViewById(R.id.vj_ll_tab_table_of_contents_item_holder)).getChildCount());
			assertEquals(1, ((LinearLayout) t.findViewById(R.id.vj_ll_tab_bookmark_item_holder)).getChildCount());
			assertEquals(1, ((LinearLayout) t.findViewById(R.id.vj_ll_tab_comment_item_holder)).getChildCount());
			// choosing the second chapter jumps there
			((LinearLayout) t.findViewById(R.id.vj_ll_tab_table_of_contents_item_holder)).getChildAt(1)
					.findViewById(R.id.vj_ll_tab_content_item_01).performClick();
		});
		assertTrue(DataStore.getCurrentPage() > 0);

		// back on the first page, the bookmark item removes the bookmark
		DataStore.clearDrawPages();
		v.setPagesByAbsOffset(DataStore.dotbook.getPageOffset(0));
		LunaViewerRule.idle();
		LunaViewerPagingTest.touch(v, w / 2, w / 2, 200);
		rule.runSubScreen(TTTMainMenu.class, m -> menuItem(m, R.id.vj_tb_main_menu_bookmark));
		assertEquals(0, v.bookmarkContainer.size());
		assertEquals(0, new BookshelfStore(v).loadBookmarks().size());
	}
}
