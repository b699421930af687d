/*
 * ScheduledFuture that is also a resolvable future. Construction asks the given Scheduler to
 * schedule work and keeps the returned future. Delay and ordering queries go to that future, and
 * once this future is done the scheduled one is cancelled.
 */
package unnamed;

import android.annotation.SuppressLint;

import androidx.concurrent.futures.AbstractResolvableFuture;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressLint("RestrictedApi")
public final class ResolvableScheduledFuture<V> extends AbstractResolvableFuture<V> implements ScheduledFuture<V> {
   public final ScheduledFuture<?> scheduledFuture;

   @Override
   public final int compareTo(Delayed o) {
      return this.scheduledFuture.compareTo(o);
   }

   @Override
   public final long getDelay(TimeUnit unit) {
      return this.scheduledFuture.getDelay(unit);
   }

   @Override
   public final void afterDone() {
      // Passes on whether this future was cancelled with interruption.
      this.scheduledFuture.cancel(wasInterrupted());
   }

   public ResolvableScheduledFuture(Scheduler<V> scheduler) {
      ScheduledFuture future = scheduler.schedule(new Object() {

      });
      this.scheduledFuture = future;
   }

   public interface Scheduler<T> {
      ScheduledFuture schedule(Object completion);
   }
}
