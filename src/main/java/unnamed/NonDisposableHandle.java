/*
 * Shared no-op handle that serves as both a DisposableHandle and a ChildHandle. dispose does
 * nothing, getParent returns null, and childCancelled returns false for every cause, so the single
 * INSTANCE can be returned wherever no real registration exists.
 */
package unnamed;

import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;

@SuppressWarnings ("ALL") public final class NonDisposableHandle implements DisposableHandle, ChildHandle {

    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override
    public final void dispose() { }

    @Override
    public final Job getParent() {
        return null;
    }

    @Override public final boolean childCancelled(Throwable cause) {
        return false;
    }

    @Override public final String toString() {
        return "NonDisposableHandle";
    }
}
