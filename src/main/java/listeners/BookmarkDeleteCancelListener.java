package listeners;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * "No" on deleting both bookmarks of a spread: nothing is deleted.
 */
public final class BookmarkDeleteCancelListener implements DialogInterface.OnClickListener {
	public final Handler handler;

	public BookmarkDeleteCancelListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
