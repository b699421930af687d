/*
 * An image view drawn at alpha 192 that, each time it is set VISIBLE, schedules an AutoHideTask on
 * a fresh Timer to run 2000 ms later. Any other visibility cancels the pending task, and a
 * repeated show restarts the countdown rather than adding a second timer. cancelHide holds the
 * shared teardown.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Timer;

public class AutoInvisibleImageView extends ImageView {

    public Timer hideTimer = null;
    public AutoHideTask hideTask = null;
    public final AutoInvisibleImageView self = this;

    public AutoInvisibleImageView(Context contextArg) {
        super(contextArg);
        this.setImageAlpha(192); // 75% opacity
    }
    public AutoInvisibleImageView(Context contextArg, AttributeSet attrs) {
        super(contextArg, attrs);
        this.setImageAlpha(192); // 75% opacity
    }

    /**
     * 既存タイマーをキャンセルする
     */
    public final void cancelHide() {
        // Cancels the task before its timer and nulls both, so a second call, or a call with
        // nothing scheduled, does nothing.
        if (this.hideTask != null) {
            this.hideTask.cancel();
            this.hideTask = null;
        }
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
            this.hideTimer = null;
        }
    }

    /**
     * 表示時に自動で非表示にするタイマーをセット
     */
    @Override
    public void setVisibility(int visibilityArg) {
        super.setVisibility(visibilityArg);
        if (visibilityArg == VISIBLE) {
            this.cancelHide();
            // Handler() binds to the calling thread's Looper, so the view must be shown from a
            // thread that has one; the Timer itself runs the task on its own background thread.
            Handler h = new Handler();
            this.hideTask = new AutoHideTask(this, h);
            this.hideTimer = new Timer();
            this.hideTimer.schedule(this.hideTask, 2000);
        }
        else {
            this.cancelHide();
        }
    }
}
