package unnamed;

import java.util.ArrayList;

/**
 * One Info/svgNNNN.tbl of a content: a version line, a header line, then one tab-separated row per
 * link area of an SVG image: id, link target, shape, x, y, width and height.
 */
public final class SvgLinkTable {
    public static final class Area {
        public int id = 0;
        public String target = null;
        public String shape = null;
        public int x = 0;
        public int y = 0;
        public int width = 0;
        public int height = 0;
    }

    public final Area[] areas;

    public SvgLinkTable(String text) {
        ArrayList<Area> list = new ArrayList<Area>();
        String[] lines = text.split("(\r\n|\r|\n)");
        for (int i = 2; i < lines.length; i++) {
            String[] words = lines[i].split("\t", -1);
            Area area = new Area();
            area.id = FontSettings.number(words, 0);
            area.target = words.length > 1 ? words[1] : null;
            area.shape = words.length > 2 ? words[2] : null;
            area.x = FontSettings.number(words, 3);
            area.y = FontSettings.number(words, 4);
            area.width = FontSettings.number(words, 5);
            area.height = FontSettings.number(words, 6);
            list.add(area);
        }
        areas = list.toArray(new Area[list.size()]);
    }
}
