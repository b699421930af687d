package jp.co.seldevex.eps.ebook_app.android.viewmodel;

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
import unnamed.BackgroundSchedulers;
import unnamed.BookDatabaseHelper;
import unnamed.BufferConfig;
import unnamed.CompletableTask;
import unnamed.CompletionObserver;
import unnamed.ConsumerObserver;
import unnamed.ContinuationContentsRow;
import unnamed.ContinuationListSync;
import unnamed.DataAccessException;
import unnamed.DatabaseUtils;
import unnamed.DeleteSelection;
import unnamed.DisposableBag;
import unnamed.DisposableResource;
import unnamed.EventObserver;
import unnamed.EventSubject;
import unnamed.ObservableTask;
import unnamed.ObserveOnOperator;
import kotlin.Pair;
import unnamed.ProgressSubject;
import unnamed.ReadingStateTable;
import unnamed.SchedulerHolder;
import unnamed.SubscribeOnOperator;
import unnamed.ValueConsumer;
import unnamed.ViewerBridge;
import unnamed.WorkScheduler;

/**
 * View model for the continuation list screen. It feeds the bound list and flags, and reports
 * clicks, sync errors, progress and swipe-delete results through event subjects.
 */
public final class ContinuationListViewModel implements ClickListener<ContinuationList>, ButtonClickListener<String> {
    private Context _context;
    private EBookShelfApplication _app;

    // region Observable
    private final ObservableBoolean isShowContinuationEmptyState = new ObservableBoolean(false);
    private final ObservableBoolean isShowProgressSpinner = new ObservableBoolean(false);
    // endregion

    // region Subject
    private final ObservableArrayList<ContinuationList> bindContinuationList = new ObservableArrayList<>();
    private final EventSubject<Integer> showErrorOnSyncBarSubject = new EventSubject<Integer>();
    private final EventSubject<ContinuationList> clickItemSubject = new EventSubject<ContinuationList>();
    private final EventSubject<String> clickButtonSubject = new EventSubject<String>();
    private final EventSubject<Collection<Integer>> swipeDeleteCompleteSubject = new EventSubject<>();
    private final EventSubject<Pair<Integer, Collection<Integer>>> swipeDeleteCancelSubject = new EventSubject<>();
    private final EventSubject<Double> downloadProgressOnSyncBarSubject = new EventSubject<>();

    private final EventSubject<Boolean> isSendEventTrackerForUsage = new EventSubject<>();
    // endregion

    // region field
    private final ContinuationListSync manager = new ContinuationListSync();
    /**
     * Holds only the progress observer added in onCreate. The list loads keep their own handles in
     * the two fields below.
     */
    private DisposableBag _compositeDisposable = new DisposableBag();
    private DisposableResource getAllContinuationListDisposable;
    private DisposableResource getContinuationListDisposable;
    // endregion

    // region ClickListener
    @Override
    public void onClick(ContinuationList item) {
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

    // region EventSubject
    public final EventSubject<String> getClickButtonSubject() {
        return this.clickButtonSubject;
    }

    public final EventSubject<ContinuationList> getClickItemSubject() {
        return this.clickItemSubject;
    }

    public final EventSubject<Integer> getShowErrorOnSyncBarSubject() {
        return this.showErrorOnSyncBarSubject;
    }

    public final EventSubject<Collection<Integer>> getSwipeDeleteCompleteSubject() {
        return this.swipeDeleteCompleteSubject;
    }

    public final EventSubject<Pair<Integer, Collection<Integer>>> getSwipeDeleteCancelSubject() {
        return this.swipeDeleteCancelSubject;
    }

    public final EventSubject<Double> getDownloadProgressOnSyncBarSubject() {
        return this.downloadProgressOnSyncBarSubject;
    }

    public final EventSubject<Boolean> isSendEventTrackerForUsage() {
        return this.isSendEventTrackerForUsage;
    }
    // endregion

    public final void onCreate(Context context, EBookShelfApplication app) {
        _context = context;
        _app = app;

        // Starts the stored-then-refreshed load. Sync progress is then forwarded to the sync bar.
        getContinuationList();
        ProgressSubject progressSubject = manager.progressSubject;
        ValueConsumer<Double> progressConsumer = d -> {
            // Null progress values are dropped and not forwarded.
            if (d != null) {
                this.getDownloadProgressOnSyncBarSubject().onNext(d);
            }
        };
        ConsumerObserver<Double> progressObserver = new ConsumerObserver<>(progressConsumer);
        progressSubject.subscribe(progressObserver);
        // Added to the bag so that viewModelDispose stops forwarding progress.
        _compositeDisposable.add(progressObserver);
    }

    /**
     * Disposes only what the bag holds. List loads are stopped through cancelGetContinuationList.
     * The subscriptions from deleteContinuationList and setNewArrivalFlagAllInvisible are not held
     * here.
     */
    public final void viewModelDispose() {
        this._compositeDisposable.dispose();
    }

    /**
     * Can be called before any load has started, or more than once. Null and already-disposed
     * handles are skipped.
     */
    public final void cancelGetContinuationList() {
        if (getContinuationListDisposable != null && !getContinuationListDisposable.isDisposed()) {
            getContinuationListDisposable.dispose();
        }
        if (getAllContinuationListDisposable != null && !getAllContinuationListDisposable.isDisposed()) {
            getAllContinuationListDisposable.dispose();
        }
    }

    /**
     * The list must be non-null. An empty list shows the empty state, and any other list hides it.
     */
    public final void checkShowEmptyState(final List<ContinuationList> list) {
        if (list.isEmpty()) {
            isShowContinuationEmptyState.set(true);
        } else {
            isShowContinuationEmptyState.set(false);
        }
    }

    public final void deleteContinuationList(final DeleteSelection deleteSelection) {
        // The positions are captured before the work starts, so the complete and cancel events
        // both report the same positions.
        final var deleteItemPositions = deleteSelection.itemPositions.values();
        final CompletableTask task = new CompletableTask(callback -> {
            // This runs when the task body starts on the background thread. The spinner is cleared
            // in both the complete and the DataAccessException paths.
            isShowProgressSpinner.set(true);

            try {
                ContinuationListSync.deleteContinuationList(_context, deleteSelection);
                ((CompletableTask.Emitter) callback).onComplete();
            } catch (DataAccessException exception) {
                ((CompletableTask.Emitter) callback).onError(exception);
            }
        });
        final WorkScheduler scheduler = BackgroundSchedulers.newThread;
        Objects.requireNonNull(scheduler, "scheduler is null");
        // The delete runs on a new thread, and its result is delivered on the scheduler from
        // SchedulerHolder.
        new ObserveOnOperator(new SubscribeOnOperator(task, scheduler), SchedulerHolder.getScheduler())
                .subscribe(new CompletionObserver() {
                    @Override
                    public void onComplete() {
                        getSwipeDeleteCompleteSubject().onNext(deleteItemPositions);
                        isShowProgressSpinner().set(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only DataAccessException is handled here. The cancel event pairs its
                        // error code with the positions captured above.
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
     * contents. Only rows with rowType 1 become items.
     */
    private void setContinuationList(final List<? extends ContinuationContentsRow> list) {
        bindContinuationList.clear();

        for (final var item : list) {
            if (item.rowType == 1) {
                final var continuationList = new ContinuationList();
                continuationList.setBookId(item.bookId);
                continuationList.setThumbnailPath(item.thumbnailPath);
                continuationList.setSeriesId(item.seriesId);
                // The numeric index is stored as text. For example, 3 becomes "3".
                continuationList.setIndexOfSeries(String.valueOf(item.indexOfSeries));
                continuationList.setBookTitle(item.bookTitle);
                continuationList.setDisplayAuthors(item.displayAuthors);
                continuationList.setSalesStartDate(item.salesStartDate);
                // Only a value of 1 counts as new; every other value maps to false.
                continuationList.setNewArrivalFlag(item.newArrivalFlag == 1);

                bindContinuationList.add(continuationList);
            }
        }

        // The empty state follows the filtered result, not the raw row count.
        checkShowEmptyState(bindContinuationList);
    }

    private void getContinuationList() {
        // Emits the stored list first, then the list refreshed from the server
        final var observable = new ObservableTask<List<? extends ContinuationContentsRow>>(emitter -> {
                    try {
                        final String continuationListFilterCondition = _app.getContinuationListFilterCondition();
                        final ArrayList<? extends ContinuationContentsRow> storedList = ViewerBridge.loadContinuationList(_context, continuationListFilterCondition);
                        ((ObservableTask.Emitter) emitter).onNext(storedList);
                        // The filter condition is read again, so a change made during the server
                        // fetch applies to the refreshed list.
                        final String refreshedFilterCondition = _app.getContinuationListFilterCondition();
                        ViewerBridge.saveContinuationList(_context, manager.buildRows(_context, ContinuationListSync.fetchContinuationList(_context, false)));
                        ((ObservableTask.Emitter) emitter).onNext(ViewerBridge.loadContinuationList(_context, refreshedFilterCondition));
                    } catch (DataAccessException exception) {
                        ((ObservableTask.Emitter) emitter).onError(exception);
                    } finally {
                        ((ObservableTask.Emitter) emitter).onComplete();
                    }
                })
                .subscribeOn(BackgroundSchedulers.newThread)
                .observeOn(SchedulerHolder.getScheduler(), true, BufferConfig.bufferSize);

        observable.subscribe(new EventObserver<List<? extends ContinuationContentsRow>>() {
                                 @Override
                                 public void onComplete() {
                                     // onComplete runs from the finally block even after an error.
                                     // The tracker event fires only if at least one item is bound
                                     // at that point.
                                     if (getBindContinuationList().size() > 0) {
                                         isSendEventTrackerForUsage().onNext(true);
                                     }
                                 }

                                 @Override
                                 public void onNext(List<? extends ContinuationContentsRow> continuationContentsRows) {
                                     setContinuationList(continuationContentsRows);
                                 }

                                 @Override
                                 public void onSubscribe(DisposableResource d) {
                                     // Kept so that cancelGetContinuationList can dispose this
                                     // load.
                                     getContinuationListDisposable = d;
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     if (e instanceof DataAccessException) {
                                         ViewerBridge.handleResultCode(((DataAccessException) e).errorCode, _context);
                                         getShowErrorOnSyncBarSubject().onNext(((DataAccessException) e).errorCode);
                                     }
                                 }
                             }
        );
    }

    /**
     * Replaces the bound list with the rows from syncSeries. Unlike the other two loads,
     * completion here sends no tracker event.
     */
    public final void getAllContinuationList() {
        final var observable = new ObservableTask<List<? extends ContinuationContentsRow>>(emitter -> {
            try {
                final ArrayList<? extends ContinuationContentsRow> serietList = manager.syncSeries(_context, _app.getContinuationListFilterCondition());
                ((ObservableTask.Emitter) emitter).onNext(serietList);
            } catch (DataAccessException exception) {
                ((ObservableTask.Emitter) emitter).onError(exception);
            } finally {
                ((ObservableTask.Emitter) emitter).onComplete();
            }
        })
                .subscribeOn(BackgroundSchedulers.newThread)
                .observeOn(SchedulerHolder.getScheduler());

        observable.subscribe(new EventObserver<List<? extends ContinuationContentsRow>>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(List<? extends ContinuationContentsRow> seriesList) {
                setContinuationList(seriesList);
            }

            @Override
            public void onSubscribe(DisposableResource d) {
                // Kept so that cancelGetContinuationList can dispose this load.
                getAllContinuationListDisposable = d;
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof DataAccessException) {
                    ViewerBridge.handleResultCode(((DataAccessException) e).errorCode, _context);
                    getShowErrorOnSyncBarSubject().onNext(((DataAccessException)e).errorCode);
                }
            }
        });
    }

    /**
     * Reads only the local store and does not contact the server. An InterruptedException leaves
     * the bound list as it is. This subscription is not kept, so cancelGetContinuationList does
     * not affect it.
     */
    public final void getContinuationListFromDB() {
        final var observable = new ObservableTask<List<? extends ContinuationContentsRow>>(emitter -> {
                    try {
                        final ArrayList<? extends ContinuationContentsRow> storedList = ViewerBridge.loadContinuationList(_context, _app.getContinuationListFilterCondition());
                        ((ObservableTask.Emitter) emitter).onNext(storedList);
                    } catch (InterruptedException ignored) {

                    } catch (DataAccessException exception) {
                        ((ObservableTask.Emitter) emitter).tryOnError(exception);
                    } finally {
                        ((ObservableTask.Emitter) emitter).onComplete();
                    }
                })
                .subscribeOn(BackgroundSchedulers.newThread)
                .observeOn(SchedulerHolder.getScheduler());

        observable.subscribe(new EventObserver<List<? extends ContinuationContentsRow>>() {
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
                                 public void onSubscribe(DisposableResource d) {
                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     if (e instanceof DataAccessException) {
                                         // Unlike the other loads, this path does not call
                                         // handleResultCode and only reports the code to the sync
                                         // bar.
                                         getShowErrorOnSyncBarSubject().onNext(((DataAccessException) e).errorCode);
                                     }
                                 }
                             }
        );
    }

    /**
     * Clears the new-arrival flag for the current user inside one transaction. The bound items are
     * not updated here, and failures are ignored.
     */
    public final void setNewArrivalFlagAllInvisible(Context context) {
        final CompletableTask task = new CompletableTask(callback -> {
            try {
                final SQLiteOpenHelper helper = BookDatabaseHelper.getHelper(context);
                SQLiteDatabase database = null;
                try {
                    database = helper.getWritableDatabase();
                    DatabaseUtils.beginTransaction(database);
                    final String userId = AppSettings.getInstance(context).userId;
                    new ReadingStateTable(database, 1).clearNewArrivalFlag(userId);
                    DatabaseUtils.setTransactionSuccessful(database);
                } finally {
                    // Runs even if getWritableDatabase throws, in which case database is still
                    // null.
                    DatabaseUtils.endTransaction(database);
                }
                ((CompletableTask.Emitter) callback).onComplete();
            } catch (DataAccessException e) {
                ((CompletableTask.Emitter) callback).onError(e);
            } catch (Throwable t) {
                ((CompletableTask.Emitter) callback).onError(t);
            }
        });
        final WorkScheduler scheduler = BackgroundSchedulers.newThread;
        Objects.requireNonNull(scheduler, "scheduler is null");
        // The clear runs on a new thread, and its result is delivered on the scheduler from
        // SchedulerHolder.
        new ObserveOnOperator(new SubscribeOnOperator(task, scheduler), SchedulerHolder.getScheduler())
                .subscribe(new CompletionObserver() {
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
