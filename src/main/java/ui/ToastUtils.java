package ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast; length 1 is long, anything else short.
 */
public final class ToastUtils {
	private ToastUtils() {
	}

	public static void show(Context context, int length, String message) {
		Toast.makeText(context, message, length == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
