package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;
import unnamed.CommonHelpers;

public class BSRScrl implements BSDef
{
	private AbstractBSViewer m_parent;
	private BSCanvasImage m_BSImage;
	private AbstractBSCanvas m_canvas;
	private AbstractBSDL m_dl;
	private BSFace m_face;
	private BSTouch m_Touch;
	private BSError m_error;

	private RscrlExtentionData m_rscrlExtensionData;
	private ExtentionPage m_rscrlExtentionPage;
	private int[] m_rcRealDisp;
	private int[] m_rcScrDisp;
	private int[] m_rcDisp;

	private int m_nScale;
	private int m_nScaleFit;

	private int[] m_rcZoomDisp;

	/// ページ関係
	private int m_nPageNo;
	public boolean[] m_fEnableOffscr;
	private int m_nRScrlBank;
	private int[][] m_ptPageOff;
	private int[][] m_ptDispOff;
	private int[] m_nFrameNo;
	private byte[] m_bBalloonList;
	private byte[] m_bBalloonAtr;
	private boolean m_fTouchBlnEndKey;
	private boolean m_fTouchDoubleEndKey;
	private int[] m_ptTouchDoubleEndPoint;

	private int m_rgbPageBack;			///< ページ背景色
	private boolean m_fWithSmallpage;
	protected int m_nBlnEndKey;
	protected boolean m_fBlnEndKey;
	private boolean m_fLeftBinding;		///< 左綴じフラグ。

	public int[] m_ptScrlBegin;	///< スクロール開始点
	private int[] m_ptScrlEnd;		///< スクロール終了点
	private int[] m_ptScrlBeginDisp;	///< スクロール開始点（表示座標系）
	private int[] m_ptScrlEndDisp;		///< スクロール終了点（表示座標系）
	private int[] m_ptScrlDisp;		///< スクロール中点（表示座標系）
	private int m_nScrlCount;				///< スクロールカウンタ
	private int m_nScrlTime;				///< スクロール時間
	private boolean m_fScrollBack;
	public int m_nBalloonIndex;			///< ふきだし表示インデックス
	private boolean m_fEventReady;
	private boolean m_fRScrlSndEndAutoStep;

	private byte[] m_bInsideFlg;

	private boolean m_fRScrlConstSeqScrl;
	public int m_nBalloonListCount;					///< バルーンのリスト数
	private long m_lnRScrlSeqScrlIconTime;
	private int m_nPlaneRenderStep;					///< 部分レンダリングステップ
	private int[] m_nPlaneRenderCount;
	public boolean m_fUseRSImgcash;
	public int[][] m_rcPlaneRect;
	private int m_nBlkOff;							///< ブロック情報へのオフセット
	private int m_nBlkSize;

	/////// リーダー固有 /////////

	private boolean m_fRScrlSeqScrl;
	private int[] m_rcZoomPlaneRect;		///< ズームを考慮した実際のイメージサイズ
	private int[] m_nZoomPlaneAdr;		///< ズームを考慮したブロック情報へのオフセット
	private int[] m_szZoomBlock;			///< ズームを考慮したブロックサイズ
	private int m_nZoomImageScale;			///< 指定イメージ倍率
	private byte[] m_pbZoomPage;

	public boolean renderRScrl(boolean fFlush) {
		int nBank = m_nRScrlBank;
		int[] ptPageOff = m_ptPageOff[nBank];
		int nOffX = ptPageOff[0];
		int nOffY = ptPageOff[1];
		int[] rcOff = new int[2];
		int[] rcZoomDisp = new int[4];
		int[] rcPlaneRect = new int[4];
		boolean fEdge;

		BSLib.copyPOINT(rcOff, ptPageOff);
		BSLib.copyRECT(rcZoomDisp, m_rcZoomDisp);
		BSLib.copyRECT(rcPlaneRect, m_rcPlaneRect[0]);

		// ページ端を越える場合は補正した座標で描画する
		fEdge = rscrlGetPageEdgePos(rcPlaneRect, rcZoomDisp, rcOff, rcOff);

		// Draws the page at the clamped offset, so the image never reads outside the plane; any
		// overshoot past the edge is applied below as a shift of the finished frame.
		renderRScrlOffscr(m_BSImage.m_imgRSPage, m_BSImage.m_graDisp, m_BSImage.m_imgDisp, rcOff, false);

		if (fEdge)
		{
			// Keeps the clamped frame in m_imgOff, because the display image is cleared to the
			// page background on the next line and then redrawn from this copy.
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graOff, m_rcDisp, m_rcScrDisp, false);
			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);

			// 座標を補正
			BSLib.setPOINT(rcOff, 0, 0);

			// Gives the distance from the clamped offset back to the requested one. With plane
			// width 1000, view width 400 and nOffX 700, the limit is 600 and the shift is 600 -
			// 700 = -100; with nOffX -50 the shift is 50. The uncovered strip shows m_rgbPageBack.
			if (nOffX >= 0) {
				if (rcPlaneRect[2] >= rcZoomDisp[2]) {
					if (nOffX > rcPlaneRect[2] - rcZoomDisp[2])
						rcOff[0] = rcPlaneRect[2] - rcZoomDisp[2] - nOffX;
				} else
					rcOff[0] = -nOffX;
			} else
				rcOff[0] = -nOffX;

			if (nOffY >= 0) {
				if (rcPlaneRect[3] >= rcZoomDisp[3]) {
					if (nOffY > rcPlaneRect[3] - rcZoomDisp[3])
						rcOff[1] = rcPlaneRect[3] - rcZoomDisp[3] - nOffY;
				} else
					rcOff[1] = -nOffY;
			} else
				rcOff[1] = -nOffY;

			// The shift is in page units and is scaled to screen units before the copy.
			BSLib.zoomPOINT(rcOff, rcOff, m_nScale, 0);

			BSLib.copyOffscr(null, m_BSImage.m_imgOff, rcOff, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
		}

		// Copies the finished frame into m_imgOff. scrollRScrl passes false on intermediate steps
		// and true only on the final one.
		if (fFlush) {
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graOff, m_rcDisp, m_rcScrDisp, false);
		}
		///ページ更新通知
		setUpdate(true);

		return true;
	}

	public void resetDispayForInit()
	{
		// 画面サイズを保存
		m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
		// スケール値を保存
		m_nScaleFit = m_BSImage.getScale();
		m_nScale = m_nScaleFit;

		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

		// The zoom limit is twice the fit scale.
		m_canvas.setScaleMAX(m_nScale * 2);

		// GraphicsとImageをクリア
		if (!createRScrlGraphics())
			return;
	}

	public boolean resetRScrlPage(int[] ptOffset, int nScale) 
	{ 
		m_nScale = nScale;
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

		clearImageDisp();
		setScroll(false);
		m_fEventReady = false;
		
		m_fEnableOffscr[1] = m_fEnableOffscr[0] = false;
		setPageOffset(ptOffset, m_nRScrlBank);
		setEnableOffscr(m_nRScrlBank, true);

		/// ページ背景
		renderRScrl(true);
		return true;
	}

	public void rscrlEndBalloon()
	{
		Image imgOff = m_BSImage.m_imgOff;

		BSLib.copyOffscr(null, imgOff, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
	}

	/**
	 * Clamps ptOffset into 0 .. plane size - view size on each axis and returns true if any axis
	 * was clamped. ptRet may be the same array as ptOffset, as renderRScrl passes it. Example:
	 * plane 1000, view 400, offset 700 gives 600. When the plane is smaller than the view, the
	 * upper limit is negative.
	 */
	public boolean rscrlGetPageEdgePos(int[] rcPlaneRect, int[] rcZoomDisp, int[] ptOffset, int[] ptRet)
	{
		boolean fRet = false;

		BSLib.copyPOINT(ptRet, ptOffset);

		if (ptOffset[0] < 0) {
			ptRet[0] = 0;
			fRet = true;
		}
		if (ptOffset[1] < 0) {
			ptRet[1] = 0;
			fRet = true;
		}

		if (ptOffset[0] > 0) {
			if (ptOffset[0] > rcPlaneRect[2] - rcZoomDisp[2]) {
				ptRet[0] = rcPlaneRect[2] - rcZoomDisp[2];
				fRet = true;
			}
		}
		if (ptOffset[1] > 0) {
			if (ptOffset[1] > rcPlaneRect[3] - rcZoomDisp[3]) {
				ptRet[1] = rcPlaneRect[3] - rcZoomDisp[3];
				fRet = true;
			}
		}

		return fRet;
	}
	/**
	 * ptOffset is read as a rectangle here, and its width and height are used. The centring offset
	 * is (plane - view) / 2, so plane 300 and view 400 give -50. A result of 1 centres both axes,
	 * 2 only x and 3 only y. With a null ppoint, only the code is returned.
	 */
	public int rscrlGetPageOverOffset(int[] ppoint, int[] ptOffset)
	{
		int lRet = 0;
		int ptBaseOffset[] = new int[2];
		int rcPlaneRect[] = new int[4];

		BSLib.copyRECT(rcPlaneRect, m_rcPlaneRect[0]);
		ptBaseOffset[0] = (rcPlaneRect[2] - ptOffset[2]) / 2;
		ptBaseOffset[1] = (rcPlaneRect[3] - ptOffset[3]) / 2;

		lRet = rscrlCompPageDisp(ptOffset);
		if(ppoint != null){
			switch(lRet){
				case 1:
					BSLib.copyPOINT(ppoint, ptBaseOffset);
					break;

				case 2:
					ppoint[0] = ptBaseOffset[0];
					break;

				case 3:
					ppoint[1] = ptBaseOffset[1];
					break;

				default:
					break;
			}
		}

		return lRet;
	}

	public void rscrlUseBookmarkJump(int nPage) 
	{ 
		rscrlBookmarkPagejump(nPage); 
	}

	public void saveBookmark() 
	{

	}

	public boolean scrollRScrl()
	{
		int ptOffset[] = new int[2];
		
		int nKey;

		if(!m_canvas.isScroll())	return false;

		m_canvas.closeOptionMenu();
		int nBank = m_nRScrlBank;
		// The download thread is held for the whole scroll and is released only when the scroll
		// ends.
		m_dl.setDLThreadWaitFlag(true);
		if(m_nScrlCount > m_nScrlTime)
		{	//スクロール終了
			setScroll(false);

			m_dl.setDLThreadWaitFlag(false);

			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
			flipRScrlOffscr();
			renderRScrl(true);
			setUpdate(true);
			repaint();
			nextRScrlFrame();
			setupRScrlInsideEvent();
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep(m_fScrollBack);

		} else {
			
			nKey = m_canvas.getKeyCode();
			if(m_nScrlCount > m_nScrlTime)
				m_nScrlCount = m_nScrlTime;
			if(m_fScrollBack == false && (nKey == 102 || nKey == 105)
				
				|| (m_fScrollBack == true && nKey == 101)
				) {
				//スクロール免除キー
				m_nScrlCount = m_nScrlTime;
			}
			if(m_nScrlCount > m_nScrlTime)
				m_nScrlCount = m_nScrlTime;
			// Guards the division below against zero.
			if(m_nScrlTime == 0)
				m_nScrlTime = 1;

			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);

			// 一定時間スクロール用
			ptOffset[0] = m_ptScrlBegin[0] + (m_ptScrlEnd[0] - m_ptScrlBegin[0]) * m_nScrlCount / m_nScrlTime;
			ptOffset[1] = m_ptScrlBegin[1] + (m_ptScrlEnd[1] - m_ptScrlBegin[1]) * m_nScrlCount / m_nScrlTime;
			setPageOffset(ptOffset, nBank);

			renderRScrl(false);
			
			m_nScrlCount++;
		}
		resetKeyCode();
		setUpdate(true);
		return true;
	}

	public void setBlnEndKey(int nBlnEndKey, boolean fBlnEndKey) 
	{ 
		m_nBlnEndKey = nBlnEndKey; 
		m_fBlnEndKey = fBlnEndKey; 
	}

	public void setDisp(int[] rcDisp) 
	{ 
		m_rcDisp = rcDisp; 
	}

	public void setEnableOffscr(int nBank, boolean fIsOffscr) 
	{ 
		m_fEnableOffscr[nBank] = fIsOffscr; 
	}

	public void setPageOffset(int[] ptOffset, int nBank) 
	{ 
		BSLib.copyPOINT(m_ptPageOff[nBank], ptOffset); 
		calcPageToDisp(ptOffset, m_ptDispOff[nBank]); 
	}

	public void setRScrlSndEndAutoStep(boolean fRScrlSndEndAutoStep) 
	{ 
		m_fRScrlSndEndAutoStep = fRScrlSndEndAutoStep; 
	}

	/** 自動ダブルタップ時の条件をセットします
	 * @param fTouchDoubleEndKey ダブルタップ処理を行うかどうか
	 * @param x 指定座標X
	 * @param y 指定座標Y
	 */
	public void setTouchDoubleEndKey(boolean fTouchDoubleEndKey, int x, int y)
	{
		m_fTouchDoubleEndKey = fTouchDoubleEndKey;
		BSLib.setPOINT(m_ptTouchDoubleEndPoint, x, y);
	}

	public void setupRScrlFrame(int nBank, int nGotoFrameNo, int nGotoFrameBind) 
	{
		//遷移先のコマ番号を指定する
		m_nFrameNo[nBank] = nGotoFrameNo;

		int[] ptOffset = new int[2];
		int[] rcFrame = new int[4];
		int[] rcZoomDisp = new int[4];

		BSLib.setPOINT(ptOffset, 0, 0);
		int[] rcPlane = m_rcPlaneRect[0];
		int cxPlane = rcPlane[2];
		int cyPlane = rcPlane[3];
		int left = rcPlane[0];
		int top = rcPlane[1];

		//表示領域サイズ確保
		BSLib.copyRECT(rcZoomDisp, m_rcZoomDisp);
		
		//指定番号コマのデータを読み込む
		if (nGotoFrameBind != 0) {
			if (getRScrlFrameRect(m_nFrameNo[nBank], rcFrame) && !m_fRScrlConstSeqScrl) {
				//コマ漫画の場合、座標を取得
				if (nGotoFrameBind == 1) {
					if (rcFrame[2] >= rcZoomDisp[2])
						ptOffset[0] = rcFrame[0] + rcFrame[2] - rcZoomDisp[2];
					else
						ptOffset[0] = rcFrame[0];
					ptOffset[1] = rcFrame[1];
				} else {
					ptOffset[0] = rcFrame[0];
					if (rcFrame[3] >= rcZoomDisp[3])
						ptOffset[1] = rcFrame[1] + rcFrame[3] - rcZoomDisp[3];
					else
						ptOffset[1] = rcFrame[1];
				}
			} else {
				int id;
				//コマ情報を使わない場合、ページ端の位置へ
				if (!m_fLeftBinding) {
					if (nGotoFrameBind == 1)
						id = 0;
					else
						id = 2;
				} else {
					//左綴じの場合
					if (nGotoFrameBind == 1)
						id = 1;
					else
						id = 3;
				}

				/// ワイド表示ならば、、、
				if (m_face.isWideMode()) {
					// Wide mode moves the id on by one and wraps 3 to 0.
					id++;
					id &= 3;
				}

				//コマ始点に移動
				rscrlGetFrameEdgePos(id, m_rcPlaneRect[0], ptOffset);
				//画面調整
				//幅あわせ
				if (cxPlane < rcZoomDisp[2]) {
					ptOffset[0] = CommonHelpers.mapIndex(cxPlane, rcZoomDisp[2], 2, left);
				}
				//高さあわせ
				if (cyPlane < rcZoomDisp[3]) {
					ptOffset[1] = CommonHelpers.mapIndex(cyPlane, rcZoomDisp[3], 2, top);
				}
			}
		} else {
			BSLib.copyPOINT(ptOffset, m_ptPageOff[nBank]);
		}

		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcZoomDisp, ptOffset, ptOffset);
		// Runs after clamping, so a plane smaller than the view is centred on that axis,
		// overriding the clamp.
		rscrlGetPageOverOffset(ptOffset, rcZoomDisp);
		setPageOffset(ptOffset, nBank);
	}

	public boolean setupRScrlPage(int nPageNo) 
	{
		m_rscrlExtentionPage = null;

		m_nZoomImageScale = 100;

		//ページファイルの読み込み
		if(!loadRScrlPageFile(nPageNo))	return false;

		//定速スクロールコンテンツかチェック
		m_fRScrlConstSeqScrl = chkRScrlConstSeqScrl();

		setRScrlPlaneFitScale();
		m_nRScrlBank = 0;
		m_fEnableOffscr[1] = m_fEnableOffscr[0] = false;
		BSLib.zeroByte(m_bInsideFlg, 0, 108);
		setScroll(false);
		m_fEventReady = false;
		m_nPageNo = nPageNo;
		m_fUseRSImgcash = false;
		BSLib.setPOINT(m_nPlaneRenderCount, 0, 0);
		m_nPlaneRenderStep = 0;
		m_nBlkOff = 0;
		m_nBlkSize = 0;
		//オフスクリーンの作成
		if (!createRScrlImagePage()) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_CREATEIMAGE));
		}
		m_lnRScrlSeqScrlIconTime = 0;

		if(m_rscrlExtensionData != null) judgmentRscrlCondition();

		return true;
	}

	public void setupRScrlScrollPage()
	{
		// The scroll runs from the current bank's offset to the other bank's offset, since bank ^
		// 1 swaps 0 and 1. Both points are converted with the current bank.
		int nRScrlBank = m_nRScrlBank;
		//スクロール開始点をセットする
		BSLib.copyPOINT(m_ptScrlBegin, m_ptPageOff[nRScrlBank]);
		//スクロール相手先ポイントをセットする
		BSLib.copyPOINT(m_ptScrlEnd, m_ptPageOff[nRScrlBank ^1]);
		posPageToDisp(m_ptScrlBegin, m_ptScrlBeginDisp, m_nRScrlBank);
		posPageToDisp(m_ptScrlEnd, m_ptScrlEndDisp, m_nRScrlBank);
		BSLib.copyPOINT(m_ptScrlDisp, m_ptScrlBeginDisp);
	}

	/**
	 * Returns 0 when the menu was showing, 23 when a clickable balloon was hit, 20 to step to a
	 * balloon, or the BACK key code to end.
	 */
	public int touchReleasedRScrlTapBalloon(Coordinate coord, boolean fBlnEnd)
	{
		int[] rcBalloon = new int[4];
		int nBalloonIndexBefore = m_nBalloonIndex;
		int nRet = 0;

		if (m_Touch.isMainMenuDisplpay()) {	//メニューが表示されている場合、消します
			rscrlEndBalloon();	//バルーン用消去
			//バルーン画面から抜けたので、階層を一つ下げる 
			setProcLoop(getProcSP() - 1, false);
			//メニューを再表示する 
			m_parent.createMainMenu();
			return 0;
		}

		//対象が無い場合次へ進む
		if (isScrlBalloonClickEvent(m_nBalloonIndex) == false) {
			// On the last balloon this falls through to the end-of-balloon path.
			if(m_nBalloonIndex + 1 < m_nBalloonListCount)
				return 20;
		}else{
			int[] rcZoomDisp = new int[4];
			BSLib.copyRECT(rcZoomDisp, m_rcZoomDisp);
			int nBalloonIndexTmp = 0;
			for (nBalloonIndexTmp = 0; nBalloonIndexTmp < m_nBalloonListCount; nBalloonIndexTmp++) {
				if(true == isScrlBalloonClickEvent(nBalloonIndexTmp))
				{
					int nBalloonListNum = m_bBalloonList[nBalloonIndexTmp];
					getScrlClickEventRect(nBalloonListNum, rcBalloon);
					rectPageToDisp(rcBalloon, rcBalloon, m_nRScrlBank);
					
					// intersectRect writes the visible part into rcBalloon, so only that part is
					// hit-tested after zooming to screen units.
					if(	BSLib.intersectRect(rcBalloon, rcZoomDisp, rcBalloon) != true)	// クリックイベントが現在の表示サイズ内にない	
						continue;
					
					BSLib.zoomRECT(rcBalloon, rcBalloon, m_nScale, 0);

					if(coord.isInsideRect(rcBalloon, m_rcScrDisp) == true)
					{
						if(getScrlClickEventCode(nBalloonListNum) == true)
						{
							m_nBalloonIndex = nBalloonIndexTmp;
							nRet = 23;
							break;							
						}
					}					
				}
				else
				{
					// Only the first non-clickable balloon after the starting index is taken,
					// because the index stops changing once it moves.
					if(nBalloonIndexBefore == m_nBalloonIndex)
						if(nBalloonIndexBefore < nBalloonIndexTmp)
							m_nBalloonIndex = nBalloonIndexTmp;
				}
			}
		}

		if(nRet == 0){
			if(m_nBalloonIndex != nBalloonIndexBefore && m_nBalloonIndex < m_nBalloonListCount)
			{
				/// バルーン表示実行
				m_nBalloonIndex--;
				nRet = 20;
			}
			else
			{
				if(m_fWithSmallpage == false && this.m_fRScrlSeqScrl)
				{
					m_nBlnEndKey = 207;
					m_fBlnEndKey = true;
				}

				//バルーン終了 
				m_fTouchBlnEndKey = fBlnEnd;
				nRet = ResOptionMenu.BACK.getKeyCode();
			}
		}

		return nRet;
	}

	public boolean isScrlBalloonClickEvent(int nIndex) { return m_bBalloonAtr[nIndex] != 0; }

	private int getRScrlPlaneBlkimgOff(byte[] dat, int num, int plane_num)
	{
		// Each plane has a 4-byte entry starting 18 bytes past the zoomed plane address, so plane
		// 2 is read at address + 26.
		return BSLib.getInt(dat, (plane_num * 4 + 18 + m_nZoomPlaneAdr[num]));
	}

	private int getRScrlPageScaleMIN(int[] rcPage)
	{
		int nRet = 0;
		int nRetScaleW = 0;
		int nRetScaleH = 0;

		// Each axis gives a rounded percentage. Page 480x800 on plane 960x1280 gives 50 and 63, so
		// the result is 50, capped at m_nScaleFit.
		nRetScaleW = (int)(((float)(rcPage[2] * 100)) /
							((float)(m_rcPlaneRect[0][2])) + 0.5);
		nRetScaleH = (int)(((float)(rcPage[3] * 100)) /
							((float)(m_rcPlaneRect[0][3])) + 0.5);
		nRet = nRetScaleW < nRetScaleH ? nRetScaleW : nRetScaleH;

		if(nRet > m_nScaleFit)	nRet = m_nScaleFit;

		return nRet;
	}

	private boolean loadRScrlPageFile(int nPage, boolean fFitscale)
	{
		// The progress bar is hidden again on every return path.
		m_canvas.showProgressBar(true);

		//スケールがいらないページは現在の処理で、必要なページはスケールを探しに行く
		if(!fFitscale){
			if(loadRScrlScalingPageFile(nPage) == false) {
				m_canvas.showProgressBar(false);
				return false;
			}
		}else {
			if(loadRScrlPageFile(nPage) == false) {
				m_canvas.showProgressBar(false);
				return false;
			}
		}
		m_canvas.showProgressBar(false);
		return true;
	}

	private void getRScrlOrientationOffset(int nBank, int[] ptOffset, int[] ptRet)
	{
		BSLib.copyPOINT(ptRet, ptOffset);

		if(!equalRotation()){
			int nScale = m_nScale;
			int[] rcDisp = new int[4];
			int[] rcScrDisp = new int[4];
			int[] rcRealDisp = new int[4];

			// 画面サイズを退避
			getAllDispSize(rcDisp, rcScrDisp, rcRealDisp);
			// Switches the sizes and scale to the fit values of the current orientation, then
			// restores both, because other methods read these fields.
			m_nScale = m_nScaleFit;

			int orientation = m_BSImage.getOrientation();
			m_BSImage.getDisplaySizeOrientation(orientation, m_face, m_rcDisp, m_rcScrDisp, m_rcRealDisp);
			getRScrlOrientationOffset(ptRet, nBank, m_BSImage.getScrOrientation(), true);

			// 画面サイズを元に戻す
			m_nScale = nScale;
			setAllDispSize(rcDisp, rcScrDisp, rcRealDisp);
		}
	}

	private void wideResImageTurn(int index)
	{
		// The new image is created before the old one is recycled, because it is built from the
		// old image.
		Image turnRsimg = Image.createImage(m_BSImage.m_resImg[index], 270.0F);
		m_BSImage.m_resImg[index].recycle();
		m_BSImage.m_resImg[index] = null;
		m_BSImage.m_resImg[index] = turnRsimg;
	}

	private boolean rscrlPagejump(int nPage, int nStep, int[] ptdisp) { return rscrlPagejump(nPage, nStep, ptdisp, false); }

	private boolean rscrlPagejump(int nPage)
	{
		// Jumping to the current page is refused unless the file count is 1.
		if(nPage == m_nPageNo && m_face.getFileMax() != 1)	return false;
		return rscrlPagejump(nPage, 0, null);
	}

	//　保存してあるデータからイメージを作成します
	public boolean createRSImage2(boolean flipFlag)
	{
		return createRSImage2(m_pbZoomPage, m_rcZoomPlaneRect, m_szZoomBlock, flipFlag);
	}

}
