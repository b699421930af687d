/*
 * Runs a library shelf screen: a ViewPager of shelf fragments with a matching TabHost, a toolbar,
 * a bottom filter and sort bar, a shelf type menu and a navigation drawer. The activity-level
 * FilterCondition comes from the saved bundle or the launching intent. Its filter type and both
 * sort types are then overwritten from the app-wide saved condition, and changes are pushed to the
 * fragments. Download service callbacks arrive here and go to the pager's ArrangementFragments,
 * mostly only to resumed ones. Results from screens launched from here set per-fragment update
 * flags and a one-shot sync flag that onResume reads. Subclasses supply item selection, flick
 * handling and the sort labels.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask;
import jp.co.seldevex.eps.ebook_app.android.async.AcquireAllItemAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.fragment.ArrangementFragment;
import jp.co.seldevex.eps.ebook_app.android.fragment.BaseFragment;
import jp.co.seldevex.eps.ebook_app.android.list.ArrangementPagerAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.model.LibraryController;
import jp.co.seldevex.eps.ebook_app.android.view.NavigationDrawerView;
import jp.co.seldevex.eps.ebook_app.android.view.ShelfTypeMenuView;
import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.BookUtil;
import unnamed.AppSettings;
import unnamed.ContentType;
import unnamed.DownloadState;
import unnamed.DownloadUtil;
import unnamed.FormatHelper;
import unnamed.MyList;
import com.google.firebase.perf.FirebasePerformance;
import unnamed.PriceType;
import unnamed.ReadStatus;
import unnamed.SafeToast;
import unnamed.ShelfType;
import unnamed.StringUtils;
import unnamed.ViewMode;
import unnamed.BookItem;

/**
 * Abstract base for the shelf screens. Nothing in this class calls initializeTabContent, yet
 * getCurrentFragment, getFragments and updateTabContent cast and dereference the pager adapter it
 * installs. That call therefore has to come before any of them runs. updateTabContent then fills
 * the pager with pages.
 */
public abstract class ArrangementActivity extends BaseDownloadActivity
        implements ArrangementFragment.OnArrangementFragmentListener,
        AcquireAllItemAsyncTask.OnAcquireAllItemListener {

    /**
     * Created in onCreate before initialize runs, because initializeShelfTypeMenu uses it at once.
     * Later it rebuilds the shelf type menu and builds the confirm dialog for downloading
     * everything.
     */
    protected LibraryController _libraryController = null;
    protected ShelfTypeMenuView _shelfTypeMenuView = null;
    /**
     * The activity's own condition. initialize and onNewIntent replace it wholesale. The filter
     * and sort handlers change it in place. onPause and onSaveInstanceState write it back to the
     * app so the next load can restore filter and sort types.
     */
    private FilterCondition _filterCondition = null;
    private NavigationDrawerView _navigationDrawerView = null;
    private LinearLayout _contextMenuHintLayout = null;
    /**
     * One-shot suppression flag. onResume syncs only while it is true and then sets it back to
     * true, so setShouldSync(false) skips only the next resume.
     */
    private boolean _shouldSync = true;
    /**
     * Set only when autoSyncReadingInfo reports that it started a sync after a read-status change.
     * completeDownloadReadingInfo clears it before acting, so reading-info completions from any
     * other sync neither alert nor refresh.
     */
    private boolean _isSyncForUpdateFinishedReadingStatus = false;
    /**
     * Kept so allDownload can see whether the previous collection task is still RUNNING. While it
     * is, a second task is not started.
     */
    private AcquireAllItemAsyncTask _acquireAllItemTask = null;
    /**
     * Nonzero only after startContentDownloadTimingTracker has just created a trace.
     * endContentDownloadTimingTracker checks it before stopping one.
     */
    private long _startTime = 0;
    private static final int START_VIEWER_DELAY = 1000;
    /**
     * Raised when showStoreInduction opens the store induction screen. finishStoreInduction reads
     * it to choose between reloading and not reloading, then lowers it.
     */
    private boolean _shouldUpdateAfterStoreInduction = false;
    /**
     * Set when a page is selected while the shelf is MYLIST. That path returns before the reset at
     * the end of onPageSelected, so the flag stays up. The next page selection on another shelf
     * type then skips the summary event and checkTabChanged once.
     */
    private boolean _isReturnFromMyList = false;
    /**
     * The fragment seen at the previous checkTabChanged call. Its class is compared with the
     * current page's class.
     */
    private BaseFragment _currentFragment = null;
    // コンテンツダウンロードのパフォーマンストレース
    private Trace _contentsDownloadTrace;

    @Override
    abstract public void onItemSelected(LibraryItem li);

    @Override
    abstract public void onFlickView();

    /**
     * Labels for the sort dialog. The position of each label must match what
     * FilterCondition.getSortItemIndex and FilterCondition.getSortType map between index and sort
     * type.
     */
    abstract public String[] getSortItem();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView has to come before setInsets and initialize, because both look up views
        // in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_arrangement_navigation);
        // ダウンロード完了通知を受け取る種別を登録
        addAllowDownloadTarget(64, 4, 8, 512, 2048);
        // Must exist before initialize(), which calls resetShelfTypeMenu on it.
        _libraryController = new LibraryController();

        setInsets(findViewById(R.id.root_arrangement_navi), findViewById(R.id.arrangement_navi_status_bar_placeholder));
        initialize(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer view is built inside initialize during onCreate, so it already exists when
        // this callback and onConfigurationChanged forward to it.
        _navigationDrawerView.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _navigationDrawerView.onConfigurationChanged(newConfig);
    }

    private void initialize(Bundle savedInstanceState) {
        // A condition restored from the bundle wins over the intent extra. If neither supplies
        // one, the setters below dereference null, so the intent must carry EXTRA_FILTER_CONDITION
        // when there is no saved state.
        if (savedInstanceState != null) {
            // 画面が再生成された場合は、復元する
            _filterCondition = (FilterCondition)savedInstanceState.get("EXTRA_FILTER_CONDITION");
        }

        if (_filterCondition == null) {
            _filterCondition = (FilterCondition)getIntent().getSerializableExtra("EXTRA_FILTER_CONDITION");
        }

        // 保存されたフィルタ・ソート状態を反映
        int filterType = getApp().getLibraryFilterCondition().getFilterType();
        // Only these three values come from the app-wide condition. The shelf type and keys stay
        // as restored. For example, a saved filter type 2 replaces whatever filter type the intent
        // carried.
        int parentSortType = getApp().getLibraryFilterCondition().getParentSortType();
        int childSortType = getApp().getLibraryFilterCondition().getChildSortType();
        _filterCondition.setFilterType(filterType);
        _filterCondition.setParentSortType(parentSortType);
        _filterCondition.setChildSortType(childSortType);

        // アプリ共通のaction_barを使用
        initializeToolbar();
        // Runs after _filterCondition is final, because the menu is reset from it.
        initializeShelfTypeMenu();


        // ドロワー型ナビゲーションをセットする。
        _navigationDrawerView = new NavigationDrawerView(this);
        _navigationDrawerView.initializeNavigationDrawer(R.id.h_arrangement_drawer_layout);
        // The bottom bar, hint and drawer wiring run after the toolbar exists. The drawer's
        // actionbarItemSelected is consulted from the toolbar listener.
        initializeBottomMenuLayout();
        initializeContextMenuHint();
    }

    /**
     * ボトムメニューレイアウトの初期化
     */
    private void initializeBottomMenuLayout() {
        // 全て/DLのラジオボタン
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.h_bottom_layout_radio_group);
        // The only-DL button maps to filter type 2 and any other button to 1. Because onResume
        // checks a button from the saved filter type, a change of checked button there also runs
        // this listener and reapplies the filter.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = (RadioButton) findViewById(checkedId);
                button.setChecked(true);
                if (checkedId == R.id.h_bottom_layout_button_only_dl) {
                    _filterCondition.setFilterType(2);
                } else {
                    _filterCondition.setFilterType(1);
                }
                updateFilterDisplay();
            }
        });

        // ソートボタン
        Button sortButton = (Button) findViewById(R.id.h_bottom_layout_sort_button);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenu();
            }
        });
    }

    /**
     * コンテキストメニューヒントの初期化
     */
    private void initializeContextMenuHint() {
        // Cached so setContextMenuHintVisibility can toggle it without another lookup.
        _contextMenuHintLayout = (LinearLayout)getAQuery().id(R.id.h_library_context_menu_hint_layout).getView();

        // 閉じるにボタンリスナ設定
        getAQuery().id(R.id.h_library_context_menu_hint_close).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The persisted flag makes setContextMenuHintVisibility keep the hint hidden from
                // now on, not just for this screen.
                getApp().setClosedContextMenuHint(true);
                _contextMenuHintLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * アプリ共通 書架種別切り替えメニューを初期化
     */
    private void initializeShelfTypeMenu() {
        _shelfTypeMenuView = new ShelfTypeMenuView(this);
        _libraryController.resetShelfTypeMenu(this, _shelfTypeMenuView, _filterCondition);
        _shelfTypeMenuView.setOnClickListener(new ShelfTypeMenuView.OnClickMenuListener() {
            @Override
            public void onShelfTypeClick(ShelfType type) {
                // Choosing the shelf type already shown does nothing. A different type is handed
                // to LibraryController, which changes the arrangement.
                if (_filterCondition.getShelfType() != type) {
                    LibraryController.onChangeLibraryArrangement(ArrangementActivity.this, type);
                }
            }

            @Override
            public void onFilterClick(int filterType) {
                // Same guard for filters: an unchanged filter type causes no refresh.
                if (_filterCondition.getFilterType() != filterType) {
                    _filterCondition.setFilterType(filterType);
                    updateFilterDisplay();
                }
            }
        });
    }

    /**
     * ツールバーを初期化する。
     */
    public void initializeToolbar() {
        // Installs the toolbar, inflates the shelf menu and routes item clicks to
        // _onMenuItemClickListener.
        Toolbar toolbar = (Toolbar)getAQuery().id(R.id.h_library_toolbar).getView();
        setToolbar(toolbar);
        toolbar.inflateMenu(R.menu.h_action_menu_arrangement);
        toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);
    }

    // フィルタ種別を変更したときに呼ばれる
    public void onChangedToolbarSpinner(int filterType) {
        // 継承先でオーバーライドして個別処理を実装
    }

    /**
     * ツールバーメニュー選択時の処理
     */
    private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        // The drawer gets first refusal on every item, such as the hamburger toggle. Every branch
        // it doesn't take returns true once matched, even where the action is skipped; unknown ids
        // return false.
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // ハンバーガーメニュー押下処理
            if (_navigationDrawerView.actionbarItemSelected(item)) {
                return true;
            }
            if (item.getItemId() == R.id.h_action_menu_arrangement_search) {
                showSearch();
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_arrangement_view) {
                // 表示モードを切り替える
                ViewMode currentMode = getApp().getDisplayMode();

                // Toggles between two modes. LINE becomes THUMBNAIL, and any other current mode,
                // THUMBNAIL included, becomes LINE.
                ViewMode nextMode = ViewMode.LINE;
                if (currentMode == ViewMode.LINE) {
                    nextMode = ViewMode.THUMBNAIL;

                }
                switchDisplay(nextMode);
                return true;
            } else if(item.getItemId() == R.id.h_action_menu_arrangement_delete) {
                // Delete only acts on an ArrangementFragment page, using that page's own
                // condition. On a MyListSummaryFragment page the click is still consumed.
                BaseFragment fragment = getCurrentFragment();
                if (fragment instanceof ArrangementFragment) {
                    ArrangementFragment arrangementFragment = (ArrangementFragment)getCurrentFragment();
                    editLibrary(arrangementFragment.getFilterCondition());
                }
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_arrangement_multiple_contents_edit) {
                editMultipleContents();
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_arrangement_edit) {
                editMyList();
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_arrangement_all_download) {
                allDownload();
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_arrangement_sync) {
                syncLibraryAtManual();
                return true;
            }
            return false;
        }
    };

    /**
     * 蔵書全てダウンロード
     */
    private void allDownload() {
        // Collects the current ArrangementFragment's items for a bulk download. Other page types
        // and an empty or null list do nothing. The task returns its result through
        // onCompleteAcquireAllItem, which asks for confirmation.
        BaseFragment fragment = getCurrentFragment();
        ArrayList<LibraryItem> itemList = null;
        if (fragment instanceof ArrangementFragment) {
            ArrangementFragment arrangementFragment = (ArrangementFragment) getCurrentFragment();
            if (arrangementFragment != null) {
                itemList = arrangementFragment.getItemList();
            }
            if (itemList == null || itemList.size() == 0) {
                // ダウンロード対象が無ければ何もしない
                return;
            } else {
                // 別のリストにコピーして渡す
                ArrayList<LibraryItem> copyList = new ArrayList<LibraryItem>(itemList);
                // A new task starts only when none exists or the last one is no longer RUNNING. A
                // tap during a run is ignored.
                if (_acquireAllItemTask == null || _acquireAllItemTask.getStatus() != AbstractProgressRunnableTask.Status.RUNNING) {
                    _acquireAllItemTask = new AcquireAllItemAsyncTask(this, this);
                    _acquireAllItemTask.execute(copyList, arrangementFragment.getFilterCondition().clone());
                }
            }
        }
    }

    /**
     * コンテンツ編集画面に遷移する。
     */
    private void editMultipleContents() {
        // Opens the multi-item edit screen with a clone of the current page's condition.
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
        Intent intent = new Intent(this, MultipleContentsEditActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ArrangementFragment arrangementFragment = (ArrangementFragment) getCurrentFragment();
        intent.putExtra("EXTRA_FILTER_CONDITION", arrangementFragment.getFilterCondition().clone());

        startActivity(intent);
        // ダウンロードを停止
        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * マイリスト編集画面に遷移する。
     */
    private void editMyList() {
        // マイリスト書架以外の場合はマイリストサマリー画面に遷移する
        if (_filterCondition.getShelfType() != ShelfType.MYLIST) {
            // Outside the MYLIST shelf this opens the list summary. On MYLIST it opens the editor
            // with the activity's own condition object, not a clone.
            Intent intent = new Intent(this, MyListSummaryActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MyListEditActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
            intent.putExtra("EXTRA_FILTER_CONDITION", _filterCondition);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        // ダウンロードを停止
        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * 検索画面に遷移する。
     */
    public void showSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        // An ArrangementFragment page passes a clone of its own condition. Any other page passes
        // the activity-level condition.
        if (getCurrentFragment() instanceof ArrangementFragment) {
            ArrangementFragment arrangementFragment = (ArrangementFragment) getCurrentFragment();
            intent.putExtra("EXTRA_FILTER_CONDITION", arrangementFragment.getFilterCondition().clone());
        } else {
            intent.putExtra("EXTRA_FILTER_CONDITION", _filterCondition);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // ダウンロードを停止
        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * 表示切替処理
     */
    public void switchDisplay(ViewMode displayMode) {
        // Only resumed fragments redraw in the new mode. The mode is then stored in the app before
        // the toolbar and hint are refreshed, because both read getApp().getDisplayMode().
        ArrayList<BaseFragment> fragments = getFragments(true);
        for (BaseFragment f : fragments) {
            if (f instanceof ArrangementFragment) {
                ArrangementFragment af = (ArrangementFragment)f;
                // カレントアイテムを表示
                af.showCurrentItemList(displayMode);
            }
        }

        // 表示モードを保持
        getApp().setDisplayMode(displayMode);
        updateToolbarMenu();
        // The hint depends on THUMBNAIL mode, so it has to be re-evaluated after every mode
        // switch.
        setContextMenuHintVisibility();
    }

    /**
     * 内容更新を行う。
     * @param item ライブラリ一覧アイテム
     * @param progress BaseDownloadTask.DownloadProgress
     */
    private void changeLibraryDownloadState(LibraryItem item, BaseDownloadTask.DownloadProgress progress) {
        // summary carries the content key and item carries the state. The switch handles trace
        // timing and bookkeeping for five states. Every state, handled or not, is then forwarded
        // to the resumed ArrangementFragments.
        String contentKey = progress.summary;
        DownloadState downloadState = progress.item;
        switch(downloadState) {
            case DOWNLOAD_AFTERTREATMENT:
                endContentDownloadTimingTracker();
                break;

            case DOWNLOAD_CANCEL:
                // DOWNLOAD_CANCEL and DOWNLOAD_EXIT drop the trace reference without calling stop(), so that trace
                // is never ended or reported.
                if (_contentsDownloadTrace != null) {
                    _contentsDownloadTrace = null;
                }
                // Removing the key means later progress events for it are ignored by
                // onProgressDownload until a summary update puts it back.
                getDownloadingItemMap().remove(contentKey);
                String errorMsg = getContentDownloadFailMessage(progress.retries, contentKey, null);
                // checkAlertMessage decides the presentation: a blocking alert for some messages,
                // otherwise a long toast with the same text.
                if (checkAlertMessage(errorMsg)) {
                    showAlertMessage(errorMsg);
                } else {
                    SafeToast.show(this, Toast.LENGTH_LONG, errorMsg);
                }
                break;

            case DOWNLOADING:
                startContentDownloadTimingTracker(item);
                break;

            case DOWNLOAD_EXIT:
                if (_contentsDownloadTrace != null) {
                    _contentsDownloadTrace = null;
                }
                getDownloadingItemMap().remove(contentKey);
                break;

            case DOWNLOAD_NETWORK_OFFLINE:
                if (_contentsDownloadTrace != null) {
                    _contentsDownloadTrace = null;
                }
                getDownloadingItemMap().remove(contentKey);
                break;
        }
        // Runs after the switch, so fragments see the state only after the trace and the map have
        // been updated.
        ArrayList<BaseFragment> fragments = getFragments(true);
        for (BaseFragment f : fragments) {
            if (f instanceof ArrangementFragment) {
                ArrangementFragment af = (ArrangementFragment)f;
                af.changeLibraryDownloadState(contentKey, downloadState);
            }
        }
    }

    /**
     * コンテンツダウンロードのトレース開始
     */
    private void startContentDownloadTimingTracker(LibraryItem item) {
        // _startTime is cleared first and set only when a trace is created here. A call that
        // creates nothing leaves it 0, so the later end call won't stop anything. Only items with
        // volume number 0 are traced, and only while no trace is already held.
        _startTime = 0;
        if (item.getBook().getVolumeNumber() == 0) {
            if (_contentsDownloadTrace == null) {
                _startTime = System.currentTimeMillis();
                // custom traceを実行
                FirebasePerformance traceFactory = FirebasePerformance.getInstance();
                _contentsDownloadTrace = traceFactory.newTrace(getString(R.string.h_content_download_custom_trace_name));
                _contentsDownloadTrace.start();
                // The file size goes into the trace as a metric and the book format as an
                // attribute, under names read from string resources.
                _contentsDownloadTrace.incrementMetric(getString(R.string.h_content_download_file_size), item.getBook().getFileSize());
                _contentsDownloadTrace.putAttribute(getString(R.string.h_content_download_format), item.getBook().getFormat());
            }
        }
    }

    /**
     * コンテンツダウンロードのトレース終了
     */
    private void endContentDownloadTimingTracker() {
        // Uses _startTime, not the trace reference, to decide whether there is a trace to stop.
        // The reference is cleared after stop so the next DOWNLOADING event can start a new trace.
        if (_startTime != 0) {
            _contentsDownloadTrace.stop();
            _contentsDownloadTrace = null;
        }
    }

    /**
     * ダウンロード完了後の画面アクション
     * @param species ダウンロード種別
     * @param progress 進捗情報
     */
    @Override
    public void onCompleteDownload(int species, unnamed.BaseDownloadTask.TaskState progress) {
        // The base class handles the completion first. If DownloadUtil says, from priority, to
        // return to the library, showLibrarySummary finishes this activity. The species dispatch
        // and the drawer notification are then skipped.
        super.onCompleteDownload(species, progress);
        if (DownloadUtil.needsReturnToLibrary(progress.priority, this)) {
            showLibrarySummary();
            return;
        }
        // Only species 4, 32, 64 and 2048 get screen actions here. Any other species only reaches
        // the drawer below.
        switch (species) {
            case 4:
                // コンテンツ一覧情報取得後
                completeDownloadContentList(progress);
                break;

            case 32:
                // 読書情報取得
                completeDownloadReadingInfo(progress);
                break;

            case 64:
                updateMyListSummaryFragmentTab();
                break;

            case 2048:
                completeDownloadReadingList(progress);
                break;
        }
        // ナビゲーションドロワーにも通知
        _navigationDrawerView.onCompleteDownload(species, progress);
    }

    @Override
    public void onProgressDownload(int species, BaseDownloadTask.DownloadProgress progress) {
        // Species 8 is consumed here and never reaches super. Keys not in the downloading map are
        // dropped. The full state handling runs only when isChangeDownloadState reports a change
        // from the stored old state, so repeated events in one state just update percent and file
        // count.
        if (species == 8) {
            String contentKey = progress.summary;
            DownloadState downloadState = progress.item;
            LibraryItem item = getDownloadingItemMap().get(contentKey);
            if (item == null) {
                return;
            }
            setDownloadState(contentKey, downloadState);
            if (isChangeDownloadState(contentKey)) {
                changeLibraryDownloadState(item, progress);
                // The old state is recorded only after the fragments are told. Recording it first
                // would make the next event look unchanged.
                setDownloadStateOld(contentKey, downloadState);
            }
            item.setDownloadProgress(progress.percent);
            item.setDownloadedFileCount(progress.offset);
            return;
        }
        super.onProgressDownload(species, progress);
    }

    @Override
    public void onReleaseForced() {
        // A forced release sends the user back to the library summary, which also finishes this
        // screen.
        showLibrarySummary();
    }

    /**
     * コンテンツリスト取得後の画面アクション。
     * @param progress 進捗情報
     */
    private void completeDownloadContentList(unnamed.BaseDownloadTask.TaskState progress) {
        // Fragments refresh only when progress is above 0. The pending summary update is cancelled
        // before a new one starts, so two updates don't overlap.
        if (progress.progress > 0) {
            ArrayList<BaseFragment> fragments = getFragments(true);
            for (BaseFragment f : fragments) {
                if (f instanceof ArrangementFragment) {
                    ArrangementFragment af = (ArrangementFragment) f;
                    af.cancelUpdateSummary();
                    af.updateSummary();
                }
            }
        }
    }

    /**
     * 読書情報取得完了後の画面更新
     * @param progress
     */
    private void completeDownloadReadingInfo(unnamed.BaseDownloadTask.TaskState progress) {
        // The guard and its reset pair with changeFinishedReadingStatus. Only the first
        // reading-info completion after that call is handled.
        if (_isSyncForUpdateFinishedReadingStatus) {
            _isSyncForUpdateFinishedReadingStatus = false;
            int readingInfoErrorcode = progress.priority; // 読書情報取得のエラーコード
            if (readingInfoErrorcode != 0) {
                // A nonzero code becomes a message from DownloadUtil with the read-info failure
                // string as fallback. The first element of the returned pair is the text.
                String errorMsg = (String) DownloadUtil.getErrorMessage(this, readingInfoErrorcode, getString(R.string.h_msg_fail_sync_reading_info)).first;
                showAlertMessage(errorMsg);
            } else {
                ArrayList<BaseFragment> fragments = getFragments(true);
                for (BaseFragment f : fragments) {
                    if (f instanceof ArrangementFragment) {
                        ArrangementFragment af = (ArrangementFragment) f;
                        af.cancelUpdateSummary();
                        af.updateSummary();
                    }
                }
            }
        }
    }

    /**
     * 読書リスト取得完了後の画面更新。
     * @param progress 進捗情報
     */
    private void completeDownloadReadingList(unnamed.BaseDownloadTask.TaskState progress) {
        // Same refresh as the content list, gated on progress above 0. The list summary tab is
        // refreshed inside the loop, once per resumed ArrangementFragment, and not at all when
        // none is resumed.
        if (progress.progress > 0) {
            ArrayList<BaseFragment> fragments = getFragments(true);
            for (BaseFragment f : fragments) {
                if (f instanceof ArrangementFragment) {
                    ArrangementFragment af = (ArrangementFragment) f;
                    af.cancelUpdateSummary();
                    af.updateSummary();
                    updateMyListSummaryFragmentTab();
                }
            }
        }
    }

    private void showSortMenu() {
        // The preselected row is the index of the current sort type. For example, if
        // getSortItemIndex maps the stored type to 2, the third label starts checked.
        String []arrLabelsArray = getSortItem();
        int checkedItem = FilterCondition.getSortItemIndex(_filterCondition.getSortType());
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogRadioButtonTheme);

        builder.setTitle(getString(R.string.h_sort_title));
        builder.setSingleChoiceItems(arrLabelsArray, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen row is mapped back to a sort type and applied to every fragment,
                // including pages not resumed, so off-screen pages sort alike.
                int newSortType = FilterCondition.getSortType(which);
                _filterCondition.setSortType(newSortType);
                updateToolbarMenu();
                ArrayList<BaseFragment> fragments = getFragments(false);
                for (BaseFragment f : fragments) {
                    if (f instanceof ArrangementFragment) {
                        ArrangementFragment af = (ArrangementFragment)f;
                        af.changeSortType(newSortType);
                    }
                }
                dialog.dismiss();
            }
        });

        Dialog d = builder.create();
        // Touching outside cancels the dialog and leaves the sort unchanged. Only a row tap
        // changes it, and the tap also dismisses.
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /**
     * フィルタ表示を更新する。
     */
    private void updateFilterDisplay() {
        // The filter type is pushed to every page, both ArrangementFragment and
        // MyListSummaryFragment, resumed or not. After that the summary tab is refreshed and the
        // subclass hook onChangedToolbarSpinner runs last.
        updateToolbarMenu();
        _libraryController.resetShelfTypeMenu(this, _shelfTypeMenuView, getFilterCondition());
        ArrayList<BaseFragment> fragments = getFragments(false);
        for (BaseFragment f : fragments) {
            if (f instanceof ArrangementFragment) {
                ((ArrangementFragment) f).changeFilterType(_filterCondition.getFilterType());
            } else if (f instanceof MyListSummaryFragment) {
                ((MyListSummaryFragment) f).changeFilterType(_filterCondition.getFilterType());
            }
        }
        updateMyListSummaryFragmentTab();
        onChangedToolbarSpinner(_filterCondition.getFilterType());
    }

    private void finishRegister(int resultCode, Intent data) {
        // With resultCode 1, the count of newly registered items, 0 when no data came back, is
        // stored on this activity's own intent for later reads.
        if (resultCode == 1) {
            // 登録に成功したかどうかの判定
            int registerContentNum = 0;
            if (data != null) {
                registerContentNum = data.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0);
            }

            getIntent().putExtra("EXTRA_UPDATE_CONTENT_NUM", registerContentNum);
        } else if (resultCode == 3) {
            // 会員登録リンクで終了した場合、会員登録画面表示
            setShouldUpdate(false, false);
            // The register flow is about to open another screen, so the reload and the next
            // resume's sync are both suppressed first.
            setShouldSync(false);
            // The launch is skipped when the activity is already finishing or destroyed, since a
            // launcher can't start from a dead activity.
            if (!isDestroyed() && !isFinishing()) {
                Intent intent = new Intent(this, MemberRegisterActivity.class);
                intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                memberRegisterActivityResultLauncher.launch(intent);
            }
        }
    }

    private void finishMemberRegister(int resultCode, Intent data) {
        if (resultCode == 1) {
            // 登録に成功したかどうかの判定
            int registerContentNum = 0;
            if (data != null) {
                // 新たに登録された蔵書の数を受け取る
                registerContentNum = data.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0);
            }
            getIntent().putExtra("EXTRA_UPDATE_CONTENT_NUM", registerContentNum);
        }
    }

    /**
     * Pages reload only if showStoreInduction set the flag, and the flag is cleared at once. The
     * sync on the next resume is skipped in both cases.
     */
    private void finishStoreInduction() {
        // ストア誘導画面から戻ってきた
        if (_shouldUpdateAfterStoreInduction) {
            setShouldUpdate(true, false);
            _shouldUpdateAfterStoreInduction = false;
        } else {
            setShouldUpdate(false, false);
        }
        setShouldSync(false);
    }

    /**
     * Returning from the font guide changes nothing in the library, so both the reload and the
     * next sync are suppressed.
     */
    private void finishFontGuide() {
        setShouldUpdate(false, false);
        setShouldSync(false);
    }

    private void finishDetailContent() {
        setShouldUpdate(true, false);
    }

    private void finishAddMyList() {
        setShouldUpdate(true, false);
    }

    private void finishViewer() {
        // Sort type 1 asks the fragments to reload with notDelay true; any other sort type reloads
        // with the delay.
        if (getFilterCondition().getSortType() == 1) {
            setShouldUpdate(true, true);
        } else {
            setShouldUpdate(true, false);
        }
    }


    /**
     * 既読・未読状態を保存する。
     * @param item
     */
    private void updateFinishedReadingStatus(BookItem item) {
        // A READ item is saved with 0 and the first page position of its format. Any other status
        // is saved with 1 and an empty string.
        if (item.getReadStatus() == ReadStatus.READ) {
            item.saveNote(this, 0, FormatHelper.getFirstPagePosition(item.getFormat()));
        } else {
            item.saveNote(this, 1, "");
        }
    }

    /**
     * The note is saved first so the summary reload that follows reads the new status. A
     * reading-info sync may follow, and its completion is then handled by
     * completeDownloadReadingInfo.
     */
    private void changeFinishedReadingStatus(BookItem book) {
        // 既読・未読状態を保存する。
        updateFinishedReadingStatus(book);

        // 書架配置を更新する。
        ArrayList<BaseFragment> fragments = getFragments(true);
        for (BaseFragment f : fragments) {
            if (f instanceof ArrangementFragment) {
                ((ArrangementFragment)f).cancelUpdateSummary();
                ((ArrangementFragment)f).updateSummary();
            }
        }

        if(autoSyncReadingInfo(book, false)) {
            _isSyncForUpdateFinishedReadingStatus = true;
        }
    }

    /**
     * ストア誘導画面を表示する。
     * @param item
     */
    private void showStoreInduction(LibraryItem item) {
        // FREE items in the web build open the store at the purchase URL and set no reload flag.
        // Other FREE items go by memberStatus: 1 shows the login guide, 2 opens store induction,
        // and other values do nothing. Non-free items always open store induction.
        BookItem book = item.getBook();
        PriceType purchaseType = book.getPurchaseType();
        AppSettings appSettings = AppSettings.getInstance(this);

        if (purchaseType == PriceType.FREE) {
            if(EBookShelfApplication.isAppForWeb()) {
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("EXTRA_URL", book.book.content.purchaseUrl);

                startActivity(intent);
                return;
            }
            if (appSettings.memberStatus == 1) {
                showLoginGuidDialog();
            } else if (appSettings.memberStatus == 2) {
                // ストア誘導画面に遷移する
                storeInduction(book);
                _shouldUpdateAfterStoreInduction = true;
            }
        } else {
            // ストア誘導画面に遷移する
            storeInduction(book);
            _shouldUpdateAfterStoreInduction = true;
        }
    }

    /**
     * 詳細表示を実行する。
     * @param item
     */
    private void showDetailContent(LibraryItem item) {
        // Guarded like the other launcher calls. The result returns through onLauncherResult, and
        // the active download is stopped once the screen is launched.
        if (!isDestroyed() && !isFinishing()) {
            Intent intent = new Intent(this, DetailContentActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
            intent.putExtra("EXTRA_BOOK", item.getBook());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            detailContentActivityResultLauncher.launch(intent);
            // ダウンロードを停止
            DownloadServiceFacade.stopCurrentTask();
        }
    }

    /**
     * マイリスト追加を実行する。
     */
    private void showAddToMyListSummary(LibraryItem item) {
        if (!isDestroyed() && !isFinishing()) {
            Intent intent = new Intent(this, MyListAddActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
            intent.putExtra("EXTRA_BOOK", item.getBook());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            myListAddActivityResultLauncher.launch(intent);
            // ダウンロードを停止
            DownloadServiceFacade.stopCurrentTask();
        }
    }

    /**
     * 登録ボタンが押された時のイベント
     */
    @Override
    public void onClickRegister(View view) {
        if (!isDestroyed() && !isFinishing()) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
            // Opens registration with the EPUB import option turned off.
            intent.putExtra("EXTRA_IS_SHOW_EPUB_IMPORT", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            registerActivityResultLauncher.launch(intent);
        }
    }

    /**
     * ストアボタンが押された時のイベント
     */
    @Override
    public void onClickStore(View view) {
        Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        startActivity(intent);
    }

    @Override
    public void onCancelContentDownload(LibraryItem item) {
        cancelDownloadContent(item);
    }

    @Override
    public void onChangedContentStatus() {
    }

    /**
     * The dialog shows the size still to download. While it is up, page reloads and the next sync
     * are suppressed. Both buttons restore them, and only OK starts downloadAllItem with the
     * collected list.
     */
    @Override
    public void onCompleteAcquireAllItem(final ArrayList<LibraryItem> itemList) {
        // 一括ダウンロード確認ダイアログ
        long notDownloadedFileSize = LibraryItem.getNotDownloadedFileSize(itemList);
        Dialog d = _libraryController.createConfirmAllDownloadDialog(ArrangementActivity.this, notDownloadedFileSize, false, new LibraryController.ConfirmAllDownloadDialogListener() {
            @Override
            public void onPreShow() {
                setShouldUpdate(false, false);
                setShouldSync(false);
            }

            @Override
            public void onClickOK() {
                setShouldUpdate(true, false);
                setShouldSync(true);

                // OKなので続行
                downloadAllItem(itemList);
            }

            @Override
            public void onClickCancel() {
                setShouldUpdate(true, false);
                setShouldSync(true);

                // キャンセルなので何もしない
            }
        });
        d.show();
    }

    /**
     * 書架のサマリー更新完了時に呼ばれる。
     */
    @Override
    public void onCompletedSummaryUpdate(ArrayList<LibraryItem> libraryItems, MyList myList, int totalRows, Map<String, LibraryItem> downloadingMap) {
        // Merges the fragment's downloading items into the activity map so onProgressDownload can
        // find them by content key. A key already present is overwritten by the newer item.
        getDownloadingItemMap().putAll(downloadingMap);

        //ライブラリの表示状態に応じてヒントの表示非表示を行う
        setContextMenuHintVisibility();
    }

    public BaseFragment getCurrentFragment() {
        // Looked up from the pager on every call, never cached, so it always reflects the page
        // shown now.
        ViewPager viewPager     = (ViewPager)getAQuery().id(R.id.h_arrangement_view_pager).getView();
        ArrangementPagerAdapter adapter = (ArrangementPagerAdapter)viewPager.getAdapter();
        BaseFragment baseFragment = (BaseFragment)adapter.getItem(viewPager.getCurrentItem());

        return baseFragment;
    }

    /**
     *  ドロワーナビゲーションのアクション実行用。
     * @return ドロワーナビゲーション
     */
    public NavigationDrawerView getNavigationDrawerView() {
        return _navigationDrawerView;
    }

    /**
     * アプリ共通コンテキストメニューの選択
     * @param item フラグメントで生成されたコンテキストメニュー
     * @param li Libraryエントリ
     * @return 処理した場合はtrue
     */
    @Override
    public boolean onSelectedContextItem(MenuItem item, LibraryItem li) {
        // Each matched menu id triggers one action and returns true. Unknown ids return false so
        // other handlers can try them.
        if (item.getItemId() == R.id.h_context_menu_arrangement_finished_reading_status) {
            changeFinishedReadingStatus(li.getBook());
            return true;
        } else if (item.getItemId() == R.id.h_context_menu_arrangement_store_induction) {
            showStoreInduction(li);
            return true;
        } else if (item.getItemId() == R.id.h_context_menu_arrangement_detail) {
            showDetailContent(li);
            return true;
        } else if (item.getItemId() == R.id.h_context_menu_arrangement_add_mylist) {
            showAddToMyListSummary(li);
            return true;
        } else if (item.getItemId() == R.id.h_context_menu_arrangement_download) {
            download(li);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 再ダウンロードを行う。
     */
    @Override
    public void reDownload() {
        // The book comes from this activity's own intent and is removed from the library before
        // the page check. On a non-ArrangementFragment page it is therefore removed without being
        // downloaded again.
        BookItem book = (BookItem) getIntent().getSerializableExtra("EXTRA_READ_BOOK");
        LibraryItem item = null;
        book.removeFromLibrary(this, null);
        if (!(getCurrentFragment() instanceof ArrangementFragment)) {
            return;
        }
        ArrangementFragment arrangementFragment = (ArrangementFragment) getCurrentFragment();
        if (arrangementFragment != null) {
            item = arrangementFragment.getItem(book.getContentId());
        }
        // If the current page still lists the book, it is downloaded directly. Otherwise its
        // content info is requested by id, with 8 and 0 as the last arguments.
        if (item != null) {
            downloadContent(item, AppSettings.getInstance(this));
            return;
        }
        contentInfoDownload(book.getContentId(), book.getPurchaseType(), 8, 0);
    }

    /**
     * Maps a tab change to a pager page. It relies on addTab using each tab's index as its tag, so
     * tag "2" selects page 2.
     */
    public static class TabChangeListener implements TabHost.OnTabChangeListener {

        private ViewPager _viewPager;

        public TabChangeListener(ViewPager viewPager) {
            _viewPager = viewPager;
        }

        @Override
        public void onTabChanged(String tabId) {
            _viewPager.setCurrentItem(StringUtils.parseDecimalOrMinusOne(tabId));
        }
    }

    private void addTab(TabHost tabhost, int tabIndex, String tabName) {
        View tabView = View.inflate(getApplication(), R.layout.h_tab, null);
        TextView tv = (TextView)tabView.findViewById(R.id.h_tab_text_view);
        tv.setText(tabName);
        // The tab tag is the decimal index that TabChangeListener parses back. Every tab shares
        // tabcontent as its content, because the pager, not the TabHost, shows the pages.
        TabHost.TabSpec spec = tabhost.newTabSpec(String.valueOf(tabIndex)).setIndicator(tabView);

        spec.setContent(android.R.id.tabcontent);
        tabhost.addTab(spec);
    }

    /**
     * タブ作成・タブに対応したフラグメント作成処理。
     */
    public void initializeTabContent() {
        ViewPager viewPager = (ViewPager)getAQuery().id(R.id.h_arrangement_view_pager).getView();

        // A fresh adapter is installed, and updateTabContent fills it later.
        viewPager.setAdapter(new ArrangementPagerAdapter(getSupportFragmentManager()));

        final TabHost tabHost = (TabHost)getAQuery().id(android.R.id.tabhost).getView();

        // setup() has to run before any tab is added, since this TabHost isn't hosted by a
        // TabActivity.
        tabHost.setup();

        final TabWidget tabWidget = (TabWidget)getAQuery().id(android.R.id.tabs).getView();

        tabWidget.setStripEnabled(false);
        tabWidget.setShowDividers(0);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setCurrentTab(position);

                // Genre and reading shelves remember the selected index in the app, and
                // getLastShowTabIndex restores it when the tabs are rebuilt.
                ShelfType shelfType = getFilterCondition().getShelfType();
                if (shelfType == ShelfType.GENRE) {
                    // ジャンルのタブインデックスを保持
                    getApp().setLastShowGenreTabIndex(position);
                } else if (shelfType == ShelfType.READING) {
                    // 読書状況のタブインデックスを保持
                    getApp().setLastShowReadingTabIndex(position);
                } else if (shelfType == ShelfType.MYLIST) {
                    _isReturnFromMyList = true;
                }
                updateToolbarMenuForTab();
                updateBottomMenuLayoutForTab();
                // コンテキストヒント表示切替
                setContextMenuHintVisibility();

                // MYLIST shelves stop here, leaving _isReturnFromMyList raised for the next
                // selection.
                if (shelfType == ShelfType.MYLIST) {
                    return;
                }
                // マイリストサマリーのタブに切り替わったらイベント送信
                BaseFragment currentFragment = getCurrentFragment();
                // Because of short-circuit evaluation, checkTabChanged runs only when the flag is
                // down, so _currentFragment is not updated on the suppressed selection. The event
                // is sent only when a change of page class lands on a MyListSummaryFragment.
                if (!_isReturnFromMyList
                        && checkTabChanged()
                        && currentFragment instanceof MyListSummaryFragment) {
                    sendEventTracker(getString(R.string.h_event_content_type_mylist_summary), null);
                }
                _isReturnFromMyList = false;
            }
        });

        // The tab listener moves the pager, which completes the two-way link with onPageSelected
        // above.
        tabHost.setOnTabChangedListener(new TabChangeListener(viewPager));
    }

    /**
     * ツールバーメニューを更新（タブパターン用）
     */
    private void updateToolbarMenuForTab() {
        // Adjusts the menu for the selected page. An ArrangementFragment shows view and multi-edit
        // and hides edit. Any other page shows edit instead. Delete stays visible on both, but is
        // enabled with black text or disabled and greyed through a colour span.
        Toolbar toolbar = getToolbar();
        Menu menu = toolbar.getMenu();
        MenuItem viewItem = menu.findItem(R.id.h_action_menu_arrangement_view);
        MenuItem multipleItem = menu.findItem(R.id.h_action_menu_arrangement_multiple_contents_edit);
        MenuItem editItem = menu.findItem(R.id.h_action_menu_arrangement_edit);
        MenuItem deleteItem = menu.findItem(R.id.h_action_menu_arrangement_delete);
        BaseFragment fragment = getCurrentFragment();
        if (fragment instanceof ArrangementFragment) {
            multipleItem.setVisible(true);
            viewItem.setVisible(true);
            editItem.setVisible(false);
            setEnabledMenuItemByLoginState(multipleItem);
            deleteItem.setEnabled(true);
            SpannableString retryText = new SpannableString(deleteItem.getTitle().toString());
            retryText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, retryText.length(), 0);
            deleteItem.setTitle(retryText);
        } else {
            multipleItem.setVisible(false);
            viewItem.setVisible(false);
            editItem.setVisible(true);
            deleteItem.setEnabled(false);
            SpannableString retryText = new SpannableString(deleteItem.getTitle().toString());
            retryText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.h_opal_gray)), 0, retryText.length(), 0);
            deleteItem.setTitle(retryText);
        }
    }

    /**
     * ツールバーメニューを更新する。
     */
    @Override
    public void updateToolbarMenu() {
        // The view item's icon is refreshed and the all-download item follows
        // isVisibleAllDownloadMenu. The remaining items then depend on the shelf type first and
        // the page type second.
        Menu menu = getToolbar().getMenu();
        updateDisplaySwitchingIcon(menu.findItem(R.id.h_action_menu_arrangement_view));
        MenuItem allDownloadItem = menu.findItem(R.id.h_action_menu_arrangement_all_download);
        if (isVisibleAllDownloadMenu(_filterCondition)) {
            allDownloadItem.setVisible(true);
        } else {
            allDownloadItem.setVisible(false);
        }
        ShelfType shelfType = _filterCondition.getShelfType();
        MenuItem multipleItem = menu.findItem(R.id.h_action_menu_arrangement_multiple_contents_edit);
        MenuItem editItem = menu.findItem(R.id.h_action_menu_arrangement_edit);
        MenuItem deleteItem = menu.findItem(R.id.h_action_menu_arrangement_delete);
        BaseFragment currentFragment = getCurrentFragment();
        // A MYLIST shelf returns early with only edit and view shown, whatever page is current.
        if (shelfType == ShelfType.MYLIST) {
            multipleItem.setVisible(false);
            editItem.setVisible(true);
            deleteItem.setVisible(false);
            menu.findItem(R.id.h_action_menu_arrangement_view).setVisible(true);
            return;
        }
        if (currentFragment instanceof ArrangementFragment) {
            multipleItem.setVisible(true);
            editItem.setVisible(false);
            deleteItem.setVisible(true);
            setEnabledMenuItemByLoginState(multipleItem);
            return;
        }
        // A page of neither known type leaves these three items as they were.
        if (currentFragment instanceof MyListSummaryFragment) {
            multipleItem.setVisible(false);
            editItem.setVisible(true);
            deleteItem.setVisible(true);
        }
    }

    /**
     * ボトムメニュータブ用に表示を更新
     */
    private void updateBottomMenuLayoutForTab() {
        // The sort button shows only on an ArrangementFragment page, because the sort dialog
        // applies only to those fragments.
        BaseFragment fragment = getCurrentFragment();
        // 蔵書一覧でのみ表示を出す
        Button sortButton = (Button) findViewById(R.id.h_bottom_layout_sort_button);
        if (fragment instanceof ArrangementFragment) {
            // ソートボタンを表示
            sortButton.setVisibility(View.VISIBLE);
        } else {
            sortButton.setVisibility(View.GONE);
        }
    }

    /**
     * タブホストを更新する。
     */
    public void updateTabContent(Intent intent) {
        TabHost tabHost = (TabHost)getAQuery().id(android.R.id.tabhost).getView();
        ViewPager viewPager = (ViewPager)getAQuery().id(R.id.h_arrangement_view_pager).getView();
        ArrangementPagerAdapter viewPagerAdapter = (ArrangementPagerAdapter)viewPager.getAdapter();

        // Keeps up to three pages on each side of the current one alive, so their fragments stay
        // in the adapter's list while off screen.
        viewPager.setOffscreenPageLimit(3);

        // Old tabs, fragments and downloading entries are cleared before any early return. A null
        // condition therefore leaves an empty pager.
        tabHost.clearAllTabs();
        viewPagerAdapter.removeAllItem(getSupportFragmentManager());
        getDownloadingItemMap().clear();

        // The shelf type always comes from the activity's condition, while the condition handed to
        // fragments comes from the intent when one is given.
        ShelfType shelfType = getFilterCondition().getShelfType();
        ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        FilterCondition filterCondition = getFilterCondition();
        if (intent != null) {
            filterCondition = (FilterCondition) intent.getSerializableExtra("EXTRA_FILTER_CONDITION");
        }
        if (filterCondition == null) {
            return;
        }
        // A non-empty list key overrides the shelf type: one fragment, no tabs. A shelf other than
        // GENRE or READING with no list key gets an empty list.
        if (!filterCondition.getMylistKey().isEmpty()) {
            getAQuery().id(android.R.id.tabs).getView().setVisibility(View.GONE);

            fragmentList.add(ArrangementFragment.newInstance(filterCondition));
        } else if (shelfType == ShelfType.GENRE) {
            getAQuery().id(android.R.id.tabs).getView().setVisibility(View.VISIBLE);

            fragmentList = createFragmentListWithTabForGenre(tabHost);
        } else if (shelfType == ShelfType.READING) {
            getAQuery().id(android.R.id.tabs).getView().setVisibility(View.VISIBLE);

            fragmentList = createFragmentListWithTabForReading(tabHost);
        }
        viewPagerAdapter.setItemList(fragmentList);
        viewPagerAdapter.notifyDataSetChanged();
        // Tab and pager go to the same remembered index. For shelf types with no stored index that
        // is 0.
        int lastShowTabIndex = getLastShowTabIndex(shelfType);
        tabHost.setCurrentTab(lastShowTabIndex);
        viewPager.setCurrentItem(lastShowTabIndex);
    }

    /**
     * マイリストサマリーのタブを更新
     */
    public void updateMyListSummaryFragmentTab() {
        ViewPager viewPager = (ViewPager)getAQuery().id(R.id.h_arrangement_view_pager).getView();
        ArrangementPagerAdapter viewPagerAdapter = (ArrangementPagerAdapter)viewPager.getAdapter();

        // The adapter can be null before initializeTabContent has run, so the refresh is skipped
        // then.
        if (viewPagerAdapter != null) {
            viewPagerAdapter.refreshMyListSummaryFragment();
        }
    }

    /**
     * One tab per ContentType with a non-blank label, in enum order. The list and the tab counter
     * grow together, so tab tag N always names page N.
     */
    private ArrayList<BaseFragment> createFragmentListWithTabForGenre(TabHost tabHost) {
        ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

        // ジャンル別の一覧
        int tabCount = 0;
        for (ContentType type : ContentType.values()) {
            String label = type.label;
            if (!StringUtils.isBlank(label)) {
                FilterCondition branchFilterCondition = getFilterCondition();
                // The label "マイリスト" gets a summary fragment. Every other label gets an
                // ArrangementFragment filtered to that type.
                if (label.equals("マイリスト")) {
                    fragmentList.add(MyListSummaryFragment.newInstance(getFilterCondition()));
                } else {
                    fragmentList.add(ArrangementFragment.newInstance(branchFilterCondition, type));
                }
                addTab(tabHost, tabCount++, type.label);
            }
        }

        return fragmentList;
    }

    private ArrayList<BaseFragment> createFragmentListWithTabForReading(TabHost tabHost) {
        ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();

        int tabCount = 0;

        for (ReadStatus type : ReadStatus.values()) {
            String label = type.label;
            if (!StringUtils.isBlank(label)) {
                FilterCondition branchFilterCondition = getFilterCondition();
                // The list summary tab appears only when no author or series key narrows the
                // condition. When it is skipped, tabCount doesn't advance, so later tabs keep
                // matching their pages.
                if (label.equals("マイリスト")
                        && branchFilterCondition.getAuthorKey().isEmpty()
                        && branchFilterCondition.getSeriesKey().isEmpty()) {
                    fragmentList.add(MyListSummaryFragment.newInstance(branchFilterCondition));
                    addTab(tabHost, tabCount++, label);
                } else if (!label.equals("マイリスト")) {
                    fragmentList.add(ArrangementFragment.newInstance(branchFilterCondition, type));
                    addTab(tabHost, tabCount++, label);
                }
            }
        }

        return fragmentList;
    }

    /**
     * With true, only resumed fragments are returned, for UI work driven by callbacks. With false,
     * every fragment in the adapter is returned, for state that off-screen pages must also get.
     */
    public ArrayList<BaseFragment> getFragments(boolean onlyResumedFragment) {
        ViewPager viewPager = (ViewPager)getAQuery().id(R.id.h_arrangement_view_pager).getView();
        ArrangementPagerAdapter adapter = (ArrangementPagerAdapter) viewPager.getAdapter();
        ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
        for (BaseFragment f : adapter.getItemList()) {
            if (onlyResumedFragment) {
                if (f.isResumed()) {
                    fragments.add(f);
                }
            } else {
                fragments.add(f);
            }
        }
        return fragments;
    }

    /**
     * Only ArrangementFragments take update flags. Summary pages are skipped.
     */
    public void setShouldUpdate(boolean shouldUpdate, boolean notDelay) {
        ArrayList<BaseFragment> fragments = getFragments(false);
        for (BaseFragment f : fragments) {
            if (f instanceof ArrangementFragment) {
                ArrangementFragment af = (ArrangementFragment)f;
                af.setShouldUpdate(shouldUpdate, notDelay);
            }
        }
    }

    public void setFilterCondition(FilterCondition condition) {
        _filterCondition = condition;
    }

    public FilterCondition getFilterCondition() {
        return _filterCondition;
    }

    public void setShouldSync(boolean shouldSync) {
        _shouldSync = shouldSync;
    }

    public boolean shouldSync() {
        return _shouldSync;
    }

    /**
     * GENRE and READING return their remembered index. Any other shelf type returns 0.
     */
    public int getLastShowTabIndex(ShelfType shelfType) {
        int lastShowTabIndex = 0;
        switch (shelfType) {
            case GENRE: {
                lastShowTabIndex = getApp().getLastShowGenreTabIndex();
                break;
            }
            case READING: {
                lastShowTabIndex = getApp().getLastShowReadingTabIndex();
                break;
            }
        }
        return lastShowTabIndex;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 受信先を一度解除してから自身を設定する
        DownloadServiceFacade2.bindActivity(null);
        DownloadServiceFacade2.bindActivity(this);

        // The flag is read before it is reset to true, so a suppression set elsewhere covers
        // exactly this resume.
        if (shouldSync()) {
            syncLibraryAtScreenDisplay();
        }
        setShouldSync(true);
        _navigationDrawerView.onResume();

        updateToolbarMenu();

        // ライブラリ画面ヒント表示状態設定
        setContextMenuHintVisibility();

        // 全て、DLのラジオボタン復元
        int filterType = getApp().getLibraryFilterCondition().getFilterType();
        // Filter type 2 restores the only-DL button and any other value the all button.
        RadioButton button = (RadioButton) findViewById(filterType == 2
                ? R.id.h_bottom_layout_button_only_dl
                : R.id.h_bottom_layout_button_all);
        button.setChecked(true);
    }

    /**
     * 連携同期を行う。
     */
    private void syncLibraryAtScreenDisplay() {
        // With EXTRA_SYNC_BOOK_LIST set, a forced sync runs with the sync bar shown. Otherwise
        // mightSync decides. Mode 2 adds species 2048 on both paths. The forced path doesn't
        // include species 64.
        int mode = AppSettings.getInstance(this).readingSyncSetting;
        if (getIntent().getBooleanExtra("EXTRA_SYNC_BOOK_LIST", false) == true) {
            // 進捗表示
            getApp().setShowSyncBar(true);
            if (mode == 2) {
                syncAllLibrary(4, 2048);
            } else {
                syncAllLibrary(4);
            }
        } else if (mode == 2) {
            mightSync(64, 4, 2048);
        } else {
            mightSync(64, 4);
        }
        // The extra is removed so later resumes take the mightSync path.
        getIntent().removeExtra("EXTRA_SYNC_BOOK_LIST");
    }

    /**
     * 蔵庫アクションバーの同期ボタン押下時の処理。
     * 連携モードに応じて処理を変更する。
     */
    private void syncLibraryAtManual() {
        // The manual sync always forces and always shows the bar. It includes 64 and 4, plus 2048
        // when the mode is 2.
        int mode = AppSettings.getInstance(this).readingSyncSetting;
        getApp().setShowSyncBar(true);
        if (mode == 2) {
            syncAllLibrary(64, 4, 2048);
        } else {
            syncAllLibrary(64, 4);
        }
    }

    /**
     * 同期準備をバックグラウンドで行い、メインスレッドで同期を開始する。
     */
    private void syncAllLibrary(int... species) {
        // prepareSync runs on a new thread. The handler on the main looper then runs forceSync
        // with the captured species on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            BookUtil.prepareSync(this);
            handler.post(() -> forceSync(species));
        }).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle copy is what initialize restores on recreation. The app copy is what the
        // filter and sort types are reloaded from.
        outState.putSerializable("EXTRA_FILTER_CONDITION", _filterCondition);
        getApp().setLibraryFilterCondition(getFilterCondition());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // After recreation every ArrangementFragment is marked to reload, with the delay.
        super.onRestoreInstanceState(savedInstanceState);
        // 画面が再生成された場合は、再読み込み
        setShouldUpdate(true, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // フィルタの保存を行う。
        getApp().setLibraryFilterCondition(getFilterCondition());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must carry a condition, since its setters run unconditionally. Its filter
        // and sort types are then replaced from the app, as in initialize. The tabs are not
        // rebuilt here.
        _filterCondition = (FilterCondition)intent.getSerializableExtra("EXTRA_FILTER_CONDITION");

        // 保存値をロード
        int filterType = getApp().getLibraryFilterCondition().getFilterType();
        int parentSortType = getApp().getLibraryFilterCondition().getParentSortType();
        int childSortType = getApp().getLibraryFilterCondition().getChildSortType();
        _filterCondition.setFilterType(filterType);
        _filterCondition.setParentSortType(parentSortType);
        _filterCondition.setChildSortType(childSortType);
        updateToolbarMenu();

        // 書架種別メニューの再初期化
        _libraryController.resetShelfTypeMenu(this, _shelfTypeMenuView, _filterCondition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 23 is handled here. Other results arrive through onLauncherResult.
        if (requestCode == 23) {
            // ビューアからの画面復帰
            finishViewer();
        }
    }

    @Override
    public void onLauncherResult(int requestCode, int resultCode, Intent data) {
        super.onLauncherResult(requestCode, resultCode, data);
        // 各画面から戻ってきた場合の処理
        switch (requestCode) {
            case 11:
                finishRegister(resultCode, data);
                break;

            case 14:
                finishMemberRegister(resultCode, data);
                break;
            case 31:
                finishStoreInduction();
                break;
            case 19:
                finishFontGuide();
                break;
            case 9:
                finishDetailContent();
                break;
            case 8:
                finishAddMyList();
                break;
        }
    }

    /**
     * ライブラリ一覧を表示する。
     */
    @Override
    public void showLibrarySummary() {
        super.showLibrarySummary();
        // This screen closes once the library summary is shown, so it doesn't stay beneath it.
        finish();
    }

    /**
     * ライブラリ画面コンテキストメニューのヒント表示を行うViewの表示・非表示を設定する
     */
    private void setContextMenuHintVisibility() {
        // サムネイル表示でヒント未クローズの場合、一覧にアイテムがあれば表示する
        // サムネイル表示以外では表示しない
        if (getApp().getDisplayMode() == ViewMode.THUMBNAIL && !getApp().isClosedContextMenuHint()) {
            // The hint appears only in THUMBNAIL mode while not closed, and only on an
            // ArrangementFragment with at least one item. A null list counts as empty. A page of
            // another type leaves the visibility unchanged.
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof ArrangementFragment) {
                ArrayList<LibraryItem> libraryItems = ((ArrangementFragment)currentFragment).getItemList();
                int size = 0;
                if (libraryItems != null) {
                    size = libraryItems.size();
                }
                _contextMenuHintLayout.setVisibility(size != 0 ? View.VISIBLE : View.GONE);
            } else if (currentFragment instanceof MyListSummaryFragment) {
                // マイリストサマリーの場合は非表示
                _contextMenuHintLayout.setVisibility(View.GONE);
            }
        } else {
            // サムネイル表示以外では非表示処理を行う
            _contextMenuHintLayout.setVisibility(View.GONE);
        }
    }

    /*
    ログイン状態に応じてメニュー項目の有効・無効と文字色を切り替える
     */
    private void setEnabledMenuItemByLoginState(MenuItem menuItem) {
        // memberStatus 1 disables the item and greys its title. Any other status enables it with
        // black text. The colour is applied by a span on the title string.
        if (AppSettings.getInstance(this).memberStatus == 1) {
            menuItem.setEnabled(false);
            SpannableString disabledText = new SpannableString(menuItem.getTitle().toString());
            disabledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.h_opal_gray)), 0, disabledText.length(), 0);
            menuItem.setTitle(disabledText);
        } else {
            menuItem.setEnabled(true);
            SpannableString enabledText = new SpannableString(menuItem.getTitle().toString());
            enabledText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, enabledText.length(), 0);
            menuItem.setTitle(enabledText);
        }
    }

    /*
    Fragmentのタブが切り替わったか判定
     */
    public boolean checkTabChanged() {
        boolean isChanged = false;
        BaseFragment currentFragment = getCurrentFragment();
        // The first call returns false, since no earlier fragment exists. Only a change of class
        // counts, so moving between two ArrangementFragment pages is no change. The current page
        // is recorded on every call.
        if (_currentFragment != null && !_currentFragment.getClass().equals(currentFragment.getClass())) {
            isChanged = true;
        }
        _currentFragment = currentFragment;
        return isChanged;
    }

    @Override
    public void browseLimitOverError(final BookItem book, int afterProcess) {
        // The limit error is handled only when the current page is an ArrangementFragment, which
        // confirms and deletes the book. On other pages it is ignored.
        if (getCurrentFragment() instanceof ArrangementFragment) {
            ArrangementFragment arrangementFragment = (ArrangementFragment) getCurrentFragment();
            if (arrangementFragment != null) {
                arrangementFragment.deleteBrowseLimitOverContentWithConfirm(book, afterProcess);
            }
        }
    }
}
