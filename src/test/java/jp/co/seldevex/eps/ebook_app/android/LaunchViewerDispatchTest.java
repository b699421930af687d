package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.gartevex.ttt.luna.LunaViewer;
import jp.co.telteno.android.comicsurfing.BSCanvas;
import jp.co.telteno.android.comicsurfing.BSReader;
import standin.StoreStandInServer;

/**
 * Opening a book that the app downloaded: a sample from the store page downloads, and BaseActivity.preViewer and
 * LaunchViewerAsyncTask start the viewer of its format for result 23; the page comes back when the viewer closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchViewerDispatchTest {

	/** The store page, on which the sample of a book of that format was pressed. */
	private static Screens sampleFromThePage(String userId, String bookId, String format, String resource) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StandInAccount.signIn(context, userId);
		StoreSamples.device(context, userId);
		StoreSamples.sell(store, bookId, format, resource);
		Screens screens = StoreActivityTest.storePage(context);
		StoreActivityTest.pressDownload((StoreActivity) screens.top(), bookId, "1");
		return screens;
	}

	/** The viewer closed: the page that opened it shows again, and the shelf's launch is over; then the message the page shows. */
	static String closed(Screens screens, StoreActivity page) {
		screens.follow();
		assertSame(page, screens.top());
		assertFalse(Singleton.bookShelfState.isLaunchingViewer);
		// what the page does on the viewer's return (a reading-info sync) settles
		ShelfBrowseTest.idle();
		return screens.message();
	}

	/** A BSRMF book's files are kept encrypted with its id's key: the reader, given the key, shows the scrolling comic. */
	@Test
	public void aBsrmfSampleOpensInTheBsReader() throws Exception {
		Screens screens = sampleFromThePage("reader6", "B601", "BSRMF", "/server/books/bsrmf");
		StoreActivity page = (StoreActivity) screens.top();
		BSReader reader = screens.until(BSReader.class);
		BSCanvas canvas = BSReader.getCanvas(reader);
		// the reader's thread works while the screen draws its canvas
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Runnable draw = () -> {
			if (canvas.isUpdate()) {
				canvas.draw(new Canvas(screen));
			}
		};
		// the scrolling comic (proc 4) shows
		screens.idleUntil(() -> {
			draw.run();
			return canvas.m_rscrl != null && canvas.getProcSP() > 0 && canvas.getProcStack(canvas.getProcSP() - 1) == 4;
		});
		reader.finish();
		assertEquals("", closed(screens, page));
	}

	/** A BOOK sample sold for the app's shop passes the viewer's shop check and opens in the Luna viewer. */
	@Test
	public void aBookSampleOpensInTheLunaViewer() throws Exception {
		Screens screens = sampleFromThePage("reader7", "B701", "BOOK", "/server/books/book");
		StoreActivity page = (StoreActivity) screens.top();
		LunaViewer viewer = screens.until(LunaViewer.class);
		// laid out: the viewer took its loader's end message, which hides the progress holder
		screens.idleUntil(() -> viewer.findViewById(R.id.LinearLayoutProgressHolder).getVisibility() == android.view.View.GONE);
		viewer.finish();
		assertEquals("", closed(screens, page));
	}

	/**
	 * An EPUBX sample needs the body fonts: the font guide asks for them each time the book opens without them (here
	 * skipped once), downloads them from the store, and then the MCBook viewer starts, which refuses the app's shop
	 * key (the MeCL stand-in checks no shop) with its licence message.
	 */
	@Test
	public void anEpubxSampleLeadsToTheFontGuideAndThenToTheMcBookViewer() throws Exception {
		StoreStandInServer.start().addFont("f1", "body.otf", FontGuideTest.FONT);
		Screens screens = sampleFromThePage("reader8", "B801", "EPUBX", "/server/books/epubx");
		StoreActivity page = (StoreActivity) screens.top();
		screens.until(FontGuideActivity.class).findViewById(R.id.h_font_guide_skip_view).performClick();
		refused(screens, page);
		StoreActivityTest.pressDownload(page, "B801", "1");
		FontGuideActivity guide = screens.until(FontGuideActivity.class);
		guide.findViewById(R.id.h_font_guide_download_view).performClick();
		assertTrue(unnamed.ContentIntegrity.create(false).hasContentFiles(refused(screens, page)));
	}

	/** The MCBook viewer shows its licence message; after it, the page says the book could not be opened. */
	private static MainActivity refused(Screens screens, StoreActivity page) {
		MainActivity viewer = screens.until(MainActivity.class);
		screens.idleUntil(() -> screens.message().equals(viewer.getString(R.string.mor_alert_invalid_content)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screens.idleUntil(viewer::isFinishing);
		assertEquals(page.getString(R.string.h_msg_fail_launch_viewer), closed(screens, page));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		return viewer;
	}
}
