/*
 * Folding step that merges one context element into an accumulated CoroutineContext, checking
 * ScopedState2 elements against a second context held in contextRef.
 */
package unnamed;

public final class ContextFoldStep implements FoldFunction {
        public final FoldRef contextRef;
        public final boolean preserveElements;

        public ContextFoldStep(final FoldRef contextRef, final boolean preserveElements) {
            this.contextRef = contextRef;
            this.preserveElements = preserveElements;
        }

        @Override
        public final Object invoke(final Object first, final Object second) {
            final CoroutineContext acc = (CoroutineContext) first;
            final CoroutineContext.Element2 element = (CoroutineContext.Element2) second;
            if (!(element instanceof ScopedState2)) {
                return acc.plus(element);
            }
            final FoldRef foldRef = contextRef;
            // If the key is absent from contextRef's context, the element itself is added, or its
            // copy() when preserveElements is set.
            if (((CoroutineContext) foldRef.value).get(element.getKey()) == null) {
                return acc.plus(preserveElements ? ((ScopedState2) element).copy() : (ScopedState2) element);
            }
            // A matched key is removed from contextRef's context, so later steps no longer find
            // it, and the element's getValue() is added in its place.
            foldRef.value = ((CoroutineContext) foldRef.value).minusKey(element.getKey());
            return acc.plus(((ScopedState2) element).getValue());
        }
    }
