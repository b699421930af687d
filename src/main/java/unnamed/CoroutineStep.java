package unnamed;

public final class CoroutineStep extends BaseContinuation {
    public CoroutineStep(final Continuation2 continuation2, final CoroutineContext coroutineContext) {
        super(continuation2, coroutineContext);
    }

    /**
     * Passes the resumed value through once FailureUtils.throwIfFailure has checked it.
     */
    @Override
    public final Object invokeSuspend(final Object o) {
        FailureUtils.throwIfFailure(o);
        return o;
    }
}
