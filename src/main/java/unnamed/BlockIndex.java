package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The open book's comments (memos) in memory: the list, and the same comments grouped by the
 * offset of the page they belong to.
 */
public final class BlockIndex {
    public ArrayList<Mark> list = new ArrayList<Mark>();
    public HashMap<String, ArrayList<Mark>> map = new HashMap<String, ArrayList<Mark>>();

    /** The offset a comment is filed under (its START_POS). */
    public static String keyOf(Mark mark) {
        return mark.data.name;
    }

    public static String keyOf(EntryRecord record) {
        return record.name;
    }
}
