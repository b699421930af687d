/*
 * Clickable span that opens HelpActivity from the given activity, copying every extra of that
 * activity's own intent, and starts it for a result with request code 20.
 */
package listeners;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import jp.co.seldevex.dnpiv.activity.HelpActivity;

/**
 * The link in the "can't display (memory)" message: opens the help screen.
 */
public final class MemoryHelpLinkSpan extends ClickableSpan {
	public final Activity activity;

	public MemoryHelpLinkSpan(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View widget) {
		Intent intent = new Intent(activity, HelpActivity.class);
		intent.putExtras(activity.getIntent());
		activity.startActivityForResult(intent, 20);
	}
}
