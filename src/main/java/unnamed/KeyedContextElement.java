package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * An element keyed by the key given at construction; lookup and removal use the default element
 * rules.
 */
public abstract class KeyedContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key<?> key;

    public KeyedContextElement(CoroutineContext.Key<?> key) {
        this.key = key;
    }

    @Override
    public <R> R fold(R r, Function2<? super R, ? super CoroutineContext.Element, ? extends R> function2) {
        return function2.invoke(r, this);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        // An empty context adds nothing, so this element is returned as is; otherwise the other
        // context's elements are folded onto this one (Kotlin's CoroutineContext.plus).
        return CoroutineContext.DefaultImpls.plus(this, coroutineContext);
    }
}
