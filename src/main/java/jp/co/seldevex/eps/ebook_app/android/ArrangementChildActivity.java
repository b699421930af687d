/*
 * Drives a stacked child screen that shows one filtered slice of the library, either as tab pages
 * or, for a genre shelf, as a single fragment. Many events set a shared "summary is stale" flag:
 * activity and launcher results, content and spinner changes, downloads, state restore, and a
 * background clear of new-arrival flags. finishActivity hands that flag back to the caller along
 * with the filter condition and last tab index. When a books sync has started but not finished,
 * the screen also downloads the series list and refreshes every arrangement fragment when it
 * completes. Tapping an item either runs it directly or calls the item induction API, whose menu
 * may lead to the store.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.async.ItemInductionAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.fragment.ArrangementFragment;
import jp.co.seldevex.eps.ebook_app.android.fragment.BaseFragment;
import jp.co.seldevex.eps.ebook_app.android.list.ArrangementPagerAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

import unnamed.BookUtil;
import unnamed.SettingsSnapshot;
import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.DispatchTask;
import unnamed.DownloadTask;
import unnamed.DownloadUtil;
import unnamed.MyList;
import unnamed.SeriesStatusRepository;
import unnamed.ShelfType;
import unnamed.StringUtils;

/**
 * 絞込み対象の各行をタップするとアクティビティがスタックされる画面用
 */
public class ArrangementChildActivity extends ArrangementActivity implements ItemInductionAsyncTask.OnItemInductionListener {
    /**
     * Set only to true in this class. finishActivity returns it as EXTRA_UPDATE_SUMMARY so the
     * calling screen can tell whether its summary needs refreshing.
     */
    private boolean _shouldUpdateSummary = false;
    /**
     * Per-instance guard so the series continuations event is sent at most once while this
     * activity lives.
     */
    private boolean _isSentShowSeriesContinuationsEventTracker = false;

    @Override
    public void sendAllDownloadEventTracker() {
        // Only series-summary conditions report the all-download event; any other filter condition
        // sends nothing.
        if (getFilterCondition().isSeriesSummary()) {
            sendEventTracker(getString(R.string.h_event_content_type_all_download)
                , getString(R.string.h_event_item_id_all_download_series));
        }
    }

    /**
     * initialize
     */
    private void initialize() {
        // ActionBarDrawerToggleからのアイコンを使用しない
        getNavigationDrawerView().setDrawerIndicatorEnabled(false);
        // ドロワーをロック状態にセット
        getNavigationDrawerView().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Sync is switched off before the tab content is built; afterFinishItemInduction switches
        // it off again after the induction menu returns.
        setShouldSync(false);
        // TabContentセットアップ
        initializeTabContent();
        // OnBackPressedCallback
        onBackPressedCallback();

        // A genre shelf replaces the tab pages with one genre fragment; every other shelf goes
        // through updateTabContent with a null argument.
        if (getFilterCondition().getShelfType() == ShelfType.GENRE) {
            updateGenreFragment();
        } else {
            updateTabContent(null);
        }
    }

    /**
     * ジャンル別一覧に切り替わる場合の取り扱い
     */
    private void updateGenreFragment() {
        // The tab strip is hidden because only one page will remain.
        getAQuery().id(android.R.id.tabs).getView().setVisibility(android.view.View.GONE);
        ViewPager viewPager = (ViewPager) getAQuery().id(R.id.h_arrangement_view_pager).getView();
        ArrangementPagerAdapter adapter = (ArrangementPagerAdapter) viewPager.getAdapter();
        // The adapter's current pages are cleared through the fragment manager before the single
        // genre page is set. notifyDataSetChanged then makes the pager re-read its items.
        adapter.removeAllItem(getSupportFragmentManager());

        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        FilterCondition condition = getFilterCondition();
        fragmentList.add(ArrangementFragment.newInstance(condition, condition.getGenre()));
        adapter.setItemList(fragmentList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initializeToolbar() {
        super.initializeToolbar();
        setToolbarNavigationType(2);
        // Toolbar navigation follows the same rule as the back callback: it is ignored while a
        // viewer is launching, otherwise it finishes with RESULT_OK so the result extras reach the
        // caller.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLaunchingViewer()) {
                    return;
                }
                finishActivity(RESULT_OK);
            }
        });
    }

    /**
     * OnBackPressedCallback
     */
    private void onBackPressedCallback() {
        // Created enabled and registered with this activity as lifecycle owner, so the dispatcher
        // drops it when the activity is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (isLaunchingViewer()) {
                    return;
                }
                finishActivity(RESULT_OK);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }
    /**
     * Activity終了 <BR>
     */
    @Override
    public void finishActivity(int resultCode) {
        // Any series-list download is stopped before leaving. The result intent is set before
        // finish so the caller receives the flag, a filter condition and the last tab index for
        // the current shelf type.
        cancelDownloadSeriesList();
        Intent intent = new Intent();
        intent.putExtra("EXTRA_UPDATE_SUMMARY", _shouldUpdateSummary);
        intent.putExtra("EXTRA_FILTER_CONDITION", getFilterCondition());
        intent.putExtra("EXTRA_LAST_SHOW_TAB_INDEX", getLastShowTabIndex(getFilterCondition().getShelfType()));
        setResult(resultCode, intent);
        finish();

        // Applied right after finish so the screen slides out to the right instead of using the
        // default transition.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This number is later sent as EXTRA_ACTIVITY when the item induction menu is launched.
        setCurrentActivityNumber(36);
        initialize();

        // シリーズ連載ダウンロードを必要に応じて実施
        if(shouldDownloadSeriesList()) {
            // The flag clear runs on a background thread. The download gets a clone, so later
            // edits to this screen's condition do not change the request.
            updateSeriesNewArrivalsMarkFlagOff();
            downloadSeriesList(getFilterCondition().clone());
        }
    }

    /**
     * Public static bridge to the private Handler overload, letting code outside the class run it
     * on a given instance.
     */
    public static void invokeUpdateSeriesNewArrivalsMarkFlagOff(ArrangementChildActivity _this, Handler handler) {
        _this.updateSeriesNewArrivalsMarkFlagOff(handler);
    }

    /**
     * シリーズコードに紐づく新着フラグのOFF更新を別スレッドで実行
     */
    private void updateSeriesNewArrivalsMarkFlagOff() {
        // The handler is bound to the main looper so the result posted back from the worker thread
        // runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new DispatchTask(1, this, handler)).start();
    }

    /**
     * シリーズコードに紐づく新着フラグをOFFに更新
     *
     * @param handler Handler
     */
    private void updateSeriesNewArrivalsMarkFlagOff(Handler handler) {
        // シリーズコードに紐づく新着フラグをクリア
        int result = SeriesStatusRepository.clearNewArrivalFlag(this, getFilterCondition().getSeriesKey());

        // UI更新に関係する処理はメインスレッドからの呼び出しが必要
        handler.post(() -> {
            // Only a result of 0 from clearNewArrivalFlag marks the summary stale; any other value
            // leaves the flag as it was.
            if (result == 0) {
                _shouldUpdateSummary = true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 23 marks the summary stale whatever the result code; other codes are
        // handled only by the superclass.
        switch (requestCode) {
            case 23:
                _shouldUpdateSummary = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onLauncherResult(int requestCode, int resultCode, Intent data) {
        super.onLauncherResult(requestCode, resultCode, data);
        // Codes 5 and 6 both mark the summary stale. Only 5 also passes a cloned condition and the
        // data to afterFinishLibraryEdit, and 32 goes to the induction handler.
        switch (requestCode) {
            case 5:
                _shouldUpdateSummary = true;
                afterFinishLibraryEdit(getFilterCondition().clone(), data);
                break;
            case 6:
                _shouldUpdateSummary = true;
                break;
            case 32:
                afterFinishItemInduction(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * アイテム誘導メニュー終了後の処理
     *
     * @param resultCode 結果コード
     * @param intent     Intent
     */
    private void afterFinishItemInduction(int resultCode, Intent intent) {
        // Only result code 1 can open the store. A null intent yields "", which is blank, so
        // nothing opens. Sync is turned off for every result code, with or without a URL.
        if (resultCode == 1) {
            String url;
            if (intent != null) {
                url = intent.getStringExtra("EXTRA_URL");
            } else {
                url = "";
            }
            if (!StringUtils.isBlank(url)) {
                startActivityStore(url);
            }
        }
        setShouldSync(false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored instance always reports the summary as stale when it finishes.
        _shouldUpdateSummary = true;
    }

    @Override
    public String[] getSortItem() {
        return FilterCondition.getSortItems(this, false);
    }

    @Override
    public void updateToolbarMenu() {
        super.updateToolbarMenu();

        Button sortButton = findViewById(R.id.h_bottom_layout_sort_button);
        // An author filter disables sorting and shows the gray icon. A blank or missing author key
        // keeps the button clickable with the blue icon.
        if (!StringUtils.isBlank(getFilterCondition().getAuthorKey())) {
            sortButton.setClickable(false);
            sortButton.setBackgroundResource(R.drawable.h_sort_icon_vector_gray);
        } else {
            sortButton.setClickable(true);
            sortButton.setBackgroundResource(R.drawable.h_sort_icon_vector_blue);
        }
    }

    @Override
    public void onChangedContentStatus() {
        // The flag is set before the fragment check, so the caller is told to refresh even when
        // the current page is not an ArrangementFragment. Shelf counts are updated only when
        // hasPurchaseItem finds a purchased item in that fragment's list.
        _shouldUpdateSummary = true;
        if (!(getCurrentFragment() instanceof ArrangementFragment)) {
            return;
        }
        boolean shouldUpdateShelfCount = hasPurchaseItem(((ArrangementFragment) getCurrentFragment()).getItemList());
        completeDeleteContents(getFilterCondition().clone(), shouldUpdateShelfCount);
    }

    @Override
    public void onChangedToolbarSpinner(int index) {
        super.onChangedToolbarSpinner(index);
        _shouldUpdateSummary = true;
    }

    @Override
    public void onCompletedSummaryUpdate(ArrayList<LibraryItem> itemList, MyList myList, int sort, Map<String, LibraryItem> summaryList) {
        super.onCompletedSummaryUpdate(itemList, myList, sort, summaryList);
        // The continuations event is considered only for sort value 1.
        if (sort == 1) {
            sendShowSeriesContinuationsEventTracker(itemList);
        }
    }

    @Override
    public void onFlickView() {
        // A flick closes the screen exactly like back, with RESULT_OK.
        finishActivity(RESULT_OK);
    }

    @Override
    public void onItemSelected(LibraryItem item) {
        BookItem book = item.getBook();
        // Items with version kind 2 run straight away; every other kind goes through the item
        // induction API by content id.
        if (book.getVersionKind() == 2) {
            executeContentByTap(item);
        } else {
            requestItemInduction(book);
        }
    }

    /**
     * アイテム誘導API 実行
     *
     * @param book 基本情報
     */
    private void requestItemInduction(BookItem book) {
        // Runs on the thread-pool executor rather than AsyncTask's serial default. The result
        // comes back through onCompleteItemInduction because this activity is passed as the
        // listener. The tracking event is sent when the request starts, not when it completes.
        new ItemInductionAsyncTask(this, this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, book.getContentId());

        sendEventTracker(getString(R.string.h_event_content_type_select_not_purchased), book.getContentId());
    }

    private void sendShowSeriesContinuationsEventTracker(ArrayList<LibraryItem> itemList) {
        // Requires a shelf other than READING, a series summary and at least one item of version
        // kind 1. Example: kinds [2, 2, 1] send the event at the third item and stop the loop;
        // later summary updates send nothing.
        if (!this._isSentShowSeriesContinuationsEventTracker &&
                getFilterCondition().getShelfType() != ShelfType.READING && getFilterCondition().isSeriesSummary()) {
            for (LibraryItem item : itemList) {
                if (item.getBook().getVersionKind() == 1) {
                    // 一度記録した後は、以降この記録は行わない。
                    sendEventTracker(getString(R.string.h_event_content_type_series_continuations_usage), getString(R.string.h_event_item_id_show_series_continuations));
                    this._isSentShowSeriesContinuationsEventTracker = true;
                    break;
                }
            }
        }
    }

    @Override
    public boolean shouldDownloadSeriesList() {
        // All of these must hold: a shelf other than READING or MYLIST, a series summary, a mode
        // other than 1, and a books sync that has started but not finished. A null row yields ""
        // and therefore false.
        if (getFilterCondition().getShelfType() != ShelfType.READING && getFilterCondition().getShelfType() != ShelfType.MYLIST
                && getFilterCondition().isSeriesSummary() && AppSettings.getInstance(this).seriesContinuationsSetting != 1) {
            SettingsSnapshot userState = BookUtil.getSettings(this);
            String syncStartDate = userState != null ? userState.booksSyncStartDate : "";
            SettingsSnapshot userState2 = BookUtil.getSettings(this);
            String syncFinishDate = userState2 != null ? userState2.booksSyncFinishDate : "";
            if (!StringUtils.isBlank(syncStartDate) && StringUtils.isBlank(syncFinishDate)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onProgressDownload(int status, jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask.DownloadProgress progressInfo) {
        // Status 8 marks the summary stale before the superclass sees the progress.
        if (status == 8) {
            _shouldUpdateSummary = true;
        }
        super.onProgressDownload(status, progressInfo);
    }

    /**
     * onCompleteDownload
     */
    @Override
    public void onCompleteDownload(int status, DownloadTask.TaskState currentState) {
        super.onCompleteDownload(status, currentState);
        // The superclass always handles completion first. The branches below run only when the
        // download is not suspended for the task's priority: status 4 for content, 1024 for
        // series, 2048 for reading lists.
        if (!DownloadUtil.isDownloadSuspended(currentState.priority, this)) {
            if (status == 4) {
                completeDownloadContentList(currentState);
            } else if (status == 1024) {
                completeDownloadSeriesList(currentState);
            } else if (status == 2048) {
                completeDownloadReadingList(currentState);
            }
        }
    }

    /**
     * コンテンツ一覧のダウンロード取得完了時の処理
     *
     * @param currentState DownloadTask.TaskState
     */
    private void completeDownloadContentList(DownloadTask.TaskState currentState) {
        // Any written rows mark the summary stale. A finished content list can then chain into a
        // series-list download while a books sync is still open.
        if (currentState.progress > 0) {
            _shouldUpdateSummary = true;
        }
        if (shouldDownloadSeriesList()) {
            downloadSeriesList(getFilterCondition().clone());
        }
    }

    /**
     * 読書中一覧のダウンロード取得完了時の処理
     *
     * @param currentState DownloadTask.TaskState
     */
    private void completeDownloadReadingList(DownloadTask.TaskState currentState) {
        // Only reading rows the sync wrote (the task's progress) mark the summary stale.
        if (currentState.progress > 0) {
            _shouldUpdateSummary = true;
        }
    }

    /**
     * シリーズ連載のダウンロード取得完了時の処理
     *
     * @param currentState DownloadTask.TaskState
     */
    private void completeDownloadSeriesList(DownloadTask.TaskState currentState) {
        // 状態をクリア
        cancelDownloadSeriesList();

        // With no series rows written, only the download state is cleared. Otherwise each
        // ArrangementFragment from getFragments(true) cancels its pending summary update before
        // starting a new one.
        if (currentState.progress > 0) {
            ArrayList<BaseFragment> fragments = getFragments(true);
            for (BaseFragment fragment: fragments) {
                if (fragment instanceof ArrangementFragment) {
                    ArrangementFragment frag = (ArrangementFragment) fragment;
                    frag.cancelUpdateSummary();
                    frag.updateSummary();
                }
            }


            // The notice flag lives on the application object and is set right after the dialog is
            // shown.
            if (!getApp().isNotifiedSeriesContinuation()) {
                // 初回のみ表示
                showSeriesContinuationNotifyDialog();
                getApp().setNotifiedSeriesContinuation(true);
            }
        }
    }

    /**
     * シリーズ連載のお知らせをダイアログ表示する
     */
    private void showSeriesContinuationNotifyDialog() {
        // Skipped when the activity is finishing. The dialog cannot be cancelled, OK simply
        // dismisses it, and key events go through getKeyHookListener.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setTitle(R.string.h_title_series_continuation);
            builder.setMessage(R.string.h_msg_notice_series_continuation);
            builder.setPositiveButton(getString(R.string.h_common_ok), null);
            builder.setCancelable(false);
            builder.setOnKeyListener(getKeyHookListener());
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * アイテム誘導API 完了時
     *
     * @param data ItemInductionData
     */
    @Override
    public void onCompleteItemInduction(ItemInductionAsyncTask.ItemInductionData data) {
        // The menu is shown only for result 0 with non-blank HTML; any other response shows the
        // failure alert.
        if (data.getResult() == 0
                && !StringUtils.isBlank(data.getHtml())) {
            // アイテム誘導メニュー表示
            showItemInductionMenu(data);
        } else {
            showAlertMessage(getString(R.string.h_msg_library_fail_item_induction));
        }
    }

    /**
     * アイテム誘導メニュー 表示
     *
     * @param data ItemInductionData
     */
    private void showItemInductionMenu(ItemInductionAsyncTask.ItemInductionData data) {
        // ダウンロードキャンセル
        DownloadServiceFacade.stopCurrentTask();
        // The current download was already stopped above, even if the activity is finishing and
        // the menu is never launched. The menu's result returns through the launcher callback.
        if (!isDestroyed() && !isFinishing()) {
            Intent intent = new Intent(this, ItemInductionActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
            intent.putExtra("EXTRA_ITEM_INDUCTION_MENU", data);
            itemInductionActivityResultLauncher.launch(intent);
        }
    }
}
