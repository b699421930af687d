/*
 * Listens to a bottom bar's show animation. When it starts, it fades in the content layout's two
 * child views, and when it ends, it calls the bar's d().
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarShowAnimationListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar bar;

    public SnackbarShowAnimationListener(BaseTransientBottomBar baseTransientBottomBar) {
        this.bar = baseTransientBottomBar;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.bar.d();
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        BaseTransientBottomBar bar = this.bar;
        SnackbarContentCallback contentCallback = bar.j;
        int animationDuration = bar.c;
        int fadeDuration = bar.a;
        SnackbarContentLayout layout = (SnackbarContentLayout) contentCallback;
        // Each fade starts after animationDuration minus fadeDuration, so it ends when
        // animationDuration has passed. With 250 and 180, the delay is 70 ms and the fade lasts
        // 180 ms.
        layout.a.setAlpha(0.0f);
        ViewPropertyAnimator messageAnimator = layout.a.animate().alpha(1.0f);
        long duration = fadeDuration;
        ViewPropertyAnimator timedAnimator = messageAnimator.setDuration(duration);
        TimeInterpolator interpolator = layout.c;
        ViewPropertyAnimator interpolatedAnimator = timedAnimator.setInterpolator(interpolator);
        long startDelay = animationDuration - fadeDuration;
        interpolatedAnimator.setStartDelay(startDelay).start();
        // The second view fades only when it is visible (0 is View.VISIBLE), using the same
        // duration, interpolator and delay.
        if (layout.b.getVisibility() == 0) {
            layout.b.setAlpha(0.0f);
            layout.b.animate().alpha(1.0f).setDuration(duration).setInterpolator(interpolator).setStartDelay(startDelay).start();
        }
    }
}
