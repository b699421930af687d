package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef {

	public static final int CLICKEVENT_SIZE = 108;
	public static final int INSIDEFLG_SIZE = 108;
	private static final int PLANE_MAX = 108;
	private static final int BALLOONLIST_MAX = 108;

	private static final int OFFSCR_MAX = 2;
	private static final int RS_FRAME_CNT = 500;
	private static final int RS_FRAME_GAP = 10;
	private static final int SEQSCRL_SPD = 80;
	private static final int ZOOM_SHIFT_SPD = 1;
	/**
	 * 22 frame gaps, i.e. 220.
	 */
	private static final int SEQSCRL_SHIFT_H = (RS_FRAME_GAP * 22);
	private static final int KEYEVENT_ENABLETIME = 2000;

	//*** アイコンの配置 0:上 1:右 2:下 3:左 ***
	private static final int[][] SEQSCRLICON_OFF = {
		{-1, 0},
		{0, 1},
		{1, 0},
		{0, -1},
	};

	private final int[][] m_nSeqScrolIconID = new int[4][4];

	private static final int CLICKFRM_BLINK_SPD = 8;

	protected static final int RS_TARGET_DISP = 0x00000002;
	protected static final int RS_TARGET_ALL = 0x00000003;

	protected static final int RS_PLANEATR_BACKCLR = 0x00000008;
	private static final int RS_PLANEATR_CENTER = 0x00000004;
	private static final int RS_PLANEATR_BALLOON = 0x00000001;

	protected static final int RS_RENDERFLG_RAS = 0x00000001;

	private AbstractBSViewer m_parent = null;

	private BSError m_error = null;
	private BSFace m_face = null;
	private BSComposite m_master = null;
	private AbstractBSDL m_dl = null;
	private AbstractBSAsync m_async = null;
	private BSCanvasImage m_BSImage = null;
	private BSTouch m_Touch = null;
	private BSMenu m_menu = null;
	private BSMedia m_media = null;

	private RscrlExtentionData m_rscrlExtensionData = null;

	private ExtentionPage m_rscrlExtentionPage = null;

	public BSRScrlZoom m_rscrlZoom = null;

	public BSRScrlImageCash m_rscrlImgCash = null;

	private int m_nRScrlBank;
	protected int m_nFrameMax;
	protected int m_nFrameNoBkup;

	private int[] m_rcRealDisp = new int[4];
	private int[] m_rcScrDisp = new int[4];
	private int[] m_rcDisp = new int[4];
	private int[] m_rcZoomDisp = new int[4];

	private byte[] m_pbPage = null;

	public boolean m_fEnableOffscr[] = null;

	private int[][] m_ptPageOff = null;
	private int[][] m_ptDispOff = null;
	private int[] m_nFrameNo = null;
	private int[] m_rcFrameAll = null;

	private byte m_bRenderPri[] = null;
	private byte m_bRenderFlg[] = null;
	private byte m_bBalloonList[] = null;
	private byte m_bBalloonAtr[] = null;
	private byte m_bBalloonParam[] = null;

	private int m_nMaterialSize = 0;
	private byte m_pbMaterialbuf[] = null;

	private byte[] m_bInsideFlg = null;

	private boolean m_fTouchBlnEndKey = false;
	private boolean m_fTouchDoubleEndKey = false;
	private int[] m_ptTouchDoubleEndPoint = null;

	public int[] m_ptScrlBegin = null;
	private int[] m_ptScrlEnd = null;
	private int[] m_ptScrlBeginDisp = null;
	private int[] m_ptScrlEndDisp = null;
	private int[] m_ptScrlDisp = null;

	private int[] m_nPlaneAdr = null;
	public int[][] m_rcPlaneRect = null;
	private int[][] m_szPlaneBlk = null;

	private int[] m_nPlaneAtr = null;
	private int[] m_nPlaneRenderCount = null;
	private int[] m_nPlaneRenderOff = null;

	private int m_nPlaneCnt;
	private int m_nPlaneRenderStep;
	private int m_nEventcodeId;
	private int m_nEventcodeParam;
	private int m_nEventcodeDependFrame;
	private int m_nClickFrameBlinkStep;
	private boolean m_fClickFrameBlink;

	private int m_nTblOff;

	private int m_nTblSize;
	private int m_nBlkOff;
	private int m_nBlkSize;
	private int m_nBlockW;
	private int m_nBlockH;

	private int m_rgbPageBack;

	private int m_nPageNo;
	private int m_nPageTrs;
	private int m_nPageTrsCount;
	private boolean m_fLeftBinding;
	private boolean m_fScrollBack;

	private int m_nScrlTime;
	private int m_nScrlCount;

	public int m_nBalloonIndex;
	public int m_nBalloonListCount;
	private int m_nExpandBallonNo;

	private int m_nEventNo;
	private int m_nEventParam;
	private int m_nEventHead;
	private boolean m_fEvent;

	private boolean m_fEventBkltWithVib;
	private boolean m_fEventReady;

	private boolean m_fEventTimerFirst;
	private int m_nEventTime;
	private int m_nEventCount;
	private int m_nEventCount2;

	private int m_nEventBkltSpeed;
	private int m_nEventBkltCount;
	private int m_nEventVibration;

	private boolean m_fEventDispDisenable;

	protected boolean m_fBlnEndKey;
	protected int m_nBlnEndKey;

	public boolean m_fUseRSImgcash = false;
	private int m_nZoom;
	private int m_nZoomPage;

	private boolean m_fWithSmallpage;
	private boolean m_fSmallpage = false;

	private boolean m_fRScrlSeqScrl = false;
	private long m_nRScrlKeyDownEventTime;

	private int[] m_ptPageOffBkup = null;

	private int m_nRScrlWaitTimeAutoStep;
	private boolean m_fRScrlSndEndAutoStep;

	private boolean m_fRScrlSecScrlEndMes = false;
	private boolean m_fRScrlSecScrlBeginMes = false;
	private long m_lnRScrlSeqScrlIconTime;
	private short[] m_nSeqscrlIconId = null;

	private boolean m_fRScrlViewerResult;

	private boolean m_fRScrlImageCashAble;

	private int m_nScale = 100;
	private int m_nScaleFit = 100;
	private int m_nScaleSave = 0;
	private int m_nScaleMinSave = 0;
	private boolean m_fRScrlConstSeqScrl;

	private int m_nZoomImageScale = 100;

	private int[] m_rcZoomPlaneRect = null;
	private int[] m_nZoomPlaneAdr = null;
	private int[] m_szZoomBlock = null;

	private byte[] m_pbZoomPage = null;

	private byte[] pagebin50 = null;

	private AbstractBSCanvas m_canvas;

	public BSRScrl(AbstractBSCanvas canvas) {

		m_canvas = canvas;

		m_parent = (AbstractBSViewer) m_canvas.getContext();

		m_face = m_canvas.m_face;
		m_master = (BSComposite) m_canvas.m_master;
		m_error = canvas.m_error;
		m_BSImage = canvas.m_BSImage;
		m_dl = canvas.m_dl;
		m_async = canvas.m_async;
		m_Touch = canvas.m_Touch;
		m_menu = canvas.m_menu;
		m_media = canvas.m_media;

		pagebin50 = null;
	}

	public static AbstractBSViewer getParent(BSRScrl r) {
		return r.m_parent;
	}

	/**
	 * Stores ballonNo, atr and param truncated to bytes. Entries with atr 0 are skipped when an
	 * atr-0 entry with the same param is already listed. If this balloon is the expanded one,
	 * m_nBalloonIndex points at its slot.
	 */
	private void addRScrlballoonList(int ballonNo, int atr, int param) {
		// 属性0の場合、同じパラメータの物はリストに登録しない
		if (atr == 0) {
			for (int i = 0; i < m_nBalloonListCount; i++) {
				if (m_bBalloonAtr[i] == 0 && m_bBalloonParam[i] == param) {
					return;
				}
			}
		}
		if (m_nExpandBallonNo == ballonNo) {
			m_nBalloonIndex = m_nBalloonListCount;
		}
		m_bBalloonList[m_nBalloonListCount] = (byte) ballonNo;
		m_bBalloonAtr[m_nBalloonListCount] = (byte) atr;
		m_bBalloonParam[m_nBalloonListCount] = (byte) param;
		m_nBalloonListCount++;
	}

	/**
	 * One-shot: the flag is cleared here, so the message shows once per request.
	 */
	private boolean beginRScrlSeqScrlMesbox() {
		if (m_fRScrlSecScrlBeginMes) {
			m_fRScrlSecScrlBeginMes = false;
			if (m_fRScrlConstSeqScrl) {
				showMessageConstSeqScrl();
			} else {
				showMessageSeqScrlStart();
			}
			setUpdate(true);
			return true;
		}
		return false;
	}

	/**
	 * Maps a page offset to display pixels at m_nZoom percent. Only multiples of RS_FRAME_GAP are
	 * scaled directly; points between them are interpolated, so every grid point lands on the same
	 * pixel however it is reached. For example, x=23 at zoom 150 gives x1=20, x11=30, x2=45, so
	 * dispOff[0] = 30 + (3*15)/10 = 34.
	 */
	private void calcPageToDisp(int[] pageOff, int[] dispOff) {
		// RS_FRAME_GAP単位の格子点を倍率変換し、その間を線形補間する
		final int x = pageOff[0];
		final int y = pageOff[1];
		final int x1 = (x / RS_FRAME_GAP) * RS_FRAME_GAP;
		final int y1 = (y / RS_FRAME_GAP) * RS_FRAME_GAP;

		final int x11 = (x1 * m_nZoom) / 100;
		final int y11 = (y1 * m_nZoom) / 100;
		final int x2 = ((x1 + RS_FRAME_GAP) * m_nZoom) / 100;
		final int y2 = ((y1 + RS_FRAME_GAP) * m_nZoom) / 100;

		dispOff[0] = x11 + (((x - x1) * (x2 - x11)) / RS_FRAME_GAP);
		dispOff[1] = y11 + (((y - y1) * (y2 - y11)) / RS_FRAME_GAP);
	}

	private int chgRScrlAssignKeycode(int ch) {
		return ch;
	}

	/**
	 * Toggles between the minimum scale and a zoomed scale. At any other scale it returns to the
	 * minimum from frame 0. At the minimum it zooms to m_nScaleFit, or to the maximum when the fit
	 * scale equals the minimum.
	 */
	private void chgRScrlWholePage() {

		boolean chk = (m_face.isNoFreeScroll());

		if (!chk || m_fRScrlConstSeqScrl) {

			int[] zoomdisp = new int[4];
			int[] newPos = new int[2];
			int nScaleTmp = m_canvas.getScaleMIN();
			if (m_nScale != nScaleTmp) {
				m_nScale = nScaleTmp;
				BSLib.zoomScrtoDisp(zoomdisp, m_rcDisp, m_nScale, 0);
				rscrlGetPageOverOffset(newPos, zoomdisp);
				m_nFrameNo[m_nRScrlBank] = 0;
				if (!m_fRScrlConstSeqScrl) {
					m_fRScrlSeqScrl = false;
				}
			} else {
				int zoomScale = m_nScaleFit;
				if (m_nScaleFit == nScaleTmp && !m_fTouchDoubleEndKey) {
					zoomScale = m_canvas.getScaleMAX();
				} else if (m_nScaleFit == nScaleTmp && m_fTouchDoubleEndKey) {
					zoomScale = m_canvas.getScaleMAX();
				}

				m_nScale = zoomScale;
				int bank = m_nRScrlBank;

				if (!m_fTouchDoubleEndKey) {
					// ダブルタップ以外の場合はページ中央を表示する
					BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
					newPos[0] = (m_rcPlaneRect[0][2] - m_rcZoomDisp[2]) / 2;
					newPos[1] = (m_rcPlaneRect[0][3] - m_rcZoomDisp[3]) / 2;
				} else {
					// ダブルタップの場合はタッチ点を基準にする
					int[] dispPos = new int[2];

					// ダブルタップ発生座標の表示原点からの位置
					dispPos[0] = m_ptTouchDoubleEndPoint[0] - m_rcScrDisp[0];
					dispPos[1] = m_ptTouchDoubleEndPoint[1] - m_rcScrDisp[1];

					// 現在のページ原点
					BSLib.copyPOINT(newPos, m_ptPageOff[bank]);

					// 変更前の倍率（最小倍率）で表示座標をページ座標に換算する
					newPos[0] += ((dispPos[0] - m_rcScrDisp[2] / 2) * 100) / nScaleTmp;
					newPos[1] += ((dispPos[1] - m_rcScrDisp[3] / 2) * 100) / nScaleTmp;
					if (m_nScaleFit == nScaleTmp) {
						BSRScrlZoom.getRScrlZoomOffset(newPos, m_rcDisp, m_nScaleFit, m_nScale);
					} else {
						getRScrlZoomFitOffset(nScaleTmp, newPos, newPos);
					}
				}
				if (setupRScrlSeqScrl()) {
					m_fRScrlSeqScrl = true;
				}

			}
			//強制的に再表示処理を行う
			resetRScrlPage(newPos, m_nScale);
			nextRScrlFrame();
			clearImageDisp();
			renderRScrl(true);
			m_canvas.m_nScale = m_nScale;
			// The zoom page is not re-chosen while a page-turn touch is in progress.
			if (!m_Touch.m_fTouchPrev && !m_Touch.m_fTouchNext) {
				m_nZoomPage = chkZoomPage(m_nScale);
			}
			// Cleared so a later call does not reuse a stale double-tap point.
			m_fTouchDoubleEndKey = false;
		}
	}

	/**
	 * Reads the attribute word at byte 8 of the page. Returns false if that read throws, and true
	 * if bit 0x40000 is set or the page has no frames.
	 */
	private boolean chkRScrlConstSeqScrl() {
		boolean ret = false;
		try {
			int nRScrlAtr = BSLib.getInt(m_pbPage, 8);
			if ((nRScrlAtr & 0x40000) != 0) {
				ret = true;
			}
		} catch (Exception e) {
			return ret;
		}

		if (m_nFrameMax == 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * True as soon as any click event whose code is accepted has a depend frame of 0xff.
	 */
	private boolean chkRScrlSmallpage() {
		int[] rect = new int[4];
		int eventNo = getScrlClickEventCount();
		for (int i = 0; i < eventNo; i++) {
			getScrlClickEventRect(i, rect);
			if (getScrlClickEventCode(i)) {
				if (m_nEventcodeDependFrame == 0xff) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the scaling page index plus one, so "no matching scale" (-1) becomes 0. Returns -1
	 * when the conditions do not hold or when the image of that scale is already in use.
	 */
	private int chkZoomPage(int scaleInput) {
		if (m_face.checkFileVersionOver(5, 3) && m_face.isSmartphone()
				&& (m_rscrlExtentionPage != null && !ExtentionPage
						.rscrlIsExpandingPage(m_rscrlExtentionPage))) {

			int index = getRScrlScalingPageScaleIndex(scaleInput);
			int nPageScale = 100;
			if (index != -1) {
				nPageScale = m_rscrlExtentionPage.getZoomPageScale(index);
			}
			int posIndex = index + 1;

			// 既に同じ倍率の画像を使用している場合は切り替えない
			if (m_nZoomImageScale == nPageScale) {
				return -1;
			}
			return posIndex;
		}
		return -1;
	}

	private void closeMainMenu() {
		// The menu belongs to the viewer's views, so it is closed on the UI thread.
		m_parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BSRScrl.getParent(BSRScrl.this).closeMainMenu();
			}
		});
	}

	/**
	 * Builds the plane image block by block onto canvas. The block offset table holds the page
	 * header start at index 0, and block k starts at index k+1. Each block's size is the next
	 * entry minus its own. Returns false and recycles bsImg if any block fails.
	 */
	private boolean createRSImage(Graphics canvas, Image bsImg, int planeIdx) {
		setOptionMenuVisible(false);
		Image srcImg = null;
		try {

			int[] rcPlane = m_rcPlaneRect[planeIdx];
			int iPlaneW = rcPlane[2];
			int iPlaneH = rcPlane[3];

			int[] rcDisp = new int[4];
			BSLib.setRECT(rcDisp, 0, 0, iPlaneW, iPlaneH);

			int[] szBlock = m_szPlaneBlk[planeIdx];
			int iBlockW = szBlock[0];
			int iBlockH = szBlock[1];

			// Rounds up so a partial last block is still drawn; a plane 250 wide with 100-wide
			// blocks needs 3 columns.
			int iBlkCntW = (iPlaneW + iBlockW - 1) / iBlockW;
			int iBlkCntH = (iPlaneH + iBlockH - 1) / iBlockH;
			// ページヘッダ取得
			int iPageHeadOff = getRScrlPlaneBlkimgOff(planeIdx, 0);
			int iPageHeadSize = 0;
			// A header offset of 0 means the page has no shared header, so only the block bytes
			// are decoded.
			if (iPageHeadOff != 0) {
				iPageHeadSize = getRScrlPlaneBlkimgOff(planeIdx, 1) - iPageHeadOff;
			}

			int ptPos[] = new int[2];
			int rcSrc[] = new int[4];
			int iOff = 0;

			for (int iBlkY = 0; iBlkY < iBlkCntH; iBlkY++) {
				for (int iBlkX = 0; iBlkX < iBlkCntW; iBlkX++) {
					// ブロックの開始位置と次のブロックの開始位置からサイズを求める
					int iBlkOff = getRScrlPlaneBlkimgOff(planeIdx, iOff + 1);
					int iBlkSize = getRScrlPlaneBlkimgOff(planeIdx, iOff + 2) - iBlkOff;
					iOff++;

					try {
						srcImg = null;
						// Frees the previous block's bitmap before the next buffer and image are
						// allocated.
						System.gc();
						// ページヘッダの後にブロックデータを連結して画像を生成する
						int iBufSize = iPageHeadSize + iBlkSize;
						byte[] buf = new byte[iBufSize];
						if (iPageHeadSize > 0) {
							System.arraycopy(m_pbPage, iPageHeadOff, buf, 0, iPageHeadSize);
						}
						System.arraycopy(m_pbPage, iBlkOff, buf, iPageHeadSize, iBlkSize);
						srcImg = Image.createImage(buf, 0, iBufSize);

						BSLib.setPOINT(ptPos, iBlockW * iBlkX, iBlockH * iBlkY);
						BSLib.setRECT(rcSrc, 0, 0, srcImg.getWidth(), srcImg.getHeight());
						BSLib.copyOffscr(null, srcImg, ptPos, canvas, rcSrc, rcDisp, false);
					} catch (Exception e) {
						if (bsImg != null) {
							bsImg.recycle();
						}
						if (srcImg != null) {
							srcImg.recycle();
						}
						return false;
					}
					srcImg.recycle();
					srcImg = null;
				}
			}
			System.gc();
		} catch (Exception e) {
			if (bsImg != null) {
				bsImg.recycle();
			}
			if (srcImg != null) {
				srcImg.recycle();
			}
			setOptionMenuVisible(true);
			return false;
		}
		setOptionMenuVisible(true);
		return true;
	}

}
