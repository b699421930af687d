/*
 * Describes one image load: its source as a resource id or a URI, an optional transformer list, a
 * target size and a scale type. hasResize and isResizing report whether either target dimension is
 * set, and toString builds a readable summary of the request.
 */
package unnamed;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImageRequest {

    public final Uri uri;
    public final int sourceId;
    public final List<BitmapTransformer> transforms;
    public final int targetWidth;
    public final int targetHeight;
    public final ImageLoader.ScaleType scaleType;
    public int resizeMode;

    public ImageRequest(Uri uri, int resId, ArrayList<BitmapTransformer> transforms, int targetWidth, int targetHeight,
                 ImageLoader.ScaleType scaleType) {
        this.uri = uri;
        this.sourceId = resId;
        // A null list stays null; otherwise the field holds a read-only view, so toString has to
        // handle both null and empty.
        if (transforms == null) {
            this.transforms = null;
        } else {
            this.transforms = Collections.unmodifiableList(transforms);
        }
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.scaleType = scaleType;
    }

    public final boolean hasResize() {
        // Zero means unset, so a request with only a height, such as 0x200, still counts as
        // resizing.
        return targetWidth != 0 || targetHeight != 0;
    }

    public final boolean isResizing() {
        return hasResize();
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder("Request{");
        int sourceId = this.sourceId;
        // A positive id takes precedence over the URI, and 0 or a negative id prints the URI
        // instead. Example: id 7 with no transforms and a 100x50 target gives Request{7
        // resize(100,50)}.
        if (sourceId > 0) {
            builder.append(sourceId);
        } else {
            builder.append(uri);
        }
        final List<BitmapTransformer> transforms = this.transforms;
        if (transforms != null && !transforms.isEmpty()) {
            for (final BitmapTransformer transform : transforms) {
                builder.append(' ').append(transform.key());
            }
        }
        if (targetWidth > 0) {
            builder.append(" resize(").append(targetWidth).append(',').append(targetHeight).append(')');
        }
        return builder.append('}').toString();
    }

    public static final class Builder {
        public ImageLoader.ScaleType scaleType;
        public ArrayList transformList;
        public int resizeWidth;
        public Uri uri;
    }
}
