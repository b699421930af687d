/*
 * Runs the top-level library shelf screen: tapping an item either opens a child summary screen or
 * runs the content directly. Results from the child, settings, help and other launched screens all
 * come back through onLauncherResult, which restores the filter, sync flags and tab state. The
 * filter condition is the shared state here. onCreate and onNewIntent record its shelf type as the
 * last shelf. Whether it is MYLIST decides the toolbar navigation, the back-key behaviour and the
 * drawer selection.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.fragment.ArrangementFragment;
import jp.co.seldevex.eps.ebook_app.android.fragment.BaseFragment;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.model.LibraryController;
import jp.co.seldevex.eps.ebook_app.android.view.NavigationDrawerView;
import jp.co.seldevex.eps.ebook_app.android.view.SaveDestinationSelectionDialog;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData;

import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.BookViewerHelper;
import unnamed.ContentType;
import unnamed.MyList;
import unnamed.ReadStatus;
import unnamed.ShelfType;
import unnamed.StorageType;

/**
 * Also receives my-list summary clicks, each of which reopens this same activity on a MYLIST
 * filter.
 */
public class ArrangementParentActivity extends ArrangementActivity implements MyListSummaryFragment.OnItemClickListener {

    /**
     * Fragment tag used when showing the save-destination dialog.
     */
    private final static String TAG_SAVE_DESTINATION_SELECTION_DIALOG = "TAG_SAVE_DESTINATION_SELECTION_DIALOG";

    /**
     * Registered as a field initializer because the Activity Result API must be registered before
     * the activity starts. Every child result is tagged with request code 36 and fed into
     * onLauncherResult.
     */
    private final ActivityResultLauncher<Intent> _arrangementChildActivityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> processLauncherResult(result));

    /**
     * Prefers the filter returned by the child and falls back to the app-wide library filter when
     * there is no data or no extra. Child fields, genre and reading progress are then cleared so
     * the parent shelf is not narrowed by them.
     */
    private void finishArrangementChild(final Intent data) {
        FilterCondition filterCondition = null;
        if (data != null) {
            filterCondition = (FilterCondition) data.getSerializableExtra("EXTRA_FILTER_CONDITION");
        }
        if (filterCondition == null) {
            filterCondition = getApp().getLibraryFilterCondition();
        }
        filterCondition.clearChildCondition();
        filterCondition.setGenre(ContentType.NON);
        filterCondition.setReadingProgressState(ReadStatus.NON);

        // The filter-type comparison reads the still-current condition, so this loop must run
        // before setFilterCondition replaces it; only fragments whose type differs are switched.
        ArrayList<BaseFragment> fragments = getFragments(false);
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof ArrangementFragment) {
                ArrangementFragment arrangementFragment = (ArrangementFragment) fragment;
                arrangementFragment.setChildSortType(filterCondition.getChildSortType());
                if (filterCondition.getFilterType() != getFilterCondition().getFilterType()) {
                    arrangementFragment.changeFilterType(filterCondition.getFilterType());
                }
            }
        }
        setFilterCondition(filterCondition);

        // Rebuilds the shelf menu from the new filter and gives the drawer back its indicator and
        // lock mode 0.
        _libraryController.resetShelfTypeMenu(this, _shelfTypeMenuView, getFilterCondition());
        getNavigationDrawerView().setDrawerIndicatorEnabled(true);
        getNavigationDrawerView().setDrawerLockMode(0);
        updateToolbarMenu();

        // 直前の同期状態に戻す
        setShouldUpdate(null != data ? data.getBooleanExtra("EXTRA_UPDATE_SUMMARY", true) : true, false);
        switchShouldSync();

        // 表示タブ
        final int currentPageIndex = null != data ? data.getIntExtra("EXTRA_LAST_SHOW_TAB_INDEX", 0)
                : 0;
        ((TabHost) getAQuery().id(android.R.id.tabhost).getView()).setCurrentTab(currentPageIndex);
    }

    /**
     * Coming back from help never triggers a summary update.
     */
    private void finishHelp() {
        setShouldUpdate(false, false);
    }

    /**
     * Acts only when the current fragment is an ArrangementFragment; otherwise the settings result
     * is dropped. Thumbnails are resized for the current orientation. The update flag, content
     * count and recommend flag are copied from the result, defaulting to true, 0 and false when
     * data is null.
     */
    private void finishSettings(final Intent data) {
        if (getCurrentFragment() instanceof ArrangementFragment) {
            final ArrangementFragment arrangementFragment = (ArrangementFragment) getCurrentFragment();
            final int currentOrientation = getResources().getConfiguration().orientation;
            if (null != arrangementFragment) {
                arrangementFragment.changeThumbnailSize(currentOrientation);
            }
            setShouldUpdate(null != data ? data.getBooleanExtra("EXTRA_UPDATE_SUMMARY", true) : true, true);
            final int updateContentNum = null != data ? data.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0) : 0;
            getIntent().putExtra("EXTRA_UPDATE_CONTENT_NUM", updateContentNum);

            final boolean showRecommendView = null != data ? data.getBooleanExtra("EXTRA_SHOW_RECOMMEND_VIEW", false)
                    : false;
            getIntent().putExtra("EXTRA_SHOW_RECOMMEND_VIEW", showRecommendView);

            boolean isShowRecommendView = _libraryController.showRecommendViewIfNeeded(this);
            if (isShowRecommendView) {
                // 追加オススメが表示された場合は、サムネイル更新は行わない
                setShouldUpdate(false, false);
                setShouldSync(false);
            }
        }
    }

    /**
     * Order: build the tabs, fill them with no intent, offer the save-destination dialog, then
     * register the back handler.
     */
    private void initialize() {
        initializeTabContent();
        updateTabContent(null);
        showSaveDestinationSelectionDialog();
        onBackPressedCallback();
    }

    /**
     * With sort type 4 every item is treated as a summary. Otherwise only series summaries are.
     * For example, a single volume under sort type 4 still opens a child summary.
     */
    private boolean isSummaryBook(final LibraryItem libraryItem) {
        if (getFilterCondition().getSortType() == 4) {
            return true;
        } else if (libraryItem.isSeriesSummary()) {
            return true;
        }
        return false;
    }

    /**
     * Static entry point that forwards a launcher result into the private handler.
     */
    public static void dispatchLauncherResult(final ArrangementParentActivity activity, final ActivityResult result) {
        activity.processLauncherResult(result);
    }

    /**
     * Fixed code 36 makes onLauncherResult route the result to finishArrangementChild.
     */
    private void processLauncherResult(final ActivityResult result) {
        onLauncherResult(36, result.getResultCode(), result.getData());
    }

    /**
     * The callback is enabled from the start and bound to this activity as lifecycle owner, so it
     * is removed when the activity is destroyed.
     */
    private void onBackPressedCallback() {
        // UI操作の戻るキー、または戻るジェスチャーを操作した時の挙動を設定
        final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // ブックビューア起動中ならば無効化
                if (isLaunchingViewer()) {
                    return;
                }

                // Priority: close an open drawer first, then leave a my-list for the last shelf,
                // and only otherwise exit the app.
                if (getNavigationDrawerView().isDrawerOpened()) {
                    // ナビゲーションドロワーが開いていれば閉じる
                    getNavigationDrawerView().closeDrawer();
                } else if (getFilterCondition().getShelfType() == ShelfType.MYLIST) {
                    // マイリストを開いている場合は直前の棚を表示する
                    final ShelfType shelfType = LibraryController.getLastShelfType((EBookShelfApplication) getApplication());
                    LibraryController.onChangeLibraryArrangement(ArrangementParentActivity.this, shelfType);
                } else {
                    // アプリを終了
                    finishEBookShelfApplication();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Shelf types other than genre, reading and my-list send no screen event.
     */
    private void sendCurrentScreenTracker() {
        final ShelfType shelfType = getFilterCondition().getShelfType();
        if (shelfType == ShelfType.GENRE) {
            sendScreenTracker(getString(R.string.h_screen_name_genre));
        } else if (shelfType == ShelfType.READING) {
            sendScreenTracker(getString(R.string.h_screen_name_reading));
        } else if (shelfType == ShelfType.MYLIST) {
            sendScreenTracker(getString(R.string.h_screen_name_mylist));
        }
    }

    /**
     * The dialog is offered only when every check passes. The app-level flag set after showing
     * stops it from appearing again while that flag stays set.
     */
    private boolean shouldShowDialog() {
        final AppSettings settings = AppSettings.getInstance(this);
        // 既にSDカードに保存する設定であれば表示しない
        if (settings.storageType == StorageType.SD_CARD) {
            return false;
        }

        // SDカードが存在しなければ表示しない
        if (BookViewerHelper.findRemovableStorageDir(this) == null) {
            return false;
        }

        // 既に表示している場合は表示しない
        if (getApp().isDestinationSelectionDialog()) {
            return false;
        }

        // 以降次回まで表示しないようになっている場合は表示しない
        if (getApp().isNeverShowSaveDestinationSelectionAgainFlag()) {
            return false;
        }

        // AndroidR以上は表示しない
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return false;
        }

        return true;
    }

    /**
     * Builds the child filter from a clone of the current fragment's condition. Parent sort type 4
     * groups by reading id and author, with child sort 3 and purchased-only. Any other sort groups
     * by series and category, and is purchased-only only on the reading shelf.
     */
    private void showChildSummary(final BookItem book) {
        if (getCurrentFragment() instanceof ArrangementFragment) {
            final ArrangementFragment arrangementFragment = (ArrangementFragment) getCurrentFragment();
            final FilterCondition filterCondition = arrangementFragment.getFilterCondition().clone();

            if (filterCondition.getParentSortType() == 4) {
                filterCondition.setChildTitle(book.getReadingId());
                filterCondition.setChildSortType(3);
                filterCondition.setAuthorKey(book.book.author.authorId);
                filterCondition.setOnlyPurchased(true);
            } else {
                filterCondition.setChildTitle(book.getSeriesName());  // 子タイトル
                filterCondition.setSeriesKey(book.getSeriesId());
                filterCondition.setCategory(book.book.content.category);  // ジャンル
                filterCondition.setOnlyPurchased(getFilterCondition().getShelfType() == ShelfType.READING);
            }

            // The child must not be launched from an activity that is already destroyed or
            // finishing.
            if (isDestroyed() || isFinishing()) {
                return;
            }

            final Intent childIntent = new Intent(this, ArrangementChildActivity.class);
            // Passes this screen's activity number so the child knows where it was opened from.
            childIntent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
            childIntent.putExtra("EXTRA_FILTER_CONDITION", filterCondition);
            _arrangementChildActivityResultLauncher.launch(childIntent);

            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
        }
    }

    /**
     * After showing, the flag is set on the app object, so later shouldShowDialog calls return
     * false.
     */
    private void showSaveDestinationSelectionDialog() {
        if (shouldShowDialog()) {
            final FragmentManager fm = getSupportFragmentManager();
            final SaveDestinationSelectionDialog dialog = SaveDestinationSelectionDialog.newInstance();
            dialog.show(fm, TAG_SAVE_DESTINATION_SELECTION_DIALOG);
            getApp().setDestinationSelectionDialog(true);
        }
    }

    /**
     * Sync is switched on once after a one-step purchase, and the flag is consumed so the next
     * call turns it off.
     */
    private void switchShouldSync() {
        if (getApp().isAfterOneStepPurchaseProcess()) {
            setShouldSync(true);
            getApp().setAfterOneStepPurchaseProcess(false);
        } else {
            setShouldSync(false);
        }
    }

    /**
     * On non-MYLIST shelves the navigation button (type 1) toggles the drawer. On MYLIST (type 2)
     * it returns to the last shelf, the same as the back key. It is called from initializeToolbar
     * and from onResume so it follows shelf changes.
     */
    private void updateToolbarNavigation() {
        if (getFilterCondition().getShelfType() != ShelfType.MYLIST) {
            setToolbarNavigationType(1);
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final NavigationDrawerView navigationDrawer = getNavigationDrawerView();
                    if (navigationDrawer.isDrawerOpened()) {
                        navigationDrawer.closeDrawer();
                    } else {
                        navigationDrawer.openDrawer();
                    }
                }
            });
        } else {
            setToolbarNavigationType(2);
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final ShelfType shelfType = LibraryController.getLastShelfType((EBookShelfApplication) getApplication());
                    LibraryController.onChangeLibraryArrangement(ArrangementParentActivity.this, shelfType);
                }
            });
        }
    }

    @Override
    public void sendAllDownloadEventTracker() {
        sendEventTracker(getString(R.string.h_event_content_type_all_download), getString(R.string.h_event_item_id_all_download_mylist));
    }

    @Override
    public void onFlickView() {

    }

    @Override
    public void initializeToolbar() {
        super.initializeToolbar();
        updateToolbarNavigation();
    }

    @Override
    public String[] getSortItem() {
        return FilterCondition.getSortItems(this, true);
    }

    @Override
    public void onItemSelected(final LibraryItem libraryItem) {
        if (isSummaryBook(libraryItem)) {
            showChildSummary(libraryItem.getBook());
        } else {
            executeContentByTap(libraryItem);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // スーパー呼び出し
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrentActivityNumber(35);

        LibraryController.setLastShelfType(getApp(), getFilterCondition().getShelfType());

        initialize();
        // 追加オススメ判定
        boolean isShowRecommendView = _libraryController.showRecommendViewIfNeeded(this);
        if (isShowRecommendView) {
            // 追加オススメが表示された場合は、サムネイル更新は行わない
            setShouldUpdate(false, false);
            setShouldSync(false);
        }
    }

    @Override
    public void onCompletedSummaryUpdate(final ArrayList<LibraryItem> items, final MyList myListItem, final int menuIndex,
                                         final Map<String, LibraryItem> libraryItemsMap) {
        super.onCompletedSummaryUpdate(items, myListItem, menuIndex, libraryItemsMap);

        if (menuIndex == 1) {
            if (getFilterCondition().getShelfType() == ShelfType.MYLIST) {
                getFilterCondition().setParentTitle(myListItem.info.listName);
            }
            _libraryController.resetShelfTypeMenu(this, _shelfTypeMenuView, getFilterCondition());
        }
    }

    @Override
    public void onItemClick(final MyListSummaryData myListSummary) {
        final FilterCondition filterCondition = new FilterCondition();
        filterCondition.setShelfType(ShelfType.MYLIST);
        filterCondition.setParentTitle(myListSummary.getMyListTitle());
        filterCondition.setMylistKey(myListSummary.getInputDate());

        final Intent intent = new Intent(this, ArrangementParentActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_FILTER_CONDITION", filterCondition);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onLauncherResult(final int requestCode, final int resultCode, final Intent data) {
        super.onLauncherResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                finishSettings(data);
                break;
            case 20:
                finishHelp();
                break;
            case 31:
                switchShouldSync();
                break;
            case 36:
                finishArrangementChild(data);
                break;
            default:
                break;
        }

        updateMyListSummaryFragmentTab();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        updateTabContent(intent);
        LibraryController.setLastShelfType(getApp(), getFilterCondition().getShelfType());
    }

    @Override
    public void onResume() {
        super.onResume();
        setBootInfo(35, "", "");

        if (getFilterCondition().getShelfType() != ShelfType.MYLIST) {
            getNavigationDrawerView().setSelectedItemKey(1, "");
        } else {
            getNavigationDrawerView().setSelectedItemKey(2, getFilterCondition().getMylistKey());
        }
        updateToolbarNavigation();

        // アクセス解析情報（スクリーン）を送信する
        sendCurrentScreenTracker();
    }
}
