/*
 * Click handler for the status bar check item. It toggles the CheckedTextView, stores the state in
 * showStatusBar and logs an on or off content selection event through AppSession's sync state.
 */
package jp.co.dalvozo.mcbook.widget;

import android.view.View;
import android.widget.CheckedTextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.AppSession;

public final class StatusBarToggleListener implements View.OnClickListener {

	public final BottomSettingView settingView;

	public StatusBarToggleListener(BottomSettingView settingView) {
		this.settingView = settingView;
	}

	@Override
	public final void onClick(View view) {
		// Clicks from any view that is not a CheckedTextView are ignored, so nothing is stored or
		// logged.
		if(view instanceof CheckedTextView) {
			CheckedTextView checkedView = (CheckedTextView)view;
			checkedView.toggle();
			settingView.settings.showStatusBar = checkedView.isChecked();

			// Only the log id varies with the new state; the content name is the same in both
			// branches.
			if(checkedView.isChecked()) {
				String contentname = settingView.activity.getString(R.string.mor_fa_content_setting_display_status_bar);
				String logid =  settingView.activity.getString(R.string.mor_fa_id_display_status_bar_on);
				AppSession.INSTANCE.syncState.logContentSelected(contentname, logid);
			} else {
				String contentname = settingView.activity.getString(R.string.mor_fa_content_setting_display_status_bar);
				String logid =  settingView.activity.getString(R.string.mor_fa_id_display_status_bar_off);
				AppSession.INSTANCE.syncState.logContentSelected(contentname, logid);
			}
		}
	}

}
