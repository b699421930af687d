package unnamed;

/**
 * A context made of elements, each identified by its [Key].
 */
public interface CoroutineContext {
    /**
     * Returns the element with the given [key] from this context or `null`.
     */
    public abstract <E extends Element> E get(Key<E> key);

    /**
     * Accumulates entries of this context starting with [initial] value and applying [operation]
     * to the current accumulator value and each element of this context.
     */
    public abstract <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation);

    /**
     * Returns a context containing elements from this context and elements from other [context].
     */
    public abstract CoroutineContext plus(CoroutineContext context);

    /**
     * Returns a context containing elements from this context, but without an element with
     * the specified [key].
     */
    public abstract CoroutineContext minusKey(Key<?> key);

    /**
     * Key for the elements of [CoroutineContext]. [E] is a type of element with this key.
     */
    public static interface Key<E extends Element> {
    }

    /**
     * An element of the [CoroutineContext].
     */
    public static interface Element extends CoroutineContext {
        /**
         * A key of this coroutine context element.
         */
        public abstract Key<?> getKey();

        /**
         * Default behaviour for a single element, which acts as a context holding only itself.
         */
        final class DefaultImpls {
            /**
             * Returns this element if its key equals [key], otherwise `null`.
             */
            public static <E extends Element> E get(Element $this, Key<E> key) {
                // The unchecked cast relies on Key<E> tying the key to its element type. Keys are
                // compared with equality, not identity.
                return Checks.areEqual($this.getKey(), key) ? (E) $this : null;
            }

            /**
             * Returns the empty context if this element's key equals [key], otherwise this element.
             */
            public static CoroutineContext minusKey(Element $this, Key<?> key) {
                // Removing an element's own key leaves nothing, so the empty context is returned,
                // never null.
                return Checks.areEqual($this.getKey(), key) ? EmptyCoroutineContext.INSTANCE : $this;
            }
        }
    }
}
