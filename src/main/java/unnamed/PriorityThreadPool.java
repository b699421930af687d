/*
 * Thread pool whose submitted work is wrapped in PriorityFutureTask so queued tasks can be ordered
 * by LoadTask priority and sequence. The ordering takes effect only if the work queue given to the
 * constructor orders its elements by Comparable, as PriorityBlockingQueue does. close shuts the
 * pool down and blocks until it terminates. An interrupt while waiting triggers one shutdownNow
 * and is re-raised on the calling thread afterwards.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 優先順位を考慮した {@link ThreadPoolExecutor}
 * {@link AutoCloseable} で自動的に {@link #shutdown()} する
 */
public final class PriorityThreadPool extends ThreadPoolExecutor implements AutoCloseable
{
    public void setPoolSize(int poolSize)
    {
        // Equal core and maximum sizes make the pool a fixed size.
        setCorePoolSize(poolSize);
        setMaximumPoolSize(poolSize);
    }

    @Override
    public void close()
    {
        // The common pool is left running, and close returns without shutting it down.
        if ((Object)this == ForkJoinPool.commonPool())
        {
            return;
        }

        boolean terminated = isTerminated();
        if (terminated)
        {
            return;
        }

        shutdown();

        boolean interrupted = false;
        while (!terminated)
        {
            try
            {
                // Waits in one-day steps, so the loop ends only when the pool has really
                // terminated.
                terminated = awaitTermination(1, TimeUnit.DAYS);
            }
            catch (InterruptedException e)
            {
                // The first interrupt also interrupts running workers through shutdownNow; later
                // interrupts just continue the wait.
                if (!interrupted)
                {
                    shutdownNow();
                    interrupted = true;
                }
            }
        }

        if (interrupted)
        {
            // Re-sets the interrupt status that was consumed while waiting so the caller can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * {@link Runnable} オブジェクトを {@link PriorityFutureTask} で包んで送信する
     * {@link LoadTask#priority} を優先するため独自順序
     */
    @Override
    public Future<?> submit(Runnable task)
    {
        // The cast means any Runnable that is not a LoadTask fails with ClassCastException;
        // execute is used so the returned future is the same object that gets queued.
        PriorityFutureTask futureTask = new PriorityFutureTask((LoadTask)task);
        execute(futureTask);
        return futureTask;
    }

    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                              TimeUnit unit, BlockingQueue<Runnable> workQueue,
                              ThreadFactory threadFactory)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    /**
     * 内部の {@link LoadTask} を独自順序化するため {@link Comparable} を追加したもの
     */
    public static final class PriorityFutureTask extends FutureTask<LoadTask> implements Comparable
    {
        public final LoadTask task;

        /**
         * @see FutureTask#FutureTask(Runnable, Object)
         */
        public PriorityFutureTask(LoadTask task)
        {
            // A null result value, so get returns null once the task has run.
            super(task, (LoadTask)null);
            this.task = task;
        }

        public int compareTo(Object object)
        {
            PriorityFutureTask task = (PriorityFutureTask)object;
            ImageLoader.Priority priority = this.task.priority;
            ImageLoader.Priority other = task.task.priority;

            int score;
            // Same priority: the lower sequence comes first (5 against 7 gives -2). Otherwise the
            // higher ordinal comes first (ordinal 0 against 2 gives 2, so this task sorts after).
            if(priority == other)
            {
                score = this.task.sequence - task.task.sequence;
            }else
            {
                score = other.ordinal() - priority.ordinal();
            }
            return score;
        }
    }
}
