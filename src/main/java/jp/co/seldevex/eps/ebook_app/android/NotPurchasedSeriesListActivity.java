/*
 * Lists the unpurchased volumes of the series named by the "EXTRA_SERIES_ID" intent extra.
 * onCreate binds the layout to a view model, subscribes to its click subjects, and requests the
 * series list; when a type 1024 download completes with result 0 the view model loads the series'
 * books. A tapped item runs ItemInductionAsyncTask; a result with HTML opens ItemInductionActivity
 * under request 32, and a returned result code 1 with a URL opens the store. In web builds
 * add-to-cart clicks open a StoreActivity cart page; all subscriptions live in a
 * CompositeDisposable that onDestroy disposes.
 */
package jp.co.seldevex.eps.ebook_app.android;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.seldevex.eps.ebook_app.android.async.ItemInductionAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.databinding.HActivityNotPurchasedSeriesListBinding;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.NotPurchasedSeriesListViewModel;

import unnamed.BaseDownloadTask;
import kotlin.jvm.internal.Intrinsics;
import unnamed.DownloadUtil;
import kotlin.Pair;
import unnamed.StringUtils;
import unnamed.ValueCallback2;

public final class NotPurchasedSeriesListActivity extends BaseDownloadActivity implements ItemInductionAsyncTask.OnItemInductionListener {
    /**
     * One instance per activity, shared by the data binding, the list click listeners and the
     * click subjects subscribed to below.
     */
    private final NotPurchasedSeriesListViewModel viewModel = new NotPurchasedSeriesListViewModel();
    private CompositeDisposable _compositeDisposable;
    /**
     * Must be set through setSeriesId before getSeriesId is read; otherwise the getter throws.
     */
    public String seriesId;

    public NotPurchasedSeriesListActivity() {
        this._compositeDisposable = new CompositeDisposable();
    }

    /**
     * 最初に呼ばれるメソッド
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int emptyFlag;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.h_activity_not_purchased_series_list);
        this.setCurrentActivityNumber(49);
        this.initializeBinding();
        this.initializeToolbar();
        String seriesId = this.getIntent().getStringExtra("EXTRA_SERIES_ID");
        // With no extra, or an empty one, onCreate stops here: no list request, no usage event and
        // no insets are applied.
        if (seriesId != null) {
            this.setSeriesId(seriesId);
            if (this.getSeriesId().length() == 0) {
                emptyFlag = 1;
            } else {
                emptyFlag = 0;
            }
            if (emptyFlag != 0) {
                return;
            }
            this.getSeriesListFromApi(this.getSeriesId());
            this.sendEventTracker(this.getString(R.string.h_event_content_type_not_purchased_series_list_usage), this.getString(R.string.h_event_item_id_not_purchased_series_list_usage));
            this.setInsets(this.findViewById(R.id.root_not_purchased_series), this.findViewById(R.id.not_purchased_series_status_bar_placeholder));
        }
    }

    public final String getSeriesId() {
        String seriesId = this.seriesId;
        if (seriesId == null) {
            // The Kotlin helper always throws UninitializedPropertyAccessException, so the
            // following throw is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("seriesId");
            throw null;
        }
        return seriesId;
    }

    public final void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    private final void initializeToolbar() {
        View view = this.getAQuery().id(R.id.h_toolbar).getView();
        Toolbar toolbar = (Toolbar) view;
        this.setToolbar(toolbar);
        toolbar.setTitle(this.getString(R.string.h_toolbar_title_not_purchased_series_list));
        this.setToolbarNavigationType(2);
        // Navigation just closes the screen without setting a result.
        toolbar.setNavigationOnClickListener(v -> this.finish());
    }

    private final void getSeriesListFromApi(String seriesId) {
        // The filter carries only the series key; the result is handled in onCompleteDownload.
        FilterCondition filterCondition = new FilterCondition();
        filterCondition.setSeriesKey(seriesId);
        this.downloadSeriesList(filterCondition);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.sendScreenTracker(this.getString(R.string.h_screen_name_not_purchased_series_list));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends the click subscriptions, so no store or induction screen is opened after
        // destruction.
        this._compositeDisposable.dispose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 32 is the request code used by showItemInductionMenu.
        if (requestCode == 32) {
            this.finishItemInduction(resultCode, data);
        }
    }

    @Override
    public void onCompleteDownload(int taskType, BaseDownloadTask.TaskState result) {
        super.onCompleteDownload(taskType, result);
        // The task result is carried in priority; when DownloadUtil says so the screen closes and
        // nothing else is handled.
        if (DownloadUtil.shouldFinish(result.priority, this)) {
            this.finish();
            return;
        } else {
            int resultType = result.priority;
            // Any nonzero result, for every task type, shows the contents and an alert with the
            // first part of the error pair, e.g. priority 3 shows the message DownloadUtil gives
            // for 3.
            if (resultType != 0) {
                this.viewModel.switchShowContents(true);
                this.showAlertMessage((String) DownloadUtil.getErrorResult(this, resultType, this.getString(R.string.h_msg_continuation_list_fail_not_purchased_series)).first);
            }
        }

        // Only type 1024 reaches completeDownloadSeriesList, including after an error alert.
        if (taskType == 1024) {
            this.completeDownloadSeriesList(result);
        }
    }

    private final void completeDownloadSeriesList(BaseDownloadTask.TaskState result) {
        // The download is cancelled first; only a zero result then asks the view model for the
        // series' books.
        this.cancelDownloadSeriesList();
        if (result.priority == 0) {
            this.viewModel.getBooksOfSelectedSeries(this.getSeriesId());
        }
    }

    private final void initializeBinding() {
        ViewDataBinding containedBinding = DataBindingUtil.setContentView(this, R.layout.h_activity_not_purchased_series_list);
        HActivityNotPurchasedSeriesListBinding dataBindingActivityNotPurchasedSeriesList = (HActivityNotPurchasedSeriesListBinding) containedBinding;
        HActivityNotPurchasedSeriesListBinding hActivityNotPurchasedSeriesList = dataBindingActivityNotPurchasedSeriesList;
        // The view model receives both the checkbox and the item clicks of the list view.
        hActivityNotPurchasedSeriesList.setViewModel(this.viewModel);
        hActivityNotPurchasedSeriesList.notPurchasedSeriesListView.setOnCheckBoxClickListener(this.viewModel);
        hActivityNotPurchasedSeriesList.notPurchasedSeriesListView.setOnItemClickListener(this.viewModel);
        // Add-to-cart clicks are subscribed only in the web build; otherwise that subject has no
        // observer here.
        if (EBookShelfApplication.isAppForWeb() == true) {
            PublishSubject<Pair<String, String>> clickAddCartSubject = this.viewModel.getClickAddCartSubject();
            ValueCallback2<Pair<String, String>> onAddCart = new ValueCallback2<Pair<String, String>>() {

                @Override
                public void accept(Pair<String, String> pair) {
                    // The pair's first value is the product id for the cart URL, and its second is
                    // sent as the tracking item id.
                    NotPurchasedSeriesListActivity.this.showStoreCart(pair.getFirst());
                    NotPurchasedSeriesListActivity.this.sendEventTracker(
                            NotPurchasedSeriesListActivity.this.getString(R.string.h_event_content_type_not_purchased_series_list_add_cart_usage),
                            pair.getSecond()
                    );
                }
            };

            Disposable addCartObserver = clickAddCartSubject.subscribe(onAddCart::accept);
            this._compositeDisposable.add(addCartObserver);
        }

        PublishSubject clickListSubject = this.viewModel.getClickListSubject();
        ValueCallback2 onClickList = new ValueCallback2<String>() {
            @Override
            public void accept(String id) {
                // Null ids are ignored; any other id starts an induction request.
                if (id != null) {
                    NotPurchasedSeriesListActivity.this.requestItemInduction(id);
                }
            }
        };

        Disposable consumerObserver = clickListSubject.subscribe(onClickList::accept);
        this._compositeDisposable.add(consumerObserver);
        // The view model is started only after every subscription is in place.
        this.viewModel.onCreate(this);
    }

    private final void requestItemInduction(String data) {
        ItemInductionAsyncTask task = new ItemInductionAsyncTask(this, this);
        // Runs on the thread pool with the single id as its only parameter; the result comes back
        // through onCompleteItemInduction.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{data});
    }

    private final void showItemInductionMenu(ItemInductionAsyncTask.ItemInductionData data) {
        Intent intent = new Intent(this, ItemInductionActivity.class);
        // Passes this screen's number (49) so the induction screen knows where it was opened from.
        intent.putExtra("EXTRA_ACTIVITY", this.getCurrentActivityNumber());
        intent.putExtra("EXTRA_ITEM_INDUCTION_MENU", data);
        this.startActivityForResult(intent, 32);
    }

    @Override
    public void onCompleteItemInduction(ItemInductionAsyncTask.ItemInductionData data) {
        // Success needs both result 0 and non-blank HTML; anything else shows the failure alert.
        if (data.getResult() == 0 && !StringUtils.isBlank(data.getHtml())) {
            this.showItemInductionMenu(data);
        } else {
            this.showAlertMessage(this.getString(R.string.h_msg_continuation_list_fail_item_induction));
        }
    }

    private final void finishItemInduction(int resultCode, Intent data) {
        // Only result code 1 with a non-blank EXTRA_URL opens the store; with null data the URL
        // stays "" and nothing happens.
        if (resultCode == 1) {
            String urlString = "";
            if (data != null) {
                urlString = data.getStringExtra("EXTRA_URL");
            }

            if (!StringUtils.isBlank(urlString)) {
                this.startActivityStore(urlString);
            }
        }
    }

    private final void showStoreCart(String productId) {
        Intent startWebActivity = new Intent(this, StoreActivity.class);
        startWebActivity.putExtra("EXTRA_ACTIVITY", this.getCurrentActivityNumber());
        // The cart URL is the configured base string with the product id appended as is, e.g. base
        // plus "123".
        String urlWebActivity = this.getString(R.string.h_url_store_add_cart) + productId;
        startWebActivity.putExtra("EXTRA_URL", urlWebActivity);
        this.startActivity(startWebActivity);
    }
}
