/*
 * Exercises the bookmark store and the index screen together in the Robolectric host. The first
 * test writes a book index, then saves, loads and deletes bookmarks through BookmarkStore. It
 * opens a MeclSession on the test book and hands it over through AppSession.INSTANCE.store before
 * building IndexTabActivity, then checks both lists, a row's contrast and the result a jump
 * returns. The second test recreates the screen and checks where its list is attached.
 * BookDatabaseHelper.instance and AppSession.INSTANCE.store are static, so the first is cleared
 * before use and the second after.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.dalvozo.mcbook.preferences.Bookmark;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.BookDatabaseHelper;
import unnamed.BookIndex;

/** Job 2: bookmarks are stored for the book and listed with its table of contents; a chosen entry sends its position back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexTabActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsBookmarksAndContentsAndJumps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clears the static helper so that an instance cached by an earlier test is not reused
		// here.
		BookDatabaseHelper.instance = null;
		File book = folder.newFolder("B074");
		BookIndex index = new BookIndex();
		index.info.userId = "reader74";
		index.info.bookId = "B074";
		index.info.deviceType = "Android";
		index.info.format = "MCBook";
		index.indexPath = new File(book, BookIndex.INDEX_FILE).getPath();
		// Writes the book's index file into the book folder before any bookmark is stored; the
		// bookmark calls below take that same folder path, and 0 means the save succeeded.
		assertEquals(0, index.save());

		Bookmark first = new Bookmark(300, 30, Bookmark.colorValues[2]);
		Bookmark second = new Bookmark(700, 70, Bookmark.colorValues[3]);
		BookmarkStore.saveBookmark(app, book.getPath(), "B074", "0001", second);
		// a bookmark's row is keyed by its registration time in milliseconds, as a user's two taps are apart
		Thread.sleep(2);
		BookmarkStore.saveBookmark(app, book.getPath(), "B074", "0001", first);
		// Loads the bookmarks with 1000 as the content size. The bookmark at 300 comes back first
		// although it was saved second, and the one at 700 keeps its colour value at index 3.
		ArrayList<Bookmark> bookmarks = BookmarkStore.loadBookmarks(app, book.getPath(), "B074", "0001", 1000, false);
		assertEquals(2, bookmarks.size());
		assertEquals(300, bookmarks.get(0).position);
		assertEquals(Bookmark.colorValues[3], bookmarks.get(1).color);

		// Deletes the 700 bookmark at index 1, leaving only the 300 one; that one-element list is
		// what goes to the screen.
		BookmarkStore.deleteBookmark(app, book.getPath(), "B074", "0001", bookmarks.get(1));
		bookmarks = BookmarkStore.loadBookmarks(app, book.getPath(), "B074", "0001", 1000, false);
		assertEquals(1, bookmarks.size());

		// the viewer's open book, as MainActivity leaves it for its screens
		MeclSession session = new MeclSession();
		String content = MeclSessionTest.book();
		session.openDocument(new File(content).getParent(), 320, 240, 160, null);
		session.initializeDocument();
		session.setDataSource(-1, -1, content);
		// Set before the activity is built and cleared at the end, so that later tests do not see
		// this session.
		AppSession.INSTANCE.store = session;

		Intent intent = new Intent(app, IndexTabActivity.class)
				.putExtra("CONTENT_PATH", book.getPath())
				.putExtra("CONTENT_ID", "B074")
				.putExtra("SUB_CONTENT_ID", "0001")
				.putExtra("CONTENT_SIZE", 1000)
				.putExtra("CURRENT_POSITION", 500)
				.putExtra("INDEX_ARRAY", new LinkInfo[] {new LinkInfo("第一章", 0), new LinkInfo("第二章", 450)})
				.putParcelableArrayListExtra("BOOKMARK_LIST", bookmarks);
		// setup runs the activity through create, start and resume, so both lists are filled when
		// they are counted: two contents entries from INDEX_ARRAY and the one bookmark that
		// remains.
		IndexTabActivity tabs = Robolectric.buildActivity(IndexTabActivity.class, intent).setup().get();
		assertEquals(2, tabs.mIndexListView.getAdapter().getCount());
		assertEquals(1, tabs.mBookmarkListView.getAdapter().getCount());
		// a contents row away from the reading position is drawn in white, on the screen's dark background
		TextView title = tabs.mIndexListView.getAdapter().getView(0, null, tabs.mIndexListView).findViewById(R.id.mor_tab_index_list_title);
		int paper = ((ColorDrawable) tabs.getWindow().getDecorView().getBackground()).getColor();
		// Compares the luminance of the window background with that of the row text; a gap above
		// 0.5 on the 0 to 1 scale means strong contrast.
		assertTrue(Math.abs(Color.luminance(paper) - Color.luminance(title.getCurrentTextColor())) > 0.5f);

		// Choosing contents row 1 (第二章 at 450) must finish the screen with RESULT_OK and that
		// entry's position in RESULT_TEXT_POS. Idling the looper first lets any posted work run.
		tabs.jumpToItem(tabs.mIndexListView, 1);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(tabs).getResultCode());
		assertEquals(450, Shadows.shadowOf(tabs).getResultIntent().getIntExtra("RESULT_TEXT_POS", -1));
		AppSession.INSTANCE.store = null;
		session.releaseMecl();
	}

	@Test
	public void aRecreatedScreenShowsItsContents() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, IndexTabActivity.class)
				.putExtra("CONTENT_PATH", folder.newFolder("B075").getPath())
				.putExtra("CONTENT_ID", "B075")
				.putExtra("SUB_CONTENT_ID", "0001")
				.putExtra("CONTENT_SIZE", 1000)
				.putExtra("INDEX_ARRAY", new LinkInfo[] {new LinkInfo("第一章", 0), new LinkInfo("第二章", 450)});
		ActivityController<IndexTabActivity> controller = Robolectric.buildActivity(IndexTabActivity.class, intent).setup();
		// a rotation makes the screen anew, and its pager takes back the pages the old screen kept
		controller.recreate();

		IndexTabActivity tabs = controller.get();
		// The index list's parent must be the recreated activity's own pager, not the pager of the
		// screen it replaced.
		assertSame(tabs.mViewPager, tabs.mIndexListView.getParent());
		controller.pause().stop().destroy();
	}
}
