package unnamed;

/**
 * The stage a download task is in, reported with its progress. Screens switch on the ordinal, so
 * the order is fixed: 1 the book information is asked for, 2 files come in, 3 the files are put in
 * place, 4 done, 5 cancelled, 6 failed (the screens show the failure message), 7 waiting for the
 * network (no screen acts on it).
 */
public enum DownloadState {
	NON,
	DOWNLOAD_PRETREATMENT,
	DOWNLOADING,
	DOWNLOAD_AFTERTREATMENT,
	DOWNLOAD_EXIT,
	DOWNLOAD_CANCEL,
	DOWNLOAD_ERROR,
	DOWNLOAD_NETWORK_OFFLINE
}
