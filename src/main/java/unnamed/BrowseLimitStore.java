package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Date;

/**
 * The browse-limit and licence data of the copies on this device. bookIndex is the index of the
 * book last looked at; the checks compare it with this device, the account's family and the
 * copy's licence key and browse limit. Licence keys and checked marks are kept in the
 * "browse_limit" preferences; a copy without a key there is refused.
 */
public final class BrowseLimitStore {

	private static BrowseLimitStore instance;

	public final Context context;

	/** the index of the book last loaded by validateContentPath */
	public BookIndex bookIndex = new BookIndex();

	private BrowseLimitStore(Context context) {
		this.context = context;
	}

	public static synchronized BrowseLimitStore getInstance(Context context) {
		if (instance == null) {
			instance = new BrowseLimitStore(context.getApplicationContext());
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("browse_limit", Context.MODE_PRIVATE);
	}

	/** Loads the index of the book in that folder into bookIndex; 0 when it has one naming a book. */
	public int validateContentPath(String bookPath) {
		BookIndex index = new BookIndex();
		if (!BookIndex.exists(bookPath) || index.loadIndex(bookPath) != 0) {
			bookIndex = new BookIndex();
			return -1874525183;
		}
		bookIndex = index;
		return 0;
	}

	/** 0 when the cover is a URL, blank, or a file that exists; else an error code. */
	public int validateCoverPath(String coverPath) {
		if (StringUtils.isBlank(coverPath) || coverPath.startsWith("http://") || coverPath.startsWith("https://")
				|| new File(coverPath).exists()) {
			return 0;
		}
		return -1874525182;
	}

	/** 0 when the loaded copy is bound to this device; -1874525437 when it is bound to another one. */
	public int checkDeviceId() {
		if (bookIndex.contentInfo == null) {
			return -1874525439;
		}
		String deviceId = DeviceUtils.getDeviceId(context);
		if (StringUtils.isBlank(deviceId)) {
			return -1874525438;
		}
		return StringUtils.equalsIgnoreCaseNonBlank(deviceId, bookIndex.contentInfo.deviceId) ? 0 : -1874525437;
	}

	/** The id of the copy in that folder, as its index names it; "" when it has none. */
	public String getContentId(String bookPath) {
		if (!(StringUtils.withTrailingSlash(bookPath) + BookIndex.INDEX_FILE).equals(bookIndex.indexPath)
				&& validateContentPath(bookPath) != 0) {
			return "";
		}
		return bookIndex.info.bookId;
	}

	/** The licence key kept on this device for the copy on that device; null when there is none. */
	public static String getLicenseKey(String contentId, String deviceId) {
		BrowseLimitStore store = instance;
		if (store == null || StringUtils.isBlank(contentId) || StringUtils.isBlank(deviceId)) {
			return null;
		}
		return store.prefs().getString("license." + contentId + "." + deviceId, null);
	}

	/**
	 * 0 when the loaded index holds the licence key kept for the copy on this device and the
	 * book's browse limit has not passed; else an error code.
	 */
	public int validateLicense(BookArgs book) {
		BookIndex.Contents contents = bookIndex.contentInfo;
		if (contents == null || StringUtils.isBlank(contents.licenseKey)) {
			return -1874524159;
		}
		String key = getLicenseKey(getContentId(book.content.savePath), DeviceUtils.getDeviceId(context));
		if (key == null || !key.equals(contents.licenseKey)) {
			return -1874524158;
		}
		if (BookViewerHelper.isEarlierThan(book.content.browseLimitDate, BookViewerHelper.formatDateTime(new Date()))) {
			return -1874524157;
		}
		return 0;
	}

	/**
	 * 0 when the book in that folder has passed its browse limit and is not marked checked yet;
	 * 1 when its limit has not passed or it is marked; the load error when it has no index.
	 */
	public int getCheckedState(String bookPath) {
		int ret = validateContentPath(bookPath);
		if (ret != 0) {
			return ret;
		}
		String limit = bookIndex.info.browseLimitDate;
		if (!BookViewerHelper.isEarlierThan(limit, BookViewerHelper.formatDateTime(new Date()))) {
			return 1;
		}
		return prefs().getBoolean("checked." + bookPath, false) ? 1 : 0;
	}

	/** Marks the book in that folder as checked: its passed browse limit has been seen. */
	public void markChecked(String bookPath) {
		prefs().edit().putBoolean("checked." + bookPath, true).apply();
	}
}
