package unnamed;

/**
 * The stage a download task is in, reported with its progress. Screens switch on the ordinal, so
 * the order is fixed.
 */
public enum DownloadState {
	NON,
	DOWNLOAD_PRETREATMENT,
	DOWNLOADING,
	DOWNLOAD_AFTERTREATMENT,
	DOWNLOAD_NETWORK_OFFLINE,
	DOWNLOAD_EXIT,
	DOWNLOAD_CANCEL,
	DOWNLOAD_ERROR
}
