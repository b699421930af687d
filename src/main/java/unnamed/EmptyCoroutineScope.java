/*
 * Shared coroutine scope whose context is always the empty coroutine context, so it supplies no
 * elements of its own.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyCoroutineScope
    implements CoroutineScoped
{

    public EmptyCoroutineScope()
    {
    }

    public CoroutineContext getCoroutineContext()
    {
        return EmptyCoroutineContext.INSTANCE;
    }

    public static final EmptyCoroutineScope INSTANCE = new EmptyCoroutineScope();

}
