/*
 * Untyped list plus an id from a static counter, starting at 1.
 */
package unnamed;

import java.util.ArrayList;

public final class SequencedList {
      public final ArrayList items = new ArrayList<>();
      public static int nextId = 0;
      public final int instanceId = ++nextId;
}
