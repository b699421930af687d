/*
 * Parses tab-separated index text into GroupEntry records of group name and directory name. The
 * first two lines are skipped, and entries go to mItems in line order and to mItemMap keyed by
 * group name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class GroupIndex {
    public final HashMap<String, GroupEntry> mItemMap = new HashMap<>();
    public GroupEntry[] mItems = null;

    public static final class GroupEntry {
        /**
         * The constructor never sets this, so it stays null until other code assigns it.
         */
        public MccTable mccContentImage = null;
        public String groupName = null;
        public String directoryName = null;

        @Override
        public final String toString() {
            return "{ groupName=" + this.groupName + ", directoryName=" + this.directoryName + ", mccContentImage=" + this.mccContentImage + " }";
        }
    }

    public GroupIndex(String str) {
        ArrayList arrayList = new ArrayList();
        String[] split = str.split("(\\r\\n|\\r|\\n)");
        if (split != null) {
            // The first two lines are a header
            for (int i = 2; i < split.length; i++) {
                String[] split2 = split[i].split("\t", -1);
                GroupEntry groupEntry = new GroupEntry();
                try {
                    groupEntry.groupName = split2[0];
                    // A line without a tab leaves directoryName null because the exception is
                    // swallowed; fields after the second are ignored.
                    groupEntry.directoryName = split2[1];
                } catch (IndexOutOfBoundsException unused) {
                }
                arrayList.add(groupEntry);
                this.mItemMap.put(groupEntry.groupName, groupEntry);
            }
        }
        this.mItems = (GroupEntry[]) arrayList.toArray(new GroupEntry[arrayList.size()]);
    }
}
