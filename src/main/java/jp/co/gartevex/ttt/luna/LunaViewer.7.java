package jp.co.gartevex.ttt.luna;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;

public class LunaViewer extends ComponentActivity  {

	private View currentView;

	private BookView vc=null;
	private boolean zoom=false;
	private String uristr=null;

	Context context = null;

	private Toast prevToast;

	private long content_position;

	private static boolean requestRedrawOnResume = false;
	private static float reservedX = 0;
	private static float reservedY = 0;
	private static float reservedScale = 1;

	// 画面の輝度
	private float screenBrightness;

	// 同期用
	boolean noSync;
	public TTTSyncImplement sync;
	public boolean syncSts;  // 同期状態

	// マーカー描画用
	TTTMarkContainer markerContainer;


	boolean requestSplash;
	boolean reSelect;
	TTTMarker selectMarker;
	int selMarkerStat;

	Rect[] selectionArea;
	private int currentSelectedMarkerIndex;
	private int clearMarkerIndex;

	boolean menuRepeat;

	SyncMessageTimer syncMessageTimer;

	//メニュー表示イベント
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);

		// 常に表示するメニュー
		if ( DataStore.comicmode ) {
			// 目次
			menu.add(0,	// int groupId
					1,	// int itemId
					0,	// int order
					R.string.vj_optionmenu_table_of_contents_list_comic)
					.setIcon(R.drawable.v_option_toc_enabled);

			// 目次ページへ移動
			menu.add(0,	// int groupId
							2,	// int itemId
							1,	// int order
							R.string.vj_optionmenu_goto_table_of_contents_page)
							.setIcon(R.drawable.v_c_option_toc_page_enabled);

			// 同期
			if(noSync == false ){
				// Group 3 holds only the sync item, so onPrepareOptionsMenu can enable or disable
				// it by group id.
				menu.add(3,			// int groupId
						4,			// int itemId
						2,			// int order
						R.string.vj_optionmenu_sync)
						.setIcon(R.drawable.v_option_sync_enabled);
			}

			// 戻る
			menu.add( 1,
					5,
					3,
					R.string.vj_optionmenu_goback_history)
					.setIcon(R.drawable.v_option_back_enabled);
			 // ブックマーク登録・解除
			menu.add( 0,
					7,
					4,
					R.string.vj_menu_bookmark)
					.setIcon(R.drawable.v_c_option_bookmark_enabled);

		}
		// テキストモード
		else{
			// 目次
			menu.add(0,	// int groupId
					1,	// int itemId
					0,	// int order
					R.string.vj_optionmenu_table_of_contents_list_text)
					.setIcon(R.drawable.v_option_toc_enabled);

			// 検索
			menu.add(0,	// int groupId
					3,	// int itemId
					1,	// int order
					R.string.vj_optionmenu_search)
					.setIcon(R.drawable.v_option_serch_enabled);
			// 同期
			if(noSync == false ){
				menu.add(3,			// int groupId
						4,			// int itemId
						2,			// int order
						R.string.vj_optionmenu_sync)
						.setIcon(R.drawable.v_option_sync_enabled);
			}

			// 戻る
			menu.add( 1,
					5,
					3,
					R.string.vj_optionmenu_goback_history)
					.setIcon(R.drawable.v_option_back_enabled);
			 // 進む
			 menu.add( 2,
					 6,
					 4,
					 R.string.vj_optionmenu_forward_history)
					.setIcon(R.drawable.v_t_option_forward_enabled);
		}

		 // お知らせ
		 menu.add( 0,
					8,
					5,
					R.string.vj_optionmenu_information)
				.setIcon(R.drawable.v_option_info_enabled);

		return true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// KEYCODE_SEARCH(84)
		if ( keyCode == KeyEvent.KEYCODE_SEARCH ) {
			if ( DataStore.comicmode ) return true;
			Intent ii = new Intent();
			ii.setClassName(context, "jp.co.gartevex.ttt.luna.search");
			InstanceBridge.firstCall_SearchActivity = true;
			// Request code 3 is used for every search launch in this class.
			startActivityForResult(ii,3);
			findViewById(R.id.linearLayoutDammy).setVisibility(View.VISIBLE);

			return true;
		}
		// While DataStore reports a running thread, every key other than search is swallowed.
		if ( DataStore.isThreadStart() ) return true;
		// A first press clears menuRepeat, so the release in onKeyUp opens the main menu.
		if ( keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 ) {
			menuRepeat = false;
		} else if ( keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() != 0 ) {
			// メニューキー長押しで検索を開く
			menuRepeat = true;
			// A held menu key (repeat count above 0) opens search instead, and menuRepeat stops
			// onKeyUp from also showing the menu.
			Intent ii = new Intent();
			ii.setClassName(context, "jp.co.gartevex.ttt.luna.search");
			InstanceBridge.firstCall_SearchActivity = true;
			startActivityForResult(ii,3);
			findViewById(R.id.linearLayoutDammy).setVisibility(View.VISIBLE);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_MENU && menuRepeat == false ) {
			showMainMenu(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	//メニューイベント
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){

		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
				// 目次
				case 1:
					// 目次リストへ移動
					Intent intent = new Intent();
					intent.setClass(this, TTTTabList.class);
					intent.putExtra(getString(R.string.vj_tablist_select_id), 0/*position*/);
					// Request code 9 marks a return from the table-of-contents list.
					startActivityForResult(intent,9);

					break;
				// コミックモード時のみ：目次ページへ移動
				case 2:{
					// コンテンツページ（目次）へ移動
					int coff = DataStore.getContentsPageOffset();
					if ( coff >= 0 ) setPagesByAbsOffset(coff);
					else {
						// The earlier toast is cancelled first, so repeated taps do not queue
						// several messages.
						if ( prevToast != null ) {
							prevToast.cancel();
							prevToast = null;
						}
						prevToast = Toast.makeText(this,R.string.vj_error_no_contentspage,Toast.LENGTH_SHORT);
						prevToast.show();
					}
				}
				break;
				case 3:
					Intent ii = new Intent();
					ii.setClassName(context, "jp.co.gartevex.ttt.luna.search");
					InstanceBridge.firstCall_SearchActivity = true;
					startActivityForResult(ii,3);
					findViewById(R.id.linearLayoutDammy).setVisibility(View.VISIBLE);

					break;
				// 同期
				case 4:
					// 中断ボタンの表示変更
					// 同期処理中表示
					TextView syncMsg = (TextView) syncMessageTimer.getTargetLayout().findViewById(R.id.vj_tv_sync_bar_message);
					syncMsg.setText(R.string.vj_sync_bar_message_processing);
					// The cancel button is enabled only while a sync runs; onSyncCanselClicked
					// disables it again.
					findViewById(R.id.vj_iv_main_view_cansel).setEnabled(true);

					syncMessageTimer.setEnableStart(true);
					syncMessageTimer.startShowTimer();
					setBookRead();
					// 同期を実行
					sync.executeSync();
					break;
				// 戻る
				case 5:
					moveBackPage( );
					break;
				case 6:
					forwardBackPage( );
					break;
				// 情報
				case 8:
					showInfo();
					break;
				// ブックマーク登録・解除
				case 7: {
					final int[] bklist = getCurrentPageBookmarks();
					if ( bklist.length == 0 ) callbackAddBookmark();
					else if ( bklist.length > 1) {
						new AlertDialog.Builder(this)
				        .setTitle(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_title)
				        .setMessage(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_message)
				        .setPositiveButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_ok, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					      // The bookmarks are read again when the button is pressed, not taken
					      // from bklist.
					      int[] current = getCurrentPageBookmarks();
					      // Removal runs from the last entry back to the first.
					      for(int i=current.length-1; i>=0; --i ) removeBookmark(current[i]);
					      callbackRemoveBookmark();
					    }
					  })
				        .setNegativeButton(R.string.vj_sync_dialog_remove_all_bookmarls_confirma_cancel, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					      //nothing
					    }
					  })
				        .setOnCancelListener(new DialogInterface.OnCancelListener() {
						    public void onCancel(DialogInterface dialog) {
						      // nothing
							    }
							  })
				        .create()
				        .show();
					}
					else {
							  // With one bookmark, the same back-to-front loop runs without
							  // asking.
							  int ps = bklist.length-1;
						  	  while(ps>=0) removeBookmark(bklist[ps--]);
						      callbackRemoveBookmark();
					}
				}
				break;
		}

		// Every item counts as handled, including unknown ids.
		return true;
	}
	@Override
	public void onPause() {

		// The read position is stored only once a book is open and initialised.
		if ( DataStore.dotbook != null && DataStore.isInitiatedDotBook() ) {
			setBookRead();
		}
		releaseWakeLock();

		super.onPause();
	}
	// オプションメニュー表示前イベント
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		if ( DataStore.comicmode ) {
			// 戻る呼能ならtrue
			if(DataStore.enableBackPages()){
				menu.setGroupEnabled(1, true);
			}
			else{
				menu.setGroupEnabled(1, false);
			}
		}
		else {
			// 戻る呼能ならtrue
			if(DataStore.enableBackPages()){
				menu.setGroupEnabled(1, true);
			}
			else{
				menu.setGroupEnabled(1, false);
			}
			// 進む呼能ならtrue
			if(DataStore.enableForwardPages()){
				menu.setGroupEnabled(2, true);
			}
			else{
				menu.setGroupEnabled(2, false);
			}
		}
		// 同期
		if(noSync == false ){
			// 有効な場合
			if(syncSts){
				menu.setGroupEnabled(3, true);
			}
			// 無効な場合
			else{
				menu.setGroupEnabled(3, false);
			}
		}

		// メニュー有効
		return true;
	}

	public void onQAAddComment() {

		if (currentSelectedMarkerIndex >= 0) {
			TTTMarker marker = markerContainer.get(currentSelectedMarkerIndex);

			int ts,te;
			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
			te = DataStore.currentMetaLayer.getSelectionEndOffset();
			String selectedText;
			// selMarkerStat is a bit set: 7 keeps the live selection as is; otherwise bit 1 or 2
			// takes the marker's end offset and bit 2 or 4 takes its start, so a value of 2 moves
			// both ends.
			if (selMarkerStat == 7) {
				selectedText = DataStore.currentMetaLayer.getSelectedString();
			} else {
				if ((selMarkerStat & 3) != 0) te = marker.markEndOffset;
				if ((selMarkerStat & 6) != 0) ts = marker.markStartOffset;

				selectedText = DataStore.dotbook.getSelectedText(ts, te);
			}

			showCommentInput(ts,te,selectedText,marker.getCommentString());

		} else {
	    	// Without a selected marker, the live selection is used and there is no earlier
	    	// comment.
	    	showCommentInput(DataStore.currentMetaLayer.getSelectionStartOffset(),
	    					DataStore.currentMetaLayer.getSelectionEndOffset(),
	    					DataStore.currentMetaLayer.getSelectedString(), null);

		}
	}

	// マーカー追加イベント通知処理
	public void onQAAddMarker() {
		Environment.getExternalStorageDirectory();
   		if (currentSelectedMarkerIndex >= 0) {
   			TTTMarker m = markerContainer.get(currentSelectedMarkerIndex);
    			int ts,te;
    			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
    			te = DataStore.currentMetaLayer.getSelectionEndOffset();
    			String selectedText;
    			// The same bit rules as in onQAAddComment decide which ends come from the marker.
    			if (selMarkerStat == 7 ) {
    				selectedText = DataStore.currentMetaLayer.getSelectedString();
    			}
    			else {
    					if ((selMarkerStat & 3) != 0) te = m.markEndOffset;
    					if ((selMarkerStat & 6) != 0) ts = m.markStartOffset;
    				selectedText = DataStore.dotbook.getSelectedText(ts, te);
    			}
    			// An existing comment is carried over only when it is non-empty; otherwise null is
    			// passed.
    			if (m.getCommentString().length()!=0) updateMarker(ts, te, selectedText, m.getCommentString());
    			else updateMarker(ts, te, selectedText, null);
    		selectionArea = null;
    		((BookView)currentView).removeSelectionAreaFromOverlayLaer();
    		reSelect = false;
    		selectMarker = null;
    		selMarkerStat = 0;
			setupOverlayLayer((BookView)currentView,true);
    		// -1 means no marker is selected; every quick action resets it once it is done.
    		currentSelectedMarkerIndex = -1;
    		currentView.invalidate();

    	} else {
    		addMarker(DataStore.currentMetaLayer.getSelectionStartOffset(),
								DataStore.currentMetaLayer.getSelectionEndOffset(),
								DataStore.currentMetaLayer.getSelectedString(), null);
			setupOverlayLayer((BookView)currentView,true);

    		currentSelectedMarkerIndex = -1;
		}
	}

	public void onQAClear() {
		if (currentSelectedMarkerIndex >= 0) {
			TTTMarker m = markerContainer.get(currentSelectedMarkerIndex);
			// The index is kept separately because the dialog's button runs later, after
			// currentSelectedMarkerIndex may have changed.
			clearMarkerIndex = currentSelectedMarkerIndex;

			int ts,te;
			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
			te = DataStore.currentMetaLayer.getSelectionEndOffset();
				if (selMarkerStat != 7) {
					if ((selMarkerStat & 3) != 0) te = m.markEndOffset;
					if ((selMarkerStat & 6) != 0) ts = m.markStartOffset;
				}
			// The confirm dialog appears only when the computed range covers the whole marker; any
			// other range just drops the selection.
			if (ts == m.getMarkerStartOffset() && te == m.getMarkerEndOffset()) {
    			new AlertDialog.Builder(this) 
    				.setMessage(R.string.vj_viewer_quick_clear_dialog_message)
    	        	.setPositiveButton(R.string.vj_viewer_quick_clear_dialog_yes, new DialogInterface.OnClickListener() { 
    	        		public void onClick(DialogInterface dialog, int which) { 
    	        			selectionArea = null;
    	        			((BookView)getCurrentViewOf(LunaViewer.this)).removeSelectionAreaFromOverlayLaer();
    	        			reSelect = false;
    	        			selectMarker = null;
    	        			selMarkerStat = 0;
    	        			// A negative clear index means there is no marker left to remove, so
    	        			// only the selection state is reset.
    	        			if (getClearMarkerIndex(LunaViewer.this) >= 0) {
    	        				int cid = markerContainer.get(getClearMarkerIndex(LunaViewer.this)).correspondingIndexAtSyncModule;
	    	        			((BookView)getCurrentViewOf(LunaViewer.this)).removeMarkerAreaFromOverlayLaerByCorrespondingIndexAtSyncModule(cid);
    							removeMarker(getClearMarkerIndex(LunaViewer.this));
    	        			}
    	        			setCurrentSelectedMarkerIndex(LunaViewer.this, -1);
    	        			resetClearMarkerIndex(LunaViewer.this);
    	        			refreshView(LunaViewer.this, (BookView)getCurrentViewOf(LunaViewer.this));
    	        }}).setNegativeButton(R.string.vj_viewer_quick_clear_dialog_no, new DialogInterface.OnClickListener() {
    	        		public void onClick(DialogInterface dialog, int which) {
    	        }}).setCancelable(true).create().show();
			}
			else {

    			selectionArea = null;
    			((BookView)currentView).removeSelectionAreaFromOverlayLaer();
    			reSelect = false;
    			selectMarker = null;
    			selMarkerStat = 0;
    			currentView.invalidate();

			}
		} else {
			selectionArea = null;
			((BookView)currentView).removeSelectionAreaFromOverlayLaer();
			currentView.invalidate();
		}
	}

	public void onQASearchText() {
		String ipt = DataStore.currentMetaLayer.getSelectedString();

		if (currentSelectedMarkerIndex >= 0) {
			TTTMarker m = markerContainer.get(currentSelectedMarkerIndex);

			int ts,te;
			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
			te = DataStore.currentMetaLayer.getSelectionEndOffset();
			// Here only bit 1 takes the marker's end and only bit 4 its start; 7 keeps the live
			// selected string.
			if ((selMarkerStat & 1)==1) te = m.markEndOffset;
			if ((selMarkerStat & 4)==4) ts = m.markStartOffset;
			if (selMarkerStat != 7) ipt = DataStore.dotbook.getSelectedText(ts, te);
		}
		// With no text to search, nothing is launched and the marker selection is kept.
		if ( ipt == null ) return;
		Intent ii = new Intent();
		ii.putExtra(getString(R.string.vj_intent_dataname_search_initial_text),ipt);
		ii.setClassName(context, "jp.co.gartevex.ttt.luna.search");
		InstanceBridge.firstCall_SearchActivity = true;
		startActivityForResult(ii,3);
		findViewById(R.id.linearLayoutDammy).setVisibility(View.VISIBLE);

		currentSelectedMarkerIndex = -1;
	}
	public void onQAWebDictionary() {
		String ipt = DataStore.currentMetaLayer.getSelectedString();

		if (currentSelectedMarkerIndex >= 0) {
			TTTMarker m = markerContainer.get(currentSelectedMarkerIndex);

			int ts,te;
			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
			te = DataStore.currentMetaLayer.getSelectionEndOffset();

			if ((selMarkerStat & 1)==1) te = m.markEndOffset;
			if ((selMarkerStat & 4)==4) ts = m.markStartOffset;
			if (selMarkerStat != 7) ipt = DataStore.dotbook.getSelectedText(ts, te);
		}
		if ( ipt == null ) return;
		String stt = "http://dic.search.yahoo.co.jp/search?ei=UTF-8&p=";
		// Uri.encode percent-encodes the text, so spaces or "&" in it cannot split the query.
		stt = new String(stt + Uri.encode(ipt) + "&fr=dic&stype=prefix");
		Uri uri = Uri.parse(stt);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));

		currentSelectedMarkerIndex = -1;
	}

	public void onQAWebSearch() {
		Intent it = new Intent(Intent.ACTION_WEB_SEARCH);

		String ipt = DataStore.currentMetaLayer.getSelectedString();

		if (currentSelectedMarkerIndex >= 0) {
			TTTMarker m = markerContainer.get(currentSelectedMarkerIndex);

			int ts,te;
			ts = DataStore.currentMetaLayer.getSelectionStartOffset();
			te = DataStore.currentMetaLayer.getSelectionEndOffset();
			if ((selMarkerStat & 1)==1) {
				te = m.markEndOffset;
			}
			if ((selMarkerStat & 4)==4) {
				ts = m.markStartOffset;
			}
			if (selMarkerStat != 7) ipt = DataStore.dotbook.getSelectedText(ts, te);
		}
		if ( ipt == null ) return;

		// The selected or marker text goes to the web search as the query.
		it.putExtra(SearchManager.QUERY, ipt );
		startActivity(it);

		currentSelectedMarkerIndex = -1;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		content_position = savedInstanceState.getLong("curpos");
		// A restored activity skips the splash.
		requestSplash = false;
	}

	@Override
	public void onResume() {
		if ( requestRedrawOnResume ) {
			// A reserved scale of 0 means move only and keep the current scale; these static
			// values are shared by every instance of this class.
			if ( reservedScale == 0 ) vc.changePosWithReDraw(reservedX, reservedY);
			else vc.changeScaleAndPosWithReDraw(reservedX, reservedY, reservedScale);
			this.zoom = true;
			requestRedrawOnResume = false;
		}
		// Releasing before acquiring leaves at most one wake lock from this activity.
		releaseWakeLock();
		acquireWakeLock();

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (DataStore.dotbook != null) {
			// The "curpos" key must match the one read in onRestoreInstanceState; 0 is written
			// when no book is open.
			outState.putLong("curpos", DataStore.getCurrentOffset());
		} else {
			outState.putLong("curpos", 0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
        releaseWakeLock();
		if ( vc != null && this.uristr != null ) {
			// uristr needs at least two "/" parts; for ".../a/b" the key is "a_b.kumi_direction".
			String [] t = this.uristr.split("/");
			// 1 is stored when the next direction is left to right, else 0.
			DataStore.setKumiDirection(t[t.length-2]+"_"+t[t.length-1]+".kumi_direction", DataStore.isNextL2R()?1:0);
		}
		// The brightness saved in screenBrightness is put back when the activity leaves the
		// screen.
		setScreenBrightnessSetting(screenBrightness);

		super.onStop();
	}

	// 同期中断ボタン押下
	public void onSyncCanselClicked(View view){
		findViewById(R.id.vj_iv_main_view_cansel).setEnabled(false);
		sync.canselSync();
	}




}
