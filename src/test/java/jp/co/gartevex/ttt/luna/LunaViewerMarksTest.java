package jp.co.gartevex.ttt.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.telteno.android.comicsurfing.RealTabHostShadow;
import unnamed.BookshelfStore;

/**
 * Job 2: bookmark the page and remove it again, mark text and comment on text, list them in TTTTabList (whose tabs the
 * real TabActivity and TabHost build, as on a device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {RealTabHostShadow.class,
		RealTabHostShadow.RealTabSpecShadow.class, RealTabHostShadow.RealTabActivityShadow.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LunaViewerMarksTest {

	static void menuItem(TTTMainMenu menu, int id) {
		androidx.appcompat.widget.Toolbar bar = menu.findViewById(R.id.vj_ll_main_menu_toolbar);
		bar.getMenu().performIdentifierAction(id, 0);
	}

	/** The page as the viewer draws it. */
	static Bitmap drawn(LunaViewer v) {
		View page = LunaViewer.getCurrentView2(v);
		Bitmap bmp = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(bmp));
		return bmp;
	}

	static boolean shows(Bitmap bmp, int color) {
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				if (bmp.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	/** Long-presses at the start point and drags the selection to the end point. */
	static void select(LunaViewer v, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		LunaViewerPagingTest.settle();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x1, y1, 0));
		LunaViewerRule.idle();
	}

	/** Clicks the item of the showing quick action bar with that title. */
	static void quickAction(int title) {
		View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String text = RuntimeEnvironment.getApplication().getString(title);
		for (int id : new int[] {R.id.v_quickAction_upper_track, R.id.v_quickAction_lower_track}) {
			ViewGroup track = bar.findViewById(id);
			for (int i = 0; i < track.getChildCount(); i++) {
				View item = track.getChildAt(i);
				if (text.equals(((TextView) item.findViewById(R.id.v_action_item_title)).getText().toString())) {
					item.performClick();
					LunaViewerRule.idle();
					return;
				}
			}
		}
		throw new AssertionError("no quick action " + text);
	}

	@Test
	public void bookmarksMarksAndTabList() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		LunaViewer v = rule.open();
		int w = DataStore.screen_width;

		// the main menu's bookmark item bookmarks the page; its icon is drawn in the top right corner
		LunaViewerPagingTest.touch(v, w / 2, w / 2, 200);
		rule.runSubScreen(TTTMainMenu.class, m -> menuItem(m, R.id.vj_tb_main_menu_bookmark));
		assertEquals(1, v.bookmarkContainer.size());
		assertEquals(1, new BookshelfStore(v).loadBookmarks().size());
		int f = TTTDip.toPix(3);
		assertEquals(0xFF000000 | v.bookmarkContainer.get(0).getIconColor(), drawn(v).getPixel(w - f - 2, f + 2));

		// a long press on the text and a drag select it, with a triangle at each end; the marker
		// quick action marks it
		Rect line = DataStore.currentMetaLayer.getLineByLineIndex(3).getBounds();
		select(v, line.left + 2, line.centerY(), line.right - 2, line.centerY());
		Bitmap selecting = drawn(v);
		assertTrue(shows(selecting, 0xFF1565C0) && shows(selecting, 0xFFEF6C00));
		quickAction(R.string.vj_viewer_quick_marker);
		assertEquals(1, v.markerContainer.size());
		assertEquals(DataStore.currentMetaLayer.getSelectedString(), v.markerContainer.get(0).getMarkerString());

		// a comment on other selected text: its icon, drawn at the right end of the line, opens it
		line = DataStore.currentMetaLayer.getLineByLineIndex(5).getBounds();
		select(v, line.centerX(), line.centerY(), line.right - 2, line.centerY());
		quickAction(R.string.vj_viewer_quick_comment);
		rule.runSubScreen(TTTCommentInput.class, c -> {
			((EditText) c.findViewById(R.id.vj_et_comment_input_editor)).setText("よい場面");
			c.findViewById(R.id.vj_bt_comment_input_save).performClick();
		});
		assertEquals(2, v.markerContainer.size());
		TTTMarker comment = v.markerContainer.get(1);
		assertEquals("よい場面", comment.getCommentString());
		drawn(v); // drawing decodes the icon again
		LunaViewerPagingTest.touch(v, w - f - 12, w - f - 12, line.top + 12);
		rule.runSubScreen(TTTCommentView.class, c -> assertEquals("よい場面",
				((TextView) c.findViewById(R.id.vj_tv_comment_view_comment_string)).getText().toString()));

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

		// the bookmark tab's row jumps back to the first page, where the bookmark item removes the bookmark
		LunaViewerPagingTest.touch(v, w / 2, w / 2, 200);
		rule.runSubScreen(TTTMainMenu.class, m -> menuItem(m, R.id.vj_tb_main_menu_contents_list));
		rule.runSubScreen(TTTTabList.class, t -> {
			t.getTabWidget().getChildTabViewAt(1).performClick();
			assertEquals(View.VISIBLE, t.findViewById(R.id.vj_ll_tab_content_book_mark).getVisibility());
			((LinearLayout) t.findViewById(R.id.vj_ll_tab_bookmark_item_holder)).getChildAt(0)
					.findViewById(R.id.vj_ll_tab_content_item_holder001).performClick();
		});
		assertEquals(0, DataStore.getCurrentPage());
		LunaViewerPagingTest.touch(v, w / 2, w / 2, 200);
		rule.runSubScreen(TTTMainMenu.class, m -> menuItem(m, R.id.vj_tb_main_menu_bookmark));
		assertEquals(0, v.bookmarkContainer.size());
		assertEquals(0, new BookshelfStore(v).loadBookmarks().size());
	}

	/** Makes a comment on the selected text of that line of the page shown. */
	static void comment(LunaViewerRule rule, int lineIndex, String text) {
		Rect line = DataStore.currentMetaLayer.getLineByLineIndex(lineIndex).getBounds();
		select(rule.viewer, line.centerX(), line.centerY(), line.right - 2, line.centerY());
		quickAction(R.string.vj_viewer_quick_comment);
		rule.runSubScreen(TTTCommentInput.class, c -> {
			((EditText) c.findViewById(R.id.vj_et_comment_input_editor)).setText(text);
			c.findViewById(R.id.vj_bt_comment_input_save).performClick();
		});
	}

	@Test
	public void aCommentDeletedBeforeAnotherIsEditedStaysDeleted() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		LunaViewer v = rule.open();
		comment(rule, 3, "一つ目");
		comment(rule, 5, "二つ目");
		assertEquals(2, new BookshelfStore(v).loadEntries().size());

		// the comment view of the first comment: delete it, then edit the one it shows next
		Rect line = DataStore.currentMetaLayer.getLineByLineIndex(3).getBounds();
		drawn(v);
		LunaViewerPagingTest.touch(v, DataStore.screen_width - TTTDip.toPix(3) - 12, DataStore.screen_width - TTTDip.toPix(3) - 12, line.top + 12);
		rule.runSubScreen(TTTCommentView.class, c -> {
			TextView shown = c.findViewById(R.id.vj_tv_comment_view_comment_string);
			assertEquals("一つ目", shown.getText().toString());
			c.findViewById(R.id.vj_bt_comment_view_delete).performClick();
			((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
					.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			LunaViewerRule.idle();
			assertEquals("二つ目", shown.getText().toString());
			c.findViewById(R.id.vj_bt_comment_view_edit).performClick();
			android.content.Intent edit = shadowOf(c).getNextStartedActivityForResult().intent;
			TTTCommentInput input = org.robolectric.Robolectric.buildActivity(TTTCommentInput.class, edit).setup().get();
			((EditText) input.findViewById(R.id.vj_et_comment_input_editor)).setText("二つ目、直した");
			input.findViewById(R.id.vj_bt_comment_input_save).performClick();
			shadowOf(c).receiveResult(edit, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
			LunaViewerRule.idle();
			assertEquals("二つ目、直した", shown.getText().toString());
			c.getOnBackPressedDispatcher().onBackPressed();
		});
		assertEquals(1, v.markerContainer.size());
		assertEquals(1, new BookshelfStore(v).loadEntries().size());
		assertEquals("二つ目、直した", v.markerContainer.get(0).getCommentString());
	}

	@Test
	public void commentsReopenWhenOneHasNoUpdateDate() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		LunaViewer v = rule.open();
		comment(rule, 3, "一つ目");
		comment(rule, 5, "二つ目");
		// the store's sync takes a marker without its update date, which is kept blank
		unnamed.BookDatabaseHelper.getInstance(v).getWritableDatabase().execSQL(
				"UPDATE MARK_TBL SET UPDATE_DATE=? WHERE INPUT_DATE=?", new Object[] {"", v.markerContainer.get(1).getInputDate()});

		// the viewer opens again with both comments, the one without a date first
		v = rule.reopen();
		assertEquals(2, v.markerContainer.size());
		assertEquals("二つ目", v.markerContainer.get(0).getCommentString());
		assertEquals("一つ目", v.markerContainer.get(1).getCommentString());
	}
}
