/*
 * Expands a displayed library list so that each summary entry is replaced by its child books,
 * fetched through BookItem queries. execute runs onPreExecute on the calling thread, which shows
 * the spinner and sets RUNNING, then starts a new Thread for FetchRunnable. The runnable builds
 * the list and posts onPostExecute to the main looper, which dismisses the spinner, sets FINISHED
 * and hands the list to the listener. The context is held weakly and is read again from the
 * reference at each use.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.BookListRequest;

public class AcquireAllItemAsyncTask
        extends AbstractProgressRunnableTask {
    private static final int UPPER_LIMIT = 500;
    private final WeakReference<Context> _contextWeakReference;
    private final OnAcquireAllItemListener _listener;
    /**
     * Bound to the main looper at construction, so the callback reaches the UI thread whichever
     * thread built the task.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());

    public AcquireAllItemAsyncTask(Context context, OnAcquireAllItemListener listener) {
        this._contextWeakReference = new WeakReference<>(context);
        this._listener = listener;
    }

    private ArrayList<LibraryItem> doInBackground(final ArrayList<LibraryItem> displayedItemList, final FilterCondition condition) {
        final ArrayList<LibraryItem> result = new ArrayList<>();
        // One counter runs across both kinds of entry: a plain entry uses one value, and each
        // child uses one even when it is dropped as a duplicate. For example, plain A gets 0;
        // summary B with children c1, c2 gives 1 and 2; summary C with children c2, c3 skips c2 (3
        // is used up) and c3 gets 4.
        int sortOrder = 0;
        final HashMap<String, LibraryItem> contentMap = new HashMap<>();

        for (LibraryItem libraryItem : displayedItemList) {
            // サマリ本であれば子の書籍一覧も取得
            final BookItem book = libraryItem.getBook();
            if (isSummaryBook(book, condition.getSortType())) {
                final ArrayList<BookItem> bookList = getChildBookList(libraryItem, condition);
                for (BookItem child : bookList) {
                    final LibraryItem childItem = new LibraryItem();
                    childItem.setBook(child);
                    childItem.setDownloadProgress(child.getVolumeNumber());
                    childItem.setSortType(condition.getChildSortType());
                    childItem.setSortOrder(sortOrder++);
                    final String contentId = child.getContentId();
                    // Duplicates are tracked by content ID only among children, and the first
                    // occurrence wins; plain entries are never put into contentMap.
                    if (!contentMap.containsKey(contentId)) {
                        result.add(childItem);
                        contentMap.put(contentId, childItem);
                    }
                }
            } else {
                result.add(libraryItem);
                sortOrder++;
            }
        }
        return result;
    }

    private ArrayList<BookItem> getChildBookList(final LibraryItem libraryItem,
                                                 final FilterCondition condition) {
        // ライブラリを取得
        final AppSettings appSettings = AppSettings.get(_contextWeakReference.get());

        final BookListRequest request = new BookListRequest();
        // The limit grows with the page multiplier, so a getMultiPage() of 2 asks for up to 1000
        // books; the offset is the current page value as it stands.
        request.limit = condition.getMultiPage() * UPPER_LIMIT;
        request.offset = condition.getCurrentPage();
        request.userId = appSettings.userId;
        // With sort type 4 the children are selected by the parent book's author ID; any other
        // sort type selects them by series ID.
        if (condition.getSortType() == 4) {
            request.authorKey = libraryItem.getBook().book.author.authorId;
        } else {
            request.seriesKey = libraryItem.getBook().getSeriesId();
        }
        request.mylistKey = condition.getMylistKey();
        request.genre = condition.getGenre();
        request.readingProgressState = condition.getReadingProgressState();
        request.cloud = condition.isCloud();
        request.summary = condition.isSummary();
        request.onlyPurchased = condition.isOnlyPurchased();

        ArrayList<BookItem> bookList = new ArrayList<>();
        // A child sort type other than 1, 2 or 3 leaves the list empty, so that summary entry adds
        // no items to the result.
        switch (condition.getChildSortType()) {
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
        return bookList;
    }

    private boolean isSummaryBook(BookItem book, int sortType) {
        // ソート種別が4の時は常にtrue
        if (sortType == 4) {
            return true;
        }
        // Any count other than 1, including 0, makes an entry a summary.
        return book.book.count != 1;
    }

    private void onPostExecute(ArrayList<LibraryItem> result) {
        dismissProgressSpinner(_contextWeakReference.get());
        setStatus(Status.FINISHED);

        if (_listener != null) {
            _listener.onCompleteAcquireAllItem(result);
        }
    }

    private void onPreExecute() {
        showProgressSpinner(_contextWeakReference.get());
        setStatus(Status.RUNNING);
    }

    public void execute(final ArrayList<LibraryItem> displayedItemList, final FilterCondition condition) {
        onPreExecute();
        final Runnable runnable = new FetchRunnable(displayedItemList, condition);
        new Thread(runnable).start();
    }

    public interface OnAcquireAllItemListener {
        void onCompleteAcquireAllItem(ArrayList<LibraryItem> result);
    }

    public final class FetchRunnable
            implements Runnable {
        private ArrayList<LibraryItem> result;
        private final ArrayList<LibraryItem> _displayedItemList;
        private final FilterCondition _filterCondition;

        private FetchRunnable(final ArrayList<LibraryItem> _displayedItemList, final FilterCondition _filterCondition) {
            this._displayedItemList = _displayedItemList;
            this._filterCondition = _filterCondition;
        }

        @Override
        public void run() {
            result = doInBackground(_displayedItemList, _filterCondition);
            // The result is handed to the main thread through the handler, so onPostExecute and
            // the listener never run on the worker thread.
            _handler.post(() -> onPostExecute(result));
        }

    }
}
