/*
 * Exposes a state source as read-only. getValue and collect forward to the wrapped source, while
 * buffered builds a buffered flow over this wrapper through BookUtil.bufferFlow.
 */
package unnamed;

public final class StateFlowWrapper<T> implements StateSource<T>, ValueFlow, FusibleSource<T> {
    public final StateSource<T> delegate;

    public StateFlowWrapper(MutableStateSource source) {
        this.delegate = source;
    }

    @Override
    public final ValueFlow<T> buffered(ExecutionContext executionContext, int i, OverflowPolicy overflowPolicy) {
        return BookUtil.bufferFlow(this, executionContext, i, overflowPolicy);
    }

    @Override
    public final Object collect(ValueCollector collector, ContinuationCallback continuation) {
        return this.delegate.collect(collector, continuation);
    }

    @Override
    public final T getValue() {
        return this.delegate.getValue();
    }
}
