package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef {

	// -------------------------------------------------------------------
	// シーケンシャルスクロールの相対的な矢印表示座標
	// -------------------------------------------------------------------
	private static final int[][] SEQSCRLICON_OFF = {
		{ -1, 0 },{ 0, 1 },{ 1, 0 },{ 0, -1 }
	};
	
	// イベント
	private boolean		m_fEvent;			// Ready中のイベント
	private boolean		m_fEventReady;
	private int			m_nEventHead;		// イベントヘッド
	private int			m_nEventNo;			// イベントファンクション
	private int			m_nEventParam;		// イベントパラメータ
	public int			m_nBalloonIndex;
	private int			m_nPageNo;			// ページ番号
	private int			m_nRScrlBank;
	private int			m_rgbPageBack;
	
	// 画像フラグ
	public boolean		m_fEnableOffscr[];	// オフスクリーンイメージの有効フラグ
	public int[][]		m_rcPlaneRect;
	private boolean		m_fLeftBinding;								// 左綴じ
	private long		m_lnRScrlSeqScrlIconTime;					// シーケンシャルスクロールが発生していれば時間を保持する
	private final	int[][]	m_nSeqScrolIconID;

	private BSFace				m_face;
	private BSComposite			m_master;
	private BSCanvasImage		m_BSImage;
	private BSTouch				m_Touch;
	private BSMenu				m_menu;
	private RscrlExtentionData	m_rscrlExtensionData;
	private ExtentionPage		m_rscrlExtentionPage;
	private AbstractBSCanvas	m_canvas;

	private int[]		m_rcScrDisp;
	private int[]		m_rcDisp;
	private int[]		m_rcZoomDisp;
	private byte[]		m_pbPage;
	private int[][]		m_ptPageOff;
	private int[]		m_nFrameNo;
	private byte[]		m_bRenderFlg;
	private byte[]		m_bBalloonAtr;
	private byte[]		m_bBalloonParam;
	private int[]		m_nPlaneAtr;
	public boolean		m_fUseRSImgcash;
	private boolean		m_fRScrlSeqScrl;
	private boolean		m_fRScrlSecScrlEndMes;
	private boolean		m_fRScrlSecScrlBeginMes;
	private short[]		m_nSeqscrlIconId;
	private boolean		m_fRScrlViewerResult;
	private int			m_nScale;
	private int			m_nScaleFit;
	private int			m_nZoomImageScale;
	
	// ---------------------------------------------------------------------
	//	RS:空物ループ処理
	// ---------------------------------------------------------------------
	private boolean procRScrlballoon(boolean fSetup) {
		if (!setupRScrlballoon(fSetup)) {
			return false;
		}
		m_canvas.pushProc(6);
		setUpdate(true);
		repaint();

		try {
			// The proc just pushed is at getProcSP()-1. Its loop flag is what handlers clear to
			// end this loop.
			setProcLoop(getProcSP()-1, true);
			m_canvas.closeOptionMenu();

			while (isProcLoop(getProcSP()-1)) {
				onRScrlRotaiton();
				m_Touch.m_syncRScrlProc.setExecThread ( true );
				if (!m_canvas.isSuspending()) {
					// Work runs only when no repaint is pending, so each pass is drawn before the
					// next one starts.
					if (!isUpdate()) {
						// イベント処理
						readyRScrlevent();
						// オフスクリ作成
						createRSImage2(false);
						// シーケンシャルスクロールメッセージボックス
						if (!beginRScrlSeqScrlMesbox() && !rscrlballoonDialogSelectedIndex()) {
							// フレーム点滅処理
							scrlClickFrameBlink();
							// キー処理
							keyCheckRScrlballoon();
							// オプションメニュー処理
							optionMenuRScrlballoon();
						}

						// Handlers above may have cleared the loop flag, so it is checked again
						// before repainting.
						if (isProcLoop(getProcSP()-1)) {
							if (isUpdate()) {
								repaint();
							}
						} else {
							setUpdate(false);
							break;
						}
					}
				} else {
					m_canvas.waitRun();
				}
				m_Touch.m_syncRScrlProc.setExecThread ( false );
				// About 25 passes per second. An interrupt ends the loop, but the code after the
				// catch still runs exitRScrlballoon and popProc.
				Thread.sleep(40);
			}
		} catch (InterruptedException e) {
		}
		exitRScrlballoon();
		m_canvas.popProc();
		return true;
	}

	// ---------------------------------------------------------------------
	//	RS:イベント処理ループ処理
	// ---------------------------------------------------------------------
	private void procRScrlevent() {
		m_canvas.pushProc(5);
		setUpdate(true);
		repaint();

		try {
			setProcLoop(getProcSP()-1, true);
			while (isProcLoop(getProcSP()-1)) {
				if (!m_canvas.isSuspending()) {
					onRScrlRotaiton();	
					
					if (!isUpdate()) {
						// Vibration and backlight events leave m_fEvent set, so the loop keeps
						// running until their handlers clear it. The other events clear it here
						// and run only once.
						switch (m_nEventNo) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 8:
						case 10:
						case 11:
							setOptionMenuVisible(false);
							rscrlVibrationEvent();
							break;
						case 5:
							rscrlSoundEvent(m_nEventParam, 1);
							m_fEvent = false;
							break;
						case 7:
							rscrlUrlEvent(m_nEventParam);
							m_fEvent = false;
							break;
						case 9:
							setOptionMenuVisible(false);
							rscrlBacklightEvent();
							break;
						case 12:
							m_fEvent = false;
							rscrlPagejump(m_nEventParam, 0, null);
							break;
						case 14:
							m_fEvent = false;
							rscrlExpandPage(m_nEventParam);
							break;
						case 15:
							if (m_rscrlExtensionData != null) {
								m_rscrlExtensionData.updateConditionFlag(m_nEventParam, m_pbPage, m_nEventHead);
							}
							m_fEvent = false;
							break;
						case 17:
							rscrlPhoneToEvent(m_nEventParam);
							m_fEvent = false;
							break;
						case 18:
							rscrlMailToEvent(m_nEventParam);
							m_fEvent = false;
							break;
						default:
							break;
						}
						// Once no event remains, the loop flag is cleared and the loop breaks
						// below.
						if (!m_fEvent) {
							setProcLoop(getProcSP()-1, false);
						}
						if (isProcLoop(getProcSP()-1)) {
							if (isUpdate()) {
								repaint();
							}
						} else {
							setUpdate(false);
							break;
						}
					}
					Thread.sleep(40);
				} else {
					m_canvas.waitRun();
				}
			}
		} catch (InterruptedException e) {
		}
		// Restores the option menu hidden by the vibration and backlight cases.
		setOptionMenuVisible(true);
		m_canvas.popProc();
	}

	// ---------------------------------------------------------------------
	//	RS:シーケンシャルスクロールアイコン表示
	// ---------------------------------------------------------------------
	private void putRScrlSeqScrlIcon(Graphics g, int procSP) {
		if (!m_fRScrlSeqScrl) {
			return;
		}
		if (m_lnRScrlSeqScrlIconTime == 0) {
			return;
		}
		// A proc stacked above the caller hides the icon. The timer is cleared so the icon does
		// not come back when that proc returns.
		if (procSP < getProcSP()-1) {
			m_lnRScrlSeqScrlIconTime = 0;
			return;
		}
		int[] rcTmp = new int[4];
		int[] tpDisp = new int[2];
		int[] tpOff = new int[2];
		
		// i runs over the four directions in SEQSCRLICON_OFF. The icon is pushed half its size
		// outward; for example, i 0 with a 32-pixel icon gives an offset of (-16, 0).
		for (int i = 0; i < 4; i++) {
			int id = 0;
			switch(m_nSeqscrlIconId[i]){
			case 0:
				id = m_nSeqScrolIconID[i][0];
				break;
			case 2:
				id = m_nSeqScrolIconID[i][1];
				break;
			case 3:
				id = m_nSeqScrolIconID[i][2];
				break;
			// Left binding swaps which direction means the last page of the segment and which
			// means the first.
			case 4:
				// 先頭・終端で展開ページでなければ表示しない
				if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) ||
						!(m_fLeftBinding ?
								( (i == 0 && m_nPageNo == m_face.getFileMax() - 1 && BSMaster.isSegmentEnd(m_master))
										|| (i == 2 && m_nPageNo == 0 && BSMaster.isSegmentStart(m_master)) )
								: ( (i == 0 && m_nPageNo == 0 && BSMaster.isSegmentStart(m_master))
										|| (i == 2 && m_nPageNo == m_face.getFileMax() - 1 && BSMaster.isSegmentEnd(m_master)) ) ) )
				{
					id = m_nSeqScrolIconID[i][3];
				}
				break;
			default:
				break;
			}

			// An id of 0 means no icon for this direction.
			if (id == 0) {
				continue;
			}
			
			int w = m_BSImage.m_resImg[id].getWidth();
			int h = m_BSImage.m_resImg[id].getWidth();
			BSLib.setPOINT(tpOff, w / 2 * SEQSCRLICON_OFF[i][0], h / 2 * SEQSCRLICON_OFF[i][1]);
			BSLib.setRECT(rcTmp, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);
			getTurnLogicPos(i*2, tpDisp, tpOff, -1, rcTmp);
			BSLib.putResImage(g, m_BSImage.m_resImg[id], tpDisp[0]+tpOff[0], tpDisp[1]+tpOff[1], 17, m_rcScrDisp[0], m_rcScrDisp[1], true);
		}
	}

	// ---------------------------------------------------------------------
	//	RS:イベント処理のための外部関数
	// ---------------------------------------------------------------------
	private void readyRScrlevent() {
		// Events wait while a sequential scroll begin or end message is pending. The ready flag is
		// cleared before the nested loop runs so it does not start twice.
		if (!m_fRScrlSecScrlEndMes && !m_fRScrlSecScrlBeginMes && m_fEventReady) {
			m_fEventReady = false;
			resetKeyCode();
			procRScrlevent();
			setUpdate(true);
		}
	}

	// ---------------------------------------------------------------------
	//	画面上のサイズのRECTを原寸に直す
	// ---------------------------------------------------------------------
	private void rectDispToPage(int[] pSrcRect, int[] pDstRect, int nAtr) {
		int[] tpDisp = new int[2];
		int[] tpPage1 = new int[2];
		int[] tpPage2 = new int[2];

		tpDisp[0] = pSrcRect[0];
		tpDisp[1] = pSrcRect[1];
		posDispToPage(tpDisp, tpPage1, nAtr);

		// Both corners are mapped separately, and width and height are taken as their difference,
		// so the rect matches the point mapping.
		tpDisp[0] += pSrcRect[2];
		tpDisp[1] += pSrcRect[3];
		posDispToPage(tpDisp, tpPage2, nAtr);

		pDstRect[0] = tpPage1[0];
		pDstRect[1] = tpPage1[1];
		pDstRect[2] = tpPage2[0] - tpPage1[0];
		pDstRect[3] = tpPage2[1] - tpPage1[1];
	}

	// ---------------------------------------------------------------------
	//	原寸のRECTを画面上のサイズに直す
	// ---------------------------------------------------------------------
	private void rectPageToDisp(int[] pSrcRect, int[] pDstRect, int nAtr) {
		int[] tpDisp = new int[2];
		int[] tpPage1 = new int[2];
		int[] tpPage2 = new int[2];

		tpDisp[0] = pSrcRect[0];
		tpDisp[1] = pSrcRect[1];
		posPageToDisp(tpDisp, tpPage1, nAtr);

		tpDisp[0] += pSrcRect[2];
		tpDisp[1] += pSrcRect[3];
		posPageToDisp(tpDisp, tpPage2, nAtr);

		pDstRect[0] = tpPage1[0];
		pDstRect[1] = tpPage1[1];
		pDstRect[2] = tpPage2[0] - tpPage1[0];
		pDstRect[3] = tpPage2[1] - tpPage1[1];
	}

	// ---------------------------------------------------------------------
	//	原寸のオフスクリイメージを画面の表示サイズに伸縮して描画する
	// ---------------------------------------------------------------------
	private boolean renderRScrlOffscr(Image imgRes, Graphics gSrc, Image imgScaled, int[] pRect, boolean dual) {
		// Ratio of the display scale to the zoom image's own scale, in percent. For example,
		// m_nScale 150 over m_nZoomImageScale 50 gives 300.
		int scale = (int)(m_nScale*100f / m_nZoomImageScale);
		boolean fCopyAll = renderRScrlOption(scale);
		int[] rcDisp = new int[4];
		int[] srcRect = new int[4];
		int[] rcPage = new int[4];
		int[] rcImg = new int[4];
		boolean bRender = false;
		BSLib.setRECT(rcDisp, pRect[0], pRect[1], m_rcZoomDisp[2], m_rcZoomDisp[3]);// 表示するrcDisp
		BSLib.setRECT(rcImg, 0, 0, m_rcPlaneRect[0][2], m_rcPlaneRect[0][3]);// 全体画像のrcImg
		if (BSLib.intersectRect(rcDisp, rcDisp, rcImg)) {
			// srcRect takes the display area's size on screen; rcDisp is then converted into zoom
			// image pixels.
			BSLib.zoomRECT(srcRect, rcDisp, m_nScale, 0);
			BSLib.zoomRECT(rcDisp, rcDisp, m_nZoomImageScale, 0);
			BSLib.setRECT(srcRect, 0, 0, srcRect[2], srcRect[3]);
			BSLib.setRECT(rcPage, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);// 表示するrcPage
			if (BSLib.intersectRect(rcPage, rcPage, srcRect)) {
				BSLib.setRECT(rcPage, m_rcScrDisp[0], m_rcScrDisp[1], rcPage[2], rcPage[3]);
				float scaleX = scale;
				float scaleY = scale;
				// A zoom image not at 100% can be clipped by its real size, so the scale is
				// recomputed from the sizes actually copied rather than the nominal ratio.
				if ( m_nZoomImageScale != 100 ) {
					BSLib.setRECT(rcImg, 0, 0, imgRes.getWidth(), imgRes.getHeight());// 全体画像のrcImg
					if ( BSLib.intersectRect( rcDisp, rcDisp, rcImg ) ) {
						// 拡縮率を計算し直す
						scaleX = (float)(rcPage[2]*100)/rcDisp[2];
						scaleY = (float)(rcPage[3]*100)/rcDisp[3];
					} else {
						// Returns false when the display area misses the zoom image, so nothing is
						// drawn.
						return bRender;
					}
				}				
				BSLib.copyScaledOffscr(gSrc, imgScaled, imgRes, rcPage, rcDisp, scaleX, scaleY, fCopyAll, dual);
				bRender = true;
			}
		}
		return bRender;
	}

	/**
	 * Returns true (copy everything, fast path) for an integral zoom when isGradia is false, when
	 * the image cache is off, during event animation or scroll, and while a touch drag is in
	 * progress. It returns false only for a still view at a fine scale with the cache on.
	 */
	private boolean renderRScrlOption(int scale) {
		if ( BSLib.isZoomIntegral( scale ) && !BSLib.isGradia()) {
			return true;
		}
		// 細かい拡大縮小が必要
		if (!m_fUseRSImgcash) {
			return true;
		}
		if (m_fEvent || m_canvas.isScroll()) {
			// アニメーションは高速表示
			return true;
		}
		// スクロール時
		if ( m_Touch.m_syncRScrlProc.getTouchDrag() ) {
			// タッチの場合は、ドラッグ中のみ
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------
	//	画像を再描画
	// ---------------------------------------------------------------------
	private void repaint() {
		m_canvas.repaint();
	}

	private void resetKeyCode() {
		m_canvas.resetKeyCode();
	}

	// ---------------------------------------------------------------------
	//	グラフィックスを作り直して表示状態を回復する
	// ---------------------------------------------------------------------
	private boolean resetRScrlGraphics() {
		// The offscreen images are dropped so createRScrlGraphics builds new ones.
		m_BSImage.m_imgOff = null;
		m_BSImage.m_graOff = null;
		m_BSImage.m_imgBf = null;
		m_BSImage.m_graBf = null;

		if (!createRScrlGraphics()) {
			m_canvas.setSuspending(false);
			return false;
		}
		// スクロール中だったらそれを引き継ぐ

		boolean scroll = m_canvas.isScroll();

		// オフスクリイメージの内容を引き継ぐ
		boolean ready = m_fEnableOffscr[m_nRScrlBank ^ 1];
		boolean exitflag = m_fEventReady;

		resetRScrlPage(m_ptPageOff[m_nRScrlBank], m_nScaleFit);

		// ページ画像をクリア
		clearImageDisp();
		m_fEventReady = exitflag;

		// スクロールを引き継ぐ
		resetRScrlScroll(scroll, ready);
		setUpdate(true);
		return true;
	}

	// ---------------------------------------------------------------------
	//	RScrlのスクロールを回復させる
	// ---------------------------------------------------------------------
	private boolean resetRScrlScroll(boolean scroll, boolean ready) {
		// Banks are 0 and 1; XOR with 1 selects the back bank.
		int tmpOffBk = m_nRScrlBank ^ 1;

		m_fEnableOffscr[tmpOffBk] = ready;
		setScroll(scroll);
		// Scrolling resumes only if the back bank still holds a ready image. Otherwise scrolling
		// is stopped and the next frame is drawn plainly.
		if (scroll) {
			if (ready) {
				setupRScrlFrame(tmpOffBk, m_nFrameNo[tmpOffBk], 1);
				setupRScrlScrollPage();
				scrollRScrl();
				return true;
			}
			setScroll(false);
		}
		nextRScrlFrame();
		renderRScrl(true);
		return true;
	}

	// ---------------------------------------------------------------------
	//	RS:バックライトONの時の処理
	// ---------------------------------------------------------------------
	private void rscrlBacklightEvent() {
		scrlBacklightEvent();
	}

	// ---------------------------------------------------------------------
	//	RS:空物オフスクリイメージを作成
	// ---------------------------------------------------------------------
	private void rscrlBalloonRender() {
		// Only balloons whose attribute is 0 are drawn here. The param holds the plane index.
		if (m_bBalloonAtr[m_nBalloonIndex] != 0) {
			return;
		}

		int[] rcImg = new int[4];
		int i = m_bBalloonParam[m_nBalloonIndex];
		int bk = m_nRScrlBank;
		initRScrlRenderFlg();
		m_bRenderFlg[i] |= 1;

		// Plane attribute bit 8 fills with the page background color instead of copying the
		// offscreen image.
		if ((m_nPlaneAtr[i] & 8) != 0) {
			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		} else {
			BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
		}

		//レイヤー画像を描画
		createRSImgBallon();

		int[] rcPlane = new int[4];
		int[] rcDisp = new int[4];
		int dispScale;
		if ( (m_bRenderFlg[i] & 1) != 0) {
			// レイヤー画像を描画
			BSLib.copyRECT(rcPlane, m_rcPlaneRect[i]);

			//画面表示用の矩形を作成(xy は面矩形原点から、wh は画面上のサイズ)
			if ( (m_nPlaneAtr[i] & 4) != 0 ) {
				// 小画像レイアウト
				dispScale = setupRScrlballoonSmallPage(rcPlane,rcDisp,rcImg);
			} else {
				dispScale = m_nScale;
				BSLib.setRECT(rcDisp, 0, 0, rcPlane[2], rcPlane[3]);
				// ページ画像原点からの面矩形原点
				int[] tpPage = new int[2];
				tpPage[0] = rcPlane[0] - m_ptPageOff[bk][0];
				tpPage[1] = rcPlane[1] - m_ptPageOff[bk][1];
				BSLib.setRECT(rcImg, tpPage[0], tpPage[1], rcPlane[2], rcPlane[3]);
				// Rounds half up for non-negative values; for example, 101 at scale 150 gives
				// 151.5 + 0.5, which is 152. Negative offsets are truncated toward zero instead.
				rcImg[0] = (int) (rcImg[0] * m_nScale / 100f + 0.5);
				rcImg[1] = (int) (rcImg[1] * m_nScale / 100f + 0.5);
				rcImg[2] = (int) (rcImg[2] * m_nScale / 100f + 0.5);
				rcImg[3] = (int) (rcImg[3] * m_nScale / 100f + 0.5);
			}
			// 部分画像から全体画像にレンダリング
			boolean fCopyAllDrawDual = renderRScrlOption(dispScale);
			BSLib.copyScaledOffscr( m_BSImage.m_graDisp, m_BSImage.m_imgDisp, m_BSImage.m_imgBalloon, rcImg, rcDisp, dispScale, fCopyAllDrawDual, true );
		}
	}

	// ---------------------------------------------------------------------
	//	RS:ブックマークページ選択処理
	// ---------------------------------------------------------------------
	private void rscrlBookmarkPagejump(int page) {
		// スクロール処理中ならシーケンシャルの停止
		boolean scroll = false;
		// Sequential scroll is stopped before the jump, and the end message is queued only if it
		// was running.
		if (m_fRScrlSeqScrl) {
			m_fRScrlSeqScrl = false;
			scroll = true;
		}
		
		rscrlPagejump(page);
		if (scroll) {
			m_fRScrlSecScrlEndMes = true;
		}
	}

	// ---------------------------------------------------------------------
	//	RS:画面とのサイズの比較
	// ---------------------------------------------------------------------
	private int rscrlCompPageDisp(int[] pDispRect) {
		int[] rcTmp = new int[4];
		BSLib.copyRECT(rcTmp, m_rcPlaneRect[0]);

		// 1 means both sides are smaller, 2 width only, 3 height only, 0 neither; an equal side
		// does not count as smaller. For example, a 300x500 plane against a 320x480 display gives
		// 2.
		if (rcTmp[2] < pDispRect[2] && rcTmp[3] < pDispRect[3]) {
			// 両方小さい時
			return 1;
		} else if (rcTmp[2] < pDispRect[2]) {
			// 横だけ小さい時
			return 2;
		} else if (rcTmp[3] < pDispRect[3]) {
			// 縦だけ小さい時
			return 3;
		}

		return 0;
	}

	/**
	 * RS:ダイアログの選択結果を取得する
	 * <pre>
	 * RSのみで使用
	 * RSスクリプトコマンドからのダイアログの選択結果を取得する
	 * </pre>
	 * @return boolean true: ダイアログ処理あり | false:ダイアログ処理なし
	 */
	private boolean rscrlDialogSelectedIndex() {
		// While a dialog is showing, pending keys, menu actions and touch page turns are dropped
		// so they do not reach the page.
		if (m_canvas.m_dialog != null
				&& m_canvas.m_dialog.isShowing()) {

			m_canvas.resetActionOptionMenuCode();
			m_canvas.resetKeyCode();
			m_Touch.m_fTouchPrev = false;
			m_Touch.m_fTouchNext = false;
			return true;
		}

		int result = m_menu.setDialogSelectedIndex();

		// -1 means nothing has been selected yet.
		if (result != -1) {
			switch (m_canvas.getDialogIndex()) {
			case 3:
				// Result 1 jumps to page 0 and ends the loop if the jump fails. Any other result
				// ends the loop with the viewer result set.
				if( result == 1 ) {
					if(!rscrlPagejump(0)) {
						setProcLoop(getProcSP()-1, false);
					}
				}else {
					setProcLoop(getProcSP()-1, false);
					m_fRScrlViewerResult = true;
				}
				break;
			case 5:
				m_canvas.exit();
				break;
			case 9:
				rscrlPagejump(result);
				break;
			case 13:
				setProcLoop(getProcSP()-1, false);
				m_fRScrlViewerResult = true;
				break;
			}
			setUpdate(true);

			// ダイアログの終了処理
			BSDialog.resetSelectedIndex();
			m_canvas.setDialogIndex(0);
			return true;
		}

		return false;
	}

}
