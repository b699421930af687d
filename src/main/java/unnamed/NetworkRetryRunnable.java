/*
 * Runs one delivery attempt for a request. After a guarded event-store call, it sends at once when
 * a network is connected; otherwise it hands the request to a ScheduleRunnable. It always runs
 * onComplete at the end, whether the attempt succeeded or failed.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Objects;

public final class NetworkRetryRunnable implements Runnable {

  public final NetworkScheduler owner;
  public final EventContext request;

  public final int attempt;
  public final Runnable onComplete;

  public NetworkRetryRunnable(NetworkScheduler owner, EventContext request, int attempt, Runnable onComplete) {
    this.owner = owner;
    this.request = request;
    this.attempt = attempt;
    this.onComplete = onComplete;
  }

  @Override
  public final void run() {
    EventContext request = this.request;
    int attempt = this.attempt;
    Runnable onComplete = this.onComplete;
    NetworkScheduler owner = this.owner;
    Listener listener = owner.listener;
    try {
      EventStore eventStore = owner.eventStore;
      Objects.requireNonNull(eventStore);
      listener.runGuarded(new CallbackDispatcher2(eventStore, 10));
      NetworkInfo activeNetworkInfo =
          ((ConnectivityManager) owner.context.getSystemService("connectivity")).getActiveNetworkInfo();

      if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
        owner.send(request, attempt);
      } else {
        listener.runGuarded(new ScheduleRunnable(owner, request, attempt));
      }
    } catch (TransientException e) {
      // A transient failure is retried through the retrier with the attempt count raised by one,
      // so attempt 2 is rescheduled as 3.
      Retrier retrier = owner.retrier;
      retrier.schedule(request, attempt + 1);
    } finally {
      onComplete.run();
    }
  }
}
