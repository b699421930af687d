package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.seldevex.eps.ebook_app.android.list.item.SaveItem;
import standin.StoreStandInServer;
import unnamed.AppSettings;
import unnamed.BookDatabaseHelper;
import unnamed.StorageType;

/** Jobs 5 and 6 of the shelf: the settings (storage, sync, logout, licence) and the online pages, reached from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPagesTest {

	@Before
	public void registeredUser() {
		// The settings singleton and the database helper's instance are reset so that nothing from
		// another test is reused. Then a member with status 2, a user, a device and an app
		// password is saved.
		AppSettings.initialize();
		BookDatabaseHelper.instance = null;
		AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
		settings.memberStatus = 2;
		settings.userId = "reader5";
		settings.deviceId = "device5";
		settings.appPassword = "app5";
		settings.agreementDate = "2026/01/01 00:00:00";
		settings.save();
	}

	/**
	 * Delegates to the shelf test's idle, which waits for AsyncTask's pool to drain and then
	 * advances the looper.
	 */
	static void idle() {
		ShelfBrowseTest.idle();
	}

	/** The bookshelf, its drawer item clicked, and the screen that item starts. */
	static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
		// A fresh shelf is built on each call and idled, so its background loading finishes before
		// the drawer item is clicked.
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
		idle();
		shelf.findViewById(item).performClick();
		// The assertion fails if the drawer item started any screen other than the one asked for.
		Intent started = shadowOf(shelf).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/**
	 * Works like the tail of fromDrawer, but for a screen started by an activity that is already
	 * built: it takes that activity's next recorded intent, checks the target class and builds the
	 * screen with that intent.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void storageLocationIsChosenInItsDialogAndKept() {
		// Primary external storage is marked removable so the dialog's item 1 is enabled; picking
		// that item is later stored as SD_CARD.
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
		SettingsActivity settings = fromDrawer(R.id.h_navigation_drawer_settings, SettingsActivity.class);
		settings.findViewById(R.id.h_settings_layout_save).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((SaveItem) dialog.getListView().getAdapter().getItem(1)).isEnabled());
		// Position 1 with id 1 picks the second list entry, as a tap would.
		dialog.getListView().performItemClick(null, 1, 1);
		idle();
		// The settings are reinitialised before reading back, so the value checked is the one that
		// was saved, not the one the open screen holds.
		AppSettings.initialize();
		assertEquals(StorageType.SD_CARD, AppSettings.getInstance(settings).storageType);
		assertEquals(settings.getString(R.string.h_common_save_sdcard),
				((TextView) settings.findViewById(R.id.h_settings_save_value_view)).getText().toString());
	}

	@Test
	public void readingSyncIsSwitchedOffAndKept() {
		SettingsActivity settings = fromDrawer(R.id.h_navigation_drawer_settings, SettingsActivity.class);
		// A single click on the sync row leaves readingSyncSetting stored as 1.
		settings.findViewById(R.id.h_settings_layout_sync).performClick();
		AppSettings.initialize();
		assertEquals(1, AppSettings.getInstance(settings).readingSyncSetting);
	}

	@Test
	public void logoutReleasesThisDeviceAtTheStore() throws Exception {
		StoreStandInServer server = StoreStandInServer.start();
		server.addAccount("reader5", "pw").devices.put("device5", "app5");
		SettingsActivity settings = fromDrawer(R.id.h_navigation_drawer_settings, SettingsActivity.class);
		settings.findViewById(R.id.h_settings_layout_release).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Each round advances the looper by 100 ms and sleeps 100 ms of real time for the
		// request's thread. With at most 200 rounds, the wait ends after about 20 seconds or as
		// soon as the register row shows.
		for (int i = 0; i < 200 && settings.findViewById(R.id.h_settings_layout_register).getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// After logout, the store no longer lists the device and the screen swaps the release row
		// for the register row. The stored app password is also emptied.
		assertFalse(server.accounts.get("reader5").devices.containsKey("device5"));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.h_settings_layout_register).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.h_settings_layout_release).getVisibility());
		AppSettings.initialize();
		assertEquals("", AppSettings.getInstance(settings).appPassword);
	}

	@Test
	public void licenceShowsTheLicenceText() throws Exception {
		SettingsActivity settings = fromDrawer(R.id.h_navigation_drawer_settings, SettingsActivity.class);
		settings.findViewById(R.id.h_settings_layout_license).performClick();
		LicenseActivity licence = next(settings, LicenseActivity.class);
		String text = ((TextView) licence.findViewById(R.id.h_license_view)).getText().toString();
		// The licence text is checked only by its opening words.
		assertTrue(text, text.startsWith("This app uses open source software"));
	}

	@Test
	public void helpAndInquiryOpenTheirPagesAtTheStore() {
		HelpAndInquiryChoiceActivity choice = fromDrawer(R.id.h_navigation_drawer_help_inquiry, HelpAndInquiryChoiceActivity.class);
		choice.findViewById(R.id.h_move_help_text).performClick();
		OnlinePageActivity help = next(choice, OnlinePageActivity.class);
		WebView web = help.findViewById(R.id.h_online_page_web_view);
		assertEquals(StoreStandInServer.BASE + "/page/help", shadowOf(web).getLastLoadedUrl());
		choice.findViewById(R.id.h_move_inquiry_text).performClick();
		Intent inquiry = shadowOf(choice).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), inquiry.getComponent().getClassName());
	}

	@Test
	public void footprintPointPageComesFromTheStore() {
		// The footprint page needs no further click; it loads the store's /store/footprint_point
		// path as soon as it is built.
		FootprintPointActivity page = fromDrawer(R.id.h_navigation_drawer_footprint_point, FootprintPointActivity.class);
		WebView web = page.findViewById(R.id.h_footprint_point_web_view);
		assertEquals(StoreStandInServer.BASE + "/store/footprint_point", shadowOf(web).getLastLoadedUrl());
	}

	/** The drawer's card item with the device online: its page opens in the browser. */
	@Test
	public void cardItemOpensItsPageWhenOnline() {
		// The shelf is built by hand rather than through fromDrawer, because this item starts an
		// ACTION_VIEW intent carrying a URL. fromDrawer's check of the component class does not
		// fit that kind of intent.
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
		idle();
		shelf.findViewById(R.id.h_navigation_drawer_honto_card).performClick();
		Intent started = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The intent's data must equal the URL resource exactly.
		assertEquals(shelf.getString(R.string.h_url_honto_for_line), started.getDataString());
	}
}
