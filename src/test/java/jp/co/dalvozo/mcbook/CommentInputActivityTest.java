/*
 * Drives CommentInputActivity as the viewer does and checks where a highlighter's comment ends up.
 * Each test saves a BookIndex for a book folder, launches the activity with extras naming the
 * book, its sub-content and the marker, types a comment, clicks the save menu item and idles the
 * main looper. The first test checks the activity's result list, the markers row in
 * BookmarkDatabase and the entry BookshelfStore loads. The second stores a marker row first and
 * opens it with EDIT_FLAG, then checks that saving updates that row and adds none.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import jp.co.dalvozo.mcbook.preferences.Highlighter;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.BookDatabaseHelper;
import unnamed.BookIndex;
import unnamed.BookmarkDatabase;
import unnamed.BookshelfStore;
import unnamed.Mark;

/** Job 2: a highlighter gets a comment; the viewer's markers table and the shelf's entry both hold it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentInputActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savesTheCommentOfAHighlighter() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clears the cached helper so this test opens its own database instead of reusing one from
		// an earlier test.
		BookDatabaseHelper.instance = null;
		File book = folder.newFolder("B071");
		BookIndex index = new BookIndex();
		index.info.userId = "reader71";
		index.info.bookId = "B071";
		index.info.deviceType = "Android";
		index.info.format = "MCBook";
		index.indexPath = new File(book, BookIndex.INDEX_FILE).getPath();
		// 0 means the index file was written; the shelf store below reads the book through it.
		assertEquals(0, index.save());

		// The marker spans positions 120 to 130 and uses the second palette colour.
		Highlighter marker = new Highlighter(120, 130, 12, Highlighter.colorValues[1], "吾輩は猫である");
		Intent intent = new Intent(app, CommentInputActivity.class)
				.putExtra("CONTENT_PATH", book.getPath())
				.putExtra("CONTENT_ID", "B071")
				.putExtra("SUB_CONTENT_ID", "0001")
				.putExtra("CONTENT_SIZE", 1000)
				.putExtra("MARKER", marker)
				.putParcelableArrayListExtra("MARKER_LIST", new ArrayList<Highlighter>());
		CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity.class, intent).setup().get();
		((EditText) input.findViewById(R.id.mor_comment_input_inputfield)).setText("名前はまだ無い");
		Shadows.shadowOf(input).clickMenuItem(R.id.mor_options_menu_save);
		// Idling lets the work posted by the save run before the checks.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

		assertTrue(input.isFinishing());
		// The result list returned to the caller holds the marker with its new comment.
		ArrayList<Highlighter> returned = Shadows.shadowOf(input).getResultIntent().getParcelableArrayListExtra("MARKER_LIST");
		assertEquals("名前はまだ無い", returned.get(0).comment);
		// Rows are keyed by content id and sub-content id, here B071 and 0001.
		try (Cursor c = BookmarkDatabase.database.query("markers", new String[]{"_start_position", "_comment"},
				"_content_id = ? AND _sub_content_id = ?", new String[]{"B071", "0001"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(120, c.getInt(0));
			assertEquals("名前はまだ無い", c.getString(1));
		}
		BookshelfStore shelf = new BookshelfStore(app);
		shelf.setContent(book.getPath());
		ArrayList<Mark> marks = shelf.loadEntries();
		assertEquals(1, marks.size());
		// The shelf entry keeps the comment in data.isbn and the start position, as text, in
		// data.name.
		assertEquals("名前はまだ無い", marks.get(0).data.isbn);
		assertEquals("120", marks.get(0).data.name);
	}

	@Test
	public void editingTheCommentOfAStoredHighlighterKeepsItsOneRow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		BookDatabaseHelper.instance = null;
		// The database and highlight caches are cleared too, so the row inserted below goes into a
		// database this test opened.
		BookmarkDatabase.INSTANCE = null;
		HighlightDao.highlights = null;
		File book = folder.newFolder("B072");
		BookIndex index = new BookIndex();
		index.info.userId = "reader72";
		index.info.bookId = "B072";
		index.info.deviceType = "Android";
		index.info.format = "MCBook";
		index.indexPath = new File(book, BookIndex.INDEX_FILE).getPath();
		assertEquals(0, index.save());
		// a highlighter the viewer stored on an earlier day, read back with its registration date
		long registered = 1500000000000L;
		// Opening the instance sets BookmarkDatabase.database, which the insert below uses.
		BookmarkDatabase.getInstance(app);
		ContentValues row = new ContentValues();
		row.put("_content_id", "B072");
		row.put("_sub_content_id", "0001");
		row.put("_start_position", 120);
		row.put("_end_position", 130);
		row.put("_color", Highlighter.colorValues[1]);
		row.put("_text", "吾輩は猫である");
		row.put("_comment", "名前はまだ無い");
		row.put("_registration_date", registered);
		row.put("_update_date", registered);
		BookmarkDatabase.database.insert("markers", null, row);

		// The marker carries the stored row's positions, comment and dates, so the save can match
		// it to that row.
		Highlighter marker = new Highlighter(120, 130, 12, Highlighter.colorValues[1], "吾輩は猫である",
				"名前はまだ無い", null, 0, new Date(registered), new Date(registered));
		Intent intent = new Intent(app, CommentInputActivity.class)
				.putExtra("CONTENT_PATH", book.getPath())
				.putExtra("CONTENT_ID", "B072")
				.putExtra("SUB_CONTENT_ID", "0001")
				.putExtra("CONTENT_SIZE", 1000)
				.putExtra("MARKER", marker)
				.putExtra("EDIT_FLAG", true)
				.putParcelableArrayListExtra("MARKER_LIST", new ArrayList<Highlighter>());
		CommentInputActivity input = Robolectric.buildActivity(CommentInputActivity.class, intent).setup().get();
		((EditText) input.findViewById(R.id.mor_comment_input_inputfield)).setText("どこで生れたかとんと見当がつかぬ");
		Shadows.shadowOf(input).clickMenuItem(R.id.mor_options_menu_save);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

		try (Cursor c = BookmarkDatabase.database.query("markers", new String[]{"_comment"},
				"_content_id = ? AND _sub_content_id = ?", new String[]{"B072", "0001"}, null, null, null)) {
			// One row after saving shows that editing replaced the comment in place rather than
			// inserting a second marker.
			assertEquals(1, c.getCount());
			assertTrue(c.moveToFirst());
			assertEquals("どこで生れたかとんと見当がつかぬ", c.getString(0));
		}
	}
}
