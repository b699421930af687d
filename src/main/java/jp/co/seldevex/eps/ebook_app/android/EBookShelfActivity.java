/*
 * Runs the app's startup sequence and then hands off to the library screen. onCreate posts an
 * initialize message to its own handler. initialize prepares folders in the background, then opens
 * and verifies the book database off the UI thread, and next runs either a data migration or a
 * certification check. Both paths meet in executeLaunchedState, which picks the walkthrough, the
 * update-initialize task or the startup-information fetch based on the launch state. These lead
 * through guideApp and guideRegister to optional registration screens and finally to
 * LibraryParentActivity. Sub-screen results return through onLauncherResult by request code, and
 * the fields here carry counts and flags across that chain into the final intent.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.seldevex.eps.ebook_app.android.async.CertificationAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.MigrationAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.StartupInformationAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.UpdateInitializeAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.model.ReferrerReceiver;
import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;
import jp.co.seldevex.eps.ebook_app.service.DownloadControl;
import jp.co.seldevex.eps.ebook_app.service.DownloadQueueController;
import jp.co.seldevex.eps.ebook_app.service.DownloadService;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

import unnamed.AppSettings;
import unnamed.BookDatabaseHelper;
import unnamed.BookViewerHelper;
import unnamed.BookshelfSync;
import unnamed.BridgeFileUtils;
import unnamed.DataAccessException;
import unnamed.DatabaseUtils;
import unnamed.DeviceUtils;
import unnamed.DownloadUtil;
import unnamed.HttpClientFactory;
import unnamed.NetUtils;
import unnamed.PriceType;
import unnamed.PushMessage;
import unnamed.SafeToast;
import unnamed.StorageType;
import unnamed.StringBuilders;
import unnamed.StringUtils;
import unnamed.UpgradeType;

/**
 * Implements the completion callbacks of the four async tasks it starts; each callback resumes the
 * startup chain at its next step.
 */
public class EBookShelfActivity extends BaseActivity implements
        MigrationAsyncTask.OnMigrationListener,
		UpdateInitializeAsyncTask.OnUpdateInitializeListener,
		StartupInformationAsyncTask.OnStartupInformationListener,
        CertificationAsyncTask.OnCertificationListener {
	/**
	 * 初期化状態ステータス
	 * 新規インストール時
	 */
	private static final int NEW_INSTALL_INITIAL = 1;
	/**
	 * 初期化状態ステータス
	 * アップデート時
	 */
	private static final int UPDATE_INITIAL      = 2;
	/**
	 * 初期化状態ステータス
	 * 何もしない場合
	 */
	private static final int NO_INITIAL          = 3;

	/**
	 * Set when startup must end: a sub-screen was cancelled, a result code was unknown, or the
	 * state was restored. onResume turns it into a toast and finish(); initialize() resets it to
	 * false.
	 */
	private boolean _isFinished;
	/**
	 * 起動状態ステータス
	 * @see #executeLaunchedState()
	 */
	private int _launchedState = NEW_INSTALL_INITIAL;
	/**
	 * 本棚同期フラグ
	 */
	private boolean _isSyncBookList;
	/**
	 * おすすめ画面を表示すべきフラグ
	 */
	private boolean _sholdShowRecommendView;
	/**
	 * 新着商品数更新数
	 */
	private int _updateContentCount;
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread constructing
	 * the activity; posting through it defers each step until the current callback returns.
	 */
	private final ActivityHandler _handler = new ActivityHandler(this);
	
	/**
	 * Maps three message codes to initialize(), memberRegister() and showStartActivity(). It holds
	 * only a weak reference, so a queued message does not keep a destroyed activity alive.
	 */
	public static class ActivityHandler extends Handler {
		private static final int MSG_INITIALIZE = 1000;
		private static final int MSG_MEMBER_REGISTER = 2000;
		private static final int MSG_START_BOOT_ACTIVITY = 3000;
		private final WeakReference<EBookShelfActivity> _refActivity;
		public ActivityHandler(EBookShelfActivity context) {
			_refActivity = new WeakReference<EBookShelfActivity>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final EBookShelfActivity activity = _refActivity.get();
			// The activity has already been collected, so the message is dropped with no effect.
			if (activity == null) {
				return;
			}
			try {
	            switch (msg.what) {
	            case MSG_INITIALIZE:
	            	activity.initialize();
	            	break;
	            case MSG_MEMBER_REGISTER:
	            	activity.memberRegister();
	            	break;
	            case MSG_START_BOOT_ACTIVITY:
	            	activity.showStartActivity();
	            	break;
                }
			} catch (final Throwable t) {}
		}
	}

	/**
	 * Launchers must be registered before the activity starts, which field initialisation
	 * guarantees. Each launcher forwards its result to onLauncherResult with a fixed code: popup
	 * 27, walkthrough 40, scheme 22, library 1.
	 */
	private final ActivityResultLauncher<Intent> _popupActivityResultLauncher =
			registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(),
					result -> onLauncherResult(27, result.getResultCode(), result.getData())
			);
	private final ActivityResultLauncher<Intent> _walkThroughActivityResultLauncher =
			registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(),
					result -> onLauncherResult(40, result.getResultCode(), result.getData())
			);
	private final ActivityResultLauncher<Intent> _schemeActivityResultLauncher =
			registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(),
					result -> onLauncherResult(22, result.getResultCode(), result.getData())
			);
	/**
	 * Code 1 has no case in onLauncherResult and falls to default, so returning from the library
	 * screen sets _isFinished and the app closes on the next onResume.
	 */
	private final ActivityResultLauncher<Intent> _libraryParentActivityResultLauncher =
			registerForActivityResult(
					new ActivityResultContracts.StartActivityForResult(),
					result -> onLauncherResult(1, result.getResultCode(), result.getData())
			);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * BROUGHT_TO_FRONTフラグが立っている場合は何もせずに終了
		 */
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.h_activity_ebookshelf);
		setCurrentActivityNumber(1);
		// Posted rather than called directly, so initialize runs after onCreate returns; this lets
		// onRestoreInstanceState cancel it if the activity is being restored.
		_handler.sendEmptyMessage(ActivityHandler.MSG_INITIALIZE);
		sendSaveDestinationSetting();
		connectPlayReferrer();
		// Installs an enabled back callback with an empty body, so back presses are swallowed for
		// this activity.
		onBackPressedCallback();
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// A null intent or a missing extra counts as false; only an explicit true closes the app.
		final boolean isFinish = (intent != null) ? intent.getBooleanExtra("EXTRA_FINISH_APPLICATION", false) : false;
		if (isFinish) {
			applicationFinish();
		}
	}

	/**
	 * 状態を回復し、アプリの終了フラグを立てる。
	 * @param inState 状態
	 * @see #onResume()
	 */
	@Override
	public void onRestoreInstanceState(final Bundle inState) {
		super.onRestoreInstanceState(inState);
		// A restore means the activity was recreated. Instead of rerunning startup, the pending
		// initialize message is removed and onResume then finishes the app.
		_isFinished = true;
		_handler.removeMessages(ActivityHandler.MSG_INITIALIZE);
	}

	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 終了フラグが立っている場合はアプリを終了
		 */
		if (_isFinished) {
			applicationFinish();
		}
	}

	@Override
	public void onDestroy() {
		// When the download service exists, both of its tasks are stopped and the service is
		// marked inactive and finished while holding the shared service lock. A RemoteException
		// from this is ignored.
		if (DownloadServiceFacade.service != null) {
			DownloadServiceFacade.serviceLock.lock();
			try {
				final DownloadService service = DownloadServiceFacade.service;
				final DownloadControl downloadControl = service.otherTask;
				if (downloadControl != null) {
					downloadControl.stop();
				}
				final DownloadQueueController queueController = service.mainTask;
				if (queueController != null) {
					queueController.stop();
				}
				service.serviceActive = false;
				service.finishService();
			} catch (final RemoteException e) {
			}
			DownloadServiceFacade.serviceLock.unlock();
		}
		// Releases the database helper, the browse-limit check and app-level resources, calling
		// super.onDestroy() last.
		BookDatabaseHelper.getInstance(this).close();
		stopCheckBrowseLimitDate();
		getApp().finalizeApp();
        super.onDestroy();
	}

	@Override
	public void onProgressDownload(final int type, final BaseDownloadTask.DownloadProgress progress) {
		// nothing to do
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLauncherResult(final int requestCode, final int resultCode, final Intent data) {
		super.onLauncherResult(requestCode, resultCode, data);
		// Maps codes 11 and 14 to the register handlers, 40 to the walkthrough, 22 to the scheme
		// screen and 27 to the startup popup. Any other code, including 1 from the library screen,
		// ends the app.
		switch (requestCode) {
		case 11:
			finishRegister(resultCode, data);
			break;
		case 14:
			finishMemberRegister(resultCode, data);
			break;
		case 40:
			finishWalkThrough(resultCode);
			break;
		case 22:
			/**
			 * 参照書籍ID（インテントからのパラメーター）を削除
			 */
			getApp().setReferrerBookId(this, "");
			showStartActivity();
			break;
		case 27:
			finishStartupInformationPopup(resultCode);
			break;
		default:
			_isFinished = true;
		}
	}

	private void applicationFinish() {
		// Shows a short toast before closing; every finishing path in this class goes through
		// here.
		SafeToast.show(this, Toast.LENGTH_SHORT, getString(R.string.h_finish_app));
		finish();
	}

	/**
	 * アカウント登録後の処理<br>
	 * 結果コードが1ならおすすめ画面を表示するフラグを立てて最初の画面を表示する。<br>
	 * それ以外の場合も最初の画面を表示する。<br>
	 *
	 * @param resultCode 結果コード
	 * @param data 実行結果＋追加情報
	 */
	private void finishMemberRegister(final int resultCode, final Intent data) {
		/**
		 * 成功ならおすすめ画面を表示
		 */
		if (resultCode == 1) {
			// A null data intent gives a count of 0. Either branch ends by posting the
			// library-screen message, so the screen opens after this callback returns.
			_updateContentCount = (data != null) ? data.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0) : 0;
			_sholdShowRecommendView = true;
			_handler.sendEmptyMessage(ActivityHandler.MSG_START_BOOT_ACTIVITY);
		} else {
			/**
			 * 失敗なら最初の画面へ
			 */
			_handler.sendEmptyMessage(ActivityHandler.MSG_START_BOOT_ACTIVITY);
		}
	}

	/**
	 * 登録画面からの戻り処理<br>
	 * 結果コードに応じて最初の画面の表示、アカウント登録画面の表示、アプリの終了を行う。<br>
	 *
	 * @param resultCode 結果コード
	 * @param data 実行結果＋追加情報
	 */
	private void finishRegister(final int resultCode, final Intent data) {
		/**
		 * 成功なら最初の画面を表示
		 */
		if (resultCode == 1) {
			// Result 1 records the update count only, result 2 flags the recommend view, and
			// result 3 opens account registration. Anything else, such as RESULT_CANCELED (0),
			// ends the app.
			_updateContentCount = (data != null) ? data.getIntExtra("EXTRA_UPDATE_CONTENT_NUM", 0) : 0;
			_handler.sendEmptyMessage(ActivityHandler.MSG_START_BOOT_ACTIVITY);
		} else if (resultCode == 2) {
			_sholdShowRecommendView = true;
			_handler.sendEmptyMessage(ActivityHandler.MSG_START_BOOT_ACTIVITY);
		} else if (resultCode == 3) {
			_handler.sendEmptyMessage(ActivityHandler.MSG_MEMBER_REGISTER);
		} else {
			_isFinished = true;
		}
	}

	/**
	 * ウォークスルー終了後の処理。完了なら登録案内へ進み、それ以外はアプリを終了する。
	 *
	 * @param resultCode 結果コード(OK:完了)
	 */
	private void finishWalkThrough(final int resultCode) {
		// Compares against RESULT_OK (-1), so backing out of the walkthrough with RESULT_CANCELED
		// ends the app.
		if (resultCode == RESULT_OK) {
			guideRegister();
		} else {
			_isFinished = true;
		}
	}

	private void finishStartupInformationPopup(final int resultCode){
		// Popup result 1 continues to the version check in guideApp; any other result ends the
		// app.
		if(resultCode == 1){
			guideApp();
		}else{
			_isFinished = true;
		}
	}

	private void initialize() {
		final Context context = getApplicationContext();
		getApp().initializeApp();
		// A one-thread executor creates the .nomedia files and epub folders off the UI thread and
		// shuts itself down in finally, so no pool thread outlives the task.
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> {
			try {
				createNoMediaFiles(context);
				makeEpubImportFolders(context);
			} finally {
				executor.shutdown();
			}
		});
		_isFinished = false;
		// Must be read before createSetting, which may save settings when the file is missing;
		// getLaunchedState uses that file's absence to detect a new install.
		_launchedState = getLaunchedState();
		createSetting();
		// createTable runs on the common fork-join pool. whenComplete then hops back to the UI
		// thread through runOnUiThread before touching dialogs or starting tasks.
		final CompletableFuture<Integer> future = createTableAsync();
		future.whenComplete((result, throwable) -> runOnUiThread(() -> {
			if (throwable != null) {
				// An exception thrown while creating tables is reported with error code 1, and the
				// user can only close the app.
				showFinishMessage((String) DownloadUtil.createErrorInfo(this, getString(R.string.h_msg_err_unexpected),
					1, null).message);
				return;
			}
			// A non-zero code from createTable goes into the error message as it is; only 0 lets
			// startup continue.
			if (result != 0) {
				showFinishMessage((String) DownloadUtil.createErrorInfo(this, getString(R.string.h_msg_err_unexpected),
					result, null).message);
				return;
			}
			if (getApp().isSendNotificationInfoRequired()) {
				BookshelfSync.updateTopics(this);
			}
			registerLatestNotificationList();
			// NOT goes straight to certification. RE_INSTALL stops with an update notice. Every
			// other type runs MigrationAsyncTask, whose onCompleteMigration then calls
			// certificate().
			final UpgradeType customize = getCustomize();
			if (customize == UpgradeType.NOT) {
				certificate();
			} else if (customize == UpgradeType.RE_INSTALL) {
				showFinishMessage(getString(R.string.h_msg_notice_update_app));
			} else {
				new MigrationAsyncTask(context, this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, customize);
				if (customize == UpgradeType.UPGRADE1) {
					_isSyncBookList = true;
				}
			}
			// Runs whichever branch was taken above, so the app-type dimension is sent even when
			// startup stops with a message.
			if (EBookShelfApplication.isAppForWeb()) {
				sendCustomDimension(getString(R.string.h_custom_app_type_name),
						getString(R.string.h_custom_app_type_value));
			} else {
				sendCustomDimension(getString(R.string.h_custom_app_type_name), null);
			}
		}));
	}

	private CompletableFuture<Integer> createTableAsync() {
		return CompletableFuture.supplyAsync(() -> createTable());
	}

	/**
	 * Appends the separator and ".nomedia" to the path. By Android convention, that file keeps the
	 * media scanner from indexing the folder's images.
	 */
	private static void createNoMedia(final String path) {
		final String target = StringBuilders.fromString(path).append(File.separator).append(
				".nomedia").toString();
		BridgeFileUtils.ensureFileExists(target);
	}

	/**
	 * Covers the data directory and the parent folders of the cache and external storage paths; an
	 * empty cache or external path is skipped.
	 */
	private void createNoMediaFiles(final Context context) {
		createNoMedia(BridgeFileUtils.getDataDirectory(context));
		final String cacheFolder = BridgeFileUtils.getCacheDirectory(context);
		if (!StringUtils.isEmpty(cacheFolder)) {
			createNoMedia(BridgeFileUtils.getParentPath(cacheFolder));
		}
		final String sdPath = BridgeFileUtils.getExternalStoragePath(context);
		if (!StringUtils.isEmpty(sdPath)) {
			createNoMedia(BridgeFileUtils.getParentPath(sdPath));
		}
	}

	private void createSetting() {
		final AppSettings settings = AppSettings.getInstance(this);
		final String settingPath = AppSettings.getSettingsPath(this);
		if(!BridgeFileUtils.pathExists(settingPath)){
			// On first run there is no settings file, so storage defaults to SD_CARD when external
			// storage is removable and to USER_MEMORY otherwise, and is saved at once.
			settings.storageType = (Environment.isExternalStorageRemovable() == true) ? StorageType.SD_CARD : StorageType.USER_MEMORY;
			settings.save();
		} else {
			// An existing settings file with memberStatus 2 but no account id is inconsistent, so
			// the registration data is cleared.
			if (settings.memberStatus == 2 &&
					StringUtils.isEmpty(settings.accountId)) {
				settings.clearRegistration();
			}
		}

		// With fullTextSearchState 2, the database is prepared before any screen uses it.
		if (settings.fullTextSearchState == 2) {
			DatabaseUtils.prepareDatabase(this);
		}
	}

	private int createTable() {
		final BookDatabaseHelper helper = BookDatabaseHelper.getInstance(getApplicationContext());
		SQLiteDatabase db;
		// Reset before opening, so any other value read after getWritableDatabase() was set by the
		// helper during that open or upgrade.
		helper.upgradeStatus = UpgradeType.NOT;
		try {
			db = helper.getWritableDatabase();
			final UpgradeType upgradeType = helper.upgradeStatus;
			if (upgradeType != UpgradeType.NOT) {
				getApp().setCustomize(upgradeType);
			}
			// Table verification is skipped for RE_INSTALL, because initialize stops with a notice
			// in that case anyway.
			if (getApp().getCustomize() != UpgradeType.RE_INSTALL && !BookDatabaseHelper.verifyTables(db)) {
				// Returns one fixed negative code when verification fails and a second one when
				// opening throws; initialize shows either one in the error dialog.
				return -1879047935;
			}
		} catch (final SQLiteException e) {
			return -1879047934;
		}
		return 0;
	}

	@Override
	public void onCompleteCertification(final CertificationAsyncTask.CertificationResult result)
	{
		// Always records the running version name and code as certified (null becomes ""), so
		// shouldNotifyAppVersion stays false until the version code changes.
		final AppSettings settings = AppSettings.getInstance(this);
		final String appVersion = DeviceUtils.getAppVersionName(this);
		settings.certifiedAppVersion = appVersion != null ? appVersion : "" ;
		final String versionCode = DeviceUtils.getAppVersionCode(this);
		settings.certifiedVersionCode = versionCode != null ? versionCode : "" ;
		final String updateDeviceId = result.getUpdateDeviceId();
		// This only applies when the task was asked to update the device id. If that update failed
		// (result not 0), the current ids are saved aside, registration is cleared,
		// forcedReleaseState is set to 2 and a non-cancelable dialog is shown.
		if (!StringUtils.isEmpty(updateDeviceId) && settings.memberStatus == 2) {
			final String storedDeviceId = settings.getStoredDeviceId();
			settings.savedDeviceId = storedDeviceId != null ? storedDeviceId : "";
			if (result.getResult() != 0) {
				final String currentDeviceId = settings.getStoredDeviceId();
				settings.savedDeviceId = currentDeviceId != null ? currentDeviceId : "";
				settings.savedAccountId = settings.accountId != null ? settings.accountId : "";
				settings.savedAccountKey = settings.accountKey != null ? settings.accountKey : "";
				settings.clearRegistration();
				settings.forcedReleaseState = 2;
				settings.save();
				final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
				builder.setMessage(R.string.h_msg_forced_release_by_update_device_id);
				builder.setPositiveButton(getString(R.string.h_common_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						executeLaunchedState();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
				// Returning here skips the save and continuation below; the dialog's OK button
				// calls executeLaunchedState instead.
				return;
			} else {
				// On success, the new device id is stored as updateDeviceId and persisted by the
				// save below.
				settings.updateDeviceId = updateDeviceId != null ? updateDeviceId : "";
			}
		}
		settings.save();
		executeLaunchedState();
	}

	@Override
	public void onCompleteMigration(final int result, final UpgradeType type) {
		// On success, the stored upgrade type returns to NOT so migration is not repeated, filters
		// and sort orders are reset, and the SD-path migration is marked done.
		if(result == 0) {
			getApp().setCustomize(UpgradeType.NOT);
			getApp().setLibraryFilterCondition(new FilterCondition());
			getApp().setLibraryEditFilterCondition(new FilterCondition());
			getApp().setMylistEditFilterCondition(new FilterCondition());
			getApp().setMyNoteSort(1);
			getApp().setMyNoteDetailSort(0);
			if(type == UpgradeType.UPDATE_SAVEPATH_FOR_CHANGED_SD_PATH){
				getApp().setPerformedUpdateForChangedSDPath(true);
			}
			certificate();
		}
		else if(result == -1877540350){
			SafeToast.show(this, Toast.LENGTH_SHORT, getString(R.string.h_msg_fail_update_data));
			certificate();
		}
		else if(result == -1877540349){
			SafeToast.show(this, Toast.LENGTH_SHORT, getString(R.string.h_msg_fail_move_content));
			certificate();
		} else {
			showFinishMessage((String) DownloadUtil.createErrorInfo(this, getString(R.string.h_msg_err_unexpected),
				result, null).message);
		}
	}

	@Override
	public void onCompleteUpdateInitialize(final UpdateInitializeAsyncTask.UpdateInitializeResult result) {
		// The count from the update task is kept for the library intent, and startup continues as
		// for a repeat launch.
		_updateContentCount = result.getUpdateContentCount();
		guideStartupInformation();
	}

	@Override
	public void onCompleteStartupInformation(final StartupInformationAsyncTask.StartupInformationResult result)
	{
		// Both meta tags are read from the fetched HTML with regexGroup. If the news-flag result
		// is empty or the page date equals the stored one, the popup is skipped.
		final String newsFlag = StringUtils.regexGroup(result.getHtml(),
				"<\\s*meta\\s+name\\s*=\\s*[\"']?\\s*hontonews\\s*[\"']?\\s+content\\s*=\\s*[\"']?\\s*yes\\s*[\"']?.*?>");
		final String lastUpdateDate = getApp().getStartupInformationUpdateDate();
		final String onlineUpdateDate = StringUtils.regexGroup(result.getHtml(),
				"<\\s*meta\\s+name\\s*=\\s*[\"']?\\s*date\\s*[\"']?\\s+[^>]*?content\\s*=\\s*[\"']?\\s*([^\"'>]+)\\s*[\"']?.*?>");
		if(StringUtils.isEmpty(newsFlag) || StringUtils.isEqual(lastUpdateDate,onlineUpdateDate) ){
			guideApp();
		}else {
			/**
			 * 取得日時保存
			 */
			getApp().setStartupInformationUpdateDate(onlineUpdateDate);
			/**
			 * ポップアップを明示的に指定して表示
			 */
			if (!isDestroyed() && !isFinishing()) {
				final Intent intent = new Intent(getApplicationContext(), PopupActivity.class);
				intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
				intent.putExtra("EXTRA_TYPE", 2);
				intent.putExtra("EXTRA_STARTUP_INFORMATION_HTML", result.getHtml());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				_popupActivityResultLauncher.launch(intent);
			}
		}
	}

	private UpgradeType getCustomize() {
		final UpgradeType customize;
		// With nothing stored, an existing "BookShelf" database file means RE_INSTALL. Otherwise a
		// pending SD-path countermeasure is chosen, or NOT. UPGRADE1, UPGRADE2 and RE_INSTALL map
		// to themselves, and any other stored value gives NOT.
		if (getApp().getCustomize() == UpgradeType.NOT) {
			if (getDatabasePath("BookShelf").exists()) {
				customize = UpgradeType.RE_INSTALL;
			} else {
				if (isNeedCountermeasureForChangedSDPath()) {
					customize = UpgradeType.UPDATE_SAVEPATH_FOR_CHANGED_SD_PATH;
				} else {
					customize = UpgradeType.NOT;
				}
			}
		} else if (getApp().getCustomize() == UpgradeType.UPGRADE1) {
			customize = UpgradeType.UPGRADE1;
		} else if (getApp().getCustomize() == UpgradeType.UPGRADE2) {
			customize = UpgradeType.UPGRADE2;
		} else if (getApp().getCustomize() == UpgradeType.RE_INSTALL) {
			customize = UpgradeType.RE_INSTALL;
		} else {
			customize = UpgradeType.NOT;
		}
		return customize;
	}

	private boolean isNeedCountermeasureForChangedSDPath() {
		// True only when a removable storage directory is found and the SD-path update has not yet
		// been recorded as done.
		if (BookViewerHelper.findRemovableStorageDir(this) != null && !getApp().isPerformedUpdateForChangedSDPath()) {
			return true;
		}
		return false;
	}

	/**
	 * 起動状態取得<br>
	 * 起動しているバージョン番号と前回起動時のバージョン番号を確認し、
	 * インストール直後、アップデート後、2回目以降の起動（バージョンが変わっていない場合）を判定する。
	 *
	 * @return NEW_INSTALL_INITIAL:インストール直後、UPDATE_INITIAL:アップデート後、NO_INITIAL:2回目以降の起動
	 */
	private int getLaunchedState() {
		final AppSettings settings = AppSettings.getInstance(this);
		final String versionName = DeviceUtils.getAppVersionName(this);
		final String lastVersion = settings.lastLaunchVersion;
		/**
		 * バージョン番号が前回起動時と同じ場合は2度目以降の起動として処理を分ける
		 */
		if(!BridgeFileUtils.pathExists(AppSettings.getSettingsPath(this))){
			/** インストール直後の起動 */
			return NEW_INSTALL_INITIAL;
		} else if(!StringUtils.isEqual(versionName,lastVersion)){
			/** アップデート後の起動 */
			return UPDATE_INITIAL;
		} else {
			return NO_INITIAL;
		}
	}

	/**
	 * 起動状態に応じた処理を実行する
	 */
	private void executeLaunchedState() {
		final AppSettings settings = AppSettings.getInstance(this);
		final String appVersion = DeviceUtils.getAppVersionName(this);
		/**
		 * 状態分岐
		 */
		if(_launchedState == NEW_INSTALL_INITIAL) {
			// The version is saved before continuing, so the next launch of the same version is
			// NO_INITIAL.
			settings.lastLaunchVersion = (appVersion != null) ? appVersion : "";
			settings.save();
			guideTutorial();
		} else if( _launchedState == UPDATE_INITIAL){
			settings.lastLaunchVersion = (appVersion != null) ? appVersion : "";
			settings.save();
			// The task reports back through onCompleteUpdateInitialize, which then continues to
			// guideStartupInformation.
			new UpdateInitializeAsyncTask(this, this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
		} else {
			guideStartupInformation();
		}
	}

	private void certificate() {
		final AppSettings settings = AppSettings.getInstance(this);
		// Certification is only needed for memberStatus 2; every other status goes straight to
		// executeLaunchedState.
		if (settings.memberStatus != 2) {
			executeLaunchedState();
		}
		else {
			final String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
			// updateDeviceId is null when the current device id matches the stored one, and the
			// device id otherwise. The task runs only if the version must be reported,
			// notification info is due, or the device changed.
			final String updateDeviceId = (StringUtils.isEqual(deviceId, settings.getStoredDeviceId())) ? null : deviceId;
			if (shouldNotifyAppVersion() || getApp().isSendNotificationInfoRequired() || !StringUtils.isEmpty(updateDeviceId)) {
				final CertificationAsyncTask task = new CertificationAsyncTask(this, this);
				task.setProgressVisible(false);
				task.execute(updateDeviceId);
			} else {
				executeLaunchedState();
			}
		}
	}

	private boolean shouldNotifyAppVersion() {
		final AppSettings settings = AppSettings.getInstance(this);
		if (settings.memberStatus != 1 &&
				!StringUtils.isEqual(DeviceUtils.getAppVersionCode(this), settings.certifiedVersionCode)) {
			return true;
		}
		return false;
	}

	private void connectPlayReferrer() {
		// Runs once per install: the flag is set right after starting the connection, whatever its
		// outcome.
		if (getApp().isConfirmedInstallReferrer()) {
			return;
		}
		final ReferrerReceiver receiver = new ReferrerReceiver();
        receiver.referrerConnection(this);
		getApp().setConfirmedInstallReferrer(true);
	}

	/**
	 * ウォークスルー画面を表示する。表示済みの場合は登録案内へ進む。
	 *
	 * @see #guideRegister()
	 */
	private void guideTutorial() {
		final AppSettings settings = AppSettings.getInstance(this);
		// A non-empty agreementDate means the walkthrough was already completed, so it goes on to
		// guideRegister.
		if(!StringUtils.isEmpty(settings.agreementDate) ){
			guideRegister();
		} else {
			if (!isDestroyed() && !isFinishing()) {
				final Intent intent = new Intent(getApplicationContext(), WalkThroughActivity.class);
				intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
				_walkThroughActivityResultLauncher.launch(intent);
			}
		}
	}

	/**
	 * 参照書籍や会員状態に応じて、スキーム画面・登録画面・最初の画面のいずれかを表示
	 *
	 * @see #showStartActivity()
	 */
	private void guideRegister() {
		final AppSettings settings = AppSettings.getInstance(this);
		final Map<String, String> info = getApp().getSchemeInfo();
		// The scheme extra "SCHEME_FREE_SHEET" equal to "1" makes the price FREE, and
		// "SCHEME_TYPE" equal to "2" marks the install list.
		final String schemeType = info.get("SCHEME_TYPE");
		final boolean isFreeSheet = StringUtils.isEqual(info.get("SCHEME_FREE_SHEET"), String.valueOf(1));
		final PriceType priceType = (isFreeSheet) ? PriceType.FREE : PriceType.PURCHASE;
		final String bookId = getApp().getReferrerBookId();
		final boolean isSchemeTypeInstallList = StringUtils.isEqual(schemeType, String.valueOf(2));
		final boolean isExistBookId = !StringUtils.isEmpty(bookId);
		// Checked in order: a free install-list scheme opens the library directly; a referrer book
		// id opens the scheme screen; memberStatus other than 1 opens the library; otherwise the
		// registration screen opens.
		if (isSchemeTypeInstallList && priceType == PriceType.FREE){
			// 無料作品の場合は登録案内を行わない
			showStartActivity();
		} else if (isExistBookId) {
			if(!isDestroyed() && !isFinishing()) {
				final Intent intent = new Intent(getApplicationContext(), SchemeActivity.class);
				intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				_schemeActivityResultLauncher.launch(intent);
			}
		} else if ( settings.memberStatus != 1 ){
			showStartActivity();
		} else {
			if(!isDestroyed() && !isFinishing()) {
				final Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
				intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				registerActivityResultLauncher.launch(intent);
			}
		}
	}

	/**
	 * お知らせ情報を取得する。取得しない場合はチュートリアルへ進む。
	 */
	private void guideStartupInformation() {
		final AppSettings settings = AppSettings.getInstance(this);
		// With no startup-info URL the fetch is skipped. Otherwise the task reports back through
		// onCompleteStartupInformation.
		if(!StringUtils.isEmpty(settings.startupInfoUrl) ){
			new StartupInformationAsyncTask(this, this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
		} else {
			guideTutorial();
		}
	}

	/**
	 * お知らせ一覧を取得して登録する
	 */
	private void registerLatestNotificationList() {
		// テーブル登録
		new NotificationListTask(this).execute();
	}


	private void showStartActivity() {
		// The continuation-setting event is sent on every attempt, even when the activity is
		// finishing and no intent is started.
		sendStartUpEventTracker();

		if (!isDestroyed() && !isFinishing()) {
			final Intent intent = new Intent(getApplicationContext(), LibraryParentActivity.class);
			intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
			// All four state fields collected during startup are passed here. The result comes
			// back as code 1, which ends the app.
			intent.putExtra("EXTRA_SYNC_BOOK_LIST", _isSyncBookList);
			intent.putExtra("EXTRA_UPDATE_CONTENT_NUM", _updateContentCount);
			intent.putExtra("EXTRA_SHOW_RECOMMEND_VIEW", _sholdShowRecommendView);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			_libraryParentActivityResultLauncher.launch(intent);
		}
	}

	/**
	 * アプリ更新案内を表示
	 * @see #guideRegister()
	 */
	private void showUpdateDialog() {
		// Move opens the store page and closes the app. Later continues to guideRegister. The
		// neutral button also continues, but first stores a flag so guideApp skips this dialog
		// from then on.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setMessage(R.string.h_msg_guide_update_app);
		builder.setPositiveButton(getString(R.string.h_common_move),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				sendEventTracker(getString(R.string.h_event_content_type_latest_app_induction_usage),
					getString(R.string.h_event_item_id_move));
				showGooglePlay();
			}
		});
		builder.setNegativeButton(getString(R.string.h_common_later),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				sendEventTracker(getString(R.string.h_event_content_type_latest_app_induction_usage),
					getString(R.string.h_event_item_id_update_later));
				guideRegister();
			}
		});
		builder.setNeutralButton(getString(R.string.h_never_show_version_up_dialog),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				getApp().setNeverShowVersionUpDialog(true);
				sendEventTracker(getString(R.string.h_event_content_type_latest_app_induction_usage),
					getString(R.string.h_event_item_id_never_show_version_up_dialog));
				guideRegister();
			}
		});
		builder.setCancelable(false);
		// Not cancelable, so the user must pick a button; the base key listener handles key
		// presses while the dialog is shown.
		builder.setOnKeyListener(getKeyHookListener());
		builder.create().show();
	}

	/**
	 * アプリ更新案内を表示（Web版専用）
	 * @see #guideRegister()
	 */
	private void showUpdateDialogForWeb() {
		// Same three choices as showUpdateDialog, but Move opens the download page and the events
		// use the web-version content type.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setMessage(R.string.h_msg_guide_update_app_for_web);
		builder.setPositiveButton(getString(R.string.h_common_move),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				sendEventTracker(getString(R.string.h_event_content_type_latest_app_induction_usage_for_web),
						getString(R.string.h_event_item_id_move));
				showAppDownloadPage();
			}
		});
		builder.setNegativeButton(getString(R.string.h_common_later),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						sendEventTracker(getString(R.string.h_event_content_type_latest_app_induction_usage_for_web),
								getString(R.string.h_event_item_id_update_later));
						guideRegister();
					}
				});
		builder.setNeutralButton(getString(R.string.h_never_show_version_up_dialog),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						getApp().setNeverShowVersionUpDialog(true);
						sendEventTracker(getString(R.string.h_event_content_type_latest_app_induction_usage_for_web),
								getString(R.string.h_event_item_id_never_show_version_up_dialog));
						guideRegister();
					}
				});
		builder.setCancelable(false);
		builder.setOnKeyListener(getKeyHookListener());
		builder.create().show();
	}

	/**
	 * 最新のアプリケーションかを調べる。<br>
	 * 保持している最新バージョンと起動中のバージョンを比較する。
	 *
	 * @return 最新アプリの場合はtrue、違う場合はfalse
	 * @see #guideApp()
	 */
	private boolean isLatestApp() {
		final AppSettings settings = AppSettings.getInstance(this);
		final String appVersion = DeviceUtils.getAppVersionName(this);
		final String latestVersion = settings.latestAppVersion;
		boolean isRet = false;
		// An empty latest version counts as latest. An empty app version with a non-empty latest
		// version matches neither branch and returns false.
		if(StringUtils.isEmpty(latestVersion) || (StringUtils.isEmpty(appVersion) && StringUtils.isEmpty(latestVersion))) {
			isRet = true;
		}else if (!StringUtils.isEmpty(appVersion)){
			if(StringUtils.isEmpty(latestVersion)) {
				isRet = true;
			}else {
				// Dot-separated pieces are compared numerically up to the shorter length. For
				// example, 3.10.2 against 3.9: at index 1, 10 > 9 gives true.
				final String[] appVersionArray = appVersion.split("\\.");
				final String[] latestVersionArray = latestVersion.split("\\.");
				// 配列数
				int appVersionCount = appVersionArray.length;
				final int latestVersionCount = latestVersionArray.length;
				// 比較回数(2つの配列で短い方に合わせる)
				final int loopCount = (appVersionCount < latestVersionCount) ? appVersionCount : latestVersionCount;
				for (int i = 0; i < loopCount; i++) {
					final int appVersionPiece = StringUtils.toInt(appVersionArray[i]);
					final int latestVersionPiece = StringUtils.toInt(latestVersionArray[i]);

					// 数値に変換できない場合は最新と判断する
					if ( (appVersionPiece < 0 && latestVersionPiece < 0) || appVersionPiece < 0) {
						return true;
					}
					if (latestVersionPiece < 0) {
						return false;
					}

					// 数値比較
					if (appVersionPiece > latestVersionPiece) {
						return true;
					}
					if (appVersionPiece < latestVersionPiece) {
						return false;
					}
				}
				/**
				 * 比較した番号がすべて等しい場合は、要素数が同じか多ければ最新とする。
				 */
				if(appVersionCount > latestVersionCount) {
					isRet = true;
				}else {
					isRet = (appVersionCount >= latestVersionCount) ? true : false;
				}
			}
		}
		return isRet;
	}

	/**
	 * アプリケーションを最新版へ更新させるため、Google Playを表示してアプリケーションを終了する。<br>
	 *
	 * @see #showUpdateDialog()
	 */
	private void showGooglePlay() {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.h_google_play_honto)));
		// The store URL comes from a string resource and opens in a new task. A failure to start
		// it is ignored, and the app closes either way.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (final Throwable e) {
		}
		applicationFinish();
	}

	/**
	 * アプリケーションを最新版へ更新させるため、アプリのダウンロードページを表示してアプリケーションを終了する。<br>
	 *
	 * @see #showUpdateDialogForWeb()
	 */
	private void showAppDownloadPage() {
		// Unlike showGooglePlay, this uses REORDER_TO_FRONT; the app still closes whether or not
		// the page opened.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.h_app_download_page)));
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		try {
			startActivity(intent);
		} catch (final Throwable e) {
		}
		applicationFinish();
	}


	/**
	 * 最新のアプリでなければ更新案内を表示し、それ以外は登録案内へ進む。
	 *
	 * @see #finishStartupInformationPopup(int)
	 * @see #guideRegister()
	 */
	private void guideApp() {
		// Not latest leads to the update dialog, unless the user chose never to see it; either
		// way, guideRegister eventually follows unless the user goes to update.
		if (isLatestApp()) {
			guideRegister();
		} else {
			if(getApp().isNeverShowVersionUpDialog()) {
				guideRegister();
			}else {
				if(EBookShelfApplication.isAppForWeb()) {
					showUpdateDialogForWeb();
				} else {
					showUpdateDialog();
				}
			}
		}
	}

	private void makeEpubImportFolders(final Context context) {
		// Creates the epub import folder at the configured path and at "<external storage>/epub";
		// an empty path is skipped.
		final String currentPath = NetUtils.epubPath(context);
		if (!StringUtils.isEmpty(currentPath)) {
			BridgeFileUtils.ensureDirectory(currentPath);
		}

		final String sdCardPath = BridgeFileUtils.getExternalStoragePath(context);
		final String sdCardEpubPath = (StringUtils.isEmpty(sdCardPath)) ? "" : sdCardPath + "/epub";
		if (!StringUtils.isEmpty(sdCardEpubPath)) {
			BridgeFileUtils.ensureDirectory(sdCardEpubPath);
		}
	}

	/**
	 * アカウント登録画面へ移動。
	 */
	private void memberRegister() {
		// The launch is guarded so nothing starts once the activity is destroyed or finishing; the
		// result arrives through onLauncherResult.
		if(!isDestroyed() && !isFinishing()) {
			final Intent intent = new Intent(getApplicationContext(), MemberRegisterActivity.class);
			intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			memberRegisterActivityResultLauncher.launch(intent);
		}
	}

	private void onBackPressedCallback() {
		// Created enabled with an empty handler, so back presses here neither close nor navigate.
		final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {}
		};
		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
	}

	/**
	 * 保存先設定を送信
	 */
	private void sendSaveDestinationSetting(){
		// まだ送信していない場合は送信
		if (!getApp().isSentSaveDestinationSetting()) {
			final StorageType type = AppSettings.getInstance(this).storageType;
			final String saveDestination = (type == StorageType.USER_MEMORY ||
					type == StorageType.MAIN_MEMORY) ? getString(R.string.h_common_save_user_memory) :
					getString(R.string.h_common_save_sdcard);
			sendEventTracker(getString(R.string.h_event_content_type_save_sdcard_destination), saveDestination);
			getApp().setSentSaveDestinationSetting(true);
		}
	}

	/**
	 * 起動時：連載作品の続刊設定をトラッキング
	 */
	private void sendStartUpEventTracker() {
		final AppSettings settings = AppSettings.getInstance(this);
		// Setting value 2 reports the "on" item; any other value reports "off".
		if (settings.seriesContinuationsSetting == 2) {
			sendEventTracker(getString(R.string.h_event_content_type_series_continuations_settings),
					getString(R.string.h_event_item_id_series_continuations_on));
		} else {
			sendEventTracker(getString(R.string.h_event_content_type_series_continuations_settings),
					getString(R.string.h_event_item_id_series_continuations_off));
		}
	}
	
	/**
	 * Static with a weak context reference, so a pending task does not keep the activity alive. If
	 * the context is gone, it does nothing.
	 */
	public static class NotificationListTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> _activityWeakReference;
        
        public NotificationListTask(Context activity) {
        	_activityWeakReference = new WeakReference<Context>(activity);
        }

		@Override
		public Void doInBackground(final Void... params) {
			final Context context = _activityWeakReference.get();
			if (context != null) {
				try {
					final AppSettings settings = AppSettings.getInstance(context);
					// Non-member statuses use the fixed "#Samples" key. The remote list is merged
					// with locally stored messages and saved under the same key.
					final String accountId = (settings.memberStatus == 2) ? settings.accountId : "#Samples";
					final ArrayList<PushMessage> registeredList = PushMessage.loadLocal(context, accountId);
					BookshelfSync.saveRecords(context, accountId,
							BookshelfSync.mergeLists(PushMessage.fetchRemote(context), registeredList));
				} catch (DataAccessException e) {
					// nothing to do
				}
			}
			// A DataAccessException from any of the loads or the save leaves the stored list as it
			// was.
			return null;
		}
	}

	private void showFinishMessage(final String message) {
		// A non-cancelable dialog whose only button closes the app; it is used for every fatal
		// startup error.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.h_common_ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				applicationFinish();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
}
