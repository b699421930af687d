/*
 * Opens the koma book in BSReader through BSReaderTestSupport, taps forward to panel 2, presses
 * back and checks the reader finishes with the converted result code. It then launches the book a
 * second time and checks that it opens on panel 2, which depends on what the first reader saved as
 * it left. Both controllers are fields, so the @After method closes them even when an assertion
 * fails partway.
 */
package jp.co.telteno.android.comicsurfing;

import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.launch;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.pump;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.tap;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.viewing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import jp.co.telteno.android.bsreader.phase2.error.Phase2CodeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BSReaderLeaveTest {

    private ActivityController<BSReader> reader;
    private ActivityController<BSReader> again;

    @After
    public void leave() throws Exception {
        BSReaderTestSupport.close(reader);
        BSReaderTestSupport.close(again);
    }

    @Test
    public void backSavesTheLastPageAndReturnsTheResult() throws Exception {
        reader = launch("koma");
        BSCanvas canvas = BSReader.getCanvas(reader.get());
        // pump returns whether the condition came true; asserting it makes a stalled canvas fail
        // the test instead of passing on.
        assertTrue(pump(canvas, () -> canvas.m_koma != null && viewing(canvas, 3)));
        for (int i = 0; i < 3; i++) {
            // Three taps at (160, 400) must leave the canvas on panel number 2.
            tap(canvas, 160, 400);
        }
        assertTrue(pump(canvas, () -> canvas.m_koma.getKomaNo() == 2));

        reader.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(pump(canvas, () -> reader.get().isFinishing()));
        // The expected code is -1 passed through Phase2CodeMap.codeConversion, so the test follows
        // whatever mapping that class applies.
        assertEquals(Phase2CodeMap.codeConversion(-1).intValue(), shadowOf(reader.get()).getResultCode());

        // opened again, the book starts on the page it was left at
        again = launch("koma");
        BSCanvas canvas2 = BSReader.getCanvas(again.get());
        assertTrue(pump(canvas2, () -> canvas2.m_koma != null && viewing(canvas2, 3)));
        // A fresh reader on the same book must show panel 2 once it is displaying.
        assertEquals(2, canvas2.m_koma.getKomaNo());
    }
}
