/*
 * On each animation frame, sets the checked icon's alpha from the animated Float value and stores
 * that value as the indicator's animation progress.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class IndicatorAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    public final CardViewHelper indicator;

    public IndicatorAlphaListener(CardViewHelper indicator) {
        this.indicator = indicator;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        CardViewHelper indicator = this.indicator;
        float value = ((Float) animation.getAnimatedValue()).floatValue();
        // A value of 0.5 gives (int) 127.5 = 127.
        indicator.checkedIcon.setAlpha((int) (value * 255.0f));
        indicator.animationProgress = value;
    }

}
