package jp.co.telteno.android.bsreader.rscrl;
import android.util.Log;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import unnamed.CommonHelpers;

/**
 * Reader logic for R-SCRL pages: page transitions, auto stepping, sequential scrolling, scale
 * fitting and timed backlight or vibration events. It keeps two banks, selected by m_nRScrlBank,
 * each with its own frame number and page offset.
 */
public class BSRScrl implements BSDef {
	  private AbstractBSViewer m_parent;
	
	  private BSFace m_face;
	  private BSCanvasImage m_BSImage;
	  private BSTouch m_Touch;
	  private AbstractBSCanvas m_canvas;
	  private BSMenu m_menu;
	  private BSMedia m_media;
	  
	  private int			m_nEventCount;					// 疑似ダミーイベント
	  private int			m_nEventCount2;					// 疑似ダミーイベント
	  private int			m_nEventNo;						// イベント番号(振動・URL・バックライト)
	  private int			m_nEventTime;					// バックライトイベント時間
	  private int			m_nEventBkltSpeed;				// バックライト速度(0〜)
	  private int			m_nEventBkltCount;				// バックライト発光回数
	  private int			m_nEventVibration;				// イベント時の振動値
	  private int			m_nClickFrameBlinkStep;			// クリック時の点滅状態
	  private boolean		m_fClickFrameBlink;				// クリック時の点滅ON/OFFフラグ
	  private int			m_nPageTrsCount;				// ページ遷移処理の経過時間
	  
	  private boolean		m_fRScrlConstSeqScrl;			// 強制順次スクロール
	  private boolean		m_fRScrlSeqScrl;				// 順次スクロールモード時
	  private boolean		m_fRScrlSecScrlBeginMes;		// 順次スクロールを始めるメッセージを出すか？
	  private boolean		m_fRScrlSecScrlEndMes;			// 順次スクロールを終わるメッセージを出すか？
	  
	  private int[]			m_rcRealDisp;					// 実ディスプレイサイズ(バックライト用)
	  private int[]			m_rcScrDisp;					// スクリーンサイズ
	  private int				m_nRScrlBank;					// 現在の使用Bank
	  private int				m_nScale;						// 現在の拡大率
	  private int				m_nScaleFit;					// フィット時の拡大率
	  private int				m_nScaleSave;					// 拡大率の保存
	  private int				m_nScaleMinSave;				// SmallScale時保存用
	  private int[]			m_rcZoomDisp;					// ズーム後のサイズ
	  private int[]			m_rcDisp;						// スクリーンのサイズ
	  private int				m_nMaterialSize;				// マテリアルサイズ
	  private byte[]			m_pbMaterialbuf;				// マテリアル展開バッファ
	  
	  private int[][]			m_ptPageOff;					// ページのオフセット
	  private int[]			m_nFrameNo;						// Bank毎のフレームNO
	  private boolean			m_fScrollBack;					// スクロールバック用フラグ
	  private boolean			m_fEvent;						// イベント時フラグ
	  private boolean			m_fEventDispDisenable;			// MainViewerの表示の有効/無効
	  private boolean			m_fEventTimerFirst;				// 定時時間用フラグ(1回目)
	  private boolean			m_fEventBkltWithVib;			// バックライト時の振動発動条件
	  
	  private RscrlExtentionData m_rscrlExtensionData = null;		// 関連付け情報用自動スクロール安定化用クラス
	  private int				m_nRScrlWaitTimeAutoStep;	// R−スクロール・ページ遷移の自動移動待ち時間用ステップ数
	  
	  public int[][]         m_rcPlaneRect;                 // プレーン領域保持
	  
	  private short[]          m_nSeqscrlIconId; 
	  private long           m_lnRScrlSeqScrlIconTime;

 
	  
	private void rscrlTransition_058(Graphics g) {
	    int[] arrRcDst = new int[4];
		int[] arrPtSrc = new int[2];
		
		// The clamp is written back to the field, so the count stays at 500 once the transition is
		// complete.
		if (m_nPageTrsCount > 500) {
			m_nPageTrsCount = 500;
		}
		// Multiplying before dividing keeps the integer precision. For example, a width of 480 at
		// count 250 gives 240, and count 500 gives exactly the full width.
		final int nOffsetX = m_rcDisp[2] * m_nPageTrsCount / 500;

		// 前をコピー
		BSLib.setRECT(arrRcDst, m_rcDisp[2] - nOffsetX, 0, nOffsetX, m_rcDisp[3]);
		BSLib.setPOINT(arrPtSrc, 0 ,0);
		BSLib.copyOffscr(arrRcDst, m_BSImage.m_imgOff, arrPtSrc, g, m_rcDisp, m_rcScrDisp, false);
		
		// 後をコピー
		BSLib.setRECT(arrRcDst, 0, 0, m_rcDisp[2] - nOffsetX, m_rcDisp[3]);
		BSLib.setPOINT(arrPtSrc, nOffsetX, 0);
		BSLib.copyOffscr(arrRcDst, m_BSImage.m_imgBf, arrPtSrc, g, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	private void rscrlTransition_070(Graphics g) {
	    int[] arrRcDst = new int[4];
		int[] arrPtSrc = new int[2];

		if (m_nPageTrsCount > 500) {
			m_nPageTrsCount = 500;
		}
		final int nOffsetX = m_rcDisp[2] * m_nPageTrsCount / 500;
		

		// 前をコピー
		BSLib.setRECT(arrRcDst, 0, 0, nOffsetX, m_rcDisp[3]);
		BSLib.setPOINT(arrPtSrc, m_rcDisp[2]-nOffsetX, 0);
		BSLib.copyOffscr(arrRcDst, m_BSImage.m_imgOff, arrPtSrc, g, m_rcDisp, m_rcScrDisp, false);
		
		// 後をコピー
		BSLib.setRECT(arrRcDst, nOffsetX, 0, m_rcDisp[2] - nOffsetX, m_rcDisp[3]);
		BSLib.setPOINT(arrPtSrc, 0, 0);
		BSLib.copyOffscr(arrRcDst, m_BSImage.m_imgBf, arrPtSrc, g, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	private void rscrlTransition_082(Graphics g) {
	    int[] arrRcDst = new int[4];
		int[] arrPtSrc = new int[2];

		if (m_nPageTrsCount > 500) {
			m_nPageTrsCount = 500;
		}

		// This is the vertical form of 058: m_imgOff's top strip enters at the bottom while
		// m_imgBf is shifted up.
		final int nOffsetY = m_rcDisp[3] * m_nPageTrsCount / 500;


		// 前をコピー
		BSLib.setRECT(arrRcDst, 0, m_rcDisp[3] - nOffsetY, m_rcDisp[2], nOffsetY);
		BSLib.setPOINT(arrPtSrc, 0, 0);
		BSLib.copyOffscr(arrRcDst, m_BSImage.m_imgOff, arrPtSrc, g, m_rcDisp, m_rcScrDisp, false);
		
		// 後をコピー
		BSLib.setRECT(arrRcDst, 0, 0, m_rcDisp[2], m_rcDisp[3] - nOffsetY);
		BSLib.setPOINT(arrPtSrc, 0, nOffsetY);
		BSLib.copyOffscr(arrRcDst, m_BSImage.m_imgBf, arrPtSrc, g, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	private void rscrlTransition_086(Graphics g) {
	    int[] arrRcDst = new int[4];
		int[] arrPtSrc = new int[2];

		if (m_nPageTrsCount > 500) {
			m_nPageTrsCount = 500;
		}
		final int nOffsetY = m_rcDisp[3] * m_nPageTrsCount / 500;


		// 前をコピー
		BSLib.setRECT(arrRcDst, 0, 0, m_rcDisp[2], nOffsetY);
		BSLib.setPOINT(arrPtSrc, 0, m_rcDisp[3] - nOffsetY);
		BSLib.copyOffscr(arrRcDst, m_BSImage.m_imgOff, arrPtSrc, g, m_rcDisp, m_rcScrDisp, false);

		// 後をコピー
		BSLib.setRECT(arrRcDst, 0, nOffsetY, m_rcDisp[2], m_rcDisp[3] - nOffsetY);
		BSLib.setPOINT(arrPtSrc, 0, 0);
		BSLib.copyOffscr(arrRcDst, m_BSImage.m_imgBf, arrPtSrc, g, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	/*** URLスクレイプイベント ***/
	  private void rscrlUrlEvent(int nMaterialNo){
		  scrlUrlJump(nMaterialNo);
	  }

	/* ***VIBRATIONスクレイプイベント ***/
	private void rscrlVibrationEvent() {
		scrlVibrationEvent();
	}

	/** R-SCRL:ページ遷移自動タイマの処理。(自動で次のコマにステップする) */
	private boolean rscrlWaitTimeAutoStep() {
		// Sequential scrolling cancels any pending automatic step.
		if (m_fRScrlSeqScrl) {
			m_nRScrlWaitTimeAutoStep = 0;
		}
		// A value of 0 means disabled. Each call subtracts 50, so 120 fires on the third call
		// (120, 70, 20, then -30 is clamped to 0). The method returns true only on the call that
		// fires.
		if (m_nRScrlWaitTimeAutoStep != 0) { // ページ自動移動が有効のとき
			m_nRScrlWaitTimeAutoStep -= 50;
			if (m_nRScrlWaitTimeAutoStep <= 0) {
				m_nRScrlWaitTimeAutoStep = 0;
				if (setupRScrlScroll(0)) { // スクロールのセットアップ
					setScroll(true); // スクロール開始
					m_fScrollBack = false; // バックフラグOFF
				} else {
					nextRScrlPage();
				}
				return true;
			}
		}
		return false;
	}
	
	/** ダイアログの選択値を元に、バルーンダイアログ処理を行う */
	private boolean rscrlballoonDialogSelectedIndex() {
		long index = m_menu.setDialogSelectedIndex();
		// A value of -1 means no selection has arrived yet.
		if (index != -1) { // ダイアログの選択ナンバーが戻ってきた。
			// 選択肢選択時
			switch (m_canvas.getDialogIndex()) {
				case 3:
				case 9:
				case 13:
					Log.v("rscrlballoonDialogSelectedIndex", "CANCEL DIALOG:"+m_canvas.getDialogIndex());
					rscrlEndBalloon();
					// Dialogs 3, 9 and 13 close the balloon and step the process loop back one
					// entry.
					setProcLoop(getProcSP() - 1, false);
					break;
				case 5:
					m_canvas.exit();
					setUpdate(true);
					BSDialog.resetSelectedIndex();
					m_canvas.setDialogIndex(0);
					break;
				default:
					// その他の選択肢
					setUpdate(true);
					/** 選択肢を保持しているバッファなどを初期化 */ 
					BSDialog.resetSelectedIndex(); 
					m_canvas.setDialogIndex(0);
					break;
			}
			return true;
		}
		return false;
	}

	
	private void saveOffsetBookmark(int nframeNo, int[] imgOff) {
		// At fit scale with matching rotation, imgOff is left untouched.
		if (m_nScale != m_nScaleFit || !equalRotation()) {
			getRScrlOrientationOffset(imgOff, nframeNo, m_BSImage.getOrientation(), !equalRotation());
		}
	}
	/** バックライトイベント */ 
	private void scrlBacklightEvent() { 
		 
		if (m_fEventTimerFirst) { // タイマのファースト
			m_fEventTimerFirst = false;
			// m_nEventBkltSpeed must be a valid index into BKLT_SPDTBL.
			m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed]; // 1回の発光時間の計算
			m_nEventCount2 = 0;
			// Each flash is one on and one off period. For example, a time of 200 with 3 flashes
			// gives 1200, and the vibration then runs for 2200.
			int nEventBkltTime = m_nEventTime * m_nEventBkltCount * 2; // 全体の時間
			if (m_media.isBacklightEnable()) { // バックライト発光
				m_fEventDispDisenable = false;
				BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
			}
			if (m_media.isVibrationEnable() && m_fEventBkltWithVib) {
				m_media.startVibration(nEventBkltTime + 1000); // バイブレーション発動。（点滅時間＋α）
			}
			if (m_fEventBkltWithVib) {
				m_nEventVibration = 1;
			}
		} else if(m_fEventBkltWithVib) {
			// Flipping the sign on every tick after the first makes the display shake.
			m_nEventVibration *= -1;
		}
		// The first tick also counts, so the first toggle comes one period after the event starts.
		m_nEventCount += 50;
		if (m_nEventCount >= m_nEventTime) {
			m_nEventCount2++;
			m_nEventCount = 0;
			// m_nEventCount2 counts half cycles, so the event ends after m_nEventBkltCount * 2
			// toggles.
			if (m_nEventCount2 < m_nEventBkltCount * 2) { // 指定回数まで
				if (m_media.isBacklightEnable()) {
					m_fEventDispDisenable = !m_fEventDispDisenable;
				}
			} else {
				if (m_media.isVibrationEnable() && m_fEventBkltWithVib) {
					m_media.stopVibration();
				}
				m_media.isBacklightEnable();
				m_fEvent = false;			// バックライトイベント終了
				m_nEventVibration = 0;
			}
		}
		setUpdate(true);
	}

	/** R-Scrlのコマクリックのフレームの点滅をさせる処理 */ 
	private boolean scrlClickFrameBlink() {
		if (isScrlBalloonClickEvent()) {// バルコン処理のクリック時
			m_nClickFrameBlinkStep++;
			// The frame toggles every 8 calls, and the method returns true only on the toggling
			// call.
			if (m_nClickFrameBlinkStep >= 8) {
				m_nClickFrameBlinkStep = 0;
				m_fClickFrameBlink = !m_fClickFrameBlink;
				setUpdate(true);
				return true;
			}
		}
		return false;
	}

	
    /* ***先送りコマにスクロール ***/
	private boolean scrlRScrlSeqScrl(int direction) {
	    int[] pageOffset = new int[2];
		int nRet = rscrlSeqscrlVecCalc(direction, pageOffset, m_nRScrlBank);
		// A result of 4 means no movement in that direction, and 1 means the scroll stays within
		// the current page.
		if (nRet == 4){
			return false;
		}
		if (nRet == 1) {	// ページ内スクロール
			setRScrlSeqScrlIcon(m_nRScrlBank);
			return true;		// ページ内のスクロール時
		}
		nextRScrlFrame2(pageOffset, -1);			//次のページへ
		if (setupRScrlScroll(2)){
			setScroll(true);		// セットアップして、成功ならスクロール開始
		}
		// XOR 1 selects the other of banks 0 and 1.
		setRScrlSeqScrlIcon(m_nRScrlBank^1);			// 現在のBankのSeqScrlアイコンを表示
		return true;
	}

    /* ***URLジャンプ ***/
	private void scrlUrlJump(int nMaterialNo) {
		if(getScrlMatrial(nMaterialNo)){
			String url = null;
			try {
				// The bytes are decoded with the platform default charset. If decoding fails, url
				// stays null and no jump happens.
				url = new String(m_pbMaterialbuf, 0, m_nMaterialSize);
			} 
			catch (Exception e){}
			if(url != null){
				// 専用処理があるかチェックする
				if( (m_rscrlExtensionData != null) && m_face.checkFileVersionOver(5, 0) )// 自動化データ有り＆Ver5.0 以上
					url = m_rscrlExtensionData.createSendDataUrl(url);						// 自動スクロール用うらわざ文字列
				m_menu.urlJump(url);
			}
			// The material buffer is released whether or not a jump took place.
			m_pbMaterialbuf = null;
		}
	}
	
    /* ***VIBRATIONスクレイプイベント ***/
	private void scrlVibrationEvent() {
		if (m_fEventTimerFirst) {
			m_fEventTimerFirst = false;
			// Event 10 never drives the device vibrator, and event 11 never shakes the display.
			if (m_media.isVibrationEnable() && m_nEventNo != 10 ) {
				m_media.startVibration(m_nEventTime);
			}
			if(m_nEventNo != 11 ){
				m_nEventVibration = 1;
			}
		} else if(m_nEventNo != 11){
			m_nEventVibration *= -1;
		}
		// This event advances 100 per tick, while the backlight event advances 50.
		m_nEventCount += 100;
		if (m_nEventCount >= m_nEventTime) {
			if (m_media.isVibrationEnable() && m_nEventNo != 10 ) {
				m_media.stopVibration();
			}
			m_fEvent = false;			// バイブレーションイベント終了
			m_nEventVibration = 0;
		}
		setUpdate(true);
	}

	
	private void setAllDispSize(int[] rect, int[] scrrect, int[] realrect) {
		BSLib.copyRECT(m_rcDisp, rect);
		BSLib.copyRECT(m_rcScrDisp, scrrect);
		BSLib.copyRECT(m_rcRealDisp, realrect);
	}
	
	private void setKeyCode(int nKeyCode) {
		m_canvas.setKeyCode(nKeyCode);
	}
	
	private void setMainViewerIcon(final int pageNo) {
		// The viewer icon is changed on the UI thread, and pageNo is final so the Runnable can
		// capture it.
		m_parent.runOnUiThread(new Runnable() {
			public void run() {
				m_parent.setMainViewerIcon(pageNo);
			}
		});
		
	}
	
	private void setOptionMenuVisible(boolean visible) {
		m_canvas.setOptionMenuVisible(visible);
	}
	private void setProcLoop(int nNo, boolean flg) {
		m_canvas.setProcLoop(nNo, flg);
	}
	
	/** Viewのコンフィグ情報が変更されたときに呼ばれる */
	private void setRScrlConfigurationChanged(int[] rect, int[] scrrect, int[] realrect, boolean screenRotateflg) {
	    int[] imgOff = new int[2];	// ページのオフセット
		final int nframeNo = m_nFrameNo[m_nRScrlBank];
		// The old scale is kept because getRScrlZoomFitOffset must undo the offset that was
		// computed at that scale before m_nScale is reset to fit.
		int nScale = m_nScale;
		m_nScale = m_nScaleFit;
		if (m_fRScrlSeqScrl == false) {							// スクロールモード時
			setAllDispSize(rect,scrrect,realrect);			// ディスプレイ情報の保持
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0); 
			setupRScrlFrame(m_nRScrlBank, nframeNo, 1);		// コマ切替処理
			BSLib.copyPOINT(imgOff, m_ptPageOff[m_nRScrlBank]);						// 現在のオフセットの移行
		} else {							// 順次時は別処理
			getRScrlZoomFitOffset(nScale, m_ptPageOff[m_nRScrlBank], imgOff);	// 現在のオフセットを解除して、センタリングされたときのオフセットを割り出す
			// In sequential mode the display sizes are replaced only on rotation. Otherwise the
			// previous sizes remain.
			if (screenRotateflg) { // 画面回転時
				setAllDispSize(rect,scrrect,realrect);
				BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0); 
				// 画面座標のYとXを入れ替え
				imgOff[0] = CommonHelpers.mapIndex(m_rcZoomDisp[3], m_rcZoomDisp[2], 2, imgOff[0]);
				imgOff[1] = CommonHelpers.mapIndex(m_rcZoomDisp[2], m_rcZoomDisp[3], 2, imgOff[1]);
				
				rscrlGetPageEdgePos(m_rcPlaneRect[0], m_rcZoomDisp, imgOff, imgOff);
				rscrlGetPageOverOffset(imgOff, m_rcZoomDisp);
			}
		}
		setPageOffset(imgOff, m_nRScrlBank);
	}

	/** Viewコンフィグ情報変更された横画面用 */
	private void setRScrlConfigurationChangedLandscape(int[] rect, int[] scrrect, int[] realrect, boolean screenRotateflg) {
	    int[] imgOff = new int[2];	// ページのオフセット
		final int nframeNo = m_nFrameNo[m_nRScrlBank];
		int nScale = m_nScale;
		m_nScale = m_nScaleFit;
		if (m_fRScrlSeqScrl == false) {				// スクロールモード時
			setAllDispSize(rect,scrrect,realrect);			// ディスプレイ情報の保持
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0); 
			setupRScrlFrame(m_nRScrlBank, nframeNo, 1);		// コマ切替処理
			BSLib.copyPOINT(imgOff, m_ptPageOff[m_nRScrlBank]);						// 現在のオフセットの移行
		} else {							// 順次時は別処理
			getRScrlZoomFitOffset(nScale, m_ptPageOff[m_nRScrlBank], imgOff);		// 現在のオフセットを解除して、センタリングされたときのオフセットを割り出す
			// This differs from the portrait handler only in that the offset axes are not swapped.
			if (screenRotateflg) { // 画面回転時
				setAllDispSize(rect,scrrect,realrect);			// ディスプレイ情報の保持				
				BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0); 
				rscrlGetPageEdgePos(m_rcPlaneRect[0], m_rcZoomDisp, imgOff, imgOff);
				rscrlGetPageOverOffset(imgOff, m_rcZoomDisp);
			}
		}
		setPageOffset(imgOff, m_nRScrlBank);
	}
	
	
	/** 順次スクロールの設定を行う */
	private void setRScrlConstSeqScrl() {
		if (m_fRScrlSeqScrl != true) {
			if (m_fRScrlConstSeqScrl) { 				//登録のみ、順次有り時
				if (setupRScrlSeqScrl()) { 				//順次スクロールの設定
					m_fRScrlSeqScrl = true;				//順次スクロールの設定
				}
			}
		} else {
			if (m_face.isNoFreeScroll()) {						// 自由スクロール禁止設定時
				if (setupRScrlSeqScrl()) {			// 順次スクロールOK ?
					// Under no free scroll, the mode follows m_fRScrlConstSeqScrl, so it can turn
					// off here.
					m_fRScrlSeqScrl = m_fRScrlConstSeqScrl;		// 順次スクロールの設定
				}
			}
		}
	}
	
	/** R-SCRLのプレーンが画面にフィットする自動の拡大率を設定する。(順次スクロール時スクロール設定も行う) */
	private void setRScrlPlaneFitScale() {
		// Dragging is enabled by default and disabled only in the branch below.
		m_Touch.setTouchDragEnable(true);
		int nScaleMIN = getRScrlPageScaleMIN();
		if (m_face.isNoFreeScroll() && !m_fRScrlConstSeqScrl) {
			// 自由スクロール禁止 ＆ 強制順次スクロールでないとき 、元の処理
			m_Touch.setTouchDragEnable(false);
			m_nScale = m_nScaleFit;
			m_canvas.m_nScale = m_nScale;
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0); 
		} else {
			int nSaveMIN = m_canvas.getScaleMIN();
			if (m_nScale > m_nScaleFit) {			// フィットより大きい時は何もしない
				m_nScaleSave = 0;	// (保存無効)
			} else if (m_nScale == m_nScaleFit) {	// フィットと同じ時
				if (m_nScaleSave != 0) {			// 保存がある場合は、保存に戻す
					m_nScale = m_nScaleSave;
					nSaveMIN = m_nScaleMinSave;
					// The saved scale is restored only once.
					m_nScaleSave = 0;				// 0にして、次はもう戻らない (リサイズで)
					setRScrlSmallScale(nScaleMIN, nSaveMIN);
				}
			} else {								// フィットより小さい時は、小さい領域を1/2する
				setRScrlSmallScale(nScaleMIN, nSaveMIN);
			}
		}
		// FIT > SCALE時は、セットアップ+強制的に順次スクロールにする
		if (m_nScale == nScaleMIN && m_fRScrlSeqScrl) {
			chgRScrlSeqScrl();					// FITからFITより小さくなったとき
		}
		m_canvas.setScaleMIN(nScaleMIN);
	}
	
	/**	順次スクロール 開始 or 終了メッセージ */
	private void setRScrlSecScrlMesable(boolean flag) {
		if (flag != m_fRScrlSeqScrl) {	// 前のモードと違う？
			if (m_fRScrlSeqScrl) {    										// 順次スクロール ON→OFF
				m_fRScrlSecScrlBeginMes = true;		// 順次スクロール開始モード
			} else {
				m_fRScrlSecScrlEndMes = true;			// 順次スクロール終了モード
			}
		}
	}
 
	   /* ***順次スクロールアイコンのセット***
    処理概要：順次スクロールアイコン表示タイマーをクリアしてアイコンのセット。 
    ***/
	private void setRScrlSeqScrlIcon(int bank){
		if(m_fRScrlSeqScrl){
			// The icon stays visible for 1000 ms from now, and each of the 4 directions stores its
			// step result.
			m_lnRScrlSeqScrlIconTime = System.currentTimeMillis()+1000;	// 順次スクロールアイコン表示タイマー
			for(int i=0;i < 4;i++) {
				m_nSeqscrlIconId[i] = (short)rscrlSeqscrlVecCalc(i, null, bank);	
			}
			setUpdate(true);
		}
	}

	/** SmallScale領域を 1/2にする。 (領域は1/2だが、スケールに応じたスケールにするため、面積計算で処理) */
	private void setRScrlSmallScale(int nScaleMIN, int nSaveMIN) {
		// For example, with fit 100, scale 80, minimum 50 and saved minimum 60: a is 20 * 50 =
		// 1000, b is 40, the result rounds to 25, and the new scale is 75.
		int a = (m_nScaleFit - m_nScale) * (m_nScaleFit - nScaleMIN);
		int b = m_nScaleFit - nSaveMIN;
		final int nMYScale = (int)( (float)a / b + 0.5);
		// A result of 0 leaves the scale at fit, so the current scale and minimum are saved to be
		// restored later.
		if(nMYScale == 0) {
			m_nScaleSave = m_nScale;		// 保存があるばあい、保存をセットする
			m_nScaleMinSave = nSaveMIN;
		}else{
			m_nScaleSave = 0;
		}
		m_nScale = m_nScaleFit - nMYScale;
		m_canvas.m_nScale = m_nScale;
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0); 
	}

	private void setScroll(boolean m_fflg) {
		m_canvas.setScroll(m_fflg);
	}

	private void setUpdate(boolean m_fflg) {
		m_canvas.setUpdate(m_fflg);
	}

}
