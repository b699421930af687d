/*
 * Coroutine type that runs a stored block with the result handler and continuation when it starts;
 * copies keep the same block and take the new context, capacity and overflow policy.
 */
package unnamed;

public class SuspendBlockContinuation<T> extends BaseCoroutine<T> {
    public final FoldFunction<ResultHandler<? super T>, Continuation2<? super UnitValue>, Object> block;
    
    @Override
    public BaseCoroutine<T> createCopy( final ExecutionContext newContext, final int newCapacity, final OverflowPolicy newOverflow) {
        return new SuspendBlockContinuation<>( this.block, newContext, newCapacity, newOverflow);
    }
    
    @Override
    public final String toString() {
        return "block[" + this.block + "] -> " + super.toString();
    }
    
    @Override
    public Object onStart(final ResultHandler<? super T> handler, final Continuation2<? super UnitValue> continuation) {
        // A suspension marker is passed up unchanged so the caller waits; any other result is
        // replaced by UnitValue.INSTANCE.
        final Object result = this.block.invoke(handler, continuation);
        if (result == SuspendMarker.COROUTINE_SUSPENDED) {
            return result;
        }
        return UnitValue.INSTANCE;
    }
    
    public SuspendBlockContinuation(final FoldFunction<? super ResultHandler<? super T>, ? super Continuation2<? super UnitValue>, ?> block, final ExecutionContext context, final int capacity, final OverflowPolicy onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        // The raw cast drops the wildcard bounds so the field can be invoked directly; it performs
        // no check of the type arguments.
        this.block = (FoldFunction<ResultHandler<? super T>, Continuation2<? super UnitValue>, Object>) (FoldFunction) block;
    }
}
