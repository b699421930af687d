/*
 * Draws a rounded gray track along the bottom edge and a 16dp highlighted cursor whose horizontal
 * position is currentPage / lastTextPosition of the usable width. When direction is 1 the position
 * is mirrored, so the cursor moves from right to left. The view starts invisible, and its fade
 * animation is created but not started here.
 */
package jp.co.dalvozo.mcbook.sheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class PageIndicatorView extends View {
    
    public static final int trackColor = Color.argb(96, 128, 128, 128);
    public static final int highlightColor = Color.argb(222, 128, 128, 128);

    public final float density;
    
    public float direction = 1.0f;

    public int currentPage = 0;

    /**
     * Starts at 1 so the first draw divides by a nonzero value.
     */
    public int lastTextPosition = 1;
    
    public final AlphaAnimation fadeAnimation;
    public final RectF bounds = new RectF();
    public final Paint paint;
    
    public PageIndicatorView(Context context) {
        super(context);
        
        density = context.getResources().getDisplayMetrics().density;
        
        setVisibility(View.INVISIBLE);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Fades to transparent over 2000 ms; SheetView starts it after each page turn.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(2000);

        setDrawingCacheEnabled(true);
    }
    
    @Override
    public final void onDraw(Canvas canvas) {
        int margin = Math.round(1 * density);
        int height = Math.round(4 * density);
        int cursorWidth = Math.round(16 * density);
        float corner = 2 * density;

        int width = getWidth() - margin * 2;
        // For example, a width of 200, currentPage 10 and lastTextPosition 100 give 20; direction
        // 1 mirrors this to 180.
        int cursorOrigin = Math.round((float) width * currentPage / lastTextPosition);
        
        if (direction == 1.0f) {
            cursorOrigin = width - cursorOrigin;
        }

        paint.setColor(trackColor);
        bounds.set(margin, getHeight() - height - margin, getWidth() - margin, getHeight() - margin);
        canvas.drawRoundRect(bounds, corner, corner, paint);

        paint.setColor(highlightColor);

        // A cursor that would pass the track's end is pinned flush against the right edge.
        if (cursorOrigin + cursorWidth > width) {
            bounds.set(getWidth() - cursorWidth + margin, getHeight() - height - margin, getWidth() - margin, getHeight() - margin);
        } else {
            bounds.set(cursorOrigin + margin, getHeight() - height - margin, cursorOrigin + cursorWidth - margin, getHeight() - margin);
        }

        canvas.drawRoundRect(bounds, corner, corner, paint);
    }

    public void setLastTextPosition(int last) {
        lastTextPosition = last;
    }
}
