/*
 * Drives BSReader on the "koma" test book through Robolectric, following a bookmark and a comment
 * from the main menu toolbar, through the comment input screen and the tabbed list screen, and
 * back again. Each screen the reader starts for a result is taken from the reader's shadow queue
 * and run by hand. Its result code and intent are then fed back to the reader along with the
 * request intent that started it. Between steps, pump runs the main looper and draws the canvas
 * until a condition holds, because the reader's own thread does the page work. Assertions read
 * stored bookmarks and marks straight from BSSyncManager.getInstance().
 */
package jp.co.telteno.android.comicsurfing;

import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.launch;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.pump;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.settle;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.tap;
import static jp.co.telteno.android.comicsurfing.BSReaderTestSupport.viewing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.telteno.android.comicsurfing.phase2.BSCommentInput;
import jp.co.telteno.android.comicsurfing.phase2.BSMenuListCommentDetail;
import jp.co.telteno.android.comicsurfing.phase2.BSMenuListTab;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs on the plain platform Application and swaps in RealTabHostShadow and its TabSpec shadow, so
 * the real TabHost code builds the tab indicator views that getChildTabViewAt later clicks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {RealTabHostShadow.class, RealTabHostShadow.RealTabSpecShadow.class})
public class BSReaderNotesTest {

    // Kept in a field so the @After method can close the reader even when an assertion fails
    // midway.
    private ActivityController<BSReader> reader;

    @After
    public void leave() throws Exception {
        // close returns at once for a null controller or a missing canvas; otherwise it backs out
        // of the reader and waits for its thread to end before destroying it.
        BSReaderTestSupport.close(reader);
    }

    /** Runs a screen the reader started for a result and hands its result back to the reader. */
    private static <T extends Activity> T open(ActivityController<BSReader> reader, Class<T> screen) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so a caller that needs the
        // request intent for giveBack must peek it beforehand.
        Intent started = shadowOf(reader.get()).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " started", started);
        // Comparing class names makes an unexpected screen fail here, not at a later cast or view
        // lookup.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static void giveBack(ActivityController<BSReader> reader, Activity screen, Intent request) {
        ShadowActivity s = shadowOf(screen);
        // receiveResult takes the request intent the reader started with, so the reader sees its
        // own request together with the screen's result code and data.
        shadowOf(reader.get()).receiveResult(request, s.getResultCode(), s.getResultIntent());
    }

    @Test
    public void bookmarksAndComments() throws Exception {
        reader = launch("koma");
        BSReader viewer = reader.get();
        BSCanvas canvas = BSReader.getCanvas(viewer);
        BSSyncManager sync = BSSyncManager.getInstance();
        // Waits until the panel view exists and the top of the proc stack is 3 and looping; pump
        // gives up after 60 seconds and returns false, which fails the assertion instead of
        // hanging.
        assertTrue(pump(canvas, () -> canvas.m_koma != null && viewing(canvas, 3)));

        // bookmark the first panel from the main menu
        viewer.createMainMenu();
        // The bookmark button toggles: this first click adds the bookmark, and the same click at
        // the end of the test removes it.
        canvas.m_mainMenu.getmToolBarLayout().findViewById(R.id.bookmark).performClick();
        assertNotNull(sync.getBookmark(0));

        // write a comment on it
        canvas.m_mainMenu.getmToolBarLayout().findViewById(R.id.comment).performClick();
        // Peek rather than get, so the intent stays queued for open while a copy is kept to hand
        // back with the result.
        Intent request = shadowOf(viewer).peekNextStartedActivity();
        BSCommentInput input = open(reader, BSCommentInput.class);
        ((EditText) input.findViewById(R.id.edit_comment)).setText("a fine panel");
        input.findViewById(R.id.save_comment).performClick();
        // Saving finishes the input screen, but its result reaches the reader only when giveBack
        // passes it on.
        assertTrue(input.isFinishing());
        giveBack(reader, input, request);
        // The comment is stored as a mark once the result arrives; getMark(0) is checked again
        // after it is deleted.
        assertEquals(1, sync.getMarks().size());
        viewer.closeMainMenu();

        // move on, then come back through the bookmark tab
        tap(canvas, 160, 400);
        // pump then waits for the reader's thread to land on panel 1 after the second tap.
        tap(canvas, 160, 400);
        assertTrue(pump(canvas, () -> canvas.m_koma.getKomaNo() == 1));
        // The list screen may be started only after the reader's thread acts, so pump waits for a
        // queued intent before it is peeked.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.menu.v_c_bsr_option_menu_list));
        assertTrue(pump(canvas, () -> shadowOf(viewer).peekNextStartedActivity() != null));
        request = shadowOf(viewer).peekNextStartedActivity();
        BSMenuListTab tabs = open(reader, BSMenuListTab.class);
        TabWidget tabBar = ((TabHost) tabs.findViewById(R.id.tabhost)).getTabWidget();
        // Tab index 2 holds the comment list, and the click goes through the real indicator view.
        tabBar.getChildTabViewAt(2).performClick();
        ListView comments = tabs.findViewById(R.id.comment_list);
        assertEquals(1, comments.getAdapter().getCount());

        // the comment's detail, then delete it
        comments.performItemClick(null, 0, 0);
        // The detail screen is started by the tab screen, not the reader, so its intent comes from
        // the tab screen's shadow.
        Intent detailRequest = shadowOf(tabs).getNextStartedActivity();
        BSMenuListCommentDetail detail = Robolectric.buildActivity(BSMenuListCommentDetail.class, detailRequest).setup().get();
        assertEquals("a fine panel", ((TextView) detail.findViewById(R.id.comment_detail)).getText().toString());
        detail.findViewById(R.id.delete_comment).performClick();
        // Deleting asks first; the positive button confirms, and idling the main looper runs any
        // work it posted before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        // Only the mark is gone, because the bookmark list below still counts one entry.
        assertNull(sync.getMark(0));

        // jump to the bookmark
        tabBar.getChildTabViewAt(1).performClick();
        ListView bookmarks = tabs.findViewById(R.id.bookmark_list);
        assertEquals(1, bookmarks.getAdapter().getCount());
        bookmarks.performItemClick(null, 0, 0);
        // Choosing a bookmark finishes the tab screen with its result, which giveBack hands to the
        // reader using the request peeked before the screen opened.
        assertTrue(tabs.isFinishing());
        giveBack(reader, tabs, request);
        // The pause and resume cycle runs the reader's onPause and onResume after the result
        // arrives; pump then waits for panel 0 to be shown again in proc 3.
        reader.pause().resume();
        assertTrue(pump(canvas, () -> canvas.m_koma.getKomaNo() == 0 && viewing(canvas, 3)));

        // and take the bookmark away again
        viewer.createMainMenu();
        canvas.m_mainMenu.getmToolBarLayout().findViewById(R.id.bookmark).performClick();
        // The second click removes what the first one added.
        assertNull(sync.getBookmark(0));
    }

    @Test
    public void fullLengthCommentAsksBeforeLeaving() throws Exception {
        reader = launch("koma");
        BSReader viewer = reader.get();
        BSCanvas canvas = BSReader.getCanvas(viewer);
        assertTrue(pump(canvas, () -> canvas.m_koma != null && viewing(canvas, 3)));

        // a comment of exactly the 140 characters allowed, then back
        viewer.createMainMenu();
        canvas.m_mainMenu.getmToolBarLayout().findViewById(R.id.comment).performClick();
        // No request is kept, because this test hands no result back.
        BSCommentInput input = open(reader, BSCommentInput.class);
        ((EditText) input.findViewById(R.id.edit_comment)).setText("a".repeat(140));
        // Back with text in the field shows a confirmation dialog instead of finishing the input
        // screen.
        input.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(input.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
