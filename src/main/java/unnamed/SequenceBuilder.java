/*
 * Abstract base for yielding single values or a whole iterator, each step taking a Kotlin
 * Continuation.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Iterator;

public abstract class SequenceBuilder<T> {
   public abstract void yieldValue(Continuation continuation, Object value);

   public abstract Object yieldAll(Iterator<? extends T> iterator, Continuation<? super Unit> continuation);
}
