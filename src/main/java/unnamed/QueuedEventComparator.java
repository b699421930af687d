/*
 * Orders queued events by priority. A null priority sorts before any non-null one, the rest follow
 * Priority's natural order, and identical priorities compare equal.
 */
package unnamed;

import java.util.Comparator;

public final class QueuedEventComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Priority priority = ((QueuedEvent) first).priority;
        Priority priority2 = ((QueuedEvent) second).priority;
        if (priority == priority2) {
            return 0;
        }
        if (priority == null) {
            return -1;
        }
        return priority2 == null ? 1 : priority.compareTo(priority2);
    }
}
