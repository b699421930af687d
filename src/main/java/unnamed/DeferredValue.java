package unnamed;

import kotlin.coroutines.Continuation;

import java.util.concurrent.CancellationException;

/**
 * A value that may not be ready yet.
 */
public interface DeferredValue<E> {

   /**
    * Awaits the value asynchronously.
    */
   Object await(Continuation<? super E> continuation);

   /**
    * Cancels waiting for the value, with the given cause.
    */
   void cancel(CancellationException cause);

   /**
    * Gets the result represented by this [DeferredValue].
    */
   Object getResult();
}
