/*
 * Click handler that lowers the sheet's character size by one step. It takes the modified params,
 * subtracts one from the nearest size index, redraws the sheet with them and moves the panel's
 * font size controls to that index.
 */
package jp.co.dalvozo.mcbook.widget;

import android.view.View;

import jp.co.dalvozo.mcbook.sheet.SheetView;

import unnamed.SheetParams;

public final class DecrementClickListener implements View.OnClickListener {

	public final BottomSettingView settingView;

	public DecrementClickListener(BottomSettingView settingView) {
		this.settingView = settingView;
	}

	@Override
	public final void onClick(View view) {
		SheetParams updated = settingView.sheet.getModifiedParams();
		int index = updated.nearestSizeIndex() - 1;
		updated.setCharacterSizeIndex(index);
		((SheetView)settingView.sheet).setParamsAndRedraw(updated);
		settingView.updateFontSizeControls(index);
	}
}
