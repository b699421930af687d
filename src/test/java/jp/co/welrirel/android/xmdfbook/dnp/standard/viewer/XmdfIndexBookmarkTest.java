package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.telteno.android.comicsurfing.RealTabHostShadow;

/**
 * Job 2: adding a bookmark and a marker (its text selected by a long press and a drag), and the index with its bookmark
 * and marker lists (the platform's TabHost builds the tabs, and the bookmark tab runs its activity inside the tab, as on
 * a device).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { RealTabHostShadow.class, RealTabHostShadow.RealTabSpecShadow.class,
		RealTabHostShadow.RealLocalActivityManagerShadow.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XmdfIndexBookmarkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The store's database helper outlives a test; each test starts with its own database. */
	@Before
	public void freshDatabase() {
		unnamed.BookDatabaseHelper.instance = null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/** One event of a finger, dispatched as the window gets it and recycled after, as the framework does. */
	private static void finger(View window, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void bookmarkAndMarkerAppearInTheIndexAndJumpBack() throws Exception {
		File book = XmdfViewerTestSupport.copyBook(folder.getRoot());
		ActivityController<ViewerActivity> controller = XmdfViewerTestSupport.open(book);
		ViewerActivity activity = controller.get();
		XmdfView view = XmdfView.instance(activity);
		int centreX = activity.currentDisplayWidth / 2;
		int centreY = activity.currentDisplayHeight / 2;

		// a bookmark on the first page, from the menu
		XmdfViewerTestSupport.tap(view, centreX, centreY);
		activity.findViewById(R.id.s_MenuBookmarkButton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.s_BookmarkImage).getVisibility());

		// on the next page, a finger on the window held past the long push selects a character and its drag the
		// text up to where it lets go; the menu makes it a marker
		XmdfViewerTestSupport.tap(view, activity.currentDisplayWidth - 10, centreY);
		int rate = view.jniGetCurrentRate();
		assertTrue(rate > 0);
		View window = activity.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		finger(window, down, MotionEvent.ACTION_DOWN, 45, 45);
		XmdfViewerTestSupport.idle(1100);
		for (int i = 1; i <= 5; i++) {
			finger(window, down, MotionEvent.ACTION_MOVE, 45 + 31 * i, 45 + 6 * i);
			XmdfViewerTestSupport.idle(20);
		}
		finger(window, down, MotionEvent.ACTION_UP, 200, 75);
		XmdfViewerTestSupport.idle(600);
		assertEquals(rate, view.jniGetCurrentRate());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.s_TextSelectionMenu).getVisibility());
		String selected = ((TextView) activity.findViewById(R.id.s_MarkerInfoText)).getText().toString();
		assertTrue(selected, selected.length() > 1);
		activity.findViewById(R.id.s_MarkerButton).performClick();

		// the index lists the sections, the marker, and (in its tab) the bookmark
		XmdfViewerTestSupport.tap(view, centreX, centreY);
		activity.findViewById(R.id.s_MenuIndexButton).performClick();
		Intent indexIntent = shadowOf(activity).getNextStartedActivity();
		ActivityController<IndexActivity> indexController = Robolectric.buildActivity(IndexActivity.class,
				indexIntent).setup();
		indexController.windowFocusChanged(true);
		XmdfViewerTestSupport.idle(300);
		IndexActivity index = indexController.get();
		ListView sections = index.findViewById(R.id.s_IndexList);
		assertEquals(3, sections.getAdapter().getCount());
		assertEquals("Chapter Two", text(row(index, R.id.s_IndexList, 1), R.id.s_list_layout_index_main_text));

		index.getTabHost().setCurrentTab(2);
		assertEquals(selected, text(row(index, R.id.s_IndexList2, 0), R.id.s_list_layout_icon_text3_text2));

		index.getTabHost().setCurrentTab(1);
		Activity bookmarks = index.getLocalActivityManager().getCurrentActivity();
		ListView bookmarkList = bookmarks.findViewById(R.id.s_BookmarkList);
		assertEquals(1, bookmarkList.getAdapter().getCount());
		assertEquals("0%", text(row(bookmarks, R.id.s_BookmarkList, 0), R.id.s_list_layout_Bookmark_position_text));

		// choosing the bookmark jumps back to the first page
		bookmarkList.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, ViewerActivity.bookmarkActivityResultCode);
		assertEquals(0, view.jniGetCurrentRate());
		controller.pause().stop().destroy();
	}

	@Test
	public void markerTabOpenedBeforeTheIndexIsBuiltKeepsTheContents() throws Exception {
		File book = XmdfViewerTestSupport.copyBook(folder.getRoot());
		ActivityController<ViewerActivity> controller = XmdfViewerTestSupport.open(book);
		ViewerActivity activity = controller.get();
		XmdfViewerTestSupport.tap(XmdfView.instance(activity), activity.currentDisplayWidth / 2,
				activity.currentDisplayHeight / 2);
		activity.findViewById(R.id.s_MenuIndexButton).performClick();
		ActivityController<IndexActivity> indexController = Robolectric.buildActivity(IndexActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		IndexActivity index = indexController.get();
		try {
			// the marker tab is chosen before the window has its focus, so before the contents are built
			index.getTabHost().setCurrentTab(2);
			indexController.windowFocusChanged(true);
			XmdfViewerTestSupport.idle(300);

			assertEquals(3, ((ListView) index.findViewById(R.id.s_IndexList)).getAdapter().getCount());
			assertEquals(1, ((ListView) index.findViewById(R.id.s_IndexList2)).getAdapter().getCount());
		} finally {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void bookmarkKeepsItsColourWhenItsFileIsReadForSync() throws Exception {
		File book = XmdfViewerTestSupport.copyBook(folder.getRoot());
		ActivityController<ViewerActivity> controller = XmdfViewerTestSupport.open(book);
		ViewerActivity activity = controller.get();
		XmdfView view = XmdfView.instance(activity);
		XmdfViewerTestSupport.tap(view, activity.currentDisplayWidth / 2, activity.currentDisplayHeight / 2);
		activity.findViewById(R.id.s_MenuBookmarkButton).performClick();
		controller.pause().stop().destroy();

		// the first bookmark is red; the sync reads the same ".newzbm" file and finds it red too
		sBookmark saved = new sBookmark(book.getAbsolutePath());
		saved.loadBookmarks(book.getAbsolutePath());
		assertEquals(sBookmark.BOOKMARK_ICON_RED, saved.getBookmark(0).iconNo);
		assertEquals(sBookmark.BOOKMARK_ICON_RED,
				new sBookmark(book.getAbsolutePath()).getBookMarksInfo(book.getAbsolutePath()).get(0).iconNo);
	}
}
