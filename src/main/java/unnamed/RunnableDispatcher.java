/*
 * Runnable that carries three objects and an operation type; on run it casts the objects to the
 * types that operation needs and makes one call. Type 0 passes a sync result to a BaseActivity, 1
 * applies a filter condition to a BaseDownloadActivity, and 2 passes a key and config to a
 * BiConsumer. Any other value wraps a task and hands it to an executor.
 */
package unnamed;

import android.os.Handler;

import com.google.android.gms.common.util.BiConsumer;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;
import jp.co.seldevex.eps.ebook_app.android.BaseDownloadActivity;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

public final class RunnableDispatcher implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Argument order differs from the naming in run: f is the target (activity, consumer or
     * wrapper), s the second argument and t the third. Objects of the wrong type fail with
     * ClassCastException only when run executes.
     */
    public RunnableDispatcher(Object f, Object s, int type, Object t) {
        this.type = type;
        this.first = f;
        this.second = s;
        this.third = t;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int operation = this.type;
        Object f = this.third;
        Object s = this.second;
        Object t = this.first;

        switch (operation) {
            case 0: {
                Throwable error = (Throwable) s;
                ArrayList items = (ArrayList) f;
                BaseActivity activity = (BaseActivity) t;
                BaseActivity.handleSyncInfoResult(error, items, activity);
                return;
            }
            case 1: {
                Handler handler = (Handler) s;
                FilterCondition condition = (FilterCondition) f;
                BaseDownloadActivity.applyFilterCondition((BaseDownloadActivity) t, handler, condition);
                return;
            }
            case 2: {
                String key = (String) s;
                ConfigContainer result = (ConfigContainer) f;
                BiConsumer consumer = (BiConsumer) t;
                consumer.accept(key, result);
                return;
            }
            default: {
                ExecutorWrapper runnableWrapper = (ExecutorWrapper) t;
                Runnable delegate = (Runnable) s;
                TaskFuture.Callback listener = (TaskFuture.Callback) f;

                // The delegate and callback are wrapped in TaskRunnable2 with the value 4 and
                // submitted to the wrapper's executor.
                Runnable wrappedRunnable = new TaskRunnable2(4, delegate, listener);
                runnableWrapper.executor.execute(wrappedRunnable);
                return;
            }
        }
    }
}
