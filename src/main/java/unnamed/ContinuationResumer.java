/*
 * Wraps a suspended Kotlin coroutine as a one-argument function, so that code expecting a
 * Function1 callback can resume it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * 停止しているコルーチンを単に再開するラムダ.
 */
public final class ContinuationResumer implements Function1
{
    public final Continuation continuation;

    public ContinuationResumer(Continuation continuation)
    {
        super();
        this.continuation = continuation;
    }

    /**
     * A non-null argument that is not a Throwable makes the cast throw ClassCastException before
     * the continuation is resumed.
     */
    @Override
    public final Object invoke(Object value)
    {
        // The cause is ignored. The continuation always resumes with Unit.
        Throwable cause = (Throwable) value;
        Unit unit = Unit.INSTANCE;
        continuation.resumeWith(unit);
        return unit;
    }
}
