/*
 * Animator update listener that, on each frame, derives a corner radius between a start and an end
 * radius from the animation's progress. It passes that radius, together with one fixed bounds
 * rectangle, to the ClippableRoundedCornerLayout reached through the helper. The listener keeps no
 * state of its own beyond the four values given at construction.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.google.android.material.internal.ClippableRoundedCornerLayout;

public final class ClipBoundsAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final com.google.android.material.search.e helper;
    public final float startRadius;
    public final float endRadius;
    /**
     * The same Rect object is read on every frame, so changes to its coordinates made elsewhere
     * show up on the next update.
     */
    public final Rect bounds;

    public ClipBoundsAnimatorListener(com.google.android.material.search.e helper, float startRadius, float endRadius, Rect bounds) {
        this.helper = helper;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        this.bounds = bounds;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animated fraction has already gone through the animator's interpolator, so the
        // radius follows the animation's easing rather than raw elapsed time.
        float animatedFraction = valueAnimator.getAnimatedFraction();
        float radius = LerpUtils.lerp(startRadius, this.endRadius, animatedFraction);
        ClippableRoundedCornerLayout layout = this.helper.c;
        Rect rect = this.bounds;
        layout.a(rect.left, rect.top, rect.right, rect.bottom, radius);
    }
}
