/*
 * Parses tab-separated text into image entries and keeps them both in file order and by original
 * file name. The first two lines are skipped. Each later line becomes one Entry, whose columns are
 * file name, original name, dpi, width and height. Defaults fill in where a column is missing or
 * is not a number.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class MccTable {

    public static final class Entry {
        public String mccFileName = null;
        public String originalFileName = null;
        /**
         * 160 remains only when a line has fewer than three columns. A dpi column that is present
         * but cannot be parsed becomes 72.
         */
        public int dpi = 160;
        public int width = 0;
        public int height = 0;

        public Entry() {
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{ ");
            sb.append("mccFileName=");
            sb.append(mccFileName);
            sb.append(", ");
            sb.append("originalFileName=");
            sb.append(originalFileName);
            sb.append(", ");
            sb.append("dpi=");
            sb.append(dpi);
            sb.append(", ");
            sb.append("width=");
            sb.append(width);
            sb.append(", ");
            sb.append("height=");
            sb.append(height);
            sb.append(" }");
            return sb.toString();
        }
    }

    public Entry[] entries = null;
    public final HashMap<String, Entry> entriesByName = new HashMap<>();

    public MccTable(String in) {
        ArrayList<Entry> entryList = new ArrayList<>();
        // The alternation counts \r\n as one break. Trailing empty lines are dropped by split, but
        // a blank line in the middle still yields an entry.
        String[] lines = in.split("(\r\n|\r|\n)");
        if (lines != null) {
            for (int i = 2; i < lines.length; i++) {
                // 要素毎に分割
                String[] elements = lines[i].split("\t", -1);

                Entry entry = new Entry();
                try {
                    // 要素を取り出し
                    entry.mccFileName = elements[0];
                    entry.originalFileName = elements[1];
                    try {
                        entry.dpi = Integer.parseInt(elements[2]);
                    } catch (NumberFormatException e) {
                        entry.dpi = 72;
                    }
                    try {
                        entry.width = Integer.parseInt(elements[3]);
                    } catch (NumberFormatException e) {
                        entry.width = 0;
                    }
                    try {
                        entry.height = Integer.parseInt(elements[4]);
                    } catch (NumberFormatException e) {
                        entry.height = 0;
                    }
                } catch (IndexOutOfBoundsException e) {
                }

                // A short line stops at its first missing column and keeps the defaults for the
                // rest, and it is still added. "x\tx.png" gets dpi 160 and a size of 0 by 0.
                entryList.add(entry);
                // A later line with the same original name replaces the earlier one in the map,
                // while both stay in entries. A line without a second column is stored under the
                // null key.
                entriesByName.put(entry.originalFileName, entry);
            }
        }
        entries = entryList.toArray(new Entry[entryList.size()]);
    }
}
