package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;

/**
 * One position of the pager: a single page, or a spread of a left and a right page (in screen
 * order). The main page is the left one, the sub page the right one (null for a single page);
 * a page is identified by its offset.
 */
public final class PageItem {
    public final DifBookMeta bookMeta;
    public final DifPageStructureInfo leftPage;
    public final DifPageStructureInfo rightPage;
    public final DifPageStructureInfo mainInfo;
    public final DifPageStructureInfo subInfo;

    public PageItem(DifBookMeta bookMeta, DifPageStructureInfo left, DifPageStructureInfo right) {
        this.bookMeta = bookMeta;
        this.leftPage = left;
        this.rightPage = right;
        this.mainInfo = left;
        this.subInfo = right;
    }

    public boolean isSpread() {
        return subInfo != null;
    }

    /** Two pages rendered side by side (not one image). */
    public boolean isSplit() {
        return leftPage != null && rightPage != null;
    }

    /** Key of this position's rendered page: the main page's offset. */
    public String getPageId() {
        return mainInfo.getOffset();
    }

    public String getId() {
        return getPageId();
    }

    public String getOffset() {
        return mainInfo.getOffset();
    }

    /** The offset of the page shown first: the main page, or the sub page of a spread when mainFirst is false. */
    public String getOffset(boolean mainFirst) {
        return mainFirst || !isSpread() ? mainInfo.getOffset() : subInfo.getOffset();
    }

    public String getCurrentOffset() {
        return getOffset();
    }

    public boolean containsPage(String offset) {
        return StringUtils.isEqual(mainInfo.getOffset(), offset)
                || (subInfo != null && StringUtils.isEqual(subInfo.getOffset(), offset));
    }

    public boolean containsOffset(String offset) {
        return containsPage(offset);
    }

    public boolean matchesId(String id) {
        return containsPage(id);
    }

    /** The other page of a spread when offset is one of its pages; "" otherwise. */
    public String getSubOffset(Context context, String offset) {
        if (!isSpread()) {
            return "";
        }
        if (StringUtils.isEqual(mainInfo.getOffset(), offset)) {
            return subInfo.getOffset();
        }
        if (StringUtils.isEqual(subInfo.getOffset(), offset)) {
            return mainInfo.getOffset();
        }
        return "";
    }

    /** Page number (as the book prints it) of the left or the right page; 0 when it has none. */
    public int getPageNumber(boolean left) {
        DifPageStructureInfo page = left || rightPage == null ? leftPage : rightPage;
        StringEx number = new StringEx();
        if (BridgeFileUtils.convertOffsetToPage(page.getOffset(), number) != 0) {
            return 0;
        }
        return StringUtils.toInt(number.get());
    }

    /**
     * Where the shown page stands in the book, in percent of the total page count (1 to 100). In
     * portrait a spread shows one side at a time: mainFirst picks it.
     */
    public int getPercent(Context context, boolean mainFirst) {
        boolean left = mainFirst;
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            left = true;
        }
        IntEx total = new IntEx();
        if (DifViewerManager.getV2Instance().getTotalPageCount(total) != 0 || total.get() <= 0) {
            return 0;
        }
        int number = getPageNumber(left);
        return Math.max(1, Math.min(100, number * 100 / total.get()));
    }

    /** The offset saved as the reading position: the right page of a spread in spread mode. */
    public String getFileName(boolean spreadMode) {
        return spreadMode && isSpread() ? subInfo.getOffset() : mainInfo.getOffset();
    }

    /** The side saved with the position: 0 for the left page, 100 for the right (and single) page. */
    public int getProperties(boolean right) {
        return right || !isSplit() ? 100 : 0;
    }
}
