/*
 * Base for flow operators that hold an upstream Flow on top of the context, capacity and overflow
 * settings kept by BaseCoroutine. collectTo wraps a ResultHandler in a ResultCollector and
 * collects upstream into it. collect chooses among three paths: collecting upstream directly,
 * switching only the coroutine context, or handing off to the superclass's collect. Every path
 * returns the COROUTINE_SUSPENDED marker unchanged when upstream suspends, and Unit otherwise.
 */
package unnamed;

@SuppressWarnings ("Since15") public abstract class ChannelFlowOperator<S, T> extends BaseCoroutine<T> {
    public final Flow<S> upstream;

    public ChannelFlowOperator(Flow<? extends S> upstream, CoroutineContext _context, int capacity, BufferOverflow onBufferOverflow) {
        super(_context, capacity, onBufferOverflow);
        this.upstream = (Flow<S>) upstream;

    }

    @Override public final String toString() {
        return upstream + " -> " + super.toString();
    }

    @Override public final Object collectTo(
            ResultHandler<? super T> sendResultTo,
            Continuation2<? super Unit> uCont
    ) {
        ResultCollector collector = new ResultCollector<T>(sendResultTo);
        Object result = ((DirectFlowOperator) this).upstream.collect(collector, uCont);
        CoroutineSuspendedMarker suspended = CoroutineSuspendedMarker.COROUTINE_SUSPENDED;
        // Any non-suspended result is normalised to Unit, so callers only ever see the marker or
        // Unit.
        if (result != suspended) {
            result = Unit.INSTANCE;
        }
        if (result == suspended) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override final public Object collect(
            FlowCollector<? super T> collector,
            Continuation2<? super Unit> uCont
    ) {
        CoroutineSuspendedMarker suspended = CoroutineSuspendedMarker.COROUTINE_SUSPENDED;
        // Only capacity -3 tries the two shortcuts below; any other capacity goes straight to
        // super.collect.
        if (capacity == -3) {
            // fast path -- don't create new intermediate channel
            CoroutineContext callerContext = uCont.getContext();
            Boolean initial = Boolean.FALSE;
            ContextFold contextFold = new ContextFold();
            // Folding collectContext with ContextFold decides how the contexts merge: a true
            // result combines them through newCoroutineContext, and false simply adds
            // collectContext with plus.
            CoroutineContext fold = (Boolean) collectContext.fold(initial, contextFold)
                    ? ContextUtils.newCoroutineContext(callerContext, collectContext, false) : callerContext.plus(collectContext);
            // If merging leaves the caller's context equal to itself, upstream is collected
            // straight into the given collector with no context switch.
            if (Checks.areEqual(fold, callerContext)) {
                Object result = ((DirectFlowOperator) this).upstream.collect(collector, uCont);
                if (result != suspended) {
                    result = Unit.INSTANCE;
                }
                if (result == suspended) {
                    return result;
                }
                return Unit.INSTANCE;
            }

            // Same ContinuationInterceptor but other differing elements: only the context changes.
            // The collector is wrapped in SafeCollector unless it is already a ResultCollector,
            // and ProducerFunction runs inside fold with the thread context updated for it.
            if (Checks.areEqual(fold.get(ContinuationInterceptor.Key.INSTANCE),
                    callerContext.get(ContinuationInterceptor.Key.INSTANCE))) {
                CoroutineContext context = uCont.getContext();
                FlowCollector safeCollector = collector instanceof ResultCollector ?
                        collector : new SafeCollector(collector, context);
                ProducerFunction producer = new ProducerFunction((ChannelFlowOperator<Object, Object>) this, null);
                Object result = BridgeFileUtils.withCoroutineContext(fold, safeCollector,
                        ThreadContextHelper.updateThreadContext(fold), producer, uCont);
                if (result == suspended) {
                    return result;
                }
                return Unit.INSTANCE;
            }
        }
        // A differing interceptor, or any capacity other than -3, falls through to the
        // superclass's general collect path.
        Object result = super.collect(collector, uCont);
        if (result == suspended) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
