package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The viewers' bookmarks, marked text with comments and last-read position in the shelf's database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadingStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Context context;
	private BookshelfStore store;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		BookDatabaseHelper.instance = null;
		// a bought book's folder with the index the shelf writes for it
		File book = folder.newFolder("book1");
		BookIndex index = new BookIndex();
		index.info.userId = "user1";
		index.info.bookId = "book1";
		index.info.deviceType = "Android";
		index.info.format = "BS";
		index.indexPath = new File(book, BookIndex.INDEX_FILE).getPath();
		assertEquals(0, index.save());
		store = new BookshelfStore(context);
		store.setContent(book.getPath());
	}

	/** A bookmark and a marker with a comment are stored, listed back, and a deleted marker drops out of the list. */
	@Test
	public void bookmarkAndCommentComeBack() {
		assertTrue(store.isPurchased());
		BookmarkRecord bookmark = new BookmarkRecord();
		bookmark.data.text = "12";
		bookmark.setPercent(40);
		bookmark.data.contentType = "1";
		store.insertBookmark(bookmark);

		Mark mark = new Mark();
		mark.setNumericId(12);
		mark.data.name = "3";
		mark.data.author = "9";
		mark.data.isbn = "a comment";
		mark.data.publisher = "marked text";
		store.insertEntry(mark);

		ArrayList<BookmarkRecord> bookmarks = store.loadBookmarks();
		assertEquals(1, bookmarks.size());
		assertEquals("12", bookmarks.get(0).data.text);
		assertEquals(40, bookmarks.get(0).getPercent());

		ArrayList<Mark> marks = store.loadEntries();
		assertEquals(1, marks.size());
		Mark stored = marks.get(0);
		assertEquals(12, stored.getNumericId());
		assertEquals("3", stored.data.name);
		assertEquals("9", stored.data.author);
		assertEquals("a comment", stored.data.isbn);
		assertEquals("marked text", stored.data.publisher);
		assertEquals("Android", stored.data.deviceType);

		store.updateEntry(stored);
		assertEquals(0, store.loadEntries().size());
	}

	/** Leaving a viewer saves the last-read page; the next open reads it back, and a later save replaces it. */
	@Test
	public void lastPageIsKept() {
		VolumeRecord volume = new VolumeRecord();
		volume.setData("57");
		volume.setPercent(80);
		store.updateVolume(volume);
		volume.setData("60");
		store.updateVolume(volume);

		BookshelfStore reopened = new BookshelfStore(context);
		reopened.setContent(new File(folder.getRoot(), "book1").getPath());
		VolumeRecord read = reopened.loadVolume();
		assertEquals("60", read.getData());
		assertEquals(80, read.getPercent());
	}

	/** Sync: a marker not yet synced goes into the reading-info request with its color, text and comment. */
	@Test
	public void unsyncedMarkGoesIntoSyncRequest() {
		Mark mark = new Mark();
		mark.data.publisher = "marked text";
		mark.data.isbn = "a <comment>";
		mark.data.contentType = "1";
		store.insertEntry(mark);

		String xml = SyncDataBuilder.build(context, store.contentInfo).syncXml;
		assertTrue(xml, xml.contains("<syncInfoList type=\"3\" >"));
		assertTrue(xml, xml.contains("<color>6daad8</color>"));
		assertTrue(xml, xml.contains("<marker>marked text</marker>"));
		assertTrue(xml, xml.contains("<comment>a &lt;comment&gt;</comment>"));
		assertTrue(xml, xml.contains("<syncDate>0000/00/00 00:00:00</syncDate>"));
	}
}
