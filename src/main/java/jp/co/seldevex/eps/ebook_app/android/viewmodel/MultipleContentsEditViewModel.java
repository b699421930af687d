/*
 * Loads a user's library as a list of LibraryItem rows and deletes books from the device. The
 * database work runs on an io thread, and results are published on the main thread through two
 * PublishSubjects. onCreate must run first, since every query and deletion reads the stored
 * Context. getMultipleContentsList turns a FilterCondition and search text into a BookListRequest,
 * picks a query by sort type and numbers each row. deleteBookDevice hands the chosen books to the
 * delete controller and reports a status code with the deleted books; only the listing stream
 * keeps a Disposable, so only it can be cancelled.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import android.content.Context;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;

import unnamed.DataAccessException;
import unnamed.BookItem;
import unnamed.BookListRequest;
import unnamed.ContentDeleteController;
import unnamed.AppSettings;
import kotlin.Pair;
import unnamed.ContentDeleteDialogHandler;

public final class MultipleContentsEditViewModel {

    private Disposable getMultipleContentsDisposable;

    private final PublishSubject<Pair<ArrayList<LibraryItem>, Integer>> getMultipleContentsListSubject
            = PublishSubject.create();

    private final PublishSubject<Pair<Integer, ArrayList<BookItem>>> getDeleteBookResultSubject
            = PublishSubject.create();

    /**
     * Exposed only through getUPPER_LIMIT; the requests built here use their own limit of 500.
     */
    private final int UPPER_LIMIT = 100;

    /**
     * Running counter for sort positions; each getMultipleContentsList call resets it, and it
     * advances once per row on the io thread.
     */
    private int _sortOrder;

    private final ContentDeleteController _contentDeleteController = new ContentDeleteController();

    private Context _context;

    private BookListRequest createFilterCondition(FilterCondition filterCondition, String kana) {
        final AppSettings appSettings = AppSettings.getInstance(_context);
        final BookListRequest req = new BookListRequest();

        // Each request asks for up to 500 rows of the filter's current page. The filter fields and
        // the search text (kana) narrow the list.
        req.limit = 500;
        // The page number goes into offset as is, not multiplied by the limit.
        req.offset = filterCondition.getCurrentPage();
        req.userId = appSettings.userId;
        req.seriesKey = filterCondition.getSeriesKey();
        req.authorKey = filterCondition.getAuthorKey();
        req.searchString = kana;
        req.genre = filterCondition.getGenre();
        req.readingProgressState = filterCondition.getReadingProgressState();
        req.cloud = filterCondition.isCloud();
        req.summary = filterCondition.isSummary();
        req.onlyPurchased = filterCondition.isOnlyPurchased();

        return req;
    }

    private ArrayList<BookItem> getItemListBySortType(FilterCondition filterCondition, BookListRequest req) {
        // Sort type 1 and any unknown value both use the plain filtered query. Only type 3 sets
        // sortOrder, to "ASC " or "DESC " with a trailing space; the other types leave it at the
        // request's default.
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

    /**
     * Disposing stops delivery, so after a cancel neither onComplete nor onError reaches the
     * observer and no list is published for that call.
     */
    public void cancelGetMultipleContentsContinuationList() {
        if (getMultipleContentsDisposable != null && !getMultipleContentsDisposable.isDisposed()) {
            getMultipleContentsDisposable.dispose();
        }
    }

    public void deleteBookDevice(ArrayList<BookItem> deleteTarget, ContentDeleteDialogHandler dialogHandler) {
        // The emitter sends at most one result. An interruption sends nothing and completes. A
        // DataAccessException goes to onError, after which RxJava ignores the onComplete from
        // finally because the stream has already ended.
        Observable<Pair<Integer, ArrayList<BookItem>>> deleteBook = Observable.create((ObservableOnSubscribe<Pair<Integer, ArrayList<BookItem>>>) emitter -> {
            try {
                final ContentDeleteController.DeleteResult result = _contentDeleteController.deleteContents(_context, deleteTarget, ContentDeleteController.DeleteTarget.DEVICE, dialogHandler);
                emitter.onNext(new Pair<>(result.status, result.deleteBookList));
            } catch (InterruptedException e) {
                // an interrupted deletion only completes the stream
            } catch (DataAccessException e) {
                emitter.onError(e);
            } finally {
                emitter.onComplete();
            }
        });

        // The subscription's Disposable is not kept, so cancelGetMultipleContentsContinuationList
        // does not stop a deletion.
        deleteBook.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Pair<Integer, ArrayList<BookItem>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Pair<Integer, ArrayList<BookItem>> t) {
                getDeleteBookResultSubject.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                // A data-access failure is reported on the same subject as a success, as a pair of
                // the error code and an empty list, so subscribers read the outcome from the first
                // value. Other errors publish nothing.
                if (e instanceof DataAccessException) {
                    getDeleteBookResultSubject.onNext(new Pair<>(((DataAccessException) e).errorCode, new ArrayList<>()));
                }
                ContentDeleteController.release();
            }

            @Override
            public void onComplete() {
                // release() is called statically on ContentDeleteController, not on the
                // _contentDeleteController field. onError also calls it.
                ContentDeleteController.release();
            }
        });
    }

    public PublishSubject<Pair<Integer, ArrayList<BookItem>>> getGetDeleteBookResultSubject() {
        return getDeleteBookResultSubject;
    }

    public PublishSubject<Pair<ArrayList<LibraryItem>, Integer>> getGetMultipleContentsListSubject() {
        return getMultipleContentsListSubject;
    }

    public void getMultipleContentsList(FilterCondition filterCondition, int sortOrderStartingNumber, String kana) {
        final ArrayList<LibraryItem> items = new ArrayList<>();
        // Example: a start of 10 and three matching books give rows numbered 10, 11 and 12,
        // leaving the counter at 13.
        _sortOrder = sortOrderStartingNumber;

        // The stream carries no values; it only fills items and then completes or fails.
        Observable<Boolean> observable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                for (BookItem i : getItemListBySortType(filterCondition, createFilterCondition(filterCondition, kana))) {
                    final LibraryItem libraryItem = new LibraryItem();
                    libraryItem.setBook(i);
                    libraryItem.setSortType(filterCondition.getSortType());
                    libraryItem.setSortOrder(_sortOrder++);
                    items.add(libraryItem);
                }
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onNext(Boolean t) {}

            @Override
            public void onSubscribe(Disposable disposable) {
                getMultipleContentsDisposable = disposable;
            }

            @Override
            public void onError(Throwable e) {
                // On failure the rows built before the error are still published, paired with the
                // current page, so a subscriber gets the same shape as on success and cannot tell
                // the two apart.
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

    public final int getUPPER_LIMIT() {
        return UPPER_LIMIT;
    }

    public void onCreate(Context context) {
        _context = context;
    }
}
