/*
 * Turns seek bar moves made by the user into the sheet's character feed and redraws the sheet with
 * the new value; changes made by code are ignored.
 */
package jp.co.dalvozo.mcbook.widget;

import android.widget.SeekBar;

import jp.co.dalvozo.mcbook.sheet.SheetView;

import unnamed.SheetParams;

public final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener
{
	public final BottomSettingView settingView;

	public FontSizeSeekListener(BottomSettingView settingView)
	{
		this.settingView = settingView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser) {
			// Progress is offset by 10, so progress 2 gives a feed of 12 and progress 6 gives 16,
			// which the clamp below lowers to 14.
			int characterFeed = progress + 10;
			SheetParams params = settingView.sheet.getParams();
			if (params.characterFeed != characterFeed) {
				// keep the character feed within 10..14
				int clamped = characterFeed;
				if (clamped < 10)
					clamped = 10;
				else if (clamped > 14)
					clamped = 14;
				params.characterFeed = clamped;
				((SheetView)settingView.sheet).setParamsAndRedraw(params);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
