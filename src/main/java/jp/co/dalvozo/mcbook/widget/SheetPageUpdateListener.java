/*
 * Page update listener for the popup sheet. It makes the sheet visible the first time pages are
 * reported updated, and later calls leave it as it is.
 */
package jp.co.dalvozo.mcbook.widget;

import android.view.View;

import jp.co.dalvozo.mcbook.sheet.SheetView;

public final class SheetPageUpdateListener implements SheetView.PageUpdateListener {
	public SheetPageUpdateListener(FloatWindowController controller) {}

	@Override
	public final void onPageUpdateStart() {}
	@Override
	public final void onPageUpdated(SheetView view, int sectionIndex, int startPageNo, int endPageNo) {
		if(view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}
}
