package jp.co.seldevex.dnpiv.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "Help" on an error that ends the viewer: opens the help page, and the viewer closes.
 */
public final class HelpOpenListener implements DialogInterface.OnClickListener {
	public final PageViewActivity activity;

	public HelpOpenListener(PageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, HelpActivity.class);
		intent.putExtras(activity.getIntent());
		activity.startActivity(intent);
		activity.finishViewer();
	}
}
