/*
 * Holds and updates the drawables of a MaterialCardView: a background shape, a foreground shape,
 * and a lazily built layer stack of ripple, foreground shape and checked icon. The constructor
 * reads the card's style attributes, builds the background and passes the resulting shape
 * appearance to setShapeAppearance, which pushes it to every shape drawable that exists. The
 * update methods turn the card's compat-padding, max-elevation and corner-overlap settings into
 * insets: wrapWithInset for background and foreground, updateContentPadding for the content, and
 * updateCheckedLayerInsets for the icon. animateCheckedIcon fades the icon and records its
 * position in animationProgress, so a reversed fade resumes where the last one stopped.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.card.MaterialCardView;

import jp.co.seldevex.eps.ebook_app.android.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CardViewHelper {
    /**
     * Used by setCheckedIcon in place of a null icon; it is a ColorDrawable only on SDK 28 and
     * lower, and null above that.
     */
    public static final ColorDrawable TRANSPARENT_DRAWABLE;
    /**
     * A point at 45 degrees on an arc of radius r lies r × (1 − cos 45°) in from each straight
     * edge; getEdgeInset and updateContentPadding use this for round corners.
     */
    public static final double COS_45 = Math.cos(Math.toRadians(45.0));
    /**
     * Non-null once the constructor has run; getCornerInset reads its corner treatments and
     * getCheckedLayer builds the ripple mask from it.
     */
    @Nullable
    public ShapeAppearance shapeAppearance;
    @NonNull
    public final MaterialCardView view;
    @NonNull
    public final ShapeDrawable2 backgroundDrawable;
    @NonNull
    public final ShapeDrawable2 foregroundShape;
    /**
     * Resolved from the theme in the constructor; animateCheckedIcon uses one interpolator for
     * both directions and scales each duration by the distance left to travel.
     */
    public final TimeInterpolator showInterpolator;
    public final int showDuration;
    public final int hideDuration;
    @NonNull
    public final Rect contentPadding = new Rect();
    public boolean dragged;
    /**
     * When true, updateBackground leaves the card's current background alone and only refreshes
     * the foreground.
     */
    public boolean backgroundSet = false;
    @Nullable
    public Drawable foregroundDrawable;
    @Nullable
    public Drawable checkedIcon;
    @Dimension
    public int contentPaddingLeft;
    @Dimension
    public int contentPaddingRight;
    @Nullable
    public ColorStateList checkedIconTint;
    @Dimension
    public int checkedIconSize;
    /**
     * Tested with bit masks in updateCheckedLayerInsets to decide end and bottom alignment of the
     * icon.
     */
    public int gravity;
    @Nullable
    public RippleDrawable rippleLayer;
    @Nullable
    public LayerDrawable checkedLayer;
    @Nullable
    public ColorStateList rippleColor;
    @Nullable
    public ShapeDrawable2 backgroundShape;
    @Nullable
    public ColorStateList strokeColor;
    @Nullable
    public ValueAnimator animator;
    /**
     * Icon visibility from 0 (hidden, alpha 0) to 1 (shown, alpha 255); new animations start from
     * this value.
     */
    public float animationProgress = 0.0F;
    
    public CardViewHelper(@NonNull final MaterialCardView card, final AttributeSet attrs, final int defStyleAttr) {
        this.view = card;
        // The Material card style serves as the default style when the card's attributes do not
        // set a value.
        this.backgroundDrawable = new ShapeDrawable2(card.getContext(), attrs, defStyleAttr, R.style.Widget_MaterialComponents_CardView);
        this.backgroundDrawable.initializeElevationOverlay(card.getContext());
        this.backgroundDrawable.initializeShadow();
        final ShapeAppearance.ShapeAppearanceBuilder builder = this.backgroundDrawable.shapeState.shapeAppearanceModel.toBuilder();
        final TypedArray attributes = card.getContext().obtainStyledAttributes(attrs, Styleables.cardView, defStyleAttr, R.style.CardView);
        // a corner size given on the card overrides all corners of the shape
        if (attributes.hasValue(3)) {
            builder.setAllCornerSizes(attributes.getDimension(3, 0.0F));
        }
        // Created before setShapeAppearance is called, so that call gives it the card's shape as
        // well.
        this.foregroundShape = new ShapeDrawable2();
        setShapeAppearance(builder.build());
        this.showInterpolator = MotionUtils2.resolveInterpolator(card.getContext(), R.attr.motionEasingLinearInterpolator, AnimationUtils2.LINEAR_INTERPOLATOR);
        this.showDuration = MotionUtils2.resolveDuration(card.getContext(), R.attr.motionDurationShort2, 300);
        this.hideDuration = MotionUtils2.resolveDuration(card.getContext(), R.attr.motionDurationShort1, 300);
        attributes.recycle();
    }
    
    static {
        // On SDK levels above 28 this is null, so setCheckedIcon(null) then leaves checkedIcon
        // null.
        TRANSPARENT_DRAWABLE = Build.VERSION.SDK_INT <= 28?new ColorDrawable():null;
    }
    
    /**
     * How far content must move in from an edge to clear a corner of the given size: round corners
     * need radius × (1 − cos 45°), so 10 gives about 2.93; cut corners need half the size, so 10
     * gives 5; any other treatment needs nothing.
     */
    public static float getEdgeInset(final CornerStyle cornerTreatment, final float radius) {
        if (cornerTreatment instanceof RoundCorner) {
            final double offset;
            final float eps;
            offset = (1.0 - CardViewHelper.COS_45);
            eps = (float)(offset * radius);
            return eps;
        }
        if (cornerTreatment instanceof CutCorner) {
            return radius / 2.0f;
        }
        return 0.0f;
    }
    
    // largest inset any corner needs so that content stays inside the shape
    public final float getCornerInset() {
        // Top-left uses the drawable's own resolved size, while the other three corner sizes are
        // resolved against the current bounds, so the result follows the background's layout.
        final ShapeDrawable2 background = this.backgroundDrawable;
        return Math.max(
                Math.max(getEdgeInset(this.shapeAppearance.topLeftCorner, background.getTopLeftCornerResolvedSize()),
                        getEdgeInset(this.shapeAppearance.topRightCorner,
                                background.shapeState.shapeAppearanceModel.topRightCornerSize.getCornerSize(background.getBoundsAsRectF()))),
                Math.max(getEdgeInset(this.shapeAppearance.bottomRightCorner,
                                background.shapeState.shapeAppearanceModel.bottomRightCornerSize.getCornerSize(background.getBoundsAsRectF())),
                        getEdgeInset(this.shapeAppearance.bottomLeftCorner,
                                background.shapeState.shapeAppearanceModel.bottomLeftCornerSize.getCornerSize(background.getBoundsAsRectF()))));
    }
    
    @NonNull
    public final LayerDrawable getCheckedLayer() {
        // The ripple has no content and uses backgroundShape as its mask, which keeps the ripple
        // inside the card shape.
        if (this.rippleLayer == null) {
            this.backgroundShape = new ShapeDrawable2(this.shapeAppearance);
            this.rippleLayer = new RippleDrawable(this.rippleColor, null, this.backgroundShape);
        }
        // Layers from bottom to top are ripple, foreground shape and checked icon; the icon gets
        // an id so setCheckedIcon can swap it, while updateCheckedLayerInsets reaches it by index
        // 2.
        if (this.checkedLayer == null) {
            Drawable[] arrayOfDrawable = new Drawable[3];
            arrayOfDrawable[0] = this.rippleLayer;
            arrayOfDrawable[1] = this.foregroundShape;
            arrayOfDrawable[2] = this.checkedIcon;
            this.checkedLayer = new LayerDrawable(arrayOfDrawable);
            this.checkedLayer.setId(2, R.id.mtrl_card_checked_layer_id);
        } 
        return this.checkedLayer;
    }
    
    @NonNull
    public final InsetDrawableWrapper wrapWithInset(Drawable drawable) {
        int horizontalInset;
        int verticalInset;
        // Compat padding reserves 1.5 times the elevation vertically: maxCardElevation 4 and a
        // corner inset of 2.93 with corner padding give ceil(6 + 2.93) = 9 for top and bottom and
        // ceil(4 + 2.93) = 7 for the sides. Without compat padding every inset is 0. The insets
        // are passed in the order horizontal, vertical, horizontal, vertical.
        if (this.view.getUseCompatPadding()) {
            verticalInset = (int) Math.ceil(this.view.getMaxCardElevation() * 1.5F + (shouldAddCornerPadding() ? getCornerInset() : 0.0F));
            horizontalInset = (int) Math.ceil(this.view.getMaxCardElevation() + (shouldAddCornerPadding() ? getCornerInset() : 0.0F));
        } else {
            horizontalInset = 0;
            verticalInset = 0;
        } 
        return new InsetDrawableWrapper(drawable, horizontalInset, verticalInset, horizontalInset, verticalInset);
    }
    
    public final void updateCheckedLayerInsets(int width, int height) {
        // Does nothing until getCheckedLayer has built the layer; the insets are fixed numbers, so
        // they hold only for the width and height passed in.
        if (this.checkedLayer != null) {
            int verticalShadow;
            int horizontalShadow;
            if (this.view.getUseCompatPadding()) {
                // These totals cover both sides and are doubled before rounding up: elevation 4
                // with no corner padding gives 12 vertically and 8 horizontally.
                verticalShadow = (int) Math.ceil((this.view.getMaxCardElevation() * 1.5F + (shouldAddCornerPadding() ? getCornerInset() : 0.0F)) * 2.0F);
                horizontalShadow = (int) Math.ceil((this.view.getMaxCardElevation() + (shouldAddCornerPadding() ? getCornerInset() : 0.0F)) * 2.0F);
            } else {
                verticalShadow = 0;
                horizontalShadow = 0;
            } 
            // alignEnd needs every bit of 0x800005 set in gravity (8388613 is the same value), and
            // alignBottom every bit of 0x50; otherwise the icon keeps the start or top side.
            final boolean alignEnd = (this.gravity & 0x800005) == 8388613;
            final boolean alignBottom = (this.gravity & 0x50) == 80;
            // Each side either sits contentPaddingLeft from its edge or takes the rest of the
            // size: width 200, both paddings 16 and horizontalShadow 8 give left 16 and right 160
            // without end alignment, and the two values swap with it.
            final int left = alignEnd ? (width - this.contentPaddingLeft - this.contentPaddingRight - horizontalShadow) : this.contentPaddingLeft;
            final int bottom = alignBottom ? this.contentPaddingLeft : (height - this.contentPaddingLeft - this.contentPaddingRight - verticalShadow);
            final int right = alignEnd ? this.contentPaddingLeft : (width - this.contentPaddingLeft - this.contentPaddingRight - horizontalShadow);
            final int top = alignBottom ? (height - this.contentPaddingLeft - this.contentPaddingRight - verticalShadow) : this.contentPaddingLeft;
            // right-to-left layouts mirror the horizontal insets
            if (ViewCompat.getLayoutDirection(this.view) == 1) {
                this.checkedLayer.setLayerInset(2, right, top, left, bottom);
            } else {
                this.checkedLayer.setLayerInset(2, left, top, right, bottom);
            } 
        } 
    }
    
    public final void animateCheckedIcon(boolean checked, boolean animate) {
        // Does nothing when no icon is set.
        if (this.checkedIcon != null) {
            float f;
            if (animate) {
                float f2;
                float target;
                if (checked) {
                    target = 1.0F;
                } else {
                    target = 0.0F;
                } 
                // The duration scales with the distance left: checking from progress 0.4 takes 0.6
                // × showDuration, so 180 ms of 300, and unchecking from 0.4 takes 0.4 ×
                // hideDuration.
                f = checked ? (1.0F - this.animationProgress) : this.animationProgress;
                if (this.animator != null) {
                    this.animator.cancel();
                    this.animator = null;
                } 
                // Starting at the current progress rather than at 0 or 1 lets a toggle in mid-fade
                // reverse smoothly.
                this.animator = ValueAnimator.ofFloat(new float[] { this.animationProgress, target });
                this.animator.addUpdateListener(new IndicatorAlphaListener(this));
                this.animator.setInterpolator(this.showInterpolator);
                if (checked) {
                    f2 = this.showDuration;
                } else {
                    f2 = this.hideDuration;
                } 
                this.animator.setDuration((long)(f2 * f));
                this.animator.start();
            } else {
                int i;
                // Without animation, alpha and progress jump straight to the end state, so a later
                // animation starts from there.
                Drawable drawable = this.checkedIcon;
                if (checked) {
                    i = 255;
                } else {
                    i = 0;
                } 
                drawable.setAlpha(i);
                if (checked) {
                    f = 1.0F;
                } else {
                    f = 0.0F;
                } 
                this.animationProgress = f;
            } 
        } 
    }
    
    public final void setCheckedIcon(@Nullable Drawable drawable) {
        if (drawable != null) {
            // Wrapping and mutate give this icon its own state, so the tint does not alter other
            // users of the same drawable; the alpha is then snapped, without animation, to the
            // card's checked state.
            this.checkedIcon = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTintList(this.checkedIcon, this.checkedIconTint);
            animateCheckedIcon(this.view.isChecked(), false);
        } else {
            this.checkedIcon = TRANSPARENT_DRAWABLE;
        } 
        // A layer that is already built takes the new icon in place through its layer id.
        if (this.checkedLayer != null)
            this.checkedLayer.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, this.checkedIcon); 
    }
    
    public final void setShapeAppearance(@NonNull ShapeAppearance shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        ShapeDrawable2 shapeDrawable2 = this.backgroundDrawable;
        shapeDrawable2.setShapeAppearanceModel(shapeAppearance);
        // Any shape that is not a round rect turns compatShadow on.
        shapeDrawable2.compatShadow = !shapeDrawable2.isRoundRect();
        shapeDrawable2 = this.foregroundShape;
        if (shapeDrawable2 != null)
            shapeDrawable2.setShapeAppearanceModel(shapeAppearance); 
        shapeDrawable2 = this.backgroundShape;
        if (shapeDrawable2 != null)
            shapeDrawable2.setShapeAppearanceModel(shapeAppearance); 
    }
    
    public final boolean shouldAddCornerPadding() {
        // Corner padding applies only when all three hold: corner overlap prevention, a round-rect
        // background and compat padding.
        return (this.view.getPreventCornerOverlap() && this.backgroundDrawable.isRoundRect() && this.view.getUseCompatPadding());
    }
    
    /**
     * If the card is not clickable itself, this climbs through parents while the current view
     * duplicates its parent's state, then reports whether the last view reached is clickable;
     * views in between are not checked.
     */
    public final boolean isClickableInTree() {
        View view1 = this.view;
        if (view1.isClickable())
            return true; 
        while (view1.isDuplicateParentStateEnabled() && (view1.getParent() instanceof View))
            view1 = (View)view1.getParent(); 
        return view1.isClickable();
    }
    
    public final void updateForeground() {
        Drawable foreground;
        Drawable drawable = this.foregroundDrawable;
        // Clickable cards get the ripple and checked-icon stack, others only the plain shape.
        if (isClickableInTree()) {
            foreground = getCheckedLayer();
        } else {
            foreground = this.foregroundShape;
        } 
        this.foregroundDrawable = foreground;
        // Picking the same drawable again leaves the view untouched; otherwise an existing
        // InsetDrawable foreground keeps its insets and only swaps its drawable.
        if (drawable != this.foregroundDrawable) {
            if (this.view.getForeground() instanceof InsetDrawable) {
                ((InsetDrawable)this.view.getForeground()).setDrawable(foreground);
            } else {
                this.view.setForeground(wrapWithInset(foreground));
            } 
        } else {
            return;
        } 
    }
    
    public final void updateContentPadding() {
        float a = 0.0F;
        // a is the corner inset when overlap prevention is on and the shape is not a round rect,
        // or when corner padding applies; b is (1 − cos 45°) × card radius whenever overlap
        // prevention and compat padding are both on.
        if ((this.view.getPreventCornerOverlap() && !this.backgroundDrawable.isRoundRect()) || this.shouldAddCornerPadding()) {
            a = this.getCornerInset();
        }
        float b = 0.0F;
        if (this.view.getPreventCornerOverlap() && this.view.getUseCompatPadding()) {
            b = (float)((1.0 - CardViewHelper.COS_45) * this.view.getCardViewRadius());
        }
        // The difference is truncated toward zero, may be negative, and is added to every side. A
        // cut corner of size 10 without compat padding gives a = 5, b = 0, n = 5; a round corner
        // of 10 with compat padding gives about 2.93 − 2.93, so n = 0 when the two radii match.
        final int n = (int)(a - b);
        this.view.setAncestorContentPadding(this.contentPadding.left + n, this.contentPadding.top + n, this.contentPadding.right + n, this.contentPadding.bottom + n);
    }
    
    public final void updateBackground() {
        final Drawable content;
        if (!this.backgroundSet) {
            content = this.wrapWithInset(this.backgroundDrawable);
            this.view.setBackgroundInternal(content);
        }
        // The foreground is rewrapped on every call, with the current foregroundDrawable and
        // freshly computed insets.
        this.view.setForeground(this.wrapWithInset(this.foregroundDrawable));
    }
}
