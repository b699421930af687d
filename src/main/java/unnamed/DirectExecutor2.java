/*
 * Runs every submitted task immediately on the calling thread, before execute returns.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DirectExecutor2 implements Executor {
    @Override
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
