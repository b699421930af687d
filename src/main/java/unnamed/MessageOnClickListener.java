/*
 * Whichever dialog button is pressed, sends message 4096 to the given handler, the code
 * BookmarkHandler treats as delete; a null handler does nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Handler;

public final class MessageOnClickListener implements DialogInterface.OnClickListener {
	public final Handler handler;

	public MessageOnClickListener(Handler handler) {
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (handler != null) {
			handler.sendEmptyMessage(4096);
		}
	}
}
