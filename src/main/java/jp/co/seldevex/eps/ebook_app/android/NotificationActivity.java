/*
 * Shows the push-notification history list and the detail of one notification, side by side on
 * tablets or one at a time on phones, and handles launches both from a tapped push and from inside
 * the app. When a push launch carries the expected click action, the intent extras become one
 * PushMessage for NotificationReceivedAsyncTask, and its success callback copies the extras into
 * fields and builds the fragments with the detail in front. Every fragment transaction depends on
 * _isTransactionSafe, which is true only from onPostResume until onPause. Work that arrives
 * outside that window sets a pending flag, and onPostResume replays it. Back and toolbar
 * navigation first return from detail to list on phones, and otherwise finish, starting the shelf
 * activity first when the app's created count was one.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.async.NotificationReceivedAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel;

import unnamed.DataAccessException;
import unnamed.DeviceUtils;
import unnamed.PushMessage;

/**
 * 通知画面 (Activity)
 * 通知の受信履歴の表示と通知の表示を行う.
 */
public class NotificationActivity extends BaseActivity implements NotificationListFragment.OnItemClickListener, NotificationReceivedAsyncTask.OnNotificationReceivedListener {
    /**
     * Only one receive task is kept, and starting a new one cancels the previous one.
     */
    private NotificationReceivedAsyncTask _notificationReceivedAsyncTask = null;
    private Toolbar _toolbar = null;
    // アプリが未起動の状態から起動されたときtrue
    private boolean _isAppNotActivated = false;
    // ActivityのonPostResume()が呼ばれているときtrueとする
    private boolean _isTransactionSafe = false;
    // フラグメントの生成を保留したときtrueとする
    private boolean _isCreateFragmentPending = false;
    // プッシュ通知から遷移時はtrue, 遷移しない場合（アラートインジケータ押下）はfalse
    private boolean _isPushNotificationReceive = false;
    // プッシュ通知からの遷移で作用
    private String _url = null;
    /**
     * Together with _url, these are copied from the launching intent in the receive success
     * callback so that onPostResume can rebuild the fragments if that creation was deferred; the
     * rebuild is skipped while any of the four is still null.
     */
    private String _body = null;
    private String _pushId = null;
    private String _date = null;
    /**
     * Set by onItemClick when a click arrives while transactions are unsafe, and cleared once
     * onPostResume has shown the stored item.
     */
    private boolean _isShowNotificationInfoPending = false; // 通知詳細の表示を保留したときtrue
    /**
     * Holds a clone of the clicked item so that the deferred display in onPostResume uses the data
     * as it was at click time.
     */
    private PushListViewModel.PushData _pushData = null; // 通知詳細ボタン押下時の情報を格納

    // 通知一覧への遷移を保留したときtrue
    private boolean _isTransitionToNotificationListPending = false;

    /**
     * フラグメントを生成する.
     * ・タブレットの場合は通知一覧と通知詳細を2ペイン表示する.
     * ・スマートフォンの場合は、1ペインで表示する.
     *
     * @param url   表示URL
     * @param body  本文
     * @param pushId   push id
     * @param date     配信日
     * @param isAddMode　trueのときadd, falseのときreplaceを使用する
     */
    private void createFragment(String url, String body, String pushId, String date, boolean isAddMode) {
        // Committing after the activity has saved its state throws IllegalStateException, so the
        // transaction is built only inside the resumed window; otherwise the request is parked and
        // onPostResume calls this method again.
        if (_isTransactionSafe) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // 通知一覧フラグメントの作成
            NotificationListFragment list = NotificationListFragment.newInstance(pushId);

            // 通知詳細フラグメント
            NotificationInfoFragment info = NotificationInfoFragment.newInstance(pushId, date, url, body);

            boolean isTablet = DeviceUtils.isTablet(getBaseContext());
            // Tablets replace both panes and ignore isAddMode, so calling this again swaps the
            // fragments rather than stacking new ones.
            if (isTablet) {
                // リスト詳細は常にreplaceを使用
                ft.replace(R.id.fragment_notification_list, list, "TAG_NOTIFICATION_LIST");
                ft.replace(R.id.fragment_notification_info, info, "TAG_NOTIFICATION_INFO");
            } else {
                //リスト詳細領域を非表示
                LinearLayout lay = findViewById(R.id.fragment_notification_info);
                // On phones the detail pane is removed from layout, and both fragments share the
                // list container.
                lay.setVisibility(View.GONE);
                // Add mode, used for a normal launch, puts the list and a hidden, empty detail
                // into the same container so that showNotificationInfo can later switch between
                // them with hide and show.
                if (isAddMode) {
                    ft.add(R.id.fragment_notification_list, list, "TAG_NOTIFICATION_LIST");
                    ft.add(R.id.fragment_notification_list, info, "TAG_NOTIFICATION_INFO");
                    ft.hide(info);
                } else {
                    // Replace mode, used after a push, removes whatever the container holds and
                    // adds only the detail, so no list fragment remains and the back handlers skip
                    // their return-to-list branch.
                    ft.replace(R.id.fragment_notification_list, info, "TAG_NOTIFICATION_INFO");
                }
            }
            ft.commit();
            // The pending flag is cleared only after a real commit, so the call from onPostResume
            // does not repeat.
            _isCreateFragmentPending = false;
        } else {
            // onPostResume()で生成する
            _isCreateFragmentPending = true;
        }
    }

    /**
     * 受信時のIntentから通知データを生成する
     *
     * @param intent プッシュメッセージ
     * @return プッシュデータ情報リスト
     */
    private ArrayList<PushMessage> createNotificationData(Intent intent) {
        // Each field is read from an intent extra whose key is a string resource; a missing string
        // extra gives null and a missing segment count gives 0.
        PushMessage push = new PushMessage();
        push.pushId = intent.getStringExtra(getString(R.string.h_push_status_push_id));
        push.deliveryDate = intent.getStringExtra(getString(R.string.h_push_status_delivery_date));
        push.segment = intent.getStringExtra(getString(R.string.h_push_status_segment));
        push.segmentNum = intent.getIntExtra(getString(R.string.h_push_status_segment_num), 0);
        push.imageUrl = intent.getStringExtra(getString(R.string.h_push_status_image_url));
        push.title = intent.getStringExtra(getString(R.string.h_push_status_title));
        push.body = intent.getStringExtra(getString(R.string.h_push_status_body));
        push.displayUrl = intent.getStringExtra(getString(R.string.h_push_status_display_url));
        push.status = 0;

        // PushMessageのリストにする
        ArrayList<PushMessage> pushList = new ArrayList<>();
        // The receive task takes a list, so the single message is wrapped in a one-element list.
        pushList.add(push);
        return pushList;
    }

    /**
     * プッシュ受信したため,状態を更新する.
     *
     * @param messageList プッシュメッセージリスト
     */
    private void executeNotificationReceivedAsyncTask(ArrayList<PushMessage> messageList) {
        // cancel(true) may interrupt the earlier run if it is still working.
        if (_notificationReceivedAsyncTask != null) {
            _notificationReceivedAsyncTask.cancel(true);
        }
        // The task is run on AsyncTask.THREAD_POOL_EXECUTOR, so it does not wait behind other
        // tasks on the default serial executor.
        _notificationReceivedAsyncTask = new NotificationReceivedAsyncTask(this, new NotificationReceivedAsyncTask.OnNotificationReceivedListener() {
            @Override
            public void onNotificationReceivedSuccess(int statusCode) {
                // 終了処理
                if (isFinishing()) {
                    // An activity that is already closing gets no fragments.
                    return;
                }

                // Intentから値を取り出す.
                Intent intent = getIntent();
                // Values are read again from the same launching intent that createNotificationData
                // used, so list and detail match the message that was processed.
                _url = intent.getStringExtra(getString(R.string.h_push_status_display_url));
                _body = intent.getStringExtra(getString(R.string.h_push_status_body));
                _pushId = intent.getStringExtra(getString(R.string.h_push_status_push_id));
                _date = intent.getStringExtra(getString(R.string.h_push_status_delivery_date));

                // Marks the push path so that a deferred creation in onPostResume uses replace
                // mode with these values instead of the empty list mode.
                _isPushNotificationReceive = true;

                // 通知詳細のFragment起動
                createFragment(_url, _body, _pushId, _date, false);


            }

            @Override
            public void onNotificationReceivedError(DataAccessException de) {
                // 終了処理
                if (isFinishing()) {
                    // A closing activity shows no dialog.
                    return;
                }
                // エラーダイアログ表示
                String message = getServerErrorMessage(de.errorCode, null);
                // The exception's error code is turned into display text by getServerErrorMessage
                // before the alert is shown.
                showAlertMessage(message);
            }
        });

        // 実行する.
        _notificationReceivedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageList);
    }

    /**
     * 通知詳細のフラグメントを取得する.
     * なければnullが返る.
     *
     * @return NotificationInfoFragment:通知詳細
     */
    private NotificationInfoFragment getNotificationInfoFragment() {
        // findFragmentByTag gives null when no fragment with this tag has been added.
        return (NotificationInfoFragment) getSupportFragmentManager().findFragmentByTag("TAG_NOTIFICATION_INFO");
    }

    /**
     * Returns null after a push launch, because replace mode adds no list fragment.
     */
    private NotificationListFragment getNotificationListFragment() {
        return (NotificationListFragment) getSupportFragmentManager().findFragmentByTag("TAG_NOTIFICATION_LIST");
    }

    /**
     * ツールバーを初期化する.
     *
     * @param isPushList true:プッシュ履歴一覧の場合
     *                   false:通知詳細の場合
     */
    private void initializeToolbar(boolean isPushList) {

        _toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
        setToolbar(_toolbar);

        // Tablets keep the list title because the list pane stays visible next to the detail.
        if (isPushList || DeviceUtils.isTablet(getBaseContext())) {
            _toolbar.setTitle(R.string.h_toolbar_title_push_list);
        } else {
            _toolbar.setTitle(R.string.h_toolbar_title_push_info);
        }
        // 通知設定メニューを追加する
        _toolbar.inflateMenu(R.menu.h_action_menu_notification_setting);

        // ボタンの処理
        _toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the settings item is handled here; other items return false so that normal
                // menu handling continues.
                switch (item.getItemId()) {
                    case R.id.h_action_menu_notification_setting:
                        // プッシュ設定画面表示
                        showPushSettings();
                        return true;
                    default:
                        return false;
                }
            }
        });
        setToolbarNavigationType(2);
        // Navigation領域タップのリスナーを設定
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 通知詳細を表示中なら通知一覧へ戻る
                if (getNotificationListFragment() != null && getNotificationListFragment().isHidden() && getNotificationInfoFragment().isVisible()) {
                    // On a phone, a hidden list with a visible detail means a notification is
                    // open, so navigation goes back to the list instead of closing the screen.
                    transitionToNotificationList();
                    return;
                }

                if (_isAppNotActivated) {
                    // When the app's created count was one in onCreate, the shelf activity is
                    // started before this one finishes, so the user lands in the app.
                    launchActivity();
                }
                finish();
            }
        });
    }

    /**
     * アプリ起動処理
     */
    private void launchActivity() {
        Intent intent = new Intent(this, EBookShelfActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("");
        startActivity(intent);
    }

    /**
     * 戻る操作のときの処理をCallbackとして登録する
     */
    private void onBackPressedCallback() {
        // The callback is created enabled and is tied to this activity's lifecycle, so it replaces
        // the default back behaviour while the screen exists.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Same detail-to-list check as the toolbar navigation button.
                if (getNotificationListFragment() != null && getNotificationListFragment().isHidden() && getNotificationInfoFragment().isVisible()) {
                    transitionToNotificationList();
                    return;
                }

                if (_isAppNotActivated) {
                    launchActivity();
                }
                // When isLaunchingViewer reports true, the back press is consumed and the activity
                // stays open.
                if (isLaunchingViewer()) {
                    return;
                }
                finish();
            }
        };
        // このActivityが終わるまで有効にする
        getOnBackPressedDispatcher().addCallback(this, callback);
    }


    /**
     * ツールバーのタイトルを通知詳細に変更する
     */
    private void settingToolbar() {
        // Called only on phones, when the detail replaces the list on screen.
        _toolbar.setTitle(R.string.h_toolbar_title_push_info);
    }

    /**
     * ボタンを押下されたとき
     * プッシュ設定画面を表示する.
     */
    private void showPushSettings() {
        Intent intent = new Intent(this, PushSettingsActivity.class);
        // Passes this screen's number, set in onCreate, as the EXTRA_ACTIVITY extra.
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        // REORDER_TO_FRONT brings an existing settings activity in the task forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * 通知一覧画面へ遷移
     */
    private void transitionToNotificationList() {
        // Does nothing when no detail fragment exists, since there is nothing to hide.
        if (getNotificationInfoFragment() == null) {
            return;
        }
        if (_isTransactionSafe) {
            // WebViewをクリアする
            getNotificationInfoFragment().clearWebView(false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // 通知詳細を隠して通知一覧を表示する
            fragmentTransaction.hide(getNotificationInfoFragment());
            fragmentTransaction.show(getNotificationListFragment());
            fragmentTransaction.commit();
            // The toolbar is looked up here if it has not been set yet.
            if (_toolbar == null) {
                _toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
            }
            _toolbar.setTitle(R.string.h_toolbar_title_push_list);
            // Cleared only after the commit, so onPostResume does not run the transition twice.
            _isTransitionToNotificationListPending = false;
        } else {
            _isTransitionToNotificationListPending = true;
        }
    }

    // region Implementation : AppCompatActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        setCurrentActivityNumber(39);

        // ステータスバーのインセット対応の共通処理
        setInsets(findViewById(R.id.root_notification), findViewById(R.id.notification_status_bar_placeholder));

        // Intentを取得する
        Intent intent = getIntent();
        // This extra decides the launch mode: null means a normal launch, the push click action
        // means a push launch, and any other value finishes the screen; finish() does not return,
        // so the rest of onCreate still runs.
        String action = intent.getStringExtra(getString(R.string.h_push_status_click_action));
        // プッシュ受信による起動かどうか
        if (action != null) {
            // Push受信による起動の場合
            if (action.equals(getString(R.string.h_push_click_action))) {
                // 受信した通知の処理を非同期で行う.
                executeNotificationReceivedAsyncTask(createNotificationData(getIntent()));
                // ツールバーの初期化を行う
                initializeToolbar(false);
                // 既読を促すバルーンを表示する.
                showNoticeAlreadyRead(false);
            } else {
                //受信したPushの中にこの通知一覧画面が受け付けるべきアクションがないとき
                finish();
            }
        }
        // 通常の起動の場合
        if (savedInstanceState == null && action == null) {
            // 通知一覧フラグメントの起動
            _isPushNotificationReceive = false;
            // Empty strings give a list with no selected item and an empty, hidden detail.
            createFragment("", "", "", "", true);
            // ツールバーの初期化を行う
            initializeToolbar(true);
            // 既読を促すバルーンを表示する.
            showNoticeAlreadyRead(true);
        } else if (savedInstanceState != null && action == null) {
            // 再生成時もツールバーの初期化を行う
            initializeToolbar(getNotificationListFragment() == null || !getNotificationListFragment().isHidden());
        }

        //　アプリ起動の有無を判定
        if (getApp().getCreatedCount() == 1) {
            // アプリが未起動だった場合
            _isAppNotActivated = true;
        } else {
            // アプリ起動後
            _isAppNotActivated = false;
        }

        // 戻る操作のコールバックを登録する
        onBackPressedCallback();
    }


    // endregion

    // region Implementation : NotificationListFragment.onItemClickメソッドの実装

    @Override
    public void onItemClick(PushListViewModel.PushData data) {
        // The data is shown at once when transactions are allowed; otherwise the clone is kept for
        // onPostResume.
        _pushData = data.clone();
        if (_isTransactionSafe) {
            showNotificationInfo(data);
            _isShowNotificationInfoPending = false;
        } else {
            _isShowNotificationInfoPending = true;
        }
    }

    // endregion

    // region Implementation : Activityのライフサイクル

    @Override
    public void onPause() {
        super.onPause();
        // From here until onPostResume, fragment work is deferred through the pending flags.
        _isTransactionSafe = false;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Set after super.onPostResume, when the fragments have resumed and commits are allowed
        // again.
        _isTransactionSafe = true;
        // 保留していた処理を実行する
        if (_isShowNotificationInfoPending && _pushData != null){
            showNotificationInfo(_pushData);
            _isShowNotificationInfoPending = false;
        }
        if (_isTransitionToNotificationListPending)
            transitionToNotificationList();
        if (_isCreateFragmentPending) {
            if (!_isPushNotificationReceive) {
                createFragment("", "", "", "", true);
            } else {
                // These fields stay null until the receive success callback runs, so the pending
                // flag stays set and a later onPostResume tries again.
                if (_url == null || _body == null || _pushId == null || _date == null) {
                    return;
                }
                createFragment(_url, _body, _pushId, _date, false);
            }
        }
    }

    // endregion

    // region Public : Method

    /**
     * 既読を促すバルーンを表示する
     */
    public void showNoticeAlreadyRead(boolean forceShow) {
        // 既読を促すバルーンを既に表示しているか
        if (getApp().getNoticeAlreadyReadBalloonDisplayed() || (!forceShow && !DeviceUtils.isTablet(getBaseContext()))) {
            // Nothing is shown once the app records the balloon as dismissed, or on a phone unless
            // forceShow is true; a normal launch passes true and a push launch passes false.
            return;
        }

        // 表示領域を表示状態に変更する.
        LinearLayout noticeAlreadyReadToolTipView = findViewById(R.id.h_notice_already_read_balloon);
        // 存在チェック
        if (noticeAlreadyReadToolTipView == null) {
            // Returns early when the layout has no balloon view.
            return;
        }
        // 領域を表示する.
        noticeAlreadyReadToolTipView.setVisibility(View.VISIBLE);
        // 領域に対してタップをするとリスナーを設定する
        noticeAlreadyReadToolTipView.setOnClickListener(new View.OnClickListener() {
            // A tap hides the balloon and records it in the app, so later calls return early.
            @Override
            public void onClick(View view) {
                // 吹き出しマークを非表示に変更する
                noticeAlreadyReadToolTipView.setVisibility(View.GONE);
                // バルーン表示済みフラグをtrueに変更する
                getApp().setNoticeAlreadyReadBalloonDisplayed(true);
            }
        });
    }

    /**
     * 通知詳細情報を表示する.
     * ・スマートフォンの場合、通知一覧を隠して通知詳細のfragmentを表示する.
     * ・タブレットの場合、通知詳細画面をfragmentにて表示する.
     *
     * @param data リストアイテムデータ
     */
    public void showNotificationInfo(final PushListViewModel.PushData data) {
        // Callers check _isTransactionSafe before calling, because this method commits a
        // transaction without checking it.
        if (getNotificationInfoFragment() == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //アイテムを押下した時のタブレット
        if (DeviceUtils.isTablet(getBaseContext())) {
            //既存の処理が残っていたらクリアする
            getNotificationInfoFragment().clearWebView(true);
            // On tablets the detail pane is already visible, so only its content is replaced and
            // the transaction commits with no operations.
            getNotificationInfoFragment().showNotificationInfo(data.getDisplayUrl(), data.getBody(), data.getPushId(), data.getDeliveryDate());
        } else {
            //アイテムを押下したときのスマホ
            //ツールバーのタイトルをプッシュ情報に変更する
            settingToolbar();
            // On phones the list is hidden, the detail is loaded, and the detail is shown in one
            // transaction, so the two never appear together.
            fragmentTransaction.hide(getNotificationListFragment());
            getNotificationInfoFragment().showNotificationInfo(data.getDisplayUrl(), data.getBody(), data.getPushId(), data.getDeliveryDate());
            fragmentTransaction.show(getNotificationInfoFragment());
        }
        fragmentTransaction.commit();
    }
    // endregion
}
