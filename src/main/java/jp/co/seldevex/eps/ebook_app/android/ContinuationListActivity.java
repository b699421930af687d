/*
 * Drives a screen that lists continuation entries held by ContinuationListViewModel, and wires the
 * view model's PublishSubjects to UI reactions while the screen is created. Sync requests, from
 * the toolbar menu or from the initial load, go through the view model. Its progress, error and
 * cancel signals update a shared SyncBarView, which is then removed after a delay. Swiping a row
 * sends a single-entry delete request, and the view model later reports either the positions to
 * remove or an error code plus the positions to restore. Tapping a row starts a background
 * item-induction task whose result opens ItemInductionActivity under request code 32, and a URL
 * returned from it opens the store.
 */
package jp.co.seldevex.eps.ebook_app.android;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.co.seldevex.eps.ebook_app.android.async.ItemInductionAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.databinding.HActivityContinuationListBinding;
import jp.co.seldevex.eps.ebook_app.android.list.ContinuationListAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.ContinuationListRecyclerView;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.view.SwipeToDeleteCallback;
import jp.co.seldevex.eps.ebook_app.android.view.SyncBarView;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationList;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.ContinuationListViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DeleteContinuationRequest;
import unnamed.DeviceUtils;
import unnamed.DownloadUtil;
import unnamed.DownloadUtil.ToastParam;
import kotlin.Pair;
import unnamed.StringUtils;
import unnamed.UnknownStateException;

/**
 * Implements both listener interfaces so the item-induction task and the sync bar can call back
 * into this activity.
 */
public final class ContinuationListActivity extends BaseActivity
        implements ItemInductionAsyncTask.OnItemInductionListener, SyncBarView.OnSyncBarViewListener {
    /**
     * Built with a null marker through the public Companion constructor.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Collects every subscription made in initializeBinding so onDestroy can dispose of them
     * together.
     */
    private CompositeDisposable _compositeDisposable = new CompositeDisposable();
    /**
     * Created once per instance; this same listener object is handed to the toolbar in
     * initializeToolbar.
     */
    private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = item -> onMenuItemClick(this, item);
    /**
     * Assigned in initializeSyncBar. Every reader checks it for null and, if it is still unset,
     * calls the Kotlin Intrinsics helper, which throws UninitializedPropertyAccessException naming
     * this property.
     */
    private SyncBarView syncBarView;
    /**
     * Owned by this activity: started through viewModel.onCreate at the end of initializeBinding
     * and released in onDestroy.
     */
    private final ContinuationListViewModel viewModel = new ContinuationListViewModel();
    /**
     * Two seconds in milliseconds, the same value the sync-error handler passes as a literal.
     */
    private static final long SYNC_BAR_REMOVE_DELAY_TIME_ERROR = 2000;
    /**
     * Half a second in milliseconds, the same value used after a completed or cancelled sync.
     */
    private static final long SYNC_BAR_REMOVE_DELAY_TIME_SUCCESS = 500;

    /**
     * Public static forwarders like this one take the activity explicitly and delegate to a
     * private implementation, giving lambdas and listeners a single entry point.
     */
    public static void onSortItemSelected(ContinuationListActivity activity, DialogInterface dialog, int which) {
        applySortOrder(activity, dialog, which);
    }

    /**
     * Runs once the delay posted by removeSyncBarWithAnimation has passed.
     */
    public static void removeSyncBarAfterDelay(ContinuationListActivity activity) {
        hideSyncBar(activity);
    }

    public static void onNavigationClick(ContinuationListActivity activity, View view) {
        finishIfNotLaunching(activity, view);
    }

    public static void onSortButtonClick(ContinuationListActivity activity, View view) {
        openSortMenu(activity, view);
    }

    public static boolean onMenuItemClick(ContinuationListActivity activity, MenuItem item) {
        return handleMenuItemClick(activity, item);
    }

    private static final void openSortMenu(ContinuationListActivity activity, View it) {
        activity.showSortMenu();
    }

    private static final void finishIfNotLaunching(ContinuationListActivity activity, View it) {
        // Back navigation is ignored while a viewer launch is in progress, so the screen does not
        // close during that launch.
        if (!activity.isLaunchingViewer()) {
            activity.finish();
        }
    }

    /**
     * Returns true for every item, so all toolbar menu clicks count as handled; only the sync item
     * starts any work.
     */
    private static final boolean handleMenuItemClick(ContinuationListActivity activity, MenuItem item) {
        if (item.getItemId() == R.id.h_action_menu_continuation_list_sync) {
            activity.syncAllContinuationList();
        }
        return true;
    }

    @Override // jp.co.seldevex.eps.ebook_app.android.view.SyncBarView.OnSyncBarViewListener
    public void onSyncCancel() {
        // The base class handles the cancel first. This override then stops the running fetch and
        // re-evaluates the empty state from the rows the adapter still holds.
        super.onSyncCancel();
        this.viewModel.cancelGetContinuationList();
        RecyclerView.Adapter adapter = ((ContinuationListRecyclerView) findViewById(R.id.continuation_list_view)).getAdapter();
        ContinuationListAdapter continuationListAdapter = (ContinuationListAdapter) adapter;
        ContinuationListViewModel continuationListViewModel = this.viewModel;
        ArrayList<ContinuationList> arrayList = continuationListAdapter._continuationList;
        continuationListViewModel.checkShowEmptyState(arrayList);
        SyncBarView syncBarView2 = this.syncBarView;
        if (syncBarView2 != null) {
            syncBarView2.displayMessage(getResources().getString(R.string.h_msg_sync_cancel_continuation_list));
            // Keeps the cancel message visible for 500 ms before the bar is removed.
            removeSyncBarWithAnimation(500);
            return;
        }
        // Reached only when syncBarView is unset; the Intrinsics call throws, so the throw null
        // below never runs.
        Intrinsics.throwUninitializedPropertyAccessException("syncBarView");
        throw null;
    }

    @Override // jp.co.seldevex.eps.ebook_app.android.async.ItemInductionAsyncTask.OnItemInductionListener
    public void onCompleteItemInduction(ItemInductionAsyncTask.ItemInductionData result) {
        // A nonzero result code or a blank HTML body counts as failure. For example, result 0 with
        // html "" still shows the alert instead of opening the menu.
        if (result.getResult() != 0 || StringUtils.isBlank(result.getHtml())) {
            showAlertMessage(getString(R.string.h_msg_continuation_list_fail_item_induction));
        } else {
            showItemInductionMenu(result);
        }
    }

    /**
     * Only result code 1 does anything. A non-blank EXTRA_URL from the returned intent opens the
     * store, while a null intent falls back to an empty string and so does nothing.
     */
    private final void finishItemInduction(int resultCode, Intent data) {
        String storeUrl;
        if (resultCode == 1) {
            if (data != null) {
                storeUrl = data.getStringExtra("EXTRA_URL");
            } else {
                storeUrl = "";
            }
            if (!StringUtils.isBlank(storeUrl)) {
                startActivityStore(storeUrl);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_continuation_list);
        // Registers this screen's number, which later goes out as EXTRA_ACTIVITY on the intents to
        // the series list and item-induction screens.
        setCurrentActivityNumber(38);
        addAllowDownloadTarget(1024);
        // Binding subscribes to the view model's PublishSubjects before it calls
        // viewModel.onCreate at its end. A PublishSubject delivers only values emitted after
        // subscription, so this order keeps the first results from being missed.
        initializeBinding();
        initializeToolbar();
        // The subject handlers read syncBarView when a value arrives and throw if it is still
        // unset, so the bar must be assigned here before any sync error or progress value reaches
        // them.
        initializeSyncBar();
        setInsets(findViewById(R.id.root_continuation_list), findViewById(R.id.continuation_list_status_bar_placeholder));
        // The swipe-to-delete hint is shown only while the application flag is false;
        // showSwipeDeleteDialog sets it to true.
        if (!getApp().isNotifiedDeleteDialogContinuationList()) {
            showSwipeDeleteDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any fetch still running, then disposes of the subscriptions so that none of the
        // initializeBinding handlers runs against this destroyed activity.
        this.viewModel.cancelGetContinuationList();
        this.viewModel.setNewArrivalFlagAllInvisible(this);
        this._compositeDisposable.dispose();
        // Released last, after the activity has stopped listening to the view model's subjects.
        this.viewModel.viewModelDispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenTracker(getString(R.string.h_screen_name_continuation_list));
    }

    private final void showSortMenu() {
        String[] labels = getResources().getStringArray(R.array.h_sort_continuation_list);
        // The stored filter condition is converted to the radio index that starts checked, so the
        // dialog shows the current order.
        int sortSelectedIndex = FilterCondition.getSortReleaseDateItemIndex(getApp().getContinuationListFilterCondition());
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogRadioButtonTheme);
        builder.setTitle(getString(R.string.h_sort_title));
        // Choosing an option both applies it and dismisses the dialog, both inside applySortOrder.
        builder.setSingleChoiceItems(labels, sortSelectedIndex, (dialog, which) -> onSortItemSelected(this, dialog, which));
        AlertDialog sortContinuationListDialog = builder.create();
        // Tapping outside closes the dialog and leaves the order unchanged.
        sortContinuationListDialog.setCanceledOnTouchOutside(true);
        sortContinuationListDialog.show();
    }

    private static final void applySortOrder(ContinuationListActivity activity, DialogInterface dialog, int which) {
        String sortEventTime;
        // Stores the chosen type before reloading, so the saved condition is already current when
        // the list is fetched from the database and when showSortMenu next reads it.
        activity.getApp().setContinuationListFilterCondition(FilterCondition.getSortReleaseDateType(which).toString());
        activity.viewModel.getContinuationListFromDB();
        // Only a type equal to "DESC ", trailing space included, is logged as newest-first; every
        // other choice is logged as oldest-first.
        boolean isDescending = Intrinsics.areEqual(FilterCondition.getSortReleaseDateType(which), "DESC ");
        if (isDescending) {
            sortEventTime = activity.getResources().getString(R.string.h_event_item_id_sort_in_new_order_on_continuation_list);
        } else {
            if (isDescending) {
                throw new UnknownStateException();
            }
            sortEventTime = activity.getResources().getString(R.string.h_event_item_id_sort_by_oldest_on_continuation_list);
        }
        activity.sendEventTracker(activity.getResources().getString(R.string.h_event_content_type_sort_in_continuation_list), sortEventTime);
        // Dismissed explicitly, because picking from a single-choice list does not close an
        // AlertDialog by itself.
        dialog.dismiss();
    }

    private final void initializeSyncBar() {
        // Inflated against the sync bar root for its layout parameters, but not attached to it
        // here.
        View view = getLayoutInflater().inflate(R.layout.h_syncbar, (ViewGroup) findViewById(R.id.h_sync_bar_root), false);
        this.syncBarView = (SyncBarView) view;
        // Hands the bar this activity, which is the class's OnSyncBarViewListener.
        this.syncBarView.initialize(this);
        SyncBarView syncBarView3 = this.syncBarView;
        if (syncBarView3 != null) {
            // The bar opens already showing the syncing message, the same text
            // syncAllContinuationList shows for a manual sync.
            syncBarView3.displayMessage(getResources().getString(R.string.h_msg_sync_continuation_list));
            SyncBarView syncBarView4 = this.syncBarView;
            if (syncBarView4 != null) {
                showSyncBar(syncBarView4);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("syncBarView");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("syncBarView");
            throw null;
        }
    }

    private final void initializeBinding() {
        // Binds the same layout that onCreate set and exposes the view model to it. The list view
        // sends item and button clicks to the view model, and the activity reacts through the
        // click subjects subscribed below.
        HActivityContinuationListBinding binding = (HActivityContinuationListBinding) DataBindingUtil.setContentView(this, R.layout.h_activity_continuation_list);
        binding.setViewModel(this.viewModel);
        binding.continuationListView.setOnItemClickListener(this.viewModel);
        binding.continuationListView.setOnButtonClickListener(this.viewModel);
        PublishSubject showErrorOnSyncBarSubject = this.viewModel.getShowErrorOnSyncBarSubject();
        Consumer onShowError = new Consumer() {
            public final void accept(Integer errorCode) {
                // A null code is ignored. Otherwise DownloadUtil turns the code into a message,
                // with the sync-failure text passed alongside, and the bar shows it.
                if (errorCode != null) {
                    ContinuationListActivity activity = ContinuationListActivity.this;
                    ToastParam errorMessage = DownloadUtil.getErrorMessage(activity, errorCode.intValue(),
                            activity.getResources().getString(R.string.h_msg_fail_sync_continuation_list));
                    SyncBarView view = activity.syncBarView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("syncBarView");
                        throw null;
                    }
                    view.displayMessage((String) errorMessage.message);
                    // Errors stay on screen longer than successes: 2000 ms here, against 500 ms
                    // after a completed or cancelled sync.
                    activity.removeSyncBarWithAnimation(2000L);
                }
            }

            @Override
            public void accept(Object value) {
                // The subject hands values over as Object, so each cast like this one relies on
                // the view model emitting the matching type; any other type throws
                // ClassCastException.
                accept((Integer) value);
            }
        };
        Disposable showErrorObserver = showErrorOnSyncBarSubject.subscribe(onShowError::accept);
        this._compositeDisposable.add(showErrorObserver);
        PublishSubject clickItemSubject = this.viewModel.getClickItemSubject();
        Consumer onClickItem = new Consumer() {
            public final void accept(ContinuationList item) {
                // Tapping a row requests item induction for its book id; the outcome comes back
                // through onCompleteItemInduction.
                if (item != null) {
                    ContinuationListActivity.this.requestItemInduction(item.getBookId());
                }
            }

            @Override
            public void accept(Object value) {
                accept((ContinuationList) value);
            }
        };
        Disposable clickItemObserver = clickItemSubject.subscribe(onClickItem::accept);
        this._compositeDisposable.add(clickItemObserver);
        PublishSubject clickButtonSubject = this.viewModel.getClickButtonSubject();
        Consumer onClickButton = new Consumer() {
            public final void accept(String seriesId) {
                // Opening the series list needs both a network connection and a non-empty series
                // id. If either check fails, an alert is shown instead, so a null id while online
                // also ends in the alert.
                if (DeviceUtils.isNetworkConnected(ContinuationListActivity.this) && seriesId != null && seriesId.length() != 0) {
                    Intent intent = new Intent(ContinuationListActivity.this, NotPurchasedSeriesListActivity.class);
                    // Passes the screen number that onCreate registered.
                    intent.putExtra("EXTRA_ACTIVITY", ContinuationListActivity.this.getCurrentActivityNumber());
                    intent.putExtra("EXTRA_SERIES_ID", seriesId);
                    // An existing instance of the series list is brought forward rather than
                    // stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ContinuationListActivity.this.startActivity(intent);
                    return;
                }
                ContinuationListActivity activity = ContinuationListActivity.this;
                activity.showAlertMessage(activity.getString(R.string.h_msg_continuation_list_fail_not_purchased_series));
            }

            @Override
            public void accept(Object value) {
                accept((String) value);
            }
        };
        Disposable clickButtonObserver = clickButtonSubject.subscribe(onClickButton::accept);
        this._compositeDisposable.add(clickButtonObserver);
        initializeSwipeListener();
        // The adapter is fetched once here and captured by both swipe handlers below, so they act
        // on this instance.
        RecyclerView.Adapter adapter = ((ContinuationListRecyclerView) findViewById(R.id.continuation_list_view)).getAdapter();
        ContinuationListAdapter continuationListAdapter = (ContinuationListAdapter) adapter;
        PublishSubject swipeDeleteCompleteSubject = this.viewModel.getSwipeDeleteCompleteSubject();
        Consumer onSwipeDeleteComplete = new Consumer() {
            public final void accept(Collection<Integer> positions) {
                // Removes each reported position through removeAt, in the order the collection
                // yields them, then re-checks the empty state on what is left. For example,
                // positions [0] on a one-row list remove that row and leave the list empty.
                if (positions != null) {
                    ContinuationListActivity activity = ContinuationListActivity.this;
                    Iterator<Integer> iterator = positions.iterator();
                    while (iterator.hasNext()) {
                        continuationListAdapter.removeAt(((Number) iterator.next()).intValue());
                    }
                    ArrayList<ContinuationList> list = continuationListAdapter._continuationList;
                    activity.viewModel.checkShowEmptyState(list);
                }
            }

            @Override
            public void accept(Object value) {
                accept((Collection<Integer>) value);
            }
        };
        Disposable swipeDeleteCompleteObserver = swipeDeleteCompleteSubject.subscribe(onSwipeDeleteComplete::accept);
        this._compositeDisposable.add(swipeDeleteCompleteObserver);
        PublishSubject swipeDeleteCancelSubject = this.viewModel.getSwipeDeleteCancelSubject();
        Consumer onSwipeDeleteCancel = new Consumer() {
            public final void accept(Pair<Integer, ? extends Collection<Integer>> result) {
                if (result != null) {
                    BaseActivity activity = ContinuationListActivity.this;
                    // The swiped row was never removed from the adapter, so notifying a change
                    // rebinds it and brings it back. The message that getServerErrorMessage builds
                    // from the code in first is then shown.
                    for (Integer position : result.getSecond()) {
                        continuationListAdapter.notifyItemChanged(position.intValue());
                    }
                    activity.showAlertMessage(activity.getServerErrorMessage(result.getFirst().intValue(), null));
                }
            }

            @Override
            public void accept(Object value) {
                accept((Pair<Integer, ? extends Collection<Integer>>) value);
            }
        };
        Disposable swipeDeleteCancelObserver = swipeDeleteCancelSubject.subscribe(onSwipeDeleteCancel::accept);
        this._compositeDisposable.add(swipeDeleteCancelObserver);
        // Only this stream is moved to the main thread with observeOn before it reaches the
        // handler, which updates views.
        Observable<Double> downloadProgressOnSyncBarSubject = this.viewModel.getDownloadProgressOnSyncBarSubject().observeOn(AndroidSchedulers.mainThread());
        Consumer onDownloadProgress = new Consumer() {
            public final void accept(Double progress) {
                if (progress != null) {
                    ContinuationListActivity activity = ContinuationListActivity.this;
                    double doubleValue = progress.doubleValue();
                    SyncBarView view = activity.syncBarView;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("syncBarView");
                        throw null;
                    }
                    // The cast truncates toward zero: 99.9 becomes 99 and leaves the bar open,
                    // while 100.0 or 100.7 becomes 100 and triggers the completion branch below.
                    int percent = (int) doubleValue;
                    view.setProgress(percent);
                    SyncBarView view1 = activity.syncBarView;
                    if (view1 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("syncBarView");
                        throw null;
                    }
                    // The progress indicator is shown whenever a progress value arrives.
                    view1.setProgressVisibility(View.VISIBLE);
                    // Completion is recognised only by a truncated value of exactly 100; the
                    // finished message then stays for 500 ms before removal.
                    if (percent == 100) {
                        SyncBarView view2 = activity.syncBarView;
                        if (view2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("syncBarView");
                            throw null;
                        }
                        view2.displayMessage(activity.getResources().getString(R.string.h_msg_sync_end_continuation_list));
                        activity.removeSyncBarWithAnimation(500L);
                    }
                }
            }

            @Override
            public void accept(Object value) {
                accept((Double) value);
            }
        };
        Disposable downloadProgressObserver = downloadProgressOnSyncBarSubject.subscribe(onDownloadProgress::accept);
        this._compositeDisposable.add(downloadProgressObserver);
        PublishSubject isSendEventTrackerForUsage = this.viewModel.isSendEventTrackerForUsage();
        Consumer onSendEventTracker = new Consumer() {
            public final void accept(Boolean send) {
                // A true value logs one usage event for showing the list; false sends nothing.
                if (send) {
                    ContinuationListActivity activity = ContinuationListActivity.this;
                    activity.sendEventTracker(activity.getString(R.string.h_event_content_type_continuation_list_usage),
                            ContinuationListActivity.this.getString(R.string.h_event_item_id_show_continuation_list));
                }
            }

            @Override
            public void accept(Object value) {
                accept((Boolean) value);
            }
        };
        Disposable sendEventTrackerObserver = isSendEventTrackerForUsage.subscribe(onSendEventTracker::accept);
        this._compositeDisposable.add(sendEventTrackerObserver);
        ContinuationListViewModel continuationListViewModel = this.viewModel;
        EBookShelfApplication app = getApp();
        continuationListViewModel.onCreate(this, app);
    }

    private final void initializeSwipeListener() {
        RecyclerView recyclerView = (ContinuationListRecyclerView) findViewById(R.id.continuation_list_view);
        // The swipe callback asks the view model to delete the swiped entry and logs the deletion.
        // The row stays in the adapter until swipeDeleteCompleteSubject reports its position, or
        // is restored by the cancel handler.
        SwipeToDeleteCallback callback = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                ContinuationListAdapter continuationListAdapter = (ContinuationListAdapter) adapter;
                int adapterPosition = holder.getAdapterPosition();
                // The series id is read from the adapter's backing list at the swiped position,
                // before any removal, so the index and the item still match.
                String seriesId = continuationListAdapter._continuationList.get(holder.getAdapterPosition()).getSeriesId();
                Pair[] pairs = new Pair[1];
                Integer position = adapterPosition;
                pairs[0] = new Pair<>(seriesId, position);
                // Builds a one-entry, insertion-ordered map from series id to position, sized with
                // Kotlin's mapCapacity for one element; DeleteContinuationRequest wraps that map.
                int capacity = MapsKt.mapCapacity(1);
                LinkedHashMap map = new LinkedHashMap<>(capacity);
                Pair pair = pairs[0];
                map.put(pair.getFirst(), pair.getSecond());
                DeleteContinuationRequest request = new DeleteContinuationRequest(map);
                ContinuationListActivity.this.viewModel.deleteContinuationList(request);
                ContinuationListActivity activity = ContinuationListActivity.this;
                activity.sendEventTracker(activity.getResources()
                        .getString(R.string.h_event_content_type_delete_content_from_continuation_list),
                        ContinuationListActivity.this.getResources()
                        .getString(R.string.h_event_item_id_delete_content_from_continuation_list));
            }
        };
        ItemTouchHelper icb = new ItemTouchHelper(callback);
        icb.attachToRecyclerView(recyclerView);
    }

    private final void initializeToolbar() {
        // The toolbar is looked up through the AQuery helper and registered with setToolbar before
        // its title, menu and listeners are set.
        View view = getAQuery().id(R.id.h_toolbar).getView();
        Toolbar toolbar = (Toolbar) view;
        setToolbar(toolbar);
        toolbar.setTitle(R.string.h_toolbar_title_continuation_list);
        toolbar.inflateMenu(R.menu.h_action_menu_continuation_list);
        toolbar.setOnMenuItemClickListener(this._onMenuItemClickListener);
        ((Button) findViewById(R.id.h_bottom_layout_sort_button)).setOnClickListener(v -> onSortButtonClick(this, v));
        setToolbarNavigationType(2);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(this, v));
    }

    /**
     * Manual sync from the toolbar shows the bar with the syncing message, then asks the view
     * model for the full list. Progress, errors and cancellation then arrive through the subjects
     * and onSyncCancel.
     */
    private final void syncAllContinuationList() {
        SyncBarView syncBarView2 = this.syncBarView;
        if (syncBarView2 != null) {
            syncBarView2.displayMessage(getResources().getString(R.string.h_msg_sync_continuation_list));
            SyncBarView syncBarView3 = this.syncBarView;
            if (syncBarView3 != null) {
                showSyncBar(syncBarView3);
                this.viewModel.getAllContinuationList();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("syncBarView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("syncBarView");
        throw null;
    }

    private final void removeSyncBarWithAnimation(long delayMillis) {
        // Posts to a Handler on the calling thread's looper, so the bar stays for delayMillis
        // before removeSyncBarAfterDelay runs.
        new Handler().postDelayed(() -> removeSyncBarAfterDelay(this), delayMillis);
    }

    private static final void hideSyncBar(ContinuationListActivity activity) {
        SyncBarView syncBarView2 = activity.syncBarView;
        if (syncBarView2 != null) {
            // Hands the bar to the removeSyncBarWithAnimation overload that takes a SyncBarView,
            // which is separate from the delay-based method in this class.
            activity.removeSyncBarWithAnimation(syncBarView2);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("syncBarView");
            throw null;
        }
    }

    private final void showSwipeDeleteDialog() {
        showAlertMessage(getResources().getString(R.string.h_continuation_list_swipe_delete_dialog_message));
        // Setting the flag right after the hint is shown makes onCreate skip the hint for as long
        // as the application keeps the flag true.
        getApp().setNotifiedDeleteDialogContinuationList(true);
    }

    private final void requestItemInduction(String bookId) {
        // Runs the task on the shared thread pool with the book id as its only argument. This
        // activity is passed as both constructor arguments and, as an OnItemInductionListener,
        // receives the result in onCompleteItemInduction.
        new ItemInductionAsyncTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{bookId});
        // The tracker event is sent immediately, without waiting for the task to finish.
        sendEventTracker(getString(R.string.h_event_content_type_select_not_purchased_for_continuation_list), bookId);
    }

    private final void showItemInductionMenu(ItemInductionAsyncTask.ItemInductionData result) {
        Intent intent = new Intent(this, ItemInductionActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_ITEM_INDUCTION_MENU", result);
        // Request code 32 is the value onActivityResult matches to route the reply to
        // finishItemInduction.
        startActivityForResult(intent, 32);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class receives every result first; only request code 32 is handled further
        // here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32) {
            finishItemInduction(resultCode, data);
        }
    }

    /**
     * Holds no state and no methods. Its public constructor takes a DefaultConstructorMarker,
     * which the static field passes as null.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
