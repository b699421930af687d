/*
 * Child layout holding a horizontal ProgressBar styled from an app theme attribute; the bar
 * stretches over the layout's whole bounds, and its max and value are set together.
 */
package jp.co.seldevex.dnpiv.view.link;

import android.content.Context;
import android.widget.ProgressBar;

import jp.co.seldevex.eps.ebook_app.android.R;

public class RichProgressHorizontalView extends LinkAreaChildLayout {
    public ProgressBar progressBar = null;

    public RichProgressHorizontalView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, R.attr.richDownloadProgressbarHorizontal);
        addView(progressBar);
    }

    public void setProgress(int max, int progress) {

        // Max is set before the value so the value is bounded by the new max; LinkArea always
        // passes 100.
        progressBar.setMax(max);
        progressBar.setProgress(progress);

    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // On a bounds change, the bar is laid out to fill the whole layout.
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
