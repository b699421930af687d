/*
 * Groups shadow operations so they draw as one, forwarding the painter, int argument and canvas to
 * each child in list order.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Iterator;

public final class ShadowGroupOperation extends ShadowPath.ShadowOperation {
    public final ArrayList operations;
    /**
     * Supplied at construction and handed by reference to every child draw.
     */
    public final Matrix matrix;

    public ShadowGroupOperation(ArrayList arrayList, Matrix matrix) {
        this.operations = arrayList;
        this.matrix = matrix;
    }

    @Override
    public final void draw(Matrix matrix, ShadowPainter shadowPainter, int i, Canvas canvas) {
        // Every child is drawn with this group's own matrix, not the one passed in.
        Iterator it = this.operations.iterator();
        // Children draw in list order, so later ones paint over earlier ones on the same canvas.
        while (it.hasNext()) {
            ((ShadowPath.ShadowOperation) it.next()).draw(this.matrix, shadowPainter, i, canvas);
        }
    }
}
