package downloader;

/**
 * What the viewer's download reports when it ends.
 */
public final class DownloadResponse {
	private DownloadResponse() {
	}

	/** Size of the content offered as an update. */
	public static final class ContentInfo {
		public String fileSize = "0";
	}

	public static final class BookInfo {
		public final ContentInfo contentInfo = new ContentInfo();
	}

	public static final class Result {
		/** 0, or the code that stopped the book from opening. */
		public int resultCode = 0;
		/** 0, or the code of the failed authentication. */
		public int authErrorCode = 0;
		/** A newer version of the content is offered. */
		public boolean updateAvailable = false;
		/** The error needs no message of the viewer. */
		public boolean ignoreError = false;
		public final BookInfo bookInfo = new BookInfo();
	}
}
