/*
 * Holds one row of the continuation table as plain public fields for one user's series. The string
 * fields start as empty strings rather than null, and the int fields (index in series, new-arrival
 * and show flags) start at 0.
 */
package unnamed;

import java.io.Serializable;

/** A row of CONTINUATION_CONTENTS_TBL: the next volume of a series for a user. */
public final class ContinuationContentsRow implements Serializable {

	public String userId = "";
	public String seriesId = "";
	public String bookId = "";
	public String bookTitle = "";
	public int indexOfSeries;
	public String displayAuthorName = "";
	public String purchaseUrl = "";
	public String ph2Category = "";
	public String thumbnailUrl = "";
	public int newArrivalFlag;
	public String salesStartDate = "";
	public int showContentsFlag;
	public String extension01 = "";
	public String extension02 = "";
	public String extension03 = "";
	public String extension04 = "";
	public String extension05 = "";
}
