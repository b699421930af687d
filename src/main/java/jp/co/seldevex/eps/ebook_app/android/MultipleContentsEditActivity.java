package jp.co.seldevex.eps.ebook_app.android;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;

import com.google.firebase.perf.metrics.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.list.LibraryBaseAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryLineAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryThumbnailAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.listener.KeyboardVisibilityListener;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.model.LibraryController;
import jp.co.seldevex.eps.ebook_app.android.view.ILibraryListListener;
import jp.co.seldevex.eps.ebook_app.android.view.OperationMenuView;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.MultipleContentsEditViewModel;
import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.DataAccessException;
import unnamed.AppSettings;
import unnamed.BookItem;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ContentDeleteDialogHandler;
import unnamed.BridgeFileUtils;
import unnamed.DeviceUtils;
import unnamed.DownloadContentInfo;
import unnamed.DownloadState;
import unnamed.DownloadStatus;
import unnamed.DownloadUtil;
import unnamed.ErrorLogger;
import unnamed.FormatHelper;
import unnamed.NetworkType;
import com.google.firebase.perf.FirebasePerformance;
import unnamed.PriceType;
import kotlin.Pair;
import unnamed.SafeToast;
import unnamed.StringUtils;
import unnamed.ThumbnailDownloadManager;
import unnamed.ValueCallback2;
import unnamed.ViewMode;

public final class MultipleContentsEditActivity extends BaseDownloadActivity
        implements View.OnTouchListener, ILibraryListListener, AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, KeyboardVisibilityListener {
    /**
     * The number of rows left below the visible area at which the next page is requested.
     */
    private final int ADD_NEXT_DATA_REMAIN_COUNT = 20;
    private String _searchString = "";
    private ArrayList<LibraryItem> _allItemList = new ArrayList<>();
    private ArrayList<LibraryItem> _dlItemList = new ArrayList<>();
    private final MultipleContentsEditViewModel _viewModel = new MultipleContentsEditViewModel();
    private final ThumbnailDownloadManager _thumbnailDownloadManager = new ThumbnailDownloadManager();
    /**
     * Keys are content ids. Only the keys are read, and they outlive list reloads until
     * clearSelectionStatus.
     */
    private final HashMap<String, Boolean> _selectItemMap = new HashMap<>();
    /**
     * Saved when scrolling goes idle and reset to 0 on re-sort. setSelection falls back to 0 when
     * the value is past the adapter's count.
     */
    private int _currentTopPosition;
    private boolean _shouldUpdateSummary = true;
    private final ContentDeleteDialogHandler _contentDeleteDialogHandler = new ContentDeleteDialogHandler();
    private CompositeDisposable _compositeDisposable = new CompositeDisposable();

    private FilterCondition _filterCondition;
    private GridView _gridView;
    private ListView _listView;
    private SearchView _searchView;
    private OperationMenuView _operationMenuView;

    private LibraryThumbnailAdapter _adapterThumbnail;
    private LibraryLineAdapter _adapterLine;

    public static void onSortButtonClick(@NonNull  final MultipleContentsEditActivity self, @NonNull  final View view) {
        self.showSortMenu();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initializeSummaryView() {
        _listView = getAQuery().id(R.id.h_multiple_content_edit_list_view).getListView();
        _listView.setOnItemClickListener(this);
        _listView.setOnScrollListener(_onListViewScrollListener);
        _listView.setOnTouchListener(this);
        _gridView = getAQuery().id(R.id.h_multiple_content_edit_grid_view).getGridView();
        _gridView.setOnItemClickListener(this);
        _gridView.setOnScrollListener(_onGridViewScrollListener);
        _gridView.setOnTouchListener(this);

        if (getApp().getDisplayMode() == ViewMode.LINE) {
            _listView.setVisibility(View.VISIBLE);
            _gridView.setVisibility(View.GONE);
        } else {
            _listView.setVisibility(View.GONE);
            _gridView.setVisibility(View.VISIBLE);
        }
        // These first adapters are not attached to any view. They keep getAdapter non-null until
        // showItemList or switchDisplay replaces them.
        _adapterLine = new LibraryLineAdapter(getApplicationContext(), _allItemList, this);
        _adapterThumbnail = new LibraryThumbnailAdapter(getApplicationContext(), _allItemList, 0, this);
    }

    private final AbsListView.OnScrollListener _onListViewScrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(@NonNull final  AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastIndex = firstVisibleItem + visibleItemCount;
            if (MultipleContentsEditActivity.this.isNextItem(lastIndex, totalItemCount)) {
                addSummary();
            }
        }

        public void onScrollStateChanged(@NonNull final  AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    MultipleContentsEditActivity.this._currentTopPosition = MultipleContentsEditActivity.this._listView.getFirstVisiblePosition();
                    break;
                default:
                    break;
            }
        }
    };

    private final AbsListView.OnScrollListener _onGridViewScrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(@NonNull final  AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int index = firstVisibleItem + visibleItemCount;
            if (MultipleContentsEditActivity.this.isNextItem(index, totalItemCount)) {
                addSummary();
            }
        }

        public void onScrollStateChanged(@NonNull final  AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    MultipleContentsEditActivity.this._currentTopPosition = MultipleContentsEditActivity.this._gridView.getFirstVisiblePosition();
                    break;
                default:
                    break;
            }
        }
    };

    @NonNull
    private final  Toolbar.OnMenuItemClickListener _onMenuItemClickListener = item -> onToolbarMenuItemClick(this, item);

    private boolean isNextItem(int visibleItemLast, int totalItemCount) {
        // Paging only starts once the list has at least 100 rows, fewer than
        // ADD_NEXT_DATA_REMAIN_COUNT rows remain below the last visible one, and no empty page has
        // been seen. Example: totalItemCount 100, firstVisibleItem 75 and 8 visible rows give a
        // last index of 83, so 17 rows remain and the next page is requested.
        if (totalItemCount >= 100 && totalItemCount - visibleItemLast < ADD_NEXT_DATA_REMAIN_COUNT && !_filterCondition.isFinishItem()) {
            return true;
        }
        return false;
    }

    private void setKeyboardVisibilityListener(@NonNull final  KeyboardVisibilityListener listener) {
        final View parentView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + 48;
            private final Rect rect = new Rect();

            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // The keyboard counts as shown when the root view is taller than the visible frame
                // by at least 148dp. Example: at density 2.0 the threshold is 296px, and a root
                // height of 2000 with a visible frame of 1500 gives a difference of 500, so the
                // keyboard is shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Only transitions are reported. alreadyOpen starts false, so a first layout with
                // the keyboard hidden reports nothing.
                if (isShown == alreadyOpen) {
                    return;
                } else {
                    alreadyOpen = isShown;
                    listener.onVisibilityChanged(isShown);
                }
            }
        });
    }

    public void onVisibilityChanged(boolean isVisible) {
        FrameLayout buttonLayout = (FrameLayout) this.findViewById(R.id.layout_bottom_button);
        if (isVisible) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    private final void initializeBottomMenuLayout() {
        ((RadioGroup) this.findViewById(R.id.h_bottom_layout_radio_group)).setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = (RadioButton) this.findViewById(checkedId);
            radioButton.setChecked(true);

            // Filter type 2 is used only for the downloaded-only button. Every other button
            // selects type 1.
            if (checkedId == R.id.h_bottom_layout_button_only_dl) {
                MultipleContentsEditActivity.this._filterCondition.setFilterType(2);
            } else {
                MultipleContentsEditActivity.this._filterCondition.setFilterType(1);
            }

            updateToolbarMenu();
            MultipleContentsEditActivity.this.updateSummary(_searchString);
        });
        ((Button) this.findViewById(R.id.h_bottom_layout_sort_button)).setOnClickListener(view -> onSortButtonClick(this, view));
    }

    private void initializeOperationMenu() {
        _operationMenuView = new OperationMenuView(this);
        _operationMenuView.setOnClickListener(new OperationMenuView.OnClickMenuListener() {
            @Override
            public void onOperationMenuClick(int menuId) {
                switch (menuId) {
                    case R.id.layout_menu_all_download:
                        MultipleContentsEditActivity.this.allDownload();
                        break;
                    case R.id.layout_menu_set_read:
                        MultipleContentsEditActivity.this.setReadStatus();
                        break;
                    case R.id.layout_menu_set_unread:
                        MultipleContentsEditActivity.this.setUnreadStatus();
                        break;
                    case R.id.layout_menu_add_mylist:
                        MultipleContentsEditActivity.this.addMylist();
                        break;
                    case R.id.layout_menu_delete:
                        MultipleContentsEditActivity.this.deleteBook();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onOperationIconClick() {
                ArrayList<LibraryItem> selectItemList = MultipleContentsEditActivity.this.createSelectItemList();
                boolean isExistMylistTarget = false;
                for (LibraryItem item : selectItemList) {
                    if (item.getBook().getPurchaseType() == PriceType.PURCHASE
                            && item.getBook().getDrmKind() == 1) {
                        isExistMylistTarget = true;
                        break;
                    }
                }

                MultipleContentsEditActivity.this._operationMenuView.setEnabledAddMylistMenuItem(isExistMylistTarget);
            }
        });
    }

    public static void onDeletionChoiceSelected(final ArrayList selectedIndexList, final DialogInterface dialog, final int which) {
        selectedIndexList.clear();
        selectedIndexList.add(which);
    }

    private void showBookDeletionDialog(@NonNull final ArrayList<BookItem> bookListCan, @NonNull final ArrayList<BookItem> bookListCannot) {
        String bulkDeletionSelectionDevice = getResources().getString(R.string.h_bulk_deletion_selection_device_text);
        Spanned textDevice = Html.fromHtml(bulkDeletionSelectionDevice, Html.FROM_HTML_MODE_LEGACY);
        String bulkDeletionSelectionCloud = getResources().getString(R.string.h_bulk_deletion_selection_cloud_text);
        Spanned textCloud = Html.fromHtml(bulkDeletionSelectionCloud, Html.FROM_HTML_MODE_LEGACY);
        CharSequence[] items = {textDevice, textCloud};
        // This one-element list holds the chosen index, because the positive-button lambda cannot
        // reassign a local. onDeletionChoiceSelected clears it before adding, so it always holds
        // exactly one entry.
        final ArrayList selectedIndexList = new ArrayList<Integer>();
        // Index 0 matches the item checked by default in setSingleChoiceItems.
        selectedIndexList.add(0); // Initialize deletion type

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setSingleChoiceItems(items, 0, (dialog, which) -> onDeletionChoiceSelected(selectedIndexList, dialog, which));
        builder.setPositiveButton(this.getString(R.string.h_book_deletion_selection_go_to_delete), (dialog, id) -> {
            int choiceIndex = (int) selectedIndexList.get(0);
            // Choice 0 removes every selected book from the device only. Any other choice deletes
            // the cloud-capable books through the download service and the rest from the device.
            if (choiceIndex == 0) {
                // A copy is made so bookListCan itself is not extended.
                ArrayList<BookItem> deleteList = new ArrayList<>(bookListCan);
                deleteList.addAll(bookListCannot);
                onSelectedDeleteFromDevice(deleteList);
            } else {
                deleteBookCloud(bookListCan);
                deleteBookDevice(bookListCannot);
            }
        });
        builder.setNegativeButton(this.getString(R.string.h_common_cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // getButton returns null until the dialog has been shown, so the colour is set after
        // show().
        Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonOk.setTextColor(getResources().getColor(R.color.h_red));
    }

    private void onSelectedDeleteFromDevice(@NonNull final ArrayList<BookItem> bookList) {
        boolean containsDownloadLimit = false;
        // There is no early break. A single book with a non-empty download limit is enough to
        // require the confirmation.
        for (BookItem book : bookList) {
            if (!StringUtils.isEmpty(book.getDownloadLimit())) {
                containsDownloadLimit = true;
            }
        }

        if (containsDownloadLimit) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setMessage(this.getString(R.string.h_msg_library_edit_delete_device_confirm_contain_download_limit));
            builder.setPositiveButton(this.getString(R.string.h_common_do_delete), (dialog, which) -> deleteBookDevice(bookList));
            builder.setNegativeButton(this.getString(R.string.h_common_cancel), null);
            builder.setCancelable(true);
            builder.create().show();
        } else {
            deleteBookDevice(bookList);
        }
    }

    private void deleteBookDevice(@NonNull final ArrayList<BookItem> bookList) {
        _viewModel.deleteBookDevice(bookList, _contentDeleteDialogHandler);
    }

    private void deleteBookCloud(@NonNull final ArrayList<BookItem> bookList) {
        ArrayList<DownloadContentInfo> downloadContentInfoList = this.createDownloadContentInfoList(bookList);
        this.showProgressSpinner();
        // The current task is stopped before task 512 is started and listeners are attached. The
        // spinner shown here is dismissed in completeChangeStatus, which onCompleteDownload
        // reaches with action 512.
        DownloadServiceFacade.stopCurrentTask();
        DownloadServiceFacade.startTask(512, this);
        DownloadServiceFacade.attachDownloadListener(this);

        for (DownloadContentInfo item : downloadContentInfoList) {
            DownloadServiceFacade.attachListener(item);
        }

        DownloadServiceFacade.getCurrentTaskStatus();
    }

    public static void onToolbarNavigationClick(@NonNull final MultipleContentsEditActivity self, @NonNull final View view) {
        // Navigation is ignored while a viewer is being launched.
        if (!self.isLaunchingViewer()) {
            self.finish();
        }
    }

    public static boolean onToolbarMenuItemClick(@NonNull final MultipleContentsEditActivity self, @NonNull  final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.h_action_menu_multiple_contents_edit_view) {
            self.switchDisplay();
        }
        return true;
    }

    public static void onSortItemSelected(@NonNull  final MultipleContentsEditActivity self, @NonNull  final DialogInterface dialog, final int which) {
        self._filterCondition.setSortType(FilterCondition.getSortType(which));
        // A re-sort starts again from the top, using the query currently in the search view.
        self._currentTopPosition = 0;
        String searchString = self._searchView.getQuery().toString();
        self.updateSummary(searchString);
        dialog.dismiss();
    }

    private void showSortMenu() {
        String[] sortTypeArray = FilterCondition.getSortItems(this, false);
        final int checkedItem = FilterCondition.getSortItemIndex(_filterCondition.getSortType());
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogRadioButtonTheme);
        builder.setTitle(getString(R.string.h_sort_title));
        builder.setSingleChoiceItems((CharSequence[]) sortTypeArray, checkedItem, (dialog, which) -> onSortItemSelected(this, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void setSelection() {
        if (this.getApp().getDisplayMode() == ViewMode.LINE) {
            if (this._currentTopPosition < this._adapterLine.getCount()) {
                this._listView.setSelection(this._currentTopPosition);
            } else {
                this._listView.setSelection(0);
            }
        } else {
            if (this._currentTopPosition < this._adapterThumbnail.getCount()) {
                this._gridView.setSelection(this._currentTopPosition);
            } else {
                this._gridView.setSelection(0);
            }
        }
    }

    private void setSearchView() {
        MenuItem item = this.getToolbar().getMenu().findItem(R.id.h_action_menu_multiple_contents_edit_search);
        Object systemService = this.getSystemService(SEARCH_SERVICE);
        SearchManager searchManager = (SearchManager) systemService;
        View actionView = MenuItemCompat.getActionView(item);
        this._searchView = (SearchView) actionView;
        SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
        this._searchView.setSearchableInfo(info);

        Object o = this._searchView.findViewById(R.id.search_src_text);
        TextView text = (TextView) o;
        text.setText("");
        // getDimension already returns pixels, so the size is set in px to avoid applying density
        // twice.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.h_library_edit_search_text_size));
        text.setTextColor(getResources().getColor(R.color.h_dark_gray));
        text.setHintTextColor(getResources().getColor(R.color.h_gray_A6A6A6));

        this._searchView.setOnQueryTextListener(this);
        this._searchView.setSubmitButtonEnabled(false);

        int displayWidth = DeviceUtils.getUsableWidth(this);
        int menuWidth = getResources().getInteger(R.integer.h_menu_width);
        this._searchView.setMaxWidth(displayWidth - menuWidth);
        // No extract UI or fullscreen editor is used, so a landscape keyboard does not replace the
        // screen with a full-width text box.
        this._searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NONE);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text changes arriving while the search view is collapsed do not reload the list.
        if (!this._searchView.isIconified()) {
            this.updateSummary(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        this.updateSummary(query);
        return true;
    }

    private void createDisplayCondition() {
        // EXTRA_FILTER_CONDITION must be present, or the cast value is null and the copy fails.
        // Only its filter fields are copied. The sort comes from the app's cached condition,
        // summary is forced off and purchased-only is forced on.
        Serializable serializable = getIntent().getSerializableExtra("EXTRA_FILTER_CONDITION");
        FilterCondition condition = (FilterCondition) serializable;
        FilterCondition cachedCondition = this.getApp().getMultipleContentsEditFilterCondition();
        this._filterCondition = new FilterCondition();
        this._filterCondition.setFilterType(condition.getFilterType());
        this._filterCondition.setSeriesKey(condition.getSeriesKey());
        this._filterCondition.setAuthorKey(condition.getAuthorKey());
        this._filterCondition.setShelfType(condition.getShelfType());
        this._filterCondition.setGenre(condition.getGenre());
        this._filterCondition.setReadingProgressState(condition.getReadingProgressState());
        this._filterCondition.setSortType(cachedCondition.getSortType());
        this._filterCondition.setSummary(false);
        this._filterCondition.setOnlyPurchased(true);
    }

    @NonNull
    private ArrayList<DownloadContentInfo> createDownloadContentInfoList(@NonNull final List<BookItem> bookLIst) {
        ArrayList<DownloadContentInfo> downloadContentInfoList = new ArrayList<DownloadContentInfo>();

        for (BookItem item : bookLIst) {
            DownloadContentInfo info = createDownloadContentInfo(item);
            downloadContentInfoList.add(info);
        }

        return downloadContentInfoList;
    }

    @NonNull
    private DownloadContentInfo createDownloadContentInfo(@NonNull final BookItem book) {
        DownloadContentInfo info = new DownloadContentInfo();
        info.readingKey = book.getReadingKey();
        info.contentId = book.getContentId();
        info.filePath = book.getFilePath();
        info.licensePath = book.getLicensePath();
        info.kind = 1;
        return info;
    }

    private void onBackPressedCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                // The first back press collapses and clears the search. The next one finishes the
                // activity.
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

    public void onProgressDownload(int action, BaseDownloadTask.DownloadProgress progress) {
        if (8 == action && progress != null) {
            DownloadState state = progress.item;
            String contentId = progress.summary;
            LibraryItem item = getDownloadingItemMap().get(contentId);
            if (item == null) {
                return;
            }

            // The new state is recorded first. changeDownloadState runs only when
            // isChangeDownloadState reports a change, and the old state is then updated, so each
            // transition is handled once even though progress callbacks repeat.
            setDownloadState(contentId, state);
            if (isChangeDownloadState(contentId)) {
                changeDownloadState(item, progress);
                setDownloadStateOld(contentId, state);
            }

            // Progress and file counts are copied on every callback, whether or not the state
            // changed.
            item.setDownloadProgress(progress.percent);
            item.setDownloadedFileCount(progress.offset);
        } else {
            super.onProgressDownload(action, progress);
        }
    }

    private void changeDownloadState(@NonNull final LibraryItem item, @NonNull final BaseDownloadTask.DownloadProgress progress) {
        String contentId = progress.summary;
        // Cases follow the declaration order of DownloadState.
        switch (progress.item.ordinal()) {
            case 2:
                this.startContentDownloadTimingTracker(item);
                break;
            case 3:
                this.endContentDownloadTimingTracker();
                break;
            case 4:
                // Once an id is removed from the downloading map, later progress for it is dropped
                // by the null check in onProgressDownload.
                getDownloadingItemMap().remove(contentId);
                break;
            case 5:
                // The trace is dropped without stop(), so nothing is recorded for this content.
                _contentsDownloadTrace = null;
                getDownloadingItemMap().remove(contentId);
                break;
            case 6:
                _contentsDownloadTrace = null;
                getDownloadingItemMap().remove(contentId);
                String message = this.getContentDownloadFailMessage(progress.retries, contentId, (DataAccessException)null);
                if (this.checkAlertMessage(message)) {
                    this.showAlertMessage(message);
                } else {
                    SafeToast.show(this, 1, message);
                }
                break;
            default:
                break;
        }

        // The row's own download state is updated for every transition, including ordinals this
        // switch does not handle.
        this.changeItemDownloadState(item, progress.item);
    }

    public void onCompleteDownload(int action, unnamed.BaseDownloadTask.TaskState result) {
        switch (action) {
            // Action 8 is all-download completion, 512 is the cloud status change and 128 only
            // redraws. Any other action reloads the list.
            case 8:
                this.completeAllDownload();
                break;
            case 512:
                this.completeChangeStatus(result);
                break;
            case 128:
                if (getAdapter() == null) {
                    break;
                } else {
                    LibraryBaseAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                updateSummary(_searchString);
                break;
        }
    }

    private void completeAllDownload() {
        updateSummary(_searchString);
        clearSelectionStatus();
    }

    private void completeChangeStatus(@Nullable final unnamed.BaseDownloadTask.TaskState result) {
        this.dismissProgressSpinner();

        if (result == null) {
            return;
        }

        int errorCode = result.errorCode;
        // A non-zero code flagged ignorable still takes this branch. completeDeleteBook then shows
        // the generic delete failure for it.
        if (errorCode != 0 && !result.paused) {
            String errorMessage = this.getString(R.string.h_msg_library_edit_fail_delete_cloud);
            this.showFailureMessage(errorCode, errorMessage);
        } else {
            ArrayList<String> contentIdList = new ArrayList<>();

            // Every selected content id is passed here, including books that the same operation
            // deleted from the device only.
            for (Map.Entry<String, Boolean> entry : _selectItemMap.entrySet()) {
                contentIdList.add(entry.getKey());
            }

            this.completeDeleteBook(errorCode, contentIdList);
        }
    }

    private void updateSummary(@NonNull final String query) {
        // The in-flight continuation and thumbnail work are cancelled and the page is cleared
        // before the first page is requested at offset 0.
        synchronized (this) {
            _viewModel.cancelGetMultipleContentsContinuationList();
            _filterCondition.clearCurrentPage();
            _thumbnailDownloadManager.cancelAll();
            _searchString = query;
            _viewModel.getMultipleContentsList(_filterCondition, 0, query);
        }
    }

    private void addSummary() {
        synchronized (this) {
            _viewModel.cancelGetMultipleContentsContinuationList();
            // The page advances by one, and the offset is the size of the list for the current
            // filter. Example: with 100 rows loaded the next request starts at offset 100.
            int currentPage = _filterCondition.getCurrentPage();
            currentPage += 1;
            _filterCondition.setCurrentPage(currentPage);

            if (_filterCondition.getFilterType() == 1) {
                _viewModel.getMultipleContentsList(_filterCondition, _allItemList.size(), _searchString);
            } else {
                _viewModel.getMultipleContentsList(_filterCondition, _dlItemList.size(), _searchString);
            }
        }
    }

    @NonNull
    private LibraryBaseAdapter getAdapter() {
        // Returns the adapter for the current display mode. Both fields are set in
        // initializeSummaryView.
        return this.getApp().getDisplayMode() == ViewMode.LINE ? this._adapterLine : this._adapterThumbnail;
    }

    private void completeDeleteBook(int errorCode, @NonNull final List<String> contentIdList) {
        this.clearSelectionStatus();
        if (errorCode != 0) {
            String errorMessage = this.getString(R.string.h_msg_library_edit_fail_delete);
            this.showFailureMessage(errorCode, errorMessage);
        }

        // With filter type 2 the deleted rows leave the adapter at once. With filter type 1 they
        // stay until the reload below returns.
        if (_filterCondition.getFilterType() == 2) {
            LibraryBaseAdapter adapter = getAdapter();
            LibraryItem item = null;

            for (String contentId : contentIdList) {
                if (adapter != null) {
                    item = adapter.getItem(contentId);
                }

                if (adapter != null) {
                    adapter.remove(item);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        this.updateSummary(_searchString);
        this.showEmptyState();
    }

    @Override
    public void onCancelContentDownload(@NonNull final LibraryItem item) {
        this.cancelDownloadContent(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        DownloadServiceFacade2.bindActivity(null);
        DownloadServiceFacade2.bindActivity(this);
        _thumbnailDownloadManager.task.listener = this;

        // _shouldUpdateSummary is cleared by a search intent in onNewIntent and by onPreShow of
        // the mobile download dialog. In those cases the current list is kept and only its
        // thumbnails are re-enqueued. It is reset to true so later resumes reload again.
        if (_shouldUpdateSummary) {
            String searchString = _searchView.getQuery().toString();
            updateSummary(searchString);
        } else {
            downloadThumbnail();
        }

        _shouldUpdateSummary = true;
        updateToolbarMenu();

        // If this changes the checked button, the group listener runs and sets the filter type and
        // reloads the list a second time.
        int menuId = _filterCondition.getFilterType() == 2 ?
                R.id.h_bottom_layout_button_only_dl : R.id.h_bottom_layout_button_all;

        ((RadioButton) this.findViewById(menuId)).setChecked(true);
        _contentDeleteDialogHandler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The filter is stored in both app slots. createDisplayCondition later reads only the sort
        // type back from the multiple-edit slot.
        this.getApp().setLibraryFilterCondition(_filterCondition);
        this.getApp().setMultipleContentsEditFilterCondition(_filterCondition);
        // Thumbnail work is cancelled and its listener detached while paused. onResume attaches it
        // again.
        _thumbnailDownloadManager.cancelAll();
        _thumbnailDownloadManager.task.listener = null;
        // Dialog callbacks are held back while paused. onResume calls the handler's onResume.
        _contentDeleteDialogHandler.paused = true;
    }

    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        this.getApp().setLibraryFilterCondition(_filterCondition);
        this.getApp().setMultipleContentsEditFilterCondition(_filterCondition);
    }

    public void onDestroy() {
        this._adapterLine.clear();
        _listView.setAdapter(null);
        this._adapterThumbnail.clear();
        _gridView.setAdapter(null);
        _allItemList.clear();
        _dlItemList.clear();
        _contentDeleteDialogHandler.setActivity(null);
        // This releases the observers added in the two subscribe methods.
        _compositeDisposable.dispose();
        super.onDestroy();
    }

    private void initializeToolbar() {
        Toolbar t = (Toolbar) this.getAQuery().id(R.id.h_toolbar).getView();
        this.setToolbar(t);
        t.setContentInsetsRelative(0, 0);
        t.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.h_white_F3F3F3, null));
        t.setTitle(R.string.h_toolbar_title_multiple_contents_edit);
        t.setTitleTextColor(this.getResources().getColor(R.color.h_dark_gray));
        t.inflateMenu(R.menu.h_action_menu_multiple_contents_edit);
        t.setOnMenuItemClickListener(_onMenuItemClickListener);
        this.setToolbarNavigationType(3);
        t.setNavigationOnClickListener(view -> onToolbarNavigationClick(this, view));
        // This must follow inflateMenu, because setSearchView looks up the search item in the
        // inflated menu. _searchView is used by onResume, updateToolbarMenu and dispatchKeyEvent.
        setSearchView();
    }

    @Override
    public void updateToolbarMenu() {
        super.updateToolbarMenu();
        MenuItem menuItem = this.getToolbar().getMenu().findItem(R.id.h_action_menu_multiple_contents_edit_view);
        updateDisplaySwitchingEditIcon(menuItem);
        // The usable width changes with orientation, so the search view's maximum width is
        // recomputed on each toolbar update. Example: a usable width of 1080 with h_menu_width 300
        // gives 780.
        int displayWidth = DeviceUtils.getUsableWidth(this);
        int menuWidth = this.getResources().getInteger(R.integer.h_menu_width);
        this._searchView.setMaxWidth(displayWidth - menuWidth);
    }

    /**
     * New rows are merged with a copy of the current list and re-sorted by select state before the
     * adapter's contents are replaced.
     */
    private void addItemList(@NonNull final ArrayList<LibraryItem> addList) {
        ArrayList<LibraryItem> copy;
        if (_filterCondition.getFilterType() == 1) {
            copy = new ArrayList(_allItemList);
        } else {
            copy = new ArrayList(_dlItemList);
        }

        copy.addAll(addList);
        ArrayList<LibraryItem> newList = LibraryItem.sortBySelectState(copy);
        LibraryBaseAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.clear();
        }

        if (adapter != null) {
            adapter.addAll(newList);
        }
        this.showEmptyState();
    }

    /**
     * The stored list for the current filter is replaced, and only the adapter for the current
     * mode is rebuilt.
     */
    private void showItemList(@NonNull final ArrayList<LibraryItem> itemList) {
        if (_filterCondition.getFilterType() == 1) {
            _allItemList = itemList;
        } else {
            _dlItemList = itemList;
        }

        if (this.getApp().getDisplayMode() == ViewMode.LINE) {
            _adapterLine = new LibraryLineAdapter(this.getApplicationContext(), itemList, this);
            _adapterLine.setEditingFlag(false);
            _adapterLine.setMultipleContentsEditing(true);
            _listView.setAdapter(_adapterLine);
            _listView.setVisibility(View.VISIBLE);
        } else {
            int thumbnailColumnCount = getThumbnailColumnCount();
            int thumbnailColumnWidth = getThumbnailColumnWidth(thumbnailColumnCount, getResources().getConfiguration().orientation);
            _adapterThumbnail = new LibraryThumbnailAdapter(getApplicationContext(), itemList, thumbnailColumnWidth, this);
            _adapterThumbnail.setEditingFlag(false);
            _adapterThumbnail.setMultipleContentsEditing(true);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(thumbnailColumnWidth);
        }

        this.setSelection();
        this.showEmptyState();
    }

    private int getThumbnailColumnCount() {
        AppSettings settings = AppSettings.getInstance(this);
        int[] values = getResources().getIntArray(R.array.h_thumbnail_size);
        int index = ErrorLogger.decrementNonZero(settings.thumbnailSize);
        return values[index];
    }

    private int getThumbnailColumnWidth(int columnCount, int orientation) {
        int widthData;
        // An orientation of 1 is Configuration.ORIENTATION_PORTRAIT. Every other value uses the
        // usable height.
        if (orientation == 1) {
            widthData = DeviceUtils.getUsableWidth(this);
        } else {
            widthData = DeviceUtils.getUsableHeight(this);
        }

        int gridPadding = getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_grid_padding);
        float gridWidth = widthData;
        int paddingWidth = gridPadding * 2;
        // The cast applies to the padded width, and the division by columnCount is integer
        // division that drops the remainder. Example: 1080 - 2*20 = 1040, and 1040 / 3 = 346. A
        // columnCount of 0 throws ArithmeticException.
        return (int) (gridWidth - paddingWidth) / columnCount;
    }

    private void startContentDownloadTimingTracker(@NonNull final LibraryItem item) {
        // _startTime is zeroed on every start, so endContentDownloadTimingTracker stops the trace
        // only when the most recent start created it. Only items with volume number 0 start a
        // trace, and only while no other trace is active.
        _startTime = 0L;
        if (item.getBook().getVolumeNumber() == 0 && _contentsDownloadTrace == null) {
            _startTime = System.currentTimeMillis();
            FirebasePerformance factory = FirebasePerformance.getInstance();
            String traceName = this.getString(R.string.h_content_download_custom_trace_name);
            _contentsDownloadTrace = factory.newTrace(traceName);
            _contentsDownloadTrace.start();
            _contentsDownloadTrace.incrementMetric(this.getString(R.string.h_content_download_file_size),
                    item.getBook().getFileSize());
            _contentsDownloadTrace.putAttribute(this.getString(R.string.h_content_download_format),
                    item.getBook().getFormat());
        }
    }

    private void endContentDownloadTimingTracker() {
        if (_startTime != 0L) {
            if (_contentsDownloadTrace != null) {
                _contentsDownloadTrace.stop();
                _contentsDownloadTrace = null;
            }
        }
    }

    private void changeItemDownloadState(@NonNull final LibraryItem item, @NonNull final DownloadState state) {
        if (item.isSeriesSummary()) {
            return;
        }

        // Cases follow the declaration order of DownloadState.
        switch (state.ordinal()) {
            case 1:
                item.setDownloadState(2);
                break;
            case 2:
                item.getBook().refreshStatus(this);
                item.setDownloadState(3);
                break;
            case 4:
                item.getBook().refreshStatus(this);
                item.setDownloadState(1);
                break;
            case 5:
                item.getBook().refreshStatus(this);
                if (item.getBook().getDownloadStatus() == DownloadStatus.DOWNLOADED) {
                    item.setDownloadState(1);
                } else {
                    item.setDownloadState(5);
                }
                break;
            case 6:
                item.getBook().refreshStatus(this);
                item.setDownloadState(1);
                break;
            default:
                break;
        }

        BaseAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void downloadThumbnail() {
        if (_allItemList == null && _dlItemList == null) {
            return;
        }

        Boolean hasCacheDirectory = BridgeFileUtils.hasCacheDirectory(this);
        if (hasCacheDirectory.equals(false)) {
            return;
        }

        if (_filterCondition.getFilterType() == 1) {
            for (LibraryItem item : _allItemList) {
                _thumbnailDownloadManager.enqueue(item.getBook());
            }
        } else {
            for (LibraryItem item : _dlItemList) {
                _thumbnailDownloadManager.enqueue(item.getBook());
            }
        }
    }

    private void subscribeMultipleContentsListSubject() {
        PublishSubject getMultipleContentsListSubject = _viewModel.getGetMultipleContentsListSubject();
        ValueCallback2 successCallBack = new ValueCallback2<Pair<? extends ArrayList<LibraryItem>, Integer>>() {
            public void accept(@Nullable final Pair<? extends ArrayList<LibraryItem>, Integer> result) {
                if (result == null) {
                    return;
                }

                ArrayList<LibraryItem> itemList = (ArrayList<LibraryItem>) result.getFirst();
                int type = (int) result.getSecond();
                // An empty page marks the list finished, which stops isNextItem from requesting
                // more.
                if (itemList.size() == 0) {
                    _filterCondition.setFinishItem(true);
                }

                Boolean hasCacheDirectory = BridgeFileUtils.hasCacheDirectory(MultipleContentsEditActivity.this);
                for (LibraryItem libraryItem : itemList) {
                    String contentId = libraryItem.getBook().getContentId();
                    if (hasCacheDirectory.equals(true)) {
                        _thumbnailDownloadManager.enqueue(libraryItem.getBook());
                    }
                    // Reloaded items whose id is in _selectItemMap have their select state toggled
                    // once, so selections carry across reloads and pages.
                    if (_selectItemMap.containsKey(contentId)) {
                        libraryItem.changeSelectState();
                    }
                }

                // Type 1 replaces the list and rebuilds the adapter. Any other type appends to the
                // rows already shown.
                if (type == 1) {
                    MultipleContentsEditActivity.this.showItemList(itemList);
                } else {
                    MultipleContentsEditActivity.this.addItemList(itemList);
                }
            }
        };
        Disposable observer = getMultipleContentsListSubject.subscribe(successCallBack::accept);
        _compositeDisposable.add(observer);
    }

    private void subscribeDeleteBookResultSubject() {
        PublishSubject getDeleteBookResultSubject = _viewModel.getGetDeleteBookResultSubject();
        ValueCallback2 successCallback = new ValueCallback2<Pair<Integer, ? extends ArrayList<BookItem>>>() {
            public void accept(@Nullable final Pair<Integer, ? extends ArrayList<BookItem>> result) {
                if (result == null) {
                    return;
                }

                int statusCode = result.getFirst();
                ArrayList<BookItem> list = result.getSecond();

                List<String> contentIdList = new ArrayList<>();
                for (BookItem item : list) {
                    String contentId = item.getContentId();
                    contentIdList.add(contentId);
                }

                MultipleContentsEditActivity.this.completeDeleteBook(statusCode, contentIdList);
            }
        };
        Disposable observer = getDeleteBookResultSubject.subscribe(successCallback::accept);
        _compositeDisposable.add(observer);
    }

    /**
     * The old view's adapter is detached, and the new adapter is built on the list for the current
     * filter.
     */
    private void switchDisplay() {
        LibraryThumbnailAdapter adapter;
        if (getApp().getDisplayMode() == ViewMode.LINE) {
            _listView.setVisibility(View.GONE);
            _listView.setAdapter(null);

            int thumbnailColumnCount = getThumbnailColumnCount();
            int thumbnailColumnWidth = getThumbnailColumnWidth(thumbnailColumnCount, getResources().getConfiguration().orientation);
            if (_filterCondition.getFilterType() == 1) {
                adapter = new LibraryThumbnailAdapter(
                        getApplicationContext(), _allItemList, thumbnailColumnWidth, this);
            } else {
                adapter = new LibraryThumbnailAdapter(
                        getApplicationContext(), _dlItemList, thumbnailColumnWidth, this);
            }

            _adapterThumbnail = adapter;
            _adapterThumbnail.setEditingFlag(false);
            _adapterThumbnail.setMultipleContentsEditing(true);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(thumbnailColumnWidth);

            // The mode is saved before setSelection, because setSelection and getAdapter pick the
            // view from getDisplayMode.
            getApp().setDisplayMode(ViewMode.THUMBNAIL);
        } else {
            _gridView.setVisibility(View.GONE);
            _gridView.setAdapter(null);

            LibraryLineAdapter lineAdapter;
            if (_filterCondition.getFilterType() == 1) {
                lineAdapter = new LibraryLineAdapter(
                        getApplicationContext(), _allItemList, this);
            } else {
                lineAdapter = new LibraryLineAdapter(
                        getApplicationContext(), _dlItemList, this);
            }

            _adapterLine = lineAdapter;
            _adapterLine.setEditingFlag(false);
            _adapterLine.setMultipleContentsEditing(true);
            _listView.setAdapter(_adapterLine);
            _listView.setVisibility(View.VISIBLE);

            getApp().setDisplayMode(ViewMode.LINE);
        }

        setSelection();
        updateToolbarMenu();
    }

    private void showEmptyState() {
        View cloudWrapper = this.getAQuery().id(R.id.h_empty_state_library_edit_cloud_parent).getView();
        View deviceWrapper = this.getAQuery().id(R.id.h_empty_state_library_edit_device_parent).getView();

        // An empty type 1 list shows the cloud placeholder. Every other empty case shows the
        // device placeholder.
        if (_filterCondition.getFilterType() == 1 && _allItemList.size() != 0) {
            cloudWrapper.setVisibility(View.GONE);
            deviceWrapper.setVisibility(View.GONE);
        } else if (_filterCondition.getFilterType() == 2 && _dlItemList.size() != 0) {
            cloudWrapper.setVisibility(View.GONE);
            deviceWrapper.setVisibility(View.GONE);
        } else if (_filterCondition.getFilterType() == 1) {
            deviceWrapper.setVisibility(View.GONE);
            cloudWrapper.setVisibility(View.VISIBLE);
        } else {
            cloudWrapper.setVisibility(View.GONE);
            deviceWrapper.setVisibility(View.VISIBLE);
        }
    }

    private void showFailureMessage(int errorCode, @NonNull final String defaultMessage) {
        this.showAlertMessage((String) DownloadUtil.buildErrorMessage(this, errorCode, defaultMessage).message);
    }

    private void allDownload() {
        final ArrayList<LibraryItem> selectItemList = createSelectItemList();
        long downloadFileSize = LibraryItem.getNotDownloadedFileSize(selectItemList);
        NetworkType networkType = DeviceUtils.getNetworkType(this);

        // Confirmation is asked only on a mobile network when some selected content is not yet
        // downloaded. Otherwise the download starts at once.
        if (networkType == NetworkType.MOBILE && downloadFileSize > 0L) {
            LibraryController controller = new LibraryController();
            Dialog dialog = controller.createConfirmAllDownloadDialog(
                    this, downloadFileSize, new LibraryController.ConfirmAllDownloadDialogListener() {
                public void onClickOK() {
                    _shouldUpdateSummary = true;
                    downloadAllItem(selectItemList);
                    sendEventTracker(MultipleContentsEditActivity.this.getString(R.string.h_event_content_type_multiple_edit),
                            MultipleContentsEditActivity.this.getString(R.string.h_event_item_id_all_download_multiple_edit));
                }

                public void onClickCancel() {
                }

                // Showing the dialog clears _shouldUpdateSummary. OK sets it back, and Cancel
                // leaves it for the next onResume to reset.
                public void onPreShow() {
                    _shouldUpdateSummary = false;
                }
            });
            dialog.show();
        } else {
            this.downloadAllItem(selectItemList);
            this.sendEventTracker(this.getString(R.string.h_event_content_type_multiple_edit),
                    this.getString(R.string.h_event_item_id_all_download_multiple_edit));
        }
    }

    /**
     * An entry stays in _selectItemMap only while isChangeSelect() is true. The map's size alone
     * enables the operation icon.
     */
    private void selectItem(@NonNull final LibraryItem item) {
        item.changeSelectState();
        if (item.isChangeSelect()) {
            _selectItemMap.put(item.getBook().getContentId(), item.isSelect());
        } else {
            _selectItemMap.remove(item.getBook().getContentId());
        }

        this.setEnabledOperationMenuIcon();
    }

    /**
     * Both lists are walked because the same content can appear in each. The map is cleared last
     * and the operation icon updated.
     */
    private void clearSelectionStatus() {
        for (LibraryItem item : _allItemList) {
            if (item.isSelect()) {
                item.changeSelectState();
            }
        }

        for (LibraryItem item : _dlItemList) {
            if (item.isSelect()) {
                item.changeSelectState();
            }
        }

        _selectItemMap.clear();
        this.setEnabledOperationMenuIcon();
    }

    public void onItemClick(@NonNull final AdapterView<?> parent, @NonNull final View view, int position, long id) {
        LibraryBaseAdapter adapter = getAdapter();
        LibraryItem item = null;
        if (adapter != null) {
            item = adapter.getItem(position);
        }

        if (item != null) {
            selectItem(item);
        }
    }

    private void setReadStatus() {
        ArrayList<LibraryItem> selectItemList = createSelectItemList();
        for (LibraryItem libraryItem : selectItemList) {
            libraryItem.getBook().saveNote(this, 1, "");
        }
        this.updateSummary(_searchString);
        this.clearSelectionStatus();
    }

    private void setUnreadStatus() {
        ArrayList<LibraryItem> selectItemList = createSelectItemList();
        for (LibraryItem libraryItem : selectItemList) {
            String norm = FormatHelper.getFirstPagePosition(libraryItem.getBook().getFormat());
            libraryItem.getBook().saveNote(this, 0, norm);
        }
        this.updateSummary(_searchString);
        this.clearSelectionStatus();
    }

    private void addMylist() {
        ArrayList<LibraryItem> selectItemList = createSelectItemList();
        ArrayList<BookItem> targetBookList = new ArrayList<>();
        for (LibraryItem libraryItem : selectItemList) {
            // This uses the same test as onOperationIconClick and deleteBook: a purchased book
            // with DRM kind 1. The three checks must stay in step.
            if (libraryItem.getBook().getPurchaseType() == PriceType.PURCHASE
                    && libraryItem.getBook().getDrmKind() == 1) {
                targetBookList.add(libraryItem.getBook());
            }
        }

        Intent intent = new Intent(this, MyListAddActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", this.getCurrentActivityNumber());
        intent.putExtra("EXTRA_BOOK_LIST", targetBookList);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, 8);
        DownloadServiceFacade.stopCurrentTask();
        this.clearSelectionStatus();
    }

    private void deleteBook() {
        ArrayList<LibraryItem> selectItemList = createSelectItemList();
        ArrayList<BookItem> downloadableBooks = new ArrayList<>();
        ArrayList<BookItem> nonDownloadableBooks = new ArrayList<>();

        for (LibraryItem item : selectItemList) {
            if (item.getBook().getPurchaseType() == PriceType.PURCHASE
                    && item.getBook().getDrmKind() == 1) {
                downloadableBooks.add(item.getBook());
            } else {
                nonDownloadableBooks.add(item.getBook());
            }
        }

        // With no cloud-capable books the choice dialog is skipped and everything is deleted from
        // the device.
        if (downloadableBooks.size() == 0) {
            deleteBookDevice(nonDownloadableBooks);
        } else {
            showBookDeletionDialog(downloadableBooks, nonDownloadableBooks);
        }
    }

    /**
     * Items are matched by content id. An id found in _allItemList is not added again from
     * _dlItemList.
     */
    @NonNull
    private ArrayList<LibraryItem> createSelectItemList() {
        ArrayList<LibraryItem> selectItemList = new ArrayList<>();
        ArrayList<String> baseContentIdList = new ArrayList<>();

        for (LibraryItem item : _allItemList) {
            if (_selectItemMap.containsKey(item.getBook().getContentId())) {
                selectItemList.add(item);
                baseContentIdList.add(item.getBook().getContentId());
            }
        }

        for (LibraryItem item : _dlItemList) {
            if (_selectItemMap.containsKey(item.getBook().getContentId()) && !baseContentIdList.contains(item.getBook().getContentId())) {
                selectItemList.add(item);
            }
        }

        return selectItemList;
    }

    private void setEnabledOperationMenuIcon() {
        MenuItem item = this.getToolbar().getMenu().findItem(R.id.h_action_menu_multiple_contents_edit_operation);
        if (_selectItemMap.size() == 0) {
            item.setIcon(R.drawable.h_operation_icon_unable);
            item.setEnabled(false);
        } else {
            item.setIcon(R.drawable.h_operation_icon_enable);
            item.setEnabled(true);
        }
    }

    public void onNewIntent(@Nullable final Intent intent) {
        super.onNewIntent(intent);

        // After a search intent, the next onResume keeps the current list instead of reloading it.
        if (intent != null && Intrinsics.areEqual(intent.getAction(), "android.intent.action.SEARCH")) {
            _shouldUpdateSummary = false;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.hideKeyboard();
        this.changeThumbnailSize(newConfig.orientation);
        this.updateToolbarMenu();
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull final KeyEvent event) {
        boolean editorFocusStatus = this.isEditorFocus();
        this.setEditorFocus(_searchView.isFocused() || editorFocusStatus);

        // Enter is consumed for every action, so it never reaches the focused view. It only hides
        // the keyboard.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            hideKeyboard();
            return true;
        } else{
            return super.dispatchKeyEvent(event);
        }
    }

    public boolean onTouch(@NonNull final View view, @NonNull final MotionEvent event) {
        switch (event.getAction()) {
            // 0 is ACTION_DOWN and 1 is ACTION_UP. Returning false leaves scrolling and item
            // clicks to the list itself.
            case 0:
                hideKeyboard();
                break;
            case 1:
                view.performClick();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Only the thumbnail grid depends on orientation. The line list only has its position
     * restored.
     */
    private void changeThumbnailSize(int orientation) {
        if (this._allItemList == null && this._dlItemList == null) {
            return;
        }

        if (this.getApp().getDisplayMode() == ViewMode.THUMBNAIL) {
            int thumbnailColumnCount = this.getThumbnailColumnCount();
            int thumbnailColumnWidth = this.getThumbnailColumnWidth(thumbnailColumnCount, orientation);

            if (_filterCondition.getFilterType() == 1) {
                _adapterThumbnail = new LibraryThumbnailAdapter(this.getApplicationContext(), _allItemList, thumbnailColumnWidth, this);
            } else {
                _adapterThumbnail = new LibraryThumbnailAdapter(this.getApplicationContext(), _dlItemList, thumbnailColumnWidth, this);
            }

            _adapterThumbnail.setEditingFlag(false);
            _adapterThumbnail.setMultipleContentsEditing(true);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(thumbnailColumnWidth);
        }

        this.setSelection();
    }

    private void initialize() {
        this.initializeToolbar();
        this.initializeOperationMenu();
        this.initializeSummaryView();
        this.createDisplayCondition();
        // The keyboard stays hidden when the screen opens, even though the search view is in the
        // toolbar.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.initializeBottomMenuLayout();
        this.setKeyboardVisibilityListener(this);
        // The view model is set up before its subjects are subscribed to.
        _viewModel.onCreate(this);
        this.subscribeMultipleContentsListSubject();
        this.subscribeDeleteBookResultSubject();
        _thumbnailDownloadManager.init(this, this);
        this.onBackPressedCallback();
    }

    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_multiple_contens_edit);
        setCurrentActivityNumber(50);
        setInsets(findViewById(R.id.root_multiple_edit), findViewById(R.id.multiple_edit_status_bar_placeholder));

        addAllowDownloadTarget(64, 4, 8, 512, 2048);

        _contentDeleteDialogHandler.setActivity(this);
        initialize();
    }

    @Override
    public void reDownload() {
        BookItem readBook = (BookItem) getIntent().getSerializableExtra("EXTRA_READ_BOOK");
        if (readBook != null) {
            readBook.refreshStatus(this);
        }

        // With nothing selected, only the content from EXTRA_READ_BOOK is fetched, with null ids
        // when that extra is absent. Otherwise each selected item is downloaded.
        if (_selectItemMap.size() == 0) {
            contentInfoDownload(readBook != null ? readBook.getContentId() : null,
                    readBook != null ? readBook.getPurchaseType() : null, 8, 0);
            return;
        }

        for (LibraryItem item : createSelectItemList()) {
            downloadContent(item, AppSettings.getInstance(this));
        }
    }

    private Trace _contentsDownloadTrace;
    private long _startTime;
}
