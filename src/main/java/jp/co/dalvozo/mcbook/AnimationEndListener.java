/*
 * Removes the splash image from the root layout once its animation finishes, then drops the
 * activity's reference and clears splashShown; start and repeat events are ignored.
 */
package jp.co.dalvozo.mcbook;

import android.view.animation.Animation;
import android.widget.FrameLayout;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class AnimationEndListener implements Animation.AnimationListener {
    public final MainActivity activity;

    public AnimationEndListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ((FrameLayout) this.activity.findViewById(R.id.mor_root_layout)).removeView(this.activity.splashImage);
        this.activity.splashImage = null;
        this.activity.splashShown = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
