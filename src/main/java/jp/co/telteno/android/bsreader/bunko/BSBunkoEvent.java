/*
 * Runs timed page events for a page reader. A setup call arms a vibration or backlight-blink
 * event, a periodic call advances it, and a paint call draws the page shaken or blanked while it
 * runs. Numeric link codes are sent to in-book jumps, illustrations, history steps, URL, mail and
 * phone calls, and sound effects. Two bounded stacks, fore and back, hold page numbers; each
 * history jump pops one side and pushes the current page onto the other. A separate countdown
 * triggers an automatic next step after a wait time or once sound playback ends.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

/**
 * ページイベント関連処理クラス
 */
public class BSBunkoEvent implements BSDef
{

	/** フォアヒストリ */
	public static final int				BUNKO_HIS_FORE = 0;
	/** バックヒストリ */
	public static final int				BUNKO_HIS_BACK = 1;
	/** フォア・バック相互リンクでのヒストリ最大数 */
	public static final int				BUNKO_HIS_MAX = 10;

	/**
	 * True while a page event runs; cleared when its timer expires or when setup rejects the
	 * event.
	 */
	private boolean						m_fEvent;
	private boolean						m_fEventBkltWithVib;
	/**
	 * When true, paint draws the offscreen buffer instead of the display image; backlight blinking
	 * toggles it.
	 */
	private boolean						m_fEventDispDisenable;
	/**
	 * Set by setup so that the first tick does the one-time start work.
	 */
	private boolean						m_fEventTimerFirst;

	/**
	 * Remaining auto-step time, counted down by 40 per call; the value 255 instead means wait for
	 * sound playback to finish.
	 */
	private int							m_nBunkoWaitTimeAutoStep;
	/**
	 * Number of blink on/off pairs, 1 to 16, decoded from bits 4 to 7 of the event parameter.
	 */
	private int							m_nEventBkltCount;
	/**
	 * Index 0 to 3 into BKLT_SPDTBL.
	 */
	private int							m_nEventBkltSpeed;
	/**
	 * Elapsed time in the current step: plus 100 per vibration tick, plus 50 per backlight tick.
	 */
	private int							m_nEventCount;
	/**
	 * Number of completed half-blinks.
	 */
	private int							m_nEventCount2;
	private int							m_nEventNo;
	/**
	 * Whole duration for vibration events, or one blink period for the backlight event.
	 */
	private int							m_nEventTime;
	/**
	 * Shake sign of 1, -1 or 0; paint shifts the image by twice this value.
	 */
	private int							m_nEventVibration;

	private AbstractBSCanvas			m_canvas = null;
	private BSMedia						m_media = null;

	private BSBunko						m_bunko = null;
	private BSCanvasImage				m_BSImage = null;

	/** ブンコイラスト用クラス */
	public BSBunkoIllust				m_bunkoIllust = null;

	/**
	 * Entry count per stack; index 0 is fore, 1 is back.
	 */
	private int[]						arrayBunkoHistoryCount = new int[2];
	private int[][]						arrayBunkoHistory = new int[2][BUNKO_HIS_MAX];

	private int[]						m_rcScrDisp = new int[4];
	private int[]						m_rcDisp = new int[4];
	private int							m_nScale = 100;

	/*
	 * コンストラクタ
	 */
	public BSBunkoEvent(AbstractBSCanvas canvas, BSBunko bunko)
	{
		int[]							rcbf;

		/* 変数等初期化 */
		m_canvas = canvas;
		m_bunko = bunko;

		m_media = m_canvas.m_media;

		/* ＢＳイメージ参照取得 */
		m_BSImage = m_canvas.m_BSImage;

		/* 表示倍率を取得する */
		m_nScale = m_BSImage.getScale();

		/* 表示サイズを取得する */
		m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, rcbf = new int[4]);

		// The third rectangle from getAllDispSize is dropped; the buffer is sized from m_rcDisp,
		// where indices 2 and 3 serve as width and height.
		rcbf = m_rcDisp;

		/* バンコイベント用オフスクリーンを生成する */
		m_BSImage.m_imgBf = Image.createImage(rcbf[2], rcbf[3]);

		/* オフスクリーン用Grapchicsを取得する */
		m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();

	}

	/*
	 * ブンコ　ページイベント：バックライト 操作イベント
	 */
	private void bunkoBacklightEvent() {

		BSMedia media;
		media = m_media;

		if (m_fEventTimerFirst) {

			/* 初回のみ */
			m_fEventTimerFirst = false;
			// The blink period comes from the speed table.
			m_nEventTime = BSDef.BKLT_SPDTBL[m_nEventBkltSpeed];
			// Total blink time is period times pairs times two halves. For example, a period of
			// 200 and 3 pairs gives 1200, and the vibration runs 2200.
			int nTime = m_nEventTime * m_nEventBkltCount * 2;
			// Draws the page once so the display image is current before it is blanked.
			m_bunko.drawBunko();
			/* 画面消去 */
			if (media.isBacklightEnable()) {
				m_fEventDispDisenable = true;
				BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);

			}
			if (media.isVibrationEnable() && m_fEventBkltWithVib) {
				media.startVibration(nTime + 1000);

			}
			if (m_fEventBkltWithVib) {
				m_nEventVibration = 1;

			}
			m_nEventCount2 = 0;

		} else {

			/* ２回目以降 */
			if (m_fEventBkltWithVib) {
				// Flips the shake sign on each tick, so the image moves back and forth.
				m_nEventVibration *= -1;

			}
		}
		m_nEventCount += 50;
		if (m_nEventCount >= m_nEventTime) {
			m_nEventCount2++;
			m_nEventCount = 0;
			// With 3 pairs, the display toggles at the end of periods 1 to 5 and the event ends at
			// period 6, leaving the page shown.
			if (m_nEventCount2 < m_nEventBkltCount * 2) {
				if (media.isBacklightEnable()) {
					m_fEventDispDisenable ^= true;

				}

			} else {
				if (media.isVibrationEnable() && m_fEventBkltWithVib) {
					media.stopVibration();

				}
				m_fEvent = false;
				m_nEventVibration = 0;

			}

		}
		m_canvas.setUpdate(true);
	}

	/**
	 * WEB：ブンコリンク メーラー呼出処理
	 *
	 * ブンコストリングをメーラーに送信します。
	 *
	 * @param   nNo ：バンコ文字列情報参照No.
	 * @return  成功：true
	 *          失敗：false
	 *
	 */
	private boolean bunkoMailTo(int nNo) {

		String sMailto;
		/* ブンコの文字列取得 */
		sMailto = m_bunko.getBunkoString(nNo);
		// A missing string returns false, so execBunkoEvent also reports failure.
		if (sMailto == null) {
			return false;

		}
		/* メーラー呼出 */
		m_canvas.m_menu.mailTo(sMailto);
		/* 再描画要求 */
		m_canvas.setUpdate(true);
		return true;
	}

    /**
     * WEB：ブンコリンク 電話呼出処理
     *
     * ブンコストリングを電話で呼び出します。
     *
     * @param   nNo ：バンコ文字列情報参照No.
     * @return  成功：true
     *          失敗：false
     *
     */
     private boolean bunkoPhoneTo(int nNo) {

		String sTel;
		/* ブンコの文字列取得 */
		sTel = m_bunko.getBunkoString(nNo);
		// Same null handling as the mail link.
		if (sTel == null) {
			return false;

		}
		/* 電話呼出 */
		m_canvas.m_menu.phoneTo(sTel);
		/* 再描画要求 */
		m_canvas.setUpdate(true);
		return true;
	}

	/*
	 * ブンコのURLジャンプ
	 */
	private void bunkoUrlJump(int nNo) {

		String sUrl;
		/* ブンコの文字列取得 */
		sUrl = m_bunko.getBunkoString(nNo);
		// A missing URL string is ignored with no redraw.
		if (sUrl != null) {
			/* ブラウザ呼出 */
			m_canvas.m_menu.urlJump(sUrl);
			/* 再描画要求 */
			m_canvas.setUpdate(true);

		}
	}

	/*
	 * ブンコ　ページイベント：バイブレーション 操作イベント
	 */
	private void bunkoVibrationEvent() {

		BSMedia media;
		media = m_media;

		if (m_fEventTimerFirst) {

			/* 初回のみ */
			m_fEventTimerFirst = false;
			m_bunko.drawBunko();
			// Event 10 shakes the picture without starting the motor. Event 11 starts the motor
			// but leaves the shake at 0.
			if (media.isVibrationEnable() && m_nEventNo != 10) {
				media.startVibration(m_nEventTime);

			}
			if (m_nEventNo != 11) {
				m_nEventVibration = 1;

			}
		} else {

			/* ２回目以降 */
			if (m_nEventNo != 11) {
				m_nEventVibration *= -1;

			}
		}
		// For example, event 1 with 500 ends on its fifth tick.
		m_nEventCount += 100;
		if (m_nEventCount >= m_nEventTime) {
			if (media.isVibrationEnable() && m_nEventNo != 10) {
				media.stopVibration();

			}
			m_fEvent = false;
			m_nEventVibration = 0;

		}
		m_canvas.setUpdate(true);
	}

	/*
	 * ブンコ 履歴リンクの遷移先の履歴を取得する
	 */
	private int popBunkoHistory(int nStackSel) {
		int nHistory = 0;
		int nNum = 0;

		nNum = arrayBunkoHistoryCount[nStackSel];
		// An empty stack returns -1, which callers test for.
		if (nNum == 0) {
			return -1;

		}
		// The top of the stack is the last filled slot.
		nHistory = arrayBunkoHistory[nStackSel][nNum - 1];
		arrayBunkoHistoryCount[nStackSel]--;

		return nHistory;
	}

	/*
	 * ブンコ 履歴リンクの遷移先の履歴を設定する
	 */
	private void pushBunkoHistory(int nStackSel, int nHistory) {
		int nIdx = 0;

		// When the stack is full, the oldest entry at index 0 is dropped by shifting left, and the
		// count stays at the maximum.
		if (arrayBunkoHistoryCount[nStackSel] < BUNKO_HIS_MAX) {
			// まだ、空いている
			arrayBunkoHistory[nStackSel][arrayBunkoHistoryCount[nStackSel]] = nHistory;
			arrayBunkoHistoryCount[nStackSel]++;
		} else {
			// 全部データが入っているのでシフトする
			for (nIdx = 1; nIdx < BUNKO_HIS_MAX; nIdx++) {
				arrayBunkoHistory[nStackSel][nIdx - 1] = arrayBunkoHistory[nStackSel][nIdx];
			}
			arrayBunkoHistory[nStackSel][BUNKO_HIS_MAX - 1] = nHistory;
		}
	}

	/*
	 * ブンコページイベント実行処理
	 */
	public boolean bunkoPageEvent() {
		if (m_fEvent) {
			switch (m_nEventNo) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 8:
				case 10:
				case 11:
					bunkoVibrationEvent();
					break;
				case 9:
					bunkoBacklightEvent();
					break;

				default:
					break;

			}
			// Key input is discarded while an event runs.
			m_canvas.resetKeyCode();
			return true;
		}
		return false;
	}


	/*
	 * ブンコページ自動遷移：一定時間が経過したので自動遷移を実行
	 */
	public boolean bunkoWaitTimeAutoStep() {

		if (m_nBunkoWaitTimeAutoStep != 0) {

			switch (m_nBunkoWaitTimeAutoStep) {

				// Waits until the loop count reaches 0 or below, or the player is released.
				case 255:
					if (m_media.getPlayloop() <= 0 || m_media.isReleasePlayer()) {
						m_nBunkoWaitTimeAutoStep = 0;

						m_bunko.bunkoNextstep(true);
						return true;

					}
					break;
				default:
					// For example, a wait of 5 stores 500, which reaches 20 after 12 calls and
					// triggers on the 13th.
					m_nBunkoWaitTimeAutoStep -= 40;
					if (m_nBunkoWaitTimeAutoStep <= 0) {
						m_nBunkoWaitTimeAutoStep = 0;

						m_bunko.bunkoNextstep(true);
						return true;
					}
			}

		}

		return false;

	}

	/* 履歴をクリアする */
	public void clrBunkoHistory(int hisNo)
	{
		/* フォアまたはバックの指定ならその履歴のみクリアする */
		if (hisNo == BUNKO_HIS_FORE || hisNo == BUNKO_HIS_BACK) {
			// Only the counts are reset.
			arrayBunkoHistoryCount[hisNo] = 0;

		} else {
			/* それ以外の場合は、履歴すべてクリアする */
			arrayBunkoHistoryCount[0] = 0;
			arrayBunkoHistoryCount[1] = 0;
		}
	}

	/* ブンコイベント実行
	 * ブンコ用イベントを実行する。
	 * nEvent      :イベント定義数値
	 * nFileNo     :自ブンコ情報
	 */
	public boolean execBunkoEvent(int nEvent, int nFileNo)
	{
		int nBMPNo = nEvent;

		// Codes 1 to 9999 are 1-based page numbers, so code 5 jumps to page index 4. A page out of
		// range, or the current page, does nothing but still returns true.
		if (nBMPNo >= 1 && nBMPNo <= 9999) {
			// 自ブンコ内リンク
			// まず、ページ移動をして、その後にバンコ履歴を更新する
			if (nBMPNo - 1 < m_canvas.m_face.getFileMax() && (nBMPNo - 1) != nFileNo) {
				// 異なるイベントのみを実行する　同じだったら何もなし
				m_bunko.bunkoKomajump(nBMPNo - 1);
				// A new jump discards forward history and pushes the current page onto the back
				// stack.
				m_canvas.setUpdate(true);

				// 履歴のクリア
 				clrBunkoHistory(BUNKO_HIS_FORE);

				// 履歴の登録
				pushBunkoHistory(BUNKO_HIS_BACK, nFileNo);

			}
			return true;
		} else if (nBMPNo >= 10001 && nBMPNo <= 19999) {
			// ブンコイラスト画像を表示させる
			if (m_bunkoIllust == null) {
				// The illustration handler is created on first use.
				m_bunkoIllust = new BSBunkoIllust(m_canvas, m_bunko);

			}
			// Code 10001 selects illustration 0.
			m_bunkoIllust.procBunkoIllust(nBMPNo - 10001);
			m_canvas.setUpdate(true);
			return true;
		} else if (nBMPNo == 20000) {
			// バックヒストリ
			execEventBunkoHistory(nFileNo, BUNKO_HIS_BACK, false);
			return true;
		} else if (nBMPNo == 20001) {
			// フォアヒストリ
			execEventBunkoHistory(nFileNo, BUNKO_HIS_FORE, false);
			return true;
		} else if (nBMPNo >= 30001 && nBMPNo <= 30999) {
			// Code 30001 selects string 0.
			bunkoUrlJump(nBMPNo - 30001);
			return true;
		}else if (31000 == nBMPNo) {
			// ＢＧＭ停止イベント
			if (m_bunko.m_bunkoSnd.getBunkoPlayBgmNo() == 0) {
				// Stops sound only when the BGM number is 0.
				m_media.stopSound();

			}
			return true;
		} else if (nBMPNo >= 31001 && nBMPNo <= 31007) {
			// ＳＥ再生
			if (m_bunko.setupBunkoSE(nBMPNo - 31000, 1, false)) {
				return true;

			}
		} else if (nBMPNo >= 31008 && nBMPNo <= 31015) {
			// ＳＥ再生
			if (m_bunko.setupBunkoSE(nBMPNo - 31007, 1, true)) {
				return true;

			}
		} else if (nBMPNo >= 32000 && nBMPNo <= 32999) {
			// ＷＥＢリンク：メーラに連結する
			if (bunkoMailTo(nBMPNo - 32000)) {
				return true;
			}
		} else if (nBMPNo >= 33000 && nBMPNo <= 33999) {
			// ＷＥＢリンク：電話をかける
			if (bunkoPhoneTo(nBMPNo - 33000)) {
				return true;
			}
		}

		// Unknown codes and failed effect, mail or phone links return false.
		return false;
	}


	/* ブンコページ：履歴リンクの実行処理
	 * nFileNo   :現在のファイル番号
	 * nStackSel :取り出す履歴（フォア／バック）
	 * bPreEve   :同じファイルでもジャンプするか
	 */
	public boolean execEventBunkoHistory(int nFileNo, int nStackSel, boolean bPreEve)
	{
		int	nFileNo3;

		nFileNo3 = popBunkoHistory(nStackSel);
		if( nFileNo3 != -1 ){
			// Unless bPreEve is set, a popped entry equal to the current page is consumed without
			// a jump, and the method returns false.
			if( bPreEve || nFileNo3 != nFileNo ){
				// 履歴ジャンプを実行する
				m_bunko.bunkoKomajump(nFileNo3);
				m_canvas.setUpdate(true);

				// 履歴を更新する
				if(nStackSel == 0){
					// フォアヒストリからなら、登録先はバックヒストリ
					pushBunkoHistory(BUNKO_HIS_BACK, nFileNo);
				} else {
					// それ以外なら、登録先はフォアヒストリ
					pushBunkoHistory(BUNKO_HIS_FORE, nFileNo);
				}
				return true;
			}
		}
		return false;
	}

	/* ブンコ以前履歴コマ取得処理
	 * 履歴のコマが存在するなら、対象コマを戻り値で返す。
	 */
	public int getBunkLinkBack(int nFileNo)
	{
		int	nFileNo2;

		// ページの履歴数の確認
		nFileNo2 = popBunkoHistory(BUNKO_HIS_BACK);
		if(nFileNo2 == -1){
			// 対象なし
			return nFileNo2;
		}
		// 対象コマはある
		pushBunkoHistory(BUNKO_HIS_FORE, nFileNo);
		return nFileNo2;
	}

	/*
	 * ブンコ：履歴データを取得する
	 */
	public int[][] getBunkoHistoryData()
	{
		return arrayBunkoHistory;
	}

	/*
	 * バックヒストリが存在するか
	 *
	 * @return true
	 *         false
	 */
	public boolean isBackLink(){
		// Index 1 is the back stack.
		return (arrayBunkoHistoryCount[1] != 0);
	}

	/*
	 * イベント中？
	 */
	public boolean isEvent() {
		return m_fEvent;
	}

	public boolean isKomaEvent() {
		return m_fEvent;
	}

	/* ブンコイベント時の描画処理
	 *
	 * @return 成功：true
	 *         失敗：false
	 */
	 public boolean paintBunkoEvent(Graphics g, boolean bBackLight)
	 {
		int[] arScrlOfs;

		if (m_fEvent) {
			switch (m_nEventNo) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 8:
				case 9:
				case 10:
				case 11:
					// The shift is on x in wide mode and on y otherwise, giving an offset of plus
					// or minus 2.
					arScrlOfs = new int[2];

					if (m_canvas.m_face.isWideMode()) {
						arScrlOfs[0] = m_nEventVibration * 2;
					} else {
						arScrlOfs[1] = m_nEventVibration * 2;
					}
					// Normally the display image is drawn. While blanked, the buffer filled by
					// backlightOffscr is drawn instead.
					if (m_fEventDispDisenable == false) {

						BSLib.copyWide(g, m_canvas.m_BSImage.m_imgDisp, arScrlOfs, m_rcDisp, m_rcScrDisp, m_nScale, true);

					} else {
						if (m_BSImage.m_graBf != null) {
							BSLib.copyWide(g, m_BSImage.m_imgBf, arScrlOfs, m_rcDisp, m_rcScrDisp, m_nScale, true);
						} else {
							// シングルバッファ用メソッドを使ってみる
							BSLib.fillOffscr(null, g, 0x808080, m_rcDisp, m_rcScrDisp, bBackLight);
						}

					}
					return true;
				default:
					BSLib.copyWide(g, m_canvas.m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_nScale, true);
					return true;
			}
		}
		// False tells the caller that no event is drawing, so normal painting applies.
		return false;
	}

	/* ブンコイラストの描画処理
	 */
	public void paintBunkoIllust(Graphics g, int nIllustno, boolean bBackLight)
	{
		// Valid only after an illustration code in execBunkoEvent has created m_bunkoIllust.
		m_bunkoIllust.paintBunkoIllust(g, nIllustno, bBackLight);
	}

	public void resetBunkoWaitTimeAutoStep() {
		m_nBunkoWaitTimeAutoStep = 0;
	}

	/*
	 * ブンコページイベント初期化処理
	 */
	public boolean setupBunkoPageEvent(int nEventNo, int nParam )
	{
		// Clears all event state so a new event cannot inherit values from the last one.
		m_fEvent = false;
		m_nEventNo = 0;
		m_nEventTime = 0;
		m_nEventCount = 0;
		m_nEventVibration = 0;
		m_nEventBkltSpeed = 0;
		m_nEventBkltCount = 0;
		m_fEventBkltWithVib = false;
		m_fEventDispDisenable = false;

		// Event 0 means no event.
		if(nEventNo == 0){
			return false;
		}

		m_nEventNo = nEventNo;
		m_fEventTimerFirst = true;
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
			case 7:
				// Event 7 is a one-shot URL jump that never sets m_fEvent, so it returns false.
				bunkoUrlJump(nParam);
				break;
			case 8:
			case 10:
			case 11:
				// The parameter is in steps of 100. For example, 3 gives 300, which ends after 3
				// ticks.
				m_nEventTime = nParam * 100;
				m_fEvent = true;
				break;
			case 9:
				// Example: 0x35 gives vibration on, speed (0x04 >> 1) = 2, and blinks (0x30 >> 4)
				// + 1 = 4.
				m_fEventBkltWithVib = BSLib.int2bool(nParam & 0x01);
				m_nEventBkltSpeed = (nParam & 0x06) >> 1;
				m_nEventBkltCount = ((nParam & 0xf0) >> 4) + 1;
				m_fEvent = true;
				break;
			default:
				break;

		}
		switch (m_nEventNo) {
			case 9:
				// The backlight event is cancelled only when neither blinking nor vibration is
				// possible.
				if (!m_fEventBkltWithVib &&
					 !m_media.isBacklightEnable()) {

					m_fEvent = false;

				}
				break;
			case 11:
				if(!m_media.isVibrationEnable()){
					m_fEvent = false;

				}
				break;
			default:
				break;

		}
		// Returns whether an event actually started.
		return m_fEvent;
	}

	/*
	 * ブンコページ自動遷移：タイマーのセットアップ
	 */
	public boolean setupBunkoWaitTimeAutoStep(int nWaitTime, boolean bLocked) {
		// Any running countdown is cancelled first.
		m_nBunkoWaitTimeAutoStep = 0;

		if(nWaitTime != 0){
			if (nWaitTime <= 240) {
				if (!bLocked) {
					// Waits of 1 to 240 are scaled by 100 unless locked. The results are multiples
					// of 100, so they never equal the sound marker 255.
					m_nBunkoWaitTimeAutoStep = nWaitTime * 100;
					return true;

				}
			} else if (nWaitTime == 255) {
				if (m_media.isSoundEnable()) {
					// 255 is stored raw as the wait-for-sound marker.
					m_nBunkoWaitTimeAutoStep = nWaitTime;

					return true;

				}
			}
		}
		// False when no timer was set: zero, locked, 241 to 254, or 255 without sound.
		return false;
	}

}
