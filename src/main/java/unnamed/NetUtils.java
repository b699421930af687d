/*
 * Builds the continuation book-list request and turns its XML reply into a
 * ContinuationListResponse, and derives the folder paths for fonts, EPUB files, stored bookshelf
 * content and viewer temporary content. The request goes out through the fetcher from
 * HttpClientFactory. The reply is read twice: once as a DOM root for the header fields, and once
 * as a pull-parser stream that fills the book list. The bookshelf and temporary-content paths
 * share one choice of base directory, and they and the EPUB path return an empty string when their
 * base is blank.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Objects;

import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helpers: the continuation-list request, the app's folders (fonts, EPUB, bookshelf, viewer
 * temporary files) and the install referrer's log lines.
 */
public final class NetUtils {



	/**
	 * 書籍一覧取得API
	 */
	public static ContinuationListResponse fetchContinuationList(Context context, SyncListParam param) {
		// Errors go through SharedHelpers.throwUnchecked. Each "return null" after such a call is
		// reached only if that call returns.
		ContinuationListResponse response = null;
		// URLの取得
		String url = context.getString(R.string.h_url_continuation_list);
		// 設定情報取得
		AppSettings settings = AppSettings.getInstance(context);
		// Parameters are added in the order they are sent; count and page come from the caller's
		// SyncListParam, and sort is always "0".
		ArrayList<QueryParam> query = new ArrayList<>();
		query.add(new QueryParam("deviceType", context.getString(R.string.h_device_type)));
		query.add(new QueryParam("appId", context.getString(R.string.h_app_id)));
		query.add(new QueryParam("userId", settings.userId));
		query.add(new QueryParam("deviceId", settings.getDeviceId()));
		query.add(new QueryParam("appPassword", settings.appPassword));
		query.add(new QueryParam("count", param.count));		// 表示件数
		query.add(new QueryParam("page", param.page));			// 表示ページ
		query.add(new QueryParam("sort", "0"));						// ソート種別
		// The two sync dates are optional and sent only when non-empty, but both must be non-null
		// because length() is called on them.
		if (param.syncStartDate.length() > 0) {
			query.add(new QueryParam("syncStartDate", param.syncStartDate));
		}
		if (param.syncFinishDate.length() > 0) {
			query.add(new QueryParam("syncFinishDate", param.syncFinishDate));
		}
		// A non-zero network error code stops the request before any connection is made.
		int netError = DeviceUtils.getNetworkError(context);
		if (netError != 0) {
			SharedHelpers.throwUnchecked(netError);
			return null;
		}
		String result;
		UrlFetcher fetcher = HttpClientFactory.create();
		fetcher.post = true;
		String userAgent = DeviceUtils.getUserAgent(context);
		try {
			result = fetcher.execute(url, userAgent, query) ;
		} catch (DataAccessException e) {
			SharedHelpers.throwUnchecked(e.errorCode);
			return null;
		} finally {
			fetcher.disconnect();
		}
		fetcher.disconnect();
		// The parser's books and images lists are created before any tag is parsed; only books is
		// carried into the response.
		ContinuationBookXmlParser parser = new ContinuationBookXmlParser();
		parser.books  = new ArrayList<>();
		parser.images = new ArrayList<>();
		Element root = XmlUtils.parse(result);
		if (root == null) {
			// A reply that XmlUtils cannot turn into a root element gets its own error code,
			// separate from the two pull-parser failure codes below.
			SharedHelpers.throwUnchecked(-1872231935);
			return null;
		}

		String appVersion = XmlUtils.getChildText(root, "appVersion");
		String resultCode = XmlUtils.getChildText(root, "code");
		// The same reply string is streamed again; only start and end tags are passed to
		// parser.parse, other events are ignored by the switch, and next advances the loop until
		// END_DOCUMENT.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser pullParser = factory.newPullParser();
			pullParser.setInput(new StringReader(result));
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						parser.parse(pullParser);
						break;
					case XmlPullParser.END_TAG:
						parser.parse(pullParser);
						break;
				}
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			SharedHelpers.throwUnchecked(-1872231934);
			return null;
		} catch (IOException e) {
			SharedHelpers.throwUnchecked(-1872231933);
			return null;
		}
		ArrayList<Book> books = parser.books;

		String totalPage = XmlUtils.getChildText(root, "totalPage");
		String displayPage = XmlUtils.getChildText(root, "displayPage");
		String displayCount = XmlUtils.getChildText(root, "displayCount");
		String syncDate = XmlUtils.getChildText(root, "syncDate");

		// If any of the six header values is null, requireNonNull throws NullPointerException, so
		// a response is built only when all of them are present.
		Objects.requireNonNull(appVersion);
		Objects.requireNonNull(resultCode);
		Objects.requireNonNull(totalPage);
		Objects.requireNonNull(displayPage);
		Objects.requireNonNull(displayCount);
		Objects.requireNonNull(syncDate);
		response = new ContinuationListResponse(appVersion, resultCode, books, totalPage, displayPage, displayCount, syncDate);
		return response;
	}



	/**
	 * 共用部分_フォントファイルパス取得基底
	 * @param context コンテクスト
	 * @param fontsDir ファイル名
	 * @return パス
	 */
	public static String fontsPath(Context context, String fontsDir) {
		// There is no blank check here: with a data directory of /d and fontsDir a.ttf, the result
		// is /d/FontsEbook/a.ttf.
		String fontPath = BridgeFileUtils.getDataDirectory(context) + "/FontsEbook/";
		return fontPath + fontsDir;
	}
	/**
	 * epubフォルダのパスを取得します。
	 * @param context コンテキスト
	 * @return パス
	 */
	public static String epubPath(Context context) {
		String memoryPath = HttpClientFactory.getUserMemoryPath(context);
		// A blank user-memory path yields an empty string; otherwise the path and "/epub" go to
		// Preconditions2.concat.
		if (StringUtils.isBlank(memoryPath)) {
			return "";
		}
		else {
			return Preconditions2.concat(memoryPath, "/epub");
		}
	}

	/**
	 * 書籍格納基底パスの取得
	 * @param context コンテキスト
	 * @param storageType ストレージタイプ
	 * @param targetBook BookShelfセルフ名
	 * @param content コンテントセルフ名
	 * @return パス
	 */
	public static String bookshelfPath(Context context, StorageType storageType, String targetBook, String content) {
		StringBuilder sb = new StringBuilder();

		String path;
		String separator;
		// MAIN_MEMORY uses the app data directory, USER_MEMORY the user-memory path, and any other
		// value, null included, the external storage path.
		if (storageType == StorageType.MAIN_MEMORY) {
			path = BridgeFileUtils.getDataDirectory(context);
		} else if (storageType == StorageType.USER_MEMORY) {
			path = HttpClientFactory.getUserMemoryPath(context);
		} else {
			path = BridgeFileUtils.getExternalStoragePath(context);
		}

		if (StringUtils.isBlank(path)) {
			return "";
		} else {
			sb.append(path);
			separator = "/";
			// With base /b and targetBook A, the builder holds /b/ContentEbook/BookShelf/A; a
			// blank targetBook gives /b/ContentEbook/BookShelf/#Samples.
			sb.append("/ContentEbook/");
			sb.append("BookShelf");
			if (StringUtils.isBlank(targetBook)) {
				sb.append(separator);
				sb.append("#Samples");
			} else {
				sb.append(separator);
				sb.append(targetBook);
			}

			// The builder, the separator and content go to SqlBuilder.appendAll, and its return
			// value is the final path.
			return SqlBuilder.appendAll(sb, separator, content);
		}
	}

	/**
	 * Viewer起動時一時格納されるパス取得
	 * @param context コンテキスト
	 * @param storageType ストレージタイプ
	 * @param targetBook BookShelfセルフ名
	 * @param content コンテントセルフ名
	 * @return パス
	 */
	public static String tempContentPath(Context context, StorageType storageType, String targetBook, String content) {
		StringBuilder sb = new StringBuilder();

		String path;
		if (storageType == StorageType.MAIN_MEMORY) {
			path = BridgeFileUtils.getDataDirectory(context);
		} else if (storageType == StorageType.USER_MEMORY) {
			path = HttpClientFactory.getUserMemoryPath(context);
		} else {
			path = BridgeFileUtils.getExternalStoragePath(context);
		}
		if (StringUtils.isBlank(path)) {
			return "";
		} else {
			sb.append(path);
			String separator = "/";
			// With base /b and a blank targetBook, the builder holds
			// /b/TempEbook/DL/Content/#Samples before content is added.
			sb.append("/TempEbook/");
			sb.append("DL/");
			sb.append("Content");
			if (StringUtils.isBlank(targetBook)) {
				sb.append(separator);
				sb.append("#Samples");
			} else {
				sb.append(separator);
				sb.append(targetBook);
			}

			return SqlBuilder.appendAll(sb, separator, content);
		}
	}




	public static void logWarning(String message) {
		// Level 5 is Log.WARN, so the warning is written only when the tag is loggable at WARN.
		if (Log.isLoggable("InstallReferrerClient", 5)) {
			Log.w("InstallReferrerClient", message);
		}
	}
	public static void logVerbose(String message) {
		// Level 2 is Log.VERBOSE, so the line is written only when the tag is loggable at VERBOSE.
		if (Log.isLoggable("InstallReferrerClient", 2)) {
			Log.v("InstallReferrerClient", message);
		}
	}



}
