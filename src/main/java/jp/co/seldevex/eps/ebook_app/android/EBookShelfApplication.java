/*
 * Keeps process-wide state for the bookshelf app and manages its binding to DownloadService.
 * Settings are stored in one main SharedPreferences file and in per-book files whose names are
 * built from a book id hash; master keys, sync counters, scroll positions and the WebView bundle
 * live only in memory. onCreate registers an ActivityLifecycleTracker, which counts created and
 * started activities and updates the static _appStatus. When the last started activity stops, the
 * tracker builds a PendingIntent for returning to the app, shows the download notification again
 * if it is already on screen, and passes the intent to DownloadService while holding
 * DownloadServiceFacade.serviceLock. initializeApp decodes the master keys and binds the service,
 * and finalizeApp unbinds it, so initializeApp must run before the keys or the service are used.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.co.seldevex.cipher.CipherHelper;
import jp.co.seldevex.eps.ebook_app.android.async.CheckBrowseLimitDateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.model.MemoryLimitChecker;
import jp.co.seldevex.eps.ebook_app.service.DownloadService;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

import unnamed.AnalyticsLogger;
import unnamed.AppSettings;
import unnamed.BookViewerHelper;
import unnamed.CipherLock;
import unnamed.UpgradeType;
import unnamed.KindedJsonParser;
import unnamed.ShelfType;
import unnamed.StringUtils;
import unnamed.ViewMode;

/**
 * Most accessors reopen the file named by PREF_FILE_NAME on every call and write with apply(), so
 * a read in the same process right after a write already sees the new value while the disk write
 * finishes in the background.
 */
public class EBookShelfApplication extends Application
{
    /** 設定保存ファイル名 */
    public static final String PREF_FILE_NAME     = "BookShelf_Pref";

    /** キー：ブート情報：表示エリア種別 */
    public static final String PREF_KEY_CURRENT_DISPLAY   = "CURRENT_DISPLAY";

    /** キー：ブート情報：ブートID */
    public static final String PREF_KEY_BOOT_BOOK_ID      = "BOOT_BOOK_ID";

    /** キー：ブート情報：ブート時の冊子番号 */
    public static final String PREF_KEY_BOOT_FREE_SHEET   = "BOOT_FREESHEET";

    /** キー：スキーム情報：スキーム種別 */
    public static final String PREF_KEY_SCHEME_TYPE       = "SCHEME_TYPE";

    /** キー：スキーム情報：スキームID */
    public static final String PREF_KEY_SCHEME_BOOK_ID    = "SCHEME_BOOK_ID";

    /** キー：スキーム情報：スキームの冊子番号 */
    public static final String PREF_KEY_SCHEME_FREE_SHEET = "SCHEME_FREE_SHEET";

    /** キー：表示モード */
    public static final String PREF_KEY_DISPLAY           = "DISPLAY";

    /** キー：カスタマイズ設定 */
    public static final String PREF_KEY_CUSTOMIZE         = "CUSTOMIZE";

    /** キー：通知パネルの続刊配信通知 */
    public static final String PREF_KEY_SERIES_CONTINUATION     = "SERIES_CONTINUATION";

    /**
     * キー：レビュー投稿関連[表示日]
     */
    public static final String PREF_KEY_REVIEW_DISPLAY_DATE     = "REVIEW_DISPLAY_DATE";

    /**
     * キー：レビュー投稿関連[選択済み回答アイテム]
     */
    public static final String PREF_KEY_REVIEW_SELECT_ITEM      = "REVIEW_SELECT_ITEM";

    /**
     * キー：アプリ内からの書籍ビューア起動回数をカウントする期限
     */
    public static final String PREF_KEY_LAUNCH_VIEWER_CNT_DATE_PERIOD = "PREF_KEY_LAUNCH_VIEWER_CNT_DATE_PERIOD";

    /** キー：マイリストキー */
    public static final String PREF_KEY_MYLIST            = "MYLIST";

    /** キー：マイノート通知済み */
    public static final String PREF_KEY_MY_NOTE           = "MY_NOTE";

    /** キー：ビューワーマウントエラー通知 */
    public static final String PREF_KEY_NOT_MOUNTED_VIEWER = "NOT_MOUNTED_VIEWER";

    /** プリファレンス値：フィルタ */
    public static final String PREF_KEY_FILTER            = "FILTER";

    /** プリファレンス値：書棚 */
    public static final String PREF_KEY_SHELF_TYPE        = "SHELF_TYPE";

    /** プリファレンス値：本棚ソート */
    public static final String PREF_KEY_SORT_LIBRARY      = "SORT_LIBRARY";

    /** プリファレンス値：本棚子コミソート */
    public static final String PREF_KEY_SORT_LIBRARY_CHILD= "SORT_LIBRARY_CHILD";

    /** プリファレンス値：タイトル */
    public static final String PREF_KEY_TITLE             = "TITLE";

    /** ライブラリの本棚編集のソート */
    public static final String PREF_KEY_SORT_LIBRARY_EDIT ="SORT_LIBRARY_EDIT";

    /** マイリストの本棚編集のソート */
    public static final String PREF_KEY_SORT_MYLIST_EDIT  ="SORT_MYLIST_EDIT";

    /** まとめコンテンツの本棚編集のソート */
    public static final String PREF_KEY_SORT_MULTIPLE_CONTENTS_EDIT  ="SORT_MULTIPLE_CONTENTS_EDIT";
    
    /** マイノート(デバイス内)のソート */
    public static final String PREF_KEY_SORT_MY_NOTE      = "SORT_MY_NOTE";

    /** マイノート詳細（デバイス内）のソート */
    public static final String PREF_KEY_SORT_MY_NOTE_DETAIL= "SORT_MY_NOTE_DETAIL";

    /** リファラーの書籍ID */
    public static final String PREF_KEY_REFERRER_BOOK_ID  = "REFERRER_BOOK_ID";

    /** キー：全書籍の読書情報を同期済みかどうか */
    private static final String PREF_KEY_PERFORMED_SYNCED_ALL_BOOKS_READING_INFO  = "PERFORMED_SYNCED_ALL_BOOKS_READING_INFO";

    /** キー：アプリ内からの書籍ビューア起動回数 */
    public static final String PREF_KEY_LAUNCH_VIEWER_CNT     = "LAUNCH_VIEWER_CNT";

    /** キー：最後に起動された書籍ID */
    public static final String PREF_KEY_LAST_BOOK_ID       = "LAST_BOOK_ID";

    /** キー：最後に表示された画面 */
    public static final String PREF_KEY_LAST_SCREEN        = "LAST_SCREEN";

    /** プリファレンスキー：インタレストタブで最後に選択されたタブ(タブブック) */
    public static final String PREF_KEY_READING_TAB_INDEX  = "READING_TAB_INDEX";

    /** プリファレンスキー：インタレストタブで最後に選択されたタブ(ジャンル) */
    public static final String PREF_KEY_GENRE_TAB_INDEX    = "GENRE_TAB_INDEX";

    /** プリファレンスキー：ライブラリタブで最後に選択されたタブ */
    public static final String PREF_KEY_LIBRARY_TAB        = "LIBRARY_TAB";

    /** プリファレンスキー：続刊リスト削除ダイアログ通知済みフラグ */
    private static final String PREF_KEY_NOTIFIED_DELETE_DIALOG_CONTINUATION_LIST = "PREF_KEY_NOTIFIED_DELETE_DIALOG_CONTINUATION_LIST";

    /** プリファレンスキー：マイリストの展開 */
    public static final String PREF_KEY_MYLIST_SPREAD      = "MYLIST_SPREAD";

    /** プリファレンスキー：継続リストの並べ替え状態 */
    private static final String PREF_KEY_SORT_CONTINUATION_LIST = "PREF_KEY_SORT_CONTINUATION_LIST";

    /** プリファレンスキー：継続リストAPI最終コール日時 */
    private static final String PREF_KEY_DATE_CONTINUATION_LIST_API_LAST_CALLED = "PREF_KEY_DATE_CONTINUATION_LIST_API_LAST_CALLED";

    /** プリファレンスキー：最後に表示したソーシャルログインへの誘導メッセージの表示時刻 */
    private static final String PREF_KEY_LAST_SHOW_LOGIN_GUIDE_DATE = "LAST_SHOW_LOGIN_GUIDE_DATE";

    /** プリファレンスキー：最後にみたコンテキストメニューのヒント */
    private static final String PREF_KEY_CLOSED_CONTEXT_MENU_HINT = "CLOSED_CONTEXT_MENU_HINT";

    /** プリファレンスキー：起動時のお知らせ表示日時 */
    public static final String PREF_KEY_STARTUP_INFORMATION_DATE = "STARTUP_INFORMATION_DATE";

    /** プリファレンスキー：リリースノート未読バルーン表示済み */
    private static final String PREF_KEY_NOTICE_ALREADY_READ_BALLOON_DISPLAYED = "PREF_KEY_NOTICE_ALREADY_READ_BALLOON_DISPLAYED";

    /** プリファレンスキー：インストールリファラーを確認したかどうか */
    private static final String PREF_KEY_IS_CONFIRMED_INSTALL_REFERRER = "PREF_KEY_IS_CONFIRMED_INSTALL_REFERRER";

    /** プリファレンスキー：ワンステップ購入処理後の状態かどうか */
    private static final String PREF_KEY_AFTER_ONE_STEP_PURCHASE_PROCESS = "PREF_KEY_AFTER_ONE_STEP_PURCHASE_PROCESS";

    /** プリファレンスキー：保存先選択ダイアログを表示 */
    private static final String PREF_KEY_IS_SHOW_DESTINATION_SELECTION_DIALOG = "PREF_KEY_IS_SHOW_DESTINATION_SELECTION_DIALOG";

    /** プリファレンスキー：保存先選択ダイアログ不再表示フラグ */
    private static final String PREF_KEY_NEVER_SHOW_SAVE_DESTINATION_SELECTION_AGAIN = "PREF_KEY_NEVER_SHOW_SAVE_DESTINATION_SELECTION_AGAIN";

    /** プリファレンスキー：保存先設定を送信済みかどうか */
    private static final String PREF_KEY_SENT_SAVE_DESTINATION_SETTING = "PREF_KEY_SENT_SAVE_DESTINATION_SETTING";

    /** プリファレンスキー：古いSDCARDパスの設定データ移行済みかどうか */
    private static final String PREF_KEY_PERFORMED_UPDATE_FOR_CHANGED_SD_PATH = "PERFORMED_UPDATE_FOR_CHANGED_SD_PATH";

    /** プリファレンスキー：アプリ更新ダイアログを非表示するかどうか */
    private static final String PREF_KEY_NEVER_SHOW_VERSION_UP_DIALOG = "NEVER_SHOW_VERSION_UP_DIALOG";

    /** プリファレンスキー：通知情報の送信が必要かどうか */
    private static final String PREF_KEY_IS_SEND_NOTIFICATION_INFO_REQUIRED = "isSendNotificationInfoRequired";

    /** プリファレンスキー：最後に選択した書棚種別 */
    private static final String PREF_KEY_LAST_SHELF_TYPE = "PREF_KEY_LAST_SHELF_TYPE";

    /** インテントキー：ブックID */
    private static final String INTENT_EXTRA_NAME_BOOK_ID = "bookId";

    /** アプリのメモリ上限終了判定用フラグ保存ファイル名プレフィックス */
    private static final String PREF_FILE_NAME_MEMORY_LIMIT_EXIT = "memory_limit_exit_";

    /**
     * WEB用アプリケーションかどうかを取得する。
     *
     * @return 常に<code>true</code>
     */
    public static boolean isAppForWeb() {
        // The result is a constant, so no stored setting or runtime state can change what this
        // reports.
        return true;
    }

    /**
     * プロセス名からメモリ上限終了判定用の保存ファイル名を取得する。
     *
     * @param processName プロセス名
     * @return 保存ファイル名。取得できない場合は空文字
     */
    public static String getMemoryLimitPreferenceFileName(String processName) {
        // A null or blank process name gives the empty string, which saveLastBookId treats as
        // having no file and so saves nothing.
        if (StringUtils.isBlank(processName)) {
            return "";
        }
        // Only the part after the last colon is used. For example
        // "jp.co.seldevex.eps.ebook_app.android:dnpiv" gives "memory_limit_exit_dnpiv". A main process
        // name has no colon and gives "".
        int lastIndexOf = processName.lastIndexOf(":");
        // The second test rejects a name that ends in a colon, such as "app:", which would
        // otherwise give only the bare prefix with an empty suffix.
        if (lastIndexOf >= 0 && lastIndexOf < processName.length() - 1) {
            return PREF_FILE_NAME_MEMORY_LIMIT_EXIT.concat(processName.substring(lastIndexOf + 1));
        }
        return "";
    }

    /** アプリケーションの実行ステータス */
    public enum AppStatus {

        /** 実行していない状態 */
        BACKGROUND,

        /** バックグランドから復帰した状態 */
        RETURNED_TO_FOREGROUND,

        /** 実行中の状態 */
        FOREGROUND,
    };

    /** 現在の実行ステータス */
    private static AppStatus _appStatus = AppStatus.FOREGROUND;

    /** Activity状態記録用オブジェクト */
    private ActivityLifecycleTracker _lifecycleCallback = new ActivityLifecycleTracker();

    /** サービスが接続されているかどうか */
    private boolean _isConnectService = false;

    /** 冊子マスタキー */
    private String _masterKeyBook = "";

    /** コミックマスタキー */
    private String _masterKeyComic = "";

    /**
     * Set by bindDownloadService and reused by unbindDownloadService to stop the same service;
     * while it is null, unbinding skips the stopService call.
     */
    private Intent _serviceIntent = null;

    /** 完了待ち対象のリスト */
    private int[] _syncTargetList = null;

    /** 完了待ち対象のサイズ */
    private int _syncTargetSize = 0;

    /** 完了したレクエストの数 */
    private int _syncCount = 0;

    /** シンクバーを表示するか */
    private boolean _isShowSyncBar = false;

    /** WebView画面のbundle */
    private Bundle _webViewBundle = null;

    /** getNavigationScrollPosition()用 */
    private int _navigationScrollPosition = 0;

    /**
     * getLastShowRecommendSegmentNum() 用
     */
    private int _lastShowRecommendSegmentNum = 0;

    /** 閲覧期限チェック用AsyncTask */
    private CheckBrowseLimitDateAsyncTask _checkBrowseLimitDateTask = null;

    /**
     * FAトラッカー
     */
    private AnalyticsLogger _faTracker = null;

    /* (非 Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Each process that creates this Application registers its own tracker, so the activity
        // counts and the static _appStatus are kept separately in each process.
        registerActivityLifecycleCallbacks( _lifecycleCallback );

        // メモリ上限による終了を確認する
        checkMemoryLimitExit();
    }

    /* (非 Javadoc)
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * メモリ上限による終了を確認する
     */
    private void checkMemoryLimitExit() {
        // The check runs only at this platform level or above, and any Exception it throws,
        // including one raised while building the analytics logger, is swallowed so onCreate still
        // completes.
        if (Build.VERSION.SDK_INT >= 37) {
            try {
                // getFATracker creates the logger lazily, so this may be the point where the
                // shared logger instance is first built.
                new MemoryLimitChecker(getApplicationContext(), getFATracker()).check();
            } catch (Exception ignored) {
                // 例外は握り潰す
            }
        }
    }

// -----------------------------------------------------------------------------
// Activity状態記録用オブジェクト：ActivityLifecycleTracker
// -----------------------------------------------------------------------------

    /**
     * Activity の状態を追跡し、フォアグラウンド／バックグラウンド遷移に応じた
     * PendingIntent の生成・通知表示・DownloadService への状態通知を担う。
     */
    public static final class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {

        // -------------------------------------------------------------------------
        // フィールド
        // -------------------------------------------------------------------------

        /** 開始されているアクティビティの数 */
        private int _running = 0;

        /** 生成されたアクティビティの数 */
        private int _createdCount = 0;

        // -------------------------------------------------------------------------
        // getter
        // -------------------------------------------------------------------------

        /**
         * 生成されたアクティビティの数を取得する
         */
        public static int getCreatedCount(ActivityLifecycleTracker tracker) {
            // Static access to the private counter, used by EBookShelfApplication.getCreatedCount;
            // the value is created minus destroyed, not counting SchemeActivity.
            return tracker._createdCount;
        }

        public boolean isApplicationActivated() {
            // True while at least one activity other than SchemeActivity has passed onCreate and
            // has not yet passed onDestroy.
            return _createdCount > 0;
        }

        // -------------------------------------------------------------------------
        // Lifecycle Callbacks
        // -------------------------------------------------------------------------

        /**
         * Activity 生成時に呼び出す
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // 例外 Activity を除外
            if (activity instanceof SchemeActivity) {
                // SchemeActivity must be skipped both here and in onActivityDestroyed; skipping it
                // in only one of them would leave the count drifting by one for each
                // SchemeActivity.
                return;
            }
            _createdCount++;
        }

        /**
         * SchemeActivity 以外の破棄時に生成されたアクティビティの数を減らす
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            // Mirrors the exclusion in onActivityCreated so every counted create has a matching
            // counted destroy.
            if( activity instanceof SchemeActivity){
                return;
            }
            _createdCount--;

        }
        @Override
        public void onActivityPaused(Activity activity) {
            // 処理なし
        }

        /**
         * Activity 復帰時に呼び出す
         * - Viewer プロセスなら最後の BookId を保存
         * - それ以外は最後に表示された画面を保存
         */
        @Override
        public void onActivityResumed(Activity activity) {
            // Every failure in the process lookup or the preference write is caught, so the only
            // effect of a failure is that the last screen or book id is not recorded.
            try {
                // Viewer プロセス判定
                if (isViewerProcess(activity)) {
                    // 最後に起動されたBookIdを保存する
                    saveLastBookId(activity);
                    // In a viewer process only the per-process file is written, so the last screen
                    // stored in the main file keeps naming a shelf-side screen.
                    return;
                }

                // 最後に表示された画面を記憶
                SharedPreferences pref = EBookShelfApplication.getPreferenceOf((EBookShelfApplication) activity.getApplication());
                // The simple class name is stored, for example "LibraryParentActivity", with no
                // package part.
                String screenName = activity.getClass().getSimpleName();
                SharedPreferences.Editor editor = pref.edit();
                editor.putString( PREF_KEY_LAST_SCREEN, screenName);
                editor.apply();  // コミットを遅らせてUIスレッドに負担をかけないようにする
            } catch (Exception e) {
                // 例外は握り潰す
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // 処理なし
        }

        /**
         * Activity 開始時に呼び出す
         * - フォアグラウンド遷移を判定
         * - DownloadService にフォアグラウンド状態を通知
         */
        @Override
        public void onActivityStarted(Activity activity) {
            // Unlike the created count, this start/stop counter also counts SchemeActivity.
            _running++;

            // Only the move from zero to one started activity counts as a return to the front. For
            // example, A starts (1, RETURNED_TO_FOREGROUND); A then opens B, and B starts before A
            // stops (2, FOREGROUND); A stops (1), and the status stays FOREGROUND.
            if (_running == 1) {
                _appStatus = AppStatus.RETURNED_TO_FOREGROUND;

                // DownloadService にフォアグラウンド遷移を通知する
                try {
                  // With no bound service the status still changes above, but nothing is sent to
                  // the service.
                  if( DownloadServiceFacade.service!=null ){

                      // The service calls are made under serviceLock. The inner catch makes sure
                      // unlock() is still reached when a service call throws.
                      DownloadServiceFacade.serviceLock.lock();

                      try {
                          DownloadService service = DownloadServiceFacade.service;
                          // false is sent when the app comes to the front and true when it goes to
                          // the back in onActivityStopped; applyState comes after the flag so the
                          // service acts on the new value.
                          service.setActiveFlg(false);
                          service.applyState();
                      } catch (Exception ignore) {
                          // 通知側による例外は握り潰す
                      }
                      DownloadServiceFacade.serviceLock.unlock();
                    }
                } catch (Exception ignored) {
                }
            } else if (_running > 1) {
                // Any later start while another activity is still started only confirms
                // FOREGROUND; it does not notify the service again.
                _appStatus = AppStatus.FOREGROUND;
            }
        }

        /**
         * Activity 停止時に呼び出す
         * - バックグラウンド遷移判定
         * - PendingIntent 生成
         * - DownloadService にバックグラウンド遷移を通知
         */
        @Override
        public void onActivityStopped(Activity activity) {
            // Decrements for every stop, SchemeActivity included, to balance the increments in
            // onActivityStarted.
            _running--;

            // Only the drop to zero counts as going to the back; stops that leave another activity
            // started do nothing more.
            if (_running == 0) {
                _appStatus = AppStatus.BACKGROUND;

                // 前面に戻るときのための PendingIntent を生成
                PendingIntent pendingIntent = createAppLaunchPendingIntent(activity);

                // 通知が既に表示されている場合は再表示
                handleBackgroundNotification(activity, pendingIntent);

                // DownloadService にバックグラウンド遷移を通知する
                try {
                    // The PendingIntent handed over below may be null when
                    // createAppLaunchPendingIntent caught an exception; it is passed to the
                    // service as it is.
                    if( DownloadServiceFacade.service!=null ){

                        DownloadServiceFacade.serviceLock.lock();

                        try {
                            DownloadService service = DownloadServiceFacade.service;
                            // The intent and the flag are both set before applyState, so the state
                            // the service applies already includes the new return intent.
                            service.setPendingIntent(pendingIntent);
                            service.setActiveFlg(true);
                            service.applyState();
                        } catch (Exception ignore) {
                            // 通知側による例外は握り潰す
                        }
                        // The lock is released even when a service call failed, matching
                        // onActivityStarted.
                        DownloadServiceFacade.serviceLock.unlock();
                    }

                } catch (Exception ignored) {
                }
            }
        }

        // -------------------------------------------------------------------------
        // Private Methods（PendingIntent / Notification）
        // -------------------------------------------------------------------------

        /**
         * アプリへ復帰するためのPendingIntentを作成する
         */
        private PendingIntent createAppLaunchPendingIntent(Activity activity) {
            // All failures, including a missing boot book id and a cast failure, end in the catch
            // and give null, and the caller then skips the notification.
            try {
                //　バックグランドにいく直前に起動されていたBookIdを取得する
                Object bootBookIdValue = ((EBookShelfApplication) activity.getApplication())
                        .getBootInfo()
                        .get( EBookShelfApplication.PREF_KEY_BOOT_BOOK_ID );
                // getBootInfo always puts this key with "" as its default, so the value is a
                // String even when no boot info was ever stored.
                Objects.requireNonNull(bootBookIdValue);
                String bootBookId = (String) bootBookIdValue;
                Intent intent;

                // There are three cases. A viewer process gets a launcher-style intent to
                // EBookShelfActivity. The main process with an empty boot book id gets an intent
                // back to the current screen. The main process with a stored boot book id gets an
                // empty Intent.
                if (isViewerProcess(activity) || bootBookId.isEmpty()) {
                    // 書籍Viewerプロセスでの処理 もしくは
                    // 書籍が開かれていない場合はアプリのメイン画面に遷移するためのIntent
                    if (isViewerProcess(activity)) {
                        // ACTION_MAIN with CATEGORY_LAUNCHER matches what the home-screen icon
                        // sends, so from a viewer process the tap reopens the shelf the way a
                        // normal launch does.
                        intent = new Intent(activity, EBookShelfActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    } else {
                        intent = createEBookShelfIntent(activity);
                    }
                } else {
                    // それ以外は空のIntent
                    intent = new Intent();
                }

                // Request code 0 is used on every call. FLAG_UPDATE_CURRENT lets an existing
                // PendingIntent that matches this intent take its new extras, such as a new filter
                // condition, and FLAG_IMMUTABLE stops the receiver from changing it.
                return PendingIntent.getActivity(activity, 0, intent,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            } catch (Exception ignored) {
                // 例外は握り潰す
                return null;
            }
        }

        /**
         * 既存の通知が表示されている場合、通知を再表示する
         */
        private void handleBackgroundNotification(Activity activity, PendingIntent pendingIntent) {
            // A notification is only replaced, never newly posted: with no matching notification
            // on screen, or with a null intent, nothing is shown.
            if ( null != pendingIntent && hasExistingNotification(activity)) {
                createAndShowBackgroundNotification(activity, pendingIntent);
            }
        }

        /**
         * ダウンロード中である旨の通知を生成して表示する
         */
        private void createAndShowBackgroundNotification(Activity activity, PendingIntent pendingIntent) {
            // 通信中のダウンロードがある旨の通知を出す処理
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(activity, activity.getString(R.string.h_contents_download_channel_id))
                            .setSmallIcon(R.drawable.h_notification_icon)
                            .setContentText(activity.getString(R.string.h_contents_download_notification_message))
                            .setAutoCancel(false)
                            .setPriority(NotificationCompat.PRIORITY_MIN)
                            .setContentIntent(pendingIntent);

            // notify with the id of a notification already on screen replaces it, so the visible
            // notification gets the new content intent. setAutoCancel(false) keeps it visible
            // after a tap.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);

            // From Android 13 on, posting needs the runtime POST_NOTIFICATIONS permission; without
            // it the notification is silently not updated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                    notificationManager.notify(
                            R.integer.h_foreground_service_notification_id,
                            notificationBuilder.build()
                    );
                }
            } else {
                // Earlier versions have no runtime notification permission, so the notification is
                // posted without a check.
                notificationManager.notify(
                        R.integer.h_foreground_service_notification_id,
                        notificationBuilder.build()
                );
            }
        }

        // -------------------------------------------------------------------------
        // Private Methods（復帰用Intent生成関連）
        // -------------------------------------------------------------------------

        /**
         * 棚画面へ戻るよう<br>
         * 各画面へのリザルトとして渡すIntentを生成する。
         *
         * @return {@code Intent}
         */
        private Intent createEBookShelfIntent(Activity activity ) {

            // The default target is the current activity's own class with no extras; any screen
            // not matched below is reopened that way.
            Intent intent = new Intent(activity, activity.getClass());

            // 画面に応じてIntentに渡すExtraを変更する
            // 1.棚画面
            if (activity instanceof ArrangementParentActivity) {
                ArrangementParentActivity cmActivity;
                cmActivity = (ArrangementParentActivity)activity;
                // All three shelf branches put the filter under this same key, each taking it from
                // its own activity's getter.
                intent.putExtra( "EXTRA_FILTER_CONDITION", cmActivity.getFilterCondition());

            // 2.第2階層画面
            } else if (activity instanceof ArrangementChildActivity) {
                ArrangementChildActivity childCmActivity;
                childCmActivity = (ArrangementChildActivity)activity;

                intent.putExtra( "EXTRA_FILTER_CONDITION", childCmActivity.getFilterCondition() );

            // 3.本棚
            } else if (activity instanceof LibraryParentActivity) {
                // The library screen uses getCurrentFilterCondition rather than
                // getFilterCondition. The four list screens in the next branch drop the default
                // intent and return to LibraryParentActivity with no extras.
                LibraryParentActivity libraryParentActivity = (LibraryParentActivity) activity;
                // 現在の本棚画面のフィルター条件を取得
                intent.putExtra("EXTRA_FILTER_CONDITION", libraryParentActivity.getCurrentFilterCondition() );

            } else if (activity instanceof NotificationActivity ||
                    activity instanceof ContinuationListActivity ||
                    activity instanceof NotPurchasedSeriesListActivity ||
                    activity instanceof ItemInductionActivity) {
                // 本棚画面へ戻る
                intent = new Intent(activity, LibraryParentActivity.class);
            }

            // FLAG_ACTIVITY_REORDER_TO_FRONT 既存の画面を前面に移動
            intent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // setFlags replaces any earlier flags, so the intent carries only
            // FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance of the target in
            // the task to the front instead of creating a second one.
            return (intent);
        }

        /**
         * 書籍ビューアのプロセスかどうかを判定する
         * @param activity
         * @return
         */
        private boolean isViewerProcess(Activity activity){
            // A blank name, as getCurrentProcessName returns when the lookup fails, counts as not
            // a viewer process.
            String processName = getCurrentProcessName(activity);
            if(StringUtils.isBlank(processName)) { return false; }

            // Only exact matches with these five subprocess names count; the main process and any
            // other suffix give false.
            return processName.equals( "jp.co.seldevex.eps.ebook_app.android:dnpiv" ) ||
                    processName.equals( "jp.co.seldevex.eps.ebook_app.android:sharpv" ) ||
                    processName.equals( "jp.co.seldevex.eps.ebook_app.android:MCBook" ) ||
                    processName.equals( "jp.co.seldevex.eps.ebook_app.android:remote" ) ||
                    processName.equals( "jp.co.seldevex.eps.ebook_app.android:TTTLunaViewer" );
        }

        /**
         * プロセス名を取得する
         * @param activity
         * @return {@code String} プロセス名
         */
        private String getCurrentProcessName(Activity activity) {
            // 現在のプロセス名を取得
            ActivityManager am =
                    (ActivityManager)activity.getSystemService (ACTIVITY_SERVICE);
            // Each lookup failure gives "", so callers see the same result as for an unknown
            // process.
            if( null == am ) { return ""; }

            int pid = android.os.Process.myPid();
            // The list can be null, and on newer platform versions it holds only this app's own
            // processes; the match is made on this process's pid.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if( null == processes ) { return ""; }

            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The first entry whose pid matches is returned.
                if( info.pid == pid ) { return info.processName; }
            }

            return "";
        }

        /**
         * 書籍ビューアで最後に起動された書籍IDを、プロセスごとの保存ファイルに保持する
         */
        private void saveLastBookId(Activity activity){
            // Repeats the viewer test, so this method writes nothing if it is called from the main
            // process.
            if (isViewerProcess(activity)) {
                Intent intent = activity.getIntent();
                // Nothing is saved when the activity has no intent or when the bookId extra is
                // missing or blank.
                if (intent == null) { return; }

                String savedBookId = intent.getStringExtra(INTENT_EXTRA_NAME_BOOK_ID);
                if (StringUtils.isBlank(savedBookId)) { return; }

                // 各書籍ビューは個別の保存ファイルにのみ保存する
                String processName = EBookShelfApplication.getMemoryLimitPreferenceFileName(getCurrentProcessName(activity));
                // A viewer process always has a suffix, so a blank result here means the process
                // name lookup failed.
                if (StringUtils.isBlank(processName)) { return; }

                // Each viewer process writes to its own file named by
                // getMemoryLimitPreferenceFileName, so viewers in different processes never
                // overwrite one another's last book id or touch the main file.
                SharedPreferences pref = activity.getApplicationContext()
                        .getSharedPreferences(processName, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = pref.edit();
                editor.putString( PREF_KEY_LAST_BOOK_ID, savedBookId);
                editor.apply();  // コミットを遅らせてUIスレッドに遅延されないようにする
            }
        }

        // -------------------------------------------------------------------------
        // Private Methods（その他）
        // -------------------------------------------------------------------------

        /**
         * フォアグラウンドサービスの通知が既に表示されている場合はtrueを返す
         */
        private boolean hasExistingNotification(Activity activity) {
            // A null NotificationManager is read as no notification on screen, so nothing is
            // updated.
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null == notificationManager) { return false; }

            // getActiveNotifications lists only notifications that this app has posted.
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                // The match uses the same id that createAndShowBackgroundNotification posts with,
                // so it finds the notification that method would replace.
                if (notification.getId() == R.integer.h_foreground_service_notification_id) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * サービス接続オブジェクト。<br>
     * サービス接続用のリスナを引数にバインドをかけたい時に利用する。
     */
    private final ServiceConnection _downloadServiceConn = new ServiceConnection() {
        // DownloadServiceFacade.service and serviceLock are static, so this callback replaces any
        // references left from an earlier connection.
        @Override
        public void onServiceConnected(ComponentName cn, IBinder binder) {
            // サービスとの接続が確立した時に呼ばれる
            // サービスの取得
            DownloadServiceFacade.serviceLock = null;
            DownloadServiceFacade.service = null;
            // The cast to DownloadService.LocalBinder needs the service to run in the same
            // process; a binder from another process would throw ClassCastException here.
            DownloadServiceFacade.service = ((DownloadService.LocalBinder)binder).getService();

            // ダウンロードサービス排他ロック
            DownloadServiceFacade.serviceLock = new CipherLock();
            // A new CipherLock is created on every connection, and held while the service is reset.
            DownloadServiceFacade.serviceLock.mode = 0;
            DownloadServiceFacade.serviceLock.lock();

            // Task and network-type state held by the service from an earlier session is cleared
            // before this application uses it. A RemoteException skips the remaining resets but
            // still reaches the unlock() below.
            try {
                // サービスに保持されているタスク情報をリセットする
                DownloadService service = DownloadServiceFacade.service;

                // The main task, the other task and both network types are reset, leaving the
                // service with no task and network type 0.
                service.setOtherTask(null);
                service.setOtherNetworkType(0);

                service.setMainTask(null);
                service.setMainNetworkType(0);
            } catch (RemoteException ignored) {
                // なにもしない
            }
            // The lock is released only after the reset, so tracker callbacks that take the lock
            // see the service in its reset state.
            DownloadServiceFacade.serviceLock.unlock();

            // Marking the binding as connected stops initializeApp from binding a second time; the
            // flag turns true only here, when the connection completes.
            setConnectedService(EBookShelfApplication.this, true);
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {
            // サービスとの切断が確立した時に呼ばれる
            DownloadServiceFacade.serviceLock = null;
            // Tracker callbacks test service against null before locking, so once this runs they
            // stop notifying the service.
            DownloadServiceFacade.service = null;

            // Clearing the flag lets a later initializeApp bind again.
            setConnectedService(EBookShelfApplication.this, false);
        }
    };

// -----------------------------------------------------------------------------
// public インスタンスフィールド系メソッド
// -----------------------------------------------------------------------------
    /**
     * {@link DownloadService} を起動してバインドする。
     */
    public void bindDownloadService() {
        // バインド開始
        Context context = getApplicationContext();

        // The intent is kept in the field so that unbindDownloadService can stop the same service
        // later.
        _serviceIntent = new Intent(context, DownloadService.class);
        try {
            // ※すでに起動している場合は、何もしない
            context.startService(_serviceIntent);

            // startService keeps the service running after an unbind until stopService is called,
            // and BIND_AUTO_CREATE creates it if it is not running.
            bindService(_serviceIntent, _downloadServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception ignored) {
            // 起動に失敗した場合もバインドは行う
            bindService(_serviceIntent, _downloadServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * {@link DownloadService} との接続を解除し、サービスを停止する。
     */
    public void unbindDownloadService() {
        // unbindService throws IllegalArgumentException when the connection is not bound; in that
        // case stopService and the flag reset below are skipped.
        try {
            unbindService(_downloadServiceConn);

            if (null != _serviceIntent) {
                Context context = getApplicationContext();
                // Stopping is needed as well as unbinding, because the service was also started
                // with startService.
                context.stopService(_serviceIntent);
            }
            // Reset only after a successful unbind, so a later initializeApp can bind again.
            _isConnectService = false;

        } catch (IllegalArgumentException ignored) {
            // バインドされていない場合は何もしない
        }
    }

    /**
     * アプリの初期化処理を行う。
     */
    public void initializeApp() {
        // Resets the cipher lock state and the settings, decodes both master keys, binds the
        // service if it is not yet connected, and clears several pieces of state kept in memory or
        // in preferences.
        Context context = getApplicationContext();

        // 暗号ロックを初期化する
        CipherHelper.LockState.value = 0;

        // アプリ内設定情報を設定
        AppSettings.initialize();

        // マスタキー文字列を取得
        // エンコード済みの文字列が格納されているので、ここではデコードする
        // 冊子
        String encodedKey = context.getString(R.string.h_master_key_book);
        String decodeKey;
        try {
            // The resource string is Base64-decoded, then decrypted with KEY2. Malformed Base64
            // throws IllegalArgumentException, which leaves the book master key null instead of
            // its "" default.
            byte[] keyStr = Base64.decode(encodedKey, Base64.NO_WRAP);
            decodeKey = CipherHelper.decryptToString(keyStr, keyStr.length, CipherHelper.CipherKey.KEY2);
            if (null == decodeKey) {
                decodeKey = null;
            }
        } catch (IllegalArgumentException ignored) {
            decodeKey = null;
        }
        // Any later reader of getMasterKeyBook must allow for null here.
        setMasterKeyBook(decodeKey);

        // コミック
        encodedKey = context.getString(R.string.h_master_key_comic);
        try {
            byte[] keyStr = Base64.decode(encodedKey, Base64.NO_WRAP);
            decodeKey = CipherHelper.decryptToString(keyStr, keyStr.length, CipherHelper.CipherKey.KEY2);
            if (null == decodeKey) {
                decodeKey = null;
            }
        } catch (IllegalArgumentException ignored) {
            decodeKey = null;
        }
        // Same decode path as the book key; a failure here leaves the comic key null in the same
        // way.
        setMasterKeyComic(decodeKey);

        // WebView画面のBundleを初期化
        setWebViewBundle(null);

        // サービスとのバインドを決定
        if (!isConnectedService()) {
            // The connection state comes only from the connection callbacks, so a second call made
            // before onServiceConnected has run binds again.
            bindDownloadService();
        }

        // 前回表示したおすすめセグメント番号をクリア
        setLastShowRecommendSegmentNum(0);

        // ライブラリ戻り時の復元スクロール位置をクリア
        setNavigationScrollPosition(0);

        // The persistent all-books reading-info sync flag is cleared on every initialization, so
        // that sync counts as not done for each new app session.
        setSyncedAllBooksReadingInfo(false);

        // 保存先選択ダイアログの表示状態をクリア
        setDestinationSelectionDialog(false);
    }

    /**
     * アプリの終了処理を行う。
     */
    public void finalizeApp() {
        // DownloadServiceとバインドしている場合、アンバインドを行う
        if (isConnectedService()) {
            // Unbinds only while connected; unbindDownloadService also stops the service.
            unbindDownloadService();
        }
    }

    /**
     * アプリの現在の状態を取得する
     * @return
     */
    public AppStatus getAppStatus(){
        return _appStatus;
    }

    /**
     * アプリが起動済みかを取得する
     * @return
     */
    public boolean isApplicationActivated(){
        // Delegates to the tracker's created count, so SchemeActivity alone does not make the app
        // count as activated.
        return _lifecycleCallback.isApplicationActivated();
    }

    // =============================================================================================
    // 以下アクセサ
    // =============================================================================================
    /**
     * ブート情報を設定する
     *
     * @param info 下記キー参照
     */
    public void setBootInfo(Map<String, Object> info) {
        // The map must hold an Integer under PREF_KEY_CURRENT_DISPLAY; a missing value fails with
        // NullPointerException when unboxed below.
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt( PREF_KEY_CURRENT_DISPLAY, ((Integer)info.get(PREF_KEY_CURRENT_DISPLAY)).intValue());
        // A null string value removes the key, as SharedPreferences treats putString with null as
        // a removal, so getBootInfo then returns "".
        editor.putString(PREF_KEY_BOOT_BOOK_ID, (String)info.get( PREF_KEY_BOOT_BOOK_ID));
        editor.putString(PREF_KEY_BOOT_FREE_SHEET, (String)info.get( PREF_KEY_BOOT_FREE_SHEET));
        editor.apply();
    }

    /**
     * ブート情報を取得する。
     *
     * @return ブート情報
     */
    public Map<String, Object> getBootInfo() {
        SharedPreferences pref = getPreference();
        // Defaults are 3 for the display area and "" for both strings, so the map always holds all
        // three keys with non-null values.
        int currentDisplay = pref.getInt( PREF_KEY_CURRENT_DISPLAY, 3);
        String bootBookId = pref.getString( PREF_KEY_BOOT_BOOK_ID, "");
        String bootFreeSheet = pref.getString( PREF_KEY_BOOT_FREE_SHEET, "");

        // A fresh map is built on each call, so callers may change it without affecting stored
        // values.
        Map<String, Object> info = new HashMap<>();
        info.put( EBookShelfApplication.PREF_KEY_CURRENT_DISPLAY, currentDisplay);
        info.put( EBookShelfApplication.PREF_KEY_BOOT_BOOK_ID, bootBookId);
        info.put( EBookShelfApplication.PREF_KEY_BOOT_FREE_SHEET, bootFreeSheet);

        return info;
    }

    /**
     * ブート情報をクリアする。
     */
    public void clearBootInfo() {
        // All three keys are removed in one apply, so readers see either all of them or none.
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.remove( PREF_KEY_CURRENT_DISPLAY);
        editor.remove( PREF_KEY_BOOT_BOOK_ID);
        editor.remove(PREF_KEY_BOOT_FREE_SHEET);
        editor.apply();
    }

    /**
     * スキーム情報を取得する。
     *
     * @return スキーム情報
     */
    public Map<String, String> getSchemeInfo() {
        // Missing keys read as "", so the returned map always has three non-null strings.
        SharedPreferences pref = getPreference();
        String key_scheme_type = pref.getString( PREF_KEY_SCHEME_TYPE, "");
        String key_scheme_book_id = pref.getString( PREF_KEY_SCHEME_BOOK_ID, "");
        String key_scheme_free_sheet = pref.getString( PREF_KEY_SCHEME_FREE_SHEET, "");

        Map<String, String> info = new HashMap<>();
        info.put(PREF_KEY_SCHEME_TYPE, key_scheme_type);
        info.put(PREF_KEY_SCHEME_BOOK_ID, key_scheme_book_id);
        info.put( PREF_KEY_SCHEME_FREE_SHEET, key_scheme_free_sheet);

        return info;
    }

    /**
     * スキーム情報を設定する
     *
     * @param info スキーム情報(下記キー参照)
     */
    public void setSchemeInfo(Map<String, String> info) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        // A key missing from the map gives null here, which removes that stored value.
        editor.putString( PREF_KEY_SCHEME_TYPE, info.get( PREF_KEY_SCHEME_TYPE));
        editor.putString(PREF_KEY_SCHEME_BOOK_ID, info.get( PREF_KEY_SCHEME_BOOK_ID));
        editor.putString( PREF_KEY_SCHEME_FREE_SHEET, info.get( PREF_KEY_SCHEME_FREE_SHEET));
        editor.apply();
    }

    /**
     * スキーム情報をクリアする。
     */
    public void clearSchemeInfo() {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.remove( PREF_KEY_SCHEME_TYPE);
        editor.remove(PREF_KEY_SCHEME_BOOK_ID);
        editor.remove( PREF_KEY_SCHEME_FREE_SHEET);
        editor.apply();
    }

    /**
     * カスタマイズ設定を取得する。
     *
     * @return カスタマイズ設定
     */
    public UpgradeType getCustomize() {
        // Only codes 1, 2 and 3 map to named types; the default 0 and any unknown code give NOT.
        SharedPreferences pref = getPreference();
        UpgradeType type = UpgradeType.NOT;
        int typeInt = pref.getInt( PREF_KEY_CUSTOMIZE, 0);
        if (typeInt == 1) {
            type = UpgradeType.UPGRADE1;
        } else if (typeInt == 2) {
            type = UpgradeType.UPGRADE2;
        } else if (typeInt == 3) {
            type = UpgradeType.RE_INSTALL;
        }
        return type;
    }

    /**
     * カスタマイズ設定を設定する。
     * @param type カスタマイズ設定
     */
    public void setCustomize(UpgradeType type) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        // Stores type.code, which getCustomize maps back only for the values 1, 2 and 3.
        editor.putInt( PREF_KEY_CUSTOMIZE, type.code);
        editor.apply();
    }

    /**
     * 表示モードを取得する
     * @return 表示モード
     */
    public ViewMode getDisplayMode() {
        SharedPreferences pref = getPreference();
        int displayMode = pref.getInt( PREF_KEY_DISPLAY, 0);
        // Only 0 gives THUMBNAIL; any other stored code gives LINE.
        return displayMode == 0 ? ViewMode.THUMBNAIL
                : ViewMode.LINE;
    }

    /**
     * 表示モードを設定する
     */
    public void setDisplayMode(ViewMode mode) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt( PREF_KEY_DISPLAY, mode.code);
        editor.apply();
    }

    /**
     * フィルタ条件を取得する
     * @return フィルタ条件
     */
    public FilterCondition getLibraryFilterCondition() {
        SharedPreferences pref = getPreference();
        // Defaults when nothing is stored: shelf type code 1, filter 1, parent sort 1, child sort
        // 3, tab 0, and "" for the title and the mylist key.
        int shelfTypeInt = pref.getInt( PREF_KEY_SHELF_TYPE, 1);
        int filterTypeInt = pref.getInt( PREF_KEY_FILTER, 1);
        int parentSortTypeInt = pref.getInt( PREF_KEY_SORT_LIBRARY, 1);
        int childSortTypeInt = pref.getInt( PREF_KEY_SORT_LIBRARY_CHILD, 3);

        int libraryTabIndexInt = pref.getInt( PREF_KEY_LIBRARY_TAB, 0);

        String title = pref.getString( PREF_KEY_TITLE, "");
        String mylistKey = pref.getString( PREF_KEY_MYLIST, "");

        ShelfType shelfType = ShelfType.LIBRARY;
        // The first ShelfType with a matching code wins; an unknown stored code keeps the LIBRARY
        // default.
        for (ShelfType item: ShelfType.values()) {
            if (item.getCode() == shelfTypeInt) {
                shelfType = item;
                break;
            }
        }

        // The tab is read back as a raw int, while setLibraryFilterCondition writes
        // getLibraryTab().code, so the two match only through that code.
        return new FilterCondition(
                shelfType,
                filterTypeInt,
                parentSortTypeInt,
                childSortTypeInt,
                title,
                mylistKey,
                libraryTabIndexInt);
    }

    /**
     * 前回選択したインタレストタブのShelfTypeを取得する
     */
    public ShelfType getLastShelfType() {
        // An unset value reads as code 1, which the loop maps to the ShelfType with that code.
        SharedPreferences pref = getPreference();

        // 既定値はライブラリ
        int shelfType = pref.getInt( PREF_KEY_LAST_SHELF_TYPE, 1);

        // The same fallback as in getLibraryFilterCondition: an unknown code gives LIBRARY.
        for (ShelfType item: ShelfType.values()) {
            if (item.getCode() == shelfType) {
                return item;
            }
        }

        return ShelfType.LIBRARY;
    }

    /**
     * 前回選択したインタレストタブのShelfTypeを設定する
     */
    public void setLastShelfType(ShelfType shelfType) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        // Stores the code, not the enum name, so the round trip depends on codes staying unique
        // across ShelfType values.
        editor.putInt( PREF_KEY_LAST_SHELF_TYPE, shelfType.getCode());
        editor.apply();
    }

    /**
     * フィルタ条件を設定する
     *
     * @param filterCondition フィルタ条件
     */
    public void setLibraryFilterCondition(FilterCondition filterCondition) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        // All seven values go into one editor and one apply, so they are stored together.
        editor.putInt( PREF_KEY_SHELF_TYPE, filterCondition.getShelfType().getCode());
        editor.putInt( PREF_KEY_FILTER, filterCondition.getFilterType());
        editor.putInt( PREF_KEY_SORT_LIBRARY, filterCondition.getParentSortType());
        editor.putInt( PREF_KEY_SORT_LIBRARY_CHILD, filterCondition.getChildSortType());
        editor.putInt( PREF_KEY_LIBRARY_TAB, filterCondition.getLibraryTab().code);
        editor.putString( PREF_KEY_TITLE, filterCondition.getParentTitle());
        editor.putString( PREF_KEY_MYLIST, filterCondition.getMylistKey());
        editor.apply();
    }

    /**
     * ライブラリの本棚編集フィルタ条件を取得する
     * @return フィルタ条件
     */
    public FilterCondition getLibraryEditFilterCondition() {
        SharedPreferences pref = getPreference();
        // Only the sort type is kept for the edit screen; an unset value gives 1.
        int sortLibraryEdit = pref.getInt( PREF_KEY_SORT_LIBRARY_EDIT, 1);

        return new FilterCondition(sortLibraryEdit);
    }

    /**
     * ライブラリの本棚編集フィルタ条件を設定する
     *
     * @param filterCondition フィルタ条件
     */
    public void setLibraryEditFilterCondition(FilterCondition filterCondition) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt( PREF_KEY_SORT_LIBRARY_EDIT, filterCondition.getSortType());
        editor.apply();
    }

    /**
     * マイリストの編集フィルタ条件を取得する
     * @return フィルタ条件
     */
    public FilterCondition getMylistEditFilterCondition() {
        SharedPreferences pref = getPreference();
        int sortMylistEdit = pref.getInt( PREF_KEY_SORT_MYLIST_EDIT, 1);
        // Same shape as the library edit condition, but under its own key with default 1.
        return new FilterCondition(sortMylistEdit);
    }

    /**
     * マイリストの編集フィルタ条件を設定する
     *
     * @param filterCondition フィルタ条件
     */
    public void setMylistEditFilterCondition(FilterCondition filterCondition) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt( PREF_KEY_SORT_MYLIST_EDIT, filterCondition.getSortType());
        editor.apply();
    }

    /**
     * 通知パネルの続刊配信通知 通知済み判定
     * @return 続刊配信通知がすでに通知済みかを返します
     */
    public boolean isNotifiedSeriesContinuation() {
        SharedPreferences pref = getPreference();
        // False until setNotifiedSeriesContinuation(true) has been called.
        return pref.getBoolean( EBookShelfApplication.PREF_KEY_SERIES_CONTINUATION, false);
    }

    /**
     * 通知パネルの続刊配信を通知済みとして記録します。
     * @param flag true=通知済み, false=未通知
     */
    public void setNotifiedSeriesContinuation(boolean flag) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean( EBookShelfApplication.PREF_KEY_SERIES_CONTINUATION, flag);
        editor.apply();
    }

    /**
     * 書籍ごとのレビュー投稿回答毎の表示期限日を取得する
     * @return レビュー投稿回答毎の表示期限日
     */
    public String getReviewDisplayDate(String bookId) {
        // Read from the per-book file; with no date stored this returns "".
        SharedPreferences pref = getPreference(bookId);
        return pref.getString(PREF_KEY_REVIEW_DISPLAY_DATE,"");
    }

    /**
     * 書籍ごとのレビュー投稿回答毎の表示期限日を設定する
     * @param reviewDisplayDate
     */
    public void setReviewDisplayDate(String bookId,String reviewDisplayDate) {
        SharedPreferences pref = getPreference(bookId);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_REVIEW_DISPLAY_DATE,reviewDisplayDate);
        editor.apply();
    }

    /**
     * 書籍ごとのレビュー投稿選択済み回答アイテムを取得する
     * @return 選択済み回答アイテム
     */
    public int getReviewDisplaySelectItem(String bookId) {
        // 0 is returned when no item has been stored for this book.
        SharedPreferences pref = getPreference(bookId);
        return pref.getInt(PREF_KEY_REVIEW_SELECT_ITEM,0);
    }

    /**
     * 書籍ごとのレビュー投稿選択済み回答アイテムを設定する
     * @param reviewSelectItem
     */
    public void setReviewDisplaySelectItem(String bookId, int reviewSelectItem) {
        SharedPreferences pref = getPreference(bookId);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_KEY_REVIEW_SELECT_ITEM,reviewSelectItem);
        editor.apply();
    }

    /**
     * マイリストの展開状態を取得する。
     *
     * @return true: 展開状態、false: たたんだ状態
     */
    public boolean shouldSpreadMyList() {
        SharedPreferences pref = getPreference();
        // Defaults to true, so the list shows expanded until the user folds it.
        return pref.getBoolean( EBookShelfApplication.PREF_KEY_MYLIST_SPREAD, true);
    }

    /**
     * マイリストの展開状態を設定する。
     *
     * @param spread true: 展開状態、false: たたんだ状態
     */
    public void setSpreadMyList(boolean spread) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean( EBookShelfApplication.PREF_KEY_MYLIST_SPREAD, spread);
        editor.apply();
    }

    /**
     * マスタキー（冊子）を取得する。
     *
     * @return マスタキー
     */
    public String getMasterKeyBook() {
        // May be null after initializeApp when decoding failed, and it is "" before initializeApp
        // runs.
        return _masterKeyBook;
    }

    /**
     * マスタキー（冊子）を設定する。
     *
     * @param masterKey マスタキー
     */
    public void setMasterKeyBook(String masterKey) {
        _masterKeyBook = masterKey;
    }

    /**
     * マスタキー（コミック）を取得する。
     *
     * @return マスタキー
     */
    public String getMasterKeyComic() {
        return _masterKeyComic;
    }

    /**
     * マスタキー（コミック）を設定する。
     *
     * @param masterKey マスタキー
     */
    public void setMasterKeyComic(String masterKey) {
        _masterKeyComic = masterKey;
    }

    /**
     * サービスと接続されているかを取得する
     * @return サービスと接続されている場合、<code>true</code>
     */
    private boolean isConnectedService() {
        // Reflects the connection callbacks and unbindDownloadService, not whether bindService was
        // merely called.
        return _isConnectService;
    }

    /**
     * サービスの接続状態を設定する
     * @param isConnectService サービスと接続されている場合、<code>true</code>
     */
    public static void setConnectedService(EBookShelfApplication instance, boolean isConnectService) {
        // Static so the anonymous ServiceConnection can set the flag through the outer instance.
        instance._isConnectService = isConnectService;
    }

    /**
     * 設定保存ファイル用の、 SharedPreferences オブジェクトを取得する。
     *
     * @return SharedPreferences
     */
    private SharedPreferences getPreference() {
        Context context = getApplicationContext();
        // Always uses the application context, so the file is the same whichever component calls
        // this.
        return context.getSharedPreferences( EBookShelfApplication.PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 指定された実行ステータスを設定する。
     *
     * @param appStatus アプリの実行ステータス
     */
    public static void setAppStatus(EBookShelfApplication.AppStatus appStatus) {
        // Writes the same static field the tracker updates, so the next start or stop callback can
        // overwrite this value.
        _appStatus = appStatus;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can be loaded when the app starts.
        MultiDex.install(this);
    }

    /**
     * 通知情報を送信する必要があるか
     *
     * @return true 送信する
     */
    public boolean isSendNotificationInfoRequired() {
        SharedPreferences pref = getPreference();
        // Defaults to true, so sending counts as needed until it is explicitly set to false.
        return pref.getBoolean(PREF_KEY_IS_SEND_NOTIFICATION_INFO_REQUIRED, true);
    }

    /**
     * 通知情報を送信する設定にするか
     *
     * @param flag 送信する
     */
    public void setSendNotificationInfoRequired(boolean flag) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_IS_SEND_NOTIFICATION_INFO_REQUIRED, flag);
        editor.apply();
    }

    /**
     * @return setShowSyncBar()で設定された値を返す。<br>
     *         未設定の場合{@code false}を返す。
     */
    public boolean showsSyncBar() {
        // Held only in memory, so the value resets to false when the process restarts.
        return _isShowSyncBar;
    }

    /**
     * シンクバーを表示するかどうか設定する。
     *
     * @param isShowSyncBar {@code true}ならシンクバーを表示する。
     */
    public void setShowSyncBar(boolean isShowSyncBar) {
        _isShowSyncBar = isShowSyncBar;
    }

    /**
     * WEB画面のBundleを取得する
     *
     * @return WEB画面のBundle
     */
    public Bundle getWebViewBundle(){

        // The bundle is held by reference, and initializeApp clears it to null.
        return _webViewBundle;
    }

    /**
     * WEBのBundleを設定する。
     */
    public void setWebViewBundle(Bundle bundle) {
        _webViewBundle = bundle;
    }

    /**
     * 完了待ち対象をクローンして返す。<br>
     * 未設定の場合は空の配列を返す。
     *
     * @return 完了待ち対象のクローン
     * @see #setSyncTarget(int[])
     */
    public int[] getSyncTargetList() {
        // Never returns null: an unset list gives an empty array, and otherwise a copy is returned
        // so callers cannot change the stored targets.
        if (_syncTargetList == null) {
            return new int[0];
        }
        return _syncTargetList.clone();
    }

    /**
     * @return 完了待ち対象の数を返す。<br>
     *         未設定の場合0を返す。
     * @see #setSyncTarget(int[])
     */
    public int getSyncTargetSize() {
        return _syncTargetSize;
    }

    /**
     * 完了待ち対象を複製して設定する。<br>
     * 設定を行った際には完了したレクエストの数と完了待ち対象のリストの数も0に戻す。
     *
     * @param syncTargetList 完了待ち対象リスト
     * @see #getSyncTargetSize()
     */
    public void setSyncTarget(int... syncTargetList) {
        // Both counters are reset before the new list is stored, so each new sync starts at count
        // 0. For example, setSyncTarget(5, 7) gives size 2 and count 0; two incrementSyncCount
        // calls then bring the count to 2.
        clearSyncCount();
        clearSyncSize();

        // The varargs array is copied; calling with no arguments stores an empty list and size 0,
        // while an explicit null array throws NullPointerException here.
        _syncTargetList = syncTargetList.clone();
        _syncTargetSize = _syncTargetList.length;
    }

    /**
     * 完了待ち対象の数を減少する。
     *
     * @see #setSyncTarget(int[])
     * @see #incrementSyncCount()
     * @see #getSyncTargetSize()
     */
    public void decrementSyncSize() {
        // There is no lower bound, so more decrements than targets make the size negative.
        --_syncTargetSize;
    }

    /**
     * 完了待ち対象の数を0にする。
     *
     * @see #setSyncTarget(int[])
     * @see #getSyncTargetSize()
     * @see #incrementSyncCount()
     */
    public void clearSyncSize() {
        _syncTargetSize = 0;
    }

    /**
     * @return 完了した数
     * @see #setSyncTarget(int[])
     * @see #incrementSyncCount()
     */
    public int getSyncCount() {
        return _syncCount;
    }

    /**
     * 完了した数を増やす。
     *
     * @see #setSyncTarget(int[])
     * @see #getSyncCount()
     */
    public void incrementSyncCount() {
        // Not capped at the target size; callers compare getSyncCount with getSyncTargetSize
        // themselves.
        ++_syncCount;
    }

    /**
     * 完了した数を0にする。
     *
     * @see #setSyncTarget(int[])
     * @see #getSyncCount()
     * @see #incrementSyncCount()
     */
    public void clearSyncCount() {
        _syncCount = 0;
    }

    /**
     * Persistent flag that defaults to false until this is called with true.
     */
    public void setPerformedUpdateForChangedSDPath(boolean flag) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_PERFORMED_UPDATE_FOR_CHANGED_SD_PATH, flag);
        editor.apply();
    }
    public boolean isPerformedUpdateForChangedSDPath() {
        SharedPreferences pref = getPreference();
        return pref.getBoolean(PREF_KEY_PERFORMED_UPDATE_FOR_CHANGED_SD_PATH, false);
    }

    /**
     * initializeApp sets this back to false on every run.
     */
    public void setSyncedAllBooksReadingInfo(boolean syncedAllBooksReadingInfo) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_PERFORMED_SYNCED_ALL_BOOKS_READING_INFO, syncedAllBooksReadingInfo);
        editor.apply();
    }

    public boolean isSyncedAllBooksReadingInfo() {
        SharedPreferences pref = getPreference();
        return pref.getBoolean(PREF_KEY_PERFORMED_SYNCED_ALL_BOOKS_READING_INFO, false);
    }

    /**
     * Static counterpart of getPreference for callers that hold the application object but are not
     * it, such as the lifecycle tracker.
     */
    public static SharedPreferences getPreferenceOf(EBookShelfApplication application) {
        Context context = application.getApplicationContext();
        return context.getSharedPreferences( EBookShelfApplication.PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 最後に表示されたおすすめセグメント番号を取得する
     *
     * @return 最後に表示されるおすすめセグメント番号
     */
    public int getLastShowRecommendSegmentNum() {
        return _lastShowRecommendSegmentNum;
    }

    /**
     * おすすめセグメント番号を設定する
     */
    public void setLastShowRecommendSegmentNum(int num) {
        _lastShowRecommendSegmentNum = num;
    }

    /**
     * ライブラリ画面のスクロール位置を取得する
     */
    public int getNavigationScrollPosition() {
        // Held only in memory; initializeApp resets it to 0.
        return this._navigationScrollPosition;
    }

    /**
     * ライブラリ画面のスクロール位置を設定する
     */
    public void setNavigationScrollPosition(int position) {
        this._navigationScrollPosition = position;
    }

    /**
     * 続刊リスト削除ダイアログ通知済みフラグを取得する
     *
     * @return 通知済みフラグ
     */
    public boolean isNotifiedDeleteDialogContinuationList() {
        SharedPreferences pref = getPreference();

        // False until it has been set to true.
        return pref.getBoolean( PREF_KEY_NOTIFIED_DELETE_DIALOG_CONTINUATION_LIST, false);
    }

    /**
     * 続刊リスト削除ダイアログ通知済みフラグを設定する
     *
     * @param flg 通知済みフラグ
     */
    public void setNotifiedDeleteDialogContinuationList(boolean flg) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean( PREF_KEY_NOTIFIED_DELETE_DIALOG_CONTINUATION_LIST, flg);
        editor.apply();
    }

    /**
     * 継続リストフィルタ条件を取得する
     * @return フィルタ条件
     */
    public String getContinuationListFilterCondition() {
        SharedPreferences pref = getPreference();
        // The default keeps its trailing space, and any stored value is returned exactly as
        // written.
        return pref.getString( PREF_KEY_SORT_CONTINUATION_LIST, "DESC ");
    }

    /**
     * 継続リストフィルタ条件を設定する
     *
     * @param sort フィルタ条件
     */
    public void setContinuationListFilterCondition(String sort) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString( PREF_KEY_SORT_CONTINUATION_LIST, sort);
        editor.apply();
    }

    /**
     * マイノート（デバイス内）ソート情報を取得する
     * @return ソート情報
     */
    public int getMyNoteSort() {
        SharedPreferences pref = getPreference();
        // Defaults to 1 when never set.
        return pref.getInt( PREF_KEY_SORT_MY_NOTE, 1);
    }

    /**
     * マイノート（デバイス内）ソート情報を設定する
     * @param sort ソート情報
     */
    public void setMyNoteSort(int sort) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt( PREF_KEY_SORT_MY_NOTE, sort);
        editor.apply();
    }

    /**
     * マイノート詳細（デバイス内）ソート情報を取得する
     * @return ソート情報
     */
    public int getMyNoteDetailSort() {
        SharedPreferences pref = getPreference();
        // Defaults to 0, unlike the list sort, which defaults to 1.
        return pref.getInt( PREF_KEY_SORT_MY_NOTE_DETAIL, 0);
    }

    /**
     * マイノート詳細（デバイス内）ソート情報を設定する
     * @param sort ソート情報
     */
    public void setMyNoteDetailSort(int sort) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt( PREF_KEY_SORT_MY_NOTE_DETAIL, sort);
        editor.apply();
    }

    /**
     * アプリ内からの書籍ビューア起動回数を取得する
     * @return アプリ内からの書籍ビューア起動回数
     */
    public int getLaunchViewerCountPerWeek(String bookId) {
        // Read from the per-book file, so each book keeps its own count.
        SharedPreferences pref = getPreference(bookId);

        return pref.getInt(PREF_KEY_LAUNCH_VIEWER_CNT,0);
    }
    /**
     * アプリ内からの書籍ビューア起動回数を設定する
     */
    public void setLaunchViewerCountPerWeek(String bookId) {
        // Counts viewer launches in a window. While a window end is stored and has not passed,
        // each call adds 1; otherwise a new window is set to end N days from now, N being the
        // resource value, and the count restarts at 1. For example, a first launch on day 0 sets
        // the end to day N with count 1, launches up to day N add 1 each, and the first launch
        // after day N resets the count to 1.
        SharedPreferences pref = getPreference(bookId);
        int cnt = pref.getInt(PREF_KEY_LAUNCH_VIEWER_CNT,0);

        // The current date comes from KindedJsonParser.currentDateString and is parsed below with
        // two different patterns.
        String nowDate = KindedJsonParser.currentDateString();
        String periodDate = pref.getString(PREF_KEY_LAUNCH_VIEWER_CNT_DATE_PERIOD,"");

        // False means still inside the window, so an unset flag makes the count grow.
        boolean isExceedingReviewPeriodDate = false;
        // 回数をカウントする期間が設定されている場合
        if(!StringUtils.isBlank(periodDate)) {
            // リアルタイムの現在日付と回数をカウントする期間がブランクでない場合
            if(!StringUtils.isBlank(periodDate) && !StringUtils.isBlank(nowDate)) {
                Date nowDateParsed = BookViewerHelper.parseDateWithFormat( periodDate, "yyyy/MM/dd" );
                Date nowParsed = BookViewerHelper.parseDateWithFormat( nowDate, "yyyy/MM/dd" );

                Calendar calendarA = Calendar.getInstance();
                calendarA.setTime( nowDateParsed );

                Calendar calendarB = Calendar.getInstance();
                calendarB.setTime( nowParsed );

                // Both dates are parsed with the pattern yyyy/MM/dd; the window has passed only
                // when the stored end is before the current date.
                isExceedingReviewPeriodDate = calendarA.before( calendarB );
            }

            // 回数をカウントする期間内の場合は起動回数を加算
            if (!isExceedingReviewPeriodDate) {
                // ビューア起動回数を保存する準備を行う
                SharedPreferences.Editor editor = pref.edit();
                // No upper limit is applied to the count.
                int reviewLaunchViewer = cnt + 1;

                editor.putInt( PREF_KEY_LAUNCH_VIEWER_CNT, reviewLaunchViewer);
                editor.apply();

                // Returning here keeps the stored window end unchanged, so repeated launches
                // inside the window never extend it.
                return;
            }
        }

        // 期間が未設定または期間を超えている場合は期間を再設定して回数を1にする
            SharedPreferences.Editor editor = pref.edit();

            // The window length in days comes from an integer resource.
            int reviewLaunchViewer = getResources().getInteger( R.integer.h_review_launch_viewer_count_period );

            // Here the current date is parsed with time fields, yyyy/MM/dd HH:mm:ss, unlike the
            // date-only comparison above.
            Date nowDateByDate = BookViewerHelper.parseDateWithFormat(nowDate,"yyyy/MM/dd HH:mm:ss");

            // 回数をカウントする期間を設定
            Calendar c = Calendar.getInstance();
            c.setTime( nowDateByDate );
            // Calendar.add moves across month and year boundaries, so the end date is correct at
            // month ends.
            c.add( Calendar.DATE, reviewLaunchViewer );

            // The new end and the count of 1 go into one apply, so both are stored together.
            editor.putString(PREF_KEY_LAUNCH_VIEWER_CNT_DATE_PERIOD,BookViewerHelper.formatDateTime(c.getTime()));
            editor.putInt( PREF_KEY_LAUNCH_VIEWER_CNT, 1);

            editor.apply();
    }
    /**
     * アプリ内からの書籍ビューア起動回数を初期化
     */
    public void resetLaunchViewerCount(String bookId) {

        SharedPreferences pref = getPreference( bookId );

        // ビューア起動回数を保存する準備を行う
        SharedPreferences.Editor editor = pref.edit();
        // Only the count is reset; the stored window end stays, so later launches keep counting
        // inside that window.
        editor.putInt( PREF_KEY_LAUNCH_VIEWER_CNT, 0);
        editor.apply();

    }
    /**
     * ビューワーマウントエラーを通知済みかを取得する
     * @param bookIdHash 書籍IDハッシュ
     */
    public boolean isNotifiedNotMountedViewer(String bookIdHash) {
        // Uses the per-book file named from the hash; false until the notice has been recorded for
        // that book.
        SharedPreferences pref = getPreference(bookIdHash);
        return pref.getBoolean(EBookShelfApplication.PREF_KEY_NOT_MOUNTED_VIEWER, false);
    }

    /**
     * 通知パネルの設定
     * @param bookIdHash 書籍IDハッシュ
     */
    public void setNotifiedNotMountedViewer(String bookIdHash, boolean notified) {
        SharedPreferences pref = getPreference(bookIdHash);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(EBookShelfApplication.PREF_KEY_NOT_MOUNTED_VIEWER, notified);
        editor.apply();
    }

    /**
     * マイノートを通知済みかを取得する
     */
    public boolean isNotifiedMyNote() {
        SharedPreferences pref = getPreference();
        return pref.getBoolean(PREF_KEY_MY_NOTE, false);
    }

    /**
     * マイノートを通知済みとして記録する
     */
    public void setNotifiedMyNote(boolean notified) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_MY_NOTE, notified);
        editor.apply();
    }

    /**
     * 該当のBookIdのSharedPreferenceを取得する
     * @return
     */
    private SharedPreferences getPreference(String bookIdHash) {

        // The file name joins the main name and the hash with an underscore, so a hash "abc" gives
        // "BookShelf_Pref_abc". A null hash gives "BookShelf_Pref_null", as Java string
        // concatenation writes null as that text.
        String keyName = EBookShelfApplication.PREF_FILE_NAME + "_" + bookIdHash;
        return getApplicationContext().getSharedPreferences( keyName, Context.MODE_PRIVATE);

    }

    /**
     * リファラーの書籍IDを返す
     */
    public String getReferrerBookId(){
        SharedPreferences pref = getPreference();
        return pref.getString( PREF_KEY_REFERRER_BOOK_ID, "");
    };

    /**
     * リファラーの書籍IDをセットする
     */
    public void setReferrerBookId(Context context, String referrerBookId){
        // Uses the caller's context but the same file name and private mode, so getReferrerBookId
        // reads the same value.
        SharedPreferences pref = context.getSharedPreferences(EBookShelfApplication.PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString( PREF_KEY_REFERRER_BOOK_ID, referrerBookId);
        editor.apply();
    };

    /**
     * 引数のパッケージ名のアプリがインストールされているか検出する
     */
    public boolean isInstalledApplication(String releasePackageName){
        PackageManager pm = getPackageManager();
        // From Android 11 on, this list holds only packages visible to this app under its manifest
        // queries.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            // Returns on the first package whose name matches by
            // StringUtils.equalsIgnoreCaseNonBlank.
            if(StringUtils.equalsIgnoreCaseNonBlank(packageInfo.packageName,releasePackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * まとめコンテンツの本棚編集フィルタ条件を取得する
     */
    public FilterCondition getMultipleContentsEditFilterCondition() {
        SharedPreferences pref = getPreference();
        int sortMultipleEdit = pref.getInt(PREF_KEY_SORT_MULTIPLE_CONTENTS_EDIT, 1);
        return new FilterCondition(sortMultipleEdit);
    }

    /**
     * まとめコンテンツの本棚編集フィルタ条件を設定する
     */
    public void setMultipleContentsEditFilterCondition(FilterCondition filterCondition) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_KEY_SORT_MULTIPLE_CONTENTS_EDIT, filterCondition.getSortType());
        editor.apply();
    }

    /**
     * インタレストタブで最後に選択されたタブ(タブブック)を設定する
     * @param tabIndex
     */
    public void setLastShowReadingTabIndex(int tabIndex){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt( PREF_KEY_READING_TAB_INDEX, tabIndex);
        editor.apply();
    }

    /**
     * インタレストタブで最後に選択されたタブ(タブブック)を取得する
     */
    public int getLastShowReadingTabIndex() {
        SharedPreferences pref = getPreference();
        return pref.getInt( PREF_KEY_READING_TAB_INDEX, 0);
    }

    /**
     * インタレストタブで最後に選択されたタブ(ジャンル)を設定する
     * @param genreTabIndex
     */
    public void setLastShowGenreTabIndex(int genreTabIndex){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt( PREF_KEY_GENRE_TAB_INDEX, genreTabIndex);
        editor.apply();
    }

    /**
     * インタレストタブで最後に選択されたタブ(ジャンル)を取得する
     */
    public int getLastShowGenreTabIndex() {
        SharedPreferences pref = getPreference();
        return pref.getInt( PREF_KEY_GENRE_TAB_INDEX, 0);
    }

    /**
     * 閲覧期限チェック用タスクを設定する
     * @param checkBrowseLimitDateTask
     */
    public void setCheckBrowseLimitDateTask(CheckBrowseLimitDateAsyncTask checkBrowseLimitDateTask){
        // Held by the application, so the task reference outlives any single activity until it is
        // replaced or set to null.
        this._checkBrowseLimitDateTask = checkBrowseLimitDateTask;
    }

    /**
     * 閲覧期限チェック用タスクを取得する
     */
    public CheckBrowseLimitDateAsyncTask getCheckBrowseLimitDateTask(){
        return this._checkBrowseLimitDateTask;
    }

    /**
     * 生成されているアクティビティ数を取得する
     *
     * @return onCreateの回数 - onDestroyの回数
     */
    public int getCreatedCount() {
        // Equals onCreate calls minus onDestroy calls, not counting SchemeActivity.
        return ActivityLifecycleTracker.getCreatedCount(_lifecycleCallback);
    }

    /**
     * FAトラッカーを取得する
     */
    public synchronized AnalyticsLogger getFATracker() {
        // synchronized makes sure that only one logger is created even when several threads call
        // this first.
        if (_faTracker == null) {
            _faTracker = new AnalyticsLogger(getApplicationContext());
        }
        return _faTracker;
    }

    /**
     * 最後に表示したソーシャルログインへの誘導メッセージの表示時刻を保存
     * @param lastShowLoginGuideDate
     */
    public void setLastShowLoginGuideDate(Date lastShowLoginGuideDate){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        // Stored with formatDate and read back with the pattern yyyy/MM/dd in
        // getLastShowLoginGuideDate.
        editor.putString(PREF_KEY_LAST_SHOW_LOGIN_GUIDE_DATE, BookViewerHelper.formatDate(lastShowLoginGuideDate));
        editor.apply();
    }

    /**
     * 最後に表示したソーシャルログインへの誘導メッセージの表示時刻を取得
     * @return lastShowLoginGuideDate
     */
    public Date getLastShowLoginGuideDate(){
        SharedPreferences pref = getPreference();

        String lastShowLoginGuideDateStr = pref.getString(PREF_KEY_LAST_SHOW_LOGIN_GUIDE_DATE, "");

        if(StringUtils.isBlank(lastShowLoginGuideDateStr)) {
            return null;
        }

        // A blank stored value gives null; otherwise the string is parsed with the date-only
        // pattern.
        return BookViewerHelper.parseDateWithFormat(lastShowLoginGuideDateStr, "yyyy/MM/dd");
    }

    /**
     * 継続リストAPIがコールされた日時を保存
     * @param dateContinuationListApiLastCalled
     */
    public void setDateContinuationListApiLastCalled(Date dateContinuationListApiLastCalled){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        // Stored with formatDateTime; the getter parses it with yyyy/MM/dd HH:mm:ss.
        editor.putString(PREF_KEY_DATE_CONTINUATION_LIST_API_LAST_CALLED, BookViewerHelper.formatDateTime(dateContinuationListApiLastCalled));
        editor.apply();
    }

    /**
     * 継続リストAPIがコールされた日時を取得
     * 継続リストAPIがまだコールされていない場合はnullを返す
     * @return DateContinuationListApiLastCalled
     */
    public Date getDateContinuationListApiLastCalled(){
        SharedPreferences pref = getPreference();

        String dateContinuationListApiLastCalledStr = pref.getString(PREF_KEY_DATE_CONTINUATION_LIST_API_LAST_CALLED, "");

        if(StringUtils.isBlank(dateContinuationListApiLastCalledStr)) {
            return null;
        }

        // null means the continuation list API has no recorded call, since the stored string is
        // blank.
        return BookViewerHelper.parseDateWithFormat( dateContinuationListApiLastCalledStr, "yyyy/MM/dd HH:mm:ss");
    }

    /**
     * 最後にみたコンテキストメニューのヒントを閉じたことをアプリ再起動後も記憶しておく
     * @param isClosedContextMenuHint
     */
    public void setClosedContextMenuHint(boolean isClosedContextMenuHint){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_CLOSED_CONTEXT_MENU_HINT, isClosedContextMenuHint);
        editor.apply();
    }

    /**
     * 最後にみたコンテキストメニューのヒント
     * @return ClosedContextMenuHint
     */
    public boolean isClosedContextMenuHint(){
        SharedPreferences pref = getPreference();
        // False until the hint has been recorded as closed.
        return pref.getBoolean(PREF_KEY_CLOSED_CONTEXT_MENU_HINT, false);
    }

    /**
     * 起動時のお知らせダイアログを表示したときの日時を保存
     * @param startupInformationUpdateDate
     */
    public void setStartupInformationUpdateDate(String startupInformationUpdateDate){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        // The string is stored exactly as passed in; the getter returns "" when nothing has been
        // stored.
        editor.putString(PREF_KEY_STARTUP_INFORMATION_DATE, startupInformationUpdateDate);
        editor.apply();
    }

    /**
     * 起動時のお知らせダイアログを表示したときの日時を取得
     * @return
     */
    public String getStartupInformationUpdateDate(){
        SharedPreferences pref = getPreference();
        return pref.getString(PREF_KEY_STARTUP_INFORMATION_DATE, "");
    }

    /**
     * リリースノート未読バルーンを表示済みとして記録する
     * @param processed
     */
    public void setNoticeAlreadyReadBalloonDisplayed(boolean processed){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_NOTICE_ALREADY_READ_BALLOON_DISPLAYED, processed);
        editor.apply();
    }

    /**
     * リリースノート未読バルーンを表示済みかを取得する
     * @return NoticeAlreadyReadBalloonDisplayed
     */
    public boolean getNoticeAlreadyReadBalloonDisplayed(){
        boolean isAlreadyReadReleaseNotes = false;

        SharedPreferences pref = getPreference();
        // Defaults to false, meaning the balloon counts as not yet shown.
        isAlreadyReadReleaseNotes = pref.getBoolean(PREF_KEY_NOTICE_ALREADY_READ_BALLOON_DISPLAYED, false);

        return isAlreadyReadReleaseNotes;
    }

    /**
     * インストールリファラーを確認済みかを取得する
     */
    public boolean isConfirmedInstallReferrer(){
        SharedPreferences pref = getPreference();
        // False until a check has been recorded.
        return pref.getBoolean(PREF_KEY_IS_CONFIRMED_INSTALL_REFERRER, false);
    }

    /**
     * インストールリファラーを確認済みかを設定する
     * @param confirmed
     */
    public void setConfirmedInstallReferrer(boolean confirmed){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_IS_CONFIRMED_INSTALL_REFERRER, confirmed);
        editor.apply();
    }

    /**
     * ワンステップ購入処理後の状態を設定する
     * @param afterOneStepPurchaseProcess
     */
    public void setAfterOneStepPurchaseProcess(boolean afterOneStepPurchaseProcess){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_AFTER_ONE_STEP_PURCHASE_PROCESS, afterOneStepPurchaseProcess);
        editor.apply();
    }

    /**
     * ワンステップ購入処理後の状態かを取得
     * @return AfterOneStepPurchaseProcess
     */
    public boolean isAfterOneStepPurchaseProcess(){
        SharedPreferences pref = getPreference();
        return pref.getBoolean(PREF_KEY_AFTER_ONE_STEP_PURCHASE_PROCESS, false);
    }

    /**
     * 保存先選択ダイアログを表示するかを設定する
     */
    public void setDestinationSelectionDialog(boolean isShowDialog) {
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        // initializeApp writes false here on every run, so a stored true lasts only until the next
        // initialization.
        editor.putBoolean(PREF_KEY_IS_SHOW_DESTINATION_SELECTION_DIALOG, isShowDialog);
        editor.apply();
    }

    /**
     * 保存先選択ダイアログを表示するかを取得する
     * @return ShowSaveDestinationDialog
     */
    public boolean isDestinationSelectionDialog(){
        SharedPreferences pref = getPreference();
        return pref.getBoolean(PREF_KEY_IS_SHOW_DESTINATION_SELECTION_DIALOG, false);
    }

    /**
     * 保存先選択ダイアログで「次回から表示しない」が選択された
     * @param neverShowSaveDestinationSelectionAgain
     */
    public void setNeverShowSaveDestinationSelectionAgainFlag(boolean neverShowSaveDestinationSelectionAgain){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        // Stored separately from the per-session dialog flag, and initializeApp does not reset it.
        editor.putBoolean(PREF_KEY_NEVER_SHOW_SAVE_DESTINATION_SELECTION_AGAIN, neverShowSaveDestinationSelectionAgain);
        editor.apply();
    }

    /**
     * 保存先選択ダイアログで「次回から表示しない」が選択された
     * @return NeverShowSaveDestinationSelectionAgain
     */
    public boolean isNeverShowSaveDestinationSelectionAgainFlag(){
        SharedPreferences pref = getPreference();
        return pref.getBoolean(PREF_KEY_NEVER_SHOW_SAVE_DESTINATION_SELECTION_AGAIN, false);
    }

    /**
     * 保存先設定が行われた
     * @param sentSaveDestinationSetting
     */
    public void setSentSaveDestinationSetting(boolean sentSaveDestinationSetting){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_SENT_SAVE_DESTINATION_SETTING, sentSaveDestinationSetting);
        editor.apply();
    }

    /**
     * 保存先設定が行われた
     * @return SentSaveDestinationSetting
     */
    public boolean isSentSaveDestinationSetting(){
        SharedPreferences pref = getPreference();
        // Defaults to false until the save destination setting has been recorded as sent.
        return pref.getBoolean(PREF_KEY_SENT_SAVE_DESTINATION_SETTING, false);
    }


    /**
     * アプリ更新ダイアログを非表示
     * @param neverShowVersionUpDialog
     */
    public void setNeverShowVersionUpDialog(boolean neverShowVersionUpDialog){
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_NEVER_SHOW_VERSION_UP_DIALOG, neverShowVersionUpDialog);
        editor.apply();
    }

    /**
     * アプリ更新ダイアログを非表示にするかどうか
     * @return NeverShowVersionUpDialog
     */
    public boolean isNeverShowVersionUpDialog(){
        SharedPreferences pref = getPreference();
        // Defaults to false, so the update dialog stays allowed until this flag is stored as true.
        return pref.getBoolean(PREF_KEY_NEVER_SHOW_VERSION_UP_DIALOG, false);
    }
}
