/*
 * Runnable that lays out the dictionary popup again through layoutPopup when it runs.
 */
package jp.co.dalvozo.mcbook.widget;

public final class DictionaryHideRunnable implements Runnable {

	public final DictionaryPopupView view;

	public DictionaryHideRunnable(DictionaryPopupView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.layoutPopup();
	}
}
