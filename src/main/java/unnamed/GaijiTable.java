package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A content's Gaiji/gaiji.tbl: a version line, a header line, then one tab-separated row per
 * external character image: its file name in the mcc and its original file name, by which it is
 * looked up.
 */
public final class GaijiTable {
    public static final class Entry {
        public String mccFileName = null;
        public String originalFileName = null;
    }

    public final Entry[] items;
    public final HashMap<String, Entry> entries = new HashMap<String, Entry>();

    public GaijiTable(String text) {
        ArrayList<Entry> list = new ArrayList<Entry>();
        String[] lines = text.split("(\r\n|\r|\n)");
        for (int i = 2; i < lines.length; i++) {
            String[] words = lines[i].split("\t", -1);
            Entry entry = new Entry();
            entry.mccFileName = words[0];
            if (words.length > 1) {
                entry.originalFileName = words[1];
            }
            list.add(entry);
            entries.put(entry.originalFileName, entry);
        }
        items = list.toArray(new Entry[list.size()]);
    }
}
