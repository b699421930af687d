package unnamed;

import java.util.ArrayList;

public final class ItemList2 extends ArrayList<BookPageState2> {
    /**
     * Held apart from size(), and nothing here keeps the two in step.
     */
    public int itemCount = 0;
}
