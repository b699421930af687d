/*
 * Paints a red strip and a white-tinted delete icon behind RecyclerView rows as they are swiped
 * left, and leaves the removal itself to a subclass through the abstract onSwiped it inherits. The
 * constructor resolves the icon, both colors and the icon's intrinsic size once. onChildDraw then
 * reuses them on every frame: it fills the area uncovered by the row's leftward offset and places
 * the icon centred vertically near the row's right edge. Drag directions are zero and onMove
 * returns false, so rows cannot be reordered.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.seldevex.eps.ebook_app.android.R;

public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private final Drawable deleteIcon;
    private final int deleteIconColor;
    private final Integer deleteIconIntrinsicWidth;
    private final Integer deleteIconIntrinsicHeight;
    private final ColorDrawable background;
    private final int backgroundColor;
    private final Paint clearPaint;

    public SwipeToDeleteCallback(final Context context) {
        // No drag directions and LEFT as the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.deleteIcon = ContextCompat.getDrawable(context, R.drawable.h_delete_icon_vector);
        this.deleteIconColor = ContextCompat.getColor(context, R.color.white);
        // Width and height stay null when the drawable cannot be resolved; onChildDraw then skips
        // the icon but still draws the background.
        this.deleteIconIntrinsicWidth =
                this.deleteIcon != null ? this.deleteIcon.getIntrinsicWidth() : null;
        this.deleteIconIntrinsicHeight =
                this.deleteIcon != null ? this.deleteIcon.getIntrinsicHeight() : null;
        // One ColorDrawable is reused for every frame, with its color and bounds set again before
        // each draw.
        this.background = new ColorDrawable();
        this.backgroundColor = ContextCompat.getColor(context, R.color.h_red);
        final Paint clearPaint = new Paint();
        // CLEAR mode turns the pixels under whatever this paint draws fully transparent.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint = clearPaint;
    }

    @Override
    public boolean onMove(
            final RecyclerView recyclerView,
            final RecyclerView.ViewHolder viewHolder,
            final RecyclerView.ViewHolder target
    ) {
        return false;
    }

    private final void clearCanvas(
            final Canvas c,
            final float left,
            final float top,
            final float right,
            final float bottom
    ) {
        // A null canvas makes the clear a no-op.
        if (c != null) {
            c.drawRect(left, top, right, bottom, this.clearPaint);
        }
    }

    @Override
    public void onChildDraw(
            final Canvas c,
            final RecyclerView recyclerView,
            final RecyclerView.ViewHolder viewHolder,
            final float dX,
            final float dY,
            final int actionState,
            final boolean isCurrentlyActive
    ) {
        final View itemView = viewHolder.itemView;
        if (itemView == null) {
            return;
        }
        final int itemHeight = itemView.getBottom() - itemView.getTop();
        // A zero offset with no finger down means the swipe was released and the row is back at
        // rest; the region to the right of the row's edge is cleared, background and icon are
        // skipped, and the base class still positions the row.
        final boolean isCanceled = dX == 0.0F && !isCurrentlyActive;
        if (isCanceled) {
            clearCanvas(
                    c,
                    itemView.getRight() + dX,
                    itemView.getTop(),
                    itemView.getRight(),
                    itemView.getBottom()
            );
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        final boolean isSwipeLeft = dX < 0;
        // Only negative offsets draw the background. Its left edge follows the row: a row ending
        // at 400 px swiped by dX = -120 is filled from 280 to 400.
        if (isSwipeLeft) {
            final ColorDrawable background = this.background;
            background.setColor(this.backgroundColor);
            background.setBounds(
                    itemView.getRight() + (int) dX,
                    itemView.getTop(),
                    itemView.getRight(),
                    itemView.getBottom()
            );
            background.draw(c);
        }
        if (this.deleteIcon != null
                && this.deleteIconIntrinsicWidth != null
                && this.deleteIconIntrinsicHeight != null
                && isSwipeLeft) {
            // One margin, (itemHeight - iconHeight) / 2, is used as both the top inset and the
            // right inset. For a 120 px row, a 48x48 icon and a right edge at 1080, the margin is
            // 36, giving top 36, bottom 84, left 996 and right 1044; integer division drops the
            // half pixel when the difference is odd.
            final int topDestination =
                    itemView.getTop()
                            + (itemHeight - this.deleteIconIntrinsicHeight) / 2;
            final int leftDestination =
                    itemView.getRight() - (itemHeight - this.deleteIconIntrinsicHeight) / 2
                            - this.deleteIconIntrinsicWidth;
            final int rightDestination =
                    itemView.getRight() - (itemHeight - this.deleteIconIntrinsicHeight) / 2;
            final int bottomDestination = topDestination + this.deleteIconIntrinsicHeight;
            // SRC_IN keeps the icon's shape but replaces its colors with white.
            this.deleteIcon.setColorFilter(this.deleteIconColor, PorterDuff.Mode.SRC_IN);
            this.deleteIcon.setBounds(
                    leftDestination,
                    topDestination,
                    rightDestination,
                    bottomDestination
            );
            this.deleteIcon.draw(c);
        }
        // The base class then translates the row by dX.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
