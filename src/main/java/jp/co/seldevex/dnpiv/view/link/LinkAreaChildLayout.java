/*
 * A LinearLayout child of a link area that keeps its own unscaled position and size, and places
 * itself by calling layout() with them mapped through the display matrix. Owners set position and
 * size first, then call applyMatrix on each matrix change.
 */
package jp.co.seldevex.dnpiv.view.link;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.LinearLayout;

import unnamed.FloatSize;

/**
 * 位置とサイズを保持し、表示行列に合わせて自身を配置する子レイアウト
 */
public class LinkAreaChildLayout extends LinearLayout {
    public FloatSize size = new FloatSize();
    public PointF position = new PointF();

    public LinkAreaChildLayout(Context context) {
        super(context);
    }

    /**
     * Example: position (10,20), size 180x180, scale 2 on both axes, translation (5,7) gives
     * bounds left 25, top 47, right 385, bottom 407; int casts truncate fractions.
     */
    public final void applyMatrix(Matrix displayMatrix) {
        float[] values = new float[9];
        displayMatrix.getValues(values);
        // drawPos = scale( displayMatrix, position )
        float px = position.x * values[0] + values[Matrix.MTRANS_X];
        float py = position.y * values[0] + values[Matrix.MTRANS_Y];

        float ex = size.width * values[0];
        float ey = size.height * values[4];

        layout((int) px, (int) py, (int) (px + ex), (int) (py + ey));
    }

    public PointF getPos() {
        return position;
    }

    public FloatSize getSize() {
        return size;
    }

    public void setPos(float x, float y) {
        position.set(x, y);
    }


    public void setSize(float x, float y) {
        size.width = x;
        size.height = y;
    }

    public void setPos(PointF position) {
        // Stores the caller's object itself, so later changes to that PointF move this view,
        // unlike setPos(float, float), which copies the values.
        this.position = position;
    }

    public void setSize(FloatSize size) {
        this.size = size;
    }
}
