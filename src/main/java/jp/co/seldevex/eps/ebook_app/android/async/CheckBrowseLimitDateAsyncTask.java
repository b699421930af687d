/*
 * Runs the browse-limit check once per date on a plain background thread. execute marks the task
 * running and starts the thread. run compares the stored checked date with the current formatted
 * date. If they differ, doInBackground loads the user's books, marks every not-yet-checked file
 * path in BrowseLimitStore, and writes the current date back as the checked date. If they match,
 * the cancel flag is set instead. Either way, handleResult is posted to the main looper and calls
 * exactly one of onPostExecute (finish plus listener) or onCanceled (finish only), depending on
 * that flag.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import unnamed.AppSettings;
import unnamed.BookArgs;
import unnamed.BookContentDao;
import unnamed.BookDatabaseHelper;
import unnamed.BookItem;
import unnamed.BookListRequest;
import unnamed.BookUtil;
import unnamed.BookViewerHelper;
import unnamed.BrowseLimitStore;
import unnamed.DatabaseUtils;
import unnamed.KindedJsonParser;
import unnamed.ReadingStateTable;
import unnamed.SettingsSnapshot;

/**
 * 閲覧期限の到来チェック非同期処理
 */
public class CheckBrowseLimitDateAsyncTask extends AbstractProgressRunnableTask
{
	//------------------------------------------------------
	// private フィールド
	//------------------------------------------------------
	private final Handler						_handler = new Handler(Looper.getMainLooper());			///<ハンドラ
	/**
	 * Set only by cancel and read on the main thread in handleResult, where it chooses between the
	 * completion callback and a silent finish.
	 */
	private boolean								_canceled = false;										///<キャンセル判定
	/**
	 * Each use calls get() afresh, so every step resolves the context on its own and may receive
	 * null once the context has been collected.
	 */
	private final WeakReference<Context>		_contextWeakReference;									///<コンテキスト
	/**
	 * May be null; onPostExecute checks it before calling.
	 */
	private final OnCheckBrowseLimitDateListener	_listener;												///<完了時のリスナー
	
	//------------------------------------------------------
	// コンストラクタ
	//------------------------------------------------------
	/**
	 * @param context コンテキスト
	 */
	public CheckBrowseLimitDateAsyncTask( final Context context, final OnCheckBrowseLimitDateListener listener )
	{
		_contextWeakReference = new WeakReference<Context>( context );
		_listener = listener;
	}
	
	//------------------------------------------------------
	// private メソッド
	//------------------------------------------------------
	/**
	 * 閲覧期限の到来チェックを行う
	 */
	private void checkBroseLimitDate( final BookItem book ) {
		// Marks a book's file path as checked the first time it is seen, so repeated passes record
		// each path at most once.
		final BrowseLimitStore store = BrowseLimitStore.getInstance( _contextWeakReference.get() );
		final int checked = store.getCheckedState( book.getFilePath() );

		// A non-zero state means the path was already handled, so nothing is written.
		if ( checked != 0 ) {
			return;
		}
		
		store.markChecked( book.getFilePath() );
	}
	
	/**
	 * Each of the two database phases swallows any Throwable. If the read fails, books stays
	 * empty, yet the checked date is still written and the result code is still 0.
	 */
	private AbstractProgressRunnableTask.ResultInfo doInBackground()
	{
			final AppSettings settings = AppSettings.getInstance( _contextWeakReference.get() );
			final BookListRequest request = new BookListRequest();
			request.userId = settings.userId;
			// Only the user ID and the cloud flag are filled in; isSimpleQuery then picks which
			// DAO query runs.
			request.cloud = false;
			
			final Context context = _contextWeakReference.get();
			final ArrayList< BookItem > books = new ArrayList<BookItem>();
			final SQLiteOpenHelper readHelper = BookDatabaseHelper.getInstance( context );
			try {
				final SQLiteDatabase db = readHelper.getReadableDatabase();
				final BookContentDao dao = new BookContentDao( db );
				ArrayList< BookArgs > args = null;
				if( request.isSimpleQuery() ) {
					// Both branches use the same ordering: latest pickup date first, with ties
					// broken by descending book ID.
					args = dao.queryBooks( request, "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC " );
				} else {
					args = dao.listBooksByState( request, "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC " );
				}
				
				for( final BookArgs a: args ) {
					books.add( new BookItem( a ) );
				}
			} catch ( final Throwable e ) {
				// nop
			}
			
		
			
			for( final BookItem book: books ) {
				checkBroseLimitDate( book );
			}
			// Taken after the marking loop. run compares this stored value with the current date
			// on the next execute to decide whether to skip the pass.
			final String checkedDate = KindedJsonParser.currentDateString();

			// チェック日を更新
			final Context updateContext = _contextWeakReference.get();
			final SQLiteOpenHelper helper = BookDatabaseHelper.getInstance( updateContext );
			final AppSettings settingsForUpdate = AppSettings.getInstance( updateContext );
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// If any step up to commitTransaction throws, the commit is skipped and the
				// transaction is ended below without it.
				DatabaseUtils.beginTransaction( db );
				new ReadingStateTable( db, 3 ).updateBrowseLimitCheckedDate( settingsForUpdate.userId, checkedDate );
				DatabaseUtils.commitTransaction( db );
			} catch ( final Throwable e ) {
				// nop
			}
			// Kept outside the try so it is reached on both the success and the failure paths; db
			// is still null if getWritableDatabase threw.
			DatabaseUtils.endTransaction( db );
			
			return new AbstractProgressRunnableTask.ResultInfo( 0 );
	}

	/**
	 * Finishes without notifying the listener, so a skipped pass produces no callback.
	 */
	private void onCanceled()
	{
		setStatus( AbstractProgressRunnableTask.Status.FINISHED );
	}

	private void onPostExecute( final ResultInfo result )
	{
		// Runs on the main thread through the handler; the status is set to finished before the
		// listener is called.
		setStatus( AbstractProgressRunnableTask.Status.FINISHED );
		
		if ( _listener != null )
			_listener.onCompleteCheckBrowseLimitDate();
	}

	//------------------------------------------------------
	// public メソッド
	//------------------------------------------------------

	/**
	 * キャンセルします。
	 * 
	 * @param mayInterruptIfRunning キャンセル状態
	 */
	public void cancel( final boolean mayInterruptIfRunning )
	{
		// Stores the argument itself, so cancel(false) clears an earlier cancel. The flag does not
		// stop the running thread; it only selects which callback handleResult makes.
		_canceled = mayInterruptIfRunning;
	}

	/**
	 * 非同期処理を実行します。
	 */
	public void execute()
	{
		// Set before the thread starts, so a status check right after execute sees RUNNING; each
		// execute call starts a new thread.
		setStatus( Status.RUNNING );

		final BackgroundRunnable bgRunnable = new BackgroundRunnable();
		final Thread thread = new Thread( bgRunnable );
		thread.start();
	}
	
	//------------------------------------------------------
	// インナークラス
	//------------------------------------------------------
	/**
	 * バックグランド処理を行うクラス
	 */
	public final class BackgroundRunnable implements Runnable
	{
		/**
		 * Written on the background thread before the post; it stays null when the pass is
		 * skipped, and onCanceled does not read it.
		 */
		private AbstractProgressRunnableTask.ResultInfo result;

		private void handleResult() {
			if ( isTaskCanceled( CheckBrowseLimitDateAsyncTask.this ) == false ) {
				onPostExecute( result );
			} else {
				onCanceled();
			}
		}
		@Override
		public void run() {
			final SettingsSnapshot settings = BookUtil.getSettings( getContextReference( CheckBrowseLimitDateAsyncTask.this ).get() );
			// A missing settings snapshot compares as an empty string.
			final String browseCheckDate = settings != null ? settings.browseLimitCheckedDate : "";
			final String nowStr = BookViewerHelper.formatDateTime( new Date() );
			final int cmp = BookViewerHelper.compareDates( browseCheckDate, nowStr );
			// Any non-zero comparison runs the pass, and only an equal date skips it, so the check
			// runs at most once per matching date string.
			if ( cmp != 0 ) {
				// 未チェック
				result = CheckBrowseLimitDateAsyncTask.this.doInBackground();
			} else {
				// チェック済み
				CheckBrowseLimitDateAsyncTask.this.cancel( true );
			}

			// UIスレッドに戻す
			final Handler handler = getHandler( CheckBrowseLimitDateAsyncTask.this );
			
			// Both branches reach this post, so every run ends with one main-thread call to
			// handleResult.
			handler.post( () -> handleResult() );
		}
	}
	/**
	 * These static accessors let the inner runnable and other callers reach private state;
	 * runDoInBackground runs the pass on the caller's thread without the date check.
	 */
	public static boolean isTaskCanceled( CheckBrowseLimitDateAsyncTask t ) {
		return t._canceled;
		
	}
	public static Handler getHandler( CheckBrowseLimitDateAsyncTask t ) {
		return t._handler;
	}

	public static WeakReference<Context> getContextReference( CheckBrowseLimitDateAsyncTask t ) {
		return t._contextWeakReference;
	}

	public static void callOnPostExecute( CheckBrowseLimitDateAsyncTask t, ResultInfo result ) {
		t.onPostExecute( result );
	}

	public static void callOnCanceled( CheckBrowseLimitDateAsyncTask t ) {
		t.onCanceled();
	}

	public static AbstractProgressRunnableTask.ResultInfo runDoInBackground( CheckBrowseLimitDateAsyncTask t ) {
		return t.doInBackground();
	}
	
	/**
	 * 閲覧期限チェック非同期処理完了リスナ
	 * CheckBrowseLimitDateAsyncTaskの完了時のコールバック先です。
	 * */
	public static interface OnCheckBrowseLimitDateListener
	{
		/** 閲覧期限チェック非同期処理完了リスナ */
		public void onCompleteCheckBrowseLimitDate();
	}
}
