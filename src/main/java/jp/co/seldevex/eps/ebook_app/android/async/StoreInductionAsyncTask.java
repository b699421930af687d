package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.DeviceUtils;
import unnamed.PriceType;
import unnamed.BookItem;
import unnamed.AppSettings;
import unnamed.WebRequestUtil;

/**
 * ストア誘導ページ取得
 */
public class StoreInductionAsyncTask extends AbstractProgressAsyncTask<BookItem, Void, StoreInductionAsyncTask.StoreInductionData> {

	/**
	 * ストア誘導ページ取得完了リスナー
	 */
	public interface OnStoreInductionListener {
		/**
		 * Receives null when the Context was released before doInBackground ran. Otherwise
		 * getResult must be checked, since errors still produce data.
		 */
		void onCompleteStoreInduction(StoreInductionData result);
	}

	/**
	 * ストア誘導リクエストの結果
	 */
	public static class StoreInductionData implements Serializable {

		/**
		 * Changing this makes previously serialized instances fail to deserialize.
		 */
		private static final long serialVersionUID = 8886556702759244875L;

		// 対象コンテンツ
		private BookItem _book;
		// URL
		private String _baseUrl;
		// HTML
		private String _html;
		// MIMEタイプ
		private String _mimeType;
		// エンコーディング
		private String _encoding;
		// クッキー
		private List<String> _cookies;
		// 結果
		private int _result;

		/**
		 * 結果リストコンストラクタ ※HTML はテキストとして取得
		 * @param book BookItem オブジェクト
		 * @param baseUrl URL
		 * @param html 取得した内容の文字列
		 * @param cookies 取得したクッキー
		 * @param result 結果。0以外でエラー
		 */
		public StoreInductionData(BookItem book, String baseUrl, String html,
			List<String> cookies, int result) {

			_book = book;
			_baseUrl = baseUrl;
			_html = html;
			// Fixed values, independent of what the server returns.
			_mimeType = "text/html";
			_encoding = "UTF-8";
			// The list is stored as passed, not copied.
			_cookies = cookies;
			_result = result;
		}

		/**
		 * ベースURLを返す
		 * @return ベースURL
		 */
		public String getBaseUrl() {
			return _baseUrl;
		}

		/**
		 * BookItem オブジェクトを返す
		 * @return BookItem オブジェクト
		 */
		public BookItem getBook() {
			return _book;
		}

		/**
		 * クッキーを返す
		 * @return クッキー
		 */
		public List<String> getCookies() {
			return _cookies;
		}

		/**
		 * エンコーディングを返す
		 * @return エンコーディング
		 */
		public String getEncoding() {
			return _encoding;
		}

		/**
		 * HTMLを返す
		 * @return HTML
		 */
		public String getHtml() {
			return _html;
		}

		/**
		 * MIMEタイプを返す
		 * @return MIMEタイプ
		 */
		public String getMimeType() {
			return _mimeType;
		}

		/**
		 * 結果を返す
		 * @return 結果
		 */
		public int getResult() {
			return _result;
		}
	}

	// リスナー
	private OnStoreInductionListener _listener = null;
	// ユーザーエージェント
	private String _userAgent = "";
	// 実行に必要なデータを持つContextの弱参照
	private WeakReference<Context> _contextWeakReference;

	/**
	 * コンストラクタ
	 * @param context 実行に必要なデータを持つContext
	 * @param listener リスナー
	 */
	public StoreInductionAsyncTask(Context context, OnStoreInductionListener listener) {
		_contextWeakReference = new WeakReference<Context>(context);
		_listener = listener;
	}

	/**
	 * ストアパラメータ作成
	 * @param book BookItem オブジェクト
	 * @return ストアパラメータ
	 */
	private String getStoreInductionParam(BookItem book) {
		final Context context = _contextWeakReference.get();
		if (context == null) {
			return null;
		}

		final AppSettings settings = AppSettings.getInstance(context);
		// ログイン状態に応じた情報を作成する
		// ユーザーID
		String userId = "";
		// セッショントークン
		String sessionToken = "";
		// アプリパスワード
		String appPassword = "";
		// 登録済みの場合のみ設定値を使用する
		if (settings.memberStatus == 2) {
			// Credentials are sent only when registered. Otherwise all three go as "".
			userId = settings.userId;
			sessionToken = settings.getSessionToken();
			appPassword = settings.appPassword;
		}
		// 端末タイプ
		String deviceType = context.getString(R.string.h_device_type);
		// アプリID
		String appId = context.getString(R.string.h_app_id);
		// 一覧タイプ
		String listType = "";
		// Any purchase type other than PURCHASE or FREE leaves listType "".
		if (book.getPurchaseType() == PriceType.PURCHASE) {
			listType = "product";
		}
		else if (book.getPurchaseType() == PriceType.FREE) {
			listType = "sample";
		}

		String result = WebRequestUtil.buildRequestQuery(userId, sessionToken, deviceType,
			appId, appPassword, book.getContentId(), listType);
		return result;
	}

	/**
	 * ストアへのリクエストを送信
	 * @param book BookItem オブジェクト
	 * @param outContent 取得した内容
	 * @param outCookies 取得されたクッキー
	 * @return 取得結果。0以外はエラー
	 */
	private int requestStoreInduction(BookItem book, StringBuilder outContent,
		List<String> outCookies) {

		final Context context = _contextWeakReference.get();
		String baseUrl = "";
		// With the Context gone, baseUrl stays "" and param is null, and both are still passed to
		// requestWebPage.
		if (context != null) {
			baseUrl = context.getString(R.string.h_url_store_induction);
		}
		String param = getStoreInductionParam(book);
		int result = WebRequestUtil.requestWebPage(context, _userAgent, baseUrl, param,
			outContent, outCookies);
		return result;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground()
	 */
	@Override
	public StoreInductionData doInBackground(BookItem... params) {
		// コンテキストが解放されていた場合は、処理を実行しない
		final Context context = _contextWeakReference.get();
		if (context == null) {
			return null;
		}

		StoreInductionData result = null;
		// Only the first BookItem is used. An empty params array throws an index error here.
		BookItem book = params[0];
		StringBuilder outContent = new StringBuilder();
		List<String> outCookies = new ArrayList<String>();
		// ストアへのリクエストを送信
		int errCode = requestStoreInduction(book, outContent, outCookies);
		// The base URL is read again from resources rather than taken from the request. A nonzero
		// errCode is kept, so the listener sees both the error and any content received.
		result = new StoreInductionData(book, context.getString(
			R.string.h_url_store_induction), outContent.toString(), outCookies, errCode);

		return result;
	}

	/* (非 Javadoc)
	 * @see jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressAsyncTask#onCancelled()
	 */
	@Override
	public void onCancelled() {
		// スピナーを終了
		dismissProgressSpinner(_contextWeakReference.get());
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute()
	 */
	@Override
	public void onPostExecute(StoreInductionData result) {
		// スピナーを終了
		dismissProgressSpinner(_contextWeakReference.get());
		// 結果のリスナーが設定されていれば通知
		if (_listener != null) {
			_listener.onCompleteStoreInduction(result);
		}
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	public void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the user agent is ready for the request.
		final Context context = _contextWeakReference.get();
		// 進捗スピナーを開始
		showProgressSpinner(context);
		if (context != null) {
			// ユーザーエージェント
			_userAgent = DeviceUtils.getUserAgent(context);
		}
	}
}
