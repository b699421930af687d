/*
 * When run, it fails with an AssertionError that includes the unrecognized message's what code.
 */
package unnamed;

import android.os.Message;

public final class UnhandledStatsMessageTask implements Runnable {

  public final Message message;

  public UnhandledStatsMessageTask(Message message) {
    this.message = message;
  }

  @Override
  public final void run() {
      String msg = "Unhandled stats message." + message.what;
      throw new AssertionError(msg);
  }

}
