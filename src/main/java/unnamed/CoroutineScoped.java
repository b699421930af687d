package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Implemented by objects that expose the CoroutineContext their coroutines run in.
 */
public interface CoroutineScoped
{
    CoroutineContext getCoroutineContext();
}
