/*
 * Animation listener that removes a given child from the setting view once the child's animation
 * ends.
 */
package jp.co.dalvozo.mcbook.widget;

import android.view.View;
import android.view.animation.Animation;

public final class RemoveViewOnAnimationEnd implements Animation.AnimationListener {
	public final BottomSettingView settingView;
	public final View view;

	public RemoveViewOnAnimationEnd(BottomSettingView settingView, View view) {
		this.settingView = settingView;
		this.view = view;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Removal is posted instead of run inside the animation callback, which is called while
		// drawing. It happens only if the view still has a parent, so a view already removed is
		// left alone.
		settingView.post(new Runnable() {
			@Override
			public void run() {
				if(view != null && view.getParent() != null) {
					settingView.removeView(view);
				}
			}
		});
	}@Override
	public final void onAnimationRepeat(Animation animation) {}@Override
	public final void onAnimationStart(Animation animation) {}
}
