package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Makes the fetcher every server request goes through (callers name it create, createFetcher,
 * newUrlFetcher or newFetcher).
 */
public final class HttpClientFactory {

	private HttpClientFactory() {
	}

	public static UrlFetcher create() {
		return new UrlFetcher();
	}

	public static UrlFetcher createFetcher() {
		return create();
	}

	public static UrlFetcher newUrlFetcher() {
		return create();
	}

	public static UrlFetcher newFetcher() {
		return create();
	}

	/**
	 * The app's folder on the device's own storage ("user memory"): the first external files
	 * directory while the primary storage is not removable, else "".
	 */
	public static String getUserMemoryPath(Context context) {
		if (context == null || Environment.isExternalStorageRemovable()) {
			return "";
		}
		File[] externalFilesDirs = context.getExternalFilesDirs(null);
		if (externalFilesDirs == null || externalFilesDirs.length == 0 || externalFilesDirs[0] == null) {
			return "";
		}
		return externalFilesDirs[0].getPath();
	}
}
