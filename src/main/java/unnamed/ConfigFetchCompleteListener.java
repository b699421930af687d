/*
 * Completes a TaskCompletionSource when a fetch step calls back. An exception fails the task;
 * otherwise the task completes with the stored CacheSpec. When waitForCompletion is set, it first
 * starts a TaskRunnable with the fetcher and a latch on a new thread. It then waits up to two
 * seconds on that latch before completing.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class ConfigFetchCompleteListener implements FailureCallback {
    public final ConfigFetcher fetcher;
    public final TaskCompletionSource taskSource;
    public final boolean waitForCompletion;
    public final CacheSpec request;

    public ConfigFetchCompleteListener(ConfigFetcher fetcher, TaskCompletionSource task, boolean waitForCompletion, CacheSpec request) {
        this.fetcher = fetcher;
        this.taskSource = task;
        this.waitForCompletion = waitForCompletion;
        this.request = request;
    }

    @Override
    public final void onFailure(Exception exception) {
        TaskCompletionSource task = this.taskSource;
        if (exception != null) {
            // The try variants return false instead of throwing when the task has already been
            // completed elsewhere.
            task.trySetException(exception);
        } else if (this.waitForCompletion) {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            new Thread(new TaskRunnable(7, this.fetcher, countDownLatch)).start();
            ExecutorService executorService = TaskUtils.executor;
            boolean interrupted = false;
            try {
                // Wait up to two seconds, continuing through interruptions
                long nanos = 2000000000L;
                long nanoTime = System.nanoTime() + nanos;
                while (true) {
                    try {
                        // await returns either when the latch reaches zero or when time runs out.
                        // Both cases leave the loop, and the task is completed the same way either
                        // way.
                        countDownLatch.await(nanos, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                        // After an interruption the wait resumes with only the remaining time, so
                        // the total stays near two seconds. For example, an interruption at 0.5 s
                        // leaves about 1.5 s.
                        nanos = nanoTime - System.nanoTime();
                    }
                }
            } finally {
                if (interrupted) {
                    // Restores the interrupt flag swallowed during the wait so the caller can
                    // still see it.
                    Thread.currentThread().interrupt();
                }
            }
            task.trySetResult(this.request);
        } else {
            task.trySetResult(this.request);
        }
    }
}
