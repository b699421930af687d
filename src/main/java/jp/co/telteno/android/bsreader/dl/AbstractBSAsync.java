/*
 * Declares, without bodies, the asynchronous file steps every subclass must supply; asyncWait has
 * two overloads, one taking a mode and a redisplay flag, the other a mode and two retry flags.
 */
package jp.co.telteno.android.bsreader.dl;

/**
 * 非同期ファイル取得処理の基底クラス
 */
public abstract class AbstractBSAsync {

	public abstract int asyncGetFile( int nFileNo, boolean fAsyncHead );

	public abstract boolean asyncWait( int nMode, boolean fReDisplay );

	public abstract boolean asyncWait( int mode, boolean retry, boolean defaultRetry );

	public abstract void dlBreak();

	public abstract void setFaceInfo( int nMode, int nFileMax );

	public abstract boolean fileDLRetry( int nFileNo, String strFileName, int nMode );

	public abstract void fileLD( int nFileNo );
}
