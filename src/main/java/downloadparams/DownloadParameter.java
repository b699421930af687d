/*
 * Carries one book's download inputs as public mutable fields; DownloadTask reads contentPath and,
 * when not blank, deviceId and viewerFormat, falling back to the device's own ID and DIVF4.
 */
package downloadparams;

/**
 * What the viewer's download service needs to fetch (or open) one book.
 */
public final class DownloadParameter {
	public String shopId = "";
	public String userId = "";
	public String bookId = "";
	public String deviceId = "";
	public String deviceType = "";
	public String appPassword = "";
	public String appId = "";
	public String viewerFormat = "";
	public String previewMode = "";
	public int downloadMode = 1;
	public int sampleFlag = 0;
	public int testMode = 0;
	public int saveMemory = 2;
	public String authItemDownloadUrl = "";
	public String contentPath = "";
	public String tempPath = "";
	public int purchaseFlag = 1;
	public boolean importBook = false;
}
