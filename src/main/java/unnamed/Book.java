package unnamed;

import java.util.ArrayList;

/** One book of the store's continuation list (a series' newest volume) as ContinuationBookXmlParser reads it. */
public final class Book {
	public String bookId = "";
	public String seriesId = "";
	public String indexOfSeries = "";
	public String bookTitle = "";
	public String displayAuthors = "";
	public String salesStartDate = "";
	public String displayFlag = "";
	public ArrayList<BookImage> imageList = new ArrayList<>();
}
