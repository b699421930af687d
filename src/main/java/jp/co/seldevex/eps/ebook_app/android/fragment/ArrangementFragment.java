/*
 * Shows one library shelf as a line list or a thumbnail grid, driven by a FilterCondition taken
 * from the fragment arguments. LibrarySummaryUpdateAsyncTask loads the items: a full load replaces
 * _itemList and _itemMap, and scrolling near the end of a large list requests the next page and
 * appends it. _itemList is handed to whichever adapter matches the app-wide display mode, and
 * _itemMap lets download, delete and thumbnail callbacks find an item by content id. Device, cloud
 * and my-list deletes run through async tasks or DownloadServiceFacade and report back through the
 * listener interfaces this class implements. Most outcomes are then forwarded to the host activity
 * when it implements OnArrangementFragmentListener.
 */
package jp.co.seldevex.eps.ebook_app.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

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
import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.ErrorLogger;
import unnamed.ContentDeleteDialogHandler;
import unnamed.ContentType;
import unnamed.DeviceUtils;
import unnamed.DownloadContentInfo;
import unnamed.DownloadState;
import unnamed.DownloadStatus;
import unnamed.DownloadUtil;
import unnamed.BookViewerHelper;
import unnamed.ReadStatus;
import unnamed.BridgeFileUtils;
import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.MyList;
import unnamed.PriceType;
import unnamed.ShelfType;
import unnamed.SharedHelpers;
import unnamed.StringUtils;
import unnamed.ThumbnailDownloadManager;
import unnamed.ViewMode;

public class ArrangementFragment extends BaseFragment implements LibrarySummaryUpdateAsyncTask.OnLibrarySummaryUpdateListener, AdapterView.OnItemClickListener, ContentDeleteAsyncTask.OnContentDeleteListener, MyListContentDeleteAsyncTask.OnMyListContentDeleteListener, BaseDownloadTask.DownloadListener, LibraryEmptyStateView.OnLibraryEmptyStateViewListener, ILibraryListListener {

    /**
     * Kept from onAttach so onCompleteDownload can check release-required errors without going
     * through getActivity().
     */
    private Context _context;
    private LibraryEmptyStateView _emptyStateView = null;
    private ListView _listView = null;
    private GridView _gridView = null;
    private LibraryLineAdapter _adapterLine = null;
    private LibraryThumbnailAdapter _adapterThumbnail = null;
    /**
     * The list currently on screen. It is passed by reference to each new adapter, and
     * showItemList swaps in a whole new list object on a full reload.
     */
    private ArrayList<LibraryItem> _itemList = new ArrayList<>();
    /**
     * Content id to item index over _itemList. It is rebuilt on a full load, extended on append
     * and trimmed on delete, so getItem(String) returns null for anything not loaded yet.
     */
    private HashMap<String, LibraryItem> _itemMap = new HashMap<>();
    /**
     * When true, onResume runs a full reload, otherwise it only re-enqueues thumbnails. onResume
     * sets it back to true, so skipping a reload needs setShouldUpdate(false, ...) before every
     * resume.
     */
    private boolean _shouldUpdate = true;
    /**
     * First visible position, saved when scrolling stops and restored by setSelection after each
     * adapter rebuild or list change.
     */
    private int _currentTopPosition = 0;
    private AQuery _aQuery = null;
    private FilterCondition _filterCondition = null;
    /**
     * At most one summary task is tracked. updateSummary and addSummary start a new one only when
     * this one is not RUNNING.
     */
    private LibrarySummaryUpdateAsyncTask _updateTask = null;
    private ThumbnailDownloadManager _thumbnailDownloadManager = new ThumbnailDownloadManager();
    private ContentDeleteAsyncTask _deleteContentTask = null;
    private OnArrangementFragmentListener _listener = null;
    private GestureDetector _gestureDetector = null;
    private ContentDeleteDialogHandler _contentDeleteDialogHandler = new ContentDeleteDialogHandler();
    private MyListContentDeleteAsyncTask _deleteMyListTask = null;

    private final AbsListView.OnScrollListener _onListViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem + visibleItemCount is the index just past the last visible row,
            // which hasNextItem compares with the total to decide whether to fetch more.
            if (hasNextItem(firstVisibleItem + visibleItemCount, totalItemCount)) {
                addSummary();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a scroll that has come to rest updates the saved top position, so rows passed
            // during a fling are not recorded.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                return;
            }
            _currentTopPosition = _listView.getFirstVisiblePosition();
        }
    };

    private final AbsListView.OnScrollListener _onGridViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (hasNextItem(firstVisibleItem + visibleItemCount, totalItemCount)) {
                addSummary();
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

    /**
     * Shared by the list, the grid and the empty-state view, so an edge swipe is detected on
     * whichever one is showing.
     */
    private View.OnTouchListener _touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release still produces a click on the view before the event goes to the gesture
                // detector.
                v.performClick();
            }
            // Whatever the detector returns is returned from onTouch, and a true result consumes
            // the event so the view's own touch handling is skipped.
            return _gestureDetector.onTouchEvent(event);
        }
    };

    private final GestureDetector.SimpleOnGestureListener _simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event can be null when the gesture began outside this view, so no swipe is
            // measured then.
            if (e1 == null || e2 == null) {
                return false;
            }

            float flingStartPos = e1.getX();
            float dp20 = getResources().getDimension(R.dimen.h_library_fling_start_pos);
            float distanceX = e2.getX() - e1.getX();
            float dp100 = getResources().getDimension(R.dimen.h_library_fling);

            // Counts only as a swipe when it starts within the left edge band
            // (h_library_fling_start_pos) and moves right by more than h_library_fling. A leftward
            // or short move is ignored.
            if ((flingStartPos < dp20) && distanceX > dp100) {
                if (_listener != null) {
                    _listener.onFlickView();
                }
            }
            // SimpleOnGestureListener.onFling returns false, so the fling is never reported as
            // consumed and the list can still scroll.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    private static final String ARG_FILTER_CONDITION = "ARG_FILTER_CONDITION";
    private static final String ARG_GENRE = "ARG_GENRE";
    private static final int ADD_NEXT_DATA_REMAIN_COUNT = 200;
    private static final String ARG_READING = "ARG_READING";

    /**
     * Implemented by the host activity. When the activity does not implement it, every call below
     * is skipped through the null checks on _listener.
     */
    public interface OnArrangementFragmentListener {
        boolean onSelectedContextItem(MenuItem item, LibraryItem libraryItem);

        void onCancelContentDownload(LibraryItem item);

        void onCompletedSummaryUpdate(ArrayList<LibraryItem> item, MyList myList, int page, Map<String, LibraryItem> downloadItemMap);

        void onItemSelected(LibraryItem item);

        void onChangedContentStatus();

        void onReleaseForced();

        void onFlickView();

        void onClickStore(View view);

        void onClickRegister(View view);
    }

    public LibraryItem getItem(String contentId) {
        return this._itemMap.get(contentId);
    }

    /**
     * Position lookup used by click and context-menu handlers. It gives null for a position at or
     * past the end instead of throwing.
     */
    private LibraryItem getItem(int position) {
        if (null != _itemList && _itemList.size() > position) {
            return _itemList.get(position);
        }
        return null;
    }

    /**
     * Each factory stores the filter condition in the arguments bundle, and the ReadStatus or
     * ContentType variants add a key that onCreate applies on top of it.
     */
    public static ArrangementFragment newInstance(FilterCondition filterCondition) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER_CONDITION, filterCondition);

        ArrangementFragment fragment = new ArrangementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ArrangementFragment newInstance(FilterCondition filterCondition, ReadStatus status) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER_CONDITION, filterCondition);
        args.putSerializable(ARG_READING, status);

        ArrangementFragment fragment = new ArrangementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ArrangementFragment newInstance(FilterCondition filterCondition, ContentType genre) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILTER_CONDITION, filterCondition);
        args.putSerializable(ARG_GENRE, genre);

        ArrangementFragment fragment = new ArrangementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With isAddFilter the next load starts scrolled to the top. Otherwise the page reached so far
     * is stored as the multi page, and onCompleteLibrarySummaryUpdate moves it back into the
     * current page after the next full load.
     */
    public void setShouldUpdate(boolean shouldUpdate, boolean isAddFilter) {
        this._shouldUpdate = shouldUpdate;
        if (shouldUpdate) {
            if (isAddFilter) {
                this._currentTopPosition = 0;
            } else if (this._filterCondition != null) {
                int page = this._filterCondition.getCurrentPage();
                this._filterCondition.setMultiPage(page);
            }
        }
    }

    public void clearEmptyState() {
        // Needs the views from initializeSummaryView, so it must not run before onActivityCreated.
        this._emptyStateView.clearEmptyState();
    }

    public FilterCondition getFilterCondition() {
        return this._filterCondition;
    }

    public ArrayList<LibraryItem> getItemList() {
        return this._itemList;
    }

    public void setChildSortType(int sortType) {
        if (this._filterCondition != null) {
            this._filterCondition.setChildSortType(sortType);
        }
    }

    /**
     * The new filter is stored right away, but a reload only starts while resumed. Otherwise
     * onResume picks it up when _shouldUpdate is true.
     */
    public void changeFilterType(int filterType) {
        if (this._filterCondition != null) {
            this._filterCondition.setFilterType(filterType);
        }
        if (isResumed()) {
            // Cancelling first matters because updateSummary does nothing while a task is still
            // RUNNING.
            cancelUpdateSummary();
            updateSummary();
        }
    }

    public void changeSortType(int sortType) {
        if (this._filterCondition != null) {
            this._filterCondition.setSortType(sortType);
        }
        if (isResumed()) {
            // A sort change also resets the saved scroll position, so the reloaded list opens at
            // the top.
            this._currentTopPosition = 0;
            cancelUpdateSummary();
            updateSummary();
        }
    }

    public void changeLibraryDownloadState(String contentId, DownloadState state){
        BookItem book;
        LibraryItem item = getItem(contentId);
        // Items not loaded here, series summaries and items with sort type 4 keep their state
        // unchanged.
        if((item == null) || (item.isSeriesSummary()) || (item.getSortType() == 4)){
            return;
        }
        // Maps the service's DownloadState ordinal to the item's own download state code. For
        // example, ordinal 5 refreshes the book and sets 1 if it now reports DOWNLOADED, or 5
        // otherwise. Unlisted ordinals change nothing, but the adapter is still refreshed.
        switch(state.ordinal()){
            case 1:
                item.setDownloadState(2);
                break;
            case 2:
                item.getBook().refreshStatus(getActivity().getApplicationContext());
                item.setDownloadState(3);
                break;
            case 4:
            case 6:
                item.getBook().refreshStatus(getActivity().getApplicationContext());
                item.setDownloadState(1);
                break;
            case 5:
                book = item.getBook();
                book.refreshStatus(getActivity().getApplicationContext());
                if(book.getDownloadStatus() == DownloadStatus.DOWNLOADED){
                    item.setDownloadState(1);
                } else {
                    item.setDownloadState(5);
                }
                break;
        }
        // Uses the adapter for the current display mode, which is null until a list has been
        // shown.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Rebuilds the grid adapter so column width follows the new orientation. Line mode needs no
     * rebuild, and only the scroll position is restored there.
     */
    public void changeThumbnailSize(int orientation) {
        if (this._itemList == null) {
            return;
        }
        ViewMode mode = getDisplayMode();
        if (mode == ViewMode.THUMBNAIL) {
            int columnCount = getThumbnailColumnCount();
            int columnWidth = getThumbnailColumnWidth(columnCount, orientation);

            this._adapterThumbnail = null;
            Context context = getActivity().getApplicationContext();
            this._adapterThumbnail = new LibraryThumbnailAdapter(context, this._itemList, columnWidth, this);
            this._gridView.setAdapter(this._adapterThumbnail);
            this._gridView.setVisibility(View.VISIBLE);
            this._gridView.setColumnWidth(columnWidth);
        }
        setSelection(mode);
    }

    /**
     * Detaches both adapters and empties the list and map. It also drops the activity from the
     * dialog handler so it no longer holds the view's activity.
     */
    public void clearView() {
        if (this._adapterLine != null) {
            this._adapterLine.clear();
        }
        if (this._listView != null) {
            this._listView.setAdapter(null);
        }
        if (this._adapterThumbnail != null) {
            this._adapterThumbnail.clear();
        }
        if (this._gridView != null) {
            this._gridView.setAdapter(null);
        }
        if (this._itemList != null) {
            this._itemList.clear();
        }
        this._itemMap.clear();
        this._contentDeleteDialogHandler.setActivity(null);
    }

    public void deleteBrowseLimitOverContentWithConfirm(final BookItem book, int limitCount) {
        // The message is built by DownloadUtil.formatLimitMessage from the format string, the
        // limit count and the content id.
        String message = (String) DownloadUtil.formatLimitMessage(getActivity(), getString(R.string.h_msg_library_delete_limit_over_confirm), limitCount, book.getContentId()).message;
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        ad.setMessage(message);
        ad.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A tap while a delete is already RUNNING is ignored. Otherwise the result comes
                // back through onCompleteContentDelete.
                if (_deleteContentTask != null && _deleteContentTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }
                FragmentActivity activity = getActivity();
                _deleteContentTask = new ContentDeleteAsyncTask(activity, ArrangementFragment.this, _contentDeleteDialogHandler);
                _deleteContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book);
            }
        });
        ad.setNegativeButton(getString(R.string.h_common_cancel), (DialogInterface.OnClickListener) null);
        ad.setCancelable(true);
        ad.create().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this._context = context;
        // The listener is taken only from a host that implements the interface, and onDetach
        // clears it again.
        if (context instanceof OnArrangementFragmentListener) {
            this._listener = (OnArrangementFragmentListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            FilterCondition filterCondition = null;
            ContentType genre = null;
            ReadStatus reading = null;

            // From API 33 the bundle is read through the typed getSerializable instead of the
            // single-argument one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                filterCondition = args.getSerializable(ARG_FILTER_CONDITION, FilterCondition.class);
            } else {
                filterCondition = (FilterCondition) args.getSerializable(ARG_FILTER_CONDITION);
            }

            if (filterCondition != null) {
                // Later paging, sort and filter changes are made on the clone() result, not on the
                // object held in the arguments bundle.
                this._filterCondition = filterCondition.clone();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    genre = args.getSerializable(ARG_GENRE, ContentType.class);
                } else {
                    genre = (ContentType) args.getSerializable(ARG_GENRE);
                }
                // Genre and reading status are applied only when a filter condition exists, since
                // they modify it.
                if (genre != null) {
                    this._filterCondition.setGenre(genre);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    reading = args.getSerializable(ARG_READING, ReadStatus.class);
                } else {
                    reading = (ReadStatus) args.getSerializable(ARG_READING);
                }
                if (reading != null) {
                    this._filterCondition.setReadingProgressState(reading);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h_fragment_library_view, container, false);

        // AQuery is bound to this inflated view, and initializeSummaryView later finds the list,
        // grid and empty-state view through it.
        this._aQuery = new AQuery(getActivity(), view);
        this._contentDeleteDialogHandler.setActivity(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so _aQuery is already bound to the layout.
        initializeSummaryView();
        this._shouldUpdate = true;
        // Registers this fragment with the thumbnail manager. onCompleteDownload then receives its
        // results as request code 128.
        this._thumbnailDownloadManager.init(getContext(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-attaches the listener that onPause removed, so thumbnail results reach this fragment
        // again.
        this._thumbnailDownloadManager.task.listener = this;
        if (this._shouldUpdate) {
            updateSummary();
        } else {
            downloadThumbnail();
        }
        this._shouldUpdate = true;

        // The app-wide display mode may have been switched while this fragment was paused, so the
        // visible view is compared with the setting and the matching adapter is rebuilt.
        if (hasChangedDisplayMode()) {
            showCurrentItemList(getDisplayMode());
        }

        this._contentDeleteDialogHandler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Queued thumbnails are dropped while paused. onResume re-enqueues them through
        // updateSummary or downloadThumbnail.
        this._thumbnailDownloadManager.cancelAll();
        this._thumbnailDownloadManager.task.listener = null;
        this._contentDeleteDialogHandler.paused = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this._listener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeThumbnailSize(newConfig.orientation);
    }

    @Override
    public void onDestroyView() {
        // The summary task is cancelled before clearView empties the lists and adapters it fills.
        cancelUpdateSummary();
        clearView();
        super.onDestroyView();
    }

    private void initializeSummaryView() {
        this._listView = this._aQuery.id(R.id.h_library_list_view).getListView();
        this._listView.setOnItemClickListener(this);
        this._listView.setOnScrollListener(this._onListViewScrollListener);
        this._gridView = this._aQuery.id(R.id.h_library_grid_view).getGridView();
        this._gridView.setOnItemClickListener(this);
        this._gridView.setOnScrollListener(this._onGridViewScrollListener);

        // Both views are created, but only the one matching the display mode is visible.
        // hasChangedDisplayMode relies on this by checking the list view's visibility.
        ViewMode mode = getDisplayMode();
        if (mode == ViewMode.LINE) {
            this._listView.setVisibility(View.VISIBLE);
            this._gridView.setVisibility(View.GONE);
        } else {
            this._listView.setVisibility(View.GONE);
            this._gridView.setVisibility(View.VISIBLE);
        }
        // Both views are registered, so a long press on either opens onCreateContextMenu.
        registerForContextMenu(this._listView);
        registerForContextMenu(this._gridView);

        this._emptyStateView = (LibraryEmptyStateView) this._aQuery.id(R.id.h_empty_state_library_parent).getView();
        this._emptyStateView.initialize(this);

        this._gestureDetector = new GestureDetector(getActivity(), this._simpleOnGestureListener);
        this._listView.setOnTouchListener(this._touchListener);
        this._gridView.setOnTouchListener(this._touchListener);
        this._emptyStateView.setOnTouchListener(this._touchListener);
    }

    @Override
    public void onCompleteLibrarySummaryUpdate(ArrayList<LibraryItem> newItemList, MyList shelfByMyList, int oldSize) {
        // A result arriving after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        // An empty page marks the filter finished, so hasNextItem stops asking for more.
        if (newItemList.size() == 0) {
            this._filterCondition.setFinishItem(true);
        }
        HashMap<String, LibraryItem> downloadItemMap = new HashMap<>();
        Map<?, ?> downloadItems = DownloadServiceFacade2.getItemMap();
        String currentKey = DownloadServiceFacade2.getCurrentKey();
        // Thumbnails are enqueued only when BridgeFileUtils reports a cache directory.
        boolean isPswPolicyCacheable = BridgeFileUtils.hasCacheDirectory(getActivity().getApplicationContext());

        for (LibraryItem item : newItemList) {
            BookItem book = item.getBook();
            // Only books whose count is 1 are matched against the download service queue. The one
            // matching the current key gets state 3, and others still in the queue get 4.
            if (book.book.count == 1) {
                String contentId = book.getContentId();
                if (downloadItems.containsKey(contentId)) {
                    if (StringUtils.equalsIgnoreCaseNonBlank(contentId, currentKey)) {
                        item.setDownloadState(3);
                    } else {
                        item.setDownloadState(4);
                    }
                    downloadItemMap.put(contentId, item);
                }
            }
            if (isPswPolicyCacheable) {
                this._thumbnailDownloadManager.enqueue(book);
            }
        }
        // An oldSize of 1 is handled as a fresh load: the saved multi page becomes the current
        // page and the list is replaced. Any other value appends the page to the list already
        // shown.
        if (oldSize == 1) {
            this._filterCondition.setCurrentPage(this._filterCondition.getMultiPage());
            this._filterCondition.clearMultiPage();
            showItemList(newItemList);
        } else {
            addItemList(newItemList); // additional summary with scroll
        }
        if (this._listener != null) {
            // oldSize is passed on as the page argument, together with only the queued items found
            // in this batch.
            this._listener.onCompletedSummaryUpdate(newItemList, shelfByMyList, oldSize, downloadItemMap);
        }
    }

    private void addItemList(ArrayList<LibraryItem> newItemList) {
        // Adds to the adapter of the current display mode, which is built over _itemList, then
        // indexes the new items by content id.
        getAdapter().addAll(newItemList);

        for (LibraryItem item : newItemList) {
            this._itemMap.put(item.getBook().getContentId(), item);
        }
    }

    @Override
    public void onCompleteContentDelete(int errorCode, BookItem book) {
        // On failure an alert is shown and the host is not told about a status change.
        if (errorCode != 0) {
            String errMsg = (String) DownloadUtil.formatError(getActivity(), errorCode, getString(R.string.h_msg_library_fail_delete_device)).message;
            showAlertMessage(errMsg);
            return;
        }
        LibraryItem item = getItem(book.getContentId());
        if (item != null) {
            // The item is reset to state 1 with no progress, whether it then stays in the list or
            // is removed.
            item.setDownloadState(1);
            item.setDownloadProgress(0);

            String dateStr = BookViewerHelper.formatDateTime(new Date());
            // On the cloud shelf, when deleteRightToUseFlag is not 1 and neither the preview path
            // value nor the cover path value is earlier than the current time string, the item
            // stays and only its thumbnail is fetched again. Any other case removes the item from
            // the list.
            if (this._filterCondition.isCloud() && item.getBook().book.content.deleteRightToUseFlag != 1 && !BookViewerHelper.isEarlierThan(item.getBook().getPreviewPath(), dateStr) && !BookViewerHelper.isEarlierThan(item.getBook().getCoverPath(), dateStr)) {
                updateListItem();
                if (BridgeFileUtils.hasCacheDirectory(getActivity().getApplicationContext())) {
                    this._thumbnailDownloadManager.enqueue(item.getBook());
                }
            } else {
                deleteListItem(item);
            }
        }
        if (this._listener != null) {
            this._listener.onChangedContentStatus();
        }
    }

    /**
     * Removes the item from the adapter, from _itemList when still present and from the map, then
     * keeps the scroll position and shows the empty state once nothing is left.
     */
    private void deleteListItem(LibraryItem libraryItem) {
        LibraryBaseAdapter adapter = getAdapter();
        adapter.remove(libraryItem);
        if (this._itemList.contains(libraryItem)) {
            this._itemList.remove(libraryItem);
        }
        this._itemMap.remove(libraryItem.getBook().getContentId());
        adapter.notifyDataSetChanged();
        // The saved top position is clamped inside setSelection, so it stays valid after the list
        // has shrunk.
        setSelection(getDisplayMode());

        if (adapter.getCount() == 0) {
            showEmptyState();
        }
    }

    private void updateListItem() {
        getAdapter().notifyDataSetChanged();
        setSelection(getDisplayMode());
    }

    @Override
    public void onCompleteMyListContentDelete(int errorCode, MyList myList, BookItem book) {
        // A failed my-list delete only shows an alert. The list and the host are left as they
        // were.
        if (errorCode != 0) {
            showAlertMessage((String) DownloadUtil.formatError(getActivity(), errorCode, getString(R.string.h_msg_library_fail_delete_mylist)).message);
            return;
        }
        LibraryItem item = getItem(book.getContentId());
        if (item != null) {
            deleteListItem(item);
        }
        if (this._listener != null) {
            this._listener.onChangedContentStatus();
        }
    }

    private boolean hasChangedDisplayMode() {
        // A visible list view means line mode.
        ViewMode currentMode = this._listView.getVisibility() == View.VISIBLE ? ViewMode.LINE : ViewMode.THUMBNAIL;
        return currentMode != getDisplayMode();
    }

    /**
     * Hides and detaches the other view, then builds a fresh adapter over the shared _itemList.
     * Grid column width is worked out from the current orientation.
     */
    public void showCurrentItemList(ViewMode viewMode) {
        if (viewMode == ViewMode.LINE) {
            this._gridView.setVisibility(View.GONE);
            this._gridView.setAdapter(null);
            LibraryLineAdapter adapter = new LibraryLineAdapter(getActivity().getApplicationContext(), this._itemList, this);
            this._adapterLine = adapter;
            this._listView.setAdapter(adapter);
            this._listView.setVisibility(View.VISIBLE);
        } else {
            this._listView.setVisibility(View.GONE);
            this._listView.setAdapter(null);
            int columnCount = getThumbnailColumnCount();
            int columnWidth = getThumbnailColumnWidth(columnCount, getResources().getConfiguration().orientation);
            LibraryThumbnailAdapter adapter = new LibraryThumbnailAdapter(getActivity().getApplicationContext(), this._itemList, columnWidth, this);
            this._adapterThumbnail = adapter;
            this._gridView.setAdapter(adapter);
            this._gridView.setVisibility(View.VISIBLE);
            this._gridView.setColumnWidth(columnWidth);
        }
        setSelection(viewMode);
    }

    public void showEmptyState() {
        this._emptyStateView.showEmptyState(this._filterCondition);
    }

    /**
     * Replaces the shown items: old adapters are cleared and dropped, the map is rebuilt from the
     * new list, and the adapter for the current mode is recreated before the empty state is
     * chosen.
     */
    private void showItemList(ArrayList<LibraryItem> aryBookItem) {
        if (this._adapterLine != null) {
            this._adapterLine.clear();
            this._adapterLine = null;
        }
        if (this._adapterThumbnail != null) {
            this._adapterThumbnail.clear();
            this._adapterThumbnail = null;
        }
        this._itemMap.clear();
        // _itemList now refers to the task's list object itself, so later appends and removals act
        // on it.
        this._itemList = aryBookItem;
        for (LibraryItem libraryItem : aryBookItem) {
            this._itemMap.put(libraryItem.getBook().getContentId(), libraryItem);
        }
        showCurrentItemList(getDisplayMode());
        if (this._itemList.size() == 0) {
            showEmptyState();
        } else {
            clearEmptyState();
        }
    }

    /**
     * The display mode is an app-wide setting held by EBookShelfApplication. Thumbnail mode is the
     * fallback while detached.
     */
    private ViewMode getDisplayMode() {
        if (getActivity() != null) {
            return ((EBookShelfApplication) getActivity().getApplication()).getDisplayMode();
        }
        return ViewMode.THUMBNAIL;
    }

    private void setSelection(ViewMode viewMode) {
        int position = 0;
        // A saved position beyond the current list falls back to 0. For example, position 30 with
        // 12 items selects row 0 and saves 0.
        if (this._itemList != null && this._currentTopPosition < this._itemList.size()) {
            position = this._currentTopPosition;
        }
        if (viewMode == ViewMode.LINE) {
            if (this._listView != null) {
                this._listView.setSelection(position);
                this._currentTopPosition = position;
                return;
            }
            return;
        }

        if (this._gridView != null) {
            this._gridView.setSelection(position);
            this._currentTopPosition = position;
        }
    }

    /**
     * The index into the h_thumbnail_size array comes from ErrorLogger.decrementNonZero applied to
     * the thumbnailSize setting, and the entry there is used as the column count.
     */
    private int getThumbnailColumnCount() {
        AppSettings appSettings = AppSettings.get(getActivity());
        int[] cellSizes = getResources().getIntArray(R.array.h_thumbnail_size);
        return cellSizes[ErrorLogger.decrementNonZero(appSettings.thumbnailSize)];
    }

    private int getThumbnailColumnWidth(int columnCount, int orientation) {
        int containerWidth;
        // Portrait uses the usable width and any other orientation uses the usable height.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerWidth = DeviceUtils.getUsableWidth(getActivity());
        } else {
            containerWidth = DeviceUtils.getUsableHeight(getActivity());
        }
        int padding = getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_grid_padding);
        // Grid padding on both sides is removed and the rest divided with integer division. For
        // example, (1080 - 2 * 16) / 3 = 349 pixels per column.
        return (containerWidth - (padding * 2)) / columnCount;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // position comes from the long-pressed adapter view and may be past the end of _itemList,
        // which gives null here.
        LibraryItem item = getItem(adapterContextMenuInfo.position);
        if (item == null) {
            return;
        }
        BookItem book = item.getBook();
        if (book == null) {
            return;
        }
        // The menu is shown only for non-series items, only when the filter is a child summary or
        // its parent sort type is not 4, and only when the version kind is not 1.
        if (!item.isSeriesSummary() && (this._filterCondition.isChildSummary() || this._filterCondition.getParentSortType() != 4) && book.getVersionKind() != 1) {
            getActivity().getMenuInflater().inflate(R.menu.h_context_menu_arrangement, menu);
            // My-list shelves get a delete-from-list entry instead of add-to-list.
            setContextMenuItem(menu, book, this._filterCondition.getShelfType() == ShelfType.MYLIST);
            super.onCreateContextMenu(menu, v, adapterContextMenuInfo);
        }
    }

    private void setContextMenuItem(ContextMenu menu, BookItem bookInfo, boolean isFromMyList) {
        MenuItem finishedReadingStatusMenuItem = menu.findItem(R.id.h_context_menu_arrangement_finished_reading_status);
        setFinishedReadingStatusText(finishedReadingStatusMenuItem, bookInfo);
        // Free items get the free store title and lose the add-to-list and cloud-delete entries.
        // Paid items keep them with the other store title.
        if (bookInfo.getPurchaseType() == PriceType.FREE) {
            MenuItem storeInductionMenuItem = menu.findItem(R.id.h_context_menu_arrangement_store_induction);
            storeInductionMenuItem.setTitle(getString(R.string.h_context_store_induction_free));
            MenuItem addMyListMenuItem = menu.findItem(R.id.h_context_menu_arrangement_add_mylist);
            addMyListMenuItem.setVisible(false);
            MenuItem deleteCloudMenuItem = menu.findItem(R.id.h_context_menu_arrangement_delete_cloud);
            deleteCloudMenuItem.setVisible(false);
        } else {
            MenuItem storeInductionMenuItem2 = menu.findItem(R.id.h_context_menu_arrangement_store_induction);
            storeInductionMenuItem2.setTitle(getString(R.string.h_context_store_induction_not_free));
        }
        if (isFromMyList) {
            MenuItem addMyListMenuItem2 = menu.findItem(R.id.h_context_menu_arrangement_add_mylist);
            addMyListMenuItem2.setVisible(false);
        } else {
            MenuItem deleteMyListMenuItem = menu.findItem(R.id.h_context_menu_arrangement_delete_mylist);
            deleteMyListMenuItem.setVisible(false);
        }
        // Not-downloaded books cannot be deleted from the device, and downloaded books do not
        // offer download. Other statuses keep both entries.
        if (bookInfo.getDownloadStatus() == DownloadStatus.NOT) {
            MenuItem deleteDeviceMenuItem = menu.findItem(R.id.h_context_menu_arrangement_delete_device);
            deleteDeviceMenuItem.setVisible(false);
        } else if (bookInfo.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
            MenuItem downloadMenuItem = menu.findItem(R.id.h_context_menu_arrangement_download);
            downloadMenuItem.setVisible(false);
        }
        // Cloud delete is hidden whenever book.count is non-zero, even if the free-item check
        // above left it visible.
        if (bookInfo.book.count != 0) {
            MenuItem deleteCloudMenuItem2 = menu.findItem(R.id.h_context_menu_arrangement_delete_cloud);
            deleteCloudMenuItem2.setVisible(false);
        }
    }

    private void setFinishedReadingStatusText(MenuItem finishedReadingStatusMenuItem, BookItem bookInfo) {
        // Without a labeledCount input date the entry reads "set read" and is disabled. Otherwise
        // it toggles between read and unread.
        if (StringUtils.isBlank(bookInfo.book.labeledCount.inputDate)) {
            finishedReadingStatusMenuItem.setTitle(R.string.h_context_set_read);
            finishedReadingStatusMenuItem.setEnabled(false);
        } else if (bookInfo.getReadStatus() == ReadStatus.READ) {
            finishedReadingStatusMenuItem.setTitle(R.string.h_context_set_unread);
        } else {
            finishedReadingStatusMenuItem.setTitle(R.string.h_context_set_read);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are offered to each fragment in turn, so a fragment the user
        // cannot see returns false and lets the visible one handle it.
        if (!getUserVisibleHint()) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        LibraryItem libraryItem = getItem(adapterContextMenuInfo.position);
        if (libraryItem == null) {
            // A stale position is consumed without doing anything, so other handlers do not act on
            // it.
            return true;
        }

        int id = item.getItemId();
        if (id == R.id.h_context_menu_arrangement_delete_mylist) {
            deleteMyList(libraryItem);
            return true;
        }

        if (id == R.id.h_context_menu_arrangement_delete_device) {
            deleteDevice(libraryItem);
            return true;
        }

        if (id == R.id.h_context_menu_arrangement_delete_cloud) {
            deleteCloud(libraryItem);
            return true;
        }

        // Entries not handled here go to the host, and fall back to the default handling when the
        // host returns false.
        if (this._listener != null) {
            boolean isConsume = this._listener.onSelectedContextItem(item, libraryItem);
            if (isConsume) {
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    // Deletes at once when no date is set, otherwise asks for confirmation first
    private void deleteDevice(LibraryItem item) {
        // A blank preview path deletes right away. Any other value asks for confirmation first.
        if (StringUtils.isBlank(item.getBook().getPreviewPath())) {
            deleteDeviceContent(item.getBook());
        } else {
            deleteDeviceContentWithConfirm(item.getBook());
        }
    }

    private void deleteDeviceContent(BookItem bookInfo) {
        // Only one device delete runs at a time, and a request made while one is RUNNING is
        // dropped.
        if (this._deleteContentTask == null || this._deleteContentTask.getStatus() != AsyncTask.Status.RUNNING) {
            ContentDeleteAsyncTask deleteContentTask = new ContentDeleteAsyncTask(getActivity(), this, this._contentDeleteDialogHandler);
            this._deleteContentTask = deleteContentTask;
            deleteContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookInfo);
        }
    }

    private void deleteDeviceContentWithConfirm(final BookItem bookItem) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // Includes the book title in the confirmation that mentions the download limit.
        ad.setMessage(getString(R.string.h_msg_library_delete_device_confirm_contain_download_limit, new Object[]{bookItem.getTitle()}));
        ad.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDeviceContent(bookItem);
            }
        });
        ad.setNegativeButton(getString(R.string.h_common_cancel), (DialogInterface.OnClickListener) null);
        ad.setCancelable(true);
        ad.create().show();
    }

    private void deleteCloud(final LibraryItem item) {
        final BookItem book = item.getBook();

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        ad.setTitle(getString(R.string.h_title_library_delete_cloud_confirm));
        ad.setMessage(getString(R.string.h_msg_library_delete_cloud_confirm, book.getTitle()));
        ad.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The spinner stays up until onCompleteDownload handles request code 512, which
                // then dismisses it.
                showProgressSpinner();
                DownloadContentInfo info = new DownloadContentInfo();
                info.readingId = book.getReadingId();
                info.contentId = book.getContentId();
                info.filePath = book.getFilePath();
                info.licensePath = book.getLicensePath();
                info.command = 1;
                // The service's current task is stopped, task 512 is started and this fragment is
                // attached as its listener. The result therefore comes back to
                // completeChangeStatus.
                DownloadServiceFacade.stopCurrentTask();
                DownloadServiceFacade.startTask(512, getActivity());
                DownloadServiceFacade.attachDownloadListener(ArrangementFragment.this);
                DownloadServiceFacade.attachListener(info);
                DownloadServiceFacade.getCurrentTaskStatus();
            }
        });
        ad.setNegativeButton(getString(R.string.h_common_cancel), (DialogInterface.OnClickListener) null);
        ad.setCancelable(true);
        ad.create().show();
    }

    private void deleteMyList(final LibraryItem item) {

        final BookItem book = item.getBook();
        final MyList myList = new MyList();
        // The my-list is identified by its key, stored as the list's inputDate, and its name is
        // taken from the filter's parent title.
        String key = this._filterCondition.getMylistKey();
        myList.info.inputDate = key;
        myList.info.listName = this._filterCondition.getParentTitle();

        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        ad.setMessage(getString(R.string.h_msg_library_delete_mylist_confirm, new Object[]{book.getTitle()}));
        ad.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ignores the confirm tap while a previous my-list delete is still RUNNING.
                if (_deleteMyListTask == null || _deleteMyListTask.getStatus() != AbstractProgressRunnableTask.Status.RUNNING) {
                    _deleteMyListTask = new MyListContentDeleteAsyncTask(getActivity(), ArrangementFragment.this);
                    _deleteMyListTask.execute(myList, book);
                }
            }
        });
        ad.setNegativeButton(getString(R.string.h_common_cancel), (DialogInterface.OnClickListener) null);
        ad.setCancelable(true);
        ad.create().show();
    }

    /**
     * Returns the adapter for the current display mode. This can be null before the first list is
     * shown or after clearView.
     */
    private LibraryBaseAdapter getAdapter() {
        ViewMode mode = getDisplayMode();
        if (mode == ViewMode.LINE) {
            return this._adapterLine;
        }
        return this._adapterThumbnail;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position past the end gives null, and that null is still passed to the host.
        LibraryItem libraryItem = getItem(position);
        if (this._listener != null) {
            this._listener.onItemSelected(libraryItem);
        }
    }

    /**
     * Synchronized with addSummary and cancelUpdateSummary, so two tasks cannot be started from
     * separate callers at once. A call made while a task is RUNNING does nothing.
     */
    public synchronized void updateSummary() {
        if (this._updateTask == null || this._updateTask.getStatus() != AsyncTask.Status.RUNNING) {
            AppSettings appSettings = AppSettings.get(getActivity());
            // A summarySetting of 2 turns on summary grouping for this load.
            boolean isSummary = appSettings.summarySetting == 2;
            this._filterCondition.setSummary(isSummary);
            // A full reload starts from the first page. Pending thumbnail downloads are dropped,
            // since they belong to the list being replaced.
            this._filterCondition.clearCurrentPage();
            this._thumbnailDownloadManager.cancelAll();
            this._updateTask = new LibrarySummaryUpdateAsyncTask(getActivity(), this);
            this._updateTask.setProgressVisible(false);
            // The offset argument is 0 for a full load, whereas addSummary passes the current list
            // size.
            this._updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this._filterCondition, 0);
        }
    }

    /**
     * Re-enqueues a thumbnail for every loaded item. onResume uses it when a reload is skipped,
     * since onPause cancelled the queue.
     */
    private void downloadThumbnail() {
        if (this._itemList == null) {
            return;
        }
        if (BridgeFileUtils.hasCacheDirectory(getActivity().getApplicationContext())) {
            for (LibraryItem libraryItem : this._itemList) {
                this._thumbnailDownloadManager.enqueue(libraryItem.getBook());
            }
        }
    }

    public synchronized void cancelUpdateSummary() {
        LibrarySummaryUpdateAsyncTask task = this._updateTask;
        if (task != null) {
            // cancel(true) also interrupts the running background thread. Clearing the field lets
            // the next updateSummary start a new task.
            task.cancel(true);
            this._updateTask = null;
        }
    }

    @Override
    public void onProgressDownload(int requestCode, BaseDownloadTask.DownloadProgress downloadProgress) {
    }

    @Override
    public void onCompleteDownload(int requestCode, unnamed.BaseDownloadTask.TaskState result) { // requestCodeで分岐 128=download, 512=change
        // A release-required error takes priority over both request codes. For request code 512
        // the spinner is dismissed before the host is told to release.
        if (DownloadUtil.isReleaseRequired(result.errorCode, this._context)) {
            if (requestCode == 512) {
                dismissProgressSpinner();
            }
            if (this._listener != null) {
                this._listener.onReleaseForced();
            }
        } else if (requestCode == 128) {
            completeDownloadThumbnail(result);
        } else if (requestCode == 512) {
            completeChangeStatus(result);
        }
    }

    private void completeDownloadThumbnail(unnamed.BaseDownloadTask.TaskState result) {
        // The adapter is refreshed only when the thumbnail task reports progress above 0, and only
        // once an adapter exists.
        if (result.progress > 0 && getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private void completeChangeStatus(unnamed.BaseDownloadTask.TaskState result) {
        dismissProgressSpinner();
        int errCode = result.errorCode;
        // An error shows an alert unless the task was paused. Success and paused results both
        // reload the shelf, since cloud content may have changed.
        if (errCode != 0 && !result.paused) {
            showAlertMessage((String) DownloadUtil.formatError(getActivity(), errCode, getString(R.string.h_msg_library_fail_delete_cloud)).message);
        } else {
            cancelUpdateSummary();
            updateSummary();
        }
    }

    @Override
    public void onCancelContentDownload(LibraryItem item) {
        // Cancel requests from an adapter row are passed straight to the host.
        if (this._listener != null) {
            this._listener.onCancelContentDownload(item);
        }
    }

    @Override
    public void onClickRegister(View v) {
        if (this._listener != null) {
            this._listener.onClickRegister(v);
        }
    }

    @Override
    public void onClickStore(View v) {
        if (this._listener != null) {
            this._listener.onClickStore(v);
        }
    }

    private boolean hasNextItem(int visibleEndIndex, int itemCount) {
        // Paging applies only once the list holds at least 500 rows.
        if (itemCount < 500) {
            return false;
        }
        if (this._filterCondition == null) {
            return false;
        }
        // Another page is fetched when fewer than 200 rows remain past the visible end and the
        // filter is not finished. For example, 500 rows with the view ending at row 310 leaves
        // 190, so another page is loaded.
        if (itemCount - visibleEndIndex < 200) {
            return !this._filterCondition.isFinishItem();
        }
        return false;
    }

    private synchronized void addSummary() {
        // Skipped while any summary task is RUNNING, so repeated scroll callbacks request one page
        // at a time.
        if (this._updateTask == null || this._updateTask.getStatus() != AsyncTask.Status.RUNNING) {
            int currentPage = this._filterCondition.getCurrentPage();
            // The page number is raised before the task starts. The result arrives in
            // onCompleteLibrarySummaryUpdate and is appended there.
            this._filterCondition.setCurrentPage(currentPage + 1);
            this._updateTask = new LibrarySummaryUpdateAsyncTask(getActivity(), this);
            this._updateTask.setProgressVisible(false);
            // The current list size is passed as the offset for the next page.
            this._updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this._filterCondition, Integer.valueOf(this._itemList.size()));
        }
    }
}
