package listeners;

import android.content.DialogInterface;

/**
 * OK on the "can't display (memory)" dialog: just closes it.
 */
public final class FailedDisplayOkListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
