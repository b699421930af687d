/*
 * Hides an auto-invisible image view when its timer fires. TimerTask.run executes on the Timer's
 * own thread, so the visibility change and cancelHide are posted to the Handler and run on the
 * handler's thread, hide first.
 */
package jp.co.seldevex.dnpiv.view;

import android.os.Handler;
import android.view.View;

import java.util.TimerTask;

public final class AutoHideTask extends TimerTask {
    public final AutoInvisibleImageView imageView;
    public final Handler handler;

    public AutoHideTask(final AutoInvisibleImageView imageView, final Handler handler) {
        super();
        this.imageView = imageView;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                final AutoInvisibleImageView view = AutoHideTask.this.imageView;
                view.self.setVisibility(View.GONE);
                view.cancelHide();
            }
        });
    }
}
