/*
 * Singleton dispatcher that hands every task to the shared default scheduler. dispatch and
 * dispatchYield both enqueue with a first flag of true and differ only in the last flag.
 * limitedParallelism hands small limits to the base class and treats limits at or above the cap
 * separately.
 */
package unnamed;

public final class IoDispatcher extends DispatcherBase {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override // unnamed.DispatcherBase
    public final void dispatch(bm context, Runnable runnable) {
        SchedulerHolder.DEFAULT.scheduler.enqueue(runnable, true, false);
    }

    @Override // unnamed.DispatcherBase
    public final void dispatchYield(bm context, Runnable runnable) {
        SchedulerHolder.DEFAULT.scheduler.enqueue(runnable, true, true);
    }

    @Override // unnamed.DispatcherBase
    public final DispatcherBase limitedParallelism(int i, String str) {
        // The parallelism is checked for positivity before any branch is taken.
        Checks.requirePositive(i);
        // Only a limit below the cap goes to the base class. A limit at or above it yields a
        // LimitedParallelismDispatcher over this instance when a name is given, and otherwise this
        // instance itself.
        if (i < Limits.MAX_PARALLELISM) {
            return super.limitedParallelism(i, str);
        }
        if (str != null) {
            return new LimitedParallelismDispatcher(this, str);
        }
        return this;
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
