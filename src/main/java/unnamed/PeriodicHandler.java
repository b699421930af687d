/*
 * Re-sends a fresh message to itself 1000 ms after each one it handles, repeating once started.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class PeriodicHandler extends Handler {
    public PeriodicHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        sendMessageDelayed(obtainMessage(), 1000L);
    }
}
