/*
 * Child layout wrapping one ImageView that fills the layout's bounds; it shows and hides through
 * image alpha rather than view visibility.
 */
package jp.co.seldevex.dnpiv.view.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class LinkAreaIconView extends LinkAreaChildLayout {
    public ImageView imageView = null;

    public LinkAreaIconView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView);
    }

    public void setImageBitmap(Bitmap bm) {
        imageView.setImageBitmap(bm);
    }

    @Override
    public void setVisibility(int visibility) {
        imageView.setImageAlpha(visibility==View.VISIBLE?255:0);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // On a bounds change, the image is stretched to the full new width and height.
            int width = right - left;
            int height = bottom - top;
            imageView.layout(0, 0, width, height);
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = height;
        } else {
            super.onLayout(false, left, top, right, bottom);
        }
    }

}
