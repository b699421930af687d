/*
 * Runs on the handler thread when a HideTask fires. It slides the sync bar up by its own height,
 * sets the bar GONE, stops the touch area from consuming touches, and ends the hide timer.
 */
package jp.co.seldevex.dnpiv.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public final class HideRunnable implements Runnable {
    public final HideTask task;

    public HideRunnable(final HideTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        final HideTask task = this.task;
        final RelativeLayout bar = task.view.syncBar;
        final Animation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float)(-bar.getHeight()));
        anim.setDuration(500L);
        anim.setFillBefore(true);
        bar.startAnimation(anim);
        bar.setVisibility(View.GONE);
        task.view.touchArea.setOnTouchListener(null);
        // Each HideTask gets its own Timer from SyncView.setBarVisible, so cancelling it here ends
        // that timer's thread once the hide is done.
        task.timer.cancel();
    }
}
