/*
 * Mutable record of name, author, publisher, ISBN, description, type, page count and rating,
 * defaulting to empty strings and zero.
 */
package unnamed;

public final class EntryRecord extends BaseItem {

    public String name = "";

    public String author = "";

    public int pageCount = 0;

    public String publisher = "";

    public String isbn = "";

    public String description = "";

    public int rating = 0;

    public String type = "";
  }
