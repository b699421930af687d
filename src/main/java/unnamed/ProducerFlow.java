/*
 * Flow built around a producer function that receives the collector and a continuation; the
 * constructor narrows the wildcard-typed function through an unchecked cast.
 */
package unnamed;

public final class ProducerFlow<T> extends BaseFlow<T> {
    public final Function2<FlowCollector<? super T>, Continuation2<? super Unit>, Object> producer;

    public ProducerFlow(Function2<? super FlowCollector<? super T>, ? super Continuation2<? super Unit>, ? extends Object> function2) {
        this.producer = (Function2<FlowCollector<? super T>, Continuation2<? super Unit>, Object>) (Function2) function2;
    }
}
