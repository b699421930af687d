/*
 * Fetches the startup information page with a GET request carrying the device type and app ID, and
 * hands the raw text and an error code to the listener. onPreExecute caches the user agent,
 * doInBackground checks the network and performs the request, and onPostExecute passes the result
 * on. Unlike the other tasks, it shows no progress spinner.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.DeviceUtils;
import unnamed.HttpClientFactory;
import unnamed.DataAccessException;
import unnamed.StringUtils;
import unnamed.UrlFetcher;
import unnamed.QueryParam;

/**
 * 起動情報取得
 */
public class StartupInformationAsyncTask extends AbstractProgressAsyncTask<Void, Void, StartupInformationAsyncTask.StartupInformationResult> {

	/**
	 * 起動情報取得完了リスナー
	 */
	public interface OnStartupInformationListener {
		void onCompleteStartupInformation(StartupInformationResult result);
	}

	/**
	 * 処理結果クラス
	 */
	public static class StartupInformationResult {
		private int _result;
		/**
		 * Whenever a result object is built, this is an empty string after a network error, a
		 * request failure or a blank response.
		 */
		private String _html;

		/**
		 * コンストラクタ
		 * @param result 結果。0以外でエラー
		 * @param html 取得したHTML
		 */
		public StartupInformationResult(int result, String html) {
			_result = result;
			_html = html;
		}

		/**
		 * HTMLを返す
		 * @return 取得したHTML
		 */
		public String getHtml() {
			return _html;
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
	private OnStartupInformationListener _listener = null;
	private String _userAgent = "";
	// 実行に必要なデータを持つContextの弱参照
	private WeakReference<Context> _contextWeakReference;

	/**
	 * コンストラクタ
	 * @param context 実行に必要なデータを持つContext
	 * @param listener リスナー
	 */
	public StartupInformationAsyncTask(Context context, OnStartupInformationListener listener) {
		_contextWeakReference = new WeakReference<Context>(context);
		_listener = listener;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground()
	 */
	@Override
	public StartupInformationResult doInBackground(Void... params) {

		// コンテキストが解放されていた場合は、処理を実行しない
		final Context context = _contextWeakReference.get();
		if (context == null) {
			// The listener then receives null instead of a result object.
			return null;
		}

		int result;
		StringBuilder reqbuilder = new StringBuilder();

		String url = context.getString(R.string.h_url_startup_information);
		String userAgent = _userAgent;

		// ネットワークエラーチェック
		result = DeviceUtils.getNetworkError(context);

		// A non-zero network error code skips the request and becomes the result, with empty HTML.
		if (result == 0) {
			ArrayList<QueryParam> _params = new ArrayList<QueryParam>();
			_params.add(new QueryParam("deviceType", context.getString(R.string.h_device_type)));
			_params.add(new QueryParam("appId", context.getString(R.string.h_app_id)));

			// 通信オブジェクトの生成
			UrlFetcher httpClient = HttpClientFactory.create();
			httpClient.post = false;
			try {
				String response = httpClient.execute(url, userAgent, _params);
				// A blank response is stored as the empty string.
				if (StringUtils.isBlank(response)) {
					response = "";
				}
				reqbuilder.append(response);
			}
			catch (DataAccessException ex) {
				// The error code replaces result and the HTML stays empty; disconnect runs whether
				// or not the request threw.
				result = ex.errorCode;
			}
			finally {
				httpClient.disconnect();
			}
		}

		// The result is 0 only when both the network check and the request succeeded; the HTML may
		// still be empty.
		return new StartupInformationResult(result, reqbuilder.toString());
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute()
	 */
	@Override
	public void onPostExecute(StartupInformationResult result) {
		// 結果のリスナーが設定されていれば通知
		if (_listener != null) {
			_listener.onCompleteStartupInformation(result);
		}
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	public void onPreExecute() {
		final Context context = _contextWeakReference.get();
		// If the Context is already released, the user agent stays empty, but doInBackground then
		// returns null without sending anything.
		if (context != null) {
			// ユーザーエージェント
			_userAgent = DeviceUtils.getUserAgent(context);
		}
	}
}
