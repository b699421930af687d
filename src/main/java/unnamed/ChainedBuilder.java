/*
 * Acts as a coroutine context key that keeps a base key plus a mapper from any context element to
 * the subtype E, so keys built on other such keys all share one root.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import java.util.Objects;

public abstract class ChainedBuilder<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    public final CoroutineContext.Key<?> root;
    public final Function1<CoroutineContext.Element, E> mapper;

    public ChainedBuilder(final CoroutineContext.Key<B> root, final Function1<? super CoroutineContext.Element, ? extends E> mapper) {
        super();
        Objects.requireNonNull(root);
        this.mapper = (Function1<CoroutineContext.Element, E>) (Function1) mapper;
        final CoroutineContext.Key<B> key = root;
        // Nested builders collapse here: passing another ChainedBuilder stores that builder's
        // root, not the builder itself.
        this.root = (CoroutineContext.Key<?>) (key instanceof ChainedBuilder ? ((ChainedBuilder) key).root : key);
    }
}
