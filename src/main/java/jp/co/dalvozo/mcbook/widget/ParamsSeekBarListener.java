/*
 * Seek bar listener that sets the line feed to progress plus 15, kept within 15..19, and writes it
 * into the sheet's params with a redraw when the user moves the bar.
 */
package jp.co.dalvozo.mcbook.widget;

import android.widget.SeekBar;

import jp.co.dalvozo.mcbook.sheet.SheetView;

import unnamed.SheetParams;

public final class ParamsSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	public final BottomSettingView settingView;

	public ParamsSeekBarListener(BottomSettingView settingView) {
		this.settingView = settingView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
		int lineFeed = progress + 15;
		if(isFromUser) {
			SheetParams p = settingView.sheet.getParams();
			// A value equal to the current line feed causes no redraw; progress 2 gives 17.
			if(p.lineFeed != lineFeed) {
				if(lineFeed < 15) {
					lineFeed = 15;
				} else if(lineFeed > 19) {
					lineFeed = 19;
				}

				p.lineFeed = lineFeed;
				((SheetView)settingView.sheet).setParamsAndRedraw(p);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
