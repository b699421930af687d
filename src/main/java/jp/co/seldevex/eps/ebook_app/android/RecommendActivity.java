/*
 * Shows a recommended-title list split into segments, with one tab and one pager page per segment.
 * onCreate builds the toolbar, pager and tabs, then starts the list download under key 256, or
 * sets a flag to start it after the running download finishes. When key 256 completes, an async
 * segment summary task rebuilds the tabs and fragments through
 * onCompleteRecommendSegmentSummaryUpdate, and each fragment then reports back through
 * onCompletedSummaryUpdate. Tapping a title checks membership or free pricing, first fetches
 * missing content info under key 4096, and then opens the viewer or downloads under key 8.
 * Progress and completion callbacks are routed by these keys, and the downloading-item map is kept
 * in step with each download state.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.async.RecommendSegmentSummaryUpdateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.fragment.RecommendFragment;
import jp.co.seldevex.eps.ebook_app.android.list.RecommendPagerAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.ViewMode;
import unnamed.DownloadState;
import unnamed.PriceType;
import unnamed.SerializableSettings;
import unnamed.SafeToast;
import unnamed.DownloadContentInfo;
import unnamed.StringUtils;
import unnamed.BookItem;
import unnamed.AppSettings;

public class RecommendActivity extends BaseDownloadActivity implements
        RecommendFragment.OnRecommendFragmentListener,
        RecommendSegmentSummaryUpdateAsyncTask.OnRecommendSegmentSummaryUpdateListener {
    /**
     * Gate read by updateRecommendList. That method sets it back to true after every call, so a
     * false set in onLauncherResult skips exactly one refresh.
     */
    private boolean _shouldDownloadRecommend = true;
    /**
     * Set in onCreate when a download task is already running. It is checked after every
     * onCompleteDownload and cleared by completeDownloadContent when the viewer is started.
     */
    private boolean _shouldUpdateListAfterDownloadCompleted = false;
    /**
     * Kept so that completeDownloadRecommendList can refuse to start a second summary task while
     * this one is RUNNING.
     */
    private RecommendSegmentSummaryUpdateAsyncTask _segmentSummaryUpdateTask = null;
    /**
     * Number of segments in the latest segment summary. onCompletedSummaryUpdate compares it with
     * _summaryUpdateCount to know when the last tab has reported.
     */
    private int _segmentCount = 0;
    /**
     * Counts onCompletedSummaryUpdate calls and is reset to 0 in onPause.
     */
    private int _summaryUpdateCount = 0;

    /**
     * Keeps the pager in step with the tab strip. Tab ids are the decimal tab index, so a tab
     * change maps straight to a pager page.
     */
    public static class PagerTabChangeListener implements TabHost.OnTabChangeListener {
        private ViewPager _viewPager;

        public PagerTabChangeListener(ViewPager viewPager) {
            super();

            _viewPager = viewPager;
        }

        @Override
        public void onTabChanged(String tabId) {
            // addRecommendTab uses String.valueOf(index) as the id, so tab "2" selects page 2.
            int index = StringUtils.parseDecimalOrMinusOne(tabId);
            _viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.h_activity_recommend);
        // This number is later passed as EXTRA_ACTIVITY when member registration is launched.
        setCurrentActivityNumber(28);
        // Keys 256 (list) and 8 (content) are the ones onCompleteDownload and onProgressDownload
        // act on. Key 4096 is added only when content info is fetched.
        addAllowDownloadTarget(256, 8);
        // Must run before any list update, because the completion callbacks read the pager adapter
        // and the tab host that it sets up.
        initialize();

        if (!DownloadServiceFacade.isCurrentTaskRunning()) {
            updateRecommendList();
        } else {
            // 実行中のタスクが終了した後にリストを更新する。
            _shouldUpdateListAfterDownloadCompleted = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the spinner count over, so a summary pass after resuming is counted from zero.
        _summaryUpdateCount = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops the task of the second facade each time the screen comes to the front.
        // executeContentByTap consults that facade before opening titles.
        DownloadServiceFacade2.stopCurrentTask();
        updateToolbarMenu();

        sendScreenTracker(getString(R.string.h_screen_name_recommend));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every branch sets _shouldDownloadRecommend. Only a return from settings (10) keeps the next
     * list refresh; every other result skips it once.
     */
    @Override
    public void onLauncherResult(int requestCode, int resultCode, Intent data) {
        super.onLauncherResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:
                // 設定画面から戻った場合
                finishSettings(data);
                _shouldDownloadRecommend = true;
                break;
            case 14:
                // メンバ登録から戻った場合
                finishMemberRegister(resultCode);
                _shouldDownloadRecommend = false;
                break;
            case 19:
                finishFontGuide();
                _shouldDownloadRecommend = false;
                break;
            default:
                _shouldDownloadRecommend = false;
                break;
        }
    }

    /**
     * Base handling runs first, then the key-specific step, then any deferred refresh. Example:
     * onCreate ran while a task was busy, so the first completion of any key calls
     * updateRecommendList and clears the flag.
     */
    @Override
    public void onCompleteDownload(int key, unnamed.BaseDownloadTask.TaskState result) {
        super.onCompleteDownload(key, result);

        switch (key) {
            case 4096:
                completeDownloadRecommendContentInfo(result);
                break;
            case 8:
                completeDownloadContent(result);
                break;
            case 256:
                completeDownloadRecommendList();
                break;
        }

        if (_shouldUpdateListAfterDownloadCompleted) {
            updateRecommendList();
            _shouldUpdateListAfterDownloadCompleted = false;
        }
    }

    @Override
    public void onProgressDownload(int key, BaseDownloadTask.DownloadProgress progress) {
        // Only content downloads (key 8) are handled here. Summaries not found in the downloading
        // map are ignored, and other keys go to the base class.
        if (key == 8) {
            final String summary = progress.summary;
            final DownloadState state = progress.item;
            final LibraryItem targetTitle = getDownloadingItemMap().get(summary);

            if (targetTitle == null) {
                return;
            }

            // ダウンロードステータス更新
            setDownloadState(summary, state);

            // 個別ステータス変更処理
            if (isChangeDownloadState(summary)) {
                // Runs together with setDownloadStateOld, and only when
                // isChangeDownloadState(summary) is true.
                changeLibraryDownloadState(progress);
                setDownloadStateOld(summary, state);
            }

            // ダウンロード進捗
            setDownloadProgress(summary, progress.percent);
            // The progress offset is stored as the item's downloaded file count.
            targetTitle.setDownloadedFileCount(progress.offset);
        } else {
            super.onProgressDownload(key, progress);
        }
    }

    // 表示切替メニューのイベントハンドラ
    private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.h_action_menu_recommend_view:
                    // Toggles the mode: LINE becomes THUMBNAIL, and any other mode becomes LINE.
                    final ViewMode displayMode = getApp().getDisplayMode() == ViewMode.LINE ? ViewMode.THUMBNAIL : ViewMode.LINE;
                    switchDisplay(displayMode);
                    return true;
            }
            return false;
        }
    };

    // 推奨リスト更新処理
    private void updateRecommendList() {
        // A start result of 0 attaches this activity as listener and requests the task status. Any
        // other result runs the completion step at once, so the segment summary task still
        // rebuilds the tabs.
        if (_shouldDownloadRecommend) {
            int result = DownloadServiceFacade.startTask(256, null);
            if (result == 0) {
                DownloadServiceFacade.attachDownloadListener(this);
                DownloadServiceFacade.getCurrentTaskStatus();
            } else {
                completeDownloadRecommendList();
            }
        }

        // Resets the gate whether or not a download was started.
        _shouldDownloadRecommend = true;
    }

    @Override
    public void onItemSelected(LibraryItem item) {
        executeContentByTap(item);
    }

    @Override
    public void onCancelContentDownload(LibraryItem item) {
        cancelDownloadContent(item);
    }

    /**
     * Called from onItemSelected and again from onCompletedSummaryUpdate to replay a tap saved
     * before member registration.
     */
    @Override
    public void executeContentByTap(LibraryItem item) {
        BookItem content = item.getBook();
        // While the second facade has a task running, only the title whose content id matches its
        // current key may proceed; every other tap is ignored.
        if (DownloadServiceFacade2.isCurrentTaskRunning()) {
            // 実行中タスクと同じコンテンツが選択された場合のみ起動処理を許可する。
            if (!StringUtils.equalsIgnoreCaseNonBlank(DownloadServiceFacade2.getCurrentKey(), content.getContentId())) {
                return;
            }
        }
        // フリーコンテンツまたは会員登録済みの場合
        if (AppSettings.getSettings(this).memberStatus == 2 || content.getPurchaseType() == PriceType.FREE) {
            if (StringUtils.isBlank(content.getFormat())) {
                recommendContentInfoDownload(content.getContentId(), content.getPurchaseType());
            } else {
                executeContent(item);
            }
        } else {
            guideMemberRegistry(item);
        }
    }

    // 推奨スペースダウンロードから単行本起動処理へ
    private void completeDownloadRecommendContentInfo(unnamed.BaseDownloadTask.TaskState result) {
        // Dismisses the spinner shown by recommendContentInfoDownload, whether the fetch succeeded
        // or failed.
        dismissProgressSpinner();

        // The task's priority field carries the result code here, and 0 means success.
        int resultCode = result.priority;
        if (resultCode == 0) {
            DownloadContentInfo requestInfo = result.settings.clone();
            String readingId = requestInfo.readingId;
            String contentId = requestInfo.contentId;
            BookItem book = BookItem.findBook(this, readingId, contentId);
            // The item is looked up only in the fragment on screen, so if that fragment does not
            // hold this content id nothing is launched.
            LibraryItem item = getCurrentFragment().getItem(contentId);
            if (item != null) {
                item.setBook(book);
                executeContent(item);
            }
        } else {
            showAlertDialog(result);
        }
    }

    // 推奨リスト更新後の処理
    private void completeDownloadRecommendList() {
        // 前のタスクが未だ処理中の場合は終了
        if ((_segmentSummaryUpdateTask != null) && (_segmentSummaryUpdateTask.getStatus() == AsyncTask.Status.RUNNING)) {
            // Skipping while a task runs means a refresh requested meanwhile is dropped, not
            // queued.
            return;
        }
        _segmentSummaryUpdateTask = new RecommendSegmentSummaryUpdateAsyncTask(this, this);
        // Uses the thread pool executor so it is not serialized behind other AsyncTasks. This
        // activity is passed as its listener.
        _segmentSummaryUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    // 推奨単行本ダウンロード処理
    private void completeDownloadContent(unnamed.BaseDownloadTask.TaskState result) {
        DownloadContentInfo content = result.settings.clone();
        DownloadState state = result.phase;
        int resultCode = result.priority;
        // 終了時のみ
        if ((resultCode == 0) && (state == DownloadState.DOWNLOAD_EXIT)) {
            PriceType priceType = content.type == 1 ? PriceType.FREE : PriceType.PURCHASE;
            startViewer(content.getContentPath(), priceType);
            // Cleared before onCompleteDownload checks the flag, so launching the viewer cancels
            // the deferred list refresh.
            _shouldUpdateListAfterDownloadCompleted = false;
        }
    }

    @Override
    public void onCompletedSummaryUpdate(ArrayList<LibraryItem> itemList, RecommendFragment fragment,
                                         Map<String, LibraryItem> downloadingItemMap) {
        // Example: with 3 segments and the second on screen, the spinner hides when that fragment
        // reports, or at the third report in any case.
        _summaryUpdateCount++;
        // 現在表示中のタブ or 最後のタブ更新が終了した場合にスピナーを消す
        if ((getCurrentFragment().getSegmentNum() == fragment.getSegmentNum()) || (_summaryUpdateCount == _segmentCount)) {
            View spinner = getAQuery().id(R.id.h_recommend_progress_spinner).getView();
            spinner.setVisibility(View.GONE);
        }
        // Merges each fragment's downloading items, so progress events can find titles from every
        // tab.
        getDownloadingItemMap().putAll(downloadingItemMap);
        Intent intent = getIntent();
        // 前回起動時からIntentの値が残っていないか
        BookItem serializedBook = (BookItem) intent.getSerializableExtra("EXTRA_BOOK");
        // EXTRA_BOOK is stored by guideMemberRegistry before member registration. The fragment
        // holding that title removes the extra first, so the tap is replayed only once, and then
        // replays it.
        if (serializedBook != null) {
            LibraryItem item = fragment.getItem(serializedBook.getContentId());
            if (item != null) {
                intent.removeExtra("EXTRA_BOOK");
                executeContentByTap(item);
            }
        }
    }

    @Override
    public void onCompleteRecommendSegmentSummaryUpdate(ArrayList<SerializableSettings> segmentList) {
        // Rebuilds everything from scratch: tabs, pager fragments and the downloading map are
        // cleared before the new segments are added.
        _segmentCount = segmentList.size();
        TabHost tabHost = (TabHost) getAQuery().id(android.R.id.tabhost).getView();

        // リストセット
        ViewPager viewPager = (ViewPager) getAQuery().id(R.id.h_recommend_view_pager).getView();
        final RecommendPagerAdapter adapter = (RecommendPagerAdapter) viewPager.getAdapter();

        // 前データ初期化
        tabHost.clearAllTabs();
        adapter.removeAllItem(getSupportFragmentManager());
        adapter.notifyDataSetChanged();

        getDownloadingItemMap().clear();

        // データ未取得時
        if (segmentList.isEmpty()) {
            showEmptyState();
            return;
        }

        clearEmptyState();
        // Restores the last viewed segment by its number, not its position. Example: versions
        // [5,7,9] with 7 saved give tab 1; with 3 saved, tab stays -1 and becomes 0.
        final int selectedIndex = getApp().getLastShowRecommendSegmentNum();

        // 初期化
        int tab = -1;
        ArrayList<RecommendFragment> list = new ArrayList<>();
        int count = 0;
        for (SerializableSettings segment : segmentList) {
            int segmentNum = segment.version;
            if (segmentNum == selectedIndex) {
                // 前回表示していたセグメント
                tab = count;
            }
            list.add(RecommendFragment.newInstance(segmentNum));
            addRecommendTab(tabHost, count, segment.label);
            count++;
        }

        adapter.setItemList(list);
        adapter.notifyDataSetChanged();
        // Keeps the tab index and the pager page equal, because tab ids and fragment order both
        // follow count.
        tabHost.setCurrentTab(getTabIndexForSelected(tab));
    }

    /**
     * Expects the adapter to hold a fragment at the pager's current position, so it is only
     * meaningful after segments have been loaded.
     */
    private RecommendFragment getCurrentFragment() {
        ViewPager viewPager = (ViewPager) getAQuery().id(R.id.h_recommend_view_pager).getView();
        RecommendPagerAdapter adapter = (RecommendPagerAdapter) viewPager.getAdapter();
        int position = viewPager.getCurrentItem();
        return adapter.getItemList().get(position);
    }

    /**
     * Every tab points at the shared tabcontent view, so the TabHost acts only as a label strip
     * and the pager shows the pages.
     */
    private void addRecommendTab(TabHost tabHost, int tabIndex, String text) {
        View tabView = View.inflate(getApplication(), R.layout.h_tab, null);
        ((TextView) tabView.findViewById(R.id.h_tab_text_view)).setText(text);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(tabIndex));
        tabSpec.setIndicator(tabView);
        tabSpec.setContent(android.R.id.tabcontent);
        tabHost.addTab(tabSpec);
    }

    /**
     * -1 means the saved segment is not in the new list.
     */
    private int getTabIndexForSelected(int selectedTab) {
        // 選択タブが存在しないとき、0に補正する
        if (selectedTab == -1) {
            return 0;
        }
        return selectedTab;
    }

    private void finishSettings(Intent data) {
        // 設定画面からの処理では通常更新を継続する。
        boolean updateSummary = (data != null) ? data.getBooleanExtra("EXTRA_UPDATE_SUMMARY", true) : true;
        // Includes fragments that are not resumed, so every tab gets the flag.
        ArrayList<RecommendFragment> fragments = getFragments(false);
        for (RecommendFragment fragment : fragments) {
            fragment.setShouldUpdate(updateSummary);
        }
    }

    private void finishFontGuide() {
        // 各フラグメントの更新を行わない
        setShouldUpdate(false);
    }

    private void finishMemberRegister(int resultCode) {
        // Any result other than 1 stops fragment updates and drops the saved tap. With 1 the extra
        // stays for onCompletedSummaryUpdate to replay.
        if (resultCode != 1) {
            // 各フラグメントの更新を行わない
            setShouldUpdate(false);
            getIntent().removeExtra("EXTRA_BOOK");
        }
    }

    private void guideMemberRegistry(LibraryItem item) {
        // The title is saved in the intent before the lifecycle check, so it survives even when
        // the launch is skipped. The dialog cannot be cancelled, and "later" simply closes it.
        AlertDialog builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.h_msg_recommend_member_register_confirm)
                .setPositiveButton(getString(R.string.h_common_member_read),
                        (dialog, whichButton) -> {
                            // 対象BookItemをextraに設定
                            getIntent().putExtra("EXTRA_BOOK", item.getBook());

                            // 画面が無効な場合は処理を終了
                            if (this.isDestroyed() || this.isFinishing()) {
                                return;
                            }

                            Intent memberRegisterIntent = new Intent(getApplicationContext(), MemberRegisterActivity.class);
                            memberRegisterIntent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());

                            // 既存の画面があれば前面に移動する
                            memberRegisterIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            memberRegisterActivityResultLauncher.launch(memberRegisterIntent);
                        }
                )
                .setNegativeButton(getString(R.string.h_common_later), null)
                .setCancelable(false)
                .setOnKeyListener(getKeyHookListener())
                .create();
        builder.show();
    }

    /**
     * Wires both directions of sync: choosing a page selects its tab and saves its segment number,
     * and choosing a tab moves the pager.
     */
    private void initialize() {
        initializeToolbar();

        ViewPager viewPager = (ViewPager) getAQuery().id(R.id.h_recommend_view_pager).getView();
        final RecommendPagerAdapter adapter = new RecommendPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // タブ生成
        TabHost tabHost = (TabHost) getAQuery().id(android.R.id.tabhost).getView();
        // TabHost.setup must run before any tab is added in addRecommendTab.
        tabHost.setup();

        TabWidget tabWidget = (TabWidget) getAQuery().id(android.R.id.tabs).getView();
        tabWidget.setStripEnabled(false);
        tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        // タブ切替イベントハンドラ
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setCurrentTab(position);

                // 最後に表示されていたセグメントを保存
                getApp().setLastShowRecommendSegmentNum(adapter.getSegmentNum(position));
            }
        });

        tabHost.setOnTabChangedListener(new PagerTabChangeListener(viewPager));
    }

    private void initializeToolbar() {
        final Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
        setToolbar(toolbar);

        // タイトル設定
        toolbar.setTitle(R.string.h_toolbar_title_recommend);

        toolbar.inflateMenu(R.menu.h_action_menu_recommend);
        toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);

        // Back navigation closes the screen only when the viewer is not being launched.
        setToolbarNavigationType(2);
        // Listener を設定
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isLaunchingViewer()) {
                    finish();
                }
            }
        });
    }

    // 推奨リストで選択された時のイベント
    private void recommendContentInfoDownload(String contentId, PriceType type) {
        // Checks that storage can hold the title before anything starts, and shows an alert and
        // stops if it cannot.
        BookItem book = getBook(contentId, type);
        AppSettings settings = AppSettings.getSettings(this);
        boolean result = this.canUseSaveMemory(book, settings.storageType, true);
        if (!result) {
            showAlertNoSdCardToDownload();
            return;
        }

        // Allows key 4096, so its completion reaches completeDownloadRecommendContentInfo.
        addAllowDownloadTarget(4096);
        // 処理開始時にスピナーを出す
        showProgressSpinner();
        // サーバーから情報を取得する為DownloadContentInfo作成
        DownloadContentInfo download = createDownloadContentInfo(book, settings, true);
        // Stops any current task before starting 4096, then attaches both the listener and the
        // download info to the new task.
        DownloadServiceFacade.stopCurrentTask();
        DownloadServiceFacade.startTask(4096, null);
        DownloadServiceFacade.attachDownloadListener(this);
        DownloadServiceFacade.attachListener(download);
        DownloadServiceFacade.getCurrentTaskStatus();

        sendEventTrackerRecommendSelect(book);
    }

    private void sendEventTrackerRecommendSelect(BookItem book) {
        // Only titles of version kind 1 are tracked.
        if(book.getVersionKind() == 1) {
            sendEventTracker(getString(R.string.h_event_content_type_recommend), book.getContentId());
        }
    }

    /**
     * Only the positive button continues, by running executeLibraryItem; no negative handler is
     * set.
     */
    private void confirmExecutionUsingWifi(LibraryItem item) {
        final DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                executeLibraryItem(item);
            }
        };
        showWifiRecommendConfirmationDialog(item.getBook(), false, onPositiveListener, null);
    }

    // 選択された書籍の状態で処理を変化させる
    private void executeContent(LibraryItem item) {
        // 設定に従い起動方法変更
        if (shouldRecommendWifi(item.getBook())) {
            confirmExecutionUsingWifi(item);
        } else {
            executeLibraryItem(item);
        }
    }

    /**
     * A title ready for viewing opens the viewer, and any other title is downloaded with the
     * current settings.
     */
    private void executeLibraryItem(LibraryItem item) {
        BookItem content = item.getBook();
        if (shouldShowViewerByDownloadState(item)) {
            preViewer(content);
        } else {
            AppSettings settings = AppSettings.getSettings(this);
            downloadContent(item, settings);
        }
    }

    // 推奨フラグメントの取得
    private ArrayList<RecommendFragment> getFragments(boolean checkVisible) {
        ArrayList<RecommendFragment> fragmentList = new ArrayList<>();

        ViewPager viewPager = (ViewPager) getAQuery().id(R.id.h_recommend_view_pager).getView();
        RecommendPagerAdapter adapter = (RecommendPagerAdapter) viewPager.getAdapter();

        for (RecommendFragment fragment : adapter.getItemList()) {
            if (checkVisible) {
                if (fragment.isResumed()) {
                    fragmentList.add(fragment);
                }
            } else {
                fragmentList.add(fragment);
            }
        }
        return fragmentList;
    }

    // 推奨フラグメントの個別更新フラグ設定
    private void setShouldUpdate(boolean shouldUpdate) {
        ArrayList<RecommendFragment> fragmentList = getFragments(false);
        for (RecommendFragment fragment : fragmentList) {
            fragment.setShouldUpdate(shouldUpdate);
        }
    }

    private void switchDisplay(ViewMode displayMode) {
        // Only resumed fragments are switched now. The mode is also saved on the app object, so it
        // is kept for later.
        ArrayList<RecommendFragment> fragmentList = getFragments(true);
        for (RecommendFragment fragment : fragmentList) {
            fragment.switchDisplay(displayMode);
        }

        getApp().setDisplayMode(displayMode);
        updateToolbarMenu();
    }

    @Override
    public void updateToolbarMenu() {
        Menu menu = getToolbar().getMenu();
        MenuItem viewItem = menu.findItem(R.id.h_action_menu_recommend_view);
        updateDisplaySwitchingIcon(viewItem);
    }

    private void setDownloadProgress(String targetId, int percent) {
        // Progress goes only to resumed fragments.
        ArrayList<RecommendFragment> fragmentList = getFragments(true);
        for (RecommendFragment fragment : fragmentList) {
            fragment.setDownloadProgress(targetId, percent);
        }
    }

    // テキスト（ダウンロード完了・失敗 など）変更
    private void changeLibraryDownloadState(BaseDownloadTask.DownloadProgress progress) {
        String id = progress.summary;
        DownloadState state = progress.item;

        // 終了系の状態ではダウンロード中一覧から外し、エラー時はメッセージを表示する
        int ordinal = state.ordinal();
        // Compares ordinals, so reordering the DownloadState constants changes which states leave
        // the map or raise an error.
        if (ordinal == 4 || ordinal == 5) {
            getDownloadingItemMap().remove(id);
        } else if (ordinal == 6) {
            getDownloadingItemMap().remove(id);
            // ダウンロードエラー
            String message = getContentDownloadFailMessage(progress.retries, id, null);
            // checkAlertMessage decides whether the failure is shown as a dialog or as a long
            // toast.
            if (checkAlertMessage(message)) {
                showAlertMessage(message);
            } else {
                SafeToast.show(this, Toast.LENGTH_LONG, message);
            }
        }
        // Resumed fragments get every state, including states that leave the map unchanged.
        ArrayList<RecommendFragment> fragmentList = getFragments(true);
        for (RecommendFragment fragment : fragmentList) {
            fragment.changeLibraryDownloadState(id, state);
        }
    }

    private void showEmptyState() {
        // Shows the empty layout and hides the spinner, since no fragment exists to report a
        // summary update.
        View emptyLayout = getAQuery().id(R.id.h_empty_state_recommend_layout).getView();
        emptyLayout.setVisibility(View.VISIBLE);

        View spinner = getAQuery().id(R.id.h_recommend_progress_spinner).getView();
        spinner.setVisibility(View.GONE);
    }

    private void clearEmptyState() {
        // Hides the empty layout again once segments are available.
        View emptyLayout = getAQuery().id(R.id.h_empty_state_recommend_layout).getView();
        emptyLayout.setVisibility(View.GONE);
    }
}
