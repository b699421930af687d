package jp.co.telteno.android.bsreader.util;

/**
 * 描画スレッドとタッチ処理の同期用
 * 描画スレッドが1回の処理を実行中か、タッチのドラッグ中かを保持する
 */
public class SynchronizedProc {

	private boolean m_fExecThread = false;	// 描画スレッド実行中
	private boolean m_fTouchDrag = false;	// ドラッグ中

	public synchronized void setExecThread( boolean exec ) {
		m_fExecThread = exec;
	}

	/**
	 * @return true : 描画スレッドの処理中
	 */
	public synchronized boolean isProcJudge() {
		return m_fExecThread;
	}

	public synchronized boolean getTouchDrag() {
		return m_fTouchDrag;
	}

	public synchronized void setTouchDrag( boolean drag ) {
		m_fTouchDrag = drag;
	}
}
