/*
 * Fetches the item-induction page for one book in the background and hands the returned HTML,
 * cookies and error code to a listener. onPreExecute runs first on the UI thread: it shows the
 * progress spinner and captures the user agent. doInBackground then calls requestItemInduction,
 * which builds its query through getItemInductionParam, checks the network and POSTs the
 * parameters. The outcome is wrapped in an ItemInductionData, and onPostExecute dismisses the
 * spinner before passing it to the listener. The Context is held only weakly, so each step
 * re-reads it, and the listener receives null if the context is already gone when the background
 * step starts.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.DataAccessException;
import unnamed.DeviceUtils;
import unnamed.HttpClientFactory;
import unnamed.AppSettings;
import unnamed.WebRequestUtil;
import unnamed.QueryParam;
import unnamed.StringUtils;
import unnamed.UrlFetcher;
import unnamed.BookIndex;

/**
 * @~japanese
 * 誘導処理
 */
public class ItemInductionAsyncTask extends AbstractProgressAsyncTask<String, Void, ItemInductionAsyncTask.ItemInductionData> {

	/**
	 * Result handed to the listener. Mime type and encoding are fixed in the constructor rather
	 * than taken from the response. _result is 0 on success, otherwise the network or request
	 * error code.
	 */
	public static class ItemInductionData implements Serializable {
		
		/** signature **/
		private static final long serialVersionUID = -2216493352131097404L;
		
		private String _baseUrl, _bookId, _html, _mimeType, _encoding;
		private List<String> _cookies;
		private int _result;
		
		public String getBaseUrl() { return _baseUrl; }
		public String getBookId() { return _bookId; }
		public List<String> getCookies() { return _cookies; }
		public String getEncoding() { return _encoding; }
		public String getHtml() { return _html; }
		public String getMimeType() { return _mimeType; }
		public int getResult() { return _result; }
		
		public ItemInductionData(String bookId, String baseUrl, String html, List<String> cookies, int result) {
			_bookId = bookId;
			_baseUrl = baseUrl;
			_html = html;
			_mimeType = "text/html";
			_encoding = "UTF-8";
			_cookies = cookies;
			_result = result;
		}
		
	}
	
	/**
	 * Set in onPreExecute on the UI thread and read later in doInBackground; it stays empty if the
	 * context was already collected.
	 */
	private String _userAgent;
	
	/**
	 * Weak so the task does not keep the Context alive; every method fetches it again and has to
	 * handle null.
	 */
	private WeakReference<Context> _contextWeakReference;
	
	public ItemInductionAsyncTask(Context context, OnItemInductionListener listener) {
		_userAgent = "";
		_listener = null;
		_contextWeakReference = new WeakReference<Context>(context);
		_listener = listener;
	}
	
	private OnItemInductionListener _listener;
	
	/**
	 * @~japanese
	 * <p>誘導処理完了時にコールされるイベントのリスナ。</p>
	 * <p>This interface is a listener of OnCompleteItemInduction event.</p>
	 */
	public static interface OnItemInductionListener {
		/**
		 * @~japanese
		 * 誘導処理完了時に呼び出される
		 * @param result 書籍誘導結果
		 */
		public void onCompleteItemInduction(ItemInductionData result);
	}
	
	/**
	 * @~japanese
	 * 誘導処理に渡すパラメータを生成する
	 * @param bookId 書籍ID
	 * @return クエリ文字列
	 */
	private String getItemInductionParam(String bookId) {
		// Returns null when the context has been collected.
		Context context = _contextWeakReference.get();
		if (context == null) {
			return null;
		}
		AppSettings settings = AppSettings.from(context);
				
		// params
		String userId = "";
		String encId = "";
		String token = "";
		String encryptData = "";
		
		// set params by user if logged in
		if (settings.memberStatus == 2) {
			userId = settings.userId;
			encId = settings.getSessionKey();
			token = settings.token;
		}
		
		// build encrypted data
		encryptData = WebRequestUtil.buildEncryptedQuery(
				userId,
				encId,
				context.getString(R.string.h_device_type),
				context.getString(R.string.h_app_id),
				token);
		
		// set query parameters
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// A blank result leaves encryptData out entirely, so the query then carries only bookId;
		// the LinkedHashMap keeps encryptData ahead of bookId in the query string.
		if (!StringUtils.isBlank(encryptData)) {
			params.put("encryptData", encryptData);
		}
		params.put("bookId", BookIndex.stripTrialSuffix(bookId));
		
		String query = QueryParam.buildQueryString(params, true);
		return query;
	}

	/**
	 * @~japanese
	 * 誘導処理を実行する
	 * @param bookId 書籍ID
	 * @param html 取得したHTML
	 * @param cookies 取得したCookie
	 * @return エラーコード
	 */
	private int requestItemInduction(String bookId, StringBuilder html, List<String> cookies) {
		// Writes into the caller's html and cookies as out-parameters and returns 0 on success. On
		// failure it returns the network-check code or the DataAccessException code and leaves
		// both untouched.
		String url = "";
		
		Context context = _contextWeakReference.get();
		
		if (context != null) {
			url = context.getString(R.string.h_url_item_induction);
		}
		
		String query = getItemInductionParam(bookId);
		String ua = _userAgent;
		
		// The network is checked before any request is built, and a nonzero code is returned as it
		// stands.
		int iRet = DeviceUtils.getNetworkError(context);
		if (iRet != 0) {
			return iRet;
		}
		
		// The encoded query string is split back into key/value pairs so they can be sent as POST
		// parameters.
		Map<String, String> queryItems = WebRequestUtil.parseQuery(query);
		ArrayList<QueryParam> queryParams = new ArrayList<QueryParam>();
		for (Map.Entry<String, String> item : queryItems.entrySet()) {
			queryParams.add(new QueryParam(item.getKey(), item.getValue()));
		}
		
		UrlFetcher client = HttpClientFactory.create();
		client.post = true; // HTTP動詞POSTを利用します。
		
		// 接続先に応じてタイムアウトを設定する
		if( StringUtils.equalsIgnoreCaseNonBlank("proWeb", "pro") ) {
			client.readTimeout = 5000;
		}
		if( StringUtils.equalsIgnoreCaseNonBlank("proWeb", "proWeb") ) {
			client.readTimeout = 5000;
		}

		String contents;
		try {
			contents = client.execute(url, ua, queryParams);
		}
		catch (DataAccessException e) {
			return e.errorCode;
		}
		finally {
			// The finally block disconnects on both the success and the error path; cookies are
			// then read from the client's field after disconnect.
			client.disconnect();
		}
		
		// A blank body is stored as an empty string.
		html.append(StringUtils.isBlank(contents) ? "" : contents);
		// A null or empty cookie list adds nothing.
		List<String> setCookies = client.cookies == null || client.cookies.size() == 0 ? new ArrayList<String>() : client.cookies;
		for (String cookie : setCookies) {
			cookies.add(cookie);
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ItemInductionData doInBackground(String... params) {
		
		// With no context, no request is made and null reaches onPostExecute and the listener.
		Context context = _contextWeakReference.get();
		if (context == null) {
			return null;
		}
		
		String bookId = params[0];
		StringBuilder htmlBuilder = new StringBuilder();
		List<String> cookies = new ArrayList<String>();
		
		int result = requestItemInduction(bookId, htmlBuilder, cookies);
		
		// The base URL is read again from the same resource used for the request.
		ItemInductionData itemInductionData = new ItemInductionData(
				bookId,
				context.getString(R.string.h_url_item_induction),
				htmlBuilder.toString(),
				cookies,
				result);
		return itemInductionData;
	}

	@Override
	public void onCancelled() {
		// Cancellation only hides the spinner; the listener is not notified.
		Context context = _contextWeakReference.get();
		dismissProgressSpinner(context);
	}
	
	@Override
	public void onPostExecute(ItemInductionData result) {
		Context context = _contextWeakReference.get();
		// The spinner is dismissed before the listener runs.
		dismissProgressSpinner(context);
		if (_listener != null) {
			_listener.onCompleteItemInduction(result);
		}
	}

	@Override
	public void onPreExecute() {
		Context context = _contextWeakReference.get();
		
		showProgressSpinner(context);
		
		if (context != null) {
			// The user agent must be captured here before doInBackground reads _userAgent.
			_userAgent = DeviceUtils.getUserAgent(context);
		}
	}
}
