package unnamed;

import android.graphics.drawable.Drawable;

import android.app.Activity;

import format.FormatConfig;
import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * The DIVF2/EPUB2IV/DIVF4 format configuration. Supplies the image viewer's version text, brand drawable and help text, all read from app
 * resources on the owning activity.
 */
public final class ImageViewerInfoProvider extends FormatConfig {
    public ImageViewerInfoProvider(Activity activity) {
        super(activity);
    }

    @Override
    public final String getVersion() {
        return this.activity.getString(R.string.v_dnpiv_image_version_value);
    }

    @Override
    public final Drawable getSplashBackground() {
        return this.activity.getResources().getDrawable(R.drawable.v_t_brand_imageviewer);
    }

    @Override
    public final String getHelp() {
        return this.activity.getString(R.string.v_dnpiv_html_image_help);
    }
}
