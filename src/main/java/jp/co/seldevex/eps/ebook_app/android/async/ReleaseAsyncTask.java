/*
 * Unregisters the app and clears its local data, running on its own thread instead of AsyncTask.
 * execute calls onPreExecute on the calling thread, which shows the spinner, caches the user agent
 * and sets status RUNNING. A new thread then runs doInBackground, and BackgroundRunnable posts
 * onPostExecute to the main looper via _handler, which dismisses the spinner, sets FINISHED and
 * notifies the listener. doInBackground calls the removal API and the messaging updates, then
 * clears cookies and deletes the user's recommended-content and segment rows in one transaction.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.lang.ref.WeakReference;

import unnamed.ViewerBridge;
import unnamed.DeviceUtils;
import unnamed.DatabaseUtils;
import unnamed.BookDatabaseHelper;
import unnamed.DataAccessException;
import unnamed.BookshelfSync;
import unnamed.AppSettings;
import unnamed.BookReadDao;
import unnamed.SegmentDao;

/**
 * アプリ削除
 */
public class ReleaseAsyncTask extends AbstractProgressRunnableTask {

	/**
	 * アプリ削除リスナー
	 */
	public interface OnReleaseListener {
		void onCompleteRelease(AbstractProgressRunnableTask.ResultInfo result);
	}

	// 削除完了リスナー
	private final ReleaseAsyncTask.OnReleaseListener _listener;
	// ユーザーエージェント
	private String _userAgent = "";
	// 実行に必要なデータを持つContextの弱参照
	private final WeakReference<Context> _contextWeakReference;
	// ui スレッド
	private final Handler _handler = new Handler(Looper.getMainLooper());

	/**
	 * コンストラクタ
	 * @param context 実行に必要なデータを持つContext
	 * @param listener 削除完了リスナー
	 */
	public ReleaseAsyncTask(Context context, OnReleaseListener listener) {
		_contextWeakReference = new WeakReference<Context>(context);
		_listener = listener;
	}

	/**
	 * Cookie消去
	 */
	private void clearAllCookies() {
		// Session and persistent cookies are both removed between startSync and sync, so the
		// emptied store is synced before syncing stops.
		CookieSyncManager.createInstance(_contextWeakReference.get());
		CookieSyncManager.getInstance().startSync();
		// 有効なCookieを消去する
		CookieManager.getInstance().removeAllCookie();
		// セッションCookieを消去する
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().stopSync();
	}

	/* (non-Javadoc)
	 * @see jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask#doInBackground()
	 */
	public ResultInfo doInBackground() {
		// ユーザーID取得
		final AppSettings settings = AppSettings.getInstance(_contextWeakReference.get());
		// The user ID is captured before any network call and is used for every delete below.
		String userId = settings.userId;
		try {
			ViewerBridge.removeApp(_contextWeakReference.get(), _userAgent);

			// メッセージング初期化
			BookshelfSync.initMessaging();
			// 通知情報送信
			BookshelfSync.updateTopics(_contextWeakReference.get());
		}
		catch (DataAccessException ex) {
			// Any failure in the removal call or the two messaging steps returns here with the
			// exception attached, leaving cookies and database rows untouched.
			ResultInfo result = new ResultInfo(ex.errorCode);
			result.setBookshelfException(ex);
			return result;
		}

		// アプリ削除成功
		// Cookie 消去
		clearAllCookies();

		// 内部的に必要となる情報を削除する
		int errorResult = 0;
		// おすすめコンテンツID削除
		SQLiteDatabase db = null;
		SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(_contextWeakReference.get());
		SQLiteStatement statement = null;
		try {
			db = helper.getWritableDatabase();
			DatabaseUtils.beginTransaction(db);
			// おすすめコンテンツID
			BookReadDao readDao = new BookReadDao(db, 1);
			readDao.deleteRecommendedContent(userId);
			// セグメント情報
			SegmentDao segmentDao = new SegmentDao(db);
			segmentDao.deleteByUser(userId);
			// Unlike the two DAO calls, this statement removes every row of the table, not just
			// the user's. The statement is closed even when execute throws.
			String sql = "DELETE FROM RECOMMEND_SEGMENT_TBL";
			try {
				try {
					statement = db.compileStatement(sql);
					statement.execute();
				}
				finally {
					if (statement != null) {
						statement.close();
					}
				}
			}
			catch (SQLException e) {
				// SQL errors and any other Throwable are wrapped with distinct codes, which the
				// outer catch copies into errorResult.
				throw new DataAccessException(e, -1875639039);
			}
			catch (Throwable e) {
				throw new DataAccessException(e, -1875639038);
			}
			DatabaseUtils.setTransactionSuccessful(db);
		}
		catch (DataAccessException ex) {
			errorResult = ex.errorCode;
		}
		catch (Throwable e) {
			// Code used for failures that are not a DataAccessException, such as a SQLiteException
			// from getWritableDatabase.
			errorResult = -1874392831;
		}
		finally {
			DatabaseUtils.endTransaction(db);
		}
		// The result is 0 only when every delete completed and the transaction was marked
		// successful.
		return new ResultInfo(errorResult);
	}

	/* (non-Javadoc)
	 * @see jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask#execute()
	 */
	public void execute() {
		onPreExecute();
		ReleaseAsyncTask.BackgroundRunnable runnable =
			new ReleaseAsyncTask.BackgroundRunnable();
		new Thread(runnable).start();
	}

	/* (non-Javadoc)
	 * @see jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask#onPostExecute(jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask.ResultInfo)
	 */
	public void onPostExecute(ResultInfo result) {
		// スピナーを終了
		dismissProgressSpinner(_contextWeakReference.get());
		setStatus(Status.FINISHED);
		// 結果のリスナーが設定されていれば通知
		if (_listener != null) {
			_listener.onCompleteRelease(result);
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask#onPreExecute()
	 */
	public void onPreExecute() {
		final Context context = _contextWeakReference.get();
		// 進捗スピナーを開始
		showProgressSpinner(context);
		// ユーザーエージェント
		_userAgent = DeviceUtils.getUserAgent(context);
		setStatus(Status.RUNNING);
	}

	/**
	 * The result is kept in a field so the posted lambda, which runs later on the main thread,
	 * reads the value doInBackground returned.
	 */
	public final class BackgroundRunnable implements Runnable {
		private ResultInfo result;

		private BackgroundRunnable() {
		}

		@Override
		public void run() {
			result = doInBackground();
			// UIスレッドで実行
			_handler.post(() -> onPostExecute(result));
		}
	}
}
