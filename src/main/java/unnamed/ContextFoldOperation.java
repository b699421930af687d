/*
 * Folds coroutine context elements in one of two modes picked by kind. Mode 0 rebuilds a context
 * by adding each element, with any ScopedState2 element replaced by its copy(), while every other
 * kind returns the first rz0 element met and then keeps returning it.
 */
package unnamed;

public final class ContextFoldOperation implements FoldFunction {
    public final int kind;

    public ContextFoldOperation(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(final Object acc, final Object element) {
        // Any kind other than 0 takes the default branch, so kinds 1 and 7 behave alike.
        switch (kind) {
            default: {
                // Keep the first rz0 found, otherwise take the element if it is one
                final rz0 found = (rz0) acc;

                final CoroutineContext.Element e = (CoroutineContext.Element) element;
                final rz0 t;
                if (found != null) {
                    t = found;
                } else {
                    t = (e instanceof rz0) ? (rz0) e : null;
                }

                return t;
            }
            case 0: {
                final CoroutineContext context = (CoroutineContext) acc;
                final CoroutineContext.Element item = (CoroutineContext.Element) element;
                final CoroutineContext result;
                if (item instanceof ScopedState2) {
                    result = context.plus(((ScopedState2) item).copy());
                } else {
                    result = context.plus(item);
                }
                return result;
            }
        }
    }
}
