package unnamed;

/**
 * Implemented by objects that expose the ScopeContext their coroutines run in.
 */
public interface CoroutineScoped
{
    ScopeContext getCoroutineContext();
}
