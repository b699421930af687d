package unnamed;

import java.io.Serializable;

/** A row of BOOK_MYLIST_REL_TBL: a book put on a my-list. */
public final class BookMyListRelation implements Serializable {

	public String inputDate = "";
	public String userId = "";
	public String bookId = "";
	public int deleteFlag;
	public String contentInputDate = "";
	public String syncDate = "";
	public String extension01 = "";
	public String extension02 = "";
	public String extension03 = "";
	public String extension04 = "";
	public String extension05 = "";
}
