/*
 * Opens a MeclSession on MeclSessionTest's book, places it in the shared
 * AppSession.INSTANCE.store, then starts SearchTextActivity with a CONTENT_SIZE extra of 200. Each
 * test submits a query through the activity's search view and runs the main looper. One test
 * checks that there are two hits, that the second row shows the book's text from that hit and a
 * percentage, and that tapping the row finishes with RESULT_OK and the hit's start offset. The
 * other test checks for an empty list and the not-found alert. Because the store is shared static
 * state, tearDown releases it after each test.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.seldevex.eps.ebook_app.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchTextActivityTest {
	@After
	public void tearDown() {
		// Releases the MECL resources and clears the store, so the next test's openSearch starts
		// from null.
		if (AppSession.INSTANCE.store != null) {
			AppSession.INSTANCE.store.releaseMecl();
			AppSession.INSTANCE.store = null;
		}
	}

	static SearchTextActivity openSearch() throws Exception {
		MeclSession session = new MeclSession();
		String content = MeclSessionTest.book();
		// Opens the folder that holds the book file; the calls that follow must come in this
		// order: openDocument, initializeDocument, setDataSource.
		session.openDocument(new File(content).getParent(), 320, 240, 160, null);
		session.initializeDocument();
		session.setDataSource(-1, -1, content);
		// The store is assigned before the activity is built.
		AppSession.INSTANCE.store = session;

		Intent intent = new Intent().putExtra("CONTENT_SIZE", 200);
		ActivityController<SearchTextActivity> controller = Robolectric.buildActivity(SearchTextActivity.class, intent).setup();
		// Runs the tasks that setup posted before the views are read.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	@Test
	public void searchListsEveryHitAndReturnsTheChosenOne() throws Exception {
		SearchTextActivity activity = openSearch();
		// Passing true submits the query instead of only typing it.
		activity.searchView.setQuery("吾輩", true);
		ShadowLooper.idleMainLooper();

		ListView list = activity.findViewById(R.id.mor_search_text_results_list);
		assertEquals(2, list.getAdapter().getCount());
		// the second hit's row is shown with its text and position, and a tap on it chooses it
		View row = list.getChildAt(1);
		assertTrue(row.getHeight() > 0);
		// the text at its own hit
		String title = ((TextView) row.findViewById(R.id.mor_search_text_result_list_title)).getText().toString();
		// indexOf from index 1 finds the first occurrence after position 0, which this test takes
		// as the second hit; the title must be the book text beginning there.
		assertTrue(title.length() > 0 && MeclSessionTest.text().startsWith(title, MeclSessionTest.text().indexOf("吾輩", 1)));
		assertTrue(((TextView) row.findViewById(R.id.mor_search_text_result_list_position)).getText().toString().endsWith("%"));
		long now = SystemClock.uptimeMillis();
		// y is measured in the list's coordinates, so the row's top is added to half its height.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// A down and an up 50 ms apart at the same point make a tap on the row.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		Intent result = Shadows.shadowOf(activity).getResultIntent();
		// The default of -1 makes the test fail if the extra is missing.
		assertEquals(result.getIntExtra("RESULT_SELECT_START", -1), MeclSessionTest.text().indexOf("吾輩", 1));
	}

	@Test
	public void aWordNotInTheBookShowsTheNotFoundMessage() throws Exception {
		SearchTextActivity activity = openSearch();
		activity.searchView.setQuery("存在しない語", true);
		ShadowLooper.idleMainLooper();

		ListView list = activity.findViewById(R.id.mor_search_text_results_list);
		assertEquals(0, list.getAdapter().getCount());
		// Reads the most recent alert the activity showed.
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.mor_search_text_message_not_found),
				Shadows.shadowOf(dialog).getMessage().toString());
	}
}
