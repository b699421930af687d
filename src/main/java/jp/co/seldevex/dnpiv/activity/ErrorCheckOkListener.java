package jp.co.seldevex.dnpiv.activity;

import android.content.DialogInterface;

/**
 * OK on the content check's result. An exit held back while the dialog was up (dialogPendingCode
 * 65535) now happens, with the held result.
 */
public final class ErrorCheckOkListener implements DialogInterface.OnClickListener {
	public final PageViewActivity activity;

	public ErrorCheckOkListener(PageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.alertDialog = null;
		if (activity.dialogPendingCode == 65535) {
			activity.dialogPendingCode = 0;
			activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(65535, activity.pendingResultCode, 0,
					activity.pendingIntent));
		}
	}
}
