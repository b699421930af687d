/*
 * Shows the user's my-lists in a list and lets the user create, delete, reorder and open them. The
 * list is loaded by MyListSummaryUpdateAsyncTask, and its callback rebuilds the adapter. Create,
 * delete and sort each run as an AsyncTask on the thread pool and report back through the listener
 * callbacks this activity implements. An open create dialog or a visible sort bar counts as
 * editing, which blocks refreshes, row clicks and further sort or delete requests. In create mode,
 * the create dialog opens after loading, and the activity finishes with the new list as its
 * result.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.async.MyListCreateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.MyListDeleteAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.MyListSortAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.MyListSummaryUpdateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.MyListSummaryAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.android.view.MyListEditView;
import jp.co.seldevex.eps.ebook_app.android.view.MyListSummaryView;
import jp.co.seldevex.eps.ebook_app.android.view.SaveDestinationSelectionDialog;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;

import unnamed.AppSettings;
import unnamed.BookViewerHelper;
import unnamed.DownloadUtil;
import unnamed.MyList;
import unnamed.ShelfType;
import unnamed.StorageType;
import unnamed.StringUtils;

public class MyListSummaryActivity extends BaseActivity
                                implements AdapterView.OnItemClickListener,
                                            MyListSummaryUpdateAsyncTask.OnMyListSummaryUpdateListener,
                                            MyListSummaryView.OnMyListSummaryViewListener,
                                            MyListEditView.OnMyListSummaryInputViewListener,
                                            MyListCreateAsyncTask.OnMyListCreateListener,
                                            MyListDeleteAsyncTask.OnMyListDeleteListener,
                                            MyListSortAsyncTask.OnMyListSortListener
{

	/**
	 * Fragment tag for the save-destination dialog, so the fragment manager can tell that instance
	 * apart.
	 */
	private static final String TAG_SAVE_DESTINATION_SELECTION_DIALOG = "TAG_SAVE_DESTINATION_SELECTION_DIALOG";

	/**
	 * Values of the EXTRA_TYPE intent extra, read once in initialize; TYPE_CREATE makes the
	 * activity exist only to create one list and return it.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_CREATE = 1;

	/**
	 * Set once in initialize; later code dereferences it without a null check, so initialize must
	 * run first.
	 */
	private ListView _listView = null;
	/**
	 * Replaced wholesale on every summary reload; the row positions used by sorting refer to this
	 * adapter's current order.
	 */
	private MyListSummaryAdapter _adapter = null;
	/**
	 * The create dialog while it is open; a non-null value is half of what isEditing treats as
	 * editing, so every dismissal also resets it to null.
	 */
	private AlertDialog _alertDialog = null;

	/**
	 * Each task reference is kept only so that a second request is ignored while the previous task
	 * of the same kind is still RUNNING.
	 */
	private MyListSummaryUpdateAsyncTask _updateTask = null;
	private MyListCreateAsyncTask _createTask = null;
	private MyListDeleteAsyncTask _deleteTask = null;
	private MyListSortAsyncTask _sortTask = null;

	/**
	 * First visible row, recorded when scrolling stops, so that a reload or sort can scroll back
	 * to where the user was.
	 */
	private int _currentTopPosition = 0;
	/**
	 * Row of the list being moved when sorting began; it stays fixed while
	 * _currentSelectedPosition follows the list through up and down clicks, and the two bound the
	 * span that updateSort renumbers.
	 */
	private int _selectedPosition = 0;
	private int _currentSelectedPosition = 0;
	private MyListItem _selectedItem = null;
	private int _type = TYPE_NORMAL;
	/**
	 * Set only on a successful create in create mode; finishActivity then returns it in
	 * EXTRA_MY_LIST.
	 */
	private MyList _createMyList = null;

	private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == R.id.h_action_menu_mylist_summary_new) {
				createNewMyList();
				return true;
			}
			return false;
		}
	};

	private AbsListView.OnScrollListener _onListViewScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the idle state records a position, so mid-fling positions never overwrite the
			// saved top row.
			switch (scrollState) {
				case SCROLL_STATE_IDLE:
					_currentTopPosition = _listView.getFirstVisiblePosition();
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
				case SCROLL_STATE_FLING:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h_activity_mylist_summary);
		setCurrentActivityNumber(7);
		setInsets(findViewById(R.id.root_mylist_summary), findViewById(R.id.mylist_summary_status_bar_placeholder));
		addAllowDownloadTarget(64, 4, 2048, 8);
		initialize();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading while the dialog or sort bar is up would replace the adapter under the edit in
		// progress, so the refresh is skipped then.
		if (!isEditing()) {
			updateSummary();
		}
		sendScreenTracker(getString(R.string.h_screen_name_mylist_summary));
	}

	@Override
	public void onDestroy() {
		// Emptying and detaching the adapter lets the item list be released together with the
		// activity.
		if (_adapter != null) {
			_adapter.clear();
		}
		if (_listView != null) {
			_listView.setAdapter(null);
		}
		super.onDestroy();
	}

	@Override
	public void onCompleteDownload(int type, unnamed.BaseDownloadTask.TaskState result) {
		super.onCompleteDownload(type, result);

		// Only download type 64 triggers a reload here, and only when nothing is being edited.
		if (type == 64 && !isEditing()) {
			updateSummary();
		}
	}

	@Override
	public void onLauncherResult(int requestCode, int result, Intent params) {
		super.onLauncherResult(requestCode, result, params);
	}

	@Override
	public void onCompleteMyListSummaryUpdate(ArrayList<MyListItem> items) {

		// The old adapter is emptied before a new one is built from the loaded items, so there is
		// no merging; the list view just gets the new adapter.
		if (_adapter != null) {
			_adapter.clear();
			_adapter = null;
		}

		_adapter = new MyListSummaryAdapter(getApplicationContext(), items);
		_adapter.setListener(this);
		_listView.setAdapter(_adapter);
		updateToolbarMenu();

		// Restores the saved scroll position against the new row count.
		setSelection();

		// In create mode, each completed load opens the create dialog, which is how that mode
		// shows its dialog on start.
		if (_type == TYPE_CREATE) {
			createNewMyList();
		}
		showEmptyState();
	}

	@Override
	public void onCompleteMyListCreate(int result, MyList myList) {
		// Non-zero results are errors; the message comes from DownloadUtil.buildError, with the
		// add-failure string as fallback text.
		if (result != 0) {
			showCreateErrorMessage((String) DownloadUtil.buildError(this, result, getString(R.string.h_msg_mylist_summary_fail_add)).message);
		}
		else {
			if (_type == TYPE_CREATE) {
				_createMyList = myList;
				finishActivity(RESULT_OK);
			}
			else {
				// In normal mode, the new list is added locally and the adapter re-sorted, with no
				// reload from storage; the view then scrolls to the last row.
				MyListItem item = new MyListItem();
				item.setMyList(myList);

				_adapter.add(item);
				_adapter.sort(new MyListSummaryAdapter.SortIdComparator());
				_adapter.notifyDataSetChanged();
				updateToolbarMenu();
				_listView.setSelection(_adapter.getCount() - 1);
				showEmptyState();
			}
		}
	}

	@Override
	public void onCompleteMyListDelete(int result, MyListItem myListItem) {
		if (result != 0) {
			showAlertMessage((String) DownloadUtil.buildError(this, result, getString(R.string.h_msg_mylist_summary_fail_delete)).message);
		}
		else {
			sendEventTracker(getString(R.string.h_event_content_type_mylist), getString(R.string.h_event_item_id_delete_mylist));
			updateSummary();
		}
	}

	@Override
	public void onCompleteMyListSort(int result) {
		if (result != 0) {
			showAlertMessage((String) DownloadUtil.buildError(this, result, getString(R.string.h_msg_mylist_summary_fail_sort)).message);
		}
		// The sort bar is closed whether the save succeeded or not.
		endSort();
	}

	@Override
	public void onSort(MyListItem myListItem) {
		if (isEditing()) {
			return;
		}
		startSort(myListItem);
	}

	@Override
	public void onDelete(MyListItem myListItem) {
		if (isEditing()) {
			return;
		}
		deleteMyList(myListItem);
	}

	@Override
	public void onCreateEnter(String name, int sortOrder) {
		// Blank names are rejected and the dialog stays open; an accepted name is trimmed before
		// saving, and the dialog is cleared first so editing ends.
		if (!StringUtils.isBlank(name)) {
			_alertDialog.dismiss();
			_alertDialog = null;
			addMyList(name.trim(), sortOrder);
		}
		else {
			showAlertMessage(getString(R.string.h_msg_mylist_summary_fail_edit_blank));
		}
	}

	@Override
	public void finishActivity(int result) {
		// mightSync(64) is requested only in normal mode; create mode just returns its result.
		if (_type == TYPE_NORMAL) {
			mightSync(64);
		}
		// The new list goes back in the result intent only when one was created; otherwise only
		// the result code is set.
		if (_createMyList != null) {
			Intent intent = new Intent();
			intent.putExtra("EXTRA_MY_LIST", _createMyList);
			setResult(result, intent);
		}
		else {
			setResult(result);
		}
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isEditing()) {
			return;
		}

		// Opens the selected list's contents; the list's name becomes the parent title and its
		// inputDate is passed as the my-list key.
		MyListItem item = _adapter.getItem(position);
		FilterCondition condition = new FilterCondition();
		condition.setShelfType(ShelfType.MYLIST);
		condition.setParentTitle(item.getMyList().info.listName);
		condition.setMylistKey(item.getMyList().info.inputDate);
		Intent intent = new Intent(this, MyListEditActivity.class);
		intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
		intent.putExtra("EXTRA_FILTER_CONDITION", condition);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void updateToolbarMenu() {
		AppSettings settings = AppSettings.getInstance(this);

		int count = (_adapter != null) ? _adapter.getCount() : 0;
		MenuItem item = getToolbar().getMenu().findItem(R.id.h_action_menu_mylist_summary_new);
		item.setIcon(R.drawable.h_add_content_vector);
		// The add button is enabled only when memberStatus is 2, no download task is running,
		// nothing is being edited and fewer than 100 lists exist; for example, with 100 rows it is
		// greyed out and disabled.
		if ((settings.memberStatus == 2) && !DownloadServiceFacade.isCurrentTaskRunning() && !isEditing() && (count < 100)) {
			tintToolbarIcon(item, android.R.color.white);
			item.setEnabled(true);
		}
		else {
			tintToolbarIcon(item, R.color.h_gray_A6A6A6);
			item.setEnabled(false);
		}
	}

	/**
	 * Enters sort mode. The row count and selection are captured before the sort bar appears,
	 * because once the bar is visible isEditing reports true and the toolbar is refreshed into its
	 * disabled state.
	 */
	private void startSort(MyListItem myListItem) {
		_selectedItem = myListItem;
		_selectedPosition = _adapter.getPosition(myListItem);
		_currentSelectedPosition = _selectedPosition;

		getAQuery().id(R.id.h_mylist_summary_layout_sort).visibility(View.VISIBLE);
		updateToolbarMenu();
		_adapter.setEditingFlag(true);
		_adapter.notifyDataSetChanged();

		setSelection();
		highlightItem(true);
	}

	/**
	 * Leaves sort mode. It relies on _selectedItem having been set by startSort, since
	 * highlightItem dereferences it.
	 */
	private void endSort() {
		getAQuery().id(R.id.h_mylist_summary_layout_sort).visibility(View.GONE);
		updateToolbarMenu();
		_adapter.setEditingFlag(false);
		_adapter.notifyDataSetChanged();

		setSelection();
		highlightItem(false);
	}

	private void setSelection() {
		// A saved top row past the end of a shorter list falls back to row 0; for example, a saved
		// 12 with 10 rows scrolls to the top.
		if (_currentTopPosition < _adapter.getCount()) {
			_listView.setSelection(_currentTopPosition);
		}
		else {
			_listView.setSelection(0);
		}
	}

	/**
	 * Only the rows between the original and the current position are renumbered, consecutively
	 * from the sortOrder of the top row in that span; rows outside that span keep their stored
	 * values. For example, a list moved from row 5 to row 2 sends rows 2 to 5 with sortOrder s,
	 * s + 1, s + 2 and s + 3, where s is the value of row 2.
	 */
	private void updateSort() {
		// If the list was moved back to its start row, nothing is saved and sort mode just ends.
		if (_currentSelectedPosition == _selectedPosition) {
			endSort();
		}
		else {
			ArrayList<MyList> sortList = new ArrayList<>();
			if (_currentSelectedPosition < _selectedPosition) {
				int base = _adapter.getItem(_currentSelectedPosition).getMyList().info.sort;
				for (int i = _currentSelectedPosition; i <= _selectedPosition; i++) {
					MyListItem item = _adapter.getItem(i);
					MyList myList = item.getMyList();
					myList.info.sort = base + i - _currentSelectedPosition;
					sortList.add(myList);
				}
			}

			else if (_currentSelectedPosition > _selectedPosition) {
				int base = _adapter.getItem(_selectedPosition).getMyList().info.sort;
				for (int i = _selectedPosition; i <= _currentSelectedPosition; i++) {
					MyListItem item = _adapter.getItem(i);
					MyList myList = item.getMyList();
					myList.info.sort = base + i - _selectedPosition;
					sortList.add(myList);
				}
			}

			// When a sort task is still running, this click does nothing and sort mode stays open.
			if ((_sortTask != null) && (_sortTask.getStatus() == AsyncTask.Status.RUNNING)) {
				return;
			}
			_sortTask = new MyListSortAsyncTask(this, this);
			_sortTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sortList);
		}
	}

	/**
	 * Up and down clicks have already changed the in-memory sort values, so a cancelled move
	 * reloads the list from storage to discard them; an unmoved list needs no reload.
	 */
	private void cancelSort() {
		endSort();
		if (_currentSelectedPosition != _selectedPosition) {
			updateSummary();
		}
	}
	/**
	 * These four handlers are bound by method name through AQuery's clicked in initialize, so
	 * their names, public access and View parameter must stay as they are.
	 */
	public void onClickSortOk(View view) {
		updateSort();
	}

	public void onClickSortCancel(View view) {
		cancelSort();
	}

	public void onClickUp(View view) {
		// Gives the moving list the upper row's sort value and pushes the upper row one higher;
		// for example, values 3 (above) and 4 (moving) become 4 and 3. The adapter is then
		// re-sorted and the tracked position follows the list up one row.
		if (_currentSelectedPosition > 0) {
			MyListItem item1 = _adapter.getItem(_currentSelectedPosition);
			MyListItem item2 = _adapter.getItem(_currentSelectedPosition - 1);
			int sortOrder = item2.getMyList().info.sort;
			item1.getMyList().info.sort = sortOrder;
			item2.getMyList().info.sort = sortOrder + 1;
			_adapter.sort(new MyListSummaryAdapter.SortIdComparator());
			_adapter.notifyDataSetChanged();
			_currentSelectedPosition--;
			_listView.setSelection(_currentSelectedPosition);
		}
	}

	public void onClickDown(View view) {
		// Mirror of onClickUp: the moving list takes value+1 and the lower row takes its old
		// value; for example, 4 (moving) and 5 (below) become 5 and 4.
		if (_currentSelectedPosition < _adapter.getCount() - 1) {
			MyListItem item1 = _adapter.getItem(_currentSelectedPosition);
			MyListItem item2 = _adapter.getItem(_currentSelectedPosition + 1);
			int sortOrder = item1.getMyList().info.sort;
			item2.getMyList().info.sort = sortOrder;
			item1.getMyList().info.sort = sortOrder + 1;
			_adapter.sort(new MyListSummaryAdapter.SortIdComparator());
			_adapter.notifyDataSetChanged();
			_currentSelectedPosition++;
			_listView.setSelection(_currentSelectedPosition);
		}
	}

	private void updateSummary() {
		// A refresh requested while a load is RUNNING is dropped, not queued.
		if ((_updateTask != null) && (_updateTask.getStatus() == AsyncTask.Status.RUNNING)) {
			return;
		}
		_updateTask = new MyListSummaryUpdateAsyncTask(this, this);
		_updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	private void addMyList(String name, int sortOrder) {
		// The list object is built before the running-task check; if a create is already running,
		// it is discarded and this request is lost.
		MyList myList = new MyList();
		myList.info.listName = name;
		myList.info.sort = sortOrder;

		if ((_createTask != null) && (_createTask.getStatus() == AsyncTask.Status.RUNNING)) {
			return;
		}

		_createTask = new MyListCreateAsyncTask(this, this);
		_createTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myList);
	}

	private void deleteMyList(final MyListItem myListItem) {
		// Nothing is deleted until the user confirms; the running-task check happens only when the
		// confirm button is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setMessage((getString(R.string.h_msg_mylist_summary_delete_confirm, myListItem.getMyList().info.listName)));
		builder.setPositiveButton(getString(R.string.h_common_do_delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ((_deleteTask != null) && (_deleteTask.getStatus() == AsyncTask.Status.RUNNING)) {
					return;
				}
				_deleteTask = new MyListDeleteAsyncTask(MyListSummaryActivity.this, MyListSummaryActivity.this);
				_deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myListItem);
			}
		});
		builder.setNegativeButton(getString(R.string.h_common_cancel), null);
		builder.setCancelable(true);
		builder.create().show();
	}

	private void createNewMyList() {

		// Nothing can be created before the first load has built an adapter.
		if (_adapter == null) {
			return;
		}

		// The limit of 100 lists is checked here as well as in updateToolbarMenu, which greys the
		// button at the same count.
		if (_adapter.getCount() >= 100) {
			showAlertMessage(getString(R.string.h_msg_mylist_summary_max_mylist));
			return;
		}

		// A new list is placed after the last row: with no rows its sort is 0, and with a last row
		// of sort 7 it becomes 8.
		int sortOrder = 0;
		if (_adapter.getCount() > 0) {
			MyListItem item = _adapter.getItem(_adapter.getCount() - 1);
			sortOrder = item.getMyList().info.sort + 1;
		}

		final MyListEditView editView = (MyListEditView)getLayoutInflater().inflate(R.layout.h_mylist_edit_dialog, (ViewGroup) findViewById(R.id.h_mylist_edit_dialog_root), false);
		editView.initialize(this);
		editView.initializeCreate(sortOrder);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setTitle(getString(R.string.h_mylist_summary_create_title));
		builder.setView(editView);
		builder.setPositiveButton(getString(R.string.h_common_ok), null);
		builder.setNegativeButton(getString(R.string.h_common_cancel), null);
		// Not cancelable, so the dialog can only close through its two buttons, and both clear
		// _alertDialog.
		builder.setCancelable(false);

		_alertDialog = builder.create();
		_alertDialog.show();

		// The button listeners are replaced after show(); otherwise the dialog would close on OK
		// even when the name is blank and the warning is shown.
		_alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isBlank(editView.getListName())) {
					_alertDialog.dismiss();
					_alertDialog = null;
					addMyList(editView.getListName(), editView.getSort());
					sendEventTracker(getString(R.string.h_event_content_type_mylist), getString(R.string.h_event_item_id_add_mylist));
				}
				else {
					showAlertMessage(getString(R.string.h_msg_mylist_summary_fail_edit_blank));
				}
			}
		});
		_alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_alertDialog.dismiss();
				_alertDialog = null;
				// Cancelling in create mode means there is nothing to return, so the activity
				// finishes.
				if (_type == TYPE_CREATE) {
					finishActivity(RESULT_OK);
				}
			}
		});
	}

	private void highlightItem(boolean value) {
		_selectedItem.setSelect(value);
	}

	private void initialize() {

		initializeToolbar();

		/** 一覧設定 **/
		_listView = (getAQuery().id(R.id.h_mylist_summary_list_view)).getListView();
		_listView.setOnItemClickListener(this);
		_listView.setOnScrollListener(_onListViewScrollListener);
		// Read before any load completes, because onCompleteMyListSummaryUpdate and the create
		// callbacks branch on it.
		_type = getIntent().getIntExtra("EXTRA_TYPE", TYPE_NORMAL);
		getAQuery().id(R.id.h_mylist_summary_layout_sort).visibility(View.GONE);
		getAQuery().id(R.id.h_mylist_summary_sort_up_button).clicked(MyListSummaryActivity.this, "onClickUp");
		getAQuery().id(R.id.h_mylist_summary_sort_down_button).clicked(MyListSummaryActivity.this, "onClickDown");
		getAQuery().id(R.id.h_mylist_summary_sort_ok_button).clicked(MyListSummaryActivity.this, "onClickSortOk");
		getAQuery().id(R.id.h_mylist_summary_sort_cancel_button).clicked(MyListSummaryActivity.this, "onClickSortCancel");

		registerForContextMenu(_listView);

		// Both are called once during setup: the storage dialog check and the back handler
		// registration.
		showSaveDestinationSelectionDialog();
		onBackPressedCallback();
	}

	private void initializeToolbar() {
		Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
		setToolbar(toolbar);
		toolbar.setTitle(R.string.h_toolbar_title_mylist_summary);
		toolbar.inflateMenu(R.menu.h_action_menu_mylist_summary);
		toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);
		setToolbarNavigationType(2);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back navigation is ignored while a viewer is being launched, so the activity
				// does not finish in the middle of that launch.
				if (!isLaunchingViewer()) {
					finishActivity(RESULT_OK);
				}
			}
		});
	}

	private boolean isEditing() {
		// True while the create dialog is open or the sort bar is visible.
		boolean isEditing = (_alertDialog) != null;
		if (getAQuery().id(R.id.h_mylist_summary_layout_sort).getView().getVisibility() == View.VISIBLE) {
			isEditing = true;
		}
		return isEditing;
	}

	private void onBackPressedCallback() {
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

	private void showSaveDestinationSelectionDialog() {
		if (shouldShowDialog()) {
			SaveDestinationSelectionDialog.newInstance().show(getSupportFragmentManager(), TAG_SAVE_DESTINATION_SELECTION_DIALOG);
			getApp().setDestinationSelectionDialog(true);
		}
	}

	private boolean shouldShowDialog() {
		// The dialog is shown only when storage is not the SD card, a removable storage directory
		// exists, it has not yet been shown (the app-level flag), the never-show flag is off, and
		// the SDK is below R.
		return !(AppSettings.getInstance(this).storageType == StorageType.SD_CARD || BookViewerHelper.findRemovableStorageDir(this) == null || getApp().isDestinationSelectionDialog() || getApp().isNeverShowSaveDestinationSelectionAgainFlag() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R));
	}

	private void showCreateErrorMessage(String message) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		dlg.setMessage(message);
		dlg.setPositiveButton(getString(R.string.h_common_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// In create mode, a failed create ends the activity once OK is pressed; because
				// the dialog is cancelable, dismissing it another way leaves the activity open.
				if (_type == TYPE_CREATE) {
					finishActivity(RESULT_OK);
				}
			}
		});
		dlg.setCancelable(true);
		dlg.create().show();
	}

	private void showEmptyState() {
		AQuery emptyStateLayout = getAQuery().id(R.id.h_empty_state_mylist_summary_layout);
		// Hidden first, so a list that has just gained rows loses the empty state; it is shown
		// again only when there is no adapter or zero rows.
		emptyStateLayout.getView().setVisibility(View.GONE);
		if (_adapter != null && _adapter.getCount() != 0) {
			return;
		}
		emptyStateLayout.getView().setVisibility(View.VISIBLE);
		AppSettings settings = AppSettings.getInstance(this);
		TextView confirm = getAQuery().id(R.id.h_empty_state_mylist_summary_confirm).getTextView();
		// The empty-state text depends on whether memberStatus is 2, the same check that enables
		// the add button.
		if (settings.memberStatus == 2) {
			confirm.setText(getResources().getString(R.string.h_empty_state_mylist_description_confirm_login));
		}
		else {
			confirm.setText(getResources().getString(R.string.h_empty_state_mylist_description_confirm_logout));
		}
	}
}
