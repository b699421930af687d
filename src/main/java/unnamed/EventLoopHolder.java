/*
 * Keeps one EventLoop per thread: the first call on a thread wraps the current thread in a
 * ThreadWrapper, stores it, and later calls on that thread reuse it.
 */
package unnamed;

import kotlinx.coroutines.EventLoop;

public final class EventLoopHolder {
    public static final ThreadLocal<EventLoop> threadLocal = new ThreadLocal<>();

    public static EventLoop currentEventLoop() {
        ThreadLocal<EventLoop> threadLocal2 = threadLocal;
        EventLoop eventLoop = threadLocal2.get();
        if (eventLoop == null) {
            eventLoop = new ThreadWrapper(Thread.currentThread());
            threadLocal2.set(eventLoop);
        }
        return eventLoop;
    }
}
