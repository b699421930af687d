/*
 * Opens the test book, builds a FloatWindowController on its activity and walks one footnote
 * window through its life. The first showPage attaches a visible window to the float window layer,
 * titled from the note, with an opened session whose sheet loads asynchronously. A second showPage
 * while that window shows first hides it, then swaps in a new window with a new session and the
 * old font size. The close button then leaves the controller without a window or session and the
 * layer empty.
 */
package jp.co.dalvozo.mcbook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.dalvozo.mcbook.ActivityWrapper;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.MeclSession;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.PageIndex;

/** The footnote window: a second sheet on the notes section, over the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatWindowControllerTest {
	/**
	 * Only the title and section range are set, and the range is what showPage opens the window
	 * on; the two notes used below cover 2..40 and 50..90, which do not overlap.
	 */
	static PageIndex.Note note(String title, int sectionStart, int sectionEnd) {
		PageIndex.Note note = new PageIndex.Note();
		note.title = title;
		note.sectionStart = sectionStart;
		note.sectionEnd = sectionEnd;
		return note;
	}

	@Test
	public void aNoteOpensInTheWindowAndClosingItReleasesItAndOpensTheNextOne() throws Exception {
		MainActivity activity = OpenedBook.open(OpenedBook.pack()).get();
		// the controller openContent makes for a book with a notes section
		FloatWindowController popup = new FloatWindowController(activity, new ActivityWrapper(activity));
		// The window exists as soon as this returns, since the next lines read popup.floatWindow
		// without waiting; only the sheet inside it loads later.
		popup.showPage(5, -1, note("注1", 2, 40));

		FloatWindowView window = popup.floatWindow;
		ViewGroup layer = activity.findViewById(R.id.mor_main_float_window_layer);
		assertSame(layer, window.getParent());
		assertEquals(View.VISIBLE, window.getVisibility());
		assertEquals("注1", ((TextView) window.findViewById(R.id.mor_floatwindow_title)).getText().toString());
		MeclSession session = popup.contentWrapper;
		assertTrue(session.isOpened());
		// Its params are read only after the sheet is visible and done loading, and the window's
		// sheet is expected to use page effect 0.
		OpenedBook.waitFor(() -> popup.sheetView.getVisibility() == View.VISIBLE && !popup.sheetView.loading);
		assertEquals(0, popup.sheetView.getParams().pageEffect);

		// Read while the first window's sheet still exists, so it can later be compared with the
		// controller's fontSize to show the size carries over.
		int size = popup.sheetView.getParams().characterSize;

		// another section asked for while the window shows: the window closes first, then opens on it
		popup.showPage(3, -1, note("注2", 50, 90));
		// Right after the call the old window is only made invisible; it leaves the layer and its
		// session closes later, which is why the next step waits.
		assertEquals(View.INVISIBLE, window.getVisibility());
		// The identity check against window makes the wait end only once the controller holds a
		// new view, not merely a non-null one.
		OpenedBook.waitFor(() -> popup.floatWindow != null && popup.floatWindow != window);
		assertNull(window.getParent());
		assertTrue(!session.isOpened());
		assertEquals("注2", ((TextView) popup.floatWindow.findViewById(R.id.mor_floatwindow_title)).getText().toString());
		// Each window gets its own MeclSession; the closed one's session is not reused.
		assertNotSame(session, popup.contentWrapper);
		// the next window opens at the size the closed one had
		assertEquals(Integer.valueOf(size), popup.fontSize);

		popup.floatWindow.findViewById(R.id.mor_floatwindow_close).performClick();
		OpenedBook.waitFor(() -> popup.floatWindow == null);
		assertNull(popup.contentWrapper);
		// Zero children shows neither the first nor the second window was left behind in the
		// layer.
		assertEquals(0, layer.getChildCount());
	}
}
