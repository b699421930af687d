package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The viewers' bookmarks, marked text with comments and last-read position in the shelf's database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadingStoreTest {

	private SQLiteDatabase db;
	private ProviderFactory book;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		BookDatabaseHelper.instance = null;
		db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		// the key a sample book gets in BookshelfStore.setContent
		book = new ProviderFactory();
		book.first = "#Samples";
		book.second = "book1";
		book.third = "BS";
	}

	/** A bookmark and a marker with a comment are stored, listed back, and a deleted marker drops out of the list. */
	@Test
	public void bookmarkAndCommentComeBack() {
		Bookmark2 bookmark = new Bookmark2();
		bookmark.data.text = "12";
		bookmark.setPercent(40);
		bookmark.data.contentType = "1";
		Bookmark2.insert(db, book, bookmark);

		Mark mark = new Mark();
		mark.setNumericId(12);
		mark.data.name = "3";
		mark.data.author = "9";
		mark.data.isbn = "a comment";
		mark.data.publisher = "marked text";
		assertNotNull(Mark.create(db, book, mark));

		ArrayList<Bookmark2> bookmarks = Bookmark2.findByUserBook(db, book);
		assertEquals(1, bookmarks.size());
		assertEquals("12", bookmarks.get(0).data.text);
		assertEquals(40, bookmarks.get(0).getPercent());
		assertEquals(0x6daad8, bookmarks.get(0).data.position);

		ArrayList<Mark> marks = Mark.listByBook(db, book);
		assertEquals(1, marks.size());
		Mark stored = marks.get(0);
		assertEquals(12, stored.getNumericId());
		assertEquals("3", stored.data.name);
		assertEquals("9", stored.data.author);
		assertEquals("a comment", stored.data.isbn);
		assertEquals("marked text", stored.data.publisher);

		Mark.markDeleted(db, book, stored);
		assertEquals(0, Mark.listByBook(db, book).size());
	}

	/** Leaving a viewer saves the last-read page; the next open reads it back. */
	@Test
	public void lastPageIsKept() {
		VolumeRecord volume = new VolumeRecord();
		volume.setData("57");
		volume.setPercent(80);
		VolumeRecord.insert(db, book, volume);

		VolumeRecord read = VolumeRecord.find(db, book);
		assertEquals("57", read.getData());
		assertEquals(80, read.getPercent());
	}

	/** Sync: a marker not yet synced goes into the reading-info request with its color, text and comment. */
	@Test
	public void unsyncedMarkGoesIntoSyncRequest() {
		Mark mark = new Mark();
		mark.data.publisher = "marked text";
		mark.data.isbn = "a <comment>";
		mark.data.contentType = "1";
		Mark.create(db, book, mark);

		String xml = SyncDataBuilder.build(RuntimeEnvironment.getApplication(), book).syncXml;
		assertTrue(xml, xml.contains("<syncInfoList type=\"3\" >"));
		assertTrue(xml, xml.contains("<color>6daad8</color>"));
		assertTrue(xml, xml.contains("<marker>marked text</marker>"));
		assertTrue(xml, xml.contains("<comment>a &lt;comment&gt;</comment>"));
		assertTrue(xml, xml.contains("<syncDate>0000/00/00 00:00:00</syncDate>"));
	}
}
