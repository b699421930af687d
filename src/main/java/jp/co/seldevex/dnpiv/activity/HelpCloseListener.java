/*
 * Ends the viewer when the error dialog's close button is pressed, whichever dialog or button
 * index the click reports.
 */
package jp.co.seldevex.dnpiv.activity;

import android.content.DialogInterface;

/**
 * "Close" on an error that ends the viewer.
 */
public final class HelpCloseListener implements DialogInterface.OnClickListener {
	public final PageViewActivity activity;

	public HelpCloseListener(PageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finishViewer();
	}
}
