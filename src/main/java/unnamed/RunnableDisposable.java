/*
 * Holds a Runnable that dispose runs at most once: getAndSet clears the reference atomically, so
 * concurrent dispose calls cannot both run it. A null reference means disposed, including when the
 * constructor was given null.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class RunnableDisposable extends AtomicReference<Runnable> implements DisposableResource {
    public RunnableDisposable(Runnable runnable) {
        super(runnable);
    }

    @Override
    public final void dispose() {
        Runnable andSet;
        Runnable runnable = get();
        if (runnable == null || (andSet = getAndSet(null)) == null) {
            return;
        }
        andSet.run();
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + String.valueOf(get()) + ")";
    }
}
