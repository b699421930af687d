/*
 * Runs one timed effect for a koma: setupKomaEvent picks an event number and fills duration, blink
 * and vibration state, then the caller invokes komaEvent once per tick until the event flag drops,
 * and paintKomaEvent draws the display each frame while the flag is set. Timed events (1–4, 8, 10,
 * 11) and the backlight event (9) flip m_nEventVibration between 1 and -1 so painting shakes the
 * image two pixels each way. Event 12 jumps to another koma on its first tick. Events 7, 13, 15,
 * 17 and 18 act at once during setup and leave the flag false. The display and screen rectangles
 * and the scale come from the canvas image via resetViewSize and are shared with painting.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

public class BSKomaEvent implements BSDef {
	private AbstractBSCanvas m_canvas = null;
	private BSCanvasImage m_BSImage = null;
	private BSMedia m_media = null;
	private BSKoma m_koma = null;

	private boolean m_fEvent; // イベントフラグ
	private int m_nEventNo; // イベント番号
	private int m_nEventTime; // イベント継続時間(単位:msec)
	private int m_nEventCount; // イベントカウンタ

	private int m_nEventBkltSpeed; // バックライトの点滅スピード
	private int m_nEventBkltCount; // バックライトの点滅カウント
	private boolean m_fEventBkltWithVib; // バックライトののバイブレーション利用
	private boolean m_fEventDispDisenable; // バックライト点灯無効フラグ

	private int m_nEventCount2; // イベントカウンタ2(バックライトの点滅回数)
	private boolean m_fEventTimerFirst; // 初回タイマー

	private int m_nEventVibration; // バイブレーションの振動量

	// スクリーン座標とオフスクリーンの座標
	private final int m_rcScrDisp[] = new int[4];
	private final int m_rcDisp[] = new int[4];
	// スケール
	private int m_nScale = 100;

	public BSKomaEvent(AbstractBSCanvas canvas, BSKoma koma) {
		m_canvas = canvas;
		m_BSImage = m_canvas.m_BSImage;
		m_media = m_canvas.m_media;
		m_koma = koma;

		resetViewSize(); // オフスクリーンの座標領域設定

		// Allocates the offscreen buffer at the display size, so resetViewSize must run first to
		// fill m_rcDisp; the buffer is where backlight-off frames are prepared.
		m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
		m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();
	}

	/**
	 * バックライトをイベント
	 */
	private void komaBacklightEvent() {
		if (m_fEventTimerFirst == true) {
			// 初回タイマー
			m_fEventTimerFirst = false;

			// 点滅タイマー値を取得
			m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed];

			// イベント時間(msec=0.001sec)
			int nEventTime = m_nEventTime * m_nEventBkltCount * 2;

			// バックライトON?
			if (m_media.isBacklightEnable()) {
				// バックライトをオフ
				m_fEventDispDisenable = true;
				// バックライトの処理
				BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf,
						m_rcDisp, m_rcScrDisp);
			}

			// バイブ有効？
			if (m_media.isVibrationEnable()) {
				if (m_fEventBkltWithVib) {
					// バイブ再生
					m_media.startVibration(nEventTime + 1000);
				}
			}

			// バイブ振幅利用？
			if (m_fEventBkltWithVib) {
				m_nEventVibration = 1;
			}

			// イベントカウンタ2クリア
			m_nEventCount2 = 0;
		} else {
			// バイブ振幅利用？
			if (m_fEventBkltWithVib) {
				// バイブ振幅変更
				m_nEventVibration *= -1;
			}
		}

		// タイマー加算
		m_nEventCount += 50;
		// イベント時間(msec=0.001sec)
		if (m_nEventCount >= m_nEventTime) {
			// 点滅回数加算 && イベントカウンタクリア
			m_nEventCount2++;
			m_nEventCount = 0;

			// 点滅終了チェック
			if (m_nEventCount2 < (m_nEventBkltCount * 2)) {
				if (m_media.isBacklightEnable()) {
					// Toggling which image is shown makes paintKomaEvent alternate between the
					// normal display and the darkened offscreen buffer.
					m_fEventDispDisenable = !m_fEventDispDisenable;
				}
			} else {
				// バイブ有効？
				if (m_media.isVibrationEnable()) {
					if (m_fEventBkltWithVib) {
						// バイブ停止
						m_media.stopVibration();
					}
				}

				m_media.isBacklightEnable();

				// イベント終了
				m_fEvent = false;

				// バイブ振幅クリア
				m_nEventVibration = 0;
			}
		}

		m_canvas.setUpdate(true);
	}

	/**
	 * Mail to
	 */
	private void komaMailTo(int nPos) {
		// The parameter is an index into program URLs; a null lookup means nothing to act on, so
		// no menu action happens.
		String szMail = m_canvas.m_prog.getProgUrl(nPos);
		if (null == szMail) {
			return;
		}

		m_canvas.m_menu.mailTo(szMail);
	}

	/**
	 * Tel to
	 */
	private void komaPhoneTo(int nPos) {
		String szPhone = m_canvas.m_prog.getProgUrl(nPos);
		if (null == szPhone) {
			return;
		}

		m_canvas.m_menu.phoneTo(szPhone);
	}

	/**
	 * URL JMP
	 */
	private void komaUrlJump(int nPos) {
		String szUrl = m_canvas.m_prog.getProgUrl(nPos);
		if (null == szUrl) {
			return;
		}

		// 拡張データがあり、かつ対応するファイルバージョンの場合は送信データ付きURLを作成。ない場合は通常のURL
		if (null != m_koma.m_komaExtensionData
				&& m_canvas.m_face
						.checkFileVersionOver(5, 0)) {
			szUrl = m_koma.m_komaExtensionData.createSendDataUrl(szUrl);
		}

		m_canvas.m_menu.urlJump(szUrl);
	}

	/**
	 * バイブレーションをイベント
	 */
	private void komaVibrationEvent() {
		if (m_fEventTimerFirst == true) {
			// 初回タイマー
			m_fEventTimerFirst = false;

			// バイブ有効？
			if (m_media.isVibrationEnable()) {
				// Event 10 runs its timer and shake without starting vibration.
				if (m_nEventNo != 10) {
					// バイブ再生
					m_media.startVibration(m_nEventTime);
				}
			}

			// バイブ振幅利用？
			if (m_nEventNo != 11) {
				m_nEventVibration = 1;
			}
		} else {
			// バイブ振幅利用？
			if (m_nEventNo != 11) {
				// バイブ振幅変更
				m_nEventVibration *= -1;
			}
		}

		// タイマー加算
		m_nEventCount += 100;

		// イベント時間(msec=0.001sec)
		if (m_nEventTime <= m_nEventCount) {
			// バイブ有効？
			if (m_media.isVibrationEnable()) {
				if (m_nEventNo != 10) {
					// バイブ停止
					m_media.stopVibration();
				}
			}
			// イベント終了
			m_fEvent = false;

			// バイブ振幅クリア
			m_nEventVibration = 0;
		}

		m_canvas.setUpdate(true);
	}

	/*
	 * イベント中判断 戻り値 boolean true :イベント中をする。 false :以外
	 */
	public boolean isKomaEvent() {
		return m_fEvent;
	}

	/*
	 * コマイベント実行 戻り値 boolean true :コマイベントあり false :コマイベントなし
	 */
	public boolean komaEvent() {
		// While an event runs, the option menu is hidden and key input is cleared every tick, so
		// keys pressed during an effect are dropped.
		if (m_fEvent) {
			switch (m_nEventNo) {
			case 1:
			case 2:
			case 3:
			case 4:
				m_canvas.setOptionMenuVisible(false);
				komaVibrationEvent();
				break;

			case 8:
			case 10:
			case 11:
				m_canvas.setOptionMenuVisible(false);
				komaVibrationEvent();
				break;

			case 9: // WAIT BACKLIGHT
				m_canvas.setOptionMenuVisible(false);
				komaBacklightEvent();
				break;

			case 12: // コマジャンプ
				// The flag is cleared before jumping so the jump happens once even though it runs
				// inside the tick.
				m_fEvent = false;

				m_koma.resetKomaStepNo();
				m_koma.jpegKomajump(m_koma.getKomaStepEvtParam());
				m_canvas.setUpdate(true);
				break;
			}

			m_canvas.resetKeyCode();

			return true;
		} else {
			m_canvas.setOptionMenuVisible(true);
		}

		return false;
	}

	/*
	 * コマイベントを再描画
	 */
	public boolean paintKomaEvent(Graphics g, boolean savecurrent) {
		if (m_fEvent) {
			// オフスクリーンをスクリーンにコピー
			switch (m_nEventNo) {
			case 8:
			case 10:
			case 11:
			case 9: // WAIT BACKLIGHT
			case 1:
			case 2:
			case 3:
			case 4:
				int[] nMove = new int[2];
				// The shake goes along x in wide mode and along y otherwise; offsets are ±2 pixels
				// or 0.
				if (m_canvas.m_face.isWideMode()) {
					nMove[0] = m_nEventVibration * 2;
				} else {
					nMove[1] = m_nEventVibration * 2;
				}
				if (m_fEventDispDisenable == false) {
					// オフスクリーン全表示
					BSLib.copyWide(g, m_canvas.m_BSImage.m_imgDisp, nMove,
							m_rcDisp, m_rcScrDisp, m_nScale, true);
				} else // m_BSImage
				{
					// When the offscreen graphics is missing, the area is filled gray instead of
					// drawing the darkened image.
					if (m_BSImage.m_graBf != null) {
						// オフスクリーン全表示
						BSLib.copyWide(g, m_BSImage.m_imgBf, nMove, m_rcDisp,
								m_rcScrDisp, m_nScale, true);
					} else {
						// スクリーン座標
						BSLib.fillOffscr(null, g, 0x808080, m_rcDisp,
								m_rcScrDisp, savecurrent);
					}
				}
				break;
			// Covers event 12 before its tick clears the flag: the display is drawn with no shake
			// offset.
			default:
				BSLib.copyWide(g, m_canvas.m_BSImage.m_imgDisp, null, m_rcDisp,
						m_rcScrDisp, m_nScale, true);
				break;
			}

			return true;
		}

		return false;
	}

	/*
	 * オフスクリーンのサイズ再設定
	 */
	public void resetViewSize() {
		// Fills both rectangles from the canvas image; the third array is requested but dropped
		// here.
		m_canvas.m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp,
				new int[4]);
		m_nScale = m_canvas.m_BSImage.getScale();
	}

	/*
	 * コマイベント設定
	 * 
	 * 引数 int nKomaEventNo コマイベント番号 戻り値 boolean true : イベントが有効 false
	 * : イベントが無効
	 */
	public boolean setupKomaEvent(int nKomaEventNo) {
		m_fEvent = false;

		// A hot rectangle on the koma blocks the event entirely, so setup returns false and leaves
		// the previous state.
		if (m_koma.isKomaHotRect() == true) {
			return false;
		}

		return setupKomaEvent2(nKomaEventNo);
	}

	public boolean setupKomaEvent2(int nKomaEventNo) {
		// All event state is reset first, so an event number of 0 or one not handled leaves no
		// event running.
		m_fEvent = false;

		// イベント状態を初期化
		m_nEventNo = 0;
		m_nEventTime = 0;
		m_nEventCount = 0;
		m_nEventVibration = 0;

		m_nEventBkltSpeed = 0;
		m_nEventBkltCount = 0;
		m_fEventBkltWithVib = false;
		m_fEventDispDisenable = false;

		// イベント状態を設定
		if (nKomaEventNo != 0) {
			m_nEventNo = nKomaEventNo;
			m_fEventTimerFirst = true;
			int nToNum = m_koma.getKomaStepEvtParam();

			switch (m_nEventNo) {
			case 1:
				m_nEventTime = 500;
				m_fEvent = true;
				break;
			case 2:
				m_nEventTime = 1000;
				m_fEvent = true;
				break;
			case 3:
				m_nEventTime = 100;
				m_fEvent = true;
				break;
			case 4:
				m_nEventTime = 300;
				m_fEvent = true;
				break;
			case 13: // SOUND PLAY
				// The low byte picks the sound and the next byte is its control value passed to
				// BSKomaSnd.
				m_koma.m_komaSnd.startKomaSound(nToNum & 0xff,
						(nToNum >> 8) & 0xff);
				break;
			case 18: // MAIL TO
				komaMailTo(nToNum);
				m_canvas.setUpdate(true);
				break;
			case 17: // PHONE TO
				komaPhoneTo(nToNum);
				m_canvas.setUpdate(true);
				break;
			case 7: // URL JMP
				komaUrlJump(nToNum);
				m_canvas.setUpdate(true);
				break;
			case 12: // コマジャンプ
				m_fEvent = true;
				break;
			// 条件フラグ更新
			case 15: // Condition flag write
				if (null != m_koma.m_komaExtensionData) {
					m_koma.m_komaExtensionData
							.updateConditionFlag(nToNum);
				}
				break;

			case 8:
			case 10:
			case 11:
				// The parameter counts steps of 100, matching the increment in komaVibrationEvent.
				m_nEventTime = nToNum * 100;
				m_fEvent = true;
				break;

			case 9: // WAIT BACKLIGHT
				// Decodes packed bits: for 0x25, bit 0 gives vibration on, bits 1–2 give speed
				// index 2, and bits 4–7 plus one give 3 blinks.
				m_fEventBkltWithVib = BSLib.int2bool(nToNum & 0x01);
				m_nEventBkltSpeed = (nToNum & 0x06) >> 1;
				m_nEventBkltCount = ((nToNum & 0xF0) >> 4) + 1;
				m_fEvent = true;
				break;
			}

			// Drops events the device cannot show: 11 needs vibration, and 9 without vibration
			// needs the backlight.
			switch (m_nEventNo) {
			case 11:
				if (m_media.isVibrationEnable() == false) {
					// バイブ機能無効
					m_fEvent = false;
				}
				break;
			case 9: // WAIT BACKLIGHT
				// バイブかバックライト機能チェック
				if (m_fEventBkltWithVib == false) {
					if (m_media.isBacklightEnable() == false) {
						m_fEvent = false;
					}
				}
				break;
			}
		}

		return m_fEvent;
	}
}
