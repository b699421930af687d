package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A content's link table, Info/link_m.tbl (the table of contents) or Info/link_h.tbl (every
 * label): a version line, a header line, then one tab-separated row per label: its name, the
 * byte position of the label in the typeset text and a title. The anchors are kept in text order.
 */
public final class AnchorIndex {
    public static final class Anchor {
        public String label = null;
        public int position = 0;
        public String title = null;
    }

    /** Orders anchors by their text position. */
    public static final class PositionComparator implements Comparator<Anchor> {
        @Override
        public int compare(Anchor a, Anchor b) {
            return Integer.compare(a.position, b.position);
        }
    }

    public final Anchor[] anchors;
    public final HashMap<String, Anchor> anchorMap = new HashMap<String, Anchor>();

    public AnchorIndex(String text) {
        ArrayList<Anchor> list = new ArrayList<Anchor>();
        String[] lines = text.split("(\r\n|\r|\n)");
        for (int i = 2; i < lines.length; i++) {
            String[] words = lines[i].split("\t", -1);
            Anchor anchor = new Anchor();
            anchor.label = words[0];
            anchor.position = FontSettings.number(words, 1);
            anchor.title = words.length > 2 ? words[2] : null;
            list.add(anchor);
            anchorMap.put(anchor.label, anchor);
        }
        anchors = list.toArray(new Anchor[list.size()]);
        Arrays.sort(anchors, new PositionComparator());
    }

    /** The anchor of that label, or null. */
    public Anchor find(String label) {
        return anchorMap.get(label);
    }
}
