/*
 * Shows error and retry dialogs on the shared canvas and blocks the calling thread until the
 * canvas has redrawn and, for plain errors, the dialog is dismissed. Each public entry fills the
 * index, title, body and option fields, then procMesbox pushes a process level, waits on the
 * canvas update flag and reads the choice from BSDialog. Exceptions whose codes appear in the
 * phase-2 code map skip the dialog and end the canvas instead.
 */
package jp.co.telteno.android.bsreader.error;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.phase2.error.Phase2CodeMap;

/**
 * エラー処理クラス<br>
 */
public class BSError implements BSDef {
	/**
	 * エラーダイアログのインデックス番号
	 */
	private int m_nErrorDialogIndex = 0;

	/**
	 * エラーダイアログ用タイトルラベル
	 */
	private String m_strErrorTitle = null;

	/**
	 * エラーダイアログ用ビューラベル
	 */
	private String m_strErrorBody = null;

	/**
	 * エラーダイアログ用ボタンラベルリスト
	 */
	private String[] m_strErrorOption = null;

	/**
	 *　キャンバスインスタンス
	 */
	private AbstractBSCanvas m_canvas = null;

	/**
	 * コンストラクタ<br>
	 */
	public BSError(AbstractBSCanvas canvas) {
		super();
		m_canvas = canvas;
	}

	/**
	 * コードに対するエラーをフィルタし、あらかじめ決めたエラーを弾き出す
	 * @param aThrowable
	 * @return 弾き出した場合 true
	 */
	private boolean exceptionDispatcher(BSException aThrowable) {
		// Codes listed as keys in the phase-2 map are handed to the canvas, which then exits, so
		// no dialog is shown for them.
		boolean b = Phase2CodeMap.getPhase2Code().containsKey(aThrowable.getErrorCode());
		if(b) {
			m_canvas.setException(aThrowable);
			m_canvas.exit();
		}
		return b;
	}

	/**
	 * リペイント
	 */
	private void repaint() {
		m_canvas.repaint();
	}

	/**
	 * ユーザーの選択が再接続,またはキャンセルかチェック<br>
	 * 
	 * @return 再接続が選択された時 true
	 */
	public boolean dlErrRetryCancel() {
		m_nErrorDialogIndex = 5;
		m_strErrorTitle = ErrorString.getErrorString(ErrorCode.RETRYCANCEL_TITLESTR);
		m_strErrorOption = ErrorString.getErrorStringList(ErrorCode.RETRYCANCEL_OPTSTR);
		int nbuf = procMesbox();
		// Option 1 is the connect-later choice, so any other index, including 0 for reconnect,
		// returns true.
		return (nbuf != 1);
	}

	/**
	 * ユーザーの選択が再接続,またはエンドかチェック<br>
	 * エンドが選択された時はアプリを終了する<br>
	 * 
	 * @return エンドが選択されなかった時 true
	 */
	public boolean dlErrRetryEnd() {
		m_nErrorDialogIndex = 5;
		m_strErrorTitle = ErrorString.getErrorString(ErrorCode.RETRYEND_TITLESTR);
		m_strErrorOption =ErrorString.getErrorStringList(ErrorCode.RETRYEND_OPTSTR);
		int nbuf = procMesbox();
		// The end dialog has one option, so index 0 means the user chose to end; the download is
		// stopped before the canvas exits.
		boolean bretval = (nbuf != 0);
		if(!bretval) {
			m_canvas.m_async.dlBreak();
			m_canvas.exit();
		}
		return bretval;
	}

	/**
	 * スクロールボックス描画
	 */
	public void paintScrlbox() {
		m_canvas.setDialogMessageBox(true);
		m_canvas.setDialgMessage(m_nErrorDialogIndex, m_strErrorTitle, m_strErrorBody, m_strErrorOption);
	}

	/**
	 * 描画完了待ち<br>
	 */
	public void paintWait() {
		// The flag is cleared elsewhere once drawing is done; polling every 40 ms keeps this
		// thread waiting until then, and an interrupt ends the wait early.
		m_canvas.setUpdate(true);
		repaint();
		try {
			while(m_canvas.isUpdate() == true) {
				Thread.sleep(40L);
				Thread.yield();
			}
		} catch(InterruptedException e) { }
	}

	public void popProc() {
		m_canvas.popProc();
	}

	public void procError(BSException aThrowable) {
		if(!exceptionDispatcher(aThrowable)) {
			m_nErrorDialogIndex = 6;
			// For example code 17 gives the title エラー17 in a ja_JP locale and Error17 otherwise.
			m_strErrorTitle = ErrorString.getErrorString(ErrorCode.ERROR_TITLE) + aThrowable.getErrorCode();
			m_strErrorBody = aThrowable.getMessage();
			procMesbox();
		}
	}

	/**
	 * メッセージボックス処理<br>
	 * 
	 * @return 選択されたインデックス値
	 */
	public int procMesbox() {
		pushProc(2);
		paintWait();
		// Only the plain error dialog (index 6) also waits until the loop flag of the top process
		// level, at stack pointer minus one, is cleared.
		if(m_nErrorDialogIndex == 6) {
			try {
				m_canvas.setProcLoop(m_canvas.getProcSP() - 1, true);
				while(m_canvas.isProcLoop(m_canvas.getProcSP() - 1) == true) {
					if(!m_canvas.isUpdate()) {
						if(!m_canvas.isProcLoop(m_canvas.getProcSP() - 1)) {
							m_canvas.setUpdate(false);
							break;
						}
						if(m_canvas.isUpdate()) {
							repaint();
						}
					}
					Thread.sleep(40L);
				}
			} catch(InterruptedException e) { }
		}

		// The choice is read after the waits, then the level pushed at the start is popped, so
		// each call leaves the process stack at its earlier depth.
		int nsel = BSDialog.getSelectedIndex();
		popProc();
		return nsel;
	}

	public void pushProc(int i) {
		m_canvas.pushProc(i);
	}

}
