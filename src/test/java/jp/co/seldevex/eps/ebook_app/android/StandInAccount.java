package jp.co.seldevex.eps.ebook_app.android;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.w3c.dom.Element;

import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

import standin.StoreStandInServer;
import unnamed.AppSettings;
import unnamed.BookDatabaseHelper;
import unnamed.HttpClientFactory;
import unnamed.QueryParam;
import unnamed.UrlFetcher;
import unnamed.XmlUtils;

/** Test setup: a fresh install signed in to the stand-in store with an account of its own. */
final class StandInAccount {

	private StandInAccount() {
	}

	/**
	 * Drops the process-wide settings, database, bound download service, open viewer and image loader that an earlier
	 * test left (the loader's stats thread dies when the test's end drops its pending messages).
	 */
	static void freshInstall() throws ReflectiveOperationException {
		java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
		picasso.setAccessible(true);
		picasso.set(null, null);
		AppSettings.initialize();
		Singleton.bookShelfState.isLaunchingViewer = false;
		Singleton.bookShelfState.viewerTask = null;
		BookDatabaseHelper.instance = null;
		DownloadServiceFacade.service = null;
		DownloadServiceFacade.serviceLock = null;
	}

	/** Makes the account on the store and logs this device in with it, the way the login screen does. */
	static StoreStandInServer signIn(Context context, String userId) throws Exception {
		freshInstall();
		StoreStandInServer store = StoreStandInServer.start();
		store.addAccount(userId, "secret");
		ArrayList<QueryParam> params = new ArrayList<>();
		params.add(new QueryParam("userId", userId));
		params.add(new QueryParam("userPasswd", "secret"));
		params.add(new QueryParam("deviceId", "device-" + userId));
		UrlFetcher fetcher = HttpClientFactory.create();
		fetcher.post = true;
		Element root = XmlUtils.getRootElement(fetcher.execute(context.getString(R.string.h_url_app_regist), "", params));
		AppSettings settings = AppSettings.getInstance(context);
		settings.userId = XmlUtils.getChildText(root, "UserId");
		settings.appPassword = XmlUtils.getChildText(root, "AppPasswd");
		settings.deviceId = "device-" + userId;
		settings.memberStatus = 2;
		settings.save();
		return store;
	}

	/**
	 * A fresh install signed in to the store, which sells the books given (each "Book <id>" by Hanako from Home Press,
	 * a comic of 5 bytes in the format given, in a series of its own) and where the account bought them; the shelf the
	 * launcher opens after the login, once its sync has listed them and ended. The device has its id and free space, as a phone has.
	 */
	static LibraryParentActivity syncedShelf(Context context, String userId, String format, String... bookIds) throws Exception {
		return synced(context, userId, format, false, bookIds);
	}

	/** The same, the books the volumes 1, 2... of one series, "Series <userId>" (S-<userId>). */
	static LibraryParentActivity syncedSeries(Context context, String userId, String format, String... bookIds) throws Exception {
		return synced(context, userId, format, true, bookIds);
	}

	private static LibraryParentActivity synced(Context context, String userId, String format, boolean oneSeries, String... bookIds) throws Exception {
		StoreStandInServer store = signIn(context, userId);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + userId);
		ShadowStatFs.registerStats(context.getExternalFilesDir(null), 1000, 1000, 1000);
		int n = 0;
		for (String id : bookIds) {
			n++;
			String series = oneSeries ? userId : id;
			StoreStandInServer.Book book = store.addBook(id, "Book " + id, "S-" + series, "<book><bookId>" + id + "</bookId><userId>" + userId
					+ "</userId><bookTitle>Book " + id + "</bookTitle><seriesId>S-" + series + "</seriesId><seriesName>Series " + series
					+ "</seriesName><indexOfSeries>" + (oneSeries ? n : 1) + "</indexOfSeries><displayAuthors>Hanako</displayAuthors><publisher>Home Press</publisher>"
					+ "<ph2Category>コミック</ph2Category><format>" + format + "</format><purchaseDate>2026/01/0" + n + " 10:00:00</purchaseDate>"
					+ "<dataSetSize>5</dataSetSize><image><imageSize>324</imageSize><imagePath>" + StoreStandInServer.BASE + "/book/thumbnail/" + id
					+ "</imagePath></image></book>");
			book.thumbnail = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
			book.files.put("book.mcc", "Hello".getBytes(StandardCharsets.UTF_8));
			store.grant(userId, id);
		}
		ShelfSyncJobTest.startDownloadService(context);
		Intent intent = new Intent(context, LibraryParentActivity.class).putExtra("EXTRA_SYNC_BOOK_LIST", true);
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class, intent).setup().get();
		AccountJobsTest.idleUntil(() -> shelf.getFragments(true).get(0).getItemList() != null
				&& shelf.getFragments(true).get(0).getItemList().size() == bookIds.length);
		// and the sync has ended (screens offer some actions only while no download task runs)
		AccountJobsTest.idleUntil(() -> synced(context));
		return shelf;
	}

	/**
	 * The shelf's sync has ended: all its targets are done and no task runs. Its targets run one after another, and
	 * the last one starts its task only after a worker thread has read the books, so no task may run in between; a
	 * sync left going runs on into the next test, whose service and looper it shares, and stops or mixes with its sync.
	 */
	static boolean synced(Context context) {
		return ((EBookShelfApplication) context).getSyncTargetSize() == 0 && !DownloadServiceFacade.isCurrentTaskRunning();
	}
}
