/*
 * Declares, without bodies, how the page move menu is shown, positioned and closed.
 */
package jp.co.telteno.android.bsreader.menu;

/**
 * ページ移動メニューの基底クラス
 */
public abstract class AbstractBSMove {

	public abstract void showDialogMoveMenu();

	public abstract void setMoveMenuPosition( int now, int min, int max );

	public abstract void closeDialog();
}
