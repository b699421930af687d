package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * A download request: which book, for whom, from where, and where its files go. The download
 * queue keys it by getKey(), the content id with the trial suffix of a sample.
 */
public final class DownloadContentInfo implements Cloneable {

	// what to download
	public String contentId = "";
	public String bookId = "";
	public String shelfId = "";
	public String shopId = "";
	public String accountId = "";
	public String readingId = "";
	public String readingKey = "";
	public int contentType;
	public int saleType;
	public int downloadType;
	public int downloadMode;
	public int sourceType;
	/** the price type's code: 1 for a sample (FREE), 0 for a bought book */
	public int purchaseCode;
	public int sample;
	public int test;
	public int type;
	public int kind;
	public int mode;
	public int command;
	public int hiddenCloudFlag;
	public int storageCode;
	public int removeRange;
	public int errorCode;
	public long offset;
	public boolean isPrivate;
	public boolean enabled = true;
	public boolean forceDownload;
	public boolean previewEpub;
	public boolean skipErrorDialog;
	public Object info;

	// for whom and from where
	public String url = "";
	public String bookListUrl = "";
	public String rootUrl = "";
	public String userId = "";
	public String deviceId = "";
	public String deviceType = "";
	public String appId = "";
	public String appKey = "";
	public String appPassword = "";
	public byte[] encryptionKey = new byte[0];
	/** the files of the book, as the book-list answer names them (download: url, size, hash, fileName) */
	public java.util.List<XmlUtils.Entry> entries = new ArrayList<>();

	// where its files go
	public String filePath = "";
	public String bookPath = "";
	public String licensePath = "";
	public String previewPath = "";
	public String downloadPath = "";
	public String targetDir = "";
	public String tempDir = "";
	public String targetPath = "";
	public String tempPath = "";
	public String relativeBookPath = "";
	public String relativeCachePath = "";

	public String getContentId() {
		return contentId;
	}

	public String getBookId() {
		return StringUtils.isBlank(bookId) ? contentId : bookId;
	}

	/** the content id, with the trial suffix when the request is for a sample */
	public String getKey() {
		return BookIndex.appendTrialSuffix(sample != 0 ? 1 : 0, contentId);
	}

	/** the book's folder on the shelf (the callers set it as filePath) */
	public String getSavePath() {
		return filePath;
	}

	/** the viewer's cache folder of the book */
	public String getCachePath(Context context) {
		return StringUtils.withTrailingSlash(BridgeFileUtils.getCacheDirectory(context)).concat(getBookId());
	}

	/** the folder a book's zip is downloaded to before it is unpacked (a sample's under #Samples) */
	public static String getDownloadPath(Context context, String bookId, String contentId, boolean preview) {
		return NetUtils.tempContentPath(context, StorageType.MAIN_MEMORY, preview ? null : bookId, contentId);
	}

	public String getContentPath() {
		return filePath;
	}

	public String getStoragePath(Context context) {
		return StringUtils.isBlank(targetDir) ? context.getFilesDir().getPath() : targetDir;
	}

	@Override
	public DownloadContentInfo clone() {
		try {
			DownloadContentInfo copy = (DownloadContentInfo) super.clone();
			copy.encryptionKey = encryptionKey.clone();
			copy.entries = new ArrayList<>(entries);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
