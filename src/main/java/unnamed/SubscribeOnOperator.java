/*
 * Subscribes to a source on a scheduler. subscribeActual first hands a SubscribeOnObserver to the
 * downstream's onSubscribe, then schedules that observer as a Runnable whose run subscribes it to
 * the source. The scheduled work's disposable is stored in task, so disposing the observer also
 * reaches the scheduled work.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeOnOperator
        extends BaseWrapper
{
    public final BaseWrapper source;
    public final Scheduler scheduler;

    public SubscribeOnOperator(BaseWrapper wrapper, Scheduler scheduler)
    {
        this.source = wrapper;
        this.scheduler = scheduler;
    }

    @Override
    public final void subscribeActual(Observer downstreamObserver)
    {
        final Observer observer3 = downstreamObserver;
        final SubscribeOnObserver subscribeObserver = new SubscribeOnObserver(observer3, this.source);
        // Calling onSubscribe before scheduling lets the downstream dispose before the source is
        // ever subscribed.
        downstreamObserver.onSubscribe(subscribeObserver);
        final DisposableResource d = this.scheduler.schedule(subscribeObserver);
        final AtomicDisposable atomicD = subscribeObserver.task;
        DisposableHelper.replace(atomicD, d);
    }

    /**
     * Holds the upstream disposable in itself and the scheduled work in task; dispose releases
     * both, while isDisposed checks only the upstream one.
     */
    public static final class SubscribeOnObserver
            extends AtomicReference<DisposableResource>
            implements Observer, DisposableResource, Runnable
    {
        public final Observer downstream;
        public final BaseWrapper source;
        public final AtomicDisposable task;

        public SubscribeOnObserver(Observer downstream, BaseWrapper source)
        {
            this.downstream = downstream;
            this.source = source;
            this.task = new AtomicDisposable();
        }

        @Override
        public final void dispose()
        {
            DisposableHelper.dispose(this);
            final AtomicDisposable a = this.task;
            DisposableHelper.dispose(a);
        }

        @Override
        public final boolean isDisposed()
        {
            final DisposableResource d = this.get();
            return DisposableHelper.isDisposed(d);
        }

        @Override
        public final void onComplete()
        {
            // Completion and errors are forwarded to the downstream on whatever thread the source
            // signals them.
            this.downstream.onComplete();
        }

        @Override
        public final void onError(Throwable error)
        {
            this.downstream.onError(error);
        }

        @Override
        public final void onSubscribe(DisposableResource disposable)
        {
            DisposableHelper.set(this, disposable);
        }

        @Override
        public final void run()
        {
            final BaseWrapper source = this.source;
            source.subscribe(this);
        }
    }
}
