/*
 * Observable operator that performs the upstream subscription on a given scheduler. The downstream
 * observer gets a wrapper at once, and a scheduled task then subscribes the source with that
 * wrapper. The wrapper forwards every event unchanged, and its disposal covers both its own
 * reference and upstream.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ObservableSubscribeOn<T> extends AbstractObservableWithUpstream<T, T> {
    public final Scheduler scheduler;

    public ObservableSubscribeOn(ObservableSource source, Scheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public final void subscribeActual(Observer<? super T> observer) {
        ObservableSubscribeOn.SubscribeObserver<T> subscribeObserver = new ObservableSubscribeOn.SubscribeObserver<>(observer);
        // onSubscribe comes before scheduling, so the downstream can dispose even before the
        // source is subscribed.
        observer.onSubscribe(subscribeObserver);
        ObservableSubscribeOn.SubscribeTask task = new ObservableSubscribeOn.SubscribeTask(subscribeObserver);
        Disposable disposable = this.scheduler.scheduleDirect(task);
        // The scheduled task's disposable is handed to DisposableHelper.f together with the
        // wrapper itself, whose own reference is kept apart from upstream.
        DisposableHelper.f(subscribeObserver, disposable);
    }

    public final class SubscribeTask implements Runnable {
        public final ObservableSubscribeOn.SubscribeObserver<T> observer;

        public SubscribeTask(ObservableSubscribeOn.SubscribeObserver<T> observer) {
            this.observer = observer;
        }

        @Override
        public final void run() {
            // Runs on the scheduler's thread, so the source's subscribe work happens there rather
            // than on the caller's thread.
            ObservableSubscribeOn.this.source.subscribe(observer);
        }
    }

    public static final class SubscribeObserver<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable {
        public final Observer<? super T> actual;
        public final AtomicReference<Disposable> upstream;

        public SubscribeObserver(Observer<? super T> observer) {
            this.actual = observer;
            this.upstream = new AtomicReference<>();
        }

        @Override
        public final void dispose() {
            // Both references are disposed: upstream first, then the wrapper's own.
            DisposableHelper.dispose(this.upstream);
            DisposableHelper.dispose(this);
        }

        @Override
        public final boolean isDisposed() {
            // Checks only the wrapper's own reference, not upstream.
            Disposable disposable = get();
            return DisposableHelper.isDisposed(disposable);
        }

        @Override
        public final void onComplete() {
            this.actual.onComplete();
        }

        @Override
        public final void onError(Throwable e) {
            this.actual.onError(e);
        }

        @Override
        public final void onNext(T t) {
            this.actual.onNext(t);
        }

        @Override
        public final void onSubscribe(Disposable disposable) {
            AtomicReference<Disposable> atomicReference = this.upstream;
            // The source's disposable is handed over with upstream, leaving the wrapper's own
            // reference to the scheduled task.
            DisposableHelper.f(atomicReference, disposable);
        }
    }
}
