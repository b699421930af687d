/*
 * Sorts a list of BookmarkRecord items in place, either by text or by update date. sort maps the
 * order code through ErrorLogger.decrementNonZero to pick a comparator, reverses it for descending
 * order, and swallows any ConcurrentModificationException thrown during the sort. sort never reads
 * or changes itemsByKey.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

public final class ItemSorter {
        public ArrayList<BookmarkRecord> items = new ArrayList<BookmarkRecord>();
        public final HashMap<String, ArrayList<BookmarkRecord>> itemsByKey = new HashMap<String, ArrayList<BookmarkRecord>>();

        public final void sort(int order, boolean ascending) {
            try {
                Comparator<BookmarkRecord> comparator;
                // Only results 0 and 1 select a comparator; any other result returns without
                // sorting.
                switch (ErrorLogger.decrementNonZero(order)) {
                    case 0:
                        comparator = new TextComparator();
                        break;
                    case 1:
                        comparator = new NumericComparator();
                        break;
                    default:
                        return;
                }
                // reverseOrder flips every comparison, so TextComparator's missing-names-last
                // order puts missing names first when sorting descending.
                Comparator sortComparator = !ascending ? Collections.reverseOrder(comparator) : comparator;
                Collections.sort(items, sortComparator);
            } catch (ConcurrentModificationException concurrentModificationException) {
            }
        }


    public static final class NumericComparator implements Comparator, Serializable {
        @Override() public final int compare(Object first, Object second) {
            BookmarkRecord left = (BookmarkRecord) first;
            BookmarkRecord right = (BookmarkRecord) second;
            // Orders records by data.updateDate through StringUtils.compareNullSafe. Both records
            // and their data must be non-null, since data is dereferenced directly.
            return StringUtils.compareNullSafe(left.data.updateDate, right.data.updateDate);
        }
    }

    public static final class TextComparator implements Comparator, Serializable {
        @Override() public final int compare(Object first, Object second) {
            BookmarkRecord left = (BookmarkRecord) first;
            BookmarkRecord right = (BookmarkRecord) second;
            // Both names go through BridgeFileUtils.convertOffsetToPage into StringEx holders, and
            // the converted texts are compared with StringUtils.compareNumericAware.
            if (left != null && right != null) {
                String leftName = left.data.text;
                if (leftName != null) {
                    String rightName = right.data.text;
                    if (rightName != null) {
                        StringEx leftText = new StringEx();
                        BridgeFileUtils.convertOffsetToPage(leftName, leftText);
                        StringEx rightText = new StringEx();
                        BridgeFileUtils.convertOffsetToPage(rightName, rightText);
                        return StringUtils.compareNumericAware(leftText.get(), rightText.get());
                    }
                }
            }
            // A null item or null name ranks after any named item; two such items compare equal.
            boolean leftMissing = left == null || left.data.text == null;
            boolean rightMissing = right == null || right.data.text == null;
            if (leftMissing == rightMissing) {
                return 0;
            }
            // For example, a missing left against a named right returns 1, which places the
            // missing item later in ascending order.
            return leftMissing ? 1 : -1;
        }
    }
}
