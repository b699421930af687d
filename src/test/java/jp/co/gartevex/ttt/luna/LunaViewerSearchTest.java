package jp.co.gartevex.ttt.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.seldevex.eps.ebook_app.android.R;

/** Job 3: search text from the main menu, next and previous. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LunaViewerSearchTest {

	@Test
	public void searchesNextAndPrevious() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		LunaViewer v = rule.open();
		String text = new String(DataStore.dotbook.pointer);
		int link = text.indexOf("第二章</a>");
		int heading = text.indexOf("第二章　つづき");
		int linkPage = DataStore.dotbook.findPage(link);
		int headingPage = DataStore.dotbook.findPage(heading);
		assertEquals(0, linkPage);
		assertTrue(headingPage > 0);

		LunaViewerPagingTest.touch(v, DataStore.screen_width / 2, DataStore.screen_width / 2, 200);
		rule.runSubScreen(TTTMainMenu.class, m -> LunaViewerMarksTest.menuItem(m, R.id.vj_tb_main_menu_search));
		rule.runSubScreen(search.class, s -> {
			// the field and the three buttons share the belt's width
			EditText field = s.findViewById(R.id.vj_editText_searchstring);
			assertTrue(field.getWidth() > 0);
			assertTrue(s.findViewById(R.id.vj_searchBack).getRight() <= field.getRootView().getWidth());
			field.setText("第二章");
			// horizontal text: the right arrow finds the next occurrence, the left one the previous
			s.findViewById(R.id.vj_searchRightArrow).performClick();
			LunaViewerRule.idle();
			assertEquals(0, DataStore.getCurrentPage());
			s.findViewById(R.id.vj_searchRightArrow).performClick();
			LunaViewerRule.idle();
			assertEquals(headingPage, DataStore.getCurrentPage());
			s.findViewById(R.id.vj_searchLeftArrow).performClick();
			LunaViewerRule.idle();
			assertEquals(0, DataStore.getCurrentPage());
			// a word the book lacks leaves the page and says so
			field.setText("竜");
			s.findViewById(R.id.vj_searchRightArrow).performClick();
			assertEquals(0, DataStore.getCurrentPage());
			assertEquals(s.getString(R.string.vj_error_notfound_searchstring), ShadowToast.getTextOfLatestToast());
			s.findViewById(R.id.vj_searchBack).performClick();
		});
	}
}
