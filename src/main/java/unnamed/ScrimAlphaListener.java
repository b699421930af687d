/*
 * On each animation frame, passes the animated value to the collapsing toolbar as its scrim alpha;
 * the animator must produce Integer values, or the cast fails.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class ScrimAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    public final CollapsingToolbarLayout toolbar;

    public ScrimAlphaListener(CollapsingToolbarLayout toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator animator) {
        int intValue = (Integer) animator.getAnimatedValue();
        this.toolbar.setScrimAlpha(intValue);
    }
}
