/*
 * Coroutine continuation base that caches whatever the context's ContinuationInterceptor makes of
 * it. intercepted() asks the interceptor once and stores the result, or this itself when there is
 * none. releaseIntercepted() gives a stored interceptor result back to the same interceptor and
 * then puts a completed sentinel in the slot. The context is fixed at construction and comes from
 * the completion when none is given.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

import java.util.Objects;

public abstract class InterceptedContinuation extends BaseContinuationImpl {
    private final CoroutineContext _context;
    private transient Continuation<Object> intercepted;

    public final Continuation<Object> intercepted() {
        Continuation continuation = this.intercepted;
        if (continuation == null) {
            ContinuationInterceptor continuationInterceptor = getContext().get(ContinuationInterceptor.Key);
            // A null result is treated like having no interceptor, so after this call the cache is
            // never null.
            continuation = continuationInterceptor != null ? continuationInterceptor.interceptContinuation(this) : null;
            if (continuation == null) {
                continuation = this;
            }
            this.intercepted = continuation;
        }
        return continuation;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext coroutineContext = this._context;
        Objects.requireNonNull(coroutineContext);
        return coroutineContext;
    }

    @Override
    public void releaseIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        // Nothing is released when interception never ran or fell back to this, because no
        // interceptor made that object.
        if (!(continuation == null || continuation == this)) {
            CoroutineContext.Element element = getContext().get(ContinuationInterceptor.Key);
            Objects.requireNonNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        // The sentinel stays cached, so a later intercepted() call returns it instead of asking
        // the interceptor again.
        this.intercepted = CompletedContinuation2.ALREADY_COMPLETE;
    }

    public InterceptedContinuation(Continuation<Object> continuation, CoroutineContext coroutineContext) {
        super(continuation);
        this._context = coroutineContext;
    }

    public InterceptedContinuation(Continuation<Object> continuation) {
        // A null completion gives a null context, and getContext then throws.
        this(continuation, continuation != null ? continuation.getContext() : null);
    }
}
