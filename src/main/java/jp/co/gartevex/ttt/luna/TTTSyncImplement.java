/*
 * Connects the reader to a BookshelfStore for one content path. initiateSync must run first,
 * because every data method reads or writes reading state, bookmarks and comment entries through
 * the store it creates. The onClick handlers only post message codes to syncHandler, which runs
 * the matching method on its own thread and drops any Throwable. executeSync starts a DownloadTask
 * handed that handler and MSG_SYNC_FINISH. finishSync turns the result code into a status text on
 * the optional SyncMessageTimer panel, then, unless the code is 1, 2 or 3, calls the viewer's
 * loadBookmark, loadMark and callbackRemoveBookmark.
 */
package jp.co.gartevex.ttt.luna;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookmarkRecord;
import unnamed.VolumeRecord;
import unnamed.BookshelfStore;
import unnamed.DownloadTask;
import unnamed.Mark;

public class TTTSyncImplement {
	public static final int MAX_BOOKMARK = 100;
	public static final int MAX_MARKER = 100;

	/**
	 * Message codes understood by syncHandler; MSG_SYNC_FINISH is the only case that reads
	 * msg.obj.
	 */
	private static final int MSG_GET_BOOKREAD = 100001;
	private static final int MSG_SET_BOOKREAD = 100002;

	private static final int MSG_ALL_BOOKMARKS = 100011;
	private static final int MSG_ADD_BOOKMARK = 100012;
	private static final int MSG_REMOVE_BOOKMARK = 100013;

	private static final int MSG_ALL_MARKS = 100021;
	private static final int MSG_ADD_MARK = 100022;
	private static final int MSG_UPDATE_MARK = 100023;
	private static final int MSG_REMOVE_MARK = 100024;

	private static final int MSG_SYNC_EXCECUTE = 100041;
	private static final int MSG_SYNC_FINISH = 100042;

	private BookshelfStore readingInfoAccesser;// ストアアクセス用オブジェクト
	/**
	 * Set true after executeSync starts the task, and false in finishSync and canselSync;
	 * canselSync returns false at once while it is false.
	 */
	private boolean isTaskRunning = false; // タスクの稼働チェックフラグ
	private DownloadTask readingInfoSyncTask = null;
	private Context currentContext = null; // 動作対象のコンテキスト
	private String currentContentPath = null;

	private SyncMessageTimer syncMessageTimer = null;// 表示用オブジェクト

	/**
	 * 初期化
	 * 
	 * @param context
	 *            コンテキスト
	 * @param contentpath
	 *            コンテンツのパス
	 * @return trueで成功
	 */
	public boolean initiateSync(Context context, String contentpath) {
		currentContext = context;
		currentContentPath = contentpath;

		// 読書ログ接続オブジェクト用意
		readingInfoAccesser = new BookshelfStore(context);// コンテキストを入れる
		// The data methods below dereference readingInfoAccesser, so they throw
		// NullPointerException until this has run.
		readingInfoAccesser.setContent(currentContentPath);// コンテンツのパスを指定する

		return true;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing this object, so
	 * posted messages run there one at a time; a thread without a Looper throws here.
	 */
	Handler syncHandler = new Handler() {

		/**
		 * UIスレッドから送る想定のメッセージを受ける
		 */
		@Override // 決められた引数、返り値、名前に対して上書きする印をつける
		// 親クラスのメソッドを上書きするのでメソッドの名前は任意のものは許されない
		public void handleMessage(Message msg) {
			// The try wraps every case, so any Throwable, including the Exception finishSync
			// raises for codes 1 to 3, is dropped without a log.
			try {
				switch (msg.what) {
				case MSG_SET_BOOKREAD:// 設定を入れる
					// The message cases pass fixed arguments: an empty label with 0 percent, null
					// for the add methods (which then return null at once), and index 0.
					setBookRead("", 0, "");
					break;
				case MSG_GET_BOOKREAD:// 読み込み実行
					getBookRead();
					break;
				case MSG_ALL_BOOKMARKS:// 全件取得
					allBookmarks();
					break;

				case MSG_ADD_BOOKMARK:// ブックマークを追加
					addBookmark(null);
					break;
				case MSG_REMOVE_BOOKMARK: {
					// ブックマークの削除
					removeBookmark(0);
					break;
				}

				case MSG_SYNC_EXCECUTE:// 同期タスク開始
					executeSync();
					break;

				case MSG_SYNC_FINISH:
					// msg.obj must be a boxed Integer result code; null or another type throws and
					// is swallowed by the outer catch.
					int value = (int) msg.obj;
					finishSync(value);
					break;
				case MSG_ALL_MARKS: {// 全コメント取得
					allMarks();
					break;
				}
				case MSG_ADD_MARK:// コメント追加
					addMark(null);
					break;
				case MSG_UPDATE_MARK:
					updateMark(0, null);
					break;
				case MSG_REMOVE_MARK:
					removeMark(0);
					break;
				default:
					break;
				}
			} catch (Throwable ex) {
			}
		}
	};

	/**
	 * 同期完了処理
	 * 
	 * @param value
	 *            0で成功
	 * @throws Exception
	 */
	private void finishSync(int value) throws Exception {
		// タスクが完了したので使用不可状態を解除
		isTaskRunning = false;
		// isTaskRunning is cleared before the code is checked, so a failed sync still permits a
		// new one. Each panel update also clears enableStart, so later guards in the fall-through
		// fail. Code 1 shows the error text, passes through 2 and 3 unchanged, then throws. Code 2
		// shows the over message, then throws from case 3.
		if (value != 0) {
			switch (value) {
			case 1:
				if (syncMessageTimer != null && syncMessageTimer.isEnbleStart()) {// パネルがある場合の処理
					TextView textview = (TextView) syncMessageTimer
							.getTargetLayout().findViewById(
									R.id.vj_tv_sync_bar_message);
					textview.setText(R.string.vj_sync_bar_message_error);
					syncMessageTimer.startHideTimer();
					syncMessageTimer.setEnableStart(false);
				}
				// fall through
			case 2:
				if (syncMessageTimer != null && syncMessageTimer.isEnbleStart()) {// パネルがある場合の処理
					TextView textview = (TextView) syncMessageTimer
							.getTargetLayout().findViewById(
									R.id.vj_tv_sync_bar_message);
					textview.setText(R.string.vj_sync_bar_message_over);
					syncMessageTimer.startHideTimer();
					syncMessageTimer.setEnableStart(false);
				}
				// fall through
			case 3:
				if (syncMessageTimer != null && syncMessageTimer.isEnbleStart()) {// パネルがある場合の処理
					TextView textview = (TextView) syncMessageTimer
							.getTargetLayout().findViewById(
									R.id.vj_tv_sync_bar_message);
					textview.setText(R.string.vj_sync_bar_message_error);
					syncMessageTimer.startHideTimer();
					syncMessageTimer.setEnableStart(false);
				}
				throw new Exception("Sync Error");
			default:
				break;
			}
		} else {
			if (syncMessageTimer != null && syncMessageTimer.isEnbleStart()) {// パネルがある場合の処理
				TextView textview = (TextView) syncMessageTimer
						.getTargetLayout().findViewById(
								R.id.vj_tv_sync_bar_message);
				textview.setText(R.string.vj_sync_bar_message_finished);
				syncMessageTimer.startHideTimer();
				syncMessageTimer.setEnableStart(false);
			}
		}

		// Reached for 0 and for codes outside 1 to 3, since those cases throw first;
		// InstanceBridge.viewerinst must already be set.
		InstanceBridge.viewerinst.loadBookmark();
		InstanceBridge.viewerinst.loadMark();
		InstanceBridge.viewerinst.callbackRemoveBookmark();

	}

	/**
	 * ブックマーク追加
	 * 
	 * @param bookmark
	 *            追加するデータ
	 * @return 追加結果、引数がnullならnull
	 */
	public BookmarkRecord addBookmark(BookmarkRecord bookmark) {
		if (bookmark != null) {
			return readingInfoAccesser.insertBookmark(bookmark);
		}
		return null;
	}

	/**
	 * コメント追加
	 * 
	 * @param mark
	 *            追加するデータ
	 * @return 追加結果、引数がnullならnull
	 */
	public Mark addMark(Mark mark) {
		if (mark != null) {
			return readingInfoAccesser.insertEntry(mark);
		}
		return null;
	}

	/**
	 * 全ブックマーク取得
	 * 
	 * @return 全ブックマークのリスト
	 */
	public ArrayList<BookmarkRecord> allBookmarks() {
		return readingInfoAccesser.loadBookmarks();
	}

	/**
	 * 全コメント取得
	 * 
	 * @return 全コメントのリスト
	 */
	public ArrayList<Mark> allMarks() {
		return readingInfoAccesser.loadEntries();
	}

	/**
	 * 読書状態取得
	 * 
	 * @return 読書状態
	 */
	public VolumeRecord getBookRead() {
		return readingInfoAccesser.loadVolume();
	}

	/**
	 * 読書状態更新
	 * 
	 * @param label
	 *            設定ラベル名
	 * @param encrease
	 *            読書の進み具合
	 * @param modifieddate
	 *            コンテンツ種別 (the content type the record is tagged with)
	 * @return 成功ならtrue
	 */
	public boolean setBookRead(final String label, final int encrease,
			final String modifieddate) {
		final VolumeRecord builder = new VolumeRecord();
		builder.label.label = label;
		builder.setPercent(encrease);
		builder.label.contentType = modifieddate;
		// updateVolume runs on a fresh single-thread executor while this thread blocks in
		// future.get, so the call stays synchronous; finally shuts the executor down on every
		// path.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<Boolean> future = executor.submit(() -> {
				// BookshelfStoreにアクセスするメソッド
				VolumeRecord result = readingInfoAccesser
						.updateVolume(builder);
				if (result != null) {
					return true;
				}
				return false;
			});
			try {
				// A failure inside updateVolume or an interrupted wait falls into the empty catch,
				// and the method then returns false.
				return future.get(); // メソッドの終了を待ち、戻り値を受け取る
			} catch (Exception e) {
			}
		} finally {
			executor.shutdown();
		}
		return false;
	}

	/**
	 * ブックマーク削除
	 * 
	 * @param index
	 *            削除するブックマークの位置
	 * @return 成功ならtrue
	 */
	public boolean removeBookmark(int index) {
		// The list is reloaded from the store on each call, and an index at or past its size
		// throws IndexOutOfBoundsException to the caller. The result is true only when the store's
		// updateBookmark returns a record.
		ArrayList<BookmarkRecord> bookmarks = readingInfoAccesser.loadBookmarks();
		if (bookmarks != null && bookmarks.size() > 0) {
			BookmarkRecord bookmark = bookmarks.get(index);
			bookmark = readingInfoAccesser.updateBookmark(bookmark);
			if (bookmark != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * コメント削除
	 * 
	 * @param index
	 *            削除するコメントの位置
	 * @return 成功ならtrue
	 */
	public boolean removeMark(int index) {
		ArrayList<Mark> marks = readingInfoAccesser.loadEntries();
		if (marks != null && marks.size() > 0) {
			// Same pattern as removeBookmark, with the entry list and updateEntry; an out-of-range
			// index throws.
			Mark mark = marks.get(index);
			mark = readingInfoAccesser.updateEntry(mark);
			if (mark != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * コメント更新
	 * 
	 * @param index
	 *            コメント群の位置
	 * @param mark
	 *            差し替えデータ
	 * @return 更新結果
	 */
	public Mark updateMark(int index, Mark mark) {
		ArrayList<Mark> marks = readingInfoAccesser.loadEntries();
		if (marks != null && marks.size() > 0) {
			// Each compareTo throws NullPointerException if the field is null on either side, so
			// mark and its string fields must be non-null. The loaded entry is changed in memory,
			// then passed to removeEntry, whose result is returned.
			Mark beforeModified = marks.get(index);
			if (beforeModified.data.name.compareTo(mark.data.name) != 0) {
				beforeModified.data.name = mark.data.name;
			}
			if (beforeModified.data.author.compareTo(mark.data.author) != 0) {
				beforeModified.data.author = mark.data.author;
			}
			if (beforeModified.getNumericId() != mark.getNumericId()) {
				beforeModified.setNumericId(mark.getNumericId());
			}
			if (beforeModified.data.isbn.compareTo(mark.data.isbn) != 0) {
				beforeModified.data.isbn = mark.data.isbn;
			}
			if (beforeModified.data.pageCount != mark.data.pageCount) {
				beforeModified.data.pageCount = mark.data.pageCount;
			}
			if (beforeModified.data.publisher.compareTo(mark.data.publisher) != 0) {
				beforeModified.data.publisher = mark.data.publisher;
			}
			if (beforeModified.data.type.compareTo(mark.data.type) != 0) {
				beforeModified.data.type = mark.data.type;
			}
			Mark afterModified = readingInfoAccesser
					.removeEntry(beforeModified);
			return afterModified;
		}
		return null;

	}

	/**
	 * 同期可能か判定
	 * 
	 * @return trueで同期可能
	 */
	public boolean isSyncable() {
		return readingInfoAccesser.isPurchased();
	}

	/**
	 * 同期タスク実行処理
	 */
	public void executeSync() {
		try {
			readingInfoSyncTask = null;
			// A new DownloadTask is built on each call, handed syncHandler and MSG_SYNC_FINISH to
			// match the finish case of handleMessage. isTaskRunning turns true only if execute
			// returns without throwing.
			readingInfoSyncTask = new DownloadTask(currentContext,
					syncHandler, MSG_SYNC_FINISH);
			readingInfoSyncTask.execute(currentContentPath);
			isTaskRunning = true;
		} catch (Throwable e) {
			// A failure is only logged, and isTaskRunning keeps its previous value.
			String msg = e.getMessage();
			Log.d("BookShelf", msg);
		}
	}

	/**
	 * 同期タスク実行処理中止
	 * 
	 * @return キャンセルできればtrue
	 */
	public boolean canselSync() {
		if (isTaskRunning == false) {
			return false;
		}
		if (readingInfoSyncTask == null) {
			return false;
		}
		// isTaskRunning is cleared whatever cancel returns, and that return value is what the
		// caller receives.
		boolean result = readingInfoSyncTask.cancel(true);
		isTaskRunning = false;
		// 状態表示パネルがnullでなく表示可能なら表示文言を入れる
		if (syncMessageTimer != null && syncMessageTimer.isEnbleStart()) {// パネルがある場合の処理
			TextView textview = (TextView) syncMessageTimer.getTargetLayout()
					.findViewById(R.id.vj_tv_sync_bar_message);
			textview.setText(R.string.vj_sync_bar_message_stop);
			syncMessageTimer.startHideTimer();
			syncMessageTimer.setEnableStart(false);
		}
		return result;
	}

	public void onClickAddComment(View view) { // コメント追加
		// Posting defers the work to the handler's Looper thread until after the click returns;
		// the marker click handlers further down post nothing.
		syncHandler.sendEmptyMessage(MSG_ADD_MARK);
	}

	/**
	 * ブックマークの全件取得を行う
	 */
	public void onClickBookmarkAll(View view) {
		syncHandler.sendEmptyMessage(MSG_ALL_BOOKMARKS);
	}

	/**
	 * ブックマークの追加を行う
	 */
	public void onClickBookmarkAdd(View view) {
		syncHandler.sendEmptyMessage(MSG_ADD_BOOKMARK);
	}

	/**
	 * ブックマークの削除を行う
	 */
	public void onClickBookmarkRemove(View view) {
		syncHandler.sendEmptyMessage(MSG_REMOVE_BOOKMARK);
	}

	/**
	 * 同期を実行する
	 */
	public void onClickSync(View view) {
		syncHandler.sendEmptyMessage(MSG_SYNC_EXCECUTE);
	}

	/**
	 * コメントの全件取得を行う
	 */
	public void onClickCommentAll(View view) {
		syncHandler.sendEmptyMessage(MSG_ALL_MARKS);
	}

	/**
	 * コメントの決め打ち更新を行う
	 */
	public void onClickCommentUpdate(View view) {
		syncHandler.sendEmptyMessage(MSG_UPDATE_MARK);
	}

	/**
	 * コメントの決め打ち削除を行う
	 */
	public void onClickCommentRemove(View view) {
		syncHandler.sendEmptyMessage(MSG_REMOVE_MARK);
	}

	/**
	 * マーカーの全件表示（処理なし）
	 */
	public void onClickMarkAll(View view) {
	}

	/**
	 * マーカーの更新（処理なし）
	 */
	public void onClickMarkUpdate(View view) {
	}

	/**
	 * マーカーの削除（処理なし）
	 */
	public void onClickMarkRemove(View view) {
	}

	/**
	 * マーカーの追加（処理なし）
	 */
	public void onClickMarkAdd(View view) {
	}

	/**
	 * 読書状態の更新を行う
	 */
	public void onClickReadStateChanged(View view) {
		syncHandler.sendEmptyMessage(MSG_SET_BOOKREAD);
	}

	/**
	 * 読書状態の取得を行う
	 */
	public void onClickGetReadState(View view) {
		syncHandler.sendEmptyMessage(MSG_GET_BOOKREAD);
	}

	/**
	 * 同期状態ラベル
	 * 
	 * @param timer
	 *            表示用タイマー
	 */
	public void setSyncMesageLayout(SyncMessageTimer timer) {
		// Passing null turns off status text updates in finishSync and canselSync.
		syncMessageTimer = timer;
	}
}
