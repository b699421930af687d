/*
 * Declares, without bodies, the file download steps every subclass must supply: requesting a
 * page's file, restarting, resetting, stopping and exiting the download, reading its buffer,
 * setting the face and current page, and the DB methods that push, check, read and clean entries
 * by file number.
 */
package jp.co.telteno.android.bsreader.dl;

import jp.co.telteno.android.bsreader.common.BSFace;

/**
 * ファイル読み込み（ダウンロード）処理の基底クラス
 */
public abstract class AbstractBSDL {

	public abstract boolean reqDL( int nPage, String strFile, boolean fDLDirect );

	public abstract boolean isDLFlag();

	public abstract void restartDL();

	public abstract byte[] getDLBuf();

	public abstract void pushDB( BSFace face, boolean isPageMode, int nPage, byte[] data );

	public abstract int getSecSize();

	public abstract boolean isFileExistDB( int nFileNo );

	public abstract byte[] getFileDB( int nFileNo );

	public abstract void cleanDB();

	public abstract void setCurrentPage( int currentPage );

	public abstract void resetDL();

	public abstract void stopDL();

	public abstract void setDLThreadWaitFlag( boolean wait );

	public abstract void setFace( BSFace face );

	public abstract void exitDL();
}
