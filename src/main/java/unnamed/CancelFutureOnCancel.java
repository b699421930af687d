/*
 * Cancel handler that cancels a wrapped scheduled future when notified, and whose toString shows
 * that future.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class CancelFutureOnCancel implements CancelHandler {
   public final ScheduledFuture future;

   public CancelFutureOnCancel(ScheduledFuture future) {
      this.future = future;
   }

   @Override
   public final void onCancel(Throwable cause) {
      // Passing false lets a task that has already started run to completion; the cause argument
      // is not used.
      this.future.cancel(false);
   }

   @Override
   public final String toString() {
      StringBuilder builder = (new StringBuilder("CancelFutureOnCancel[")).append(this.future).append(']');
      return builder.toString();
   }
}
