/*
 * Lets the user choose which my-lists one or more books are added to. `onCreate` reads the books
 * from the intent: a list when the invoker number is 50, otherwise a single book. `onResume`
 * starts a summary task whose callback builds the adapter. Taps toggle items and record their
 * `inputDate` keys in `_changeItemMap`, and Done hands `_bookList` and every item to an edit task.
 * The toolbar "new" entry opens `MyListSummaryActivity`, and a list it returns is appended already
 * selected.
 */
package jp.co.seldevex.eps.ebook_app.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.async.MyListAddSummaryUpdateAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.MyListContentEditAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.list.MyListAddAdapter;
import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;

import unnamed.AppSettings;
import unnamed.BookItem;
import unnamed.DownloadUtil;
import unnamed.MyList;

public class MyListAddActivity extends BaseActivity
	implements MyListAddSummaryUpdateAsyncTask.OnMyListAddSummaryListener, MyListContentEditAsyncTask.OnMyListContentEditListener,
	AdapterView.OnItemClickListener
{
	// 前の画面に戻る
	static public final int RESULT_BACK = 0;
	// マイリスト追加画面から作成
	static public final int RESULT_CREATE = 1;

	/**
	 * myListAddActivity リストビュー
	 */
	private ListView _listView = null;

	/**
	 * listViewのAdapter
	 */
	private MyListAddAdapter _adapter = null;

	/**
	 * マイリストに追加する書籍一覧
	 */
	private ArrayList<BookItem> _bookList = new ArrayList<>();

	/**
	 * マイリスト全件
	 */
	private ArrayList<MyListItem> _itemList = new ArrayList<>();

	/**
	 * マイリスト編集対象アイテム(チェック状態が変わったアイテム)
	 * key:マイリストのキー value:null
	 */
	private HashMap<String, String> _changeItemMap = new HashMap<>();

	/**
	 * First visible row, recorded when scrolling stops and restored by `setSelection` after each
	 * reload.
	 */
	private int _currentTopPosition = 0;
	/**
	 * Taken from `EXTRA_ACTIVITY`, 6 when absent; 50 switches to the book-list extra and adds the
	 * multiple-edit tracking event on success.
	 */
	private int _invokerActivityNumber = 0;

	/**
	 * Cleared after returning from the new-list screen so the next `onResume` skips the reload
	 * that would rebuild the adapter and drop the appended item; `onResume` sets it back to true
	 * every time.
	 */
	private boolean _isUpdate = true;

	/**
	 * Each task is kept so a request made while it is RUNNING is ignored instead of starting a
	 * second one.
	 */
	private MyListContentEditAsyncTask _editTask = null;
	private MyListAddSummaryUpdateAsyncTask _addTask = null;

	/**
	 * Registered during field initialisation because AndroidX requires launchers to be registered
	 * before the activity is started; results go through `handleResult`.
	 */
	private final ActivityResultLauncher<Intent> _myListAddActivityResultLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(), result -> handleResult(result));

	private final Toolbar.OnMenuItemClickListener _onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == R.id.h_action_menu_mylist_add_new) {
				// A menu click can arrive while the activity is closing; returning false then
				// launches nothing.
				if (isDestroyed() || isFinishing()) {
				    return false;
				}
				Intent intent = new Intent(MyListAddActivity.this, MyListSummaryActivity.class);
				intent.putExtra("EXTRA_ACTIVITY", getCurrentActivityNumber());
				intent.putExtra("EXTRA_TYPE", 1);
				// `REORDER_TO_FRONT` brings an existing summary activity forward instead of
				// stacking a new instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				_myListAddActivityResultLauncher.launch(intent);
				return true;
			}
			return false;
		}
	};

	/**
	 * 画面終了
	 * @param resultCode 結果コード(RESULT_CANCELED/RESULT_OK)
	 */
	@Override
	public void finishActivity(int resultCode)
	{
		// `setResult` must come before `finish` for the caller to receive the code.
		setResult(resultCode);
		finish();
	}

	/**
	 * 始まり
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.h_activity_mylist_add);
		setCurrentActivityNumber(8);

		setInsets(findViewById(R.id.root_mylist_add), findViewById(R.id.mylist_add_navi_status_bar_placeholder));

		// 画面遷移操作で使用可能にするものの判定を設定
		addAllowDownloadTarget(64, 4, 2048, 8);

		initialize();
	}

	/**
	 * ActivityResultの結果を処理
	 * @param result ActivityResult
	 */
	private void handleResult(ActivityResult result)
	{
		// Fixed request code 7 matches the only case in `onLauncherResult`, so every launcher
		// result reaches `finishMyListSummary`.
		onLauncherResult(7, result.getResultCode(), result.getData());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The first resume after `onCreate` always loads, because the flag starts true.
		if (_isUpdate)
		{
			updateSummary();
		}
		_isUpdate = true;

		sendScreenTracker(getString(R.string.h_screen_name_mylist_add));
	}
		
	/**
	 * 終わり
	 */
	@Override
	public void onDestroy()
	{
		// Empties the adapter and detaches it so the list view holds no items after destruction.
		if (_adapter != null)
		{
			_adapter.clear();
		}
		if (_listView != null)
		{
			_listView.setAdapter(null);
		}

		super.onDestroy();
	}
	
	/**
	 * 初期化
	 */
	@SuppressWarnings("unchecked")
	private void initialize()
	{
		initializeToolbar();

		_invokerActivityNumber = getIntent().getIntExtra("EXTRA_ACTIVITY", 6);
		if (_invokerActivityNumber == 50)
		{
			// A missing or null extra closes the screen as cancelled before the list view is wired
			// up.
			_bookList = (ArrayList<BookItem>)getIntent().getSerializableExtra("EXTRA_BOOK_LIST");
			if (_bookList == null)
			{
				finishActivity(Activity.RESULT_CANCELED);
				return;
			}
		}
		else
		{
			BookItem book =  (BookItem)getIntent().getSerializableExtra("EXTRA_BOOK");
			// The book is added before the null check, but a null book only leads to finishing, so
			// the list is never shown with it.
			_bookList.add(book);
			if (book == null)
			{
				finishActivity(Activity.RESULT_CANCELED);
				return;
			}
		}

		_listView = getAQuery().id(R.id.h_mylist_add_list_view).getListView();
		_listView.setOnItemClickListener(this);
		_listView.setOnScrollListener(_onListViewScrollListener);

		// The handlers are named by string, so `onClickDone` and `onClickCancel` must stay public
		// with a single `View` parameter under these exact names.
		getAQuery().id(R.id.h_mylist_add_done_button).clicked(this, "onClickDone");
		getAQuery().id(R.id.h_mylist_add_cancel_button).clicked(this, "onClickCancel");
	}

	private void initializeToolbar() {
		Toolbar toolbar = (Toolbar) getAQuery().id(R.id.h_toolbar).getView();
		setToolbar(toolbar);
		toolbar.setTitle(R.string.h_toolbar_title_add_mylist);
		toolbar.inflateMenu(R.menu.h_action_menu_mylist_add);
		toolbar.setOnMenuItemClickListener(_onMenuItemClickListener);
		setToolbarNavigationType(2);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Back navigation is ignored while `isLaunchingViewer` reports true.
				if(!isLaunchingViewer())
				{
					finishActivity(Activity.RESULT_CANCELED);
				}
			}
		});
	}

	/**
	 * マイリスト新規作成メニューの有効・無効を切り替えます
	 */
	@Override
	public void updateToolbarMenu() {
		super.updateToolbarMenu();

		// アプリモードが2でない場合 または マイリストが100件以上ある場合はグレーアウト
		AppSettings settings = AppSettings.getInstance(this);
		// Before the first summary arrives there is no adapter, and 0 is used, so the entry can
		// still be enabled.
		final int adapterCount = _adapter != null ? _adapter.getCount() : 0;

		MenuItem addNewItem = getToolbar().getMenu().findItem(R.id.h_action_menu_mylist_add_new);
		addNewItem.setIcon(R.drawable.h_add_content_vector);

		// For example, memberStatus 2 with 99 lists enables the entry; with 100 lists, or any
		// other status, it is greyed and disabled.
		if (settings.memberStatus == 2 && adapterCount < 100)
		{
			tintToolbarIcon(addNewItem, android.R.color.white);
			addNewItem.setEnabled(true);
		}
		else
		{
			tintToolbarIcon(addNewItem, R.color.h_gray_A6A6A6);
			addNewItem.setEnabled(false);
		}
	}

	/**
	 * 取得したマイリスト一覧を画面に表示
	 * @param myListItems マイリストアイテム一覧
	 */
	@Override
	public void onCompleteMyListAddSummary(ArrayList<MyListItem> myListItems)
	{
		_itemList = myListItems;

		if (_adapter != null)
		{
			_adapter.clear();
			_adapter = null;
		}

		_adapter = new MyListAddAdapter(getApplicationContext(), myListItems);

		// 取得したmyListItemsで用意したMyListAddAdapterを、listViewにセットします.
		_listView.setAdapter(_adapter);
		// Reapplies the user's pending toggles after a reload: an item whose `inputDate` is in the
		// map is flipped again, so a tap made before leaving and returning survives the fresh
		// data.
		for (MyListItem myListItem: myListItems)
		{
			if (_changeItemMap.containsKey(myListItem.getMyList().info.inputDate))
			{
				myListItem.changeSelectState();
			}
		}

		// Must follow `setAdapter`, because both the menu check and `setSelection` read the new
		// adapter's count.
		updateToolbarMenu();
		setSelection();
		showEmptyState();
	}
	
	/**
	 * 選択内容でマイリストを更新
	 */
	public void onClickDone(View view)
	{
		updateMyList(_itemList);
	}

	/**
	 * マイリスト内容の編集を別スレッドで行う
	 * @param list マイリスト一覧
	 */
	private void updateMyList(ArrayList<MyListItem> list)
	{
		// A second Done tap while the edit is running is dropped.
		if (_editTask != null && _editTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			return;
		}

		_editTask = new MyListContentEditAsyncTask(this, this);
		// All items are passed, not just changed ones, together with the books.
		_editTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _bookList, list);
	}

	/**
	 * 非同期処理終了時の処理
	 * @param result 0=成功　他=失敗
	 */
	@Override
	public void onCompleteMyListContentEdit(final int result)
	{
		// Any nonzero result shows an error built by `DownloadUtil`, falling back to the
		// add-failed text, and leaves the screen open so Done can be tried again.
		if (result != 0)
		{
			String message = (String) DownloadUtil.getErrorMessage(this, result,
				getString(R.string.h_msg_mylist_add_fail_add)).message;
			showAlertMessage(message);
			return;
		}

		mightSync(64);
		if (_invokerActivityNumber == 50)
		{
			sendEventTracker(getString(R.string.h_event_content_type_multiple_edit),
				getString(R.string.h_event_item_id_add_mylist_multiple_edit));
		}
		// Closes with `RESULT_CANCELED` even after a successful edit.
		finishActivity(Activity.RESULT_CANCELED);
	}

	/**
	 * キャンセル
	 * マイリスト追加画面を閉じます
	 */
	public void onClickCancel(View view)
	{
		finishActivity(Activity.RESULT_CANCELED);
	}
	
	/**
	 * 現在表示されているリストを基に選択表示を変える
	 */
	private void setSelection()
	{
		int currentPosition = _currentTopPosition;
		int count = _adapter.getCount();
		ListView listView = _listView;
		// For example, a saved top of 12 with only 10 rows falls back to row 0.
		if(currentPosition < count)
		{
			listView.setSelection(_currentTopPosition);
		}
		else
		{
			listView.setSelection(0);
		}
	}
	
	/**
	 * 表示状態変更処理
	 */
	private void showEmptyState()
	{
		// Hidden first, then shown again only when the loaded list is empty.
		getAQuery().id(R.id.h_empty_state_mylist_add_layout).getView().setVisibility(View.GONE);
		if(_itemList.size() == 0) getAQuery().id(R.id.h_empty_state_mylist_add_layout).getView().setVisibility(View.VISIBLE);
	}

	/**
	 * 再表示時に一覧データを取得して画面に表示(別スレッドで処理)
	 */
	private void updateSummary()
	{
		if (_addTask != null && _addTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			return;
		}
		
		_addTask = new MyListAddSummaryUpdateAsyncTask(MyListAddActivity.this, MyListAddActivity.this);
		// The single book list is wrapped in an array to fill the task's varargs parameter.
		_addTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[] {_bookList});
	}
	
	/**
	 * リスト上で選択と選択解除をします.
	 * @param adapterView 親
	 * @param view 作成対象となるウィジェットの情報
	 * @param position アダプタ内での選択項目の位置
	 * @param id 選択された項目の行ID
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Toggles the item, then mirrors its change flag in the map: tapping once adds the
		// `inputDate` key, tapping again clears the flag and removes it.
		MyListItem myListItem = _adapter.getItem(position);
		myListItem.changeSelectState();
		if (myListItem.isChangeSelect())
		{
			_changeItemMap.put(myListItem.getMyList().info.inputDate, null);
		}
		else
		{
			_changeItemMap.remove(myListItem.getMyList().info.inputDate);
		}
	}

	/**
	 * リスナーによって開始された Activity の結果を受け取る
	 *
	 * @param requestCode 要求コード
	 * @param resultCode 結果コード
	 * @param data データ
	 */
	@Override
	public void onLauncherResult(int requestCode, int resultCode, Intent data) {
		super.onLauncherResult(requestCode, resultCode, data);
		// Only request code 7 has handling here; other codes reach only the superclass.
		switch (requestCode) {
		case 7:
			finishMyListSummary(data);
			break;
		}
	}

	/**
	 * マイリストサマリ画面が終了
	 *
	 * @param data 起動したアクティビティ(MyListSummaryActivity)から返されるIntent
	 */
	private void finishMyListSummary(Intent data) {
	    MyList myList = null;
	    // `data` is null when the summary screen returned no intent; then nothing is appended, but
	    // the reload is still skipped.
	    if (data != null) {
            myList = (MyList)data.getSerializableExtra("EXTRA_MY_LIST");
        }

		if (myList != null) {
			MyListItem myListItem = new MyListItem();
			myListItem.setMyList(myList);
			// A newly created list starts selected, and the view jumps to it as the last row.
			myListItem.changeSelectState();
			_adapter.add(myListItem);
			_adapter.notifyDataSetChanged();
			_listView.setSelection(_adapter.getCount() -1);
		}
		_isUpdate = false;
		updateToolbarMenu();
	}

	private AbsListView.OnScrollListener _onListViewScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Read only when scrolling goes idle, so intermediate positions during a fling
					// are not stored.
					_currentTopPosition =_listView.getFirstVisiblePosition();
					break;
			}
		}
	};
}
