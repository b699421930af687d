package listeners;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * "Yes" on deleting both bookmarks of a spread: the viewer's handler deletes them (message 4102).
 */
public final class BookmarkDeleteConfirmListener implements DialogInterface.OnClickListener {
	public final Handler handler;

	public BookmarkDeleteConfirmListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendEmptyMessage(4102);
	}
}
