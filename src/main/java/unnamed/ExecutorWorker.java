/*
 * Runs tasks on its own ScheduledThreadPoolExecutor, which has one core thread built by the given
 * thread factory. Each task is wrapped in a ScheduledRunnable that keeps the Future returned by
 * submit. An optional Rejector can veto a task before submission and is handed the task back if
 * the executor refuses it. Once dispose has run, the volatile flag makes scheduleDirect return
 * EmptyDisposable without touching the executor.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ExecutorWorker extends Scheduler.SchedulerBase {
    public volatile boolean disposed;
    public final ScheduledThreadPoolExecutor executor;

    public ExecutorWorker(ThreadFactory threadFactory) {
        boolean removeOnCancel = SchedulerFlags.removeOnCancelPolicy;
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, threadFactory);
        // The shared SchedulerFlags setting decides whether cancelled tasks leave the work queue
        // at once or stay queued until their turn.
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(SchedulerFlags.removeOnCancelPolicy);
        this.executor = scheduledThreadPoolExecutor;
    }

    @Override
    public final DisposableResource scheduleDirect(Runnable runnable, TimeUnit timeUnit) {
        if (this.disposed) {
            return EmptyDisposable.INSTANCE;
        }
        // The time unit is passed along, but submit carries no delay, so the task runs as soon as
        // the single thread is free.
        return scheduleActual(runnable, timeUnit, null);
    }

    @Override
    public final void schedule(TaskQueue.Task task) {
        scheduleDirect(task, null);
    }

    @Override
    public final void dispose() {
        // The check keeps later dispose calls on this thread from calling shutdownNow again.
        if (!this.disposed) {
            this.disposed = true;
            // shutdownNow stops the executor and drains tasks that are still waiting, so nothing
            // queued before disposal will run.
            this.executor.shutdownNow();
        }
    }

    public final ScheduledRunnable scheduleActual(Runnable runnable, TimeUnit timeUnit, Rejector rejector) {
        ScheduledRunnable scheduledRunnable = new ScheduledRunnable(runnable, rejector);
        // With no rejector every task is submitted. If accept returns false, the task is never
        // submitted, yet it is still returned to the caller.
        if (rejector == null || rejector.accept(scheduledRunnable)) {
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = this.executor;
            try {
                scheduledRunnable.setFuture(scheduledThreadPoolExecutor.submit((Callable) scheduledRunnable));
            } catch (RejectedExecutionException e) {
                if (rejector != null) {
                    rejector.reject(scheduledRunnable);
                }
                Errors.report(e);
            }
        }
        return scheduledRunnable;
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }
}
