package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.StatFs;

import java.io.File;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * Transactions on the app's database, taken and ended through one place so that a database that
 * could not be opened (null) is passed over; and the free-space check before files are written.
 */
public class DatabaseUtils {

	/** Opens the app's database once, so its tables are created or upgraded before the shelf reads them. */
	public static void prepareDatabase(Context context) {
		BookDatabaseHelper.getInstance(context).getWritableDatabase();
	}

	public static void beginTransaction(SQLiteDatabase db) {
		if (db != null) {
			db.beginTransaction();
		}
	}

	/** Marks the open transaction as successful, so that endTransaction commits it. */
	public static void setTransactionSuccessful(SQLiteDatabase db) {
		if (db != null) {
			db.setTransactionSuccessful();
		}
	}

	public static void markSuccessful(SQLiteDatabase db) {
		setTransactionSuccessful(db);
	}

	public static void commit(SQLiteDatabase db) {
		setTransactionSuccessful(db);
	}

	public static void commitTransaction(SQLiteDatabase db) {
		setTransactionSuccessful(db);
	}

	/** Ends the open transaction: commits it when marked successful, else rolls it back. */
	public static void endTransaction(SQLiteDatabase db) {
		if (db != null) {
			db.endTransaction();
		}
	}

	/** Whether the storage of that type has room for the given number of bytes. */
	public static boolean hasFreeSpace(Context context, StorageType storageType, long bytes) {
		File dir = storageType == StorageType.SD_CARD ? context.getExternalFilesDir(null) : context.getFilesDir();
		return dir != null && hasFreeSpace(context, dir.getPath(), bytes);
	}

	/** Whether the storage holding path (or its nearest existing parent) has room for the bytes. */
	public static boolean hasFreeSpace(Context context, String path, long bytes) {
		File dir = new File(path);
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		if (dir == null) {
			return false;
		}
		return new StatFs(dir.getPath()).getAvailableBytes() >= bytes;
	}

	/** message with the error code after it, as the viewer shows failures. */
	public static String buildErrorMessage(Context context, int errorCode, String message) {
		return context.getString(R.string.v_dnpiv_err_code_format, message, errorCode);
	}
}
