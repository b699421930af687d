package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * The "No" button of a yes/no dialog: sends message 4097, which the screens leave unhandled, so
 * the dialog only closes. A null handler makes clicks do nothing.
 */
public final class NegativeClickListener implements DialogInterface.OnClickListener {
	public final Handler handler;

	public NegativeClickListener(Handler handler) {
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (handler != null) {
			handler.sendEmptyMessage(4097);
		}
	}
}
