/*
 * Builds the list of books that can carry reading notes and hands it to a listener. doInBackground
 * fills a BookListRequest with the current user, purchased-only, and the DIVF4 and EPUBX formats.
 * getMyNoteBookList then picks one of two DAO reads by the useLocalValue flag and one ORDER BY
 * clause by the sort key. Each resulting book is wrapped in a LibraryItem stamped with the sort
 * type and its position, and onPostExecute passes the list to the listener. This class shows no
 * progress spinner.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import unnamed.AppSettings;
import unnamed.BookArgs;
import unnamed.BookContentDao;
import unnamed.BookItem;
import unnamed.BookListRequest;
import unnamed.BookDatabaseHelper;
import unnamed.Preconditions2;

/**
 * 読書メモ作成可能タイトル一覧を取得する非同期処理クラス
 */
public class MyNoteSummaryUpdateAsyncTask extends AbstractProgressAsyncTask<Object, Integer,
		ArrayList<LibraryItem>> {

	// コンテキストの弱参照を保持
	private WeakReference<Context> _contextWeakReference;
	// 更新完了リスナ
	public interface OnMyNoteSummaryUpdateListener {
		/**
		 * Receives the list in the SQL order, which may be empty.
		 */
		public void onCompleteMyNoteSummaryUpdate(ArrayList<LibraryItem> bookList);
	}
	/** リスナ */
	private OnMyNoteSummaryUpdateListener _listener = null;

	/**
	 * コンストラクタ.
	 *
	 * @param context  呼び出し元アクティビティ
	 * @param listener 更新完了時のリスナ
	 */
	public MyNoteSummaryUpdateAsyncTask(Context context, OnMyNoteSummaryUpdateListener listener) {
		// The listener may be null, in which case the result is dropped.
		_contextWeakReference = new WeakReference<Context>(context);
		_listener = listener;

	}

	/**
	 * 読書メモの表示対象書籍を取得
	 *
	 * @param query         検索条件
	 * @param sortKey       ソート種別（1〜3以外は空の一覧を返す）
	 * @param useLocalValue 取得方法の切り替えフラグ
	 * @return 書籍一覧
	 */
	private ArrayList<BookItem> getMyNoteBookList(BookListRequest query, int sortKey, boolean useLocalValue) {

		// Stays empty and is returned unchanged for any sort key other than 1, 2 or 3.
		ArrayList<BookItem> result = new ArrayList<BookItem>();

		// Key 1 orders by last pickup date and key 2 by purchase date, both newest first with
		// BOOK_ID descending breaking ties. Key 3 orders ascending by series kana name, series id,
		// then position in the series.
		switch (sortKey) {
			case 1:
				// true counts the notes of the device (listBooksWithCounts), as the screen asks when
				// sync is off or has just finished; false reads the counts the server's book list
				// stored (listBooksWithPersonalInfo). The ORDER BY clause is the same in both branches.
				if (!useLocalValue) {
					Context context = _contextWeakReference.get();
					ArrayList<BookItem> books = new ArrayList<BookItem>();
					SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
					// The date is written into the caller's query object before each read, so the
					// same query carries this date after the method returns.
					query.currentDate = Preconditions2.currentDateString();
					try {
						SQLiteDatabase db = helper.getReadableDatabase();
						BookContentDao bookDao = new BookContentDao(db);
						ArrayList<BookArgs> contents = bookDao.listBooksWithPersonalInfo(query, "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC ");
						for (BookArgs content : contents) {
							books.add(new BookItem(content));
						}
					} catch (Throwable e) {
					}

					result = books;
				} else {
					Context context = _contextWeakReference.get();
					ArrayList<BookItem> books = new ArrayList<BookItem>();
					SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
					query.currentDate = Preconditions2.currentDateString();
					try {
						SQLiteDatabase db = helper.getReadableDatabase();
						BookContentDao bookDao = new BookContentDao(db);
						ArrayList<BookArgs> contents = bookDao.listBooksWithCounts(query, "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC ");
						for (BookArgs content : contents) {
							books.add(new BookItem(content));
						}
					} catch (Throwable e) {
					}

					result = books;
				}
				break;
			// Same two reads as key 1; only the ORDER BY differs.
			case 2:
				if (!useLocalValue) {
					Context context = _contextWeakReference.get();
					ArrayList<BookItem> books = new ArrayList<BookItem>();
					SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
					query.currentDate = Preconditions2.currentDateString();
					try {
						SQLiteDatabase db = helper.getReadableDatabase();
						BookContentDao bookDao = new BookContentDao(db);
						ArrayList<BookArgs> contents = bookDao.listBooksWithPersonalInfo(query, "ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
						for (BookArgs content : contents) {
							books.add(new BookItem(content));
						}
					} catch (Throwable e) {
					}

					result = books;
				} else {
					Context context = _contextWeakReference.get();
					ArrayList<BookItem> books = new ArrayList<BookItem>();
					SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
					query.currentDate = Preconditions2.currentDateString();
					try {
						SQLiteDatabase db = helper.getReadableDatabase();
						BookContentDao bookDao = new BookContentDao(db);
						ArrayList<BookArgs> contents = bookDao.listBooksWithCounts(query, "ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
						for (BookArgs content : contents) {
							books.add(new BookItem(content));
						}
					} catch (Throwable e) {
					}

					result = books;
				}

				break;
			// Series ordering: books of one series stay together in index order.
			case 3:
				if (!useLocalValue) {
					Context context = _contextWeakReference.get();
					ArrayList<BookItem> books = new ArrayList<BookItem>();
					SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
					query.currentDate = Preconditions2.currentDateString();
					try {
						SQLiteDatabase db = helper.getReadableDatabase();
						BookContentDao bookDao = new BookContentDao(db);
						ArrayList<BookArgs> contents = bookDao.listBooksWithPersonalInfo(query, "ORDER BY CONTENT.SERIES_NAME_KANA, CONTENT.SERIES_ID, CONTENT.INDEX_OF_SERIES ");
						for (BookArgs content : contents) {
							books.add(new BookItem(content));
						}
					} catch (Throwable e) {
					}

					result = books;
				} else {
					Context context = _contextWeakReference.get();
					ArrayList<BookItem> books = new ArrayList<BookItem>();
					SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
					query.currentDate = Preconditions2.currentDateString();
					try {
						SQLiteDatabase db = helper.getReadableDatabase();
						BookContentDao bookDao = new BookContentDao(db);
						ArrayList<BookArgs> contents = bookDao.listBooksWithCounts(query, "ORDER BY CONTENT.SERIES_NAME_KANA, CONTENT.SERIES_ID, CONTENT.INDEX_OF_SERIES ");
						for (BookArgs content : contents) {
							books.add(new BookItem(content));
						}
					} catch (Throwable e) {
					}

					result = books;
				}

				break;

			// Unsupported keys return the empty list at once.
			default:
				return result;
		}
			return result;
	}

	/**
	 * 引数 Object... args  0: Integer ソート種別, 1: Boolean 取得方法の切り替えフラグ
	 */
	@Override
	public ArrayList<LibraryItem> doInBackground(Object... args) {
		// args[0] must be an Integer and args[1] a Boolean; a null in either throws
		// NullPointerException on unboxing.
		int releasedSortKey = (Integer) args[0];
		boolean useLocalValue = (Boolean) args[1];
		ArrayList<LibraryItem> libraryItems = new ArrayList<LibraryItem>();
		// Settings are read here only for the user id that scopes the query.
		AppSettings settings = AppSettings.get(_contextWeakReference.get());
		// 表示書籍を取得
		BookListRequest query = new BookListRequest();
		query.userId = settings.userId;
		// Only purchased books in DIVF4 or EPUBX format are candidates.
		query.onlyPurchased = true;
		query.formats.add("DIVF4");
		query.formats.add("EPUBX");
		final int sortKey = releasedSortKey;
		ArrayList<BookItem> books = getMyNoteBookList(query, sortKey, useLocalValue);

		// Records each book's position in the SQL order: the first book gets 0, the second 1, and
		// so on.
		int order = 0;
		for (BookItem book : books) {
			LibraryItem item = new LibraryItem();
			item.setBook(book);
			// Every item carries the sort key used, so the receiver can tell which ordering
			// produced the sortOrder values.
			item.setSortType(sortKey);
			item.setSortOrder(order++);

			libraryItems.add(item);
			// The check runs after the add, so cancelling returns the items built so far,
			// including the current one.
			if (isCancelled()) {
				break;
			}
		}
		return libraryItems;
	}
	/**
	 * 処理の終了時処理.
	 */
	@Override
	public void onPostExecute(ArrayList<LibraryItem> items) {
		// Called with the list as returned by doInBackground, empty when the sort key was
		// unsupported or the read failed.
		if (_listener != null) {
			_listener.onCompleteMyNoteSummaryUpdate(items);
		}
	}
}
