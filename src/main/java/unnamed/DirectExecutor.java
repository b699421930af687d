/*
 * Runs each task at once on the calling thread; exceptions reach the caller.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    public void execute(Runnable runnable) {
        runnable.run();
    }
}
