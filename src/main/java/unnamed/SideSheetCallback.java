/*
 * Supplies the drag geometry for a sheet that works from the right side: it reads the parent's
 * right edge, reads and writes only right margins, and derives every offset from the m, l, o and k
 * fields of the wrapped SideSheetBehavior. The expanded and maximum offsets are sheet.m and the
 * collapsed offset equals the minimum offset, so the drag fraction, the halfway test and the
 * margin clamp all measure between those two values.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetCallback extends SheetEdgeDelegate {

    public final SideSheetBehavior<? extends View> sheet;

    public SideSheetCallback(@NonNull SideSheetBehavior<? extends View> sideSheetBehavior) {
        this.sheet = sideSheetBehavior;
    }

    @Override
    public final float calculateDragFraction(int drag) {
        // Example with sheet.m 1000 and a minimum offset of 700: drag 1000 gives 0, 700 gives 1
        // and 850 gives 0.5. If the two values are equal, the float divisor is zero and the result
        // is NaN or infinite rather than an exception.
        float parentEdge = (float) this.sheet.m;
        return ((float) (((float) drag) - parentEdge)) / ((float) (((float) getMinimumOffset()) - parentEdge));
    }

    @Override
    public final int getCollapsedOffset() {
        return getMinimumOffset();
    }

    @Override
    public final int getDragMargin(@NonNull ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.rightMargin;
    }

    @Override
    public final int getExpandedOffset() {
        return this.sheet.m;
    }

    @Override
    public final int getHiddenEdge() {
        return 0;
    }

    @Override
    public final int getMaximumOffset() {
        return this.sheet.m;
    }

    @Override
    public final int getMinimumOffset() {
        // Computes sheet.m minus sheet.l minus sheet.o, floored at 0. For example, 1000, 300 and
        // 20 give 680, and any l plus o above m gives 0.
        return Math.max(0, this.sheet.m - this.sheet.l - this.sheet.o);
    }

    @Override
    public final int getParentEdge(@NonNull CoordinatorLayout coordinatorLayout) {
        return coordinatorLayout.getRight();
    }

    @Override
    public final int getSettleMargin(@NonNull ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.rightMargin;
    }

    @Override
    public final <V extends View> int getViewOffset(@NonNull V view) {
        return view.getLeft() - this.sheet.o;
    }

    @Override
    public final boolean isFlingFast(float xVelocity, float yVelocity) {
        return Math.abs(xVelocity) > Math.abs(yVelocity) && Math.abs(xVelocity) > 500.0f;
    }

    @Override
    public final boolean isPastHalfway(@NonNull View view) {
        // Compares against the integer midpoint of sheet.m and the minimum offset: 1000 and 700
        // give 850, so a left edge of 851 counts as past halfway.
        return view.getLeft() > (this.sheet.m + getMinimumOffset()) / 2;
    }

    @Override
    public final boolean isSwipingLeft(float velocity) {
        return velocity < 0.0f;
    }

    @Override
    public final boolean shouldSettleToEdge(@NonNull View view, float velocity) {
        return Math.abs((velocity * this.sheet.k) + ((float) view.getRight())) > 0.5f;
    }

    @Override
    public final void setMarginRight(@NonNull ViewGroup.MarginLayoutParams marginLayoutParams, int right) {
        marginLayoutParams.rightMargin = right;
    }

    @Override
    public final void clampMargin(@NonNull ViewGroup.MarginLayoutParams marginLayoutParams, int dy, int maxMargin) {
        // The margin is set only when dy is at most sheet.m, and then to sheet.m minus dy (m 1000
        // and dy 900 give 100). Otherwise rightMargin keeps its value.
        int i = this.sheet.m;
        if (dy <= i) {
            marginLayoutParams.rightMargin = i - dy;
        }
    }
}
