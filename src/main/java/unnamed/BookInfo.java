package unnamed;

public final class BookInfo {
    public String path; // ブックローカルパス
    public String bookId; // ブックID
    public int mode; // 利用モード

    /**
     * Fields start empty or zero rather than null until downloadFiles fills them.
     */
    public BookInfo() {
        path = "";
        bookId = "";
        mode = 0;
    }
}
