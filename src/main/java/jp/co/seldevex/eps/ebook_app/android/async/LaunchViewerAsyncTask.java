/*
 * Opens a book in the viewer chosen by its format, running the slow work off the UI thread.
 * doInBackground reads the book and master keys from the map passed to execute. For purchased
 * books it looks up a continuation volume in the local database, then prepares content, font info
 * and launch parameters in preLaunchViewer. It waits while the launch-wait flag is set and finally
 * calls launchViewer. The outcome becomes a LaunchViewerResult delivered to the listener in
 * onPostExecute. The prepared viewer is kept in _launchingViewer so that closeViewer can later
 * pass it a close intent.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PriceType;
import unnamed.BookDatabaseHelper;
import unnamed.DataAccessException;
import unnamed.NetUtils;
import unnamed.ContentIntegrity;
import unnamed.FontInfoParser;
import unnamed.ResultInfo;
import unnamed.StringUtils;
import unnamed.BookItem;
import unnamed.BookContentDao;
import unnamed.FormatHelper;
import unnamed.BookArgs;
import unnamed.AppSettings;
import unnamed.BookViewerHelper;
import unnamed.Viewer;

/**
 * @~japanese
 * ビュアー起動処理
 */
public class LaunchViewerAsyncTask extends AbstractProgressAsyncTask<HashMap<String, Object>, Void, LaunchViewerAsyncTask.LaunchViewerResult> {
	
	private int _waitIntervalMilliseconds = 100; //待機のループ間隔(msec)
	private int _waitRetryCont = 30; // 待機処理を繰り返す回数

	public static class LaunchViewerResult {
		
		private BookItem _book, _continuation;
		private int _result;
		
		public BookItem getBook() { return _book; }
		public BookItem getContinuation() { return _continuation; }
		public int getResult() { return _result; }
		
		public LaunchViewerResult(int result, BookItem book, BookItem continuation) {
			_result = result;
			_book = book;
			_continuation = continuation;
		}
	}
	
	private WeakReference<Context> _contextWeakReference;
	
	public LaunchViewerAsyncTask(Context context, OnLaunchViewerListener listener) {
		_contextWeakReference = new WeakReference<Context>(context);
		_listener = listener;
	}
	

	/**
	 * @~japanese
	 * 起動遅延のフラグ設定
	 */
	private volatile boolean _isLaunchWait = false;
	
	private OnLaunchViewerListener _listener = null;
	
	/**
	 * Set in doInBackground once preLaunchViewer succeeds; closeViewer returns false while it is
	 * null.
	 */
	private Viewer _launchingViewer = null;
	
	/**
	 * Keys of the map passed as the first execute argument; KEY_BOOK must map to a BookItem and
	 * the two master keys to Strings.
	 */
	public final static String KEY_BOOK = "book";
	public final static String KEY_MASTER_KEY_BOOK = "masterKeyBook";
	public final static String KEY_MASTER_KEY_COMIC = "masterKeyComic";
	
	/**
	 * @~japanese
	 * IVフォーマット書籍かどうか判断する
	 * @param book 書籍
	 * @return IVFormatかどうかのflag
	 */
	private boolean isIVFormatContent(BookItem book) {
		String format = book.getFormat();
		// Matches case-insensitively; a true result selects findSeriesBook instead of
		// findSeriesBookByState for the continuation lookup.
		boolean isIVContent = StringUtils.equalsIgnoreCaseNonBlank(format, "EPUB2IV") ||
				StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF2") ||
				StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF4");

		return isIVContent;
	}
	
	/**
	 * @~japanese
	 * ビュアーを起動する
	 * @param requestCode 起動コード
	 * @param viewer ビュアー
	 * @param contentPath コンテンツパス
	 * @param params 起動パラメータ
	 * @return 起動エラーコード
	 */
	private Integer launchViewer(int requestCode, Viewer viewer, String contentPath, Map<String, Object> params) {
		
		// Returns 0 only when showViewer returns 0. A nonzero return and any Throwable map to two
		// different fixed error codes.
		int errorCode;
		
		try {
			long showViewerErrorCode = viewer.showViewer(_contextWeakReference.get(), requestCode, contentPath, params);
		
			if(showViewerErrorCode != 0) {
				errorCode = -1877409279;
			}else{
				errorCode = 0;
			}
		}
		catch (Throwable t) {
			errorCode = -1877409278;
		}
		
		return errorCode;
	}
	
	/**
	 * @~japanese
	 * ビュアー起動準備
	 * @param book 起動する書籍
	 * @param continuation 続編書籍
	 * @param params 起動パラメータ
	 * @param masterKeyBook 書籍登録値
	 * @param masterKeyComic 作品登録値
	 * @return 起動するビュアー
	 * @throws DataAccessException
	 */
	private Viewer preLaunchViewer(BookItem book, BookItem continuation, Map<String, Object> params, String masterKeyBook, String masterKeyComic)
			throws DataAccessException {
		// 起動可能ビュアーを探す
		Viewer viewer = FormatHelper.viewerFor(book.getFormat());
		
		// Prepares the content through ContentIntegrity, sets font info only if preparation
		// succeeds, then fills the caller's params and records last-read. The launch proceeds even
		// when canView is false.
		boolean isPreviewEpub = book.isPreviewEpub();
		// 書籍保証情報からコンテンツを展開する
		ContentIntegrity integrity = ContentIntegrity.create(isPreviewEpub);
		boolean canView = integrity.prepareContent(book.getFormat(), book.getHashKey(), book.label);
		
		if (canView) {
			Context context = _contextWeakReference.get();
			String url = "";
			List<String> paths = new ArrayList<String>();
			String contentFolderPath = integrity.getContentDirectory(context);
			
			// The font group value becomes a key mapped to absolute font file paths. An empty item
			// list or any missing file clears the URL so no entry is added. For example, value "X"
			// with files a and b present gives {X: [fontsDir/a, fontsDir/b]}.
			if (StringUtils.isBlank(contentFolderPath) == false) {
				FontInfoParser info = FontInfoParser.loadFontInfo(context, contentFolderPath);
				if (info != null) {
					url = info.fontGroup.value;
					if (StringUtils.isBlank(url) == false) {
						ArrayList<unnamed.ResultInfo.Builder> items = info.fontGroup.items;
						if (items != null && items.size() != 0) {
							if (ContentIntegrity.allFilesExist(context, contentFolderPath, items)) {
								for (unnamed.ResultInfo.Builder item : items) {
									paths.add(NetUtils.fontsPath(context, contentFolderPath) + "/" + item.label);
								}
							} else {
								paths = null;
							}
						} else {
							paths = null;
						}
						if (paths == null) {
							url = "";
						}
					}
				}
			}
			// When no usable font group exists, the viewer still receives an empty map rather than
			// none.
			HashMap<String, List<String>> disambiguated = new HashMap<String, List<String>>();
			if (StringUtils.isBlank(url) == false) {
				disambiguated.put(url, paths);
			}
			viewer.setFontInfo(disambiguated);
		}
		AppSettings settings = AppSettings.from(_contextWeakReference.get());
		
		final Map<String, Object> viewerParams = FormatHelper.buildParams(_contextWeakReference.get(), book, continuation, masterKeyBook, masterKeyComic, settings);
		
		// Copied into the caller's map; doInBackground later reads the "contentPath" entry from
		// it.
		for (Map.Entry<String, Object> item : viewerParams.entrySet()) {
			params.put(item.getKey(), item.getValue());
		}
		
		// Last-read is saved before the launch, so it is recorded even if launchViewer then fails.
		book.saveLastRead(_contextWeakReference.get());
		
		return viewer;
	}
	
	/**
	 * @~japanese
	 * 起動を待機する
	 */
	private void waitLaunch() {

		// Returns at once if the flag is false. Otherwise it polls every 100 ms until
		// setLaunchWaitFlag(false) clears the flag or, after 31 sleeps (about 3.1 s), clears it
		// itself. Interruptions are ignored.
		int RetryCount = 0;	// リトライ回数
		while (_isLaunchWait) {
			try { Thread.sleep(_waitIntervalMilliseconds); } catch (InterruptedException e) {}
			RetryCount++;
			if(RetryCount > _waitRetryCont){
				_isLaunchWait = false;
			}
		}
	}
	
	/**
	 * @~japanese
	 * ビュアー終了処理
	 * @param closeIntent 終了intentパラメータ
	 * @return 成功したかどうか
	 */
	public boolean closeViewer(Intent closeIntent) {
		boolean closed = false;
		// Returns false if no viewer has been prepared yet.
		if (_launchingViewer != null) {
			closed = _launchingViewer.handleClose(_contextWeakReference.get(), closeIntent);
		}
		return closed;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public LaunchViewerResult doInBackground(HashMap<String, Object>... maps) {

		// Only the first map is read.
		BookItem book = (BookItem) maps[0].get(KEY_BOOK);
		String masterKeyBook = (String) maps[0].get(KEY_MASTER_KEY_BOOK);
		String masterKeyComic = (String) maps[0].get(KEY_MASTER_KEY_COMIC);
		BookItem continuation = null;
		
		if (book == null) {
			// A missing book yields a fixed error code with a null book and continuation.
			return new LaunchViewerResult(-1877409535, null, null);
		}
		
		try {
			
			// 購入書籍の場合、続編書籍を検索する
			if (book.getPurchaseType() == PriceType.PURCHASE) {
				boolean isIVContent = isIVFormatContent(book);

				SQLiteOpenHelper helper;
				
				if (isIVContent) {
					helper = BookDatabaseHelper.getInstance(_contextWeakReference.get());
				} 
				else {
					helper = BookDatabaseHelper.getInstance(_contextWeakReference.get());	
				}
				try {
					// Looks up the continuation by hash key, series index, author and the current
					// time. Any Throwable is swallowed, so the viewer still opens with a null
					// continuation.
					SQLiteDatabase db = helper.getReadableDatabase();
					String now = BookViewerHelper.formatDateTime(new Date());
					
					BookContentDao dao = new BookContentDao(db);
					String masterKey = book.getHashKey();
					String username = book.getAuthor();
					int seriesNumber = book.book.content.indexOfSeries;
					BookArgs seriesBook;
					
					if (isIVContent) {
						seriesBook =dao.findSeriesBook(masterKey, seriesNumber, username, now);
					}
					else {
						seriesBook =dao.findSeriesBookByState(masterKey, seriesNumber, username, now);
					}
					if (seriesBook != null) {
						continuation = new BookItem(seriesBook);
					}
					else {
						continuation = null;
					}
				} catch (Throwable t) {
					// 続編書籍が取得できなくてもビュアーは起動する
				}
			}
			final Map<String, Object> params = new HashMap<String, Object>();
			
			// A DataAccessException thrown here is caught below and reported along with the book
			// and any continuation already found.
			_launchingViewer = preLaunchViewer(book, continuation, params, masterKeyBook, masterKeyComic);
			waitLaunch();
			
			Integer errorCode = null;
			// A nonzero launch code returns immediately; otherwise execution falls through to the
			// success result.
			if ((errorCode = launchViewer(
				23,
				_launchingViewer,
				(String) params.get("contentPath"),
				params)) != 0) {
				
				return new LaunchViewerResult(errorCode, book, continuation);
			}
		} catch (DataAccessException e) {
			return new LaunchViewerResult(e.errorCode, book, continuation);
		}
		
		return new LaunchViewerResult(0, book, continuation);
	}

	@Override
	public void onPostExecute(LaunchViewerResult result) {
		if (_listener != null) {
			_listener.onCompleteLaunchViewer(result.getResult(), result.getBook(), result.getContinuation());
		}
	}
	
	/**
	 * ビュアー起動に遅延がある場合にtrueを設定してください。
	 * @param flag 起動待機フラグ(falseで即時起動)
	 */
	public void setLaunchWaitFlag(boolean flag){
		// The field is volatile so waitLaunch, running on the background thread, sees a change
		// made from another thread.
		_isLaunchWait = flag;
	}
	/**
	 * @~japanese
	 * <p>ビュアー起動処理完了時にコールされるイベントのリスナ。</p>
	 * <p>This interface is a listener of OnCompleteLaunchViewer event.</p>
	 */
	public static interface OnLaunchViewerListener {
		
		/**
		 * @~japanese
		 * ビュアーの起動処理完了時に呼び出される
		 * @param errorCode エラーコード
		 * @param book 起動した書籍
		 * @param continuation 続編書籍
		 */
		public void onCompleteLaunchViewer(int errorCode, BookItem book, BookItem continuation);
	}
}
