/*
 * Pairs a coroutine context with a Throwable while acting as a CoroutineContext itself. Every
 * context operation forwards to the wrapped context, so the exception never appears as a context
 * element. Results of plus and minusKey come from the wrapped context and are not wrapped again.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ErrorContext implements CoroutineContext {
    public final CoroutineContext context;
    /**
     * Only carried alongside the context; none of the overridden operations read it.
     */
    public final Throwable exception;

    public ErrorContext(CoroutineContext coroutineContext, Throwable th) {
        this.context = coroutineContext;
        this.exception = th;
    }

    @Override
    public final <R> R fold(R r, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return this.context.fold(r, operation);
    }

    @Override
    public final <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return this.context.get(key);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return this.context.minusKey(key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        // The result no longer carries the exception.
        return this.context.plus(coroutineContext);
    }
}
