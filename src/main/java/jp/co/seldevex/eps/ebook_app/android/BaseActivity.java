package jp.co.seldevex.eps.ebook_app.android;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask;
import jp.co.seldevex.eps.ebook_app.android.async.CheckBrowseLimitDateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.ContentValidateCheckAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.CreateContentInfoAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.FontRestoreAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.GetContinuationNotificationCountAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.LaunchViewerAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.NotificationReceivedAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.StoreInductionAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.fragment.LibraryFragment;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.model.RemoteConfigManager;
import jp.co.seldevex.eps.ebook_app.android.view.NavigationDrawerView;
import jp.co.seldevex.eps.ebook_app.android.view.SyncBarView;
import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;
import jp.co.seldevex.eps.ebook_app.service.DownloadControl;
import jp.co.seldevex.eps.ebook_app.service.DownloadService;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifBookInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;

import unnamed.AppSettings;
import unnamed.BookArgs;
import unnamed.BookContentDao;
import unnamed.BookIndex;
import unnamed.BookItem;
import unnamed.BookListRequest;
import unnamed.BookUtil;
import unnamed.BookViewerHelper;
import unnamed.DataAccessException;
import unnamed.BookmarkRow;
import unnamed.ContentIntegrity;
import unnamed.BookDatabaseHelper;
import unnamed.DatabaseUtils;
import unnamed.DeviceUtils;
import unnamed.BridgeFileUtils;
import unnamed.DownloadState;
import unnamed.DownloadStatus;
import unnamed.DownloadTask;
import unnamed.DownloadUtil;
import unnamed.ErrorReporter;
import unnamed.FontDisplayState;
import unnamed.FormatHelper;
import unnamed.NetworkType;
import unnamed.PriceType;
import unnamed.PushMessage;
import unnamed.ReadStatus;
import unnamed.ReadingInfoRequest;
import unnamed.RemoteConfigFetch;
import unnamed.ShelfType;
import unnamed.StringUtils;
import unnamed.SyncRequest;
import unnamed.SyncStatus;
import unnamed.SyncTargetUtil;
import unnamed.ThumbnailPaths;
import unnamed.ViewMode;

/**
 * 全Activityの基底
 */
public abstract class BaseActivity extends AppCompatActivity implements SyncBarView.OnSyncBarViewListener,
		BaseDownloadTask.DownloadListener, StoreInductionAsyncTask.OnStoreInductionListener, FontRestoreAsyncTask.OnFontRestoreListener,
		LaunchViewerAsyncTask.OnLaunchViewerListener, ContentValidateCheckAsyncTask.OnContentValidateCheckListener,
		CreateContentInfoAsyncTask.OnCreateContentInfoListener,
		GetContinuationNotificationCountAsyncTask.OnContinuationNotificationCountListener,
		NotificationReceivedAsyncTask.OnNotificationReceivedListener {
	/**
	 * Used only for the random draw in isDisplayAppReviewInduction.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Compared with smallestScreenWidthDp in canBeSpecifiedOrientation, so it is the shorter side
	 * of the screen that counts. A 600dp-wide tablet qualifies in both portrait and landscape.
	 */
	private static final int LARGE_SCREEN_DP_THRESHOLD = 600;		// large size以上(dp)

	// リクエストコード
	static public final int ACTIVITY_NUMBER_EBOOK_SHELF = 1;
	/**
	 * Screen numbers. A subclass stores one in _currentActivityNumber, it is passed to the next
	 * screen as INTENT_EXTRA_NAME_ACTIVITY and it is written to boot info as CURRENT_DISPLAY. This
	 * number and the shelf number above are the two screens on which showSyncBar does nothing.
	 */
	static public final int ACTIVITY_NUMBER_STORE = 2;
	/**
	 * Used as the fallback whenever boot info has no CURRENT_DISPLAY. It is also one of the three
	 * screens for which isShowNavigationDrawer is true.
	 */
	static public final int ACTIVITY_NUMBER_LIBRARY_PARENT = 3;
	static public final int ACTIVITY_NUMBER_LIBRARY_CHILD = 4;
	static public final int ACTIVITY_NUMBER_LIBRARY_EDIT = 5;
	static public final int ACTIVITY_NUMBER_MY_LIST_EDIT = 6;
	static public final int ACTIVITY_NUMBER_MY_LIST_SUMMARY = 7;
	static public final int ACTIVITY_NUMBER_MY_LIST_ADD = 8;
	static public final int ACTIVITY_NUMBER_DETAIL_CONTENT = 9;
	static public final int ACTIVITY_NUMBER_SETTINGS = 10;
	static public final int ACTIVITY_NUMBER_REGISTER = 11;
	static public final int ACTIVITY_NUMBER_REGISTER_RESUME = 12;
	static public final int ACTIVITY_NUMBER_REGISTER_DOWNLOAD_ERROR = 13;
	static public final int ACTIVITY_NUMBER_MEMBER_REGISTER = 14;
	static public final int ACTIVITY_NUMBER_MEMBER_REGISTER_RESUME = 15;
	static public final int ACTIVITY_NUMBER_MEMBER_REGISTER_DOWNLOAD_ERROR = 16;
	static public final int ACTIVITY_NUMBER_LICENSE = 17;
	static public final int ACTIVITY_NUMBER_EPUB_FILE_IMPORT = 18;
	/**
	 * On this screen and on the free EPUB font screen, schemeViewer only clears the scheme info.
	 * The two numbers are also the request numbers that onLauncherResult sends to finishFontGuide
	 * and finishFontEpub.
	 */
	static public final int ACTIVITY_NUMBER_DOWNLOAD_FONT_GUIDE = 19;
	static public final int ACTIVITY_NUMBER_HELP = 20;
	static public final int ACTIVITY_NUMBER_PRIVACY_POLICY = 21;
	/**
	 * On the scheme and walk-through screens, schemeViewer returns without opening anything.
	 */
	static public final int ACTIVITY_NUMBER_SCHEME = 22;
	/**
	 * The only request code that onActivityResult handles. Results for the other screens arrive
	 * through the ActivityResultLaunchers and onLauncherResult.
	 */
	static public final int ACTIVITY_NUMBER_VIEWER = 23;
	static public final int ACTIVITY_NUMBER_SEARCH = 24;
	static public final int ACTIVITY_NUMBER_POPUP_NOT_MOUNTED_VIEWER = 25;
	static public final int ACTIVITY_NUMBER_POPUP_STARTUP_INFORMATION = 27;
	static public final int ACTIVITY_NUMBER_RECOMMEND_PARENT = 28;
	static public final int ACTIVITY_NUMBER_RECOMMEND_CHILD = 29;
	static public final int ACTIVITY_NUMBER_DOWNLOAD_FREE_EPUB_FONT = 30;
	/**
	 * Request number that onLauncherResult routes to finishStoreInduction.
	 */
	static public final int ACTIVITY_NUMBER_STORE_INDUCTION = 31;
	static public final int ACTIVITY_NUMBER_ITEM_INDUCTION = 32;
	static public final int ACTIVITY_NUMBER_MY_NOTE = 33;
	static public final int ACTIVITY_NUMBER_MY_NOTE_DETAIL = 34;
	/**
	 * When boot info says this screen is current, onCompleteLaunchViewer records
	 * ARRANGEMENT_PARENT_VIEWER instead of ACTIVITY_NUMBER_VIEWER. In that case schemeViewer also
	 * skips opening a book while the library parent screen is active.
	 */
	static public final int ACTIVITY_NUMBER_ARRANGEMENT_PARENT = 35;
	static public final int ACTIVITY_NUMBER_ARRANGEMENT_CHILD = 36;
	static public final int ACTIVITY_NUMBER_FOOTPRINT_POINT = 37;
	static public final int ACTIVITY_NUMBER_CONTINUATION_LIST = 38;
	static public final int ACTIVITY_NUMBER_NOTIFICATION = 39;
	static public final int ACTIVITY_NUMBER_WALK_THROUGH = 40;
	static public final int ACTIVITY_NUMBER_CONTENT_LICENSE = 41;
	static public final int ACTIVITY_CHOICE_HELP_INQUIRY = 42;
	static public final int ACTIVITY_NUMBER_ONE_STEP_PURCHASE = 43;
	static public final int DIALOG_SAVE_DESTINATION_SELECTION = 44;
	static public final int ACTIVITY_NUMBER_REGISTER_CAMPAIGN_SCHEME = 45;
	static public final int ACTIVITY_NUMBER_REGISTER_COUPON_SCHEME = 46;
	static public final int ACTIVITY_NUMBER_MEMBER_REGISTER_CAMPAIGN_SCHEME = 47;
	static public final int ACTIVITY_NUMBER_MEMBER_REGISTER_COUPON_SCHEME = 48;
	static public final int ACTIVITY_NUMBER_NOT_PURCHASED_SERIES_LIST = 49;
	static public final int ACTIVITY_NUMBER_MULTIPLE_CONTENTS_EDIT = 50;
	static public final int ACTIVITY_NUMBER_WITHDRAWAL = 51;
	static public final int ACTIVITY_NUMBER_ARRANGEMENT_PARENT_VIEWER = 52;
	static public final int ACTIVITY_NUMBER_PUSH_SETTINGS = 257;

	// ツールバーのナビゲーションタイプ
	protected static final int TOOLBAR_NAVIGATION_NONE = 0;
	/**
	 * Navigation types are stored as the toolbar tag under h_toolbar_navigation_type_key by
	 * setToolbarNavigationType. NONE has no case in setNavigationIcon, so choosing it leaves
	 * whatever icon the toolbar already had.
	 */
	protected static final int TOOLBAR_NAVIGATION_DRAWER = 1;
	protected static final int TOOLBAR_NAVIGATION_ARROW = 2;
	protected static final int TOOLBAR_NAVIGATION_ARROW_EDIT = 3;
	protected static final int TOOLBAR_NAVIGATION_CLOSE = 4;

	// 各画面間で共有する intent extra 文字列
	public static final String INTENT_EXTRA_NAME_ACTIVITY = "EXTRA_ACTIVITY";						// 前の画面のActivity番号
	public static final String INTENT_EXTRA_NAME_TYPE = "EXTRA_TYPE";
	public static final String INTENT_EXTRA_NAME_FILTER_CONDITION = "EXTRA_FILTER_CONDITION";		// Filter の条件
	public static final String INTENT_EXTRA_NAME_BOOK_LIST = "EXTRA_BOOK_LIST";
	public static final String INTENT_EXTRA_NAME_BOOK = "EXTRA_BOOK";
	public static final String INTENT_EXTRA_NAME_MY_LIST = "EXTRA_MY_LIST";
	public static final String INTENT_EXTRA_NAME_SYNC_BOOK_LIST = "EXTRA_SYNC_BOOK_LIST";
	/**
	 * finishEBookShelfApplication sends this flag together with FLAG_ACTIVITY_CLEAR_TOP back to
	 * the shelf activity.
	 */
	public static final String INTENT_EXTRA_NAME_FINISH_APPLICATION = "EXTRA_FINISH_APPLICATION";	// アプリを終了するかどうか
	public static final String INTENT_EXTRA_NAME_UPDATE_SUMMARY = "EXTRA_UPDATE_SUMMARY";
	public static final String INTENT_EXTRA_NAME_UPDATE_CONTENT_NUM = "EXTRA_UPDATE_CONTENT_NUM";
	public static final String INTENT_EXTRA_NAME_URL = "EXTRA_URL";									// URL
	public static final String INTENT_EXTRA_NAME_STARTUP_INFORMATION_HTML = "EXTRA_STARTUP_INFORMATION_HTML";
	public static final String INTENT_EXTRA_NAME_ITEM_INDUCTION_MENU = "EXTRA_ITEM_INDUCTION_MENU";
	/**
	 * Stored in this activity's own intent, not sent to another screen. It carries the book
	 * between preViewer, the validation and font-restore callbacks and finishViewer, and it is
	 * kept across recreation by onSaveInstanceState.
	 */
	public static final String INTENT_EXTRA_NAME_READ_BOOK = "EXTRA_READ_BOOK";					// 閲覧した本(BookItem)
	public static final String INTENT_EXTRA_NAME_CONTINUATION_BOOK = "EXTRA_NAME_CONTINUATION_BOOK";	// 連続表示時の次の巻
	/**
	 * Holds the books for target 32. startSync syncs only the first element. onCompleteDownload
	 * then reads and removes the list to delete index.bin for books that were never downloaded.
	 * For target 32768, fetchBooksForSyncInfo fills this extra.
	 */
	public static final String INTENT_EXTRA_NAME_READING_INFO_SYNC_BOOK_LIST = "EXTRA_NAME_READING_INFO_SYNC_BOOK_LIST";	// 読書情報を同期する本
	public static final String INTENT_EXTRA_NAME_SERIES_ID = "EXTRA_SERIES_ID";
	public static final String INTENT_EXTRA_NAME_LAST_SHOW_TAB_INDEX = "EXTRA_LAST_SHOW_TAB_INDEX";
	public static final String INTENT_EXTRA_NAME_SHOW_RECOMMEND_VIEW = "EXTRA_SHOW_RECOMMEND_VIEW";
	public static final String INTENT_EXTRA_NAME_NOTIFICATION_DATA_LIST = "EXTRA_NOTIFICATION_DATA_LIST";			// Push通知データリスト
	/**
	 * Written by schemeViewer for a free book opened by scheme. afterViewer reads it once and
	 * removes it.
	 */
	public static final String INTENT_EXTRA_NAME_IS_SCHEME_FREE_CONTENT = "EXTRA_IS_SCHEME_FREE_CONTENT";		// スキーム：無料コンテンツ
	public static final String INTENT_EXTRA_NAME_IS_SHOW_PUSH_SETTINGS = "EXTRA_IS_SHOW_PUSH_SETTINGS";
	public static final String INTENT_EXTRA_NAME_IS_SHOW_EPUB_IMPORT = "EXTRA_IS_SHOW_EPUB_IMPORT";
	public static final String INTENT_EXTRA_NAME_IS_ONE_STEP_PURCHASE = "EXTRA_IS_ONE_STEP_PURCHASE";		// ワンステップ購入か
	public static final String INTENT_EXTRA_NAME_IS_SHOW_SAVE_SETTINGS = "EXTRA_IS_SHOW_SAVE_SETTINGS";

	/**
	 * Progress scale of the sync bar. The bar is set to this value when the download reports
	 * DOWNLOAD_EXIT.
	 */
	private static final int SYNC_BAR_PROGRESS_MAX = 100;
	/**
	 * Delays in milliseconds before hiddenSyncBar starts removing the bar. An error keeps its
	 * message visible for 2000 ms; a success keeps it for 300 ms.
	 */
	private static final int SYNC_BAR_REMOVE_DELAY_TIME_ERROR = 2000;
	private static final int SYNC_BAR_REMOVE_DELAY_TIME_SUCCESS = 300;
	/**
	 * Length in milliseconds of the fade-out in removeSyncBarWithAnimation.
	 */
	private static final int SYNC_BAR_REMOVE_ANIMATION_TIME = 700;

	// Wi-Fi環境推奨コンテンツサイズ(100MB)
	private static final int WIFI_RECOMMEND_CONTENT_SIZE = 100;

	/**
	 * Registered as a field initializer because AndroidX requires result launchers to be
	 * registered before the activity reaches STARTED. The callback is empty, so a grant or a
	 * denial from displayNotificationPermissionDialog is not acted on here.
	 */
	public ActivityResultLauncher<String> requestPermissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
			});

	// ダウンロード・同期のキャンセルリスナーインターフェース
	public interface OnDownloadCancelListener {
		/**
		 * Called when the user closes showAlertMessage's one-argument dialog with OK, or presses
		 * Cancel in the save-capacity dialog.
		 */
		void onDownloadCancel();
	}

	// ダウンロード停止後に実行するタスク
	public final class AfterDownloadTask {
		/**
		 * One pending job to run after a download stops. The activity holds a single instance, so
		 * a later setTask replaces any job that has not run yet.
		 */
		public static final int TASK_NON = 0;                // デフォルト値
		public static final int TASK_READING_INFO_SYNC = 1;    // 読書情報の同期(自動アップ)
		public static final int TASK_SYNC = 2;                // 同期
		public static final int TASK_VIEWER = 3;            // ビューワー

		/**
		 * _param is read as a BookItem by the reading-info sync and viewer jobs. _paramList is
		 * read as boxed Integer targets by the sync job.
		 */
		private int _task = TASK_NON;
		private Object _param = null;
		private List<Object> _paramList = null;

		private AfterDownloadTask() {}

		/**
		 * Called from onCompleteDownload once a chain of sync targets has ended. Target 128 and
		 * the early return that continues a chain both skip it.
		 */
		public void doTask() {
			switch (_task) {
				case TASK_READING_INFO_SYNC: {
					final ArrayList<BookItem> bList = new ArrayList<BookItem>();
					bList.add((BookItem) _param);
					// Target 32 is the reading-info sync. The list goes into the intent because
					// startSync's case 32 reads its first book from
					// INTENT_EXTRA_NAME_READING_INFO_SYNC_BOOK_LIST.
					getApp().setSyncTarget(32);
					getIntent().putExtra(INTENT_EXTRA_NAME_READING_INFO_SYNC_BOOK_LIST, bList);
					startSync(true);
				}
				break;
				case TASK_SYNC: {
					// Unboxes the stored targets into the int[] that setSyncTarget takes. Any
					// element that is not an Integer throws ClassCastException.
					final int[] intList = new int[_paramList.size()];
					for (int i=0; i < _paramList.size(); ++i) {
						intList[i] = (Integer)_paramList.get(i);
					}
					getApp().setSyncTarget(intList);
					startSync(true);
				}
				break;
				case TASK_VIEWER: {
					preViewer((BookItem) _param);
				}
				break;
			}
			// Resetting to TASK_NON makes the job run at most once. _param and _paramList keep
			// their old values until the next setter call.
			_task = TASK_NON;
		}

		/**
		 * Setting the task alone does not stop the download. Callers pair it with the matching
		 * parameter and then call DownloadServiceFacade.stopCurrentTask.
		 */
		public void setTask(int task) {
			_task = task;
		}
		public void setParam(Object param) {
			_param = param;
		}
		public void setParamList(List<Object> param) {
			_paramList = param;
		}
	}

	// ダイアログへ渡すキー制御用のリスナクラス(HOMEキー以外の押下を消費する)
	public final static class BackKeyBlockListener implements DialogInterface.OnKeyListener {
		private BackKeyBlockListener() {}
		/**
		 * Consumes every ACTION_DOWN except HOME, so BACK cannot close a dialog that uses this
		 * listener. ACTION_UP events and HOME return false and go on to the default handling.
		 */
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() != KeyEvent.KEYCODE_HOME ) {
				return true;
			}
			return false;
		}
	}

	// マルチチョイスのクリックリスナー
	public final static class CheckedItemsListener implements DialogInterface.OnMultiChoiceClickListener {
		/**
		 * Holds the same array that was passed to setMultiChoiceItems. Checkbox clicks write into
		 * it, and the dialog's buttons read the final state through getCheckedItems.
		 */
		private boolean[] _checkedItems;

		private CheckedItemsListener(boolean[] checkedItems) {
			_checkedItems = checkedItems;
		}

		public boolean[] getCheckedItems() {
			return _checkedItems;
		}

		@Override
		public void onClick(DialogInterface dialog, int id, boolean isChecked) {
			// id is the index of the clicked item, so the array must have at least as many
			// elements as the dialog has items.
			_checkedItems[id] = isChecked;
		}
	}

	/**
	 * Full-screen spinner dialog. The style and layout come from resources. showProgressSpinner
	 * creates it and dismissProgressSpinner releases it.
	 */
	public static class ProgressSpinnerDialog extends Dialog {
		public ProgressSpinnerDialog(Context context) {
			super(context, R.style.CustomProgressDialogSpinnerStyle);
			setContentView(R.layout.h_progressbar_spinner);
		}
	}

	// ダウンロードのキャンセルリスナ
	protected OnDownloadCancelListener _downloadCancelListener = null;

	/**
	 * Starts as ACTIVITY_NUMBER_EBOOK_SHELF until a subclass sets its own number. Until then
	 * showSyncBar does nothing and schemeViewer returns at once.
	 */
	private int _currentActivityNumber = 1;     // 現在表示中の画面

	/**
	 * One sync bar view per activity. showSyncBar adds it to android.R.id.content and
	 * removeSyncBar takes it out again, so the view is reused, not rebuilt.
	 */
	private SyncBarView _syncBarView = null;           // sync bar
	/**
	 * When set, DPAD left, right and center reach the focused editor; otherwise dispatchKeyEvent
	 * swallows them.
	 */
	private boolean _isEditorFocus = false;           // EditViewがフォーカスを持っているフラグ
	private EBookShelfApplication _app = null;
	private AlertDialog _appReviewDialog = null;
	/**
	 * Kept so that onCompleteFontRestore does not open a second restart-from-first-page dialog
	 * while one is still showing.
	 */
	private AlertDialog _openFirstPageDialog = null;
	private Dialog _progressDialogSpinner = null;    // スピナー

	/**
	 * Records the simple class name of the last resumed fragment under LAST_SCREEN in the
	 * BookShelf_Pref preferences. onCreate registers it with recursive true, so nested child
	 * fragments are recorded too.
	 */
	private final FragmentManager.FragmentLifecycleCallbacks _fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
		@Override
		public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
			// Fragments that are hidden, or whose user-visible hint is false, are skipped so that
			// they do not overwrite the recorded screen.
			if (f.isVisible() && f.getUserVisibleHint()) {
				String name = f.getClass().getSimpleName();
				if (!StringUtils.isBlank(name)) {
					SharedPreferences sharedPreferences = BaseActivity.this.getSharedPreferences("BookShelf_Pref", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("LAST_SCREEN", name);
					editor.apply();
				}
			}
		}
	};

	private AQuery _aQuery = null;
	/**
	 * Null until a subclass calls setToolbar. applyNavigationBadge and dispatchKeyEvent check for
	 * null, but setToolbarNavigationType does not.
	 */
	private Toolbar _toolbar = null;

	// タスク
	private ContentValidateCheckAsyncTask _contentValidateCheckTask = null;
	/**
	 * Each task is kept in a field so that a new one is not started while the previous one is
	 * still RUNNING.
	 */
	private FontRestoreAsyncTask _fontRestoreTask = null;
	private LaunchViewerAsyncTask _launchViewerTask = null;
	private StoreInductionAsyncTask _storeInductionAsyncTask = null;
	private CreateContentInfoAsyncTask _createContentInfoAsyncTask = null;
	/**
	 * The continuation-count and notification tasks are cancelled and replaced on each new request
	 * instead of being skipped.
	 */
	private GetContinuationNotificationCountAsyncTask _continuationListCountAsyncTask = null;
	private NotificationReceivedAsyncTask _notificationReceivedAsyncTask = null;

	/**
	 * Filled by the async callbacks. A value above zero in either count switches the drawer icon
	 * to its badge version.
	 */
	private int _notificationUnreadCount = 0;
	private int _continuationListCount = 0;

	// ダウンロード停止後に実行するタスク
	private AfterDownloadTask _afterDownloadTask = new AfterDownloadTask();

	// Viewerから戻ってきた場合true
	private boolean _isReturnFromViewer = false;

	// 実行中でも継続を許可するダウンロード対象
	private ArrayList<Integer> _allowDownloadTargetList = new ArrayList<Integer>();

	//ダウンロードが連続表示（旧仕様）の場合true
	private boolean _isContinuationLegacyDownloading = false;

	/**
	 * True while the screen is being recorded. On API 35 and above, preViewer refuses to open the
	 * viewer while it is set.
	 */
	boolean _recordingFlag = false;
	// 画面録画状態の変化を受け取る(1:録画中)
	Consumer<Integer> _screenRecordingCallback = state -> {
		// Only state 1 sets the flag; any other value clears it. onStart registers this callback
		// and also feeds it the state returned at registration.
		if (state.intValue() == 1) {
			_recordingFlag = true;
			return;
		}
		_recordingFlag = false;
	};

	// Push通知受信のブロードキャストレシーバー
	private final BroadcastReceiver _receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered through LocalBroadcastManager in onStart and unregistered in onStop, so
			// notifications are handled only while the activity is started.
			if (intent != null) {
				String action = intent.getAction();
				if (action != null
						&& action.equals(getString(R.string.h_push_receive_broadcast_intent))) {
					ArrayList<PushMessage> notificationDatas = convertNotificationData(
							intent.getSerializableExtra(INTENT_EXTRA_NAME_NOTIFICATION_DATA_LIST));
					// Elements that are not PushMessage are dropped by convertNotificationData. If
					// nothing is left, no task is started.
					if (!notificationDatas.isEmpty()) {
						executeNotificationReceivedAsyncTask(notificationDatas);
					}
				}
			}
		}
	};

	/**
	 * Runs on every onResume. It passes null to the facade and then attaches this activity, so
	 * download callbacks go to the screen in front. A running task that is not on the allow list
	 * is then stopped.
	 */
	private void preDownloadService() {
		DownloadServiceFacade.attachDownloadListener(null);
		DownloadServiceFacade.attachDownloadListener(this);
		cancelDenyDownload();
	}

	/**
	 * All launchers are registered as fields for the same reason as requestPermissionLauncher.
	 * Each one only forwards its result to onLauncherResult with a fixed screen number.
	 */
	private final ActivityResultLauncher<Intent> _fontGuideActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFontGuideResult);
	private final ActivityResultLauncher<Intent> _fontGuideImportEpubActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFontEpubResult);
	private final ActivityResultLauncher<Intent> _storeInductionActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onStoreInductionResult);
	/**
	 * The public launchers are used by subclasses and by this class. In onLauncherResult only the
	 * font guide, free EPUB font and store induction numbers have cases; the others do nothing
	 * unless a subclass overrides it.
	 */
	public final ActivityResultLauncher<Intent> storeActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onStoreResult);
	public final ActivityResultLauncher<Intent> settingsActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);
	public final ActivityResultLauncher<Intent> onlinePageActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onHelpResult);
	public final ActivityResultLauncher<Intent> registerActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onRegisterResult);
	public final ActivityResultLauncher<Intent> myListSummaryActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onMyListSummaryResult);
	public final ActivityResultLauncher<Intent> myListEditActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onMyListEditResult);
	public final ActivityResultLauncher<Intent> detailContentActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onDetailContentResult);
	public final ActivityResultLauncher<Intent> myListAddActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onMyListAddResult);
	public final ActivityResultLauncher<Intent> memberRegisterActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onMemberRegisterResult);
	public final ActivityResultLauncher<Intent> itemInductionActivityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onItemInductionResult);

	/**
	 * Redraws the drawer icon after a count changes. It relies on setToolbarNavigationType having
	 * stored the tag first, because the tag is unboxed into an int.
	 */
	private void applyNavigationBadge() {
		if (_toolbar == null) {
			return;
		}
		Integer navigationType = (Integer)_toolbar.getTag(R.id.h_toolbar_navigation_type_key);
		setNavigationIcon(navigationType);
	}

	/**
	 * The drawer type is the only one whose icon depends on state. It uses the badge icon when
	 * there are unread notifications or when the continuation count is above zero.
	 */
	private void setNavigationIcon(int navigationType) {
		switch (navigationType) {
			case TOOLBAR_NAVIGATION_ARROW: {
				_toolbar.setNavigationIcon(R.drawable.h_arrow_back_icon);
			} break;
			case TOOLBAR_NAVIGATION_ARROW_EDIT: {
				_toolbar.setNavigationIcon(R.drawable.h_arrow_back_edit_icon);
			} break;
			case TOOLBAR_NAVIGATION_DRAWER: {
				if (getNotificationUnreadCount() > 0 || getContinuationListCount() > 0) {
					_toolbar.setNavigationIcon(R.drawable.h_menu_icon_badge);
				} else {
					_toolbar.setNavigationIcon(R.drawable.h_menu_icon);
				}
			} break;
			case TOOLBAR_NAVIGATION_CLOSE: {
				_toolbar.setNavigationIcon(R.drawable.h_close_icon_vector);
			} break;
		}
	}

	/**
	 * Called by the download service when any target finishes. It frees the service slot, handles
	 * the end of a sync target, and then either starts the next target in the chain or closes the
	 * sync bar and runs the pending AfterDownloadTask.
	 */
	@Override
	public void onCompleteDownload(final int target, final DownloadTask.TaskState result) {
		// The result code travels in the priority field of TaskState; 0 means success here and in
		// the checks further down.
		final int resultCode = result.priority;
		if (shouldShowSystemErrorAlert(resultCode)) {
			// alert dialog
			showSystemErrorAlert(resultCode);
			return;
		}
		// Targets 128 and 1024 skip this cleanup. For a main task, the service's main type and
		// running flag are reset and its next queued task is started; other tasks only reset
		// currentType. In both cases the target's DownloadControl is removed and released while
		// serviceLock is held.
		if ((target != 128) && (target != 1024) && DownloadServiceFacade.service != null) {
			DownloadServiceFacade.serviceLock.lock();
			try {
				DownloadService updService = DownloadServiceFacade.service;
				if (DownloadService.isMainTask(target)) {
					updService.mainType = 0;
					updService.mainTaskRunning = false;
					updService.startNextTask();
				} else {
					updService.currentType = 0;
				}
				// タスクをクリーンアップ
				DownloadControl delDownloadControl = updService.removeDownloadControl(target);
				if (delDownloadControl != null) {
					delDownloadControl.release();
				}
			} catch (RemoteException e) {
			}
			DownloadServiceFacade.serviceLock.unlock();
		}
		// These five targets are the sync targets that startSync dispatches. Only they advance or
		// end the chain and touch the sync counters.
		if ((target == 4) ||
				(target == 32) ||
				(target == 64) ||
				(target == 2048) ||
				(target == 32768)) {
			// 読書情報の同期(自動アップ,同期ともに)、未ダウンロードの本のindex.binを削除
			if (target == 32 || target == 32768) {
				// The extra is removed as well as read, so a later sync does not reuse this list.
				// Only books whose status is NOT have their index.bin removed.
				ArrayList<BookItem> bookList = (ArrayList<BookItem>)getIntent().getSerializableExtra(INTENT_EXTRA_NAME_READING_INFO_SYNC_BOOK_LIST);
				getIntent().removeExtra(INTENT_EXTRA_NAME_READING_INFO_SYNC_BOOK_LIST);
				if (bookList != null) {
					for (BookItem book : bookList) {
						if (book != null) {
							if (book.getDownloadStatus() == DownloadStatus.NOT) {
								BridgeFileUtils.deleteQuietly(StringUtils.withTrailingSlash(book.getFilePath()).concat("index.bin"));
							}
						}
					}
				}
			}
			if (target == 32768) {
				getApp().setSyncedAllBooksReadingInfo(true);
			}
			if (target == 4) {
				executeContinuationNotificationCountAsyncTask();
			}
			// The chain goes on only if the target was not cancelled, finished with code 0, and
			// sync targets remain. Example: targets {4, 2048} run 4 at count 0, then 2048 at count
			// 1. The return skips doTask below, so a pending AfterDownloadTask waits until the
			// whole chain ends.
			getApp().decrementSyncSize();
			// ダウンロード/同期を継続するかの判定をする
			if (result.phase != DownloadState.DOWNLOAD_CANCEL && resultCode == 0 && getApp().getSyncTargetSize() > 0) {
				getApp().incrementSyncCount();
				startSync(true);
				return;
			}
			// SyncBarの終了を設定する
			hiddenSyncBar(target, result);
			getApp().clearSyncCount();
			getApp().clearSyncSize();
		}
		// Target 128 never runs the pending AfterDownloadTask. Every other target runs it here,
		// including targets that do not belong to the sync set.
		if (target != 128) {
			// ダウンロード停止後に実行するタスクを実行する
			_afterDownloadTask.doTask();
		}
	}

	/**
	 * Only target 4 moves the sync bar. For the other targets, hiddenSyncBar is the only visible
	 * feedback.
	 */
	@Override
	public void onProgressDownload(final int target, BaseDownloadTask.DownloadProgress progress) {
		if (target == 4) {
			if (progress.item == DownloadState.DOWNLOADING) {
				_syncBarView.setProgress(progress.percent);
			} else if (progress.item == DownloadState.DOWNLOAD_EXIT) {
				// SyncBarを最後まで進める
				_syncBarView.setProgress(SYNC_BAR_PROGRESS_MAX);
			}
		}
	}

	// 表示中のSyncを中止
	@Override
	public void onSyncCancel() {
		// User-initiated cancel from the sync bar. After 300 ms the bar is removed. If a viewer
		// launch is waiting on the sync, the bar is removed at once and the launch task's wait
		// flag is cleared so the viewer can open. Both sync counters are reset right away.
		DownloadServiceFacade.stopCurrentTask();
		// SyncBarに表示するメッセージを設定
		_syncBarView.setCancelMessage();
		// 一定時間後に、SyncBarを消す
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (_launchViewerTask != null && _launchViewerTask.getStatus() == AsyncTask.Status.RUNNING) {
					removeSyncBar(_syncBarView);
					_launchViewerTask.setLaunchWaitFlag(false);
				} else {
					removeSyncBarWithAnimation(_syncBarView);
				}
			}
		}, 300);
		getApp().clearSyncCount();
		getApp().clearSyncSize();
	}

	/**
	 * Shows the cancel message or the exit message for the result code. It then removes the bar
	 * after SYNC_BAR_REMOVE_DELAY_TIME_SUCCESS, or after SYNC_BAR_REMOVE_DELAY_TIME_ERROR when the
	 * code is not 0.
	 */
	private void hiddenSyncBar(final int target, final DownloadTask.TaskState result) {
		DownloadState phase = result.phase;
		int resultCode = result.priority;
		if (phase == DownloadState.DOWNLOAD_CANCEL) {
			_syncBarView.setCancelMessage();
		} else {
			_syncBarView.setExitDisplayMessage(resultCode);
		}
		int delayTime = SYNC_BAR_REMOVE_DELAY_TIME_SUCCESS;
		// OKではない場合
		if (resultCode != 0) {
			// On error the bar is added if it was not on screen, so the error message can still be
			// seen. This covers chains where shouldShowSyncBar kept the bar hidden.
			if (!isShowSyncBar(_syncBarView)) {
				showSyncBar(_syncBarView);
			}
			delayTime = SYNC_BAR_REMOVE_DELAY_TIME_ERROR;
		}
		// 一定時間後に、SyncBarを消す
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				// Only for target 32, the reading-info sync that showViewer can wait on. There the
				// launch task is released and the bar is removed without the fade, so the viewer
				// does not open behind an animating bar.
				if (target == 32 && _launchViewerTask != null && _launchViewerTask.getStatus() == AsyncTask.Status.RUNNING) {
					_launchViewerTask.setLaunchWaitFlag(false);
					removeSyncBar(_syncBarView);
				} else {
					removeSyncBarWithAnimation(_syncBarView);
				}
			}
		}, delayTime);
	}

	// ダウンロードが許可されていないタスクが実行中ならキャンセルする
	private void cancelDenyDownload() {
		// A running task whose target is on _allowDownloadTargetList survives. Any other running
		// task is stopped, and the sync counters are cleared because its chain will not continue.
		if (!canContinueDownload()) {
			if (DownloadServiceFacade.isCurrentTaskRunning()) {
				DownloadServiceFacade.stopCurrentTask();
				getApp().clearSyncCount();
				getApp().clearSyncSize();
			}
		}
	}

	// 実行中のダウンロードが継続を許可されたものかを調べる
	private boolean canContinueDownload() {
		// A task counts as allowed only if one is running and the target reported by
		// SyncStatus.getStatus() is in the list. onCreate always adds 32.
		if (_allowDownloadTargetList == null) {
			return false;
		}
		if (!DownloadServiceFacade.isCurrentTaskRunning()) {
			return false;
		}
		int target = SyncStatus.getStatus();
		for (int allowTarget : _allowDownloadTargetList) {
			if (allowTarget == target) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Post-viewer work for the book just read. It refreshes the book, starts the automatic
	 * reading-info sync and checks content integrity. It then returns a viewer error code, or 0
	 * after optionally opening the store, one-step purchase, the next volume, store induction or
	 * the review prompt.
	 */
	private int afterViewer(final BookItem readBook, final BookItem continuationBook, int viewerErrorCode, Intent data) {
		if (readBook != null) {
			readBook.refreshStatus(getApplicationContext());
			readBook.refreshMarkerInfo(getApplicationContext());
			// 読書情報を自動的に同期する
			autoSyncReadingInfo(readBook, false);
			// When prepareContent succeeds and content files exist, a failed CRC check leads to
			// xorContentHeaders on the files.
			ContentIntegrity integrity = ContentIntegrity.create(readBook.isPreviewEpub());
			String format = readBook.getFormat();
			String libraryId = readBook.getHashKey();
			String bookType = readBook.label;
			if (integrity.prepareContent(format, libraryId, bookType)) {
				if (integrity.hasContentFiles(this)) {
					if (!integrity.verifyCrc(this)) {
						integrity.xorContentHeaders(this);
					}
				}
			}
			// スキーム
			boolean isSchemeFreeContent = getIntent().getBooleanExtra(INTENT_EXTRA_NAME_IS_SCHEME_FREE_CONTENT, false);
			// Read and removed in one step, so the library-shelf jump happens only after the first
			// viewer return that follows a scheme launch.
			getIntent().removeExtra(INTENT_EXTRA_NAME_IS_SCHEME_FREE_CONTENT);
			if (isSchemeFreeContent) {
				FilterCondition condition = getApp().getLibraryFilterCondition();
				// Moves to the library shelf only when the current filter is not on the READING or
				// GENRE shelf.
				if (condition.getShelfType() != ShelfType.READING &&
						condition.getShelfType() != ShelfType.GENRE) {
					startDeviceLibraryShelf();
				}
			}
			// A non-zero code returns before the launch counting and the navigation below, so no
			// store or review screen follows a failed viewer session.
			int errorCode = judgeViewerError(readBook, viewerErrorCode);
			if (errorCode != 0) {
				return errorCode;
			}
			AppSettings appSettings =  AppSettings.getInstance(this);
			String lastShowDate = _app.getReviewDisplayDate(appSettings.userId);
			// setLaunchViewerCountPerWeek is called only when no review date is stored for the
			// user, or when that date compares earlier than today's date in formatDate form.
			if (StringUtils.isBlank(lastShowDate) || BookViewerHelper.compareDates(lastShowDate, BookViewerHelper.formatDate(new Date())) < 0) {
				_app.setLaunchViewerCountPerWeek(appSettings.userId);
			}
			String intentUrl;
			String intentBookId;
			String intentBookName;
			boolean isOneStepPurchase;
			String continuationId;
			// Without result data, every value is blank or false, which always leads to the final
			// branch.
			if (data != null) {
				intentUrl = data.getStringExtra("internalWebViewUrl");
				intentBookId = data.getStringExtra("intentBookId");
				intentBookName = data.getStringExtra("intentBookName");
				isOneStepPurchase = data.getBooleanExtra(INTENT_EXTRA_NAME_IS_ONE_STEP_PURCHASE, false);
				continuationId = data.getStringExtra("continuationId");
			} else {
				intentUrl = "";
				continuationId = "";
				intentBookId = "";
				intentBookName = "";
				isOneStepPurchase = false;
			}
			// The choices are tried in order: an explicit URL, then one-step purchase on the web
			// build, then the next volume. Store induction and the review prompt are considered
			// only when none of these apply.
			if (!StringUtils.isBlank(intentUrl)) {
				startActivityStore(intentUrl);
			} else if (EBookShelfApplication.isAppForWeb() && isOneStepPurchase) {
				startOneStepPurchaseActivity(intentBookId, intentBookName);
			} else if (!StringUtils.isBlank(continuationId)) {
				if (shouldRecommendWifi(readBook)) {
					showWifiRecommendConfirmationDialog(readBook, false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startContinuationViewer(continuationBook);
						}
					}, null);
				} else {
					startContinuationViewer(continuationBook);
				}
			} else {
				// Since && binds tighter than ||, induction runs for any free book, or for a book
				// whose labeled-count label parses to at least 100 and that has no next volume.
				// When it runs, the review prompt is skipped.
				if (isTargetsStoreInduction(readBook)) {
					if (readBook.getPurchaseType() == PriceType.FREE ||
							StringUtils.parseDecimalOrMinusOne(readBook.book.labeledCount.label) >= 100 &&
									continuationBook == null) {
						storeInduction(readBook);
						return 0;
					}
				}
				if (isDisplayAppReviewInduction()) {
					appReviewInduction();
				}
			}
		}
		return 0;
	}

	/**
	 * updateToFirstPage saves the position off the main thread. Opening the book is posted back to
	 * the main looper because it starts tasks and dialogs.
	 */
	private void startContinuationViewer(BookItem nextBook) {
		if (nextBook == null ) {
			return;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			updateToFirstPage(nextBook);
			handler.post(() -> openContinuationBook(nextBook));
		}).start();
	}

	// 連続表示の次の巻を形式に応じて開く
	private void openContinuationBook(BookItem nextBook) {
		// DIVF4, DIVF2 and EPUB2IV go through preViewer, but only once no download is running.
		// MCBook and EPUBX open directly if already downloaded; otherwise they are fetched through
		// the download activity. Any other format is ignored.
		if (!StringUtils.equalsIgnoreCaseNonBlank(nextBook.getFormat(), "DIVF4")
				&& !StringUtils.equalsIgnoreCaseNonBlank(nextBook.getFormat(), "DIVF2")
				&& !StringUtils.equalsIgnoreCaseNonBlank(nextBook.getFormat(), "EPUB2IV")) {
			if (StringUtils.equalsIgnoreCaseNonBlank(nextBook.getFormat(), "MCBook")
					|| StringUtils.equalsIgnoreCaseNonBlank(nextBook.getFormat(), "EPUBX")) {
				if (nextBook.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
					preViewer(nextBook);
					return;
				}
				// Marks a legacy next-volume download. startViewer clears the flag, and
				// isContinuationLegacyDownloading exposes it to other code.
				_isContinuationLegacyDownloading = true;
				if (DownloadServiceFacade2.isCurrentTaskRunning()) {
					DownloadServiceFacade2.stopCurrentTask();
				}
				// Only a BaseDownloadActivity can start the content-info download. On other
				// screens the flag is set but nothing is fetched.
				if (this instanceof BaseDownloadActivity) {
					((BaseDownloadActivity) this).contentInfoDownload(nextBook.getBookId(), nextBook.getPurchaseType(), 8, 0);
				}
			}
			return;
		}
		// While a download runs, opening is deferred to AfterDownloadTask. This path does not stop
		// the download, so the book opens only when the running task ends by itself.
		if (DownloadServiceFacade.isCurrentTaskRunning()) {
			_afterDownloadTask.setTask(AfterDownloadTask.TASK_VIEWER);
			_afterDownloadTask.setParam(nextBook);
			return;
		}
		preViewer(nextBook);
	}

	/**
	 * Returns true when a sync was started or deferred. showViewer passes that result to
	 * LaunchViewerAsyncTask as its wait flag, and hiddenSyncBar or onSyncCancel later clears the
	 * flag.
	 */
	public boolean autoSyncReadingInfo(BookItem book, boolean showSyncBar) {
		if (shouldSyncReadingInfo(book)) {
			// The storage location is set first so that getFilePath points where BookIndex expects
			// the files.
			if (book.needsDownload()) {
				book.setStorageLocation(this, AppSettings.getInstance(this).storageType);
			}
			String xIdPath = book.getFilePath();
			// The book must have its index made and saved before its reading info can sync. A
			// non-zero result from either step aborts.
			if (!BookIndex.exists(xIdPath)) {
				BookIndex validator = new BookIndex();
				int bookRegiValidateResult = validator.create(xIdPath, book.book);
				if (bookRegiValidateResult != 0 || validator.save() != 0) {
					return false;
				}
			}
			// The running download is stopped and the sync runs from AfterDownloadTask once
			// onCompleteDownload sees the stop. The sync bar is then shown regardless of
			// showSyncBar.
			if (DownloadServiceFacade.isCurrentTaskRunning()) {
				// ダウンロード実行中の場合、現行のダウンロードを中止し停止後に同期する
				_afterDownloadTask.setTask(AfterDownloadTask.TASK_READING_INFO_SYNC);
				_afterDownloadTask.setParam(book);
				DownloadServiceFacade.stopCurrentTask();
			} else {
				final ArrayList<BookItem> bList = new ArrayList<BookItem>();
				bList.add(book);
				getIntent().putExtra(INTENT_EXTRA_NAME_READING_INFO_SYNC_BOOK_LIST, bList);
				getApp().setSyncTarget(32);
				startSync(showSyncBar);
			}
			return true;
		}
		return false;
	}

	/**
	 * Syncs only when readingSyncSetting is not 1, the book is PURCHASE, and its sync status is
	 * not 2.
	 */
	private boolean shouldSyncReadingInfo(BookItem book) {
		return AppSettings.getInstance(this).readingSyncSetting != 1 && book.getPurchaseType() == PriceType.PURCHASE && book.getSyncStatus() != 2;
	}

	/**
	 * Falls back to the generic launch-failure text when the viewer sent no errorMessage, or a
	 * blank one.
	 */
	private String getViewerErrorMessage(Intent data) {
		String message = getString(R.string.h_msg_fail_launch_viewer);
		String viewerErrorMessage = "";
		if (data != null) {
			viewerErrorMessage = data.getStringExtra("errorMessage");
		}
		if (!StringUtils.isBlank(viewerErrorMessage)) {
			message = viewerErrorMessage;
		}
		return message;
	}

	/**
	 * DownloadUtil returns a pair, and only its first element, the message text, is shown.
	 */
	public void browseLimitOverError(final BookItem book, final int result) {
		showAlertMessage((String) DownloadUtil.getBookErrorMessage(this, getString(R.string.h_msg_fail_content_limit_date_over), result, book.getBookId()).first);
	}

	// 評価促進ダイアログを表示
	private void appReviewInduction() {
		// The two buttons are bound by method name strings through AQuery. Renaming
		// onClickInductionToGooglePlay or onClickWriteLater, or changing their View parameter,
		// breaks the buttons without a compile error.
		LayoutInflater layoutInflater = LayoutInflater.from(BaseActivity.this);
		ViewGroup reviewInduction = (ViewGroup)findViewById(R.id.h_review_root);
		View view = layoutInflater.inflate(R.layout.h_review_induction_dialog, reviewInduction, false);
		AQuery aq = new AQuery(view);

		aq.id(R.id.h_review_induction_to_google_play).clicked(this, "onClickInductionToGooglePlay");
		aq.id(R.id.h_review_write_later).clicked(this, "onClickWriteLater");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setView(view);
		builder.setCancelable(false);
		// The dialog cannot be cancelled and BACK is swallowed, so only the two buttons close it.
		// Both buttons go through closeReviewInductionDialog.
		builder.setOnKeyListener(getKeyHookListener());
		_appReviewDialog = builder.create();
		_appReviewDialog.show();
		// The width is applied after show because the dialog window's attributes are copied and
		// replaced only once the dialog is showing.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom((_appReviewDialog.getWindow()).getAttributes());
		lp.width = getReviewDialogWidth();
		_appReviewDialog.getWindow().setAttributes(lp);
	}

	/**
	 * The ratio is 0.5 on xlarge screens, 0.6 on large screens and 0.9 otherwise. Example: a 1080
	 * px portrait width on a normal screen gives (int)(1080 × 0.9) = 972 px.
	 */
	private int getReviewDialogWidth() {
		Float multiple = 0.9f;	// ダイアログ表示サイズを画面サイズに乗算する割合
		if (DeviceUtils.getScreenSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			multiple = 0.5f;
		} else if (DeviceUtils.getScreenSize(this) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			multiple = 0.6f;
		}
		return (int)(getScreenWidth() * multiple);
	}

	private int getScreenWidth() {
		int width = 0;
		if (this.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT) {
			width = DeviceUtils.getPortraitScreenWidth(this);
		} else {
			width = DeviceUtils.getLandscapeScreenWidth(this);
		}
		return width;
	}

	// レビューインダクションダイアログを表示すべきかを判定
	private boolean isDisplayAppReviewInduction() {
		// Shown only in the non-web build and below API 30 (R). The user's last choice must be 0
		// and the redisplay date must have passed. The user must also own more books than
		// h_review_condition_book_count and have more viewer launches than
		// h_review_condition_launch_count, and a random draw must pass.
		AppSettings pref = AppSettings.getInstance(this);
		if (!EBookShelfApplication.isAppForWeb() && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			int selectItem = _app.getReviewDisplaySelectItem(pref.userId);
			if (selectItem == 0) {
				// 次回再表示期間を満了しているか
				boolean isAfterRedisplayDate = true;
				String redisplayDate = _app.getReviewDisplayDate(pref.userId);
				if (!StringUtils.isBlank(redisplayDate) && BookViewerHelper.compareDates(redisplayDate, BookViewerHelper.formatDateTime(new Date())) > 0) {
					isAfterRedisplayDate = false;
				}
				if (isAfterRedisplayDate) {
					int conditionBookCount = getResources().getInteger(R.integer.h_review_condition_book_count);
					SQLiteOpenHelper openHelper = BookDatabaseHelper.getInstance(this);
					BookListRequest bookQuery = new BookListRequest();
					bookQuery.userId = pref.userId;
					bookQuery.mylistKey = "";
					// The query is given the latest date Date can hold as its current date, and an
					// empty mylist key.
					bookQuery.currentDate = BookViewerHelper.formatDateTime(new Date(Long.MAX_VALUE));
					int bookCount = 0;
					try {
						SQLiteDatabase database = openHelper.getReadableDatabase();
						bookCount = new BookContentDao(database).countMylistBooks(bookQuery);
					} catch (Throwable throwable) {
					}
					if (bookCount > conditionBookCount) {
						int conditionLaunchCount = getResources().getInteger(R.integer.h_review_condition_launch_count);
						if (_app.getLaunchViewerCountPerWeek(pref.userId) > conditionLaunchCount) {
							int conditionPercent = getResources().getInteger(R.integer.h_review_condition_percent);
							double rand = RANDOM.nextDouble();
							// nextDouble lies in [0, 1). With h_review_condition_percent set to
							// 20, the check passes with probability 0.20.
							if (rand < conditionPercent / 100.0) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Called on resume for drawer screens and after the target 4 sync. A task still in flight is
	 * cancelled so that only the newest result reaches onCompleteContinuationNotificationCount.
	 */
	public void executeContinuationNotificationCountAsyncTask() {
		if (_continuationListCountAsyncTask != null) {
			_continuationListCountAsyncTask.cancel(true);
			_continuationListCountAsyncTask = null;
		}
		_continuationListCountAsyncTask = new GetContinuationNotificationCountAsyncTask(getApp(), this);
		// THREAD_POOL_EXECUTOR lets this task run beside the other AsyncTasks instead of queueing
		// behind them on the serial executor.
		_continuationListCountAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null});
	}

	// 受信したPush通知を処理する
	private void executeNotificationReceivedAsyncTask(ArrayList<PushMessage> notificationDatas) {
		if (_notificationReceivedAsyncTask != null) {
			_notificationReceivedAsyncTask.cancel(true);
		}
		_notificationReceivedAsyncTask = new NotificationReceivedAsyncTask(this, this);
		_notificationReceivedAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificationDatas);
	}

	// SyncBarが表示中か
	private boolean isShowSyncBar(SyncBarView syncBarView) {
		// Checks only the direct children of android.R.id.content, which is where showSyncBar adds
		// the bar.
		ViewGroup contentViewGroup = (ViewGroup) findViewById(android.R.id.content);
		for ( int idx = 0; idx < contentViewGroup.getChildCount(); ++idx ) {
			View view = contentViewGroup.getChildAt(idx);
			if (view.equals(syncBarView)) {
				return true;
			}
		}
		return false;
	}

	private void onStoreResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_STORE, result.getResultCode(), result.getData());
	}

	private void onHelpResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_HELP, result.getResultCode(), result.getData());
	}

	// フォントガイドからの戻り値を処理します。
	private void onFontGuideResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_DOWNLOAD_FONT_GUIDE, result.getResultCode(), result.getData());
	}

	private void onFontEpubResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_DOWNLOAD_FREE_EPUB_FONT, result.getResultCode(), result.getData());
	}

	/**
	 * Runs after the free EPUB font screen closes. It does nothing if the preview content files
	 * are absent; otherwise it restores fonts for the book in INTENT_EXTRA_NAME_READ_BOOK, not
	 * hidden.
	 */
	private void finishFontEpub() {
		ContentIntegrity integrity = ContentIntegrity.create(true);
		if (!integrity.hasContentFiles(this)) {
			return;
		}
		BookItem bookItem = (BookItem) getIntent().getSerializableExtra(INTENT_EXTRA_NAME_READ_BOOK);
		fontRestore(bookItem, false);
	}

	/**
	 * After the font guide, the restore runs with hidden true when the saved font display state is
	 * UNHIDE, and with false otherwise.
	 */
	private void finishFontGuide() {
		BookItem bookItem = (BookItem) getIntent().getSerializableExtra(INTENT_EXTRA_NAME_READ_BOOK);
		AppSettings appSettings = AppSettings.getInstance(this);

		if (appSettings.fontDisplayState == FontDisplayState.UNHIDE) {
			fontRestore(bookItem, true);
		} else {
			fontRestore(bookItem, false);
		}
	}

	private void onRegisterResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_REGISTER, result.getResultCode(), result.getData());
	}

	//設定からの戻り値を処理します。
	private void onSettingsResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_SETTINGS, result.getResultCode(), result.getData());
	}

	private void onMyListSummaryResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_MY_LIST_SUMMARY, result.getResultCode(), result.getData());
	}

	private void onMyListEditResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_MY_LIST_EDIT, result.getResultCode(), result.getData());
	}

	private void onDetailContentResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_DETAIL_CONTENT, result.getResultCode(), result.getData());
	}

	private void onStoreInductionResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_STORE_INDUCTION, result.getResultCode(), result.getData());
	}

	private void onItemInductionResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_ITEM_INDUCTION, result.getResultCode(), result.getData());
	}

	private void onMyListAddResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_MY_LIST_ADD, result.getResultCode(), result.getData());
	}

	private void onMemberRegisterResult(ActivityResult result) {
		onLauncherResult(ACTIVITY_NUMBER_MEMBER_REGISTER, result.getResultCode(), result.getData());
	}

	/**
	 * Brings the library parent screen to front and then syncs target 4, plus 2048 when
	 * readingSyncSetting is 2. If a download is running, the targets are kept in AfterDownloadTask
	 * and the download is stopped first.
	 */
	public void schemeStartLibrary() {
		Intent intent = new Intent(this, LibraryParentActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME_ACTIVITY, _currentActivityNumber);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		AppSettings appSettings = AppSettings.getInstance(this);
		int[] targets;
		if (appSettings.readingSyncSetting == 2) {
			targets = new int[] {4, 2048};
		} else {
			targets = new int[] {4};
		}
		if (DownloadServiceFacade.isCurrentTaskRunning()) {
			_afterDownloadTask.setTask(AfterDownloadTask.TASK_SYNC);
			List<Object> params = new ArrayList<Object>();
			for (int target : targets) {
				params.add(target);
			}
			_afterDownloadTask.setParamList(params);
			DownloadServiceFacade.stopCurrentTask();
		} else {
			getApp().setSyncTarget(targets);
			startSync(true);
		}
	}

	/**
	 * Opens the book named by a scheme link unless the current screen should not do so. On the
	 * font screens the pending scheme is dropped; on the shelf, scheme and walk-through screens it
	 * is kept for a later screen.
	 */
	private void schemeViewer(String bookId, PriceType priceType) {
		switch (_currentActivityNumber) {
			case ACTIVITY_NUMBER_EBOOK_SHELF:
				return;
			case ACTIVITY_NUMBER_DOWNLOAD_FONT_GUIDE:
			case ACTIVITY_NUMBER_DOWNLOAD_FREE_EPUB_FONT:
				getApp().clearSchemeInfo();
				return;
			case ACTIVITY_NUMBER_SCHEME:
			case ACTIVITY_NUMBER_WALK_THROUGH:
				return;
		}

		// BootInfo
		Integer display = (Integer) getApp().getBootInfo().get("CURRENT_DISPLAY");
		// A missing CURRENT_DISPLAY is treated as the library parent screen.
		int currentDisplay = (display == null) ? ACTIVITY_NUMBER_LIBRARY_PARENT : display;

		// On the library parent screen while boot info says the arrangement parent is current, the
		// scheme info is left in place and no book is opened.
		if (_currentActivityNumber == ACTIVITY_NUMBER_LIBRARY_PARENT &&
				currentDisplay == ACTIVITY_NUMBER_ARRANGEMENT_PARENT) {
			return;
		}

		// Compares the price type's value with 1 as strings. That value, 1, is the free-sheet
		// value schemeLaunchAction maps to FREE, and then the free-content flag is set for
		// afterViewer.
		if (StringUtils.equalsIgnoreCaseNonBlank(String.valueOf(priceType.value), String.valueOf(1))) {
			getIntent().putExtra(INTENT_EXTRA_NAME_IS_SCHEME_FREE_CONTENT, true);
		}
		startViewer(bookId, priceType);
		// Scheme and boot info are cleared after startViewer, so a book that cannot be found still
		// uses up the scheme.
		getApp().clearSchemeInfo();
		getApp().clearBootInfo();
	}

	// ビューワーを起動します。
	public void startViewer(String contentId, PriceType price) {
		// Free books are looked up under the user key #Samples and all others under the current
		// user id. If no book matches, the method returns silently.
		_isContinuationLegacyDownloading = false;
		AppSettings appSettings = AppSettings.getInstance(this);
		String userKey = "";
		if (price == PriceType.FREE) {
			userKey = "#Samples";
		} else {
			userKey = appSettings.userId;
		}
		BookItem findBookItem = BookItem.findBook(getApplicationContext(), userKey, contentId);
		if (findBookItem == null) {
			return;
		}
		preViewer(findBookItem);
	}

	/**
	 * Entry point for opening a book; every check that fails returns without a message except the
	 * recording and storage checks. On success the book is stored in the intent and
	 * ContentValidateCheckAsyncTask starts, which leads to onCompleteContentValidateCheck.
	 */
	public void preViewer(BookItem book) {
		// Screen-recording state is only tracked on API 35 and above, so on older devices this
		// check never blocks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && _recordingFlag) {
			showAlertMessage(getString(R.string.h_msg_not_start_viewer_in_video_recording));
			return;
		}
		if (isLaunchingViewer()) {
			return;
		}
		// If the second download facade still holds this book in its item map, that item is
		// cancelled before the book opens.
		Map map = DownloadServiceFacade2.getItemMap();
		if (map != null) {
			if (map.containsKey(book.getBookId())) {
				DownloadServiceFacade2.cancelItem(book.getBookId());
			}
		}
		String url = book.getFilePath();
		// A thumbnail is built from the file only when no icon exists. This happens for free
		// EPUBs, and for preview EPUBs whose detectFormat result is 2.
		ThumbnailPaths paths = new ThumbnailPaths(this, BridgeFileUtils.getFileName(url), PriceType.FREE);
		if (!paths.hasIcon()) {
			// サムネイルファイルが存在していなければ作成しファイルに保持する。
			boolean isCreateThumbnail = false;
			if (book.isFreeEpub()) {
				isCreateThumbnail = true;
			} else if (book.isPreviewEpub()) {
				if (2 == BookItem.detectFormat(book.getFilePath())) {
					isCreateThumbnail = true;
				}
			}
			if (isCreateThumbnail) {
				DifBookInfo difBookInfo = new DifBookInfo();
				ByteArrayEx extractedThumbnail = new ByteArrayEx();
				IntEx errorCode = new IntEx();
				int favResult = BridgeFileUtils.getBookInfo(url, difBookInfo,
						extractedThumbnail, errorCode);
				// Written only when getBookInfo returns 0 and the extracted image is not empty.
				// Once the icon is written, any file at icon324Path is deleted.
				if ((favResult == 0)
						&& (extractedThumbnail.get().length > 0)) {
					byte[] thumbnail = extractedThumbnail.get();
					if (BridgeFileUtils.writeBytesFile(
							paths.iconPath, thumbnail)) {
						if (BridgeFileUtils
								.pathExists(paths.icon324Path))
							BridgeFileUtils
									.deleteQuietly(paths.icon324Path);
					}
				}
			}
		}
		// Checked again here, separately from isLaunchingViewer above, so a second tap during
		// validation cannot start another task.
		if (_contentValidateCheckTask != null && _contentValidateCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		if (book.needsDownload()) {
			AppSettings appSettings = AppSettings.getInstance(this);
			book.setStorageLocation(this, appSettings.storageType);
		}

		// Only DIVF4 books that are not downloaded can fail this check. They open the
		// save-capacity dialog, whose change button leads to settings.
		if (!isSavedProgressiveContents(book)) {
			showAlertSaveCapacityOver(-1878982399);
			return;
		}
		getIntent().putExtra(INTENT_EXTRA_NAME_READ_BOOK, book);
		_contentValidateCheckTask = new ContentValidateCheckAsyncTask(this, this);
		_contentValidateCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book);
	}

	// DIVF4 形式の未ダウンロードコンテンツが保存済みかを判定します。
	public boolean isSavedProgressiveContents(BookItem book) {
		// Any format other than DIVF4, or a DIVF4 book that is fully downloaded, passes. Otherwise
		// the result depends on whether DatabaseUtils reports room for the book's file size at its
		// path.
		if (!StringUtils.equalsIgnoreCaseNonBlank(book.getFormat(), "DIVF4")) {
			return true;
		}
		if (book.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
			return true;
		}
		return DatabaseUtils.hasFreeSpace(this, book.getFilePath(), book.getFileSize());
	}

	// ストア誘導の対象かを判定
	public boolean isTargetsStoreInduction(BookItem book) {
		// Preview EPUBs and the formats DIVF4, DIVF2, EPUB2IV, MCBook and EPUBX are excluded.
		// Every other format, including a blank one, qualifies.
		if(book.isPreviewEpub()) {
			return false;
		}
		boolean isUsable = true;
		String format = book.getFormat();
		if (StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF4")) {
			isUsable = false;
		} else if (StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF2")) {
			isUsable = false;
		} else if (StringUtils.equalsIgnoreCaseNonBlank(format, "EPUB2IV")) {
			isUsable = false;
		} else if (StringUtils.equalsIgnoreCaseNonBlank(format, "MCBook")) {
			isUsable = false;
		} else if (StringUtils.equalsIgnoreCaseNonBlank(format, "EPUBX")) {
			isUsable = false;
		}
		return isUsable;
	}

	/**
	 * True while any of the three viewer-opening tasks is RUNNING. preViewer and the BACK callback
	 * use it to ignore input during the launch.
	 */
	public boolean isLaunchingViewer() {
		if (_contentValidateCheckTask != null
				&& _contentValidateCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
			return true;
		}
		if (_fontRestoreTask != null
				&& _fontRestoreTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING) {
			return true;
		}
		if (_launchViewerTask != null
				&& _launchViewerTask.getStatus() == AsyncTask.Status.RUNNING) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces the whole boot-info map with the three keys schemeViewer and onCompleteLaunchViewer
	 * read, including CURRENT_DISPLAY.
	 */
	public void setBootInfo(int displayActivityNumber, String bookId, String freeSheet) {
		HashMap<String, Object> bootInfo = new HashMap<>();
		bootInfo.put("CURRENT_DISPLAY", displayActivityNumber);
		bootInfo.put("BOOT_BOOK_ID", bookId);
		bootInfo.put("BOOT_FREESHEET", freeSheet);
		getApp().setBootInfo(bootInfo);
	}

	// スキーム起動時の処理
	private void schemeLaunchAction() {
		// Runs on every onResume. Only scheme type 2 opens a book, and a free-sheet value of 1
		// switches the lookup to the free sample shelf.
		Map<String, String> schemeInfo = getApp().getSchemeInfo();
		String type = schemeInfo.get("SCHEME_TYPE");
		String bookId = schemeInfo.get("SCHEME_BOOK_ID");
		PriceType priceType = PriceType.PURCHASE;
		String freeSheet = schemeInfo.get("SCHEME_FREE_SHEET");
		int libraryType = 1;
		if (StringUtils.equalsIgnoreCaseNonBlank(freeSheet, String.valueOf(libraryType))) {
			priceType = PriceType.FREE;
		}
		if (StringUtils.equalsIgnoreCaseNonBlank(type, String.valueOf(2))) {
			schemeViewer(bookId, priceType);
		}
	}

	private void closeReviewInductionDialog() {
		if (_appReviewDialog != null) {
			_appReviewDialog.dismiss();
		}
		_appReviewDialog = null;
	}

	/**
	 * Member status 2 counts as registered. startSync uses the same test, so unregistered users
	 * never sync.
	 */
	private boolean isRegistered() {
		AppSettings pref = AppSettings.getInstance(this);
		return pref.memberStatus == 2;
	}

	/**
	 * The task is stored on the application object, so one browse-limit check is shared by all
	 * screens. A new one starts only when none exists or the stored one is not RUNNING.
	 */
	private void startCheckBrowseLimitDate(){
		// 会員登録済の場合
		if (isRegistered()) {
			CheckBrowseLimitDateAsyncTask checkBrowseLimitDateTask = getApp().getCheckBrowseLimitDateTask();
			// null、もしくは実行中でない場合、新規にタスクを作成する
			if ((checkBrowseLimitDateTask == null) || (checkBrowseLimitDateTask.getStatus() != AbstractProgressRunnableTask.Status.RUNNING)) {
				checkBrowseLimitDateTask = new CheckBrowseLimitDateAsyncTask(getApplicationContext(), null);
				// 実行するタスクをセットし、実行
				getApp().setCheckBrowseLimitDateTask(checkBrowseLimitDateTask);
				checkBrowseLimitDateTask.execute();
			}
		}
	}

	public void stopCheckBrowseLimitDate(){
		CheckBrowseLimitDateAsyncTask checkBrowseLimitDateTask = getApp().getCheckBrowseLimitDateTask();
		if ((checkBrowseLimitDateTask != null) && (checkBrowseLimitDateTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING)) {
			// 実行中の場合、キャンセルする
			checkBrowseLimitDateTask.cancel(true);
		}
	}

	/**
	 * Result 1 opens the returned URL in an external app; a missing handler is ignored. Result 2
	 * opens the URL in the in-app store. Other results, or a blank URL, do nothing.
	 */
	private void finishStoreInduction(int result, Intent data) {
		String url = "";
		if (result == 1) {
			if (data != null) {
				url = data.getStringExtra(INTENT_EXTRA_NAME_URL);
			}
			if (!StringUtils.isBlank(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				try {
					startActivity(intent);
				} catch (Throwable e) {

				}
			}
		} else if (result == 2) {
			if (data != null) {
				url = data.getStringExtra(INTENT_EXTRA_NAME_URL);
			}
			if (!StringUtils.isBlank(url)) {
				startActivityStore(url);
			}
		}
	}

	//ビューワーの結果を処理します。
	private void finishViewer(int result, Intent data) {
		// Boot and scheme info are cleared before afterViewer, so nothing can reopen the book that
		// was just closed.
		BookItem readBook = (BookItem)getIntent().getSerializableExtra(INTENT_EXTRA_NAME_READ_BOOK);
		BookItem continuationBook = (BookItem)getIntent().getSerializableExtra(INTENT_EXTRA_NAME_CONTINUATION_BOOK);
		getApp().clearBootInfo();
		getApp().clearSchemeInfo();
		int resultRet = afterViewer(readBook, continuationBook, result, data);

		// These two viewer results mean the viewer closed because of screen recording. The
		// recording message is shown instead of any error that afterViewer returned.
		if (result == 4325379 || result == 327945) {
			// 画面録画によりビューワーが終了した場合
			showAlertMessage(getString(R.string.h_msg_close_viewer_in_video_recording));
		} else if (resultRet != 0) {
			// ビューワー終了後のエラーメッセージ表示
			showAlertMessage((String) DownloadUtil.getBookErrorMessage(this, getViewerErrorMessage(data), resultRet, readBook.getBookId()).first);
		}
		// Clears the shared viewer state that showViewer set when the launch task started.
		BookShelfState bookShelfState = Singleton.bookShelfState;
		bookShelfState.isLaunchingViewer = false;
		bookShelfState.viewerTask = null;
	}

	public int getCurrentActivityNumber() {
		return _currentActivityNumber;
	}

	public void setCurrentActivityNumber(int activityNumber) {
		_currentActivityNumber = activityNumber;
	}

	public AQuery getAQuery() {
		return _aQuery;
	}

	/**
	 * Opens the URL from the h_google_play_honto string resource in a new task. Any failure,
	 * including a missing handler, is ignored.
	 */
	public void transitionHontoInGooglePlay() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.h_google_play_honto)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (Throwable e) {

		}
	}

	// フォントガイド画面を表示
	private void startActivityFontGuide(boolean isFreeEpub) {
		// Skipped once the activity is finishing or destroyed, since launching for a result from a
		// dead activity would fail.
		if (isDestroyed() || isFinishing()) {
			return;
		}
		if (isFreeEpub) {
			Intent intent = new Intent(this, FontGuideImportEpubActivity.class);
			intent.putExtra(INTENT_EXTRA_NAME_ACTIVITY, _currentActivityNumber);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			_fontGuideImportEpubActivityResultLauncher.launch(intent);
		} else {
			Intent intent = new Intent(this, FontGuideActivity.class);
			intent.putExtra(INTENT_EXTRA_NAME_ACTIVITY, _currentActivityNumber);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			_fontGuideActivityResultLauncher.launch(intent);
		}
	}

	/**
	 * Asks for POST_NOTIFICATIONS only on API 33 and above, and only when notifications are
	 * currently disabled.
	 */
	public void displayNotificationPermissionDialog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (!isDestroyed() && !isFinishing()) {
				NotificationManager notificationManager =
						getSystemService(NotificationManager.class);
				if (!notificationManager.areNotificationsEnabled()) {
					requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
				}
			}
		}
	}

	// サーバーエラーのメッセージを取得します。
	public String getServerErrorMessage(int errorCode, String storeUrl) {
		// Chooses the base text for the error. The network codes get their own texts, an HTTP
		// status error gets the status in the message, and forced release gets its own text;
		// otherwise storeUrl is used, or the generic text when storeUrl is blank.
		String message;
		// The low 12 bits are printed in hex and then read back through parseDecimalOrMinusOne.
		// Low bits 0x404 give the digits 404, so the message shows the status as written in hex.
		int statusCode = errorCode & 0xfff;

		switch (errorCode) {
		case -1873804543:
			message = (String)DownloadUtil.getErrorMessage(this, errorCode, getString(R.string.h_msg_fail_network_off)).first;
			break;
		case -1873804542:
		case -1870593790:
			message = (String)DownloadUtil.getErrorMessage(this, errorCode, getString(R.string.h_msg_fail_network_outer)).first;
			break;
		default:
			// HTTPエラー
			if (DownloadUtil.isHttpStatusError(errorCode)) {
				message = String.format(getString(R.string.h_msg_fail_http_status),
						StringUtils.parseDecimalOrMinusOne(
								Integer.toHexString(statusCode)));
			}
			else if (DownloadUtil.isForcedReleaseError(errorCode, this)) {
				message = (String)DownloadUtil.getErrorMessage(this, errorCode, getString(R.string.h_msg_forced_release_device)).first;
			}else {
				if (!StringUtils.isBlank(storeUrl)) {
					message = (String)DownloadUtil.getErrorMessage(this, errorCode, storeUrl).first;
				} else {
					message = (String)DownloadUtil.getErrorMessage(this, errorCode, getString(R.string.h_msg_err_unexpected)).first;
				}
			}
		}
		return message;
	}

	public void finishEBookShelfApplication() {
		Intent pastIntent = new Intent(this, EBookShelfActivity.class);
		pastIntent.putExtra(INTENT_EXTRA_NAME_FINISH_APPLICATION, true);
		pastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(pastIntent);
	}

	/**
	 * Only the viewer uses a request code; finishViewer runs first, and then _isReturnFromViewer
	 * makes the next onPostResume skip its foreground work.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTIVITY_NUMBER_VIEWER: {
			finishViewer(resultCode, data);
			_isReturnFromViewer = true;
		} break;
		}
	}

	/**
	 * Ignored while a previous induction lookup is RUNNING. The result arrives in
	 * onCompleteStoreInduction.
	 */
	public void storeInduction(BookItem book) {

		if (_storeInductionAsyncTask != null
				&& _storeInductionAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		_storeInductionAsyncTask = new StoreInductionAsyncTask(this, this);
		_storeInductionAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book);
	}

	public void showWifiRecommendConfirmationDialog(final BookItem book, final boolean isSample,
													DialogInterface.OnClickListener onClickListenerPositive,
													DialogInterface.OnClickListener onClickListenerNegative) {
		// Samples and every format other than DIVF4 get the remaining-download label. Only a
		// non-sample DIVF4 book gets the continue label.
		String positiveButton = isSample
				? getString(R.string.h_common_remains_download)
				: (!StringUtils.equalsIgnoreCaseNonBlank(book.getFormat(),"DIVF4")
				? getString(R.string.h_common_remains_download)
				: getString(R.string.h_common_continue));
		Object[] msgSizeParam = {BookUtil.formatSize(book.getFileSize())};
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setTitle(getString(R.string.h_title_download_large_size_confirm));
		builder.setMessage(getString(R.string.h_msg_download_large_size_confirm, msgSizeParam));
		builder.setPositiveButton(positiveButton, onClickListenerPositive);
		builder.setNegativeButton(getString(R.string.h_common_cancel), onClickListenerNegative);
		builder.setCancelable(true);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * True only for a book that is not downloaded, on a mobile network, with a size of at least
	 * 100 MiB. Example: 150 MiB gives 150 ≥ 100, so it is true; 104,857,599 bytes divides to 99,
	 * so it is false. A size of 0 or less never qualifies.
	 */
	public boolean shouldRecommendWifi(BookItem book) {
		// 本のDL状況
		boolean isNotDownloaded = book.getDownloadStatus() != DownloadStatus.DOWNLOADED;
		// 現在の接続ネットワーク
		boolean isReachable = false;
		if (DeviceUtils.getNetworkType(this) == NetworkType.MOBILE) {
			isReachable = true;
		}
		// BookのContentSizeが任意値以上の場合
		boolean isOverCsSize = false;
		long contentSize = book.getFileSize();
		if (contentSize > 0) {
			isOverCsSize = ((int)(contentSize / (1024 * 1024))) >= WIFI_RECOMMEND_CONTENT_SIZE;
		}
		return isNotDownloaded && isReachable && isOverCsSize;
	}

	/**
	 * A blank URL starts the store without the URL extra.
	 */
	public void startActivityStore(String url) {
		if (isDestroyed() || isFinishing()) {
			return;
		}
		Intent intent = new Intent(this, StoreActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME_ACTIVITY, getCurrentActivityNumber());
		if (!StringUtils.isBlank(url)) {
			intent.putExtra(INTENT_EXTRA_NAME_URL, url);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		storeActivityResultLauncher.launch(intent);
	}

	public void startOneStepPurchaseActivity(String bookId, String bookName) {
		Intent intent = new Intent(this, OneStepPurchaseProcessActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME_ACTIVITY, getCurrentActivityNumber());
		intent.putExtra("bookId", bookId);
		intent.putExtra("bookName", bookName);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	private void removeSyncBar(SyncBarView syncBarView) {
		ViewGroup contentViewGroup = (ViewGroup) findViewById(android.R.id.content);
		contentViewGroup.removeView(syncBarView);
	}

	// SyncBarを表示します。
	public void showSyncBar(SyncBarView syncBarView) {
		// The bar is full-size and overlays the content view. On the shelf and store screens it is
		// never added.
		if (_currentActivityNumber == ACTIVITY_NUMBER_EBOOK_SHELF ||
				_currentActivityNumber == ACTIVITY_NUMBER_STORE) {
			return;
		}
		if (!isShowSyncBar(syncBarView)) {
			ViewGroup contentViewGroup = (ViewGroup) findViewById(android.R.id.content);
			contentViewGroup.addView(syncBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Applies the bottom margin from NavigationDrawerView unless that value is -1 or the
			// margin was already set, so repeated calls do not change it.
			if (NavigationDrawerView._initMarginBottomSyncBar != -1) {
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.h_sync_bar_margin);
				ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
				if (param.bottomMargin == 0) {
					param.setMargins(param.leftMargin, param.topMargin, param.rightMargin, NavigationDrawerView._initMarginBottomSyncBar);
					linearLayout.setLayoutParams(param);
				}
			}
		}
	}

	public void removeSyncBarWithAnimation(final SyncBarView syncBarView) {
		if (isShowSyncBar(syncBarView)) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(SYNC_BAR_REMOVE_ANIMATION_TIME);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// アニメーション終了通知の中でViewを外さず、次のメッセージで外す
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							removeSyncBar(syncBarView);
						}
					});
				}
			});
			syncBarView.startAnimation(alphaAnimation);
		}
	}

	/**
	 * Only on API 35 and above. The status bar view grows to the top system inset, and the root
	 * gets side padding and a bottom padding of the larger of the system-bar and keyboard insets.
	 * Example: a 48 px navigation bar and an 800 px keyboard give 800. The insets are consumed, so
	 * child views do not receive them.
	 */
	public void setInsets(View rootLayout, View statusBarView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			statusBarView.setVisibility(View.VISIBLE);
			ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
					Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars()
							| WindowInsetsCompat.Type.displayCutout());
					Insets keyboardInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
					ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
					params.height = systemBarInsets.top;
					statusBarView.setLayoutParams(params);
					v.setPadding(systemBarInsets.left, 0, systemBarInsets.right, Math.max(systemBarInsets.bottom, keyboardInsets.bottom));
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}

	/**
	 * The bar appears only for the first target of a chain, while a task is running. Targets other
	 * than 32 also need the app's one-shot showsSyncBar flag, which is cleared here whether or not
	 * it was set. The bar stays hidden during the one-step purchase process.
	 */
	private boolean shouldShowSyncBar(int syncTarget) {
		if (!DownloadServiceFacade.isCurrentTaskRunning()) {
			return false;
		}
		if (getApp().getSyncCount() > 0) {
			return false;
		}
		if (syncTarget != 32) {
			boolean flag = getApp().showsSyncBar();
			getApp().setShowSyncBar(false);
			if (!flag) {
				return false;
			}
		}
		return !getApp().isAfterOneStepPurchaseProcess();
	}

	public void showLoginGuidDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setMessage(getString(R.string.h_msg_add_wish_book_login_guid));
		builder.setPositiveButton(getString(R.string.h_common_ok), null);
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Always syncs, and stops a running download first if needed. mightSync below does the same
	 * unless the running task is on the allow list.
	 */
	public void forceSync(int... targets) {
		if (DownloadServiceFacade.isCurrentTaskRunning()) {
			_afterDownloadTask.setTask(AfterDownloadTask.TASK_SYNC);
			List<Object> params = new ArrayList<Object>();
			for (int target : targets) {
				params.add(target);
			}
			_afterDownloadTask.setParamList(params);
			DownloadServiceFacade.stopCurrentTask();
		} else {
			getApp().setSyncTarget(targets);
			startSync(true);
		}
	}

	public void mightSync(int... targets) {
		if (canContinueDownload()) {
			return;
		} else {
			if (DownloadServiceFacade.isCurrentTaskRunning()) {
				_afterDownloadTask.setTask(AfterDownloadTask.TASK_SYNC);
				List<Object> params = new ArrayList<Object>();
				for (int target : targets) {
					params.add(target);
				}
				_afterDownloadTask.setParamList(params);
				DownloadServiceFacade.stopCurrentTask();
			} else {
				getApp().setSyncTarget(targets);
				startSync(true);
			}
		}
	}

	/**
	 * Accepts only an ArrayList and keeps its PushMessage elements. Null or any other type gives
	 * an empty list, never null.
	 */
	public ArrayList<PushMessage> convertNotificationData(Object object) {
		ArrayList<PushMessage> notificationDatas = new ArrayList<>();
		if (object != null && object instanceof ArrayList) {
			ArrayList array = (ArrayList) object;
			for (Object data : array) {
				if (data instanceof PushMessage) {
					notificationDatas.add((PushMessage) data);
				}
			}
		}
		return notificationDatas;
	}

	public EBookShelfApplication getApp() {
		return _app;
	}

	/**
	 * On success, the book and next volume are stored for finishViewer and boot info is written so
	 * the screen can be restored. The launch is also sent to analytics. On failure both extras are
	 * removed and the error is shown.
	 */
	@Override
	public void onCompleteLaunchViewer(final int errorCode, BookItem book, BookItem nextBook) {
		if (errorCode == 0) {
			getIntent().putExtra(INTENT_EXTRA_NAME_READ_BOOK, book);
			getIntent().putExtra(INTENT_EXTRA_NAME_CONTINUATION_BOOK, nextBook);
			Integer display = (Integer) getApp().getBootInfo().get("CURRENT_DISPLAY");
			int currentDisplay = (display == null) ? ACTIVITY_NUMBER_LIBRARY_PARENT : display;
			int activityNumber = ACTIVITY_NUMBER_VIEWER;
			if (currentDisplay == ACTIVITY_NUMBER_ARRANGEMENT_PARENT) {
				activityNumber = ACTIVITY_NUMBER_ARRANGEMENT_PARENT_VIEWER;
			}
			setBootInfo(activityNumber, book.getBookId(), String.valueOf(book.getPurchaseType().value));
			sendEventTrackerLaunchViewer(book);
		} else {
			getIntent().removeExtra(INTENT_EXTRA_NAME_READ_BOOK);
			getIntent().removeExtra(INTENT_EXTRA_NAME_CONTINUATION_BOOK);
			String messageContent = getLaunchViewerMessage(errorCode, book.getBookId());
			showAlertMessage(messageContent);
		}
	}

	/**
	 * The two codes listed get the invalid-format text; every other code gets the generic
	 * launch-failure text.
	 */
	private String getLaunchViewerMessage(int errorCode, String contentUrl) {
		if (errorCode == -1877737215 || errorCode == -1877736959) {
			return (String)DownloadUtil.getBookErrorMessage(this, getString(R.string.h_msg_download_content_invalid_format), errorCode, contentUrl).first;
		}
		return (String)DownloadUtil.getBookErrorMessage(this, getString(R.string.h_msg_fail_launch_viewer), errorCode, contentUrl).first;
	}

	/**
	 * Starts the library parent screen with a fresh filter set by setLibraryCondition.
	 */
	public void showLibrarySummary() {
		FilterCondition filterCondition = new FilterCondition();
		filterCondition.setLibraryCondition();

		Intent intent = new Intent(this, LibraryParentActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME_ACTIVITY, getCurrentActivityNumber());
		intent.putExtra(INTENT_EXTRA_NAME_FILTER_CONDITION, filterCondition);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	public DialogInterface.OnKeyListener getKeyHookListener() {
		return new BackKeyBlockListener();
	}

	/**
	 * Call from subclasses to apply the rule in canBeSpecifiedOrientation: free rotation when it
	 * allows it, portrait otherwise.
	 */
	public void configureScreenOrientation() {
		if (canBeSpecifiedOrientation()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Multi-window always allows rotation. Otherwise the screen must be at least 600dp on its
	 * shorter side and the device must run API 31 or above. Example: a 600dp tablet on API 30
	 * stays portrait.
	 */
	private boolean canBeSpecifiedOrientation() {
		boolean isSpecified;
		boolean isLargeSize;
		int dp = getResources().getConfiguration().smallestScreenWidthDp;
		if (dp >= LARGE_SCREEN_DP_THRESHOLD) {
			isLargeSize = true;
		} else {
			isLargeSize = false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			isSpecified = true;
		} else {
			isSpecified = false;
		}
		return isInMultiWindowMode() || (isLargeSize && isSpecified);
	}

	/**
	 * Public and not final, so subclasses can override it to handle the other screen numbers. Only
	 * three numbers are handled here.
	 */
	public void onLauncherResult(int requestNumber, int resultCode, Intent data) {
		switch (requestNumber) {
			case ACTIVITY_NUMBER_DOWNLOAD_FREE_EPUB_FONT:
				finishFontEpub();
				break;
			case ACTIVITY_NUMBER_DOWNLOAD_FONT_GUIDE:
				finishFontGuide();
				break;
			case ACTIVITY_NUMBER_STORE_INDUCTION:
				finishStoreInduction(resultCode, data);
				break;
		}
	}

	/**
	 * The task is given prepareContent's result and whether the book is a preview EPUB. Its result
	 * arrives in onCompleteFontRestore.
	 */
	private void fontRestore(BookItem book, boolean hidden) {
		boolean isPreview = book.isPreviewEpub();
		ContentIntegrity integrity = ContentIntegrity.create(isPreview);
		String format = book.getFormat();
		String libraryId = book.getHashKey();
		String bookType = book.label;
		boolean isNeedFontRestore = integrity.prepareContent(format, libraryId, bookType);
		// prepareContent is computed before this check, but nothing starts while a restore is
		// running.
		if (_fontRestoreTask != null && _fontRestoreTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING) {
			return;
		}
		_fontRestoreTask = new FontRestoreAsyncTask(this, this, hidden);
		_fontRestoreTask.execute(isNeedFontRestore, isPreview);
	}

	/**
	 * A failed EPUB font import reopens the EPUB font screen. A failed normal restore reopens the
	 * font guide unless the fonts are hidden; otherwise the display state is saved as VIEW. After
	 * that the viewer opens, possibly through the restart-from-first-page question.
	 */
	@Override
	public void onCompleteFontRestore(FontRestoreAsyncTask.FontRestoreData data) {
		if (data.isImportEpubFont()) {
			if (data.getResult() != 0) {
				startActivityFontGuide(true);
				return;
			}
		} else {
			if (data.getResult() != 0) {
				if (!data.isFontHide()) {
					startActivityFontGuide(false);
					return;
				}
			}
			AppSettings appSettings = AppSettings.getInstance(this);
			appSettings.fontDisplayState = FontDisplayState.VIEW;
			appSettings.save();
		}
		BookItem book = (BookItem) getIntent().getSerializableExtra(INTENT_EXTRA_NAME_READ_BOOK);
		// The question is skipped on the note detail screen, for books not marked READ, and when
		// the labeled-count label parses below 99. Example: a READ book with label 100 gets the
		// dialog.
		if ((this instanceof MyNoteDetailActivity) || book.getReadStatus() != ReadStatus.READ || StringUtils.parseDecimalOrMinusOne(book.book.labeledCount.label) < 99) {
			executeViewer(book);
			return;
		}
		if (_openFirstPageDialog != null && _openFirstPageDialog.isShowing()) {
			return;
		}
		showAlertOpenFirstPage(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateToFirstPage(book);
						executeViewer(book);
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						executeViewer(book);
					}
				});
	}

	/**
	 * Free EPUBs take checked from hasPreviewer. Preview EPUBs with detectFormat 2 let the user
	 * choose default or sample first. All other books go straight to showViewer.
	 */
	private void executeViewer(BookItem book) {
		if (book.isFreeEpub()) {
			book.checked = book.hasPreviewer();
			showViewer(book);
		} else if (book.isPreviewEpub() && 2 == BookItem.detectFormat(book.getFilePath())) {
			showViewerWithSelectDialog(book);
		} else {
			showViewer(book);
		}
	}

	/**
	 * autoSyncReadingInfo runs before the running-task check, so a sync can start even when this
	 * second launch is then dropped.
	 */
	private void showViewer(BookItem book) {
		boolean isWaitSyncReadingInfo = autoSyncReadingInfo(book, true);
		HashMap<String, Object> params = new HashMap<>();
		params.put("book", book);
		params.put("masterKeyBook", getApp().getMasterKeyBook());
		params.put("masterKeyComic", getApp().getMasterKeyComic());
		if (_launchViewerTask != null && _launchViewerTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		_launchViewerTask = new LaunchViewerAsyncTask(this, this);
		_launchViewerTask.setLaunchWaitFlag(isWaitSyncReadingInfo);
		_launchViewerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		BookShelfState bookShelfState = Singleton.bookShelfState;
		bookShelfState.isLaunchingViewer = true;
		bookShelfState.viewerTask = _launchViewerTask;
	}

	/**
	 * The single checkbox starts checked. The default button opens the book with free false and
	 * the sample button with free true; both pass the checkbox state as checked. The dialog cannot
	 * be cancelled.
	 */
	private void showViewerWithSelectDialog(final BookItem book) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		int i = 0;
		CharSequence[] items = new CharSequence[1];
		items[i] = getString(R.string.h_viewer_file_check);
		boolean[] checkedItems = new boolean[items.length];
		checkedItems[i] = true;
		final CheckedItemsListener multiChoiceClickListener = new CheckedItemsListener(checkedItems);
		builder.setMultiChoiceItems(items, checkedItems, multiChoiceClickListener);
		builder.setPositiveButton(getString(R.string.h_viewer_default), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean[] checkedItems = multiChoiceClickListener.getCheckedItems();
				book.free = false;
				book.checked = checkedItems[0];
				showViewer(book);
			}
		});
		builder.setNegativeButton(getString(R.string.h_viewer_sample), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean[] checkedItems = multiChoiceClickListener.getCheckedItems();
				book.free = true;
				book.checked = checkedItems[0];
				showViewer(book);
			}
		});
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Switches the shared filter to the LIBRARY shelf with filter type 2 and no mylist. It updates
	 * the current library or arrangement screen and the application, then brings the library
	 * parent to front with that filter.
	 */
	private void startDeviceLibraryShelf() {
		FilterCondition filterCondition = getApp().getLibraryFilterCondition();
		filterCondition.setShelfType(ShelfType.LIBRARY);
		filterCondition.setFilterType(2);
		filterCondition.setMylistKey("");
		if (this instanceof LibraryActivity) {
			LibraryActivity libraryActivity = (LibraryActivity)this;
			libraryActivity.setCurrentFilterCondition(filterCondition);
			LibraryFragment fragment = libraryActivity.getCurrentFragment();
			if (fragment != null) {
				fragment.setFilterCondition(libraryActivity.getCurrentFilterCondition());
			}
		} else if (this instanceof ArrangementActivity) {
			((ArrangementActivity)this).setFilterCondition(filterCondition);
		}
		getApp().setLibraryFilterCondition(filterCondition);
		Intent intent = new Intent(this, LibraryParentActivity.class);
		intent.putExtra(INTENT_EXTRA_NAME_FILTER_CONDITION, filterCondition);
		intent.putExtra(INTENT_EXTRA_NAME_ACTIVITY, getCurrentActivityNumber());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	// レビュー誘導の再表示日を設定する
	private void addPeriodToRedisplay(AppSettings appSettings) {
		// The redisplay date is today plus h_review_redisplay_period days, stored through
		// formatDate. Example: a period of 30 on the 1st gives the 31st of a 30-day month rolled
		// into the next month.
		int period = getResources().getInteger(R.integer.h_review_redisplay_period);
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		calendar.add(Calendar.DATE, period);
		Date redisplayDate = calendar.getTime();
		_app.setReviewDisplayDate(appSettings.userId, BookViewerHelper.formatDate(redisplayDate));
	}

	// ビューワーのエラーコードにコンテンツ形式を表す上位ビットを付加する
	private int convertViewerErrorCode(String format, int errorCode) {
		// ORs a format tag into the top bits. Example: XMDF with code 0x0005 gives 0x20000005. An
		// unknown format returns the code unchanged.
		int formatBits;
		if (StringUtils.equalsIgnoreCaseNonBlank(format, "BOOK")) {
			formatBits = 0x10000000;
		} else if (StringUtils.equalsIgnoreCaseNonBlank(format, "XMDF")) {
			formatBits = 0x20000000;
		} else if (StringUtils.equalsIgnoreCaseNonBlank(format, "BSF") || StringUtils.equalsIgnoreCaseNonBlank(format, "BSRMF")) {
			formatBits = 0x30000000;
		} else if (StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF2") || StringUtils.equalsIgnoreCaseNonBlank(format, "EPUB2IV")
				|| StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF4")) {
			formatBits = 0x40000000;
		} else if (StringUtils.equalsIgnoreCaseNonBlank(format, "MCBook") || StringUtils.equalsIgnoreCaseNonBlank(format, "EPUBX")) {
			formatBits = 0x50000000;
		} else {
			return errorCode;
		}
		return formatBits | errorCode;
	}

	/**
	 * Both request builders fill the same identity fields and differ only in the URL resource and
	 * the request type.
	 */
	private SyncRequest createDownloadBookListInfo() {
		AppSettings appSettings = AppSettings.getInstance(this);
		SyncRequest request = new SyncRequest();
		request.url = getString(R.string.h_url_book_list);
		request.userId = appSettings.userId;
		request.deviceId = appSettings.getDeviceId();
		request.deviceType = getString(R.string.h_device_type);
		request.appId = getString(R.string.h_app_id);
		request.appPassword = appSettings.appPassword;
		return request;
	}

	private ReadingInfoRequest createDownloadReadingListInfo() {
		AppSettings appSettings = AppSettings.getInstance(this);
		ReadingInfoRequest request = new ReadingInfoRequest();
		request.url = getString(R.string.h_url_reading_info);
		request.userId = appSettings.userId;
		request.deviceId = appSettings.getDeviceId();
		request.deviceType = getString(R.string.h_device_type);
		request.appId = getString(R.string.h_app_id);
		request.appPassword = appSettings.appPassword;
		return request;
	}

	// 読書情報を同期する本をDBから取得する
	private CompletableFuture<ArrayList<BookItem>> fetchBooksForSyncInfo(String userId, AppSettings appSettings) {
		// Runs on the common fork-join pool. Any database error is swallowed and an empty list is
		// returned, so the sync goes on with no books.
		return CompletableFuture.supplyAsync(() -> {
			ArrayList<BookItem> books = new ArrayList<>();
			SQLiteOpenHelper openHelper = BookDatabaseHelper.getInstance(this);
			try {
				SQLiteDatabase database = openHelper.getReadableDatabase();
				String now = BookViewerHelper.formatDateTime(new Date());
				ArrayList<BookArgs> records = new BookContentDao(database).queryBooksForSync(userId, now);
				for (BookArgs record : records) {
					books.add(new BookItem(record));
				}
			} catch (Throwable throwable) {
			}
			for (BookItem book : books) {
				if (book.needsDownload()) {
					book.setStorageLocation(this, appSettings.storageType);
				}
			}
			// The intent is written on the UI thread. onCompleteDownload later reads the same
			// extra to clean up index.bin files.
			runOnUiThread(() -> getIntent().putExtra(INTENT_EXTRA_NAME_READING_INFO_SYNC_BOOK_LIST, books));
			return books;
		});
	}

	/**
	 * One code gets the connection text, forced release gets its own text, and every other code
	 * gets the generic launch-failure text.
	 */
	private String getInvalidContentMessage(DataAccessException exception, String bookId) {
		int code = exception.code;
		if (code == -1870593790) {
			return (String) DownloadUtil.getContentErrorMessage(this, getString(R.string.h_msg_fail_content_connect), exception, bookId).first;
		}
		if (DownloadUtil.isForcedReleaseError(code, this)) {
			return (String) DownloadUtil.getContentErrorMessage(this, getString(R.string.h_msg_forced_release_device), exception, bookId).first;
		}
		return (String) DownloadUtil.getContentErrorMessage(this, getString(R.string.h_msg_fail_launch_viewer), exception, bookId).first;
	}

	/**
	 * Only codes with a non-zero low 16 bits count as errors. Example: 0x00010000 returns 0. One
	 * tagged code is reported and then treated as success.
	 */
	private int judgeViewerError(BookItem book, int viewerErrorCode) {
		if ((viewerErrorCode & 0xffff) != 0) {
			int errorCode = convertViewerErrorCode(book.getFormat(), viewerErrorCode);
			if (errorCode == 1342505224) {
				// エラーを報告し、エラーとしては扱わない
				ErrorReporter.reportErrorCode(this, errorCode, book.getBookId());
				return 0;
			}
			return errorCode;
		}
		return 0;
	}

	/**
	 * Registered in onCreate. BACK does nothing while a viewer launch is in progress and otherwise
	 * finishes the activity.
	 */
	private void onBackPressedCallback() {
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (isLaunchingViewer()) {
					return;
				}
				finish();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	/**
	 * The content type wraps the price and member labels in full-width parentheses separated by a
	 * full-width slash. The item id is chosen in order: empty response, network interruption, HTTP
	 * status, and otherwise timeout.
	 */
	private void sendEventTrackerStoreInductionHide(StoreInductionAsyncTask.StoreInductionData data) {
		String priceItem = data.getBook().getPurchaseType() == PriceType.FREE ? getString(R.string.h_event_item_id_not_show_free)
				: getString(R.string.h_event_item_id_not_show_purchase);
		String memberItem = AppSettings.getInstance(this).memberStatus == 1 ? getString(R.string.h_event_item_id_not_show_not_registered)
				: getString(R.string.h_event_item_id_not_show_registered);
		String contentType = getString(R.string.h_event_content_type_store_induction_not_show)
				+ "\uff08" + priceItem + "\uff0f" + memberItem + "\uff09";
		int result = data.getResult();
		String itemId;
		if (result == 0 && StringUtils.isBlank(data.getHtml())) {
			itemId = getString(R.string.h_event_item_id_empty_response);
		} else if (result == -1873804543 || result == -1873804542) {
			itemId = getString(R.string.h_event_item_id_network_interruption);
		} else if (DownloadUtil.isHttpStatusError(result)) {
			itemId = getString(R.string.h_event_item_id_http_status_error);
		} else {
			itemId = getString(R.string.h_event_item_id_timeout);
		}
		sendEventTracker(contentType, itemId);
	}

	private boolean shouldShowSystemErrorAlert(int errorCode) {
		return (StringUtils.equalsIgnoreCaseNonBlank("proWeb", "stg") || StringUtils.equalsIgnoreCaseNonBlank("proWeb", "dev3"))
				&& (errorCode & 0xfff) == 2457;
	}

	/**
	 * The dialog is stored in _openFirstPageDialog so that onCompleteFontRestore can check whether
	 * it is already showing.
	 */
	private void showAlertOpenFirstPage(DialogInterface.OnClickListener restartListener,
			DialogInterface.OnClickListener continueListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setTitle(R.string.h_check_open_first_title);
		builder.setMessage(R.string.h_check_open_first_msg);
		builder.setPositiveButton(getString(R.string.h_check_open_first_restart), restartListener);
		builder.setNegativeButton(getString(R.string.h_check_open_first_continue), continueListener);
		builder.setCancelable(true);
		_openFirstPageDialog = builder.create();
		_openFirstPageDialog.show();
	}

	/**
	 * Change opens settings and Cancel calls the download cancel listener. The dialog cannot be
	 * cancelled, so one of the two buttons must be pressed.
	 */
	private void showAlertSaveCapacityOverWithSaveGuide(int errorCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setMessage((String) DownloadUtil.getErrorMessage(this, errorCode,
				getString(R.string.h_msg_download_save_capacity_over_dialog_with_save_guide)).first);
		builder.setPositiveButton(getString(R.string.h_common_change), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!isDestroyed() && !isFinishing()) {
					Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
					intent.putExtra(INTENT_EXTRA_NAME_ACTIVITY, getCurrentActivityNumber());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					settingsActivityResultLauncher.launch(intent);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.h_common_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OnDownloadCancelListener listener = _downloadCancelListener;
				if (listener != null) {
					listener.onDownloadCancel();
				}
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Formats the code in hex with Locale.JAPAN for the system-error message.
	 */
	private void showSystemErrorAlert(int errorCode) {
		showAlertMessage(String.format(Locale.JAPAN, getString(R.string.h_msg_system_error), Integer.toHexString(errorCode)));
	}

	// syncを開始します。
	private void startSync(boolean isTouchEventEnable) {
		// Dispatches the target at index getSyncCount in the target list. A count at or past the
		// list length throws, so the count must be reset whenever the list is replaced. An empty
		// list does nothing.
		int[] syncTargetList = getApp().getSyncTargetList();
		if (syncTargetList.length > 0) {
			AppSettings appSettings = AppSettings.getInstance(this);
			if (appSettings.memberStatus != 2) {
				removeSyncBar(_syncBarView);
				return;
			}
			// Users who are not registered get no sync, and the bar is removed. Every case
			// attaches this activity as listener again before starting.
			int target = syncTargetList[getApp().getSyncCount()];
			switch (target) {
				case 4: {
					SyncRequest request = createDownloadBookListInfo();
					// Targets 4 and 2048 give the request to the service's otherTask under
					// serviceLock. The task still starts when the service is not bound.
					DownloadServiceFacade.prepareTask(4, null);
					DownloadServiceFacade.attachDownloadListener(this);
					if (DownloadServiceFacade.service != null) {
						DownloadServiceFacade.serviceLock.lock();
						try {
							DownloadControl downloadControl = DownloadServiceFacade.service.otherTask;
							if (downloadControl != null) {
								downloadControl.downloadBookList(request);
							}
						} catch (RemoteException e) {
						}
						DownloadServiceFacade.serviceLock.unlock();
					}
					DownloadServiceFacade.startTask();
					_syncBarView.setTouchEventEnable(false);
					_syncBarView.setDisplayMessage(syncTargetList);
				} break;
				case 32: {
					ArrayList<BookItem> bookList = (ArrayList<BookItem>) getIntent()
							.getSerializableExtra(INTENT_EXTRA_NAME_READING_INFO_SYNC_BOOK_LIST);
					ArrayList<String> xidPaths = new ArrayList<>();
					// Only the first book is synced. The list must have been stored in the intent
					// first, as autoSyncReadingInfo and AfterDownloadTask do.
					xidPaths.add(bookList.get(0).getFilePath());
					DownloadServiceFacade.prepareTask(32, null);
					DownloadServiceFacade.attachDownloadListener(this);
					SyncTargetUtil.setTargetPaths(xidPaths);
					DownloadServiceFacade.startTask();
					_syncBarView.setTouchEventEnable(isTouchEventEnable);
					_syncBarView.setDisplayMessage(syncTargetList);
				} break;
				case 64: {
					DownloadServiceFacade.prepareTask(64, null);
					DownloadServiceFacade.attachDownloadListener(this);
					DownloadServiceFacade.startTask();
					_syncBarView.setTouchEventEnable(false);
					_syncBarView.setDisplayMessage(syncTargetList);
				} break;
				case 2048: {
					ReadingInfoRequest request = createDownloadReadingListInfo();
					DownloadServiceFacade.prepareTask(2048, null);
					DownloadServiceFacade.attachDownloadListener(this);
					if (DownloadServiceFacade.service != null) {
						DownloadServiceFacade.serviceLock.lock();
						try {
							DownloadControl downloadControl = DownloadServiceFacade.service.otherTask;
							if (downloadControl != null) {
								downloadControl.downloadReadingInfo(request);
							}
						} catch (RemoteException e) {
						}
						DownloadServiceFacade.serviceLock.unlock();
					}
					DownloadServiceFacade.startTask();
					_syncBarView.setTouchEventEnable(false);
					_syncBarView.setDisplayMessage(syncTargetList);
				} break;
				case 32768: {
					// The download starts later, in onCompleteCreateContentInfo, after the book
					// list is read and CreateContentInfoAsyncTask finishes. A failed fetch cancels
					// the sync as if the user had pressed cancel.
					fetchBooksForSyncInfo(appSettings.userId, appSettings).whenComplete((books, throwable) -> runOnUiThread(() -> {
						if (throwable == null) {
							if (_createContentInfoAsyncTask != null && _createContentInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
								return;
							}
							_createContentInfoAsyncTask = new CreateContentInfoAsyncTask(this);
							_createContentInfoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, books);
							return;
						}
						onSyncCancel();
					}));
				} break;
			}
			// Called for every target right after dispatch; shouldShowSyncBar lets only the first
			// target of a chain show the bar.
			if (shouldShowSyncBar(target)) {
				showSyncBar(_syncBarView);
			}
		}
	}

	/** for BookActionListener, which runs the dialog's choice on its own thread */
	public static void executeViewerFor(BaseActivity activity, BookItem book) {
		activity.executeViewer(book);
	}

	/** for BookActionListener, which runs the dialog's choice on its own thread */
	public static void updateToFirstPageFor(BaseActivity activity, BookItem book) {
		activity.updateToFirstPage(book);
	}

	// 読書位置を先頭ページに戻す
	private void updateToFirstPage(BookItem book) {
		// Saves the format's first-page position as note 0. It also resets the in-memory labeled
		// count to label "0" and count 0, so the checks that parse that label see a fresh start.
		String position = FormatHelper.getFirstPagePosition(book.getFormat());
		book.saveNote(this, 0, position);
		BookmarkRow content = book.book.labeledCount;
		content.label = "0";
		content.count = 0;
	}

	/**
	 * Duplicates are kept and nothing is ever removed, so each onCreate adds 32 once more.
	 */
	public void addAllowDownloadTarget(int... targets) {
		for (int target : targets) {
			_allowDownloadTargetList.add(target);
		}
	}

	/**
	 * Matches by substring against nine message resources, so a message built from one of those
	 * texts still matches.
	 */
	public Boolean checkAlertMessage(String message) {
		return message.contains(getString(R.string.h_msg_fail_network_outer))
				|| message.contains(getString(R.string.h_msg_download_save_capacity_over))
				|| message.contains(getString(R.string.h_msg_download_save_capacity_over_toast_with_save_guide))
				|| message.contains(getString(R.string.h_msg_download_content_invalid_format))
				|| message.contains(getString(R.string.h_msg_download_service_unbind))
				|| message.contains(getString(R.string.h_msg_download_connect))
				|| message.contains(getString(R.string.h_msg_download_file_locked))
				|| message.contains(getString(R.string.h_msg_fail_http_status_check))
				|| message.contains(getString(R.string.h_msg_download_content_error_download));
	}

	/**
	 * Skipped once the activity is destroyed. The field is cleared only after a showing dialog is
	 * dismissed.
	 */
	public void dismissProgressSpinner() {
		if (!isDestroyed()) {
			// The dialog is dismissed even while finishing, so its window does not outlive the activity.
			if (_progressDialogSpinner != null && _progressDialogSpinner.isShowing()) {
				_progressDialogSpinner.dismiss();
				_progressDialogSpinner = null;
			}
		}
	}

	/**
	 * The MENU key opens and closes the toolbar's overflow menu. DPAD up and down are always
	 * swallowed, and left, right and center reach the view only while an editor has focus.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// メニューキーでオーバーフローメニューを開閉する
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				// The key-up half of the press is swallowed, so the overflow menu toggles once per
				// press.
				return true;
			}
			if (_toolbar == null) {
				return true;
			}
			if (_toolbar.isOverflowMenuShowing()) {
				return _toolbar.hideOverflowMenu();
			}
			return _toolbar.showOverflowMenu();
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (isEditorFocus()) {
					return super.dispatchKeyEvent(event);
				}
				return true;
			default:
				return super.dispatchKeyEvent(event);
		}
	}

	public int getContinuationListCount() {
		return _continuationListCount;
	}

	public int getNotificationUnreadCount() {
		return _notificationUnreadCount;
	}

	public Toolbar getToolbar() {
		return _toolbar;
	}

	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	public void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	public boolean isContinuationLegacyDownloading() {
		return _isContinuationLegacyDownloading;
	}

	public boolean isEditorFocus() {
		return _isEditorFocus;
	}

	public boolean isShowingProgressSpinner() {
		if (_progressDialogSpinner != null) {
			return _progressDialogSpinner.isShowing();
		}
		return false;
	}

	/**
	 * Hidden for filter type 2. Otherwise it is shown unless the shelf is a library-arrange shelf
	 * that is not a child summary.
	 */
	public boolean isVisibleAllDownloadMenu(FilterCondition condition) {
		if (condition.getFilterType() == 2) {
			return false;
		}
		return !FilterCondition.isLibraryArrange(condition.getShelfType()) || condition.isChildSummary();
	}

	/**
	 * Records choice 1, so isDisplayAppReviewInduction never shows the prompt again for this user.
	 */
	public void onClickInductionToGooglePlay(View view) {
		AppSettings appSettings = AppSettings.getInstance(this);
		transitionHontoInGooglePlay();
		_app.setReviewDisplaySelectItem(appSettings.userId, 1);
		closeReviewInductionDialog();
		sendEventTracker(getString(R.string.h_event_content_type_review), getString(R.string.h_event_item_id_review));
	}

	/**
	 * Records choice 0, pushes the redisplay date forward and resets the launch count. The prompt
	 * can come back only after that period and enough new launches.
	 */
	public void onClickWriteLater(View view) {
		AppSettings appSettings = AppSettings.getInstance(this);
		_app.setReviewDisplaySelectItem(appSettings.userId, 0);
		addPeriodToRedisplay(appSettings);
		_app.resetLaunchViewerCount(appSettings.userId);
		closeReviewInductionDialog();
		sendEventTracker(getString(R.string.h_event_content_type_review),
				getString(R.string.h_event_item_id_not_review));
	}

	/**
	 * The SD-card codes pick a message based on whether the book is a preview EPUB or is not
	 * downloaded. The browse-limit codes and the missing-previewer code have their own messages,
	 * and any other non-zero code uses the exception message. On success the font guide opens if
	 * ContentIntegrity starts a download; otherwise fonts are restored.
	 */
	@Override
	public void onCompleteContentValidateCheck(AbstractProgressAsyncTask.ResultInfo info) {
		BookItem book = (BookItem) getIntent().getSerializableExtra(INTENT_EXTRA_NAME_READ_BOOK);
		int result = info.getResult();
		if (result == -1877475071 || result == -1877475070) {
			// SDカードが利用できない
			if (book.isPreviewEpub()) {
				showAlertMessage(getString(R.string.h_msg_fail_launch_viewer_non_usable_sd_import_book));
				return;
			}
			if (book.getDownloadStatus() == DownloadStatus.NOT) {
				showAlertNoSdCardToDownload();
				return;
			}
			showAlertNoSdCardContainsBook(result);
			return;
		}
		if (result == -1874525182 || result == -1874525181) {
			browseLimitOverError(book, result);
			return;
		}
		if (result == -1877475069) {
			showAlertMessage((String) DownloadUtil.getErrorMessage(this, result,
					getString(R.string.h_msg_fail_epub_not_exist_epub_previewer)).first);
			return;
		}
		if (result != 0) {
			DataAccessException bookshelfException = info.getBookshelfException();
			showAlertMessage(getInvalidContentMessage(bookshelfException == null ? new DataAccessException(result)
					: bookshelfException, book.getBookId()));
			return;
		}
		boolean isPreview = book.isPreviewEpub();
		if (ContentIntegrity.create(isPreview).startDownload(this, book.getFormat(), book.getHashKey(), book.label)) {
			startActivityFontGuide(isPreview);
			return;
		}
		fontRestore(book, false);
	}

	/**
	 * Both counts are stored even while finishing, but the badge is redrawn only when the activity
	 * is not finishing.
	 */
	@Override
	public void onCompleteContinuationNotificationCount(int continuationListCount, int notificationUnreadCount) {
		_continuationListCount = continuationListCount;
		_notificationUnreadCount = notificationUnreadCount;
		if (!isFinishing()) {
			applyNavigationBadge();
		}
	}

	/**
	 * Returns without starting anything when the activity is finishing or onSyncCancel has already
	 * cleared the sync targets. Otherwise it starts target 32768 for the paths of the prepared
	 * books.
	 */
	@Override
	public void onCompleteCreateContentInfo(ArrayList<BookItem> books) {
		if (isFinishing() || getApp().getSyncTargetSize() <= 0) {
			return;
		}
		ArrayList<String> xidPaths = new ArrayList<>();
		for (BookItem book : books) {
			xidPaths.add(book.getFilePath());
		}
		DownloadServiceFacade.prepareTask(32768, null);
		DownloadServiceFacade.attachDownloadListener(this);
		SyncTargetUtil.setTargetPaths(xidPaths);
		DownloadServiceFacade.startTask();
		_syncBarView.setTouchEventEnable(false);
		int[] syncTargetList = getApp().getSyncTargetList();
		_syncBarView.setDisplayMessage(syncTargetList);
	}

	/**
	 * A zero result with non-empty HTML opens the induction screen. Any other outcome shows the
	 * review prompt if it qualifies and records why induction was not shown.
	 */
	@Override
	public void onCompleteStoreInduction(StoreInductionAsyncTask.StoreInductionData data) {
		if (data.getResult() == 0 && !StringUtils.isBlank(data.getHtml())) {
			if (!isDestroyed() && !isFinishing()) {
				Intent intent = new Intent(this, StoreInductionActivity.class);
				intent.putExtra(INTENT_EXTRA_NAME_ACTIVITY, getCurrentActivityNumber());
				intent.putExtra(INTENT_EXTRA_NAME_ITEM_INDUCTION_MENU, data);
				_storeInductionActivityResultLauncher.launch(intent);
				sendEventTracker(getString(R.string.h_event_content_type_store_induction_show), "");
			}
			return;
		}
		if (isDisplayAppReviewInduction()) {
			appReviewInduction();
		}
		sendEventTrackerStoreInductionHide(data);
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	/**
	 * _app must be set here before any other method runs, because getApp and several methods use
	 * it. Target 32 is allowed so a reading-info sync survives cancelDenyDownload on later
	 * resumes.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		_app = (EBookShelfApplication) getApplication();
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(_fragmentLifecycleCallbacks, true);
		_aQuery = new AQuery(this);
		_syncBarView = (SyncBarView) getLayoutInflater()
				.inflate(R.layout.h_syncbar, (ViewGroup) findViewById(R.id.h_sync_bar_root), false);
		_syncBarView.initialize(this);
		addAllowDownloadTarget(32);
		onBackPressedCallback();
	}

	@Override
	public void onDestroy() {
		getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(_fragmentLifecycleCallbacks);
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onNotificationReceivedError(DataAccessException exception) {}

	/**
	 * The unread count is ignored while the activity is finishing.
	 */
	@Override
	public void onNotificationReceivedSuccess(int unreadCount) {
		if (!isFinishing()) {
			_notificationUnreadCount = unreadCount;
			applyNavigationBadge();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		super.onPostCreate(bundle);
	}

	/**
	 * After a viewer return, the maintenance check is skipped once. Otherwise a Toast shows the
	 * remote-config maintenance message when the app has just come back to the foreground.
	 */
	@Override
	public void onPostResume() {
		super.onPostResume();
		if (_isReturnFromViewer) {
			_isReturnFromViewer = false;
			return;
		}
		if (_app.getAppStatus() == EBookShelfApplication.AppStatus.RETURNED_TO_FOREGROUND) {
			// フォアグラウンド復帰時にメンテナンスメッセージを表示する
			RemoteConfigManager remoteConfigManager = new RemoteConfigManager();
			remoteConfigManager.activateMaintenanceMessage(new RemoteConfigFetch.OnFetchedListener() {
				@Override
				public void onCompleteFetched(String message) {
					if (remoteConfigManager.shouldShowMaintenanceMessage(message)) {
						Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Puts the saved read and next-volume books back into the intent, where the viewer callbacks
	 * look for them, and reinitializes the application.
	 */
	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		getIntent().putExtra(INTENT_EXTRA_NAME_READ_BOOK, bundle.getSerializable(INTENT_EXTRA_NAME_READ_BOOK));
		getIntent().putExtra(INTENT_EXTRA_NAME_CONTINUATION_BOOK, bundle.getSerializable(INTENT_EXTRA_NAME_CONTINUATION_BOOK));
		getApp().initializeApp();
	}

	/**
	 * Order matters here. The download listener is attached and disallowed tasks are stopped
	 * before a scheme can start the viewer. The badge counts are fetched only on drawer screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		preDownloadService();
		schemeLaunchAction();
		startCheckBrowseLimitDate();
		if (isShowNavigationDrawer()) {
			executeContinuationNotificationCountAsyncTask();
		}
	}

	/**
	 * The read and next-volume books are copied from the intent into the bundle after the
	 * superclass has saved its state.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(bundle);
		bundle.putSerializable(INTENT_EXTRA_NAME_READ_BOOK, getIntent().getSerializableExtra(INTENT_EXTRA_NAME_READ_BOOK));
		bundle.putSerializable(INTENT_EXTRA_NAME_CONTINUATION_BOOK,
				getIntent().getSerializableExtra(INTENT_EXTRA_NAME_CONTINUATION_BOOK));
	}

	/**
	 * On API 35 and above the recording callback is registered and fed the current state at once,
	 * so _recordingFlag is correct before any callback fires.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && _screenRecordingCallback != null) {
			int recordingState = getWindowManager()
					.addScreenRecordingCallback(getMainExecutor(), _screenRecordingCallback);
			_screenRecordingCallback.accept(recordingState);
		}
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(_receiver, new IntentFilter(getString(R.string.h_push_receive_broadcast_intent)));
	}

	/**
	 * Stops any animation and removes the sync bar, so it does not linger when the activity starts
	 * again. Then it undoes the registrations made in onStart.
	 */
	@Override
	public void onStop() {
		_syncBarView.clearAnimation();
		removeSyncBar(_syncBarView);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(_receiver);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && _screenRecordingCallback != null) {
			getWindowManager().removeScreenRecordingCallback(_screenRecordingCallback);
		}
		super.onStop();
	}

	// ナビゲーションドロワーを表示する画面か
	private boolean isShowNavigationDrawer() {
		// Only the library parent, arrangement parent and note screens count as drawer screens.
		int currentActivityNumber = getCurrentActivityNumber();
		return currentActivityNumber == ACTIVITY_NUMBER_LIBRARY_PARENT
				|| currentActivityNumber == ACTIVITY_NUMBER_ARRANGEMENT_PARENT
				|| currentActivityNumber == ACTIVITY_NUMBER_MY_NOTE;
	}

	/**
	 * Unlike sendEventTracker, this does not check sendUsageHistorySetting.
	 */
	public void sendCustomDimension(String name, String value) {
		getApp().getFATracker().firebaseAnalytics.a.zzk(null, name, value, false);
	}

	/**
	 * Events are sent only when sendUsageHistorySetting is 2; any other value drops them silently.
	 * sendScreenTracker follows the same rule.
	 */
	public void sendEventTracker(String contentType, String itemId) {
		if (AppSettings.getInstance(this).sendUsageHistorySetting == 2) {
			getApp().getFATracker().logContentSelected(contentType, itemId);
		}
	}

	/**
	 * The item id is chosen by preview EPUB with or without previewer, then free or purchased. An
	 * unchecked book labelled freeEpub has the free EPUB marker appended to its format.
	 */
	public void sendEventTrackerLaunchViewer(BookItem book) {
		String format = book.getFormat();
		String itemId = book.isPreviewEpub()
				? book.hasPreviewer() ? getString(R.string.h_event_item_id_launch_viewer_preview)
				: getString(R.string.h_event_item_id_launch_viewer_free_epub)
				: book.getPurchaseType() == PriceType.FREE ? getString(R.string.h_event_item_id_launch_viewer_free)
				: getString(R.string.h_event_item_id_launch_viewer_purchased);
		sendEventTracker(getString(R.string.h_event_content_type_viewer) + itemId,
				!book.checked && StringUtils.equalsIgnoreCaseNonBlank(book.label, "freeEpub")
				? format + " " + getString(R.string.h_event_item_id_free_epub) : format);
	}

	public void sendScreenTracker(String screenName) {
		if (AppSettings.getInstance(this).sendUsageHistorySetting == 2) {
			getApp().getFATracker().logScreenView(screenName);
		}
	}

	public void setEditorFocus(boolean isEditorFocus) {
		_isEditorFocus = isEditorFocus;
	}

	public void setIsContinuationLegacyDownloading(boolean isContinuationLegacyDownloading) {
		_isContinuationLegacyDownloading = isContinuationLegacyDownloading;
	}

	/**
	 * Despite its name, this sets the listener that the alert OK button and the save-capacity
	 * cancel button call.
	 */
	public void setOnDownloadErrorListener(OnDownloadCancelListener listener) {
		_downloadCancelListener = listener;
	}

	public void setToolbar(Toolbar toolbar) {
		_toolbar = toolbar;
	}

	/**
	 * Stores the type as the toolbar tag that applyNavigationBadge reads later, so call it before
	 * any badge update. The toolbar must be set first.
	 */
	public void setToolbarNavigationType(int navigationType) {
		_toolbar.setTag(R.id.h_toolbar_navigation_type_key, Integer.valueOf(navigationType));
		setNavigationIcon(navigationType);
	}

	/**
	 * Skipped while finishing. OK calls the download cancel listener; the dialog cannot be
	 * cancelled and swallows BACK.
	 */
	public void showAlertMessage(String message) {
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (_downloadCancelListener != null) {
						_downloadCancelListener.onDownloadCancel();
					}
				}
			});
			builder.setCancelable(false);
			builder.setOnKeyListener(getKeyHookListener());
			builder.create().show();
		}
	}

	/**
	 * OK only closes this dialog and does not call the download cancel listener.
	 */
	public void showAlertNoSdCardContainsBook(int errorCode) {
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setMessage((String) DownloadUtil.getErrorMessage(this, errorCode, getString(R.string.h_msg_fail_launch_viewer_non_usable_sd)).first);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setCancelable(false);
			builder.setOnKeyListener(getKeyHookListener());
			builder.create().show();
		}
	}

	public void showAlertNoSdCardToDownload() {
		showAlertMessage(getString(R.string.h_msg_download_content_non_usable_sd));
	}

	public void showAlertSaveCapacityOver() {
		showAlertMessage(getString(R.string.h_msg_download_save_capacity_over_toast_with_save_guide));
	}

	/**
	 * At most one spinner exists. A second call while the field is set does nothing, until
	 * dismissProgressSpinner clears it.
	 */
	public void showProgressSpinner() {
		if (!isFinishing() && _progressDialogSpinner == null) {
			_progressDialogSpinner = new ProgressSpinnerDialog(this);
			_progressDialogSpinner.setCancelable(false);
			_progressDialogSpinner.setOnKeyListener(getKeyHookListener());
			_progressDialogSpinner.show();
		}
	}

	public void tintToolbarIcon(MenuItem item, @ColorRes int colorRes) {
		int color = ContextCompat.getColor(this, colorRes);
		Drawable icon = item.getIcon();
		if (icon != null) {
			Drawable drawable = DrawableCompat.wrap(icon);
			icon.mutate();
			DrawableCompat.setTint(drawable, color);
			item.setIcon(icon);
		}
	}

	/**
	 * The icon shows the other mode: line mode gets the module icon and any other mode gets the
	 * list icon. updateDisplaySwitchingIcon below uses the same rule.
	 */
	public void updateDisplaySwitchingEditIcon(MenuItem item) {
		if (getApp().getDisplayMode() == ViewMode.LINE) {
			item.setIcon(R.drawable.h_view_module_edit_icon_vector);
			return;
		}
		item.setIcon(R.drawable.h_view_list_edit_icon_vector);
	}

	public void updateDisplaySwitchingIcon(MenuItem item) {
		if (getApp().getDisplayMode() == ViewMode.LINE) {
			item.setIcon(R.drawable.h_view_module_icon_vector);
			return;
		}
		item.setIcon(R.drawable.h_view_list_icon_vector);
	}

	public void updateToolbarMenu() {}

	/**
	 * Every save-capacity error goes to the dialog with the settings shortcut. The no-argument
	 * overload above shows only a plain alert.
	 */
	public void showAlertSaveCapacityOver(int errorCode) {
		showAlertSaveCapacityOverWithSaveGuide(errorCode);
	}

	public void showAlertMessage(String title, String message) {
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setCancelable(false);
			builder.setOnKeyListener(getKeyHookListener());
			builder.create().show();
		}
	}
}
