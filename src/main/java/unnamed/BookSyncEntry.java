package unnamed;

/**
 * One bookPersonal element of the reading-info answer as BookSyncParser reads it: the book id,
 * its reading position (the syncInfoList of type 1) and its bookmark, comment and marker counts.
 */
public final class BookSyncEntry {

    /** the syncInfoList element of type 1: the last-read position of the book */
    public static final class SyncInfoEntry {
        public String offset = "";
        public String percentPos = "";
        public String finishedStatus = "";
        public String inputDate = "";
        public String updateDate = "";
        public String contentsType = "";
        public String deviceType = "";
    }

    public String bookId = "";
    public SyncInfoEntry syncInfo = new SyncInfoEntry();
    public String bookmarkCount = "";
    public String commentCount = "";
    public String markerCount = "";
}
