package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mecl.AnchorInfo;

/**
 * Job 3: a link in the text jumps to the label it names (Info/link_h.tbl) and a footnote mark of a
 * book without a notes section jumps to its note (Info/note.tbl); each jump is kept in the history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotesAndLinksTest {
	static final String LINK_H = "2.0.400.200\r\nlabel\tposition\ttitle\r\nText/0001.xhtml_c3\t500\t\r\n";
	static final String NOTE = "2.0.610.210\r\nlabel\tstart\tend\ttitle\tlist\r\nn1\t300\t310\t\t1\r\n";

	/** The test book with its link and note tables, packed as an .mcc archive. */
	static File book() throws Exception {
		File dir = new File(MeclSessionTest.book()).getParentFile();
		File mcc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/notes.mcc");
		mcc.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mcc))) {
			for (String entry : new String[] {"bookInfo.tbl", "0001/Text/0001.txt"}) {
				put(zip, entry, Files.readAllBytes(new File(dir, entry).toPath()));
			}
			put(zip, "0001/Info/link_h.tbl", LINK_H.getBytes(StandardCharsets.UTF_16));
			put(zip, "0001/Info/note.tbl", NOTE.getBytes(StandardCharsets.UTF_16));
		}
		return mcc;
	}

	static void put(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(bytes);
		zip.closeEntry();
	}

	@Test
	public void aLinkAndAFootnoteMarkJumpToTheirTargets() throws Exception {
		MainActivity activity = MainActivityTest.open(book()).get();
		ReaderMarksTest.settle(activity);
		SheetView sheet = activity.sheetView;
		assertEquals(1, sheet.sheetInfo.getSheetNo());
		assertTrue(sheet.getTextPositionTail() < 300);

		// a tap on the link, as the sheet hands it on (this book's plain text has no link to tap)
		assertTrue(activity.anchorListener.onAnchorClick(sheet, new AnchorInfo("#Text/0001.xhtml_c3", 1, 0), 10, 10));
		ReaderMarksTest.settle(activity);
		assertTrue(sheet.getTextPositionHead() <= 500 && 500 <= sheet.getTextPositionTail());
		int linked = sheet.sheetInfo.getSheetNo();
		int linkedHead = sheet.getTextPositionHead();
		assertTrue(linked > 1);

		// a tap on the footnote mark
		assertTrue(activity.anchorListener.onAnchorClick(sheet, new AnchorInfo("note:n1", 7, 0), 10, 10));
		ReaderMarksTest.settle(activity);
		assertTrue(sheet.getTextPositionHead() <= 300 && 300 <= sheet.getTextPositionTail());
		assertTrue(sheet.sheetInfo.getSheetNo() < linked);
		// the history holds the linked page to go back to
		assertEquals(3, activity.historyStack.pageStack.size());
		assertEquals(linkedHead, (int) activity.historyStack.pageStack.get(1));
	}
}
