/*
 * Shows the bookmarks saved for the content whose path arrives in the intent. The path is loaded
 * into an sBookmark in onCreate, and the list is rebuilt in onResume. A tap jumps to the bookmark
 * and closes with RESULT_OK. A long press asks for confirmation and then deletes the bookmark. A
 * rename result arriving in onActivityResult updates the name and the row. Results go back through
 * static fields on ViewerActivity, and a warning overlay flag makes touches and the back key only
 * dismiss the overlay.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.SyncManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomAdapter;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomListLayoutBookmark;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom.CustomListLayoutNoItemCaption;
import jp.co.welrirel.xmdf.xmdfng.util.LastErrorManager;

import unnamed.ErrorLogger;

public class BookmarkActivity extends ComponentActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/** 表示ダイアログのID */
	private static final int DIALOG_ID_DELETE_CONFIRMATION = 0;
	/**
	 * Recreated on every updateList call. onActivityResult indexes into it with the bookmark
	 * index.
	 */
	private CustomAdapter adapter;
	private sBookmark bookmarks;
	private String contentPath;

	/**
	 * Read by dispatchTouchEvent and by the back callback to decide whether input only dismisses
	 * the max-bookmark overlay.
	 */
	private boolean ismaxbookmarkWarning;

	private int orientation;
	/**
	 * Set on a long press and read when the dialog's yes button is clicked. The index is read at
	 * click time, so a reused dialog deletes the bookmark that was pressed most recently.
	 */
	private int selectedIndex;

	// 削除ダイアログに表示された状態で選択したブックマーク項目を削除する。
	private void deleteBookmark(final int index) {
		// Removes the bookmark in memory first. If SyncManager.mError is set, the change is saved
		// to contentPath and the list is redrawn. Otherwise the activity clears the sync flag,
		// records a last error and closes without saving.
		bookmarks.removeBookmark(index);
		if(SyncManager.mError){
			// ブックマークの保存
			bookmarks.saveBookmarks(contentPath);
			// リストの再表示
			updateList();
			return;
		}
		ViewerActivity.b_BookMarkSyncError = false;
		LastErrorManager.setLastError(1, 745, 0);
		finish();
	}

	private void setupOnBackPressedCallback(){
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (ismaxbookmarkWarning) {
					maxbookmarkWarningVisible(false);
				} else {
					// The outcome is handed back through a static field on ViewerActivity rather
					// than through setResult.
					ViewerActivity.bookmarkActivityResultCode = RESULT_CANCELED;
					BookmarkActivity.this.finish();
				}
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	// 登録ブックマークの表示
	private void updateList() {

		// A fresh adapter is used so rows from an earlier call are not duplicated.
		adapter = new CustomAdapter(this);
		ListView listView = ((ListView) findViewById(R.id.s_BookmarkList));
		listView.setAdapter(adapter);

		for (int i = 0; i < bookmarks.bookmarkCount(); i++) {

			BookmarkInfo info = bookmarks.getBookmark(i);

			// Names without a '%' are shown as '-'. For example, a stored name of 'abc' appears as
			// '-'. The change is made on the returned BookmarkInfo object.
			if (info.sioriString.indexOf("%") == -1)
				info.sioriString = "-";

			// Rows are added in bookmark order, so a list position equals a bookmark index. The
			// click, long-press and rename handlers rely on this.
			adapter.add(new CustomListLayoutBookmark(ErrorLogger.concat(i, "bookmark_"),
					info.sioriString,
					info.modifiedDate,
					sBookmark.bookmarklistIconImage(info.iconNo)));
		}

		// ブックマークなしの場合の処理
		if(adapter.isEmpty()){

			// With no bookmarks, a single caption row is shown. The list then has one row while
			// bookmarkCount is 0, which is why the click handlers check the count.
			Resources r = getResources();
			String no = r.getString(R.string.s_bookmarklist_notexist);
			adapter.add(new CustomListLayoutNoItemCaption(
					"bookmark_notexist", no));
		}

		listView.invalidateViews();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		boolean ret = false;

		// While the warning is shown, every touch is consumed here. A finger release hides the
		// overlay and clears the flag, and no touch reaches the list.
		if (ismaxbookmarkWarning) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				maxbookmarkWarningVisible(false);
				ismaxbookmarkWarning = false;
			}
			ret = true;
		}

		return (ret) ? ret : super.dispatchTouchEvent(ev);
	}

	public void maxbookmarkWarningVisible(boolean visibility){
		// INVISIBLE hides the overlay but keeps its layout space.
		RelativeLayout r = (RelativeLayout) findViewById(R.id.s_MaxBookMark);
		r.setVisibility(visibility?RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// requestCode carries the bookmark index. The new name is saved, set on the matching row
		// and redrawn. Any other result code leaves everything unchanged.
		if (resultCode == RESULT_OK) {

			Resources r = getResources();
			String text = data.getStringExtra(r.getString(R.string.s_intent_data_text));
			bookmarks.setBookmarkName(requestCode, text);
			bookmarks.saveBookmarks(contentPath);
			((CustomListLayoutBookmark) adapter.getItem(requestCode)).setTitle(text);
			((ListView) findViewById(R.id.s_BookmarkList)).invalidateViews();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 開くコンテンツのパスを得る

		Intent intent = getIntent();
		// The same path is used to create the sBookmark, to load from and to save to.
		contentPath = intent.getStringExtra("contentPath");
		orientation = intent
				.getIntExtra("Orientation",
						Configuration.ORIENTATION_PORTRAIT);

		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// setContentView follows requestWindowFeature because Android requires window features to
		// be requested before content is added.
		setContentView(R.layout.s_bookmark_layout);

		setupOnBackPressedCallback();

		ListView listView = (ListView) findViewById(R.id.s_BookmarkList);

		// ListViewの選択表示を透明にする
		Resources r = getResources();
		// A transparent selector hides the default highlight on pressed rows.
		listView.setSelector(new PaintDrawable(r.getColor(R.color.trans_all)));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		bookmarks = new sBookmark(this.contentPath);

		// ブックマークの読み込み
		bookmarks.loadBookmarks(this.contentPath);

		ismaxbookmarkWarning = false;
		// The sync flag starts as true here; deleteBookmark clears it only on its closing path.
		ViewerActivity.b_BookMarkSyncError = true;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	public Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		// Only DIALOG_ID_DELETE_CONFIRMATION gets a message and buttons; any other id yields an
		// empty dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_ID_DELETE_CONFIRMATION:
			builder.setMessage("削除してよろしいですか？")
					.setPositiveButton("はい", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							// 「はい」がクリックされたら削除処理を行う
							deleteBookmark(selectedIndex);
						}
					}).setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							// 「いいえ」がクリックされたら何もしない
						}
					});
			break;
		default:
			break;
		}
		dialog = builder.create();
		return dialog;
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// The count check keeps a tap on the no-bookmark caption row from being treated as
		// bookmark 0. The screen closes only if the jump succeeds.
		if ((bookmarks.bookmarkCount() != 0) && bookmarks.jumpToBookmark(position)) {
			ViewerActivity.bookmarkActivityResultCode = RESULT_OK;
			finish();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		boolean ret = false;
		if (bookmarks.bookmarkCount() == 0) {
			ret = false;
		} else {
			if (position <= bookmarks.bookmarkCount()) {
				selectedIndex = position;
				showDialog(DIALOG_ID_DELETE_CONFIRMATION);
			}
			// Returning true consumes the long press, so no ordinary click follows it. With no
			// bookmarks it returns false.
			ret = true;
		}
		return ret;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 「フルスクリーン」を復元
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Force-not-fullscreen is cleared before fullscreen is added, so the two flags do not
		// conflict when the screen is resumed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 画面の向きを、ユーザの設定に従わせる
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		// Rebuilding on every resume picks up changes made while the screen was hidden.
		updateList();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();

	}
}
