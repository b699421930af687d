/*
 * Animation listener for the first-launch view. When the animation ends it hides the view and, if
 * a callback is set, reports completion through onFirstLaunchFinished.
 */
package jp.co.dalvozo.mcbook.widget;

import android.view.View;
import android.view.animation.Animation;

import jp.co.dalvozo.mcbook.MainActivity.MainActivityFirstLaunchListener;

public final class FirstLaunchAnimationListener implements Animation.AnimationListener {

	public final FirstLaunchView contentView;

	public FirstLaunchAnimationListener(FirstLaunchView contentView) {
		this.contentView = contentView;
	}

	@Override
	public final void onAnimationEnd(Animation anim) {
		// The view is hidden before the callback runs, so the callback already sees it invisible.
		contentView.setVisibility(View.INVISIBLE);

		FirstLaunchView.Callback callback = contentView.callback;
		if(callback != null) {
			((MainActivityFirstLaunchListener)callback).onFirstLaunchFinished();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation anim) {}

	@Override
	public final void onAnimationStart(Animation anim) {}

}
