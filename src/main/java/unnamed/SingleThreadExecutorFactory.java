/*
 * Each get call wraps a brand-new single-thread executor in an ExecutorDispatcher; InstanceHolder
 * keeps one shared factory instance.
 */
package unnamed;

import java.util.concurrent.Executors;

public final class SingleThreadExecutorFactory implements ValueSource2 {
    @Override
    public final Object get() {
        // No executor is reused between calls, so each dispatcher runs its work on its own thread.
        return new ExecutorDispatcher(Executors.newSingleThreadExecutor());
    }

    public static final class InstanceHolder {
        public static final SingleThreadExecutorFactory INSTANCE = new SingleThreadExecutorFactory();
    }
}
