/*
 * Builds and drives the app's left navigation drawer for any BaseActivity: its width, status-bar
 * insets, menu click wiring, badges, library book count and the "open recently read book" entry.
 * initializeNavigationDrawer must run before every other method, since it creates the
 * DrawerLayout, the toggle, the ScrollView and the count text that the rest dereference; only
 * isDrawerOpened, onConfigurationChanged and onPostCreate guard against it not having run. Each
 * drawer open and onResume refresh badges and start a database lookup for the last read book, and
 * the lookup task is kept in one field so a new one starts only when none is running. The drawer
 * scroll position is stored in the application object on close and read back on open, so it
 * carries across activities that each build their own instance.
 */
package jp.co.seldevex.eps.ebook_app.android.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.androidquery.AQuery;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;
import jp.co.seldevex.eps.ebook_app.android.ContinuationListActivity;
import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.FootprintPointActivity;
import jp.co.seldevex.eps.ebook_app.android.HelpAndInquiryChoiceActivity;
import jp.co.seldevex.eps.ebook_app.android.MyNoteActivity;
import jp.co.seldevex.eps.ebook_app.android.NotificationActivity;
import jp.co.seldevex.eps.ebook_app.android.OnlinePageActivity;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.SettingsActivity;
import jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask;
import jp.co.seldevex.eps.ebook_app.android.async.GetRecentlyReadBookFromDBAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.model.LibraryController;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

import unnamed.AnalyticsLogger;
import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.DeviceUtils;
import unnamed.DownloadUtil;
import unnamed.ShelfType;
import unnamed.StringUtils;

/**
 * ナビゲーションドロワー関連の表示を制御するクラス。
 */
public class NavigationDrawerView {

    /**
     * Host activity; every intent, resource lookup, badge count and result launcher used here goes
     * through it.
     */
    private BaseActivity _activity;
    private AQuery _aQuery = null;
    private DrawerLayout _drawerLayout = null;
    private ActionBarDrawerToggle _actionbarDrawerToggle = null;
    /**
     * Scrolling drawer content, set in initializeNavigationDrawer; its scrollY is saved on close
     * and restored on open.
     */
    private ScrollView _navigationDrawerView = null;
    private TextView _drawerLibraryCountText = null;
    /**
     * Starts at ITEM_LIBRARY, matching the library row being given the highlight during
     * initialization.
     */
    private int _selectedItemNumber = ITEM_LIBRARY;
    private String _selectedItemKey = "";

    /**
     * One task slot shared by onResume, drawer open and the open-book click; a new lookup starts
     * only when this is null or its status is not RUNNING.
     */
    private GetRecentlyReadBookFromDBAsyncTask _getRecentlyReadBookFromDBAsyncTask;
    private AnalyticsLogger _faTracker = null;
    /**
     * Static, so it is shared by every instance in the process; -1 means the sync bar's original
     * bottom margin has not been captured yet, and the first drawer open overwrites it.
     */
    public static int _initMarginBottomSyncBar = -1;
    /**
     * Only ITEM_LIBRARY and ITEM_MY_NOTE get a highlight in selectItem; any other number leaves
     * both rows on the normal selector.
     */
    public static final int ITEM_LIBRARY = 1;
    public static final int ITEM_MYLIST = 2;
    public static final int ITEM_RECOMMEND = 3;
    public static final int ITEM_MY_NOTE = 4;

    /**
     * Only stores the activity and builds helpers; no views are touched until
     * initializeNavigationDrawer runs.
     */
    public NavigationDrawerView(BaseActivity activity) {
        _activity = activity;

        // AQuery is bound to the activity, so every id lookup below searches the activity's
        // current view hierarchy.
        _aQuery = new AQuery(_activity);
        _faTracker = new AnalyticsLogger(_activity);
    }

    /**
     * 蔵書数をテキストに表示する。
     */
    private void updateLibraryCountText(int count) {
        // Fills the count into the unit format string, e.g. count 12 gives that string with 12 in
        // its placeholder; _drawerLibraryCountText must already be set by
        // initializeNavigationDrawer.
        _drawerLibraryCountText.setText(_activity.getString(R.string.h_library_count_unit, count));
    }

    /**
     * 本棚の蔵書数を集計し、メインスレッドで表示に反映する。
     */
    private void fetchLibraryBookCountWith(AppSettings appSettings, final Handler handler) {

        // Runs on the worker thread started by updateLibraryTotalBookCount, so the database count
        // does not block the UI.
        final int books = BookItem.countBooks(_activity, appSettings.userId);
        Runnable countMain = () -> updateLibraryCountText(books);
        // Views may only be changed on the main thread, so the text update is posted to the
        // main-looper handler instead of being applied here.
        handler.post(countMain);
    }

    /**
     * ナビゲーションドロワーのアイテムにチェック状態を切り替える。
     */
    private void selectItem() {
        // Sets the background of both highlightable rows on every call, so a previously
        // highlighted row is reset when the selection moves.
        View item = _aQuery.id(R.id.h_navigation_drawer_library).getView();
        if (_selectedItemNumber == ITEM_LIBRARY) {
            item.setBackgroundResource(R.color.h_item_select_pressed);
        } else {
            item.setBackgroundResource(R.drawable.h_navigation_drawer_selector);
        }

        item = _aQuery.id(R.id.h_navigation_drawer_my_note).getView();
        if (_selectedItemNumber == ITEM_MY_NOTE) {
            item.setBackgroundResource(R.color.h_item_select_pressed);
        } else {
            item.setBackgroundResource(R.drawable.h_navigation_drawer_selector);
        }
    }

    //set 現在の選択番号と一意のキー
    public void setSelectedItemKey(int number, String key) {
        // Records the selection and immediately repaints the row backgrounds through selectItem.
        _selectedItemNumber = number;
        _selectedItemKey = key;

        selectItem();
    }

    // ナビゲーションのスクロール位置を復旧
    private void setScrollPosition(int scrollPosition) {
        // Called from onDrawerOpened with the value saved by the last onDrawerClosed, which may
        // come from another activity's drawer.
        _navigationDrawerView.setScrollY(scrollPosition);
    }

    /**
     * コンテンツを開くメニューの有効/無効設定 有効はアイコン/文字色をダークグレー、無効はアイコン/文字色をグレーにする
     *
     * @param isEnabled 有効：true 無効：false
     */
    private void switchOpenRecentlyReadBookMenuLayout(boolean isEnabled) {
        // Views are fetched by id on every call, so this works whatever state the layout was in
        // when the async lookup finished.
        FrameLayout openRecentlyReadBookMenuLayout = (FrameLayout) _aQuery.id(R.id.h_navigation_drawer_open_recently_read_book).getView();
        AppCompatImageView openRecentlyReadBookMenuIcon = (AppCompatImageView) _aQuery.id(R.id.icon_open_recently_read_book).getView();
        TextView openRecentlyReadBookMenuText = (TextView) _aQuery.id(R.id.text_open_recently_read_book).getView();

        // A disabled layout delivers no clicks, so the dark-gray and gray colours only mirror
        // whether onClickOpenRecentlyReadBook can fire.
        if (isEnabled) {
            openRecentlyReadBookMenuLayout.setEnabled(true);
            openRecentlyReadBookMenuIcon.setColorFilter(_activity.getResources().getColor(R.color.h_dark_gray));
            openRecentlyReadBookMenuText.setTextColor(_activity.getResources().getColor(R.color.h_dark_gray));
        } else {
            openRecentlyReadBookMenuLayout.setEnabled(false);
            openRecentlyReadBookMenuIcon.setColorFilter(_activity.getResources().getColor(R.color.h_gray_A6A6A6));
            openRecentlyReadBookMenuText.setTextColor(_activity.getResources().getColor(R.color.h_gray_A6A6A6));
        }
    }

    /**
     * 続きから読むリストの件数をバッジに反映する。
     */
    private void updateContinuationListBadge() {
        // A count above zero shows the number, e.g. 3 shows "3"; zero or a negative value hides
        // the badge entirely.
        int messageNum = this._activity.getContinuationListCount();
        TextView tv = _aQuery.id(R.id.h_navigation_drawer_continuation_badge).getTextView();
        if (messageNum > 0) {
            tv.setText(StringUtils.intToString(messageNum));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * 蔵書数を反映する。
     */
    private void updateLibraryTotalBookCount() {
        // Settings are read on the calling thread and handed to the worker, which only needs the
        // userId.
        AppSettings su = AppSettings.from(_activity);
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> fetchLibraryBookCountWith(su, handler);
        // A new thread is created on each call, so rapid drawer opens can run several counts at
        // once; each posts its own result and the last one to finish wins.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Push通知リストの未読数を反映する。
     */
    private void updatePushListBadge() {
        // Same rule as the continuation badge: shown with the number only when the unread count is
        // above zero.
        int messageNum = this._activity.getNotificationUnreadCount();
        TextView tv = _aQuery.id(R.id.h_navigation_drawer_push_list_badge).getTextView();
        if (messageNum > 0) {
            tv.setText(StringUtils.intToString(messageNum));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * @param item 選択されたMenuItem
     * @return 動作させた場合はtrue
     */
    public boolean actionbarItemSelected(MenuItem item) {
        // Passes the menu item to the toggle, which returns true when it handled the home/drawer
        // button; throws if the drawer was never initialized.
        return _actionbarDrawerToggle.onOptionsItemSelected(item);
    }

    /**
     * ナビゲーションドロワー（レフトドロワー）を閉じる。
     */
    public void closeDrawer() {
        // Closes every drawer in the layout, not only the left one.
        _drawerLayout.closeDrawers();
    }

    /**
     * NavigationDrawerと関連するViewを初期化する
     *
     * @param id DrawerLayoutのID
     */
    public void initializeNavigationDrawer(int id) {
        // The id lets each activity supply its own DrawerLayout; the toolbar, drawer and menu row
        // ids are fixed and must exist in that activity's layout.
        _drawerLayout = (DrawerLayout) _activity.findViewById(id);
        Toolbar toolbar = (Toolbar) _activity.findViewById(R.id.h_toolbar);

        // The anonymous toggle keeps the hamburger icon in sync and adds the open and close work
        // below.
        _actionbarDrawerToggle = new ActionBarDrawerToggle(_activity, _drawerLayout, toolbar, R.string.h_drawer_open, R.string.h_drawer_close) {
            // On close the toolbar menu is refreshed, the scroll position is stored in the
            // application, and the sync bar gets back the bottom margin captured on the first
            // open.
            @Override
            public void onDrawerClosed(View drawerView) {
                _activity.updateToolbarMenu();
                ((EBookShelfApplication) _activity.getApplication()).setNavigationScrollPosition(_navigationDrawerView.getScrollY());

                // シンクバーのマージン調整
                LinearLayout syncBarMargin = (LinearLayout) _activity.findViewById(R.id.h_sync_bar_margin);
                if (syncBarMargin != null) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) syncBarMargin.getLayoutParams();
                    // _initMarginBottomSyncBar was captured on an earlier open, so closing
                    // restores the margin that opening set to zero.
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, _initMarginBottomSyncBar);
                    syncBarMargin.setLayoutParams(layoutParams);
                }
            }

            // On open the saved scroll is restored, toolbar, badges and book count are refreshed,
            // a recently-read lookup starts if none is running, and the sync bar margin is zeroed.
            @Override
            public void onDrawerOpened(View drawerView) {
                // スクロール位置を復旧
                int scrollPosition = ((EBookShelfApplication) _activity.getApplication()).getNavigationScrollPosition();
                setScrollPosition(scrollPosition);

                _activity.updateToolbarMenu();
                updatePushListBadge();
                updateContinuationListBadge();
                updateLibraryTotalBookCount();
                // Skips starting a lookup while one is still RUNNING; the running task's own
                // listener then decides what happens with its result.
                if (_getRecentlyReadBookFromDBAsyncTask == null || _getRecentlyReadBookFromDBAsyncTask.getStatus() != AbstractProgressRunnableTask.Status.RUNNING) {
                    _getRecentlyReadBookFromDBAsyncTask = new GetRecentlyReadBookFromDBAsyncTask(_activity, new GetRecentlyReadBookFromDBAsyncTask.GetRecentlyReadBookFromDBListener() {
                        @Override
                        public void onCompleteRecentlyReadBook(BookItem bookItem) {
                            // A null book means nothing has been read yet, so the "open recently
                            // read book" row is shown disabled.
                            boolean isEnabled = bookItem != null;
                            switchOpenRecentlyReadBookMenuLayout(isEnabled);
                        }
                    });
                    _getRecentlyReadBookFromDBAsyncTask.execute();
                }
                // シンクバーのマージン調整
                LinearLayout syncBarMargin = (LinearLayout) _activity.findViewById(R.id.h_sync_bar_margin);
                // The margin row is optional in the host layout; without it the margin steps are
                // skipped.
                if (syncBarMargin != null) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) syncBarMargin.getLayoutParams();
                    // 元々のbottomMarginを取得しておく
                    if (_initMarginBottomSyncBar == -1) {
                        // Captured only while still -1, so later opens, which see the zeroed
                        // margin, do not overwrite the original value.
                        _initMarginBottomSyncBar = layoutParams.bottomMargin;
                    }
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
                    syncBarMargin.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };
        // Registering the toggle as listener is what makes the onDrawerOpened and onDrawerClosed
        // overrides above run.
        _drawerLayout.setDrawerListener(_actionbarDrawerToggle);
        // ナビゲーションドロワーの幅を算出
        int Width;
        // Drawer width is derived from this margin dimension, e.g. a margin of 56 px gives 336 px
        // when the screen size class is 3 or 4.
        int marginWidth = _activity.getResources().getDimensionPixelSize(R.dimen.h_navigation_width_margin);
        // getScreenSizeClass is called twice; both calls must agree for a class of 3 or 4 to reach
        // the fixed-width branch.
        if (DeviceUtils.getScreenSizeClass(_activity) == 3
                || DeviceUtils.getScreenSizeClass(_activity) == 4) {
            Width = marginWidth * 6;
        } else {
            int orientation = _activity.getResources().getConfiguration().orientation;
            // Otherwise the width is the usable width in portrait or the usable height in
            // landscape, minus one margin, e.g. 1080 - 56 = 1024 px in portrait.
            Width = (orientation == Configuration.ORIENTATION_PORTRAIT
                    ? DeviceUtils.getUsableWidth(_activity)
                    : DeviceUtils.getUsableHeight(_activity)) - marginWidth;
        }
        // Kept in a field because the toggle callbacks and setScrollPosition read and write its
        // scroll position later.
        _navigationDrawerView = (ScrollView) _aQuery.id(R.id.h_navigation_drawer).getView();
        ViewGroup.LayoutParams layoutParams = _navigationDrawerView.getLayoutParams();
        // The computed width overrides whatever width the layout file gives the drawer.
        layoutParams.width = Width;
        _navigationDrawerView.setLayoutParams(layoutParams);

        // ステータスバーのInsetsを設定
        setInsets(_navigationDrawerView, _activity.findViewById(R.id.navigation_status_bar_placeholder));

        // 各メニューのセットアップ
        _aQuery.id(R.id.h_navigation_drawer_library).getView().setBackgroundResource(R.color.h_item_select_pressed);

        // 蔵書数の数
        _drawerLibraryCountText = _aQuery.id(R.id.h_navigation_drawer_library_count).getTextView();

        // ストア
        _aQuery.id(R.id.h_navigation_drawer_store).clicked(this, "onClickStore");
        // 足あとポイント
        _aQuery.id(R.id.h_navigation_drawer_footprint_point).clicked(this, "onClickFootprintPoint");

        // コンテンツを開く
        _aQuery.id(R.id.h_navigation_drawer_open_recently_read_book).clicked(this, "onClickOpenRecentlyReadBook");

        // 本棚
        _aQuery.id(R.id.h_navigation_drawer_library).clicked(this, "onClickLibrary");
        // Like every clicked(this, "name") call in this block, AQuery finds the handler by name
        // through reflection, so each handler must stay public, take one View argument, and keep
        // the exact name written here.
        _aQuery.id(R.id.h_navigation_drawer_my_note).clicked(this, "onClickMyNote");
        // 続きから読むリスト
        _aQuery.id(R.id.h_navigation_drawer_continuation_list).clicked(this, "onClickContinuationList");
        // Push通知リスト
        _aQuery.id(R.id.h_navigation_drawer_push_list).clicked(this, "onClickPushList");
        // 設定
        _aQuery.id(R.id.h_navigation_drawer_settings).clicked(this, "onClickSettings");
        // ヘルプ（アプリのみ）／ヘルプとお問い合わせの選択（Web）
        if (EBookShelfApplication.isAppForWeb()) {
            // Webの場合はヘルプとお問い合わせの選択
            _aQuery.id(R.id.h_navigation_drawer_help_inquiry).clicked(this, "onClickChoiceHelpInquiry");
        } else {
            // アプリはヘルプのみ
            _aQuery.id(R.id.h_navigation_drawer_help_inquiry).clicked(this, "onClickHelp");
        }
        // honto
        _aQuery.id(R.id.h_navigation_drawer_honto_card).clicked(this, "onClickHontoCard");

    }

    public boolean isDrawerOpened() {
        if (_drawerLayout != null) {
            return _drawerLayout.isDrawerOpen(Gravity.LEFT);
        }
        return false;
    }

    /**
     * Only wired when isAppForWeb is true; it passes the current screen number so the choice
     * screen knows where it was opened from.
     */
    public void onClickChoiceHelpInquiry(View v) {
        Intent intent = new Intent(_activity,
                HelpAndInquiryChoiceActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", _activity.getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        _activity.startActivity(intent);
        // The drawer closes after the new activity is started, then any running download is
        // stopped.
        closeDrawer();
        // ダウンロード中の場合は中断
        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * 続きから読むリスト処理
     */
    public void onClickContinuationList(View v) {
        // Unlike most handlers this adds no REORDER_TO_FRONT flag and does not stop downloads.
        Intent intent = new Intent(_activity, ContinuationListActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", _activity.getCurrentActivityNumber());
        _activity.startActivity(intent);
        closeDrawer();
    }

    /**
     * ポイントリスト処理
     */
    public void onClickFootprintPoint(View v) {
        // REORDER_TO_FRONT brings an existing instance of the point screen forward instead of
        // stacking a new one.
        Intent intent = new Intent(_activity, FootprintPointActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", _activity.getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        _activity.startActivity(intent);
        closeDrawer();
    }

    /**
     * ヘルプのクリック処理
     *
     * @param v ヘルプのView
     */
    public void onClickHelp(View v) {
        // Launching through the activity's result launcher is skipped once the activity is
        // finishing or destroyed, so a late click does nothing.
        if (!_activity.isDestroyed() && !_activity.isFinishing()) {
            // ヘルプ画面に遷移
            Intent intent = new Intent(_activity, OnlinePageActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", _activity.getCurrentActivityNumber());
            // EXTRA_TYPE picks which page the shared online page activity shows; the store handler
            // passes 6 to the same activity.
            intent.putExtra("EXTRA_TYPE", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            _activity.onlinePageActivityResultLauncher.launch(intent);
            closeDrawer();
            // ダウンロード中の場合は中断
            DownloadServiceFacade.stopCurrentTask();
        }
    }

    /**
     * honto Cardのクリック処理
     *
     * @param v hontoCardへのView
     */
    public void onClickHontoCard(View v) {
        // 家族アプリ連携
        if (null != _activity) {
            // The analytics event is sent before the connectivity check, so it is logged even when
            // the link is not opened.
            _activity.sendEventTracker(_activity.getString(R.string.h_event_content_type_family_app), _activity.getString(R.string.h_event_item_id_honto_card));
            if (!DeviceUtils.isOffline(_activity)) {
                // The target address comes from a string resource and is handed to whatever app
                // handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_activity.getString(R.string.h_url_honto_for_line)));
                _activity.startActivity(intent);
                closeDrawer();
            } else {
                // The offline dialog is only shown while the activity is not finishing; its OK
                // button has no listener and just dismisses it.
                if (!_activity.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_activity, R.style.AlertDialogTheme);
                    // メッセージ
                    builder.setMessage(_activity.getString(R.string.h_navigation_drawer_network_confirm));
                    builder.setPositiveButton(android.R.string.ok, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * 本棚のクリックイベント
     *
     * @param v 本棚のView
     */
    public void onClickLibrary(View v) {

        // The last shelf type is read from the application object, so the library opens in the
        // arrangement last used.
        EBookShelfApplication app = (EBookShelfApplication) _activity.getApplication();
        ShelfType type = LibraryController.getLastShelfType(app);

        LibraryController.onChangeLibraryArrangement(_activity, type);
        // Marks the library row as selected with an empty key, which repaints both highlight rows.
        setSelectedItemKey(ITEM_LIBRARY, "");
        closeDrawer();
    }

    /**
     * MyNoteのクリックイベント
     */
    public void onClickMyNote(View v) {
        // Besides opening the note screen, this moves the highlight to the my-note row and stops
        // any running download.
        Intent intent = new Intent(_activity, MyNoteActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", _activity.getCurrentActivityNumber());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        _activity.startActivity(intent);
        setSelectedItemKey(ITEM_MY_NOTE, "");
        closeDrawer();
        // ダウンロード中の場合は中断
        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * ストアのイベント
     * Webページモード: ストアを起動する
     * アプリモード   : オンラインページでストアを表示する
     *
     * @param v, ストアのView
     */
    public void onClickStore(View v) {

        // In web mode the store is started through the activity with boot info; otherwise it opens
        // the shared online page activity with type 6.
        if (EBookShelfApplication.isAppForWeb()) {
            // Webページモード
            _activity.setBootInfo(2, "", "");
            _activity.startActivityStore(null);
        } else {
            // アプリモード
            // ストアに遷移
            Intent intent = new Intent(_activity, OnlinePageActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", _activity.getCurrentActivityNumber());
            intent.putExtra("EXTRA_TYPE", 6);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            _activity.startActivity(intent);
        }
        // Runs for both modes, after the store screen has been started.
        closeDrawer();
        // ダウンロード中の場合は中断
        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * push listのイベント
     *
     * @param v push list のView
     */
    public void onClickPushList(View v) {
        // Same pattern as the continuation list: no reorder flag and no download stop.
        Intent intent = new Intent(_activity, NotificationActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", _activity.getCurrentActivityNumber());
        _activity.startActivity(intent);
        closeDrawer();
    }

    /**
     * 設定リストイベント
     *
     * @param v, 設定LIstのView
     */
    public void onClickSettings(View v) {
        // Guarded like onClickHelp so the settings result launcher is never used on a finishing or
        // destroyed activity.
        if (!_activity.isDestroyed() && !_activity.isFinishing()) {
            Intent intent = new Intent(_activity, SettingsActivity.class);
            intent.putExtra("EXTRA_ACTIVITY", _activity.getCurrentActivityNumber());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            _activity.settingsActivityResultLauncher.launch(intent);
            closeDrawer();
        }
    }

    /**
     *  最近読んだコンテンツを開くボタン
     * @param v コンテンツを開くボタンのView
     */
    public void onClickOpenRecentlyReadBook(View v) {
        // If a lookup started by onResume or a drawer open is still running, no new one starts,
        // and the running one's listener only toggles the row rather than opening the book.
        if (_getRecentlyReadBookFromDBAsyncTask == null || _getRecentlyReadBookFromDBAsyncTask.getStatus() != AbstractProgressRunnableTask.Status.RUNNING) {
            _getRecentlyReadBookFromDBAsyncTask = new GetRecentlyReadBookFromDBAsyncTask(_activity, new GetRecentlyReadBookFromDBAsyncTask.GetRecentlyReadBookFromDBListener() {
                @Override
                public void onCompleteRecentlyReadBook(BookItem bookItem) {
                    // The viewer opens only for a found book and only while the activity is not
                    // finishing, since the result arrives asynchronously.
                    if (bookItem != null && !_activity.isFinishing()) {
                        _activity.preViewer(bookItem);
                    }
                }
            });
            _getRecentlyReadBookFromDBAsyncTask.execute();
        }
        // The analytics event and the download stop run on every click, even when no lookup was
        // started.
        _faTracker.logContentSelected( _activity.getString(R.string.h_event_content_type_open_recently_read_book),  _activity.getString(R.string.h_event_item_id_open_recently_read_book));
        // ダウンロード中の場合は中断
        DownloadServiceFacade.stopCurrentTask();
    }

    /**
     * 書籍リストの蔵書数 反映処理で書籍取得処理完了時に呼び出される処理
     *
     * @param downloadMode ダウンロード種別
     * @param result 処理結果
     */
    public void onCompleteDownload(int downloadMode, unnamed.BaseDownloadTask.TaskState result) {
        // ダウンロードでエラーの場合
        if (DownloadUtil.isDownloadError(result.priority, _activity)) {
            return;
        }
        // Only mode 4 changes anything here, refreshing the library count in the background; all
        // other modes are ignored.
        switch (downloadMode) {
            case 4:
                updateLibraryTotalBookCount();
                break;
            default:
                break;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Null-checked because the host may forward configuration changes before
        // initializeNavigationDrawer has run.
        if (_actionbarDrawerToggle != null) {
            _actionbarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
        if (_actionbarDrawerToggle != null) {
            // syncState sets the drawer icon to the layout's current open or closed state, so it
            // belongs after the activity's state has been restored.
            _actionbarDrawerToggle.syncState();
        }
    }

    /**
     * On resume, member-dependent rows are shown or hidden, a recently-read lookup starts if none
     * is running, and both badges refresh; the library count is left to drawer opens and
     * downloads.
     */
    public void onResume() {
        // モードに応じてマイノートと続きから読むの表示を切り替える
        FrameLayout myNote = (FrameLayout) _aQuery.id(R.id.h_navigation_drawer_my_note).getView();
        FrameLayout continationList = (FrameLayout) _aQuery.id(R.id.h_navigation_drawer_continuation_list).getView();
        AppSettings settings = AppSettings.from(_activity);
        // Only memberStatus 2 shows the my-note and continuation-list rows; any other value hides
        // both.
        if (settings.memberStatus == 2) {
            myNote.setVisibility(View.VISIBLE);
            continationList.setVisibility(View.VISIBLE);
        } else {
            myNote.setVisibility(View.GONE);
            continationList.setVisibility(View.GONE);
        }
        // ナビゲーションレイアウトの「コンテンツを開く」ボタンの制御
        if (_getRecentlyReadBookFromDBAsyncTask == null || _getRecentlyReadBookFromDBAsyncTask.getStatus() != AbstractProgressRunnableTask.Status.RUNNING) {
            // 最後に読んだ書籍の取得
            _getRecentlyReadBookFromDBAsyncTask = new GetRecentlyReadBookFromDBAsyncTask(_activity, new GetRecentlyReadBookFromDBAsyncTask.GetRecentlyReadBookFromDBListener() {
                @Override
                public void onCompleteRecentlyReadBook(BookItem bookItem) {
                    boolean isEnabled = bookItem != null;
                    switchOpenRecentlyReadBookMenuLayout(isEnabled);
                }
            });
            // Its listener only enables or disables the open-book row, the same as the one started
            // on drawer open.
            _getRecentlyReadBookFromDBAsyncTask.execute();
        }
        updatePushListBadge();
        updateContinuationListBadge();
    }

    public void openDrawer() {
        // Opens only the left drawer; throws if initializeNavigationDrawer has not run.
        _drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        // With the indicator off the toolbar no longer shows the drawer icon, and the toggle stops
        // opening the drawer from the home button.
        _actionbarDrawerToggle.setDrawerIndicatorEnabled(enable);
    }

    public void setDrawerLockMode(int lockMode) {
        // Takes a DrawerLayout lock mode constant, for example to keep the drawer closed on
        // screens that must not show it.
        _drawerLayout.setDrawerLockMode(lockMode);
    }

    /**
     * On API level 35 and above it shows the status-bar placeholder and sizes it from the insets;
     * below that the placeholder keeps its layout visibility and no listener is set.
     */
    public void setInsets(View navigationView, View statusBarInnerView) {
        // 端末がAndroid 15以上の場合のみ処理を実施
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            // ステータスバー領域のViewを表示
            statusBarInnerView.setVisibility(View.VISIBLE);

            // ナビゲーションのViewにInsetsのリスナーを設定
            ViewCompat.setOnApplyWindowInsetsListener(navigationView, new OnApplyWindowInsetsListener() {
                // The listener combines system-bar and display-cutout insets and returns CONSUMED,
                // so views under the drawer never receive them.
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {

                    // システムバーとディスプレイカットアウトのInsetsを取得
                    Insets insets_sbang = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout()
                    );
                    // ステータスバー領域の高さをInsetsの上端に合わせる
                    ViewGroup.LayoutParams layoutParams = statusBarInnerView.getLayoutParams();
                    // The placeholder height follows the top inset, e.g. a 96 px status bar makes
                    // it 96 px tall so menu rows start below it.
                    layoutParams.height = insets_sbang.top;
                    // Left and bottom insets then become padding on the drawer, while top and
                    // right padding stay zero because the placeholder already covers the top.
                    statusBarInnerView.setLayoutParams(layoutParams);

                    // 表示範囲の調整
                    v.setPadding(insets_sbang.left, 0, 0, insets_sbang.bottom);

                    // Insetsを消費済みとして返却
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        }
    }
}
