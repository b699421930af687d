/*
 * Builds the library list for one page in the background. It takes a FilterCondition and a
 * starting order index, and picks one of four book queries by sort type. When the shelf is a my
 * list, it also looks up that list. It then decides, per book, whether to show a series summary
 * and a continuations mark, drawing on per-series reading states loaded for the user. The finished
 * items, the my list and the page number travel in a LibrarySummaryUpdateResult to onPostExecute,
 * which passes them to the listener.
 */
package jp.co.seldevex.eps.ebook_app.android.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

import unnamed.BookDatabaseHelper;
import unnamed.KindedJsonParser;
import unnamed.DataAccessException;
import unnamed.ShelfType;
import unnamed.StringUtils;
import unnamed.BookItem;
import unnamed.SeriesStatusRepository;
import unnamed.BookContentDao;
import unnamed.TableAccessor;
import unnamed.BookArgs;
import unnamed.BookListRequest;
import unnamed.SeriesRecord;
import unnamed.MyList;
import unnamed.AppSettings;
import unnamed.ReadingStateTable;
import unnamed.MyListInfo;

public class LibrarySummaryUpdateAsyncTask extends AbstractProgressAsyncTask<Object, Integer, LibrarySummaryUpdateAsyncTask.LibrarySummaryUpdateResult>
{

    /**
     * Held weakly so the running task does not keep the context reachable; each get() may return
     * null once the context has been collected.
     */
    private WeakReference<Context> _contextWeakReference;
    public static final int UPPER_LIMIT = 500;
    /**
     * May be null, in which case onPostExecute delivers nothing.
     */
    private OnLibrarySummaryUpdateListener _listener = null;

    public LibrarySummaryUpdateAsyncTask(Context context, OnLibrarySummaryUpdateListener listener)
    {
        this._contextWeakReference = new WeakReference<>(context);
        this._listener = listener;
    }

    public interface OnLibrarySummaryUpdateListener
    {
        public void onCompleteLibrarySummaryUpdate(ArrayList<LibraryItem> itemList, MyList myList, int page);
    }

    @Override
    public LibrarySummaryUpdateResult doInBackground(Object... params)
    {
        // Callers must pass a FilterCondition as params[0] and an Integer start order as
        // params[1]; other types fail the casts here and at the order read below.
        FilterCondition filterCondition = (FilterCondition) params[0];
        AppSettings settings = AppSettings.load(_contextWeakReference.get());

        BookListRequest bookListRequest = new BookListRequest();
        bookListRequest.offset = filterCondition.getMultiPage() * UPPER_LIMIT;
        bookListRequest.offset = filterCondition.getCurrentPage();
        bookListRequest.userId = settings.userId;
        bookListRequest.seriesKey = filterCondition.getSeriesKey();
        bookListRequest.authorKey = filterCondition.getAuthorKey();
        bookListRequest.mylistKey = filterCondition.getMylistKey();
        bookListRequest.genre = filterCondition.getGenre();
        bookListRequest.readingProgressState = filterCondition.getReadingProgressState();
        bookListRequest.cloud = filterCondition.isCloud();
        bookListRequest.summary = filterCondition.isSummary();
        bookListRequest.onlyPurchased = filterCondition.isOnlyPurchased();

        ArrayList<BookItem> itemList = new ArrayList<>();

        // any other sort type leaves the list empty
        switch(filterCondition.getSortType()) {
            case 1:
                itemList = BookItem.listFiltered(_contextWeakReference.get(), bookListRequest);
                break;
            case 2:
                itemList = BookItem.listFilteredByPurchase(_contextWeakReference.get(), bookListRequest);
                break;
            case 3:
                // Only sort type 3 sets a sort direction on the request; the other queries get
                // none from this method.
                bookListRequest.sortOrder = filterCondition.isAsc() ? "ASC " : "DESC ";
                itemList = BookItem.listFilteredBySeriesKana(_contextWeakReference.get(), bookListRequest);
                break;
            case 4:

                Context context = _contextWeakReference.get();

                itemList = new ArrayList<>();
                SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);

                // The current date is set only for the sort type 4 query, just before queryBooks3
                // runs.
                bookListRequest.currentDate = KindedJsonParser.currentDateString();

                SQLiteDatabase db = null;
                try {
                    db = helper.getReadableDatabase();
                    BookContentDao dao = new BookContentDao(db);

                    ArrayList<BookArgs> bookArgsList = dao.queryBooks3(bookListRequest);

                    // Each BookArgs row becomes one BookItem, in the order the DAO returned them.
                    for (BookArgs book : bookArgsList) {
                        BookItem item = new BookItem(book);
                        itemList.add(item);
                    }


                } catch (DataAccessException ex) {

                }

                break;
        }


        MyList myList = null;
        // myList stays null unless the shelf is a my list, the record is found, and its deleteFlag
        // is 0; any Throwable during the lookup also leaves it null.
        if (filterCondition.getShelfType() == ShelfType.MYLIST) {
            Context context = _contextWeakReference.get();

            String mylistKey = filterCondition.getMylistKey();
            String userId = settings.userId;

            SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
            SQLiteDatabase db = null;
            try {
                db = helper.getReadableDatabase();
                TableAccessor accessor = new TableAccessor(db, 2);
                MyListInfo listInfo = accessor.findMyList(mylistKey, userId);
                if (listInfo != null && listInfo.deleteFlag == 0) {
                    myList = new MyList(listInfo);
                }
            } catch (Throwable e) {
            }
        }

        // Stays empty when continuations are not summarized, so every lookup below returns a null
        // status; isSeriesSummary then rests on the book count alone, and no continuations mark is
        // shown.
        HashMap<String, SeriesStatusRepository> statusHashMap = new HashMap<>();

        boolean summarizeContinuations = isSummarizeContinuations(filterCondition);
        if (summarizeContinuations) {
            Context context = _contextWeakReference.get();
            String userId = settings.userId;

            statusHashMap = new HashMap<>();
            SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);

            SQLiteDatabase db = null;
            try {
                db = helper.getReadableDatabase();
                ReadingStateTable accessor = new ReadingStateTable(db, 2);
                ArrayList<SeriesRecord> statusList = accessor.listByUser(userId);
                // Records are keyed by seriesId; if two records share an id, the later one
                // replaces the earlier.
                for (SeriesRecord record : statusList) {
                    String key = record.seriesId;
                    SeriesStatusRepository status = new SeriesStatusRepository();
                    status.seriesRecord = record;
                    statusHashMap.put(key, status);
                }
            } catch (Exception ex) {

            }
        }

        // Auto-unboxed from the Integer in params[1]; a null there throws.
        int order = (int) params[1];

        ArrayList<LibraryItem> list = new ArrayList<>();
        for (BookItem bookItem : itemList) {

            LibraryItem libraryItem = new LibraryItem();
            libraryItem.setBook(bookItem);

            // Sort type 4 items are never shown as series summaries and never get a continuations
            // mark, matching isSummarizeContinuations, which is false for that sort type.
            if (filterCondition.getSortType() == 4) {
                libraryItem.setSeriesSummary(false);
                libraryItem.setShowContinuationsMark(false);

            } else {
                SeriesStatusRepository status = statusHashMap.get(bookItem.getSeriesId());
                boolean isSeriesSummary = isSeriesSummary(bookItem, status, summarizeContinuations);

                libraryItem.setSeriesSummary(isSeriesSummary);
                libraryItem.setShowContinuationsMark(shouldShowContinuationsMark(summarizeContinuations, isSeriesSummary, status));
            }
            libraryItem.setDownloadProgress(bookItem.getVolumeNumber());
            libraryItem.setSortType(filterCondition.getSortType());
            // Post-increment gives consecutive orders from the start value. For example, a start
            // of 10 with three books gives 10, 11 and 12.
            libraryItem.setSortOrder(order++);
            list.add(libraryItem);

            // Cancellation is checked after each item is added, so a cancelled task returns the
            // items built so far, with the same page number.
            if (isCancelled()) {
                return new LibrarySummaryUpdateResult(list, myList, filterCondition.getCurrentPage());
            }
        }

        return new LibrarySummaryUpdateResult(list, myList, filterCondition.getCurrentPage());
    }

    /**
     * All six conditions must hold. The shelf is LIBRARY or GENRE, the list is the cloud list, and
     * both series-continuation and summary settings equal 2. The sort type is not 4, and neither a
     * series key nor an author key is set. A blank series and author key with sort type 1 passes;
     * adding any author key makes it false.
     */
    public boolean isSummarizeContinuations(FilterCondition filterCondition)
    {
        boolean isLibraryShelf = (filterCondition.getShelfType() == ShelfType.LIBRARY || filterCondition.getShelfType() == ShelfType.GENRE);
        boolean isOnlineList = filterCondition.isCloud();
        AppSettings settings = AppSettings.load(_contextWeakReference.get());
        boolean isContinuationGroupingMode = (settings.seriesContinuationsSetting == 2);
        boolean isSummaryGroupingMode = (settings.summarySetting == 2);
        boolean isSearchResultView = (filterCondition.getSortType() != 4);
        boolean isParticularSeriesView = !StringUtils.isBlank(filterCondition.getSeriesKey()) || !StringUtils.isBlank(filterCondition.getAuthorKey());

        return  isLibraryShelf && isOnlineList && isContinuationGroupingMode && isSummaryGroupingMode && isSearchResultView && !isParticularSeriesView;
    }

    /**
     * Returns true only when summarizing is on, a status exists for the series, the item is a
     * series summary, and the series record's new-arrivals mark flag is non-zero; any of these
     * failing gives false.
     */
    private boolean shouldShowContinuationsMark(boolean isSummarizeContinuations, boolean isSeriesSummary, SeriesStatusRepository status)
    {
        if (!isSummarizeContinuations) {
            return false;
        }

        if (null == status) {
            return false;
        }

        if (!isSeriesSummary) {
            return false;
        } else {
            if (status.seriesRecord.seriesNewArrivalsMarkFlag == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * An item whose series count is above 1 is always a summary. A single item counts only when
     * summarizing and its status has a non-zero highest volume index. A "雑誌" genre item then
     * qualifies only if nothing from that volume on is purchased. Any other item qualifies if its
     * series has several contents.
     */
    private boolean isSeriesSummary(BookItem item, SeriesStatusRepository status, boolean isSummarizeContinuations)
    {
        // Starts as true, so any item whose count exceeds 1 is returned as a summary without
        // touching the status or the database.
        boolean isSeriesSummary = true;
        // A count of 0 falls into this branch as well as 1.
        if (item.book.count <= 1) {
            isSeriesSummary = false;

            if (isSummarizeContinuations && null != status && 0 != status.seriesRecord.maxIndexOfSeries) {
                if (StringUtils.equalsIgnoreCaseNonBlank(item.book.content.category, "雑誌")) {
                    isSeriesSummary = true;

                    // Opens its own readable database for each such item, so every magazine-genre
                    // book in the list costs one extra query.
                    Context context = _contextWeakReference.get();
                    int maxIndex = status.seriesRecord.maxIndexOfSeries;
                    SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
                    SQLiteDatabase db = null;
                    try {
                        db = helper.getReadableDatabase();
                        TableAccessor accessor = new TableAccessor(db, 0);
                        boolean hasPurchasedInSeries = accessor.hasPurchasedInSeries(maxIndex, item.book.content.userId, item.getSeriesId());
                        if (hasPurchasedInSeries) {
                            isSeriesSummary = false;
                        }
                    } catch (Throwable e) {
                    }
                } else if (status.seriesRecord.hasMultiContents != 0) {
                    isSeriesSummary = true;
                }
            }

        }

        return isSeriesSummary;
    }

    /**
     * Forwards the three result parts unchanged to the listener; a partial list from cancellation
     * is passed on the same way.
     */
    @Override
    public void onPostExecute(LibrarySummaryUpdateResult result)
    {
        if (_listener != null) {
            _listener.onCompleteLibrarySummaryUpdate(result.getItemList(), result.getMyList(), result.getPage());
        }
    }

    /**
     * Immutable holder for one page's output, with the item list, the my list (possibly null), and
     * the page number taken from the filter's current page.
     */
    public static class LibrarySummaryUpdateResult
    {
        /**
         * The initializer is replaced by the constructor argument, so a null list passed in is
         * returned as null by getItemList.
         */
        private ArrayList<LibraryItem> _itemList = new ArrayList<>();
        private MyList _myList;
        private int _page;

        public LibrarySummaryUpdateResult(ArrayList<LibraryItem> itemList, MyList myList, int page)
        {
            this._itemList = itemList;
            this._myList = myList;
            this._page = page;
        }

        public ArrayList<LibraryItem> getItemList()
        {
            return _itemList;
        }

        public MyList getMyList()
        {
            return _myList;
        }

        public int getPage()
        {
            return _page;
        }

    }

}
