package unnamed;

import java.util.ArrayList;

/**
 * A content's Info/refImage.tbl: a version line, a header line, then one tab-separated row per
 * image: the byte position of the image in the typeset text (column0), its file name, title and
 * caption (column1 to column3).
 */
public final class TocIndex {
    public static final class RefImage {
        public int column0 = 0;
        public String column1 = null;
        public String column2 = null;
        public String column3 = null;
    }

    public RefImage[] entries = null;

    public TocIndex(String text) {
        ArrayList<RefImage> list = new ArrayList<RefImage>();
        String[] lines = text.split("(\r\n|\r|\n)");
        for (int i = 2; i < lines.length; i++) {
            String[] words = lines[i].split("\t", -1);
            RefImage refImage = new RefImage();
            refImage.column0 = FontSettings.number(words, 0);
            refImage.column1 = words.length > 1 ? words[1] : null;
            refImage.column2 = words.length > 2 ? words[2] : null;
            refImage.column3 = words.length > 3 ? words[3] : null;
            list.add(refImage);
        }
        entries = list.toArray(new RefImage[list.size()]);
    }
}
