/*
 * Animation listener for the dictionary popup: when the animation ends, it lays out the popup
 * again and then clears fadingOut, which marks the fade as finished.
 */
package jp.co.dalvozo.mcbook.widget;

import android.view.animation.Animation;

public final class DictionaryAnimationListener implements Animation.AnimationListener {

	public final DictionaryPopupView view;

	public DictionaryAnimationListener(DictionaryPopupView view) {
		this.view = view;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.layoutPopup();
		view.fadingOut = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {}
}
