/*
 * Base activity logic that runs book and font downloads through two download-service facades and
 * shows their progress in a modal dialog, a spinner and per-item library state. A content download
 * starts either from a library item, queued through startDownloadContentViaService, or from a
 * content id. In the second case contentInfoDownload first fetches content info as task 2, and its
 * completion either opens the viewer for progressive content or runs a full download as service
 * type 8 or 16. Progress callbacks keep a current and a previous DownloadState per content id, so
 * the dialog reacts only when the state changes. Completion callbacks are routed by request code
 * to the content, scheme, info and font handlers. Result error codes become localized messages and
 * alert dialogs, and several members are left empty or returning false for subclasses to override.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;
import jp.co.seldevex.eps.ebook_app.service.DownloadControl;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade2;

import unnamed.DeviceUtils;
import unnamed.DownloadRequest;
import unnamed.DownloadState;
import unnamed.DownloadUtil;
import unnamed.StorageType;
import unnamed.ErrorLogger;
import unnamed.DataAccessException;
import unnamed.NetUtils;
import unnamed.SafeToast;
import unnamed.DownloadContentInfo;
import unnamed.StringUtils;
import unnamed.BookItem;
import unnamed.DownloadParams;
import unnamed.AppSettings;
import unnamed.BookIndex;
import unnamed.BookViewerHelper;
import unnamed.ContentMetadata;
import unnamed.SeriesListDownloader;
import unnamed.DownloadStatus;
import unnamed.PriceType;

/**
 * Subclasses can override afterFontDownloaded, sendAllDownloadEventTracker and
 * shouldDownloadSeriesList, which here do nothing, do nothing and return false.
 */
public abstract class BaseDownloadActivity extends BaseActivity {
	/* ダイアログID */
	protected static final int FONT_DOWNLOAD_DIALOG = 1000;
	protected static final int CONTENT_DOWNLOAD_DIALOG = 2000;
	
	/**
	 * Progress values are percentages, so the bar's maximum is set to 100 both when the dialog is
	 * built and again in downloading().
	 */
	private static final int PROGRESS_BAR_MAX = 100;

	/**
	 * These three keys are written into the viewer-closing intent by closeViewerAndSchemeDownload
	 * and read back from the "finishViewer" extra by contentInfoDownloadForScheme, so both sides
	 * must keep using the same names.
	 */
	private static final String INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_BOOK_ID = "SCHEME_DOWNLOAD_BOOK_ID";
	private static final String INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_FREE_SHEET = "SCHEME_DOWNLOAD_FREE_SHEET";
	private static final String INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_MODE = "SCHEME_DOWNLOAD_MODE";

	/**
	 * Holds library items whose download was started from the library, keyed by content id. Items
	 * are added in startDownloadContent and removed in cancelDownloadContent unless they are the
	 * download currently running. The getter hands out this same map.
	 */
	private final HashMap<String, LibraryItem> _downloadingItemMap = new HashMap<>();

	private AlertDialog _alertDialog = null;
	private TextView _progressText = null;
	private ProgressBar _progressBar = null;
	private TextView _messageText = null;
	private Button _cancelBtn = null;
	
	/**
	 * Latest state reported per content id. _downloadStateOld holds the state that was last acted
	 * on, and onProgressDownload compares the two to call changeDownloadState only on a
	 * transition.
	 */
	private Map<String, DownloadState> _downloadState = new HashMap<>();
	private Map<String, DownloadState> _downloadStateOld = new HashMap<>();
	
	/**
	 * Service type and download mode saved by contentInfoDownload, because the info request's
	 * completion (request code 2) needs them later. _downloadMode may be 3 and is then resolved to
	 * 1 or 0 by the format in onCompleteDownload.
	 */
	private int _service = 8;
	private int _downloadMode = 0;
	/**
	 * Set after contentDownload starts a download. Only while it is true does
	 * completeDownloadContent close the dialogs and open the viewer or show an error, and it is
	 * reset there, so library-started downloads skip that step.
	 */
	private boolean _isCompletedStartViewer = false;
	/**
	 * The running series-list downloader. It is kept so that cancelDownloadSeriesList can cancel
	 * it and detach this activity as its listener.
	 */
	private SeriesListDownloader _downloadSeriesList = null;
	
	/**
	 * Results from the library edit screen are forwarded to onLauncherResult under request code 5.
	 * The launcher must be registered while the field is initialised, before the activity is
	 * started.
	 */
	private final ActivityResultLauncher<Intent> _libraryEditActivityResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> onLauncherResult(
					5,
					result.getResultCode(),
					result.getData()
			)
	);

	/**
	 * The switch is on the enum ordinal, so reordering DownloadState changes what each case does.
	 * Ordinals 0 and 1 lock the cancel button, 2 re-enables it, 3 locks it for the final step, and
	 * 5 (cancelled) closes the dialog. Ordinals 4 (done) and 6 (failed), which the completion handles, and 7 are
	 * ignored.
	 */
	private void changeDownloadState(int serviceType, BaseDownloadTask.DownloadProgress result) {
		// Example: when the state first reaches ordinal 2 for service type 8, the spinner is
		// replaced by the content dialog and the cancel button is enabled. Because the caller acts
		// only on changes, the dialog is not rebuilt for later progress in the same state.
		switch (result.item.ordinal()) {
		case 0:
		case 1:
			preDownload(getString(R.string.h_title_download_downloading));
			break;
		case 3:
			postDownload(getString(R.string.h_title_download_downloading));
			break;
		case 2:
			// Only content and scheme downloads swap the spinner for a dialog here. A font
			// download (type 1) already showed its dialog in fontDownload.
			if((serviceType == 16)
					|| (serviceType == 8)){
				dismissProgressSpinner();
				showDownloadDialog(CONTENT_DOWNLOAD_DIALOG);
			}
			downloading(getString(R.string.h_title_download_downloading));
			break;
		case 5:
			downloadCancel();
			break;
		default:
			break;
		}
	}

	private void completeDownloadContent(unnamed.BaseDownloadTask.TaskState result, DownloadContentInfo contentInfo) {
		// A failed book-info step raises its dialog only for a book already in the library with
		// some downloaded data. The skipErrorDialog flag suppresses it for one completion and is
		// then cleared.
		if(result.bookInfoFailed){
			BookItem book = BookItem.findBook(this, result.settings.clone().shelfId,
					result.settings.clone().getContentId());
			if(book != null){
				if(book.getDownloadStatus() != DownloadStatus.NOT && contentInfo.skipErrorDialog==false){
					showBookInfoErrorDialog(book);
				}
			}
		}
		contentInfo.skipErrorDialog = false;

		// Only downloads started by contentDownload reach this block. The flag is cleared first,
		// so a later completion does not open the viewer again.
		if(_isCompletedStartViewer){
			_isCompletedStartViewer = false;
			dismissProgressSpinner();
			dismissDownloadDialog();
			DownloadContentInfo cloneContentInfo = contentInfo;
			DownloadState status = result.phase;
			int rc = result.priority;
			// The viewer opens only for a finished download with result code 0. Example:
			// purchaseCode 1 opens it as FREE, and any other code as PURCHASE. A cancelled
			// download shows no alert, and every other failure goes through showAlertDialog.
			if ((status == DownloadState.DOWNLOAD_EXIT) && (rc == 0)) {
				PriceType purchaseType = (cloneContentInfo.purchaseCode == 1) ? PriceType.FREE : PriceType.PURCHASE;
				startViewer(cloneContentInfo.getContentId(), purchaseType);
			} else {
				if (status != DownloadState.DOWNLOAD_CANCEL) {
					showAlertDialog(result);
				}
			}
		}
	}

	private void completeDownloadFont(unnamed.BaseDownloadTask.TaskState result) {
		// If the dialog was already closed, for example by the cancel button, the result is
		// dropped and afterFontDownloaded is not called.
		if (!isShowingDownloadDialog()) {
			return;
		}
		dismissDownloadDialog();
		afterFontDownloaded(result);
	}

	/**
	 * Downloads only when the user confirms the Wi-Fi recommendation. No negative listener is
	 * passed, so declining does nothing here.
	 */
	private void confirmWifiDownload(LibraryItem target, AppSettings settings) {
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadContent(target, settings);
			}
		};
		showWifiRecommendConfirmationDialog(target.getBook(), true, positiveListener, null);
	}

	/**
	 * Builds the request for a content id that may not be in the library yet. A FREE purchase type
	 * uses the "#Samples" shelf, and any other uses the user id as shelf. A missing book takes its
	 * paths from NetUtils for the configured storage with version kind 2. An existing book keeps
	 * its own paths, after being moved to the configured storage if it still needs downloading.
	 */
	private DownloadContentInfo createDownloadContentInfo(String contentId, PriceType purchaseType) {
		AppSettings settings = AppSettings.load(this);
		String shelfId = (purchaseType == PriceType.FREE) ? "#Samples" : settings.userId;
		BookItem book = BookItem.findBook(getApplicationContext(), shelfId, contentId);
		
		StorageType storageType;
		String filePath;
		String licensePath;
		int versionKind;
		boolean isPreviewEpub;

		if(book == null){
			// 書籍未ダウンロード状態
			storageType = settings.storageType;
			filePath = NetUtils.bookshelfPath(this, storageType, shelfId, contentId);
			licensePath = NetUtils.tempContentPath(this, storageType, shelfId, contentId);
			versionKind = 2;
			isPreviewEpub = false;
		}else{
			// 書籍データ済みのため、ライブラリに存在している状態
			if (book.needsDownload()) {
				book.setStorageLocation(this, settings.storageType);
			}
			storageType = book.getStorageLocation();
			filePath = book.getFilePath();
			licensePath = book.getLicensePath();
			versionKind = book.getVersionKind();
			isPreviewEpub = book.isPreviewEpub();
		}

		DownloadContentInfo contentInfo = new DownloadContentInfo();
		contentInfo.shopId = getString(R.string.h_shop_id);
		contentInfo.bookListUrl = getString(R.string.h_url_book_list);
		contentInfo.shelfId = shelfId;
		contentInfo.contentId = contentId;
		contentInfo.userId = settings.getUserId();
		contentInfo.deviceId = settings.getDeviceId();
		contentInfo.appPassword = settings.appPassword;
		contentInfo.deviceType = getString(R.string.h_device_type);
		contentInfo.purchaseCode = purchaseType.code;
		contentInfo.sample = purchaseType.code;
		contentInfo.appId = getString(R.string.h_app_id);
		contentInfo.appKey = settings.nonce;
		contentInfo.storageCode = storageType.code;
		contentInfo.filePath = filePath;
		contentInfo.licensePath = licensePath;
		contentInfo.offset = 0;
		// errorCode is taken from the version kind through ErrorLogger.decrementNonZero. offset
		// starts at 0 and forceDownload is left unset, unlike the BookItem overload.
		contentInfo.errorCode = ErrorLogger.decrementNonZero(versionKind);
		contentInfo.previewEpub = isPreviewEpub;
		return contentInfo;
	}

	/**
	 * Runs after the viewer returns (request code 23). A scheme download handed back by the viewer
	 * takes priority. Otherwise a DIVF4 book passed in EXTRA_READ_BOOK that is not fully
	 * downloaded keeps downloading as service type 8.
	 */
	private void finishViewer(int resultCode, Intent data) {
		if (!contentInfoDownloadForScheme(data)) {
			Intent intent = getIntent();
			BookItem book = (BookItem)intent.getSerializableExtra("EXTRA_READ_BOOK");
			if(book != null && StringUtils.equalsIgnoreCaseNonBlank(book.getFormat(), "DIVF4")){
				if(book.getDownloadStatus() != DownloadStatus.DOWNLOADED){
					DownloadContentInfo contentInfo = createDownloadContentInfo(book, AppSettings.load(this), false);
					// The book-info error dialog is suppressed for this completion, because the
					// user has just left the viewer for this book.
					contentInfo.skipErrorDialog = true;
					startDownloadContentViaService(contentInfo, 8);
				}
			}
		}
	}

	/**
	 * shouldDownloadSeriesList runs on the calling worker thread, and the download itself is
	 * posted to the main-thread handler.
	 */
	private void postSeriesListCheck(Handler handler, FilterCondition filterCondition) {
		boolean shouldDownload = shouldDownloadSeriesList();
		handler.post(() -> {
			if (shouldDownload) {
				downloadSeriesList(filterCondition);
			}
		});
	}

	/**
	 * Wi-Fi is recommended only for items that are not already downloading or queued. Tapping such
	 * an item goes straight to downloadContent, which cancels it.
	 */
	private boolean shouldRecommendWifiByDownloadState(LibraryItem target) {
		return shouldRecommendWifi(target.getBook()) && !target.isDownloadingOrQueuing();
	}

	/**
	 * The message is built from the code and the file-locked text. The dialog cannot be dismissed
	 * by back or outside taps, so the user must choose help, which opens the error page, or close,
	 * which notifies the cancel listener.
	 */
	private void showAlertFileLocked(int code) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(BaseDownloadActivity.this, R.style.AlertDialogTheme);
		dlg.setMessage((String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, code, getString(R.string.h_msg_download_file_locked)).message);
		dlg.setPositiveButton(getString(R.string.h_common_help), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityStore(getString(R.string.h_url_error_file_locked));
			}
		});
		dlg.setNegativeButton(getString(R.string.h_common_close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (_downloadCancelListener != null) {
					_downloadCancelListener.onDownloadCancel();
				}
			}
		});
		dlg.setCancelable(false);
		dlg.create().show();
	}

	/**
	 * Does nothing once the activity is finishing or destroyed. After launching the edit screen it
	 * stops the DownloadServiceFacade task. The screen's result comes back through
	 * _libraryEditActivityResultLauncher.
	 */
	private void showEditLibrary(FilterCondition filterCondition) {
		if(isDestroyed() || isFinishing()){
			return;
		}
		
		Intent intent = new Intent(BaseDownloadActivity.this, LibraryEditActivity.class);
		intent.putExtra("EXTRA_ACTIVITY", this.getCurrentActivityNumber());
		intent.putExtra("EXTRA_FILTER_CONDITION", filterCondition);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		_libraryEditActivityResultLauncher.launch(intent);
		DownloadServiceFacade.stopCurrentTask();
	}

	/**
	 * Stops before anything is queued if the storage check or the progressive-content capacity
	 * check fails, each with its own alert. Otherwise it queues the download as type 8, marks the
	 * item with state 4, clears its old progress states so the next report counts as a change, and
	 * records it in _downloadingItemMap.
	 */
	private void startDownloadContent(LibraryItem target, AppSettings settings) {
		BookItem book = target.getBook();
		
		if (canUseSaveMemory(book, settings.storageType, true) == false) {
			showAlertNoSdCardToDownload();
			return;
		}
		
		DownloadContentInfo contentInfo = createDownloadContentInfo(book, settings, true);
		
		if(isSavedProgressiveContents(book) == false) {
			showAlertSaveCapacityOver();
			return;
		}

		startDownloadContentViaService(contentInfo, 8);

		target.setDownloadState(4);
		clearDownloadState(book.getContentId());
		_downloadingItemMap.put(book.getContentId(), target);
	}

	/**
	 * If a task is already running, the request is attached to it and serviceType is ignored.
	 * Otherwise any previous task is stopped, a new one is started with serviceType, and this
	 * activity is bound. Both paths then attach the request and query the task status.
	 */
	private void startDownloadContentViaService(DownloadContentInfo contentInfo, int serviceType) {
		if (DownloadServiceFacade2.isCurrentTaskRunning()) {
			DownloadServiceFacade.attachListenerToType(contentInfo, DownloadServiceFacade2.getConcurrency());
			DownloadServiceFacade.getTaskStatus(DownloadServiceFacade2.getConcurrency());
		} else {
			DownloadServiceFacade2.stopCurrentTask();
			DownloadServiceFacade.startTask(serviceType, null);
			DownloadServiceFacade2.bindActivity(this);
			DownloadServiceFacade.attachListenerToType(contentInfo, DownloadServiceFacade2.getConcurrency());
			DownloadServiceFacade.getTaskStatus(DownloadServiceFacade2.getConcurrency());
		}
	}

	/**
	 * Missing extras default to filter type 2 and a content count of 1. The result is used only
	 * when the edited filter type matches this screen's. A count of 1 or more goes to
	 * completeDeleteContents as harfAll true.
	 */
	public void afterFinishLibraryEdit(FilterCondition filterCondition, Intent data) {
		if (null != data) {
			int lastfilterType = data.getIntExtra("EXTRA_LIBRARY_EDIT_FILTER_TYPE", 2);
			int contentCount = data.getIntExtra("EXTRA_LIBRARY_EDIT_CONTENT_COUNT", 1);
			if (filterCondition.getFilterType() == lastfilterType) {
				completeDeleteContents(filterCondition, (contentCount >= 1));
			}
		}
	}

	/**
	 * Called from completeDownloadFont after the font dialog is closed.
	 */
	public void afterFontDownloaded(unnamed.BaseDownloadTask.TaskState result) {
	}

	/**
	 * 保存先ストレージが利用可能かを判定する
	 * @return true:保存可能 false:保存不可
	 */
	public boolean canUseSaveMemory(BookItem target, StorageType selectedStorageType, boolean showAlert){
		StorageType removableStorage = StorageType.SD_CARD;
		// A book that is not in the library or not downloaded fails only when the SD card is
		// selected and no removable storage directory exists.
		if((target == null) || (target.getDownloadStatus() == DownloadStatus.NOT)){
			if(selectedStorageType == removableStorage){
				if (BookViewerHelper.findRemovableStorageDir(getApplicationContext()) == null){
					return false;
				}
			}
		}else{
			// Book data already on a missing SD card fails only if the SD card is still the
			// selected storage. With another storage selected the check passes, and when showAlert
			// is true the book is also removed from the library. downloadAllItem passes false to
			// avoid that removal.
			if (target.getStorageLocation() == removableStorage ){
				if (BookViewerHelper.findRemovableStorageDir(getApplicationContext()) == null){
					// 書籍データが保存されている外部ストレージが不在(未挿入・外部ストレージ保存器のロック時)
					if (selectedStorageType == removableStorage) {
						return false;
					} else {
						if (showAlert) {
							target.removeFromLibrary(this, null);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Shows the cancelling message and locks the cancel button before stopping the task, so it
	 * cannot be pressed twice while the stop is in progress.
	 */
	public void cancel(int dialogId) {
		setDialogMessage(getString(R.string.h_title_download_cancel));
		
		if (isShowingDownloadDialog()) {
			if (_cancelBtn != null) {
				_cancelBtn.setEnabled(false);
			}
		}
		
		if (dialogId == CONTENT_DOWNLOAD_DIALOG) {
			DownloadServiceFacade2.stopCurrentTask();
		} else {
			DownloadServiceFacade.stopCurrentTask();
		}
	}

	/**
	 * Marks the item with state 5 and cancels it in the service by content id. Only an item that
	 * is not the current download is dropped from _downloadingItemMap at once; the current one
	 * stays there.
	 */
	public void cancelDownloadContent(LibraryItem target) {
		BookItem book = target.getBook();
		target.setDownloadState(5);

		String currentKey = DownloadServiceFacade2.getCurrentKey();
		if (!StringUtils.equalsIgnoreCaseNonBlank(book.getContentId(), currentKey)) {
			_downloadingItemMap.remove(book.getContentId());
		}
		DownloadServiceFacade2.cancelItem(book.getContentId());
	}

	/**
	 * The listener is cleared as well as cancelled, so a late callback from the cancelled task no
	 * longer reaches this activity.
	 */
	public void cancelDownloadSeriesList(){
		if (_downloadSeriesList == null) {
			return;
		}
		_downloadSeriesList.cancel();
		_downloadSeriesList.listener = null;
		_downloadSeriesList = null;
	}

	/**
	 * Removes both the current and the previous state, so the next progress report for this id is
	 * compared against NON.
	 */
	public void clearDownloadState(String contentId) {
		_downloadState.remove(contentId);
		_downloadStateOld.remove(contentId);
	}

	public void clearDownloadStateAll() {
		_downloadState.clear();
		_downloadStateOld.clear();
	}

	/**
	 * Works only while the bookshelf state holds a viewer task, and otherwise returns false. The
	 * mode is written as 3 for a blank downloadMode, 1 for "1" (case-insensitive) and 0 for
	 * anything else. The result is whatever the viewer's closeViewer returns.
	 */
	public boolean closeViewerAndSchemeDownload(String downloadMode, String contentId, PriceType purchaseType) {
		BookShelfState state = Singleton.bookShelfState;
		if (state.viewerTask != null) {
			Intent intent = new Intent();
			intent.putExtra(INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_BOOK_ID, contentId);
			intent.putExtra(INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_FREE_SHEET, purchaseType);
			if (StringUtils.isBlank(downloadMode)) {
				intent.putExtra(INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_MODE, 3);
			}else if (StringUtils.equalsIgnoreCaseNonBlank(downloadMode, String.valueOf(1))){
				intent.putExtra(INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_MODE, 1);
			}else{
				intent.putExtra(INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_MODE, 0);
			}
			return state.viewerTask.closeViewer(intent);
		}
		return false;
	}

	/**
	 * When harfAll is true a new worker thread decides whether to fetch the series list, because
	 * shouldDownloadSeriesList may be overridden with slower work. Otherwise the activity is
	 * finished with RESULT_OK.
	 */
	public void completeDeleteContents(FilterCondition filterCondition, boolean harfAll) {
		if (harfAll) {
			Handler handler = new Handler(Looper.getMainLooper());
			Thread thread = new Thread(() -> postSeriesListCheck(handler, filterCondition));
			thread.start();
		} else {
			finishActivity(RESULT_OK);
		}
	}

	/**
	 * On result code 0 the fetched metadata chooses between opening the viewer and a full download
	 * through executeContent. Any other code closes the spinner and shows the matching alert.
	 */
	public void completeDownloadContentInfo(unnamed.BaseDownloadTask.TaskState result, int serviceType, int downloadMode) {
		if (result.priority == 0) {
			ContentMetadata bookinfo = result.buffer.clone().info;
			executeContent(bookinfo.format, downloadMode, serviceType, bookinfo.bookId, bookinfo.getPriceType());
		} else {
			dismissProgressSpinner();
			showAlertDialog(result);
		}
	}

	public void completeDownloadScheme(unnamed.BaseDownloadTask.TaskState result, DownloadContentInfo contentInfo) {
		completeDownloadContent(result, contentInfo);
	}

	/**
	 * Clears any old state for the id first, so the dialog reacts to the first progress report.
	 * The spinner is shown only if not already visible, since it may remain from the content-info
	 * step. _isCompletedStartViewer is set so that completion opens the viewer.
	 */
	public void contentDownload(int serviceType, String contentId, PriceType purchase) {
		clearDownloadState(contentId);
		BookItem book = getBook(contentId, purchase);
		if (canUseSaveMemory(book, AppSettings.load(this).storageType, true)==false) {
			showAlertNoSdCardToDownload();
			return;
		}
		addAllowDownloadTarget(serviceType);
		if (!isShowingProgressSpinner()) {
			showProgressSpinner();
		}
		DownloadContentInfo contentInfo = createDownloadContentInfo(contentId, purchase);
		startDownloadContentViaService(contentInfo, serviceType);
		_isCompletedStartViewer = true;
	}

	/**
	 * First step of an id-based download. After the storage check it remembers the service type
	 * and mode, replaces any DownloadServiceFacade task with an info task (type 2), and listens
	 * for it. The flow continues in onCompleteDownload under request code 2.
	 */
	public void contentInfoDownload(String contentId, PriceType purchaseType, int serviceType, int downloadMode) {
		BookItem book = getBook(contentId, purchaseType);
		AppSettings settings = AppSettings.load(this);
		if (canUseSaveMemory(book, settings.storageType, true) == false) {
			showAlertNoSdCardToDownload();
			return;
		}
		addAllowDownloadTarget(2);
		showProgressSpinner();
		_service = serviceType;
		_downloadMode = downloadMode;
		DownloadContentInfo contentInfo = createDownloadContentInfo(contentId, purchaseType);
		DownloadServiceFacade.stopCurrentTask();
		DownloadServiceFacade.startTask(2, null);
		DownloadServiceFacade.attachDownloadListener(this);
		DownloadServiceFacade.attachListener(contentInfo);
		DownloadServiceFacade.getCurrentTaskStatus();
	}

	/**
	 * A running DownloadServiceFacade2 task is stopped first, because contentInfoDownload itself
	 * only stops the DownloadServiceFacade task.
	 */
	public void contentInfoDownloadAfterDownloadCancel(String contentId, PriceType purchaseType, int serviceType, int downloadMode) {
		if (DownloadServiceFacade2.isCurrentTaskRunning()) {
			DownloadServiceFacade2.stopCurrentTask();
		}
		contentInfoDownload(contentId, purchaseType, serviceType, downloadMode);
	}

	/**
	 * Returns true only when a scheme download was scheduled. This needs a nested "finishViewer"
	 * intent carrying a content id, a purchase type and a mode other than 2, which is the default
	 * when the mode is absent.
	 */
	public boolean contentInfoDownloadForScheme(Intent intent) {
		if (intent == null) {
			return false;
		}

		Intent intentSchemeDownload = intent.getParcelableExtra("finishViewer");
		if (intentSchemeDownload == null) {
			return false;
		}

		final String contentId = intentSchemeDownload.getStringExtra(INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_BOOK_ID);
		final PriceType purchaseType = (PriceType) intentSchemeDownload.getSerializableExtra(INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_FREE_SHEET);
		final int downloadMode = intentSchemeDownload.getIntExtra(INTENT_EXTRA_NAME_SCHEME_DOWNLOAD_MODE, 2);

		if (contentId == null || purchaseType == null || downloadMode == 2) {
			return false;
		}

		Handler handler = new Handler(Looper.getMainLooper());

		// The info request starts 1000 ms later on the main thread, as service type 16, with the
		// mode written by closeViewerAndSchemeDownload.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentInfoDownload(contentId, purchaseType, 16, downloadMode);
			}
		}, 1000);

		return true;
	}

	/**
	 * The reference is cleared so that isShowingDownloadDialog reports false and the progress
	 * handlers stop touching the old views.
	 */
	public void dismissDownloadDialog() {
		if (_alertDialog != null) {
			_alertDialog.dismiss();
			_alertDialog = null;
		}
	}

	/**
	 * XMDF books only get a message. Other books go through the Wi-Fi confirmation when it
	 * applies, and otherwise toggle straight between starting and cancelling.
	 */
	public void download(LibraryItem target) {
		BookItem book = target.getBook();
		if (book.isXmdfFormat()) {
			showNotMountedViewerContentMessage(book);
		} else {
			final AppSettings settings = AppSettings.load(this);
			if (shouldRecommendWifiByDownloadState(target)) {
				confirmWifiDownload(target, settings);
			} else {
				downloadContent(target, settings);
			}
		}
	}
	
	/**
	 * A first pass collects eligible items and checks storage for each without removing anything.
	 * If any item fails, no download is started at all. shouldDownloadContent may already show a
	 * message for XMDF items during this pass.
	 */
	public void downloadAllItem(ArrayList<LibraryItem> allContentList) {
		// 全コンテンツのダウンロード
		boolean isSdCardLocking = false;

		sendAllDownloadEventTracker();

		AppSettings settings = AppSettings.load(this);
		ArrayList<LibraryItem> targetList = new ArrayList<LibraryItem>();
		for (LibraryItem target : allContentList) {
			if (shouldDownloadContent(target)){
				BookItem book = target.getBook();
				if (canUseSaveMemory(book, settings.storageType, false) == false) {
					isSdCardLocking = true;
				}
				targetList.add(target);
			}
		}

		if(isSdCardLocking == true){
			showAlertNoSdCardToDownload();
			return;
		}

		for (LibraryItem target : targetList) {
			downloadContent(target, settings);
		}
	}

	/**
	 * Used when a progress report reaches the cancelled state. It only closes the dialog.
	 */
	public void downloadCancel() {
		dismissDownloadDialog();
	}

	/**
	 * Acts as a toggle: an item that is downloading or queued is cancelled, and any other item is
	 * started.
	 */
	public void downloadContent(LibraryItem target, AppSettings settings) {
		if (target.isDownloadingOrQueuing()) {
			// ダウンロードキャンセル
			cancelDownloadContent(target);
		} else {
			// ダウンロード開始
			startDownloadContent(target, settings);
		}
	}

	/**
	 * The downloader's callback and request are cleared and it is reset before this activity and
	 * the new request are attached. execute starts it with the stored request.
	 */
	public void downloadSeriesList(FilterCondition filterCondition){

		DownloadRequest request = new DownloadRequest();
		request.url  = getString(R.string.h_url_series_list);
		request.deviceType = getString(R.string.h_device_type);
		request.appId = getString(R.string.h_app_id);
		request.seriesKey = filterCondition.getSeriesKey();
		request.category = filterCondition.getCategory();

		SeriesListDownloader task = new SeriesListDownloader(getApplicationContext(), 1024);
		task.callback = null;
		task.request = null;
		_downloadSeriesList = task;
		_downloadSeriesList.reset();
		_downloadSeriesList.listener = this;
		_downloadSeriesList.request = request;
		_downloadSeriesList.execute();
	}

	/**
	 * Runs when the state reaches ordinal 2 and does nothing without a visible dialog. It
	 * re-enables the cancel button that preDownload locked.
	 */
	public void downloading(String message) {
		if (isShowingDownloadDialog()) {
			_progressBar.setMax(PROGRESS_BAR_MAX);
			setDialogMessage(message);
			if (_cancelBtn != null) {
				_cancelBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Filter type 1 first asks whether to delete from the device or the cloud. That dialog then
	 * opens the edit screen directly with type 2 or 1, so it is not shown again.
	 */
	public void editLibrary(FilterCondition filterCondition) {
		if (filterCondition.getFilterType() == 1) {
			showBulkDeletionDialog(filterCondition);
		} else {
			showEditLibrary(filterCondition);
		}
	}

	/**
	 * Only DIVF4 content in mode 1 opens the viewer without a full download, for example a DIVF4
	 * book with mode 0 goes to contentDownload.
	 */
	public void executeContent(String format, int downloadMode, int serviceType,
							   String contentId, PriceType purchaseType) {
		if (isProgressiveDownload(format, downloadMode)) {
			dismissProgressSpinner();
			startViewer(contentId, purchaseType);
		} else {
			contentDownload(serviceType, contentId, purchaseType);
		}
	}

	/**
	 * Checks run in order: XMDF message, open the viewer, Wi-Fi confirmation, then start or cancel
	 * the download.
	 */
	public void executeContentByTap(LibraryItem target) {
		BookItem book = target.getBook();
		if (book.isXmdfFormat()) {
			showNotMountedViewerContentMessage(book);
		} else if (shouldShowViewerByDownloadState(target)) {
			preViewer(book);
		} else if (shouldRecommendWifiByDownloadState(target)) {
			confirmWifiDownload(target, AppSettings.load(this));
		} else {
			downloadContent(target, AppSettings.load(this));
		}
	}

	/**
	 * A call while a download dialog is visible is ignored. Otherwise all stored states are
	 * cleared, the font dialog is shown, and a type-1 task is started and listened to.
	 */
	public void fontDownload(DownloadParams params) {
		if (isShowingDownloadDialog()) {
			return;
		}

		clearDownloadStateAll();

		showDownloadDialog(FONT_DOWNLOAD_DIALOG);
		DownloadServiceFacade.startTask(1, null);
		if (DownloadServiceFacade.service != null) {
			// The error listener is set on the service's other task while serviceLock is held. A
			// RemoteException is ignored, and the lock is released afterwards either way.
			DownloadServiceFacade.serviceLock.acquire();
			try {
				DownloadControl control = DownloadServiceFacade.service.otherTask;
				if (null != control) {
					control.setErrorListener(params);
				}
			} catch (RemoteException e) {}
			DownloadServiceFacade.serviceLock.release();
		}
		DownloadServiceFacade.attachDownloadListener(this);
		DownloadServiceFacade.getCurrentTaskStatus();
	}

	/**
	 * FREE items are looked up on the "#Samples" shelf and all others on the user's shelf, the
	 * same rule as createDownloadContentInfo.
	 */
	public BookItem getBook(String contentId, PriceType purchaseType) {
		String shelfId = null;
		if (purchaseType == PriceType.FREE) {
			shelfId = "#Samples";
		} else {
			AppSettings settings = AppSettings.load(this);
			shelfId = settings.userId;
		}
		return BookItem.findBook(getApplicationContext(), shelfId, contentId);
	}

	/**
	 * Listed codes map to fixed message resources. For the two capacity codes the text depends on
	 * whether the current activity number is 22, and one file-locked code includes the content id
	 * when it is not blank. Other codes use their low 12 bits and are first classed as HTTP error,
	 * server error or anything else.
	 */
	public String getContentDownloadFailMessage(int errorCode, String contentId, DataAccessException ex) {
		String errorMsg = "";

		switch (errorCode) {
		case -1871445247:
			errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_content_invalid_format)).message;
			break;
		case -1873739519:
			errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_service_unbind)).message;
			break;
		case -1871380223:
		case -1871313407:
			if (getCurrentActivityNumber() == 22) {
				errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_save_capacity_over)).message;
			} else {
				errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_save_capacity_over_toast_with_save_guide)).message;
			}
			break;
		case -1870593790:
			errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_connect)).message;
			break;
		case -1871510783:
		case -1871510782:
			errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_file_locked)).message;
			break;
		case -1871707903:
			errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_fail_network_off)).message;
			break;
		case -1871707902:
			errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_fail_network_outer)).message;
			break;
		case -1874787326:
			if (StringUtils.isBlank(contentId)) {
				errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_file_locked)).message;
			} else {
				errorMsg = (String) DownloadUtil.wrapMessageWithArg(BaseDownloadActivity.this, getString(R.string.h_msg_download_file_locked), errorCode, contentId).message;
			}
			break;
		default:
			int code = errorCode & 0xFFF;
			if (DownloadUtil.isHttpError(errorCode)) {
				// The masked value is printed as hex and that text is read as a decimal number.
				// Example: a masked 0x194 becomes "194", which is shown as status 194.
				String message = Integer.toHexString(code);
				int decimal = StringUtils.parseDecimalOrMinusOne(message);
				errorMsg = String.format(getString(R.string.h_msg_fail_http_status), decimal);
			} else if (DownloadUtil.isServerError(errorCode)) {
				if (code == 290) {
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_forced_release_device)).message;
				} else if (code == 769) {
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_limit_date_over)).message;
				} else if ((code == 1312) ||
						(code == 1313) ||
						(code == 1314) ||
						(code == 1315)) {
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_not_available)).message;
				} else {
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_content_error_download)).message;
				}
			} else {
				// Without an exception the message is built from the error code. With one it is
				// built from the exception.
				if (ex == null) {
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_content_error_download)).message;
				} else {
					errorMsg = (String) DownloadUtil.wrapMessageWithException(BaseDownloadActivity.this, getString(R.string.h_msg_download_content_error_download), ex, "").message;
				}
			}
			break;
		}
		return errorMsg;
	}

	/**
	 * Ids with no recorded state report NON. The same rule holds for getDownloadStateOld, so an
	 * unknown id never counts as changed.
	 */
	public DownloadState getDownloadState(String contentId) {
		DownloadState state = _downloadState.get(contentId);
		if (state == null) {
			state = DownloadState.NON;
		}
		return state;
	}

	public DownloadState getDownloadStateOld(String contentId) {
		DownloadState state = _downloadStateOld.get(contentId);
		if (state == null) {
			state = DownloadState.NON;
		}
		return state;
	}

	/**
	 * Returns the live map, so changes made by a caller show up here.
	 */
	public HashMap<String, LibraryItem> getDownloadingItemMap() {
		return _downloadingItemMap;
	}
	
	/**
	 * Font errors use their own short list of codes. The default branch masks the low 12 bits like
	 * getContentDownloadFailMessage, but only one server code gets its own message.
	 */
	public String getFontDownloadFailMessage(int errorCode) {
		String errorMsg = "";

		switch (errorCode) {
			case -1873739519:
				errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_service_unbind)).message;
				break;
			case -1871642367:
				errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_save_capacity_over)).message;
				break;
			case -1871707903:
				errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_fail_network_off)).message;
				break;
			case -1871707902:
				errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_fail_network_outer)).message;
				break;
			default:
				int code = errorCode & 0xFFF;
				if (DownloadUtil.isHttpError(errorCode)) {
					String message = Integer.toHexString(code);
					int decimal = StringUtils.parseDecimalOrMinusOne(message);
					errorMsg = String.format(getString(R.string.h_msg_fail_http_status), decimal);
				} else if (DownloadUtil.isServerError(errorCode)) {
					if(code == 305){
						errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_fail_unsupported)).message;
					} else{
						errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_font_error_download)).message;
					}
				} else {
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode, getString(R.string.h_msg_download_font_error_download)).message;
				}

				break;
		}
		return errorMsg;
	}

	/**
	 * True as soon as any item has version kind 2, and false for an empty list.
	 */
	public boolean hasPurchaseItem(List<LibraryItem> selectedList) {
		for (LibraryItem item : selectedList) {
			if (item.getBook().getVersionKind() == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: after setDownloadState(id, X) with no old entry, X is compared with NON, so any X
	 * other than NON counts as a change.
	 */
	public boolean isChangeDownloadState(String contentId) {
		DownloadState currentState = getDownloadState(contentId);
		DownloadState oldState     = getDownloadStateOld(contentId);
		return (currentState != oldState);
	}

	/**
	 * プログレッシブコンテンツ表示かどうかを返す
	 */
	public boolean isProgressiveDownload(String format, int downloadMode) {
		// Mode 1 comes from a scheme mode of "1" or from mode 3 resolved for a DIVF4 book in
		// onCompleteDownload.
		return (StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF4"))
				&& (downloadMode == 1);
	}

	/**
	 * False both when no dialog was built and after it was dismissed.
	 */
	public boolean isShowingDownloadDialog() {
		if (_alertDialog != null) {
			return _alertDialog.isShowing();
		} else {
			return false;
		}
	}
	
	/**
	 * Only request code 23 is handled here. It is treated as the viewer's return.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 23:{
				finishViewer(resultCode, data);
				break;
			}
		}
	}

	/**
	 * Routes completions by request code: 8 content, 16 scheme, 2 content info, 1 font. Other
	 * codes are only passed to the superclass.
	 */
	@Override
	public void onCompleteDownload(int requestCode, unnamed.BaseDownloadTask.TaskState result) {
		super.onCompleteDownload(requestCode, result);
		
		switch (requestCode) {
			case 8:{
				completeDownloadContent(result, result.settings.clone());
				break;
			}
			case 16:{
				completeDownloadScheme(result, result.settings.clone());
				break;
			}
			case 2:{
				ContentMetadata bookinfo = result.buffer.clone().info;
				// Mode 3 means none was given. It is resolved from the fetched format and stored
				// back in _downloadMode before completeDownloadContentInfo uses it.
				if(_downloadMode == 3){
					// DIVINAコンテンツの場合は以降パラメータをdivinaによるものとして適用
					if(StringUtils.equalsIgnoreCaseNonBlank(bookinfo.format, "DIVF4")){
						_downloadMode = 1;
					} else {
						_downloadMode = 0;
					}
				}
				completeDownloadContentInfo(result, _service, _downloadMode);
				break;
			}
			case 1:{
				completeDownloadFont(result);
				break;
			}
		}
	}

	/**
	 * Starts each activity instance with empty current and previous state maps.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearDownloadStateAll();
	}

	/**
	 * Also receives results from _libraryEditActivityResultLauncher under request code 5.
	 */
	@Override
	public void onLauncherResult(int requestCode, int resultCode, Intent data) {
		super.onLauncherResult(requestCode, resultCode, data);
	}

	/**
	 * Content, font and scheme progress is handled here only when result.enabled is set. All other
	 * codes and reports go to the superclass.
	 */
	@Override
	public void onProgressDownload(int requestCode, BaseDownloadTask.DownloadProgress result) {

		switch (requestCode) {
			case 8:
			case 1:
			case 16:
				if (result.enabled) {
					// The new state is stored before the comparison. The previous state is updated
					// only after changeDownloadState runs, so each transition is handled once.
					setDownloadState(result.summary, result.item);
					
					if (isChangeDownloadState(result.summary)) {
						changeDownloadState(requestCode, result);
						setDownloadStateOld(result.summary, result.item);
					}
					
					// The percentage goes into both the text and the bar; for example, 42 shows
					// "42" and fills the bar to 42 of 100.
					if (isShowingDownloadDialog()) {
						int percent = result.percent;
						_progressText.setText(String.format(Locale.JAPAN, "%1$d", percent));
						_progressBar.setProgress(percent);
					}
				} else {
					super.onProgressDownload(requestCode, result);
				}
				break;
			default:
				super.onProgressDownload(requestCode, result);
		}
	}

	/**
	 * Runs for ordinal 3 and locks cancel for the final step. preDownload below is identical, and
	 * both do nothing without a visible dialog.
	 */
	public void postDownload(String message) {
		if (!isShowingDownloadDialog()) {
			return;
		}

		if (_cancelBtn != null) {
			_cancelBtn.setEnabled(false);
		}
		setDialogMessage(message);
	}

	public void preDownload(String message) {
		if (!isShowingDownloadDialog()) {
			return;
		}

		if (_cancelBtn != null) {
			_cancelBtn.setEnabled(false);
		}
		setDialogMessage(message);
	}

	/**
	 * 書籍情報取得済みの前提で、再ダウンロードする。
	 */
	public void reDownload() {
		// Requires a BookItem in the EXTRA_READ_BOOK extra. The book is removed from the library
		// and then fetched again through the info step as service type 8 with mode 0.
		Intent intent = getIntent();
		BookItem book = (BookItem)intent.getSerializableExtra("EXTRA_READ_BOOK");
		book.removeFromLibrary(BaseDownloadActivity.this, null);
		contentInfoDownload(book.getContentId(), book.getPurchaseType(), 8, 0);
	}

	/**
	 * (オーバーライド用)コンテンツ全てのダウンロード時のイベントを送信する
	 */
	public void sendAllDownloadEventTracker() {
	}

	/**
	 * _messageText belongs to the last dialog built, so the check keeps text from going to a
	 * dismissed one.
	 */
	public void setDialogMessage(String message) {
		if (!isShowingDownloadDialog()) {
			return;
		}
		_messageText.setText(message);
	}

	/**
	 * Written by onProgressDownload for each enabled report, keyed by the report's summary as
	 * content id.
	 */
	public void setDownloadState(String contentId, DownloadState state) {
        _downloadState.put(contentId, state);
	}

	public void setDownloadStateOld(String contentId, DownloadState state) {
        _downloadStateOld.put(contentId, state);
	}

	/**
	 * The single code in the first branch is matched whole and includes the title. Other codes are
	 * matched on their low 12 bits, and the default text also includes the title.
	 */
	public String setEbookCancelErrorMsg(String title, int errorCode) {
		String errorMsg = "";

		if (errorCode == -1870592766) {
			errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode,
					getString(R.string.h_msg_ebook_cancel_time_out_err, title)).message;
		} else {
			int code = errorCode & 0xFFF;
			switch (code) {
				case 1318:
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode,
							getString(R.string.h_msg_ebook_cancel_returned_err)).message;
					break;

				case 1317:
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode,
							getString(R.string.h_msg_ebook_cancel_no_returnable_err)).message;
					break;

				case 1312:
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode,
							getString(R.string.h_msg_ebook_cancel_server_maintenance_err)).message;
					break;

				default:
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode,
							getString(R.string.h_msg_ebook_cancel_default_err, title)).message;
					break;
			}
		}
		return errorMsg;
	}
	
	/**
	 * Same pattern as setEbookCancelErrorMsg: one full code for the first message, then the low 12
	 * bits select the rest.
	 */
	public String setOneStepPurchaseErrorMsg(int errorCode) {
		String errorMsg = "";

		if (errorCode == -1870592766) {
			errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode,
					getString(R.string.h_msg_one_step_time_out_err)).message;
		} else {
			int code = errorCode & 0xFFF;
			switch (code) {

				case 1312:
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode,
							getString(R.string.h_msg_one_step_purchase_server_maintenance_err)).message;
					break;

				case 327:
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode,
							getString(R.string.h_msg_one_step_purchase_unregistered_credit_err)).message;
					break;

				case 1316:
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode,
							getString(R.string.h_msg_one_step_purchase_purchased_err)).message;
					break;

				default:
					errorMsg = (String) DownloadUtil.wrapMessage(BaseDownloadActivity.this, errorCode,
							getString(R.string.h_msg_one_step_default_err)).message;
					break;
			}
		}
		return errorMsg;
	}

	/**
	 * ダウンロード対象かの判定
	 * @return true:ダウンロード対象
	 */
	public boolean shouldDownloadContent(LibraryItem target) {
		BookItem book = target.getBook();
		// Items already downloading or queued, XMDF books (which also show a message) and version
		// kind 1 are excluded.
		if (target.isDownloadingOrQueuing()) {
			return false;
		} else {
			 if (book.isXmdfFormat()) {
				 showNotMountedViewerContentMessage(book);
				 return false;
			} else if (book.getVersionKind() == 1) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * 書籍一覧のダウンロードを実施するか
	 */
	public boolean shouldDownloadSeriesList() {
		// Base value; returning true makes completeDeleteContents fetch the series list after a
		// deletion.
		return false;
	}

	/**
	 * タップ時ビューア閲覧可否の判定
	 * @return true:閲覧可能
	 */
	public boolean shouldShowViewerByDownloadState(LibraryItem target) {
		// Fully downloaded books always open. A DIVF4 book can also open while its item state is 3
		// or 4, or when part of it is downloaded and the device is online.
		if (target.getBook().getDownloadStatus() == DownloadStatus.DOWNLOADED) {
			return true;
		} else {
			return StringUtils.equalsIgnoreCaseNonBlank(target.getBook().getFormat(), "DIVF4")
					&& (target.getDownloadState() == 3
					|| target.getDownloadState() == 4
					|| (target.getBook().getDownloadStatus() != DownloadStatus.NOT
							&& !DeviceUtils.isOffline(this)));
		}
	}

	/**
	 * Capacity and file-locked codes get dialogs with extra actions. Everything else becomes a
	 * plain message that includes the content id and the result's exception.
	 */
	public void showAlertDialog(unnamed.BaseDownloadTask.TaskState result) {
		int downloadResultCode = result.priority;
		switch (downloadResultCode) {
		case -1871380223:
		case -1871313407: {
			showAlertSaveCapacityOver(downloadResultCode);
			break;
		}
		case -1871510783:
		case -1871510782:
		case -1874787326: {
			showAlertFileLocked(downloadResultCode);
			break;
		}
		default: {
			String contentId = result.settings.clone().getContentId();
			String errorMessage = getContentDownloadFailMessage(downloadResultCode, contentId, result.error);
			showAlertMessage(errorMessage);
		}
		}
	}

	/**
	 * The positive button downloads again when removable storage is back. With storage still
	 * missing, it downloads again only if settings now point to user memory, and otherwise shows
	 * the no-SD alert.
	 */
	@Override
	public void showAlertNoSdCardContainsBook(int processType) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		dlg.setMessage((String) DownloadUtil.wrapMessage(this, processType, getString(R.string.h_msg_fail_launch_viewer_non_usable_sd_and_download)).message);
		dlg.setPositiveButton(getString(R.string.h_common_download), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean isExistingSdcard = BookViewerHelper.findRemovableStorageDir(getApplicationContext()) != null;
				// 外部ストレージ保存器に割り当てており、挿し直しをして有効化した場合
				if(isExistingSdcard){
					reDownload();
				}else{
					// microSDを手動解除した場合
					AppSettings settings = AppSettings.load(BaseDownloadActivity.this);
					StorageType appSdcardInfo = settings.storageType;
					if(appSdcardInfo == StorageType.USER_MEMORY){
						reDownload();
					}else{
						// なんらかの理由で未挿入となった場合
						showAlertNoSdCardToDownload();
					}
				}
			}
		});
		dlg.setNegativeButton(getString(R.string.h_common_cancel), null);
		dlg.setCancelable(true);
		dlg.create().show();
	}

	/**
	 * The change button opens settings through settingsActivityResultLauncher. It does nothing
	 * once the activity is finishing or destroyed.
	 */
	@Override
	public void showAlertNoSdCardToDownload() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		dlg.setMessage(getString(R.string.h_msg_download_content_non_usable_sd_and_change));
		dlg.setPositiveButton(getString(R.string.h_common_change), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(isDestroyed() || isFinishing()){
					return;
				}
				
				Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
				intent.putExtra("EXTRA_ACTIVITY", BaseDownloadActivity.this.getCurrentActivityNumber());
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				settingsActivityResultLauncher.launch(intent);
			}
		});
		dlg.setNegativeButton(getString(R.string.h_common_cancel), null);
		dlg.setCancelable(true);
		dlg.create().show();
	}

	/**
	 * Skipped while finishing. Back and outside taps cannot dismiss it, so the user either reads
	 * the book or cancels, and cancelling notifies the download cancel listener.
	 */
	public void showBookInfoErrorDialog(BookItem book){
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseDownloadActivity.this, R.style.AlertDialogTheme);
			builder.setMessage(getString(R.string.h_show_book_info_error_message));
			builder.setPositiveButton(getString(R.string.h_common_member_read), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					preViewer(book);
				}
			});
			builder.setNegativeButton(getString(R.string.h_common_cancel), new DialogInterface.OnClickListener() {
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

	public void showBulkDeletionDialog(FilterCondition filterCondition) {
		CharSequence message1 = Html.fromHtml(
				this.getResources().getString(R.string.h_bulk_deletion_selection_device_text),
				Html.FROM_HTML_MODE_LEGACY
		);
		CharSequence message2 = Html.fromHtml(
				this.getResources().getString(R.string.h_bulk_deletion_selection_cloud_text),
				Html.FROM_HTML_MODE_LEGACY
		);
		CharSequence[] items = new CharSequence[] { message1, message2 };

		// The list holds the single current choice so the click listeners can update it; it starts
		// at index 0.
		final List<Integer> checkedItems = new ArrayList<Integer>();
		checkedItems.add(0); // デフォルト選択
		AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		dlg.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkedItems.clear();
				checkedItems.add(which);
			}
		});
		dlg.setPositiveButton(getString(R.string.h_bulk_deletion_selection_go_to_selection), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FilterCondition clone = filterCondition.clone();
				// Choice 0 (device) opens the edit screen with filter type 2, and choice 1 (cloud)
				// with filter type 1.
				if (checkedItems.get(0).intValue() == 0) {
					clone.setFilterType(2);
				} else {
					clone.setFilterType(1);
				}
				showEditLibrary(clone);
			}
		});
		dlg.setNegativeButton(getString(R.string.h_common_cancel), null);
		AlertDialog dialog = dlg.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void showDownloadDialog(final int dialogId) {
		// The views are bound to fields before the dialog is shown, so progress updates go to the
		// newest dialog. Any other id builds nothing.
		if (dialogId == FONT_DOWNLOAD_DIALOG || dialogId == CONTENT_DOWNLOAD_DIALOG) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.h_downloading_dialog, (ViewGroup)findViewById(R.id.h_downloading_root), false);

			AQuery aq = new AQuery(layout);
			_progressText = aq.id(R.id.h_downloading_progress_view).getTextView();
			_progressBar = aq.id(R.id.h_downloading_progress_bar).getProgressBar();
			_progressBar.setMax(PROGRESS_BAR_MAX);
			_progressBar.setProgress(0);
			_messageText = aq.id(R.id.h_downloading_message_view).getTextView();

			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setView(layout);
			builder.setNegativeButton(getString(R.string.h_common_cancel), null);
			builder.setCancelable(false);
			builder.setOnKeyListener(getKeyHookListener());

			// When finishing, no dialog is created and _alertDialog keeps its previous value.
			if(!isFinishing()){
				_alertDialog = builder.create();
				_alertDialog.show();
				//AlertDialogを作成する前に
				//ボタンのクリック処理を登録してしまうと動作しない
				_cancelBtn = _alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				// The click listener is set on the button itself, so pressing cancel runs cancel
				// and the callbacks without the dialog closing automatically.
				_cancelBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						cancel(dialogId);
						setIsContinuationLegacyDownloading(false);
						if (_downloadCancelListener != null) {
							_downloadCancelListener.onDownloadCancel();
						}
					}
				});
			}
		}
		// The screen tracker is sent for content dialogs even when the dialog was not shown
		// because the activity is finishing.
		if (dialogId == CONTENT_DOWNLOAD_DIALOG) {
			sendScreenTracker(getString(R.string.h_screen_name_download_content));
		}
	}
	

	/**
	 * PURCHASE books get a toast, and all other purchase types get an alert dialog.
	 */
	public void showNotMountedViewerContentMessage(BookItem book) {
		if (book.getPurchaseType() == PriceType.PURCHASE) {
			SafeToast.show(this, 1, getString(R.string.h_msg_download_not_mounted_viewer_content));
		} else {
			showAlertMessage(getString(R.string.h_msg_download_not_mounted_viewer_content_free));
		}
	}
	
	public DownloadContentInfo createDownloadContentInfo(BookItem book, AppSettings settings, boolean forceDownload) {
		// The book is moved to the configured storage when it needs downloading or when its index
		// file is missing at the current path.
		if (book.needsDownload() || !BookIndex.exists(book.getFilePath())) {
			book.setStorageLocation(this, settings.storageType);
		}
		DownloadContentInfo contentInfo = new DownloadContentInfo();
		contentInfo.shopId = getString(R.string.h_shop_id);
		contentInfo.bookListUrl = getString(R.string.h_url_book_list);
		contentInfo.shelfId = book.getBookId();
		contentInfo.contentId = book.getContentId();
		contentInfo.userId = settings.getUserId();
		contentInfo.deviceId = settings.getDeviceId();
		contentInfo.appPassword = settings.appPassword;
		contentInfo.deviceType = getString(R.string.h_device_type);
		contentInfo.purchaseCode = book.getPurchaseType().code;
		contentInfo.sample = book.getPurchaseType().code;
		contentInfo.appId = getString(R.string.h_app_id);
		contentInfo.appKey = settings.nonce;
		contentInfo.storageCode = book.getStorageLocation().code;
		contentInfo.filePath = book.getFilePath();
		contentInfo.licensePath = book.getLicensePath();
		contentInfo.offset = 0;
		contentInfo.errorCode = ErrorLogger.decrementNonZero(book.getVersionKind());
		contentInfo.previewEpub = book.isPreviewEpub();
		// forceDownload is true for library downloads and false for the viewer-return download in
		// finishViewer.
		contentInfo.forceDownload = forceDownload; 
		
		return contentInfo;
	}
}
