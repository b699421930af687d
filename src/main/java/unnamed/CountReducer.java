/*
 * Two-argument fold step chosen by kind. Kind 0 counts calls by adding one to the accumulator.
 * Other kinds count ThreadContextElement entries of a coroutine context and pass other elements
 * through unchanged.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.ThreadContextElement;

public final class CountReducer implements Function2 {

   public final int kind;

   @Override
   public final Object invoke(Object value, Object element) {
      boolean matches;
      switch (this.kind) {
         case 0:
            int count = (Integer) value;
            return count + 1;
         default:
            CoroutineContext.Element contextElement = (CoroutineContext.Element) element;
            Integer previous = null;
            matches = contextElement instanceof ThreadContextElement;
            if (matches) {
               matches = value instanceof Integer;

               if (matches) {
                  previous = (Integer) value;
               }

               // A non-Integer accumulator counts as 1 and becomes 2, while an accumulator of 0 is
               // replaced by the element itself. For example, (0, e) gives e and (2, e) gives 3.
               int current = 1;
               if (previous != null) {
                  current = previous.intValue();
               }

               if (current == 0) {
                  value = contextElement;
               } else {
                  value = current + 1;
               }
            }
      }
      return value;
   }

   public CountReducer(int kind) {
      this.kind = kind;
   }
}
