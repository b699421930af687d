/*
 * Declares a channel's suspending send, non-suspending trySend, close with a cause, and close
 * notification.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface Channel<E> {
    void invokeOnClose(ContinuationResumer resumeContinuation2);

    Object send(Continuation continuation, Object obj);

    boolean close(Throwable th);

    Object trySend(E e);

    boolean isClosedForSend();
}
