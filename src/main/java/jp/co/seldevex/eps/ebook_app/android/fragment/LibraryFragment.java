/*
 * Shows the books of one shelf, either as a list (ListView) or as a cover grid (GridView), and
 * loads its rows page by page through LibrarySummaryUpdateAsyncTask, driven by the shared
 * _filterCondition. Each result comes back through onCompleteLibrarySummaryUpdate. A first-page
 * result replaces _itemList and rebuilds _itemMap, which is keyed by content id, while later pages
 * are appended through the current adapter. Context-menu deletes run through confirmation dialogs,
 * then ContentDeleteAsyncTask, MyListContentDeleteAsyncTask or the download service, and their
 * completion callbacks update the rows. The order of calls is fixed: onCreate reads the condition,
 * onCreateView binds AQuery, onActivityCreated builds the views, and onResume may refresh. The
 * host activity hears of selections, flicks and status changes through OnLibraryFragmentListener.
 */
package jp.co.seldevex.eps.ebook_app.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;
import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask;
import jp.co.seldevex.eps.ebook_app.android.async.ContentDeleteAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.LibrarySummaryUpdateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.MyListContentDeleteAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryBaseAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryLineAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryThumbnailAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.view.ILibraryListListener;
import jp.co.seldevex.eps.ebook_app.android.view.LibraryEmptyStateView;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.ErrorLogger;
import unnamed.ThumbnailDownloadManager;
import unnamed.DeviceUtils;
import unnamed.ViewMode;
import unnamed.DownloadState;
import unnamed.PriceType;
import unnamed.DownloadUtil;
import unnamed.SharedHelpers;
import unnamed.ReadStatus;
import unnamed.ShelfType;
import unnamed.DownloadContentInfo;
import unnamed.StringUtils;
import unnamed.BaseDownloadTask;
import unnamed.BookItem;
import unnamed.BridgeFileUtils;
import unnamed.MyList;
import unnamed.AppSettings;
import unnamed.ContentDeleteDialogHandler;
import unnamed.BookViewerHelper;
import unnamed.DownloadStatus;

/**
 * 書棚（本棚）の一覧（カバー一覧・リスト一覧）を表示するFragment
 */
public class LibraryFragment extends BaseFragment implements LibrarySummaryUpdateAsyncTask.OnLibrarySummaryUpdateListener,
        AdapterView.OnItemClickListener, ContentDeleteAsyncTask.OnContentDeleteListener,
        MyListContentDeleteAsyncTask.OnMyListContentDeleteListener,
        jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask.DownloadListener, LibraryEmptyStateView.OnLibraryEmptyStateViewListener,
        ILibraryListListener {

    // 末尾になる手前で次ページを取得し始める件数
    private static final int ADD_NEXT_DATA_REMAIN_COUNT = 200;
    public static final String LIBRARY_FRAGMENT_TAG = "jp.co.seldevex.eps.ebook_app.android.fragment.LibraryFragment";
    /**
     * Bundle key under which newInstance stores the filter condition and onCreate reads it back;
     * both sides must use this same key.
     */
    private static final String ARG_FILTER_CONDITION = "ARG_FILTER_CONDITION";
    /**
     * Captured in onAttach and read by onCompleteDownload for the reload check; onDetach clears
     * only _listener, so this reference outlives detachment.
     */
    private Context _context;
    private LibraryEmptyStateView _emptyStateView = null;
    private ListView _listView = null;
    private GridView _gridView = null;
    /**
     * Only one of the two adapters is built at a time, by showCurrentItemList or
     * changeThumbnailSize; getAdapter picks between them by display mode, so it can return null if
     * the matching one has not been built yet.
     */
    private LibraryLineAdapter _adapterLine = null;
    private LibraryThumbnailAdapter _adapterThumbnail = null;
    /**
     * Rows by adapter position, read by getItem(int); showItemList replaces the whole list on a
     * first-page result, and it is handed to each newly built adapter.
     */
    private ArrayList<LibraryItem> _itemList = new ArrayList<>();
    /**
     * Lookup from content id to row, used by getItem(String) for download-state changes and delete
     * completions; items with the same content id overwrite one another, so only the last one is
     * kept.
     */
    private HashMap<String, LibraryItem> _itemMap = new HashMap<>();

    /**
     * onResume時に書棚情報を再取得するかどうか
     */
    private boolean _shouldUpdate = true;

    // 表示中リストの先頭位置
    private int _currentTopPosition = 0;

    /**
     * Bound to the inflated root in onCreateView; initializeSummaryView finds the list, grid and
     * empty view through it, so onCreateView must run before onActivityCreated.
     */
    private AQuery _aQuery = null;

    // 条件
    private FilterCondition _filterCondition = null;

    // 書棚／購入一覧取得タスク
    private LibrarySummaryUpdateAsyncTask _updateTask = null;
    // サムネイルダウンロード管理
    private ThumbnailDownloadManager _thumbnailDownloadManager = new ThumbnailDownloadManager();
    // コンテンツ削除タスク
    private ContentDeleteAsyncTask _deleteContentTask = null;
    // マイリスト削除タスク
    private MyListContentDeleteAsyncTask _deleteMyListTask = null;
    /**
     * Set in onAttach only when the host context implements the interface, and cleared in
     * onDetach; every use checks it for null first.
     */
    private OnLibraryFragmentListener _listener = null;
    // フリック用スワイプ
    private GestureDetector _gestureDetector = null;

    /**
     * Given the activity in onCreateView, resumed in onResume, flagged paused in onPause and given
     * a null activity in clearView, so its state follows the fragment lifecycle.
     */
    private ContentDeleteDialogHandler _contentDeleteDialogHandler = new ContentDeleteDialogHandler();

    /**
     * 書棚（本棚）リスナー
     */
    public interface OnLibraryFragmentListener {

        /**
         * 検索実行前に呼ぶ
         */
        void preSummaryUpdate();

        /**
         * 検索結果取得完了したら呼ぶ
         *
         * @param list      取得したリスト
         * @param myList    マイリスト情報
         * @param mode      ページモード (1:先頭から取得)
         * @param itemHashMap ダウンロード中・待機中の項目
         */
        void onCompletedSummaryUpdate(
                ArrayList<LibraryItem> list,
                MyList myList,
                int mode,
                Map<String, LibraryItem> itemHashMap);

        /**
         * コンテキストメニューの項目が選択された場合に呼ぶ
         *
         * @param menuItem 対象メニュー
         * @param libraryItem 選択項目
         * @return true:イベントを消費 false:未処理
         */
        boolean onSelectedContextItem(MenuItem menuItem, LibraryItem libraryItem);

        /**
         * 選択された場合に呼ぶ<br>
         *
         * @param libraryItem 選択されたデータ、該当なしの場合null
         */
        void onItemSelected(LibraryItem libraryItem);

        /**
         * フリックしたときに呼ぶ
         */
        void onFlickView();

        /**
         * ダウンロードをキャンセルした場合に呼ぶ
         */
        void onCancelContentDownload(LibraryItem libraryItem);

        /**
         * コンテンツ状態を変更した場合に呼ぶ
         */
        void onChangedContentStatus();

        /**
         * 電子書籍ストアへ遷移する際に呼ぶ
         */
        void onClickStore(View view);

        /**
         * 書籍の登録をタップした際に呼ぶ
         */
        void onClickRegister(View view);
    }

    // スクロール用イベント
    private final AbsListView.OnScrollListener _onListViewScrollListener = new AbsListView.OnScrollListener() {
        // Records the top row only when scrolling comes to rest, so setSelection later restores
        // the last resting position and not a point in the middle of a fling.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // スクロールが停止すると番号を保持
                    _currentTopPosition = _listView.getFirstVisiblePosition();
                    break;
                default:
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the last visible position; for example, with the first visible row at 480
            // and 20 rows visible the value is 500.
            int lastVisiblePosition = firstVisibleItem + visibleItemCount;
            // onScroll fires many times in a row; addSummary drops every call while a fetch is
            // running, so this does not start fetches in parallel.
            if (hasNextItem(lastVisiblePosition, totalItemCount)) {
                addSummary();
            }
        }
    };

    /**
     * Same paging logic as the list listener, but it reads the top position from the grid; both
     * listeners are installed and only the visible view scrolls.
     */
    private final GridView.OnScrollListener _onGridViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // スクロールが停止すると番号を保持
                    _currentTopPosition = _gridView.getFirstVisiblePosition();
                    break;
                default:
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastVisiblePosition = firstVisibleItem + visibleItemCount;
            if (hasNextItem(lastVisiblePosition, totalItemCount)) {
                addSummary();
            }
        }
    };

    /**
     * Decides whether to fetch the next page. For example, total 600 and last visible 450 gives
     * overItems 150, which is below 200, so the result is true unless the condition is marked
     * finished. Total 499 always gives false, and so does a null condition.
     */
    private boolean hasNextItem(int lastVisiblePosition, int totalItemCount) {
        boolean hasNext = false;
        int overItems = 0;
        // 全件数が500件未満なら次のデータはない
        if (totalItemCount < 500)
            return hasNext;
        if (null != _filterCondition) {
            // 末尾までADD_NEXT_DATA_REMAIN_COUNT（200）件未満ならデータ追加
            overItems = totalItemCount - lastVisiblePosition;

            // isFinishItem turns true once a fetched page comes back empty (see
            // onCompleteLibrarySummaryUpdate), which stops further paging.
            hasNext = (overItems < ADD_NEXT_DATA_REMAIN_COUNT) && !_filterCondition.isFinishItem();
        }
        return hasNext;
    }

    /**
     * Follows the application-wide display mode, not which view is visible; the result may be null
     * before showCurrentItemList has built that adapter.
     */
    private LibraryBaseAdapter getAdapter() {
        if (getDisplayMode() == ViewMode.LINE) {
            return _adapterLine;
        }
        return _adapterThumbnail;
    }

    /**
     * The mode is held on the application object. When the fragment has no activity it falls back
     * to THUMBNAIL.
     */
    private ViewMode getDisplayMode() {
        if (null != getActivity()) {
            return ((EBookShelfApplication) getActivity().getApplication()).getDisplayMode();
        }

        return ViewMode.THUMBNAIL;
    }

    /**
     * Returns null for any position at or beyond the list size; callers treat null as "no row"
     * (onItemClick passes it on to the listener as is).
     */
    private LibraryItem getItem(int position) {
        if (null != _itemList && _itemList.size() > position) {
            return _itemList.get(position);
        }
        return null;
    }

    /**
     * インスタンスを作成<br>
     *
     * @param fc 検索条件
     * @return LibraryFragment
     */
    public static LibraryFragment newInstance(FilterCondition fc) {
        // Keeping the condition in the arguments bundle lets it come back after the fragment is
        // recreated; putSerializable requires FilterCondition to be Serializable.
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER_CONDITION, fc);
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If there are no arguments the condition stays null unless setFilterCondition is
            // called before onResume, which dereferences it.
            _filterCondition = (FilterCondition) getArguments().get(ARG_FILTER_CONDITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching (false), as the Fragment contract expects; the framework adds
        // the returned view to the container.
        View view = inflater.inflate(R.layout.h_fragment_library_view, container, false);

        // The AQuery must be bound here because initializeSummaryView, called from
        // onActivityCreated, looks up views through it.
        _aQuery = new AQuery(getActivity(), view);

        // 削除中ダイアログ用にActivityを設定
        _contentDeleteDialogHandler.setActivity(getActivity());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here, after onCreateView and before onResume, which reads _listView
        // through hasChangedDisplayMode.
        initializeSummaryView();
        _shouldUpdate = true;
        // The manager is given this fragment as its listener; onResume sets the listener again
        // because onPause clears it.
        _thumbnailDownloadManager.init(getContext(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        //サムネイルダウンロードマネージャーのコールバックを設定
        _thumbnailDownloadManager.task.listener = this;

        // 書棚の場合のみ情報を更新する
        ShelfType shelfType = _filterCondition.getShelfType();
        // Only the LIBRARY and MYLIST shelf types refresh on resume; any other shelf type keeps
        // the rows it already shows.
        if (shelfType == ShelfType.LIBRARY || shelfType == ShelfType.MYLIST) {
            // With _shouldUpdate false (set through setShouldUpdate) the full reload is skipped
            // and only thumbnails are queued again, because onPause cancelled every pending
            // thumbnail download.
            if (_shouldUpdate) {
                // 表示を更新する
                updateSummary();
            } else {
                downloadThumbnail();
            }
        }
        // Reset so that a skip lasts one resume only; a caller must call setShouldUpdate(false,
        // ...) before each return it wants to skip.
        _shouldUpdate = true;

        // 表示形態の変更確認、変更されている場合は現在の状態を表示
        if (hasChangedDisplayMode()) {
            // The display mode may have changed on the application object while paused; the
            // adapter for the new mode is rebuilt around the current rows.
            showCurrentItemList(getDisplayMode());
        }

        // 端末保存削除中ダイアログを処理
        _contentDeleteDialogHandler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // サムネイルダウンロードマネージャーのコールバックを解除
        _thumbnailDownloadManager.cancelAll();
        _thumbnailDownloadManager.task.listener = null;

        // 端末保存削除中ダイアログを処理
        _contentDeleteDialogHandler.paused = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _context = context;
        // The listener is optional; with a host that does not implement it, every notification is
        // skipped.
        if (context instanceof OnLibraryFragmentListener) {
            _listener = (OnLibraryFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast holds because only the list and grid, both AdapterViews, are registered for
        // context menus in initializeSummaryView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LibraryItem libraryItem = getItem(info.position);
        if (null == libraryItem) {
            return;
        }
        BookItem bookItem = libraryItem.getBook();
        if (null == bookItem) {
            return;
        }

        // Returning before anything is inflated means no context menu appears for series
        // summaries, for parent-level sort type 4 or for version kind 1.
        if (libraryItem.isSeriesSummary()) {
            // 系列の場合
            return;
        }

        // Sort type 4 blocks the menu only at parent level; child summaries under it still get the
        // menu.
        if (!_filterCondition.isChildSummary()
                && _filterCondition.getParentSortType() == 4) {
            return;
        }

        // URL型式のコンテンツ対象外
        if (bookItem.getVersionKind() == 1) {
            return;
        }

        MenuInflater inflater = getActivity().getMenuInflater();

        // 取り込みEPUBの場合はコンテキストメニューのレイアウトが異なるので分岐
        if (bookItem.isPreviewEpub()) {
            inflater.inflate(R.menu.h_context_menu_epub_import, menu);

            setContextMenuItemForImportedBook(menu, bookItem);
        } else {
            inflater.inflate(R.menu.h_context_menu_library, menu);

            // true on the LIBRARY shelf, false otherwise, which decides whether the add or the
            // remove mylist item is hidden.
            setContextMenuItem(menu, bookItem, _filterCondition.getShelfType() == ShelfType.LIBRARY);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are passed to every fragment until one returns true, so a
        // fragment that is not visible declines here and leaves the event to the one that is.
        if (!getUserVisibleHint()) {
            return false;
        }

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // If the row no longer exists the event is still consumed (true), so no other handler acts
        // on a stale position.
        LibraryItem libraryItem = getItem(menuInfo.position);
        if (null == libraryItem) {
            return true;
        }
        final int itemId = item.getItemId();
        // 削除系のメニューを処理する
        switch (itemId) {
            case R.id.h_context_menu_library_delete_mylist:
                deleteMyList(libraryItem);
                return true;
            case R.id.h_context_menu_library_delete_device:
                deleteDevice(libraryItem);
                return true;
            case R.id.h_context_menu_library_delete_cloud:
                deleteCloud(libraryItem);
                return true;
            // 取り込みEPUBの場合
            case R.id.h_context_menu_epub_delete_record:
                deleteImportedEpubBook(libraryItem);
                return true;

            default:
        }

        // それ以外のMenuItemはリスナーで処理する
        boolean isSelected = false;
        if (null != _listener) {
            isSelected = _listener.onSelectedContextItem(item, libraryItem);
        }
        if (isSelected) {
            return true;
        }

        // Reached when there is no listener or when it returned false.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // item may be null, which the listener contract allows ("該当なしの場合null").
        LibraryItem item = getItem(position);
        if (null != _listener) {
            _listener.onItemSelected(item);
        }
    }

    /**
     * コンフィグレーション変更<br>
     * ・縦横変更<br>
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Column width depends on orientation, so the grid is rebuilt for the new one; Android
        // calls this only for configuration changes the activity handles itself.
        changeThumbnailSize(newConfig.orientation);
    }

    /**
     * 表示中のリストを返す
     *
     * @return リストデータ
     */
    public ArrayList<LibraryItem> getItemList() {
        // Returns the live field, so changes made by a caller show up in what the adapters read.
        return _itemList;
    }

    /**
     * 表示場所保持をクリア
     */
    public void clearCurrentTopPosition() {
        _currentTopPosition = 0;
    }

    /**
     * onResume時に書棚情報を更新するかどうかを設定する<br>
     *
     * @param shouldUpdate true:更新必要 false：updateSummary実施しない
     * @param emptyStateModify true:表示位置をクリア false:現在のページを保持
     */
    public void setShouldUpdate(boolean shouldUpdate, boolean emptyStateModify) {
        // When shouldUpdate is true and emptyStateModify is false, the current page is copied into
        // the multi page; the next first-page result in onCompleteLibrarySummaryUpdate copies it
        // back into the current page. When emptyStateModify is true the scroll position is reset
        // to the top.
        _shouldUpdate = shouldUpdate;
        if (shouldUpdate) {
            if (emptyStateModify) {
                clearCurrentTopPosition();
            } else if (_filterCondition != null) {
                int currentPage = _filterCondition.getCurrentPage();
                _filterCondition.setMultiPage(currentPage);
            }
        }
    }

    /**
     * リストにデータを追加
     *
     * @param itemList
     */
    private void addItemList(ArrayList<LibraryItem> itemList) {
        // Rows are appended through the adapter that matches the current mode, and the map is
        // extended so that getItem(String) also finds rows from later pages.
        LibraryBaseAdapter adapter = getAdapter();
        adapter.addAll(itemList);
        for (LibraryItem item : itemList) {
            // Each row must have a non-null book; a repeated content id replaces the earlier map
            // entry.
            _itemMap.put(item.getBook().getContentId(), item);
        }
    }

    /**
     * 現在表示しているリストアダプターをクリアし、データを設定<br>
     *
     * @param itemList
     */
    private void showItemList(ArrayList<LibraryItem> itemList) {
        // リストアダプターをクリア
        if (null != _adapterLine) {
            // Old adapters are emptied and dropped because showCurrentItemList builds a fresh one
            // around the new list.
            _adapterLine.clear();
            _adapterLine = null;
        }
        if (null != _adapterThumbnail) {
            _adapterThumbnail.clear();
            _adapterThumbnail = null;
        }
        // Cleared before _itemList is swapped so the map never holds rows from the previous
        // result.
        _itemMap.clear();

        // The new result becomes the row list by reference.
        _itemList = itemList;

        for (LibraryItem item : itemList) {
            _itemMap.put(item.getBook().getContentId(), item);
        }

        // 現在の表示形態で表示
        showCurrentItemList(getDisplayMode());
        // データなしの場合、ブランクステートView表示
        if (_itemList.size() == 0) {
            // Zero rows switches to the empty-state view, which chooses its content from the
            // filter condition.
            showEmptyState();
        } else {
            clearEmptyState();
        }
    }

    // region view

    /**
     * 初期化する
     */
    private void initializeSummaryView() {
        // Both views get the same click and paging logic; initializeSummaryView shows only one of
        // them, according to the current mode.
        _listView = _aQuery.id(R.id.h_library_list_view).getListView();
        _listView.setOnItemClickListener(this);
        _listView.setOnScrollListener(_onListViewScrollListener);

        _gridView = _aQuery.id(R.id.h_library_grid_view).getGridView();
        _gridView.setOnItemClickListener(this);
        _gridView.setOnScrollListener(_onGridViewScrollListener);

        // 表示形態に応じて切り替え
        ViewMode displayMode = getDisplayMode();
        if (displayMode == ViewMode.LINE) {
            _listView.setVisibility(View.VISIBLE);
            _gridView.setVisibility(View.GONE);
        } else {
            _listView.setVisibility(View.GONE);
            _gridView.setVisibility(View.VISIBLE);
        }

        // Both are registered once here, so context menus keep working after a switch between list
        // and grid with no new registration.
        registerForContextMenu(_listView);
        registerForContextMenu(_gridView);

        // Empty View 初期化
        _emptyStateView = (LibraryEmptyStateView) _aQuery.id(R.id.h_empty_state_library_parent).getView();
        // This fragment is passed as the empty view's listener, which forwards its store and
        // register taps (see onClickStore and onClickRegister).
        _emptyStateView.initialize(this);

        // フリック用スワイプ登録
        _gestureDetector = new GestureDetector(getActivity(), _simpleOnGestureListener);
        // The same touch listener goes on the list, the grid and the empty view, so a flick is
        // detected even when there are no rows.
        _listView.setOnTouchListener(_touchListener);
        _gridView.setOnTouchListener(_touchListener);
        _emptyStateView.setOnTouchListener(_touchListener);
    }

    /**
     * ブランクステートViewを消去
     */
    public void clearEmptyState() {
        _emptyStateView.clearEmptyState();
    }

    // endregion

    // region update

    /**
     * 書棚（本棚）コンテンツ、一覧情報の更新<br>
     */
    public synchronized void updateSummary() {
        // synchronized together with the running check: a call made while a fetch is running is
        // dropped, not queued, so completeChangeStatus cancels first to force a fresh fetch.
        if (null != _updateTask && _updateTask.getStatus() == LibrarySummaryUpdateAsyncTask.Status.RUNNING) {
            // すでに実行中なら取得しない
            return;
        }
        // With no listener nothing is fetched, because preSummaryUpdate and the result would have
        // no receiver.
        if (_listener == null) {
            return;
        }
        _listener.preSummaryUpdate();

        AppSettings setting = AppSettings.getInstance(getActivity());
        // The summary flag depends only on whether the summary setting equals 2.
        boolean downloadedData = setting.summarySetting == 2;

        // The flag is written into the condition before the task starts, so the task reads the
        // current setting.
        _filterCondition.setSummary(downloadedData);

        // ページ初期化
        _filterCondition.clearCurrentPage();
        // The result will replace the rows, so queued thumbnails for the old rows are cancelled.
        _thumbnailDownloadManager.cancelAll();
        // インジケーターを表示しない
        _updateTask = new LibrarySummaryUpdateAsyncTask(getActivity(), this);
        final boolean progressVisible = false;
        _updateTask.setProgressVisible(progressVisible);
        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of on the serial
        // default. The second argument is 0 here, while addSummary passes the current row count.
        _updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _filterCondition, 0);
    }

    /**
     * 書棚（本棚）リスト情報の更新<br>
     * 表示を再描画し、表示位置を復元する
     */
    public void updateListItem() {
        // Redraws the rows in place and returns to the saved top position, with no new adapter.
        LibraryBaseAdapter adapter = getAdapter();
        adapter.notifyDataSetChanged();
        setSelection(getDisplayMode());
    }

    /**
     * 書棚（本棚）情報取得タスクの停止<br>
     */
    public synchronized void cancelUpdateSummary() {
        // cancel(true) also interrupts the worker thread, and the field is nulled so
        // updateSummary's running guard no longer sees it.
        if (null != _updateTask) {
            _updateTask.cancel(true);
            _updateTask = null;
        }
    }
    // end region

    /**
     * ダウンロード状態を変更する<br>
     *
     * @param contentId
     * @param state
     */
    public void changeLibraryDownloadState(String contentId, DownloadState state) {
        // Unknown content ids are ignored; only rows reachable through _itemMap change.
        LibraryItem item = getItem(contentId);
        if (null == item) {
            return;
        }
        // Series summaries and parent-level sort type 4 rows carry no per-book download state.
        if (item.isSeriesSummary()) {
            return;
        }
        if (item.getSortType() == 4) {
            return;
        }
        // The switch uses ordinal(), so it depends on the declaration order of DownloadState;
        // reordering its constants changes which branch runs. Ordinals 0 and 3 take the default
        // branch, which only redraws.
        switch (state.ordinal()) {
            case 1:
                item.setDownloadState(2);
                break;
            case 2:
                // The book's stored status is reloaded before the row's display state is set.
                item.getBook().refreshStatus(getActivity().getApplicationContext());
                item.setDownloadState(3);
                break;
            case 4:
                item.getBook().refreshStatus(getActivity().getApplicationContext());
                item.setDownloadState(1);
                break;
            // Ordinal 5 sets 1 if the refreshed status is DOWNLOADED and 5 otherwise.
            case 5: { // ダウンロード済みか判定
                item.getBook().refreshStatus(getActivity().getApplicationContext());
                DownloadStatus status = item.getBook().getDownloadStatus();
                if (status == DownloadStatus.DOWNLOADED) {
                    item.setDownloadState(1);
                } else {
                    item.setDownloadState(5);
                }
                break;
            }
            case 6:
                item.getBook().refreshStatus(getActivity().getApplicationContext());
                item.setDownloadState(1);
                break;
            default:
                break;
        }
        // Redraws every time, including after the default branch.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * 表示形態の変更確認、view変更はしない<br>
     *
     * @return true:変更あり、false：なし
     */
    public boolean hasChangedDisplayMode() {
        // The shown mode is read from the list's visibility instead of a stored field: VISIBLE
        // means LINE, anything else THUMBNAIL.
        ViewMode displayType = (_listView.getVisibility() == View.VISIBLE) ? ViewMode.LINE : ViewMode.THUMBNAIL;
        return displayType != getDisplayMode();
    }

    /**
     * 指定の表示形態で現在のリストを表示し、表示位置を復元する<br>
     *
     * @param viewType
     */
    public void showCurrentItemList(ViewMode viewType) {
        // Each call builds a new adapter; the hidden view's adapter is set to null so only the
        // visible view is bound to the rows.
        if (viewType == ViewMode.LINE) {
            _gridView.setVisibility(View.GONE);
            _gridView.setAdapter(null);

            _adapterLine = new LibraryLineAdapter(getActivity().getApplicationContext(), _itemList, this);
            _listView.setAdapter(_adapterLine);
            _listView.setVisibility(View.VISIBLE);
        } else {
            _listView.setVisibility(View.GONE);
            _listView.setAdapter(null);

            // Column count comes from the thumbnail-size setting and width from the current
            // orientation; see getThumbnailColumnWidth for a worked value.
            int columnCount = getThumbnailColumnCount();
            int orientation = getResources().getConfiguration().orientation;
            int columnWidth = getThumbnailColumnWidth(columnCount, orientation);

            _adapterThumbnail = new LibraryThumbnailAdapter(getActivity().getApplicationContext(), _itemList, columnWidth, this);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            // The width is set on the grid as well, to the same value the adapter was built with.
            _gridView.setColumnWidth(columnWidth);
        }

        setSelection(viewType);
    }

    /**
     * 保持している先頭位置へ表示位置を移動する<br>
     * 範囲外の場合は先頭へ移動する
     *
     * @param viewType
     */
    private void setSelection(ViewMode viewType) {
        // Clamps the saved position: for example, with _currentTopPosition 120 and 80 rows the
        // selection goes to 0, and that 0 is written back so later restores agree.
        int position = 0;
        if (null != _itemList && _currentTopPosition < _itemList.size()) {
            position = _currentTopPosition;
        }
        if (viewType == ViewMode.LINE) {
            if (null != _listView) {
                _listView.setSelection(position);
                _currentTopPosition = position;
            }
        } else {
            if (null != _gridView) {
                _gridView.setSelection(position);
                _currentTopPosition = position;
            }
        }
    }

    /**
     * 書棚（本棚）全情報取得完了<br>
     *
     * @param itemList          取得項目リスト
     * @param myList            マイリスト情報
     * @param mode              ページモード (1:先頭から取得)
     */
    @Override
    public void onCompleteLibrarySummaryUpdate(
            ArrayList<LibraryItem> itemList,
            MyList myList,
            int mode) {
        // The task can finish after the fragment has lost its activity; the result is then
        // discarded.
        if (null == getActivity()) {
            return;
        }
        // With no mylist info the shelf switches to the library condition and fetches again;
        // posting runs showLibrarySummary after this callback has returned instead of from inside
        // it.
        if ((_filterCondition.getShelfType() == ShelfType.MYLIST) && (null == myList)) {
            // マイリストが取得できない場合は再度書棚を取得し直す
            Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showLibrarySummary();
                }
            };
            handler.post(runnable);
            return;
        }

        // An empty page marks the condition finished, which stops hasNextItem from asking for
        // more.
        if (itemList.size() == 0) {
            _filterCondition.setFinishItem(true);
        }

        HashMap<String, LibraryItem> itemHashMap = new HashMap<>();
        // Snapshot of the download service's queue and of the item it is working on now, used to
        // mark rows as downloading or waiting.
        Map taskItemMap = DownloadServiceFacade2.getItemMap();
        String downloadingContentId = DownloadServiceFacade2.getCurrentKey();
        boolean hasCache = BridgeFileUtils.hasCacheDirectory(getActivity().getApplicationContext());

        for (LibraryItem libraryItem : itemList) {
            // ダウンロード中・待機中の書籍の状態を設定
            if (libraryItem.getBook().book.count == 1) {
                String contentId = libraryItem.getBook().getContentId();
                if (taskItemMap.containsKey(contentId)) {
                    // A case-insensitive match with the current key gives state 3, and any other
                    // queued id gives 4; a blank id never matches.
                    if (StringUtils.equalsIgnoreCaseNonBlank(contentId, downloadingContentId)) {
                        libraryItem.setDownloadState(3);
                    } else {
                        libraryItem.setDownloadState(4);
                    }
                    // Collects only the rows found in the queue, for the listener's itemHashMap
                    // parameter.
                    itemHashMap.put(contentId, libraryItem);
                }
            }

            // サムネイル
            if (hasCache) {
                _thumbnailDownloadManager.enqueue(libraryItem.getBook());
            }
        }

        // Mode 1 is a result from the first page: the page saved by setShouldUpdate is restored
        // and the rows are replaced. Any other mode appends.
        if (mode == 1) {
            _filterCondition.setCurrentPage(_filterCondition.getMultiPage());
            _filterCondition.clearMultiPage();
            showItemList(itemList);
        } else {
            // 次ページ分を追加
            addItemList(itemList);
        }

        if (null != _listener) {
            _listener.onCompletedSummaryUpdate(itemList, myList, mode, itemHashMap);
        }
    }

    // このFragmentでは使用しない
    @Override
    public void onProgressDownload(int taskDownload, final jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask.DownloadProgress progress) {
        // nothing
    }

    /**
     * The reload check comes first and overrides the task-specific handling. For task 512 the
     * spinner is dismissed here, because completeChangeStatus, which would dismiss it, is skipped.
     */
    @Override
    public void onCompleteDownload(int taskDownload, final BaseDownloadTask.TaskState taskState) {
        // 更新
        if (DownloadUtil.isLibraryReloadRequired(taskState.priority, _context)) {
            if (taskDownload == 512) {
                // プログレス非表示
                dismissProgressSpinner();
            }
            showLibrarySummary();
            return;
        }
        // Other task codes are ignored.
        switch (taskDownload) {
            case 512: // 書棚状態変更
                completeChangeStatus(taskState);
                break;
            case 128: // サムネイル取得
                completeDownloadThumbnail(taskState);
                break;
            default:
                break;
        }
    }

    /**
     * 書棚状態変更の完了処理、成功時は書棚を再取得する
     *
     * @param appState 処理状態
     */
    private void completeChangeStatus(BaseDownloadTask.TaskState appState) {
        // プログレス非表示
        dismissProgressSpinner();
        // The priority field is read as the error code here, and paused is checked next to it.
        int errorCode = appState.priority;
        boolean pause = appState.paused;

        // Only a nonzero code with paused false counts as failure; a nonzero code while paused
        // takes the success path and reloads.
        if (errorCode != 0 && !pause) {
            // 失敗のため、メッセージを表示する
            String message = (String) DownloadUtil.getErrorMessage(
                    getActivity(), errorCode, getString(R.string.h_msg_library_fail_delete_cloud)).first;
            showAlertMessage(message);
        } else {
            // Cancelling first keeps updateSummary's running guard from dropping this reload.
            cancelUpdateSummary();
            updateSummary();
            if (null != _listener) {
                _listener.onChangedContentStatus();
            }
        }
    }

    /**
     * サムネイル取得の完了処理<br>
     * 取得件数がある場合のみ表示を更新する
     *
     * @param taskState 処理状態
     */
    private void completeDownloadThumbnail(BaseDownloadTask.TaskState taskState) {
        // 状態でエラーが発生してもメッセージを表示しない
        int progress = taskState.progress;
        // 件数取得できない場合、何も処理しない
        if (progress > 0 && getAdapter() != null) {
            // Redraws only when progress is positive and an adapter exists; errors are passed over
            // with no message.
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Loads the next page: with 500 rows and current page 1, the page becomes 2 and the task gets
     * offset 500. If a fetch is running the page is not incremented.
     */
    private synchronized void addSummary() {
        if (null != _updateTask && _updateTask.getStatus() == LibrarySummaryUpdateAsyncTask.Status.RUNNING) {
            // すでに追加中のため追加実施しない
            return;
        }

        int oldPage = _filterCondition.getCurrentPage();
        _filterCondition.setCurrentPage(oldPage+1);
        _updateTask = new LibrarySummaryUpdateAsyncTask(getActivity(), this);
        final boolean progressVisible = false;
        _updateTask.setProgressVisible(progressVisible);
        _updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _filterCondition, _itemList.size());
    }

    /**
     * リストから項目を削除する<br>
     *
     * @param item 削除する項目
     */
    private void deleteListItem(LibraryItem item) {
        // The row is removed from the adapter, the list and the map so all three stay in step, and
        // the empty state appears when the adapter has no rows left.
        LibraryBaseAdapter adapter = getAdapter();
        adapter.remove(item);
        if (_itemList.contains(item)) {
            _itemList.remove(item);
        }
        _itemMap.remove(item.getBook().getContentId());
        adapter.notifyDataSetChanged();
        setSelection(getDisplayMode());

        // エンプティチェック
        if (adapter.getCount() == 0) {
            showEmptyState();
        }
    }

    // region コンテキストメニュー

    /**
     * コンテキストメニューの項目における機能処理<br>
     * マイリストから削除する<br>
     *
     * @param libraryItem
     */
    private void deleteMyList(LibraryItem libraryItem) {
        // The target mylist is identified by the key and title held in the filter condition, not
        // by a list loaded from storage.
        final BookItem book = libraryItem.getBook();
        final MyList myList = new MyList();
        myList.info.inputDate = _filterCondition.getMylistKey();
        myList.info.listName = _filterCondition.getParentTitle();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.h_msg_library_delete_mylist_confirm, book.getTitle()));
        builder.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A second confirm while a delete is running is dropped.
                if (null != _deleteMyListTask
                        && _deleteMyListTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING) {
                    return;
                }
                _deleteMyListTask = new MyListContentDeleteAsyncTask(getActivity(), LibraryFragment.this);
                // execute runs on AsyncTask's default serial executor, unlike the thread-pool
                // calls used elsewhere in this class.
                _deleteMyListTask.execute(myList, book);
            }
        });
        builder.setNegativeButton(getString(R.string.h_common_cancel), null);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * マイリストからの削除完了
     */
    @Override
    public void onCompleteMyListContentDelete(int errorCode, MyList myList,
                                              BookItem book) {
        // On success the row is removed only if it is still in the map, and the listener is told
        // in either case.
        if (errorCode == 0) {
            LibraryItem item = getItem(book.getContentId());
            if (null != item) {
                deleteListItem(item);
            }
            if (null != _listener) {
                _listener.onChangedContentStatus();
            }
        } else {
            // getErrorMessage returns a pair whose first element is the message; the string
            // resource passed in is given along with the code.
            String message = (String) DownloadUtil.getErrorMessage(
                    getActivity(), errorCode, getString(R.string.h_msg_library_fail_delete_mylist)).first;
            showAlertMessage(message);
        }
    }

    /**
     * 選択された書籍の端末保存ファイルを削除する<br>
     * getPreviewPathが空でない場合は確認ダイアログを表示する
     *
     * @param libraryItem
     */
    private void deleteDevice(LibraryItem libraryItem) {
        BookItem book = libraryItem.getBook();
        // Books with no preview path are deleted at once; the others need confirmation first.
        if (StringUtils.isBlank(book.getPreviewPath())) {
            deleteDeviceContent(book);
        } else {
            deleteDeviceContentWithConfirm(book);
        }
    }

    /**
     * 端末保存の削除です。
     *
     * @param bookItem 対象書籍
     */
    private void deleteDeviceContent(
            BookItem bookItem) {
        // A request made while a delete is running is dropped, not queued.
        if (null != _deleteContentTask
                && _deleteContentTask.getStatus() == ContentDeleteAsyncTask.Status.RUNNING) {
            return;
        }

        // Passes the same _contentDeleteDialogHandler that onResume and onPause drive, so its
        // dialog follows the fragment lifecycle.
        _deleteContentTask = new ContentDeleteAsyncTask(getActivity(), this,
                _contentDeleteDialogHandler);
        BookItem[] params = {bookItem};
        _deleteContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * 確認ダイアログを表示し、端末保存を削除する<br>
     *
     * @param bookItem 対象書籍
     */
    private void deleteDeviceContentWithConfirm(final BookItem bookItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(getString(
                R.string.h_msg_library_delete_device_confirm_contain_download_limit, bookItem.getTitle()));
        builder.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDeviceContent(bookItem);
            }
        });
        builder.setNegativeButton(getString(R.string.h_common_cancel), null);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * EPUB取り込みの削除
     *
     * @param libraryItem
     */
    private void deleteImportedEpubBook(LibraryItem libraryItem) {
        // Imported EPUBs always need confirmation.
        deleteImportEpubWithConfirm(libraryItem.getBook());
    }

    /**
     * 確認ダイアログを表示し、取り込みEPUBを削除する
     *
     * @param bookItem 対象書籍
     */
    private void deleteImportEpubWithConfirm(final BookItem bookItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.h_msg_library_delete_epub_book_confirm, bookItem.getTitle()));
        builder.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != _deleteContentTask
                        && _deleteContentTask.getStatus() == ContentDeleteAsyncTask.Status.RUNNING) {
                    return;
                }
                // Uses the same delete task as the device delete, so completion also arrives in
                // onCompleteContentDelete.
                _deleteContentTask = new ContentDeleteAsyncTask(getActivity(), LibraryFragment.this, _contentDeleteDialogHandler);
                BookItem[] params = {bookItem};
                _deleteContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        });
        builder.setNegativeButton(getString(R.string.h_common_cancel), null);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * 端末保存済みコンテンツの削除完了
     */
    @Override
    public void onCompleteContentDelete(int errorCode, BookItem book) {
        // On success the row is reset to download state 1 with progress 0. In the cloud view it
        // stays when saveFlag is not 1 and neither isEarlierThan check against now holds for the
        // preview or cover path; otherwise it is removed.
        if (errorCode == 0) {
            LibraryItem item = getItem(book.getContentId());
            if (null != item) {
                item.setDownloadState(1);
                item.setDownloadProgress(0);
                // クラウド表示で条件を満たす書籍はリストに残し、それ以外はリストから削除する
                String strDate = BookViewerHelper.formatDateTime(new Date());
                if (_filterCondition.isCloud()
                        && item.getBook().book.content.saveFlag != 1
                        && !BookViewerHelper.isEarlierThan(item.getBook().getPreviewPath(), strDate)
                        && !BookViewerHelper.isEarlierThan(item.getBook().getCoverPath(), strDate)) {
                    // Kept rows are only redrawn, and their thumbnail is queued again when a cache
                    // directory exists.
                    updateListItem();
                    // サムネイル取得
                    if (BridgeFileUtils.hasCacheDirectory(getActivity().getApplicationContext())) {
                        _thumbnailDownloadManager.enqueue(item.getBook());
                    }
                } else {
                    deleteListItem(item);
                }
            }
            if (null != _listener) {
                _listener.onChangedContentStatus();
            }
        } else {
            String message = (String) DownloadUtil.getErrorMessage(
                    getActivity(), errorCode, getString(R.string.h_msg_library_fail_delete_device)).first;
            showAlertMessage(message);
        }
    }

    private void setContextMenuItemForImportedBook(ContextMenu menu, BookItem bookItem) {
        // Imported EPUBs only need the read-status item set up; no other item is shown or hidden
        // for them.
        MenuItem finishedReadingMenuItem = menu.findItem(R.id.h_context_menu_epub_finished_reading_status);
        setFinishedReadingStatusText(finishedReadingMenuItem, bookItem);
    }

    /**
     * isLibraryCover is true on the LIBRARY shelf and chooses which mylist item is hidden.
     */
    private void setContextMenuItem(ContextMenu menu, BookItem bookItem, boolean isLibraryCover) {
        MenuItem finishedReadingMenuItem = menu.findItem(R.id.h_context_menu_library_finished_reading_status);
        setFinishedReadingStatusText(finishedReadingMenuItem, bookItem);

        // FREE books get the free store label and lose both the add-to-mylist item and the cloud
        // delete item.
        if (bookItem.getPurchaseType() == PriceType.FREE) {
            MenuItem item = menu.findItem(R.id.h_context_menu_library_store_induction);
            item.setTitle(getString(R.string.h_context_store_induction_free));
            MenuItem mylistMenuItem = menu.findItem(R.id.h_context_menu_library_add_mylist);
            mylistMenuItem.setVisible(false);
            MenuItem menuItem = menu.findItem(R.id.h_context_menu_library_delete_cloud);
            menuItem.setVisible(false);
        } else {
            MenuItem item = menu.findItem(R.id.h_context_menu_library_store_induction);
            item.setTitle(getString(R.string.h_context_store_induction_not_free));
        }

        // The library shelf hides "remove from mylist" and the mylist shelf hides "add to mylist",
        // so exactly one of the two can show.
        if (isLibraryCover) {
            MenuItem menuItem = menu.findItem(R.id.h_context_menu_library_delete_mylist);
            menuItem.setVisible(false);
        } else {
            MenuItem menuItem = menu.findItem(R.id.h_context_menu_library_add_mylist);
            menuItem.setVisible(false);
        }

        // デバイスからの削除
        if (bookItem.getDownloadStatus() == DownloadStatus.NOT) {
            MenuItem downloadMenuItem = menu.findItem(R.id.h_context_menu_library_delete_device);
            downloadMenuItem.setVisible(false);
        } else if (bookItem.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
            // ダウンロードを非表示
            MenuItem downloadMenuItem = menu.findItem(R.id.h_context_menu_library_download);
            downloadMenuItem.setVisible(false);
        }


        // Version kind 0 keeps the cloud delete as it is; any other kind hides it. For FREE books
        // it was already hidden above.
        int verKind = bookItem.getVersionKind();
        // クラウドからの削除する機能
        if (verKind == 0) {
            return;
        }

        // クラウドからの削除を非表示
        MenuItem cloudMenuItem = menu.findItem(R.id.h_context_menu_library_delete_cloud);
        cloudMenuItem.setVisible(false);
    }

    /**
     * With a blank key the item reads "set read" and is disabled; otherwise its title toggles on
     * the current read status.
     */
    private void setFinishedReadingStatusText(MenuItem menuItem, BookItem bookItem) {
        // キーが空の場合は既読設定を無効化
        if (StringUtils.isBlank(bookItem.book.labeledCount.inputDate)) {
            menuItem.setTitle(R.string.h_context_set_read);
            menuItem.setEnabled(false);
            return;
        }

        if (bookItem.getReadStatus() == ReadStatus.READ) {
            menuItem.setTitle(R.string.h_context_set_unread);
        } else {
            menuItem.setTitle(R.string.h_context_set_read);
        }
    }

    /**
     * Cloud deletes always need confirmation.
     */
    private void deleteCloud(LibraryItem libraryItem) {
        deleteCloudContentWithConfirm(libraryItem.getBook());
    }

    private void deleteCloudContentWithConfirm(final BookItem bookItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.h_title_library_delete_cloud_confirm));
        builder.setMessage(getString(R.string.h_msg_library_delete_cloud_confirm, bookItem.getTitle()));
        builder.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The spinner stays up until onCompleteDownload dismisses it for task 512, whether
                // or not a reload is needed.
                showProgressSpinner();
                // ここでクラウドから削除処理を実施
                DownloadContentInfo item = new DownloadContentInfo();
                item.bookId = bookItem.getBookId();
                item.contentId = bookItem.getContentId();
                item.filePath = bookItem.getFilePath();
                item.licensePath = bookItem.getLicensePath();
                // A download info record with downloadType 1 is built, the current service task
                // stopped and task 512 started; this fragment and the item are then attached to
                // it.
                item.downloadType = 1;
                DownloadServiceFacade.stopCurrentTask();
                DownloadServiceFacade.startTask(512, getActivity());
                DownloadServiceFacade.attachDownloadListener(LibraryFragment.this);
                DownloadServiceFacade.attachListener(item);
                DownloadServiceFacade.getCurrentTaskStatus();
            }
        });
        builder.setNegativeButton(getString(R.string.h_common_cancel), null);
        builder.setCancelable(true);
        builder.create().show();
    }

    // endregion

    /**
     * ブラウズ範囲を超えていた書籍に対して、エラーコードに対応する確認を表示し、<br>
     * OKの場合、コンテンツの削除を実施する。
     *
     * @param bookItem  対象書籍
     * @param errorCode エラーコード
     */
    public void deleteBrowseLimitOverContentWithConfirm(
            final BookItem bookItem,
            int errorCode) {
        // formatMessage returns a pair whose first element is the message built from the code and
        // content id.
        String message = (String) DownloadUtil.formatMessage(
                getActivity(), getString(R.string.h_msg_library_delete_limit_over_confirm),
                errorCode, bookItem.getContentId()).first;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A request made while a delete is running is dropped, as in the other delete
                // paths.
                if (null != _deleteContentTask
                        && _deleteContentTask.getStatus() == ContentDeleteAsyncTask.Status.RUNNING) {
                    return;
                }

                _deleteContentTask = new ContentDeleteAsyncTask(getActivity(), LibraryFragment.this, _contentDeleteDialogHandler);
                BookItem[] params = {bookItem};
                _deleteContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        });
        builder.setNegativeButton(getString(R.string.h_common_cancel), null);
        builder.setCancelable(true);
        builder.create().show();
    }

    // region サムネイル

    /**
     * 表示中リストのサムネイルを取得する
     */
    private void downloadThumbnail() {
        // Queues a thumbnail for every row when a cache directory exists; onResume uses it in
        // place of a full reload.
        if (null != _itemList) {
            if (BridgeFileUtils.hasCacheDirectory(
                    getActivity().getApplicationContext())) {
                for (LibraryItem item : _itemList) {
                    _thumbnailDownloadManager.enqueue(item.getBook());
                }
            }
        }
    }

    /**
     * サムネイル表示の画像のカラム数を求めます
     *
     * @return カラム数
     */
    private int getThumbnailColumnCount() {
        // The thumbnail-size setting, passed through ErrorLogger.decrementNonZero, indexes the
        // h_thumbnail_size array; it must land inside that array.
        AppSettings setting = AppSettings.getInstance(getActivity());
        int[] thumbnailSizeData = getResources().getIntArray(R.array.h_thumbnail_size);
        int selectedPosition = ErrorLogger.decrementNonZero(setting.thumbnailSize);
        return thumbnailSizeData[selectedPosition];
    }

    /**
     * サムネイル画像の列の幅を求めます
     *
     * @param columnCount 列の数
     * @param orientation UIの向き Configuration.ORIENTATION_～
     * @return 画像一つの幅
     */
    private int getThumbnailColumnWidth(int columnCount, int orientation) {
        // 縦向きは幅、横向きは高さを基準にする
        int width = orientation == Configuration.ORIENTATION_PORTRAIT
                ? DeviceUtils.getUsableWidth(getActivity()) : DeviceUtils.getUsableHeight(getActivity());
        int padding = getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_grid_padding);
        return (width - padding * 2) / columnCount;
    }

    /**
     * サムネイル表示の画像サイズの変更<br>
     * グリッド表示しているときに画面の向き変更後、サイズ設定変更後に実行
     *
     * @param orientation UIの向き Configuration.ORIENTATION_～
     */
    public void changeThumbnailSize(int orientation) {
        // Only the grid is rebuilt, at the new width; in LINE mode just the saved position is
        // restored.
        if (_itemList == null) {
            return;
        }
        ViewMode displayMode = getDisplayMode();
        if (displayMode == ViewMode.THUMBNAIL) {
            int columnCount = getThumbnailColumnCount();
            int columnWidth = getThumbnailColumnWidth(columnCount, orientation);
            _adapterThumbnail = null;
            _adapterThumbnail = new LibraryThumbnailAdapter(getActivity().getApplicationContext(), _itemList, columnWidth, this);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(columnWidth);
        }
        setSelection(displayMode);
    }

    // endregion

    /**
     * 検索条件を設定<br>
     *
     * @param filterCondition 検索条件
     */
    public void setFilterCondition(FilterCondition filterCondition) {
        // Replaces the condition only; no fetch starts until updateSummary is called, directly or
        // from onResume.
        _filterCondition = filterCondition;
    }

    /**
     * ストアのタップイベントを処理<br>
     *
     * @param v クリック対象
     */
    @Override
    public void onClickStore(View v) {
        // The empty view's taps are passed on to the host when one is attached; otherwise they are
        // dropped.
        if (null != _listener) {
            _listener.onClickStore(v);
        }
    }

    /**
     * 登録のタップイベントを処理<br>
     *
     * @param v クリック対象
     */
    @Override
    public void onClickRegister(View v) {
        if (null != _listener) {
            _listener.onClickRegister(v);
        }
    }

    /**
     * ダウンロードのキャンセルをリスナーへ通知する<br>
     *
     * @param item 対象項目
     */
    @Override
    public void onCancelContentDownload(LibraryItem item) {
        // Forwarded to the host, which handles the cancel itself.
        if (null != _listener) {
            _listener.onCancelContentDownload(item);
        }
    }

    /**
     * スワイプでフリック処理する<br>
     * 左端からのスワイプでフリック
     */
    private final GestureDetector.SimpleOnGestureListener _simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(final MotionEvent downEvent, final MotionEvent moveEvent, final float speedX,
                               final float speedY) {
            // Counts as a flick only when the touch starts left of h_library_fling_start_pos and
            // the horizontal move, right minus left, exceeds h_library_fling; a leftward move
            // never triggers it.
            if (null == downEvent || null == moveEvent) {
                return false;
            }
            // 開始位置の場合（左端から）
            Float downLocation = downEvent.getX();
            Float flingLocation = getResources().getDimension(R.dimen.h_library_fling_start_pos);
            if (downLocation.compareTo(flingLocation) < 0) {
                // フリック距離を越えた場合
                Float moveLocation = moveEvent.getX() - downEvent.getX();
                flingLocation = getResources().getDimension(R.dimen.h_library_fling);
                if (moveLocation.compareTo(flingLocation) > 0) {
                    if (null != _listener) {
                        _listener.onFlickView();
                    }
                }
            }

            // SimpleOnGestureListener.onFling returns false, so the fling is not reported as
            // consumed even after a flick.
            return super.onFling(downEvent, moveEvent, speedX, speedY);
        }
    };

    /**
     * フリックのイベント発生用<br>
     */
    private View.OnTouchListener _touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // performClick is called on every ACTION_UP, so the view reports a click for each
            // release passed through this listener.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            // イベントを設定
            return _gestureDetector.onTouchEvent(event);
        }
    };

    @Override
    public void onDestroyView() {
        // The fetch is cancelled before the views are cleared, so a running task is stopped before
        // the rows go away.
        cancelUpdateSummary();
        clearView();
        super.onDestroyView();
    }

    // region empty state

    /**
     * 書棚（本棚）のデータがない場合に表示する<br>
     */
    public void showEmptyState() {
        // The empty view picks its content from the current filter condition.
        _emptyStateView.showEmptyState(_filterCondition);
    }

    /**
     * すべての表示情報をクリアする<br>
     * ・リストデータ<br>
     *
     */
    public void clearView() {
        // Empties both adapters and unbinds both views; the list and map are cleared too, and the
        // dialog handler's activity is released, matching the setActivity call in onCreateView.
        if (null != _adapterLine) {
            _adapterLine.clear();
        }
        if (null != _listView) {
            _listView.setAdapter(null);
        }

        if (null != _adapterThumbnail) {
            _adapterThumbnail.clear();
        }
        if (null != _gridView) {
            _gridView.setAdapter(null);
        }

        if (null != _itemList) {
            _itemList.clear();
        }

        _itemMap.clear();

        _contentDeleteDialogHandler.setActivity(null);
    }

    // end region

    /**
     * 書棚のリストを表示する<br>
     */
    public void showLibrarySummary() {
        // 書棚の条件に戻して全情報を取得する
        _filterCondition.setLibraryCondition();

        // 表示データを更新
        clearCurrentTopPosition();
        // Returns to the top, then fetches again under the library condition; a fetch already
        // running makes updateSummary return at once.
        updateSummary();

        ((BaseActivity) getActivity()).updateToolbarMenu();
    }

    /**
     * Map lookup by content id; returns null for unknown ids, unlike getItem(int), which looks up
     * by position.
     */
    public LibraryItem getItem(String key) {
        return _itemMap.get(key);
    }
}
