package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

import jp.co.seldevex.eps.ebook_app.android.model.OneStepPurchaseModel;

public final class PairedTask implements Continuation, ResultCallback3, ResultCallbacks.ResultCallback, SessionsSettings.Callback, Listener.Callback
{
  public final Object owner;
  public final Object argument;
  public PairedTask(Object owner, Object argument)
  {
    this.owner = owner;
    this.argument = argument;
  }

  @Override
  public final Object computeValue()
  {
    Computer computer;
    Request request;
    computer = (Computer) owner;
    request = (Request) argument;
    CachedMetadataEnricher enricher;
    enricher = computer.enricher;
    return enricher.enrich(request);
  }

  @Override
  public final Object apply(Object obj)
  {
    SessionsSettings store = (SessionsSettings) this.owner;
    Request request = (Request) this.argument;
    SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
    EventConfig config = store.config;

    // First loads up to the batch limit at the request's own priority, then tops up from the other
    // priorities in enum order.
    int limit = config.maxBatchSize();
    ArrayList arrayList = store.loadEvents(sQLiteDatabase, request, limit);
    Priority2[] values = Priority2.values();
    int length = values.length;

    int i = 0;
    while (i < length) {
      Priority2 priority = values[i];
      // The request's own priority was already loaded, so it is skipped here.
      if (priority != request.priority) {

          // This is the room left in the batch: a limit of 100 with 70 loaded leaves 30 for the
          // next priority, and the loop stops once nothing is left.
          int limit2 = config.maxBatchSize() - arrayList.size();
          if (limit2 <= 0)
          {
              break;
          }
          arrayList.addAll(store.loadEvents(sQLiteDatabase, request.withPriority(priority), limit2));
      }

      i++;
    }

    HashMap hashMap = new HashMap();
    // One IN clause covers all loaded ids, so metadata comes back in a single query; for example,
    // ids 3, 7 and 9 give event_id IN (3,7,9).
    StringBuilder sb = new StringBuilder("event_id IN (");

    int i3 = 0;
    while (i3 < arrayList.size()) {
        long id = ((Event) arrayList.get(i3)).getId();
        sb.append(id);
        if (i3 < arrayList.size() - 1) {

            sb.append(',');
        }

        i3 += 1;
    }

    sb.append(')');
    // Columns are read by position: 0 is the event id, 1 the name and 2 the value.
    Cursor query = sQLiteDatabase.query("event_metadata", new String[] {
            "event_id", "name", "value"
    }, sb.toString(), null, null, null, null);
    try {
      while (query.moveToNext()) {

          long eventId = query.getLong(0);
          // Groups name/value pairs by event id, creating each set the first time its id appears.
          Set set = (Set) hashMap.get(eventId);
          if (set == null) {
              Set hashSet = new HashSet();
              hashMap.put(eventId, hashSet);
              set = hashSet;
          }

          SessionsSettings.Pair pair = new SessionsSettings.Pair(query.getString(1), query.getString(2));
          set.add(pair);
      }
    } finally {
      // The cursor is closed in finally, so it is released even if a read throws.
      query.close();
    }

    ListIterator listIterator = arrayList.listIterator();
    while (listIterator.hasNext()) {

        Event event = (Event) listIterator.next();
        // Events with no metadata rows stay exactly as loaded.
        if (!hashMap.containsKey(event.getId())) {

            continue;
        }

        EventMetadata.Builder builder = event.getPayload().toBuilder();
        Iterator it = ((Set) hashMap.get(event.getId())).iterator();
        while (it.hasNext()) {
            SessionsSettings.Pair pair2 = (SessionsSettings.Pair) it.next();
            builder.addMetadata(pair2.name, pair2.value);
        }

        // Replaces the event in place with a copy whose payload carries the metadata, keeping the
        // same id and context.
        listIterator.set(new EventWithMetadata(event.getId(), event.getContext(), builder.build()));
    }
    return arrayList;
  }


  /**
   * Delivers the same result to the owner first, then to the argument.
   */
  @Override
  public final void onResult(Provider2 result)
  {
    ((ResultCallbacks.ResultCallback) this.owner).onResult(result);
    ((ResultCallbacks.ResultCallback) this.argument).onResult(result);
  }

  /**
   * Here the owner is the purchase model and the argument the Context; the emitter is passed
   * straight through.
   */
  @Override
  public final void subscribe(CompletableFromSource.CallbackEmitter entry){
    OneStepPurchaseModel model = (OneStepPurchaseModel) this.owner;
    Context context = (Context) this.argument;

    OneStepPurchaseModel.startEbookCancel(model, context, entry);
  }

  /**
   * Here the owner is the fetch handler and the argument a HashMap; it returns whatever handler.c
   * gives for the task, 0L and that map.
   */
  @Override
  public final Object then(Task task)
  {
    Object q;
    ConfigFetchHandler handler = (ConfigFetchHandler) this.owner;
    HashMap hm = (HashMap) this.argument;

    q = handler.c(task, 0L, hm);
    return q;
  }
}
