package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertFalse;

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

	/** A shelf synced with the store, holding the books the account bought. */
	static LibraryParentActivity shelfWithBoughtBooks(Context context, String userId, String... bookIds) throws Exception {
		StoreStandInServer store = StandInAccount.signIn(context, userId);
		ShadowStatFs.registerStats(context.getExternalFilesDir(null), 1000, 1000, 1000); // the device's free space (Robolectric's has none)
		// the device's own id (Robolectric's device has none), the one the sign-in registered
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + userId);
		for (String bookId : bookIds) {
			StoreStandInServer.Book book = store.addBook(bookId, "Book " + bookId, "", "<book><bookId>" + bookId + "</bookId><userId>" + userId
					+ "</userId><bookTitle>Book " + bookId + "</bookTitle><format>MCBook</format>"
					+ "<purchaseDate>2026/01/02 10:00:00</purchaseDate><dataSetSize>5</dataSetSize>"
					+ "<image><imageSize>324</imageSize><imagePath>" + StoreStandInServer.BASE + "/book/thumbnail/" + bookId + "</imagePath></image></book>");
			book.thumbnail = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
			book.files.put("book.mcc", "Hello".getBytes(StandardCharsets.UTF_8));
			store.grant(userId, bookId);
		}
		ShelfSyncJobTest.startDownloadService(context);
		Intent intent = new Intent(context, LibraryParentActivity.class).putExtra("EXTRA_SYNC_BOOK_LIST", true);
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class, intent).setup().get();
		AccountJobsTest.idleUntil(() -> shelf.getFragments(true).get(0).getItemList() != null
				&& shelf.getFragments(true).get(0).getItemList().size() == bookIds.length && StandInAccount.synced(context));
		return shelf;
	}

	/** Two books tapped one after the other download in turn: the second waits for the first. */
	@Test
	public void tappedBooksAreDownloaded() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LibraryParentActivity shelf = shelfWithBoughtBooks(context, "dl1", "B301", "B302");
		AbsListView grid = shelf.getFragments(true).get(0).getView().findViewById(R.id.h_library_grid_view);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		TableAccessor books = new TableAccessor(BookDatabaseHelper.getInstance(context).getReadableDatabase(), 0);
		AccountJobsTest.idleUntil(() -> books.findBook("dl1", "B301").state == 1 && books.findBook("dl1", "B302").state == 1);
	}

	/** A download that fails tells the user so, and the book is no longer shown as downloading: it can be tapped again. */
	@Test
	public void aFailedDownloadShowsTheFailureMessage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LibraryParentActivity shelf = shelfWithBoughtBooks(context, "dl2", "B303");
		// the store's file is none the format reads (an MCBook is its .mcc file)
		StoreStandInServer.Book book = StoreStandInServer.get().books.get("B303");
		book.files.clear();
		book.files.put("book.txt", "Hello".getBytes(StandardCharsets.UTF_8));
		AbsListView grid = shelf.getFragments(true).get(0).getView().findViewById(R.id.h_library_grid_view);
		grid.performItemClick(null, 0, 0);
		AccountJobsTest.idleUntil(() -> FontGuideTest.alertMessage().equals(context.getString(R.string.h_msg_download_content_error_download)));
		assertFalse(shelf.getFragments(true).get(0).getItemList().get(0).isDownloadingOrQueuing());
	}
}
