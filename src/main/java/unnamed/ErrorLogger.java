package unnamed;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Error logging with the app's error codes, and the small throw and list helpers the code calls
 * in place of a throw statement or a list allocation.
 */
public final class ErrorLogger {

	private static final String TAG = "ErrorLogger";

	private ErrorLogger() {
	}

	/** Logs a caught failure under its error code. */
	public static void logError(Throwable e, int errorCode) {
		Log.e(TAG, "error " + Integer.toHexString(errorCode), e);
	}

	public static void log(Throwable e, int errorCode) {
		logError(e, errorCode);
	}

	public static void logErrorWithCode(Throwable e, int errorCode) {
		logError(e, errorCode);
	}

	public static void report(Throwable e, int errorCode) {
		logError(e, errorCode);
	}

	public static void log(String message) {
		Log.w(TAG, message);
	}

	/** Throws IllegalArgumentException with the message. */
	public static void error(String message) {
		throw new IllegalArgumentException(message);
	}

	public static void fail(String message) {
		throw new IllegalArgumentException(message);
	}

	public static void report(String message) {
		throw new IllegalArgumentException(message);
	}

	public static void warn(String message) {
		throw new IllegalArgumentException(message);
	}

	public static void logMessage(String message) {
		throw new IllegalArgumentException(message);
	}

	/**
	 * An empty list sized for the rows of the cursor, with the cursor moved to its first row:
	 * the readers read the current row, then advance, getCount() times.
	 */
	public static <T> ArrayList<T> createList(Cursor cursor) {
		ArrayList<T> list = new ArrayList<>(cursor.getCount());
		cursor.moveToFirst();
		return list;
	}

	public static <T> ArrayList<T> createRowList(Cursor cursor) {
		return createList(cursor);
	}

	public static <T> ArrayList<T> prepareCursorList(Cursor cursor) {
		return createList(cursor);
	}

	public static <T> ArrayList<T> newRowList(Cursor cursor) {
		return createList(cursor);
	}

	/** prefix followed by the number. */
	public static String numbered(int number, String prefix) {
		return prefix + number;
	}

	public static String buildKey(int number, String prefix) {
		return prefix + number;
	}

	/** The element n places from the end of the list (1 = the last). */
	public static Object getFromEnd(int n, List<?> list) {
		return list.get(list.size() - n);
	}

	public static Object fromEnd(int n, List<?> list) {
		return getFromEnd(n, list);
	}

	/** A one-based number turned into a zero-based index; 0 stays 0. */
	public static int decrementNonZero(int value) {
		return value == 0 ? 0 : value - 1;
	}

	public static String concat(Object value, String prefix) {
		return prefix + value;
	}
}
