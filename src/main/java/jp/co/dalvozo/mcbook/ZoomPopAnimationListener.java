/*
 * When the animation it listens to ends, removes the activity's separation image view from its
 * parent, clears that reference and shows the mor_zoom_mode_end_pop toast.
 */
package jp.co.dalvozo.mcbook;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class ZoomPopAnimationListener implements Animation.AnimationListener {
	public final MainActivity activity;

	public ZoomPopAnimationListener(MainActivity that) {
		this.activity = that;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// 何もしない
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		View separationImage = activity.separationImageView;
		if( separationImage != null ) {
			ViewParent parent = separationImage.getParent();
			// Removal is skipped when the parent is not a ViewGroup, but the field is still set to
			// null.
			if( parent instanceof ViewGroup ) {
				((ViewGroup)parent).removeView(activity.separationImageView);
			}
			activity.separationImageView = null;
		}

		activity.showToast(activity.getString(R.string.mor_zoom_mode_end_pop), Integer.valueOf(51));
	}
}
