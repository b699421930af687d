/*
 * A single animator listener whose start and end behavior is chosen by kind, with target cast to
 * the matching type when a callback fires. Kind 0 fades the snackbar content when the animation
 * starts and calls the bar's c() when it ends. Kind 1 forwards the start to the drawable's
 * registered callbacks. Kind 2 clears the behavior's field i when the animation ends. Any phase
 * that a kind does not handle falls through to the adapter's empty handler.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.util.ArrayList;

public final class TypedAnimatorListener extends AnimatorListenerAdapter {
    // 0: snackbar content fade-out, 1: AnimatedDrawable callbacks, 2: HideBottomViewOnScrollBehavior animation
    public final int kind;
    public final Object target;

    /**
     * Ignores the kind argument and always uses 0, so this constructor suits only the snackbar
     * fade.
     */
    public TypedAnimatorListener(BaseTransientBottomBar bar, int kind) {
        this.kind = 0;
        this.target = bar;
    }

    /**
     * The target's type must match what the kind casts to, or the callback throws
     * ClassCastException.
     */
    public TypedAnimatorListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        // Kind 1 and unknown kinds have no end handling here.
        switch (this.kind) {
            case 0:
                ((BaseTransientBottomBar) this.target).c();
                break;
            case 2:
                ((HideBottomViewOnScrollBehavior) this.target).i = null;
                break;
            default:
                super.onAnimationEnd(animation);
        }
    }


    @Override
    public void onAnimationStart(Animator animation) {

        switch (this.kind) {
            case 0:
                // Fades view a, and view b only while it is visible, from fully opaque to
                // transparent with no delay, using the bar's duration b and the layout's
                // interpolator c.
                BaseTransientBottomBar baseTransientBottomBar = (BaseTransientBottomBar) this.target;
                SnackbarContentLayout contentLayout = (SnackbarContentLayout) baseTransientBottomBar.j;
                long duration = baseTransientBottomBar.b;
                contentLayout.a.setAlpha(1.0f);
                TimeInterpolator interpolator = contentLayout.c;
                contentLayout.a.animate().alpha(0.0f).setDuration(duration)
                        .setInterpolator(interpolator).setStartDelay(0L).start();
                if (contentLayout.b.getVisibility() == View.VISIBLE) {
                    contentLayout.b.setAlpha(1.0f);
                    contentLayout.b.animate().alpha(0.0f).setDuration(duration)
                            .setInterpolator(interpolator).setStartDelay(0L).start();
                }
                return;

            case 1:
                super.onAnimationStart(animation);
                AnimatedDrawable animatedDrawable = (AnimatedDrawable) this.target;
                ArrayList arrayList = animatedDrawable.animationCallbacks;
                // Callbacks are notified only when a list exists and ignoreCallbacks is false;
                // each one receives the drawable, not the animator.
                if (arrayList != null && !animatedDrawable.ignoreCallbacks) {
                    int size = arrayList.size();
                    for (int i = 0; i < size; i++) {
                        ((Animatable2Compat.AnimationCallback) arrayList.get(i))
                                .onAnimationStart(animatedDrawable);
                    }
                }
                return;

            default:
                super.onAnimationStart(animation);

        }
    }
}
