/*
 * Toggles vertical page turning on the panel's checked view, whichever view was clicked. It then
 * logs the new state, stores it in the view settings and the sheet params, redraws the sheet and
 * finally updates whether page turning is enabled.
 */
package jp.co.dalvozo.mcbook.widget;

import android.view.View;
import android.widget.CheckedTextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mcbook.AppSession;

import unnamed.SheetParams;

public final class VerticalTurningClickListener implements View.OnClickListener
{
	public final BottomSettingView settingView;

	public VerticalTurningClickListener(BottomSettingView settingView)
	{
		this.settingView = settingView;
	}

	@Override
	public final void onClick(View v)
	{
		View vipub_vertical = settingView.pageTurningPanel.findViewById(R.id.mor_setting_display_page_turning_vertical);
		// If the panel lacks that view, or the view is not a CheckedTextView, the click does
		// nothing.
		if (vipub_vertical instanceof CheckedTextView) {

			CheckedTextView checkedText = (CheckedTextView)vipub_vertical;
			checkedText.toggle();
            if(checkedText.isChecked()) {
                AppSession.INSTANCE.syncState.logContentSelected(settingView.activity.getString(R.string.mor_fa_content_setting_vertical_page_turning), settingView.activity.getString(R.string.mor_fa_id_vertical_page_turning_on));
            }else {
                AppSession.INSTANCE.syncState.logContentSelected(settingView.activity.getString(R.string.mor_fa_content_setting_vertical_page_turning), settingView.activity.getString(R.string.mor_fa_id_vertical_page_turning_off));
            }
			settingView.viewSettings.verticalPageTurning = checkedText.isChecked();
			SheetParams params = settingView.sheet.getParams();
			params.verticalPageTurning = checkedText.isChecked();
			((SheetView)settingView.sheet).setParamsAndRedraw(params);
			// Runs last, after both copies of the flag hold the new value.
			settingView.updatePageTurningEnabled();
		}
	}
}
