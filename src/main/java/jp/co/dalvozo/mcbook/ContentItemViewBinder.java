/*
 * Supplies SimpleAdapter's custom binding for the cover view of a content row, showing the row's
 * Bitmap or a fallback icon when the value is null or not a Bitmap.
 */
package jp.co.dalvozo.mcbook;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import jp.co.seldevex.eps.ebook_app.android.R;

public final class ContentItemViewBinder implements SimpleAdapter.ViewBinder {

    @Override
    public final boolean setViewValue(View view, Object data, String textRepresentation) {
        if (view.getId() == R.id.mor_content_item_cover) {
            if (view instanceof ImageView) {
                if (data != null && data instanceof Bitmap) {
                    ((ImageView) view).setImageBitmap((Bitmap) data);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.mor_icon);
                }
            }
            // Returning true for the cover id, even when the view is not an ImageView, stops
            // SimpleAdapter from binding it itself; returning false leaves every other view to the
            // adapter's default binding.
            return true;
        }
        return false;
    }
}
