/*
 * Checks that the "bunko" text book turns to its second page on a tap, and that a second launch in
 * the same test reopens on that page. Both launches share one database, because launch clears the
 * shelf database helper only when the application instance changes, and it does not change within
 * a test.
 */
package jp.co.telteno.android.comicsurfing;

import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.launch;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.pump;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.tap;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.viewing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BSReaderTextTest {

    private ActivityController<BSReader> reader;
    private ActivityController<BSReader> again;

    @After
    public void leave() throws Exception {
        BSReaderTestSupport.close(reader);
        BSReaderTestSupport.close(again);
    }

    @Test
    public void textNovelTurnsOnTapAndReopensWhereItWasLeft() throws Exception {
        reader = launch("bunko");
        BSCanvas canvas = BSReader.getCanvas(reader.get());
        // the next page is read ahead in the background; a tap turns the page only once it is read
        assertTrue("text view", pump(canvas, () -> canvas.m_bunko != null && viewing(canvas, 22)
                && canvas.m_dl.isFileExistDB(1)));
        assertEquals(0, canvas.m_bunko.getBunkoNo());
        tap(canvas, 160, 400);
        assertTrue("second page", pump(canvas, () -> canvas.m_bunko.getBunkoNo() == 1));

        // The second launch expects page 1, so the first reader must finish leaving before it
        // starts.
        reader.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(pump(canvas, () -> reader.get().isFinishing()));
        // opened again, the novel starts on the page it was left at
        again = launch("bunko");
        BSCanvas canvas2 = BSReader.getCanvas(again.get());
        assertTrue("text view again", pump(canvas2, () -> canvas2.m_bunko != null && viewing(canvas2, 22)));
        // The page reached before leaving, 1, is where the reopened text view starts.
        assertEquals(1, canvas2.m_bunko.getBunkoNo());
    }
}
