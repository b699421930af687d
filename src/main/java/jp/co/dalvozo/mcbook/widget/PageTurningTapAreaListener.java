/*
 * Click handler for the option to move forward by tapping the left and right areas. It toggles
 * that check item, stores the result in moveForwardByTap and logs an on or off selection event
 * through AppSession's sync state.
 */
package jp.co.dalvozo.mcbook.widget;

import android.view.View;
import android.widget.CheckedTextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.AppSession;

public final class PageTurningTapAreaListener implements View.OnClickListener {
	public final BottomSettingView settingView;

	public PageTurningTapAreaListener(BottomSettingView settingView) {
		this.settingView = settingView;
	}

	@Override
	public final void onClick(View view) {
		// The clicked view is replaced by the item looked up in the page-turning panel, so any
		// click routed here toggles that same item; if the lookup does not find a CheckedTextView,
		// nothing happens.
		view = settingView.pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_move_forward_by_left_and_right_tap_area);
		if(view instanceof CheckedTextView) {
			CheckedTextView checkedView = (CheckedTextView)view;
			checkedView.toggle();
			settingView.settings.moveForwardByTap = checkedView.isChecked();

			// Both branches log the same content name; only the log id differs with the new state.
			if(checkedView.isChecked()) {
				String contentname = settingView.activity.getString(R.string.mor_fa_content_setting_page_turning_forward_by_left_and_right_tap_area);
				String logid =  settingView.activity.getString(R.string.mor_fa_id_page_turning_forward_by_left_and_right_tap_area_on);
				AppSession.INSTANCE.syncState.logContentSelected(contentname, logid);
			} else {
				String contentname = settingView.activity.getString(R.string.mor_fa_content_setting_page_turning_forward_by_left_and_right_tap_area);
				String logid =  settingView.activity.getString(R.string.mor_fa_id_page_turning_forward_by_left_and_right_tap_area_off);
				AppSession.INSTANCE.syncState.logContentSelected(contentname, logid);
			}
		}
	}
}
