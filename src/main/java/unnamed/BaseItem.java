package unnamed;

/**
 * Columns shared by the reading-info rows (BOOKMARK_TBL, MARK_TBL, BOOK_READ_TBL). Every field
 * starts as an empty string or zero, never null.
 */
public abstract class BaseItem {

    public String inputDate = "";

    public String userId = "";

    public String bookId = "";

    public String percentPos = "";

    public int deleteFlag = 0;

    public String contentType = "";

    public String deviceType = "";

    public String updateDate = "";

    public String syncDate = "";

    public String extension01 = "";

    public String extension02 = "";

    public String extension03 = "";

    public String extension04 = "";

    public String extension05 = "";
}
