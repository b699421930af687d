/*
 * Implements SwipeCallbackBase's geometry for a sheet laid out against the parent's left edge. The
 * position is the child's right edge plus sheet.o, the hidden and minimum positions are negative,
 * and progress interpolates linearly between the minimum and maximum positions. Every value is
 * read fresh from the behaviour's fields k, l, m, n and o on each call.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetSwipeHelper extends SwipeCallbackBase {

  @NonNull
  public final SideSheetBehavior<? extends View> sheet;

  public SideSheetSwipeHelper(@NonNull SideSheetBehavior<? extends View> sheet) {
    this.sheet = sheet;
  }

  @Override
  public final int getSwipeDirection() {
    return 1;
  }

  @Override
  public final boolean isFlingPositive(float velocity) {
    return velocity > 0;
  }

  @Override
  public final <V extends View> int getViewPosition(@NonNull V child) {
    return child.getRight() + sheet.o;
  }

  @Override
  public final int getLayoutPosition(@NonNull CoordinatorLayout parent) {
    return parent.getLeft();
  }

  @Override
  public final int getHiddenPosition() {
    return -sheet.l;
  }

  @Override
  public final int getMinPosition() {
    // The minimum lies o below the hidden position; for example, l = 300 and o = 20 give -320.
    return -sheet.l - sheet.o;
  }

  @Override
  public final int getMaxPosition() {
    // The maximum is clamped at 0, so a negative n + o still yields 0; n = 0 and o = 20 give 20.
    return Math.max(0, sheet.n + sheet.o);
  }

  @Override
  public final boolean shouldSettleHidden(@NonNull View child) {
    // The sheet settles hidden when its right edge is left of half the range. With min -320 and
    // max 20 half is 170, so a right edge at 100 settles hidden.
    return child.getRight() < (getMaxPosition() - getMinPosition()) / 2;
  }

  @Override
  public final boolean isFlingFast(float xVelocity, float yVelocity) {
    // A fling is fast only when horizontal speed beats vertical speed and exceeds 500: (600, 100)
    // passes, while (600, 700) fails.
    return Math.abs(xVelocity) > Math.abs(yVelocity) && Math.abs(xVelocity) > 500f;
  }

  @Override
  public final boolean isPastSettleThreshold(@NonNull View child, float velocity) {
    // Projects the left edge forward by velocity times sheet.k and compares the result's magnitude
    // with 0.5.
    return Math.abs(child.getLeft() + velocity * sheet.k) > 0.5f;
  }

  @Override
  public final int getCurrentOffset() {
    return sheet.o;
  }

  @Override
  public final float getProgress(int position) {
    // The minimum maps to 0 and the maximum to 1. With min -320 and max 20, position -150 gives
    // 170 / 340 = 0.5.
    final float range = getMinPosition();
    return (position - range) / (getMaxPosition() - range);
  }

  @Override
  public final int getStartMargin(@NonNull ViewGroup.MarginLayoutParams marginParams) {
    return marginParams.leftMargin;
  }

  @Override
  public final int getEndMargin(@NonNull ViewGroup.MarginLayoutParams marginParams) {
    return marginParams.leftMargin;
  }

  @Override
  public final void setStartMargin(@NonNull ViewGroup.MarginLayoutParams marginParams, int startMargin) {
    marginParams.leftMargin = startMargin;
  }

  @Override
  public final void setStartMarginIfVisible(@NonNull ViewGroup.MarginLayoutParams marginParams, int position, int startMargin) {
    // The margin is written only when position is at or below sheet.m; otherwise the params stay
    // unchanged.
    if (position <= sheet.m) {
      marginParams.leftMargin = startMargin;
    }
  }
}
