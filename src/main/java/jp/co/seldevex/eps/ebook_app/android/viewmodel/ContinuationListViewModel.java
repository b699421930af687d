/*
 * Backs the continuation list screen. It loads rows from local storage and a server sync on
 * background threads, turns the visible rows into bound list items on the main thread, and reports
 * results through data-binding flags and publish subjects that the view subscribes to. onCreate
 * must run before any loader, because it stores the context and application that every loader
 * reads, starts the first load and forwards the sync manager's download progress. Deletes and
 * new-arrival flag clearing run as Completables on new threads. The two sync loads keep their own
 * disposables so that cancelGetContinuationList can stop them, while viewModelDispose ends only
 * what the composite holds.
 */
package jp.co.seldevex.eps.ebook_app.android.viewmodel;

import io.reactivex.Scheduler;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.listener.ButtonClickListener;
import jp.co.seldevex.eps.ebook_app.android.listener.ClickListener;

import unnamed.AppSettings;
import unnamed.BookDatabaseHelper;
import unnamed.ContinuationContentsRow;
import unnamed.ContinuationListSync;
import unnamed.DataAccessException;
import unnamed.DatabaseUtils;
import unnamed.DeleteContinuationRequest;
import kotlin.Pair;
import unnamed.ReadingStateTable;
import unnamed.ViewerBridge;

public final class ContinuationListViewModel implements ClickListener<ContinuationList>, ButtonClickListener<String> {
    /**
     * Both stay null until onCreate, and each loader and the delete task dereferences them, so
     * those calls depend on onCreate having run first.
     */
    private Context _context;
    private EBookShelfApplication _app;

    // region Observable
    private final ObservableBoolean isShowContinuationEmptyState = new ObservableBoolean(false);
    private final ObservableBoolean isShowProgressSpinner = new ObservableBoolean(false);
    // endregion

    // region Subject
    private final ObservableArrayList<ContinuationList> bindContinuationList = new ObservableArrayList<>();
    /**
     * Carries the DataAccessException error code from a failed load so the view can show it on the
     * sync bar.
     */
    private final PublishSubject<Integer> showErrorOnSyncBarSubject = PublishSubject.create();
    private final PublishSubject<ContinuationList> clickItemSubject = PublishSubject.create();
    private final PublishSubject<String> clickButtonSubject = PublishSubject.create();
    /**
     * deleteContinuationList emits the captured item positions here on success, and on failure
     * sends them to the cancel subject below, paired with the error code, so the view knows which
     * rows to restore.
     */
    private final PublishSubject<Collection<Integer>> swipeDeleteCompleteSubject = PublishSubject.create();
    private final PublishSubject<Pair<Integer, Collection<Integer>>> swipeDeleteCancelSubject = PublishSubject.create();
    private final PublishSubject<Double> downloadProgressOnSyncBarSubject = PublishSubject.create();

    /**
     * Emits true when a load completes while the bound list holds at least one item.
     */
    private final PublishSubject<Boolean> isSendEventTrackerForUsage = PublishSubject.create();
    // endregion

    // region field
    private final ContinuationListSync manager = new ContinuationListSync();
    /**
     * Holds only the progress forwarding subscription; once disposed, a CompositeDisposable
     * disposes anything added to it afterwards.
     */
    private CompositeDisposable _compositeDisposable = new CompositeDisposable();
    /**
     * Assigned in the matching observer's onSubscribe and read by cancelGetContinuationList.
     */
    private Disposable getAllContinuationListDisposable;
    private Disposable getContinuationListDisposable;
    // endregion

    // region ClickListener
    @Override
    public void onClick(ContinuationList item) {
        // Null items are dropped, because RxJava 2 subjects reject null values in onNext.
        if(item != null) {
            clickItemSubject.onNext(item);
        }
    }
    // endregion

    // region ButtonClickListener
    @Override
    public void onClickButton(String t) {
        clickButtonSubject.onNext(t);
    }
    // endregion

    // region Observable
    public final ObservableBoolean isShowContinuationEmptyState() {
        return this.isShowContinuationEmptyState;
    }

    public final ObservableBoolean isShowProgressSpinner() {
        return this.isShowProgressSpinner;
    }
    // endregion

    // region ObservableArrayList
    public final ObservableArrayList<ContinuationList> getBindContinuationList() {
        return this.bindContinuationList;
    }
    // endregion

    // region PublishSubject
    public final PublishSubject<String> getClickButtonSubject() {
        return this.clickButtonSubject;
    }

    public final PublishSubject<ContinuationList> getClickItemSubject() {
        return this.clickItemSubject;
    }

    public final PublishSubject<Integer> getShowErrorOnSyncBarSubject() {
        return this.showErrorOnSyncBarSubject;
    }

    public final PublishSubject<Collection<Integer>> getSwipeDeleteCompleteSubject() {
        return this.swipeDeleteCompleteSubject;
    }

    public final PublishSubject<Pair<Integer, Collection<Integer>>> getSwipeDeleteCancelSubject() {
        return this.swipeDeleteCancelSubject;
    }

    public final PublishSubject<Double> getDownloadProgressOnSyncBarSubject() {
        return this.downloadProgressOnSyncBarSubject;
    }

    public final PublishSubject<Boolean> isSendEventTrackerForUsage() {
        return this.isSendEventTrackerForUsage;
    }
    // endregion

    public final void onCreate(Context context, EBookShelfApplication app) {
        _context = context;
        _app = app;

        // The load starts before the progress subscription below, and a PublishSubject does not
        // replay, so only progress emitted after that subscribe reaches the sync bar subject.
        getContinuationList();
        PublishSubject<Double> progressSubject = manager.progressSubject;
        Consumer<Double> progressConsumer = d -> {
            if (d != null) {
                this.getDownloadProgressOnSyncBarSubject().onNext(d);
            }
        };
        Disposable progressObserver = progressSubject.subscribe(progressConsumer);
        _compositeDisposable.add(progressObserver);
    }

    public final void viewModelDispose() {
        // The sync load disposables are not in this composite, so stopping those loads needs
        // cancelGetContinuationList.
        this._compositeDisposable.dispose();
    }

    public final void cancelGetContinuationList() {
        // The null and isDisposed checks let this run before any load has started, and let it run
        // repeatedly.
        if (getContinuationListDisposable != null && !getContinuationListDisposable.isDisposed()) {
            getContinuationListDisposable.dispose();
        }
        if (getAllContinuationListDisposable != null && !getAllContinuationListDisposable.isDisposed()) {
            getAllContinuationListDisposable.dispose();
        }
    }

    /**
     * Called with the filtered bound list, so the empty state shows whenever no row passed the
     * filter, even when rows were loaded.
     */
    public final void checkShowEmptyState(final List<ContinuationList> list) {
        if (list.isEmpty()) {
            isShowContinuationEmptyState.set(true);
        } else {
            isShowContinuationEmptyState.set(false);
        }
    }

    public final void deleteContinuationList(final DeleteContinuationRequest deleteSelection) {
        // The positions are captured before the task starts, so both the success path and the
        // failure path report the same set back to the view.
        final var deleteItemPositions = deleteSelection.seriesMap.values();
        final Completable task = Completable.create(callback -> {
            // This runs inside the create callback, so the spinner is set on the new thread when
            // the task is subscribed, not on the calling thread.
            isShowProgressSpinner.set(true);

            try {
                ContinuationListSync.deleteContinuationList(_context, deleteSelection);
                callback.onComplete();
            } catch (DataAccessException exception) {
                callback.onError(exception);
            }
        });
        final Scheduler scheduler = Schedulers.newThread();
        Objects.requireNonNull(scheduler, "scheduler is null");
        task.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        getSwipeDeleteCompleteSubject().onNext(deleteItemPositions);
                        isShowProgressSpinner().set(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error handling, including hiding the spinner, happens only for
                        // DataAccessException.
                        if (e instanceof DataAccessException) {
                            final var errorCode = ((DataAccessException) e).errorCode;
                            ViewerBridge.handleResultCode(errorCode, _context);

                            final var cancelPair = new Pair<>(errorCode, deleteItemPositions);
                            getSwipeDeleteCancelSubject().onNext(cancelPair);
                            isShowProgressSpinner().set(false);
                        }
                    }
                });
    }

    /**
     * Each call clears and rebuilds the bound list, so every emission replaces the previous
     * contents. Only rows with showContentsFlag 1 become items.
     */
    private void setContinuationList(final List<? extends ContinuationContentsRow> list) {
        bindContinuationList.clear();

        for (final var item : list) {
            // Example: rows with flags 1, 0 and 1 produce two items, and the empty state is set to
            // false.
            if (item.showContentsFlag == 1) {
                final var continuationList = new ContinuationList();
                continuationList.setBookId(item.bookId);
                continuationList.setThumbnailPath(item.thumbnailUrl);
                continuationList.setSeriesId(item.seriesId);
                // The series index is stored as text, so an int 3 becomes "3".
                continuationList.setIndexOfSeries(String.valueOf(item.indexOfSeries));
                continuationList.setBookTitle(item.bookTitle);
                continuationList.setDisplayAuthors(item.displayAuthorName);
                continuationList.setSalesStartDate(item.salesStartDate);
                // Only a stored value of exactly 1 marks the item as new; any other value gives
                // false.
                continuationList.setNewArrivalFlag(item.newArrivalFlag == 1);

                bindContinuationList.add(continuationList);
            }
        }

        checkShowEmptyState(bindContinuationList);
    }

    private void getContinuationList() {
        // Emits the stored list first, then the list refreshed from the server
        final var observable = Observable.<List<? extends ContinuationContentsRow>>create(emitter -> {
                    try {
                        // The filter is read separately for each local load, so a change made
                        // during the server fetch applies to the second load.
                        final String continuationListFilterCondition = _app.getContinuationListFilterCondition();
                        final ArrayList<? extends ContinuationContentsRow> storedList = ViewerBridge.loadContinuationList(_context, continuationListFilterCondition);
                        emitter.onNext(storedList);
                        final String refreshedFilterCondition = _app.getContinuationListFilterCondition();
                        // The fetched list is saved locally first and then read back through the
                        // same filtered load, so the second emission has the same shape and filter
                        // as the first.
                        ViewerBridge.saveContinuations(_context, manager.fetchContinuationList(_context, ContinuationListSync.createContinuationRequest(_context, false)));
                        emitter.onNext(ViewerBridge.loadContinuationList(_context, refreshedFilterCondition));
                    } catch (DataAccessException exception) {
                        emitter.onError(exception);
                    } finally {
                        // Once onError has run, the emitter ignores this call, so the observer's
                        // onComplete runs only on success.
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread(), true, Observable.bufferSize());

        observable.subscribe(new Observer<List<? extends ContinuationContentsRow>>() {
                                 @Override
                                 public void onComplete() {
                                     // The usage event fires only when the final list is not
                                     // empty.
                                     if (getBindContinuationList().size() > 0) {
                                         isSendEventTrackerForUsage().onNext(true);
                                     }
                                 }

                                 @Override
                                 public void onNext(List<? extends ContinuationContentsRow> continuationContentsRows) {
                                     setContinuationList(continuationContentsRows);
                                 }

                                 @Override
                                 public void onSubscribe(Disposable d) {
                                     getContinuationListDisposable = d;
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     if (e instanceof DataAccessException) {
                                         // The result code is handled first, and the same code is
                                         // then emitted for the sync bar.
                                         ViewerBridge.handleResultCode(((DataAccessException) e).errorCode, _context);
                                         getShowErrorOnSyncBarSubject().onNext(((DataAccessException) e).errorCode);
                                     }
                                 }
                             }
        );
    }

    public final void getAllContinuationList() {
        final var observable = Observable.<List<? extends ContinuationContentsRow>>create(emitter -> {
            try {
                // The whole series sync runs in this single call and emits one list, which
                // replaces the bound list.
                final ArrayList<? extends ContinuationContentsRow> serietList = manager.syncSeries(_context, _app.getContinuationListFilterCondition());
                emitter.onNext(serietList);
            } catch (Exception exception) {
                emitter.onError(exception);
            } finally {
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new Observer<List<? extends ContinuationContentsRow>>() {
            // Unlike the other loaders, a successful completion here sends no usage event.
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(List<? extends ContinuationContentsRow> seriesList) {
                setContinuationList(seriesList);
            }

            @Override
            public void onSubscribe(Disposable d) {
                getAllContinuationListDisposable = d;
            }

            @Override
            public void onError(Throwable e) {
                // Only a DataAccessException reaches the view; other caught exceptions end the
                // stream without any visible effect.
                if (e instanceof DataAccessException) {
                    ViewerBridge.handleResultCode(((DataAccessException) e).errorCode, _context);
                    getShowErrorOnSyncBarSubject().onNext(((DataAccessException)e).errorCode);
                }
            }
        });
    }

    /**
     * Reads only local storage, and its disposable is not stored, so cancelGetContinuationList
     * does not stop this load.
     */
    public final void getContinuationListFromDB() {
        final var observable = Observable.<List<? extends ContinuationContentsRow>>create(emitter -> {
                    try {
                        final ArrayList<? extends ContinuationContentsRow> storedList = ViewerBridge.loadContinuationList(_context, _app.getContinuationListFilterCondition());
                        emitter.onNext(storedList);
                    } catch (InterruptedException ignored) {

                    } catch (DataAccessException exception) {
                        // tryOnError returns false instead of passing the error to the global
                        // RxJava handler when the stream is already disposed.
                        emitter.tryOnError(exception);
                    } finally {
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new Observer<List<? extends ContinuationContentsRow>>() {
                                 @Override
                                 public void onComplete() {
                                     if (getBindContinuationList().size() > 0) {
                                         isSendEventTrackerForUsage().onNext(true);
                                     }
                                 }

                                 @Override
                                 public void onNext(List<? extends ContinuationContentsRow> continuationContentsRows) {
                                     setContinuationList(continuationContentsRows);
                                 }

                                 @Override
                                 public void onSubscribe(Disposable d) {
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     // Unlike the sync loaders, this path does not call
                                     // handleResultCode; it only emits the error code.
                                     if (e instanceof DataAccessException) {
                                         getShowErrorOnSyncBarSubject().onNext(((DataAccessException) e).errorCode);
                                     }
                                 }
                             }
        );
    }

    /**
     * Clears the new-arrival flag for the current user in one transaction on a new thread, using
     * the given context rather than the stored one, and ignores the result.
     */
    public final void setNewArrivalFlagAllInvisible(Context context) {
        final Completable task = Completable.create(callback -> {
            try {
                final SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(context);
                // The database reference starts as null so the finally block can still call
                // endTransaction when getWritableDatabase throws; in that case it receives null.
                SQLiteDatabase database = null;
                try {
                    database = helper.getWritableDatabase();
                    DatabaseUtils.beginTransaction(database);
                    final String userId = AppSettings.getInstance(context).userId;
                    new ReadingStateTable(database, 1).clearNewArrivalFlag(userId);
                    // The transaction is marked successful only after the clear returns without
                    // throwing.
                    DatabaseUtils.setTransactionSuccessful(database);
                } finally {
                    DatabaseUtils.endTransaction(database);
                }
                callback.onComplete();
            } catch (Throwable t) {
                callback.onError(t);
            }
        });
        final Scheduler scheduler = Schedulers.newThread();
        Objects.requireNonNull(scheduler, "scheduler is null");
        task.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        //newArrivalFlagクリア要求失敗
                    }
                });
    }
}
