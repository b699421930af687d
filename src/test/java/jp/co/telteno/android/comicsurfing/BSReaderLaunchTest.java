/*
 * Calls BookViewerHelper.INSTANCE.showViewer from a bare Robolectric activity with the parameter
 * map a shelf passes for a BS book. It then checks the request it starts: its request code, the
 * BSReader class, the content path, and the title, book id and two key byte arrays copied into
 * extras. It also checks that handleClose refuses the shelf's close.
 */
package jp.co.telteno.android.comicsurfing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.BookViewerHelper;
import unnamed.Viewer;

/**
 * The shelf opens a BS book through the BS reader's Viewer, BookViewerHelper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BSReaderLaunchTest {

    @Test
    public void theViewerStartsTheReaderForAResultWithTheBookAndItsKeys() {
        // A plain Activity stands in for the shelf; only the activity it is asked to start for a
        // result is observed, through its shadow.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put("shopID", "shop1");
        params.put("contentTitle", "Title");
        params.put("contentAuthor", "Author");
        params.put("contentPublisher", "Publisher");
        params.put("viewerFormat", "BSRMF");
        params.put("bookId", "book1");
        params.put("skdm_vcsu", new byte[]{1, 2});
        params.put("skhw_vcsu", new byte[]{3, 4});
        Viewer viewer = BookViewerHelper.INSTANCE;

        // 0L is the accepted launch; the path argument becomes the content_path extra.
        assertEquals(0L, viewer.showViewer(shelf, 23, "/books/book1", params));

        // The captured request keeps its request code, so 23 must come through unchanged.
        ShadowActivity.IntentForResult started = shadowOf(shelf).getNextStartedActivityForResult();
        assertEquals(23, started.requestCode);
        Intent intent = started.intent;
        // Compared by class name string, so the check holds without loading the reader's class.
        assertEquals("jp.co.telteno.android.comicsurfing.BSReader", intent.getComponent().getClassName());
        assertEquals("/books/book1", intent.getStringExtra("content_path"));
        assertEquals("Title", intent.getStringExtra("contentTitle"));
        assertEquals("book1", intent.getStringExtra("bookId"));
        // The key arrays are compared by content, byte by byte.
        assertArrayEquals(new byte[]{1, 2}, intent.getByteArrayExtra("skdm_vcsu"));
        assertArrayEquals(new byte[]{3, 4}, intent.getByteArrayExtra("skhw_vcsu"));
        // the reader has no close request of its own: the shelf's close is refused
        assertFalse(viewer.handleClose(shelf, new Intent()));
    }
}
