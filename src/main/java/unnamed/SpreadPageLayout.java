/*
 * renderPage reads each non-white page, settles both page sizes, and draws them into one new
 * bitmap. It then records the positions, scales and frame size that the getters return. getMeta
 * and getOrigin describe the first page only. getSize and getBounds describe the whole spread.
 * renderPage returns 0 on success and 4334592 on any failure.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;

/**
 * A spread of two pages drawn side by side into one bitmap: the first page (spec.pageFile) on the
 * left, the second (spec.secondOffset) on the right. A side the page type marks as white is filled
 * with the blank colour in the other page's size.
 */
public final class SpreadPageLayout extends PageLayout {
    /**
     * Page sizes stay at these defaults until a render replaces them. If both sides are white, the
     * spread becomes 874+874 by 1240 of blank colour.
     */
    public Size firstSize = new Size(874, 1240);
    public Size secondSize = new Size(874, 1240);
    public FloatSize firstScale = new FloatSize();
    public FloatSize secondScale = new FloatSize();
    public FloatSize spreadScale = new FloatSize();
    public PointF firstPosition = new PointF(0.0F, 0.0F);
    public PointF secondPosition = new PointF(0.0F, 0.0F);
    public DifPageMeta firstPageMeta = new DifPageMeta();
    public DifPageMeta secondPageMeta = new DifPageMeta();
    public boolean firstVisible = true;
    public boolean secondVisible = true;
    /**
     * This object is updated in place, so the one getSize returned earlier still reflects the
     * latest render.
     */
    private final Size frameSize = new Size();

    @Override
    public Size getSize() {
        return frameSize;
    }

    @Override
    public DifPageMeta getMeta() {
        return firstPageMeta;
    }

    @Override
    public PointF getOrigin() {
        return firstPosition;
    }

    @Override
    public FloatSize getBounds() {
        return spreadScale;
    }

    @Override
    public Size newSize() {
        return new Size();
    }

    @Override
    public DifPageMeta getEmptyMeta() {
        return null;
    }

    @Override
    public PointF newOrigin() {
        return new PointF(0.0F, 0.0F);
    }

    @Override
    public FloatSize newBounds() {
        return new FloatSize();
    }

    @Override
    public int renderPage(Context context) {
        PageType type = spec.pageType;
        // The _TOP variants count as white sides too.
        boolean leftWhite = type == PageType.SPREAD_PAGE_LEFT_PAGE_WHITE || type == PageType.SPREAD_PAGE_LEFT_PAGE_WHITE_TOP;
        boolean rightWhite = type == PageType.SPREAD_PAGE_RIGHT_PAGE_WHITE || type == PageType.SPREAD_PAGE_RIGHT_PAGE_WHITE_TOP;
        try {
            Bitmap first = leftWhite ? null : readPage(spec.pageFile, firstPageMeta);
            Bitmap second = rightWhite ? null : readPage(spec.secondOffset, secondPageMeta);
            // A side that is not white but cannot be read fails the whole spread.
            if ((!leftWhite && first == null) || (!rightWhite && second == null)) {
                return 4334592;
            }
            if (first != null) {
                firstSize = new Size(first.getWidth(), first.getHeight());
            }
            if (second != null) {
                secondSize = new Size(second.getWidth(), second.getHeight());
            }
            // A white side borrows the other page's size. For example, with the right side white
            // and a first page of 800x1200, the spread is 1600x1200.
            if (first == null) {
                firstSize = new Size(secondSize.width, secondSize.height);
            }
            if (second == null) {
                secondSize = new Size(firstSize.width, firstSize.height);
            }
            firstVisible = first != null;
            secondVisible = second != null;
            // The shorter page is centred vertically. With heights 1240 and 1000, the second page
            // is drawn at y = 120.
            int height = Math.max(firstSize.height, secondSize.height);
            Bitmap spread = Bitmap.createBitmap(firstSize.width + secondSize.width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(spread);
            // The blank colour shows on a white side and around a shorter page.
            canvas.drawColor(parseColor(spec.blankColor));
            firstPosition = new PointF(0.0F, (height - firstSize.height) / 2.0F);
            secondPosition = new PointF(firstSize.width, (height - secondSize.height) / 2.0F);
            if (first != null) {
                canvas.drawBitmap(first, firstPosition.x, firstPosition.y, null);
            }
            if (second != null) {
                canvas.drawBitmap(second, secondPosition.x, secondPosition.y, null);
            }
            // The bitmap, frame and scales are set only after drawing succeeds; the page sizes
            // above may already have changed.
            bitmap = spread;
            frameSize.width = spread.getWidth();
            frameSize.height = spread.getHeight();
            spreadScale.width = spread.getWidth();
            spreadScale.height = spread.getHeight();
            firstScale.width = firstSize.width;
            firstScale.height = firstSize.height;
            secondScale.width = secondSize.width;
            secondScale.height = secondSize.height;
            return 0;
        } catch (OutOfMemoryError | RuntimeException e) {
            return 4334592;
        }
    }

    private Bitmap readPage(String offset, DifPageMeta meta) {
        ByteArrayEx image = new ByteArrayEx();
        // A non-zero read result or empty data yields null.
        if (PageLayout.readPageData(offset, image, meta) != 0 || image.get().length == 0) {
            return null;
        }
        return BitmapUtils.decode(spec.decodeOptions, image.get());
    }

    private static int parseColor(String color) {
        try {
            // A malformed or null colour string falls back to white.
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.WHITE;
        }
    }
}
