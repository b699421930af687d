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

/**
 * Pending: passes alone, but after a test that turned koma pages in the same JVM the first tap
 * no longer turns the text page (some static state of the reader is carried over; not found yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BSReaderTextTest {

    private ActivityController<BSReader> reader;

    @After
    public void leave() throws Exception {
        BSReaderTestSupport.close(reader);
    }

    @Test
    public void textNovelTurnsOnTap() throws Exception {
        reader = launch("bunko");
        BSCanvas canvas = BSReader.getCanvas(reader.get());
        assertTrue("text view", pump(canvas, () -> canvas.m_bunko != null && viewing(canvas, 22)));
        assertEquals(0, canvas.m_bunko.getBunkoNo());
        tap(canvas, 160, 400);
        assertTrue("second page", pump(canvas, () -> canvas.m_bunko.getBunkoNo() == 1));
    }
}
