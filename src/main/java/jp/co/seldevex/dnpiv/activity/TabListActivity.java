/*
 * Shows four list tabs, titled contents, bookmarks, comments and page summary, beside a store web
 * view. onCreate reads the launch extras and starts the store page load when a store URL is given
 * and preview mode is "no". It also starts a worker thread that queries the table of contents.
 * That thread reaches the UI only through MainHandler messages: 4097 shows the spinner, 4096
 * builds the tabs and 4098 hides the spinner. viewPager stays null until 4096 is handled. Choosing
 * a sort order saves it, writes the current tab and a recreate flag into the activity's own
 * intent, then recreates; onRestoreInstanceState and setupTabs read those extras back.
 */
package jp.co.seldevex.dnpiv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.seldevex.dnpiv.view.StoreInductionView;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifTableOfContentsInfoList;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;

import unnamed.BookmarkListFragment;
import unnamed.CommentListFragment;
import unnamed.DownloadUtil;
import unnamed.LinkAreaUtils;
import unnamed.ErrorLogger;
import unnamed.SharedHelpers;
import unnamed.BackPressCallback;
import unnamed.PageSummaryFragment;
import unnamed.TableOfContentsFragment;
import unnamed.StringUtils;
import unnamed.SortDialogFragment;
import unnamed.TabListCloseListener;
import unnamed.TabPageChangeListener;

public class TabListActivity extends BaseViewerActivity implements StoreInductionView.InductionListener, SortDialogFragment.Listener {
    /**
     * Maps tab position to title resource; LinkedHashMap keeps insertion order, and its size
     * becomes the adapter's page count, so a new entry also needs a matching case in
     * TabPagerAdapter.getItem.
     */
    public static final LinkedHashMap<Integer, Integer> tabTitles = new LinkedHashMap<>();

    static {
        tabTitles.put(0, R.string.v_dnpiv_tab_contents);
        tabTitles.put(1, R.string.v_dnpiv_tab_bookmark);
        tabTitles.put(2, R.string.v_dnpiv_tab_comment);
        tabTitles.put(3, R.string.v_dnpiv_tab_page_summary);

    }

    /** ツールバー */
    public Toolbar toolbar = null;

    /** WEB連続画面を表示するView */
    public StoreInductionView storeInductionView = null;

    /** タブに表示するFragmentを提供するViewPager */
    public ViewPager viewPager = null;

    /** ソート種別 */
    public int sortType = 1;
    /** Intent Extra データ Key : 設定ユーザID。 */
    public String settingUserId = "";

    /** Intent Extra データ Key : 書籍ID。 */
    public String bookId = "";

    /** Intent Extra データ Key : 連続面ID。 */
    public String continuationId = "";

    /** Intent Extra データ Key : デバイスID。 */
    public String deviceId = "";

    /** Intent Extra データ Key : デバイスタイプ。 */
    public String deviceType = "";

    /** Intent Extra データ Key : アプリ認証用のパスワード */
    public String appPassword = "";

    /** Intent Extra データ Key : アプリケーションID */
    public String appId = "";

    /** Intent Extra データ Key : free/purchaseのフラグ */
    public int sampleFlag = 0;

    /** Intent Extra データ Key : プレビューモード */
    public String previewMode = "no";

    /** Intent Extra データ Key : 連続面用のURL */
    public String storeInductionUrl = "";

    /** Intent Extra データ Key : ユーザーエージェント */
    public String userAgent = "";

    /** Intent Extra データKey : ページのめくり方向  */
    public int bindPosition = 1;

    /** Intent退避データ */
    public Intent pendingIntent = null;

    /** メインハンドラ */
    public final MainHandler handler = new MainHandler(this);

    /**
     *  UI用メインハンドラ。
     */
    public static final class MainHandler extends Handler {
        /**
         * A weak reference keeps messages still queued after the activity is destroyed from
         * holding it in memory; once it is cleared they do nothing.
         */
        public final WeakReference<TabListActivity> activityRef;

        public MainHandler(TabListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TabListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            try {
                switch (msg.what) {
                    // Shows the shared spinner; showProgress ignores this while one is already up.
                    case 4097:
                        activity.showProgress();
                        break;
                    case 4098:
                        // Resetting the field lets a later 4097 build a new spinner.
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        break;
                    case 4096:
                        // msg.obj is the Boolean sent by tocLoader; it decides whether tab 0 can
                        // stay the start tab.
                        boolean result = (boolean) msg.obj;
                        setupTabs(activity, result);
                        break;
                    default:
                        // Do nothing
                        break;
                }
            } catch (Throwable ex) { // NOSONAR
                // Do nothing
            }
        }
    }

    /*--------------------------------------------------------------
     * 実装用メソッド
     --------------------------------------------------------------*/

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトをセット
        setContentView(R.layout.v_dnpiv_tab_list_activity);

        // Toolbar
        toolbar = findViewById(R.id.v_dnpiv_toolbar);
        toolbar.setTitle(R.string.v_dnpiv_tab_list_title);
        toolbar.setNavigationIcon(R.drawable.v_dnpiv_menu_home);
        toolbar.setNavigationOnClickListener(new TabListCloseListener(this));
        toolbar.inflateMenu(R.menu.v_dnpiv_toolbar_menu_tablist);
        // sortMenuListener handles the sort item; updateSortItemVisibility later hides that item
        // on some tabs.
        toolbar.setOnMenuItemClickListener(sortMenuListener);

        // insets設定
        View contentView = findViewById(R.id.v_dnpiv_tab_list_main);
        setInsets(contentView);

        OnBackPressedCallback backPressCallback = new BackPressCallback(this, 2);
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);

        // ソート種別復元
        SharedPreferences preference = getSharedPreferences("iv4_preference", MODE_PRIVATE);
        // The stored value is the dialog position; 0 maps to sortType 1 and any other value to 2,
        // the same mapping onSortSelected uses.
        int sortType = preference.getInt("tablist_sort_type", 0);
        this.sortType = sortType == 0 ? 1 : 2;

        Intent intent = getIntent();
        // Each string extra falls back to "" when absent, so later code never sees null.
        // previewMode starts as "no", but an absent extra sets it to "", which fails the check
        // below and skips the store page load.
        if (intent != null) {
            // 設定ユーザID
            settingUserId = intent.getStringExtra("settingUserId");
            if (settingUserId == null) {
                settingUserId = "";
            }
            // 開きたい書籍ID
            bookId = intent.getStringExtra("bookId");
            if (bookId == null) {
                bookId = "";
            }
            // 連続面ID
            continuationId = intent.getStringExtra("continuationId");
            if (continuationId == null) {
                continuationId = "";
            }
            // デバイスID
            deviceId = intent.getStringExtra("deviceId");
            if (deviceId == null) {
                deviceId = "";
            }
            // デバイスタイプ
            deviceType = intent.getStringExtra("deviceType");
            if (deviceType == null) {
                deviceType = "";
            }
            // アプリ認証用のパスワード
            appPassword = intent.getStringExtra("appPassword");
            if (appPassword == null) {
                appPassword = "";
            }
            // アプリケーションID
            appId = intent.getStringExtra("appId");
            if (appId == null) {
                appId = "";
            }
            // free/purchaseのフラグ
            sampleFlag = intent.getIntExtra("sampleFlag", 0);
            // プレビューモード
            previewMode = intent.getStringExtra("previewMode");
            if (previewMode == null) {
                previewMode = "";
            }

            // 連続面用URL
            storeInductionUrl = intent.getStringExtra("storeInductionUrl");
            if (storeInductionUrl == null) {
                storeInductionUrl = "";
            }

            // ユーザーエージェント
            userAgent = intent.getStringExtra("userAgent");
            if (userAgent == null) {
                userAgent = "";
            }
            // ページのめくり方向
            bindPosition = intent.getIntExtra("bindPosition", 1);
        }

        // WEB連続画面のWebViewを生成、初期化
        storeInductionView = findViewById(R.id.v_dnpiv_store_induction_view);
        // The store view starts invisible.
        storeInductionView.setVisibility(View.INVISIBLE);
        // User-Agentを設定
        storeInductionView.setUp(userAgent);

        // WEB連続画面のコールバックを受け取るリスナーを設定
        storeInductionView.setListener(this);

        // ストア連続読み用のURLが存在しない場合は処理を実行しない
        // ストア連続読み用のURLが存在しても、プレビューモード=noでない場合は処理を実行しない
        if (!StringUtils.isBlank(storeInductionUrl)
                && StringUtils.equalsIgnoreCaseNonBlank(previewMode, "no")) {

            // StoreInductionViewに渡すパラメータを準備。
            StoreInductionView.InductionParams params = new StoreInductionView.InductionParams();
            // Each field takes one of the extras read above; the pairing goes by position, not by
            // name: bookName gets settingUserId, bookAuthor gets deviceId and errorType gets
            // sampleFlag.
            params.storeUrl = storeInductionUrl;
            params.bookId = bookId;
            params.continuationId = continuationId;
            params.errorType = sampleFlag;
            params.bookName = settingUserId;
            params.bookAuthor = deviceId;
            params.bookImageUrl = deviceType;
            params.extraUrl = appPassword;
            params.extraInfo = appId;
            params.displayMode = bindPosition;

            // パラメータをセット
            storeInductionView.setParameter(params);

            // ロード呼び出し。
            storeInductionView.loadFinished = false;
            // loadFinished is cleared before load is called with the params field the view now
            // holds.
            storeInductionView.load(storeInductionView.params);
        }

        // Tocの情報がスレッド上でロードされるまではプログレスバーが表示する
        Thread thread = new Thread(tocLoader);
        // The thread starts on every onCreate, including a recreate after sorting, so the contents
        // are queried again and the tabs rebuilt.
        thread.start();
    }

    @Override
    public final void onDestroy() {
        storeInductionView.release();
        super.onDestroy();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate, including the contents loader thread, has already run by this point. A screen
        // restored from saved state closes instead of showing its tabs, unless it was recreated to
        // apply a new sort order.
        super.onRestoreInstanceState(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("sortRecreate", false)) {
            // The flag is removed, so any later restore from saved state, such as after a
            // configuration change, finishes the screen again unless another sort sets it.
            intent.removeExtra("sortRecreate");
            return;
        }
        // 即時終了する。
        finish();
    }
    /**
     * ツールバーメニューのクリックリスナー。
     */
    public final Toolbar.OnMenuItemClickListener sortMenuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final int id = item.getItemId();
            if (id == R.id.v_dnpiv_toolbar_menu_tab_list_sort) {
                String[] ary = { getResources().getString(R.string.v_dnpiv_tab_sort_dialog_item_sort_by_pos), getResources().getString(R.string.v_dnpiv_tab_sort_dialog_item_sort_by_date) };
                // The two labels go to SortDialogFragment in this order with pos as the current
                // position; the choice comes back through onSortSelected because this activity is
                // set as the listener.
                int pos = ErrorLogger.decrementNonZero(sortType) != 0 ? 1 : 0;
                Bundle args = new Bundle();
                args.putStringArray("items", ary);
                args.putInt("position", pos);
                SortDialogFragment dialogFragment = new SortDialogFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                dialogFragment.listener = TabListActivity.this;
                dialogFragment.setArguments(args);
                dialogFragment.show(fragmentManager, "sort-list-fragment");
                return true;
            }
            return false;
        }
    };

    /*--------------------------------------------------------------
     *  メニュー表示
     --------------------------------------------------------------*/

    public final void updateSortItemVisibility() {
        MenuItem item = toolbar.getMenu().findItem(R.id.v_dnpiv_toolbar_menu_tab_list_sort);
        // Tabs 0 and 3 hide the sort item and tabs 1 and 2 show it; this reads viewPager, so it
        // must not run before setupTabs has set it.
        if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 3) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
    }

    /*--------------------------------------------------------------
     *  イベントリスナー
     --------------------------------------------------------------*/
    // イベントリスナ
    @Override
    public final void onClose() {
        // onClose posts 4097, which shows the spinner, and onLoadStart posts 4098, which hides it;
        // going through the handler runs both on the thread the handler was created on.
        handler.sendEmptyMessage(4097);
    }

    @Override
    public final void onShowChanged(boolean shown, int errorCode, boolean isContinuations) {
        if (shown) {
            // When shown, a single event is sent with the store category and an empty action.
            sendEventTracker(getString(R.string.v_dnpiv_event_category_store_induction), "");
        } else {
            String actionName = sampleFlag == 1
                    ? getString(R.string.v_dnpiv_event_action_not_show_free)
                    : getString(R.string.v_dnpiv_event_action_not_show_purchase);
            String loginStatusName = StringUtils.isBlank(settingUserId)
                    ? getString(R.string.v_dnpiv_event_action_not_show_not_registered)
                    : getString(R.string.v_dnpiv_event_action_not_show_registered);
            // The label is picked in this order: errorCode 0 means empty response, the two listed
            // codes mean network interruption, codes accepted by DownloadUtil.isHttpStatusError
            // mean HTTP status error, and anything else is labelled timeout.
            String eventLabel = errorCode == 0
                    ? getString(R.string.v_dnpiv_event_label_empty_response)
                    : (errorCode == -1873804543 || errorCode == -1873804542)
                    ? getString(R.string.v_dnpiv_event_label_network_interruption)
                    : (DownloadUtil.isHttpStatusError(errorCode))
                    ? getString(R.string.v_dnpiv_event_label_http_status_error)
                    : getString(R.string.v_dnpiv_event_label_timeout);
            // 「WEB連続画面非表示（<無料/有料>／<登録済み/未登録>） 」
            String eventName = getString(R.string.v_dnpiv_event_content_type_store_induction_not_show)
                    + "（" + actionName + "／" + loginStatusName + "）";
            // Example: a free sample (sampleFlag 1) with a blank settingUserId yields the
            // not-shown text followed by the free and not-registered labels, separated by a
            // full-width slash inside full-width parentheses.
            sendEventTracker(eventName, eventLabel);
        }

        // Sent in addition to the shown or not-shown event when the page has continuations.
        if (isContinuations) {
            sendEventTracker(getString(R.string.v_dnpiv_event_category_continuations),
                    getString(R.string.v_dnpiv_event_action_continuations_display));
        }
    }

    @Override
    public final void onIntent(Intent intent) {
        Intent newIntent = getIntent();

        // This activity's own intent, with all its launch extras, is reused to start
        // PageViewActivity; the received intent travels inside it as finishViewerData with
        // finishViewer true. CLEAR_TOP closes any screens above an existing PageViewActivity in
        // the task, and this screen finishes.
        newIntent.setClass(this, PageViewActivity.class);
        newIntent.putExtra("finishViewer", true);
        newIntent.putExtra("finishViewerData", intent);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();
    }

    @Override
    public final void onContinue(String bookId) {
        sendEventTracker(getString(R.string.v_dnpiv_event_category_continuations),
                getString(R.string.v_dnpiv_event_action_continuations_select));
        Intent intent = new Intent();
        // The nested intent carries only continuationId, set to the chosen book id, and is handed
        // over as finishViewerData just as in onIntent.
        intent.putExtra("continuationId", bookId);
        intent.removeExtra("internalWebViewUrl");
        intent.removeExtra("intentBookId");
        intent.removeExtra("intentBookName");

        Intent newIntent = getIntent();

        newIntent.setClass(this, PageViewActivity.class);
        newIntent.putExtra("finishViewer", true);
        newIntent.putExtra("finishViewerData", intent);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();
    }

    /** {@inheritDoc} 並び順を保存し、一覧を並べ直して表示し直します。 */
    @Override
    public final void onSortSelected(int position) {
        // The raw dialog position is stored, the same value onCreate reads back and maps to
        // sortType.
        getSharedPreferences("iv4_preference", Context.MODE_PRIVATE).edit().putInt("tablist_sort_type", position).apply();
        this.sortType = position == 0 ? 1 : 2;
        // listNo lets setupTabs reopen the same tab, and sortRecreate tells onRestoreInstanceState
        // to keep the recreated screen instead of finishing it.
        getIntent().putExtra("listNo", this.viewPager.getCurrentItem());
        getIntent().putExtra("sortRecreate", true);
        // The recreated instance runs onCreate with this same intent, reads the new order from
        // preferences and builds the tabs again.
        recreate();
    }

    @Override
    public final void onLoadStart() {
        handler.sendEmptyMessage(4098);
    }

    /**
     * Runs on the main thread from MainHandler message 4096, after tocLoader has queried the
     * contents.
     */
    public static void setupTabs(TabListActivity activity, boolean hasComment) {
        FragmentManager manager = activity.getSupportFragmentManager();
        TabPagerAdapter adapter = new TabPagerAdapter(manager);
        // One page per tabTitles entry, four in all.
        adapter.count = tabTitles.size();
        activity.viewPager = activity.findViewById(R.id.v_dnpiv_tab_list_view_pager);
        activity.viewPager.setAdapter(adapter);
        activity.viewPager.addOnPageChangeListener(new TabPageChangeListener(activity));

        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.v_dnpiv_tab_list_tab_layout);
        // setupWithViewPager makes one tab per adapter page, so tab positions 0 to 3 match the
        // tabTitles keys.
        tabLayout.setupWithViewPager(activity.viewPager);
        for (Map.Entry<Integer, Integer> entry : tabTitles.entrySet()) {
            TabLayout.Tab tab = tabLayout.getTabAt(entry.getKey());
            int resId = entry.getValue();
            View parentView = tab.parent;
            // A tab without a parent stops the method after the report, so no start tab is
            // selected and the sort item visibility is not updated.
            if (parentView != null) {
                CharSequence title = parentView.getResources().getText(resId);
                tab.setText(title);
            } else {
                ErrorLogger.report("Tab not attached to a TabLayout");
                return;
            }
        }

        Intent intent = activity.getIntent();
        // Example: a first open with no listNo and a non-empty contents list stays on tab 0 and
        // logs the contents screen view, while an empty list starts on tab 1. After a sort, listNo
        // holds the tab that was showing and nothing is logged.
        int listNo = intent.getIntExtra("listNo", 0);
        if (listNo == 0) {
            if (hasComment) {
                activity.sendScreenTracker(activity.getString(R.string.v_dnpiv_screen_name_list_toc));
            } else {
                listNo = 1;
            }
        }
        activity.viewPager.setCurrentItem(listNo);
        activity.updateSortItemVisibility();
    }
    public static final class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Set by setupTabs to tabTitles.size(); it is 0 until then.
         */
        public int count = 0;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return this.count;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
            case 0:
                return new TableOfContentsFragment();

            case 1:
                return new BookmarkListFragment();

            case 2:
                return new CommentListFragment();

            case 3:
                return new PageSummaryFragment();
            default:
                break;
            }
            // Any position outside 0 to 3 falls back to a new contents fragment.
            return new TableOfContentsFragment();
        }
    }

    // 目次情報を取得し、項目の有無をUIスレッドへ通知する
    public final Runnable tocLoader = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread started in onCreate, so all UI work is handed to the
            // handler as messages.
            handler.sendMessage(handler.obtainMessage(4097));
            try {
                // 件数を取得してから一覧を取得する
                IntEx ret = new IntEx();
                // The first call, with a null list, fills ret with the item count; the second
                // fills a list sized to that count.
                DifViewerManager.getV2Instance().getTableOfContentsList(null, ret);
                DifTableOfContentsInfoList tocList = new DifTableOfContentsInfoList(ret.get());
                DifViewerManager.getV2Instance().getTableOfContentsList(tocList, ret);

                boolean isCommentListDisplayed = false;
                // The toTocList result decides the flag; a non-empty result is what setupTabs
                // receives as hasComment.
                if (LinkAreaUtils.toTocList(tocList).size() > 0) {
                    isCommentListDisplayed = true;
                }
                handler.sendMessage(handler.obtainMessage(4096, isCommentListDisplayed));
            } finally {
                // Placed in finally so the spinner is hidden even if a query throws; the handler
                // takes messages in order, so 4098 follows 4096 when both are sent.
                handler.sendMessage(handler.obtainMessage(4098));
            }
        }
    };
}
