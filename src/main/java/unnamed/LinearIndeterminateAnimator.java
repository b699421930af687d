/*
 * Drives a linear indeterminate progress indicator. A repeating 1800 ms animator moves
 * animationFraction from 0 to 1. On each step, ANIMATION_FRACTION turns that fraction into four
 * segment endpoints in segmentPositions and invalidates the drawable. A second finish animator can
 * play the current cycle out to 1 instead of stopping at once.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Property;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimationUtilsCompat;

import com.google.android.material.progressindicator.BaseProgressIndicator$c;

import java.util.Arrays;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class LinearIndeterminateAnimator extends BaseIndicatorDrawable<ObjectAnimator> {
    /**
     * Endpoint i starts moving LINE_OFFSETS[i] ms into the 1800 ms cycle and takes
     * LINE_DURATIONS[i] ms, with interpolators[i] shaping its curve.
     */
    public static final int[] LINE_DURATIONS = {533, 567, 850, 750};
    public static final int[] LINE_OFFSETS = {1267, 1000, 333, 0};
    public float animationFraction;
    public ObjectAnimator animator;
    public Animatable2Compat.AnimationCallback animationCallback = null;
    public int colorIndex = 0;
    public final Interpolator[] interpolators = new Interpolator[4];
    public final IndicatorSpec spec;
    public ObjectAnimator finishAnimator;
    public boolean colorsDirty;

    public LinearIndeterminateAnimator(@NonNull Context context, @NonNull IndicatorSpec spec) {
        // The interpolators load in the same order as the two timing tables: the first line's head
        // and tail, then the second line's head and tail.
        super(2);
        this.spec = spec;
        this.interpolators[0] = AnimationUtilsCompat.loadInterpolator(context, R.anim.linear_indeterminate_line1_head_interpolator);
        this.interpolators[1] = AnimationUtilsCompat.loadInterpolator(context, R.anim.linear_indeterminate_line1_tail_interpolator);
        this.interpolators[2] = AnimationUtilsCompat.loadInterpolator(context, R.anim.linear_indeterminate_line2_head_interpolator);
        this.interpolators[3] = AnimationUtilsCompat.loadInterpolator(context, R.anim.linear_indeterminate_line2_tail_interpolator);
    }

    @Override
    public final void cancelAnimator() {
        ObjectAnimator objectAnimator = this.animator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
    }

    @Override
    public final void resetProperties() {
        // Restarts the color cycle at the first indicator color and writes it into the first two
        // segment color slots.
        this.colorIndex = 0;
        int color = ColorBlend.compositeWithAlpha(this.spec.indicatorColors[0], this.drawable.j);
        int[] colors = this.segmentColors;
        colors[0] = color;
        colors[1] = color;
    }

    @Override
    public final void registerCallback(@NonNull BaseProgressIndicator$c animationListener) {
        this.animationCallback = animationListener;
    }

    @Override
    public final void requestCancelAfterCycle() {
        ObjectAnimator objectAnimator = this.finishAnimator;
        // Acts only after startAnimator has created finishAnimator and while it is not running.
        // The repeating animator is cancelled, and if the drawable is visible the finish animator
        // runs from the current fraction to 1 over the time left in the cycle. At fraction 0.25
        // that is 0.75 * 1800 = 1350 ms.
        if (objectAnimator != null && !objectAnimator.isRunning()) {
            cancelAnimator();
            if (this.drawable.isVisible()) {
                this.finishAnimator.setFloatValues(this.animationFraction, 1.0f);
                this.finishAnimator.setDuration((long) ((1.0f - this.animationFraction) * 1800.0f));
                this.finishAnimator.start();
            }
        }
    }

    @Override
    public final void startAnimator() {
        if (this.animator == null) {
            // Created on the first start and reused after that. A null interpolator gives linear
            // timing, and a repeat count of -1 repeats until cancelled.
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, 0.0f, 1.0f);
            this.animator = ofFloat;
            ofFloat.setDuration(1800L);
            this.animator.setInterpolator(null);
            this.animator.setRepeatCount(-1);
            this.animator.addListener(new AnimatorListenerDispatcher(this, 4));
        }
        if (this.finishAnimator == null) {
            // With a single end value, this animator starts from the property's current value.
            ObjectAnimator finishFloat = ObjectAnimator.ofFloat(this, ANIMATION_FRACTION, 1.0f);
            this.finishAnimator = finishFloat;
            finishFloat.setDuration(1800L);
            this.finishAnimator.setInterpolator(null);
            this.finishAnimator.addListener(new FinishAnimatorListener(this));
        }
        this.colorIndex = 0;
        int color = ColorBlend.compositeWithAlpha(this.spec.indicatorColors[0], this.drawable.j);
        int[] colors = this.segmentColors;
        colors[0] = color;
        colors[1] = color;
        this.animator.start();
    }

    @Override
    public final void unregisterCallback() {
        this.animationCallback = null;
    }

    public static final Property<LinearIndeterminateAnimator, Float> ANIMATION_FRACTION = new Property<LinearIndeterminateAnimator, Float>(Float.class, "animationFraction") {
        @Override
        public final Float get(LinearIndeterminateAnimator target) {
            return Float.valueOf(target.animationFraction);
        }

        @Override
        public final void set(LinearIndeterminateAnimator target, Float value) {
            target.animationFraction = value.floatValue();
            // Converts the fraction back to ms and evaluates each endpoint over its own window,
            // clamped to [0, 1]. At fraction 0.5 the time is 900 ms: endpoint 2 gets (900 - 333) /
            // 850, about 0.667, and endpoint 3 gets 900 / 750 = 1.2 as input, with any result
            // above 1 clamped to 1.
            int time = (int) (target.animationFraction * 1800.0f);
            for (int line = 0; line < 4; line++) {
                target.segmentPositions[line] = Math.max(0.0f, Math.min(1.0f, target.interpolators[line].getInterpolation((float) (time - LinearIndeterminateAnimator.LINE_OFFSETS[line]) / LinearIndeterminateAnimator.LINE_DURATIONS[line])));
            }
            // Clearing the flag here means a pending color change fills every segment slot from
            // colorIndex on the next frame only.
            if (target.colorsDirty) {
                Arrays.fill(target.segmentColors, ColorBlend.compositeWithAlpha(target.spec.indicatorColors[target.colorIndex], target.drawable.j));
                target.colorsDirty = false;
            }
            target.drawable.invalidateSelf();
        }
    };
}
