/*
 * Slides the toolbar out with mor_slide_out_actionbar and hides the support action bar only once
 * that animation ends, so the bar stays shown while it slides.
 */
package jp.co.dalvozo.mcbook;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class HideActionBarRunnable implements Runnable {
	public final MainActivity activity;

	public HideActionBarRunnable(MainActivity that) {
		this.activity = that;
	}

	@Override
	public void run() {
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.mor_slide_out_actionbar);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Looked up when the animation ends rather than in run(); a missing support action
				// bar is skipped.
				ActionBar actionBar = activity.getDelegate().getSupportActionBar();
				if( actionBar != null ) {
					actionBar.hide();
				}
			}
		});
		activity.toolbar.startAnimation(anim);
	}
}
