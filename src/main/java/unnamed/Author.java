package unnamed;

import java.io.Serializable;

/** A row of AUTHORINFO_TBL: an author of a book. */
public final class Author implements Serializable {

	public String bookId = "";
	public String authorId = "";
	public String authorName = "";
	public String authorNameKana = "";
	public String extension01 = "";
	public String extension02 = "";
	public String extension03 = "";
	public String extension04 = "";
	public String extension05 = "";
}
