/*
 * Runs two tasks on the main thread just before a view is next drawn. onPreDraw empties targetView
 * with getAndSet(null), so only the first callback acts even if it fires again. That first call
 * unregisters the listener, posts postTask normally and posts frontTask at the front of the main
 * queue, so frontTask runs first. The method always returns true, so drawing proceeds.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.atomic.AtomicReference;

public final class OnPreDrawRunner implements ViewTreeObserver.OnPreDrawListener
{
    public final AtomicReference<View> targetView;
    @SuppressLint("ThreadPoolCreation")
    public final Handler handler;
    public final PostRunnable postTask;
    public final FrontQueueTask frontTask;

    public OnPreDrawRunner(final View view, final PostRunnable postTask, final FrontQueueTask frontTask) {
        this.handler = new Handler(Looper.getMainLooper());
        this.targetView = new AtomicReference<>(view);
        this.postTask = postTask;
        this.frontTask = frontTask;
    }

    @Override
    public final boolean onPreDraw() {
        final View view = this.targetView.getAndSet(null);
        if (view == null) {
            return true;
        }
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        this.handler.post(this.postTask);
        this.handler.postAtFrontOfQueue(this.frontTask);
        return true;
    }
}
