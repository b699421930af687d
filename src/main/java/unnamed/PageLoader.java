/*
 * Page layout that renders one page into a bitmap and records its dimensions. renderPage reads the
 * page file into a byte buffer and into the shared meta object. It then either decodes those bytes
 * or, when there are none, makes a blank 874×1240 bitmap, and copies the bitmap's width and height
 * into both size and bounds. The get methods return these same instances, while the new methods
 * return fresh ones.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;

public final class PageLoader extends PageLayout {
    public final PointF origin = new PointF(0.0F, 0.0F);
    public final Size size = new Size();
    public final FloatSize bounds = new FloatSize();
    public final DifPageMeta meta = new DifPageMeta();

    /**
     * Keeps the source as ap, and also as spec when it is a LayoutSpec; otherwise spec is left
     * untouched.
     */
    public PageLoader(PageLayout.PageSource source) {
        ap = source;
        if (source instanceof PageLayout.LayoutSpec) {
            spec = (PageLayout.LayoutSpec) source;
        }
    }

    @Override
    public final Size getSize() {
        return this.size;
    }

    @Override
    public final DifPageMeta getMeta() {
        return this.meta;
    }

    @Override
    public final PointF getOrigin() {
        return this.origin;
    }

    @Override
    public final FloatSize getBounds() {
        return this.bounds;
    }

    @Override
    public final Size newSize() {
        return new Size();
    }

    @Override
    public final DifPageMeta getEmptyMeta() {
        // Returns null, unlike the new factories, which each return a fresh object.
        return null;
    }

    @Override
    public final PointF newOrigin() {
        return new PointF(0.0f, 0.0f);
    }

    @Override
    public final FloatSize newBounds() {
        return new FloatSize();
    }

    @Override
    public final int renderPage(Context context) {
        try {
            ByteArrayEx stm = new ByteArrayEx();
            // A nonzero status from reading the page is returned before any bitmap is built.
            int status = PageLayout.readPageData(this.ap.pageFile, stm, this.meta);
            if (status != 0) {
                return status;
            }
            Bitmap bitmap;
            if (stm.get().length <= 0) {
                // No page image: use a blank page filled with the background color (white if unparsable)
                String backgroundColor = this.ap.backgroundColor;
                int color = -1;
                try {
                    color = Color.parseColor(backgroundColor);
                } catch (Exception e) {
                }
                bitmap = BitmapUtils.createFilled(874, 1240, color);
            } else {
                bitmap = BitmapUtils.decode(this.ap.decodeOptions, stm.get());
            }
            this.bitmap = bitmap;
            this.size.width = bitmap.getWidth();
            this.size.height = this.bitmap.getHeight();
            this.bounds.width = this.bitmap.getWidth();
            this.bounds.height = this.bitmap.getHeight();
            // An out-of-memory error and any other exception, including a null decode result
            // failing on getWidth, all return the same code.
            return 0;
        } catch (OutOfMemoryError e) {
            return 4334592;
        } catch (Exception e2) {
            return 4334592;
        }
    }
}
