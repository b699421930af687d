/*
 * Loads up to 500 library books matching a FilterCondition on a background thread and wraps each
 * in a LibraryItem numbered for display order. params[0] must be the FilterCondition and params[1]
 * an Integer giving the first sort number. The condition's sort type picks one of three list
 * queries, and the resulting items go to the listener with the current page.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

import unnamed.BookItem;
import unnamed.BookListRequest;
import unnamed.AppSettings;

/**
 * <p>ライブラリ編集モードでのサマリ情報更新</p>
 */
public class LibraryEditSummaryUpdateAsyncTask extends AbstractProgressAsyncTask<Object, Integer, LibraryEditSummaryUpdateAsyncTask.LibraryEditSummaryUpdateResult> {

	/**
	 * @~japanese
	 * 同時表示上限を設定値
	 */
	public static final int UPPER_LIMIT = 500;
	
	public static class LibraryEditSummaryUpdateResult {
		
		/**
		 * The initializer is replaced by the constructor argument.
		 */
		private ArrayList<LibraryItem> _itemList = new ArrayList<LibraryItem>();
		private int _page;
		
		public ArrayList<LibraryItem> getItemList() { return _itemList; }
		public int getPage() { return _page; }
		
		public LibraryEditSummaryUpdateResult(ArrayList<LibraryItem> itemList, int page) {
			_itemList = itemList;
			_page = page;
		}
	}
	
	private WeakReference<Context> _contextWeakReference;

	public LibraryEditSummaryUpdateAsyncTask(Context context, OnLibraryEditSummaryUpdateListener listener) {
		_contextWeakReference = new WeakReference<Context>(context);
		_listener = listener;
	}
	
	private OnLibraryEditSummaryUpdateListener _listener = null;
	
	/**
	 * @~japanese
	 * <p>ライブラリ編集モードでのサマリ情報更新完了時にコールされるイベントのリスナ。</p>
	 * <p>This interface is a listener of OnCompleteLibraryEditSummaryUpdate event.</p>
	 */
	public static interface OnLibraryEditSummaryUpdateListener {
		
		/**
		 * @~japanese
		 * ライブラリの編集モードで呼び出す
		 * @param list ライブラリ編集モードで表示する書籍の一覧
		 * @param page ページ数
		 */
		public void onCompleteLibraryEditSummaryUpdate(ArrayList<LibraryItem> list, int page);
	}
	
	@Override
	public LibraryEditSummaryUpdateResult doInBackground(Object... params) {
		FilterCondition condition = (FilterCondition) params[0];
		
		AppSettings settings = AppSettings.from(_contextWeakReference.get());
		BookListRequest req = new BookListRequest();
		req.limit = UPPER_LIMIT;
		// The current page value is used directly as the query offset.
		req.offset = condition.getCurrentPage();
		req.userId = settings.userId;
		req.seriesKey = condition.getSeriesKey();
		req.authorKey = condition.getAuthorKey();
		req.searchString = "";
		req.genre = condition.getGenre();
		req.readingProgressState = condition.getReadingProgressState();
		req.cloud = condition.isCloud();
		req.summary = condition.isSummary();
		req.onlyPurchased = condition.isOnlyPurchased();
		
		ArrayList<BookItem> bookItemList = new ArrayList<BookItem>();
		
		// A sort type other than 1, 2 or 3 leaves the list empty.
		switch (condition.getSortType()) {
		case 1:
			bookItemList = BookItem.listFiltered(_contextWeakReference.get(), req);
			break;
			
		case 2:
			bookItemList = BookItem.listFilteredByPurchase(_contextWeakReference.get(), req);
			break;
			
		case 3:
			// Only the series-kana query receives a sort direction; the strings carry a trailing
			// space.
			req.sortOrder = condition.isAsc() ? "ASC " : "DESC ";
			bookItemList = BookItem.listFilteredBySeriesKana(_contextWeakReference.get(), req);			
			break;
		}
		
		// Must be an Integer. Numbers increase by one per book, so a start of 10 with three books
		// gives 10, 11 and 12.
		int number = (Integer) params[1];
		
		ArrayList<LibraryItem> itemList = new ArrayList<LibraryItem>();
		for (BookItem book : bookItemList) {
			LibraryItem item = new LibraryItem();
			item.setBook(book);
			item.setSortType(condition.getSortType());
			item.setSortOrder(number);
			itemList.add(item);
			number++;
			
			// Cancellation is checked after each item is added, returning the items built so far.
			if (isCancelled()) {
				return new LibraryEditSummaryUpdateResult(itemList, condition.getCurrentPage());
			}
		}
		
		return new LibraryEditSummaryUpdateResult(itemList, condition.getCurrentPage());
	}
	
	@Override
	public void onPostExecute(LibraryEditSummaryUpdateResult result) {
		// Passes the result's list and page to the listener, if one is set.
		if (_listener != null) {
			_listener.onCompleteLibraryEditSummaryUpdate(result.getItemList(), result.getPage());
		}
	}
}
