/*
 * Registers this device with the server and then brings local data in line with the signed-in
 * user. When the stored status is already 2, doInBackground first calls the app-removal API and
 * usually resets the saved credentials and sets the status back to 1. It then posts the
 * credentials and device details, reads appVersion, code, AppPasswd and UserId from the XML reply,
 * and stores them with status 2. Whenever the stored status ends up 2, it records a per-user state
 * row, refreshes the local shelf, removes other users' books and moves recommended-content rows to
 * the current user ID. onPreExecute fills _userAgent first, and onPostExecute hands the
 * RegisterResult to the listener.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;

import unnamed.ErrorLogger;
import unnamed.SettingsSnapshot;
import unnamed.ViewerBridge;
import unnamed.DeviceUtils;
import unnamed.DatabaseUtils;
import unnamed.BookDatabaseHelper;
import unnamed.HttpClientFactory;
import unnamed.SharedHelpers;
import unnamed.DataAccessException;
import unnamed.StringUtils;
import unnamed.BookItem;
import unnamed.TableAccessor;
import unnamed.UrlFetcher;
import unnamed.BookContentInfo;
import unnamed.BookshelfSync;
import unnamed.AppSettings;
import unnamed.ReadingStateTable;
import unnamed.XmlUtils;
import unnamed.QueryParam;
import unnamed.BookReadDao;
import unnamed.SegmentDao;
import unnamed.SegmentRecord;
import unnamed.BookUtil;

/**
 * 端末登録
 */
public class RegisterAsyncTask extends AbstractProgressAsyncTask<HashMap<String, String>, Void, RegisterAsyncTask.RegisterResult> {

	/**
	 * 端末登録完了リスナー
	 */
	public interface OnRegisterListener {
		/**
		 * Receives null when the Context was already released before the background work began.
		 */
		void onCompleteRegister(RegisterResult result);
	}

	/**
	 * 処理結果クラス
	 */
	public static class RegisterResult {
		private int _result;
		/**
		 * doInBackground fills this with the count from BookItem.countExpired. It is 0 when the
		 * stored status is not 2 or when removeBook returns non-zero.
		 */
		private int _updateContentCount;

		/**
		 * コンストラクタ
		 * @param result 結果。0以外でエラー
		 * @param updateContentCount 追加されたコンテンツ数
		 */
		public RegisterResult(int result, int updateContentCount) {
			_result = result;
			_updateContentCount = updateContentCount;
		}

		/**
		 * 結果を返す
		 * @return 結果。0以外でエラー
		 */
		public int getResult() {
			return _result;
		}

		/**
		 * 追加されたコンテンツ数を返す
		 * @return 追加されたコンテンツ数
		 */
		public int getUpdateContentCount() {
			return _updateContentCount;
		}
	}

	/**
	 * Keys read from the first map passed to execute; a missing key yields null for that value,
	 * and the null is sent as is.
	 */
	public static final String KEY_URL = "url";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_PASSWORD = "password";
	// リスナー
	private OnRegisterListener _listener = null;
	/**
	 * Empty until onPreExecute reads it on the calling thread; it stays empty if the Context was
	 * gone at that point.
	 */
	private String _userAgent = "";
	// 実行に必要なデータを持つContextの弱参照
	private WeakReference<Context> _contextWeakReference;

	/**
	 * コンストラクタ
	 * @param context 実行に必要なデータを持つContext
	 * @param listener リスナー
	 */
	public RegisterAsyncTask(Context context, OnRegisterListener listener) {
		_contextWeakReference = new WeakReference<Context>(context);
		_listener = listener;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground()
	 */
	@Override
	public RegisterResult doInBackground(HashMap<String, String>... params) {
		// コンテキストが解放されていた場合は、処理を実行しない
		final Context context = _contextWeakReference.get();
		// Returning null skips every step, so onPostExecute passes null to the listener.
		if (context == null) {
			return null;
		}

		final AppSettings settings = AppSettings.getInstance(context);

		String deviceToken = BookshelfSync.getFcmToken();

		// 通知情報送信要求有情報
		String perf =
			String.valueOf(ErrorLogger.decrementNonZero(AppSettings.getInstance(context).pushNotification));

		int result;

		// 既に登録済みだが、BOOKSHELFでアプリ自体が削除されている可能性もあるので
		// 一度削除APIを実行する
		if (settings.memberStatus == 2) {
			boolean resetState = true;
			try {
				ViewerBridge.removeApp(context, _userAgent);
			}
			catch (DataAccessException ex) {
				int errorCode = ex.errorCode;
				// appId関連のエラーの場合は、登録状態をリセットしない
				if (errorCode == -1873804543 ||
					errorCode == -1873804542) {
					resetState = false;
				}
				// それ以外のエラーは、そのまま続行
			}
			if (resetState) {
				// 要求状態をリセット
				settings.savedUserId = "";
				settings.savedPassword = "";
				settings.memberStatus = 1;
				settings.save();
			}
		}

		// 登録URL
		String url = params[0].get(KEY_URL);
		// ユーザーID
		String userId = params[0].get(KEY_USER_ID);
		// パスワード
		String passwd = params[0].get(KEY_PASSWORD);

		// ネットワークエラーチェック
		result = DeviceUtils.getNetworkError(context);

		// Any non-zero network error code skips the request and becomes the task's result
		// unchanged.
		if (result == 0) {
			final AppSettings table = AppSettings.getInstance(context);
			StringBuilder reqbuilder = new StringBuilder();
			ArrayList<QueryParam> _params = new ArrayList<QueryParam>();
			_params.add(new QueryParam("userId", userId));
			_params.add(new QueryParam("userPasswd", passwd));
			_params.add(new QueryParam("deviceId", DeviceUtils.getDeviceId(context)));
			_params.add(new QueryParam("deviceType", context.getString(R.string.h_device_type)));
			_params.add(new QueryParam("appId", context.getString(R.string.h_app_id)));

			// 端末固有トークンが取得出来た場合にのみpushIdを送信する
			if (!StringUtils.isBlank(deviceToken)) {
				_params.add(new QueryParam("pushId", deviceToken));
				_params.add(new QueryParam("pushPermission", perf));
			}

			// 通信オブジェクトの生成
			UrlFetcher httpClient = HttpClientFactory.create();
			httpClient.post = true;
			try {
				// The request is sent as POST. A DataAccessException replaces result with its
				// error code and leaves reqbuilder empty, and disconnect runs in every case.
				String response = httpClient.execute(url, _userAgent, _params);
				reqbuilder.append(response);
			}
			catch (DataAccessException ex) {
				result = ex.errorCode;
			}
			finally {
				httpClient.disconnect();
			}

			// 通信成功時
			if (result == 0) {
				// XMLパース
				Element root = XmlUtils.parse(reqbuilder.toString());
				if (root != null) {
					// The app version is stored even when the code element reports an error.
					String version = XmlUtils.getText(root, "appVersion");
					if (!StringUtils.isBlank(version)) {
						// AppVersionを保存しておく
						table.setAppVersion(version);
						// 設定値更新
						table.save();
					}
					// resultCode
					String code = XmlUtils.getText(root, "code");
					if (!StringUtils.isBlank(code)) {
						// Maps the server code into result. 0 stays 0; any other value starts from
						// -2147479552 and adds the code only if it is positive. If the parse
						// yields 5, result is -2147479547; a value of -1 leaves it at -2147479552.
						int resultCode = StringUtils.parseHexOrMinusOne(code);
						if (resultCode == 0) {
							result = 0;
						}
						else {
							result = -2147479552;
							if (resultCode > 0) {
								result += resultCode;
							}
						}
						// 正常
						if (result == 0) {
							// エラーがない場合のみアプリパスワードを取得
							String appPasswd = XmlUtils.getText(root, "AppPasswd");
							String userid = XmlUtils.getText(root, "UserId");

							// その他の情報保存
							String appVersionName = DeviceUtils.getAppVersionName(context);
							String appVersionCode = DeviceUtils.getAppVersionCode(context);
							String deviceId = DeviceUtils.getDeviceId(context);
							// 設定値更新
							table.userId = userid == null ? "" : userid;
							table.displayName = "";
							table.userFlag = "";
							table.deviceName = "";
							table.osVersion = "";
							table.appVersionName = appVersionName == null ? "" :
								appVersionName;
							table.appVersionCode = appVersionCode == null ? "" :
								appVersionCode;
							table.deviceId = deviceId == null ? "" : deviceId;
							table.appPassword = appPasswd == null ? "" : appPasswd;
							table.memberStatus = 2;
							// These fields are overwritten only on success. A failed save turns
							// result into 1 even though the server accepted the registration.
							result = table.save() ? 0 : 1;
						}
					}
					else {
						// resultCode なし
						result = -1873805054;
					}
				}
				else {
					// パースエラー
					result = -1873805055;
				}
			}
		}

		// 登録が正常にできた場合
		if (result == 0) {
			// Runs only on full success, including a successful settings save.
			BookshelfSync.updateTopics(context);
			// 通知情報送信不要に（アプリ内保持）
			((EBookShelfApplication) context.getApplicationContext()).setSendNotificationInfoRequired(false);
		}
		int removeCount = 0;

		// 登録完了時の処理
		// ユーザー登録情報が正しいか再取得
		final AppSettings settings2 = AppSettings.getInstance(context);
		// This block is keyed on the stored status rather than on result. It therefore also runs
		// when the removal call failed with one of the two preserved codes and the request then
		// failed as well.
		if (settings2.memberStatus == 2) {
			// ログイン永続化用の設定項目更新
			ReadingStateTable stateTable;
			SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
			final AppSettings table = AppSettings.getInstance(context);
			SQLiteDatabase db = null;
			try {
				// Inserts a state row for the user ID only if none exists. Any Throwable is
				// swallowed, and setTransactionSuccessful is reached only when both the lookup and
				// the insert completed.
				db = helper.getWritableDatabase();
				DatabaseUtils.beginTransaction(db);
				// 永続化用の設定値をDBに保存する
				stateTable = new ReadingStateTable(db, 3);
				SettingsSnapshot snapshot = stateTable.findUserState(table.userId);
				if (snapshot == null) {
					// 初回ログイン
					snapshot = new SettingsSnapshot();
					snapshot.userId = table.userId;
					stateTable.insertUserState(snapshot);
				}
				DatabaseUtils.setTransactionSuccessful(db);
			}
			catch (Throwable th) { /* 例外は無視する */
			}
			finally {
				DatabaseUtils.endTransaction(db);
			}
			// ローカルの書棚を更新する
			BookUtil.refreshLocalBooks(context);
			// ログインユーザーIDと異なるコンテンツを削除する
			int result2 = BookItem.removeBook(context, settings2.userId);
			// The removal count is computed only when removeBook returns 0.
			if (result2 == 0) {
				// 削除されたブックリスト
				removeCount = BookItem.countExpired(context, settings2.userId);
			}
			String loginUserId = settings2.userId;
			// リコメンドコンテンツのユーザーIDを置き換える
			db = null;
			helper = BookDatabaseHelper.getInstance(context);
			try {
				db = helper.getWritableDatabase();
				DatabaseUtils.beginTransaction(db);
				BookReadDao readDao = new BookReadDao(db, 1);
				// おすすめコンテンツID取得
				ArrayList<SegmentRecord> list = readDao.getRecommendedBooks();
				// For each recommended record, the book info and segment stored under its old user
				// ID are copied to the login user ID and the old rows are deleted. Inserts are
				// skipped when a row for the login user already exists, so no duplicates are
				// added. If oldId already equals the login ID, the row is deleted and reinserted
				// unchanged.
				int listSize = list.size();
				TableAccessor access = new TableAccessor(db, 0);
				SegmentDao segmentDao = new SegmentDao(db);
				for (int i = 0; i < listSize; ++i) {
					SegmentRecord record = list.get(i);
					String type = StringUtils.intToString(record.type);
					String oldId = record.userId;
					String contentId = record.contentId;
					BookContentInfo content = access.findBook(oldId, contentId);
					SegmentRecord segment = segmentDao.findSegment(type, oldId, contentId);
					if (content != null) {
						content.userId = loginUserId;
					}
					if (segment != null) {
						segment.userId = loginUserId;
					}
					// 削除
					access.deleteBook(oldId, contentId);
					segmentDao.deleteSegment(type, oldId, contentId);
					// 該当ユーザーコンテンツID行が存在しなければ追加する
					if (content != null && access.findBook(loginUserId, contentId) == null) {
						access.insertBookInfo(content);
					}
					if (segment != null && segmentDao.findSegment(
						type, loginUserId, contentId) == null) {

						segmentDao.insertSegment(segment);
					}
				}
				DatabaseUtils.setTransactionSuccessful(db);
			}
			catch (Throwable th) { /* 例外は無視する */
			}
			finally {
				DatabaseUtils.endTransaction(db);
			}
		}
		// result reports only the registration outcome; failures in the data-migration steps above
		// do not change it.
		return new RegisterResult(result, removeCount);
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
	public void onPostExecute(RegisterResult result) {
		// スピナーを終了
		dismissProgressSpinner(_contextWeakReference.get());
		// 結果のリスナーが設定されていれば通知
		if (_listener != null) {
			_listener.onCompleteRegister(result);
		}
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	public void onPreExecute() {
		final Context context = _contextWeakReference.get();
		// 進捗スピナーを開始
		showProgressSpinner(context);
		// If the Context is already released, the user agent stays empty, and doInBackground then
		// returns null without sending anything.
		if (context != null) {
			// ユーザーエージェント
			_userAgent = DeviceUtils.getUserAgent(context);
		}
	}
}
