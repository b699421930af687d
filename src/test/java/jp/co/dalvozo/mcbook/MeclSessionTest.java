/*
 * Tests MeclSession directly on the test book kept in the test resources. Each test follows the
 * same order: openDocument on the book's parent folder with 320, 240 and 160, then
 * initializeDocument, then setDataSource on the book folder. Only after that does it read sheets
 * or book information, and it calls releaseMecl at the end. The tests check that consecutive
 * sheets join up, which keys and folders are refused, and the book information read from the
 * cache.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.dalvozo.mecl.SheetInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeclSessionTest {
	/**
	 * Resolves the bundled 0001.txt resource and climbs two levels, to the folder that holds Text;
	 * the tests pass that folder as the content path.
	 */
	static String book() throws Exception {
		return new File(MeclSessionTest.class.getResource("/mcbook/book/0001/Text/0001.txt").toURI())
				.getParentFile().getParentFile().getPath();
	}

	static String text() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new File(book(), "Text/0001.txt").toPath()), "UTF-8");
	}

	@Test
	public void opensBookAndTurnsPages() throws Exception {
		MeclSession session = new MeclSession();
		String content = book();
		assertEquals(0, session.openDocument(new File(content).getParent(), 320, 240, 160, ""));
		assertEquals(0, session.initializeDocument());
		assertEquals(0, session.setDataSource(-1, -1, content));
		int count = session.getSheetCount();
		assertTrue(count > 1);

		SheetInfo first = session.compositeSheetBySheetNo(1);
		SheetInfo next = session.compositeSheetBySheetNo(2);
		assertEquals(2, next.getSheetNo());
		// Sheets follow on without a gap. Sheet 2 starts at the text number right after sheet 1's
		// last, its first character carries that number, and looking that number up finds sheet 2
		// again.
		assertEquals(first.getLastTextNo() + 1, next.getTopTextNo());
		assertEquals(next.getTopTextNo(), next.getCharInfo(0).getTextNo());
		assertEquals(2, session.compositeSheetByTextNo(next.getTopTextNo()).getSheetNo());
		session.releaseMecl();
	}

	@Test
	public void refusesAShopKeyAndAContentWithoutText() throws Exception {
		MeclSession session = new MeclSession();
		String content = book();
		// A key the engine does not accept makes openDocument return 3, while a null key gives 0.
		// Pointing the data source at the Text folder itself, rather than the book folder, returns
		// 1.
		assertEquals(3, session.openDocument(new File(content).getParent(), 320, 240, 160, "SHOP-KEY"));
		assertEquals(0, session.openDocument(new File(content).getParent(), 320, 240, 160, null));
		session.initializeDocument();
		assertEquals(1, session.setDataSource(-1, -1, new File(content, "Text").getPath()));
		session.releaseMecl();
	}

	@Test
	public void readsTheBookInformationOfTheCache() throws Exception {
		MeclSession session = new MeclSession();
		String content = book();
		session.openDocument(new File(content).getParent(), 320, 240, 160, null);
		session.initializeDocument();
		session.setDataSource(-1, -1, content);
		assertEquals("吾輩は猫である", session.getViewerInfo().getBIContentName());
		assertEquals("夏目漱石", session.getViewerInfo().getBIAuthor1());
		assertEquals("大倉書店", session.getViewerInfo().getBIPublisher());
		session.releaseMecl();
	}
}
