package unnamed;

import java.util.Iterator;

public abstract class SequenceBuilder<T> {
   /**
    * Subclasses supply both a single-value yield and a whole-iterator yield.
    */
   public abstract void yieldValue(Continuation2 continuation, Object value);

   public abstract Object yieldAll(Iterator<? extends T> iterator, Continuation2<? super Unit> continuation);
}
