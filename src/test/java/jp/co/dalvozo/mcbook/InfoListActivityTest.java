/*
 * Checks the information menu screen and the two screens it starts, in the Robolectric host. The
 * test builds InfoListActivity from an intent with title, author, publisher and a web search
 * setting, then checks that the rows are laid out and labelled. It follows the book-info and usage
 * rows into their activities. Last, it finishes the list and reads back the settings it returns,
 * including the contents-title toggle that was clicked off.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import jp.co.seldevex.eps.ebook_app.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfoListActivityTest {
	@Test
	public void showsBookInformationAndReturnsTheSettings() throws Exception {
		Intent intent = new Intent()
				.putExtra("jp.co.dalvozo.mcbook.intent.extra.TITLE", "吾輩は猫である")
				.putExtra("jp.co.dalvozo.mcbook.intent.extra.AUTHOR", "夏目漱石")
				.putExtra("jp.co.dalvozo.mcbook.intent.extra.PUBLISHER", "見本書房")
				.putExtra("WEB_SEARCH", 1);
		InfoListActivity list = Robolectric.buildActivity(InfoListActivity.class, intent).setup().get();

		// each entry is a labelled row on the screen
		for (View row : new View[] {list.usageView, list.infoBookView, list.searchSettingView}) {
			int[] at = new int[2];
			row.getLocationInWindow(at);
			// A row counts as shown when it has height and its bottom edge, taken from
			// getLocationInWindow, lies inside the decor view.
			assertTrue(row.getHeight() > 0 && at[1] + row.getHeight() <= list.getWindow().getDecorView().getHeight());
			assertTrue(((TextView) row).getText().length() > 0);
		}
		assertEquals(list.getString(R.string.mor_info_book_title), ((TextView) list.infoBookView).getText().toString());

		list.findViewById(R.id.mor_info_list_screen_show_toc_title).performClick();
		list.infoBookView.performClick();
		// getNextStartedActivity takes the queued intent off the queue, so each click's start is
		// read once and in order.
		Intent started = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(InfoBookActivity.class.getName(), started.getComponent().getClassName());
		InfoBookActivity book = Robolectric.buildActivity(InfoBookActivity.class, started).setup().get();
		assertEquals("吾輩は猫である", ((TextView) book.findViewById(R.id.mor_info_book_tv_title)).getText().toString());
		// The book screen puts its own label before the author and the publisher but shows the
		// title as given.
		assertEquals("著者名 ： 夏目漱石", ((TextView) book.findViewById(R.id.mor_info_book_tv_author)).getText().toString());
		assertEquals("出版社 ： 見本書房", ((TextView) book.findViewById(R.id.mor_info_book_tv_publisher)).getText().toString());

		list.usageView.performClick();
		started = Shadows.shadowOf(list).getNextStartedActivity();
		InfoUsageActivity usage = Robolectric.buildActivity(InfoUsageActivity.class, started).setup().get();
		String url = Shadows.shadowOf(usage.webView).getLastLoadedUrl();
		// The loaded URL must point into the app's assets. The prefix is cut off and the rest is
		// opened as an asset, whose first byte must be above 0; the URL is the failure message.
		assertTrue(url, list.getAssets().open(url.substring("file:///android_asset/".length())).read() > 0);

		list.finish();
		ShadowActivity shadow = Shadows.shadowOf(list);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertFalse(shadow.getResultIntent().getBooleanExtra("SHOW_TOC_TITLE", true));
		assertEquals(1, shadow.getResultIntent().getIntExtra("WEB_SEARCH", -1));
	}
}
