package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a shelf list asks BookContentDao for: the user, the filters (series, author, my-list by its
 * INPUT_DATE key, genre, reading state, search text, formats, cloud books, purchased only), the
 * date that decides expiry, and paging (limit books a page, offset the page number from 1).
 */
public final class BookListRequest implements Serializable {
    public String userId = "";
    public String currentDate = "";
    public String seriesKey = "";
    public String authorKey = "";
    public String mylistKey = "";
    public ContentType genre = ContentType.NON;
    public ReadStatus readingProgressState = ReadStatus.NON;
    public String searchString = "";
    public ArrayList<String> formats = new ArrayList<>();
    public boolean cloud;
    public boolean onlyPurchased;
    public boolean summary;
    public String sortOrder = "";
    public int limit;
    public int offset;
    /** with mylistKey: the books not in that my-list, in place of the books in it */
    public boolean notInMyList;

    /**
     * Whether the selection refers to the content table alone, so that the queries can leave out
     * the reading and my-list joins: no reading-state filter and no my-list.
     */
    public boolean isSimpleQuery() {
        return readingProgressState == ReadStatus.NON && StringUtils.isBlank(mylistKey);
    }
}
