/*
 * Base screen for a bookshelf. One FilterCondition instance is shared by the toolbar, the
 * shelf-type menu, the bottom radio and sort controls, the tab pager and every LibraryFragment;
 * each UI change edits it and then asks the visible fragments to reload. onCreate builds the views
 * through initialize(). Subclasses supply the initial condition, the sort labels and item
 * selection, and pick either the two-tab pager or a single tagged fragment. Download progress and
 * completion callbacks are sent to the resumed fragments, and syncs start on resume or on request,
 * with a worker thread posting the sync back to a main-looper Handler.
 */
package jp.co.seldevex.eps.ebook_app.android;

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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask;
import jp.co.seldevex.eps.ebook_app.android.async.AcquireAllItemAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.fragment.LibraryFragment;
import jp.co.seldevex.eps.ebook_app.android.list.LibraryPagerAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.model.LibraryController;
import jp.co.seldevex.eps.ebook_app.android.view.NavigationDrawerView;
import jp.co.seldevex.eps.ebook_app.android.view.ShelfTypeMenuView;
import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.BookUtil;
import unnamed.DownloadState;
import unnamed.DownloadUtil;
import unnamed.ListType;
import unnamed.MyList;
import com.google.firebase.perf.FirebasePerformance;
import unnamed.PriceType;
import unnamed.FormatHelper;
import unnamed.ReadStatus;
import unnamed.SafeToast;
import unnamed.ShelfType;
import unnamed.StringUtils;
import unnamed.ViewMode;

/**
 * 書棚画面
 */
public abstract class LibraryActivity extends BaseDownloadActivity
        implements LibraryFragment.OnLibraryFragmentListener,
        AcquireAllItemAsyncTask.OnAcquireAllItemListener,
        BaseActivity.OnDownloadCancelListener {

    /**
     * 書棚コントローラ
     */
    protected LibraryController _libraryController = null;

    /**
     * 表示対象メニュー表示Viewクラス
     */
    protected ShelfTypeMenuView _shelfTypeMenuView = null;
    
    /**
     * フィルター検索条件
     */
    private FilterCondition _filterCondition = null;

    /**
     * ナビゲーションドロワー制御クラス
     */
    private NavigationDrawerView _navigationDrawerView = null;

    /**
     * コンテキストメニューヒント
     */
    private LinearLayout _contextMenuHintLayout = null;
    /**
     * Read by onResume: when true, the screen-display sync runs, and the flag is then set back to
     * true. finishFontGuide, finishStoreInduction and the all-download dialog's onPreShow clear
     * it, so only the next resume skips its sync.
     */
    private boolean _shouldSync = true;
    /**
     * Set only when changeFinishedReadingStatus starts a reading-info sync.
     * completeDownloadReadingInfo returns early unless it is set and clears it first, so
     * reading-info completions from other syncs show no error and refresh nothing.
     */
    private boolean _isSyncForUpdateFinishedReadingStatus = false;
    /**
     * Kept so allDownload can see a task that is still RUNNING and refuse to start a second one. A
     * finished task is simply replaced.
     */
    private AcquireAllItemAsyncTask _acquireAllItemTask = null;
    /**
     * Last tab label recorded by checkTabChanged, or written directly by setCurrentTabName. It
     * stays null until the first tab selection, so that selection never counts as a change.
     */
    private String _currentTabName;

    /**
     * Firebase Performance trace for one content download. It is non-null from
     * startContentDownloadTimingTracker until the end tracker stops it, or until a later state
     * sets it back to null.
     */
    private Trace _contentsDownloadTrace;
    /**
     * Set to 0 at every start notification and to the clock time only when a new trace is actually
     * started. The end tracker stops the trace only while this is non-zero.
     */
    private long _startTime = 0;

    /**
     * Set when showStoreInduction actually calls storeInduction. finishStoreInduction reads it
     * once, requests a fragment update, and clears it.
     */
    private boolean _shouldUpdateAfterStoreInduction = false;
    /**
     * Set only by the marker label "keepMyListTAb" in checkTabChanged. The tab listener reads it
     * to put the recorded tab name back to the my-list title, and clears it.
     */
    private boolean _keepMyListTab = false;

    /**
     * タブが切り替わったかどうか判定
     *
     * @param tabName
     * @return true : 新たに表示したタブ, false : ずっと同じタブ
     */
    public boolean checkTabChanged(String tabName) {
        boolean result = false;

        // The marker label neither counts as a change nor replaces _currentTabName; it only raises
        // _keepMyListTab.
        if (tabName.equals("keepMyListTAb")) {
            _keepMyListTab = true;
            return false;
        } else if (_currentTabName != null && !tabName.equals(_currentTabName)) {
            result = true;
        }
        // Every other label is recorded. Example: with _currentTabName null, "A" returns false;
        // then "B" returns true; then "B" again returns false.
        _currentTabName = tabName;
        return result;
    }

    /**
     * 表示中のアイテムを一括ダウンロードする
     */
    private void allDownload() {
        // 表示中のLibraryFragmentを取得する
        LibraryFragment libraryFragment
                = getCurrentFragment();
        // Only the tagged fragment from getCurrentFragment is used, so when no fragment carries
        // that tag the method returns without doing anything.
        ArrayList<LibraryItem> itemList = null;
        if (libraryFragment != null) {
            itemList = libraryFragment.getItemList();
        }
        // With a null or empty list no task is started, and so no confirmation dialog appears.
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        // リストをコピーする
        itemList = new ArrayList<>(itemList);

        // A task whose status is RUNNING blocks a new request. Any other status lets a fresh task
        // replace the old one.
        if (_acquireAllItemTask != null && _acquireAllItemTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING) {
            return;
        }

        // The activity is passed twice, once as context and once as OnAcquireAllItemListener. The
        // task's result therefore comes back to onCompleteAcquireAllItem, which shows the size
        // confirmation.
        _acquireAllItemTask = new AcquireAllItemAsyncTask(this, this);
        // The task gets the clone() result instead of the shared _filterCondition field, which the
        // UI keeps editing while the task runs.
        _acquireAllItemTask.execute(itemList, _filterCondition.clone());
    }

    /**
     * LibraryFragmentの一覧を取得する
     *
     * @param isCurrentActivity true: 再開中のフラグメントのみ, false: すべてのフラグメント
     * @return fragmentList
     */
    public ArrayList<LibraryFragment> getFragments(boolean isCurrentActivity) {
        // Walks the support FragmentManager's list and keeps only LibraryFragment instances,
        // skipping null entries. With true, fragments that are not resumed are dropped too.
        // Callers pass true to redraw what is on screen and false to reach every fragment, for
        // example for flags or item counts.
        ArrayList<LibraryFragment> fragmentList = new ArrayList<>();
        List<Fragment> frgmntList = getSupportFragmentManager().getFragments();
        // The null check keeps the method returning an empty list instead of throwing when the
        // manager reports no list.
        if (frgmntList != null) {
            for (Fragment temp : frgmntList) {
                if (!isCurrentActivity) {
                    if (temp != null && temp instanceof LibraryFragment) {
                        fragmentList.add(((LibraryFragment) temp));
                    }
                } else {
                    if (temp != null && temp.isResumed()
                            && temp instanceof LibraryFragment) {
                        fragmentList.add(((LibraryFragment) temp));
                    }
                }
            }
        }
        return fragmentList;
    }

    // 入力したフィルタリング条件を取得する
    public FilterCondition getCurrentFilterCondition() {
        return _filterCondition;
    }

    public void setCurrentFilterCondition(FilterCondition filterCondition) {
        _filterCondition = filterCondition;
    }

    /**
     * ナビゲーションドロワーを取得する
     *
     * @return ナビゲーションドロワー制御クラス
     */
    public NavigationDrawerView getNavigationDrawerView() {
        return _navigationDrawerView;
    }

    /**
     * ライブラリトップ画面の初期化
     */
    private void initialize() {
        // 初期フィルター条件を取得
        _filterCondition = getInitialFilterCondition();
        // ツールバー初期化
        initializeToolbar();
        // 表示対象メニュー初期化
        initializeShelfTypeMenu();
        // Navi drawer初期化
        _navigationDrawerView = new NavigationDrawerView(this);
        // The drawer is built after the shelf-type menu. By then _filterCondition has been filled,
        // either from the subclass or from the app's saved condition.
        _navigationDrawerView.initializeNavigationDrawer(R.id.h_library_drawer_layout);
        
        // LIBRARY selects drawer key 1 with an empty key string. MYLIST selects key 2 with the
        // condition's my-list key. Any other shelf type leaves the drawer selection untouched.
        ShelfType shelfType = _filterCondition.getShelfType();
        if (shelfType == ShelfType.LIBRARY) {
            _navigationDrawerView.setSelectedItemKey(1, "");
        } else if (shelfType == ShelfType.MYLIST){
            _navigationDrawerView.setSelectedItemKey(2, _filterCondition.getMylistKey());
        }

        // 下部メニュー初期化
        initializeBottomMenuLayout();

        // ショートカットヒント初期化
        initializeContextMenuHint();
    }

    /**
     * 下部メニュー初期化
     */
    private void initializeBottomMenuLayout() {
        // The radio group and the sort button are looked up by id, so setContentView must already
        // have run, which onCreate does before initialize().
        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.h_bottom_layout_radio_group);
        // Maps the checked radio id to a filter type: the only-download button gives 2, and any
        // other button gives 1. Then the toolbar, the shelf menu and the visible lists are
        // refreshed through updateFilterDisplay.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                //設定したラジオボタンをOnにする
                final RadioButton radio = (RadioButton) findViewById(checkId);

                // Looks up the button by the id the group reports and marks it checked before the
                // filter type is written.
                radio.setChecked(true);

                //選択したラジオボタンのIDに応じてフィルター種別を設定する
                if (checkId == R.id.h_bottom_layout_button_only_dl) {
                    getCurrentFilterCondition().setFilterType(2);
                } else {
                    getCurrentFilterCondition().setFilterType(1);
                }

                // フィルター条件表示更新
                refreshFilterDisplay(LibraryActivity.this);
            }
        });

        // 並び替えボタン
        Button sortButton = (Button) this.findViewById(R.id.h_bottom_layout_sort_button);
        // The sort dialog opened here always edits the shared condition's sort type.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSortMenu(LibraryActivity.this);
            }
        });
    }

    /**
     * ショートカットヒント初期化
     */
    private void initializeContextMenuHint() {
        // The hint layout is kept in a field because setContextMenuHintVisibility toggles it from
        // many places: resume, tab selection, display switch and summary completion.
        _contextMenuHintLayout = (LinearLayout) getAQuery().id(R.id.h_library_context_menu_hint_layout)
                .getView();

        View closeButton = getAQuery().id(R.id.h_library_context_menu_hint_close)
                .getView();
        // The close choice is stored on the application object, not on this activity.
        // setContextMenuHintVisibility then keeps the hint hidden on every later check.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 閉じたことを保持
                getApp().setClosedContextMenuHint(true);

                getContextMenuHintLayout(LibraryActivity.this).setVisibility(View.GONE);
            }
        });
    }

    /**
     * 表示対象メニューの初期化
     */
    private void initializeShelfTypeMenu() {
        // _libraryController must already exist here, because resetShelfTypeMenu is called on it
        // below; onCreate creates the controller before initialize().
        _shelfTypeMenuView = new ShelfTypeMenuView(this);
        // Null only when getInitialFilterCondition returned null. In that case the condition saved
        // on the application object by onPause or onSaveInstanceState is used.
        if (_filterCondition == null) {
            _filterCondition = getApp().getLibraryFilterCondition();
        }
       
        _libraryController.resetShelfTypeMenu(this, _shelfTypeMenuView, _filterCondition);

        // 表示対象変更イベントを設定
        _shelfTypeMenuView.setOnClickListener(new ShelfTypeMenuView.OnClickMenuListener() {

            //ダウンロード状況の表示を変更する
            @Override
            public void onFilterClick(int filterType) {
                // A tap on the current filter type does nothing. A different type is written into
                // the shared condition, and the display is refreshed.
                if (getFilterCondition(LibraryActivity.this).getFilterType() != filterType) {
                    getFilterCondition(LibraryActivity.this).setFilterType(filterType);

                    // フィルター条件表示更新
                    refreshFilterDisplay(LibraryActivity.this);
                }
            }

            // 本棚に表示するコンテンツを変更
            @Override
            public void onShelfTypeClick(ShelfType shelfType) {
                // 選択された表示条件と比較して変更されたときのみ実行
                if (getFilterCondition(LibraryActivity.this).getShelfType() != shelfType) {
                    // A shelf-type change is handed to LibraryController's static handler, and
                    // only when the tapped type differs from the current one.
                    LibraryController.onChangeLibraryArrangement(LibraryActivity.this, shelfType);
                }
            }
        });
    }

    /**
     * The static methods from here to getNavigationDrawer each only forward to a private method or
     * field of the activity passed in. They let the anonymous listeners and other callers reach
     * those members.
     */
    public static void refreshFilterDisplay(LibraryActivity activity) {
        activity.updateFilterDisplay();
    }

    public static void refreshToolbarMenuForTab(LibraryActivity activity, String tabName) {
        activity.updateToolbarMenuForTab(tabName);
    }

    public static void refreshBottomMenuForTab(LibraryActivity activity, String tabName) {
        activity.updateBottomMenuLayoutForTab(tabName);
    }

    /**
     * This runs on the caller's thread. syncAllLibrary calls it from a new worker thread, so
     * prepareSync runs off the UI thread, and only the forced sync is posted to the handler.
     */
    public static void syncAllLibraryViaHandler(LibraryActivity activity, Handler handler, int[] notifiTypes) {
        activity.postSyncAllLibrary(handler, notifiTypes);
    }

    public static void forceSyncLibrary(LibraryActivity activity, int[] notifyTypes){
        activity.runForceSync(notifyTypes);
    }

    public static void refreshContextMenuHint(LibraryActivity activity) {
        activity.setContextMenuHintVisibility();
    }

    public static LinearLayout getContextMenuHintLayout(LibraryActivity activity) {
        return activity._contextMenuHintLayout;
    }

    public static void openSortMenu(LibraryActivity activity) {
        activity.showSortMenu();
    }

    public static void openMultipleContentsEdit(LibraryActivity activity) {
        activity.editMultipleContents();
    }

    public static void openMyListEdit(LibraryActivity activity) {
        activity.editMyList();
    }

    public static void trackSortTypeChange(LibraryActivity activity, int sortType) {
        activity.sendEventTrackerChangeSortType(sortType);
    }

    public static void runManualSync(LibraryActivity activity) {
        activity.syncLibraryAtManual();
    }

    public static void startAllDownload(LibraryActivity activity) {
        activity.allDownload();
    }

    /**
     * Writes the name directly, without the change detection in checkTabChanged. The tab listener
     * uses it to put the my-list title back.
     */
    public static void setCurrentTabName(LibraryActivity activity, String tabName) {
        activity._currentTabName = tabName;
    }

    public static FilterCondition getFilterCondition(LibraryActivity activity) {
        return activity._filterCondition;
    }

    public static String getCurrentTabName(LibraryActivity activity) {
        return activity._currentTabName;
    }

    public static void clearKeepMyListTab(LibraryActivity activity) {
        activity._keepMyListTab = false;
    }

    public static boolean isKeepMyListTab(LibraryActivity activity) {
        return activity._keepMyListTab;
    }

    public static NavigationDrawerView getNavigationDrawer(LibraryActivity activity) {
        return activity._navigationDrawerView;
    }

    /**
     * ツールバーのメニューを初期化する
     */
    public void initializeToolbar() {
        // The toolbar is found by id and registered through setToolbar. updateToolbarMenu and
        // updateToolbarMenuForTab later read it back through getToolbar.
        Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_library_toolbar).getView();
        setToolbar(toolbar);

        // The menu is inflated before the listener is attached. Every later findItem call depends
        // on these ids being present.
        toolbar.inflateMenu(R.menu.h_action_menu_library);
        toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);
    }

    /**
     * ツールバーが押されたときの処理
     */
    private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The drawer is asked first about any item; when it returns true, no toolbar item
            // below is checked.
            if(getNavigationDrawer(LibraryActivity.this).actionbarItemSelected(item))
            {
            	return true;
            }else if (item.getItemId() == R.id.h_action_menu_library_search) {
                showSearch();
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_library_view) {
                // 表示切替
                ViewMode nextViewMode;
                // This is a two-way toggle: LINE goes to THUMBNAIL, and any other mode goes to
                // LINE.
                if (getApp().getDisplayMode() == ViewMode.LINE) {
                    nextViewMode = ViewMode.THUMBNAIL;
                } else {
                    nextViewMode = ViewMode.LINE;
                }

                switchDisplay(nextViewMode);
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_library_delete) {
                editLibrary(getFilterCondition(LibraryActivity.this));
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_multiple_contents_edit) {
                openMultipleContentsEdit(LibraryActivity.this);
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_library_edit) {
                openMyListEdit(LibraryActivity.this);
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_library_all_download) {
                startAllDownload(LibraryActivity.this);
                return true;
            } else if (item.getItemId() == R.id.h_action_menu_library_sync) {
                runManualSync(LibraryActivity.this);
                return true;
            }

            // Ids not matched above return false, so the click is not treated as handled.
            return false;
        }
    };

    /**
     * タブ表示の初期化
     */
    public void initializeTabContent() {
        //フラグメント非表示
        getAQuery().id(R.id.h_library_fragment_container).getView().setVisibility(View.GONE);

        //タブ表示
        getAQuery().id(R.id.h_library_view_pager).getView().setVisibility(View.VISIBLE);

        // マイ本棚タブ表示中の場合
        if (getCurrentTab() == 1) {
            // Before the adapter is created, the condition is set to MYLIST when the pager already
            // shows index 1. That keeps the later tab selection on the my-list tab.
            _filterCondition.setLibraryTab(ListType.MYLIST);
        }

        // 既存のFragmentを一度削除する
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Every fragment the manager holds is removed in one transaction, so the new adapter
        // starts with no leftover pages. commitAllowingStateLoss lets this run even after the
        // state has been saved.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment temp : fragmentList) {
                if (temp != null) {
                    transaction.remove(temp);
                }
            }
        }
        transaction.commitAllowingStateLoss();

        // Fragmentを用意　タブ表示
        ViewPager viewPager = (ViewPager) getAQuery().id(R.id.h_library_view_pager).getView();
        // The adapter receives the same _filterCondition reference the activity keeps editing.
        // updateMyListSummaryFragmentTab passes it in again before each refresh.
        viewPager.setAdapter(new LibraryPagerAdapter(getSupportFragmentManager(), _filterCondition, this));

        TabLayout tabLayout = (TabLayout) getAQuery().id(R.id.h_library_tab_layout).getView();
        // setupWithViewPager creates one tab per adapter page. The listener added below is what
        // reacts to selections.
        tabLayout.setupWithViewPager(viewPager);
        TabLayout.ViewPagerOnTabSelectedListener
                onTabListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            //タブが選択されたときの処理
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selections are only handled while the shelf type is LIBRARY. Under MYLIST, tab
                // changes do not touch the menus, the hint or the tab-name tracking.
                if (getFilterCondition(LibraryActivity.this).getShelfType() == ShelfType.LIBRARY) {

                    CharSequence tabName = tab.getText();
                    // A tab without a label cannot be matched against the title strings, so it is
                    // ignored.
                    if (tabName == null) {
                        return;
                    }
                    String tabString = tabName.toString();

                    // タブによって制御メニューを変える
                    refreshToolbarMenuForTab(LibraryActivity.this, tabString);

                    // タブによって並び替えボタンを変える
                    refreshBottomMenuForTab(LibraryActivity.this, tabString);

                    // タブによってショートカットヒントを変える
                    refreshContextMenuHint(LibraryActivity.this);

                    // Menus and the hint are updated on every selection, even when the same tab is
                    // selected again. The tab-name bookkeeping below runs only on a real change;
                    // otherwise a pending keep flag is dropped.
                    if (!checkTabChanged(tabString)) {
                        clearKeepMyListTab(LibraryActivity.this);
                        return;
                    }

                    // With the keep flag set, a change that lands on the library title puts the
                    // recorded name back to the my-list title and clears nothing. A change that
                    // lands on the my-list title clears the flag. Both cases skip the analytics
                    // event.
                    if (isKeepMyListTab(LibraryActivity.this) && getCurrentTabName(LibraryActivity.this).equals(getString(R.string.h_library_tab_title_library))) {
                        setCurrentTabName(LibraryActivity.this, getString(R.string.h_library_tab_title_my_list));
                        return;
                    } else if (isKeepMyListTab(LibraryActivity.this) && getCurrentTabName(LibraryActivity.this).equals(getString(R.string.h_library_tab_title_my_list))) {
                        clearKeepMyListTab(LibraryActivity.this);
                        return;
                    }

                    // The my-list summary event is sent only for a genuine change to the my-list
                    // tab that is not covered by the keep flag.
                    if (tabString.equals(getString(R.string.h_library_tab_title_my_list))) {
                        sendEventTracker(
                                getString(R.string.h_event_content_type_mylist_summary), null);
                    }
                }
            }
        };
        tabLayout.addOnTabSelectedListener(onTabListener);

        // The tab is chosen from the condition: LIBRARY selects index 0, and anything else selects
        // index 1. getTabAt assumes the adapter produced at least two tabs.
        if (getCurrentFilterCondition().getLibraryTab() == ListType.LIBRARY) {
            tabLayout.getTabAt(0).select();
        } else {
            tabLayout.getTabAt(1).select();
        }
    }

    /**
     * タブの位置を取得する
     *
     * @return 選択されたタブの位置
     */
    public int getCurrentTab() {
        // Returns the pager index, which other methods read as 0 for the library tab and 1 for the
        // my-list tab. It still answers while the pager is hidden in single-fragment mode.
        ViewPager viewPager = (ViewPager) getAQuery().id(R.id.h_library_view_pager).getView();
        return viewPager.getCurrentItem();
    }

    /**
     * Labels for the sort dialog. Their order has to match FilterCondition's mapping between list
     * index and sort type.
     */
    public abstract String[] getSortItem();

    
    
    /**
     * フラグメントの初期化
     */
    public void initializeFragment() {
        // This is the counterpart of initializeTabContent: the fragment container is shown and the
        // pager is hidden.
        getAQuery().id(R.id.h_library_fragment_container).getView().setVisibility(View.VISIBLE);
        getAQuery().id(R.id.h_library_view_pager).getView().setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment temp : fragmentList) {
                if (temp != null) {
                    transaction.remove(temp);
                }
            }
        }

        // The one fragment is added under LIBRARY_FRAGMENT_TAG, which is the tag
        // getCurrentFragment looks up. It is built from the shared condition.
        transaction.add(R.id.h_library_fragment_container, LibraryFragment.newInstance(_filterCondition), LibraryFragment.LIBRARY_FRAGMENT_TAG);
        transaction.commitAllowingStateLoss();
        // Running the pending transactions makes the fragment findable as soon as this method
        // returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * コンテンツリスト更新
     *
     * @param displayMode
     */
    public void switchDisplay(ViewMode displayMode) {
        // Only resumed fragments redraw now. The new mode is saved on the application object next,
        // and setContextMenuHintVisibility reads it back from there.
        ArrayList<LibraryFragment> fragmentList = getFragments(true);
        for (LibraryFragment displayFragment : fragmentList) {
            displayFragment.showCurrentItemList(displayMode);
        }

        getApp().setDisplayMode(displayMode);

        // action barのアイコンを変更
        updateToolbarMenu();

        // ショートカットヒントの表示状態更新
        setContextMenuHintVisibility();
    }

    public void setShouldSync(boolean shouldSync) {
        _shouldSync = shouldSync;
    }

    public boolean shouldSync() {
        return _shouldSync;
    }

    /**
     * Reaches every LibraryFragment, resumed or not. clearPosition is passed through unchanged to
     * each fragment.
     */
    public void setShouldUpdate(boolean shouldUpdate, boolean clearPosition) {
        ArrayList<LibraryFragment> fragmentList = getFragments(false);
        for (LibraryFragment fragment : fragmentList) {
            fragment.setShouldUpdate(shouldUpdate, clearPosition);
        }
    }

    /**
     * MyListサマリーフラグメントの更新
     */
    public void updateMyListSummaryFragmentTab() {
        // The adapter is null when the pager never received one, as in single-fragment mode, and
        // then nothing happens. Otherwise the adapter gets the current condition before the
        // my-list page refreshes.
        ViewPager viewPager = (ViewPager) getAQuery().id(R.id.h_library_view_pager).getView();
        LibraryPagerAdapter adapter = (LibraryPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            adapter.setCurrentFilterCondition(getCurrentFilterCondition());
            adapter.refreshMyListSummaryFragment();
        }
    }

    /**
     * ツールバー更新
     */
    @Override
    public void updateToolbarMenu() {
        Toolbar toolbar = getToolbar();
        Menu menu = toolbar.getMenu();

        // 表示切替アイコン
        MenuItem viewItem = menu.findItem(R.id.h_action_menu_library_view);
        updateDisplaySwitchingIcon(viewItem);

        //一括ダウンロード
        MenuItem allDienloadItem = menu.findItem(R.id.h_action_menu_library_all_download);
        // Whether the all-download item is shown depends only on isVisibleAllDownloadMenu for the
        // current condition.
        if (isVisibleAllDownloadMenu(_filterCondition)) {
            allDienloadItem.setVisible(true);
        } else {
            allDienloadItem.setVisible(false);
        }

        // 表示種別に応じて編集ボタンを切り替え
        ShelfType shelfType = _filterCondition.getShelfType();
        MenuItem multipleContentEditItem = menu.findItem(R.id.h_action_menu_multiple_contents_edit);
        MenuItem mylistEditItem = menu.findItem(R.id.h_action_menu_library_edit);
        MenuItem deleteItem = menu.findItem(R.id.h_action_menu_library_delete);
        // LIBRARY on tab 0 shows multi-edit and delete, with multi-edit also depending on the
        // login state. LIBRARY on tab 1 shows my-list edit and delete, then returns. MYLIST shows
        // only my-list edit and forces the view switch visible. Any other shelf type leaves these
        // three items as they were.
        if (shelfType == ShelfType.LIBRARY && getCurrentTab() == 0) {
            multipleContentEditItem.setVisible(true);
            mylistEditItem.setVisible(false);
            deleteItem.setVisible(true);
            setEnabledMenuItemByLoginState(multipleContentEditItem);
        } else if (shelfType == ShelfType.LIBRARY && getCurrentTab() == 1) {
            multipleContentEditItem.setVisible(false);
            mylistEditItem.setVisible(true);
            deleteItem.setVisible(true);
            return;
        } else if (shelfType == ShelfType.MYLIST){
            multipleContentEditItem.setVisible(false);
            deleteItem.setVisible(false);
            mylistEditItem.setVisible(true);

            menu.findItem(R.id.h_action_menu_library_view).setVisible(true);
        }
    }

    private void updateToolbarMenuForTab(String tabName) {
        Toolbar toolbar = getToolbar();
        Menu     menu   = toolbar.getMenu();

        MenuItem    displaySwitchItem    = menu.findItem(R.id.h_action_menu_library_view);
        MenuItem    multiContentsBtnItem = menu.findItem(R.id.h_action_menu_multiple_contents_edit);
        MenuItem    mylistBtnItem        = menu.findItem(R.id.h_action_menu_library_edit);
        MenuItem    deleteBtnItem        = menu.findItem(R.id.h_action_menu_library_delete);

        // Any label other than the library title is treated as the my-list tab. There the view
        // switch and multi-edit are hidden, and delete stays visible but is disabled and drawn in
        // gray.
        if (tabName.equals(getString(R.string.h_library_tab_title_library))) {
            displaySwitchItem.setVisible(true);
            multiContentsBtnItem.setVisible(true);
            mylistBtnItem.setVisible(false);
            setEnabledMenuItemByLoginState(multiContentsBtnItem);
            deleteBtnItem.setEnabled(true);
            // The title is rebuilt from its plain string and recolored over its full length, so a
            // color set earlier is replaced rather than layered.
            SpannableString deleteSpanString = new SpannableString(deleteBtnItem.getTitle().toString());
            deleteSpanString.setSpan(
                    new ForegroundColorSpan(Color.BLACK),
                    0, deleteSpanString.length(), 0);
            deleteBtnItem.setTitle(deleteSpanString);

        } else {
            displaySwitchItem.setVisible(false);
            multiContentsBtnItem.setVisible(false);
            mylistBtnItem.setVisible(true);
            deleteBtnItem.setEnabled(false);

            SpannableString deleteSpanString = new SpannableString(deleteBtnItem.getTitle().toString());

            deleteSpanString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.h_opal_gray)),
                    0, deleteSpanString.length(), 0);
            deleteBtnItem.setTitle(deleteSpanString);

        }
    }

    private void setEnabledMenuItemByLoginState(MenuItem item) {
        AppSettings appSettings = AppSettings.getInstance(this);
        // When memberStatus is 1, the item is disabled and its title drawn gray. For any other
        // value it is enabled and drawn black.
        if (appSettings.memberStatus == 1) {
            item.setEnabled(false);
            SpannableString spanString;
            spanString = new SpannableString(item.getTitle().toString());

            spanString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.h_opal_gray)),
                    0, spanString.length(), 0);
            item.setTitle(spanString);

        } else {
            item.setEnabled(true);
            SpannableString spanString;
            spanString = new SpannableString(item.getTitle().toString());
            spanString.setSpan(
                    new ForegroundColorSpan(Color.BLACK),
                    0, spanString.length(), 0);
            item.setTitle(spanString);
        }
    }

    private void updateBottomMenuLayoutForTab(String tabName) {
        Button sortBtn = (Button) findViewById(R.id.h_bottom_layout_sort_button);

        // The sort button is shown only on the library tab. onResume shows it again for MYLIST
        // shelves.
        if (tabName.equals(getString(R.string.h_library_tab_title_library))) {
            sortBtn.setVisibility(View.VISIBLE);
        } else {
            sortBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 書棚更新時のUI更新
     */
    private void updateFilterDisplay() {
        // Runs after the filter type or shelf changes. The toolbar and shelf menu come first, then
        // each resumed list is reset to the top and reloaded, then the my-list page is updated.
        updateToolbarMenu();

        // 表示対象メニューを更新
        _libraryController.resetShelfTypeMenu(this, _shelfTypeMenuView, _filterCondition);

        // リスト更新
        ArrayList<LibraryFragment> fragmentList = getFragments(true);
        for (LibraryFragment displayFragment : fragmentList) {
            displayFragment.clearCurrentTopPosition();

            displayFragment.updateSummary();
        }

        // MyListフラグメント更新
        updateMyListSummaryFragmentTab();

        // onChangedToolbarSpinner is empty here, so this line only matters for subclasses that
        // override it.
        onChangedToolbarSpinner(_filterCondition.getFilterType());
    }

    /**
     * ソートメニューを表示します。
     */
    private void showSortMenu() {
        String[] sortItemArray = getSortItem();
        final int beforeSortType = getCurrentFilterCondition().getSortType();
        // The current sort type is turned into the index to pre-select in the dialog. The
        // conversion back happens in onClick through getSortType.
        int selectedSortItem = FilterCondition.getSortItemIndex(beforeSortType);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogRadioButtonTheme);
        builder.setTitle(getString(R.string.h_sort_title));
        builder.setSingleChoiceItems(
                sortItemArray, selectedSortItem, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: tapping the label at index which gives
                        // FilterCondition.getSortType(which). An event is sent only when that
                        // differs from the type the dialog opened with, but the condition and the
                        // lists are refreshed either way.
                        int sortType = FilterCondition.getSortType(which);
                        if (beforeSortType != sortType) {
                            trackSortTypeChange(LibraryActivity.this, sortType);
                        }

                        getCurrentFilterCondition().setSortType(sortType);

                        // ツールバーメニュー更新
                        updateToolbarMenu();

                        // 更新
                        ArrayList<LibraryFragment> fragmentList = getFragments(true);
                        for (LibraryFragment displayFragment : fragmentList) {
                            displayFragment.clearCurrentTopPosition();
                            // A pending summary load is cancelled before the new one starts, so a
                            // load still running under the old sort order does not finish after
                            // it.
                            displayFragment.cancelUpdateSummary();
                            displayFragment.updateSummary();
                        }

                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // With cancel on outside touch, dismissing the dialog leaves the sort type unchanged.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    // 並び替え種別変更のイベント送信
    private void sendEventTrackerChangeSortType(int sortType) {
        String item_id = "";
        // Sort types 1 to 4 each pick an event item id. Any other value sends the event with the
        // empty item id. Example: 3 sends the title sort id.
        switch (sortType) {
            case 1:
                item_id = getString(R.string.h_event_item_id_sort_type_latest);
                break;
            case 2:
                item_id = getString(R.string.h_event_item_id_sort_type_purchase);
                break;
            case 3:
                item_id = getString(R.string.h_event_item_id_sort_type_title);
                break;
            case 4:
                item_id = getString(R.string.h_event_item_id_sort_type_author);
                break;
        }

        sendEventTracker(getString(R.string.h_event_content_type_change_sort_type), item_id);
    }

    /**
     * 検索画面へ遷移します。
     */
    public void showSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        // The search screen receives the shared condition. REORDER_TO_FRONT brings an existing
        // search activity forward instead of stacking another one.
        intent.putExtra("EXTRA_FILTER_CONDITION", _filterCondition);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

        // 現在動作している通信を中断
        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * コンテンツリストクリック時の処理
     */
    @Override
    public abstract void onItemSelected(LibraryItem libraryItem);

    /**
     * Called first in initialize(). Returning null makes initializeShelfTypeMenu fall back to the
     * condition saved on the application object.
     */
    public abstract FilterCondition getInitialFilterCondition();

    @Override
    public abstract void onFlickView();

    /**
     * 対象のBookがブラウズ上限エラーにより強制削除される
     * @param bookItem　削除するBook
     */
    @Override
    public void browseLimitOverError(BookItem bookItem, int requestType) {
        // Handled only when a fragment carries LIBRARY_FRAGMENT_TAG. Otherwise the error is
        // dropped.
        LibraryFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.deleteBrowseLimitOverContentWithConfirm(bookItem, requestType);
        }
    }

    /**
     * 表示中のリストFragmentを取得します。
     * @return
     */
    public LibraryFragment getCurrentFragment() {
        // Returns null when no fragment in the manager carries LIBRARY_FRAGMENT_TAG. Several
        // callers here check for that.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(
                LibraryFragment.LIBRARY_FRAGMENT_TAG);
        return (LibraryFragment) fragment;
    }

    /**
     * Empty hook, called at the end of updateFilterDisplay with the current filter type.
     */
    public void onChangedToolbarSpinner(int selectedItem) {
    }

    /**
     * コンテンツ再ダウンロード
     *
     */
    @Override
    public void reDownload() {
        Intent intent = getIntent();
        // The book comes from this activity's own launch intent under EXTRA_READ_BOOK, and it is
        // removed from the library before the download starts again.
        BookItem book = (BookItem)intent.getSerializableExtra("EXTRA_READ_BOOK");
        
        book.removeFromLibrary(this, null);

        // 再ダウンロード
        LibraryFragment fragment = getCurrentFragment();
        LibraryItem item = null;
        if (fragment != null) {
            item = fragment.getItem(book.getContentId());
        }

        // A book still listed in the current fragment is downloaded through its list item.
        // Otherwise only the content id and purchase type are sent to contentInfoDownload with the
        // fixed arguments 8 and 0.
        if (item != null) {
            downloadContent(item, AppSettings.getInstance(this));
            // リストに表示されていないとき
        } else {
            contentInfoDownload(book.getContentId(), book.getPurchaseType()
                    , 8
                    , 0);
        }
    }

    @Override
    public void onClickStore(View view) {
        // Launching from a destroyed or finishing activity is skipped. The same guard is repeated
        // before each launcher call below.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The launch goes through a result launcher instead of startActivity. onLauncherResult
        // receives the returned type.
        storeActivityResultLauncher.launch(intent);
    }

    @Override
    public void onClickRegister(View view) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_IS_SHOW_EPUB_IMPORT", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        registerActivityResultLauncher.launch(intent);
    }

    @Override
    public void showLibrarySummary() {
        super.showLibrarySummary();
    }

    private void showAddToMyListSummary(LibraryItem item) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, MyListAddActivity.class);

        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_BOOK", item.getBook());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The current download task is stopped only after a launch; the early return above skips
        // the stop.
        myListAddActivityResultLauncher.launch(intent);

        // 現在動作している通信を中断
        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * コンテンツ詳細画面を表示する
     */
    private void showDetailContent(LibraryItem item) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, DetailContentActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_BOOK", item.getBook());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        detailContentActivityResultLauncher.launch(intent);

        // 現在動作している通信を中断
        DownloadServiceFacade.stopCurrentTask();
    }

    private void editMultipleContents() {
        Intent intent = new Intent(this, MultipleContentsEditActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_FILTER_CONDITION", _filterCondition);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Unlike the launcher-based screens, this uses plain startActivity, so no launcher result
        // comes back for it.
        startActivity(intent);

        // 現在動作している通信を中断
        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * MyListの編集画面を開く
     */
    private void editMyList() {
        // LIBRARY opens the my-list summary, and MYLIST opens the edit screen with the condition.
        // For any other shelf type nothing opens, but the download task is still stopped. The
        // finishing guard returns before the stop.
        ShelfType shelfType = _filterCondition.getShelfType();
        if (shelfType == ShelfType.LIBRARY) {

            // マイ本棚サマリー画面へ遷移
            if (isDestroyed() || isFinishing()) {
                return;
            }
            Intent intent = new Intent(this, MyListSummaryActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            myListSummaryActivityResultLauncher.launch(intent);

        } else if (shelfType == ShelfType.MYLIST) {

            // マイ本棚編集画面へ遷移
            if (isDestroyed() || isFinishing()) {
                return;
            }
            Intent intent = new Intent(this, MyListEditActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
            intent.putExtra("EXTRA_FILTER_CONDITION", _filterCondition);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            myListEditActivityResultLauncher.launch(intent);
        }

        // 現在動作している通信を中断
        DownloadServiceFacade.stopCurrentTask();
    }

    private void finishDetailContent(Intent data) {
        // The default is no reload. Only the cases below turn the update back on.
        setShouldUpdate(false, false);

        BookItem blankBook = null;
        if (data != null) {
            blankBook = (BookItem)data.getSerializableExtra("EXTRA_BOOK");
        }
        // A missing result intent or book ends here, with updates left off.
        if (blankBook == null) {
            return;
        }

        LibraryFragment fragment = getCurrentFragment();
        LibraryItem item = null;
        if (fragment != null) {
            item = fragment.getItem(blankBook.getContentId());
        }
        if (item != null) {
            // When the listed book's title and the returned title do not match under
            // equalsIgnoreCaseNonBlank, the item's status is refreshed and the resumed lists
            // redraw in place, without a full reload.
            if (!StringUtils.equalsIgnoreCaseNonBlank(item.getBook().book.content.bookTitle,
                    blankBook.book.content.bookTitle)) {
                item.getBook().refreshStatus(this.getApplicationContext());
                ArrayList<LibraryFragment> fragmentList = getFragments(true);
                for (LibraryFragment displayFragment : fragmentList) {
                    displayFragment.updateListItem();
                }
            }
        } else {
            // A book that is not in the current fragment's list triggers a full update of every
            // fragment, keeping the scroll position.
            setShouldUpdate(true, false);
        }
    }

    private void finishFontGuide() {
        setShouldUpdate(false, false);
        // Both update and the next resume's sync are suppressed after this screen.
        setShouldSync(false);
    }

    private void finishStoreInduction() {
        if (_shouldUpdateAfterStoreInduction) {
            setShouldUpdate(true, false);
            _shouldUpdateAfterStoreInduction = false;
        } else {
            setShouldUpdate(false, false);
        }
        setShouldSync(false);
    }

    private void finishViewer() {
        // 並び替えで最近読んだ順にしている場合のみスクロールする
        if (getCurrentFilterCondition().getSortType() == 1) {
            // Sort type 1 also clears the saved position so the list starts at the top. Every
            // other sort type keeps the position.
            setShouldUpdate(true, true);
        } else {
            setShouldUpdate(true, false);
        }
    }

    private void finishAddMyList() {
        setShouldUpdate(true, false);
    }

    /**
     * 指定された書籍の読了状況を変更します。
     *
     * @param bookItem 変更する書籍
     */
    private void changeFinishedReadingStatus(BookItem bookItem) {
        // 読了状況を変更
        updateFinishedReadingStatus(bookItem);

        // 表示中の書棚を更新
        ArrayList<LibraryFragment> fragments = getFragments(true);
        for (LibraryFragment fragment : fragments) {
            fragment.cancelUpdateSummary();
            fragment.updateSummary();
        }

        // 同期
        if (autoSyncReadingInfo(bookItem, false)) {
            _isSyncForUpdateFinishedReadingStatus = true;
        }
    }

    private void updateFinishedReadingStatus(BookItem bookItem) {
        // This toggles the status: a READ book is saved with 0 and the format's first page
        // position, and any other status is saved with 1 and an empty string.
        if (bookItem.getReadStatus() == ReadStatus.READ) {
            bookItem.saveNote(this, 0, FormatHelper.getFirstPagePosition(bookItem.getFormat()));
        } else {
            bookItem.saveNote(this, 1, "");
        }
    }

    /**
     * 指定されたライブラリ アイテムの状況を変更します。
     *
     * @param libraryItem
     * @param result
     */
    private void changeLibraryDownloadState(LibraryItem libraryItem, BaseDownloadTask.DownloadProgress result) {
        String contentId = result.summary;
        DownloadState state = result.item;

        // ダウンロード状態に応じた処理
        switch (state.ordinal()) {
            case 2:
                startContentDownloadTimingTracker(libraryItem);
                break;
            case 3:
                endContentDownloadTimingTracker();
                break;
            case 4:
                getDownloadingItemMap().remove(contentId);
                break;
            case 5:
                if (_contentsDownloadTrace != null) {
                    _contentsDownloadTrace = null;
                }
                getDownloadingItemMap().remove(contentId);
                break;
            case 6:
                if (_contentsDownloadTrace != null) {
                    _contentsDownloadTrace = null;
                }
                getDownloadingItemMap().remove(contentId);

                String message = getContentDownloadFailMessage(result.retries, contentId, null);
                // The same message text is shown as an alert when checkAlertMessage accepts it,
                // and as a long toast otherwise.
                if (checkAlertMessage(message)) {
                    showAlertMessage(message);
                } else {
                    SafeToast.show(this, Toast.LENGTH_LONG, message);
                }
                break;
        }

        // 表示中の各書棚に最新の状態を表示します。
        ArrayList<LibraryFragment> fragments = getFragments(true);
        // Every resumed fragment gets the new state after the branch, whatever the ordinal was.
        for (LibraryFragment fragment : fragments) {
            fragment.changeLibraryDownloadState(contentId, state);
        }
    }

    /**
     * コンテンツダウンロード処理の開始を記録します。
     *
     * @param libraryItem
     */
    private void startContentDownloadTimingTracker(LibraryItem libraryItem) {
        _startTime = 0;
        // Only books with volume number 0 are timed, and only when no trace is open. Because
        // _startTime was cleared first, a start that opens no trace leaves it at 0, and the
        // matching end will not stop anything.
        if (libraryItem.getBook().getVolumeNumber() == 0) {
            // 2つめ以降のダウンロード開始を計測させない処理
            if (_contentsDownloadTrace == null) {
                _startTime = System.currentTimeMillis();
                FirebasePerformance traceFactory = FirebasePerformance.getInstance();
                _contentsDownloadTrace =
                        traceFactory.newTrace(
                                getString(R.string.h_content_download_custom_trace_name));
                _contentsDownloadTrace.start();
                // ファイルサイズとフォーマットを記録
                _contentsDownloadTrace.incrementMetric(
                        getString(R.string.h_content_download_file_size),
                        libraryItem.getBook().getFileSize());
                // The file size is recorded as a metric and the format as an attribute on the same
                // trace before any end state arrives.
                _contentsDownloadTrace.putAttribute(
                        getString(R.string.h_content_download_format),
                        libraryItem.getBook().getFormat());
            }
        }
    }

    /**
     * コンテンツダウンロード処理の終了を記録します。
     */
    private void endContentDownloadTimingTracker() {
        // a finished, cancelled or failed download dropped its trace while _startTime stays set: a next download
        // whose start state was not reported (its states follow each other fast) has no trace to stop
        if (_startTime != 0 && _contentsDownloadTrace != null) {
            _contentsDownloadTrace.stop();
            _contentsDownloadTrace = null;
        }
    }

    /**
     * コンテンツリストのダウンロードを完了
     *
     * @param result ダウンロード結果
     */
    private void completeDownloadContentList(unnamed.BaseDownloadTask.TaskState result) {
        // Nothing happens when the task's progress is 0 or less. Under MYLIST only the first
        // non-null resumed fragment is reloaded before returning. Otherwise each fragment reloads,
        // and the my-list page is refreshed once per fragment.
        if (result.progress > 0) {
            ArrayList<LibraryFragment> fragments = getFragments(true);
            for (LibraryFragment fragment : fragments) {
                if (fragment == null) {
                    continue;
                }
                if (_filterCondition.getShelfType() == ShelfType.MYLIST) {
                    fragment.cancelUpdateSummary();
                    fragment.updateSummary();
                    return;
                } else {
                    fragment.cancelUpdateSummary();
                    fragment.updateSummary();
                    // MyListフラグメント更新
                    updateMyListSummaryFragmentTab();
                }
            }
        }
    }

    /**
     * 読書リストのダウンロード完了時の処理
     *
     * @param result ダウンロード結果
     */
    private void completeDownloadReadingList(unnamed.BaseDownloadTask.TaskState result) {
        // Nothing is refreshed when the sync wrote no reading row (the task's progress is its count).
        if (result.progress > 0) {
            ArrayList<LibraryFragment> fragments = getFragments(true);
            for (LibraryFragment fragment : fragments) {
                fragment.cancelUpdateSummary();
                fragment.updateSummary();
                // MyListフラグメント更新
                updateMyListSummaryFragmentTab();
            }
        }
    }

    /**
     * 読了状況同期完了
     *
     * @param result 同期結果
     */
    private void completeDownloadReadingInfo(unnamed.BaseDownloadTask.TaskState result) {
        // Completions that this screen did not arm are ignored. The flag is cleared before the
        // result is checked, so one armed sync handles exactly one completion.
        if (!_isSyncForUpdateFinishedReadingStatus) {
            return;
        }
        _isSyncForUpdateFinishedReadingStatus = false;

        // 失敗
        if (result.priority != 0) {
            String defaultErrorMessage = getString(R.string.h_msg_fail_sync_reading_info);
            showAlertMessage((String) DownloadUtil.getErrorMessage(this, result.priority, defaultErrorMessage).first);
            return;
        }

        // 表示中の各書棚に最新の状態を表示します。
        ArrayList<LibraryFragment> fragments = getFragments(true);
        for (LibraryFragment fragment : fragments) {
            fragment.cancelUpdateSummary();
            fragment.updateSummary();
        }

    }

    /**
     * コンテンツの状態が変更された
     */
    @Override
    public void onChangedContentStatus() {
    }

    @Override
    public void onCancelContentDownload(LibraryItem item) {
        cancelDownloadContent(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 23 is handled here. Launcher-based results arrive through
        // onLauncherResult instead.
        if (requestCode == 23) {
            finishViewer();
        }
    }

    /**
     * ダウンロード処理のフェーズ変更通知
     *
     * @param type     ダウンロード処理種別
     * @param progress 進捗
     */
    @Override
    public void onProgressDownload(int type, BaseDownloadTask.DownloadProgress progress) {
        // Only type 8 progress is handled here, and only while isContinuationLegacyDownloading is
        // false. Every other case goes to the base class.
        if (type == 8 && !isContinuationLegacyDownloading()) {
            // ファイルダウンロードの進捗通知
            String contentId = progress.summary;
            DownloadState state = progress.item;

            LibraryItem item = getDownloadingItemMap().get(contentId);
            // Progress for a content id that is not in the downloading map, filled by
            // onCompletedSummaryUpdate, is ignored.
            if (item == null) {
                return;
            }
            setDownloadState(contentId, state);

            // 前回通知時と異なるダウンロード状態のときだけ処理を行う
            if (isChangeDownloadState(contentId)) {
                changeLibraryDownloadState(item, progress);
                setDownloadStateOld(contentId, state);
            }

            // Percent and file count are written on every accepted notification, even when the
            // state has not changed.
            item.setDownloadProgress(progress.percent);
            item.setDownloadedFileCount(progress.offset);
        } else {
            super.onProgressDownload(type, progress);
        }
    }

    @Override
    public void onCompleteDownload(int notifiType, unnamed.BaseDownloadTask.TaskState result) {
        // The base class handles the completion first. A logout error then skips the per-type
        // handling and the drawer's completion callback, and shows the summary instead.
        super.onCompleteDownload(notifiType, result);

        if (DownloadUtil.isLogoutError(result.priority, this)) {
            showLibrarySummary();
            getNavigationDrawerView().onResume();
        } else {

            // Types 4, 32, 64 and 2048 get extra list handling. Any other type only reaches the
            // drawer below.
            switch (notifiType) {
                // コンテンツリスト
                case 4:
                    completeDownloadContentList(result);
                    break;
                // 読了状況
                case 32:
                    completeDownloadReadingInfo(result);
                    break;
                // マイ本棚
                case 64:
                    updateMyListSummaryFragmentTab();
                    break;
                // 読書リスト
                case 2048:
                    completeDownloadReadingList(result);
                    break;
            }
            getNavigationDrawerView().onCompleteDownload(notifiType, result);
        }
    }

    /**
     * 一括ダウンロード対象アイテム取得完了時の処理
     *
     * @param libraryItemList 本棚のアイテムリスト
     */
    @Override
    public void onCompleteAcquireAllItem(ArrayList<LibraryItem> libraryItemList) {

        // ダウンロードアイテムの合計サイズ
        long totalFileSize = LibraryItem.getNotDownloadedFileSize(libraryItemList);

        // A fixed-size list snapshot from allDownload arrives here. Its not-yet-downloaded size
        // and whether the shelf is a my-list choose the dialog text.
        boolean isMyList = _filterCondition.getShelfType() == ShelfType.MYLIST;
        _libraryController.createConfirmAllDownloadDialog(this, totalFileSize, isMyList, new LibraryController.ConfirmAllDownloadDialogListener() {
            @Override
            public void onPreShow() {
                // While the dialog is open, updates and sync are off. OK and Cancel both turn them
                // back on, and only OK starts downloading the list.
                setShouldUpdate(false, false);
                setShouldSync(false);
            }

            @Override
            public void onClickOK() {
                setShouldUpdate(true, false);
                setShouldSync(true);
                // 一括ダウンロードの実行
                downloadAllItem(libraryItemList);
            }

            @Override
            public void onClickCancel() {
                setShouldUpdate(true, false);
                setShouldSync(true);
            }
        }).show();
    }

    // コンテンツのダウンロード状態のワークをクリア
    @Override
    public void preSummaryUpdate() {
        // The downloading map is emptied before a fragment reloads. onCompletedSummaryUpdate
        // refills it, so progress is matched only against items in the latest list.
        getDownloadingItemMap().clear();
    }

    @Override
    public void onCompletedSummaryUpdate(ArrayList<LibraryItem> libraryItemList,
                                            MyList myList, int requestCode, Map<String, LibraryItem> downloadingItemMap) {
        // ダウンロード中のアイテムを保持領域に保存します。
        getDownloadingItemMap().putAll(downloadingItemMap);

        setContextMenuHintVisibility();
    }

    /**
     * ショートカットヒントの表示設定
     */
    private void setContextMenuHintVisibility() {
        // LIBRARY on tab index 1 always hides the hint. Otherwise the hint needs THUMBNAIL mode,
        // no stored close, and at least one item across all fragments. Example: lists of 3 and 0
        // items give 3, so the hint is shown.
        ShelfType shelfType = _filterCondition.getShelfType();
        int alwaysVisibleTab = 1;
        if (shelfType == ShelfType.LIBRARY && getCurrentTab() == alwaysVisibleTab) {
            _contextMenuHintLayout.setVisibility(View.GONE);
            return;
        }

        // リストモードの場合は表示しない
        ViewMode viewMode = getApp().getDisplayMode();
        if (viewMode != ViewMode.THUMBNAIL
                || getApp().isClosedContextMenuHint()) {
            _contextMenuHintLayout.setVisibility(View.GONE);
            return;
        }

        // アイテム数チェック
        int itemCount = 0;
        ArrayList<LibraryFragment> fragments = getFragments(false);
        for (LibraryFragment fragment : fragments) {
            ArrayList<LibraryItem> items = fragment.getItemList();
            // A fragment whose list is still null counts as zero items instead of failing.
            itemCount += items != null ? items.size() : 0;
        }

        int visibility = itemCount != 0 ? View.VISIBLE : View.GONE;
        _contextMenuHintLayout.setVisibility(visibility);
    }

    /**
     * コンテキストメニュアイテム選択時の処理
     *
     * @param menuItem 選択されたメニューアイテム
     * @param item     アイテム
     * @return ハンドリングを行う場合は true、通常は false
     */
    @Override
    public boolean onSelectedContextItem(MenuItem menuItem, LibraryItem item) {
        int itemId = menuItem.getItemId();

        // The library and EPUB variants of the reading-status and detail items are handled the
        // same way. Unknown ids return false.
        if (itemId == R.id.h_context_menu_library_finished_reading_status ||
                itemId == R.id.h_context_menu_epub_finished_reading_status) {
            changeFinishedReadingStatus(item.getBook());
            return true;
        } else if (itemId == R.id.h_context_menu_library_store_induction) {
            showStoreInduction(item);
            return true;
        } else if (itemId == R.id.h_context_menu_library_detail ||
                itemId == R.id.h_context_menu_epub_detail) {
            showDetailContent(item);
            return true;
        } else if (itemId == R.id.h_context_menu_library_add_mylist) {
            showAddToMyListSummary(item);
            return true;
        } else if (itemId == R.id.h_context_menu_library_download) {
            download(item);
            return true;
        }

        return false;
    }

    /**
     * ストア誘導の表示
     *
     * @param item ストア誘導を開く対象のコンテンツアイテム
     */
    private void showStoreInduction(LibraryItem item) {
        BookItem book = item.getBook();

        PriceType purchaseType = book.getPurchaseType();
        AppSettings appSettings = AppSettings.getInstance(this);

        // Free books follow special rules. A web build opens the store with the book's thumbnail
        // URL, memberStatus 1 shows the login guide, 2 opens store induction, and any other value
        // does nothing. Paid books always open store induction.
        if (purchaseType == PriceType.FREE) {
            // アプリの動作モードがWeb版のときはストア画面を表示する
            if (EBookShelfApplication.isAppForWeb()) {
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("EXTRA_URL", book.book.content.thumbnailUrl);
                startActivity(intent);
                return;
            }

            int intMode = appSettings.memberStatus;
            if (intMode == 1) {
                // ログインガイドを表示する
                showLoginGuidDialog();
                return;
            }
            if (intMode == 2) {
                storeInduction(book);
                // The reload is requested only when induction actually opened, and
                // finishStoreInduction consumes the request.
                _shouldUpdateAfterStoreInduction = true;
            }

            return;
        }

        storeInduction(book);
        _shouldUpdateAfterStoreInduction = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The condition is saved to the application object so a recreated activity can start from
        // it when the subclass supplies none.
        getApp().setLibraryFilterCondition(_filterCondition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore, every fragment is told to update while keeping its position.
        setShouldUpdate(true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause as well. onResume reads the filter type back from this copy to
        // choose the radio button.
        getApp().setLibraryFilterCondition(_filterCondition);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The drawer exists only after initialize(), so these forwards depend on onCreate having
        // completed.
        _navigationDrawerView.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        _navigationDrawerView.onConfigurationChanged(newConfig);
    }

    /**
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before initialize(), which looks up views by id.
        setContentView(R.layout.h_activity_library_navigation);
        setInsets(findViewById(R.id.root_library), findViewById(R.id.library_status_bar_placeholder));

        // Only the listed notification types are registered here for this screen. The same codes
        // appear in the sync requests and in onCompleteDownload.
        addAllowDownloadTarget(64, 4, 8, 512, 2048);


        // ライブラリコントローラ初期化
        _libraryController = new LibraryController();
        setOnDownloadErrorListener(this);
        // initialize() must come after the controller is created, because the shelf-type menu
        // setup calls resetShelfTypeMenu on it.
        initialize();
        // 通知権限のダイアログ表示
        super.displayNotificationPermissionDialog();
    }

    @Override
    public void onLauncherResult(int type, int resultCode, Intent data) {
        super.onLauncherResult(type, resultCode, data);

        // Types 8, 9, 19 and 31 each map to one finish handler. Any other type gets only the base
        // handling.
        switch (type) {
            case 8:
                finishAddMyList();
                break;
            case 9:
                finishDetailContent(data);
                break;
            case 19:
                finishFontGuide();
                break;
            case 31:
                finishStoreInduction();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding null first and then this activity makes this screen the one bound to the
        // download service facade on every resume.
        DownloadServiceFacade2.bindActivity(null);
        DownloadServiceFacade2.bindActivity(this);

        // One resume can skip the sync through the flag, which is then set back so the next resume
        // syncs again.
        if (shouldSync()) {
            syncLibraryAtScreenDisplay();
        }
        setShouldSync(true);

        getNavigationDrawerView().onResume();

        // ツールバーメニュー更新
        updateToolbarMenu();

        // 並び替えボタン
        Button sortBtn = (Button) findViewById(R.id.h_bottom_layout_sort_button);
        // The button is only forced visible for MYLIST. Under LIBRARY, its visibility is left as
        // the tab handling last set it.
        if (_filterCondition.getShelfType() == ShelfType.MYLIST) {
            sortBtn.setVisibility(View.VISIBLE);
        }

        // タブによってヒントを変える
        setContextMenuHintVisibility();

        // 再表示時のフィルター条件
        int selectedId = getApp().getLibraryFilterCondition().getFilterType() == 2 ? R.id.h_bottom_layout_button_only_dl : R.id.h_bottom_layout_button_all;
        RadioButton radioButton = (RadioButton) findViewById(selectedId);
        radioButton.setChecked(true);
    }

    /**
     * 手動での同期処理
     */
    private void syncLibraryAtManual() {
        AppSettings appSettings = AppSettings.getInstance(this);
        int syncMode = appSettings.readingSyncSetting;
        // ユーザーが手動で同期ボタンを押したので、バーを表示し同期状態を表す
        getApp().setShowSyncBar(true);

        if (syncMode == 2) {
            syncAllLibrary(64
                    , 4
                    , 2048
                    , 32768);
        } else {
            syncAllLibrary(64
                    , 4);
        }
    }

    /**
     * スクリーン表示時の同期処理
     */
    private void syncLibraryAtScreenDisplay() {
        AppSettings appSettings = AppSettings.getInstance(this);
        int syncMode = appSettings.readingSyncSetting;

        boolean shouldSyncBookItemList = getIntent()
                .getBooleanExtra("EXTRA_SYNC_BOOK_LIST", false);

        // With the extra set, a forced sync starts. Type 32768 is included only while
        // isSyncedAllBooksReadingInfo is false. Without the extra, mightSync is used with the same
        // rule plus type 64.
        if (shouldSyncBookItemList) {
            getApp().setShowSyncBar(true);
            if (syncMode == 2) {
                if (!getApp().isSyncedAllBooksReadingInfo()) {
                    syncAllLibrary(4
                            , 2048
                            , 32768);
                } else {
                    syncAllLibrary(4
                            , 2048);
                }
            } else {
                syncAllLibrary(4);
            }
        } else {
            if (syncMode == 2) {
                if (!getApp().isSyncedAllBooksReadingInfo()) {
                    mightSync(64
                            , 4
                            , 2048
                            , 32768);
                } else {
                    mightSync(64
                            , 4
                            , 2048);
                }
            } else {
                mightSync(64
                        , 4);
            }
        }
        // The extra is removed after use, so later resumes of the same intent take the mightSync
        // path.
        getIntent().removeExtra("EXTRA_SYNC_BOOK_LIST");
    }

    private void runForceSync(int[] notifiTypes) {
        forceSync(notifiTypes);
    }


    private void postSyncAllLibrary(Handler handler, int[] notifiTypes) {
        BookUtil.prepareSync(this);
        // The forced sync is posted to the handler. From syncAllLibrary this means prepareSync
        // runs on the worker thread and forceSync on the main thread.
        handler.post(() -> runForceSync(notifiTypes));
    }

    private void syncAllLibrary(int... notifiTypes) {
        // The handler is bound to the main looper, so work posted back from the sync
        // thread runs on the UI thread whatever thread posts it.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> postSyncAllLibrary(handler, notifiTypes);
        // Each call starts a new thread. Overlapping requests are not merged here.
        new Thread(runnable).start();
    }

    @Override
    public void onDownloadCancel() {
        // Calls onResume directly, so the resume steps run again: service rebinding, the sync
        // check, menu and hint refresh, and radio selection.
        onResume();
    }


}
