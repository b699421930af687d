/*
 * Holds one scheduler bound to the main looper. The nested holder's static initializer builds it
 * when this class is first initialized.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class SchedulerHolder {
    public static final Scheduler scheduler;

    static {
        MainThreadScheduler mainThreadScheduler;
        try {
            mainThreadScheduler = MainSchedulerHolder.mainScheduler;
            if (mainThreadScheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable th) {
            // Any failure, including the null check above, is rethrown through
            // ThrowableUtils.propagate, so initializing this class fails.
            throw ThrowableUtils.propagate(th);
        }
        scheduler = mainThreadScheduler;
    }

    public static Scheduler getScheduler() {
        Scheduler scheduler2 = scheduler;
        if (scheduler2 != null) {
            return scheduler2;
        }
        // A null scheduler is reported through Preconditions2, and null is returned if that call
        // returns.
        Preconditions2.reportNull("scheduler == null");
        return null;
    }

    public static final class MainSchedulerHolder {

        public static final MainThreadScheduler mainScheduler;

        static {
            Looper mainLooper = Looper.getMainLooper();
            // reading the outer field makes sure SchedulerHolder is initialized first
            Scheduler outer = SchedulerHolder.scheduler;
            mainScheduler = new MainThreadScheduler(new Handler(mainLooper));
        }
    }
}
