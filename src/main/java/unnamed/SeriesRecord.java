package unnamed;

import java.io.Serializable;

/** A row of SERIES_UPDATEINFO_TBL: a series' new-volume state for a user. */
public final class SeriesRecord implements Serializable {

	public String userId = "";
	public String seriesId = "";
	public int hasMultiContents;
	public int maxIndexOfSeries;
	public int seriesNewArrivalsMarkFlag;
	public int unacquiredNewBookDataFlag;
	public String extension01 = "";
	public String extension02 = "";
	public String extension03 = "";
	public String extension04 = "";
	public String extension05 = "";
}
