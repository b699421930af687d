/*
 * Shows the recommended books for one segment number, either as a one-column list or as a
 * thumbnail grid, depending on the application-wide display mode. Each resume with the update flag
 * set starts a RecommendSummaryUpdateAsyncTask. Its completion marks items that are downloading or
 * queued, queues thumbnail downloads when a cache directory exists, rebuilds the adapters through
 * showItemList, and hands the list to the host's listener. _itemList and _itemMap hold the same
 * items; the map is keyed by content id so that download callbacks from the host can reach a row
 * directly. onActivityCreated must find the views before onResume, showItemList or switchDisplay
 * use them.
 */
package jp.co.seldevex.eps.ebook_app.android.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.async.RecommendSummaryUpdateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.RecommendLineAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.RecommendThumbnailAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.view.ILibraryListListener;
import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.ErrorLogger;
import unnamed.ThumbnailDownloadManager;
import unnamed.DeviceUtils;
import unnamed.ViewMode;
import unnamed.DownloadState;
import unnamed.SharedHelpers;
import unnamed.StringUtils;
import unnamed.BridgeFileUtils;
import unnamed.AppSettings;

/**
 * セグメント・条件一覧の表示Fragment。
 */
public class RecommendFragment extends Fragment implements AdapterView.OnItemClickListener, RecommendSummaryUpdateAsyncTask.OnRecommendSummaryUpdateListener, ILibraryListListener, BaseDownloadTask.DownloadListener {

    /** セグメント番号（引数用） */
    private static final String ARG_SEGMENT_NUM = "ARG_SEGMENT_NUM";

    /** 表示用リストビュー */
    private ListView _listView = null;

    /** 表示用グリッドビュー */
    private GridView _gridView = null;

    /** 一列表示用アダプター */
    private RecommendLineAdapter _adapterLine = null;

    /** サムネイル表示用アダプター */
    private RecommendThumbnailAdapter _adapterThumbnail = null;

    /** 項目（書籍）リスト */
    private ArrayList<LibraryItem> _itemList = new ArrayList<>();

    /** 項目（書籍）マップ。高速アクセス用 */
    private HashMap<String, LibraryItem> _itemMap = new HashMap<>();

    /** カレント表示位置  */
    private int _currentTopPosition = 0;

    /** 表示更新が必要であるかどうかのフラグ */
    private boolean _shouldUpdate = true;

    /** 概要更新タスク */
    private RecommendSummaryUpdateAsyncTask _updateTask = null;

    /** セグメント番号 */
    private int _segmentNum = 0;

    /** セグメント選択を通知するリスナー */
    private OnRecommendFragmentListener _listener = null;

    /** サムネイルのダウンロード管理者 */
    private ThumbnailDownloadManager _thumbnailDownloadManager = new ThumbnailDownloadManager();

    /** 一列表示スクロールリスナー */
    private final AbsListView.OnScrollListener _onListViewScrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                    // Only the idle state records the top row, so setSelection later restores the
                    // row where scrolling came to rest. Touch and fling states change nothing.
                    _currentTopPosition = _listView.getFirstVisiblePosition();
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                    break;
                }
            }
        }
    };

    /** サムネイルスクロールリスナー */
    private final AbsListView.OnScrollListener _onGridViewScrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                    // Shares _currentTopPosition with the list listener, so a position saved in
                    // one mode is reused when the other mode is shown, subject to the bound check
                    // in setSelection.
                    _currentTopPosition = _gridView.getFirstVisiblePosition();
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                    break;
                }
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                    break;
                }
            }
        }
    };

    /** セグメント選択イベントを通知するリスナー */
    public interface OnRecommendFragmentListener {

        /**
         * Receives the new list, this fragment, and the items found in the download queue, keyed
         * by content id.
         */
        void onCompletedSummaryUpdate(ArrayList<LibraryItem> itemList, RecommendFragment fragment, Map<String, LibraryItem> downloadItemsMap);
        void onItemSelected(LibraryItem item);
        void onCancelContentDownload(LibraryItem item);
    }

    /**
     * Create new instance using segment number.
     *
     * @param segmentNum セグメント番号
     * @return New Fragment
     */
    public static RecommendFragment newInstance(int segmentNum) {

        // The segment number travels in the arguments bundle, so it is still available when the
        // system re-creates the fragment. onCreate reads it back.
        Bundle args = new Bundle();
        args.putInt(ARG_SEGMENT_NUM, segmentNum);
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * デフォルトコンストラクタ
     */
    public RecommendFragment() {
        super();
    }

    /**
     * セグメント・条件一覧の生成
     * @param savedInstanceState Bundle
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, _segmentNum stays 0, and 0 is then what the summary task
            // receives.
            _segmentNum = getArguments().getInt(ARG_SEGMENT_NUM, 0);
        }
    }

    /**
     * 画面生成処理
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.h_fragment_recommend_view, container, false);
    }

    /**
     * 画面初期化処理
     * @param savedInstanceState Bundle
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        // initializeSummaryView reads getView(), which only works once onCreateView has returned.
        // That is why the widgets are wired here, before the first onResume uses them.
        super.onActivityCreated(savedInstanceState);

        // 表示ウィジェット群の作成・初期化
        initializeSummaryView();

        // 更新フラグの設定
        _shouldUpdate = true;

            // サムネイル更新をスタートする
        _thumbnailDownloadManager.init(this.getContext(), this);
    }

    /**
     * 親アクティビティ設定時の処理
     * @param context Context
     */
    @Override
    public void onAttach( Context context ) {
        super.onAttach(context);

        // 親がイベントリスナーの場合は登録する
        if (context instanceof OnRecommendFragmentListener) {
            // When the host does not implement the interface, _listener stays null and every
            // notification below is skipped.
            _listener = (OnRecommendFragmentListener)context;
        }
    }

    /**
     * 破棄処理
     */
    @Override
    public void onDestroy() {

        // Adapters are cleared and detached from their views, then the list and map are emptied.
        // All of this happens in onDestroy, so item data lives as long as the fragment instance.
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
        _itemMap.clear();

        super.onDestroy();
    }

    /**
     * 親アクティビティ解除時の処理
     */
    @Override
    public void onDetach() {

        // cancelUpdateSummary cancels a summary task that may still be running. The getActivity()
        // null check at the top of onCompleteRecommendSummaryUpdate covers a result that still
        // comes back after detach.
        super.onDetach();

        // リスナーを解除する
        _listener = null;

        // 概要更新タスクをキャンセルする
        cancelUpdateSummary();
    }

    /**
     * 一時停止処理
     */
    public void onPause() {

        // Pausing cancels queued thumbnail downloads and removes this fragment as the task's
        // listener. onResume sets the listener back before it can call updateSummary, which queues
        // new thumbnails.
        super.onPause();
        // サムネイルのダウンロードを終了する
        _thumbnailDownloadManager.cancelAll();

        // 更新通知を停止する
        _thumbnailDownloadManager.task.listener = null;
    }

    /**
     * 再開処理
     */
    @Override
    public void onResume() {

        // The listener is restored first, so thumbnails queued by the reload below report
        // completion to onCompleteDownload.
        super.onResume();

        // 更新通知を開始する
        _thumbnailDownloadManager.task.listener = this;

        // 現在のモードの図書群を表示する
        ViewMode mode = getDisplayMode();
        // Only visibility changes here. The adapters are rebuilt by updateSummary's completion or
        // by switchDisplay.
        if (mode == ViewMode.LINE) {
            _listView.setVisibility(View.VISIBLE); // 選択した一覧を表示
            _gridView.setVisibility(View.GONE);     // サムネイル一覧を非表示にする
        } else {
            _listView.setVisibility(View.GONE);   // 選択した一覧を非表示にする
            _gridView.setVisibility(View.VISIBLE);     // サムネイル一覧を表示
        }

        // 変更が必要ならば表示を更新する
        if (_shouldUpdate) {
            // A summary task that is already running is not restarted. See updateSummary.
            updateSummary();
        }

        // 更新フラグを戻す
        _shouldUpdate = true;
    }

    /**
     *  概要更新タスクをキャンセルする
     */
    private synchronized void cancelUpdateSummary() {

        // cancel(true) may interrupt the worker thread. Clearing the reference lets the next
        // updateSummary build a fresh task.
        if (_updateTask != null) {
            _updateTask.cancel(true);
            _updateTask = null;
        }
    }

    /**
     * 選択時の処理コールバック
     * @param parent 項目の親ビュー
     * @param view 選択ビュー
     * @param position 選択項目のインデクス番号
     * @param id  アダプタービューのへのアイテムのID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 選択行
        LibraryItem item = null;

        // The adapter is chosen from the application's display mode, so that mode has to match the
        // view that was clicked for position to index the right list.
        ViewMode mode = getDisplayMode();
        if(mode == ViewMode.LINE) {
            item = _adapterLine.getItem(position);
        }
        else {
            item = _adapterThumbnail.getItem(position);
        }

        // リスナーがいる場合にイベントを送信する
        if (_listener != null) {
            _listener.onItemSelected(item);
        }
    }

    /**
     * コンテンツダウンロードのキャンセル通知
     * @param item 項目（書籍）
     */
    @Override
    public void onCancelContentDownload(LibraryItem item) {

        // リスナーがいる場合にイベントを送信する
        if (_listener != null) {
            _listener.onCancelContentDownload(item);
        }
    }

    /**
     * ダウンロード進捗通知用コールバック（何もしない）
     * @param id ファイルID
     * @param state ダウンロード状態
     */
    @Override
    public void onProgressDownload(int id, BaseDownloadTask.DownloadProgress state) {
    }

    /**
     * ダウンロード完了処理用コールバック
     * @param id ファイルID
     * @param state ダウンロード状態
     */
    @Override
    public void onCompleteDownload(int id, unnamed.BaseDownloadTask.TaskState state) {

        switch (id) {

            case 128: { // サムネイルダウンロード完了

                // Only id 128 triggers a refresh, and every other id is ignored.
                completeDownloadThumbnail(state);
                break;
            }
            default:
                break;
        }
    }

    /**
     * サムネイルのダウンロード完了時に一覧を再表示する
     * @param state ダウンロード状態
     */
    public void completeDownloadThumbnail(unnamed.BaseDownloadTask.TaskState state) {

        // Rows are redrawn only when the finished task reports progress above 0. With 0, the list
        // stays as it is.
        if (state.progress > 0) {
            // The adapter for the current mode stays null until showItemList or switchDisplay has
            // built it.
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * 推薦列表示アダプターを取得する
     * @return  アダプター
     */
    private ArrayAdapter<LibraryItem> getAdapter() {

        ViewMode mode = getDisplayMode();
        ArrayAdapter<LibraryItem> adapter;
        // The choice depends only on the application's mode, not on which view is currently
        // visible.
        if (mode == ViewMode.LINE) {
            adapter = _adapterLine;
        } else {
            adapter = _adapterThumbnail;
        }

        return adapter;
    }

    /**
     * 概要更新サービスの実行
     */
    private synchronized void updateSummary() {

        // タスクを作成する
        if ((_updateTask == null) || (_updateTask.getStatus() != AsyncTask.Status.RUNNING)) {
            // A new task is created unless the existing one is RUNNING, so repeated resumes during
            // a load don't start a second one. A PENDING or FINISHED task is replaced.
            _updateTask = new RecommendSummaryUpdateAsyncTask(getActivity(), this);
            // The task runs on THREAD_POOL_EXECUTOR with the segment number as its single
            // parameter, so it doesn't wait behind other AsyncTasks on the serial executor.
            _updateTask.setProgressVisible(false);

            // 概要更新実行
            _updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _segmentNum);
        }
    }

    /**
     * 概要の更新完了処理
     * @param itemList 項目（書籍）リスト
     */
    @Override
    public void onCompleteRecommendSummaryUpdate(ArrayList<LibraryItem> itemList) {

        if(getActivity() == null) {
            return;
        }

        // Only items whose content id is already a key in DownloadServiceFacade2's item map go
        // into this map.
        HashMap<String, LibraryItem> downloadItemsMap = new HashMap<>();

        // 現在ダウンロード中かダウンロード待ちのデータを取得
        Map mapItems = DownloadServiceFacade2.getItemMap();
        // Queued items whose content id matches this key under
        // StringUtils.equalsIgnoreCaseNonBlank get state 3, and every other queued item gets state
        // 4.
        String currentKey = DownloadServiceFacade2.getCurrentKey();

        // サムネイルをダウンロードするかどうか
        Boolean isShelf = BridgeFileUtils.hasCacheDirectory(getActivity().getApplicationContext());

        // The cache-directory check runs once, before the loop. When it is false, no thumbnail is
        // queued for any item.
        for (LibraryItem item : itemList ) {

            String contentId = item.getBook().getContentId();
            // ダウンロード中のアイテムがあれば状態変化
            if(mapItems.containsKey(contentId)) {
                if (StringUtils.equalsIgnoreCaseNonBlank(contentId, currentKey)) {
                    item.setDownloadState(3); // ダウンロード中
                } else {
                    item.setDownloadState(4); // ダウンロード待ち
                }

                downloadItemsMap.put(contentId, item);
            }

            // 書棚があればサムネイルダウンロード
            if ( isShelf ) {
                _thumbnailDownloadManager.enqueue(item.getBook()); // サムネイルのダウンロードキューに登録する
            }
        }

        // 変更内容が反映された後一覧を再度表示する
        showItemList(itemList);

        // リスナを通知する
        if (_listener != null) {
            // The listener is called after showItemList, so the host already sees rebuilt adapters
            // and a filled _itemMap and can call getItem or changeLibraryDownloadState right away.
            _listener.onCompletedSummaryUpdate(itemList, this, downloadItemsMap);
        }
    }

    /**
     * 項目（書籍）の一覧を表示する
     *
     * @param itemList 項目（書籍）のリスト
     */
    private void showItemList(ArrayList<LibraryItem> itemList) {

        // Both old adapters are cleared and dropped. Only the adapter for the current mode is
        // rebuilt below, so the other one stays null until switchDisplay creates it.
        if (_adapterLine != null) {
            _adapterLine.clear();
            _adapterLine = null;
        }
        if (_adapterThumbnail != null) {
            _adapterThumbnail.clear();
            _adapterThumbnail = null;
        }
        _itemMap.clear();

        // _itemList now refers to the task's own list object. The new adapter and any later
        // switchDisplay call use this same object.
        _itemList = itemList;

        for (LibraryItem item : itemList) {
            // If two items share a content id, the later one wins in _itemMap, while _itemList
            // keeps both.
            _itemMap.put(item.getBook().getContentId(), item);
        }

        ViewMode mode = getDisplayMode();
        int thumbnailSize = 0;
        if (mode == ViewMode.LINE) {

            // 一列表示用アダプター生成
            _adapterLine = new RecommendLineAdapter(getActivity().getApplicationContext(), itemList, this);
            _listView.setAdapter(_adapterLine);
            _listView.setVisibility(View.VISIBLE); // 選択した一覧を表示

        } else {

            int _thumbnailColumnCount = getThumbnailColumnCount(); // サムネイルの列数を取得
            // The column width comes from the configured column count and the usable screen width;
            // see getThumbnailColumnWidth for the arithmetic.
            thumbnailSize = getThumbnailColumnWidth(_thumbnailColumnCount);

            _adapterThumbnail = new RecommendThumbnailAdapter(getActivity().getApplicationContext(), itemList, thumbnailSize,
                    this);

            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);               // サムネイル一覧を表示する
            // The grid gets the same pixel width the adapter was built with, so the cell size and
            // the column size agree.
            _gridView.setColumnWidth(thumbnailSize);
        }

        // Restores the remembered top row, or uses 0 when that row lies past the end of the new
        // list.
        setSelection(mode);

    }

    private void setSelection(ViewMode mode) {

        // 現在の選択一覧に切り替える
        if (mode == ViewMode.LINE) {

            // 一列表示モード
            int position = 0;
            // For example, with _currentTopPosition at 12 and a 10-item list the position becomes
            // 0, not 9. The check also fails when the adapter is null.
            if (_adapterLine != null && _currentTopPosition < _adapterLine.getCount()) {
                position = _currentTopPosition;
            }
            if (_listView != null) {
                _listView.setSelection(position);
            }
        } else {
            int position = 0;
            if (_adapterThumbnail != null && _currentTopPosition < _adapterThumbnail.getCount()) {
                position = _currentTopPosition;
            }
            if (_gridView != null) {
                _gridView.setSelection(position);
            }
        }

    }

    /**
     * 表示モードの取得
     * @return 表示モード
     */
    private ViewMode getDisplayMode() {

        // The mode is read from the application object on every call, so all methods here see the
        // same shared setting. The fragment has to be attached for getActivity() to be usable.
        EBookShelfApplication application = (EBookShelfApplication)getActivity().getApplication();
        return application.getDisplayMode();
    }

    /**
     * サムネイル列数を設定値から取得
     * @return サムネイル列数（int）
     */
    private int getThumbnailColumnCount() {

        AppSettings appSettings = AppSettings.getInstance(getActivity());
        int thumbnailSize = appSettings.thumbnailSize;
        int[] thumbnails = getResources().getIntArray(R.array.h_thumbnail_size);
        // The stored thumbnailSize setting goes through ErrorLogger.decrementNonZero to form an
        // index into the h_thumbnail_size array. The entry at that index is used as the column
        // count.
        int _thumbnailColumnCount = thumbnails[ErrorLogger.decrementNonZero(thumbnailSize)];

        return _thumbnailColumnCount;

    }

    /**
     * サムネイル列幅をサムネイル列数から取得
     * @param thumbnailColumnCount　サムネイル列数　int
     * @return サムネイル列幅（px）
     */
    private int getThumbnailColumnWidth(int thumbnailColumnCount) {

        Configuration config = getResources().getConfiguration();
        int usableWidth;
        // 使用可能幅を求める
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // 画面の向きが縦の場合
            usableWidth = DeviceUtils.getUsableWidth(getActivity());

        } else {

            // 横向きの場合
            usableWidth = DeviceUtils.getUsableHeight(getActivity());
        }

        // paddingを差し引く
        int paddingTotal = getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_grid_padding) * 2;
        // The padding is counted on both sides, so twice the dimension is subtracted before
        // dividing.
        usableWidth -= paddingTotal;

        // Integer division drops the remainder. For example, 1080 px minus 2 × 16 px of padding
        // leaves 1048, and 3 columns give 349 px each, with 1 px unused. A column count of 0
        // throws ArithmeticException.
        int thumbnailColumnWidth = usableWidth / thumbnailColumnCount;

        return thumbnailColumnWidth;
    }

    /*
     * 表示モード切り替え
     * @param newMode 新しい表示モード
     */
    public void switchDisplay(ViewMode newMode) {

        // Unlike showItemList, the adapter of the mode being left is only detached, not cleared or
        // set to null. The new adapter is built over the current _itemList.
        if (newMode == ViewMode.LINE) {

            // 一列表示への切り替え

            _gridView.setVisibility(View.GONE);     // サムネイル一覧を非表示にする
            _gridView.setAdapter(null);

            // Create Line Adapter
            _adapterLine = new RecommendLineAdapter(getActivity().getApplicationContext(), _itemList, this);
            _listView.setAdapter(_adapterLine);

            _listView.setVisibility(View.VISIBLE);  // 選択した一覧を表示

        } else {

            // サムネイル一覧への切り替え

            _listView.setVisibility(View.GONE);	// 選択した一覧を非表示にする
            _listView.setAdapter(null);

            int _thumbnailColumnCount = getThumbnailColumnCount(); // サムネイルの列数を取得
            int thumbnailSize = getThumbnailColumnWidth(_thumbnailColumnCount);

            _adapterThumbnail = new RecommendThumbnailAdapter(getActivity().getApplicationContext(), _itemList, thumbnailSize, this);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);   // サムネイル一覧を表示する
            _gridView.setColumnWidth(thumbnailSize);
        }

        setSelection(newMode);

    }

    /**
     * 初期化処理
     */
    private void initializeSummaryView() {

        // 画面
        View view = getView();
        // Without a view the widgets stay null, and onResume, showItemList and switchDisplay use
        // them without a check.
        if (view == null) {
            return;
        }

        // リストビューの作成・設定
        _listView = (ListView)view.findViewById(R.id.h_recommend_list_view);
        // The fragment handles clicks for both views. onItemClick tells them apart only through
        // the display mode.
        _listView.setOnItemClickListener(this);
        _listView.setOnScrollListener(_onListViewScrollListener);

        // グリッドビューの作成と設定
        _gridView = (GridView)view.findViewById(R.id.h_recommend_grid_view);
        _gridView.setOnItemClickListener(this);
        _gridView.setOnScrollListener(_onGridViewScrollListener);
    }

    /**
     * ライブラリアイテムリストを取得する
     * @return 現在のライブラリアイテムリストを返す
     */
    public ArrayList<LibraryItem> getItemList() {
        // Returns the live list object itself, so changes made by the caller show up in this
        // fragment.
        return _itemList;
    }

    /**
     * 指定したidの項目（書籍）を返す
     * @param itemId 項目id
     * @return 項目（書籍）
     */
    public LibraryItem getItem(String itemId) {
        // Lookup is by content id, the same key showItemList used when filling the map. Ids not
        // shown here return null.
        return _itemMap.get(itemId);
    }

    /**
     * 現在のセグメント番号を取得する
     * @return segment_number
     */
    public int getSegmentNum() {
        return _segmentNum;
    }

    /**
     * ダウンロード状態の変化に応じて項目のステータスを更新する
     *
     * @param contentId コンテンツのキー
     * @param statusId  ステータス
     */
    public void changeLibraryDownloadState(String contentId, DownloadState statusId) {

        // Ids that are not in the current list are ignored.
        LibraryItem item = getItem(contentId);
        if (item == null) {
            return;
        }

        // 種別が1以下の項目のみ対象とする
        if (!(item.getBook().book.count <= 1)) {
            return;
        }

        // The branch follows DownloadState.ordinal(), so reordering the enum's constants changes
        // which branch runs. Ordinals 0 and 3, and any above 6, fall to default, and the list is
        // refreshed after every branch.
        switch (statusId.ordinal()) {
            case 1:
                item.setDownloadState(2);
                break;
            case 2:
                // ファイル削除（クリアファイル）
                item.getBook().removeFromLibrary(getActivity().getApplicationContext(), null);
                item.setDownloadState(3);
                break;
            case 4:
                // ファイル削除（クリアファイル）
                item.getBook().removeFromLibrary(getActivity().getApplicationContext(), null);
                item.setDownloadState(1);
                break;
            case 5:
                // ファイル削除（クリアファイル）
                item.getBook().removeFromLibrary(getActivity().getApplicationContext(), null);
                item.setDownloadState(5);
                break;
            case 6:
                // ファイル削除（クリアファイル）
                item.getBook().removeFromLibrary(getActivity().getApplicationContext(), null);
                item.setDownloadState(1);
                break;
            default:
                // 何もなし
                break;
        }
        // 一覧のステータスを再表示する
        getAdapter().notifyDataSetChanged();
    }

    /**
     * ダウンロードの進捗状況を表示・設定する
     *
     * @param contentId コンテンツのキー
     * @param progress  進捗状況
     */
    public void setDownloadProgress(String contentId, int progress) {
        LibraryItem item = getItem(contentId);
        if (item != null) {
            // Only the item's value changes. No refresh is requested here, so the row shows the
            // new progress at its next redraw.
            item.setDownloadProgress(progress);
        }
    }

    /**
     * 更新フラグを設定し、表示位置を先頭に戻す
     * @param should 更新が必要ならtrue
     */
    public void setShouldUpdate(boolean should) {
        _shouldUpdate = should;
        // The remembered position is reset even when should is false, so the next setSelection
        // starts at the first row.
        _currentTopPosition = 0;
    }
}
