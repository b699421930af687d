package unnamed;

import java.util.ArrayList;

public final class ItemList2 extends ArrayList<PageItem> {
    /**
     * Held apart from size(), and nothing here keeps the two in step.
     */
    public int itemCount = 0;
}
