/*
 * Lists EPUB files found for import, lets the user toggle entries, and runs import or delete on
 * the selected ones through background tasks. Each onResume starts
 * ImportFileSummaryUpdateAsyncTask. Its callback onImportFileUpdate swaps in the new item list,
 * reapplies remembered selections from _selectItemMap, rebuilds the adapter and refreshes the
 * empty view and toolbar. The toolbar menu gathers selected items from _itemList and starts
 * EpubImportAsyncTask directly, or DeleteImportedEpubAsyncTask after a confirmation dialog. Their
 * completion callbacks set the activity result, then show either a closing dialog or an error
 * alert. Preview mode is fixed once in initialize from a marker path on storage.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.async.AbstractProgressRunnableTask;
import jp.co.seldevex.eps.ebook_app.android.async.DeleteImportedEpubAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.EpubImportAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.ImportFileSummaryUpdateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.ImportFileSummaryAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.EpubImportItem;

import unnamed.AppSettings;
import unnamed.BridgeFileUtils;
import unnamed.DownloadUtil;
import unnamed.ErrorReporter;
import unnamed.NetUtils;
import unnamed.StorageType;
import unnamed.StringUtils;

public class EpubImportActivity extends BaseActivity
		implements ImportFileSummaryUpdateAsyncTask.OnImportFileUpdateListener, AdapterView.OnItemClickListener,
		EpubImportAsyncTask.OnEpubImportListener, DeleteImportedEpubAsyncTask.OnDeleteEpubImportListener {

	/**
	 * Result codes for the caller: 1 is set when any import succeeded, 2 when any delete
	 * succeeded; setResult keeps only the latest call, so a delete after a partly failed import
	 * replaces 1 with 2.
	 */
	public static final int RESULT_VALUE_SUCCESS = 1;
	public static final int RESULT_DELETE_SUCCESS = 2;

	private ListView _listView = null;
	/**
	 * Replaced with a new instance on every summary update and null until the first one arrives,
	 * which updateToolbarMenu and showEmptyState both treat as zero items.
	 */
	private ImportFileSummaryAdapter _adapter = null;

	// 表示しているインポートアイテムリスト
	private ArrayList<EpubImportItem> _itemList = new ArrayList<>();
	// 選択状態にあるインポートアイテムのマップ
	private HashMap<String, Boolean> _selectItemMap = new HashMap<>();

	// サマリ情報取得タスク
	private ImportFileSummaryUpdateAsyncTask _summaryAsyncTask = null;
	// EPUBインポート用タスク
	private EpubImportAsyncTask _importAsyncTask = null;
	// EPUBインポート削除用タスク
	private DeleteImportedEpubAsyncTask _deleteImportAsyncTask = null;

	// プレビューモードか否か
	private boolean _isPreviewMode = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.h_activity_epub_import);

		setCurrentActivityNumber(18);

		// 画面のインセットを設定する
		setInsets(findViewById(R.id.root_epub_import), findViewById(R.id.epub_import_status_bar_placeholder));

		// 初期化処理。
		initialize();

		// _isPreviewMode is only set inside initialize, so this check must come after it; in
		// preview mode each creation sends an analytics event and reports a fixed error code with
		// an empty detail string.
		if (_isPreviewMode) {
			sendEventTracker(getString(R.string.h_event_content_type_preview), getString(R.string.h_event_item_id_preview));

			// プレビューモードに移行した際にログを送信する
			ErrorReporter.reportErrorCode(this, -1868981863, "");
		}
	}


	@Override
	public void onDestroy() {
		// Empties the adapter and detaches it from the ListView before the base teardown; both are
		// null-checked because the adapter only exists after a summary update and the list only
		// after initialize.
		if (_adapter != null) {
			_adapter.clear();
		}
		if (_listView != null) {
			_listView.setAdapter(null);
		}

		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();
		// The list is first filled here rather than in onCreate, and is reloaded on every later
		// resume too.
		updateSummary();
		sendScreenTracker(getString(R.string.h_screen_name_epub_import));
	}

	/**
	 * 画面を初期化
	 */
	private void initialize() {
		// ツールバーの設定
		initializeToolbar();

		// Evaluated once per activity instance; each summary task is later given this stored flag
		// rather than a fresh check.
		_isPreviewMode = isPreviewMode();

		// ListViewの設定
		_listView = getAQuery().id(R.id.h_epub_import_list_view).getListView();
		_listView.setOnItemClickListener(this);
	}

	/**
	 * ツールバーを初期化
	 */
	private void initializeToolbar() {
		// ツールバーの設定
		Toolbar toolbar = (Toolbar)getAQuery().id(R.id.h_toolbar).getView();
		setToolbar(toolbar);
		toolbar.setTitle(R.string.h_toolbar_title_epub_import);

		// ツールバーにメニューを展開
		toolbar.inflateMenu(R.menu.h_action_menu_epub_import);
		toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);

		// ナビゲーションボタンの表示タイプを矢印(戻る）に設定する
		setToolbarNavigationType(2);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation does nothing while isLaunchingViewer() reports true.
				if (!isLaunchingViewer()) {
					finish();
				}
			}
		});
	}

	// ツールバーのメニュー処理
	private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Both actions receive the whole current list and pick out the selected items
			// themselves.
			if (item.getItemId() == R.id.h_action_menu_epub_import_new) {
				importEpubFile(_itemList);
				return true;

			} else if (item.getItemId() == R.id.h_action_menu_epub_import_delete) {
				deleteImportEpubFile(_itemList);
				return true;
			}
			return false;
		}
	};

	/**
	 * インポートEPUBファイル画面から削除する。
	 *
	 * @param items インポート対象アイテムリスト
	 */
	private void deleteImportEpubFile(ArrayList<EpubImportItem> items) {

		// アイテムリストから選択されたアイテムリストを作成
		ArrayList<EpubImportItem> deleteItems = new ArrayList<>();
		for (EpubImportItem item : items) {
			if (item.isSelect()) {
				deleteItems.add(item);
			}
		}

		if (deleteItems.isEmpty()) {
			showAlertMessage(getString(R.string.h_msg_epub_import_unselected_file_to_delete));
			return;
		}

		// When the activity is already finishing, no dialog is shown and nothing is deleted.
		if (!isFinishing()) {
			// ダイアログに表示するメッセージの作成
			String message = getString(R.string.h_msg_epub_import_selected_file_to_delete);

			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setTitle(message);
			// deleteItems is captured when the dialog is built, so the selection at menu time is
			// what gets deleted. A new task starts only when none exists or the previous one is
			// not RUNNING, yet the event is tracked even when no task starts.
			builder.setPositiveButton(getString(R.string.h_common_yes), (dialog, which) -> {
				AbstractProgressRunnableTask userTask = _deleteImportAsyncTask;
				if (_deleteImportAsyncTask == null || userTask.getStatus() != AbstractProgressRunnableTask.Status.RUNNING) {
					_deleteImportAsyncTask = new DeleteImportedEpubAsyncTask(this, this);
					_deleteImportAsyncTask.execute(deleteItems);
				}
				sendEventTracker(getString(R.string.h_event_content_type_improved_epub_import), getString(R.string.h_event_item_id_delete_epub));
			});
			builder.setNegativeButton(getString(R.string.h_common_no), null);
			builder.create().show();
		}
	}

	/**
	 * EPUBファイルを読み込む。（ファイルの展開）
	 *
	 * @param items インポート対象アイテムリスト
	 */
	private void importEpubFile(ArrayList<EpubImportItem> items) {

		// アイテムリストから選択されたアイテムリストを作成
		ArrayList<EpubImportItem> importItems = new ArrayList<>();
		for (EpubImportItem item : items) {
			if (item.isSelect()) {
				importItems.add(item);
			}
		}

		if (importItems.isEmpty()) {
			showAlertMessage(getString(R.string.h_msg_epub_import_unselected));
			return;
		}

		// すでに実行中の場合は実行しない
		if (_importAsyncTask != null && _importAsyncTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING) {
			return;
		}

		_importAsyncTask = new EpubImportAsyncTask(this, this);
		_importAsyncTask.execute(importItems);
	}

	/**
	 * EPUBを非/選択状態にする。
	 *
	 * @param item クリックされたEPUB情報
	 */
	private void selectItem(EpubImportItem item) {
		// The content ID is stored while isChangeSelect() reports true and removed otherwise; the
		// Boolean stored with it is never read back, only the key's presence matters.
		item.changeSelectState();
		if (item.isChangeSelect()) {
			_selectItemMap.put(item.getBook().getContentId(), Boolean.valueOf(item.isSelect()));
		} else {
			_selectItemMap.remove(item.getBook().getContentId());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// A null item from the adapter is ignored, leaving selection state unchanged.
		EpubImportItem item = _adapter.getItem(position);
		if (item == null) {
			return;
		}

		// アイテムを選択状態に変更する
		selectItem(item);
	}

	/*===============================================================
	EPUB Import Update Task
	===============================================================*/

	/**
	 * EPUBファイルサマリー情報を取得して、表示を更新する
	 */
	private void updateSummary() {
		// Skips when either the summary task or the import task is running. Otherwise a new
		// summary task starts.
		if ((_summaryAsyncTask != null &&
				_summaryAsyncTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING) || (_importAsyncTask != null &&
				_importAsyncTask.getStatus() == AbstractProgressRunnableTask.Status.RUNNING)) {
			return;
		}

		// Called from onResume and after each non-null delete result; the task receives
		// _isPreviewMode.
		_summaryAsyncTask = new ImportFileSummaryUpdateAsyncTask(this, this);
		_summaryAsyncTask.execute(_isPreviewMode);
	}

	/**
	 * EPUBファイルサマリーが更新された後に呼び出される。
	 * ファイルサマリーを表示する。
	 *
	 * @param items インポートアイテムのリスト
	 */
	@Override
	public void onImportFileUpdate(ArrayList<EpubImportItem> items) {

		// This list becomes the working list that both menu actions scan for selected items.
		_itemList = items;

		// アイテムの選択状態を維持する
		for (EpubImportItem item : items) {
			// Restores selection by toggling each item whose content ID is in _selectItemMap
			// exactly once, regardless of the stored value. Example: an item toggled once before
			// the reload is in the map, so its new instance is toggled once here.
			if (_selectItemMap.containsKey(item.getBook().getContentId())) {
				item.changeSelectState();
			}
		}

		// 既存のアダプタを破棄する
		if (_adapter != null) {
			// The old adapter is cleared and dropped before a new one wraps the new list, so the
			// ListView only ever shows the latest data.
			_adapter.clear();
			_adapter = null;
		}

		_adapter = new ImportFileSummaryAdapter(getApplicationContext(), items);
		_listView.setAdapter(_adapter);
		_listView.setVisibility(View.VISIBLE);

		// アイテムが０件の場合は、説明文を表示する。
		showEmptyState();

		// ツールバーのアイコンの色を更新する
		updateToolbarMenu();
	}

	/**
	 * アイテムが存在しない場合に説明文を表示する。
	 */
	private void showEmptyState() {
		// The empty-state view is hidden first and shown again only when there is no adapter or it
		// has zero rows; an update with an empty list gives count 0 and makes it visible.
		getAQuery().id(R.id.h_empty_state_epub_import_layout).getView().setVisibility(View.GONE);

		if (_adapter != null && _adapter.getCount() != 0) {
			return;
		}

		// アイテムが０件の場合は、説明文を表示する。
		getAQuery().id(R.id.h_empty_state_epub_import_layout).getView().setVisibility(View.VISIBLE);
	}

	@Override
	public void updateToolbarMenu() {

		// Zero items, or no adapter yet, greys out and disables both actions; any count above zero
		// makes them white and enabled.
		int cnt = (_adapter != null) ? _adapter.getCount() : 0;

		// インポート、削除ボタン
		MenuItem importItem = getToolbar().getMenu().findItem(R.id.h_action_menu_epub_import_new);
		MenuItem deleteItem = getToolbar().getMenu().findItem(R.id.h_action_menu_epub_import_delete);
		// Icons are reassigned on every call before being tinted.
		importItem.setIcon(R.drawable.h_add_content_vector);
		deleteItem.setIcon(R.drawable.h_delete_icon_vector);
		if (cnt > 0) {
			tintToolbarIcon(importItem, android.R.color.white);
			tintToolbarIcon(deleteItem, android.R.color.white);
			importItem.setEnabled(true);
			deleteItem.setEnabled(true);
		} else {
			tintToolbarIcon(importItem, R.color.h_gray_A6A6A6);
			tintToolbarIcon(deleteItem, R.color.h_gray_A6A6A6);
			importItem.setEnabled(false);
			deleteItem.setEnabled(false);
		}
	}

	/**
	 * EPUBファイルインポート完了後に呼び出される。
	 *
	 * @param result インポート結果
	 */
	@Override
	public void onCompleteEpubImport(final EpubImportAsyncTask.EpubImportResult result) {

		// インポート成功アイテムが１つ以上あった場合
		if (result.getSuccessCount() > 0) {
			// Set on partial success too: with 2 of 3 imports succeeding the result code is still
			// 1, even though the failure branch below then runs.
			setResult(RESULT_VALUE_SUCCESS);
		}

		// 0 means overall success and leads to the closing dialog; any other value is handled as a
		// failure code.
		int importResult = result.getResult();

		// インポート成功
		if (importResult == 0) {

			// ダイアログを表示
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			{
				builder.setMessage(getString(R.string.h_msg_epub_import_end));
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// この時点でActivityを終了させる
						finish();
					}
				});
				// The dialog cannot be cancelled, so OK is the way out and it finishes the
				// activity; unlike delete, an import does not refresh the list.
				builder.setCancelable(false);
				builder.setOnKeyListener(getKeyHookListener());
				builder.create().show();
			}
		}
		// インポート失敗
		else {
			String errorMessage = null;
			// The singular message is used when exactly one file was submitted, the plural text
			// otherwise.
			if (result.getImportList().size() == 1) {
				errorMessage = getString(R.string.h_msg_epub_import_error);
			} else {
				errorMessage = getString(R.string.h_msg_epub_import_error_multi);
			}
			// The result code and the chosen text go to DownloadUtil.getErrorInfo, and its
			// message, cast to String, is what the alert shows.
			String msg = (String) DownloadUtil.getErrorInfo(this, importResult, errorMessage).message;
			showAlertMessage(msg);
		}
	}

	/**
	 * EPUBインポート削除完了後に呼び出される。
	 *
	 * @param result 削除完了後のインポート結果
	 */
	@Override
	public void onCompleteDeleteEpubImport(final DeleteImportedEpubAsyncTask.DeleteEpubImportResult result) {

		// A null result shows the delete error and returns without setting a result or reloading
		// the list.
		if (result == null) {
			showAlertMessage(getString(R.string.h_msg_epub_delete_error));
			return;
		}

		if (result.getSuccessCount() > 0) {
			setResult(RESULT_DELETE_SUCCESS);
		}

		int deleteResult = result.getResult();

		// インポートファイル削除成功
		if (deleteResult == 0) {

			// ダイアログを表示
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			{
				builder.setMessage(getString(R.string.h_msg_epub_delete_end));
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// この時点でActivityを終了させる
						finish();
					}
				});
				builder.setCancelable(false);
				builder.setOnKeyListener(getKeyHookListener());
				builder.create().show();
			}
		}
		// インポートファイル削除失敗
		else {
			String errorMessage = null;
			if (result.getDeleteList().size() == 1) {
				errorMessage = getString(R.string.h_msg_epub_delete_error);
			} else {
				errorMessage = getString(R.string.h_msg_epub_delete_error_multi);
			}
			String msg = (String) DownloadUtil.getErrorInfo(this, deleteResult, errorMessage).message;
			showAlertMessage(msg);
		}

		// Runs after both success and failure, so the list is reloaded either way; on success this
		// happens while the closing dialog is still up.
		updateSummary();
	}

	/**
	 * Checks for a path named epub_previewer under the EPUB directory of the configured storage.
	 * With SD_CARD storage and a blank card path, dir stays empty and the checked path becomes
	 * /epub_previewer; with a card path it is that path plus /epub/epub_previewer; other storage
	 * types use NetUtils.epubPath plus /epub_previewer.
	 */
	private boolean isPreviewMode() {

		String dir = "";
		// 本棚の保存設定を取得
		AppSettings appSettings = AppSettings.getInstance(this);
		if (appSettings.getStorageType() == StorageType.SD_CARD) {
			String cardPath = BridgeFileUtils.getExternalStoragePath(this);
			if (StringUtils.isBlank(cardPath)) {
				dir = "";
			} else {
				dir = cardPath + "/" + "epub";
			}
		} else {
			dir = NetUtils.epubPath(this);
		}

		String filePath = dir + "/" + "epub_previewer";
		return BridgeFileUtils.pathExists(filePath);
	}
}
