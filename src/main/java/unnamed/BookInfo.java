package unnamed;

import java.util.ArrayList;

public final class BookInfo {
    /** an image of a book in the store's series list: its size ("324" is the thumbnail) and URL */
    public static final class Image {
        public String size = "";
        public String path = "";
    }

    public String path; // ブックローカルパス
    public String bookId; // ブックID
    public int mode; // 利用モード
    // the fields of a book in the store's series list, as BookListParser reads them
    public String bookTitle = "";
    public String indexOfSeries = "";
    public String displayAuthors = "";
    public String purchaseUrl = "";
    public String category = "";
    public String productId = "";
    public ArrayList<Image> images = new ArrayList<>();

    /**
     * Fields start empty or zero rather than null until downloadFiles fills them.
     */
    public BookInfo() {
        path = "";
        bookId = "";
        mode = 0;
    }
}
