/*
 * Lazy sequence whose first element is the seed value and whose later elements are the step
 * applied to the previous one. It ends at the first null, and each new iterator starts over from
 * the seed.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** A sequence that returns values from a function. */
public final class GeneratedSequence<T> implements Sequence<T> {
  public final SeedProvider seed;
  public final ValueMapper<T, T> step;

  public GeneratedSequence(SeedProvider seed, ValueMapper step) {
    this.seed = seed;
    this.step = step;
  }

  @Override
  public final Iterator<T> iterator() {
    return new Iterator<T>() {
      /** -2 for not computed, -1 for unknown, 0 for done, 1 for continue. */
      private int nextState = -2;

      private T nextItem = null;

      @SuppressWarnings("unchecked")
      private void calcNext() {
        // State -2 means nothing has been produced yet, so the seed is used; otherwise the step
        // runs on the last item. For example, seed 1 with step x+1 gives 1, 2, 3, and a null seed
        // gives an empty sequence.
        nextItem = (nextState == -2) ? (T) seed.value : step.invoke(nextItem);
        nextState = (nextItem == null) ? 0 : 1;
      }

      @Override
      public final boolean hasNext() {
        if (nextState < 0) {
          calcNext();
        }
        return nextState == 1;
      }

      @Override
      public final T next() {
        T nextResult;
        if (nextState < 0) {
          calcNext();
        }
        if (nextState == 0) {
          throw new NoSuchElementException();
        }
        nextResult = nextItem;
        // State -1 defers the step to the next hasNext or next call, so the step never runs ahead
        // of the caller.
        nextState = -1;
        return nextResult;
      }

      @Override
      public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
    };
  }
}
