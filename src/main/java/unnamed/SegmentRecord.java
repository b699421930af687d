package unnamed;

/**
 * One BOOK_RECOMMEND_REL_TBL row: the segment a recommended book is in, for a user.
 */
public final class SegmentRecord {
    public int type;
    public String userId = "";
    public String contentId = "";
    public int freeSort;
}
