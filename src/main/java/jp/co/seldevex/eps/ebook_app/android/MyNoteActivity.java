/*
 * Shows the user's notes library as either a vertical list or a thumbnail grid, chosen by an
 * app-wide display mode. On each resume, syncMyNote either starts a download sync or directly runs
 * MyNoteSummaryUpdateAsyncTask. Sync completions reach onCompleteDownload, which restarts that
 * task. The task's result returns through onCompleteMyNoteSummaryUpdate, which queues thumbnail
 * downloads and rebuilds the adapters in showItemList. The item list, both adapters, the sort type
 * and the remembered top position are shared across these paths. Because updateSummary skips work
 * while a task is running, callers that need fresh data call cancelUpdateSummary first.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.async.MyNoteSummaryUpdateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.MyNoteBaseAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.MyNoteLineAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.MyNoteThumbnailAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.view.NavigationDrawerView;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

import unnamed.ErrorLogger;
import unnamed.AppSettings;
import unnamed.BaseDownloadTask;
import unnamed.BookItem;
import unnamed.BookUtil;
import unnamed.BridgeFileUtils;
import unnamed.DeviceUtils;
import unnamed.DownloadState;
import unnamed.DownloadUtil;
import unnamed.SharedHelpers;
import unnamed.ThumbnailDownloadManager;
import unnamed.ViewMode;

/**
 * マイノートライブラリー画面
 *
 */
public class MyNoteActivity extends BaseDownloadActivity implements AdapterView.OnItemClickListener, MyNoteSummaryUpdateAsyncTask.OnMyNoteSummaryUpdateListener {

	/**
	 * Created in initialize; onPostCreate, onConfigurationChanged and the toolbar and back
	 * handlers use it without a null check, so they rely on onCreate having run first.
	 */
	private NavigationDrawerView _navigationDrawerView = null;
	private ListView _listView = null;
    private GridView _gridView = null;

    private MyNoteLineAdapter _adapterLine = null;
    private MyNoteThumbnailAdapter _adapterThumbnail = null;

    /**
     * Replaced as a whole by showItemList with each task result; both adapters are built over it,
     * and showEmptyState checks its size.
     */
    private ArrayList<LibraryItem> _itemList = new ArrayList<>();

    /**
     * First visible row or cell, recorded when scrolling stops. It is reset to 0 on sort change,
     * new intent and settings return, and reapplied by setSelection after each adapter rebuild.
     */
    private int _currentTopPosition = 0;
    /**
     * Sort key passed to the summary task and mapped to a dialog index. It is loaded from app
     * state in initialize and written back in onPause and onSaveInstanceState.
     */
    private int _sortType = 0;
    /**
     * Passed to the summary task. It is set true when no sync runs or a library sync finishes, and
     * derived from the result priority for code 2048.
     */
    private boolean _shouldLocalCount = true;

    /**
     * Holds the last started summary task; updateSummary and cancelUpdateSummary are synchronized
     * on the activity so checks and replacement of this field do not interleave.
     */
    private MyNoteSummaryUpdateAsyncTask _updateTask = null;
	/**
	 * Its task listener is attached in onResume and detached in onPause, so thumbnail callbacks
	 * reach the activity only while it is resumed.
	 */
	private ThumbnailDownloadManager _thumbnailDownloadManager = new ThumbnailDownloadManager();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト設定
		setContentView(R.layout.h_activity_my_note_navigation);

		// ダウンロードのインターフェースを設定
		addAllowDownloadTarget(64, 4, 2048);

        // This screen number is forwarded as EXTRA_ACTIVITY when the detail screen is opened.
        setCurrentActivityNumber(33);

		View contentView = findViewById(R.id.root_my_note);
		View placeholder = findViewById(R.id.my_note_status_bar_placeholder);
		setInsets(contentView, placeholder);

		// 初期化
		initialize();
	}


	@Override
	public void onResume() {
		super.onResume();
        // ビューモード
        if (getApp().getDisplayMode() == ViewMode.LINE) {
            _listView.setVisibility(View.VISIBLE);
            _gridView.setVisibility(View.GONE);
        } else {
            _listView.setVisibility(View.GONE);
            _gridView.setVisibility(View.VISIBLE);
        }
		_thumbnailDownloadManager.task.listener = this;
		if (_navigationDrawerView != null) {
			_navigationDrawerView.setSelectedItemKey(4, "");
			_navigationDrawerView.onResume();
		}
		updateToolbarMenu();
		// Runs on every resume, so the list is reloaded each time the screen returns to the
		// foreground.
		syncMyNote();

		// Google Analytics
		sendScreenTracker(getString(R.string.h_screen_name_my_note));
	}


	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Scrolling restarts at the top, and the running task is cancelled so the following
		// updateSummary is not skipped.
		clearCurrentTopPosition();
        cancelUpdateSummary();
		updateSummary(_shouldLocalCount);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The sort is kept in app state rather than in the bundle; initialize reads it back from
		// there.
		getApp().setMyNoteSort(_sortType);
	}

	@Override
	public void onPause() {
		super.onPause();
		getApp().setMyNoteSort(_sortType);
		// Queued thumbnail downloads are dropped when leaving the screen.
		_thumbnailDownloadManager.cancelAll();
		_thumbnailDownloadManager.task.listener = null;
	}


	@Override
	public void onDestroy() {
		// Cancelling first means a cancelled AsyncTask does not deliver onPostExecute, so no
		// result rebuilds adapters after they are cleared here.
		cancelUpdateSummary();
		if (_adapterLine != null) {
			_adapterLine.clear();
		}
		if (_listView != null) {
			_listView.setAdapter(null);
		}

		if (_adapterThumbnail != null) {
			_adapterThumbnail.clear();
		}
		if (_gridView != null) {
			_gridView.setAdapter(null);
		}

		if (_itemList != null) {
			_itemList.clear();
		}
		super.onDestroy();

	}


	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		_navigationDrawerView.onPostCreate(savedInstanceState);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeThumbnailSize();
		_navigationDrawerView.onConfigurationChanged(newConfig);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


	@Override
	public void onLauncherResult(int requestCode, int resultCode, Intent data) {
		super.onLauncherResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 10:
			finishSettings(data);
			break;
		default:
			break;
		}
	}


	@Override
	public void onCompleteDownload(int downloadCode, BaseDownloadTask.TaskState result) {
		super.onCompleteDownload(downloadCode, result);

		// On an error, the list and adapters are emptied and the empty state is shown; the early
		// return also skips the drawer notification below.
		if (DownloadUtil.handleError(result.priority, this)) {
			// エラーの場合は一覧をクリアする
			clearView();
			return;
		}

		switch (downloadCode) {
        // Refreshes only the adapter of the current display mode, via getAdapter; nothing happens
        // if that adapter is not built yet.
        case 128:
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
			break;
        case 4:
			// A cancelled sync returns before the drawer is notified.
			if (result.phase == DownloadState.DOWNLOAD_CANCEL) {
				return;
			}

			// The summary is rebuilt only once no sync targets remain, so intermediate completions
			// do not restart the task.
			if (getApp().getSyncTargetSize() <= 0) {
			    // ライブラリ更新完了
                _shouldLocalCount = true;
                cancelUpdateSummary();
                updateSummary(_shouldLocalCount);
            }
			break;
        case 2048:
            // For example, priority 0 gives false and the task runs without local counting; any
            // non-zero priority gives true.
            _shouldLocalCount = (result.priority != 0);
            cancelUpdateSummary();
            updateSummary(_shouldLocalCount);
            break;
		}

        // Reached for every code that did not return early above.
        _navigationDrawerView.onCompleteDownload(downloadCode, result);
	}

    @Override
    public void onCompleteMyNoteSummaryUpdate(ArrayList<LibraryItem> itemList) {
        // Shown at most once while the app flag stays set, and only when at least one note item
        // exists; the flag is set after the dialog is shown.
        if (!getApp().isNotifiedMyNote() && itemList.size() > 0) {
            showMyNoteNotifyDialog();
            getApp().setNotifiedMyNote(true);
        }

        // サムネイルダウンロード
        if (BridgeFileUtils.hasCacheDirectory(getApplicationContext())) {
            // サムネイルのダウンロードバッチ処理を開始
            for (LibraryItem item : itemList) {
                _thumbnailDownloadManager.enqueue(item.getBook());
            }
        }

        showItemList(itemList);
    }

    /**
     * マイノート一覧画面表示後の初期化処理.
     *
     */
    private void initialize() {
        // Toolbar初期化
        initializeToolbar();

        // ナビゲーションメニュー初期化
		_navigationDrawerView = new NavigationDrawerView(this);
        // The drawer is built before initializeSummaryView and the toolbar listeners can run
        // against it.
        _navigationDrawerView.initializeNavigationDrawer(R.id.h_my_note_drawer_layout);
		_navigationDrawerView.setSelectedItemKey(4, "");

        // リスト表示部分のview初期化
        initializeSummaryView();

        // ソートボタン初期化
        ((Button) findViewById(R.id.h_bottom_layout_sort_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSortMenu();
			}
		});

        _thumbnailDownloadManager.init(this, this);
        // Read before onResume starts the first summary task, so that task uses the saved sort.
        _sortType = getApp().getMyNoteSort();

        // Back first closes an open drawer; otherwise it finishes the screen unless a viewer is
        // being launched.
        onBackPressedCallback();
    }

    /**
     * Used on download errors: detaches both adapters, empties the shared list and shows the
     * empty-state layout.
     */
    private void clearView() {
        if (_adapterLine != null) {
            _adapterLine.clear();
        }
        _listView.setAdapter(null);

        if (_adapterThumbnail != null) {
            _adapterThumbnail.clear();
        }
        _gridView.setAdapter(null);

        if (_itemList != null) {
            _itemList.clear();
        }
        showEmptyState();
    }


    /**
     * マイノート一覧表示用のview初期化.
     *
     */
    private void initializeSummaryView() {
        // 縦一列表示View
        _listView = getAQuery().id(R.id.h_my_note_list_view).getListView();
		// Both views share this activity as click listener; onItemClick picks the item through the
		// adapter of the current mode.
		_listView.setOnItemClickListener(this);
		// Each view has its own scroll listener so the position is read from the view that is
		// scrolling.
		_listView.setOnScrollListener(_onListViewScrollListener);

		// サムネイル表示View
        _gridView = getAQuery().id(R.id.h_my_note_grid_view).getGridView();
        _gridView.setOnItemClickListener(this);
        _gridView.setOnScrollListener(_onGridViewScrollListener);

        // Both views are registered so either mode can open a context menu.
        registerForContextMenu(_listView);
        registerForContextMenu(_gridView);
    }


    /**
     * Toolbar初期化.
     *
     */
    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();

		setToolbar(toolbar);
        toolbar.setTitle(R.string.h_toolbar_title_my_note);
        toolbar.inflateMenu(R.menu.h_action_menu_my_note);
        toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);
		setToolbarNavigationType(1);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The navigation icon toggles the drawer instead of navigating up.
				if (_navigationDrawerView.isDrawerOpened()) {
					_navigationDrawerView.closeDrawer();
				} else {
					_navigationDrawerView.openDrawer();
				}
			}
		});
    }


	private void onBackPressedCallback() {
		// バック キーのイベントに対応
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (_navigationDrawerView.isDrawerOpened()) {
					_navigationDrawerView.closeDrawer();
				} else if (!isLaunchingViewer()) {
					finish();
				}
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}


    /**
     * 表示部分の切り替え.
     *
     */
    private void switchDisplay(ViewMode mode) {
        // Builds a new adapter over the current list for the target mode, detaches the other
        // view's adapter and stores the mode in app state.
        if (mode == ViewMode.LINE) {
            // サムネイル表示から縦一列形式に切り替える
            _gridView.setVisibility(View.GONE);
            _gridView.setAdapter(null);

            _adapterLine = new MyNoteLineAdapter(getApplicationContext(), _itemList);
            _listView.setAdapter(_adapterLine);
            _listView.setVisibility(View.VISIBLE);
			getApp().setDisplayMode(ViewMode.LINE);
        } else {
            // 縦一列形式からサムネイル表示に切り替える
            _listView.setVisibility(View.GONE);
            _listView.setAdapter(null);

            // Column width is recomputed on each switch to the grid because the thumbnail-size
            // setting or orientation may differ from the last build.
            int columnWidth = getThumbnailColumnWidth(getThumbnailColumnCount());

            _adapterThumbnail = new MyNoteThumbnailAdapter(getApplicationContext(), _itemList, columnWidth);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(columnWidth);
			getApp().setDisplayMode(ViewMode.THUMBNAIL);
        }

        // Runs after the new adapter is set so the remembered position is clamped against the new
        // item count; the toolbar then refreshes its view-switch icon.
        setSelection();
        updateToolbarMenu();
    }


	/**
	 * サムネイル一列の列数取得.
	 *
	 * 設定のサムネイルサイズに応じた列数をリソースから得る.
	 *
	 * @return サムネイル一列の列数
	 */
	private int getThumbnailColumnCount() {
		// The thumbnail-size setting is converted to an index by ErrorLogger.decrementNonZero and
		// used to look up the column count in the h_thumbnail_size resource array.
		AppSettings settingInfo = AppSettings.getInstance(this);
		int[] thumbnailSizeArray = getResources().getIntArray(R.array.h_thumbnail_size);
		int index = ErrorLogger.decrementNonZero(settingInfo.thumbnailSize);
		return thumbnailSizeArray[index];
	}


	/**
	 * サムネイルの一列分の幅.
	 *
	 * @param columnCount 列数
	 * @return 1列の幅
	 */
	private int getThumbnailColumnWidth(int columnCount) {
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		int width     = isPortrait ? DeviceUtils.getUsableWidth(this) : DeviceUtils.getUsableHeight(this);

		// グリッド全体の左右パディング x2
		int rightClickMargin = getResources().getDimensionPixelSize(R.dimen.h_library_thumbnail_grid_padding) * 2;

		// Integer division drops the remainder. For example, width 1080, padding 16 px per side
		// (32 in all) and 4 columns give (1080 - 32) / 4 = 262. A column count of 0 would throw
		// ArithmeticException.
		return (width - rightClickMargin) / columnCount;
	}


	/**
	 * アダプタの取得.
	 *
	 */
	private MyNoteBaseAdapter getAdapter() {
		// Returns null until showItemList or switchDisplay has built the adapter for the current
		// mode.
		if (getApp().getDisplayMode() == ViewMode.LINE) {
			return _adapterLine;
		} else {
			return _adapterThumbnail;
		}
	}


	private void syncMyNote() {
		AppSettings settingInfo = AppSettings.getInstance(this);
		// A download sync starts only when readingSyncSetting equals 2, and the summary is then
		// rebuilt from onCompleteDownload. Otherwise the task runs at once with local counting.
		boolean isUnlimitedInternetConnection = (settingInfo.readingSyncSetting == 2);
		if (isUnlimitedInternetConnection) {
			// すべてのマイノートのダウンロード処理を開始
			mightSync(4, 2048);
		} else {
			_shouldLocalCount = true;
			updateSummary(true);
		}
	}


	private synchronized void updateSummary(boolean shouldLocalCount) {
		// A task in PENDING or FINISHED state is replaced, but a RUNNING one is left alone and
		// this call does nothing. Queued thumbnails are cancelled before the new task is run on
		// the thread pool with the sort type and counting flag.
		if (_updateTask == null || _updateTask.getStatus() != AsyncTask.Status.RUNNING) {
			_thumbnailDownloadManager.cancelAll();

			_updateTask = new MyNoteSummaryUpdateAsyncTask(this, this);
			_updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _sortType, shouldLocalCount);
		}
	}

	private synchronized void cancelUpdateSummary() {
		if (_updateTask != null) {
			// cancel(true) may interrupt the worker. Clearing the field lets the next
			// updateSummary start a new task.
			_updateTask.cancel(true);
			_updateTask = null;
		}
	}


	private void setSelection() {
		int selection;

		if (getApp().getDisplayMode() == ViewMode.LINE) {
			// Out-of-range positions fall back to the top. For example, a remembered position 12
			// with 5 items selects 0, and a missing adapter also selects 0.
			selection = _adapterLine != null && _currentTopPosition < _adapterLine.getCount() ? _currentTopPosition : 0;

			if (_listView != null) {
				_listView.setSelection(selection);
			}
		} else {
			selection = _adapterThumbnail != null && _currentTopPosition < _adapterThumbnail.getCount() ? _currentTopPosition : 0;

			if (_gridView != null) {
				_gridView.setSelection(selection);
			}
		}
	}


	private void clearCurrentTopPosition() {
		_currentTopPosition = 0;
	}


	/**
	 * 並び替えメニューの表示.
	 *
	 */
	private void showSortMenu() {
		String[] items = getResources().getStringArray(R.array.h_sort_my_note);
		// The dialog preselects the entry mapped from the current sort type; the chosen entry is
		// mapped back with getSortType.
		int index = FilterCondition.getSortItemIndex(_sortType);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogRadioButtonTheme);
		builder.setTitle(getString(R.string.h_sort_title));
		builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_sortType = FilterCondition.getSortType(which);
				clearCurrentTopPosition();
				updateToolbarMenu();
				// The running task is cancelled before the update so the new sort takes effect
				// even if a task is still in progress.
				cancelUpdateSummary();
				updateSummary(_shouldLocalCount);
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.create();
		// Touching outside dismisses the dialog without changing the sort.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


	/**
	 * マイノートのお知らせダイアログを表示する
	 */
	private void showMyNoteNotifyDialog() {
		// Not shown once the activity is finishing, so the dialog is never attached to a closing
		// window.
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setTitle(R.string.h_title_my_note_notify);
			builder.setMessage(R.string.h_msg_notice_my_note);
			builder.setPositiveButton(getString(R.string.h_common_close), null);
			// Only the close button dismisses this dialog.
			builder.setCancelable(false);
			builder.setOnKeyListener(getKeyHookListener());

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}


	/**
	 * listViewのスクロールリスナー.
	 *
	 */
	private final AbsListView.OnScrollListener _onListViewScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the settled position is recorded; intermediate scroll states are ignored.
			if (scrollState != SCROLL_STATE_IDLE) {
				return;
			}
			_currentTopPosition = _listView.getFirstVisiblePosition();
		}


		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 処理なし
		}
	};


	/**
	 * gridViewのスクロールリスナー.
	 *
	 */
	private final AbsListView.OnScrollListener _onGridViewScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState != SCROLL_STATE_IDLE) {
				return;
			}
			_currentTopPosition = _gridView.getFirstVisiblePosition();
		}


		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 処理なし
		}
	};


	private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The drawer gets the first chance to consume the menu item.
			if (_navigationDrawerView.actionbarItemSelected(item)) {
				return true;
			}

			if (item.getItemId() == R.id.h_action_menu_my_note_view) {
				ViewMode displayMode = getApp().getDisplayMode();
				// Toggles between the two modes, and switchDisplay stores the new mode.
				ViewMode mode =  (displayMode == ViewMode.LINE ? ViewMode.THUMBNAIL : ViewMode.LINE);
				switchDisplay(mode);
				return true;
			}

			if (item.getItemId() == R.id.h_action_menu_my_note_sync) {
				syncAllMyNote();
				return true;
			}

			return false;
		}
	};


	@Override
	public void updateToolbarMenu() {
		Menu menu = getToolbar().getMenu();

		// 表示切り替えアイコン
		MenuItem displayMenu = menu.findItem(R.id.h_action_menu_my_note_view);
		updateDisplaySwitchingIcon(displayMenu);

		// ライブラリ更新アイコン
		AppSettings settingInfo = AppSettings.getInstance(this);
		// This uses the same readingSyncSetting check as syncMyNote: the sync action is enabled
		// only in that case, and otherwise it is tinted gray and disabled.
		boolean isWifiOnly = (settingInfo.readingSyncSetting == 2);
		MenuItem syncItem = menu.findItem(R.id.h_action_menu_my_note_sync);
		syncItem.setIcon(R.drawable.h_sync_icon_vector);
		if (isWifiOnly) {
			syncItem.setEnabled(true);
		} else {
			tintToolbarIcon(syncItem, R.color.h_gray_A6A6A6);
			syncItem.setEnabled(false);
		}
	}


	/**
	 * Runs for request code 10 from onLauncherResult; it refreshes the toolbar and grid width.
	 */
	private void finishSettings(Intent data) {
		// 一覧画面の更新
		updateToolbarMenu();
		changeThumbnailSize();

        boolean shouldUpdateSummary = true;
        if (data != null) {
            // A missing extra or a null intent counts as true, so the position is reset to the
            // top. This method does not itself restart the summary task.
            shouldUpdateSummary = data.getBooleanExtra("EXTRA_UPDATE_SUMMARY", true);
        }
        if (shouldUpdateSummary) {
            // 表示位置を先頭に戻す
            clearCurrentTopPosition();
        }
	}


    /**
     * サムネイル表示の場合、列数に応じた幅で一覧を作り直す.
     * 一覧が null の場合は何もしない
     *
     */
    private void changeThumbnailSize() {

        // In grid mode the adapter is rebuilt with a width for the current column count, after
        // rotation or a settings change. In list mode only the position is reapplied.
        if(_itemList == null){
            return;
        }
        if (getApp().getDisplayMode() == ViewMode.THUMBNAIL) {
            // サムネイル表示の場合
            int columnWidth = getThumbnailColumnWidth(getThumbnailColumnCount());

            _adapterThumbnail = null;
            _adapterThumbnail = new MyNoteThumbnailAdapter(getApplicationContext(), _itemList, columnWidth);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(columnWidth);
        }

        // 表示位置を復元する
        setSelection();
    }


    /**
     * 一覧が空の場合の表示を隠す
     *
     */
    private void clearEmptyState() {
        getAQuery().id(R.id.h_empty_state_my_note_layout).getView().setVisibility(View.GONE);
    }


    /**
     * 一覧が空の場合の表示を行う
     *
     */
    private void showEmptyState() {
        // The layout is hidden first and shown again only when the list has no items.
        clearEmptyState();

        if (_itemList.size() == 0) {
            // マイノートライブラリが1件も無い場合のみ表示
            getAQuery().id(R.id.h_empty_state_my_note_layout).getView().setVisibility(View.VISIBLE);
        }
    }


    /**
     * マイノート書籍リストをセットする.
     *
     */
    private void showItemList(ArrayList<LibraryItem> items) {
        // Both old adapters are cleared and dropped, and only the adapter for the current mode is
        // rebuilt. The other stays null until switchDisplay creates it.
        _itemList = items;

		if (_adapterLine != null) {
			_adapterLine.clear();
			_adapterLine = null;
		}

		if (_adapterThumbnail != null) {
			_adapterThumbnail.clear();
			_adapterThumbnail = null;
		}

		if (getApp().getDisplayMode() == ViewMode.LINE) {
            _adapterLine = new MyNoteLineAdapter(getApplicationContext(), items);
            _listView.setAdapter(_adapterLine);
            _listView.setVisibility(View.VISIBLE);
        } else {
            int columnWidth = getThumbnailColumnWidth(getThumbnailColumnCount());

            _adapterThumbnail = new MyNoteThumbnailAdapter(getApplicationContext(), _itemList, columnWidth);
            _gridView.setAdapter(_adapterThumbnail);
            _gridView.setVisibility(View.VISIBLE);
            _gridView.setColumnWidth(columnWidth);
        }

		setSelection();
		showEmptyState();
    }


	/**
	 * すべてのマイノートを同期する.
	 *
	 */
	private void syncAllMyNote() {
		// The sync-date update runs on a worker thread; forceSync is then posted to the main
		// looper.
		getApp().setShowSyncBar(true);

		Handler handler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(() -> {
			BookUtil.updateSyncDate(this, "");
			// 同期処理はメインスレッドで開始する
			handler.post(() -> forceSync(4, 2048));
		});
		thread.start();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the current mode's adapter, and its book is passed to the detail
		// screen. REORDER_TO_FRONT brings an existing detail instance forward, and the current
		// download task is stopped after the start request.
		LibraryItem item = getAdapter().getItem(position);
        // サムネイル選択データの取得
        BookItem book = item.getBook();

		// マイノート詳細画面表示
        Intent intent = new Intent(MyNoteActivity.this, MyNoteDetailActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
        intent.putExtra("EXTRA_BOOK", book);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

        DownloadServiceFacade.stopCurrentTask();
	}
}
