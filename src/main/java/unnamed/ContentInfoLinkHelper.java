package unnamed;

import android.net.Uri;
import android.view.ContentInfo;

/**
 * Sets the link URI on a {@code ContentInfo.Builder}.
 */
public final class ContentInfoLinkHelper {
    /**
     * ContentInfo.Builder exists only from API 31, so callers must check the level first.
     */
    public static void setLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }
}
