/*
 * Click handler that toggles a CheckedTextView and stores its new checked state in the settings'
 * showNodo flag; clicks on any other type of view are ignored.
 */
package jp.co.dalvozo.mcbook.widget;

import android.view.View;
import android.widget.CheckedTextView;

public final class ToggleCheckListener implements View.OnClickListener {
	public final BottomSettingView settingView;

	public ToggleCheckListener(BottomSettingView settingView) {
		this.settingView = settingView;
	}

	@Override
	public final void onClick(View view) {
		if(view instanceof CheckedTextView) {
			CheckedTextView checkedView = (CheckedTextView)view;
			checkedView.toggle();
			settingView.settings.showNodo = checkedView.isChecked();
		}
	}
}
