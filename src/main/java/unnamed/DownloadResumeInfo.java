package unnamed;

import java.io.Serializable;

/** A row of RESUME_TBL: how far the download of a book's content got. */
public final class DownloadResumeInfo implements Serializable {

	public String userId = "";
	public String bookId = "";
	public String deviceId = "";
	public String contentModifiedDate = "";
	public int contentDataNo;
	public int contentSaveByte;
	public int totalSaveByte;
	public String extension01 = "";
	public String extension02 = "";
	public String extension03 = "";
	public String extension04 = "";
	public String extension05 = "";
}
