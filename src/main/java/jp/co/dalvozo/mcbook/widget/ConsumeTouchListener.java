package jp.co.dalvozo.mcbook.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returns true for every event so touches on menu backgrounds stop here.
 */
public final class ConsumeTouchListener implements View.OnTouchListener {
    public ConsumeTouchListener() {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // do nothing, but still consume the event
        return true;
    }
}
