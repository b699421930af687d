package unnamed;

import java.io.Serializable;

/**
 * One book of a shelf list as BookContentDao reads it: the BOOK_CONTENTINFO_TBL row, an author,
 * the reading row (position and finished flag), the personal counts, and for a grouped row (a
 * series or an author) the number of books it stands for.
 */
public final class BookArgs implements Serializable {
    public BookContentInfo content;
    public Author author;
    public BookmarkRow labeledCount;
    public PersonalCounts personalCounts;
    public int count;
}
