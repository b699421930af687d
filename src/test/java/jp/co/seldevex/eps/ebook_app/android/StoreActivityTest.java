package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StoreStandInServer;

/** Job 4: the store page in its WebView; the page's download button calls the JavaScript bridge, which starts the book's download. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

	@Test
	public void thePagesDownloadButtonStartsTheBooksDownload() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StandInAccount.signIn(context, "shopper4");
		store.addBook("B401", "Book 401", "S4", "<book/>");
		store.grant("shopper4", "B401");
		ShelfSyncJobTest.startDownloadService(context);

		Intent intent = new Intent(context, StoreActivity.class).putExtra("EXTRA_URL", context.getString(R.string.h_url_top));
		StoreActivity activity = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
		WebView web = activity.findViewById(R.id.h_store_web_view);

		// the page the WebView shows: the store's top, which lists the book with its download button
		String page;
		try (InputStream in = new URL(context.getString(R.string.h_url_top)).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher button = Pattern.compile("ebook_store_jsfunction\\.progressiveDL\\('([^']*)'\\)").matcher(page);
		assertTrue(page, button.find());
		StoreActivity.JSKicker bridge = (StoreActivity.JSKicker) shadowOf(web).getJavascriptInterface("ebook_store_jsfunction");
		int asked = store.requests.size();
		assertEquals(0, bridge.progressiveDL(button.group(1).replace("&amp;", "&")));

		awaitTheDownload(store, asked);
	}

	/** Waits for the download service to ask the store for the book, then lets the download end inside the test. */
	static void awaitTheDownload(StoreStandInServer store, int asked) {
		boolean fetched = false;
		for (long end = System.currentTimeMillis() + 10000; !fetched && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			fetched = store.requests.stream().skip(asked).anyMatch("/book/list"::equals);
		}
		assertTrue("the download service asks the store for the book: " + store.requests, fetched);
		// let the download end here: its closing dialog must not open while the next test is set up
		ShelfBrowseTest.idle();
	}

	@Test
	public void theBridgeRefusesALinkFromAnotherSite() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandInAccount.signIn(context, "shopper4b");
		StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
		WebView web = activity.findViewById(R.id.h_store_web_view);
		StoreActivity.JSKicker bridge = (StoreActivity.JSKicker) shadowOf(web).getJavascriptInterface("ebook_store_jsfunction");
		assertEquals(1, bridge.progressiveDL("https://elsewhere.example/scheme_check/progressive?id=B401&sp=0"));
		assertEquals(1, bridge.startDL("https://elsewhere.example/scheme_check/download?id=B401"));
	}
}
