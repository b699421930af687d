package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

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
}
