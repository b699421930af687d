/*
 * Runs a child library list screen opened from the parent list, and on exit hands back the current
 * filter condition and a flag telling the parent whether to refresh its summary. Many callbacks
 * set _shouldUpdateSummary, including returns from launched screens, download progress and
 * completion, sort changes, status changes and state restore; finishActivity reads the flag once,
 * when the screen closes through the toolbar, the back key, a flick or a download that must return
 * to the parent. Series checks run on short-lived background threads, which decide there and post
 * the series download to a main-looper Handler. When that download completes, every fragment is
 * refreshed and a one-time notice dialog may appear. Tapping an item of version kind 1 starts an
 * item induction task, whose result opens an induction screen, and whose return may open the
 * store.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Map;

import jp.co.seldevex.eps.ebook_app.android.async.ItemInductionAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.fragment.LibraryFragment;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.service.DownloadService;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

import unnamed.AppSettings;
import unnamed.BaseDownloadTask;
import unnamed.BookItem;
import unnamed.BookUtil;
import unnamed.DownloadUtil;
import unnamed.MyList;
import unnamed.SeriesStatusRepository;
import unnamed.SettingsSnapshot;
import unnamed.ShelfType;
import unnamed.StringUtils;

public class LibraryChildActivity extends LibraryActivity implements ItemInductionAsyncTask.OnItemInductionListener {

	/** 一覧アクティビティに戻る際の更新要フラグ	 **/
	private boolean _shouldUpdateSummary = false;

	/** シリーズ続刊表示イベント送信済みフラグ	 **/
	private boolean _isSentShowSeriesContinuationsEventTracker = false;

	/**
	 * ライブラリ一覧（親）アクティビティに戻る共通処理
	 * @param resultCode 結果コード
	 */
	@Override
	public void finishActivity(int resultCode) {

		// シリーズデータ取得を中止する
		cancelDownloadSeriesList();

		// Both extras travel back in the result intent: the refresh flag gathered while this
		// screen was open, and the filter condition as it stands now, so sort or filter changes
		// made here go back too.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("EXTRA_UPDATE_SUMMARY", _shouldUpdateSummary);
		resultIntent.putExtra("EXTRA_FILTER_CONDITION", getCurrentFilterCondition());

		setResult(resultCode, resultIntent);
		finish();
		// Overrides the exit transition, and must follow finish() to apply to this close.
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out_right);
	}

	/**
	 * 初期表示の共通処理
	 */
	private void initialize() {

		// The drawer is locked closed and its toggle indicator disabled, so the toolbar navigation
		// button closes this screen (see initializeToolbar) instead of opening the drawer.
		getNavigationDrawerView().setDrawerIndicatorEnabled(false);
		getNavigationDrawerView().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// ライブラリーシンク要否設定
		setShouldSync(false);

		// ライブラリーフラグメント初期化
        initializeFragment();

		// Android OS「戻る」ボタン押下後の処理
		onBackPressedCallback();
	}

	/**
	 * 前の画面から引き継がれてきた保存条件
	 *
	 * @return FilterCondition
	 */
	@Override
	public FilterCondition getInitialFilterCondition() {
		// Returns null when the launching intent carries no filter condition.
		return (FilterCondition) getIntent().getSerializableExtra("EXTRA_FILTER_CONDITION");
	}

	/**
	 * ソート項目配列取得
	 *
	 * @return String[]
	 */
	@Override
	public String[] getSortItem() {
		return FilterCondition.getSortItems(this, false);
	}

	/**
	 * ツールバー部分初期化処理
	 */
	@Override
	public void initializeToolbar() {

		super.initializeToolbar();

		setToolbarNavigationType(2);

		// クリックリスナー
		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a viewer is being launched, navigation clicks are ignored, so the screen
				// does not close under it.
				if (!isLaunchingViewer()) {
					finishActivity(RESULT_OK);
				}
			}
		});
	}

	/**
	 * 子画面(編集)の戻り値を保持
	 *
	 * @param requestCode リクエストコード
	 * @param resultCode  結果コード
	 * @param data        アクティビティ間で共有するデータ
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any return for request code 23 marks the parent list stale, whatever the result code.
		if (requestCode == 23) {
			_shouldUpdateSummary = true;
		}

	}

	/**
	 * ActivityForResultLauncher 子画面(編集)の戻り値を保持
	 *
	 * @param requestCode リクエストコード
	 * @param resultCode  結果コード
	 * @param data        アクティビティ間で共有するデータ
	 */
	@Override
	public void onLauncherResult(int requestCode, int resultCode, Intent data) {

		super.onLauncherResult(requestCode, resultCode, data);

		// Request codes not listed here get only the base handling.
		switch (requestCode) {

			case 32:
				afterFinishItemInduction(resultCode, data);
				break;

			case 6:
				// 戻った際は必ず更新フラグをtrue
				_shouldUpdateSummary = true;
				break;

			case 5:
				// ライブラリ編集から戻った際は一覧を更新
				_shouldUpdateSummary = true;
				afterFinishLibraryEdit(getCurrentFilterCondition().clone(), data);
				break;
		}
	}

	/**
	 * サマリー更新後の処理
	 *
	 * @param itemList           アイテム
	 * @param localHaveContents  ローカルコンテンツID一覧
	 * @param hitNumber          ヒット件数
	 * @param lastReadingContent 最終閲覧コンテンツ
	 */
	@Override
	public void onCompletedSummaryUpdate(ArrayList<LibraryItem> itemList, MyList localHaveContents, int hitNumber, Map<String, LibraryItem> lastReadingContent) {

		super.onCompletedSummaryUpdate(itemList, localHaveContents, hitNumber, lastReadingContent);

		// The tracker check runs only when the summary reports exactly one hit; zero or several
		// hits skip it.
		if (hitNumber == 1) {
			sendShowSeriesContinuationsEventTracker(itemList);
		}
	}

	/**
	 * ITEM選択時の処理(TAPされた際の遷移)
	 *
	 * @param libraryItem LibraryItem
	 */
	@Override
	public void onItemSelected(LibraryItem libraryItem) {

		BookItem bookItem = libraryItem.getBook();
		// Items of version kind 1 are not opened as content; their content ID goes to item
		// induction instead, and every other kind opens through executeContentByTap.
		if (bookItem.getVersionKind() == 1) {
			requestItemInduction(bookItem);

		} else {
			executeContentByTap(libraryItem);
		}
	}


	/**
	 * Android OS「戻る」ボタン押下時の処理
	 */
	private void onBackPressedCallback() {
		// Created enabled and registered with this activity as lifecycle owner, so it handles back
		// only while the activity is at least started and is removed when it is destroyed.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {

				if (isLaunchingViewer()) {
					return;
				}
				finishActivity(RESULT_OK);
			}
		};

		getOnBackPressedDispatcher().addCallback(this, callback);
	}

    /**
     * シリーズ続刊シートダウンロード前チェック処理
	 *
     * @param parentActivity LibraryChildActivity親アクティビティ
     * @param handler ハンドラ
     */
    public static void postDownloadSeriesCheck(LibraryChildActivity parentActivity, Handler handler) {

    	// Evaluated on the calling worker thread, since it reads settings through BookUtil; the
    	// result is captured before posting, and only the download itself runs on the handler's
    	// looper.
    	boolean shouldDownloadSeriesList = parentActivity.shouldDownloadSeriesList();
		handler.post(() -> {

			if (shouldDownloadSeriesList) {
    			// サーバーからシリーズデータを取得する
    			parentActivity.downloadSeriesList(parentActivity.getCurrentFilterCondition().clone());
			}
		});
    }

    /**
     * シリーズアップデートチェック前処理処理
     *
     * @param parentActivity LibraryChildActivity親アクティビティ
     * @param handler ハンドラ
     */
    public static void postSeriesUpdateCheck(LibraryChildActivity parentActivity, Handler handler) {

    	boolean shouldDownloadSeriesList = parentActivity.shouldDownloadSeriesList();
		handler.post(() -> {

			if (shouldDownloadSeriesList) {
				// Clearing the new-arrival mark starts yet another thread, so it may finish before
				// or after the download begins; nothing orders the two.
				parentActivity.updateSeriesNewArrivalsMarkFlagOff();
    			// サーバーからシリーズデータを取得する
    			parentActivity.downloadSeriesList(parentActivity.getCurrentFilterCondition().clone());

			}
		});
    }

    /**
     * ライブラリNEW ARRIVALSフラグのオフ処理（ワーカースレッドから呼び出す）
     *
     * @param parentActivity LibraryChildActivity親アクティビティ
     * @param handler ハンドラ
     */
    public static void postNewArrivalsFlagOff(LibraryChildActivity parentActivity, Handler handler) {

		// Runs on the worker thread, and the count returned by the repository is carried into the
		// posted runnable. The summary flag is set only when that count is 0; any other count
		// leaves it unchanged.
		int count = SeriesStatusRepository.clearNewArrivalFlag(parentActivity, parentActivity.getCurrentFilterCondition().getSeriesKey());
		handler.post(() -> {
			if (count == 0) {
				parentActivity._shouldUpdateSummary = true;
			}
		});
    }

	/**
	 * シリーズ詳細シートダウンロード完了処理
	 *
	 * @param state 結果状態
	 */
	private void completeDownloadSeriesList(BaseDownloadTask.TaskState state) {

		// With progress 0 nothing follows the cancel, so there is no refresh and no dialog.
		cancelDownloadSeriesList();
		if (state.progress > 0) {

			ArrayList<LibraryFragment> list = getFragments(true);
			// Each fragment has any running summary update cancelled before a fresh one starts, so
			// only the new update is left pending.
			for (LibraryFragment fragment : list) {
				fragment.cancelUpdateSummary();
				fragment.updateSummary();
			}

			// 通知ダイアログ表示
			if (!getApp().isNotifiedSeriesContinuation()) {
				showSeriesContinuationNotifyDialog();
				getApp().setNotifiedSeriesContinuation(true);
			}

		}
	}

	/**
	 * アイテムインダクション実行後の共通処理
	 * @param resultCode 結果コード
	 * @param data アクティビティ間で共有するデータ
	 */
	private void afterFinishItemInduction(int resultCode, Intent data) {

		// Only result code 1 leads on; a null data intent or a blank URL skips the store.
		if (resultCode == 1) {
			String url = data != null ? data.getStringExtra("EXTRA_URL") : "";
			if (!StringUtils.isBlank(url)) {
				startActivityStore(url);
			}
		}

		// Sync stays off after every return from induction, whatever the result code.
		setShouldSync(false);
	}


	/**
	 * アイテムインダクションを実行
	 * @param bookItem BookItemオブジェクト
	 */
	private void requestItemInduction(BookItem bookItem) {

		// The task runs on the shared thread pool and reports to onCompleteItemInduction on this
		// activity, which serves as both context and listener; the tracker event below is sent at
		// once, before any result.
		new ItemInductionAsyncTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookItem.getContentId());

		// イベントトラッカー送信（未購入コンテンツ選択）
		sendEventTracker(getString(R.string.h_event_content_type_select_not_purchased), bookItem.getContentId());

	}

	/**
	 * 「シリーズ続刊」イベントトラッキング送信
	 * @param libraryItemList ライブラリアイテムリスト
	 */
    private void sendShowSeriesContinuationsEventTracker(ArrayList<LibraryItem> libraryItemList) {

		// イベントトラッカー
		if (_isSentShowSeriesContinuationsEventTracker) {
			// 送信済みの場合は対象外
			return;
		}

		if (getCurrentFilterCondition().getShelfType() != ShelfType.LIBRARY || StringUtils.isBlank(getCurrentFilterCondition().getSeriesKey())) {
			// ライブラリのシリーズ一覧ではない場合は対象外
			return;
		}

		// 一覧に「シリーズ続刊」が含まれているかどうかで判断
		boolean isExist = false;
		for(LibraryItem libraryItem : libraryItemList) {
			if (libraryItem.getBook().getVersionKind() == 1) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			// 1件も「シリーズ続刊」が含まれていない場合は対象外
			return;
		}
		sendEventTracker(getString(R.string.h_event_content_type_series_continuations_usage), getString(R.string.h_event_item_id_show_series_continuations));

		// Set only after a send, so the event goes out at most once per activity instance; a
		// rebuilt activity starts with the flag false again.
		_isSentShowSeriesContinuationsEventTracker = true;
	}

	/**
	 * 全ダウンロードイベントトラッカー送信
	 */
	@Override
	public void sendAllDownloadEventTracker() {
		// Only series summaries produce the event; for other conditions nothing is sent and super
		// is not called.
		if (getCurrentFilterCondition().isSeriesSummary()) {
			sendEventTracker(getString(R.string.h_event_content_type_all_download), getString(R.string.h_event_item_id_all_download_series));
		}
	}



	/**
	 * ダウンロード完了時の処理
	 * @param type ライブラリの表示種類
	 * @param state 結果状態
	 */
	@Override
	public void onCompleteDownload(int type, BaseDownloadTask.TaskState state) {

		super.onCompleteDownload(type, state);

		// A return-to-parent decision overrides the type-specific handling: the condition is reset
		// through setLibraryCondition before finishActivity sends it back, and the switch below is
		// skipped.
		if (DownloadUtil.shouldReturnToParent(state.priority, this)) {

			getCurrentFilterCondition().setLibraryCondition();
			// 一覧を更新
			_shouldUpdateSummary = true;
			finishActivity(RESULT_OK); // ライブラリ一覧画面（Parent）に戻る
			return;
		}

		// Types other than the three listed get only the base handling from super.
		switch (type) {
			case 4: // コンテンツダウンロード
				completeDownloadContentList(state);
				break;
			case 2048: // 最終閲覧日情報取得
				completeDownloadReadingList(state);
				break;
			case 1024: // シリーズデータダウンロード
				completeDownloadSeriesList(state);
				break;
		}
	}

	/**
	 * 進捗処理
	 *
	 * @param type     ライブラリの表示種類
	 * @param progress 結果状態
	 */
	@Override
	public void onProgressDownload(int type, jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask.DownloadProgress progress) {

		// Type 8 progress marks the parent stale before the base class handles the same progress.
		if (type == 8) {
			_shouldUpdateSummary = true;
		}

		super.onProgressDownload(type, progress);
	}


	/**
	 * コンテンツダウンロードが完了した際の処理
	 * @param state TaskState オブジェクト
	 */
	private void completeDownloadContentList(BaseDownloadTask.TaskState state) {

		if (state.progress > 0) {
			_shouldUpdateSummary = true;
		}

		// The handler is bound to the main looper, so a series download posted from the worker
		// thread starts on the main thread.
		Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(() -> postDownloadSeriesCheck(this, handler));
		thread.start();
	}

	/**
	 * 最終閲覧日情報取得が完了した際の処理
	 * @param state TaskState オブジェクト
	 */
	private void completeDownloadReadingList(BaseDownloadTask.TaskState state) {

		// Unlike content completion, no series check follows here.
		if (state.progress > 0) {
			_shouldUpdateSummary = true;
		}
	}

	/**
	 *　アイテムインダクション完了処理
	 *
	 * @param result ITEM_INDUCTION情報
	 */
	@Override
	public void onCompleteItemInduction(ItemInductionAsyncTask.ItemInductionData result) {

		// The induction screen opens only with result 0 and non-blank HTML; any other result, or
		// blank HTML, shows the failure alert.
		if (result.getResult() == 0 && !StringUtils.isBlank(result.getHtml())) {
			showItemInductionMenu(result);
		} else {
			showAlertMessage(getString(R.string.h_msg_library_fail_item_induction));
		}
	}

	/**
	 *　アイテムインダクションメニュー表示処理
	 *
	 * @param item アイテムインダクション情報
	 */
	private void showItemInductionMenu(ItemInductionAsyncTask.ItemInductionData item) {

		// The current download task is stopped even when the activity is already finishing and
		// nothing is launched.
		DownloadServiceFacade.stopCurrentTask();

		if (!isDestroyed() && !isFinishing()) {
			Intent intent = new Intent(this, ItemInductionActivity.class);
			intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
			intent.putExtra("EXTRA_ITEM_INDUCTION_MENU", item);
			itemInductionActivityResultLauncher.launch(intent);
		}
	}

	/**
	 * 既読・未読状態変更完了時の処理
	 */
	@Override
	public void onChangedContentStatus() {

		_shouldUpdateSummary = true;

		// Reads the current fragment's item list to decide whether an invitation question follows;
		// completeDeleteContents gets that decision with a clone of the filter condition.
		boolean shouldShowInvitationQuestion = hasPurchaseItem(getCurrentFragment().getItemList());
		completeDeleteContents(getCurrentFilterCondition().clone(), shouldShowInvitationQuestion);
	}

	/**
	 * ツールバー部分スピナー変更アクション（ソート変更）処理
	 *
	 * @param sort ソート
	 */
	@Override
	public void onChangedToolbarSpinner(int sort) {

		super.onChangedToolbarSpinner(sort);

		// 親一覧を更新
		_shouldUpdateSummary = true;
	}

	/**
	 *  Flickにより一覧を閉じる時の処理
	 */
	@Override
	public void onFlickView() {
		finishActivity(RESULT_OK);
	}

	/**
	 * 作者キーの有無でソートボタンの表示を活性・非活性に分岐する
	 */
	@Override
	public void updateToolbarMenu() {

		super.updateToolbarMenu();

		Button sortButton = findViewById(R.id.h_bottom_layout_sort_button);

		// An author key locks sorting: the button becomes unclickable with the gray icon, and a
		// blank key restores clickability and the blue icon. This runs after super, so these are
		// the last settings applied to the button.
		if (StringUtils.isBlank(getCurrentFilterCondition().getAuthorKey())) {
			sortButton.setClickable(true);
			sortButton.setBackgroundResource(R.drawable.h_icon_sort_blue);
		} else {
			sortButton.setClickable(false);
			sortButton.setBackgroundResource(R.drawable.h_icon_sort_gray);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

    	setCurrentActivityNumber(4);

		initialize();

        // The series check runs on a new thread because shouldDownloadSeriesList reads settings
        // through BookUtil; its results return through the main-looper handler.
        Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(() -> postSeriesUpdateCheck(this, handler));
		thread.start();
    }

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoring saved state marks the parent stale, so a rebuilt screen reports a refresh when
		// it closes.
		super.onRestoreInstanceState(savedInstanceState);

		// 座標復元時にリスト再取得
		_shouldUpdateSummary = true;
	}

	@Override
	public void onResume() {

		super.onResume();

		// 画面遷移タグの送信
		sendScreenTracker(getString(R.string.h_screen_name_library_child));
	}

	@Override
	public boolean shouldDownloadSeriesList() {

		// ライブラリかつシリーズサマリーの場合のみシリーズ状況を取得
		if (getCurrentFilterCondition().getShelfType() == ShelfType.LIBRARY && getCurrentFilterCondition().isSeriesSummary()) {

			AppSettings appSettings = AppSettings.getInstance(this);
			// A seriesSetting of 1 returns false before the sync dates are read.
			if (appSettings.seriesSetting == 1) {
				return false;
			}

			String firstVolume, firstVolume2;
			// A null row yields "", which counts as blank. Download happens only when a books sync
			// has started and not finished.
			SettingsSnapshot settingsSnapshot = BookUtil.getSettings(this);
			firstVolume = settingsSnapshot != null ? settingsSnapshot.booksSyncStartDate : "";
			settingsSnapshot = BookUtil.getSettings(this);
			firstVolume2 = settingsSnapshot != null ? settingsSnapshot.booksSyncFinishDate : "";
			// For example, a set start and a blank finish give true; both set, or a blank start,
			// give false.
			if (!StringUtils.isBlank(firstVolume) && StringUtils.isBlank(firstVolume2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 通知ダイアログを表示する
	 *
	 */
	private void showSeriesContinuationNotifyDialog() {

		if (!isFinishing()) {
			// setCancelable(false) keeps the back key and outside taps from dismissing it, and OK
			// with a null listener simply dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setTitle(R.string.h_title_series_continuation)
					.setMessage(R.string.h_msg_notice_series_continuation)
					.setPositiveButton(getString(R.string.h_common_ok), null)
					.setCancelable(false)
					.setOnKeyListener(getKeyHookListener())
					.create()
					.show();
		}
	}

	/**
	 * ライブラリNEW ARRIVALSフラグのオフ処理
	 */
	private void updateSeriesNewArrivalsMarkFlagOff() {

		// Runs postNewArrivalsFlagOff on its own thread; its outcome reaches the main thread
		// through the main-looper handler.
		Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(() -> postNewArrivalsFlagOff(this, handler));
		thread.start();

	}
}
