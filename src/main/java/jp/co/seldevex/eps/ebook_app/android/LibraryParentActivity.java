/*
 * Drives the top-level bookshelf screen, which shows either the library tabs or a my-list shelf
 * depending on the shelf type of the current filter condition. On first creation it reads boot
 * info held by the application to decide whether to jump straight to the store, the arrangement
 * screen or a viewer, then builds tab content or a single fragment. Screens it opens report back
 * through three activity-result launchers, each of which maps its result to a fixed request code
 * and passes it to onLauncherResult. The per-code handlers there adjust the filter condition, the
 * update and sync flags, and extras on the activity's own intent. Those extras are shared state: a
 * content update count written by a handler is read right afterwards to decide whether the
 * not-mounted popup appears, and showing the popup resets the count.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.fragment.LibraryFragment;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.model.LibraryController;
import jp.co.seldevex.eps.ebook_app.android.view.NavigationDrawerView;
import jp.co.seldevex.eps.ebook_app.android.view.SaveDestinationSelectionDialog;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.MyListSummaryData;

import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.BookViewerHelper;
import unnamed.ListType;
import unnamed.MyList;
import unnamed.ShelfType;
import unnamed.StorageType;
import unnamed.StringUtils;

public class LibraryParentActivity extends LibraryActivity implements MyListSummaryFragment.OnItemClickListener {

    private static final String INSTANCE_STATE_LIBRARY_CREATED = "INSTANCE_STATE_LIBRARY_CREATED";

    private static final String TAG_SAVE_DESTINATION_SELECTION_DIALOG = "TAG_SAVE_DESTINATION_SELECTION_DIALOG";

    /**
     * Set only when boot info selects display code 2; while true, onCreate skips recording the
     * last shelf type, so leaving the store can still return to the shelf recorded earlier.
     */
    private boolean _isStoreBoot = false;

    /**
     * Stays 0 when the activity is recreated from saved state, because bootActivity only runs on a
     * fresh start; 0 is not 35, so onCreate then still runs the dialog and recommend checks.
     */
    private int _displayCode;

    /**
     * The launchers are created as field initializers because AndroidX requires
     * registerForActivityResult before the activity is started. Each one tags its result with a
     * fixed request code (4, 35 or 25) and hands it to onLauncherResult.
     */
    private final ActivityResultLauncher<Intent> _libraryChildActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLibraryChildResult);
    private final ActivityResultLauncher<Intent> _arrangementParentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onArrangementResult);
    private final ActivityResultLauncher<Intent> _popupActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPopupResult);

    /**
     * アクティビティの表示コードごとの処理
     */
    private void bootActivity() {
        final Map<String, Object> bootInfo = getApp().getBootInfo();
        // A missing CURRENT_DISPLAY entry falls back to 3, the plain library start, which is also
        // the code onResume writes back through setBootInfo.
        final Integer bootDisplayCode = (Integer) bootInfo.get("CURRENT_DISPLAY");
        final int displayCode;
        if (bootDisplayCode == null) {
            displayCode = 3;
        } else {
            displayCode = bootDisplayCode;
        }
        _displayCode = displayCode;

        // Display codes 2, 52 and 35 open another screen first, so update and sync are switched
        // off to keep the hidden library from refreshing behind it. Code 23 only queues a viewer
        // and then clears the boot info so the request is not replayed.
        if (displayCode == 2) {
            _isStoreBoot = true;
            startActivityStore(null);
            setShouldUpdate(false, false);
            setShouldSync(false);
        } else if (displayCode == 52) {
            transitionArrangementParent();
            setShouldUpdate(false, false);
            setShouldSync(false);
            // Code 52 first opens the arrangement screen and then queues the viewer request
            // through the scheme info.
            launchViewer(bootInfo);
        } else if (displayCode == 23) {
            launchViewer(bootInfo);
            getApp().clearBootInfo();
        } else if (displayCode == 35) {
            transitionArrangementParent();
            setShouldUpdate(false, false);
            setShouldSync(false);
        } else if (displayCode == 3) {
            // ライブラリを起動
            // 起動時の表示をライブラリに設定する
            final AppSettings appSettings = AppSettings.getInstance(this);
            // Only in boot mode 2 is the filter condition re-read from the application and
            // overlaid with any condition carried by the starting intent.
            if (appSettings.bootMode == 2) {
                setLibraryFilterCondition(getIntent());
            }
        }
    }

    /**
     * ヘルプ画面からの復帰
     * <p/>
     * ヘルプ画面からの復帰時の処理
     */
    private void finishHelp() {
        setShouldUpdate(false, false);
    }

    /**
     * 本棚の子階層からの復帰
     * <p/>
     * 本棚の子階層からの復帰時の処理
     *
     * @param data リザルトのデータ
     */
    private void finishLibraryChild(Intent data) {
        final FilterCondition filterCondition;
        if (data != null) {
            // A returning child screen may hand back its own condition. Without one, the condition
            // stored on the application is used instead.
            filterCondition = (FilterCondition) data.getSerializableExtra("EXTRA_FILTER_CONDITION");
        } else {
            filterCondition = null;
        }
        if (filterCondition != null) {
            setCurrentFilterCondition(filterCondition);
        } else {
            setCurrentFilterCondition(getApp().getLibraryFilterCondition());
        }
        for (final LibraryFragment f : getFragments(false)) {
            f.setFilterCondition(getCurrentFilterCondition());
        }
        // The child part of the condition is cleared only after the condition has been handed to
        // each fragment. The shelf menu is then rebuilt from what remains.
        getCurrentFilterCondition().clearChildCondition();
        _libraryController.resetShelfTypeMenu(this, _shelfTypeMenuView, getCurrentFilterCondition());

        // Back at the parent level the drawer indicator is shown again and the drawer is unlocked
        // so the user can open it.
        getNavigationDrawerView().setDrawerIndicatorEnabled(true);
        getNavigationDrawerView().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // A null result or a missing extra both count as true, so the summary refreshes unless the
        // child screen explicitly said no.
        final boolean shouldUpdateSummary = data != null ? data.getBooleanExtra("EXTRA_UPDATE_SUMMARY",
                true) : true;
        setShouldUpdate(shouldUpdateSummary, false);
        switchShouldSync();
    }

    /**
     * 会員登録からの復帰
     * <p/>
     * 会員登録からの復帰時の処理
     *
     * @param resultCode 結果コード
     * @param data       結果データ
     */
    private void finishMemberRegister(int resultCode, Intent data) {
        // Only result code 1 is acted on; every other code leaves the screen unchanged.
        if (resultCode != 1) {
            return;
        }

        for (final LibraryFragment f : getFragments(false)) {
            f.clearEmptyState();
        }

        int updateContentNum = data != null ? data.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0) : 0;
        // The count is parked on the activity's own intent. onLauncherResult reads it just after
        // this returns to decide whether the not-mounted popup is needed.
        getIntent().putExtra("EXTRA_UPDATE_CONTENT_NUM", updateContentNum);
    }

    /**
     * 未マウント書籍がある場合のポップアップからの復帰
     */
    private void finishPopupNotMountedViewer() {
        // Records the request on the activity's intent as an extra; this method itself starts
        // nothing.
        getIntent().putExtra("EXTRA_SYNC_BOOK_LIST", true);
    }

    /**
     * 会員登録画面からの復帰
     * <p/>
     * 会員登録画面からの復帰時の処理
     *
     * @param resultCode 結果コード
     * @param data       結果データ
     */
    private void finishRegister(int resultCode, Intent data) {
        switch (resultCode) {
            // Code 1 does the same as a successful member registration: empty states are cleared
            // and the update count is stored for the popup check.
            case 1: {
                for (final LibraryFragment f : getFragments(false)) {
                    f.clearEmptyState();
                }
                int updateContentNum = data != null ? data.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0) : 0;
                getIntent().putExtra("EXTRA_UPDATE_CONTENT_NUM", updateContentNum);
                break;
            }
            // Code 3 chains on to the member registration screen. Update and sync are stopped
            // first so the library does not refresh while that screen is in front.
            case 3: {
                // 会員登録に遷移する
                setShouldUpdate(false, false);
                setShouldSync(false);
                // Launching from an activity that is finishing or already destroyed is skipped,
                // although the update and sync flags above have already been changed.
                if (isDestroyed() || isFinishing()) {
                    break;
                }
                final Intent intent = new Intent(this, MemberRegisterActivity.class);
                intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                memberRegisterActivityResultLauncher.launch(intent);
                break;
            }
        }
    }

    /**
     * 設定画面からの復帰
     * <p/>
     * 設定画面からの復帰時の処理
     *
     * @param data 結果のデータ
     */
    private void finishSettings(Intent data) {
        // 変更を反映する
        final ArrayList<LibraryFragment> fragments = getFragments(true);
        final int orientation = getResources().getConfiguration().orientation;
        for (final LibraryFragment f : fragments) {
            // Thumbnail size is re-applied for the current orientation, since the settings screen
            // may have changed it.
            f.changeThumbnailSize(orientation);
        }

        final boolean shouldUpdateSummary = data != null ? data.getBooleanExtra("EXTRA_UPDATE_SUMMARY",
                true) : true;
        setShouldUpdate(shouldUpdateSummary, true);

        int updateContentNum = data != null ? data.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0) : 0;
        getIntent().putExtra("EXTRA_UPDATE_CONTENT_NUM", updateContentNum);

        // Unlike the summary flag, the recommend flag defaults to false when there is no data or
        // no extra.
        boolean shouldShowRecommendView = data != null ? data.getBooleanExtra("EXTRA_SHOW_RECOMMEND_VIEW",
                false) : false;
        getIntent().putExtra("EXTRA_SHOW_RECOMMEND_VIEW", shouldShowRecommendView);
        // When the recommend view is shown, the update and sync enabled just above are switched
        // off again.
        if (_libraryController.showRecommendViewIfNeeded(this)) {
            setShouldUpdate(false, false);
            setShouldSync(false);
        }
    }

    /**
     * SUTORE画面からの復帰
     * <p/>
     * SUTORE画面からの復帰時の処理
     *
     * @param data 結果のデータ
     */
    private void finishStore(Intent data) {
        final AppSettings appSettings = AppSettings.getInstance(this);
        // The content count is only stored in boot mode 2. In every mode the screen then switches
        // to the shelf arrangement last recorded on the application.
        if (appSettings.bootMode == 2) {
            for (final LibraryFragment f : getFragments(false)) {
                f.clearEmptyState();
            }

            int updateContentNum = data != null ? data.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0) : 0;
            getIntent().putExtra("EXTRA_UPDATE_CONTENT_NUM", updateContentNum);
        }
        final ShelfType shelfType = LibraryController.getLastShelfType((EBookShelfApplication) getApplication());
        LibraryController.onChangeLibraryArrangement(this, shelfType);
    }

    /**
     * サマリーで表示する書籍か
     *
     * @param libraryItem LibraryItem
     */
    private boolean isSummaryBook(LibraryItem libraryItem) {
        // Sort type 4 treats every item as a summary, so any tap opens a child level. Under other
        // sorts only items flagged as series summaries do.
        if (getCurrentFilterCondition().getSortType() == 4) {
            return true;
        } else if (libraryItem.isSeriesSummary()) {
            return true;
        }
        return false;
    }

    private void onLibraryChildResult(final ActivityResult result) {
        onLauncherResult(4, result.getResultCode(), result.getData());
    }

    private void onArrangementResult(ActivityResult result) {
        onLauncherResult(35, result.getResultCode(), result.getData());
    }

    private void onPopupResult(final ActivityResult result) {
        onLauncherResult(25, result.getResultCode(), result.getData());
    }

    /**
     * Nothing is opened here. The request is written into the application's scheme info with type
     * "2", book id and free sheet taken from the boot info. If the scheme type is already "2"
     * (compared ignoring case), the existing scheme info is kept unchanged.
     */
    private void launchViewer(final Map<String, Object> bootInfo) {
        final Map<String, String> schemeInfo = getApp().getSchemeInfo();
        final String schemeType = schemeInfo.get("SCHEME_TYPE");
        final String strSchemeTypeViewer = String.valueOf(2);
        if (!StringUtils.equalsIgnoreCaseNonBlank(schemeType, strSchemeTypeViewer)) {
            final String bookId = (String) bootInfo.get("BOOT_BOOK_ID");
            final String freeSheet = (String) bootInfo.get("BOOT_FREESHEET");
            final Map<String, String> info = new HashMap<>();
            info.put("SCHEME_TYPE", strSchemeTypeViewer);
            info.put("SCHEME_BOOK_ID", bookId);
            info.put("SCHEME_FREE_SHEET", freeSheet);
            getApp().setSchemeInfo(info);
        }
    }

    /**
     * ポップアップ画面の結果を処理する。
     */
    public static void handlePopupResult(LibraryParentActivity activity, final ActivityResult result) {
        activity.onPopupResult(result);
    }

    /**
     * 本棚の子階層画面の結果を処理する。
     */
    public static void handleLibraryChildResult(LibraryParentActivity activity, final ActivityResult result) {
        activity.onLibraryChildResult(result);
    }

    /**
     * 書庫の親階層画面の結果を処理する。
     */
    public static void handleArrangementResult(LibraryParentActivity activity, final ActivityResult result) {
        activity.onArrangementResult(result);
    }

    /**
     * Registered with this activity as lifecycle owner, so the callback stays active only while
     * the activity is alive and replaces the default back behaviour.
     */
    private void onBackPressedCallback() {
        final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back is ignored while a viewer is being launched. Otherwise an open drawer is
                // closed first, a my-list shelf returns to the last shelf arrangement, and any
                // other shelf ends the application.
                if (isLaunchingViewer()) {
                    return;
                }
                if (getNavigationDrawerView().isDrawerOpened()) {
                    getNavigationDrawerView().closeDrawer();
                    return;
                }

                ShelfType shelfType = getCurrentFilterCondition().getShelfType();
                if (shelfType == ShelfType.MYLIST) {
                    final ShelfType lastShelfType = LibraryController.getLastShelfType((EBookShelfApplication) getApplication());
                    LibraryController.onChangeLibraryArrangement(LibraryParentActivity.this, lastShelfType);
                } else {
                    finishEBookShelfApplication();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * 現在表示しているフラグメントに対応した画面名でトラッカーを送信する
     */
    private void sendCurrentScreenTracker() {
        // Shelf types other than LIBRARY and MYLIST send no screen tracker.
        final ShelfType shelfType = getCurrentFilterCondition().getShelfType();
        if (shelfType == ShelfType.LIBRARY) {
            sendScreenTracker(getString(R.string.h_screen_name_library));
        } else if (shelfType == ShelfType.MYLIST) {
            sendScreenTracker(getString(R.string.h_screen_name_mylist));
        }
    }

    /**
     * 本棚の条件をアプリケーションから読み出してインテントから変更を反映する
     *
     * @param intent Intent
     */
    private void setLibraryFilterCondition(Intent intent) {
        // 本棚のフィルター条件を取得する
        // 表示条件をシステムに保持したものに戻す
        setCurrentFilterCondition(getApp().getLibraryFilterCondition());
        // Each fragment loses its remembered scroll position, so the restored condition is shown
        // from the top.
        for (final LibraryFragment f : getFragments(false)) {
            // カレントのアイテムインデックスを解除
            f.clearCurrentTopPosition();
            f.setFilterCondition(getCurrentFilterCondition());
        }

        // With a condition in the intent, only its shelf, titles, keys and category are copied,
        // and page positions and the finish flag are reset. Without one the library condition is
        // restored. A null intent keeps the stored condition as it is.
        if (intent != null) {
            FilterCondition filterCondition = (FilterCondition) intent.getSerializableExtra("EXTRA_FILTER_CONDITION");
            if (filterCondition != null) {
                getCurrentFilterCondition().setShelfType(filterCondition.getShelfType());
                getCurrentFilterCondition().setParentTitle(filterCondition.getParentTitle());
                getCurrentFilterCondition().setChildTitle(filterCondition.getChildTitle());
                getCurrentFilterCondition().setMylistKey(filterCondition.getMylistKey());
                getCurrentFilterCondition().setSeriesKey(filterCondition.getSeriesKey());
                getCurrentFilterCondition().setAuthorKey(filterCondition.getAuthorKey());
                getCurrentFilterCondition().setCategory(filterCondition.getCategory());
                getCurrentFilterCondition().clearParentCurrentPage();
                getCurrentFilterCondition().clearChildCurrentPage();
                getCurrentFilterCondition().setFinishItem(false);
            } else {
                // 本棚表示の条件に戻す
                getCurrentFilterCondition().setLibraryCondition();
            }
        }

        // メニューの生成
        updateToolbarMenu();
        _libraryController.resetShelfTypeMenu(this, _shelfTypeMenuView, getCurrentFilterCondition());
    }

    /*
        外部ストレージ保存先選択ダイアログを開くか
        1.保存先の設定がSDカードではない
        2.外部SDストレージが存在する
        3.保存先選択ダイアログをまだ表示していない
        4.保存先選択ダイアログで「今後表示しない」にチェックを入れていない
        5.Android 11未満
        すべて満たす場合に表示する
    */
    private boolean shouldShowDialog() {
        // The checks short-circuit, so when the SD card is already the save destination the
        // removable storage lookup is never made. VERSION_CODES.R is API level 30.
        return AppSettings.getInstance(this).storageType != StorageType.SD_CARD
                && BookViewerHelper.findRemovableStorageDir(this) != null
                && !getApp().isDestinationSelectionDialog()
                && !getApp().isNeverShowSaveDestinationSelectionAgainFlag() &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    // 書籍の更新時に一度だけ未マウント書籍がある場合のポップアップを表示するか判定する
    private boolean shouldShowNotMountedViewerPopup() {
        final AppSettings appSettings = AppSettings.getInstance(this);
        // Both parts must hold: a positive count parked on the intent, and no earlier notice
        // recorded for the current user ID. Because the notice is recorded per user, the popup
        // appears at most once per user.
        return getIntent().getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0) > 0 &&
                !getApp().isNotifiedNotMountedViewer(appSettings.userId);
    }

    /**
     * サマリ書籍を選択した場合に、対応する階層を表示する。
     *
     * @param book BookItem
     */
    private void showChildSummary(BookItem book) {
        // All changes go to the value returned by clone() and are passed only to the child screen,
        // so this screen's own current condition is left untouched.
        final FilterCondition condition = getCurrentFilterCondition().clone();
        // Parent sort type 4 opens a purchased-only child view of an author, titled by the author's
        // name. Any other sort type opens a series (SERIES_ID), titled by its name, with its category.
        if (condition.getParentSortType() == 4) {
            condition.setChildTitle(book.getReadingId());
            condition.setChildSortType(3);
            condition.setAuthorKey(book.book.author.authorId);
            condition.setOnlyPurchased(true);

        } else {
            condition.setChildTitle(book.getSeriesName());
            condition.setSeriesKey(book.getSeriesId());
            condition.setCategory(book.book.content.category);
            condition.setOnlyPurchased(false);
        }
        // The condition is built before this check, but nothing is launched from an activity that
        // is finishing or already destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        final Intent intent = new Intent(this, LibraryChildActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_FILTER_CONDITION", condition);
        _libraryChildActivityResultLauncher.launch(intent);
        // Replaces the default transition with a slide-in from the right for the child and a
        // fade-out for this screen.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
    }

    // 未マウント書籍が存在する場合のポップアップ表示
    private void showNotMountedViewerPopup() {
        // 未マウント書籍の更新件数を取得
        final int updateContentNum = getIntent().getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0);
        // The count is reset to 0 before anything else, so a later pass through onLauncherResult
        // will not show the popup again for the same update.
        getIntent().putExtra("EXTRA_UPDATE_CONTENT_NUM", 0);
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // 未マウント書籍が存在する場合のポップアップに遷移する
        final Intent intent = new Intent(this, PopupActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_TYPE", 1);
        intent.putExtra("EXTRA_UPDATE_CONTENT_NUM", updateContentNum);
        _popupActivityResultLauncher.launch(intent);
        // リストの自動更新を中断
        setShouldSync(false);

        // フラグを立てる
        final AppSettings appSettings = AppSettings.getInstance(this);
        // This per-user flag makes shouldShowNotMountedViewerPopup return false from now on, even
        // if a new positive count arrives.
        getApp().setNotifiedNotMountedViewer(appSettings.userId, true);
    }

    /*
       外部ストレージが存在する場合で、まだ自動表示されていない場合にダイアログを表示する
      */
    private void showSaveDestinationSelectionDialog() {
        if (shouldShowDialog()) {
            final SaveDestinationSelectionDialog dialog;
            dialog = SaveDestinationSelectionDialog.newInstance();
            dialog.show(getSupportFragmentManager(), TAG_SAVE_DESTINATION_SELECTION_DIALOG);
            // The flag is set right after showing, so the dialog appears at most once
            // automatically however often onCreate runs.
            getApp().setDestinationSelectionDialog(true);
        }
    }

    /**
     * リストの自動更新の状態を切り替える
     */
    private void switchShouldSync() {
        // The one-step purchase flag is consumed here: sync is enabled once and the flag is
        // cleared, so the next call turns sync off.
        if (getApp().isAfterOneStepPurchaseProcess()) {
            setShouldSync(true);
            getApp().setAfterOneStepPurchaseProcess(false);
        } else {
            setShouldSync(false);
        }
    }

    /**
     * 書庫管理画面へ遷移する
     */
    private void transitionArrangementParent() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        final Intent intent = new Intent(this, ArrangementParentActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        // The arrangement screen receives the condition stored on the application, not the one
        // this screen is currently showing.
        intent.putExtra("EXTRA_FILTER_CONDITION", getApp().getLibraryFilterCondition());
        intent.putExtra("EXTRA_SHOW_RECOMMEND_VIEW", getIntent().getBooleanExtra("EXTRA_SHOW_RECOMMEND_VIEW", false));
        // REORDER_TO_FRONT brings an existing arrangement screen forward instead of stacking a new
        // one. Its result returns with request code 35.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        _arrangementParentActivityResultLauncher.launch(intent);
    }

    /**
     * 本棚のメインメニューのアイコンを変更する
     */
    private void updateToolbarNavigation() {

        final ShelfType shelfType = getCurrentFilterCondition().getShelfType();
        // For the library shelf, the navigation icon (type 1) toggles the drawer. For a my-list
        // shelf (type 2) it returns to the last shelf arrangement. Any other shelf type leaves the
        // existing listener in place.
        if (shelfType == ShelfType.LIBRARY) {
            setToolbarNavigationType(1);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final NavigationDrawerView drawerView = getNavigationDrawerView();
                    if (drawerView.isDrawerOpened()) {
                        drawerView.closeDrawer();
                    } else {
                        drawerView.openDrawer();
                    }
                }
            };
            getToolbar().setNavigationOnClickListener(listener);
        } else if (shelfType == ShelfType.MYLIST) {
            setToolbarNavigationType(2);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 直前の書庫表示に戻る
                    final ShelfType shelfType = LibraryController.getLastShelfType((EBookShelfApplication) getApplication());
                    LibraryController.onChangeLibraryArrangement(LibraryParentActivity.this, shelfType);
                }
            };
            getToolbar().setNavigationOnClickListener(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FilterCondition getInitialFilterCondition() {

        final FilterCondition condition = getApp().getLibraryFilterCondition();

        // 本棚画面でなければ本棚画面に戻す
        ShelfType shelfType = condition.getShelfType();
        // Any shelf type other than LIBRARY or MYLIST is reset to the library condition before the
        // screen is built.
        if (shelfType != ShelfType.LIBRARY && shelfType != ShelfType.MYLIST) {
            condition.setLibraryCondition();
        }

        // When the popup is shown at startup, pending viewer and boot requests are dropped. The
        // condition is forced back to the plain library with filter type 1 and empty title and
        // my-list key, then saved to the application.
        if (shouldShowNotMountedViewerPopup()) {
            showNotMountedViewerPopup();
            // 他アプリからの起動情報をクリア
            getApp().clearSchemeInfo();
            getApp().clearBootInfo();
            condition.setShelfType(ShelfType.LIBRARY);
            condition.setFilterType(1);
            condition.setParentTitle("");
            condition.setMylistKey("");
            getApp().setLibraryFilterCondition(condition);
        }
        return condition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getSortItem() {

        return FilterCondition.getSortItems(this, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeToolbar() {

        super.initializeToolbar();
        updateToolbarNavigation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCompletedSummaryUpdate(final ArrayList<LibraryItem> addList, final MyList myList,
                                         final int summarySyncResult, final Map<String, LibraryItem> coverUpdateDiffMap) {
        super.onCompletedSummaryUpdate(addList, myList, summarySyncResult, coverUpdateDiffMap);
        // サマリダウンロード完了の場合のみ、メニューのカテゴリ一覧を更新する
        if (summarySyncResult == 1) {
            // マイリストの場合、タイトルをマイリスト名に変更する
            if (getCurrentFilterCondition().getShelfType() == ShelfType.MYLIST) {
                getCurrentFilterCondition().setParentTitle(myList.info.listName);
            }
            _libraryController.resetShelfTypeMenu(this, _shelfTypeMenuView, getCurrentFilterCondition());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity number is set before bootActivity, because the intents it builds carry
        // getCurrentActivityNumber as EXTRA_ACTIVITY.
        setCurrentActivityNumber(3);
        // 初期データを設定
        if (savedInstanceState == null) {
            bootActivity();
        }
        // Display code 35 has just opened the arrangement screen, so the storage dialog and
        // recommend view are not shown behind it.
        if (_displayCode != 35) {
            // 外部ストレージ保存先選択ダイアログを表示する必要があるかチェック
            showSaveDestinationSelectionDialog();

            // ビューアを起動する場合はおすすめを表示しない
            if (StringUtils.equalsIgnoreCaseNonBlank(getApp().getSchemeInfo().get("SCHEME_TYPE"),
                    String.valueOf(2))) {
                // The extra is overwritten before showRecommendViewIfNeeded runs, so a pending
                // viewer request suppresses the recommend view.
                getIntent().putExtra("EXTRA_SHOW_RECOMMEND_VIEW", false);
            }
            if (_libraryController.showRecommendViewIfNeeded(this)) {
                setShouldUpdate(false, false);
                setShouldSync(false);
            }
        }

        if (!_isStoreBoot) {
            // SUTOREで起動してない場合は、LastShelfTypeを設定する
            LibraryController.setLastShelfType(getApp(), getCurrentFilterCondition().getShelfType());
        }

        // The library shelf is built as tabs; any other shelf type gets a single fragment.
        // onNewIntent makes the same choice.
        final ShelfType shelfType = getCurrentFilterCondition().getShelfType();
        if (shelfType == ShelfType.LIBRARY) {
            initializeTabContent();
        } else {
            initializeFragment();
        }

        onBackPressedCallback();
    }

    /**
     * フリック操作時には何もしない
     */
    @Override
    public void onFlickView() {
    }

    /**
     * マイリストの作品一覧を遷移する
     *
     * @param summaryData MyListSummaryData
     */
    @Override
    public void onItemClick(MyListSummaryData summaryData) {
        // A fresh condition is built, so nothing from the current shelf is carried over; the
        // my-list key is taken from the summary's input date.
        final FilterCondition filterCondition = new FilterCondition();
        filterCondition.setShelfType(ShelfType.MYLIST);
        // タイトルには、マイリスト名を設定する
        filterCondition.setParentTitle(summaryData.getMyListTitle());
        filterCondition.setMylistKey(summaryData.getInputDate());

        final Intent intent = new Intent(this, LibraryParentActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_FILTER_CONDITION", filterCondition);
        // Opening this same class with REORDER_TO_FRONT brings an existing instance forward. An
        // existing instance receives the intent in onNewIntent, where setLibraryFilterCondition
        // applies the MYLIST condition.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemSelected(LibraryItem libraryItem) {
        // Summary items open a child level; all other items go to executeContentByTap.
        if (isSummaryBook(libraryItem)) {
            // サマリ書籍の場合は対応する階層に遷移させる
            final BookItem book = libraryItem.getBook();
            showChildSummary(book);
            return;
        }
        // サマリ書籍以外の場合
        executeContentByTap(libraryItem);
    }

    /**
     * 活動の結果待ちから復帰したときの処理
     *
     * @param requestCode 要求コード
     * @param resultCode  結果コード
     * @param data        結果に添付されたデータ
     */
    @Override
    public void onLauncherResult(int requestCode, final int resultCode, final Intent data) {
        // The superclass handles the result first. Codes without a case here, such as 35 from the
        // arrangement launcher, still reach the popup check and the my-list summary refresh below.
        super.onLauncherResult(requestCode, resultCode, data);
        // リクエストコード毎の処理
        switch (requestCode) {
            case 14:
                // 会員登録画面からの復帰
                finishMemberRegister(resultCode, data);
                break;

            case 11:
                // 会員登録画面からの復帰
                finishRegister(resultCode, data);
                break;

            case 25:
                // 未マウント書籍が存在する時のポップアップを閉じる
                finishPopupNotMountedViewer();
                break;

            case 4:
                // 本棚の子階層からの復帰
                finishLibraryChild(data);
                break;

            case 31:
                // リストの自動更新の状態を切り替える
                switchShouldSync();
                break;

            case 10:
                // 設定画面からの復帰
                finishSettings(data);
                break;

            case 2:
                // SUTOREからの復帰
                finishStore(data);
                break;

            case 20:
                // ヘルプ画面からの復帰
                finishHelp();
                break;

            default:
                break;
        }

        /*
         未マウント書籍の更新がまだ通知されていなければ、ポップアップを表示する
         */
        if (shouldShowNotMountedViewerPopup()) {
            showNotMountedViewerPopup();
        }

        //マイリストのサマリ情報を更新
        updateMyListSummaryFragmentTab();
    }

    /**
     * アクティビティ生成後に作成
     *
     * @param intent インテント
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 本棚のフィルター条件を設定する
        setLibraryFilterCondition(intent);
        // The last shelf type is recorded after the new condition is applied, so the back button
        // and toolbar can later return to this shelf.
        LibraryController.setLastShelfType(getApp(), getCurrentFilterCondition().getShelfType());

        // Tab 1 is the my-list tab. It is kept selected across the new intent.
        if (getCurrentTab() == 1) {
            // マイリストタブを維持する
            checkTabChanged("keepMyListTAb");
        }

        // 表示内容を更新する
        final ShelfType shelfType = getCurrentFilterCondition().getShelfType();
        if (shelfType == ShelfType.LIBRARY) {
            initializeTabContent();
        } else {
            initializeFragment();
        }
    }

    /**
     * タブ選択の状態を保存している
     */
    @Override
    public void onPause() {
        final FilterCondition filterCondition = getCurrentFilterCondition();
        // The selected tab is written into the condition before super.onPause, and only for the
        // library shelf; tab 1 is stored as MYLIST and any other tab as LIBRARY.
        if (filterCondition.getShelfType() == ShelfType.LIBRARY) {
            // 本棚タブ表示の場合、どのタブが選択されているか保存
            if (getCurrentTab() == 1) {
                filterCondition.setLibraryTab(ListType.MYLIST);
            } else {
                filterCondition.setLibraryTab(ListType.LIBRARY);
            }
        }
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * アクティビティ再開時に呼び出される
     */
    @Override
    public void onResume() {
        super.onResume();

        // Boot info is reset to the plain library code 3 with empty values, so a later fresh start
        // does not replay an earlier store, arrangement or viewer request.
        setBootInfo(3, "", "");

        // メニューの更新
        final ShelfType shelfType = getCurrentFilterCondition().getShelfType();
        if (shelfType == ShelfType.LIBRARY) {
            // The drawer highlights item 1 for the library shelf, or item 2 with the current
            // my-list key for a my-list shelf.
            getNavigationDrawerView().setSelectedItemKey(1, "");
        } else if (shelfType == ShelfType.MYLIST) {
            getNavigationDrawerView().setSelectedItemKey(2, getCurrentFilterCondition().getMylistKey());
        }

        updateToolbarNavigation();

        // 画面トラッカーを送信
        sendCurrentScreenTracker();
    }

    /**
     * データ保存
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks in the saved state that the library was already created.
        outState.putBoolean(INSTANCE_STATE_LIBRARY_CREATED, true);
    }

    /**
     * すべてダウンロードボタン押下でイベントトラッカーを送信
     */
    @Override
    public void sendAllDownloadEventTracker() {
        // The all-download event is only sent while a my-list shelf is shown.
        if (getCurrentFilterCondition().getShelfType() == ShelfType.MYLIST) {
            final String content_type = getString(R.string.h_event_content_type_all_download);
            final String item_id = getString(R.string.h_event_item_id_all_download_mylist);
            sendEventTracker(content_type, item_id);
        }
    }
}
