/*
 * Provider that builds a new object on each get, choosing by kind. Kind 0 creates an
 * EventsDatabase for the context with the current schema version and a fixed database name. Other
 * kinds wrap the supplied TimeSource in a TimedService.
 */
package unnamed;

import android.content.Context;

public final class SwitchingProvider implements ValueSource2, Supplier2 {

   public final int kind;
   public final Provider provider;

   @Override
   public final Object get() {
      Object result;
      switch (kind) {
         case 0:
            Context context = (Context)provider.get();
            int version = Integer.valueOf(EventsDatabase.schemaVersion);
            result = new EventsDatabase(context, version, "com.google.android.datatransport.events");
            break;
         default:
            TimeSource timeSource = (TimeSource)provider.get();
            result = new TimedService(timeSource);
      }
      return result;
   }

   public SwitchingProvider(Provider provider, int kind) {
      this.kind = kind;
      this.provider = provider;
   }
}
