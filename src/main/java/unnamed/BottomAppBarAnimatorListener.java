/*
 * One animator listener serves two kinds of target, chosen by mode. Mode 0 casts target to a
 * BottomAppBar, and any other mode casts it to an ExpandableTransformationBehavior. When an
 * animation ends, the listener clears a field on that target.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.transformation.ExpandableTransformationBehavior;

public final class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {
  public final int mode;

  public final Object target;

  public BottomAppBarAnimatorListener(Object target, int mode) {
    super();
    this.mode = mode;
    this.target = target;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    int mode = this.mode;
    Object target = this.target;
    switch (mode) {
      case 0:
        BottomAppBar bottomAppBar = (BottomAppBar) target;
        int i = BottomAppBar.y;
        // In mode 0 the bar's c field is cleared, and the behavior branch below is skipped.
        bottomAppBar.c = null;
        return;
      default:
        break;
    }
    ExpandableTransformationBehavior behavior = (ExpandableTransformationBehavior) target;
    // Every mode other than 0 ends here, so target must be an ExpandableTransformationBehavior.
    behavior.b = null;
  }

  @Override
  public void onAnimationStart(Animator animator) {
    int mode = this.mode;
    switch (mode) {
      // Mode 0 returns without calling the adapter's default onAnimationStart; other modes
      // delegate to it.
      case 0:
        int i = BottomAppBar.y;
        return;
    }
    super.onAnimationStart(animator);
  }
}
