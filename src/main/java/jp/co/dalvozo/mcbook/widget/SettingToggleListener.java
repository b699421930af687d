package jp.co.dalvozo.mcbook.widget;

import android.view.View;
import android.widget.CheckedTextView;

public final class SettingToggleListener implements View.OnClickListener
{
	public final BottomSettingView settingView;

	public SettingToggleListener(BottomSettingView settingView)
	{
		this.settingView = settingView;
	}

	@Override
	public final void onClick(View v)
	{
		// Clicks on other view types are ignored. The toggled state is stored as volumeKeyControl.
		if (v instanceof CheckedTextView) {
			CheckedTextView Text = (CheckedTextView)v;
			Text.toggle();
			settingView.settings.volumeKeyControl = Text.isChecked();
		}
	}
}
