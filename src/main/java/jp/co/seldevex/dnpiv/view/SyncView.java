/*
 * A layout whose sync bar slides in from the top and hides again after a delay.
 * setBarVisible(true) drops the bar down by its height, makes the touch area consume touches and
 * enables the sync button. setBarVisible(false) on a visible bar disables the button at once and
 * schedules a HideTask on a new Timer for 3000 ms. HideRunnable then slides the bar up, hides it,
 * frees the touch area and cancels that timer. touchArea, syncBar and syncButton start null and
 * must be assigned before these methods run.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

import jp.co.seldevex.eps.ebook_app.android.R;

public class SyncView extends RelativeLayout {
    /**
     * Swallows every touch on the view it is attached to. Only ACTION_UP calls performClick, so
     * click listeners still fire once per tap.
     */
    public static final class TouchConsumer implements OnTouchListener {
        @Override
        public final boolean onTouch(final View v, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        }
    }

    public interface BarListener
    {
    }

    public SyncView touchArea;
    public RelativeLayout syncBar;
    public ImageButton syncButton;
    public SyncView.BarListener listener;

    public SyncView(final Context context) {
        super(context);
        this.touchArea = null;
        this.syncBar = null;
        this.syncButton = null;
        this.listener = null;
    }

    /**
     * Needs syncBar to be assigned, or it throws.
     */
    public int getSyncBarVisibility() {
        return this.syncBar.getVisibility();
    }

    public void setListener(final SyncView.BarListener listener) {
        this.listener = listener;
    }

    public final void setBarVisible(final boolean visible) {
        final RelativeLayout bar = this.syncBar;
        if (visible) {
            final Animation anim = new TranslateAnimation(0.0f, 0.0f, (float)(-bar.getHeight()), 0.0f);
            anim.setDuration(500L);
            anim.setFillBefore(true);
            bar.setVisibility(View.VISIBLE);
            bar.startAnimation(anim);
            this.touchArea.setOnTouchListener(new SyncView.TouchConsumer());
            this.syncButton.setEnabled(true);
        }
        else if (bar.getVisibility() == View.VISIBLE) {
            this.syncButton.setEnabled(false);
            // new Handler() binds to the calling thread's Looper, so this path must run on a
            // thread that has one, and HideRunnable runs there. Each call makes its own Timer, so
            // a second call within the delay schedules a second hide.
            final Handler handler = new Handler();
            final Timer timer = new Timer();
            // Hide the bar after a delay
            timer.schedule(new HideTask(this, handler, timer), 3000L);
        }
    }

    public void setSynBarMessage(final String msg) {
        final TextView text = (TextView)this.findViewById(R.id.v_dnpiv_sync_bar_text_view);
        text.setText(msg);
    }

    public SyncView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.touchArea = null;
        this.syncBar = null;
        this.syncButton = null;
        this.listener = null;
    }
}
