package jp.co.seldevex.eps.ebook_app.android;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.AbsListView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.StoreStandInServer;
import unnamed.BookDatabaseHelper;
import unnamed.TableAccessor;

/** Job 3 of the server jobs: a book bought on the store is downloaded from the bookshelf through the download service. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadJobTest {

	/** A shelf synced with the store, holding the one book the account bought. */
	static LibraryParentActivity shelfWithABoughtBook(Context context, String userId, String bookId) throws Exception {
		StoreStandInServer store = StandInAccount.signIn(context, userId);
		ShadowStatFs.registerStats(context.getExternalFilesDir(null), 1000, 1000, 1000); // the device's free space (Robolectric's has none)
		// the device's own id (Robolectric's device has none), the one the sign-in registered
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + userId);
		StoreStandInServer.Book book = store.addBook(bookId, "Book " + bookId, "", "<book><bookId>" + bookId + "</bookId><userId>" + userId
				+ "</userId><bookTitle>Book " + bookId + "</bookTitle><format>MCBook</format>"
				+ "<purchaseDate>2026/01/02 10:00:00</purchaseDate><dataSetSize>5</dataSetSize>"
				+ "<image><imageSize>324</imageSize><imagePath>" + StoreStandInServer.BASE + "/book/thumbnail/" + bookId + "</imagePath></image></book>");
		book.thumbnail = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
		book.files.put("book.mcc", "Hello".getBytes(StandardCharsets.UTF_8));
		store.grant(userId, bookId);
		ShelfSyncJobTest.startDownloadService(context);
		Intent intent = new Intent(context, LibraryParentActivity.class).putExtra("EXTRA_SYNC_BOOK_LIST", true);
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class, intent).setup().get();
		AccountJobsTest.idleUntil(() -> shelf.getFragments(true).get(0).getItemList() != null
				&& shelf.getFragments(true).get(0).getItemList().size() == 1);
		return shelf;
	}

	@Test
	public void aTappedBookIsDownloaded() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LibraryParentActivity shelf = shelfWithABoughtBook(context, "dl1", "B301");
		AbsListView grid = shelf.getFragments(true).get(0).getView().findViewById(R.id.h_library_grid_view);
		grid.performItemClick(null, 0, 0);
		AccountJobsTest.idleUntil(() -> new TableAccessor(BookDatabaseHelper.getInstance(context).getReadableDatabase(), 0)
				.findBook("dl1", "B301").state == 1);
	}
}
