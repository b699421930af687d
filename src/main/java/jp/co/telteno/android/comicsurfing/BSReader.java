/*
 * Hosts the comic reader screen. On resume it reads the launch extras, or a bundle saved earlier,
 * builds a BSCanvas as the content view, starts the sync manager for the content path and passes
 * any key data to the canvas. The canvas then calls back into this activity to show the splash
 * dialog, open or close the main menu and toolbar, build option menus, launch the menu and comment
 * screens, and start a sync. A sync run adds a message popup over the content view, and
 * finishSyncProcessing later reports the outcome and removes the popup after a delay. Results from
 * launched screens come back through onActivityResult, which passes them to the canvas menu or
 * redraws the page icons.
 */
package jp.co.telteno.android.comicsurfing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSTitle;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.phase2.BookMarkIconList;
import jp.co.telteno.android.bsreader.phase2.CommentIconList;
import jp.co.telteno.android.bsreader.phase2.error.Phase2CodeMap;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.util.DRMUtil;
import jp.co.telteno.android.comicsurfing.menu.MenuDef;
import jp.co.telteno.android.comicsurfing.phase2.BSCustomDialog;
import jp.co.telteno.android.comicsurfing.phase2.BSMenuListCommentDetail;
import jp.co.telteno.android.comicsurfing.phase2.BSMenuListTab;
import jp.co.telteno.android.comicsurfing.phase2.BSMenuTop;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncHandler;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookmarkRecord;

public class BSReader extends AbstractBSViewer implements MenuDef
{
	/* 他アクティビティ起動時の遷移先画面固定キー */
	private static final int ACTIVITY_MAIN = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on ACTIVITY_MAIN (0),
	 * COMMENT_INPUT and ACTIVITY_MAIN_ICON.
	 */
	public static final int COMMENT_INPUT = 1;
	public static final int COMMENT_UPDATE = 2;
	public static final int ACTIVITY_MAIN_ICON = 3;
	/**
	 * Delay in milliseconds before the finished sync message is animated out and removed, so 3000
	 * gives three seconds.
	 */
	public static final int WAIT_SYNC_FINISH = 3000;
	/**
	 * Dialog id that createDialog handles and that showDialog and dismissDialog use.
	 */
	public static final int SPLASH_DIALOG = 10;

	private View m_viewerContorolLayout;		//連続再生・ポーズの融合し場合

	/**
	 * Set once launch extras or a restored bundle are found; only then does init build the canvas
	 * and onResume resume it.
	 */
	private boolean isStartIntent = false;
	/**
	 * Set by onRestoreInstanceState so the next init reads m_RestoreBundle instead of the intent
	 * extras; init clears it after one use.
	 */
	private boolean m_RestoreInstanceState = false;
	private final boolean GRADIA_DEBUG = false;

	/* 本文 */
	private BSCanvas m_canvas = null;

	/* メニュー */
	private MenuInflater		m_memuInflater = null;

	/**
	 * Content frame of the window, fetched again by createMainMenu, excuteSyncProcessing and
	 * setMainViewerIcon; the menu, the sync popup and the page icons are added to it.
	 */
	private ViewGroup			m_root = null;			//メインウィンドウ

	/**
	 * Launch parameters from the intent or the restored state; onSaveInstanceState copies selected
	 * keys from it.
	 */
	private Bundle 				bundle = null;
	private Bundle				m_RestoreBundle = null;

	private LayoutInflater		m_inflater = null;
	private LinearLayout		m_syncMessageLayout = null;		//同期メッセージWindow
	private LinearLayout		m_iconViewLayout = null;		//メインアイコンWindow
	private TextView			m_syncMessege = null;
	private Button				m_syncCancel = null;

	private String contentsTitle = null;
	private String contentsPublisher = null;
	private String contentsAuthor = null;
	private String url = null;
	private boolean isNoSync = false;
	/**
	 * Returned by getMoveNo and replaced through setMoveNo; starts at -1.
	 */
	private int nMoveNo = -1;

	/* 構築 */
	public BSReader()
	{
		super();
	}

	/* スプラッシュ画面create */
    private Dialog createDialog(int id)
    {
    	// Only SPLASH_DIALOG builds a dialog; any other id returns null.
    	Dialog dialog = null;
        switch(id)
        {
            case SPLASH_DIALOG:
            	dialog = new BSCustomDialog(this, R.style.Theme_v_c_bsr_SplashDialog);
        		((BSCustomDialog) dialog).setSplashView();
        		/* スプラッシュ画面制御 */
        		WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        		dialogParams.gravity = Gravity.CENTER;
        		// The dialog is centred, then SPLASH_MARGIN is subtracted from its vertical
        		// offset.
        		dialogParams.y = dialogParams.y - BSCustomDialog.SPLASH_MARGIN;
        		break;
            default:
        }
        return dialog;
    }

    public static boolean finishIfReboot(Activity activity)
    {
		// Calls the sync manager singleton as a probe; if that throws anything, the activity is
		// finished and true is returned. If finish itself throws, the trace is printed and false
		// is returned, as it is for a null activity or a probe that succeeds.
		if (activity != null)
		{
			try {
				BSSyncManager.getInstance().getContentTitle();
			}
			catch(Throwable e) {
				try {
					activity.finish();
					return true;
				}
				catch(Throwable ignored) {
					ignored.printStackTrace();
				}
			}
		}
		return false;	//existing activity
    }

    private void getParameter(Bundle bundle)
    {
    	// Reads the three display strings and replaces each missing one, so the getters return
    	// non-null values once this has run. For example, an intent without contentAuthor makes
    	// getContentsAouthor return an empty string rather than null.
    	contentsTitle = bundle.getString("contentTitle");
    	contentsPublisher = bundle.getString("contentPublisher");
    	contentsAuthor = bundle.getString("contentAuthor");
    	if (contentsTitle == null)
    	{
    		contentsTitle = "";
    	}
    	if (contentsPublisher == null)
    	{
    		contentsPublisher = "";
    	}
    	if (contentsAuthor == null)
    	{
    		contentsAuthor = "";
    	}
    	// noSync defaults to false when absent and is passed to the sync manager in init.
    	isNoSync = bundle.getBoolean("noSync",false);
    }

	/* BSCanvas取得 */
	public static BSCanvas getCanvas(BSReader reader)
	{
		return reader.m_canvas;
	}

	/* root取得 */
	public static ViewGroup getRoot(BSReader reader)
	{
		return reader.m_root;
	}

	/* 初期化 */
	private void init()
	{
		/* 起動パラメータ取得 */
		if (!m_RestoreInstanceState)
		{
			// First start: the parameters come from the launching intent.
			bundle = getIntent().getExtras();
		}
		else
		{
			// After a restore the intent is not read; the flag is cleared so a later init uses the
			// intent again.
			bundle = m_RestoreBundle;		//onCreatecanvasの引数はnullなので保持
			m_RestoreInstanceState = false;
		}
		if (bundle != null)
		{
			getParameter(bundle);
			// A path in the extras is stored in the default shared preferences; when it is absent,
			// the last stored path is used, so a bundle without a path still opens the content
			// stored last.
			url = bundle.getString("content_path");
			/* Intentでコンテンツページを受け取りその値を保存
			 * urlがnullでない→ Intentでコンテンツページを受け取っている場合
			 */
			if (url != null)
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("content_path", url);
				edit.commit();
			}
			else
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				url = prefs.getString("content_path", "");
			}
			// Any non-null bundle counts as a proper launch, whether or not it held a path.
			isStartIntent = true;
		}
		else	//アプリアイコンからの起動
		{
			if(!GRADIA_DEBUG)
			{
				// Launched without extras: only a warning dialog is shown and no canvas is built.
				// Both OK and cancel call onPause, which finishes the activity because m_canvas is
				// still null.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(ResourceString.getResString(ResString.APP_FINISH_DIALOG_TITLE))
				.setMessage(ResourceString.getResString(ResString.APP_ICON_START_WARNING))
				.setPositiveButton(ResourceString.getResString(ResString.DIALOG_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onPause();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onPause();
					}
				})
				.show();
			}
		}

		/* BSCanvasインスタンス生成 */
		if (isStartIntent)
		{
			// Fullscreen mode and the canvas as content view are set up before the sync manager is
			// initialised with the same canvas.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			m_canvas = new BSCanvas(this,url);
			setContentView(m_canvas);

			ViewGroup contentView = getWindow().getDecorView().findViewById(android.R.id.content);
			// The insets listener goes on the content frame that holds the canvas.
			setInsets(contentView);

			if (m_canvas != null)
			{
				/* 同期機能初期化 */
				BSSyncManager.getInstance().initializeSequence(url, m_canvas, isNoSync);

				// Key data is set only when both byte arrays are present; otherwise the canvas
				// gets none.
				byte[] skdm   = bundle.getByteArray("skdm_vcsu");
				byte[] skhw16 = bundle.getByteArray("skhw_vcsu");
				if(skdm != null && skhw16 != null)
				{
					DRMUtil key = new DRMUtil(skdm,skhw16);
					m_canvas.setKeyData(key);
				}

				/* フォーカスを当てる */
				m_canvas.requestFocus();
			}
		}
	}

	/* 同期キャンセルボタン取得 */
	public static Button getSyncCancel(BSReader reader)
	{
		return reader.m_syncCancel;
	}

	/* 同期メッセージレイアウト取得 */
	public static LinearLayout getSyncMessageLayout(BSReader reader)
	{
		return reader.m_syncMessageLayout;
	}

	private void setInsets(View decorView) {
		// Below API 35 nothing is installed, and the window keeps its default inset handling.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			return;
		}
		ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {

			@NonNull
			@Override
			public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {

				// System bar and display cutout insets are combined and applied as padding to the
				// content view. They are then consumed, so no child receives them again.
				Insets systemInsets =  insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

				v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
				return WindowInsetsCompat.CONSUMED;
			}
		});
	}

	/** メインメニューを閉じる */
	@Override
	public void closeMainMenu() {
		// Acts only when the menu is marked visible and createMainMenu has set m_root. The toolbar
		// is hidden rather than removed, so createMainMenu can show it again.
		if( isMainMenuVisible() ){
			if (m_root != null)
			{
				//メインメニューを閉じる
				m_root.removeView(m_canvas.m_mainMenu.getMainMenuLayout());
				m_canvas.m_mainMenu.getmToolBarLayout().setVisibility(View.GONE);
				setMainMenuVisible(false);
			}
		}
	}

	/** メインメニューを開く */
	@SuppressLint("NewApi")
	@Override
	public void createMainMenu() {
		//メインメニューを表示されていなければ、表示する
		if( !isMainMenuVisible() ){
			// The menu layout is added to the content frame above the canvas, and the visible flag
			// is set before the toolbar step.
			m_root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
			View mMainMenu = m_canvas.m_mainMenu.getLayout();
			m_root.addView(mMainMenu);
			setMainMenuVisible(true);

			//ツールバー生成
			LayoutInflater inflater = getLayoutInflater();
			View mToolbarView = m_canvas.m_mainMenu.getmToolBarLayout();
			// The first opening inflates the toolbar, adds it and makes it the action bar; later
			// openings show the kept toolbar and raise it above the menu layout.
			if(mToolbarView == null)
			{
				View toolbar = m_canvas.m_mainMenu.getToolBarLayout(inflater);
				m_root.addView(toolbar);
				Toolbar mToolbar = (Toolbar) findViewById(R.id.menu_toolbar);
				setSupportActionBar(mToolbar);
			}
			else
			{
				mToolbarView.setVisibility(View.VISIBLE);
				mToolbarView.bringToFront();
			}
			// Forces the options menu to be rebuilt, so onPrepareOptionsMenu runs for the toolbar.
			invalidateOptionsMenu();

			m_canvas.m_mainMenu.setMenuEvent();
		}
	}

	/* スプラッシュ画面消す */
	@Override
	public void dismissSplashDialog()
	{
		// Pairs with showSplashDialog through the same SPLASH_DIALOG id.
		dismissDialog(SPLASH_DIALOG);
	}

	/**
	 * Called to process key events.  You can override this to intercept all
	 * key events before they are dispatched to the window.  Be sure to call
	 * this implementation for key events that should be handled normally.
	 *
	 * @param event The key event.
	 *
	 * @return boolean Return true if this event was consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// メニューボタンが押された場合
            if( event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU ){
                    //メインメニュー生成
                    createMainMenu();

                    //メニューが生成されるまで待つ
                    Handler handler = new Handler();
                    // The toggle is posted to run after the current event, when the toolbar added
                    // in createMainMenu can be found; it opens the overflow menu, or closes it if
                    // it is already open.
                    handler.post(new Runnable() {

                            @Override
                            public void run() {
                                    Toolbar menuBar = (Toolbar) findViewById(R.id.menu_toolbar);
                                    if (menuBar != null) {
                                            if (menuBar.isOverflowMenuShowing()) {
                                                    menuBar.dismissPopupMenus();
                                            } else {
                                                    menuBar.showOverflowMenu();
                                            }
                                    }
                            }
                    });
                    // Consuming the menu key-up skips the default menu key handling; all other
                    // events go to the superclass.
                    return true;
            }
            return super.dispatchKeyEvent(event);
	}

	/* 同期処理開始 */
	@Override
	public void excuteSyncProcessing()
	{
		//同期開始時にペンが出てた場合は閉じる
		if(isMainMenuVisible() == true){
			// Closing is posted to the UI thread, and it is done even when the guard below then
			// returns early.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					closeMainMenu();
				}
			});
		}
		// Only one sync popup at a time: the flag is set when the popup is shown and cleared when
		// finishSyncProcessing removes it.
		if (isSyncExec())
		{
			return ;
		}

		/* メインframe取得 */
		m_root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

		/* 同期ポップアップ用レイアウト生成 */
		m_inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/* 同期ポップアップメッセージView */
		m_syncMessageLayout = (LinearLayout) m_inflater.inflate(R.layout.v_c_bsr_sync_message, null);

		m_syncMessege = (TextView) m_syncMessageLayout.findViewById(R.id.sync_message);
		m_syncMessege.setText(R.string.v_c_bsr_sync_start);

		// Empty click listeners consume taps on the popup and its control area, so they do not
		// reach the canvas underneath.
		m_syncMessageLayout.findViewById(R.id.sync_message_layout).setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
		    	// do nothing
		    }
		});

		/*ボタン、バー操作フラグラップ*/
		m_viewerContorolLayout = m_syncMessageLayout.findViewById(R.id.viewer_control_layout);
		m_viewerContorolLayout.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
		    	// do nothing
		    }
		});

		// The handler and manager are captured as finals for the listeners and the runnable below.
		final BSSyncHandler syncHandler = getSyncHandler();
		final BSSyncManager manager = BSSyncManager.getInstance();

		/* キャンセルボタン */
		m_syncCancel = (Button) m_syncMessageLayout.findViewById(R.id.sync_cancel);
		m_syncCancel.setEnabled(true);
		m_syncCancel.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v)
		    {
				// Cancelling asks the manager to stop, then disables the button so it cannot be
				// pressed again during this run.
				manager.cancelSyncSequence();
		    	getSyncCancel(BSReader.this).setEnabled(false);
		    }
		});

		/* 同期message表示Aninamation */
		final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.v_c_bsr_sync_message);

		// On the UI thread, in this order: the popup is added and animated, the running flag is
		// set, the canvas state is saved through saveBookReedSequence, and message 100041 is sent
		// to the sync handler.
		m_canvas.m_parent.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
		    	m_root.addView(getSyncMessageLayout(BSReader.this));
		    	getSyncMessageLayout(BSReader.this).startAnimation(animation);
		    	setSyncExec(true);
		    	manager.saveBookReedSequence(getCanvas(BSReader.this));
		    	syncHandler.sendEmptyMessage(100041);
			}
		});
	}

	/**
	 * 同期処理完了後に呼ばれる処理
	 *
	 * @param resultCode
	 * 結果コード
	 * Sync2結果コード
	 */
	public void finishSyncProcessing(int resultCode)
	{
		// Maps the result code to a message. Codes 0 and 2 also refetch the sync objects and
		// redraw the page icon: for viewer mode 2 with getKomaNo, for mode 3 with getRScrlPageNo.
		// For example, resultCode 2 in mode 2 shows the auto-delete success text and calls
		// setMainViewerIcon with the current koma number. Any other code leaves the message empty.
		String message = "";
		switch (resultCode)
		{
			case 0: // 成功
				message = getString(R.string.v_c_bsr_sync_success);
				BSSyncManager.getInstance().getSyncAPIObjectes();
				if (BSSyncManager.getInstance().getViewerMode() == 2)
				{
					setMainViewerIcon(m_canvas.m_koma.getKomaNo());
				}
				else if (BSSyncManager.getInstance().getViewerMode() == 3)
				{
					setMainViewerIcon(m_canvas.m_rscrl.getRScrlPageNo());
				}
				break;
			case 1: // 失敗
				message = getString(R.string.v_c_bsr_sync_error);
				break;
			case 2: //ユーザー削除で削除してから同期を実行
				message = getString(R.string.v_c_bsr_sync_success_auto_delete);
				BSSyncManager.getInstance().getSyncAPIObjectes();
				if (BSSyncManager.getInstance().getViewerMode() == 2)
				{
					setMainViewerIcon(m_canvas.m_koma.getKomaNo());
				}
				else if (BSSyncManager.getInstance().getViewerMode() == 3)
				{
					setMainViewerIcon(m_canvas.m_rscrl.getRScrlPageNo());
				}
				break;
			case 3: // ネットワークエラー
				message = getString(R.string.v_c_bsr_sync_network_error);
				break;
			case 4: // キャンセル
				message = getString(R.string.v_c_bsr_sync_cancel);
				break;
		}
		// The cancel button is hidden for every outcome; the popup itself stays until the delayed
		// removal.
		m_syncMessege.setText(message);
		m_syncCancel.setVisibility(View.GONE);

		//レイアウトからpose
		if(resultCode == 4){
			// On cancel (code 4), the control area is taken out of the popup, which keeps showing
			// the cancel message.
			m_syncMessageLayout.removeView(m_viewerContorolLayout);
		}

		/* 3秒後に同期message消す */
		Handler handler = new Handler();
		final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.v_c_bsr_sync_finish_message);
		// After WAIT_SYNC_FINISH ms the finish animation starts, the popup is removed from the
		// content view and the running flag is cleared, which lets excuteSyncProcessing start a
		// new sync.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				getSyncMessageLayout(BSReader.this).startAnimation(animation);
				getRoot(BSReader.this).removeView(getSyncMessageLayout(BSReader.this));
				setSyncExec(false);
			}
		}, WAIT_SYNC_FINISH);
	}

	/**
	 * These three getters return the values read by getParameter; they are null until a launch
	 * bundle has been read.
	 */
	public String getContentsAouthor()
	{
		return contentsAuthor;
	}

	public String getContentsPublisher()
	{
		return contentsPublisher;
	}

	public String getContentsTitle()
	{
		return contentsTitle;
	}

	@Override
	public int getMoveNo()
	{
		return nMoveNo;
	}

	/* 他Activity戻り */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intentResult)
	{
		// Menu screen results (ACTIVITY_MAIN) first reapply the settings, then act on the result
		// code: 1 for an index choice, 3 for a bookmark jump, 4 to exit, 5 for an index page from
		// the bunko menu.
		super.onActivityResult( requestCode, resultCode, intentResult );
		if( requestCode == ACTIVITY_MAIN )
		{
			/* Menu設定反映 */
			BSMedia.reflectSetting(BSReader.this);

			/* メニューからの結果 */
			if( intentResult != null )
			{
				Bundle bundle = intentResult.getExtras();
				// MENU_DATA is read for every code, but only case 1 uses it.
				MenuModel mItem = (MenuModel)bundle.get( "MENU_DATA" );
				//Activityの終了コードにより、生成するActivity変更
				switch( resultCode )
				{
					case 1 :		//目次選択
						m_canvas.m_menu.setIndexResult(mItem.getSelectedIndex());
						break;
					case 3:		//ブックマーク選択
						int nBookmarkPage = bundle.getInt("BOOKMARK_PAGE");
						m_canvas.m_menu.setBookMrakJumpPage(nBookmarkPage);
						break;
					case 4 :			//アプリ終了 //
						m_canvas.exit();
						break;
					case 5://文庫メニューから返ってきた場合は、メインメニューに戻り、さらに目次に飛ばすために昇格させる
						int bungoPage = bundle.getInt("now");
						m_canvas.m_menu.setBunkoIndexResult(bungoPage);
						// Code 5 is rewritten to 1, so the stored main menu result is treated as
						// an index selection.
						resultCode = 1;
						break;
					default:
						break;
				}
			}
			else
			{
				/* 文庫内リンクコメント時選択した場合は目次に戻る */
				if (resultCode == 6)
				{
					// With no data and code 6, the link-back page for the current bunko number is
					// looked up and stored as an index result, again reported as 1.
					int bungoPage = m_canvas.m_bunko.getBunkoNo();
					int findPage = m_canvas.m_bunko.m_bunkoEvt.getBunkLinkBack(bungoPage);
					m_canvas.m_menu.setBunkoIndexResult(findPage);
					resultCode = 1;
				}
			}
			/* 結果を保持 */
			BSMenu.setMainmenuResult(resultCode);
		}
		/* コメント編集 */
		else if( requestCode == COMMENT_INPUT )
		{
			/* コメント登録されたら、アイコン追加 */
			if( resultCode == RESULT_OK )
			{
				// COMMENT_INPUT: on RESULT_OK, the icons for the returned PAGE_NO are redrawn.
				Bundle bundle = intentResult.getExtras();
				int nPageNo = bundle.getInt("PAGE_NO");
				setMainViewerIcon(nPageNo);
			}
		}
		/* コメントdetailsがら返り */
		else if( requestCode == ACTIVITY_MAIN_ICON )
		{
			// ACTIVITY_MAIN_ICON: the icons are redrawn only when the detail screen returns
			// UPDATE_ICON as true.
			if( resultCode == RESULT_OK && intentResult != null )
			{
				Bundle bundle = intentResult.getExtras();
				boolean updateIcon = bundle.getBoolean("UPDATE_ICON");
				if (updateIcon)
				{
					int pageNo = bundle.getInt("PAGE_NO");
					setMainViewerIcon(pageNo);
				}
			}
		}
	}

	/* 画面向き変更 : reset設定 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged( newConfig );
		// Once the title stage has ended, the change goes to the canvas, provided its m_face
		// exists; before that, it goes to the title object.
		boolean bEnd = BSTitle.isProcTitleEnd();
		if( bEnd )
		{
			if( m_canvas.m_face != null )
			{
				m_canvas.onConfigurationChanged();
			}
		}
		else
		{
			if( m_canvas.m_title != null )
			{
				m_canvas.m_title.onConfigurationChanged();
			}
		}
	}

	/* 起動 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		// Routes the legacy showDialog ids to createDialog.
		return createDialog(id);
	}

	/* menu生成 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/* 終了処理 */
	@Override
	public void onDestroy()
	{
		// The canvas is released only when its m_initFlag is false.
		super.onDestroy();

		/* 終了処理 */
		if(m_canvas != null && !m_canvas.m_initFlag)
		{
			m_canvas.exitCanvas();
			m_canvas = null;
		}
	}

	/* オプションメニュー選択 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every selected item id goes to the canvas before the default handling.
		m_canvas.selectOptionsItemAction(item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	/* 終了 */
	@Override
	public void onPause()
	{
	    // The canvas is suspended unless the app is already finishing. After the superclass call,
	    // a missing canvas or a finishing app ends the activity, and in the finishing case the
	    // canvas reference is dropped.
	    if (m_canvas != null && !m_canvas.isAppFinish())
		{
			m_canvas.setSuspend();
		}

		super.onPause();

		if(m_canvas == null)
		{
			finish();
			return;
		}
		if(m_canvas.isAppFinish())
		{
			m_canvas = null;
			finish();
		}
		return;
	}

	/* menu表示前処理 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		/* null check */
		if(m_canvas == null || m_canvas.isAppFinish())
			return false;

		if( menu == null)
			return false;

		// When the top of the canvas process stack (index getProcSP()-1) is 6, the comment balloon
		// is ended and that entry's loop flag is cleared before the menu is built.
		if(m_canvas.getProcStack(m_canvas.getProcSP()-1) == 6)		//プレビューモード時はコメントポップアップをキャンセルする
		{
			m_canvas.m_rscrl.rscrlEndBalloon();
			m_canvas.setProcLoop(m_canvas.getProcSP()-1, false);
		}

		// The canvas fills the menu; returning true lets it be shown, while the false returns
		// above suppress it.
		m_canvas.makeOptionsMenu(menu);

		return true;
	}

	/* 復帰 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Only stores the bundle; init reads it on the next onResume in which m_canvas is null.
		m_RestoreInstanceState = true;
		m_RestoreBundle = savedInstanceState;
	}

	/* レジューム */
	@Override
	public void onResume()
	{
		/* 初期化 */
		if (m_canvas == null)
		{
			// init runs only while no canvas exists, so a resume after a normal pause keeps the
			// current canvas.
			init();
		}

		if(m_canvas != null && isStartIntent)
		{
			// Only a canvas built from a launch bundle is resumed.
			m_canvas.setResume();
		}

		/* 画面向き変更 : reset設定 */
		if( BSTitle.isProcTitleEnd() )
		{
			// The orientation reset is applied again on every resume after the title stage.
			if( m_canvas.m_face != null )
			{
				m_canvas.onConfigurationChanged();
			}
		}

		super.onResume();
	}

	/* 中断 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Copies the launch keys that init and getParameter read, plus shopID and key, so a
		// restored activity can rebuild the same canvas. Nothing is saved unless both the canvas
		// and the bundle exist.
		if (m_canvas != null && bundle != null)
		{
			outState.putString("shopID", bundle.getString("shopID"));
			outState.putString("key", bundle.getString("key"));
			outState.putString("contentTitle", bundle.getString("contentTitle"));
			outState.putString("contentPublisher", bundle.getString("contentPublisher"));
			outState.putString("contentAuthor", bundle.getString("contentAuthor"));
			outState.putString("content_path", bundle.getString("content_path"));
			outState.putBoolean("noSync", bundle.getBoolean("noSync",false));
			outState.putByteArray("skdm_vcsu",bundle.getByteArray("skdm_vcsu"));
			outState.putByteArray("skhw_vcsu",bundle.getByteArray("skhw_vcsu"));
		}
	}

	public void platformRequest(String url){
		try
		{
			// Opens the URL in a fixed browser component with request code 2, which has no branch
			// in onActivityResult.
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.google.android.browser","com.google.android.browser.BrowserActivity"));
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(url));
			startActivityForResult(intent, 2);
		}
		catch( UnsupportedOperationException e )
		{
			e.printStackTrace();
		}
	}

	public void removeAllMenu(Menu menu)
	{
		// Removes both sequence entries and both whole on/off entries; removeSequenceMenu removes
		// only the sequence pair.
		removeSequenceMenu(menu);
		menu.removeItem(R.menu.v_c_bsr_option_menu_whole_on);
		menu.removeItem(R.menu.v_c_bsr_option_menu_whole_off);
	}

	public void removeSequenceMenu(Menu menu)
	{
		menu.removeItem(R.menu.v_c_bsr_option_menu_sequence_on);
		menu.removeItem(R.menu.v_c_bsr_option_menu_sequence_off);
	}

	public void setDefultOptionMenu(Menu menu)
	{
		// Items are inflated in this order: list; a sync entry only when the sync button flag is
		// false (enabled if syncable, otherwise the disabled variant); bookmark (the disabled
		// variant when m_face reports moving disabled); and info.
		m_memuInflater = getMenuInflater();
		m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_list, menu);
		BSSyncManager manager = BSSyncManager.getInstance();
		if(manager.getSyncButtonFlag() == false)
		{
			if (manager.isSyncable())
			{
				m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_sync, menu);
			}
			else
			{
				m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_sync_disable, menu);
			}
		}
		if( m_canvas.m_face.isDisenableMoveMenu() )
		{
			m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_bookmark_disable, menu);
		}
		else
		{
			m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_bookmark, menu);
		}
		m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_info, menu);
	}

	@Override
	public void setMainViewerIcon(int pageNo)
	{
		BSSyncManager manager = BSSyncManager.getInstance();
			// Any previous icon strip is removed first, so a page without icons ends up showing
			// none.
			ViewGroup root = m_root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

			if (m_iconViewLayout != null)
			{
				root.removeView(m_iconViewLayout);
				m_iconViewLayout = null;
			}//if

			if (manager.isMainIcon(pageNo))
			{
				mainIcon:
				{
					m_inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					m_iconViewLayout = (LinearLayout) m_inflater.inflate(R.layout.v_c_bsr_viewer_main_icon, null);

					// The bookmark image is chosen from the bookmark position, and the comment
					// image from the page count of the mark at markIndex. Tapping the comment icon
					// opens the comment detail for that index with ACTIVITY_MAIN_ICON.
					BookmarkRecord bookmark = manager.getBookmark(pageNo);
					if (bookmark != null)
					{
						ImageButton bookMarkButton = null;
						int resId = BookMarkIconList.getMainIconAddress(bookmark.data.position);
						bookMarkButton = (ImageButton) m_iconViewLayout.findViewById(R.id.mainBookMarkIcon);
						bookMarkButton.setImageResource(resId);
					}//if

					final Integer markIndex = manager.getMarkIndex(pageNo);
					if (markIndex != null)
					{
						ImageButton commentButton = null;
						int resId = CommentIconList.getMainIconAddress(manager.getMarks().get(markIndex).data.pageCount);
						commentButton = (ImageButton) m_iconViewLayout.findViewById(R.id.mainCommentIcon);
						commentButton.setImageResource(resId);
						commentButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v)
							{
								/* コメントdetails起動 */
								Intent reviewIntent = new Intent(getApplicationContext(), BSMenuListCommentDetail.class);
								reviewIntent.putExtra("COMMENT_LIST_INDEX", markIndex);
								startActivityForResult(reviewIntent, ACTIVITY_MAIN_ICON);
							}//onClick
						});
					}//if
					// Index 1 places the strip right after the first child of the content frame,
					// which after setContentView is the canvas.
					root.addView(m_iconViewLayout, 1);
				}//mainIcon
			}//if
	}

	@Override
	public void setMoveNo(int moveNo)
	{
		nMoveNo = moveNo;
	}

	public void setSequenceOffOptionMenu(Menu menu)
	{
		// Each set*OptionMenu helper inflates one more menu resource into the given menu without
		// clearing it.
		m_memuInflater = getMenuInflater();
		m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_sequence_off, menu);
	}

	public void setSequenceOnOptionMenu(Menu menu)
	{
		m_memuInflater = getMenuInflater();
		m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_sequence_on, menu);
	}

	public void setWholeOffOptionMenu(Menu menu)
	{
		m_memuInflater = getMenuInflater();
		m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_whole_off, menu);
	}

	public void setWholeOnOptionMenu(Menu menu)
	{
		m_memuInflater = getMenuInflater();
		m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_whole_on, menu);
	}

	/* スプラッシュ画面表示 */
	@Override
	public void showSplashDialog()
	{
		// Pairs with dismissSplashDialog; the legacy dialog API builds the dialog through
		// onCreateDialog and createDialog.
		showDialog(SPLASH_DIALOG);
	}

	/** ツールバーメニューを表示 */
	@Override
	public void showToolbarMaeu() {
		//メインメニュー生成
		createMainMenu();

		// Unlike the menu key path, this runs without posting, and it only opens the overflow
		// menu, never closes it.
		Toolbar menuBar = findViewById(R.id.menu_toolbar);
		//すでに開いていなかったら開く
		if (menuBar != null && !menuBar.isOverflowMenuShowing()) {
			menuBar.showOverflowMenu();
		}
	}

	/** メインメニューを起動 */
	@Override
	public void startMainMenu(MenuModel model) {
		//クリックされたOptionmenuによって、画面生成判定処理
		int menuCode = m_canvas.getActionOptionMenuCode();
		// The menu code last chosen on the canvas picks the screen: list opens BSMenuListTab and
		// info opens BSMenuTop. Both pass the model and the current requested orientation and use
		// ACTIVITY_MAIN, so their results go through the first branch of onActivityResult. Other
		// codes start nothing.
		if (menuCode == R.menu.v_c_bsr_option_menu_list)
		{
				Intent mIntent = new Intent(getApplicationContext(), BSMenuListTab.class);
				mIntent.putExtra("MENU_DATA", model);
				mIntent.putExtra("MENU_SCR_ORIENTATION", getRequestedOrientation());
				startActivityForResult(mIntent, BSReader.ACTIVITY_MAIN);
				return;
		}
		if (menuCode == R.menu.v_c_bsr_option_menu_info)
		{
				Intent mTopIntent = new Intent(getApplicationContext(), BSMenuTop.class);
				mTopIntent.putExtra("MENU_DATA", model);
				mTopIntent.putExtra("MENU_SCR_ORIENTATION", getRequestedOrientation());
				startActivityForResult(mTopIntent, BSReader.ACTIVITY_MAIN);
		}
	}

	/**
	 * Empty body: no select menu is started here.
	 */
	@Override
	public void startSelectMenu(MenuModel model, ResOptionMenu res) {
	}

}
