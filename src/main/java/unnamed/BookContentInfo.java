/*
 * Holds one row of BOOK_CONTENTINFO_TBL as plain public fields with no logic of their own. Every
 * String column starts as "" and every numeric column as zero, so a row that is only partly filled
 * still has no null values. Being Serializable lets the row travel inside BookArgs.
 */
package unnamed;

import java.io.Serializable;

/** A row of BOOK_CONTENTINFO_TBL: one book of a user. */
public final class BookContentInfo implements Serializable {

	public String userId = "";
	public String bookId = "";
	public int hiddenCloudFlag;
	public int deleteRightToUseFlag;
	public String changeBookId = "";
	public String bookTitle = "";
	public String bookTitleKana = "";
	public String seriesId = "";
	public int indexOfSeries;
	public String seriesName = "";
	public String seriesNameKana = "";
	public String displayAuthorName = "";
	public String publisher = "";
	public String purchaseUrl = "";
	public String ph2Category = "";
	public String brand = "";
	public String isbn = "";
	public int contentUpdateFlag;
	public String contentModifiedDate = "";
	public String purchaseDate = "";
	public String downloadDate = "";
	public String oldestDownloadDate = "";
	public String downloadLimitDate = "";
	public String browseLimitDate = "";
	public String deviceId = "";
	public String deviceType = "";
	public String category = "";
	public String format = "";
	public int markerLimitSize;
	public String viewerTitle = "";
	public int dataSetSize;
	/**
	 * Unlike dataSetSize, this is a long, so a summed total larger than the int range still fits.
	 */
	public long totalDataSetSize;
	public int periodicalFlag;
	public String periodicalId = "";
	public String thumbnailUrl = "";
	public int freeSheet;
	public int state;
	public String searchString = "";
	public int saveFlag;
	public String savePath = "";
	public String tempSavePath = "";
	public String lastReadDate = "";
	public String lastPickupDate = "";
	public int downloadProgress;
	public int importFlag;
	public int purchaseFlag;
	public String productId = "";
	public int newArrivalFlag;
	/**
	 * The extension columns start empty, like the other String columns.
	 */
	public String extension01 = "";
	public String extension02 = "";
	public String extension03 = "";
	public String extension04 = "";
	public String extension05 = "";
}
