/*
 * Provides an overlay panel that shows fast-forward or rewind state and, through Ticker, turns a
 * rate into whole-sheet jumps on a SheetView. The inflated layout supplies the label and the
 * indicator container. IndicatorView draws a circular track with an arc sized by speed, and
 * dispatchDraw adds a pair of arrow triangles on the side given by speed's sign. setSpeed and
 * setPosition change state and repaint only when a value actually differs. Ticker reposts itself
 * every 100 ms, but nothing in this class posts it the first time, so that first post must come
 * from outside. arrowRect and visibleRect are static scratch objects shared by every instance.
 */
package jp.co.dalvozo.mcbook.sheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mecl.SheetInfo;

import unnamed.CommonHelpers;
import unnamed.FastForwardControl;
import unnamed.FlipDirectionSource;
import unnamed.NodoDrawHelper;

public class FastForwardView extends LinearLayout implements FastForwardControl {
    
    private static final Paint paint = new Paint();
    /**
     * Scratch rectangle shared by IndicatorView.onDraw and dispatchDraw. Each use overwrites it
     * completely, so nothing is carried between draws.
     */
    public static final RectF arrowRect = new RectF();
    
	/**
	 * Scratch rectangle for dispatchDraw. It first holds this view's global rectangle, then the
	 * indicator layout's rectangle.
	 */
	public static final Rect visibleRect = new Rect();

    /**
     * Runs on the view's handler thread. It accumulates fractional progress over time and converts
     * each whole unit into a one-sheet move.
     */
    private class Ticker implements Runnable {
        @Override
        public final void run() {
            long tick = System.currentTimeMillis();
            
            // Skips the update when no time has passed, so a zero interval is never fed into the
            // progress calculation.
            if (tick != lastTickTime) {
                if (status == 0 || status == 1) {
                    // Progress advances only while status is 0 or 1. lastTickTime still moves
                    // forward in other states, so time spent there is never counted later.
                    progress = CommonHelpers.proportion(rate, tick - lastTickTime, 1000.0f, progress);
                }

                lastTickTime = tick;
            }

            // Whole units move into sheets and the fraction stays in progress. For example, 2.3
            // gives sheets 2 and leaves about 0.3; -1.5 gives sheets -1 and leaves -0.5.
            int sheets = 0;

            while (progress >= 1.0f) {
                progress -= 1.0f;
                sheets += 1;
            }

            while (progress <= -1.0f) {
                progress += 1.0f;
                sheets -= 1;
            }
            
            if (fastForwardCallback != null) {
                // The callback is assumed to be a SheetView; any other implementation throws
                // ClassCastException here.
                SheetView view = (SheetView) fastForwardCallback;
                
                if (view.meclWrapper.isOpened()) {
                    // No move happens while sheet info is missing, while the view is loading, or
                    // before a whole sheet has accumulated.
                    if (view.sheetInfo != null && !view.loading && sheets != 0) {
                        SheetInfo info = view.sheetBuffer.getCurrentInfo();
                        // Falls back to sheet 1 when the buffer has no current sheet.
                        int current = 1;
                        if (info != null) {
                        	current = info.getSheetNo();
                        }
                        
                        // Clamps to the first sheet. For example, current 3 with sheets -5 gives
                        // page 1.
                        int page = Math.max(1, current + sheets);
                        
                        // On the last page, forward moves are cancelled, but backward moves still
                        // apply.
                        if (view.sheetInfo.isLastPage() && page > current) {
                            page = current;
                        }
                        
                        if (page != current) {
                            int textPosition = -1;
                            // The block locks on the view because compositeSheetBySheetNo changes
                            // which sheet the wrapper has composed; the block restores the current
                            // sheet before it exits.
                            synchronized(view) {
                                info = view.meclWrapper.compositeSheetBySheetNo(page);
                                
                                if (info == null) {
                                    // fall back to the last sheet that is available
                                    int p = current;
                                    // Walks forward until the next sheet cannot be composed. For
                                    // example, with current 5 and sheets 6 and 7 available but not
                                    // 8, p ends at 7.
                                    while(true) {
                                        if (view.meclWrapper.compositeSheetBySheetNo(p + 1) == null) {
                                            break;
                                        }

                                        p++;
                                    }
                                    
                                    info = view.meclWrapper.compositeSheetBySheetNo(p);
                                }
                                
                                if (info != null) {
                                	textPosition = info.getTopTextNo();
                                }
                                
                                // Recomposes the displayed sheet so the wrapper is back where it
                                // started before jumpToText moves the view. The return value is
                                // not needed.
                                view.meclWrapper.compositeSheetBySheetNo(current);
                            }
                            
                            // textPosition stays -1 when no sheet could be composed, so no jump is
                            // made. The jump runs outside the lock.
                            if (textPosition >= 0) {
                            	view.jumpToText(textPosition, false);
                            }
                        }
                    }
                }
            }

            // Reposts itself unconditionally; only removeCallbacks on this Ticker stops the loop.
            FastForwardView.this.postDelayed(this, 100);
        }
    }

    /**
     * Draws a gray circular track and a white arc whose sweep is proportional to speed.
     */
    public class IndicatorView extends View {
        public final Paint paint = new Paint();
        public final Rect bounds = new Rect();

        public IndicatorView(Context context) {
            super(context, null, 0);
            setWillNotDraw(false);
        }

        @Override
        public final void onDraw(Canvas canvas) {
            // Resetting clears the round cap set by the previous draw, so the track is drawn with
            // the default cap.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            bounds.set(0, 0, getWidth(), getHeight());

            final int cx = Math.round(bounds.centerX());
            final int cy = Math.round(bounds.centerY());
            // The radius is inset by half the stroke so the stroke stays inside the view. For
            // example, a 100x80 view with stroke 8 gives 40 - 4 = 36.
            final int radius = Math.min(bounds.width(), bounds.height()) / 2 - strokeWidth / 2;

            paint.setColor(trackColor);
            paint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius, paint);

            // At speed 0 only the track is drawn.
            if (speed != 0.0f) {
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(arcColor);
                paint.setAlpha(255);
                arrowRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
                // The arc starts at 270° (the top) and sweeps 180 * speed degrees: speed 1 gives a
                // clockwise half circle, 0.5 a quarter, and -0.5 a counterclockwise quarter.
                canvas.drawArc(arrowRect, 270, 180 * speed, false, paint);
            }

            super.onDraw(canvas);
        }
    }

    public final float density;
    public final IndicatorView indicator;    
    public final int arcColor;
    public final int trackColor;
    public final int arrowColor;
    /**
     * Stroke width in pixels, used for both the track and the arc.
     */
    public final int strokeWidth;
    
    /**
     * Stored only; no drawing in this class reads it.
     */
    public boolean vertical = false;

    /**
     * The sign of speed picks which arrows dispatchDraw shows; its magnitude sets the arc's sweep.
     */
    public float speed = 0.0f;
    /**
     * A value of 1 selects the rewind label; any other value selects the forward label.
     */
    public int direction = 0;

    /**
     * These four edges are kept only to detect changes in setPosition; this class does not use
     * them for layout.
     */
    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;

    public FlipDirectionSource sheetView = null;
    /**
     * Ticker casts this to SheetView before driving page jumps.
     */
    public FastForwardCallback fastForwardCallback = null;
    /**
     * Ticker advances progress only while this is 0 or 1.
     */
    public int status = 0;
    
    public float rate = 0.0f;
    public float progress = 0.0f;
    public long lastTickTime = 0L;
    public final Ticker ticker = new Ticker();

    public FastForwardView(Context context) {
        this(context, null);
    }

    public FastForwardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        density = context.getResources().getDisplayMetrics().density;
        
        arcColor = Color.WHITE;
        trackColor = Color.GRAY;
        arrowColor = Color.WHITE;
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.mor_fastforward_stroke_width);
        
        // Inflating with this view as the root attaches the layout, so the findViewById calls that
        // follow can find its children.
        View.inflate(context, R.layout.mor_fast_forward, this);

        ViewGroup layout = (ViewGroup) findViewById(R.id.mor_fast_forward_indicator);
        indicator = new IndicatorView(context);
        layout.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The panel starts hidden until its visibility is changed.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the arrows appear on top of them.
        super.dispatchDraw(canvas);

        // The indicator layout's offset from this view's origin is found through global
        // coordinates. For example, a view at (100,200) and a layout at (120,230) give an offset
        // of (20,30).
        getGlobalVisibleRect(visibleRect);
        int originX = visibleRect.left;
        int originY = visibleRect.top;

        View rectView = findViewById(R.id.mor_fast_forward_indicator_layout);
        visibleRect.set(0, 0, rectView.getWidth(), rectView.getHeight());
        getChildVisibleRect(rectView, visibleRect, null);
        int offsetX = visibleRect.left - originX;
        int offsetY = visibleRect.top - originY;
            
        // Negative speed draws two left-pointing triangles at the layout's top-left, inset by
        // margin. The second is shifted right by size so the two sit side by side.
        if (speed < 0.0f) {
            // two left-pointing arrows at the left edge
            float margin = getResources().getDimension(R.dimen.mor_fastforward_indicator_arrow_margin);
            float size = getResources().getDimension(R.dimen.mor_fastforward_indicator_arrow_size);
            arrowRect.set(0.0f, 0.0f, size, size);
            arrowRect.offset(offsetX + margin, offsetY + margin);

            // The shared paint and path from NodoDrawHelper are reset before each use so that no
            // earlier settings carry over.
            Paint arrowPaint = NodoDrawHelper.paint;
            arrowPaint.reset();
            arrowPaint.setAntiAlias(true);
            arrowPaint.setColor(arrowColor);
            arrowPaint.setStyle(Paint.Style.FILL);
            Path arrowPath = NodoDrawHelper.path;
            arrowPath.reset();
            arrowPath.moveTo(arrowRect.right, arrowRect.top);
            arrowPath.lineTo(arrowRect.left, arrowRect.centerY());
            arrowPath.lineTo(arrowRect.right, arrowRect.bottom);
            canvas.drawPath(arrowPath, arrowPaint);

            arrowRect.offset(size, 0.0f);

            arrowPaint.reset();
            arrowPaint.setAntiAlias(true);
            arrowPaint.setColor(arrowColor);
            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPath.reset();
            arrowPath.moveTo(arrowRect.right, arrowRect.top);
            arrowPath.lineTo(arrowRect.left, arrowRect.centerY());
            arrowPath.lineTo(arrowRect.right, arrowRect.bottom);
            canvas.drawPath(arrowPath, arrowPaint);
        }

        // Positive speed mirrors the arrows at the top-right edge; the second triangle is shifted
        // left by size.
        if (speed > 0.0f) {
            // two right-pointing arrows at the right edge
            float margin = getResources().getDimension(R.dimen.mor_fastforward_indicator_arrow_margin);
            float size = getResources().getDimension(R.dimen.mor_fastforward_indicator_arrow_size);
            arrowRect.set(0.0f, 0.0f, size, size);
            arrowRect.offset(offsetX + rectView.getWidth() - margin - size, offsetY + margin);

            Paint arrowPaint = NodoDrawHelper.paint;
            arrowPaint.reset();
            arrowPaint.setAntiAlias(true);
            arrowPaint.setColor(arrowColor);
            arrowPaint.setStyle(Paint.Style.FILL);
            Path arrowPath = NodoDrawHelper.path;
            arrowPath.reset();
            arrowPath.moveTo(arrowRect.left, arrowRect.top);
            arrowPath.lineTo(arrowRect.right, arrowRect.centerY());
            arrowPath.lineTo(arrowRect.left, arrowRect.bottom);
            canvas.drawPath(arrowPath, arrowPaint);

            arrowRect.offset(-size, 0.0f);

            arrowPaint.reset();
            arrowPaint.setAntiAlias(true);
            arrowPaint.setColor(arrowColor);
            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPath.reset();
            arrowPath.moveTo(arrowRect.left, arrowRect.top);
            arrowPath.lineTo(arrowRect.right, arrowRect.centerY());
            arrowPath.lineTo(arrowRect.left, arrowRect.bottom);
            canvas.drawPath(arrowPath, arrowPaint);
        }
    }
    
    @Override
    public int getFastForwardStatus() {
        return status;
    }

    public void setFastForwardCallback(FastForwardCallback callback) {
        fastForwardCallback = callback;
    }

    /**
     * Each edge is updated only when it differs. Any change refreshes the label and schedules a
     * redraw of both this view and the indicator.
     */
    @Override
    public void setPosition(int l, int t, int r, int b) {
        boolean invalidate = false;

        if (left != l) {
            left = l;
            invalidate = true;
        }

        if (top != t) {
            top = t;
            invalidate = true;
        }

        if (right != r) {
            right = r;
            invalidate = true;
        }

        if (bottom != b) {
            bottom = b;
            invalidate = true;
        }
        
        if (invalidate) {
            View view = findViewById(R.id.mor_fast_forward_indicator_text);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // Direction 1 shows the rewind text; every other value shows fast-forward.
                int format = direction != 1 ? R.string.mor_fast_forward : R.string.mor_fast_rewind;
                textView.setText(format);
            }
            
            // postInvalidate can be called from a non-UI thread, unlike invalidate.
            postInvalidate();
            indicator.postInvalidate();
        }
    }

    public void setSheetViewCallback(FlipDirectionSource callback) {
        sheetView = callback;
    }

    /**
     * Repaints only when the speed or direction actually changes; the label follows the same
     * direction rule as setPosition.
     */
    public void setSpeed(float s, int d) {
        boolean invalidate = false;

        if (speed != s) {
            speed = s;
            invalidate = true;
        }

        if (direction != d) {
            direction = d;
            invalidate = true;
        }

        if (invalidate) {
            View view = findViewById(R.id.mor_fast_forward_indicator_text);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int format = direction != 1 ? R.string.mor_fast_forward : R.string.mor_fast_rewind;
                textView.setText(format);
            }
            
            postInvalidate();
            indicator.postInvalidate();
        }
    }

    @Override
    public void setVertical(boolean enable) {
        vertical = enable;
    }
}
