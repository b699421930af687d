package jp.co.telteno.android.bsreader.util;

/**
 * 描画スレッドとタッチ処理の同期用
 * 描画スレッドの1回の処理とタッチのドラッグ（ピンチ）を排他にする。
 * ドラッグ中は描画スレッドの処理を行わず、描画スレッドの処理中はドラッグを開始しない。
 */
public class SynchronizedProc {

	private boolean m_fExecThread = false;	// 描画スレッドの処理中
	private boolean m_fTouchDrag = false;	// ドラッグ中

	/**
	 * 描画スレッドの処理の開始・終了
	 * ドラッグ中は開始しない（isProcJudge が false になる）
	 */
	public synchronized void setExecThread( boolean exec ) {
		// A start request made while dragging leaves the flag false. setTouchDrag does not clear a
		// flag that is already set, so a drag that begins mid-draw leaves isProcJudge true until
		// setExecThread(false) is called.
		m_fExecThread = exec && !m_fTouchDrag;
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
