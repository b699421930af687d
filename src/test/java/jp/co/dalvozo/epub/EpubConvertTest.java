/*
 * Builds a small EPUB zip in the app's files folder and checks how it is converted into a book
 * cache. The first test goes through the full launch, MCBookViewer.showViewer and then
 * MainActivity, and reads the shown page and metadata back through MeclSession. The others call
 * BookCacheTask.doInBackground directly on the test's thread and check its result code and the
 * files it writes. Together they cover the table-of-contents anchor position, a missing package,
 * whitespace and empty tables, and a fallback chain that loops.
 */
package jp.co.dalvozo.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.dalvozo.mcbook.BookCacheTask;
import jp.co.dalvozo.mcbook.CacheUtils;
import jp.co.dalvozo.mcbook.MCBookViewer;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.MeclSession;
import unnamed.PathUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubConvertTest {
	/**
	 * One spine item, t1 (text.xhtml), plus the navigation item; its title and creator are what
	 * the first test reads back from the viewer info.
	 */
	static final String OPF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
			+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">urn:test:cat</dc:identifier>"
			+ "<dc:title>吾輩は猫である</dc:title><dc:creator>夏目漱石</dc:creator><dc:publisher>大倉書店</dc:publisher>"
			+ "<dc:language>ja</dc:language></metadata>"
			+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
			+ "<item id=\"t1\" href=\"text.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
			+ "<spine><itemref idref=\"t1\"/></spine></package>";
	/**
	 * The single table-of-contents entry points at anchor c2, the second paragraph of text.xhtml.
	 */
	static final String NAV = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
			+ "<head><title>nav</title></head><body><nav epub:type=\"toc\"><ol>"
			+ "<li><a href=\"text.xhtml#c2\">二</a></li></ol></nav></body></html>";
	/**
	 * The second paragraph carries id c2 and has a bold element inside; the first test expects its
	 * text to appear inline, with no markup.
	 */
	static final String TEXT = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>一</title></head><body>"
			+ "<p>吾輩は猫である。</p><p id=\"c2\">名前はまだ<b>無い</b>。</p></body></html>";

	/** A small EPUB: mimetype, container, package (OPF), navigation and text; opf null leaves the package out. */
	static File epub(File dir, String opf, String text) throws Exception {
		// The name is fixed, so each call overwrites any book an earlier call wrote to the same
		// folder.
		File file = new File(dir, "cat.epub");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			put(out, "mimetype", "application/epub+zip");
			// The container names OEBPS/content.opf as the package, so passing opf as null leaves
			// that path pointing at nothing.
			put(out, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
					+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
					+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
					+ "</rootfiles></container>");
			if (opf != null) {
				put(out, "OEBPS/content.opf", opf);
			}
			put(out, "OEBPS/nav.xhtml", NAV);
			put(out, "OEBPS/text.xhtml", text);
		}
		return file;
	}

	static void put(ZipOutputStream out, String name, String text) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.closeEntry();
	}

	/**
	 * StandardCharsets.UTF_16 honours a byte-order mark, which is how the converter's tables are
	 * read here.
	 */
	static String utf16(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_16);
	}

	@Test
	public void theViewerConvertsAnEpubOnFirstOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File book = epub(app.getFilesDir(), OPF, TEXT);
		Activity shelf = Robolectric.setupActivity(Activity.class);
		Map<String, Object> options = new HashMap<>();
		options.put("contentID", "cat");
		options.put("contentVersion", "1");
		// 0 means the launch was accepted; the viewer is then started for result from the shelf
		// activity, whose intent is taken next.
		assertEquals(0, new MCBookViewer().showViewer(shelf, 23, book.getPath(), options));
		Intent intent = shadowOf(shelf).getNextStartedActivityForResult().intent;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		// The theme is set before setup so the activity's layout is inflated with it.
		controller.get().setTheme(jp.co.seldevex.eps.ebook_app.android.R.style.mor_main_theme);
		MainActivity main = controller.setup().get();
		// Polls at most 200 times: idling the main looper runs posted results, and the real sleep
		// gives the background conversion time. It stops once a sheet is shown or the activity is
		// finishing.
		for (int i = 0; i < 200 && !main.sheetShown && !main.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}

		assertTrue(main.sheetShown);
		assertEquals(1, main.sheetView.sheetInfo.getSheetNo());
		File cache = CacheUtils.getCacheDir(app, "cat");
		// A converted book keeps its text under the content folder 0001 of its cache.
		assertTrue(new File(cache, "0001/Text/aText.dat").isFile());
		MeclSession session = main.viewerState.meclSession;
		// the first page holds the book's text, a paragraph a line
		String shown = session.mecl.getTextRangeStr(main.sheetView.getTextPositionHead(), main.sheetView.getTextPositionTail(), false);
		assertTrue(shown, shown.contains("吾輩は猫である。\n名前はまだ無い。"));
		assertEquals("吾輩は猫である", session.getViewerInfo().getBIContentName());
		assertEquals("夏目漱石", session.getViewerInfo().getBIAuthor1());
		// The second paragraph is found at a larger position than the first, so the converted text
		// keeps the book's order.
		assertTrue(session.findText("名前はまだ無い。", -1, new int[2], true, false, true)
				> session.findText("吾輩は猫である。", -1, new int[2], true, false, true));
	}

	@Test
	public void aTocEntryPointsAtTheTextOfItsAnchor() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File book = epub(context.getFilesDir(), OPF, TEXT);
		File cache = CacheUtils.getCacheDir(context, "cat");
		// Built without an activity; calling doInBackground directly runs the conversion
		// synchronously, and 0 marks success.
		BookCacheTask task = new BookCacheTask(context, PathUtils.openContent(Uri.fromFile(book).toString(), null),
				Uri.fromFile(book), cache, null, 0, null);
		assertEquals(0, (int) task.doInBackground(""));
		String linkM = utf16(new File(cache, "0001/Info/link_m.tbl"));
		// The anchor key is the file path, an underscore and the id, followed by a tab.
		assertTrue(linkM, linkM.contains("OEBPS/text.xhtml_c2\t"));

		MeclSession session = new MeclSession();
		// The engine is opened, initialised and then pointed at the content folder, in that order,
		// before any search.
		session.openDocument(cache.getPath(), 320, 240, 160, null);
		session.initializeDocument();
		assertEquals(0, session.setDataSource(-1, -1, new File(cache, "0001").getPath()));
		// link_m counts bytes of the UTF-16 text, as the engine counts text positions.
		int anchor = Integer.parseInt(linkM.split("OEBPS/text.xhtml_c2\t")[1].split("\t")[0]);
		assertEquals(session.findText("名前はまだ無い。", 0, new int[2], true, false, true), anchor);
		session.releaseMecl();
	}

	@Test
	public void anEpubWithoutItsPackageIsNotConverted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File book = epub(context.getFilesDir(), null, TEXT);
		File cache = CacheUtils.getCacheDir(context, "cat");
		BookCacheTask task = new BookCacheTask(context, PathUtils.openContent(Uri.fromFile(book).toString(), null),
				Uri.fromFile(book), cache, null, 0, null);

		// Without the package the task returns -3, keeps no parsed book and writes no text file.
		assertEquals(-3, (int) task.doInBackground(""));
		assertNull(task.epubBook);
		assertFalse(new File(cache, "0001/Text/aText.dat").exists());
	}

	@Test
	public void spacesCollapseAndARowOrTableWithoutCellsLeavesNoText() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// One table has an empty row and a row with one cell, the other only an empty row; the
		// paragraph mixes spaces, a newline and a tab.
		File book = epub(context.getFilesDir(), OPF, "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head>"
				+ "<body><table><tr></tr><tr><td>cell</td></tr></table><table><tr></tr></table>"
				+ "<p>  a \n\t b  </p></body></html>");
		File cache = CacheUtils.getCacheDir(context, "cat");
		BookCacheTask task = new BookCacheTask(context, PathUtils.openContent(Uri.fromFile(book).toString(), null),
				Uri.fromFile(book), cache, null, 0, null);

		assertEquals(0, (int) task.doInBackground(""));
		String text = new String(Files.readAllBytes(new File(cache, "0001/Text/aText.dat").toPath()),
				StandardCharsets.UTF_16LE);
		// The empty rows and the cell-less table add nothing, and "  a \n\t b  " collapses to "a
		// b"; each block ends with a newline.
		assertEquals("<HSRT></HSRT>\r\ncell\na b\n<KP />", text);
	}

	@Test
	public void aSpineItemWhoseFallbacksGoRoundIsRefusedInsteadOfHanging() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// the spine's item is an image whose fallback chain, a -> b -> c -> b, never reaches XHTML
		File book = epub(context.getFilesDir(), OPF.replace("</manifest><spine><itemref idref=\"t1\"/>",
				"<item id=\"a\" href=\"a.png\" media-type=\"image/png\" fallback=\"b\"/>"
				+ "<item id=\"b\" href=\"b.png\" media-type=\"image/png\" fallback=\"c\"/>"
				+ "<item id=\"c\" href=\"c.png\" media-type=\"image/png\" fallback=\"b\"/>"
				+ "</manifest><spine><itemref idref=\"a\"/>"), TEXT);
		File cache = CacheUtils.getCacheDir(context, "cat");
		BookCacheTask task = new BookCacheTask(context, PathUtils.openContent(Uri.fromFile(book).toString(), null),
				Uri.fromFile(book), cache, null, 0, null);
		// The result starts at 1 so that a conversion which never returned is told apart from both
		// 0 and -3.
		int[] result = {1};
		// A daemon thread keeps a hang from holding the test JVM open, and join waits at most 20
		// seconds.
		Thread convert = new Thread(() -> result[0] = task.doInBackground(""));
		convert.setDaemon(true);
		convert.start();
		convert.join(20000);

		assertFalse(convert.isAlive());
		assertEquals(-3, result[0]);
	}
}
