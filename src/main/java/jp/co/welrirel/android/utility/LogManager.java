package jp.co.welrirel.android.utility;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * Trace logger of the XMDF viewer: push() opens a named scope, pop() closes it, and log(), debug()
 * and error() write under the innermost open scope.
 */
public class LogManager {

	private static final String TAG = "XmdfViewer";

	private static final ThreadLocal<ArrayDeque<String>> scopes = new ThreadLocal<ArrayDeque<String>>() {
		@Override
		protected ArrayDeque<String> initialValue() {
			return new ArrayDeque<String>();
		}
	};

	private LogManager() {
	}

	private static String scope() {
		String name = scopes.get().peek();
		return (name == null) ? "" : name + ": ";
	}

	public static void push(String name) {
		scopes.get().push(name);
		Log.v(TAG, "> " + name);
	}

	public static void pop() {
		ArrayDeque<String> stack = scopes.get();
		if (!stack.isEmpty()) {
			Log.v(TAG, "< " + stack.pop());
		}
	}

	public static void log(String message) {
		Log.v(TAG, scope() + message);
	}

	public static void debug(String message) {
		Log.d(TAG, scope() + message);
	}

	public static void error(String message) {
		Log.e(TAG, scope() + message);
	}
}
