package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import standin.StoreStandInServer;
import unnamed.BookItem;
import unnamed.DownloadStatus;

/**
 * Job 4: the store page in its WebView; the page's download button calls the JavaScript bridge, which downloads the
 * book, and the page opens it in its viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

	/** The store's top page in the app's store screen. */
	static Screens storePage(Context context) {
		ShelfSyncJobTest.startDownloadService(context);
		// The screen opens on the same top-page URL string that pressDownload later reads, so the
		// button found there belongs to the page this activity shows.
		return new Screens(new Intent(context, StoreActivity.class).putExtra("EXTRA_URL", context.getString(R.string.h_url_top)));
	}

	/** Presses the page's download button of the book (sp "0" the bought book, "1" its sample), as its script calls the bridge. */
	static void pressDownload(StoreActivity store, String bookId, String sp) throws Exception {
		String page;
		// The page is fetched straight from its URL rather than taken from the WebView, since
		// Robolectric's WebView does not load pages or run their script.
		try (InputStream in = new URL(store.getString(R.string.h_url_top)).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Group 1 is the quoted argument of progressiveDL, ending in id and sp as the page writes
		// them; for B401 and sp "1" it must end in "id=B401&amp;sp=1".
		Matcher button = Pattern.compile("ebook_store_jsfunction\\.progressiveDL\\('([^']*id=" + bookId + "&amp;sp=" + sp + ")'\\)").matcher(page);
		// The whole page is the failure message, so a missing button shows what the page held
		// instead.
		assertTrue(page, button.find());
		WebView web = store.findViewById(R.id.h_store_web_view);
		// The shadow returns the object the activity registered under this name, which is the same
		// object the page's script would call.
		StoreActivity.JSKicker bridge = (StoreActivity.JSKicker) shadowOf(web).getJavascriptInterface("ebook_store_jsfunction");
		// The HTML-escaped ampersand is turned back into "&", as a browser does before script sees
		// it; 0 is the accepted case, while the refusal test below expects 1.
		assertEquals(0, bridge.progressiveDL(button.group(1).replace("&amp;", "&")));
	}

	@Test
	public void thePagesSampleButtonDownloadsAnIvBookAndTheIvViewerOpensIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StandInAccount.signIn(context, "shopper4");
		StoreSamples.device(context, "shopper4");
		StoreSamples.sell(store, "B401", "EPUB2IV", "/server/books/epub2iv");
		Screens screens = storePage(context);
		StoreActivity page = (StoreActivity) screens.top();
		pressDownload(page, "B401", "1");

		// The viewer is reached by following the screens the download starts, and it must carry
		// the app's help URL as "helpUrl".
		PageViewActivity viewer = screens.until(PageViewActivity.class);
		assertEquals(context.getString(R.string.h_url_help), viewer.getIntent().getStringExtra("helpUrl"));
		// The sample book from the test resource has two pages, so loading is complete only when
		// the viewer reports exactly 2.
		screens.idleUntil(() -> viewer.viewerLoaded && viewer.totalPage == 2);
		viewer.finish();
		// After the viewer finishes, closing back to the store page must produce an empty string
		// from LaunchViewerDispatchTest.closed.
		assertEquals("", LaunchViewerDispatchTest.closed(screens, page));
	}

	/** A bought title downloads, and the licence checks before the viewer refuse it: the stand-in store hands out no licence. */
	@Test
	public void aBoughtBookFromThePageEndsInTheDrmMessage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StandInAccount.signIn(context, "shopper4b");
		StoreSamples.device(context, "shopper4b");
		StoreSamples.sell(store, "B402", "BSF", "/bsreader/koma");
		store.grant("shopper4b", "B402");
		Screens screens = storePage(context);
		StoreActivity page = (StoreActivity) screens.top();
		// The purchase is granted before the page opens, so the bought copy (sp "0") is offered
		// and downloaded.
		pressDownload(page, "B402", "0");

		screens.idleUntil(() -> screens.message().equals(context.getString(R.string.h_msg_fail_launch_viewer)));
		// The book is recorded as DOWNLOADED even though the viewer never opens, so the failure
		// comes after the download and not during it.
		assertEquals(DownloadStatus.DOWNLOADED, BookItem.findBook(context, "shopper4b", "B402").getDownloadStatus());
		screens.follow();
		// Following the message must leave the same store activity on top, with no viewer started.
		assertSame(page, screens.top());
	}

	@Test
	public void theBridgeRefusesALinkFromAnotherSite() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandInAccount.signIn(context, "shopper4c");
		// Built without EXTRA_URL, since only the registered bridge is exercised and no page is
		// needed.
		StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
		WebView web = activity.findViewById(R.id.h_store_web_view);
		StoreActivity.JSKicker bridge = (StoreActivity.JSKicker) shadowOf(web).getJavascriptInterface("ebook_store_jsfunction");
		// Both bridge entry points return 1 for a URL on another host, the same id that the
		// page-based tests accept from the store.
		assertEquals(1, bridge.progressiveDL("https://elsewhere.example/scheme_check/progressive?id=B401&sp=0"));
		assertEquals(1, bridge.startDL("https://elsewhere.example/scheme_check/download?id=B401"));
	}
}
