package unnamed;

import android.graphics.drawable.Drawable;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * Supplies the image viewer's version text, brand drawable and help text, all read from app
 * resources on the owning activity.
 */
public final class ImageViewerInfoProvider extends ActionItem {
    public ImageViewerInfoProvider(PageViewActivity pageViewActivity) {
        super(pageViewActivity);
    }

    @Override
    public final String getImageItemInfo() {
        return this.activity.getString(R.string.v_dnpiv_image_version_value);
    }

    @Override
    public final Drawable getImageProperties() {
        return this.activity.getResources().getDrawable(R.drawable.v_t_brand_imageviewer);
    }

    @Override
    public final String getImageItem() {
        return this.activity.getString(R.string.v_dnpiv_html_image_help);
    }
}
