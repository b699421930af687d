/*
 * Makes threads for an executor: each thread comes from the default platform factory, runs the
 * given runnable wrapped in a TaskRunnable2 that receives this factory, and is named from a shared
 * counter.
 */
package unnamed;

import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class StrictThreadFactory implements ThreadFactory {
    public static final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final AtomicLong counter = new AtomicLong();
    public final String name;
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;

    public StrictThreadFactory(String name, int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.name = name;
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        TaskRunnable2 task = new TaskRunnable2(3, this, runnable);
        Thread thread = defaultFactory.newThread(task);
        Locale locale = Locale.ROOT;
        long andIncrement = counter.getAndIncrement();
        // The counter starts at 0, so a factory named "io" yields "io Thread #0", then "io Thread
        // #1"; getAndIncrement gives each concurrent call a distinct number.
        thread.setName(this.name + " Thread #" + andIncrement);
        return thread;
    }
}
