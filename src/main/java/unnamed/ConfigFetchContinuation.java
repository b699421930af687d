/*
 * Adapts a stored handler call to a Tasks Continuation. The constructor keeps a handler, an
 * interval and an extras map, and then() passes the finished task with both stored values to the
 * handler's c method and returns whatever that call returns.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public final class ConfigFetchContinuation implements Continuation
{
    public final com.google.firebase.remoteconfig.internal.c handler;
    public final long interval;
    public final HashMap extras;

    public ConfigFetchContinuation(com.google.firebase.remoteconfig.internal.c handler, long interval, HashMap extras) {
        this.handler = handler;
        this.interval = interval;
        this.extras = extras;
    }

    @Override
    public final Object then(final Task task) {
        return handler.c(task, interval, extras);
    }
}
