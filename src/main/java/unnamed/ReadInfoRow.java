package unnamed;

/** One READ_INFO_PERSONAL_STATE_TBL row: a user's bookmark, comment and marker counts of a book. */
public final class ReadInfoRow {
    public String userId = "";
    public String bookId = "";
    public int bookmarkCount = 0;
    public int commentCount = 0;
    public int markerCount = 0;
    public String extension1 = "";
    public String extension2 = "";
    public String extension3 = "";
    public String extension4 = "";
    public String extension5 = "";
}
