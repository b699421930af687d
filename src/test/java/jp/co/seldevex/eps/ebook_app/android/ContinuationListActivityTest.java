package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList;
import standin.StoreStandInServer;
import unnamed.BookDatabaseHelper;
import unnamed.ContinuationContentsRow;
import unnamed.ContinuationListSync;
import unnamed.TableAccessor;

/** Job 7: the list of new volumes of the series one reads, the volumes of a series not yet bought, and adding them to the cart. */
@RunWith(RobolectricTestRunner.class)
public class ContinuationListActivityTest {

	/**
	 * Advances the main looper clock in 100 ms steps rather than idling once, so delayed posts and
	 * results handed back to the main thread get run; it stops after ten seconds of wall time.
	 */
	private static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Re-checks after the loop, so a timeout fails here instead of passing silently.
		assertTrue(done.getAsBoolean());
	}

	/** a finger's tap: the tick box counts only a change the user's touch made */
	private static void tap(View view) {
		// Dispatching raw events, rather than calling setChecked or performClick, sends them
		// through the view's touch handling. Down at time 0 and up at time 10 at point (1,1) make
		// one short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		// The click that the up event posts runs only when the looper idles, so this idle must
		// come before the caller reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first WebView met, or null if the tree holds none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A row bound before its thumbnail's address is set binds with no image. */
	@Test
	public void aRowWithNoThumbnailYetBinds() {
		ImageView thumbnail = new ImageView(RuntimeEnvironment.getApplication());
		// Binds using the path of a freshly built ContinuationList whose thumbnail path has not
		// been set.
		ContinuationList.setThumbnailImage(thumbnail, new ContinuationList().getThumbnailPath());
		shadowOf(Looper.getMainLooper()).idle();
		// A null drawable shows that nothing was loaded and that the bind did not throw.
		assertEquals(null, thumbnail.getDrawable());
	}

	@Test
	public void noNewVolumesAndNoNoticeOnTheSecondVisit() throws Exception {
		StandInAccount.signIn(RuntimeEnvironment.getApplication(), "reader8");
		ContinuationListActivity list = Robolectric.buildActivity(ContinuationListActivity.class).setup().get();
		// Presses the positive button of the dialog that the first visit shows.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		// the update of an empty list ends as the bar says
		TextView bar = list.findViewById(R.id.h_sync_bar_text_view);
		await(() -> list.getString(R.string.h_msg_sync_end_continuation_list).equals(bar.getText().toString()));

		// Clears the recorded dialogs, so the null check below can only see a dialog that the
		// second visit showed.
		ShadowDialog.reset();
		Robolectric.buildActivity(ContinuationListActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog at all on the second visit: the hint is shown once, and an empty list brings
		// no other notice.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aNewVolumeLeadsToTheUnboughtVolumesAndTheCart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StandInAccount.signIn(context, "reader7");
		// Two volumes of series S7 are on the store, and only B701 is granted, so B702 is the
		// unbought one.
		store.addBook("B701", "Book 701", "S7", "<book/>");
		store.addBook("B702", "Book 702", "S7", "<book/>");
		store.grant("reader7", "B701");
		store.accounts.get("reader7").continuation.put("S7",
				"<book><bookId>B702</bookId><seriesId>S7</seriesId><indexOfSeries>2</indexOfSeries><bookTitle>Book 702</bookTitle>"
						+ "<displayAuthors>Hanako</displayAuthors><salesStartDate>2026/12/01 00:00:00</salesStartDate><displayFlag>1</displayFlag>"
						+ "<imageList><image><imageSize>324</imageSize><imagePath>" + StoreStandInServer.BASE + "/book/thumbnail/B702</imagePath></image></imageList></book>");

		ContinuationListActivity list = Robolectric.buildActivity(ContinuationListActivity.class).setup().get();
		// the first visit tells once how a series leaves the list: OK
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.h_continuation_list_swipe_delete_dialog_message),
				((TextView) hint.findViewById(android.R.id.message)).getText().toString());
		hint.findViewById(android.R.id.button1).performClick();
		RecyclerView rows = list.findViewById(R.id.continuation_list_view);
		// One row, for the single series S7 that has a new volume.
		await(() -> rows.getChildCount() == 1);
		assertEquals("Book 702", ((TextView) rows.getChildAt(0).findViewById(R.id.h_continuation_list_line_row_book_title_view)).getText().toString());

		// a tap on the new volume: its page on the store, shown with the store's address as the page's base
		rows.getChildAt(0).performClick();
		// The row's click starts the item page after a delay, so this polls with peek, which
		// leaves the intent in place.
		await(() -> shadowOf(list).peekNextStartedActivity() != null);
		// Robolectric records started activities but does not launch them, so the recorded intent
		// is built into the item page here; taking it also empties the queue for the next check.
		ItemInductionActivity item = Robolectric.buildActivity(ItemInductionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		WebView page = findWebView(item.getWindow().getDecorView());
		assertEquals(StoreStandInServer.BASE, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Book 702"));

		// After the intent is taken, the next recorded intent is the one this button starts.
		rows.getChildAt(0).findViewById(R.id.h_continuation_list_not_purchased_series_button).performClick();
		Intent series = shadowOf(list).getNextStartedActivity();
		assertEquals("S7", series.getStringExtra("EXTRA_SERIES_ID"));
		NotPurchasedSeriesListActivity notBought = Robolectric.buildActivity(NotPurchasedSeriesListActivity.class, series).setup().get();
		RecyclerView volumes = notBought.findViewById(R.id.not_purchased_series_list_view);
		// Two rows are expected for the two S7 volumes, and the second is the unbought B702.
		await(() -> volumes.getChildCount() == 2);
		View second = volumes.getChildAt(1);
		assertEquals("Book 702", ((TextView) second.findViewById(R.id.h_not_purchased_series_list_line_row_book_title_view)).getText().toString());
		tap(second.findViewById(R.id.h_not_purchased_series_list_line_row_check_box));
		notBought.findViewById(R.id.h_not_purchased_series_list_add_cart_button).performClick();

		Intent cart = shadowOf(notBought).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), cart.getComponent().getClassName());
		// The cart address is the store's add-cart string followed by a single prdid[0] parameter
		// for the ticked book.
		assertEquals(context.getString(R.string.h_url_store_add_cart) + "prdid[0]=B702", cart.getStringExtra("EXTRA_URL"));
	}

	/** a series with a bought volume on the shelf: the full update (the sync menu, the shelf's daily count) keeps the new volume the store returns */
	@Test
	public void theFullUpdateKeepsTheNewVolumeOfASeriesOnTheShelf() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StandInAccount.signIn(context, "reader6");
		store.accounts.get("reader6").continuation.put("S6",
				"<book><bookId>B602</bookId><seriesId>S6</seriesId><indexOfSeries>2</indexOfSeries><bookTitle>Book 602</bookTitle>"
						+ "<displayAuthors>Hanako</displayAuthors><salesStartDate>2026/12/01 00:00:00</salesStartDate><displayFlag>1</displayFlag></book>");
		// Writes the bought B601 of S6 straight into the shelf database, so the sync sees the
		// series on the shelf without a store purchase.
		new TableAccessor(BookDatabaseHelper.getInstance(context).getWritableDatabase(), 0)
				.insertBookInfo(ShelfBrowseTest.book("reader6", "B601", "S6", 1, "Book 601"));

		// Calls the sync directly with "DESC " as its second argument; the result must hold
		// exactly the one new volume that the store returned.
		ArrayList<?> rows = new ContinuationListSync().syncSeries(context, "DESC ");
		assertEquals(1, rows.size());
		assertEquals("B602", ((ContinuationContentsRow) rows.get(0)).bookId);
	}
}
