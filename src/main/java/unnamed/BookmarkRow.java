package unnamed;

/**
 * Starts with an empty label and a zero count.
 */
public final class BookmarkRow extends BaseItem
{
    public String label;
    public int count;

    public BookmarkRow()
    {
        label = "";
        count = 0;
    }
}
