/*
 * Cross-fades an app bar's colour as a ValueAnimator runs. On each frame the animated fraction
 * blends the default colours of fromColor and toColor. The blend fills the toolbar drawable, and
 * the same colour tints layout.v when layout.w equals tintTag. Each entry of layout.r then has a()
 * called while the drawable's state holds an overlay.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

public final class AppBarColorAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final AppBarLayout appBarLayout;
    public final ColorStateList fromColor;
    public final ColorStateList toColor;
    public final ShapeDrawable2 toolbarDrawable;
    public final Integer tintTag;

    public AppBarColorAnimator(AppBarLayout appBarLayout, ColorStateList fromColor, ColorStateList toColor, ShapeDrawable2 toolbarDrawable, Integer tintTag) {
        this.appBarLayout = appBarLayout;
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.toolbarDrawable = toolbarDrawable;
        this.tintTag = tintTag;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        AppBarLayout layout = this.appBarLayout;
        ArrayList listeners = layout.r;
        // The animated value is cast to Float, so the animator must run on float values; per-state
        // colours in either ColorStateList are ignored.
        int color = ColorUtil.blendColors((Float) animator.getAnimatedValue(), this.fromColor.getDefaultColor(), this.toColor.getDefaultColor());
        ColorStateList expected = ColorStateList.valueOf(color);
        ShapeDrawable2 drawable = this.toolbarDrawable;
        drawable.setFillColor(expected);
        if (layout.v != null) {
            Integer tag = layout.w;
            // A null layout.w skips the tint, as does any tag other than the one given at
            // construction.
            if (tag != null && tag.equals(this.tintTag)) {
                DrawableCompat.setTint(layout.v, color);
            }
        }
        if (!listeners.isEmpty()) {
            int size = listeners.size();
            int i = 0;
            while (i < size) {
                Object listener = listeners.get(i);
                i++;
                if (drawable.state.overlay != null) {
                    ((AppBarLayout.f) listener).a();
                }
            }
        }
    }
}
