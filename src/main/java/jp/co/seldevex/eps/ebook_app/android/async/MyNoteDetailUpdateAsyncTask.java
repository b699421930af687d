/*
 * Loads the reading-note detail of one book in the background: any marker processing the book
 * needs, its marks and bookmarks, and its current reading position. doInBackground first runs
 * addMarkerString, which touches only downloaded books, and reports a failure without stopping. It
 * then reads marks and bookmarks from a BookshelfStore, turns both into ReadingInfoItem rows,
 * sorts them, and reads the volume record for the progress percent and date. The result goes to
 * the listener in onPostExecute. A spinner is shown in onPreExecute and dismissed on completion or
 * cancellation.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.list.item.ReadingInfoItem;

import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.VolumeRecord;
import unnamed.ProviderFactory;
import unnamed.BookshelfStore;
import unnamed.DataAccessException;
import unnamed.DownloadStatus;
import unnamed.ErrorReporter;
import unnamed.Viewer;
import unnamed.FormatHelper;
import unnamed.Mark;
import unnamed.PriceType;
import unnamed.BookmarkRecord;

/**
 * 読書メモ詳細の一覧を取得する非同期処理クラス
 */
public class MyNoteDetailUpdateAsyncTask extends
		AbstractProgressAsyncTask<Object, Integer, MyNoteDetailUpdateAsyncTask.MyNoteDetailUpdateResult> {
	// コンテキストの弱参照を保持
	private WeakReference<Context> _contextWeakReference;

	/**
	 * May be null, in which case onPostExecute still dismisses the spinner but reports nothing.
	 */
	private OnMyNoteDetailUpdateListener _listener = null;

	/** 取得した表示内容を保持するためのクラス */
	public static class MyNoteDetailUpdateResult {
		/**
		 * These defaults are all replaced by the only constructor, so the getters return exactly
		 * what was passed in.
		 */
		private ArrayList<ReadingInfoItem> _itemList = new ArrayList<ReadingInfoItem>();
		private int _readingProgress = 0;
		private String _readingDate = "";

		/** モデルを生成する */
		public MyNoteDetailUpdateResult(int readingProgress, String readingDate, ArrayList<ReadingInfoItem> itemList) {
			_readingProgress = readingProgress;
			_readingDate = readingDate;
			_itemList = itemList;
		}

		/** ReadingInfoItem情報 */
		public ArrayList<ReadingInfoItem> getItemList() {
			return _itemList;
		}
		/** 現在の読書日 */
		public String getReadingDate() {
			return _readingDate;
		}

		/** 現在の読書位置パーセント */
		public int getReadingProgress() {
			return _readingProgress;
		}
	}

	/** 更新完了リスナ */
	public interface OnMyNoteDetailUpdateListener {
		public void onCompleteMyNoteDetailUpdate(int readingProgress, String readingDate, ArrayList<ReadingInfoItem> itemList);
	}


	/**
	 * コンストラクタ.
	 *
	 * @param context  呼び出し元アクティビティ
	 * @param listener 更新完了時のリスナ
	 */
	public MyNoteDetailUpdateAsyncTask(Context context, OnMyNoteDetailUpdateListener listener) {
		// Every later use calls get() again rather than caching the context, so each call sees the
		// context as it is at that moment.
		_contextWeakReference = new WeakReference<Context>(context);
		_listener = listener;
	}

	/**
	 * ダウンロード済みの書籍に対してマーカー文字列の追加処理を行う.
	 *
	 * @return 正常時は0、失敗時はエラーコード
	 */
	private int addMarkerString(final BookItem book) {
		// Books in any other download state skip processing and count as success (0).
		if (book.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
			try {
				Viewer formatHandler = FormatHelper.viewerFor(book.getFormat());
				AppSettings settings = AppSettings.get(_contextWeakReference.get());
				// FormatHandler に、書籍の ContentsFile 対象のファイルへのパスを渡しておく。
				HashMap params = FormatHelper.buildParams(_contextWeakReference.get(), book, null, null, null, settings);
				// The viewer for the book's format processes the content path that buildParams
				// placed under "contentPath"; any negative return is mapped to a single fixed
				// error code.
				int ret = formatHandler.process(_contextWeakReference.get(), (String) params.get("contentPath"), params);
				if (ret < 0) {
					return -1870266111;
				}
			} catch (DataAccessException e) {
				// A data access failure returns the exception's own code instead of the fixed one.
				return e.code;
			}
		}
		return 0;
	}

	/**
	 * 引数 Object... args  0: BookItem bookItem, 1:Integer ソート条件
	 */
	@Override
	public MyNoteDetailUpdateResult doInBackground(Object... args) {
		// args[0] must be the BookItem and args[1] an Integer sort key; another type throws
		// ClassCastException.
		BookItem book = (BookItem) args[0];
		ArrayList<ReadingInfoItem> itemlist = new ArrayList<ReadingInfoItem>();

		// マーカー文字列の追加処理。失敗時はエラーを報告する。
		int nRet = addMarkerString(book);
		// A nonzero code is only reported against the content id; loading the note list below
		// still goes ahead.
		if ( nRet != 0) {
			ErrorReporter.reportErrorCode(_contextWeakReference.get(),nRet, book.getContentId());
		}

		// 既存のコンテンツ情報（装飾、注釈/付箋一覧）をDBから取得
        BookshelfStore session = new BookshelfStore(_contextWeakReference.get());
        // These five values identify the book to the store and are copied into the ProviderFactory
        // fields first through fifth, in order.
        final String bookId = book.getBookId();
        final String contentId = book.getContentId();
        final String folderName = book.book.content.deviceType;
        final String format = book.getFormat();
		final PriceType purchaseType = book.getPurchaseType();

		// contentInfo is assigned before any load call, since the session was built from the
		// context alone and has no book ids until then.
		ProviderFactory info = new ProviderFactory();
		info.first = bookId;
		info.second = contentId;
		info.third = folderName;
		info.fourth = format;
		info.fifth = purchaseType;
		session.contentInfo = info;
		// 装飾一覧
		ArrayList<Mark> markers = session.loadEntries();
		// Marks are appended before bookmarks, so 2 marks and 3 bookmarks give a 5-item list
		// before sorting.
		for (Mark ckey : markers) {
			ReadingInfoItem item = new ReadingInfoItem(ckey);
			itemlist.add(item);
		}
		// 注釈/付箋一覧
		ArrayList<BookmarkRecord> bookmarks = session.loadBookmarks();
		for (BookmarkRecord bkey : bookmarks) {
			ReadingInfoItem item = new ReadingInfoItem(bkey);
			itemlist.add(item);
		}
		// DBから取得し作成した読書情報のリストを引数で受け取ったソート条件で表示順入れ替えて返す
		final Integer sortKey = (Integer) args[1]; // ソート条件
		// The sort is applied after both sources are merged, so marks and bookmarks are
		// interleaved by the sort key, not grouped by kind.
		ArrayList<ReadingInfoItem> items = ReadingInfoItem.sort(itemlist, sortKey);

		VolumeRecord bookmark;
		bookmark = session.loadVolume();

		// The percent and update date come from the volume record loaded for the same contentInfo.
		int readingProgress = bookmark.getPercent(); // 現在の読書位置パーセント
		String readingDate = bookmark.label.updateDate; // 現在の読書日

		return new MyNoteDetailUpdateResult(readingProgress, readingDate, items);
	}


	/**
	 * 処理のキャンセル時の処理.
	 */
	@Override
	public void onCancelled() {
		// Cancellation dismisses the spinner but leaves the listener uncalled.
		dismissProgressSpinner(_contextWeakReference.get());
	}

	/**
	 * 処理の終了時処理.
	 */
	@Override
	public void onPostExecute(MyNoteDetailUpdateResult result) {
		// The spinner is dismissed before the listener runs, so the listener sees the screen
		// without it.
		dismissProgressSpinner(_contextWeakReference.get());
		if (_listener != null) {
			_listener.onCompleteMyNoteDetailUpdate(result.getReadingProgress(), result.getReadingDate(), result.getItemList());
		}
	}

	/**
	 * 処理の開始処理.
	 */
	@Override
	public void onPreExecute() {
		// Shown on the UI thread before doInBackground starts; both completion paths dismiss it.
		showProgressSpinner(_contextWeakReference.get());
	}
}
