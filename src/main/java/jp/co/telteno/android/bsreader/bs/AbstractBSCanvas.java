/*
 * Hosts a reader's drawing and input on one Android View, routing each frame and key press to
 * viewer components chosen by an integer process stack. pushProc and popProc change the stack;
 * paint draws the top entry, or every entry after a push or pop, then shows any pending dialog and
 * clears the update flag that paintWait polls. Key presses are mapped to emulated codes and stored
 * in m_nKeycode for the top module, to be read back with getKeyCode. Control files are fetched
 * through m_async and m_dl, unpacked and decoded. Dialogs, progress and menu changes are posted
 * through Handlers.
 */
package jp.co.telteno.android.bsreader.bs;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.co.telteno.android.bsreader.bunko.BSBunko;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.common.BSTitle;
import jp.co.telteno.android.bsreader.common.SolutionOptions;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.jpeg.BSKoma;
import jp.co.telteno.android.bsreader.jpeg.BSProg;
import jp.co.telteno.android.bsreader.menu.AbstractBSMove;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.util.DRMUtil;
import jp.co.telteno.android.comicsurfing.phase2.BSMainMenu;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;

public abstract class AbstractBSCanvas extends View implements
		BSDef {
	// Update
	public BSCanvasImage m_BSImage = new BSCanvasImage();
	/**
	 * Apart from m_face, which getFaceInfo creates, these collaborators are not assigned in this
	 * class. Many methods here use them without null checks, so they must be set before paint,
	 * keyPressed or getFileDirect run. clearALLCanvas sets them back to null.
	 */
	public BSTitle m_title = null;
	public AbstractBSDL m_dl = null;
	public AbstractBSAsync m_async = null;
	public BSDialog m_dialog = null;
	public AbstractBSMove m_move = null;
	public BSError m_error = null;
	public BSFace m_face = null;
	public BSProg m_prog = null;
	public BSMedia m_media = null;
	public BSMenu m_menu = null;
	public BSTouch m_Touch = null;
	public BSMaster m_master = null;
	public BSKoma m_koma = null;
	public BSRScrl m_rscrl = null;
	public BSBunko m_bunko = null;
	/**
	 * Static, so every instance shares it: each construction overwrites it, and getSulutionOption
	 * returns the value from the most recent constructor call.
	 */
	private static SolutionOptions solutionOption = SolutionOptions.DEFAULT;
	public BSMainMenu m_mainMenu = null;

	public AbstractBSCanvas(Context context) {
		this(context, SolutionOptions.DEFAULT);
	}

	public AbstractBSCanvas(Context context, SolutionOptions solutionOption) {
		super(context);
		// A static field is written from an instance constructor, so creating a second canvas
		// changes the option seen through getSulutionOption by the first.
		AbstractBSCanvas.solutionOption = solutionOption;
	}

	// Update周り
	public Thread m_runner = null;

	/**
	 * Fixed depth of the process stack: pushProc ignores a ninth push rather than growing the
	 * arrays.
	 */
	private static final int PROCSTACK_MAX = 8;
	private int m_nProcSP = 0;
	private final int m_nProcStack[] = new int[PROCSTACK_MAX];
	private final boolean m_fProcLoop[] = new boolean[PROCSTACK_MAX];
	/**
	 * Handshake flag: paintWait sets it and then polls, and paint clears it after each frame,
	 * including one that fails.
	 */
	private volatile boolean m_fUpdate = false;
	/**
	 * Set by every push and pop so the next paint redraws the whole stack once instead of only the
	 * top entry.
	 */
	private boolean m_fUpdateInside = false;
	private boolean m_fOptionMenuVisible = false;
	private boolean m_fDialogMessageBox = false;
	private int m_nDialogIndex = 0;
	private String m_strMesboxOption[] = null;
	private String m_strMesboxTitle = null;
	private String m_strMesboxBody = null;
	private volatile boolean m_fScroll = false;

	private boolean m_fDisenableKey = false;
	private boolean m_fSuspending = false;
	private int m_nKeycode = 0;
	// 描画拡大率
	public int m_nScale = 100;
	// 拡大率MAX
	private int m_nScaleMAX = 100;
	// 拡大率MIN
	private int m_nScaleMIN = 100;
	// オプションメニュー
	private int m_ActionOptionMenuCode = -1;

	// インチ数
	private int m_inch = 0;

	// アプリ終了
	private boolean m_fAppFinish = false;

	// 回転可能フラグ
	private boolean m_fRotationable = false;

	// 回転開始フラグ
	private boolean m_fRotaionStart = false;

	// 回転実行フラグ
	private boolean m_fRotaionExec = false;

	// 回転状態
	private int m_nRScrlRotaion = 0;

	// メニュー実行フラグ
	private int m_nRotaionMenu = -1;

	// 回転待ち処理中フラグ
	private boolean m_fRotationWaitProcess = false;

	// 次巻遷移通知無効設定
	private final boolean m_fDisenableNextbookNotifi = false;

	// 設定再ダウンロードリトライカウント
	protected int m_nContentsListLoopCount = 0;

	// ダイアログボックス表示用メッセージ
	private String m_toastMessage;

	// NS終了時のURLを保持
	private String m_strNSfinishURL = null;

	// 鍵情報
	private DRMUtil m_keyData = null;

	// 例外情報を保持します
	private BSException exception = null;

	/**
	 * Clears the loop flags up to and including index m_nProcSP, capped at 8. With m_nProcSP = 3,
	 * indices 0 to 3 are cleared. fEnd is not read.
	 */
	private void execExit(boolean fEnd) {
		for (int i = 0; i < m_nProcSP + 1 && i < PROCSTACK_MAX; i++) {
			m_fProcLoop[i] = false;
		}
		m_fAppFinish = true;
	}

	/**
	 * Replaces any previous m_face with a new BSFace on every call. A BSException from parsing is
	 * passed to m_error and yields false.
	 */
	private boolean getFaceInfo(byte bBuffer[]) {
		m_face = new BSFace();
		try {
			m_face.initFaceBin(bBuffer, m_master);
		} catch (BSException ex) {
			m_error.procError(ex);
			return false;
		}
		// Only viewer mode 4 keeps the raw face bytes as well as the parsed result.
		if (m_face.getViewerMode() == 4) {
			m_face.setFaceBin(bBuffer);
		}
		return true;
	}

	public static SolutionOptions getSulutionOption() {
		return solutionOption;
	}

	private void keyPressedBunkoIllust(int nKeycode) {
		m_nKeycode = nKeycode;
	}

	private void keyPressedBunkoview(int nKeycode) {
		m_nKeycode = nKeycode;
	}

	private void keyPressedRScrlballoon(int nKeycode) {
		m_nKeycode = nKeycode;
	}

	private void keyPressedRScrlview(int nKeycode) {
		m_nKeycode = nKeycode;
	}

	private void keyPressedZoom(int nKeycode) {
		m_nKeycode = nKeycode;
	}

	/**
	 * Maps Android key codes to the emulated numbering used by the viewers. 0 means unmapped, and
	 * keyPressed drops the key.
	 */
	private int keycodeNativeToEmulation(int nNative) {
		if (nNative >= KeyEvent.KEYCODE_0 && nNative <= KeyEvent.KEYCODE_9)
		// 0-9
		{
			// Digits become 110 to 119: KEYCODE_5, value 12, gives 12 + 103 = 115.
			return nNative + 103;
		}

		switch (nNative) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 101;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 102;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 103;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 104;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 105;
		}

		// The ResOptionMenu lookups may throw IllegalArgumentException. This is treated the same
		// as an unmapped key.
		try {
			if (//
			nNative == ResOptionMenu.EXECUTION.getKeyCode()) {
				return 202;
			} else if (nNative == ResOptionMenu.MENU.getKeyCode()) {
				return 203;
			} else if (nNative == ResOptionMenu.MOVE.getKeyCode()) {
				return 204;
			} else if (nNative == ResOptionMenu.WHOLE_ON.getKeyCode()) {
				return 206;
			} else if (nNative == ResOptionMenu.SEQUENCE_ON.getKeyCode()) {
				return 207;
			} else if (nNative == ResOptionMenu.BACK.getKeyCode()) {
				return 201;
			} else if (nNative == ResOptionMenu.ZOOM.getKeyCode()) {
				return 205;
			}
		} catch (IllegalArgumentException e) {
			return 0;
		}

		return 0;
	}

	/**
	 * After a push or pop, draws every stack level from bottom to top so lower screens show
	 * beneath the top. Otherwise it draws only the top. The flag is then cleared.
	 */
	private void paint2(Graphics g) {
		if (!m_fUpdateInside)
		{
			paintCore(g, getProcSP() - 1);
		} else {
			for (int i = 0; i < getProcSP(); i++) {
				paintCore(g, i);
			}
			setUpdateInside(false);
		}
	}

	/**
	 * Draws one stack level by its process number. A negative index, as on an empty stack, draws
	 * nothing, and unknown numbers draw nothing.
	 */
	private synchronized void paintCore(Graphics g, int nStackNum) {
		if (nStackNum < 0) {
			return;
		}
		int nProcNo = getProcStack(nStackNum);

		switch (nProcNo) {
		// Processes 13 and 2 have no screen of their own and redraw the level below them.
		case 13:
			paintDL(g, nStackNum);
			break;

		case 1:
			this.m_title.paintTitle(g, nStackNum);
			break;

		case 3:
			m_koma.paintJpegview(g, nStackNum);
			break;

		case 2:
			paintScrlbox(g, nStackNum);
			break;

		case 4:
			m_rscrl.paintRScrlview(g, nStackNum);
			break;

		case 5:
			m_rscrl.paintRScrlevent(g, nStackNum);
			break;
		case 15:
			m_rscrl.paintRScrlRtation(g, nStackNum);
			break;
		case 6:
			m_rscrl.paintRScrlballoon(g, nStackNum);
			break;
		case 36:
			m_rscrl.paintRScrlZoom(g, nStackNum);
			break;
		case 22:
			m_bunko.paintBunkoview(g, nStackNum);
			break;

		case 23:
			m_bunko.paintBunkoIllust(g, nStackNum);
			break;
		default:

			break;
		}

	}

	/**
	 * Recurses to the next lower level. At level 0 this reaches index -1, which paintCore ignores.
	 */
	private void paintDL(Graphics g, int nStackNum) {
		paintCore(g, nStackNum - 1);
	}

	/**
	 * m_error draws its box first, then the level below is drawn.
	 */
	private void paintScrlbox(Graphics g, int nStackNum) {
		m_error.paintScrlbox();
		paintCore(g, nStackNum - 1);
	}

	/**
	 * Called after each frame. A pending message box is shown once, then title and body are
	 * cleared and the pending flag is reset. The options array is kept, because setDialgMessage
	 * leaves it unchanged when given null. Always returns true.
	 */
	private boolean showDialog() {
		if (isDialogMessageBox()) {
			m_dialog.showDialog(getDialgTitle(), getDialgBody(),
					getDialgOption(), getDialogIndex());
			setDialgMessage(getDialogIndex(), null, null, null);
			setDialogMessageBox(false);
		}
		return true;
	}

	/**
	 * ワイド表示モードでのキーファンクションを変更します。
	 */
	private int wideKeyTurn(int nCode, int nModule) {
		// In wide mode, for modules 3, 4, 5, 6 and 22 only, the directions are rotated: left (103)
		// becomes down (102), right (104) becomes up (101), up becomes left and down becomes
		// right. Other codes pass through.
		if (//
		m_face.isWideMode() && //
				(nModule == 3 || nModule == 4
						|| nModule == 5
						|| nModule == 6 || nModule == 22)) {

			switch (nCode) {
			case 103:
				return 102;
			case 104:
				return 101;
			case 101:
				return 103;
			case 102:
				return 104;
			}
		}
		return nCode;
	}

	/**
	 * 回転状態を取得します。
	 */
	public int BSgetRotation() {
		return m_nRScrlRotaion;
	}

	/**
	 * Stops media, cleans the download store and closes the move dialog before dropping each
	 * reference, since those calls need the live objects. Afterwards the collaborator fields are
	 * null.
	 */
	public void clearALLCanvas() {
		if (this.m_media != null) {
			this.m_media.stopSound();
			this.m_media.stopVibration();
		}

		this.m_BSImage = null;

		if (this.m_dl != null) {
			this.m_dl.cleanDB();
		}

		this.m_dl = null;
		this.m_async = null;
		this.m_dialog = null;
		this.m_error = null;
		this.m_face = null;
		this.m_prog = null;
		this.m_media = null;
		this.m_menu = null;

		if (this.m_move != null) {
			this.m_move.closeDialog();
		}

		this.m_move = null;
		this.m_Touch = null;
		this.m_master = null;
		this.m_koma = null;
		this.m_rscrl = null;
		this.m_bunko = null;

		this.m_runner = null;

		// Also releases the objects held by the shared sync manager.
		BSSyncManager.getInstance().releseObject();
	}

	public void drawTitle(Graphics g, int[] X, int[] Y, boolean fOrientation) {
		BSLib.clrOffscr(null, g, X, Y, fOrientation);
	}

	public void exit() {
		exit(false);
	}

	/**
	 * Rotation is disabled and the bookmark saved before the loop flags are cleared and the finish
	 * flag set.
	 */
	public void exit(boolean fEnd) {
		m_fRotationable = false;
		finishAppBookmark();
		execExit(fEnd);
	}

	public void finishAppBookmark() {
		// A bookmark is saved only when a koma, rscrl or bunko viewer exists.
		if ((m_koma == null) && (m_rscrl == null) && (m_bunko == null)) {
			return;
		}
		BSSyncManager.getInstance().saveBookReedSequence(this);
	}

	public int getActionOptionMenuCode() {
		return m_ActionOptionMenuCode;
	}

	/**
	 * A null result from getFileDirect is returned as null. An empty file is returned without the
	 * check or decoding. With nCrypt 1, bytes failing the format check are reported as a terminal
	 * error and give null. Otherwise the array is passed to the decryption call with nCrypt, and
	 * the same array is returned.
	 */
	public byte[] getControlFile(String strFname, int nCrypt, int nOffset) {
		byte bRet[] = getFileDirect(strFname, nOffset);
		if (bRet != null) {
			if (bRet.length == 0) {
				return bRet;
			}
			// 難読化
			if (nCrypt == 1
					&& BSObfuscate.chkObfuscate(bRet) == false) {
				m_error.procError(new BSException(
						ErrorCode.ERRCODE_TERMINAL));
				return null;
			}

			// facecrypt指定なら復号
			BSObfuscate.fileDecryption(null, bRet, 0, 0, nCrypt);
		}

		return bRet;
	}

	public String getDialgBody() {
		return m_strMesboxBody;
	}

	public String[] getDialgOption() {
		return m_strMesboxOption;
	}

	public String getDialgTitle() {
		return m_strMesboxTitle;
	}

	public int getDialogIndex() {
		return m_nDialogIndex;
	}

	public BSException getException() {
		return exception;
	}

	/**
	 * Downloads through m_async, passing nOffset with bit 0 set, then copies the bytes out of
	 * m_dl's buffer. Every path after the download call resets m_dl, so the buffer must be read
	 * before the return.
	 */
	public byte[] getFileDirect(String strFname, int nOffset) {

		// ダウンロード
		if (!m_async.fileDLRetry(0, strFname, nOffset
				| 1)) {
			m_dl.resetDL();
			return null;
		}

		byte[] ret = null;
		final int nSecSize = m_dl.getSecSize();
		// 0byteファイル対応
		final boolean obfuscate = ((nOffset & 0x100) != 0);
		// Bit 0x100 of nOffset permits a zero-byte file: with no sector data, an empty array is
		// returned instead of copying.
		if (obfuscate && nSecSize <= 0) {
			ret = new byte[0];
		} else {

			final byte[] buf = m_dl.getDLBuf();

			// 先頭に同期用ヘッダIDがある場合は新フォーマットとみなす
			if (843792720 == BSLib.getInt(buf, 0)) {

				// 同期用圧縮ファイルの判定はフラグが立っているかで判定する
				if (0 < BSLib.getInt(buf,
						4)) {
					// オリジナルファイルサイズを取得
					final int orgSize = BSLib.getInt(buf, 8);
					// For the header format, the payload starts at byte 16 and its length is read
					// from byte 8. A length of 100 needs a buffer of at least 116 bytes. A
					// non-positive flag at byte 4, or a length out of range, leaves ret null.
					if (0 < orgSize && orgSize <= buf.length - 16) {
						ret = new byte[orgSize];
						System.arraycopy(buf,
								16, ret, 0,
								orgSize);
					}
				}
			} else {
				// Without the header, exactly the sector size reported by m_dl is copied from the
				// start of the buffer.
				ret = new byte[nSecSize];
				System.arraycopy(buf, 0, ret, 0, m_dl.getSecSize());
			}
		}

		m_dl.resetDL();

		return ret;
	}

	public int getInch() {
		return m_inch;
	}

	public int getKeyCode() {
		return m_nKeycode;
	}

	public DRMUtil getKeyData() {
		return m_keyData;
	}

	public String getNSfinishURL() {
		return m_strNSfinishURL;
	}

	public int getProcSP() {
		return m_nProcSP;
	}

	public int getProcStack(int iIndex) {
		return m_nProcStack[iIndex];
	}

	public int getRotationMenu() {
		return m_nRotaionMenu;
	}

	public int getScaleMAX() {
		return m_nScaleMAX;
	}

	public int getScaleMIN() {
		return m_nScaleMIN;
	}

	public boolean isAppFinish() {
		return m_fAppFinish;
	}

	public boolean isDialogMessageBox() {
		return m_fDialogMessageBox;
	}

	public boolean isDisenableKey() {
		return m_fDisenableKey;
	}

	public boolean isDisenableNextbookNotifi() {
		return this.m_fDisenableNextbookNotifi;
	}

	public boolean isOptionMenuVisible() {
		return m_fOptionMenuVisible;
	}

	public boolean isProcLoop(int iIndex) {
		return m_fProcLoop[iIndex];
	}

	/**
	 * 回転処理が終わっているかどうかを返します。
	 */
	public synchronized boolean isRotationExec() {
		// With no face loaded, each rotation query answers false regardless of its flag.
		if (m_face == null)
			return false;

		return m_fRotaionExec;
	}

	/**
	 * 回転処理が始まっているかどうかを返します。
	 */
	public synchronized boolean isRotationStart() {
		if (m_face == null)
			return false;

		return m_fRotaionStart;
	}

	/**
	 * 回転待ち処理中かどうかを返します。
	 * 
	 * @return boolean true：実行中、false：実行なし
	 */
	public synchronized boolean isRotationWaitProcess() {
		if (m_face == null)
			return false;

		return m_fRotationWaitProcess;
	}

	/**
	 * 回転可能かどうかを返します。
	 * 
	 * @return boolean 回転可能ならtrue
	 */
	public boolean isRotationable() {
		// Rotation needs both the face's own rotation setting and this flag.
		if (m_face != null && m_face.isRotation()) {
			return m_fRotationable;
		} else {
			return false;
		}
	}

	public boolean isScroll() {
		return m_fScroll;
	}

	public boolean isSuspending() {
		return m_fSuspending;
	}

	public synchronized boolean isUpdate() {
		return m_fUpdate;
	}

	/**
	 * Synchronized with paint, so a key is never applied while a frame is being drawn.
	 */
	public synchronized boolean keyPressed(int keyCode) {
		int nModule = 0;
		// Keys are accepted only when the stack is non-empty, the top level's loop flag is set and
		// the title process reports it has finished. Otherwise false is returned so the key goes
		// unhandled.
		if (0 < m_nProcSP) {
			if (m_fProcLoop[m_nProcSP - 1]) {
				if (!BSTitle.isProcTitleEnd()) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

		// キーコード変換
		keyCode = keycodeNativeToEmulation(keyCode);
		if (keyCode == 0) {
			return false;
		}

		// ワイド表示時の方向変換
		keyCode = wideKeyTurn(keyCode, m_nProcStack[m_nProcSP - 1]);

		// Only modules 3, 4, 6, 36, 22 and 23 store the key. Any other module drops it but still
		// reports the key as handled.
		nModule = m_nProcStack[m_nProcSP - 1];

		switch (nModule) {
		case 3:
			keyPressedJpegview(keyCode);
			break;
		case 4:
			keyPressedRScrlview(keyCode);
			break;
		case 6:
			keyPressedRScrlballoon(keyCode);
			break;
		case 36:
			// 拡大
			keyPressedZoom(keyCode);
			break;
		case 22:
			keyPressedBunkoview(keyCode);
			break;
		case 23:
			// 差絵ビューア
			keyPressedBunkoIllust(keyCode);
			break;
		default:

			break;
		}
		return true;
	}

	public void keyPressedJpegview(int nKeycode) {
		m_nKeycode = nKeycode;
	}

	/**
	 * コンフィグ変更処理中フラグ
	 */
	private boolean isOnConfigurationChanged = false;

	/**
	 * 縦、横の切り替わりが発生した場合に onConfigurationChanged が呼び出される
	 */
	public boolean onConfigurationChanged() {
		// Raises the flag that waitOnConfigurationChanged polls, and disables touch input while
		// the viewer reacts to the orientation change.
		isOnConfigurationChanged = true;

		// 回転のロックをかける
		if (this.m_Touch != null) {
			this.m_Touch.touchRScrlScalingEnd(false);
			this.m_Touch.stopTouchDragScrl();
			this.m_Touch.setTouchEventEnable(false);
		}

		// モード選択
		switch (m_face.getViewerMode()) {
		case 3:
			if (m_rscrl == null || m_face == null) {
				break;
			}
			// オプションメニューを閉じる
			closeOptionMenu();

			// 横の処理
			if (this.getRotationMenu() == 0) {
				// Rotation menu state steps from 0 to 1, then from 1 to 2 with the menu-top
				// handler called. Any other value, including the initial -1, takes the 90-degree
				// handler.
				this.setRotationMenu(1);
			} else if (this.getRotationMenu() == 1) {
				m_rscrl.onConfigurationChangedMenuTop();
				this.setRotationMenu(2);
			} else {
				m_rscrl.onConfigurationChanged90();
			}

			break;

		case 2:
			// コンフィグ変更通知
			if (m_koma != null && m_face != null) {
				this.m_koma.onConfigurationChanged();
			}
			break;
		default:
			break;
		}

		// Touch state is reset and input re-enabled only after the mode handlers have run. The
		// method always returns false.
		if (this.m_Touch != null) {
			this.m_Touch.pinchEnd();
			this.m_Touch.stopTouchDragScrl();
			this.m_Touch.m_syncRScrlProc.setTouchDrag(false);
			this.m_Touch.setTouchEventEnable(true);
		}

		isOnConfigurationChanged = false;
		return false;
	}

	/**
	 * One Graphics wrapper is reused, rebound to each frame's Canvas in onDraw.
	 */
	Graphics graphics = new Graphics();

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View#onDraw()
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		graphics.setGraphics(canvas);
		this.paint(graphics);
	}

	/**
	 * キーイベント取得処理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// キーイベントが発生したらソフトウェアキーボードを隠す
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every key press hides the soft keyboard. A false result from keyPressed lets Android
		// pass the key on.
		inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);

		// キー受付
		return this.keyPressed(keyCode);
	}

	/**
	 * Any exception while drawing is logged and the update flag is still cleared, so paintWait
	 * does not loop forever.
	 */
	public synchronized void paint(Graphics g) {
		try {
			paint2(g);
			showDialog();
			setUpdate(false);
		} catch (Exception e3) {
			Log.e("paint:", "paint failed", e3);
			setUpdate(false);
		}
	}

	/**
	 * Blocks until the next onDraw has run paint. Since postInvalidate schedules onDraw on the UI
	 * thread, this must not be called on that thread.
	 */
	public void paintWait() {
		setUpdate(true);
		repaint();
		try {
			while (isUpdate()) {
				Thread.sleep(40);
				Thread.yield();
			}
		} catch (InterruptedException e2) {
		}
	}

	/**
	 * Popping an empty stack does nothing.
	 */
	public void popProc() {
		if (m_nProcSP > 0) {
			m_nProcSP--;
			setUpdateInside(true);
		}
	}

	/**
	 * A push on a full stack is silently ignored. A new level starts with its loop flag off and
	 * any pending key code discarded.
	 */
	public void pushProc(int nProcNo) {
		if (m_nProcSP < PROCSTACK_MAX) {
			m_nProcStack[m_nProcSP] = nProcNo;
			m_fProcLoop[m_nProcSP] = false;
			m_nProcSP++;
			m_nKeycode = 0;
			setUpdateInside(true);
		}
	}

	/**
	 * Waits for an orientation change to finish first. Offset 16 has bit 0x100 clear, so an empty
	 * face file is not allowed, and the download is requested with 17.
	 */
	public boolean readFaceBin() {
		waitOnConfigurationChanged();
		byte bBuffer[] = getControlFile(BSLib.mkFileName(0, 0, m_master,
				"face"), 1,
				16);

		if (bBuffer == null) {
			return false;
		}

		return getFaceInfo(bBuffer);
	}

	public void repaint() {
		postInvalidate();
	}

	public void resetActionOptionMenuCode() {
		m_ActionOptionMenuCode = -1;
	}

	public void resetKeyCode() {
		m_nKeycode = 0;
	}

	public void selectOptionsItemAction(int nCode) {
		// 選択されたメニュー番号を保存します。
		m_ActionOptionMenuCode = nCode;
	}

	public void setDialgMessage(int iIndex, String strTitle, String strBody,
			String strOption[]) {

		m_nDialogIndex = iIndex;
		m_strMesboxTitle = strTitle;
		m_strMesboxBody = strBody;

		// With null options only index, title and body change, and the previous options stay.
		if (strOption == null)
			return;

		if (m_strMesboxOption == null
				|| m_strMesboxOption.length != strOption.length)
			m_strMesboxOption = new String[strOption.length];

		m_strMesboxOption = strOption;
	}

	public void setDialogIndex(int index) {
		this.m_nDialogIndex = index;
	}

	public void setDialogMessageBox(boolean f) {
		m_fDialogMessageBox = f;
	}

	public void setDisenableKey(boolean flg) {
		m_fDisenableKey = flg;
	}

	public void setException(BSException exception) {
		this.exception = exception;
	}

	public void setInch(int inch) {
		m_inch = inch;
	}

	public void setKeyCode(int nKey) {
		m_nKeycode = nKey;
	}

	public void setKeyData(DRMUtil keyData) {
		this.m_keyData = keyData;
	}

	public void setNSfinishURL(String strURL) {
		this.m_strNSfinishURL = strURL;
	}

	/**
	 * Hiding the menu also posts the close request to the UI thread.
	 */
	public void setOptionMenuVisible(boolean f) {
		m_fOptionMenuVisible = f;
		if (f == false) {
			closeOptionMenu();
		}
	}

	public void setProcLoop(int iIndex, boolean f) {
		m_fProcLoop[iIndex] = f;
	}

	/**
	 * 回転角を指定します。
	 * 
	 * @param nRotation
	 *            回転状態
	 */
	public void setRotation(int nRotation) {
		m_nRScrlRotaion = nRotation;
	}

	/**
	 * 回転処理完了フラグを設定します。
	 * 
	 * @param flag
	 *            回転処理完了フラグ
	 */
	public synchronized void setRotationExec(boolean flag) {
		m_fRotaionExec = flag;
	}

	public void setRotationMenu(int flag) {
		m_nRotaionMenu = flag;
	}

	/**
	 * 回転開始フラグを設定します。
	 * 
	 * @param flag
	 *            回転開始フラグ
	 */
	public synchronized void setRotationStart(boolean flag) {
		m_fRotaionStart = flag;
	}

	/**
	 * 回転待ち状態を設定します
	 * 
	 * @param flg
	 *            true：待ち状態有効、false：待ち状態無効
	 */
	public synchronized void setRotationWaitProcess(boolean flg) {
		m_fRotationWaitProcess = flg;
	}

	/**
	 * 回転フラグを設定します。
	 * 
	 * @param flag
	 *            回転可能ならtrue
	 */
	public void setRotationable(boolean flag) {
		m_fRotationable = flag;
	}

	public void setScaleMAX(int nScaleMAX) {
		m_nScaleMAX = nScaleMAX;
	}

	public void setScaleMIN(int nScaleMIN) {
		m_nScaleMIN = nScaleMIN;
	}

	public void setScroll(boolean f) {
		m_fScroll = f;
	}

	public void setSuspending(boolean f) {
		m_fSuspending = f;
	}

	public synchronized void setUpdate(boolean flag) {
		m_fUpdate = flag;
	}

	public void setUpdateInside(boolean f) {
		m_fUpdateInside = f;
	}

	/*
	 * ダイアログボックス表示用処理 ダイアログ表示用ハンドラ
	 */
	private final Handler messageHandler = new Handler();

	/**
	 * ダイアログ表示スレッド
	 */
	private final Runnable messageThread = new Runnable() {

		@Override
		public void run() {
			// Reads the message when it runs, not when it was posted, so several calls before it
			// runs all show the latest message.
			if (m_dialog != null && getToastMessage() != null) {
				m_dialog.showMessage(getToastMessage());
			}
		}
	};

	/**
	 * ダイアログ表示処理 ＜補足＞Activityからオーナースレッド（メインスレッド？）以外から UI操作を行う際は
	 * Activity内が持つハンドラからrunnableを投入する必要あり
	 * 
	 * @param msg
	 *            ダイアログ表示メッセージ
	 */
	public void showMessage(String msg) {
		// The Handler belongs to the thread that constructed this view, so the dialog is shown
		// there even when called from a worker thread.
		this.m_toastMessage = msg;
		// スレッドをメインUIスレッドに投入
		messageHandler.post(messageThread);
	}

	private String getToastMessage() {
		return this.m_toastMessage;
	}

	/*
	 * プログレスバー表示処理
	 */

	/**
	 * プログレスバーのハンドラー
	 */
	private final Handler progressBarHandler = new Handler();

	/**
	 * プログレスバーの表示ステータスを示すフラグ。true：表示状態,false：非表示状態
	 */
	private boolean m_fShowProgressBar = false;

	/**
	 * プログレスバーのRunnable
	 */
	private final Runnable progressBar = new Runnable() {
		@Override
		public void run() {
			if (m_dialog != null) {
				m_dialog.showProgressDialog(isShowProgressBar());
			}
		}
	};

	/**
	 * プログレスバー表示処理です。
	 * 
	 * @param flg
	 *            true：表示、false：非表示
	 */
	public void showProgressBar(boolean flg) {

		// As with messages, the flag is read when the Runnable runs, so only the last requested
		// state takes effect.
		this.m_fShowProgressBar = flg;
		progressBarHandler.post(progressBar);
	}

	/**
	 * プログレスバー表示状態を返します。
	 * 
	 * @return true：表示状態、false：非表示状態
	 */
	private boolean isShowProgressBar() {
		return this.m_fShowProgressBar;
	}

	/*
	 * オプションメニュー関連
	 */

	/**
	 * オプションメニュー更新ハンドル
	 */
	private final Handler menuHandler = new Handler();

	/**
	 * メインスレッドを使用してメニューを閉じます
	 */
	private final Runnable menuThread = new Runnable() {

		@Override
		public void run() {
			Context context = getContext();
			// The options menu is closed only when the context is an AbstractBSViewer. The main
			// menu is also closed for viewer mode 2.
			if (context != null && context instanceof AbstractBSViewer) {
				AbstractBSViewer viewer = (AbstractBSViewer) context;

				// 背景オプションメニューを閉じる
				viewer.closeOptionsMenu();

				// メインメニューを閉じる
				if ((m_face != null)) {
					// ビューアモードの取得
					int mode = m_face.getViewerMode();

					// RSCRL以外の場合のみ処理
					if (mode == 2) {
						viewer.closeMainMenu();
					} else if (mode == 3) {
						// RSCRLでは閉じられないため、何もしない
					}
				}
			}
		}
	};

	/**
	 * 背景にあるオプションメニューを閉じる
	 */
	public void closeOptionMenu() {
		// スレッドをメインUIスレッドに投入
		menuHandler.post(menuThread);
	}

	/**
	 * Touch処理が走っているときに onConfigurationChanged
	 * が重なったときはTouch処理が終了するまで待ってから動く。
	 */
	public void waitOnConfigurationChanged() {
		// Update処理の状態を格納
		boolean update = this.isUpdate();

		// Update処理の終了
		if (update) {
			// The caller's update state is saved and cleared. It is cleared again on every 100 ms
			// poll while onConfigurationChanged runs, then restored to true if it was set.
			this.setUpdate(false);
		}

		// onConfigurationChanged が動いているときは待つ
		try {
			while (this.isOnConfigurationChanged) {
				Thread.sleep(100);
				this.setUpdate(false);
			}
		} catch (Exception e) {
		}

		// Update処理の開始
		if (update) {
			this.setUpdate(update);
		}
	}

	/**
	 * スレッドの停止
	 */
	public synchronized void waitRun() {
		try {
			// Waits on this view's monitor, releasing the lock that paint and keyPressed also use,
			// until wakeUp is called.
			wait();
		} catch (InterruptedException e) {
			Log.e("waitRun:", e.getMessage());
		}
	}

	/**
	 * スレッドの再開
	 */
	public synchronized void wakeUp() {
		try {
			// notify wakes at most one thread blocked in waitRun.
			notify();
		} catch (Exception e) {
			Log.e("wakeUp:", e.getMessage());
		}
	}

}
