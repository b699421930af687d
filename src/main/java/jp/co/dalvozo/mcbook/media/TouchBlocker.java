/*
 * Consumes every touch on the view it is set on, so none passes through.
 */
package jp.co.dalvozo.mcbook.media;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlocker implements View.OnTouchListener {
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
