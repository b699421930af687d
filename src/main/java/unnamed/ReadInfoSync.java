package unnamed;

/** One row of the reading-info sync table: when a book's reading info was last synced. */
public final class ReadInfoSync {
    public String userId = "";
    public String bookId = "";
    public String syncDate = "";
    public String extension01 = "";
    public String extension02 = "";
    public String extension03 = "";
    public String extension04 = "";
    public String extension05 = "";
}
