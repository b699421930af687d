/*
 * A Runnable that holds a kind code, a target and a payload, and acts on them when run. Kind 1
 * treats the target as an ArrangementChildActivity and the payload as a Handler, then calls the
 * activity's series-new-arrivals flag update. Kind 2 treats the target as a BookActionListener and
 * the payload as a BookItem, then runs the viewer action. Any other kind does nothing.
 */
package unnamed;

import android.os.Handler;

import jp.co.seldevex.eps.ebook_app.android.ArrangementChildActivity;
import jp.co.seldevex.eps.ebook_app.android.BookActionListener;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The casts below rely on the target and payload types matching the kind. A mismatch
        // throws ClassCastException when run() is called.
        switch (this.kind) {
            case 1: {
                ArrangementChildActivity activity = (ArrangementChildActivity) this.target;
                Handler handler = (Handler) this.payload;
                ArrangementChildActivity.invokeUpdateSeriesNewArrivalsMarkFlagOff(activity, handler);
                return;
            }
            case 2: {
                BookActionListener listener = (BookActionListener) this.target;
                BookItem item = (BookItem) this.payload;
                BookActionListener.runViewerActionFor(listener, item);
                return;
            }
        }
    }
}
