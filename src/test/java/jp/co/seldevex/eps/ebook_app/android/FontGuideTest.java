package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.StoreStandInServer;
import unnamed.AppSettings;
import unnamed.BookDatabaseHelper;
import unnamed.ContentIntegrity;
import unnamed.NetUtils;

/** Job 7 of the shelf: the font guide downloads the body fonts from the store, and the font checks then pass. */
@RunWith(RobolectricTestRunner.class)
public class FontGuideTest {

	static final byte[] FONT = "OTTO body font for the stand-in store".getBytes(StandardCharsets.US_ASCII);

	@Before
	public void reset() {
		// Reinitialises the app settings before each test.
		AppSettings.initialize();
		// Clearing the static instance makes the next getInstance build a new helper rather than
		// reuse the one from an earlier test.
		BookDatabaseHelper.instance = null;
		// Gives filesDir 1000 free blocks, since Robolectric's device reports none and the
		// download needs room.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 1000, 1000);
	}

	/** Runs the main looper while the download works on its own thread, until done (at most 20 s). */
	static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Each round advances the looper by 100 ms and also sleeps 100 ms of real time so the
		// worker thread can run. On timeout the loop ends quietly, so callers assert afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** The message of the alert showing last, "" while none shows one. */
	static String alertMessage() {
		// Only a showing androidx AlertDialog counts; any other kind of dialog yields "".
		if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) return "";
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	static FontGuideActivity guideFromShelf() {
		ShelfSyncJobTest.startDownloadService(RuntimeEnvironment.getApplication());
		// The shelf is built first, so the guide's intent is created from the shelf's context.
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
		Intent guide = new Intent(shelf, FontGuideActivity.class);
		return Robolectric.buildActivity(FontGuideActivity.class, guide).setup().get();
	}

	@Test
	public void downloadsTheBodyFontsAndTheFontChecksPass() throws Exception {
		StoreStandInServer server = StoreStandInServer.start();
		// Clears the store's fonts, so f1 is the only font to download.
		server.fonts.clear();
		server.addFont("f1", "body.otf", FONT);
		FontGuideActivity guide = guideFromShelf();
		guide.findViewById(R.id.h_font_guide_download_view).performClick();
		// A successful download finishes the guide itself.
		idleUntil(guide::isFinishing);
		assertTrue(guide.isFinishing());
		// The file lands under the store's file name, in the folder that NetUtils.fontsPath gives
		// for "2".
		File font = new File(NetUtils.fontsPath(guide, "2"), "body.otf");
		assertArrayEquals(FONT, Files.readAllBytes(font.toPath()));
		ContentIntegrity bodyFonts = ContentIntegrity.create(false);
		assertTrue(bodyFonts.hasContentFiles(guide));
		assertTrue(bodyFonts.verifyCrc(guide));
	}

	@Test
	public void inAirplaneModeTheGuideSaysItIsOfflineAndStays() throws Exception {
		StoreStandInServer.start();
		FontGuideActivity guide = guideFromShelf();
		ConnectivityManager connectivity = (ConnectivityManager) guide.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network together with the airplane mode flag makes the device look
		// offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Settings.System.putInt(guide.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		guide.findViewById(R.id.h_font_guide_download_view).performClick();
		idleUntil(() -> !alertMessage().isEmpty());
		assertTrue(alertMessage(), alertMessage().contains(guide.getString(R.string.h_msg_fail_network_off)));
		// The guide stays open, and no content files were written.
		assertFalse(guide.isFinishing());
		assertFalse(ContentIntegrity.create(false).hasContentFiles(guide));
	}
}
