package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import android.content.Context;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

import unnamed.gr0;
import unnamed.DataAccessException;
import unnamed.o2;
import unnamed.BookItem;
import unnamed.pm0;
import unnamed.qr;
import unnamed.BookListRequest;
import unnamed.ContentDeleteController;
import unnamed.AppSettings;
import unnamed.uh0;
import kotlin.Pair;
import unnamed.ContentDeleteDialogHandler;
import unnamed.xh0;
import unnamed.zh0;

/**
 * Loads one library page for multi-item editing and deletes chosen books from the device. Results
 * go out through the two subjects. onCreate must set the context before either runs, because both
 * paths read _context.
 */
public final class MultipleContentsEditViewModel {

    private qr getMultipleContentsDisposable;

    private final pm0<Pair<ArrayList<LibraryItem>, Integer>> getMultipleContentsListSubject
            = new pm0<>();

    private final pm0<Pair<Integer, ArrayList<BookItem>>> getDeleteBookResultSubject
            = new pm0<>();

    private final int UPPER_LIMIT = 100;

    private int _sortOrder;

    private final ContentDeleteController _contentDeleteController = new ContentDeleteController();

    private Context _context;

    private BookListRequest createFilterCondition(FilterCondition filterCondition, String kana) {
        final AppSettings appSettings = AppSettings.getInstance(_context);
        final BookListRequest req = new BookListRequest();

        // Each request asks for up to 500 rows of the filter's current page. Keyword is always
        // empty, so only the filter fields and kana narrow the list.
        req.limit = 500;
        req.page = filterCondition.getCurrentPage();
        req.userId = appSettings.userId;
        req.seriesKey = filterCondition.getSeriesKey();
        req.authorKey = filterCondition.getAuthorKey();
        req.keyword = "";
        req.kana = kana;
        req.genre = filterCondition.getGenre();
        req.readingState = filterCondition.getReadingProgressState();
        req.cloud = filterCondition.isCloud();
        req.summary = filterCondition.isSummary();
        req.onlyPurchased = filterCondition.isOnlyPurchased();

        return req;
    }

    private ArrayList<BookItem> getItemListBySortType(FilterCondition filterCondition, BookListRequest req) {
        // Only sort type 3 sets sortOrder. Type 1 and any unknown value use the same listing.
        switch (filterCondition.getSortType()) {
            case 1:
                return BookItem.listFiltered(_context, req);
            case 2:
                return BookItem.listFilteredByPurchase(_context, req);
            case 3:
                String listOrder = filterCondition.isAsc() ? "ASC " : "DESC ";
                req.sortOrder = listOrder;
                return BookItem.listFilteredBySeriesKana(_context, req);
            default:
                return BookItem.listFiltered(_context, req);
        }
    }

    public void cancelGetMultipleContentsContinuationList() {
        // Does nothing if no load has subscribed yet or the load was already disposed.
        if (getMultipleContentsDisposable != null && !getMultipleContentsDisposable.isDisposed()) {
            getMultipleContentsDisposable.dispose();
        }
    }

    public void deleteBookDevice(ArrayList<BookItem> deleteTarget, ContentDeleteDialogHandler dialogHandler) {
        uh0<Pair<Integer, ArrayList<BookItem>>> deleteBook = new uh0<>((xh0<Pair<Integer, ArrayList<BookItem>>>) emitter -> {
            try {
                // a() runs in finally in every case: after a result, an interruption or a
                // data-access failure. An interruption emits no result.
                final ContentDeleteController.DeleteResult result = _contentDeleteController.deleteContents(_context, deleteTarget, ContentDeleteController.DeleteTarget.DEVICE, dialogHandler);
                ((uh0.a) emitter).e(new Pair<>(result.status, result.deleteBookList));
            } catch (InterruptedException e) {
                // an interrupted deletion only completes the stream
            } catch (DataAccessException e) {
                ((uh0.a) emitter).b(e);
            } finally {
                ((uh0.a) emitter).a();
            }
        });

        // The subscription handle is not stored, so cancelGetMultipleContentsContinuationList
        // cannot stop a deletion.
        deleteBook.e(gr0.a_4).a(o2.a()).c(new zh0<Pair<Integer, ArrayList<BookItem>>>() {
            @Override
            public void onSubscribe(qr disposable) {
            }

            @Override
            public void onNext(Pair<Integer, ArrayList<BookItem>> t) {
                getDeleteBookResultSubject.onNext(t);
            }

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {
                // release() is called statically on ContentDeleteController, not on the
                // _contentDeleteController field. onError does not call it.
                ContentDeleteController.release();
            }
        });
    }

    public pm0<Pair<Integer, ArrayList<BookItem>>> getGetDeleteBookResultSubject() {
        return getDeleteBookResultSubject;
    }

    public pm0<Pair<ArrayList<LibraryItem>, Integer>> getGetMultipleContentsListSubject() {
        return getMultipleContentsListSubject;
    }

    public void getMultipleContentsList(FilterCondition filterCondition, int sortOrderStartingNumber, String kana) {
        final ArrayList<LibraryItem> items = new ArrayList<>();
        // Sort orders continue from the starting number. Starting at 500 with three books gives
        // 500, 501 and 502.
        _sortOrder = sortOrderStartingNumber;

        uh0<Boolean> observable = new uh0<>((xh0<Boolean>) emitter -> {
            try {
                // Items go into the local list and are not emitted, so onNext never receives a
                // value.
                for (BookItem i : getItemListBySortType(filterCondition, createFilterCondition(filterCondition, kana))) {
                    final LibraryItem libraryItem = new LibraryItem();
                    libraryItem.setBook(i);
                    libraryItem.setSortType(filterCondition.getSortType());
                    libraryItem.setSortOrder(_sortOrder++);
                    items.add(libraryItem);
                }
                ((uh0.a) emitter).a();
            } catch (DataAccessException e) {
                ((uh0.a) emitter).b(e);
            }
        });

        observable.e(gr0.a_4).a(o2.a()).c(new zh0<Boolean>() {
            @Override
            public void onNext(Boolean t) {}

            @Override
            public void onSubscribe(qr disposable) {
                // Kept so that cancelGetMultipleContentsContinuationList can dispose this load.
                getMultipleContentsDisposable = disposable;
            }

            @Override
            public void onError(Throwable e) {
                // On failure, the items built before the error are still published with the
                // current page, in the same shape as a success.
                final Pair<ArrayList<LibraryItem>, Integer> data = new Pair<>(items, filterCondition.getCurrentPage());
                getMultipleContentsListSubject.onNext(data);
            }

            @Override
            public void onComplete() {
                final Pair<ArrayList<LibraryItem>, Integer> data = new Pair<>(items, filterCondition.getCurrentPage());
                getMultipleContentsListSubject.onNext(data);
            }
        });
    }

    /**
     * Fixed at 100, separate from the 500-row page size in createFilterCondition.
     */
    public final int getUPPER_LIMIT() {
        return UPPER_LIMIT;
    }

    public void onCreate(Context context) {
        _context = context;
    }
}
