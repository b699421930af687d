package unnamed;

/** A book's download state; value is the DOWNLOAD_STATUS stored in the database. */
public enum DownloadStatus {
    NOT(0),
    DOWNLOADED(1),
    DOWNLOADING(2);

    public final int value;

    DownloadStatus(int value) {
        this.value = value;
    }
}
