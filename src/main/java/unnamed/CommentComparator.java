package unnamed;

import java.util.Comparator;

import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

/**
 * Orders the comments of a BlockIndex: order 1 by the page they are on (the page number of their
 * offset), order 2 by their update date.
 */
public final class CommentComparator implements Comparator<Mark> {
    public final BlockIndex index;
    public final int order;

    public CommentComparator(BlockIndex index, int order) {
        this.index = index;
        this.order = order;
    }

    @Override
    public int compare(Mark left, Mark right) {
        if (order == 2) {
            return StringUtils.compareNullSafe(left.data.updateDate, right.data.updateDate);
        }
        StringEx leftPage = new StringEx();
        BridgeFileUtils.convertOffsetToPage(left.data.name, leftPage);
        StringEx rightPage = new StringEx();
        BridgeFileUtils.convertOffsetToPage(right.data.name, rightPage);
        return StringUtils.compareNumericAware(leftPage.get(), rightPage.get());
    }
}
