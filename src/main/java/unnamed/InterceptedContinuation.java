package unnamed;

import java.util.Objects;

/**
 * Lazily wraps this continuation with the context's interceptor and caches the result. The wrapper
 * is released back to the interceptor at most once.
 */
public abstract class InterceptedContinuation extends BaseContinuation {
    private final CoroutineContext _context;
    private transient Continuation2<Object> intercepted;

    /**
     * Returns this when the context has no interceptor or the interceptor returns null. The result
     * is cached, so later calls skip the lookup.
     */
    public final Continuation2<Object> intercepted() {
        Continuation2 continuation = this.intercepted;
        if (continuation == null) {
            ContinuationInterceptor continuationInterceptor = getContext().get(ContinuationInterceptor.Key.INSTANCE);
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
        Continuation2<Object> continuation = this.intercepted;
        // Only a wrapper other than this is handed back. The interceptor must still be in the
        // context, or requireNonNull throws.
        if (!(continuation == null || continuation == this)) {
            CoroutineContext.Element2 element = getContext().get(ContinuationInterceptor.Key.INSTANCE);
            Objects.requireNonNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(continuation);
        }
        // After release, intercepted() returns this marker instead of intercepting again.
        this.intercepted = CompletedContinuation2.ALREADY_COMPLETE;
    }

    public InterceptedContinuation(Continuation2<Object> continuation, CoroutineContext coroutineContext) {
        super(continuation);
        this._context = coroutineContext;
    }

    public InterceptedContinuation(Continuation2<Object> continuation) {
        // A null completion gives a null context, which getContext() then rejects.
        this(continuation, continuation != null ? continuation.getContext() : null);
    }
}
