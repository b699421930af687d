/*
 * Base activity for the viewer. It keeps the viewer's shared state behind plain getters and
 * setters: the sync handler, the custom dialog, and flags for main-menu visibility, a running
 * sync, and a seek move with its target page. Menus, the splash, the toolbar, the icon and
 * page-move numbers are left to subclasses. No method here enforces an order between these
 * members. Views are inflated through the framework's parent-aware onCreateView, because
 * isOverHoneyComb always returns true.
 */
package jp.co.telteno.android.bsreader.bs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.comicsurfing.phase2.BSCustomDialog;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncHandler;

/***********************************************************************
 * ＢＳビューワ本体Abstractクラス
 * 画面回転が発生しても問題が無いように、Activityに保存しない情報等を
 * このクラスで保持する
 *
 */
public abstract class AbstractBSViewer extends AppCompatActivity{

	/******************************************************
	 * 以下の変数は、AndroidOSのバージョンにより初期化を行う可否が決まる
	 * よって再生成すると初期化されてしまうため以下の形で宣言する。
	 */

	/**
	 * Android OS SDKﾊﾞｰｼﾞｮﾝ
	 **/
	protected static int SDK_VERSION = 7;		//Android OSのバージョン

	/******************************************************
	 * 変数定義
	 */
	/**
	 * ｢Honeycomb】 SDK VERSION
	 */
	private static final int HONEYCOMB_SDK_VAERSION = 11;

	/**
	 * 同期処理用オブジェクト
	 */
	private BSSyncHandler 	m_syncHandler			= null;

	/**
	 * ダイアログ
	 */
	private BSCustomDialog 	m_customDialog			= null;

	/**
	 * メインメニューの表示フラグ
	 */
	private boolean			m_fMainMenuVisible		= false;

	/**
	 * 既に再生中等で同期処理を複数行わさないためのフラグ
	 * 既に同期処理が行われている場合はリトライングを行わないようにする
	 */
	private boolean			m_fSyncExec				= false;

	/**
	 * シーク操作によるページ単位の移動を行っているかのフラグ
	 */
	private boolean			m_fSeekMove				= false;

	/**
	 * シーク場合の移動対象ページ番号格納変数
	 */
	private int				m_nTargetPage			= 0;

	/**
	 * debug フラグ
	 */
	private static boolean debugmode_ = false;

	/******************************************************
	 * Method
	 */
	public abstract void closeMainMenu();

	public abstract void createMainMenu();

	/**
	 * スプラッシュをオフにする
	 */
	public abstract void dismissSplashDialog();

	/**
	 * 追加の同期処理を行う。
	 * 現在同期か終了したあとに必要な同期を行う。
	 */
	public abstract void excuteSyncProcessing();

	/**
	 * Static, so once setDebugModeON has run it reports true for every viewer in the process;
	 * nothing here turns it back off.
	 */
	public static boolean 	isDebugMode(){
		return debugmode_;
	}

	/**
	 * SDKバージョンを記録し、常にHoneycomb以上として扱う
	 */
	public static boolean isOverHoneyComb() {
		// Side effect: each call replaces the shared SDK_VERSION default of 7 with the running
		// device's API level.
		SDK_VERSION = Build.VERSION.SDK_INT;
		return true;
	}

	public static void setDebugModeON() {
		debugmode_ = true;
	}

	public BSCustomDialog getCustomDialog(){
		return m_customDialog;
	}

	/**
	 * @return syncHandler
	 */
	public BSSyncHandler getSyncHandler() {
		return m_syncHandler;
	}

	/**
	 * 移動ｺﾏﾝﾄﾞ 元ページ番号
	 *
	 */
	public abstract int getMoveNo();

	/**
	 * The seek destination page is kept as a plain int with no range check; it is meaningful
	 * together with isSeekMove.
	 */
	public int getTargetPage(){
		return m_nTargetPage;
	}

	/**
	 * @return m_fMainMenuVisible
	 */
	public boolean isMainMenuVisible() {
		return m_fMainMenuVisible;
	}

	/**
	 * @return m_fSeekMove
	 */
	public boolean isSeekMove() {
		return m_fSeekMove;
	}

	/**
	 * This reports the guard that, per its field note, stops a second sync while one runs; this
	 * class only stores it, and setting and clearing it is up to callers.
	 */
	public boolean isSyncExec() {
		return m_fSyncExec;
	}

	/**
	 * Suppresses the lint warning for the four-argument onCreateView, which Activity only offers
	 * from API level 11.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		View retView = null;
		// Every inflated view passes through here, so SDK_VERSION is refreshed on each call, and
		// the framework method that receives the parent view is used.
		if (isOverHoneyComb()){
			retView = super.onCreateView(parent, name, context, attrs);
		}else{
			retView = this.onCreateView(name, context, attrs);
		}
		return retView;
	}

	/**
	 * Only the reference is stored; showing or dismissing the dialog is up to the caller.
	 */
	public void setCustomDialog(BSCustomDialog dialog){
		m_customDialog = dialog;
	}

	/**
	 * メインメニューの表示フラグを設定
	 * @param fMainMenuVisible 表示フラグ
	 */
	public void setMainMenuVisible(boolean fMainMenuVisible) {
		this.m_fMainMenuVisible = fMainMenuVisible;
	}

	public abstract void setMainViewerIcon(int iconId);

	/**
	 * 移動ｺﾏﾝﾄﾞ 元ページ番号
	 *
	 */
	public abstract void setMoveNo(int moveNo);

	/**
	 * Marks a page-by-page seek move; pairs with setTargetPage, which holds the destination.
	 */
	public void setSeekMove(boolean pseekMove) {
		this.m_fSeekMove = pseekMove;
	}

	/**
	 * The parameter name speaks of repeating, but the value only sets the running-sync guard read
	 * by isSyncExec.
	 */
	public void setSyncExec(boolean fSyncRepeat) {
		this.m_fSyncExec = fSyncRepeat;
	}

	/**
	 * 同期処理オブジェクトを設定
	 * 一度きり
	 * @param syncHandler 同期処理オブジェクトを設定する
	 */
	public void setSyncHandler(BSSyncHandler syncHandler) {
		// Nothing enforces the once-only note; a second call simply replaces the handler.
		this.m_syncHandler = syncHandler;
	}

	public void setTargetPage(int page){
		m_nTargetPage = page;
	}

	/**
	 * ツールバーを作成
	 */
	public abstract void showToolbarMaeu();

	/**
	 * スプラッシュをオンにする
	 */
	public abstract void showSplashDialog();

	/**
	 * リプレイメニュー選択
	 * @param menu
	 * @param nOptionID
	 */
	public abstract void startSelectMenu(MenuModel menu, ResOptionMenu nOptionID);

	/**
	 * メインメニュー選択
	 * 本体でメインメニュー選択が行われたものをActivityに返します
	 * 引数のメインメニューから、選択されたコマンドを取得します
	 * @param selectMenu
	 */
	public abstract void startMainMenu(MenuModel selectMenu);
}
