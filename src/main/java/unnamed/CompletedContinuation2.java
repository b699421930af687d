/*
 * A Kotlin Continuation whose behaviour is chosen by kind. Kind 0, ALREADY_COMPLETE, rejects any
 * use by throwing IllegalStateException from getContext and resumeWith. Any other kind, such as
 * NO_CONTEXT, reports an empty context and silently drops every result passed to resumeWith.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class CompletedContinuation2 implements Continuation {
    public static final CompletedContinuation2 ALREADY_COMPLETE = new CompletedContinuation2(0);
    public static final CompletedContinuation2 NO_CONTEXT = new CompletedContinuation2(1);
    public final int kind;

    public CompletedContinuation2(int kind) {
        this.kind = kind;
    }

    private final void ignore(Object result) {}

    @Override
    public final CoroutineContext getContext() {
        switch (this.kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                return EmptyCoroutineContext.INSTANCE;
        }
    }

    @Override
    public final void resumeWith(Object result) {
        switch (this.kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return "This continuation is already complete";
            default:
                // Only kind 0 gets a fixed message; every other kind falls back to Object's
                // default class-and-hash string.
                return super.toString();
        }
    }
}
