/*
 * Passes each animation frame's value, together with the fixed scale, to the item view's d method.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.navigation.NavigationBarItemView;

public final class NavItemAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

  public final NavigationBarItemView itemView;
  public final float scale;

  public NavItemAnimatorListener(NavigationBarItemView itemView, float scale) {
    this.itemView = itemView;
    this.scale = scale;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    // The animated value is unboxed from Object to float, so the animator must produce Float
    // values or this cast throws ClassCastException.
    float animatedValue = (float) animation.getAnimatedValue();
    int[] stateSet = NavigationBarItemView.G;
    itemView.d(animatedValue, scale);
  }
}
