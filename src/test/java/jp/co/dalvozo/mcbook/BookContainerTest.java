package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ContentSource;
import unnamed.PathUtils;

/** The container of a book file, as the viewer opens it from the book's file URI. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookContainerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments alternate entry name and text; an odd count runs past the array at i + 1.
	 */
	static File zip(File file, String... namesAndTexts) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	@Test
	public void anEpubIsReadUnderItsOwnNamesAndAClosedOneGivesNothing() throws Exception {
		// Even with an upper-case, longer extension, this file, which has a mimetype entry, is
		// opened as an EPUB and read in place.
		File epub = zip(tmp.newFile("novel.EPUBX"), "mimetype", "application/epub+zip", "OEBPS/a.xhtml", "<html/>");
		ContentSource source = PathUtils.openContent(Uri.fromFile(epub).toString(), null);
		assertTrue(source.isEpub);
		assertTrue(source.local);
		assertTrue(source.exists("OEBPS/a.xhtml"));
		assertFalse(source.exists("OEBPS/b.xhtml"));
		// A leading slash on the entry name still reads the same entry.
		assertArrayEquals("<html/>".getBytes(StandardCharsets.UTF_8), source.readBytes("/OEBPS/a.xhtml"));
		source.close();
		assertTrue(source.closed);
		// Once closed, the source answers reads with null instead of failing.
		assertNull(source.readBytes("OEBPS/a.xhtml"));
	}

	@Test
	public void anMccArchiveIsNoEpubAndNeedsItsFile() throws Exception {
		// The single entry holds one byte, which the length check below relies on.
		File mcc = zip(tmp.newFile("book.mcc"), "contents.tbl", "x");
		ContentSource source = PathUtils.openContent(Uri.fromFile(mcc).toString(), null);
		assertFalse(source.isEpub);
		// An mcc archive is neither local nor an archive source, yet its entries can still be read
		// through it.
		assertFalse(source.local);
		assertFalse(source.isArchive());
		assertEquals(1, source.readBytes("contents.tbl").length);
		// A null URI still yields a source object; it simply finds nothing.
		ContentSource none = PathUtils.openContent(null, null);
		assertFalse(none.exists("contents.tbl"));
	}
}
