package jp.co.gartevex.ttt.luna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.ComponentActivity;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;
import jp.co.gartevex.ttt.core7.ns.Tlog;
import unnamed.CommonHelpers;

public class LunaViewer extends ComponentActivity {
	private static Tlog log = new Tlog(LunaViewer.class.getSimpleName()) ;
	/**
	 * 1<<16 = 65536, passed to setResult on exit.
	 */
	private static int VIEWER_RESULT_CODE = 1<<16 ;
	private boolean isZooming = true ;	// trueのときDPAD中央/Enterキーでズームを切り替える
	private int mode = 0;
	private float curRatio = 1.0f ;
	private ViewFlipper vf ;	// ページ表示を切り替えるViewFlipper
	private BookView vc = null ;
	private View currentView ;	// 表示中の本文表示Viewを示す
	private int[] viewOrder ;  // ViewFlipper内のBookViewのID並び
	private int curIdx ;  // viewOrder内での表示中Viewの位置
	private boolean flipTap ;
	ProgressDialog progressDialog ;
	boolean setPosForDeviceDirection ;	// initViewerで現在位置を覚え直すかのフラグ
	private long content_position ;
	private float screenBrightness ;
	private boolean get_data = true ;
	private boolean zoom = false ;
	BookLoaderThread progressThread ;
	private boolean showdialog = false ;
	private int dialog_id = -1 ;
	private boolean ignoreuserinput = false  ;
	private long acceptEventTime = 0 ;
	private int systemBarHeight = -1 ;
	private int systemBarWidth = 0 ;
	private boolean dotBookHasReInitiated ;		// dotbookを開き直したかのフラグ
	TTTBookmarkContainer bookmarkContainer ;
	TTTMarkContainer markerContainer ;
	TrackBallPagingHandler trackBallPagingControl ;
	private String uristr = null ;
	boolean nowInSelectionMode ;
	Context context = null ;


	/***********************************************************************************
	 * 画面の回転イベント等から、画面回転が必要かどうかを判定し、必要があれば実行する。
	 * @param direction : 新しい画面回転の方向を示す
	 */
	public void callbackSetScreenRotation(final int direction) {
		// The call is a no-op when the requested direction is already active.
		if (Orientation.getCurrentRotateDirection()==direction) return ;	// すでに同じ向きになってるみたい

		// 表示の回転方向を新しい値に変える
		Orientation.setOrientationSetting(this, direction) ;

		// 画面の向きを実際に変更
		setRequestedOrientation(Orientation.getCurrentRotateDirection()) ;

		if (DataStore.isThreadStart()) {
			// コンテンツ処理Thread起動中なので、Stopさせる
			log.e("running operation thread. stop thread.");
			DataStore.estopThread() ;
			// Polls every 100 ms on the calling thread until the content thread reports it has
			// stopped. The viewer is not reinitialized while that thread still runs.
			while (DataStore.isThreadStart()) {
				try {
					Thread.sleep(100) ;
				} catch (Exception e) {
					CommonHelpers.logException(e, new StringBuilder("Thread sleep failed. "), log) ;
				}
			}
		}

		// Any open dialog is removed before the viewer is rebuilt for the new orientation.
		if (showdialog) {	// ダイアログ表示中の場合は閉じる
			try {
				removeDialog_v2(dialog_id) ;
			} catch (Exception e) {
				log.e("onConfigrationChanged#removeDialog_v2() failed."+"("+e.getMessage()+")") ;
			}
			showdialog = false ;
		}
		// Data is reloaded only if the dotbook was never initialized; otherwise the loaded book is
		// reused at the new size.
		final boolean notInitDotBook = !DataStore.isInitiatedDotBook() ;
		DataStore.requestPreAnalyze = true ;
		initViewer(notInitDotBook) ;
		prepareQuickAction() ;
		return ;
	}



	/***************************************************************************
	 * 画面の向きを現在の向きにロックする。
	 */
	public void callbackStopOrientation(){
		new Orientation() ;
		final int direction = Orientation.getCurrentRotateDirectionForComic(this) ;
		Orientation.setOrientationSettingForComic(this, direction);
		setRequestedOrientation(direction);
	}



	/*******************************************************************
	 * 本文文字サイズ変更時に呼び出されます。
	 * @param fontSize：変更後の文字サイズ値。
	 */
	public void changeFontScale(final float fontSize){
		// An equal size returns early, so the content is not reopened.
		if(DataStore.fontsize==fontSize){
			// 指定サイズと変更前サイズが同じ場合は何もしない
			return ;
		}

		// 新しい値を適用する
		DataStore.setFontSize(fontSize);
		// The current offset is kept so that the reopened content returns to the same reading
		// position.
		this.content_position = DataStore.getOffset();

		// コンテンツを開きなおす
		this.progressThread = null ;
		this.progressDialog = null ;
		this.get_data = false ;
		// With acceptEventTime at 0, every key event is dropped until acceptEventTime is set
		// again.
		this.ignoreuserinput = true ;
		this.acceptEventTime = 0 ;
		DataStore.requestPreAnalyze = true ;
		this.dotBookHasReInitiated = true ;	// dotbookを開き直したフラグ
		showProgress() ;
	}



	/*******************************************************************
	 * 縦書き・横書きの組方向を変更する。
	 */
	public void changeMojigumiDirection(final int direction){
		DataStore.getBinding() ;
		if (DataStore.verticalText==direction) return ;

		// 現在の表示位置を取得しておく
		this.content_position = DataStore.getOffset() ;

		// 縦書き横書きの向きを新しい値に設定
		DataStore.setBinding(direction) ;

		// 組方向をコンテンツごとに保存する
		final String[] x = uristr.split("/") ;
		DataStore.setKumiDirection(x[x.length-2]+"_"+x[x.length-1]+".kumi_direction", direction);

		// コンテンツを開きなおして再描画
		this.progressThread = null ;
		this.progressDialog = null ;
		this.get_data = false ;
		this.ignoreuserinput = true ;
		this.acceptEventTime = 0 ;
		DataStore.requestPreAnalyze = true ;
		this.dotBookHasReInitiated = true ;	// dotbookを開き直したフラグ
		showProgress() ;
	}



	/***************************************************************************
	 * 本文検索結果の強調表示をクリアする。
	 */
	public void clearFindSelection(){
		DataStore.clearFindSelected();
		vc = (BookView)this.vf.getCurrentView();
		// Resets the view to scale 1 at (0,0); curRatio is kept in step.
		vc.changeScaleAndPosWithReDraw(0, 0,1);
		curRatio = 1 ;
	}



	/***************************************************************************
	 * 絶対オフセットを相対ページ番号に変換する。
	 * @param partIndex : パート番号（未使用）
	 * @param offset : 絶対オフセット
	 * @return 相対ページ番号
	 */
	public int convertAbstructOffsetToRelativePageNumber(final int partIndex, final int offset){
		// partIndex is ignored.
		return DataStore.dotbook.findPage(offset) ;
	}



	/******************************************************************
	 * コミックと本文のオフセットを引数に取り、そのオフセットに対応する
	 * syncデータ形式でのofet値に変換する。
	 * @param imgPage : 変換したいコミックオフセット
	 * @param txtPageOffset : 変換したい本文オフセット
	 * @return : syncデータ形式でのoffset値。16桁ずつゼロ埋めした2つの数字を連結した32桁の文字列
	 */
	public String convertToCombinedOffsetForSyncModule(final int imgPage, final int txtPageOffset){
		// Each half is 16 characters, zero padded on the left. Only one half gets digits: the
		// image half in comic mode, the text half otherwise. For example, comic page 123 gives
		// "0000000000000123" followed by sixteen '0' characters.
		char[] nunmerOfDigits ;
		final String imgOffset = String.valueOf(imgPage) ;
		final String txtOffset = String.valueOf(txtPageOffset) ;

		// まず完全ゼロスペースを生成する
		final char[] imgSpace = new char[16] ;
		final char[] txtSpace = new char[16] ;
		for(int i=0 ; i<16 ; i++){
			imgSpace[i] = '0' ;
			txtSpace[i] = '0' ;
		}

		// こっちはコミック用
		nunmerOfDigits = imgOffset.toCharArray() ;
		final int imglen = nunmerOfDigits.length ;
		if(DataStore.comicmode){
			// コミックモードの場合はスペースに数字を上書きする。
			for(int i=0 ; i<imglen ; i++){
				imgSpace[imgSpace.length-i-1] = nunmerOfDigits[nunmerOfDigits.length-i-1] ;
			}
		}

		if(!DataStore.comicmode){
			// 本文モードの場合はスペースに数字を上書きする
			nunmerOfDigits = txtOffset.toCharArray() ;
			final int txtlen = nunmerOfDigits.length ;
			for(int i=0 ; i<txtlen ; i++){
				txtSpace[txtSpace.length-i-1] = nunmerOfDigits[nunmerOfDigits.length-i-1] ;
			}
		}

		// 変換完了、こいつらを繋げて１つにする
		final String imgResult = new String(imgSpace) ;
		final String txtResult = new String(txtSpace) ;
		final String ret = imgResult.concat(txtResult) ;

		return new String(ret) ;
	}




	/***************************************************************************
	 * Preferenceで使われなくなったキーを削除する
	 * @param key : 削除したいキーの名前
	 */
	public void deleteOldPreferencesKey(final String key){
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit() ;
		editor.remove(key) ;
		// commit() writes synchronously on the calling thread.
		editor.commit() ;
	}




	/***********************************************************************
	 * キーイベントを処理する。DPADでズーム切替・スクロール・ページ送りを行う。
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event2){
		// In selection mode every key goes to the default handling.
		if(nowInSelectionMode){
			return super.dispatchKeyEvent(event2) ;
		}

		if(this.ignoreuserinput){
			// Events whose timestamp is earlier than acceptEventTime are swallowed, and an
			// acceptEventTime of 0 swallows every event. The first event at or after that time
			// clears the flag, so key presses queued during a redraw or reload are dropped.
			if((this.acceptEventTime==0) || (this.acceptEventTime>event2.getEventTime())){
				return true ;
			}else{
				this.ignoreuserinput = false ;
			}
		}

		// 本の準備ができていないときはメニューキーを無視する
		if((event2.getKeyCode()==KeyEvent.KEYCODE_MENU)
				&& (!DataStore.isInitiatedDotBook() || DataStore.isThreadStart())){
			return true ;
		}

		final int keyCodeThis = event2.getKeyCode() ;
		if(event2.getAction() == KeyEvent.ACTION_UP){
			switch(keyCodeThis){
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					// ズームの切り替え
					if(isZooming){
						this.vc = (BookView)vf.getCurrentView() ;
						// Toggles between 3x zoom centered on the screen and 1x. Tap flipping is
						// allowed only while not zoomed. acceptEventTime is taken after the
						// redraw, so keys pressed during it are ignored.
						zoom = !zoom ;
						float targetScale = zoom ? 3.0f : 1.0f ;
						if(targetScale < 1.0f){
							targetScale = 1.0f ;
						}
						this.flipTap = !zoom ;
						mode = 0 ;
						ignoreuserinput = true ;
						vc.changeScaleAndPosWithReDraw(
								DataStore.screen_width/2.0f, DataStore.screen_height/2.0f, targetScale);
						this.curRatio = targetScale ;
						this.acceptEventTime=SystemClock.uptimeMillis() ;
					}
					return true ;
			}
		}else if(event2.getAction() == KeyEvent.ACTION_DOWN){
			switch(event2.getKeyCode()){
			case KeyEvent.KEYCODE_DPAD_UP :
				if(this.zoom){
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(0, 20);
					this.trackBallPagingControl.requestDelayRedraw();
				}else{
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(0, 20);
				}
				return true ;
			case KeyEvent.KEYCODE_DPAD_DOWN :
				if(this.zoom){
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(0, -20);
					this.trackBallPagingControl.requestDelayRedraw();
				}else{
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(0, -20);
				}
				return true ;
			case KeyEvent.KEYCODE_DPAD_LEFT :
				if(this.zoom){
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(20, 0);
					this.trackBallPagingControl.requestDelayRedraw();
				}else{
					int currentPage = DataStore.getCurrentPage() ;
					boolean opencontent = false ;
					if(this.trackBallPagingControl.enablePaging()){
						if(DataStore.isNextL2R()){

							// At the last page of the last part, the end dialog is shown and the
							// break leaves the switch, so the event is passed to super instead of
							// being consumed. At the last page of any other part, opencontent
							// makes setPages move into the next part.
							if(currentPage>=DataStore.getMaxPage()-1){
								if(DataStore.dotbook.current_part.last){
									// 末尾にいるので
									this.showEndDialog();
									break ;
								}else{
									opencontent = true ;
								}
							}
							currentPage++ ;
							ignoreuserinput = true ;
							this.vf.showNext() ;
						}else{
							// At page 0 of the first part nothing happens. At page 0 of any other
							// part, the page becomes -1 and opencontent makes setPages move into
							// the previous part.
							if(currentPage<=0){
								if(DataStore.dotbook.current_part.first){
									break ;
								}
								opencontent = true ;
							}
							currentPage-- ;
							ignoreuserinput = true ;
							this.vf.showPrevious() ;
						}
						this.trackBallPagingControl.startResraint();
						currentView = vf.getCurrentView() ;
						curIdx = findViewPos(currentView.getId()) ;
						setPages(currentPage, opencontent) ;
						this.flipTap = false ;
					}
				}
				return true ;
			case KeyEvent.KEYCODE_DPAD_RIGHT :
				if(this.zoom){
					this.vc = (BookView)this.vf.getCurrentView();
					this.vc.changePosByTrackBall(-20, 0);
					this.trackBallPagingControl.requestDelayRedraw();
				}else{
					int currentPage = DataStore.getCurrentPage() ;
					boolean opencontent = false ;

					if(this.trackBallPagingControl.enablePaging()){
						if(DataStore.isNextL2R()){
							if(currentPage<=0){
								if(DataStore.dotbook.current_part.first){
									break ;
								}
								opencontent = true ;
							}
							currentPage-- ;
							ignoreuserinput = true ;
							this.vf.showPrevious() ;
						}else{
							if(DataStore.getCurrentPage()>=DataStore.getMaxPage()-1){
								if(DataStore.dotbook.current_part.last){
									// 末尾にいるので
									this.showEndDialog();
									break ;
								}
								opencontent = true ;
							}
							currentPage++ ;
							ignoreuserinput = true ;
							this.vf.showNext() ;
						}
						this.trackBallPagingControl.startResraint();
						currentView = vf.getCurrentView() ;
						curIdx = findViewPos(currentView.getId()) ;
						setPages(currentPage, opencontent) ;
						this.flipTap = false ;
					}
				}
				// Unlike the other directions, RIGHT ends with break, so the event still reaches
				// super after being handled.
				break ;
			default:
				break ;
				}
		}
		return super.dispatchKeyEvent(event2) ;
	}



	/*******************************************************************
	 * ビューアを終了する。
	 */
	public void exitViewer2(){
		// Read state is saved only for a loaded, initialized dotbook. Work files and bitmaps are
		// released in every case.
		if (DataStore.dotbook!=null && DataStore.isInitiatedDotBook()){
			this.setBookRead();
			DataStore.saveBackPagesState(null);
		}
		// Workをクリア
		DataStore.deleteCurrentWorkfile() ;
		DataStore.releaseDotbook()	;
		DataStore.initBitmaps() ;

		this.setResult(VIEWER_RESULT_CODE) ;
		this.finish() ;
	}



	/***************************************************************************
	* 実際の検索処理を実行。
	* @param searchString 	検索文字列
	* @param direction		検索方向（0：ページ送り方向、1／-1：指定方向）
	* @return　検索結果（true：見つかった、false：見つからなかった）
	*/
	public boolean findString(final String searchString, int direction){
		if((searchString==null) || searchString .length() <= 0) {
			return false ;
		}
		// Direction is tied to the screen side, not to reading order. With left-to-right paging, 1
		// searches forward, and without it, 1 searches backward. Direction 0 therefore always
		// searches forward. Any value other than 1 is handled like -1.
		if(direction==0){
			if(DataStore.isNextL2R()){
				direction = 1 ;
			}else{
				direction = -1 ;
			}
		}


		boolean result ;
		if(direction == 1){
			if(DataStore.isNextL2R()){
				result = this.searchNextString(searchString) ;
			}else{
				result = this.searchPrevString(searchString) ;
			}
		}else{
			if(DataStore.isNextL2R()){
				result = this.searchPrevString(searchString) ;
			}else{
				result = this.searchNextString(searchString) ;
			}
		}

		if(result){
			return true ;
		}else{
			Toast.makeText(this,R.string.vj_error_notfound_searchstring, Toast.LENGTH_SHORT).show() ;
			return false ;
		}
	}



	/******************************************************************************
	 * ViewFlipperのchilds配列のなかから、目的のViewのインデックスを返す。
	 * @param resViewId : 見つけたいView（のリソースID値）
	 * @return ViewFlipperのchildsのうち、引数のviewが何番目に入っているのかのインデックス値。見つからなかったら-1
	 */
	public int findViewPos(final int resViewId){
		final int size = viewOrder.length ;
		for(int i=0 ; i<size ; i++){
			if(resViewId==viewOrder[i]){
				return i ;
			}
		}

		// Callers such as the paging code store -1 directly into curIdx.
		return -1 ;
	}


	/*******************************************************************
	 * 現在ページにあるブックマークのインデックスを返す。
	 */
	public int[] getCurrentPageBookmarks(){
		final ArrayList<Integer> array = new ArrayList<Integer>() ;

		if(!DataStore.comicmode){
			// 現ページでのoffsetを取得
			final int start = DataStore.getCurrentPageStartOffset() ;
			final int end = DataStore.getCurrentPageEndOffset() ;


			// 本文モードのとき
			for(int i=0 ; i<this.bookmarkContainer.size() ; i++){
				final TTTBaseReadingAccsesory bm = this.bookmarkContainer.get(i) ;
				final int offset = bm.getOffset() ;
				if(bm.getContentCompatibility()){
					if((start<=offset) && (offset<=end)){
						array.add(Integer.valueOf(i)) ;
					}
				}
			}
		}else{
			for(int i=0 ; i<this.bookmarkContainer.size() ; i++){
				final TTTBaseReadingAccsesory bm = this.bookmarkContainer.get(i) ;
				final int page = bm.getComicPage() ;
				final int viewmode = DataStore.viewmode ;
				if(viewmode==2){
					// Maps a comic page to its two-page spread: pages 1 and 2 give 1, pages 3 and
					// 4 give 2, and page 0 gives 0. A bookmark matches when it lies in the same
					// spread as the current page. In this mode the compatibility flag is not
					// checked.
					final int startPage = page / 2 + page % 2 ;
					final int endPage = DataStore.pageNumber_ComicMode/2 + DataStore.pageNumber_ComicMode % 2 ;
					if(startPage==endPage) array.add(Integer.valueOf(i)) ;
				}else if((viewmode==0) || (viewmode==1)){
					if(bm.getContentCompatibility()){
						if(DataStore.pageNumber_ComicMode==page){
							array.add(Integer.valueOf(i)) ;
						}
					}
				}
			}
		}
		final int[] ret = new int[array.size()] ;
		for(int j=0 ; j<ret.length ; j++) ret[j] = array.get(j).intValue() ;
		return ret ;
	}



	/*******************************************************************
	 * 現在ページにあるコメント付きマーカーのインデックスを返す。
	 */
	public int[] getCurrentPageComments(){
		final ArrayList<Integer> array = new ArrayList<Integer>() ;

		if(!DataStore.comicmode){
			// 現ページでのoffsetを取得
			final int start = DataStore.getCurrentPageStartOffset() ;
			final int end = DataStore.getCurrentPageEndOffset() ;


			// 本文モードのとき
			for(int i=0 ; i<markerContainer.size() ; i++){
				final TTTMarker m = markerContainer.get(i) ;
				final int s = m.getMarkerStartOffset() ;
				final int e = m.getMarkerEndOffset() ;
				final String comment = m.getCommentString() ;
				final int len = comment.length() ;
				// Markers with an empty comment are never listed. The else-if chain adds each
				// marker at most once.
				if((start<=s) && (s<=end) && (len>0)){	// 始点が指定範囲にあるとき
					array.add(Integer.valueOf(i)) ;
				}else if((start<e) && (e<=end) && (len>0)){		// 終点が指定範囲にあるとき
					array.add(Integer.valueOf(i)) ;
				}else if((start<=s) && (s<end) && (len>0)){	 // 始点が指定範囲にあるとき
					array.add(Integer.valueOf(i)) ;
				}
			}
		}else{
			for(int i=0 ; i<markerContainer.size() ; i++){
				final int page = markerContainer.get(i).getComicPage() ;
				final int viewmode = DataStore.viewmode ;
				if(viewmode==2){
					final int startPage = page / 2 + page % 2 ;
					final int endPage = DataStore.pageNumber_ComicMode/2 + DataStore.pageNumber_ComicMode % 2 ;
					if(startPage==endPage){
						if(markerContainer.get(i).getCommentString().length()>0){
							array.add(Integer.valueOf(i)) ;
						}
					}
				}else if((viewmode==0) || (viewmode==1)){
					if(DataStore.pageNumber_ComicMode==page){
						if(markerContainer.get(i).getCommentString().length()>0){
							array.add(Integer.valueOf(i)) ;
						}
					}
				}

			}
		}

		final int[] ret = new int[array.size()] ;
		for(int j=0 ; j<ret.length ; j++) ret[j] = array.get(j).intValue() ;
		return ret ;
	}



	/*******************************************************************
	 * 現在ページにかかっているマーカーのインデックスを返す。
	 */
	public int[] getCurrentPageMarkers(){
		final ArrayList<Integer> array = new ArrayList<Integer>() ;

		if(!DataStore.comicmode){
			// 現ページでのoffsetを取得
			final int start = DataStore.getCurrentPageStartOffset() ;
			final int end = DataStore.getCurrentPageEndOffset() ;


			// 本文モードのとき
			for(int i=0 ; i<this.markerContainer.size() ; i++){
				final TTTMarker m = this.markerContainer.get(i) ;
				final int s = m.getMarkerStartOffset();
				final int e = m.getMarkerEndOffset() ;

				// Together, the four cases list every marker that overlaps the page. In comic mode
				// the result is always empty.
				if((start<=s) && (e<=end)){
					// このマーカーはこのページ内に全て収まっている
					array.add(Integer.valueOf(i)) ;
				}else if((s<start) && (start<e) && (e<=end)){
					// このマーカーの頭はページを飛び越えているが、お尻は確かにこのページに含まれている
					array.add(Integer.valueOf(i)) ;
				}else if((start<=s) && (s<end) && (end<e)){
					// このマーカーのお尻はページを飛び越えているが、頭はこのページに書かれている
					array.add(Integer.valueOf(i)) ;
				}else if((s<start) && (end<e)){
					// この範囲を含むマーカー
					array.add(Integer.valueOf(i)) ;
				}
			}
		}

		// 該当するマーカー番号を配列にして返す
		final int[] ret = new int[array.size()] ;
		for(int j=0 ; j<ret.length ; j++) ret[j] = array.get(j).intValue() ;
		return ret ;
	}


	/*******************************************************************
	 * Preferenceから保存されている位置を取得する（既定値50）。
	 */
	public int getCurrentPosition() {
		final SharedPreferences preferences ;
		// This reads "LunaViewer_Pref", a store separate from the default preferences used by the
		// getDefault... methods.
		preferences = this.getSharedPreferences("LunaViewer_Pref", MODE_PRIVATE);
		int oldPos;
		oldPos = preferences.getInt("POSITION", 50);
		return oldPos ;
	}


	public View getCurrentView() {
		return this.currentView ;
	}


	/*****************************************************************************
	 * Preferencesからデフォルトの文字サイズ値を取得する
	 * @return : 文字サイズ（指定なければ2.0）
	 */
	public float getDefaultFontSizeSetting(){
		final SharedPreferences preferences ;
		float f ;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Same key as getFontSizeSetting, but read from the default preferences, with 2.0 as the
		// fallback.
		f = preferences.getFloat("vj_luna2_font_scale_setting", 2) ;
		return f ;
	}


	/*****************************************************************************
	 * デフォルトのスクリーン輝度を取得する
	 * @return : 画面輝度の値（指定なければ現在の輝度）
	 */
	public float getDefaultScreenBrightnessSetting(){
		final SharedPreferences preferences ;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to the brightness currently held by the viewer.
		final float f=preferences.getFloat("vj_Brightness", this.screenBrightness) ;
		return f ;
	}


	/*****************************************************************************
	 * Preferenceから文字サイズ値を取得する
	 * @param defaultSize : 指定がないときに返す値
	 * @return : 文字サイズ
	 */
	public float getFontSizeSetting(final float defaultSize){
		final SharedPreferences preferences ;
		preferences = this.getSharedPreferences("LunaViewer_Pref", MODE_PRIVATE);
		return preferences.getFloat("vj_luna2_font_scale_setting", defaultSize) ;
	}


	/*****************************************************************************
	 * 現在の表示状態に対して、指定したマーカーが上下左右どこまでかかっているかを返す。
	 * @param start : マーカー位置
	 * @param end : マーカー位置
	 * @return ：　マーカーが範囲にかかっているか
	 */
	public int getMarkerAreaStat(final int start, final int end){
		if(DataStore.comicmode){
			return 0 ;
		}

		final int currentPageStart = DataStore.getCurrentPageStartOffset() ;
		final int currentPageEnd = DataStore.getCurrentPageEndOffset() ;

		// Return codes by overlap with the current page. 7 means the marker lies fully inside the
		// page. 4 means it starts before the page and ends inside it. 1 means it starts inside the
		// page and runs past the end. 2 means it spans the whole page. 0 means no overlap, and
		// comic mode always returns 0.
		if((currentPageStart<=start) && (end<=currentPageEnd)){
			return 7 ;
		}else if((start<currentPageStart) && (currentPageStart < end) && (end <= currentPageEnd)){
			return 4 ;
		}else if((currentPageStart<=start) && (start<currentPageEnd) && (currentPageEnd<end)){
			return 1 ;
		}else if((start<currentPageStart) && (currentPageEnd<end)){
			return 2 ;
		}else{
			return 0 ;
		}
	}




	/*****************************************************************************
	 * 現在のスクリーン輝度を返す
	 * @return : 画面輝度の値
	 */
	public float getScreenBrightness(){
		return this.screenBrightness;
	}


	/*******************************************************************
	 * Preferenceからスクリーン輝度を取得する
	 * @return : 画面輝度の値（指定なければ現在の輝度）
	 */
	public float getScreenBrightnessSetting(){
		final SharedPreferences preferences ;
		preferences = this.getSharedPreferences("LunaViewer_Pref", this.MODE_PRIVATE);
		final float f=preferences.getFloat("vj_Brightness", this.screenBrightness) ;
		return f;
	}




	/*********************************************************************************
	 * １から全て初期化する。
	 */
	public void initViewer(boolean get_data){
		// 画面サイズを得る
		final View mainView = findViewById(R.id.vj_layout_main_root) ;
		final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay() ;
		int screen_width = display.getWidth() ;
		int screen_height = display.getHeight() ;
		final int currentDirection ;
		if(!DataStore.comicmode){
			currentDirection = Orientation.getCurrentRotateDirection();
		}else{
			currentDirection = Orientation.getCurrentRotateDirectionForComic(this);
		}

		// 回転方向に合わせて幅と高さを入れ替える
		if (currentDirection==0) {
			if (screen_width<screen_height) {
				screen_width = display.getHeight() ;
				screen_height = display.getWidth() ;
			}
		}
		else {
			if (screen_height<screen_width) {
				screen_width = display.getHeight() ;
				screen_height = display.getWidth() ;
			}
		}

		int screenHeight = screen_height ;

		// システムバーの高さを求める（API35以上では0）
		if(systemBarHeight==-1 && Build.VERSION.SDK_INT<Build.VERSION_CODES.VANILLA_ICE_CREAM){
			systemBarHeight = screen_height - mainView.getHeight() ;
		}else if(systemBarHeight==-1){
			systemBarHeight = 0 ;
		}

		// On API 35 and above, the bar size is subtracted from the width in direction 0 and from
		// the height otherwise.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			if (currentDirection==0) {
				DataStore.setViewSize(screen_width-systemBarHeight, screen_height-systemBarWidth, !DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape);
			}
			else {
				DataStore.setViewSize(screen_width-systemBarWidth, screen_height-systemBarHeight, !DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape);
			}
		}
		else {
			DataStore.setViewSize(screen_width, screenHeight-systemBarHeight, !DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape);
		}
		DataStore.calcMaxScale() ;
		DataStore.initBitmaps() ;

		// Bookviewで使うZoomに関するフラグ郡を一通り初期化
		this.isZooming = true ;
		if(DataStore.isLandscape()) {
			if(DataStore.comicmode && !DataStore.isTabletDevice(7.0) && !DataStore.forceMihirakiOnLandscape) {
				DataStore.viewmode = 1 ;
			}
		}

		this.curRatio = 1.0f ;

		DataStore.resetPages();

		this.get_data = get_data ;
		// The offset is captured once for the pending rotation, then the flag is cleared.
		if (this.setPosForDeviceDirection) {
			this.content_position = DataStore.getOffset() ;
			this.setPosForDeviceDirection = false ;
		}
		if (this.progressDialog!=null) this.progressDialog.dismiss() ;
		this.progressDialog = null ;
		this.progressThread = null ;

		// viewOrder must hold at least as many view IDs as drawPages_state has entries.
		for (int i=0 ; i<DataStore.drawPages_state.length ; i++) {
			final BookView bookView = ((BookView)vf.findViewById(viewOrder[i])) ;
			bookView.initParam() ;
		}
		this.dotBookHasReInitiated = true ;	// dotbookを開き直したフラグ
		showProgress() ;
	}

}
