/*
 * Drives the .book engine directly on a copy of the test title, without any viewer activity.
 * Before each test the book is copied into a temporary folder, the master key is cleared, and the
 * wrapper is opened with a fresh meta layer and taken through pen setup, pre-analysis, rendering
 * setup and a first layout of 320x480. Rendering a page fills the meta layer with a text item per
 * character, carrying its offset and bounds, which the layout, vertical text and link tests read
 * back. The tiled page test instead fills a newer-format book header by hand with two PNG tiles
 * and checks the rendered pixels. The last test opens only the file's blocks and forces scrambled
 * text to be read with a wrong key.
 */
package jp.co.gartevex.ttt.core7.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.gartevex.ttt.core7.metalayer.TTTMetaLayer;
import jp.co.gartevex.ttt.core7.metalayer.TTTMetaText;
import jp.co.gartevex.ttt.luna.exception.LunaIncorrectCP_MASTER_KEY_Exception;

/** The .book parser and renderer on the small test title (src/test/resources/luna). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DotBookEngineTest {
	/**
	 * Each test gets its own folder, so the copied book and its path are fresh per test and
	 * removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String path;
	private LegacyDotBookThinWrapper book;

	static File copyBook(File dir) throws Exception {
		File f = new File(dir, "sample.book");
		try (InputStream in = DotBookEngineTest.class.getResourceAsStream("/luna/sample.book");
				FileOutputStream out = new FileOutputStream(f)) {
			in.transferTo(out);
		}
		return f;
	}

	@Before
	public void openBook() throws Exception {
		path = copyBook(tmp.getRoot()).getPath();
		// Cleared before every test because scrambledTextWithWrongKeyIsRefused sets a wrong key
		// through the same static setter.
		DF.setMasterKeyValue(null);
		book = new LegacyDotBookThinWrapper();
		// Set before opening, as rendering reports the drawn text into this layer.
		book.metaLayer = new TTTMetaLayer();
		assertEquals(0, book.open(path));
		// Pen, pre-analysis, rendering setup and the first layout run in this order before pages
		// can be counted or drawn; the layout's last argument is -1 here, while
		// verticalTextRunsRightToLeft lays out again with 1.
		book.initPen();
		book.preAnalyzeLoop();
		book.beforeRendering();
		book.firstReflow(new Rect(0, 0, 320, 480), 2.0f, -1);
	}

	/**
	 * Resets the transform each time and draws into a new bitmap of the same 320x480 size the
	 * layout used.
	 */
	private void render(int page) {
		book.setTransform(1, 0, 0);
		book.render(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)), page);
	}

	@Test
	public void laysOutAndRendersPages() {
		// More than two page starts are needed so that page 1 and the start of page 2 both exist.
		assertTrue(book.pagestartsCount > 2);
		assertTrue(book.getPageOffset(1) < book.getPageOffset(2));
		// An offset one past page 1's start must map back to page 1.
		assertEquals(1, book.findPage(book.getPageOffset(1) + 1));
		render(1);
		// every character drawn is registered with its offset, in text order
		long last = -1;
		int chars = 0;
		for (int i = 0; i < book.metaLayer.getNumOfItems(); i++) {
			if (book.metaLayer.getItem(i) instanceof TTTMetaText) {
				long off = book.metaLayer.getItem(i).getStartOffset();
				// Each character item must lie in page 1's range, from its start up to but not
				// including page 2's start, with offsets strictly rising.
				assertTrue(off >= book.getPageOffset(1) && off < book.getPageOffset(2));
				assertTrue(off > last);
				last = off;
				chars++;
			}
		}
		// A threshold that a nearly empty page would not reach.
		assertTrue(chars > 100);
	}

	@Test
	public void verticalTextRunsRightToLeft() {
		book.firstReflow(new Rect(0, 0, 320, 480), 2.0f, 1);
		render(0);
		Rect first = null;
		Rect later = null;
		for (int i = 0; i < book.metaLayer.getNumOfItems(); i++) {
			if (book.metaLayer.getItem(i) instanceof TTTMetaText) {
				if (first == null) {
					first = book.metaLayer.getItem(i).getBounds();
				}
				later = book.metaLayer.getItem(i).getBounds();
			}
		}
		// The last text item lies left of the first, so columns advance from right to left.
		assertTrue(later.left < first.left);
	}

	@Test
	public void tableOfContentsFromHeadings() {
		TableContent[] toc = book.getContentsTable();
		assertEquals(2, toc.length);
		assertEquals("第一章　はじまり", toc[0].label);
		assertEquals("第二章　つづき", toc[1].label);
	}

	@Test
	public void searchNextAndPrevious() {
		int first = book.findnext("猫", 0);
		assertTrue(first > 0);
		// The same start 0 gives a later hit, so findnext is expected to go on from its previous
		// match rather than from the start argument alone.
		int second = book.findnext("猫", 0);
		assertTrue(second > first);
		// Searching back from the page of the second hit returns the first.
		assertEquals(first, book.findprev("猫", book.findPage(second)));
		assertEquals(-1, book.findnext("存在しない語", 0));
	}

	@Test
	public void tapOnLinkJumpsToAnchor() {
		// Offsets in the meta layer index the same text as book.pointer, so the position of the
		// link label there matches the start offset of its item.
		int linkOffset = new String(book.pointer).indexOf("第二章</a>");
		int page = book.findPage(linkOffset);
		render(page);
		Rect box = null;
		for (int i = 0; i < book.metaLayer.getNumOfItems(); i++) {
			if (book.metaLayer.getItem(i) instanceof TTTMetaText && book.metaLayer.getItem(i).getStartOffset() == linkOffset) {
				box = book.metaLayer.getItem(i).getBounds();
			}
		}
		assertNotNull(box);
		// The tap at the label's centre must hit the book before doAnchor is called; area[2] is
		// then read as the target offset, expected after the link and on its page or later.
		assertNotNull(book.ptInBook(new Point(box.centerX(), box.centerY()), page));
		int[] area = new int[3];
		String[] url = new String[1];
		assertEquals(0, book.doAnchor(null, area, url, null));
		assertTrue(area[2] > linkOffset);
		assertTrue(book.findPage(area[2]) >= page);
	}

	@Test
	public void shopIdMustMatchTheBook() {
		// The copied book passes the shop check only for S001.
		assertTrue(DF.checkShopID(path, "S001"));
		assertTrue(!DF.checkShopID(path, "S002"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tiledPageShowsEveryTile() {
		// a page of the newer .book format split into two 100x100 tiles side by side
		NewDotBook nb = new NewDotBook();
		nb.bookhead = new ttvDotBookHeader_ex();
		nb.bookhead.ttvPages = new ttvPageRec();
		nb.bookhead.ttvPages.count = 2;
		nb.bookhead.ttvPages.compCount = 2;
		ttvPageUnitsRec base = new ttvPageUnitsRec();
		base.divx = 2;
		base.divy = 1;
		nb.bookhead.ttvPages.pages = new ttvPageUnitsRec[] { new ttvPageUnitsRec(), base };
		nb.bookhead.ttvMainPics = new ttvPicsRec();
		nb.bookhead.ttvMainPics.count = 2;
		nb.bookhead.ttvMainPics.pics = new ttvPicsUnits[2];
		int[] colors = { Color.RED, Color.BLUE };
		for (int i = 0; i < 2; i++) {
			Bitmap tile = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			tile.eraseColor(colors[i]);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			tile.compress(Bitmap.CompressFormat.PNG, 100, png);
			ttvPicsUnits u = nb.bookhead.ttvMainPics.pics[i] = new ttvPicsUnits();
			u.width = u.height = 100;
			u.cache = png.toByteArray();
		}
		nb.setTransform(1, 0, 0);
		nb.reflow(new Rect(0, 0, 200, 100));
		Bitmap page = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		nb.render(new Canvas(page), 0);
		assertEquals(Color.RED, page.getPixel(50, 50));
		assertEquals(Color.BLUE, page.getPixel(150, 50));
	}

	@Test(expected = LunaIncorrectCP_MASTER_KEY_Exception.class)
	public void scrambledTextWithWrongKeyIsRefused() throws Exception {
		// Only the blocks and the document info are read, and the scramble type is forced to 1, so
		// readText must unscramble with the wrong key and is expected to throw.
		LegacyDotBookThinWrapper other = new LegacyDotBookThinWrapper();
		assertEquals(0, other.openBlocks(path));
		other.dip = new DocInfoPlusRec(other.readObject("@DOCINFO"), 0);
		other.defaultProp = other.dip.prop;
		other.defaultProp.textScrambleType = 1;
		DF.setMasterKeyValue("wrong".getBytes());
		other.readText();
	}
}
