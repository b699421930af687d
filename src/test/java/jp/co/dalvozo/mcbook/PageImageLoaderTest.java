/*
 * Builds a zip of five entries whose bytes are their own names, plus a cache folder of UTF-16
 * tables that map converted file names to those entry names. It then checks that PageImageLoader
 * returns figures, external characters and group images read from the zip by entry name. Because
 * each entry's content equals its name, comparing with bytes(name) shows exactly which entry came
 * back. Group "G" is found through image_g.tbl, which points to the folder g1, and g1's table
 * lists three variants.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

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

import unnamed.BookContext;
import unnamed.ContentSource;
import unnamed.PathUtils;

/**
 * A converted EPUB's images and external characters: the cache's tables name them, and they are
 * read from the EPUB under their own names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageImageLoaderTest {
	/**
	 * TemporaryFolder gives each test a fresh directory, so epub() and cache() can use fixed
	 * names; calling either twice in one test would fail because the file or folder would already
	 * exist.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each name is both a zip entry and that entry's content, and the tables below refer to these
	 * same names.
	 */
	static final String[] IMAGES = {"OEBPS/a.png", "OEBPS/g.png", "OEBPS/s.png", "OEBPS/w.png", "OEBPS/t.png"};

	/** a table as the converter writes it: UTF-16, a version line and a header line first */
	static void table(File file, String... rows) throws Exception {
		// Creates nested folders such as Image/g1 before writing; the boolean result is ignored.
		file.getParentFile().mkdirs();
		// The version line and the header come before the rows, and every line ends in CRLF.
		StringBuilder sb = new StringBuilder("2.0.400.200\r\nheader\r\n");
		for (String row : rows) {
			sb.append(row).append("\r\n");
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Java's "UTF-16" charset writes a big-endian byte order mark before the text.
			out.write(sb.toString().getBytes("UTF-16"));
		}
	}

	ContentSource epub() throws Exception {
		File file = tmp.newFile("novel.epubx");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : IMAGES) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		// The zip is opened through its file URI, the same way the app opens content.
		return PathUtils.openContent(Uri.fromFile(file).toString(), null);
	}

	BookContext cache() throws Exception {
		File root = tmp.newFolder("cache");
		File content = new File(root, "0001");
		// Each row holds the converted name, the zip entry name and, for images, more
		// tab-separated columns.
		table(new File(content, "Image/image.tbl"), "0001.dat\tOEBPS/a.png\t150");
		// The converted name is relative to the Gaiji folder and points into Image.
		table(new File(content, "Gaiji/gaiji.tbl"), "../Image/0002.dat\tOEBPS/g.png");
		// Maps group G to its subfolder g1.
		table(new File(content, "Image/image_g.tbl"), "G\tg1");
		// Per the test's comments, the third column is compared with 326 dpi: |300-326|=26 beats
		// |72-326|=254 and |600-326|=274, so w.png wins; 160x90 matches a 320x180 frame, and
		// 90x160 matches a 180x320 frame.
		table(new File(content, "Image/g1/image.tbl"),
				"p1.dat\tOEBPS/s.png\t72\t100\t100",
				"p2.dat\tOEBPS/w.png\t300\t160\t90",
				"p3.dat\tOEBPS/t.png\t600\t90\t160");
		// The content id "0001" must match the subfolder the tables were written into.
		return new BookContext(root.getPath(), "0001");
	}

	static byte[] bytes(String name) {
		return name.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void figuresAndExternalCharactersAreReadFromTheEpub() throws Exception {
		ContentSource source = epub();
		BookContext book = cache();
		assertArrayEquals(bytes("OEBPS/a.png"), PageImageLoader.loadFigure(source, book, "OEBPS/a.png"));
		assertArrayEquals(bytes("OEBPS/g.png"), PageImageLoader.loadGaiji(source, book, "OEBPS/g.png"));
		// A name listed in no table and stored in no entry gives null.
		assertNull(PageImageLoader.loadFigure(source, book, "OEBPS/none.png"));
	}

	@Test
	public void aGroupGivesTheImageThatFitsTheFrameBest() throws Exception {
		ContentSource source = epub();
		BookContext book = cache();
		// wide frame: the 16:9 image; tall frame: the 9:16 one
		assertArrayEquals(bytes("OEBPS/w.png"), PageImageLoader.loadImageFitSize(source, book, "G", 320, 180));
		assertArrayEquals(bytes("OEBPS/t.png"), PageImageLoader.loadImageFitSize(source, book, "G", 180, 320));
		// the resolution nearest 326 dpi
		assertArrayEquals(bytes("OEBPS/w.png"), PageImageLoader.loadImageClosestWidth(source, book, "G"));
		// Index 0 is the first row of g1's table, s.png.
		assertArrayEquals(bytes("OEBPS/s.png"), PageImageLoader.loadImageByIndex(source, book, "G", 0));
		// Index 3 is one past the three rows, so the result is null.
		assertNull(PageImageLoader.loadImageByIndex(source, book, "G", 3));
	}
}
