/*
 * Forwards the end of an animator to its AnimatedDrawable: it first lets the drawable run its own
 * end handling, then, unless the drawable is marked cancelled, notifies each registered
 * Animatable2Compat callback with the drawable.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import java.util.ArrayList;
import java.util.Iterator;

public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final AnimatedDrawable owner;

    public AnimatorEndListener(AnimatedDrawable animatedDrawable) {
        this.owner = animatedDrawable;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Runs before the callbacks, so they observe the drawable after its own end handling.
        AnimatedDrawable.handleAnimationEnd(this.owner);
        AnimatedDrawable animatedDrawable = this.owner;
        ArrayList arrayList = animatedDrawable.animationCallbacks;
        // No callback is notified when the list was never created or the drawable is marked
        // cancelled.
        if (arrayList != null && !animatedDrawable.isCancelled) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ((Animatable2Compat.AnimationCallback) it.next()).onAnimationEnd(animatedDrawable);
            }
        }
    }
}
