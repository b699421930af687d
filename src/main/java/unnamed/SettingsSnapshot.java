/*
 * Holds one user's sync and check dates as strings that start empty rather than null, with a
 * request page number that starts at zero.
 */
package unnamed;

import java.io.Serializable;

/** A row of USER_STATE_TBL: a user's sync dates. */
public final class SettingsSnapshot implements Serializable {

	public String userId = "";
	public String displayLastSyncDate = "";
	public String myListSyncDate = "";
	public String browseLimitCheckedDate = "";
	public String booksSyncStartDate = "";
	public String booksSyncFinishDate = "";
	public int booklistDownloadRequestPage;
	public String readingInfoListSyncDate = "";
	public String extension01 = "";
	public String extension02 = "";
	public String extension03 = "";
	public String extension04 = "";
	public String extension05 = "";
}
