/*
 * Seek bar listener for the tap area ratio. Progress the user sets is raised by 10, kept within
 * 10..40 and stored in the view settings, and the tap-area overlay redraws. While the user drags,
 * the overlay is shown and, under some layouts, the setting panel fades to 0.6 alpha. On release
 * the overlay hides and the panel fades back.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;

import jp.co.dalvozo.mcbook.sheet.SheetTapAreaRatioView;

import unnamed.SearchUrlTemplates;

public final class TapAreaRatioSeekListener implements SeekBar.OnSeekBarChangeListener {
	public final BottomSettingView settingView;

	public TapAreaRatioSeekListener(BottomSettingView settingView) {
		this.settingView = settingView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
		if(isFromUser) {
			// シークバーの値を10～40の範囲に収める
			SearchUrlTemplates viewSettings = settingView.viewSettings;
			// Progress 0..30 maps to a ratio of 10..40; progress 15 stores 25.
			progress += 10;
			if(progress < 10) {
				viewSettings.tapAreaRatio = 10;
			} else if(progress > 40) {
				viewSettings.tapAreaRatio = 40;
			} else {
				viewSettings.tapAreaRatio = progress;
			}
			if(settingView.displayHelper != null) {
				((SheetTapAreaRatioView)settingView.displayHelper).postInvalidate();
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		if(settingView.displayHelper != null) {
			((SheetTapAreaRatioView)settingView.displayHelper).setVisibility(View.VISIBLE);
			// The panel fades to 0.6 alpha only in horizontal text turned vertically (top and bottom tap bands), in landscape,
			// or in multi-window mode.
			boolean animate = settingView.viewSettings.direction == 0 && settingView.viewSettings.verticalPageTurning
					|| settingView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// Multi-window mode is checked only when the other conditions are false. Where
			// isInMultiWindowMode does not exist, the NoSuchMethodError is caught and animate
			// stays false.
			if(!animate) {
				try {
					animate = settingView.activity.isInMultiWindowMode();
				} catch(NoSuchMethodError e) {
					// マルチウィンドウAPIがない場合は非対応として扱う
				}
			}
			if(animate) {
				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.6f);
				anim.setDuration(200);
				// Fill-after holds the panel at 0.6 alpha after the 200 ms fade, so it does not
				// snap back.
				anim.setFillAfter(true);
				settingView.startAnimation(anim);
			}
		}
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if(settingView.displayHelper != null) {
			((SheetTapAreaRatioView)settingView.displayHelper).setVisibility(View.INVISIBLE);
			// The same condition as on start, so the fade back to full alpha matches the earlier
			// fade-out, provided the settings and configuration did not change in between.
			boolean animate = settingView.viewSettings.direction == 0 && settingView.viewSettings.verticalPageTurning
					|| settingView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			if(!animate) {
				try {
					animate = settingView.activity.isInMultiWindowMode();
				} catch(NoSuchMethodError e) {
					// マルチウィンドウAPIがない場合は非対応として扱う
				}
			}
			if(animate) {
				AlphaAnimation anim = new AlphaAnimation(0.6f, 1.0f);
				anim.setDuration(200);
				anim.setFillAfter(true);
				settingView.startAnimation(anim);
			}
		}
	}
}
