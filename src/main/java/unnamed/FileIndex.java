/*
 * Parses tab-separated index text into FileEntry pairs of a stored file name and an original name.
 * Lines are split on CRLF, CR or LF. Each later line yields one entry, kept in mItems in line
 * order and in mItemMap keyed by original name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class FileIndex {
    public final HashMap<String, FileEntry> mItemMap = new HashMap<>();
    public FileEntry[] mItems = null;

    public static final class FileEntry {
        public String mccFileName = null;
        public String originalFileName = null;

        @Override
        public final String toString() {
            return SqlBuilder.appendAll(new StringBuilder("[mccFileName=").append(this.mccFileName).append(", originalFileName="), this.originalFileName, "]");
        }
    }

    public FileIndex(String str) {
        ArrayList arrayList = new ArrayList();
        String[] split = str.split("(\\r\\n|\\r|\\n)");
        if (split != null) {
            // The first two lines are a header
            for (int i = 2; i < split.length; i++) {
                // The -1 limit keeps trailing empty fields, so a line ending in a tab gives an
                // empty originalFileName. A line with no tab yields one field, and reading index 1
                // throws; the exception is swallowed and originalFileName stays null.
                String[] split2 = split[i].split("\t", -1);
                FileEntry fileEntry = new FileEntry();
                try {
                    fileEntry.mccFileName = split2[0];
                    fileEntry.originalFileName = split2[1];
                } catch (IndexOutOfBoundsException unused) {
                }
                arrayList.add(fileEntry);
                // A repeated original name replaces the earlier map entry, but both entries stay
                // in mItems.
                this.mItemMap.put(fileEntry.originalFileName, fileEntry);
            }
        }
        this.mItems = (FileEntry[]) arrayList.toArray(new FileEntry[arrayList.size()]);
    }

    @Override
    public final String toString() {
        return "[mItems=" + Arrays.toString(this.mItems) + ", mItemMap=" + this.mItemMap + "]";
    }
}
