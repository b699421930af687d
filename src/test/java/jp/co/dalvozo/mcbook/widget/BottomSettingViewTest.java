/*
 * Opens a packed book in MainActivity and drives the bottom display-settings menu. openPanel opens
 * the menu through the options item when it is hidden and clicks a panel entry. chooseDirection
 * picks horizontal or vertical text and waits for the sheet to reload with it. The tests check
 * three rules: a chosen direction is stored with the book and survives reopening, vertical page
 * turning is offered only for horizontal text, and the tap-area slider is limited and drives the
 * tap bands.
 */
package jp.co.dalvozo.mcbook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.app.Application;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.sheet.SheetTapAreaRatioView;
import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.seldevex.eps.ebook_app.android.R;

/** The display settings menu of the viewer (job 3) and the rules its panels keep. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BottomSettingViewTest {
	/** The menu as the options item opens it, on the given panel. */
	static BottomSettingView openPanel(MainActivity activity, int item) {
		BottomSettingView settings = activity.bottomSettingView;
		// The options item is used only when the menu is not showing, so repeated calls reuse the
		// open menu and just switch panel.
		if (!settings.isShown()) {
			assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.mor_options_menu_display_preference)));
		}
		// Panels are reached from their entries on the main panel.
		settings.mainPanel.findViewById(item).performClick();
		// the panel shows, laid out, before a finger can reach it (its spinners then report their selection)
		ShadowLooper.idleMainLooper();
		return settings;
	}

	/** Chooses horizontal (0) or vertical (1) text on the screen panel and waits for the sheet to redraw with it. */
	static void chooseDirection(MainActivity activity, int direction) throws Exception {
		BottomSettingView settings = openPanel(activity, R.id.mor_menu_display_screen);
		// Direction 1 clicks the vertical radio button; any other value clicks the horizontal one.
		settings.screenPanel.findViewById(direction == 1 ? R.id.mor_rb_text_vertical : R.id.mor_rb_text_horizontal).performClick();
		SheetView sheet = activity.sheetView;
		// the new direction can take two layouts (the new parameters, then the new page size)
		for (int i = 0; i < 2; i++) {
			// Polls until the sheet has stopped loading and its parameters carry the new
			// direction.
			OpenedBook.waitFor(() -> !sheet.loading && sheet.getParams().direction == direction);
			// Half a second of looper time lets a second layout begin before the next wait.
			ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void aWritingDirectionChosenInTheMenuRedrawsTheBookAndStaysWithIt() throws Exception {
		File mcc = OpenedBook.pack();
		ActivityController<MainActivity> controller = OpenedBook.open(mcc);
		MainActivity activity = controller.get();
		// Takes the direction opposite to the current one so the choice is a real change: 1 gives
		// 0, anything else gives 1.
		int wanted = activity.sheetView.getParams().direction == 1 ? 0 : 1;

		BottomSettingView settings = openPanel(activity, R.id.mor_menu_display_screen);
		assertEquals(View.VISIBLE, settings.getVisibility());
		assertSame(settings.screenPanel, settings.currentPanel);
		RadioGroup type = settings.screenPanel.findViewById(R.id.mor_rg_layout_type);
		// Before the change, the checked button shows the current direction, which is the opposite
		// of wanted.
		assertEquals(wanted == 1 ? R.id.mor_rb_text_horizontal : R.id.mor_rb_text_vertical, type.getCheckedRadioButtonId());
		chooseDirection(activity, wanted);
		// The choice is recorded in the viewer's book settings; the end of the test checks that it
		// survives reopening.
		assertEquals(wanted, activity.viewerState.bookSettings.direction);
		// the font panel names the engine's font (the MeCL stand-in's one font, ゴシック), for kanji and for kana
		openPanel(activity, R.id.mor_menu_display_font);
		Spinner kanji = settings.fontPanel.findViewById(R.id.mor_spinner_setting_display_font_kanji);
		assertEquals("ゴシック (変更不可)", ((TextView) kanji.getSelectedView()).getText().toString());
		Spinner kana = settings.fontPanel.findViewById(R.id.mor_spinner_setting_display_font_kana);
		// Index 1 of the kana spinner's items holds the engine's font name.
		assertEquals("ゴシック", ((BottomSettingView.SettingAdapter) kana.getAdapter()).items.get(1));

		// back leaves the panel for the menu, then closes the menu, then the viewer
		activity.getOnBackPressedDispatcher().onBackPressed();
		// The first back only returns from the panel to the main panel.
		assertSame(settings.mainPanel, settings.currentPanel);
		activity.getOnBackPressedDispatcher().onBackPressed();
		// Four seconds of looper time let whatever the closing back posted run before the third
		// back reaches the activity.
		ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
		activity.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(activity.isFinishing());
		// The first activity goes through pause, stop and destroy so the book is closed before the
		// same package is opened again.
		controller.pause().stop().destroy();

		MainActivity again = OpenedBook.open(mcc).get();
		// A fresh activity on the same file draws with the chosen direction.
		assertEquals(wanted, again.sheetView.getParams().direction);
	}

	@Test
	public void verticalPageTurningIsOfferedOnlyForHorizontalTextAndThenReplacesTheAnimation() throws Exception {
		MainActivity activity = OpenedBook.open(OpenedBook.pack()).get();
		// Horizontal text comes first, since the vertical page turning option is enabled only for
		// it.
		chooseDirection(activity, 0);
		BottomSettingView settings = openPanel(activity, R.id.mor_menu_display_page_turning);
		CheckedTextView vertical = settings.pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_vertical);
		View animation = settings.pageTurningPanel.findViewById(R.id.mor_spinner_setting_display_page_turning_animation);
		assertTrue(vertical.isEnabled());
		boolean was = vertical.isChecked();

		// The click goes to the row's layout, and the checked view follows it.
		settings.pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_vertical_layout).performClick();
		assertEquals(!was, vertical.isChecked());
		// The toggle reaches the book settings and the sheet's modified parameters at once.
		assertEquals(!was, activity.viewerState.bookSettings.verticalPageTurning);
		assertEquals(!was, activity.sheetView.getModifiedParams().verticalPageTurning);
		// The animation spinner is enabled only while vertical turning is off, so its state is the
		// old value of the option.
		assertEquals(was, animation.isEnabled());
		SheetView sheet = activity.sheetView;
		// getParams changes only after the sheet reloads, hence the wait.
		OpenedBook.waitFor(() -> !sheet.loading && sheet.getParams().verticalPageTurning == !was);

		chooseDirection(activity, 1);
		openPanel(activity, R.id.mor_menu_display_page_turning);
		// Vertical text disables the option but keeps its checked state, and the animation spinner
		// becomes usable again.
		assertFalse(vertical.isEnabled());
		assertEquals(!was, vertical.isChecked());
		assertTrue(animation.isEnabled());
	}

	@Test
	public void theTapAreaSliderKeepsTenToFortyPercentAndTheBandsFollowIt() throws Exception {
		MainActivity activity = OpenedBook.open(OpenedBook.pack()).get();
		chooseDirection(activity, 1);
		BottomSettingView settings = openPanel(activity, R.id.mor_menu_display_page_turning);
		SeekBar bar = settings.pageTurningPanel.findViewById(R.id.mor_sb_tap_area);
		// The shadow exposes the registered listener, so its callbacks are called directly instead
		// of dragging the bar.
		SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
		SheetTapAreaRatioView bands = (SheetTapAreaRatioView) settings.displayHelper;

		listener.onStartTrackingTouch(bar);
		// Starting to track shows the tap-band overlay while the finger is on the bar.
		assertEquals(View.VISIBLE, bands.getVisibility());
		listener.onProgressChanged(bar, 45, true);
		// Progress 45 is stored as 40, the top of the kept range.
		assertEquals(40, activity.viewerState.bookSettings.tapAreaRatio);
		listener.onProgressChanged(bar, 10, true);
		listener.onStopTrackingTouch(bar);
		assertEquals(View.INVISIBLE, bands.getVisibility());
		// Progress 10 is stored as 20, and the overlay hides once tracking stops.
		assertEquals(20, activity.viewerState.bookSettings.tapAreaRatio);
		openPanel(activity, R.id.mor_menu_display_page_turning);
		// The bar itself keeps progress 10 when the panel opens again.
		assertEquals(10, bar.getProgress());

		// Vertical text: side bands of 20% turn the page, the left one forward; the middle opens the menus.
		SheetView sheet = activity.sheetView;
		// On a 400 x 600 sheet, 20% bands are 80 px wide: x = 10 lies in the left band (1), x =
		// 390 in the right band (2) and (200, 300) in the middle (3).
		assertEquals(1, bands.getTapAreaType(sheet, 10, 200, 400, 600));
		assertEquals(2, bands.getTapAreaType(sheet, 390, 200, 400, 600));
		assertEquals(3, bands.getTapAreaType(sheet, 200, 300, 400, 600));
		// Horizontal text turned vertically: top and bottom bands instead.
		activity.viewerState.bookSettings.direction = 0;
		activity.viewerState.bookSettings.verticalPageTurning = true;
		// Bands are now 20% of 600 = 120 px tall: y = 100 falls in the top band (2), y = 590 in
		// the bottom (1), and x = 10 at mid height is in the middle (3).
		assertEquals(2, bands.getTapAreaType(sheet, 200, 100, 400, 600));
		assertEquals(1, bands.getTapAreaType(sheet, 200, 590, 400, 600));
		assertEquals(3, bands.getTapAreaType(sheet, 10, 300, 400, 600));
	}
}
