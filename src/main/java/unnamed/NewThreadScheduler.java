/*
 * Scheduler that gives each worker its own NewThreadWorker built from one shared thread factory.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.NewThreadWorker;
import io.reactivex.internal.schedulers.RxThreadFactory;

import java.util.concurrent.ThreadFactory;

public final class NewThreadScheduler extends Scheduler {
    /**
     * Thread priority comes from the rx3.newthread-priority system property, defaulting to 5 and
     * clamped to 1..10; a value of 15 gives 10.
     */
    public static final RxThreadFactory sharedThreadFactory = new RxThreadFactory("RxNewThreadScheduler", Math.max(1, Math.min(10, Integer.getInteger("rx3.newthread-priority", 5).intValue())), false);
    public final ThreadFactory threadFactory = sharedThreadFactory;

    @Override
    public final Scheduler.Worker createWorker() {
        return new NewThreadWorker(this.threadFactory);
    }
}
