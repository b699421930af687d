package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

/** Job: search the books on the shelf by text, typed or spoken. */
@RunWith(RobolectricTestRunner.class)
public class ShelfSearchTest {

	/** A logged-in user whose shelf has synced three books bought on the store (titled "Book <id>"). */
	@Before
	public void loggedInUserWithBooks() throws Exception {
		// Titles become "Book SEA1", "Book SEA2" and "Book MTN1", so the expected counts are "Sea"
		// giving 2 and "Mtn" giving 1. These only hold if matching ignores case. syncedShelf
		// returns after its sync has ended, so no sync task runs on into the search.
		StandInAccount.syncedShelf(RuntimeEnvironment.getApplication(), "seeker1", "MCBook", "SEA1", "SEA2", "MTN1");
	}

	private static void idle() {
		ShelfBrowseTest.idle();
	}

	/** the search screen as the bookshelf's search button opens it */
	private static SearchActivity openSearch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("EXTRA_ACTIVITY", 3);
		intent.putExtra("EXTRA_FILTER_CONDITION", new FilterCondition());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Let the screen finish loading its list before a test enters a word.
		idle();
		return search;
	}

	private static int rows(SearchActivity search) {
		// Counts the adapter's items, not the rows laid out on screen.
		return ((ListView) search.findViewById(R.id.h_search_list_view)).getAdapter().getCount();
	}

	@Test
	public void typedWordListsTheMatchingBooks() {
		SearchActivity search = openSearch();
		((SearchView) search.findViewById(R.id.h_action_menu_search_search_view)).setQuery("Sea", false);
		idle();
		assertEquals(2, rows(search));
		// the found books' covers come down from the store: no other request starts, nor a message
		Dialog shown = ShadowDialog.getLatestDialog();
		// Passes both when no dialog was ever made and when the last one is no longer showing.
		assertTrue(shown == null || !shown.isShowing());
	}

	@Test
	public void spokenWordIsSearched() {
		// a speech recognizer on the device, and the microphone granted
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.serviceInfo = new ServiceInfo();
		recognizer.serviceInfo.packageName = "speech";
		recognizer.serviceInfo.name = "speech.Recognizer";
		// Speech recognition looks up a service for this action, so registering one makes the
		// voice button able to start a recognizer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		SearchActivity search = openSearch();

		Toolbar toolbar = search.findViewById(R.id.h_toolbar_search);
		toolbar.getMenu().performIdentifierAction(R.id.h_action_menu_search_voice_search_button, 0);
		SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertNotNull("the voice button starts no recognizer", listening);
		Bundle heard = new Bundle();
		ArrayList<String> words = new ArrayList<>();
		words.add("Mtn");
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, words);
		// Only partial results are delivered, so the row count shows the search runs on them
		// without waiting for final results.
		shadowOf(listening).triggerOnPartialResults(heard);
		idle();
		assertEquals(1, rows(search));
	}
}
