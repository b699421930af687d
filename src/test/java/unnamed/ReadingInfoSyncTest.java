/*
 * Runs the reading-information download against a StoreStandInServer instance, then reads
 * BOOK_READ_TBL directly. Each test seeds the server with an account, a device with its app
 * password, a granted book and a reading-info XML entry. It copies the user and app password into
 * AppSettings and calls sync, which builds the request from those settings and waits on
 * BookInfoDownloadTask. The first test expects the store's values in the table and a saved sync
 * date; the second expects a local row with a later update time to survive.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.seldevex.eps.ebook_app.android.R;
import standin.StoreStandInServer;

/** Job 2: the bookshelf's reading information comes from the store into BOOK_READ_TBL, and the sync date is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadingInfoSyncTest {

	@Test
	public void syncsTheReadingPositionOfABoughtBook() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StoreStandInServer.start();
		StoreStandInServer.Account account = store.addAccount("reader20", "secret");
		account.devices.put("DEV20", "APPPW20");
		store.addBook("B020", "Book twenty", "S20", "<book/>");
		store.grant("reader20", "B020");
		// The offset, percentPos, finishedStatus and updateDate here are what the assertions look
		// for in OFFSET, PERCENT_POS, FINISHED_READING_FLAG and UPDATE_DATE.
		account.readingInfo.put("B020", "<syncInfoList type=\"1\"><offset>120</offset><percentPos>40</percentPos><finishedStatus>1</finishedStatus>"
				+ "<inputDate>2026/12/01 09:00:00</inputDate><updateDate>2026/12/01 10:00:00</updateDate>"
				+ "<contentsType>1</contentsType><deviceType>2</deviceType></syncInfoList>");

		AppSettings settings = AppSettings.getInstance(app);
		// sync reads userId and appPassword from this singleton, so they must match the account
		// and device registered on the server.
		settings.userId = "reader20";
		settings.appPassword = "APPPW20";
		SQLiteDatabase db = BookDatabaseHelper.getInstance(app).getWritableDatabase();
		SettingsSnapshot state = new SettingsSnapshot();
		state.userId = "reader20";
		new ReadingStateTable(db, 3).insertUserState(state);

		BaseDownloadTask.TaskState done = sync(app, "DEV20");

		assertEquals(0, done.priority);
		// progress is 1 here, where the store's row is taken, and 0 in keepsANewerLocalPosition,
		// where it is not.
		assertEquals(1, done.progress);
		try (Cursor c = db.rawQuery("SELECT OFFSET, PERCENT_POS, FINISHED_READING_FLAG, UPDATE_DATE FROM BOOK_READ_TBL WHERE USER_ID=? AND BOOK_ID=?",
				new String[]{"reader20", "B020"})) {
			assertTrue(c.moveToFirst());
			assertEquals("120", c.getString(0));
			assertEquals("40", c.getString(1));
			assertEquals(1, c.getInt(2));
			assertEquals("2026/12/01 10:00:00", c.getString(3));
		}
		// After a successful run, the settings must hold a non-blank list sync date.
		assertFalse(StringUtils.isBlank(BookUtil.getSettings(app).readingInfoListSyncDate));
	}
	/** A position read on this device after the store's copy was written stays; the store's older one isn't taken. */
	@Test
	public void keepsANewerLocalPosition() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StoreStandInServer.start();
		StoreStandInServer.Account account = store.addAccount("reader21", "secret");
		account.devices.put("DEV21", "APPPW21");
		store.addBook("B021", "Book twenty-one", "S21", "<book/>");
		store.grant("reader21", "B021");
		// This updateDate is earlier than the local row's, so the store's offset 10 must not
		// replace the local 300.
		account.readingInfo.put("B021", "<syncInfoList type=\"1\"><offset>10</offset><percentPos>5</percentPos><finishedStatus>0</finishedStatus>"
				+ "<updateDate>2026/11/01 10:00:00</updateDate></syncInfoList>");
		AppSettings settings = AppSettings.getInstance(app);
		settings.userId = "reader21";
		settings.appPassword = "APPPW21";
		SQLiteDatabase db = BookDatabaseHelper.getInstance(app).getWritableDatabase();
		LabeledCount local = new LabeledCount();
		local.userId = "reader21";
		local.bookId = "B021";
		// label ends up in the OFFSET column, as the later check for 300 shows.
		local.label = "300";
		local.updateDate = "2026/12/10 08:00:00";
		new BookReadDao(db, 0).insert(local);

		BaseDownloadTask.TaskState done = sync(app, "DEV21");

		assertEquals(0, done.priority);
		assertEquals(0, done.progress);
		try (Cursor c = db.rawQuery("SELECT OFFSET, UPDATE_DATE FROM BOOK_READ_TBL WHERE USER_ID=? AND BOOK_ID=?", new String[]{"reader21", "B021"})) {
			assertTrue(c.moveToFirst());
			assertEquals("300", c.getString(0));
			assertEquals("2026/12/10 08:00:00", c.getString(1));
		}
	}

	private static BaseDownloadTask.TaskState sync(Application app, String deviceId) throws Exception {
		AppSettings settings = AppSettings.getInstance(app);
		ReadingInfoRequest request = new ReadingInfoRequest();
		request.url = app.getString(R.string.h_url_reading_info);
		request.userId = settings.userId;
		request.deviceId = deviceId;
		request.appPassword = settings.appPassword;
		// A one-element array lets the anonymous listener, which can capture only effectively
		// final locals, hand back the finished state.
		BaseDownloadTask.TaskState[] done = new BaseDownloadTask.TaskState[1];
		BookInfoDownloadTask task = new BookInfoDownloadTask(app, new BaseDownloadTask.DownloadListener() {
			@Override public void onFinish(BaseDownloadTask.TaskState s) { done[0] = s; }
			@Override public void onStart(BaseDownloadTask.Progress progress) { }
		});
		task.execute(request);
		// Blocks for up to 20 seconds on the background work. The main looper is then idled so a
		// finish callback queued there runs before done[0] is read.
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return done[0];
	}
}
