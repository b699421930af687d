package unnamed;

/** A book of a my-list as the my-list XML carries it. */
public final class ListItemInfo {
    public String contentsId = "";
    public String bookId = "";
    public String bookName = "";
    public int deleteFlag;
}
