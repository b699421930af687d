/*
 * Timer-thread half of the sync bar's delayed hide. When the timer fires it only hands a
 * HideRunnable to the handler, so the animation and view changes happen on the handler's thread
 * rather than the Timer's.
 */
package jp.co.seldevex.dnpiv.view;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public final class HideTask extends TimerTask {
    public final SyncView view;
    public final Handler handler;
    public final Timer timer;

    public HideTask(final SyncView view, final Handler handler, final Timer timer) {
        super();
        this.view = view;
        this.handler = handler;
        this.timer = timer;
    }

    @Override
    public final void run() {
        final HideRunnable runnable = new HideRunnable(this);
        this.handler.post((Runnable)runnable);
    }
}
