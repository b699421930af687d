package jp.co.seldevex.dnpiv.activity;

import android.content.DialogInterface;

/**
 * OK on an error that stops the book from opening: the viewer closes.
 */
public final class SimpleErrorOkListener implements DialogInterface.OnClickListener {
	public final PageViewActivity activity;

	public SimpleErrorOkListener(PageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finishViewer();
	}
}
