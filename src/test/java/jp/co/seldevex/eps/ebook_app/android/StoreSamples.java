package jp.co.seldevex.eps.ebook_app.android;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowStatFs;

import standin.StoreStandInServer;
import unnamed.AppSettings;

/**
 * Test setup: the sample books of src/test/resources/server/books (make_books.py) given to the stand-in store, and a
 * device that can download them.
 */
final class StoreSamples {

	private StoreSamples() {
	}

	/**
	 * The device's id and free space, which Robolectric's device lacks (the id the sign-in registered), and the
	 * walkthrough's agreement that the app's first start took.
	 */
	static void device(Context context, String userId) {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + userId);
		ShadowStatFs.registerStats(context.getExternalFilesDir(null), 1000, 1000, 1000);
		ShadowStatFs.registerStats(context.getFilesDir(), 1000, 1000, 1000);
		AppSettings settings = AppSettings.getInstance(context);
		settings.agreementDate = "2026/01/01 00:00:00";
		settings.save();
	}

	/** Puts a book of that format on sale, with its cover and the files of a test resource (a folder's files, or one file). */
	static void sell(StoreStandInServer store, String bookId, String format, String resource) throws Exception {
		File from = new File(StoreSamples.class.getResource(resource).toURI());
		File[] files = from.isDirectory() ? from.listFiles() : new File[]{from};
		java.util.Arrays.sort(files);
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		StoreStandInServer.Book book = store.addBook(bookId, format + " sample", "S-" + bookId, "<book><bookId>" + bookId
				+ "</bookId><bookTitle>" + format + " sample</bookTitle><seriesId>S-" + bookId + "</seriesId><format>" + format
				+ "</format>" + (format.equals("BOOK") ? "<variant>B</variant>" : "")
				+ "<contentsModifiedDate>2026/01/01 00:00:00</contentsModifiedDate><dataSetSize>" + size + "</dataSetSize>"
				+ "<image><imageSize>324</imageSize><imagePath>" + StoreStandInServer.BASE + "/book/thumbnail/" + bookId + "</imagePath></image></book>");
		book.thumbnail = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
		for (File file : files) {
			book.files.put(file.getName(), Files.readAllBytes(file.toPath()));
		}
	}
}
