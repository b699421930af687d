package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.telteno.android.comicsurfing.BSReader;
import standin.StoreStandInServer;

/** Job 5: a link from outside the app (the app's scheme, an https app link) opens the app on the book it names. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

	private static SchemeActivity open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
		// the link is acted on a moment after the screen comes up
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return activity;
	}

	/** A sample's app link (sp=1) downloads the book; the shelf opens it in its viewer, and comes back when it closes. */
	@Test
	public void aSamplesAppLinkDownloadsTheBookAndTheShelfOpensItInTheBsReader() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StandInAccount.signIn(context, "linker5");
		StoreSamples.device(context, "linker5");
		StoreSamples.sell(store, "B501", "BSF", "/bsreader/koma");
		ShelfSyncJobTest.startDownloadService(context);

		Uri link = Uri.parse(context.getString(R.string.h_url_app_links) + "?id=B501&sp=1");
		Screens screens = new Screens(new Intent(Intent.ACTION_VIEW, link).setClass(context, SchemeActivity.class));
		BSReader reader = screens.until(BSReader.class);
		File book = new File(reader.getIntent().getStringExtra("content_path"));
		assertTrue(new File(book, "k0000.bin").isFile());
		assertEquals("B501_t", reader.getIntent().getStringExtra("bookId"));

		reader.finish();
		// after a sample the shelf offers the book on the store (store induction); closed, the shelf shows
		StoreInductionActivity induction = screens.until(StoreInductionActivity.class);
		assertEquals(StoreStandInServer.BASE, shadowOf((android.webkit.WebView) induction.findViewById(R.id.h_store_induction_web_view))
				.getLastLoadDataWithBaseURL().baseUrl);
		induction.finish();
		screens.follow();
		assertTrue(screens.top() instanceof LibraryParentActivity);
		assertFalse(Singleton.bookShelfState.isLaunchingViewer);
		// the shelf holds the sample as a book on the device
		ShelfBrowseTest.idle();
		assertEquals("[B501_t]", ShelfBrowseTest.shownBooks((LibraryParentActivity) screens.top()).toString());
	}

	@Test
	public void aPurchasedBooksLinkAsksAGuestToLogInAndThenOpensTheShelf() throws Exception {
		StandInAccount.freshInstall();
		ShelfSyncJobTest.startDownloadService(RuntimeEnvironment.getApplication());
		SchemeActivity activity = open("ebookshelf://progressive?id=B502&sp=0");
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(R.string.h_msg_download_content_unregistered),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EBookShelfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
