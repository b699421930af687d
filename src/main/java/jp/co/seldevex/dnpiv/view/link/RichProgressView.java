/*
 * Child layout holding a default-style ProgressBar that fills its bounds, plus a flag telling
 * LinkArea whether the spinner may be shown again.
 */
package jp.co.seldevex.dnpiv.view.link;

import android.content.Context;
import android.widget.ProgressBar;

public class RichProgressView extends LinkAreaChildLayout {
    public ProgressBar progressBar = null;
    /**
     * Cleared by LinkArea while the horizontal bar is active; updateProgressVisibility reshows the
     * spinner only while this is true.
     */
    public boolean changeDisplay = true;

    public RichProgressView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        addView(progressBar);
    }

    public void setChangeDisplay(boolean b) {
        changeDisplay = b;
    }
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // On a bounds change, the spinner is laid out to fill the whole layout.
        if(changed) {
            int width = right-left;
            int height = bottom-top;
            progressBar.layout(0, 0, width, height);
            progressBar.getLayoutParams().width = width;
            progressBar.getLayoutParams().height = height;
        } else {
            super.onLayout(false,left,top,right,bottom);
        }
    }
}
