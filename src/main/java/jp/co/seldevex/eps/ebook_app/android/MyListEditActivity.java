/*
 * Runs a screen that edits one my-list: a text field holds the list's title, and a line list or a
 * thumbnail grid shows purchased books whose selection the user toggles by tapping. Done sends the
 * new title and the item list to a background edit task. A reload runs in a chain: updateSummary
 * resets the page and fetches the registered books, which replace the shown list; that callback
 * then fetches the unregistered books, which are merged in and re-sorted by selection state.
 * Scrolling near the end fetches further pages. _selectItemMap keeps toggles across reloads, and
 * the app-wide display mode decides which adapter and view are live.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.async.AcquireBooksNotRegisteredToMyListAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.AcquireBooksRegisteredToMyListAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.MyListEditAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryBaseAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryLineAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryThumbnailAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.view.ILibraryListListener;

import unnamed.ErrorLogger;
import unnamed.AppSettings;
import unnamed.BaseDownloadTask;
import unnamed.BridgeFileUtils;
import unnamed.DeviceUtils;
import unnamed.DownloadUtil;
import unnamed.MyList;
import unnamed.SharedHelpers;
import unnamed.StringUtils;
import unnamed.ThumbnailDownloadManager;
import unnamed.ViewMode;

/** マイリストの名称変更画面 */
public class MyListEditActivity extends BaseActivity
        implements SearchView.OnQueryTextListener,
        AcquireBooksRegisteredToMyListAsyncTask.OnAcquireBooksRegisteredToMyListListener,
        AcquireBooksNotRegisteredToMyListAsyncTask.OnAcquireBooksNotRegisteredToMyListListener,
        MyListEditAsyncTask.OnMyListEditListener,
        AdapterView.OnItemClickListener, View.OnTouchListener, ILibraryListListener {

    /** 次のアイテムを継ぎ足す残り件数 */
    private static final int ADD_NEXT_DATA_REMAIN_COUNT = 20;

    /**
     * Built in initialize from the intent extra and the app-saved sort type. Every fetch task
     * receives this same object, so page number, sort type and the finish flag changed here are
     * what the next fetch uses.
     */
    private FilterCondition _filterCondition = null;
    private ListView _listView = null;
    private GridView _gridView = null;
    private LibraryLineAdapter _adapterLine = null;
    private LibraryThumbnailAdapter _adapterThumbnail = null;
    private SearchView _searchView = null;
    private EditText _editText = null;
    /**
     * Query given to the last updateSummary. The chained unregistered-books fetch reuses it, so
     * both halves of one reload filter by the same text.
     */
    private String _searchString = "";
    /**
     * Replaced wholesale by showItemList. The adapters are built over it, and it is what Done
     * submits and what addSummary uses as the fetch offset.
     */
    private ArrayList<LibraryItem> _itemList = new ArrayList<>();
    /**
     * First visible row, recorded when scrolling stops and restored by setSelection after an
     * adapter rebuild. A sort change resets it to 0.
     */
    private int _currentTopPosition = 0;

    private AcquireBooksNotRegisteredToMyListAsyncTask _updateTask = null;
    private AcquireBooksRegisteredToMyListAsyncTask _getMyListTask = null;
    private MyListEditAsyncTask _editTask = null;
    private ThumbnailDownloadManager _thumbnailDownloadManager = new ThumbnailDownloadManager();
    /**
     * Keyed by content ID for items whose selection differs from their loaded state. On reload
     * only key presence is checked, and a matching item is toggled again, so a user's change
     * survives a new search or sort.
     */
    private HashMap<String, Boolean> _selectItemMap = new HashMap<>();

    /** リスト更新を行うかの識別フラグ */
    private boolean _shouldUpdateSummary = true;

    /** リストビュー スクロールリスナー */
    private AbsListView.OnScrollListener _onListViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, with 120 items, first visible 90 and 15 visible, the last position is
            // 105 and 15 remain. That is below 20, so a further page is requested unless paging
            // has finished.
            if (isNextItem(firstVisibleItem + visibleItemCount, totalItemCount)) {
                String query = (_searchView != null) ? _searchView.getQuery().toString() : "";
                addSummary(query);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }
            // Saved only when the list is idle, so setSelection can return to this row after
            // adapters are rebuilt.
            _currentTopPosition = _listView.getFirstVisiblePosition();
        }
    };

    /** グリッドビュー スクロールリスナー */
    private AbsListView.OnScrollListener _onGridViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Same paging rule as the line list; both listeners call addSummary, which ignores
            // calls while a page fetch is running.
            if (isNextItem(firstVisibleItem + visibleItemCount, totalItemCount)) {
                String query = (_searchView != null) ? _searchView.getQuery().toString() : "";
                addSummary(query);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }
            _currentTopPosition = _gridView.getFirstVisiblePosition();
        }
    };

    /** メニュー項目クリックリスナー */
    private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Consumed with no action, because the item's SearchView action view handles the input
            // itself.
            if (item.getItemId() == R.id.h_action_menu_mylist_edit_search) {
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_mylist_edit_sort) {
                showSortMenu();
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_mylist_edit_view) {
                switchDisplay();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout and toolbar must exist before initialize, which looks up views and the menu by
        // ID.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h_activity_mylist_edit);

        // ナビゲーションの設定
        setCurrentActivityNumber(6);

        // ウィンドウインセットを適用
        setInsets(findViewById(R.id.root_mylist_edit), findViewById(R.id.mylist_edit_navi_status_bar_placeholder));

        // 初期化
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reattached on every resume because onPause sets it to null, which stops thumbnail
        // completions from reaching a paused screen.
        _thumbnailDownloadManager.task.listener = this;
        if (_shouldUpdateSummary) {
            // The current SearchView text, or an empty string before the view exists, drives the
            // full reload.
            updateSummary((_searchView != null) ? _searchView.getQuery().toString() : "");
        } else {
            downloadThumbnail();
        }
        _shouldUpdateSummary = true;

        // action bar update
        this.updateToolbarMenu();

        // screen tracker
        sendScreenTracker(getString(R.string.h_screen_name_mylist_edit));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 絞り込み設定を保存
        getApp().setMylistEditFilterCondition(_filterCondition);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 絞り込み設定を保存
        getApp().setMylistEditFilterCondition(_filterCondition);
        // Pending thumbnail downloads are dropped while in the background; onResume enqueues them
        // again through a reload or downloadThumbnail.
        _thumbnailDownloadManager.cancelAll();
        _thumbnailDownloadManager.task.listener = null;
    }

    // NOTE: onConfigurationChanged時にも呼び出される
    @Override
    public void updateToolbarMenu() {
        // Also called from onConfigurationChanged and switchDisplay, so the view-switch icon
        // follows the current display mode.
        super.updateToolbarMenu();

        Toolbar toolbar = getToolbar();
        MenuItem item = toolbar.getMenu().findItem(R.id.h_action_menu_mylist_edit_view);
        updateDisplaySwitchingEditIcon(item);
    }

    @Override
    public void onDestroy() {
        // Clears the adapters and detaches them from both views before the base class tears down.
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

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 現在のEditTextのフォーカス状態を取得
        // いずれかフォーカス状態なら、trueをセットする
        boolean focus = isEditorFocus();
        // The base focus flag is widened to true when either the title field or the search field
        // holds focus.
        if (_editText.isFocused()) {
            focus = true;
        }
        if (_searchView != null && _searchView.isFocused()) {
            focus = true;
        }
        setEditorFocus(focus);

        // Enter is consumed for both down and up events and only hides the keyboard, so it never
        // reaches the focused field or the base dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        hideKeyboard();
        // The grid column width depends on the orientation, so the thumbnail adapter is rebuilt
        // for the new one.
        changeThumbnailSize(newConfig.orientation);
        this.updateToolbarMenu();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent != null)
                && (intent.getAction() != null)
                && (intent.getAction().equals(Intent.ACTION_SEARCH))) {
            // Search intents come from the SearchView's searchable configuration; here they only
            // make the next onResume skip the reload.
            _shouldUpdateSummary = false;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        updateSummary(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text changes while the search field is iconified are ignored, so only an expanded search
        // field reloads the list.
        if (!_searchView.isIconified()) {
            updateSummary(newText);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Resolves the item through the adapter for the current display mode; a null item is
        // ignored.
        LibraryItem item = getAdapter().getItem(position);
        if (null != item) {
            selectItem(item);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false in all cases leaves scrolling and item clicks to the list or grid
        // itself.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideKeyboard();
                break;

            case MotionEvent.ACTION_UP:
                v.performClick();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * First half of a reload: these items replace the shown list, then the unregistered books are
     * fetched and appended.
     */
    @Override
    public void onCompleteAcquireBooksRegisteredToMyList(ArrayList<LibraryItem> result) {
        // マイリストから取得した本が0であれば、次ページを持っていない
        if (result.size() == 0) {
            // An empty first page sets the finish flag, which makes isNextItem stop requesting
            // further pages.
            _filterCondition.setFinishItem(true);
        }

        // マイリストに未登録の本を取得
        _updateTask = new AcquireBooksNotRegisteredToMyListAsyncTask(this, this);
        // Offset 0, because the unregistered-book part of the list starts fresh on each reload.
        _updateTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, _filterCondition, _searchString, 0);

        // サムネイル取得
        Boolean cacheAvailable = BridgeFileUtils.hasCacheDirectory(getApplicationContext());
        for (LibraryItem libraryItem : result) {
            if (cacheAvailable) {
                _thumbnailDownloadManager.enqueue(libraryItem.getBook());
            }

            // Toggles made before the reload are applied again to matching content IDs.
            if (_selectItemMap.containsKey(libraryItem.getBook().getContentId())) {
                libraryItem.changeSelectState();
            }
        }

        showItemList(result);
    }

    // サムネイル取得
    @Override
    public void onCompleteDownload(int id, BaseDownloadTask.TaskState state) {
        // Only completions with this ID refresh the adapter; other IDs are ignored.
        if (id == 128) {
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Second half of a reload and every later page: the same thumbnail and toggle steps run, then
     * the items are merged in.
     */
    @Override
    public void onCompleteAcquireBooksNotRegisteredToMyList(ArrayList<LibraryItem> result) {
        Boolean cacheAvailable = BridgeFileUtils.hasCacheDirectory(getApplicationContext());
        for (LibraryItem libraryItem : result) {
            if (cacheAvailable) {
                _thumbnailDownloadManager.enqueue(libraryItem.getBook());
            }

            if (_selectItemMap.containsKey(libraryItem.getBook().getContentId())) {
                libraryItem.changeSelectState();
            }
        }
        addItemList(result);
    }

    @Override
    public void onCancelContentDownload(LibraryItem item) {

    }

    @Override
    public void onCompleteMyListEdit(int result) {
        // A non-zero result is a failure: an alert shows the mapped error text, with the
        // edit-failure string as the fallback, and the screen stays open.
        if (result != 0) {
            showAlertMessage((String) DownloadUtil.getErrorResult(this,
                    result, getString(R.string.h_msg_mylist_edit_fail_edit)).message);
            return;
        }

        // success, back to previous.
        mightSync(64);
        this.finish();
    }

    /**
     * Bound by name in initialize, so its name and its public (View) signature must stay as they
     * are.
     */
    public void onClickDone(View v) {
        updateMyList(_itemList);
    }

    public void onClickCancel(View v) {
        this.finish();
    }

    /*** Private Methods ****************************************************************************/

    private void initialize() {
        // ツールバーの初期化
        initializeToolbar();

        // サマリ表示部分の初期化
        initializeSummaryView();

        // マイリスト画面管理・表示条件の設定
        Intent intent = getIntent();
        // The launching intent must carry this extra, and the app must hold a saved condition.
        // Either being null throws on the next lines.
        FilterCondition condition = (FilterCondition) intent.getSerializableExtra("EXTRA_FILTER_CONDITION");
        FilterCondition appSavedCondition = getApp().getMylistEditFilterCondition();
        _filterCondition = new FilterCondition();
        _filterCondition.setShelfType(condition.getShelfType());
        // Filter type, summary off and purchased-only are fixed for this screen. Shelf type, title
        // and list key come from the caller, and the sort type from the app.
        _filterCondition.setFilterType(1);
        _filterCondition.setSortType(appSavedCondition.getSortType());
        _filterCondition.setParentTitle(condition.getParentTitle());
        _filterCondition.setMylistKey(condition.getMylistKey());
        _filterCondition.setSummary(false);
        _filterCondition.setOnlyPurchased(true);

        // キーボードを非表示
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        _editText = getAQuery().id(R.id.h_mylist_edit_edit_text).getEditText();
        String title = _filterCondition.getParentTitle();
        _editText.setText(title);
        // カーソルを末尾に移動
        _editText.setSelection(title.length());
        _editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                EditorInfo.IME_FLAG_NO_FULLSCREEN |
                EditorInfo.IME_ACTION_DONE);

        // Buttons are bound to methods by name string, so renaming onClickDone or onClickCancel
        // silently unbinds them.
        getAQuery().id(R.id.h_mylist_edit_done_button).clicked(this, "onClickDone");
        getAQuery().id(R.id.h_mylist_edit_cancel_button).clicked(this, "onClickCancel");
        _thumbnailDownloadManager.init(this, this);

        // Registers the back handler last, after the SearchView it reads has been created in
        // initializeToolbar.
        onBackPressedCallback();
    }

    private void initializeSummaryView() {
        // The list and grid share item-click, touch and paging behaviour; only their scroll
        // listeners differ in which view they read.
        _listView = getAQuery().id(R.id.h_mylist_edit_list_view).getListView();
        _listView.setOnItemClickListener(this);
        _listView.setOnScrollListener(_onListViewScrollListener);
        _listView.setOnTouchListener(this);

        _gridView = getAQuery().id(R.id.h_mylist_edit_grid_view).getGridView();
        _gridView.setOnItemClickListener(this);
        _gridView.setOnScrollListener(_onGridViewScrollListener);
        _gridView.setOnTouchListener(this);

        // Only visibility is set here; adapters are created when the first fetch completes.
        if (getApp().getDisplayMode() == ViewMode.LINE) {
            _listView.setVisibility(View.VISIBLE);
            _gridView.setVisibility(View.GONE);
        } else {
            _listView.setVisibility(View.GONE);
            _gridView.setVisibility(View.VISIBLE);
        }
    }

    // ツールバーの初期化
    private void initializeToolbar() {
        // toolbarの初期化
        Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
        setToolbar(toolbar);

        // Applies the toolbar's fixed appearance, title and menu for this screen.
        toolbar.setContentInsetsRelative(0, 0);
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.h_white_F3F3F3, null));

        toolbar.setTitle(R.string.h_toolbar_title_mylist_edit);
        toolbar.setTitleTextColor(getResources().getColor(R.color.h_dark_gray));

        toolbar.inflateMenu(R.menu.h_action_menu_mylist_edit);
        // The menu must be inflated before setSearchView, which finds the search item in this
        // menu.
        toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);

        setToolbarNavigationType(3);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the search field is expanded, the navigation button collapses it and
                // clears the query instead of leaving. The screen closes only when no viewer is
                // launching.
                if (!_searchView.isIconified()) {
                    _searchView.onActionViewCollapsed();
                    _searchView.setQuery("", true);
                } else {
                    if (!isLaunchingViewer()) {
                        finish();
                    }
                }
            }
        });

        setSearchView();
    }

    private void setSearchView() {
        MenuItem searchItem = getToolbar().getMenu()
                .findItem(R.id.h_action_menu_mylist_edit_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        _searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Search configuration comes from this activity's component, which is how search intents
        // reach onNewIntent.
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        _searchView.setSearchableInfo(searchableInfo);

        // search_src_text is the SearchView's own text field, restyled directly here.
        TextView searchTextView = (TextView) _searchView.findViewById(R.id.search_src_text);
        searchTextView.setText("");
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.h_library_edit_search_text_size));
        searchTextView.setTextColor(getResources().getColor(R.color.h_dark_gray));
        searchTextView.setHintTextColor(getResources().getColor(R.color.h_gray_A6A6A6));

        _searchView.setOnQueryTextListener(this);
        _searchView.setSubmitButtonEnabled(false);
        // Integer.MAX_VALUE lets the expanded field span the whole toolbar width.
        _searchView.setMaxWidth(Integer.MAX_VALUE);
        _searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                EditorInfo.IME_ACTION_NONE);
    }

    /**
     * アイテムの選択/非選択処理
     */
    private void selectItem(LibraryItem item) {
        // Toggle first, then record. If the item now differs from its loaded state it is stored;
        // if the user toggled it back, the entry is removed, so two taps leave the map unchanged.
        item.changeSelectState();
        if (item.isChangeSelect()) {
            _selectItemMap.put(item.getBook().getContentId(), item.isSelect());
        } else {
            _selectItemMap.remove(item.getBook().getContentId());
        }
    }

    /**
     * Decides whether to fetch another page, based on how many items remain below the last visible
     * one.
     */
    private boolean isNextItem(int lastVisibleItemPostion, int totalItemCount) {
        boolean ret = false;
        // 取得件数が100件未満の場合は続きを取得しない
        if (totalItemCount < 100) {
            return false;
        }

        int remainCount = totalItemCount - lastVisibleItemPostion;
        if (remainCount < ADD_NEXT_DATA_REMAIN_COUNT) {
            // Paging also stops once the finish flag is set, which happens when a first page comes
            // back empty.
            ret = (!_filterCondition.isFinishItem());
        }
        return ret;
    }

    private void updateSummary(String query) {
        // Cancels both fetch tasks and pending thumbnails and resets the page before restarting,
        // so results of an older query are cancelled rather than merged.
        synchronized (this) {
            cancelGetMyListAsync();
            _filterCondition.clearCurrentPage();
            _thumbnailDownloadManager.cancelAll();
            _searchString = query;
            _getMyListTask = new AcquireBooksRegisteredToMyListAsyncTask(this, this);
            _getMyListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    _filterCondition, _searchString, 0);
        }
    }

    /**
     * Cancels both fetch tasks; null checks cover the state before the first reload.
     */
    private void cancelGetMyListAsync() {
        if (_getMyListTask != null) {
            _getMyListTask.cancel(true);
        }
        if (_updateTask != null) {
            _updateTask.cancel(true);
        }
    }

    private void addSummary(String query) {
        synchronized (this) {
            // onScroll fires many times near the end. This check keeps a running fetch from being
            // joined by another, which would advance the page twice.
            if ((_updateTask != null) &&
                    (_updateTask.getStatus() == AsyncTask.Status.RUNNING)) {
                return;
            }
            int currentPage = _filterCondition.getCurrentPage();
            // The page is advanced before the fetch, and the current item count is passed as the
            // offset.
            _filterCondition.setCurrentPage(currentPage + 1);
            _updateTask = new AcquireBooksNotRegisteredToMyListAsyncTask(this, this);
            _updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    _filterCondition, query, _itemList.size());
        }
    }

    @SuppressWarnings("unchecked")
    private void addItemList(ArrayList<LibraryItem> result) {
        // Copies the shown items, appends the new page and re-sorts by selection state, then
        // refills the adapter. _itemList itself is not reassigned here.
        ArrayList<LibraryItem> listBeforeSort = new ArrayList<>(_itemList);
        listBeforeSort.addAll(result);
        ArrayList<LibraryItem> listAfterSort = LibraryItem.sortBySelectState(listBeforeSort);
        LibraryBaseAdapter adapter = getAdapter();
        adapter.clear();
        adapter.addAll(listAfterSort);
        showEmptyState();
    }

    private void updateMyList(ArrayList<LibraryItem> result) {
        String title = _editText.getText().toString();
        // A blank title shows an alert and nothing is sent.
        if (StringUtils.isBlank(title)) {
            showAlertMessage(getString(R.string.h_msg_mylist_summary_fail_edit_blank));
            return;
        }

        MyList myList = new MyList();
        String mylistKey = _filterCondition.getMylistKey();
        // inputDate carries the list key, listName the current title, and newTitle the edited one.
        myList.info.inputDate = mylistKey;
        String parentTitle = _filterCondition.getParentTitle();
        myList.info.listName = parentTitle;
        myList.newTitle = title;

        // A second Done while an edit task is running is ignored, so the edit is submitted once.
        if (_editTask != null && _editTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        _editTask = new MyListEditAsyncTask(this, this);
        // The whole item list is passed, so the task sees each item's selection state.
        _editTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myList, result);
    }

    private void showItemList(ArrayList<LibraryItem> result) {
        // 表示用アイテムをリストで保持
        _itemList = result;

        // Both old adapters are cleared and dropped; only the adapter for the current display mode
        // is rebuilt.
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
            // Column width is derived from the configured column count and the current
            // orientation.
            int thumbnailColumnCount = getThumbnailColumnCount();
            int orientation = getResources().getConfiguration().orientation;
            int thumbnailWidth = getThumbnailColumnWidth(thumbnailColumnCount, orientation);
            _adapterThumbnail = new LibraryThumbnailAdapter(getApplicationContext(), _itemList, thumbnailWidth, this);
            _adapterThumbnail.setEditingFlag(true);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(thumbnailWidth);
        }

        // Restores the saved scroll position against the new adapter.
        this.setSelection();

        showEmptyState();
    }

    /**
     * The thumbnail-size setting, passed through decrementNonZero, indexes the h_thumbnail_size
     * array, and the entry read is the column count.
     */
    private int getThumbnailColumnCount() {
        AppSettings appSettings = AppSettings.getInstance(this);
        int[] thumbnailSizes = getResources().getIntArray(R.array.h_thumbnail_size);
        return thumbnailSizes[ErrorLogger.decrementNonZero(appSettings.thumbnailSize)];
    }

    private int getThumbnailColumnWidth(int columnCount, int orientation) {
        int usableWidth;
        // 利用可能な幅は向きに応じて変わる
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses the usable width, and any other orientation uses the usable height.
            usableWidth = DeviceUtils.getUsableWidth(this);
        } else {
            usableWidth = DeviceUtils.getUsableHeight(this);
        }

        // 実質的な幅 (余白を引く)
        int spacing = getResources()
                .getDimensionPixelSize(R.dimen.h_library_thumbnail_grid_padding) * 2;
        // The grid padding is subtracted once per side. For example, 1080 px usable with 16 px
        // padding leaves 1048, and with 4 columns each column is 262 px; remainders are dropped.
        usableWidth -= spacing;

        // 1列分の幅
        return usableWidth / columnCount;
    }

    private void changeThumbnailSize(int currentOrientation) {
        if (_itemList == null) {
            return;
        }

        // Only the grid depends on orientation; in line mode just the scroll position is restored.
        if (getApp().getDisplayMode() == ViewMode.THUMBNAIL) {
            int thumbnailColumnCount = getThumbnailColumnCount();
            int thumbnailWidth = getThumbnailColumnWidth(thumbnailColumnCount, currentOrientation);
            _adapterThumbnail = new LibraryThumbnailAdapter(
                    getApplicationContext(), _itemList, thumbnailWidth, this);
            _adapterThumbnail.setEditingFlag(true);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(thumbnailWidth);
        }

        setSelection();
    }

    private void setSelection() {
        // Before the first fetch completes there is no adapter, so there is nothing to restore.
        if (getAdapter() == null) {
            return;
        }
        ViewMode displaymode = getApp().getDisplayMode();
        int adapterCount;
        if (displaymode == ViewMode.LINE) {
            adapterCount = _adapterLine.getCount();
            // A saved position past the end, for example after a narrower search, falls back to
            // the top.
            if (_currentTopPosition < adapterCount) {
                _listView.setSelection(_currentTopPosition);
            } else {
                _listView.setSelection(0);
            }
        } else {
            adapterCount = _adapterThumbnail.getCount();
            if (_currentTopPosition < adapterCount) {
                _gridView.setSelection(_currentTopPosition);
            } else {
                _gridView.setSelection(0);
            }
        }
    }

    private void showEmptyState() {
        // Empty表示をOFF
        getAQuery().id(R.id.h_empty_state_mylist_edit_parent).getView().setVisibility(View.GONE);
        getAQuery().id(R.id.h_empty_state_mylist_edit_layout).getView().setVisibility(View.GONE);
        getAQuery().id(R.id.h_empty_state_mylist_edit_search_layout).getView().setVisibility(View.GONE);
        if (_itemList.size() == 0) {
            getAQuery().id(R.id.h_empty_state_mylist_edit_parent).getView().setVisibility(View.VISIBLE);
            if ((_searchView != null) && !StringUtils.isBlank(_searchView.getQuery().toString())) {
                getAQuery().id(R.id.h_empty_state_mylist_edit_search_layout).getView().setVisibility(View.VISIBLE);
            } else {
                getAQuery().id(R.id.h_empty_state_mylist_edit_layout).getView().setVisibility(View.VISIBLE);
            }
        }
    }

    private LibraryBaseAdapter getAdapter() {
        // Display mode alone picks the adapter; it may be null if no data has loaded in that mode.
        if (getApp().getDisplayMode() == ViewMode.LINE) {
            return _adapterLine;
        }
        return _adapterThumbnail;
    }

    /** 表示中アイテムのサムネイルを再取得する */
    private void downloadThumbnail() {
        // Used when onResume skips the reload: it re-enqueues thumbnails that onPause cancelled,
        // if the cache directory exists.
        if (_itemList == null) {
            return;
        }

        // サムネイル取得
        Boolean cacheAvailable = BridgeFileUtils.hasCacheDirectory(getApplicationContext());
        if (cacheAvailable) {
            for (LibraryItem item : _itemList) {
                _thumbnailDownloadManager.enqueue(item.getBook());
            }
        }
    }

    //*** Toolbar Methods ********************************************************************************//

    // 並び順
    private void showSortMenu() {
        // The current sort type is mapped to a dialog index so the active option appears checked.
        final String[] sortItems = FilterCondition.getSortItems(this, false);
        int sortIndex = FilterCondition.getSortItemIndex(_filterCondition.getSortType());
        AlertDialog.Builder dialog = new AlertDialog.Builder(this,
                R.style.AlertDialogRadioButtonTheme);
        dialog.setTitle(getString(R.string.h_sort_title));
        dialog.setSingleChoiceItems(sortItems, sortIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new sort resets the scroll position and reloads from the first page with the
                // current query.
                int sortType = FilterCondition.getSortType(which);
                _filterCondition.setSortType(sortType);
                _currentTopPosition = 0;
                String query = (_searchView != null) ? _searchView.getQuery().toString() : "";
                updateSummary(query);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    // リスト表示/サムネイル表示の切り替え
    private void switchDisplay() {
        // Detaches and hides the current view, builds the other adapter over the same _itemList,
        // then stores the new mode. getAdapter and setSelection depend on that stored mode.
        if (getApp().getDisplayMode() == ViewMode.LINE) {
            _listView.setVisibility(View.GONE);
            _listView.setAdapter(null);

            int thumbnailColumnCount = getThumbnailColumnCount();
            int orientation = getResources().getConfiguration().orientation;
            int thumbnailWidth = getThumbnailColumnWidth(thumbnailColumnCount, orientation);
            _adapterThumbnail = new LibraryThumbnailAdapter(getApplicationContext(), _itemList, thumbnailWidth, this);
            _adapterThumbnail.setEditingFlag(true);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(thumbnailWidth);

            getApp().setDisplayMode(ViewMode.THUMBNAIL);
        } else {
            _gridView.setVisibility(View.GONE);
            _gridView.setAdapter(null);

            _adapterLine = new LibraryLineAdapter(getApplicationContext(), _itemList, this);
            _adapterLine.setEditingFlag(true);
            _listView.setAdapter(_adapterLine);
            _listView.setVisibility(View.VISIBLE);

            getApp().setDisplayMode(ViewMode.LINE);
        }

        // The scroll position is restored and the toolbar icon refreshed for the new mode.
        this.setSelection();

        updateToolbarMenu();
    }

    private void onBackPressedCallback() {
        // Back collapses and clears an expanded search field first; otherwise it closes the
        // screen. Unlike the navigation button, it does not check isLaunchingViewer.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!_searchView.isIconified()) {
                    _searchView.onActionViewCollapsed();
                    _searchView.setQuery("", true);
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }
}
