/*
 * Click handler for the auto-rotation check item. It toggles the CheckedTextView, stores the new
 * state in the settings' autoRotation flag and applies the change to the activity's orientation at
 * once.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckedTextView;

import unnamed.DeviceUtils;

public final class OrientationToggleListener implements View.OnClickListener {
	public final BottomSettingView settingView;

	public OrientationToggleListener(BottomSettingView settingView) {
		this.settingView = settingView;
	}

	@Override
	public final void onClick(View view) {
		// Clicks from any view that is not a CheckedTextView are ignored, so neither the setting
		// nor the orientation changes.
		if(view instanceof CheckedTextView) {
			CheckedTextView checkedView = (CheckedTextView)view;
			checkedView.toggle();
			settingView.settings.autoRotation = checkedView.isChecked();
			// Turning auto-rotate on releases any orientation request. Turning it off hands the
			// lock to DeviceUtils.lockScreenOrientation.
			if(settingView.settings.autoRotation) {
				settingView.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				DeviceUtils.lockScreenOrientation(settingView.activity);
			}
		}
	}
}
