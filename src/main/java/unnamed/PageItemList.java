/*
 * A PageItem list with a separate mutable itemCount that starts at 0 and is not kept in step with
 * size().
 */
package unnamed;

import java.util.ArrayList;

public final class PageItemList extends ArrayList<PageItem> {
    public int itemCount = 0;
}
