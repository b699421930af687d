/*
 * Loads the books of the condition's my-list key for the my-list edit screen and wraps each in a
 * LibraryItem marked selected. It follows the not-registered task's parameter layout
 * (FilterCondition, search string, Integer starting sort order) and its flow. It sets no
 * notInMyList flag and requests a limit of 0 instead of 100. Results go to the listener from
 * onPostExecute, and no spinner is handled here.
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

public class AcquireBooksRegisteredToMyListAsyncTask
        extends AbstractProgressAsyncTask<Object, Integer, AcquireBooksRegisteredToMyListAsyncTask.LibraryEditSummaryUpdateResult> {
    private WeakReference<Context> _contextWeakReference;
    private OnAcquireBooksRegisteredToMyListListener _listener;

    public AcquireBooksRegisteredToMyListAsyncTask(Context context,
                                                   OnAcquireBooksRegisteredToMyListListener listener) {
        this._contextWeakReference = new WeakReference<>(context);
        this._listener = listener;
    }

    @Override
    public LibraryEditSummaryUpdateResult doInBackground(Object... params) {
        // マイリスト設定/編集画面表示時に表示対象となる書籍一覧の取得
        FilterCondition condition = (FilterCondition) params[0];
        final String queryString = (String)params[1];

        final AppSettings appSettings = AppSettings.get(_contextWeakReference.get());
        final BookListRequest request = new BookListRequest();
        request.limit = 0;
        request.offset = condition.getCurrentPage();
        request.userId = appSettings.userId;
        request.seriesKey = condition.getSeriesKey();
        request.authorKey = condition.getAuthorKey();
        request.mylistKey = condition.getMylistKey();
        request.searchString = queryString;
        request.cloud = condition.isCloud();
        request.summary = condition.isSummary();
        request.onlyPurchased = condition.isOnlyPurchased();

        ArrayList<BookItem> bookList = new ArrayList<>();
        // Sort types 1 to 3 choose the query, and type 3 also takes the ASC or DESC order from
        // isAsc; any other sort type yields an empty list.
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

        // Must be a non-null Integer, since it is unboxed. Numbering continues from it, so a start
        // of 5 with two books gives sort orders 5 and 6.
        int sortOrder = (int)params[2];

        ArrayList<LibraryItem> itemList = new ArrayList<LibraryItem>();

        // マイリストに登録済みのもの
        for (BookItem bookItem : bookList) {
            // 親アイテムとしてマイリスト登録済みの書籍取得
            LibraryItem libraryItem = new LibraryItem();

            // Each item is marked selected, where the not-registered task marks its items
            // unselected.
            libraryItem.setBook(bookItem);
            libraryItem.setSortType(condition.getSortType());
            // チェック状態を選択状態で保持
            libraryItem.setSelectState(true);
            libraryItem.setSortOrder(sortOrder++);
            // The cancel check follows this add, so the current item is kept and the partial list
            // is still returned; AsyncTask then skips onPostExecute for the cancelled task.
            itemList.add(libraryItem);

            // 中断されたか
            if (isCancelled()) {
                break;
            }
       }

        return new LibraryEditSummaryUpdateResult(itemList);
    }

    /**
     * Receives the list only when the task was not cancelled, since onCancelled is not overridden
     * here.
     */
    @Override
    public void onPostExecute(LibraryEditSummaryUpdateResult libraryEditSummaryUpdateResult) {
        if (this._listener != null) {
            this._listener.onCompleteAcquireBooksRegisteredToMyList(libraryEditSummaryUpdateResult.getItemList());
        }
    }

    public static class LibraryEditSummaryUpdateResult {
        private ArrayList<LibraryItem> _itemList;

        public LibraryEditSummaryUpdateResult(ArrayList<LibraryItem> itemList) {
            _itemList = itemList;
        }

        public ArrayList<LibraryItem> getItemList() {
            return _itemList;
        }
    }

    public static interface OnAcquireBooksRegisteredToMyListListener {
        public void onCompleteAcquireBooksRegisteredToMyList(ArrayList<LibraryItem> books);
    }
}
