/*
 * Pairs a group name with its list of entries; the list is stored as passed, not copied, so the
 * caller and this group share it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItemGroup {
    public static final int NONE = 0;
    public final String name;
    public final List<Entry> items;

    static {
        Collections.unmodifiableList(new ArrayList<>());
    }

    public ItemGroup(String name, List<Entry> items) {
        this.name = name;
        this.items = items;
    }
}
