package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One book of the store's book-list answer as BookXmlParser reads it: every element kept as its
 * text, with the authors and the images of the book.
 */
public final class ContentMetadata implements Serializable {

	/** an author element: id, name and kana */
	public static final class ProductOption implements Serializable {
		public String authorId = "";
		public String authorName = "";
		public String authorKana = "";
	}

	/** an image element: its size and path */
	public static final class BookImage implements Serializable {
		public String imageSize = "";
		public String imagePath = "";
	}

	public String userId = "";
	public String bookId = "";
	public String hiddenCloudFlag = "";
	public String deleteFlag = "";
	public String changeBookId = "";
	public String bookTitle = "";
	public String bookTitleKana = "";
	public String seriesId = "";
	public String indexOfSeries = "";
	public String seriesName = "";
	public String seriesNameKana = "";
	public String hasMultiContents = "";
	public String maxIndexOfSeries = "";
	public String displayAuthors = "";
	public String publisher = "";
	public String purchaseUrl = "";
	public String brand = "";
	public String isbn = "";
	public String contentsModifiedDate = "";
	public String purchaseDate = "";
	public String downloadDate = "";
	public String downloadLimitDate = "";
	public String browseLimitDate = "";
	public String deviceId = "";
	public String deviceType = "";
	public String category = "";
	public String format = "";
	public String markerLimitSize = "";
	public String viewerTitle = "";
	public String dataSetSize = "";
	public String periodicalFlag = "";
	public String ph2Category = "";
	public String periodicalId = "";
	/** "true" for a sample, as BookDownloadTask marks the book's index (freesheet) */
	public String freeSheet = "";
	/** the BOOK format's variant ("B" or "C", the store's variant element), and the hash of one of the book's files and that file's path, as the index carries them */
	public String variant = "";
	public String contentHash = "";
	public String hashFilePath = "";
	public ArrayList<ProductOption> authors = new ArrayList<ProductOption>();
	public ArrayList<BookImage> images = new ArrayList<BookImage>();

	/** A sample copy (its id carries the trial suffix) is FREE, any other PURCHASE. */
	public PriceType getPriceType() {
		return bookId != null && bookId.endsWith(BookIndex.TRIAL_SUFFIX) ? PriceType.FREE : PriceType.PURCHASE;
	}
}
