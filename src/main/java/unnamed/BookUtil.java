package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;

/** Book figures as the shelf shows them. */
public final class BookUtil {

	private BookUtil() {
	}

	/**
	 * A byte count in the largest unit that keeps it at 1 or more, with one decimal above bytes:
	 * 512 gives "512B", 1536 gives "1.5KB", 3 * 1024 * 1024 gives "3.0MB".
	 */
	public static String formatSize(long bytes) {
		String[] units = {"KB", "MB", "GB"};
		if (bytes < 1024) {
			return bytes + "B";
		}
		double value = bytes;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", value, units[unit]);
	}

	public static String formatFileSize(long bytes) {
		return formatSize(bytes);
	}

	/** The signed-in user's row of USER_STATE_TBL (the sync dates), or null when there is none or it can't be read. */
	public static SettingsSnapshot getSettings(Context context) {
		try {
			SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getReadableDatabase();
			return new ReadingStateTable(db, 3).findUserState(AppSettings.getInstance(context).userId);
		} catch (Throwable e) {
			return null;
		}
	}

	/** Stores the date of the last reading-info sync in the signed-in user's USER_STATE_TBL row. */
	public static void updateSyncDate(Context context, String syncDate) {
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		new ReadingStateTable(db, 3).updateReadingInfoListSyncDate(AppSettings.getInstance(context).userId, syncDate);
	}

	/**
	 * Makes the next book-list sync of the signed-in user a full one: its stored resume page and
	 * date window go back to page 1 with no dates. Failures are logged and leave the state as is.
	 */
	public static void prepareSync(Context context) {
		SQLiteDatabase db = null;
		try {
			db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
			DatabaseUtils.beginTransaction(db);
			ReadingStateTable table = new ReadingStateTable(db, 3);
			SettingsSnapshot state = table.findUserState(AppSettings.getInstance(context).userId);
			if (state != null) {
				state.booksSyncStartDate = "";
				state.booksSyncFinishDate = "";
				state.booklistDownloadRequestPage = 1;
				table.updateUserState(state);
			}
			DatabaseUtils.setTransactionSuccessful(db);
		} catch (Throwable e) {
			ErrorLogger.log(e, -1875901435);
		} finally {
			DatabaseUtils.endTransaction(db);
		}
	}

	/** after a login: the shelf of the signed-in user is fetched whole at the next sync */
	public static void refreshLocalBooks(Context context) {
		prepareSync(context);
	}

	/**
	 * Withdraws the signed-in member from the store and then clears the account on this device.
	 * A positive server code is thrown offset into the API error range, like the app's removal.
	 */
	public static void ensureReady(Context context) throws DataAccessException {
		int networkError = DeviceUtils.getNetworkError(context);
		if (networkError != 0) {
			throw new DataAccessException(networkError);
		}
		AppSettings settings = AppSettings.getInstance(context);
		ArrayList<QueryParam> params = new ArrayList<>();
		params.add(new QueryParam("userId", settings.userId, true));
		params.add(new QueryParam("deviceId", settings.getDeviceId(), true));
		params.add(new QueryParam("deviceType", context.getString(R.string.h_device_type), true));
		params.add(new QueryParam("appPassword", settings.appPassword, true));
		params.add(new QueryParam("appId", context.getString(R.string.h_app_id), true));
		UrlFetcher fetcher = HttpClientFactory.create();
		fetcher.post = true;
		String response;
		try {
			response = fetcher.execute(context.getString(R.string.h_url_member_withdraw), DeviceUtils.getUserAgent(context), params);
		} finally {
			fetcher.disconnect();
		}
		Element root = XmlUtils.parseDocumentElement(response);
		if (root == null) {
			throw new DataAccessException(-1873804799);
		}
		String code = XmlUtils.getElementText(root, "code");
		if (StringUtils.isBlank(code)) {
			throw new DataAccessException(-1873804798);
		}
		int result = StringUtils.parseHexOrMinusOne(code);
		if (result != 0) {
			throw new DataAccessException(result > 0 ? result - 2147475456 : -2147475456);
		}
		int clearResult = settings.clearAccount();
		if (clearResult != 0) {
			throw new DataAccessException(clearResult);
		}
	}
}
