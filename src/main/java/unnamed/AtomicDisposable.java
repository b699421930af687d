/*
 * Holds a DisposableResource in an atomic reference and hands disposing, and the disposed check on
 * the currently held value, to DisposableHelper.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicDisposable extends AtomicReference<DisposableResource> implements DisposableResource {
    @Override
    public final void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public final boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }
}
