/*
 * Drives the menu a text selection opens on a freshly opened book by giving it selection info
 * directly and clicking its buttons. The marker test lowers the count limit to 1 and the length
 * limit to 2, marks a three-character selection and expects one highlighter with the first two
 * characters and one markers row for this content; a second mark is refused with an alert and adds
 * nothing. The web search test picks engine 1, expects a view intent for the encoded word, then
 * expects text over 100 characters to start nothing and raise an alert naming both lengths. alert
 * reads the message of the latest alert dialog.
 */
package jp.co.dalvozo.mcbook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URLEncoder;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.BookmarkDatabase;

/**
 * The menu a text selection opens (MainActivity hands it the selected text and range): its limits on markers
 * and web searches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectMenuViewTest {
	/**
	 * Null when no alert dialog has been shown, which lets a comparison fail plainly instead of
	 * throwing.
	 */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : Shadows.shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aMarkerKeepsTheTextLimitGoesUnderTheBookAndStopsAtTheCountLimit() throws Exception {
		MainActivity activity = OpenedBook.open(OpenedBook.pack()).get();
		// Both limits are changed on launchParams after opening, so they act on the clicks that
		// follow.
		activity.launchParams.limitOfMarker = 1;
		activity.launchParams.limitOfMarkerLength = 2;
		// A selection of three characters over range 0..2; with limitOfMarkerLength 2 the
		// highlighter expected below holds only 吾輩.
		activity.selectMenuView.setSelectionInfo("吾輩は", 0, 2, -1);
		activity.selectMenuView.findViewById(R.id.mor_actionbar_select_mark).performClick();

		assertEquals(1, activity.highlighters.size());
		assertEquals("吾輩", activity.highlighters.get(0).text);
		// getInstance is called so the static database field is set up before the query reads it.
		BookmarkDatabase.getInstance(activity);
		// Filtering on this book's content id keeps rows other books left in the same database
		// from being counted.
		try (Cursor rows = BookmarkDatabase.database.query("markers", null, "_content_id = ?",
				new String[] {activity.contentId}, null, null, null)) {
			assertEquals(1, rows.getCount());
		}

		// The count limit of 1 is already reached, so this click must show the max-marker alert
		// and leave the highlighter count at 1.
		activity.selectMenuView.setSelectionInfo("猫", 5, 5, -1);
		activity.selectMenuView.findViewById(R.id.mor_actionbar_select_mark).performClick();
		assertEquals(activity.getString(R.string.mor_regist_marker_max), alert());
		assertEquals(1, activity.highlighters.size());
	}

	@Test
	public void aWebSearchUsesTheChosenEngineAndRefusesMoreThanAHundredCharacters() throws Exception {
		MainActivity activity = OpenedBook.open(OpenedBook.pack()).get();
		// Engine 1 is expected to give the search URL with the word URL-encoded as UTF-8.
		activity.viewerState.bookSettings.webSearch = 1;
		// Drops intents started while the book opened, so the next read returns only what the
		// search click started.
		Shadows.shadowOf(activity).clearNextStartedActivities();
		String word = "吾輩は猫";
		activity.selectMenuView.setSelectionInfo(word, 0, word.length(), -1);
		activity.selectMenuView.findViewById(R.id.mor_actionbar_select_web_search).performClick();
		Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://search.yahoo.co.jp/search?p=" + URLEncoder.encode(word, "UTF-8"), browser.getDataString());

		StringBuilder longText = new StringBuilder();
		// Appends the four-character word until the length passes 100: after 25 rounds it is
		// exactly 100, still allowed by the loop, so one more gives 104.
		while (longText.length() <= 100) {
			longText.append(word);
		}
		activity.selectMenuView.setSelectionInfo(longText.toString(), 0, longText.length(), -1);
		activity.selectMenuView.findViewById(R.id.mor_actionbar_select_web_search).performClick();
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
		// The alert is formatted with the limit 100 and the actual length, here 104.
		assertEquals(activity.getString(R.string.mor_error_web_search_length, 100, longText.length()), alert());
	}
}
