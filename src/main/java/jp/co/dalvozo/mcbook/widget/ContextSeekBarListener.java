/*
 * Seek bar listener that passes progress the user sets to MainActivity.applyBrightness. Changes
 * set from code are ignored, and so is a host context that is not a MainActivity.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.widget.SeekBar;

import jp.co.dalvozo.mcbook.MainActivity;

public final class ContextSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final BottomSettingView settingView;

	public ContextSeekBarListener(BottomSettingView settingView) {
		this.settingView = settingView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
		// Skipping changes made in code means setting the bar's position does not apply brightness
		// again.
		if(isFromUser) {
			Context activity = settingView.getContext();
			if(activity instanceof MainActivity) {
				((MainActivity)activity).applyBrightness(progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
