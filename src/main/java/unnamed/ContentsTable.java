package unnamed;

import java.util.ArrayList;

/**
 * A book cache's contents.tbl: a version line, a header line, then one tab-separated row per
 * content: its name and the directory ("0001") its files sit in.
 */
public final class ContentsTable {
    public static final class Item {
        public String name = null;
        public String path = null;
    }

    public final Item[] items;

    public ContentsTable(String text) {
        ArrayList<Item> list = new ArrayList<Item>();
        String[] lines = text.split("(\r\n|\r|\n)");
        for (int i = 2; i < lines.length; i++) {
            String[] words = lines[i].split("\t", -1);
            Item item = new Item();
            item.name = words[0];
            if (words.length > 1) {
                item.path = words[1];
            }
            list.add(item);
        }
        items = list.toArray(new Item[list.size()]);
    }
}
