package unnamed;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifHyperLink;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifInvalidLink;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifMovieView;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPage;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageLink;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPopUpView;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifSounds;

/**
 * One rendered pager position: the bitmap and, for the first (left) and second (right) page of
 * it, the page meta, the page's size and origin in bitmap pixels and its links. Link rectangles
 * are fractions of their page, so a page's pixel size is also its link scale.
 */
public final class PageData {
    public Bitmap bitmap = null;
    /** Two pages in the bitmap. */
    public boolean spread = false;
    /** Reduction of the rendering (1 full, 2 after running short of memory). */
    public int foneCount = 1;

    public DifPageMeta firstMeta = new DifPageMeta();
    public DifPageMeta secondMeta = null;
    public final Size firstSize = new Size();
    public final Size secondSize = new Size();
    public final PointF firstOrigin = new PointF(0.0F, 0.0F);
    public final PointF secondOrigin = new PointF(0.0F, 0.0F);
    public final Links firstLinks = new Links();
    public final Links secondLinks = new Links();

    /** Layout values of the whole image as the page layout reported them. */
    public final FloatSize scale = new FloatSize();
    public final FloatSize reducedScale = new FloatSize();
    public final PointF reducedPosition = new PointF(0.0F, 0.0F);
    public final Size reducedFrameSize = new Size();
    public DifPageMeta reducedPageMeta = null;
    public final PageMetaEx pageMetaEx = new PageMetaEx();
    public final PageMetaEx reducedPageMetaEx = new PageMetaEx();

    public float firstWidth() {
        return firstSize.width;
    }

    public float firstHeight() {
        return firstSize.height;
    }

    public float secondWidth() {
        return secondSize.width;
    }

    public float secondHeight() {
        return secondSize.height;
    }

    public float getFirstScaleX() {
        return firstSize.width;
    }

    public float getFirstScaleY() {
        return firstSize.height;
    }

    public float getSecondScaleX() {
        return secondSize.width;
    }

    public float getSecondScaleY() {
        return secondSize.height;
    }

    /** The links of one page, by kind. */
    public static final class Links {
        public final List<DifPageLink> pageLinks = new ArrayList<>();
        public final List<DifHyperLink> hyperLinks = new ArrayList<>();
        public final List<DifPopUpView> popUps = new ArrayList<>();
        public final List<DifMovieView> movies = new ArrayList<>();
        public final List<DifSounds> sounds = new ArrayList<>();
        public final List<DifInvalidLink> invalidLinks = new ArrayList<>();

        /** Takes the links of the meta's first page (none without one). */
        public void set(DifPageMeta meta) {
            pageLinks.clear();
            hyperLinks.clear();
            popUps.clear();
            movies.clear();
            sounds.clear();
            invalidLinks.clear();
            if (meta == null || meta.getPageList() == null || meta.getPageList().isEmpty()) {
                return;
            }
            DifPage page = meta.getPageList().get(0);
            addAll(pageLinks, page.getPageLink());
            addAll(hyperLinks, page.getHyperLink());
            addAll(popUps, page.getPopUpView());
            addAll(movies, page.getMovieView());
            addAll(sounds, page.getSounds());
            addAll(invalidLinks, page.getInvalidLink());
        }

        private static <T> void addAll(List<T> to, List<T> from) {
            if (from != null) {
                to.addAll(from);
            }
        }
    }
}
