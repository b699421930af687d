/*
 * Runs the reader's main menu: a toolbar with back-to-shelf, comment, bookmark, title, author and
 * page count, and a body with a seek bar plus rewind and fast-forward buttons. Page state is
 * written to the default SharedPreferences under POSITION, MIN and MAX by setupSeekBar and read
 * back by the seek bar, page-count and button code. The fields content_position, content_min and
 * content_max hold the zero-based seek bar values. Both layouts must be inflated with
 * getToolBarLayout and getLayout before setMenuEvent, which looks views up in them.
 */
package jp.co.telteno.android.comicsurfing.phase2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookmarkRecord;

/**
 *
 *	メインメニュークラス
 *
 */
public class BSMainMenu extends View implements BSDef{

	// 親クラス
	private AbstractBSViewer m_parent = null;
	
	// LayoutInflater
	private LayoutInflater m_inflater = null;
	
	// メインメニューレイアウト
	private LinearLayout m_mainMenuLayout = null;
	
	// ツールバーレイアウト
	private LinearLayout mToolBarLayout = null;
	
	// シークバー
	private SeekBar seekBar = null;
	
	// 巻き戻しボタン
	private Button rewButton = null;
	
	// 早送りボタン
	private Button ffButton = null;
	
	// ページ数
	private TextView pageCount = null;
	
	// 本棚へ戻るボタン
	private Button returnBookShelfBtn = null;
	
	// コメント登録ボタン
	private Button commentBtn = null;
	
	// ブックマーク登録・解除ボタン
	private Button addBookMarkBtn = null;
	
	// コンテンツのタイトル
	private TextView contentTitle = null;
	
	// コンテンツの著者名
	private TextView author = null;
	
	// ブックマーク
	private BookmarkRecord bookMark = null;

	// ページ数表記の区切り文字
	private static final String PAGE_COUNT_SEPARATOR = "/";
	
	// ブックマークエラー(追加失敗)
	private static final int BOOKMARK_ADD_FAILED = 0;
	
	// ブックマークエラー(サイズオーバー)
	private static final int BOOKMARK_SIZE_OVER = 1;
	
	// ブックマークエラー(削除失敗)
	private static final int BOOKMARK_REMOVE_FAILED = 2;
	
	// UIView
	private AbstractBSCanvas m_canvas;
	
	// シークバーの開始点と終了点を逆にするフラグ
	private boolean isReverseSeekBar = false;
	
	// 現在位置
	private int content_position = 0;
	
	// 最小位置
	private int content_min;
	
	// 最大位置
	private int content_max;
	
	// コンストラクタ
	public BSMainMenu( AbstractBSCanvas _canvas){
		super(_canvas.getContext());
		
		m_canvas = _canvas;
		
		// The canvas's context is cast to the viewer, so the canvas must be hosted by an
		// AbstractBSViewer or construction throws ClassCastException; the viewer supplies
		// preferences, dialogs, UI-thread posting and page jumps.
		m_parent = (AbstractBSViewer) m_canvas.getContext();
	}
	
	// MainMenuLayoutの取得
	public LinearLayout getMainMenuLayout() {
		
		return m_mainMenuLayout;
	}
	
	/**
	 * ツールバーの取得
	 */
	public View getToolBarLayout(LayoutInflater inflater) {

		// ツールバーメニュー画面
		mToolBarLayout = (LinearLayout) inflater.inflate(
				R.layout.v_c_bsr_main_menu_toolbar, null);
		
		// Each call inflates a new toolbar with no parent and replaces the stored one; header,
		// bookmark and page-count lookups use whichever was inflated last.
		return mToolBarLayout;

	}
	
	public LinearLayout getmToolBarLayout() {
		
		return mToolBarLayout;
	}
	
	/**
	 * レイアウト取得
	 */
	public View getLayout() {

		// 親クラスからコンテキストを取得しLayoutInflaterを生成
		m_inflater = (LayoutInflater) m_parent.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// メインメニュー画面
		m_mainMenuLayout = (LinearLayout) m_inflater.inflate(
				R.layout.v_c_bsr_main_menu_layout, null);
		// The inflater comes from the application context, and the layout is inflated with no
		// parent, so the caller has to attach the returned view itself.
		return m_mainMenuLayout;

	}
	
	/**
	 * メインメニュー画面イベント設定
	 */
	public void setMenuEvent(){
		
		// A book that is not left-bound gets a reversed seek bar; the flag must be set before
		// setSeekBarEvent chooses the drawable and mirrors the position.
		isReverseSeekBar = !m_canvas.m_face.isLeftBinding();
		
		// Writes POSITION, MIN and MAX first; setSeekBarEvent, setPageCount and the bookmark
		// lookup in setHeaderEvent read those values back, so this call must stay ahead of them.
		setupSeekBar() ;
		// センター
		setLayouEvent();

		// ヘッダ
		setHeaderEvent();

		// フッター
		setSeekBarEvent();

		// ページ数更新
		setPageCount();
		
		// When moving is forbidden, the seek bar, both jump buttons and the bookmark button are
		// disabled; the comment and back-to-shelf buttons are not touched by this check.
		if (m_canvas.m_face.isDisenableMoveMenu()) {
			// 無効
			seekBar.setEnabled(false);
			ffButton.setEnabled(false);
			rewButton.setEnabled(false);
			addBookMarkBtn.setEnabled(false);
		} else {
			// 有効
			seekBar.setEnabled(true);
			ffButton.setEnabled(true);
			rewButton.setEnabled(true);
			addBookMarkBtn.setEnabled(true);
		}
		// Runs last so it can disable a jump button at the first or last page; it returns at once
		// when moving is forbidden.
		seekVarButtonStatusEdit();
	}
	
	/**
	 * メインメニュー共有値設定
	 * @param position
	 * @param min
	 * @param max
	 */
	public void setMoveMenuPosition(int position, int min, int max) {
		
		// 共有値アクセス用のインスタンスを取得し、共有値を登録
		SharedPreferences mPref = PreferenceManager
				.getDefaultSharedPreferences(m_parent);

		// 共有値編集用インスタンス生成
		SharedPreferences.Editor editor = mPref.edit();

				// commit() writes synchronously, so the getters below see these values as soon as
				// this returns. RESULT is reset to false on every call and is not read in this
				// class.
				editor.putInt("POSITION", position);
		editor.putInt("MIN", min);

		editor.putInt("MAX", max);
		editor.putBoolean("RESULT", false);

		// 共有値をコミット
		editor.commit();
	}

	/**
	 * 画面中央イベント設定
	 */
	private void setLayouEvent() {

		// メインメニュー画面のセンターイベント設定()
		View v = m_mainMenuLayout.findViewById(R.id.v_main_menu_center);
		// A tap on the open middle area closes the menu.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				m_parent.closeMainMenu();
			}
		});
		
		// メインメニュー画面のヘッダーイベント設定()
		View vheader = mToolBarLayout.findViewById(R.id.v_main_menu_header);
		// The empty listeners make the header and footer clickable, so taps on them are handled
		// there and do nothing.
		vheader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
		// メインメニュー画面のフッターイベント設定()
		View vf = m_mainMenuLayout.findViewById(R.id.v_main_menu_footer);
		vf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			}
		});
	}


	/**
	 * ヘッダーイベント設定
	 */
	private void setHeaderEvent() {
		
		// updatePage calls this again, so each refresh re-fetches the buttons, re-registers their
		// listeners and re-reads the bookmark, title and author.
		View v = mToolBarLayout.findViewById(R.id.v_main_menu_header);

		// 本棚へ戻るボタン
		returnBookShelfBtn = (Button) v.findViewById(R.id.go_bookshelf);
		returnBookShelfBtn.setOnClickListener(new OnClickListener() {

			// 本棚へ戻るボタンイベント
			@Override
			public void onClick(View v) {
				getCanvas(BSMainMenu.this).exit();
			}
		});

		// コメント登録ボタン
		commentBtn = (Button) v.findViewById(R.id.comment);
		commentBtn.setOnClickListener(new OnClickListener() {

			// コメント登録ボタンイベント
			@Override
			public void onClick(View v) {
				// PAGE_NO is the zero-based file number (POSITION - 1), and the comment screen is
				// started for a result with request code 1.
				Intent intent = new Intent(getViewer(BSMainMenu.this), BSCommentInput.class);
				// ページ番号準備
				int pos = readFileNumber(BSMainMenu.this);
				intent.putExtra("PAGE_NO", pos);
				intent.putExtra("MODE", "VIEW_MAINMENU");
				// 画面遷移
				getViewer(BSMainMenu.this).startActivityForResult(intent, 1);
			}
		});

		// ブックマーク登録・解除ボタン
		addBookMarkBtn = (Button) v.findViewById(R.id.bookmark);
		// ブックマークデータ取得
		bookMark = BSSyncManager.getInstance().getBookmark(getFileNumber());
		// The icon shows whether a bookmark exists for the current zero-based file number; for
		// example, POSITION 5 looks up file 4.
		if (bookMark == null) {
			addBookMarkBtn.setBackgroundResource(R.drawable.v_menu_bookmark_off);
		} else {
			addBookMarkBtn.setBackgroundResource(R.drawable.v_menu_bookmark_on);
		}
		addBookMarkBtn.setOnClickListener(new OnClickListener() {

			// ブックマークボタンイベント
			@Override
			public void onClick(View v) {
				// ブックマークデータを再取得
				bookMark = BSSyncManager.getInstance().getBookmark(
						readFileNumber(BSMainMenu.this));

				// The bookmark is looked up again on every click instead of reusing the field set
				// when the menu opened; no record means add, a record means remove that record.
				if (bookMark == null) {
					// ブックマーク追加要求前にサイズチェック
					if(BSSyncManager.getInstance().checkBookMarkSizeError()){
						// サイズオーバー
						getViewer(BSMainMenu.this).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// ブックマーク追加失敗時の処理を行う
								showErrorDialog(BOOKMARK_SIZE_OVER);
							}
						});
						
						// When the size check fails, no add is requested and neither the button
						// icon nor the viewer icon changes.
						return; // 処理スキップ。
					}
					// ブックマーク追加
					if (BSSyncManager.getInstance().addBookmarkSequence(readFileNumber(BSMainMenu.this))) {
						
						// アプリでの保存結果表示部
						addBookMarkBtn.setBackgroundResource(R.drawable.v_menu_bookmark_on);
					} else {
						// ブックマーク追加失敗時の処理を行う
						getViewer(BSMainMenu.this).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Error dialogs are posted with runOnUiThread, so they are built
								// on the UI thread whichever thread reaches this path.
								showErrorDialog(BOOKMARK_ADD_FAILED);
								
							}
						});
						// A failed add or remove returns before the viewer icon refresh below, so
						// only successful changes reach the viewer.
						return; 
					}
				} else {
					// ブックマーク削除
					if (BSSyncManager.getInstance().removeBookmarkSequence(bookMark)) {
						
						// アプリでの保存結果表示部
						addBookMarkBtn.setBackgroundResource(R.drawable.v_menu_bookmark_off);
					} else {
						// ブックマーク削除失敗時の処理を行う
						getViewer(BSMainMenu.this).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								showErrorDialog(BSMainMenu.BOOKMARK_REMOVE_FAILED);
								
							}
						});
						return; 
					}
				}
				// Reached only after a successful add or remove; the viewer is asked to refresh
				// its main icon for the same zero-based file number.
				getViewer(BSMainMenu.this).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						getViewer(BSMainMenu.this).setMainViewerIcon(readFileNumber(BSMainMenu.this));
						
					}
				});
			}
		});

		// コンテンツタイトル・著者
		contentTitle = (TextView) v.findViewById(R.id.contents_title);
		String _title = BSSyncManager.getInstance().getContentTitle();
		// A null or empty title is shown as an empty string, and the author is handled the same
		// way.
		if (TextUtils.isEmpty(_title)) {
			_title = "";
		}
		contentTitle.setText(_title);

		author = (TextView) v.findViewById(R.id.author);
		String _author = BSSyncManager.getInstance().getContentAuthor();
		if (TextUtils.isEmpty(_author)) {
			_author = "";
		}
		author.setText(_author);
	}

	/**
	 * ページ数編集
	 */
	private void setPageCount() {
		View footer = mToolBarLayout.findViewById(R.id.v_main_menu_header);
		pageCount = (TextView) footer.findViewById(R.id.page_count);
		// Shows POSITION/MAX from preferences; for example, POSITION 3 and MAX 10 give "3/10". MIN
		// plays no part.
		String result = String.valueOf(getCurrentPosition()) + PAGE_COUNT_SEPARATOR
				+ String.valueOf(getMaxPosition());
		pageCount.setText(result);
	}

	/**
	 * ページとシークバーの編集
	 * @param moveNo　ページ数
	 */
	private void setProgress(int moveNo) {
		// シークバー設定
		View footer = m_mainMenuLayout.findViewById(R.id.v_main_menu_footer);
		seekBar = (SeekBar) footer.findViewById(R.id.seekbar);
		
		// The bar update runs on the UI thread because Android views may only be changed there.
		m_parent.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(isReverseSeekBar){
					// Reversed, the bar is first set to content_max - moveNo - 1; for example,
					// content_max 9 and moveNo 2 give progress 6. Then content_position and
					// content_max are rebuilt from POSITION, MIN and MAX and mirrored.
					content_position = content_max - moveNo - 1;
					
					seekBar.setProgress(content_position);	
					
					content_position = readCurrentPosition(BSMainMenu.this) - content_min;
					content_max = readMaxPosition(BSMainMenu.this) - content_min;
					
					// リバースシークバー
					content_position = content_max - content_position;
					
				}else{
					// シークバー設定
					seekBar.setProgress(moveNo);	
					
					// In normal mode moveNo is used unchanged as both the progress and
					// content_position.
					content_position = moveNo;
				}

				// ボタンの活性状態更新
				editVarButtonStatus(BSMainMenu.this);

				// ページ数更新
				refreshPageCount(BSMainMenu.this);	

			}
		});
	}
	
	/** シークバーイベント設定
	 *
	 */
	private void setSeekBarEvent(){
		// ページ
		content_position = getCurrentPosition();

		// 最小位置
		content_min = getMinPosition();

		// 最大位置
		content_max = getMaxPosition();

		// ページ再移動(左端0、右端最大)
		content_position = content_position - content_min;
		// Values become zero-based for the bar; for example, POSITION 3, MIN 1 and MAX 10 give
		// position 2 and max 9.
		content_max = content_max - content_min;

		// シークバー
		seekBar = (SeekBar) m_mainMenuLayout.findViewById(R.id.seekbar);

		// リバース判定
		if(isReverseSeekBar){
			// リバースシークバー(seekBar)
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.v_c_bsr_main_menu_reverse_seekbar));
			
			// Reversed, the position is mirrored, so position 2 with max 9 gives progress 7.
			content_position = content_max - content_position;
			
		}else{
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.v_c_bsr_main_menu_seekbar));
		}
		
		// setMax comes before setProgress because SeekBar clamps progress to the current maximum.
		seekBar.setMax(content_max);

		seekBar.setProgress(content_position);

		

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				synchronized (this) {
					
					if(isReverseSeekBar){
						// Both branches add content_min back to the zero-based position; position
						// 2 with MIN 1 jumps to page 3, which the viewer gets as target 2.
						jumpSeekBarPage(BSMainMenu.this, getContentPosition(BSMainMenu.this) + content_min);
					}else {
						jumpSeekBarPage(BSMainMenu.this, getContentPosition(BSMainMenu.this) + content_min);
					}
					
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// リバースシークバー
				if (isReverseSeekBar) {
					// In reverse mode, content_position is mirrored back from the bar's progress
					// when a drag starts, so it counts from the first page again.
					content_position = content_max - seekBar.getProgress();
				}

				// Touch start and every progress change call setSeekMove(false), while a page jump
				// calls setSeekMove(true) before setting the target.
				m_parent.setSeekMove(false);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// リバースシークバー
				if (isReverseSeekBar) {
					// For example, content_max 9 and progress 7 give content_position 2.
					content_position = content_max - progress;
				} else {
					content_position = progress;
				}

				m_parent.setSeekMove(false);
			}
		});
		
		// 巻き戻しボタン
		rewButton = (Button) m_mainMenuLayout.findViewById(R.id.m_rew_button);
		rewButton.setOnClickListener(new OnClickListener() {

			// 画像巻き戻しのイベント(左端へ)
			@Override
			public void onClick(View view) {
				// 左端へ
				if (isReverseSeekBar) {
					// Reversed, rewind jumps to the last page (MAX) and fast-forward jumps to
					// content_min, so the buttons follow the on-screen direction; both pass page
					// numbers, not bar progress.
					jumpSeekBarPage(BSMainMenu.this, readMaxPosition(BSMainMenu.this));
				} else {
					jumpSeekBarPage(BSMainMenu.this, content_min);
				}
			}
		});

		// 画像早送りボタン
		ffButton = (Button) m_mainMenuLayout.findViewById(R.id.m_ff_button);
		ffButton.setOnClickListener(new OnClickListener() {

			// 画像早送りのイベント(右端へ)
			@Override
			public void onClick(View view) {
				// 右端へ
				if (isReverseSeekBar) {
					jumpSeekBarPage(BSMainMenu.this, content_min);
				} else {
					jumpSeekBarPage(BSMainMenu.this, readMaxPosition(BSMainMenu.this));
				}
			}
		});
	}

	/**
	 * ボタン編集処理
	 */
	private void seekVarButtonStatusEdit(){
		if(m_canvas.m_face.isDisenableMoveMenu()){
			return;
		}
		
		// コンテンツの最終ページが1だった場合、両方のボタンを非活性にして返す
		if(getMaxPosition()==1){
			// A one-page book disables both jump buttons.
			ffButton.setEnabled(false);
			rewButton.setEnabled(false);
			return;
		}
		
		// In reverse mode content_max counts as the end and 0 as the start; any value between
		// enables both buttons.
		if(isReverseSeekBar) {
			// 末尾の場合
			if (content_position == content_max) {
				ffButton.setEnabled(false);
				rewButton.setEnabled(true);
			// 先頭の場合
			} else if (content_position == 0) {
				ffButton.setEnabled(true);
				rewButton.setEnabled(false);
			// それ以外の場合
			} else {
				ffButton.setEnabled(true);
				rewButton.setEnabled(true);
			}
			
		}else{
			// 先頭の場合
			if (content_position == 0) {
				rewButton.setEnabled(false);
				ffButton.setEnabled(true);
			} else {

				// Normal mode compares against MAX - content_min; with MAX 10 and MIN 1,
				// fast-forward is disabled at position 9.
				if (content_position == (getMaxPosition() - content_min)) {
					ffButton.setEnabled(false);
					rewButton.setEnabled(true);
				} else {
					ffButton.setEnabled(true);
					rewButton.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * ブックマークエラー表示
	 */
	public void showErrorDialog(int errorType){
		String title = "";
		String message = "";
		// An unknown type leaves the title and message empty, but the dialog is still shown.
		switch (errorType) {
			case BSMainMenu.BOOKMARK_ADD_FAILED:
				title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
				message = ResourceString.getResString(ResString.SYNC_BOOKMARK_ADD_FAILED);
				break;
				
			case BSMainMenu.BOOKMARK_SIZE_OVER:
				title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
				message = ResourceString.getResString(ResString.SYNC_BOOKMARK_SIZE_OVER);
				break;

			case BSMainMenu.BOOKMARK_REMOVE_FAILED:
				title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
				message = ResourceString.getResString(ResString.SYNC_BOOKMARK_REMOVE_FAILED);
				break;
				
			default:
				break;
		}
		
		new AlertDialog.Builder(m_parent)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.v_c_bsr_alert_dialog_ok_en, new DialogInterface.OnClickListener() {
			// The OK handler has no body; the dialog closes on its own.
			public void onClick(DialogInterface dialog, int whichButton) {
			} })
		.create()
		.show();
		
	}
	
	/**
	 * シークバーをセットアップ
	 */
	private void setupSeekBar(){
		// _position stays 0 in viewer modes other than 2 and 3. Without a master it becomes page
		// _position + 1 out of getFileMax(); with a master, m_master maps it to a page and gives
		// the total. MIN is 1 in both cases.
		int _position = 0;

		// ビューアでの読み込み可能ページ
		switch( m_canvas.m_face.getViewerMode() ) {
		
		case 2:	_position = m_canvas.m_koma.getKomaNo();	break;

		case 3:	_position = m_canvas.m_rscrl.getRScrlPageNo();	break;
		
		}

		// マスターなし
		if (m_canvas.m_master == null) {
			// ページ
			content_position = (_position + 1);

			// 最小位置
			content_min = 1;
			// 最大位置
			content_max = m_canvas.m_face.getFileMax();
			
		// マスターあり
		} else {
			// ページ
			content_position = m_canvas.m_master.getNowPageNo(_position);

			// 最小位置
			content_min = 1;
			// 最大位置
			content_max = m_canvas.m_master.getTotalPageCount();
			
		}
		// メインメニューの共有値を登録
		setMoveMenuPosition(content_position, content_min, content_max);
	
		
	}
	
	/**
	 * 画面更新
	 */
	public void updatePage() {
		// refreshSeekBar only rewrites preferences and the position fields; it does not move the
		// bar, which updateSeekBar does. The header is set up again so the bookmark icon matches
		// the page.
		m_parent.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refreshSeekBar(BSMainMenu.this);
				refreshPageCount(BSMainMenu.this);
				refreshHeaderEvent(BSMainMenu.this);
			}
		});
	}
	
	/**
	 * Viewer modes 2 and 3 are the only ones that act on a jump.
	 */
	public static void jumpSeekBarPage(BSMainMenu instance, int pos ) { instance.seekBarPageJump(pos); }
		private void seekBarPageJump(int pos)
		{
			switch( m_canvas.m_face.getViewerMode() ) {
				case 2:
					m_parent.setSeekMove(true);
					// pos is one-based and the viewer's target is zero-based, so page 3 becomes
					// target 2.
					m_parent.setTargetPage(pos - 1);
					break;
					
				case 3:
					m_parent.setSeekMove(true);
					m_parent.setTargetPage(pos - 1);
					break;
			}
		}
		
	public static void editVarButtonStatus(BSMainMenu instance) { instance.seekVarButtonStatusEdit(); }
		
	public static void refreshSeekBar( BSMainMenu instance ) { instance.setupSeekBar(); }
		
	public static void refreshPageCount(BSMainMenu instance) {	instance.setPageCount(); }
	
	public static void refreshHeaderEvent(BSMainMenu instance) {	instance.setHeaderEvent(); }
	
	public static int readFileNumber(BSMainMenu instance) {	return instance.getFileNumber(); }
		/**
		 * Turns the one-based POSITION into a zero-based file number; with no stored value the
		 * result is -1.
		 */
		private int getFileNumber() { return getCurrentPosition() - 1; }

	public static int readCurrentPosition(BSMainMenu instance) { return instance.getCurrentPosition(); }
		private int getCurrentPosition() {
			// 共有値アクセス用のインスタンスを取得
			SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(m_parent);

			// Each getter reads preferences again and returns 0 when the key was never written.
			return  mPref.getInt("POSITION", 0);
		}
	
	public static int readMaxPosition(BSMainMenu instance) { return instance.getMaxPosition(); }
		private int getMaxPosition() {
			// 共有値アクセス用のインスタンスを取得
			SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(m_parent);

			return  mPref.getInt("MAX", 0);
		}
		
		private int getMinPosition() {
			// 共有値アクセス用のインスタンスを取得
			SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(m_parent);

			return  mPref.getInt("MIN", 0);
		}
		
	/**
	 * コールバックメソッド
	 * @param moveNo
	 */
	public void updateSeekBar(final int moveNo) {
		// シークバー設定
		setProgress(moveNo);
		
	}

	/**
	 * These static accessors give direct access to the fields and controls, with no checks.
	 */
	public static AbstractBSCanvas getCanvas(BSMainMenu instance) { return instance.m_canvas; }
			
	public static AbstractBSViewer getViewer(BSMainMenu instance) {	return instance.m_parent; }
			
	public static boolean isReverseSeekBar(BSMainMenu instance) { return instance.isReverseSeekBar; }

	public static SeekBar getSeekBar(BSMainMenu instance) {	return instance.seekBar;}
		
	public static void setContentPosition(BSMainMenu instance, int value) { instance.content_position = value; }
		
	public static int getContentPosition(BSMainMenu instance) {	return instance.content_position; }

	public static int getContentMin(BSMainMenu instance) {	return instance.content_min; }
	
	public static void setContentMax(BSMainMenu instance, int value) {instance.content_max = value; }

	public static int getContentMax(BSMainMenu instance) { return instance.content_max; }
	
	public static void setBookMark(BSMainMenu instance, BookmarkRecord book) {instance.bookMark = book; }
	
	public static BookmarkRecord getBookMark(BSMainMenu instance) {	return instance.bookMark;	}
		
	public static Button getAddBookMarkBtn(BSMainMenu instance) { return instance.addBookMarkBtn; }

	
}
