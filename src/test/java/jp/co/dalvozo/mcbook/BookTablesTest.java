/*
 * Writes the four tables of a book cache's Info folder the way the converter does, builds a
 * BookContext over them and checks the parsed anchors, notes and sections. The table helper writes
 * UTF-16 text with a version line and a header line before the rows. Rows are tab-separated and
 * ended by CRLF.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.BookContext;

/** The link, note and section tables of a book cache, as the reader's jumps and footnote popups use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookTablesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a table as the converter writes it: UTF-16, a version line and a header line first */
	static void table(File file, String... rows) throws Exception {
		file.getParentFile().mkdirs();
		// The reader skips these two leading lines; data starts at the third line.
		StringBuilder sb = new StringBuilder("2.0.400.200\r\nheader\r\n");
		for (String row : rows) {
			sb.append(row).append("\r\n");
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Java's "UTF-16" encoder writes big-endian text behind a byte-order mark.
			out.write(sb.toString().getBytes("UTF-16"));
		}
	}

	@Test
	public void linksAreFoundByLabelInTextOrderAndNotesByTheirAnchorText() throws Exception {
		File root = tmp.newFolder("cache");
		File content = new File(root, "0001");
		// Rows are listed out of order (900 before 10), yet anchors[0] is ch1.xhtml, so primary
		// anchors come sorted by position; the third column is the title.
		table(new File(content, "Info/link_m.tbl"), "ch2.xhtml\t900\tTwo", "ch1.xhtml\t10\tOne");
		table(new File(content, "Info/link_h.tbl"), "ch1.xhtml\t10\t", "ch1.xhtml#fig\t55\t", "ch2.xhtml\t900\t");
		table(new File(content, "Info/note.tbl"), "n1\t5000\t5100\t\t1", "n2\t5100\t5300\t\t1");
		table(new File(content, "Info/section.tbl"), "body\t0\t5000", "notes\t5000\t5300");

		BookContext book = new BookContext(root.getPath(), "0001");

		assertEquals("ch1.xhtml", book.primaryAnchors.anchors[0].label);
		assertEquals("Two", book.primaryAnchors.anchors[1].title);
		// A label only in link_h.tbl is unknown to the primary anchors but found among the
		// secondary ones, at position 55.
		assertNull(book.primaryAnchors.find("ch1.xhtml#fig"));
		assertEquals(55, book.secondaryAnchors.find("ch1.xhtml#fig").position);
		// Notes are keyed "note:" plus their id, with the second and third columns as start and
		// end.
		assertEquals(5100, book.pageIndex.entries.get("note:n2").start);
		assertEquals(5300, book.pageIndex.entries.get("note:n2").end);
		// The second section row, notes, spans 5000 to 5300.
		assertEquals(5000, book.fontSettings.sections[1].start);
		assertEquals(5300, book.fontSettings.sections[1].end);
		// With no mcc table file written, mccTable stays null.
		assertNull(book.mccTable);
	}
}
