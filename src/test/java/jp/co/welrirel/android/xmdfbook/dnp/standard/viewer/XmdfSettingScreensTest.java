/*
 * Drives the viewer's settings screens under Robolectric, which records activity starts instead of
 * launching them. Each test therefore pops every started Intent and builds the target activity
 * from it by hand. One test walks from InfoActivity's list rows to book information, help and
 * search settings, checking what each screen shows or stores. The other feeds values into the name
 * and colour screens and reads back the result intents they set.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.ColorDataParcelable;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.DataManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SettingBookInfoActivity;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SettingHelpActivity;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SettingInputNameActivity;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SettingSelectColorActivity;

/** Job 3: book information, help, search settings and the name and colour setting screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmdfSettingScreensTest {

	/**
	 * Asks the adapter for a fresh row with no recycled view, so a row is available without a
	 * layout pass. The row is detached from the list, so performClick on it reaches only click
	 * handling the adapter put on the row itself, never the list's item listener.
	 */
	private static View row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void infoScreenLeadsToBookInfoHelpAndSearchSettings() {
		Intent start = new Intent().putExtra("BookTitle", "Kokoro").putExtra("BookAuthor", "Soseki")
				.putExtra("BookPublisher", "Iwanami");
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, start).setup().get();

		// book information, with the extras the viewer passed on
		row(info, R.id.s_InfoInfoList, 0).performClick();
		// getNextStartedActivity removes the Intent it returns, so one pop after each click keeps
		// the next read on the next start.
		Intent bookInfo = shadowOf(info).getNextStartedActivity();
		assertEquals(SettingBookInfoActivity.class.getName(), bookInfo.getComponent().getClassName());
		// Building from the recorded Intent hands the screen the extras InfoActivity forwarded;
		// rows 0 and 1 must echo the title and author extras.
		SettingBookInfoActivity bookInfoScreen = Robolectric.buildActivity(SettingBookInfoActivity.class, bookInfo)
				.setup().get();
		assertEquals("Kokoro", ((TextView) row(bookInfoScreen, R.id.s_SettingBookInfoList, 0)
				.findViewById(R.id.s_list_layout_caption_text)).getText().toString());
		// The author row's content puts a fixed label before the BookAuthor extra.
		assertEquals("著者名：Soseki", ((TextView) row(bookInfoScreen, R.id.s_SettingBookInfoList, 1)
				.findViewById(R.id.s_list_layout_content_text)).getText().toString());

		// help shows the bundled page
		row(info, R.id.s_InfoInfoList, 1).performClick();
		Intent help = shadowOf(info).getNextStartedActivity();
		SettingHelpActivity helpScreen = Robolectric.buildActivity(SettingHelpActivity.class, help).setup().get();
		// The shadow records the URL the screen loaded; only the asset prefix is checked.
		String url = shadowOf((WebView) helpScreen.findViewById(R.id.s_SettingHelp)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/Text_Viewer"));

		// search settings are stored
		row(info, R.id.s_InfoSettingList, 0).performClick();
		Intent search = shadowOf(info).getNextStartedActivity();
		SettingSearchActivity searchScreen = Robolectric.buildActivity(SettingSearchActivity.class, search)
				.setup().get();
		searchScreen.findViewById(R.id.s_SettingSearchYahooText).performClick();
		// The single click must both persist the choice through DataManager and tick the
		// CheckedTextView.
		assertEquals(SettingSearchActivity.SEARCH_ENGINE_YAHOO, DataManager.readSettingSearchEngine(searchScreen));
		assertTrue(((android.widget.CheckedTextView) searchScreen.findViewById(R.id.s_SettingSearchYahooText))
				.isChecked());
	}

	@Test
	public void nameAndColourScreensReturnTheirValues() {
		SettingInputNameActivity name = Robolectric.buildActivity(SettingInputNameActivity.class,
				new Intent().putExtra("s_intent_data_text", "old name").putExtra("s_intent_data_name", "Colour set"))
				.setup().get();
		EditText edit = name.findViewById(R.id.s_SettingInputName_Text);
		assertEquals("old name", edit.getText().toString());
		edit.setText("new name");
		// The right header button confirms: it sets RESULT_OK and returns the edited text under
		// the same extra key the input came in with.
		name.findViewById(R.id.s_SettingInputName_HeaderRightButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
		assertEquals("new name", shadowOf(name).getResultIntent().getStringExtra("s_intent_data_text"));

		// get(0) needs DataManager to return at least one colour set before any are saved here.
		ColorDataParcelable colour = DataManager.readColorData(name).get(0);
		int before = colour.text_color;
		ActivityController<SettingSelectColorActivity> controller = Robolectric.buildActivity(
				SettingSelectColorActivity.class, new Intent().putExtra("s_intent_data_color", colour)
						.putExtra("target", SettingSelectColorActivity.EDIT_TARGET_TEXT_COLOR)).setup();
		SettingSelectColorActivity select = controller.get();
		ImageView spectrum = select.findViewById(R.id.s_SettingSelectColor_Spectrum);
		// Robolectric does no real layout, so the spectrum is given a 360 by 160 box by hand, and
		// the touch at 130, 80 falls inside it.
		spectrum.layout(0, 0, 360, 160);
		long now = SystemClock.uptimeMillis();
		// The event goes to the activity's onTouchEvent, not to the ImageView, so the activity's
		// own handler must pick the colour.
		select.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 130, 80, 0));
		select.findViewById(R.id.s_SettingSelectColor_HeaderLeftButton).performClick();
		ColorDataParcelable chosen = shadowOf(select).getResultIntent().getParcelableExtra("s_intent_data_color");
		// Only a change from the starting text colour is checked, not which colour the point
		// gives.
		assertNotEquals(before, chosen.text_color);
	}
}
