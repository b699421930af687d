/*
 * Drives the text viewer's main menu under Robolectric. Each test opens the sample book through
 * LunaViewerRule and taps the middle of the screen to bring up the menu. It then builds and runs
 * each sub-screen the viewer started with runSubScreen, which hands that screen's result back to
 * the viewer. The checks read the shared DataStore state and the viewer's window, so every step
 * first runs the main looper. The display quick actions are picked by their index in the popup
 * that the display button opens.
 */
package jp.co.gartevex.ttt.luna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.seldevex.eps.ebook_app.android.R;

/** Job 4: the main menu's seek bar and page jumps; display, brightness and font settings; info and help. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LunaViewerMenuTest {

	private static void openMenu(LunaViewer v) {
		// Equal start and end x make this a tap with no move events: at the horizontal middle, 200
		// px down.
		LunaViewerPagingTest.touch(v, DataStore.screen_width / 2, DataStore.screen_width / 2, 200);
	}

	private static void seek(SeekBar bar, int progress) {
		// Robolectric keeps the listener the screen set, so the calls below replay a drag on it:
		// start, change, stop.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		// setProgress alone reports the change with fromUser false, so the listener is also called
		// with true, as for a finger's drag.
		l.onProgressChanged(bar, progress, true);
		l.onStopTrackingTouch(bar);
		// settle runs a second of posted main-looper work, such as the page jump or relayout the
		// drag starts.
		LunaViewerPagingTest.settle();
	}

	/** Opens the main menu and picks item n of its display quick actions (screen, brightness, font). */
	private static void quickAction(LunaViewerRule rule, int n) {
		openMenu(rule.viewer);
		rule.runSubScreen(TTTMainMenu.class, m -> {
			View button = m.findViewById(R.id.vj_bt_main_menu_display_preference);
			// The button must have a width and end inside the window's right edge, so it is laid
			// out where a finger can reach it.
			assertTrue(button.getWidth() > 0 && button.getRight() <= m.getWindow().getDecorView().getWidth()); // on the screen
			button.performClick();
			LunaViewerRule.idle();
			// The popup the button just opened is the application's latest popup window. Its upper
			// track holds the quick actions in order, as the tests use them: 0 screen, 1
			// brightness, 2 font.
			android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((android.view.ViewGroup) popup.getContentView().findViewById(R.id.v_quickAction_upper_track)).getChildAt(n).performClick();
			LunaViewerRule.idle();
		});
	}

	@Test
	public void seekBarAndPageJumps() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		LunaViewer v = rule.open();
		openMenu(v);
		rule.runSubScreen(TTTMainMenu.class, m -> {
			// The title is the contentTitle that LunaViewerRule passes to the viewer.
			assertEquals("テスト", ((TextView) m.findViewById(R.id.vj_tv_main_menu_title)).getText().toString());
			SeekBar bar = m.findViewById(R.id.vj_sb_main_menu_seekpage);
			seek(bar, bar.getMax() / 2);
			// Half the bar's range must land on a page strictly inside the book, neither the first
			// nor the last.
			assertTrue(DataStore.getCurrentPage() > 0 && DataStore.getCurrentPage() < DataStore.getMaxPage() - 1);
			// horizontal text: the right button jumps to the end, the left one to the start
			m.findViewById(R.id.vj_bt_main_menu_to_right).performClick();
			LunaViewerPagingTest.settle();
			// The last page is getMaxPage() - 1 because pages count from 0.
			assertEquals(DataStore.getMaxPage() - 1, DataStore.getCurrentPage());
			m.findViewById(R.id.vj_bt_main_menu_to_left).performClick();
			LunaViewerPagingTest.settle();
			assertEquals(0, DataStore.getCurrentPage());
			// Finishing the menu sets its result, which runSubScreen then hands back to the
			// viewer.
			m.finish();
		});
	}

	@Test
	public void displayBrightnessAndFontSettings() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		LunaViewer v = rule.open();
		// The page count before any setting changes, kept for the font check at the end.
		int pagesAtStart = DataStore.getMaxPage();

		// vertical text from the display setting
		quickAction(rule, 0);
		rule.runSubScreen(TTTDisplaySetting.class, s -> s.findViewById(R.id.vj_tb_display_setting_mojigumi_tate).performClick());
		rule.waitForLayout();
		// The tate button switches the book to vertical text, which also makes isNextL2R true.
		assertTrue(DataStore.dotbook.pen.verticalText);
		assertTrue(DataStore.isNextL2R());

		// brightness from the display effect setting
		quickAction(rule, 1);
		rule.runSubScreen(TTTDisplayEffectSetting.class, s -> seek(s.findViewById(R.id.vj_sb_display_effect_setting_brightness), 10));
		// The window brightness with the bar at 10; setting it to 90 must give a larger value.
		float dark = v.getWindow().getAttributes().screenBrightness;
		quickAction(rule, 1);
		rule.runSubScreen(TTTDisplayEffectSetting.class, s -> seek(s.findViewById(R.id.vj_sb_display_effect_setting_brightness), 90));
		assertTrue(v.getWindow().getAttributes().screenBrightness > dark);

		// a bigger font makes more pages
		quickAction(rule, 2);
		rule.runSubScreen(TTTFontSetting.class, s -> {
			SeekBar bar = s.findViewById(R.id.vj_sb_font_setting_font_size);
			seek(bar, bar.getMax());
		});
		rule.waitForLayout();
		// The largest font fits less text on a page, so the relayout gives more pages than at the
		// start.
		assertTrue(DataStore.getMaxPage() > pagesAtStart);
		// the layout's progress dialog is gone once layout has ended, and back leaves the viewer
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		v.getOnBackPressedDispatcher().onBackPressed();
		LunaViewerRule.idle();
		// isFinishing is true once the back press has finished the viewer.
		assertTrue(v.isFinishing());
	}

	@Test
	public void bookInfoAndHowToUse() throws Exception {
		LunaViewerRule rule = new LunaViewerRule();
		LunaViewer v = rule.open();
		openMenu(v);
		// menuItem is the marks test's helper that picks a main-menu item by its view ID.
		rule.runSubScreen(TTTMainMenu.class, m -> LunaViewerMarksTest.menuItem(m, R.id.vj_tb_main_menu_information));
		rule.runSubScreen(TTTInfo.class, info -> {
			// a text book's info screen hides only its settings
			assertTrue(info.findViewById(R.id.vj_tv_info_book_info).isShown());
			assertTrue(info.findViewById(R.id.vj_tv_info_how_to_use).isShown());
			info.findViewById(R.id.vj_tv_info_book_info).performClick();
			// The info screen only records the start; building the activity from that intent shows
			// what the new screen receives.
			Intent started = shadowOf(info).getNextStartedActivity();
			TTTBookInfo book = Robolectric.buildActivity(TTTBookInfo.class, started).setup().get();
			assertEquals("テスト", ((TextView) book.findViewById(R.id.vj_tv_book_info_content_title)).getText().toString());
			info.findViewById(R.id.vj_tv_info_how_to_use).performClick();
			started = shadowOf(info).getNextStartedActivity();
			TTTHowToUse help = Robolectric.buildActivity(TTTHowToUse.class, started).setup().get();
			assertEquals("file:///android_asset/Text_Viewer/index.html",
					shadowOf((WebView) help.findViewById(R.id.vj_wv_how_to_use)).getLastLoadedUrl());
		});
	}
}
