package jp.co.dalvozo.mcbook.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import jp.co.dalvozo.mcbook.MainActivity;
import standin.StoreStandInServer;

/** The store page a sample offers at its end, fetched from the store for the book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreInductionViewTest {
	@Test
	public void theEndOfASampleShowsTheStorePageOfItsBook() throws Exception {
		StoreStandInServer store = StoreStandInServer.start();
		store.addBook("B100", "吾輩は猫である 上", "", "");
		MainActivity activity = OpenedBook.open(OpenedBook.pack(), "storeInductionUrl", StoreStandInServer.BASE + "/store/induction",
				"previewMode", "no", "bookId", "B100", "userAgent", "widget-test").get();

		// what the sheet calls when the reader turns forward on its last page
		activity.onPageUpdateStart();
		StoreInductionView view = activity.storeInductionView;
		OpenedBook.waitFor(() -> view.getVisibility() == View.VISIBLE);
		ShadowWebView.LoadDataWithBaseURL page = Shadows.shadowOf(view.webView).getLastLoadDataWithBaseURL();
		assertEquals(StoreStandInServer.BASE, page.baseUrl);
		assertTrue(page.data.contains("吾輩は猫である 上"));
		assertTrue(view.isContentVisible());
	}
}
