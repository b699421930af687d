/*
 * Forwards animator start and end to the held object: onAnimationStart calls its a() and
 * onAnimationEnd calls its b(). Every other AnimatorListenerAdapter callback stays a no-op.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CircularRevealListener extends AnimatorListenerAdapter {
    public final com.google.android.material.circularreveal.c revealView;

    public CircularRevealListener(com.google.android.material.circularreveal.c revealView) {
        this.revealView = revealView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        revealView.b();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        revealView.a();
    }
}
