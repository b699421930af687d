/*
 * Shows the library's purchased books in an editable list or thumbnail grid, lets the user toggle
 * selections, and deletes the selected books either locally through ContentListDeleteAsyncTask or
 * in the cloud through the download service. Items arrive in pages from
 * LibraryEditSummaryUpdateAsyncTask. updateSummary starts over from the first page, addSummary
 * fetches the next page when scrolling nears the end, and onCompleteLibraryEditSummaryUpdate
 * either replaces or appends the items. The filter condition, the item list, the adapter chosen by
 * the app's display mode and the selection map are shared by all these paths. Deletion results
 * come back through onCompleteContentListDelete or onCompleteDownload and end in
 * completeDeleteBulk, which removes the items from the adapter and recomputes the selected size.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.async.ContentListDeleteAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.LibraryEditSummaryUpdateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryBaseAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryLineAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryThumbnailAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.view.ILibraryListListener;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

import unnamed.ErrorLogger;
import unnamed.AppSettings;
import unnamed.BaseDownloadTask;
import unnamed.BookItem;
import unnamed.BookUtil;
import unnamed.BridgeFileUtils;
import unnamed.ContentDeleteDialogHandler;
import unnamed.DeviceUtils;
import unnamed.DownloadContentInfo;
import unnamed.DownloadStatus;
import unnamed.DownloadUtil;
import unnamed.SafeToast;
import unnamed.SharedHelpers;
import unnamed.StringUtils;
import unnamed.ThumbnailDownloadManager;
import unnamed.ViewMode;

/**
 * @brief ライブラリ編集画面
 */
public class LibraryEditActivity extends BaseActivity
        implements LibraryEditSummaryUpdateAsyncTask.OnLibraryEditSummaryUpdateListener,
        ContentListDeleteAsyncTask.OnContentListDeleteListener,
        AdapterView.OnItemClickListener,
        ILibraryListListener {

    /**
     * Result extras read by the caller: the filter type and the number of items left, both written
     * in finishActivity.
     */
    public static final String INTENT_EXTRA_NAME_LIBRARY_EDIT_FILTER_TYPE = "EXTRA_LIBRARY_EDIT_FILTER_TYPE"; //!< フィルター種別
    public static final String INTENT_EXTRA_NAME_LIBRARY_EDIT_CONTENT_COUNT = "EXTRA_LIBRARY_EDIT_CONTENT_COUNT"; //!< コンテンツ数

    /**
     * When fewer than this many items lie below the last one reached, isNextItem may ask for the
     * next page; for example, with 600 items and position 585 reached, 15 remain, which is under
     * 20.
     */
    private static final int ADD_NEXT_DATA_REMAIN_COUNT = 20; //!< 追加読み込み余白幅

    private FilterCondition _filterCondition = null; //!< フィルター条件
    private ListView _listView = null; //!< リストビュー
    private GridView _gridView = null; //!< グリッドビュー
    private LibraryLineAdapter _adapterLine = null; //!< 行表示アダプター
    private LibraryThumbnailAdapter _adapterThumbnail = null; //!< サムネール表示アダプター
    /**
     * Items currently shown; replaced as a whole by showItemList on a first-page load and handed
     * to each new adapter.
     */
    private ArrayList<LibraryItem> _itemList = new ArrayList<>();
    /**
     * Saved when scrolling stops and restored by setSelection after a reload or a display switch;
     * the sort dialog resets it to 0.
     */
    private int _currentTopPosition = 0; //!< リストの一番上に表示されている位置(インデックス)
    private LibraryEditSummaryUpdateAsyncTask _updateTask = null; //!< サマリ更新タスク
    private ContentListDeleteAsyncTask _deleteTask = null; //!< コンテンツ一括削除タスク
    /**
     * Its task listener is attached in onResume and cleared in onPause, and all queued thumbnails
     * are cancelled on pause and on every full reload.
     */
    private ThumbnailDownloadManager _thumbnailDownloadManager = new ThumbnailDownloadManager();
    /**
     * Sum in bytes of the file sizes of selected books whose download status is not NOT; adjusted
     * on each click in selectItem and recomputed after deletions.
     */
    private long _selectSize = 0; //!< 選択中のファイルサイズ
    /**
     * An entry is stored, keyed by content ID, while item.isChangeSelect() is true after a toggle,
     * and removed otherwise; reloads re-apply these selections and a cloud delete treats every key
     * as deleted.
     */
    private HashMap<String, Boolean> _selectItemMap = new HashMap<>(); //!< 選択中の本 <Key = 本ID、Value = 選択したか？>

    /**
     * Checked on every resume and then set back to true; when true, onResume reloads the list from
     * the first page instead of only re-queuing thumbnails.
     */
    private boolean _shouldUpdateSummary = true;

    /**
     * Given this activity in onCreate and released in onDestroy, marked paused in onPause, resumed
     * in onResume, and passed to each local delete task.
     */
    private final ContentDeleteDialogHandler _contentDeleteDialogHandler
            = new ContentDeleteDialogHandler();

    private AbsListView.OnScrollListener _onListViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // First visible plus visible count gives the position reached; isNextItem decides
            // whether the remainder is small enough to load more.
            if (isNextItem(firstVisibleItem + visibleItemCount, totalItemCount)) {
                addSummary();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Only the idle state records the position, so values seen in mid-scroll are ignored.
            if (scrollState != SCROLL_STATE_IDLE) {
                return;
            }
            // スクロール停止時に表示位置を保持
            _currentTopPosition = _listView.getFirstVisiblePosition();
        }
    };

    private AbsListView.OnScrollListener _onGridViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Same paging rule as the list view; both listeners share addSummary, which ignores
            // calls while a page load is running.
            if (isNextItem(firstVisibleItem + visibleItemCount, totalItemCount)) {
                addSummary();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState != SCROLL_STATE_IDLE) {
                return;
            }
            // スクロール停止時に表示位置を保持
            _currentTopPosition = _gridView.getFirstVisiblePosition();
        }
    };

    /**
     * Returning true marks the sort and display items as handled; any other item falls through
     * with false.
     */
    private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.h_action_menu_library_edit_sort) {
                showSortMenu();
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_library_edit_view) {
                switchDisplay(); // 表示モード切替
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h_activity_library_edit);
        setCurrentActivityNumber(5);

        setInsets(findViewById(R.id.root_library_edit), findViewById(R.id.library_edit_status_bar_placeholder));

        // The flag value 512 registered here is the same one deleteBulkCloud starts the service
        // task with and that onCompleteDownload sends to completeChangeStatus.
        addAllowDownloadTarget(512);
        _contentDeleteDialogHandler.setActivity(this);


        // initialize runs after the content view is set, since it looks up views and reads the
        // filter condition from the intent.
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();


        _contentDeleteDialogHandler.resume();

        // Reattached on every resume because onPause sets it to null.
        _thumbnailDownloadManager.task.listener = this;

        // A full reload resets paging and re-queues thumbnails through the load callback; the
        // other branch only re-queues thumbnails for the items already held.
        if (_shouldUpdateSummary) {
            updateSummary();
        } else {
            downloadThumbnail();
        }
        _shouldUpdateSummary = true;

        updateToolbarMenu();

        // 呼び出し元によってはスクリーン情報を送信しない
        final int parentActivity = getIntent().getIntExtra("EXTRA_ACTIVITY", 3);
        if ((parentActivity != 35) && (parentActivity != 36)) {
            sendScreenTracker(getString(R.string.h_screen_name_library_edit));
        }
    }

    @Override
    public void onDestroy() {
        // Adapters are cleared and detached from their views, and the item list emptied, before
        // the base class destroys the activity.
        if (_adapterLine != null) {
            _adapterLine.clear();
        }
        if (_listView != null) {
            _listView.setAdapter(null);
        }
        if (_adapterThumbnail != null) {
            _adapterThumbnail.clear();
        }
        if (_gridView != null) {
            _gridView.setAdapter(null);
        }
        if (_itemList != null) {
            _itemList.clear();
        }

        // Releases the handler's reference to this activity so it is not kept after destruction.
        _contentDeleteDialogHandler.setActivity(null);

        super.onDestroy();
    }

    private void onBackPressedCallback(){
        // Enabled from the start, so back always finishes through finishActivity with RESULT_OK
        // and the result extras instead of the default behaviour.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishActivity(RESULT_OK);
            }
        };
        getOnBackPressedDispatcher().addCallback(this,callback);

    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The condition is stored in the app so the sort type chosen here is read back by
        // initialize the next time this screen is built.
        getApp().setLibraryEditFilterCondition(_filterCondition);
    }

    /**
     * @param finishCode Android側に終了コードを返す
     */
    @Override
    public void finishActivity(int finishCode) {
        // The count comes from the active adapter when one exists, otherwise from _itemList;
        // reading _filterCondition requires initialize to have run.
        final LibraryBaseAdapter adapter = getAdapter();
        final int count = (adapter != null) ? adapter.getCount() : _itemList.size();
        final Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_NAME_LIBRARY_EDIT_CONTENT_COUNT, count); // 削除された後のコンテンツ数
        intent.putExtra(INTENT_EXTRA_NAME_LIBRARY_EDIT_FILTER_TYPE, _filterCondition.getFilterType());
        setResult(finishCode, intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved here as well as in onSaveInstanceState; thumbnail downloads are then cancelled and
        // the listener cleared so no thumbnail callbacks arrive while paused.
        getApp().setLibraryEditFilterCondition(_filterCondition);
        _thumbnailDownloadManager.cancelAll();
        _thumbnailDownloadManager.task.listener = null;

        _contentDeleteDialogHandler.paused = true;
    }

    @Override
    public void onProgressDownload(int typeFlag, jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask.DownloadProgress dp) {
        // 処理なし
    }

    @Override
    public void onCompleteDownload(int typeFlag, BaseDownloadTask.TaskState taskState) {

        // 128 only refreshes the adapter for the current mode, 512 finishes the cloud delete
        // started by deleteBulkCloud, and other flags are ignored.
        switch (typeFlag) {

            case 128:
                if (getAdapter() != null) {
                    getAdapter().notifyDataSetChanged();
                }
                break;

            case 512:
                completeChangeStatus(taskState);
                break;

            default:
                break;
        }
    }


    @Override
    public void onCompleteLibraryEditSummaryUpdate(ArrayList<LibraryItem> items, int loadType) {

        // An empty page marks the condition finished, so isNextItem stops requesting further
        // pages.
        if (items.size() == 0) { // 最終回の場合はアイテムが0件
            _filterCondition.setFinishItem(true);
        }

        // Thumbnails are queued only when the cache directory exists, the same check
        // downloadThumbnail makes.
        Boolean isBulkDelete = BridgeFileUtils.hasCacheDirectory(getApplicationContext());

        for (LibraryItem item : items) {

            if (isBulkDelete) {
                _thumbnailDownloadManager.enqueue(item.getBook());
            }

            // 選択したものを再選択
            if (_selectItemMap.containsKey(item.getBook().getContentId())) {
                // Each loaded item whose content ID is a key in _selectItemMap is toggled once, so
                // selections made before a reload or re-sort are applied to the fresh items.
                item.changeSelectState();
            }
        }

        // Load type 1 replaces the whole list and rebuilds the adapter; any other value appends to
        // the current adapter.
        if (loadType == 1) {
            showItemList(items);
        } else {
            addItemList(items);
        }
    }

    @Override
    public void updateToolbarMenu() {
        super.updateToolbarMenu();

        // The display-switch icon is refreshed after the base menu update so it matches the
        // current display mode.
        final Menu menu = getToolbar().getMenu();

        // ・ライブラリ編集画面
        updateDisplaySwitchingEditIcon(menu.findItem(R.id.h_action_menu_library_edit_view));
    }

    /**
     * ダウンロードキャンセル ボタン押下時のイベント
     *
     * @param item: 該当アイテム
     */
    @Override
    public void onCancelContentDownload(LibraryItem item) {
        // Empty
    }

    /**
     * @param position 選択された位置
     * @note アイテムの選択状態を更新します
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is resolved against the adapter for the current display mode, the one
        // attached to the visible view.
        selectItem(getAdapter().getItem(position));
    }

    @Override
    public void onCompleteContentListDelete(int typeFlag, @NonNull ArrayList<BookItem> deletedBooks) {
        // Converted to content IDs because completeDeleteBulk looks items up in the adapter by ID.
        final ArrayList<String> deletedBookIds = new ArrayList<>();
        for (BookItem book : deletedBooks) {
            deletedBookIds.add(book.getContentId());
        }
        completeDeleteBulk(typeFlag, deletedBookIds);
    }

    // ---------------------------------------------------------
    // Private
    // ---------------------------------------------------------

    private void initialize() {

        // ツールバー初期化
        initializeToolbar();

        // サマリ表示領域初期化
        initializeSummaryView();

        // フィルター条件を保持
        final FilterCondition condition = getApp().getLibraryEditFilterCondition();
        // ライブラリ一覧画面で使用していた条件を複製する
        final FilterCondition lastCondition = (FilterCondition) getIntent().getSerializableExtra("EXTRA_FILTER_CONDITION");
        // The new condition copies the filter fields from the list screen's condition in the
        // intent but takes the sort type from the condition kept in the app, so both must be
        // present.
        _filterCondition = new FilterCondition();
        _filterCondition.setFilterType(lastCondition.getFilterType());
        _filterCondition.setSeriesKey(lastCondition.getSeriesKey());
        _filterCondition.setAuthorKey(lastCondition.getAuthorKey());
        _filterCondition.setGenre(lastCondition.getGenre());
        _filterCondition.setReadingProgressState(lastCondition.getReadingProgressState());
        // ソートについては、ライブラリ編集画面で設定されたものを使用する。
        _filterCondition.setSortType(condition.getSortType());
        // These two flags are fixed for this screen whatever the incoming condition holds.
        _filterCondition.setSummary(false);
        _filterCondition.setOnlyPurchased(true);

        // ボタン初期化
        getAQuery().id(R.id.h_library_edit_delete_button).clicked(this, "onClickDelete");
        getAQuery().id(R.id.h_library_edit_cancel_button).clicked(this, "onClickCancel");

        // サムネイル処理 設定
        _thumbnailDownloadManager.init(this, this);
        onBackPressedCallback();
    }

    private void initializeToolbar() {

        // ツールバーの設定
        final Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
        setToolbar(toolbar);
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.h_white_F3F3F3, null));
        toolbar.setTitle(R.string.h_toolbar_title_library_edit);
        toolbar.setTitleTextColor(getResources().getColor(R.color.h_dark_gray));
        toolbar.inflateMenu(R.menu.h_action_menu_library_edit);
        toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);
        setToolbarNavigationType(3);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button does nothing while a viewer is launching; otherwise it
                // finishes the same way as back.
                if (isLaunchingViewer()) {
                    return;
                }
                finishActivity(RESULT_OK);
            }
        });
    }

    private void initializeSummaryView() {

        _listView = getAQuery().id(R.id.h_library_edit_list_view).getListView();
        // Both views share this activity as click listener and each gets its own scroll listener;
        // only one of them is visible at a time.
        _listView.setOnItemClickListener(this);
        _listView.setOnScrollListener(_onListViewScrollListener);

        _gridView = getAQuery().id(R.id.h_library_edit_grid_view).getGridView();
        _gridView.setOnItemClickListener(this);
        _gridView.setOnScrollListener(_onGridViewScrollListener);

        // 設定されている表示方法を使用
        if (getApp().getDisplayMode() == ViewMode.LINE) {
            // Visibility follows the saved display mode before any data arrives; adapters are
            // attached later by showItemList.
            _listView.setVisibility(View.VISIBLE);
            _gridView.setVisibility(View.GONE);
        } else {
            _listView.setVisibility(View.GONE);
            _gridView.setVisibility(View.VISIBLE);
        }
    }

    private void showItemList(ArrayList<LibraryItem> itemList) {
        // The incoming list becomes the shared item list; existing adapters are cleared and
        // dropped so that only one adapter, for the current mode, remains.
        _itemList = itemList;

        if (_adapterLine != null) {
            _adapterLine.clear();
            _adapterLine = null;
        }
        if (_adapterThumbnail != null) {
            _adapterThumbnail.clear();
            _adapterThumbnail = null;
        }

        if (getApp().getDisplayMode() == ViewMode.LINE) {
            _adapterLine = new LibraryLineAdapter(getApplicationContext(), _itemList, this);
            _adapterLine.setEditingFlag(true);
            _listView.setAdapter(_adapterLine);
            _listView.setVisibility(View.VISIBLE);
        } else {
            // For example, a usable width of 1080 px, a padding of 16 px and 4 columns give a
            // column width of (1080 - 32) / 4 = 262 px.
            final int columnCount = getThumbnailColumnCount();
            final int columnWidth = getThumbnailColumnWidth(columnCount);
            _adapterThumbnail = new LibraryThumbnailAdapter(getApplicationContext(), _itemList, columnWidth, this);
            _adapterThumbnail.setEditingFlag(true);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(columnWidth);
        }

        // setSelection needs the adapter just created, so it must follow the adapter setup; the
        // edit layout and the empty state are then chosen from the new list size.
        setSelection();
        showEditLayout();
        showEmptyState();
    }

    /**
     * @param requestCount 表示済みの位置
     * @param itemCount    全アイテム数
     * @return 追加読み込みが必要か
     */
    private boolean isNextItem(int requestCount, int itemCount) {

        // Paging applies only once 500 or more items are loaded; below that no further page is
        // ever requested.
        if (itemCount < 500) {
            return false;
        }

        // 残りが追加読み込み余白幅未満
        if ((itemCount - requestCount) < ADD_NEXT_DATA_REMAIN_COUNT) {
            // Example: 600 items with 590 reached leaves 10, under 20, so another page is
            // requested unless the condition is already finished.
            return !_filterCondition.isFinishItem();
        }
        return false;
    }

    /**
     * Synchronized together with updateSummary, so the page number and the task field change as
     * one step.
     */
    private synchronized void addSummary() {

        // サマリ更新は同時に実行させない
        if (_updateTask != null && _updateTask.getStatus() == AsyncTask.Status.RUNNING) {
            // A page load already running turns this call into a no-op, so repeated scroll events
            // can't stack requests.
            return;
        }

        // The page number is advanced before the task starts, and the current item count is passed
        // along with the condition.
        final int currentPage = _filterCondition.getCurrentPage();
        _filterCondition.setCurrentPage(currentPage + 1);

        // タスク生成／実行
        _updateTask = new LibraryEditSummaryUpdateAsyncTask(this, this);
        _updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _filterCondition,
                _itemList.size());
    }

    private void addItemList(@NonNull ArrayList<LibraryItem> items)
    {
        LibraryBaseAdapter adapter = getAdapter();
        // Appends to the adapter that matches the display mode, which a first-page load must
        // already have built.
        adapter.addAll(items);
    }

    private void showSortMenu() {
        // The current sort type's index preselects its radio item among the sort labels.
        final String[] sortItems = FilterCondition.getSortItems(this, false);
        final int sortItemIndex = FilterCondition.getSortItemIndex(_filterCondition.getSortType());

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogRadioButtonTheme);
        builder.setTitle(getString(R.string.h_sort_title));
        builder.setSingleChoiceItems(sortItems, sortItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen index is mapped to a sort type, the position goes back to the top and
                // the list is reloaded from the first page.
                int sortType = FilterCondition.getSortType(which);
                _filterCondition.setSortType(sortType);
                _currentTopPosition = 0; // 現在表示位置 先頭(0)で表示
                updateSummary();

                // ダイアログを閉じる
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void switchDisplay() {

        // The new adapter is built over the same _itemList, and the mode is saved in the app
        // afterwards, so getAdapter and later loads use the new view.
        if (getApp().getDisplayMode() == ViewMode.LINE) {
            // サムネール
            _listView.setVisibility(View.GONE);
            _listView.setAdapter(null);

            final int columnCount = getThumbnailColumnCount();
            final int columnWidth = getThumbnailColumnWidth(columnCount);
            _adapterThumbnail = new LibraryThumbnailAdapter(getApplicationContext(), _itemList, columnWidth, this);
            _adapterThumbnail.setEditingFlag(true);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(columnWidth);

            getApp().setDisplayMode(ViewMode.THUMBNAIL);
        } else {
            // リスト
            _gridView.setVisibility(View.GONE);
            _gridView.setAdapter(null);

            _adapterLine = new LibraryLineAdapter(getApplicationContext(), _itemList, this);
            _adapterLine.setEditingFlag(true);
            _listView.setAdapter(_adapterLine);
            _listView.setVisibility(View.VISIBLE);

            getApp().setDisplayMode(ViewMode.LINE);
        }

        // リスト内の表示位置を復元
        setSelection();

        // ツールバーのアイコンを変更
        updateToolbarMenu();
    }

    private synchronized void updateSummary() {

        // 実行中のサマリ更新はキャンセル
        if (_updateTask != null) {
            // A running load is cancelled before a new one starts; the page counter is reset and
            // the thumbnail queue emptied.
            _updateTask.cancel(true);
        }

        // ライブラリ情報をクリア
        _filterCondition.clearCurrentPage();
        _thumbnailDownloadManager.cancelAll();

        // タスク生成／実行
        _updateTask = new LibraryEditSummaryUpdateAsyncTask(this, this);
        // The item count argument is 0 here, whereas addSummary passes the current list size.
        _updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _filterCondition, 0);
    }

    private int getThumbnailColumnCount() {

        // 設定されているサイズを取得
        AppSettings settings = AppSettings.from(this);

        // カラム数を取得
        int[] columnCountItems = getResources().getIntArray(R.array.h_thumbnail_size);
        // The configured thumbnail size, passed through ErrorLogger.decrementNonZero, indexes the
        // resource array of column counts, so the result must be a valid index into it.
        return columnCountItems[ErrorLogger.decrementNonZero(settings.thumbnailSize)];
    }

    private int getThumbnailColumnWidth(int columnCount) {

        // スクリーンの横幅を取得
        final int screenWidth;
        // The padding is subtracted once per side before dividing, so the columns plus padding
        // fill the measured dimension.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = DeviceUtils.getUsableWidth(this);
        } else {
            screenWidth = DeviceUtils.getUsableHeight(this);
        }
        // 左右の余白を取得
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_grid_padding);

        // 左右の余白を除いた幅をカラム数で割る
        return (screenWidth - ((itemMargin * 2))) / columnCount;
    }

    private void downloadThumbnail() {
        // Nothing is queued without a cache directory; otherwise every current item's book is
        // enqueued again.
        if ((_itemList == null)
                || (!BridgeFileUtils.hasCacheDirectory(getApplicationContext()))) {
            return;
        }
        for (LibraryItem item : _itemList) {
            _thumbnailDownloadManager.enqueue(item.getBook());
        }
    }

    private void showEmptyState() {
        View emptyView;
        // Filter type 1 uses the cloud empty view and any other type the device one.
        if (_filterCondition.getFilterType() == 1) {
            emptyView = getAQuery().id(R.id.h_empty_state_library_edit_cloud_parent).getView();
        } else {
            emptyView = getAQuery().id(R.id.h_empty_state_library_edit_device_parent).getView();
        }

        // 空の場合は空表示を有効にする
        if (_itemList.size() == 0) {
            // The edit layout is hidden whenever the list is empty, the same rule as in
            // showEditLayout.
            emptyView.setVisibility(View.VISIBLE);
            getAQuery().id(R.id.h_library_layout_edit).visibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            getAQuery().id(R.id.h_library_layout_edit).visibility(View.VISIBLE);
        }
    }

    private void showEditLayout() {
        if (_itemList.size() == 0) {
            getAQuery().id(R.id.h_library_layout_edit).visibility(View.GONE);
        } else {
            getAQuery().id(R.id.h_library_layout_edit).visibility(View.VISIBLE);
        }
    }

    public void onClickCancel(View view) {
       finishActivity(RESULT_OK);
    }

    public void onClickDelete(View view) {
        // Passes the full list; deleteContent picks out the selected items itself.
        deleteContent(_itemList);
    }

    /**
     * @param itemList アイテム一覧
     * @note 選択したコンテンツを削除する
     */
    private void deleteContent(ArrayList<LibraryItem> itemList) {
        final ArrayList<BookItem> selectBooks = new ArrayList<>();
        boolean hasDownloadedBook = false;
        // Collects the selected books and notes whether any has a non-blank preview path, which
        // decides whether a confirmation is shown.
        for (LibraryItem it : itemList) {
            if (it.isSelect()) {
                final BookItem book = it.getBook();
                selectBooks.add(book);
                if (!StringUtils.isBlank(book.getPreviewPath())) {
                    hasDownloadedBook = true;
                }
            }
        }
        // Filter type 1 deletes in the cloud without confirmation; other types delete locally and
        // ask first only when hasDownloadedBook is set.
        if (_filterCondition.getFilterType() == 1) {
            deleteBulkCloud(createDownloadContentInfoList(selectBooks));
        } else {
            if (hasDownloadedBook) {
                // 一括削除確認ダイアログを表示する。
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                builder.setMessage(getString(R.string.h_msg_library_edit_delete_device_confirm_contain_download_limit));
                builder.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete runs only on the positive button; cancelling or dismissing
                        // leaves the selection as it is.
                        deleteBulk(selectBooks);
                    }
                });
                builder.setNegativeButton(getString(R.string.h_common_cancel), null);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                deleteBulk(selectBooks);
            }
        }
    }

    /**
     * コンテンツを一括削除します。
     *
     * @param deletedBooks 削除したいコンテンツの一覧
     */
    private void deleteBulk(ArrayList<BookItem> deletedBooks) {
        // タスク生成／実行
        if ((_deleteTask == null) || (_deleteTask.getStatus() != AsyncTask.Status.RUNNING)) {
            // A new delete task starts only when none is running; a request made while one runs is
            // dropped without notice.
            _deleteTask = new ContentListDeleteAsyncTask(this, this, _contentDeleteDialogHandler);
            _deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deletedBooks);
        }
    }

    /**
     * @param item 選択されたアイテム
     * @note アイテムの選択状態を更新します
     */
    private void selectItem(@NonNull LibraryItem item) {

        // After the toggle, the map keeps the item only while isChangeSelect is true.
        item.changeSelectState();
        if(item.isChangeSelect()) {
            _selectItemMap.put(item.getBook().getContentId(), item.isSelect());
        }
        else {
            _selectItemMap.remove(item.getBook().getContentId());
        }

        // ダウンロード状態で選択状態が変わったらトータルサイズも更新
        if (item.getBook().getDownloadStatus() != DownloadStatus.NOT) {
            // Example: selecting a 2 MB book whose status is not NOT adds 2 MB to _selectSize, and
            // deselecting it subtracts it again; books with status NOT leave the total unchanged.
            if (item.isSelect()) { // 選択しているものはサイズを足す
                _selectSize += item.getBook().getFileSize();
            } else {
                _selectSize -= item.getBook().getFileSize();
            }
        }

        // 現在のサイズをトーストで表示
        final String totalSize = BookUtil.formatSize(_selectSize);
        // The running total is shown on every click, including for books that did not change it.
        SafeToast.show(this, 0, getString(R.string.h_library_select_total_size) + totalSize);
    }

    private LibraryBaseAdapter getAdapter() {
        // Returns the adapter for the mode stored in the app; the field for the other mode may be
        // null.
        return (getApp().getDisplayMode() == ViewMode.LINE) ? _adapterLine : _adapterThumbnail;
    }

    /**
     * @param taskState タスクの結果
     */
    private void completeChangeStatus(BaseDownloadTask.TaskState taskState) {
        // Ends the spinner shown by deleteBulkCloud.
        dismissProgressSpinner();

        int statusCode = taskState.priority;
        // A non-zero priority reports failure unless paused is set; in every other case all keys
        // of _selectItemMap are treated as deleted and passed on with the same code.
        if (statusCode != 0 && !taskState.paused) {
            showFailureMessage(statusCode, getString(R.string.h_msg_library_edit_fail_delete_cloud));
        } else {
            final ArrayList<String> deletedContentIds = new ArrayList<>();
            for (Map.Entry<String, Boolean> selectedItem : _selectItemMap.entrySet()) {
                deletedContentIds.add(selectedItem.getKey());
            }
            completeDeleteBulk(statusCode, deletedContentIds);
        }
    }

    /**
     * 一括削除が完了した時の処理をします。
     *
     * @param statusCode 削除結果
     * @param deletedContentIds 削除したコンテンツのID一覧
     */
    private void completeDeleteBulk(int statusCode, @NonNull List<String> deletedContentIds) {
        // A non-zero code shows the failure message, but the listed items are still removed.
        if (statusCode != 0) {
            showFailureMessage(statusCode, getString(R.string.h_msg_library_edit_fail_delete));
        }
        final LibraryBaseAdapter adapter = getAdapter();
        for (String deletedContentId : deletedContentIds) {
            // Each ID is looked up in the active adapter and removed there, followed by a single
            // change notification.
            final LibraryItem deletedItem = adapter.getItem(deletedContentId);
            adapter.remove(deletedItem);
        }
        adapter.notifyDataSetChanged();

        // 選択されたものを消しているので算出しなおす
        _selectSize = getSelectSizeAfterDeleteBulk();
        // The empty state is re-evaluated because the deletion may have emptied the list.
        showEmptyState();
    }

    /**
     * @param statusCode    結果コード
     * @param default_error 既定のエラーメッセージ
     */
    private void showFailureMessage(int statusCode, @NonNull String default_error) {
        // The status code and the default message go to DownloadUtil.buildErrorMessage, and the
        // resulting message text is shown in an alert.
        showAlertMessage((String) DownloadUtil.buildErrorMessage(this, statusCode, default_error).message);
    }

    /**
     * @return コンテンツのサイズ(単位: バイト)
     */
    private long getSelectSizeAfterDeleteBulk() {
        long selectSize = 0;
        // Recomputed by summing, in bytes, the selected items whose download status is not NOT,
        // instead of adjusting the running total.
        for (LibraryItem it : _itemList) {
            // ダウンロード状態のもので選択中の場合にサイズを足す
            if (it.getBook().getDownloadStatus() != DownloadStatus.NOT) {
                if (it.isSelect()) { // 選択しているものはサイズを足す
                    selectSize += it.getBook().getFileSize();
                }
            }
        }
        return selectSize;
    }

    private void setSelection() {
        // Example: a saved top of 30 with only 25 items moves to 0; otherwise the saved position
        // is restored in the view for the current mode.
        int targetPosition = _currentTopPosition;

        if (getApp().getDisplayMode() == ViewMode.LINE) {
            if (targetPosition < _adapterLine.getCount()) {
                _listView.setSelection(_currentTopPosition);
            } else {
                _listView.setSelection(0);
            }
        } else {
            if (targetPosition < _adapterThumbnail.getCount()) {
                _gridView.setSelection(_currentTopPosition);
            } else {
                _gridView.setSelection(0);
            }
        }
    }

    /**
     * @param book 本データ
     * @return 削除用のコンテンツ情報
     */
    private DownloadContentInfo createDownloadContentInfo(BookItem book) {
        // Copies the source type, ID and paths the cloud delete uses; removeRange is fixed at 1.
        final DownloadContentInfo downloadContentInfo = new DownloadContentInfo();
        downloadContentInfo.sourceType = book.getSourceType();
        downloadContentInfo.contentId = book.getContentId();
        downloadContentInfo.filePath = book.getFilePath();
        downloadContentInfo.licensePath = book.getLicensePath();
        downloadContentInfo.removeRange = 1;
        return downloadContentInfo;
    }

    private ArrayList<DownloadContentInfo> createDownloadContentInfoList(List<BookItem> books) {
        ArrayList<DownloadContentInfo> downloadContentInfoList = new ArrayList<>();
        for (BookItem book : books) {
            downloadContentInfoList.add(createDownloadContentInfo(book));
        }
        return downloadContentInfoList;
    }

    /**
     * クラウド上のコンテンツを一括削除します。
     *
     * @param deleteTask 削除対象のコンテンツ情報
     */
    private void deleteBulkCloud(ArrayList<DownloadContentInfo> deleteTask) {
        // The spinner is dismissed in completeChangeStatus when the service reports flag 512 to
        // onCompleteDownload.
        showProgressSpinner();

        // ダウンロードを一旦キャンセル
        DownloadServiceFacade.stopCurrentTask();

        // タスクを開始
        DownloadServiceFacade.startTask(512, this);
        // This activity receives the download callbacks, and each content is attached before
        // runTask starts the task.
        DownloadServiceFacade.attachDownloadListener(this);

        for (DownloadContentInfo info : deleteTask) {
            DownloadServiceFacade.attachListener(info);
        }

        DownloadServiceFacade.runTask();
    }
}
