package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;

/**
 * Renders one pager position into a bitmap from the engine's page images. A layout reports the
 * page meta, the frame (bitmap) size, the page origin and the bounds of the full rendering, and the
 * same for a reduced rendering (none unless a subclass makes one).
 */
public abstract class PageLayout {

    /** Where a page comes from: its offset in the book, the colour of an empty page, decoding options. */
    public static class PageSource {
        public String pageFile = "";
        public String backgroundColor = "#FFFFFF";
        public BitmapFactory.Options decodeOptions = null;
    }

    /** What to render: one page (pageFile) or a spread (pageFile, secondOffset) of a page type. */
    public static final class LayoutSpec extends PageSource {
        public int orientation = 1;
        public String blankColor = "#FFFFFF";
        public int foneCount = 1;
        public String secondOffset = "";
        public PageType pageType = PageType.SINGLE_PAGE_FULL;
    }

    public PageSource ap = null;
    public LayoutSpec spec = null;
    public Bitmap bitmap = null;

    public abstract Size getSize();

    public abstract DifPageMeta getMeta();

    public abstract PointF getOrigin();

    public abstract FloatSize getBounds();

    public abstract Size newSize();

    public abstract DifPageMeta getEmptyMeta();

    public abstract PointF newOrigin();

    public abstract FloatSize newBounds();

    /** Renders into bitmap; 0 or an error code (4334592 when memory or the image fails). */
    public abstract int renderPage(Context context);

    public final int create(Context context) {
        return renderPage(context);
    }

    public final DifPageMeta getPageMeta() {
        return getMeta();
    }

    public final Size getFrameSize() {
        return getSize();
    }

    public final PointF getPosition() {
        return getOrigin();
    }

    public final FloatSize getScale() {
        return getBounds();
    }

    public final DifPageMeta getReducedPageMeta() {
        return getEmptyMeta();
    }

    public final Size getReducedFrameSize() {
        return newSize();
    }

    public final PointF getReducedPosition() {
        return newOrigin();
    }

    public final FloatSize getReducedScale() {
        return newBounds();
    }

    /**
     * Reads the image bytes and the page meta of the page at offset from the engine: first the
     * sizes, then the data. Returns the engine's code.
     */
    public static int readPageData(String offset, ByteArrayEx image, DifPageMeta meta) {
        IDifViewer viewer = DifViewerManager.getV2Instance();
        IntEx imageSize = new IntEx();
        IntEx metaSize = new IntEx();
        int result = viewer.getAbsolutelyPageAt((byte) 0, offset, null, imageSize, null, metaSize);
        if (result != 0) {
            return result;
        }
        image.createByteArray(imageSize.get());
        return viewer.getAbsolutelyPageAt((byte) 0, offset, image, imageSize, meta, metaSize);
    }
}
