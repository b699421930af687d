/*
 * BaseScope exposed as a ScopedResult, passing the context and active flag straight through.
 */
package unnamed;

public class ScopedState<T> extends BaseScope<T> implements ScopedResult<T> {
    public ScopedState(CoroutineContext context, boolean active) {
        super(context, active);
    }
}
