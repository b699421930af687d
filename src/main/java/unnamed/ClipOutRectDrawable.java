/*
 * Drawable that draws a shape while clipping one rectangle out of it. The rectangle lives in a
 * ClipOutRectState, which setRectBounds updates and newDrawable turns into a
 * ClipOutRectDrawableV18. That subclass does the clipping when it draws: clipOutRect on API 26 and
 * later, and a DIFFERENCE clip before that. mutate swaps the state for a copy.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;

/** A {@link ShapeDrawable2} that can clip a rectangular area out of what it draws. */
public class ClipOutRectDrawable  extends ShapeDrawable2 {

    public static final int VERSION = 0;

    @NonNull
    public ClipOutRectState state;

  /**
   * Sets the rect that is clipped out when the shape is drawn.
   */
  public final void setRectBounds(float left, float top, float right, float bottom) {
    RectF currentBounds = this.state.rect;
    // Comparing first avoids an invalidate, and so a redraw, when the same bounds are set again.
    if (left != currentBounds.left
        || top != currentBounds.top
        || right != currentBounds.right
        || bottom != currentBounds.bottom) {
        this.state.rect.set(left, top, right, bottom);
        invalidateSelf();
    }
  }

    @Override
    public final @NonNull Drawable mutate() {
        // Replaces the state with a new one built from the current state, so later state changes
        // apply to this drawable's own state object.
        state = new ClipOutRectDrawable.ClipOutRectState(state);
        return this;
    }

    public ClipOutRectDrawable(ShapeDrawable2.State state) {
    super(state);
  }

  public static final class ClipOutRectState extends ShapeDrawable2.State {
    @NonNull public final RectF rect;

    public ClipOutRectState(ClipOutRectState other) {
      super(other);
      this.rect = other.rect;
    }

    @Override
    public final @NonNull Drawable newDrawable() {
      ClipOutRectDrawableV18 clipableDrawable = new ClipOutRectDrawableV18(this);
      // The state is also set on the subclass field, since the constructor only passes it on to
      // ShapeDrawable2.
      clipableDrawable.state = this;
      clipableDrawable.invalidateSelf();
      return clipableDrawable;
    }

    public ClipOutRectState(ShapeAppearanceModel shapeAppearance, RectF bounds) {
      super(shapeAppearance);
      this.rect = bounds;
    }
  }

  @TargetApi(18)
  public static final class ClipOutRectDrawableV18  extends ClipOutRectDrawable {

    @Override
    public final void drawShape(@NonNull Canvas canvas) {
      // An empty rect leaves nothing to clip, so the shape is drawn plainly and the save/restore
      // is skipped.
      if (state.rect.isEmpty()) {
        super.drawShape(canvas);
      } else {
        // save and restore bracket the clip, so the clip does not carry over to later drawing on
        // the same canvas.
        canvas.save();
        // Canvas.clipOutRect exists only from API 26; earlier versions get the same effect with a
        // DIFFERENCE region op.
        if (Build.VERSION.SDK_INT >= 26) {
          canvas.clipOutRect(state.rect);
        } else {
          canvas.clipRect(state.rect, Region.Op.DIFFERENCE);
        }
        super.drawShape(canvas);
        canvas.restore();
      }
    }

    public ClipOutRectDrawableV18(ShapeDrawable2.State state) {
      super(state);
    }
  }
}
