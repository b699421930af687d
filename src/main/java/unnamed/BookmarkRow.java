package unnamed;

/**
 * A book's reading row as the shelf lists it: label holds the reading position in percent
 * (PERCENT_POS), count the finished-reading flag, inputDate when the row was made. Starts with an
 * empty label and a zero count.
 */
public final class BookmarkRow extends BaseItem
{
    public String label;
    public int count;
    public String inputDate = "";

    public BookmarkRow()
    {
        label = "";
        count = 0;
    }
}
