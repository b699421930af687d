package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl  implements BSDef
{
	private AbstractBSViewer	m_parent;
	private BSCanvasImage		m_BSImage;
	private BSTouch				m_Touch;
	private AbstractBSDL		m_dl;

	private int			m_nPlaneCnt;
	private int			m_nPageNo;
	protected int			m_nFrameNoBkup;
	protected int			m_nFrameMax;
	private int			m_nBlkOff;							// offset of the current block image
	private int			m_nBlkSize;							// size of the current block image
	private int			m_nTblOff;							// offset of the shared block table
	private int			m_nTblSize;							// size of the shared block table
	private int			m_nBlockW;
	private int			m_nBlockH;
	private int			m_nScale;
	private int			m_nScaleFit;
	private int			m_nZoomPage;
	private int			m_nPlaneRenderStep;
	private int[]		m_nPlaneRenderOff;
	private int[]		m_nPlaneRenderCount;
	private boolean		m_fEventReady;
	public int			m_nBalloonListCount;
	public int			m_nBalloonIndex;
	private int[]		m_nFrameNo;
	private int			m_nExpandBallonNo;
	public boolean		m_fUseRSImgcash;
	private int[]		m_ptPageOffBkup;
	private byte[]		m_pbPage;
	private byte[]		m_bRenderFlg;
	private byte[]		m_bBalloonAtr;
	private byte[]		m_bBalloonParam;
	private boolean		m_fWithSmallpage;
	private int			m_rgbPageBack;
	private int[]		m_rcDisp;
	private int[]		m_rcZoomDisp;
	private int[]		m_rcScrDisp;
	private int[][]		m_ptPageOff;
	public boolean[]	m_fEnableOffscr;
	public int[][]		m_rcPlaneRect;
	private int[]		m_nPlaneAtr;
	private int			m_nRScrlBank;
	private boolean		m_fScrollBack;
	private boolean		m_fSmallpage;
	private boolean		m_fRScrlSeqScrl;
	private boolean		m_fRScrlConstSeqScrl;
	
	
	private int			m_nEventcodeId;
	private int			m_nEventcodeParam;
	private int			m_nEventcodeDependFrame;
	private AbstractBSCanvas m_canvas;
	
	public boolean createRSImage2(byte[] pData, int[] rcPlane, int[] pPageSize, boolean fScr)
	{
		int pSrcOff;

		// Once the whole page cache is built, further calls do no work.
		if (m_fUseRSImgcash == true)
		{
			return true;
		}
		// Stepwise renderer, one step per call: 0 locates a block, 1 decodes it, 2 draws it. It
		// returns true only after a block is drawn. Step 99 marks failure and, like 3, falls to
		// the default, so every later call returns false.
		switch (m_nPlaneRenderStep)
		{
		case 0:	// locate the data of the next block
			try
			{
				// Number of blocks per row and column, rounded up so a partial block at the edge
				// still counts; a plane 1000 wide with pages 480 wide gives (1000+479)/480 = 3.
				m_nBlockW = (rcPlane[2] + pPageSize[0] - 1) / pPageSize[0];
				m_nBlockH = (rcPlane[3] + pPageSize[1] - 1) / pPageSize[1];
				// Entry 0 of the offset table is the shared table; an offset of 0 means there is
				// none, so only block data is decoded.
				pSrcOff = m_nTblOff = getRScrlPlaneBlkimgOff(pData, 0, 0);
				if (pSrcOff == 0)
				{
					m_nTblSize = 0;
				}
				else
				{
					m_nTblSize = getRScrlPlaneBlkimgOff(pData, 0, 1) - pSrcOff;
				}
				// Entry 1 is skipped, and blocks follow in row-major order; with 3 blocks per row,
				// column 1 of row 2 is entry 1 + 2*3 + 1 = 8. A block's size is the next entry's
				// offset minus its own.
				int	nRScrlBlockCnt = 1 + m_nPlaneRenderCount[1] * m_nBlockW + m_nPlaneRenderCount[0];
				m_nBlkOff = getRScrlPlaneBlkimgOff(pData, 0, nRScrlBlockCnt);
				m_nBlkSize = getRScrlPlaneBlkimgOff(pData, 0, nRScrlBlockCnt + 1) - m_nBlkOff;

				// Pixel position of this block inside the page image.
				BSLib.setPOINT(m_nPlaneRenderOff, pPageSize[0] * m_nPlaneRenderCount[0], pPageSize[1] * m_nPlaneRenderCount[1]);
			}
			catch (Exception ee)
			{
				m_fUseRSImgcash = false;
				m_nPlaneRenderStep = 99;
				return	false;
			}

			m_nPlaneRenderStep++;
			return	false;
		case 1:	// decode the block image (table + block data)
			try
			{
				System.gc();

				// The shared table and the block are joined in this order, so each block decodes
				// as one complete image.
				byte[] buf = new byte[m_nTblSize + m_nBlkSize];
				if (m_nTblSize > 0)
				{
					System.arraycopy(pData, m_nTblOff, buf, 0, m_nTblSize);
				}
				System.arraycopy(pData, m_nBlkOff, buf, m_nTblSize, m_nBlkSize);
				
				m_BSImage.m_imgCash = Image.createImage(buf, 0, buf.length);
				
				m_nPlaneRenderStep++;
			}
			catch (Exception ee)
			{
				m_fUseRSImgcash = false;

				if (m_BSImage.m_imgCash != null){
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				m_nPlaneRenderStep = 99;
			}

			return	false;
		case 2:	// draw the block onto the page image
			try
			{
				int[] rcRenderOff = new int[4];
				BSLib.setRECT(rcRenderOff, 0, 0, m_BSImage.m_imgCash.getWidth(), m_BSImage.m_imgCash.getHeight());
				BSLib.copyOffscr(null, m_BSImage.m_imgCash, m_nPlaneRenderOff, m_BSImage.m_graRSPage, rcRenderOff, rcPlane, false);
				if (m_BSImage.m_imgCash != null){
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				// advance to the next block
				if (m_nPlaneRenderCount[0] + 1 < m_nBlockW)
				{
					m_nPlaneRenderCount[0]++;
				}
				else
				{
					m_nPlaneRenderCount[0] = 0;
					m_nPlaneRenderCount[1]++;
				}
				// Shows progress after each block; the repeat below paints again with the cache
				// flag set.
				paintRSImageable(fScr);
				// all blocks drawn: the page cache is complete
				if (m_nPlaneRenderCount[1] >= m_nBlockH)
				{
					m_fUseRSImgcash = true;
					paintRSImageable(fScr);
				}
				// Back to step 0 so the next call starts on the next block.
				m_nPlaneRenderStep = 0;
				m_nBlkOff = m_nBlkSize = 0;
				System.gc();
			}
			catch (Exception ee)
			{
				m_fUseRSImgcash = false;
				if (m_BSImage.m_imgCash != null){
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				m_nPlaneRenderStep = 99;
				return	false;
			}

			return	true;
		case 3:
		default:
			return	false;
		}
	}

	public boolean createRSImgBallon(){
		if (m_BSImage.m_imgBalloon != null){
			m_BSImage.m_imgBalloon.recycle();
			m_BSImage.m_graBallon = null;
		}
		
		// The balloon parameter is the plane index whose rectangle sizes the balloon image.
		byte n = m_bBalloonParam[m_nBalloonIndex];
		int[] pRect = m_rcPlaneRect[n];
		int w = pRect[2];
		int h = pRect[3];
		
		System.gc();
		
		m_BSImage.m_imgBalloon = Image.createImage(w, h);
		m_BSImage.m_graBallon = m_BSImage.m_imgBalloon.getGraphics();

		boolean f = createRSImage(m_BSImage.m_graBallon, m_BSImage.m_imgBalloon, n);
		if (!f){
			if (m_BSImage.m_imgBalloon != null){
				m_BSImage.m_imgBalloon.recycle();
				m_BSImage.m_graBallon = null;
			}
		}
		
		return f;
	}
	public boolean createRSImgPage(){
		if (m_BSImage.m_imgRSPage != null){
			// The old page image is only dropped, not recycled.
			m_BSImage.m_imgRSPage = null;
			m_BSImage.m_graRSPage = null;
		}
		int[] pRect = m_rcPlaneRect[0];
		int w = pRect[2];
		int h = pRect[3];

		System.gc();
		System.gc();

		m_BSImage.m_imgRSPage = Image.createImage(w, h);
		m_BSImage.m_graRSPage = m_BSImage.m_imgRSPage.getGraphics();
		boolean f = createRSImage(m_BSImage.m_graRSPage, m_BSImage.m_imgRSPage, 0);
		if (!f){
			if (m_BSImage.m_imgRSPage != null){
				// do not recycle.
				m_BSImage.m_graRSPage = null;
			}
			return f;
		}
		// Setting this makes createRSImage2 return at once, since the page is already built.
		m_fUseRSImgcash = true;
		return f;
	}
	public boolean createRScrlballoonList (boolean fWithSmallpage, boolean fFirstCheck)
	{
		int[] rcDisp = new int[4];
		int	rcPage[] = new int[4];
		int	rcRatioPage[] = new int[4];
		int	lpAreaTable[] = new int[4];
		int	nCnt;
		
		m_fWithSmallpage = fWithSmallpage;
		BSLib.copyRECT(rcDisp, m_rcZoomDisp);
		// The visible area, mapped into page coordinates of the current bank.
		BSLib.setRECT(rcPage, 0, 0, rcDisp[2], rcDisp[3]);
		rectDispToPage(rcPage, rcPage, m_nRScrlBank);
		m_nBalloonListCount = 0;
		m_nBalloonIndex = 0;
		nCnt = getScrlClickEventCount();
		for (int i = 0; i < nCnt; i++)
		{
			getScrlClickEventRect(i, lpAreaTable);
			if (BSLib.intersectRect(rcRatioPage, rcPage, lpAreaTable))
			{
				// s1 is the event area, s2 the display area, s3 the visible part of the event.
				int s1 = lpAreaTable[2] * lpAreaTable[3];
				int s2 = rcDisp[2] * rcDisp[3];
				int s3 = rcRatioPage[2] * rcRatioPage[3];
				// Only events whose code passes are listed; that call fills the m_nEventcode
				// fields used below.
				if (getScrlClickEventCode(i))
				{
					int byDependFrame = m_nEventcodeDependFrame;
					if (!fWithSmallpage)
					{
						boolean fAdd;
						// Without the small page, an event is listed when at least half of it, or
						// half a screen of it, is visible. A frame-bound event qualifies with any
						// visible part in its own frame, and elsewhere only when zoomed out below
						// the fit scale.
						if (byDependFrame == 255)
						{
							// 255: only listed together with the small page
							fAdd = false;
						}
						else if (byDependFrame != 0 && !m_fRScrlSeqScrl)
						{
							// the event belongs to one frame (1-based)
							byDependFrame--;
							if (m_nFrameNo[m_nRScrlBank] == byDependFrame)
							{
								fAdd = (s3 > 0);
							}
							else
							{
								fAdd = (m_nScaleFit > m_nScale && s3 >= s1 / 2);
							}
						}
						else
						{
							fAdd = (s3 >= s1 / 2 || s3 >= s2 / 2);
						}
						if (fAdd)
						{
							// With fFirstCheck the caller only wants to know if any balloon
							// exists, so the first match ends the search.
							if (fFirstCheck)
							{
								return true;
							}
							addRScrlballoonList(i, m_nEventcodeId, m_nEventcodeParam);
							// The list holds at most 108 entries.
							if (m_nBalloonListCount == 108)
							{
								break;
							}
						}
					} else {
						// With the small page, only the first event bound to 255 is listed.
						if (byDependFrame == 255) {
							if (fFirstCheck)
							{
								return true;
							}
							addRScrlballoonList(i, m_nEventcodeId, m_nEventcodeParam);
							break;
						}
					}
				}
			}
		}
		m_nExpandBallonNo = 0;

		return	(m_nBalloonListCount != 0);
	}
	public void dragScrollRScrlRender(int[] pOffset, int nDivide, boolean fScr)
	{
		// Drawing is skipped while a rotation is in progress.
		if (m_canvas.isRotationExec()) return;
		int[]	ptOffset = new int[2];
		BSLib.copyPOINT(ptOffset, pOffset);
		// The background is filled first so areas outside the page are cleared.
		BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		setPageOffset(ptOffset, nDivide);
		renderRScrl(fScr);
		repaint();
	}
	public void dragScrollRScrlRenderEnd(int[] pOffset, int nDivide)
	{
		dragScrollRScrlRender(pOffset, nDivide, true);
		if (m_pbPage == null) {	return;	}
		// After the drag ends, the frame nearest the new position becomes the current one.
		m_nFrameNo[m_nRScrlBank] = getPeriStepRScrlSeqScrl();
	}
	public void exitRScrlZoom () {
		int[] rc = new int[4];
		int[] rcPage;
		BSLib.copyRECT(rc, m_rcZoomDisp);

		rcPage = m_rcPlaneRect[0];
		int[] pageOff = m_ptPageOff[m_nRScrlBank];
		int[] pOffset = new int[2];
		if (rscrlGetPageEdgePos(rcPage, rc, pageOff, pOffset))
		{
			rscrlGetPageOverOffset(pOffset, rc);
			nextRScrlFrame2(pOffset,  getPeriStepRScrlSeqScrl());
			if (setupRScrlScroll(3))
			{
				setScroll(true);
				m_fScrollBack = false;
			}
		}
		else
		{
			nextRScrlFrame();
			renderRScrl(true);
		}
		BSTouch m_Touch = this.m_Touch;
		if( !m_Touch.m_fTouchPrev &&
			!m_Touch.m_fTouchNext ){
			m_nZoomPage = chkZoomPage(m_nScale);
		}
	}
	public int getBalloonAtr () {
		return	m_bBalloonAtr[m_nBalloonIndex];
	}
	public int getBalloonParam () {
		return	m_bBalloonParam[m_nBalloonIndex];
	}

	public int[] getDisp() {
		int[]	rc = new int[4];
		BSLib.copyRECT(rc, m_rcDisp);
		return	rc;
	}

	public void getNextStepRScrlSeqScrl()
	{
        if (m_pbPage == null)	return;

		m_nFrameNoBkup = getPeriStepRScrlSeqScrl();
		// Moves to the next frame but never past m_nFrameMax - 1.
		if ((m_nFrameNoBkup + 1 >= 0) && (m_nFrameNoBkup + 1 < m_nFrameMax))
		{
			m_nFrameNoBkup++;
		}
		getRScrlFramePoint(m_nFrameNoBkup, m_ptPageOffBkup);
	}
	public int getPageBackColor(){
		return	m_rgbPageBack;
	}
	public int[] getPageOffset(int nIdx) {
		int[]	pt = new int[2];
		BSLib.copyPOINT(pt, m_ptPageOff[nIdx]);
		return	pt;
	}
	public int[] getPagePlane(int nPNo) {
		int[]	rc = new int[4];
		BSLib.copyRECT(rc, m_rcPlaneRect[nPNo]);
		return	rc;
	}
	public int getPlaneAtr(int nPNo){
		return	m_nPlaneAtr[nPNo];
	}
	public int getRScrlBank(){
		return	m_nRScrlBank;
	}
	public int getRScrlFrameNo(int bank)
	{
		return	m_nFrameNo[bank];
	}
	public int getRScrlPageNo()
	{
		return	m_nPageNo;
	}
	public void getRScrlZoomFitOffset(int nScale, int[] pConstPageOff, int[] pPageOff)
	{
		int[] rcDisp = new int[4];
		int[] pageOff = new int[2];
		BSLib.copyPOINT(pageOff, pConstPageOff);
		BSRScrlZoom.getRScrlZoomOffset(pageOff, m_rcDisp, nScale, m_nScaleFit);
		BSLib.zoomScrtoDisp(rcDisp, m_rcDisp, m_nScaleFit, 0);
		// The fit-scale offset is clamped to the page edges.
		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, pageOff, pageOff);
		rscrlGetPageOverOffset(pageOff, rcDisp);

		BSLib.copyPOINT(pPageOff, pageOff);
	}
	public int getScale() { return m_nScale; }
	public int[] getScrDisp(){
		int[]	rc = new int[4];
		BSLib.copyRECT(rc, m_rcScrDisp);
		return	rc;
	}
	public boolean getUseRSImgcash()
    {
		return m_fUseRSImgcash;
    }
	public boolean getWithSmallpage() { return m_fWithSmallpage; }
	public int[] getZoomDisp() {
		int[]	rc = new int[4];
		BSLib.copyRECT(rc, m_rcZoomDisp);
		return	rc;
	}
	public void initRScrlRenderFlg()
	{
		for (int i = 0; i < m_nPlaneCnt; i++)
		{
			m_bRenderFlg[i] = 1;
			// planes with attribute bit 0 set are not rendered
			if ((m_nPlaneAtr[i] & 1) != 0)
			{
				m_bRenderFlg[i] = 0;
			}
		}
	}
	public boolean isEventReady(){
		return	m_fEventReady;
	}
	public boolean isRScrlConstSeqScrl(){
		return	m_fRScrlConstSeqScrl;
	}
	public boolean isRScrlSeqScrl(){
		return	m_fRScrlSeqScrl;
	}
	
	public boolean isRotate180() {
		if (m_canvas.isRotationWaitProcess() || m_canvas.isRotationExec()) return false;
		int r = m_canvas.BSgetRotation();
		int r2 = m_parent.getWindowManager().getDefaultDisplay().getOrientation();
		// Different rotations with the same parity mean a 180-degree turn, e.g. 1 and 3.
		if (r != r2 && ((r % 2) == (r2 % 2))){
			return true;
		}
		
		return false;
	}

	public boolean isScrlBalloonClickEvent(){
		return	(m_bBalloonAtr[m_nBalloonIndex] != 0);
	}
	public boolean isSmallpage(){
		return	m_fSmallpage;
	}
	public boolean isWholeView () {
		return	(m_nScale == m_canvas.getScaleMIN());
	}
	public void nextRScrlFrame()
	{
		int[] po = new int[2];

		int byBank = m_nRScrlBank;
		// The other bank, holding the off-screen frame.
		byBank ^= 1;
		int frame;
		if (m_nScaleFit > m_nScale)
		{
	    	frame = nextRScrlAreaFrameViewer(po);
		}else{
			frame = nextRScrlMoveFrameViewer(po, m_nRScrlBank);
		}
		// The viewer returns a 1-based frame; 0 means none, so the off-screen bank is disabled.
		if (frame != 0)
		{
			frame--;
			nextRScrlFrame2(po, frame);
			if (m_nFrameMax == 1)
			{
				m_fEnableOffscr[byBank] = false;
			}
		}
		else
		{
			m_fEnableOffscr[byBank] = false;
			return;
		}		
	}
	
	public boolean onConfigurationChanged180(){
		// A rotation flag left from suspension must not block this one.
		if (m_canvas.isSuspending()){
			m_canvas.setRotationExec(false);
		}
		
		// Ignores the change while a rotation is pending or running; the flag set next blocks
		// reentry.
		if (m_canvas.isRotationWaitProcess() || m_canvas.isRotationExec()) return false;
		
		m_canvas.setRotationExec(true);
		m_canvas.setRotation(m_parent.getWindowManager().getDefaultDisplay().getOrientation());

		int[] disp = new int[4];
		int[] dispscr = new int[4];
		int[] dispsize = new int[4];

		int nScaleMin = m_canvas.getScaleMIN();
		if (m_nScale == nScaleMin && nScaleMin != m_nScaleFit && !m_fRScrlSeqScrl){
			chgRScrlSeqScrl();
		}
		m_BSImage.getAllDispSize( disp, dispscr, dispsize );
		setRScrlConfigurationChangedLandscape(disp, dispscr, dispsize, true);

		// Scroll and off-screen state are read before the page is reset.
		boolean fScroll = m_canvas.isScroll();
		boolean fEnableOffscr = m_fEnableOffscr[m_nRScrlBank ^ 1];
		// resetRScrlPage / clearImageDisp must not change the event state
		boolean fEventReady = m_fEventReady;
		resetRScrlPage(m_ptPageOff[m_nRScrlBank], m_nScaleFit);
		clearImageDisp();
		m_fEventReady = fEventReady;
		resetRScrlScroll(fScroll, fEnableOffscr);
		setUpdate(true);
		// If the top of the process stack is 6, its loop is ended.
		if (m_canvas.getProcStack(getProcSP() - 1) == 6){
			setProcLoop(getProcSP() - 1, false);
		}
		m_canvas.m_nScale = m_nScaleFit;
		int nPageScaleMin = getRScrlPageScaleMIN();
		m_canvas.setScaleMIN(nPageScaleMin);
		if (m_canvas.isScroll()){
			m_dl.setDLThreadWaitFlag(false);
		}
		return true;
	}

}
