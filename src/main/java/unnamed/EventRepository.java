/*
 * Storage contract for worker threads covering queued events and their contexts. It persists,
 * loads, deletes and marks events failed, tracks each target's next call time and runs cleanup,
 * and persist may return null.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.Closeable;

@WorkerThread
public interface EventRepository extends Closeable {

   int cleanUp();

   Iterable<StoredContext> loadContexts();

   Iterable loadEvents(EventTarget target);

   long getNextCallTime(StoredContext context);

   @Nullable
   PersistedRecord persist(EventTarget target, EventRecord event);

   boolean hasPendingEvents(EventTarget target);

   void setNextCallTime(long time, EventTarget target);

   void deleteEvents(Iterable<StoredEvent> events);

   void markFailed(Iterable<StoredEvent> events);
}
