package unnamed;

import java.io.Serializable;

/**
 * A row of the viewer's lists (table of contents, comments, page summary): the page it leads to
 * (offset, percent), its title and page number, and how it is shown.
 */
public final class CommentItem implements Serializable {
    public String offset = "";
    public int percent;
    public String title = "";
    public String pageNumber = "";
    /** 2: a page that is not in the book (a sample's); shown greyed out and not opened. */
    public int linkType;
    /** The table of contents' row of the page shown now. */
    public boolean highlighted;
    /** The page summary's cell of the page shown now. */
    public boolean selected;
    public int pageCount;
    public String detail = "";
    public String isbn = "";
    /** A search hit's text. */
    public String text = "";
}
