/*
 * Ends the splash when its delay expires. The Timer thread only posts to the handler, which hides
 * the splash view and then cancels the splash's timers on the handler's thread.
 */
package jp.co.seldevex.dnpiv.view;

import android.os.Handler;

import java.util.TimerTask;

public final class SplashTimerTask extends TimerTask {
    public final SplashView splash;
    public final Handler handler;

    public SplashTimerTask(final SplashView splash, final Handler handler) {
        super();
        this.splash = splash;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                final SplashView view = SplashTimerTask.this.splash;
                SplashView.hideView(view);
                view.cancelTimers();
            }
        });
    }
}
