/*
 * Loads one page of books outside the current my-list for the my-list edit screen and wraps each
 * in an unselected LibraryItem. params must hold the FilterCondition, the search string and an
 * Integer starting sort order, in that order. Results reach the listener from onPostExecute. This
 * class never shows or dismisses its base's spinner.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.BookListRequest;

public class AcquireBooksNotRegisteredToMyListAsyncTask
        extends AbstractProgressAsyncTask<Object, Integer, AcquireBooksNotRegisteredToMyListAsyncTask.MyListEditSummaryUpdateResult> {
    public static final int UPPER_LIMIT = 100;
    private WeakReference<Context> _contextWeakReference;
    private OnAcquireBooksNotRegisteredToMyListListener _listener;

    public AcquireBooksNotRegisteredToMyListAsyncTask(Context context,
                                                          OnAcquireBooksNotRegisteredToMyListListener listener) {
        this._contextWeakReference = new WeakReference<>(context);
        this._listener = listener;
    }

    @Override
    public MyListEditSummaryUpdateResult doInBackground(Object... params) {
        // マイリスト設定/編集画面表示時に表示対象となる書籍一覧の取得
        FilterCondition condition = (FilterCondition)params[0];
        final String queryString = (String)params[1];

        final AppSettings appSettings = AppSettings.get(_contextWeakReference.get());
        final BookListRequest request = new BookListRequest();
        // The page size is fixed at 100 books, and the offset comes straight from the condition's
        // current page.
        request.limit = UPPER_LIMIT;
        request.offset = condition.getCurrentPage();
        request.userId = appSettings.userId;
        request.seriesKey = condition.getSeriesKey();
        request.authorKey = condition.getAuthorKey();
        request.mylistKey = condition.getMylistKey();
        request.searchString = queryString;
        request.cloud = condition.isCloud();
        request.summary = condition.isSummary();
        request.onlyPurchased = condition.isOnlyPurchased();
        // Sets notInMyList, which the registered-books task leaves unset.
        request.notInMyList = true;

        ArrayList<BookItem> bookList = new ArrayList<>();

        // Sort types 1, 2 and 3 pick the query; any other value leaves bookList empty, and so the
        // result list too.
        switch (condition.getSortType()) {
            case 1:
                bookList = BookItem.listFiltered(_contextWeakReference.get(), request);
                break;
            case 2:
                bookList = BookItem.listFilteredByPurchase(_contextWeakReference.get(), request);
                break;
            case 3:
                request.sortOrder = condition.isAsc() ? "ASC " : "DESC ";
                bookList = BookItem.listFilteredBySeriesKana(_contextWeakReference.get(), request);
                break;
        }

        // The value is unboxed from params[2], so that entry must be a non-null Integer. Items are
        // numbered on from it, so a start of 20 with three books gives 20, 21 and 22.
        int sortOrder = (int)params[2];

        ArrayList<LibraryItem> itemList = new ArrayList<>();

        // マイリストに未登録のもの
        for (BookItem bookItem : bookList) {
            LibraryItem libraryItem = new LibraryItem();

            libraryItem.setBook(bookItem);
            libraryItem.setSortType(condition.getSortType());
            // 未選択として登録
            libraryItem.setSelectState(false);
            libraryItem.setSortOrder(sortOrder++);
            // The cancel check comes after this add, so the item in hand when cancellation is seen
            // is kept and a partial list is returned.
            itemList.add(libraryItem);

            // 中断されたか
            if (isCancelled()) {
                break;
            }
        }

        return new MyListEditSummaryUpdateResult(itemList);
    }

    /**
     * AsyncTask calls this only for a task that was not cancelled. A cancelled task ends in
     * onCancelled, which is not overridden here, so the listener is then never told.
     */
    @Override
    public void onPostExecute(MyListEditSummaryUpdateResult myListEditSummaryUpdateResult) {
        if (this._listener != null) {
            this._listener.onCompleteAcquireBooksNotRegisteredToMyList(myListEditSummaryUpdateResult.getItemList());
        }
    }

    public static class MyListEditSummaryUpdateResult {
        private ArrayList<LibraryItem> _itemList;

        public MyListEditSummaryUpdateResult(ArrayList<LibraryItem> itemList) {
            _itemList = itemList;
        }

        public ArrayList<LibraryItem> getItemList() {
            return _itemList;
        }
    }

    public static interface OnAcquireBooksNotRegisteredToMyListListener {
        public void onCompleteAcquireBooksNotRegisteredToMyList(ArrayList<LibraryItem> books);
    }
}
