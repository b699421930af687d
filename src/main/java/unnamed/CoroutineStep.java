/*
 * Continuation step whose resume body passes the incoming result to FailureUtils.throwIfFailure
 * and then returns that same result unchanged.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CoroutineStep extends ContinuationImpl {
    public CoroutineStep(final Continuation continuation2, final CoroutineContext coroutineContext) {
        super(continuation2, coroutineContext);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        FailureUtils.throwIfFailure(o);
        return o;
    }
}
