package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.dalvozo.mcbook.preferences.Bookmark;
import jp.co.dalvozo.mcbook.preferences.Highlighter;
import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mcbook.sheet.TopLayerView;
import unnamed.BookDatabaseHelper;
import unnamed.BookmarkDatabase;
import unnamed.SheetParams;
import unnamed.SheetUserData;

/**
 * The reader's marks on the page of the open viewer: a tap in the top right corner toggles the
 * page's bookmark and its ribbon; a highlighter is painted under its text, a long press on it
 * selects it for the selection menu, and a tap on its comment mark opens the comment; a long press
 * on text selects it for a highlighter with a comment, which the comment list shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderMarksTest {
	@Before
	public void freshDatabases() {
		BookmarkDatabase.INSTANCE = null;
		BookDatabaseHelper.instance = null;
	}

	static MainActivity open() throws Exception {
		MainActivity activity = MainActivityTest.open(MainActivityTest.packBook()).get();
		settle(activity);
		// the menus shown on first launch are closed by a first touch
		SheetView sheet = activity.sheetView;
		if (activity.bottomPageSelector.isShown()) {
			touch(sheet, sheet.getWidth() / 2, sheet.getHeight() / 2, 50);
			settle(activity);
		}
		// a small font, so that a page holds several lines
		SheetParams params = sheet.getParams();
		params.characterSize = 60;
		sheet.setParamsAndRedraw(params);
		settle(activity);
		return activity;
	}

	/** Runs the main looper until the sheet has no reload, render or turn pending. */
	static void settle(MainActivity activity) throws Exception {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			SheetView sheet = activity.sheetView;
			if (activity.sheetShown && i > 20 && !sheet.loading && !sheet.animating && !sheet.neighborLoading) {
				return;
			}
			Thread.sleep(5);
		}
	}

	static void touch(SheetView sheet, int x, int y, long pressMillis) {
		long t = SystemClock.uptimeMillis();
		sheet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(pressMillis, TimeUnit.MILLISECONDS);
		sheet.dispatchTouchEvent(MotionEvent.obtain(t, t + pressMillis, MotionEvent.ACTION_UP, x, y, 0));
		// past the double tap timeout, so a single tap is confirmed
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	/** The colours of the rectangles the marks of the shown page are drawn with. */
	static List<Integer> overlayColours(SheetView sheet) {
		final List<Integer> colours = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(sheet.viewWidth, sheet.viewHeight, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				colours.add(paint.getColor());
			}

			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				colours.add(paint.getColor());
			}
		};
		sheet.sheetUserData.drawOverlay(canvas, sheet.sheetInfo, sheet.viewWidth, sheet.viewHeight, sheet.getParams());
		return colours;
	}

	@Test
	public void aTapInTheTopRightCornerTogglesTheBookmarkAndItsRibbon() throws Exception {
		MainActivity activity = open();
		SheetView sheet = activity.sheetView;
		assertTrue(overlayColours(sheet).isEmpty());

		touch(sheet, sheet.getWidth() - 4, 4, 50);
		settle(activity);
		assertEquals(1, activity.bookmarks.size());
		Bookmark bookmark = activity.bookmarks.get(0);
		assertTrue(bookmark.position >= sheet.getTextPositionHead() && bookmark.position <= sheet.getTextPositionTail());
		assertEquals(1, BookmarkStore.loadBookmarks(activity, activity.contentPath, activity.contentId, activity.getContentDirPath(), 1000, false).size());
		assertTrue(overlayColours(sheet).contains(0xFF000000 | bookmark.color));

		// the next page has no ribbon
		sheet.turnPage(true);
		settle(activity);
		assertEquals(2, sheet.getPageNumber());
		assertTrue(overlayColours(sheet).isEmpty());
		sheet.turnPage(false);
		settle(activity);

		touch(sheet, sheet.getWidth() - 4, 4, 50);
		settle(activity);
		assertTrue(activity.bookmarks.isEmpty());
		assertTrue(overlayColours(sheet).isEmpty());
	}

	@Test
	public void aHighlighterIsLaidOutPickedByLongPressAndOpensItsComment() throws Exception {
		MainActivity activity = open();
		SheetView sheet = activity.sheetView;
		Highlighter other = new Highlighter();
		other.startPosition = sheet.getTextPositionTail() + 10;
		other.endPosition = sheet.getTextPositionTail() + 12;
		Highlighter marked = new Highlighter();
		marked.startPosition = 1;
		marked.endPosition = 4;
		marked.comment = "memo";
		marked.color = Highlighter.colorValues[1];
		activity.highlighters.add(other);
		activity.highlighters.add(marked);
		activity.refreshTopLayers();
		settle(activity);

		// only the highlighter of this page has rectangles here, one a character
		SheetUserData marks = sheet.sheetUserData;
		assertEquals(4, marks.markerRects.size());
		assertFalse(marks.markerRects.containsValue(other));
		assertEquals(1, marks.markerLayout.size());

		// a tap on its comment mark opens the comment screen
		Rect mark = marks.markerLayout.keySet().iterator().next();
		touch(sheet, mark.centerX(), mark.centerY(), 50);
		Intent comment = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CommentViewActivity.class.getName(), comment.getComponent().getClassName());
		Highlighter sent = comment.getParcelableExtra("MARKER");
		assertEquals(1, sent.startPosition);
		assertEquals("memo", sent.comment);
		CommentViewActivity shown = org.robolectric.Robolectric.buildActivity(CommentViewActivity.class, comment).setup().get();
		assertEquals("memo", shown.commentView.getText().toString());

		// a long press on it selects its text as that highlighter
		Rect character = marks.markerRects.keySet().iterator().next();
		touch(sheet, character.centerX(), character.centerY(), 800);
		TopLayerView layer = (TopLayerView) sheet.sheetSelection;
		assertTrue(layer.currentSelection.hasRects());
		assertEquals(1, layer.getSelectedStartPosition());
		assertEquals(4, layer.getSelectedEndPosition());
		assertEquals(1, layer.getSelectedUserDataIndex());
		assertEquals(1, activity.menuMode);
	}

	@Test
	public void aLongPressOnTextMakesAHighlighterWithACommentThatIsListed() throws Exception {
		MainActivity activity = open();
		SheetView sheet = activity.sheetView;
		// on the second page, after sentences of the first, a character clear of the edges, where a long press does nothing
		sheet.turnPage(true);
		settle(activity);
		jp.co.dalvozo.mecl.SheetCharInfo pressed = sheet.sheetInfo.getCharInfo(3);
		touch(sheet, pressed.getPosX() + pressed.getCharSizeW() / 2, pressed.getPosY() + pressed.getCharSizeH() / 2, 800);
		TopLayerView layer = (TopLayerView) sheet.sheetSelection;
		assertTrue(layer.currentSelection.hasRects());
		int start = layer.getSelectedStartPosition();
		assertTrue(start <= pressed.getTextNo() && pressed.getTextNo() <= layer.getSelectedEndPosition());
		assertEquals(1, activity.menuMode);

		// the selection's menu in the bar offers a labelled comment item, which is tapped
		android.widget.TextView commentItem = activity.selectMenuView.findViewById(jp.co.seldevex.eps.ebook_app.android.R.id.mor_actionbar_select_comment);
		settle(activity);
		assertTrue(commentItem.isShown() && commentItem.getWidth() > 0 && commentItem.getHeight() > 0);
		assertEquals("コメント", commentItem.getText().toString());
		commentItem.performClick();
		Intent commentIntent = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		CommentInputActivity input = org.robolectric.Robolectric.buildActivity(CommentInputActivity.class, commentIntent).setup().get();
		((android.widget.EditText) input.findViewById(jp.co.seldevex.eps.ebook_app.android.R.id.mor_comment_input_inputfield)).setText("ここに注目");
		Shadows.shadowOf(input).clickMenuItem(jp.co.seldevex.eps.ebook_app.android.R.id.mor_options_menu_save);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		Shadows.shadowOf(activity).receiveResult(commentIntent, Shadows.shadowOf(input).getResultCode(), Shadows.shadowOf(input).getResultIntent());
		settle(activity);
		assertEquals(1, activity.highlighters.size());
		assertEquals("ここに注目", activity.highlighters.get(0).comment);
		assertEquals(start, activity.highlighters.get(0).startPosition);
		// in the first of the highlighter colours, none picked yet
		assertEquals(Highlighter.colorValues[0], activity.highlighters.get(0).color);

		// the comment list shows it
		Shadows.shadowOf(activity).clickMenuItem(jp.co.seldevex.eps.ebook_app.android.R.id.mor_options_menu_comment_list);
		Intent listIntent = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		IndexTabActivity lists = org.robolectric.Robolectric.buildActivity(IndexTabActivity.class, listIntent).setup().get();
		assertEquals(1, lists.mCommentListView.getAdapter().getCount());
		android.view.View row = lists.mCommentListView.getAdapter().getView(0, null, lists.mCommentListView);
		assertEquals("ここに注目", ((android.widget.TextView) row.findViewById(
				jp.co.seldevex.eps.ebook_app.android.R.id.mor_tab_comment_list_text)).getText().toString());
	}

	@Test
	public void anOlderViewersLastPositionAndBookmarksAreCarriedOver() throws Exception {
		BookmarkDatabase.getInstance(RuntimeEnvironment.getApplication());
		BookmarkDatabase.database.insert("bookmarks", null, row(0, 100));
		BookmarkDatabase.database.insert("bookmarks", null, row(1, 60));

		MainActivity activity = open();
		SheetView sheet = activity.sheetView;
		// the position is shown again and both rows are rewritten for this viewer version
		assertTrue(sheet.getTextPositionHead() <= 100 && 100 <= sheet.getTextPositionTail());
		Cursor cursor = BookmarkDatabase.database.query("bookmarks", new String[] {"type", "_position", "_viewer_version"},
				"_content_id = ?", new String[] {"test"}, null, null, "type");
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(0, cursor.getInt(0));
		assertEquals(100, cursor.getInt(1));
		assertEquals(2, cursor.getInt(2));
		cursor.moveToNext();
		assertEquals(60, cursor.getInt(1));
		assertEquals(2, cursor.getInt(2));
		cursor.close();
		// the bookmark is listed with a colour of the cycle
		assertEquals(1, activity.bookmarks.size());
		assertEquals(60, activity.bookmarks.get(0).position);
		assertTrue(Bookmark.colorToIndex.containsKey(activity.bookmarks.get(0).color));
	}

	static ContentValues row(int type, int position) {
		ContentValues values = new ContentValues();
		values.put("_content_id", "test");
		values.put("_sub_content_id", "0001");
		values.put("type", type);
		values.put("_position", position);
		values.put("_color", 0);
		values.put("_update_date", 1000L + position);
		values.put("_registration_date", 1000L + position);
		values.put("_viewer_version", 1);
		return values;
	}
}
