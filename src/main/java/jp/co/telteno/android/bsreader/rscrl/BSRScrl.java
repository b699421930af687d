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
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.BookmarkRecord;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import unnamed.CommonHelpers;
import android.util.Log;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.Coordinate;
public class BSRScrl implements BSDef {

	/**
	 * Sizes of the per-page click-event and inside-event tables. The allocations in initRScrlview
	 * and the 108-byte slices copied in rscrlExpandPage and rscrlExpandPageRestore use the literal
	 * 108, so all of these have to agree.
	 */
	public static final int CLICKEVENT_SIZE = 108;
	public static final int INSIDEFLG_SIZE = 108;
	private static final int PLANE_MAX = 108;
	private static final int BALLOONLIST_MAX = 108;

	private static final int OFFSCR_MAX = 2;
	/**
	 * RS_FRAME_GAP is the grid step used by calcPageToDisp. SEQSCRL_SPD (80) and SEQSCRL_SHIFT_H
	 * (220) equal the step sizes written as literals in rscrlSeqscrlVecScrl and
	 * rscrlSeqscrlSlideScrl. RS_FRAME_CNT (500) equals the transition length used by the
	 * rscrlTransition methods, and KEYEVENT_ENABLETIME (2000) equals the window in
	 * isRepeatedlyKeyEvent.
	 */
	private static final int RS_FRAME_CNT = 500;
	private static final int RS_FRAME_GAP = 10;
	private static final int SEQSCRL_SPD = 80;
	private static final int ZOOM_SHIFT_SPD = 1;
	private static final int SEQSCRL_SHIFT_H = (RS_FRAME_GAP * 22);
	private static final int KEYEVENT_ENABLETIME = 2000;

	//*** アイコンの配置 0:上 1:右 2:下 3:左 ***
	private static final int[][] SEQSCRLICON_OFF = {
		{-1, 0},
		{0, 1},
		{1, 0},
		{0, -1},
	};

	/**
	 * Icon resource ordinals filled in initRScrlview. The row is the direction slot used by
	 * putRScrlSeqScrlIcon; column 0 is the arrow, columns 1 and 2 the turn icons and column 3 the
	 * page icon. Rows 1 and 3 hold 0 in columns 1 to 3, so those slots can only show the arrow.
	 * SEQSCRLICON_OFF gives the matching half-icon shift for each row.
	 */
	private final int[][] m_nSeqScrolIconID = new int[4][4];

	/**
	 * Equals the literal 8 in scrlClickFrameBlink: the click frame colour toggles once every eight
	 * calls.
	 */
	private static final int CLICKFRM_BLINK_SPD = 8;

	protected static final int RS_TARGET_DISP = 0x00000002;
	protected static final int RS_TARGET_ALL = 0x00000003;

	/**
	 * Plane attribute bits. The code tests the same values as literals: bit 8 makes
	 * rscrlBalloonRender fill with the page background, bit 4 selects the small-page layout, and
	 * bit 1 makes initRScrlRenderFlg skip the plane.
	 */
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

	/**
	 * Index, 0 or 1, of the bank being shown. Bank ^ 1 holds the next scroll destination in
	 * m_ptPageOff, m_nFrameNo and m_fEnableOffscr, and flipRScrlOffscr swaps the two when a scroll
	 * ends.
	 */
	private int m_nRScrlBank;
	/**
	 * Number of frames in the current page's scenario data, set by getRScrlStoryHead; 0 makes
	 * chkRScrlConstSeqScrl force sequential scrolling.
	 */
	protected int m_nFrameMax;
	protected int m_nFrameNoBkup;

	/**
	 * Rectangles as {x, y, w, h} taken from m_BSImage.getAllDispSize. m_rcZoomDisp is m_rcDisp
	 * passed through BSLib.zoomScrtoDisp at m_nScale, and its width and height are what the
	 * clamping code compares with plane sizes in page coordinates.
	 */
	private int[] m_rcRealDisp = new int[4];
	private int[] m_rcScrDisp = new int[4];
	private int[] m_rcDisp = new int[4];
	private int[] m_rcZoomDisp = new int[4];

	/**
	 * Bytes of the current page. Every parser below reads offsets from here relative to
	 * m_nEventHead, so it is replaced only by the load methods, and they also rerun
	 * getRScrlStoryHead.
	 */
	private byte[] m_pbPage = null;

	/**
	 * Per bank, true when that bank holds a valid position. setupRScrlScroll refuses to scroll
	 * toward a bank whose flag is false, and nextRScrlFrame clears it when there is no further
	 * frame.
	 */
	public boolean m_fEnableOffscr[] = null;

	/**
	 * Per-bank page offset, and the same offset in display coordinates. setPageOffset writes both,
	 * so an offset written anywhere else leaves m_ptDispOff stale.
	 */
	private int[][] m_ptPageOff = null;
	private int[][] m_ptDispOff = null;
	private int[] m_nFrameNo = null;
	private int[] m_rcFrameAll = null;

	/**
	 * Per-plane render order and render flags, followed by three parallel balloon arrays indexed
	 * by list position: the click-event index, the event id (0 means a plane balloon) and the
	 * event parameter (the plane index for id 0).
	 */
	private byte m_bRenderPri[] = null;
	private byte m_bRenderFlg[] = null;
	private byte m_bBalloonList[] = null;
	private byte m_bBalloonAtr[] = null;
	private byte m_bBalloonParam[] = null;

	private int m_nMaterialSize = 0;
	private byte m_pbMaterialbuf[] = null;

	/**
	 * Bit set with one bit per inside-event index. A set bit means that event has already fired on
	 * this page. setupRScrlPage clears it, and the expand and restore methods back it up per
	 * depth.
	 */
	private byte[] m_bInsideFlg = null;

	private boolean m_fTouchBlnEndKey = false;
	private boolean m_fTouchDoubleEndKey = false;
	/**
	 * Tap position stored by setTouchDoubleEndKey; chgRScrlWholePage zooms around it when
	 * m_fTouchDoubleEndKey is set.
	 */
	private int[] m_ptTouchDoubleEndPoint = null;

	/**
	 * Scroll animation anchors. Begin and end are page offsets of the current and other bank; the
	 * Disp copies are the same points in display coordinates, used by setupRScrlScroll to measure
	 * the distance.
	 */
	public int[] m_ptScrlBegin = null;
	private int[] m_ptScrlEnd = null;
	private int[] m_ptScrlBeginDisp = null;
	private int[] m_ptScrlEndDisp = null;
	private int[] m_ptScrlDisp = null;

	/**
	 * Plane data from getRScrlStoryHead: the record address in m_pbPage, {x, y, w, h}, block width
	 * and height, and the attribute word. Index 0 is the page plane, and many methods use its size
	 * as the page size.
	 */
	private int[] m_nPlaneAdr = null;
	public int[][] m_rcPlaneRect = null;
	private int[][] m_szPlaneBlk = null;

	private int[] m_nPlaneAtr = null;
	/**
	 * State of the block-by-block renderer in createRSImage2: [0] and [1] are the column and row
	 * of the next block, and the offset is that block's pixel position.
	 */
	private int[] m_nPlaneRenderCount = null;
	private int[] m_nPlaneRenderOff = null;

	private int m_nPlaneCnt;
	/**
	 * Step of createRSImage2's state machine: 0 locates a block, 1 decodes it, 2 draws it. 99 is
	 * set on failure and stops further work until setupRScrlPage resets it to 0.
	 */
	private int m_nPlaneRenderStep;
	private int m_nEventcodeId;
	private int m_nEventcodeParam;
	private int m_nEventcodeDependFrame;
	private int m_nClickFrameBlinkStep;
	private boolean m_fClickFrameBlink;

	/**
	 * Offset and size of the shared block header and of the current block, plus the block grid
	 * width and height, kept between createRSImage2 steps.
	 */
	private int m_nTblOff;

	private int m_nTblSize;
	private int m_nBlkOff;
	private int m_nBlkSize;
	private int m_nBlockW;
	private int m_nBlockH;

	/**
	 * Page background colour read from bytes 24 to 26 of the page header; used wherever the
	 * display is cleared.
	 */
	private int m_rgbPageBack;

	private int m_nPageNo;
	/**
	 * Page turn animation: m_nPageTrs is 0 for none, 1 for the next-direction slide and 2 for the
	 * previous-direction slide. The count grows by 120 per call up to 500.
	 */
	private int m_nPageTrs;
	private int m_nPageTrsCount;
	private boolean m_fLeftBinding;
	private boolean m_fScrollBack;

	/**
	 * Scroll animation length in steps and the current step, used by scrollRScrl.
	 */
	private int m_nScrlTime;
	private int m_nScrlCount;

	/**
	 * Cursor into the balloon list, the list length, and the click-event number to put the cursor
	 * on when the list is rebuilt after restoring an expanded page.
	 */
	public int m_nBalloonIndex;
	public int m_nBalloonListCount;
	private int m_nExpandBallonNo;

	/**
	 * Pending event set by setupRScrlevent. m_fEvent stays true while a timed event runs;
	 * m_nEventHead is the base offset that all scenario tables in m_pbPage are relative to.
	 */
	private int m_nEventNo;
	private int m_nEventParam;
	private int m_nEventHead;
	private boolean m_fEvent;

	private boolean m_fEventBkltWithVib;
	private boolean m_fEventReady;

	/**
	 * Timers for the timed effects: the first-tick flag, the total time, and two counters.
	 * scrlVibrationEvent adds 100 per tick; scrlBacklightEvent adds 50 per tick and counts flashes
	 * in m_nEventCount2.
	 */
	private boolean m_fEventTimerFirst;
	private int m_nEventTime;
	private int m_nEventCount;
	private int m_nEventCount2;

	/**
	 * Backlight effect parameters unpacked from the event parameter, and the current shake sign
	 * (+1, -1, or 0 for none) that paintRScrlevent turns into a 2-pixel shift.
	 */
	private int m_nEventBkltSpeed;
	private int m_nEventBkltCount;
	private int m_nEventVibration;

	private boolean m_fEventDispDisenable;

	/**
	 * Key to replay after a balloon level closes: keyCheckRScrlview passes it to setKeyCode, so
	 * the main loop handles it on the next tick.
	 */
	protected boolean m_fBlnEndKey;
	protected int m_nBlnEndKey;

	/**
	 * True once the page image is complete, either whole from createRSImgPage or after the last
	 * block from createRSImage2; createRSImage2 then does nothing.
	 */
	public boolean m_fUseRSImgcash = false;
	private int m_nZoom;
	private int m_nZoomPage;

	private boolean m_fWithSmallpage;
	private boolean m_fSmallpage = false;

	/**
	 * m_fRScrlSeqScrl is sequential mode; the key time backs the two-second throttle in
	 * isRepeatedlyKeyEvent.
	 */
	private boolean m_fRScrlSeqScrl = false;
	private long m_nRScrlKeyDownEventTime;

	private int[] m_ptPageOffBkup = null;

	/**
	 * Auto-advance state: a countdown in units of the frame's wait byte times 100, lowered by 50
	 * per call, and a flag that advances once the sound player is released.
	 */
	private int m_nRScrlWaitTimeAutoStep;
	private boolean m_fRScrlSndEndAutoStep;

	/**
	 * One-shot flags that show the sequential-mode end or start message on the next main-loop
	 * tick. While either is set, keys and events wait. The time is the deadline for hiding the
	 * direction icons.
	 */
	private boolean m_fRScrlSecScrlEndMes = false;
	private boolean m_fRScrlSecScrlBeginMes = false;
	private long m_lnRScrlSeqScrlIconTime;
	private short[] m_nSeqscrlIconId = null;

	private boolean m_fRScrlViewerResult;

	/**
	 * True when createRScrlImagePage chose the multi-zoom path, which keeps a copy of the reduced
	 * page for block rendering.
	 */
	private boolean m_fRScrlImageCashAble;

	/**
	 * Scales in percent. m_nScaleFit fits the page plane to the display; m_nScale is the current
	 * scale. The save pair remembers a below-fit scale across resizes, and m_fRScrlConstSeqScrl is
	 * true when the page forces sequential scrolling.
	 */
	private int m_nScale = 100;
	private int m_nScaleFit = 100;
	private int m_nScaleSave = 0;
	private int m_nScaleMinSave = 0;
	private boolean m_fRScrlConstSeqScrl;

	/**
	 * Scale in percent of the image actually loaded into m_imgRSPage. It is 100 unless a reduced
	 * zoom page was loaded, and renderRScrlOffscr divides by it.
	 */
	private int m_nZoomImageScale = 100;

	/**
	 * Copy of the page plane rect, block size and plane addresses from the reduced page, read by
	 * createRSImage2 after m_pbPage has been reloaded at full scale.
	 */
	private int[] m_rcZoomPlaneRect = null;
	private int[] m_nZoomPlaneAdr = null;
	private int[] m_szZoomBlock = null;

	private byte[] m_pbZoomPage = null;

	/**
	 * For version 5.0 files, the whole page archive. m_pbPage is one entry cut out of it, and
	 * loadRScrlScalingPageFile cuts the other entries from here.
	 */
	private byte[] pagebin50 = null;

	private AbstractBSCanvas m_canvas;

	/**
	 * Only copies the shared collaborators from the canvas. The buffers and arrays are allocated
	 * later by initRScrlview, so methods that touch them can run only after setupRScrlview.
	 */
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

	/**
	 * Static accessor so the anonymous Runnable in closeMainMenu can reach the viewer on the UI
	 * thread.
	 */
	public static AbstractBSViewer getParent(BSRScrl r) {
		return r.m_parent;
	}

	/**
	 * Appends one balloon to the three parallel arrays. For event id 0 (plane balloons) an entry
	 * with the same parameter is not added twice. Callers keep the count within 108:
	 * createRScrlballoonList stops once it reaches 108.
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
		// If this click event is the one that opened an expanded page, the cursor starts on it, so
		// returning from that page reopens the same balloon.
		if (m_nExpandBallonNo == ballonNo) {
			m_nBalloonIndex = m_nBalloonListCount;
		}
		m_bBalloonList[m_nBalloonListCount] = (byte) ballonNo;
		m_bBalloonAtr[m_nBalloonListCount] = (byte) atr;
		m_bBalloonParam[m_nBalloonListCount] = (byte) param;
		m_nBalloonListCount++;
	}

	/**
	 * One-shot display of the sequential-mode start message. Returning true makes procRScrlview
	 * skip the rest of the tick; the constant variant is shown when the page forces sequential
	 * mode.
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
	 * Page coordinates are scaled exactly at multiples of RS_FRAME_GAP and interpolated in
	 * between. Example with m_nZoom 150 and x 27: x1 = 20, x11 = 30, x2 = 45, so the result is 30
	 * + 7 * 15 / 10 = 40.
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

	/**
	 * Identity mapping; keyCheckRScrlview passes every direction key through unchanged.
	 */
	private int chgRScrlAssignKeycode(int ch) {
		return ch;
	}

	/**
	 * Switches between the whole-page view (the canvas minimum scale) and a zoomed view. Any scale
	 * other than the minimum drops to the minimum; at the minimum it zooms to the fit scale, or to
	 * the maximum when fit equals the minimum. It is allowed only when free scrolling is on or the
	 * page forces sequential mode.
	 */
	private void chgRScrlWholePage() {

		boolean chk = (m_face.isNoFreeScroll());

		if (!chk || m_fRScrlConstSeqScrl) {

			int[] zoomdisp = new int[4];
			int[] newPos = new int[2];
			int nScaleTmp = m_canvas.getScaleMIN();
			// Zoom out: the view is centred on any axis where the page is now smaller
			// (rscrlGetPageOverOffset on a zero offset) and the frame resets to 0. Sequential mode
			// is left unless the page forces it.
			if (m_nScale != nScaleTmp) {
				m_nScale = nScaleTmp;
				BSLib.zoomScrtoDisp(zoomdisp, m_rcDisp, m_nScale, 0);
				rscrlGetPageOverOffset(newPos, zoomdisp);
				m_nFrameNo[m_nRScrlBank] = 0;
				if (!m_fRScrlConstSeqScrl) {
					m_fRScrlSeqScrl = false;
				}
			} else {
				// Zoom in: the target is the fit scale, or the canvas maximum when fit equals the
				// current minimum.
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
					// Without a double tap the zoomed view is centred on the page: offset = (page
					// size - view size) / 2 on each axis.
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
					// When fit equals the minimum, the offset is rescaled from fit to the new
					// scale; otherwise getRScrlZoomFitOffset maps it from the old scale back to
					// fit scale, clamped and centred.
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
			// After the new offset is applied, the other bank's destination is recomputed for the
			// new scale. A zoom page switch is queued in m_nZoomPage for touchRScrlPagejump unless
			// a touch page turn is pending, and the double-tap request is consumed.
			nextRScrlFrame();
			clearImageDisp();
			renderRScrl(true);
			m_canvas.m_nScale = m_nScale;
			if (!m_Touch.m_fTouchPrev && !m_Touch.m_fTouchNext) {
				m_nZoomPage = chkZoomPage(m_nScale);
			}
			m_fTouchDoubleEndKey = false;
		}
	}

	/**
	 * The page forces sequential scrolling when bit 0x40000 of the int at byte 8 of the page is
	 * set, or when it has no frames. A read failure returns false before the frame check.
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
	 * Returns true when any click event has a depend-frame byte of 0xff; such events are listed
	 * only with the small page in createRScrlballoonList.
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
	 * Returns the zoom page to switch to as index + 1, where 0 is the 100% base page, or -1 when
	 * the feature is unavailable or the nearest page's scale is already loaded. Example: if the
	 * nearest match is index 1 at scale 200 and m_nZoomImageScale is 100, it returns 2.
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

	/**
	 * Closes the main menu on the UI thread, because this object runs on the viewer's loop thread.
	 */
	private void closeMainMenu() {
		m_parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BSRScrl.getParent(BSRScrl.this).closeMainMenu();
			}
		});
	}

	/**
	 * Draws plane planeIdx into canvas one block at a time. Each block's bytes are appended to the
	 * plane's shared header bytes and decoded as a separate image. On any failure the destination
	 * and any decoded block are recycled and false is returned; the option menu is hidden for the
	 * duration.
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

			// Ceiling division gives the block grid. Example: a 1000-pixel-wide plane with
			// 256-pixel blocks needs (1000 + 255) / 256 = 4 columns.
			int iBlkCntW = (iPlaneW + iBlockW - 1) / iBlockW;
			int iBlkCntH = (iPlaneH + iBlockH - 1) / iBlockH;
			// ページヘッダ取得
			int iPageHeadOff = getRScrlPlaneBlkimgOff(planeIdx, 0);
			int iPageHeadSize = 0;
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
						// Each decoded block is released before the next one is built, so only one
						// block image is alive at a time.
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
						setOptionMenuVisible(true);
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



	/**
	 * Creates the offscreen and buffer images at the display size and a new display image, then
	 * copies the buffer into the display. The buffer gets the old display content when a master is
	 * active; otherwise the title is drawn.
	 */
	private boolean createRScrlGraphics()
	{
		try
		{
			System.gc();
			m_BSImage.m_imgOff = Image.createImage(m_rcDisp[2],m_rcDisp[3]);
			m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();
	
			m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2],m_rcDisp[3]);
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();

			// The old m_imgDisp is read here before it is dropped below, so this order keeps the
			// previous screen visible across a rebuild.
			if (m_master != null && m_master.getStatus() != 0)
			{
				BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgBf, m_BSImage.m_imgDisp,
						m_rcDisp, null, 100.0f,true, false);
			} else
			{	// マスターが無い場合はタイトルを描画する
				m_canvas.drawTitle(m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
			}

			m_BSImage.m_imgDisp = null;
			m_BSImage.m_graDisp = null;
	
			System.gc();
	
			m_BSImage.m_imgDisp = Image.createImage(m_rcDisp[2],m_rcDisp[3]);
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();
	
			BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
	
		}catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Builds the page image for the current scale. It loads the nearest reduced zoom page if one
	 * exists and falls back to the full page. Then it either builds one page image or, for large
	 * small-page content, keeps a copy of the reduced data for block rendering. On success
	 * m_pbPage holds the full-scale page.
	 */
	private boolean createRScrlImagePage()
	{
		m_fSmallpage=chkRScrlSmallpage();	// 縮小画像処理対象かどうか
		m_fRScrlImageCashAble =false;		// マルチズーム表示を行うかどうか

		// Multi-zoom is enabled only for small-page content whose clip frame area exceeds the real
		// display area. Example: a 1440x2048 clip frame on a 720x1280 display qualifies.
		int fullsize =m_face.getClipFrameW()*m_face.getClipFrameH();
		int dispsize =m_rcRealDisp[2]*m_rcRealDisp[3];

		if (m_fSmallpage && fullsize > dispsize)
		{//縮小表示対象で、画像サイズが画面サイズより大きい場合。
	 		m_fRScrlImageCashAble = true;
		}

		int prd_status =getRScrlScalingPageScaleIndex(m_nScale);
		int prd_scale=100;
		int zoomScale=100;	// 最終的に設定する画像スケール

		//------------- 目的スケールの画像ページ(事前に用意された縮小画像)を読み出し
		if (prd_status != -1)
		{//-----事前に縮小された画像があるとき
			prd_scale = m_rscrlExtentionPage.getZoomPageScale(prd_status);
			// Zoom page files are numbered index + 1 by getZoomPageNo, where 0 is the base page.
			if (!loadRScrlPageFile(m_rscrlExtentionPage.getZoomPageNo(m_nPageNo, prd_status+1),false))
			{	// 無ければ通常スケールでロード
				prd_status =-1;
				prd_scale =100;

				if (!loadRScrlPageFile(m_nPageNo,true))
				{//通常スケールも読めなければ失敗
					return false;
				}
			}
		}

		//------------- 画像＆矩形のセット
		if (!m_fRScrlImageCashAble)
		{
			// Without multi-zoom, the image is built from whatever was just loaded, possibly the
			// reduced file. The full-scale file is then reloaded so that rectangles and event data
			// refer to the full page, and m_nZoomImageScale records the scale of the built image.
			createRSImgPage();

			if (prd_status != -1 )
			{//縮小がある場合、本来のスケールの画像を読み出し
				if (!loadRScrlPageFile(m_nPageNo, true)){ return false; }
			}
			zoomScale = prd_scale;

		} else
		{	// マルチズーム表示を有効にする。
			// Multi-zoom keeps the reduced page bytes, plane rect, block size and plane addresses,
			// because createRSImage2 decodes blocks from these copies after m_pbPage has been
			// reloaded at full scale.
			m_pbZoomPage = null;
			System.gc();

			// 全ページ表示時のデータをコピー
			m_pbZoomPage = new byte[m_pbPage.length];
			System.arraycopy(m_pbPage, 0, m_pbZoomPage, 0, m_pbPage.length);
			BSLib.copyRECT(m_rcZoomPlaneRect, m_rcPlaneRect[0]);
			BSLib.copyRECT(m_szZoomBlock, m_szPlaneBlk[0]);
			if (0<=m_nPlaneCnt)
			{
				System.arraycopy(m_nPlaneAdr,0,m_nZoomPlaneAdr,0,m_nPlaneCnt);
			}

			//------------- スケーリングを行う場合は本来のスケールの矩形を読み直し
			if (prd_status != -1 )
			{//縮小がある場合、本来のスケールの画像を読み出し
				if (!loadRScrlPageFile(m_nPageNo, true))
				{
					return false;
				}
			}

			// If the small-page cache cannot be set up, a single page image is built from the
			// full-scale data already loaded, and the image scale stays 100.
			if (!m_rscrlImgCash.createRScrlSmallpage(m_rcZoomPlaneRect))
			{	//失敗した場合は通常の画像ページを作成
				// 前処理で実画像はロードされている
				createRSImgPage();
			}else
			{	// この場合はマルチズーム有効
				zoomScale = prd_scale;
			}
		}

		m_nZoomImageScale=zoomScale;

		return true;
	}

	/**
	 * Loads one page file (a scaling page unless isRealPD) and re-reads the forced-sequential
	 * flag. For an expanded page or a full-scale load it resets the image scale to 100 and
	 * recomputes the fit scale and small-page flag.
	 */
	private boolean createRScrlScalingPage(int pageno, boolean isRealPD)
	{
		// ページの画像と矩形セットを行う処理
		if ( !loadRScrlPageFile(pageno,isRealPD) ) return false;

		// 次のページで自動スクロールが出来る仕様かチェック
		m_fRScrlConstSeqScrl = chkRScrlConstSeqScrl();

		if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) || isRealPD)
		{	// 拡張ページまたは本来のスケールの場合はフィットスケールを再設定
			m_nZoomImageScale=100;
			setRScrlPlaneFitScale();
			m_fSmallpage=chkRScrlSmallpage();	// 縮小画像処理対象かどうか
		}

		return true;
	}

	/**
	 * Switches the page image to zoom page orgStatus, where 0 is the base page. It loads that
	 * page's data and builds its image, then reloads the full-scale page data if the image was
	 * reduced, so rectangles stay in full-page units. Touch and rotation are blocked for the
	 * duration, and every exit path releases both.
	 */
	private boolean createZoomPage(int orgStatus )
	{
		// ズーム画像の生成
		// Rendelingstatusを渡し、目標スケール,ページ、拡大処理フラグを設定し本処理を呼ぶ。
		// 重目の処理のため、終わったらステータス/フラグを元へ戻す

		boolean ret;

		m_canvas.setRotationWaitProcess(true);
		//----------------- 対象スケールをセット
		if (!m_face.checkFileVersionOver(5, 3) ||
				!m_face.isSmartphone() ||
				m_rscrlExtentionPage == null)
		{
			m_canvas.setRotationWaitProcess(false);
			return false;
		}

		m_Touch.setTouchEventEnable(false);

		int scale = 100;
		if (orgStatus != 0)
		{
			scale = m_rscrlExtentionPage.getZoomPageScale(orgStatus-1);
		}

		//----------------- 対象となるページ＆スケールの矩形をセット
		int page = m_rscrlExtentionPage.getZoomPageNo(m_nPageNo, orgStatus);
		// A 100% target is loaded as the real page (isRealPD true), which also resets the fit
		// scale.
		ret = createRScrlScalingPage(page,(scale == 100));

		if (!ret){
			m_Touch.setTouchEventEnable(true);
			m_canvas.setRotationWaitProcess(false);

			return false;
		}

		//----------------- 描画用
		createRSImgPage();
		clearImageDisp();
		if (scale != 100)
		{//読み込み画像が本来と違う場合は、再度ロード
			loadRScrlPageFile(m_nPageNo);
		}
		m_nZoomImageScale = scale;
		renderRScrl(true);

		m_Touch.setTouchEventEnable(true);
		m_canvas.setRotationWaitProcess(false);
		return true;
	}

	/**
	 * One-shot display of the sequential-mode end message; returning true ends the current
	 * main-loop tick.
	 */
	private boolean endRScrlSeqScrlMesbox()
	{
		// シーケンシャルスクロール停止確認
		if ( m_fRScrlSecScrlEndMes ){
			m_fRScrlSecScrlEndMes=false;

			showMessageSeqScrlEnd();
			setUpdate(true);	// 再描画
			return true;
		}

		return false;

	}
	/**
	 * Returns true when the image orientation and the device rotation parity differ, where parity
	 * is BSgetRotation() % 2.
	 */
	private boolean equalRotation()
	{
		if (m_BSImage.getOrientation() != m_canvas.BSgetRotation()%2)
		{	// 画像方向と端末方向が違う
			return true;
		}
		return false;
	}

	/**
	 * Leaves sequential mode by animating to the frame after the nearest one.
	 * getNextStepRScrlSeqScrl fills the backup point and frame, nextRScrlFrame2 stores them in the
	 * other bank, and setupRScrlScroll(2) starts the scroll.
	 */
	private void exitRScrlSeqScrl()
	{
		m_fRScrlSecScrlEndMes=true;
		getNextStepRScrlSeqScrl();		// 次のコマを取得
		nextRScrlFrame2(m_ptPageOffBkup,m_nFrameNoBkup);
		m_fScrollBack=false;
		if (setupRScrlScroll(2))
		{
			setScroll(true);
		}
	}

	/**
	 * Leaving a balloon restores the default render flags so that every plane without attribute
	 * bit 1 draws again.
	 */
	private void exitRScrlballoon()
	{
		initRScrlRenderFlg();
	}

	/**
	 * Final teardown after the view loop ends. It stops sound, waits for any download to finish,
	 * shuts the downloader, then nulls every buffer. Nothing that touches these arrays may run
	 * afterwards.
	 */
	private void exitRScrlview()
	{
		m_face.clearViewMode();
	
		//メモリ解放＆BGM終了
		if (m_media != null)
		{
			m_media.stopSound();
		}

		// Polls every 40 ms until the downloader's flag clears; an interrupt stops the wait early.
		while(m_dl.isDLFlag())
		{
			try {
				Thread.sleep(40);
			} catch (Exception e) {
				break;
			}
		}
		m_dl.exitDL();		
		
		setOptionMenuVisible(false);
		
		// --- 以下、解放処理
		m_Touch.setTouchDragEnable(true);
		m_Touch.setTouchEventEnable(false);

		m_BSImage.recycleImages();

		m_rcRealDisp = null;
		m_rcScrDisp = null;
		m_rcDisp = null;
		m_rcZoomDisp = null;	// リアルタイムズーム用の表示範囲

		m_pbPage = null;
		m_fEnableOffscr = null;

		m_ptPageOff = null;

		m_ptDispOff = null;

		m_nFrameNo = null;
		m_rcFrameAll = null;	// 現在表示中のページのフレームエリア

		m_bRenderPri = null;
		m_bRenderFlg = null;
		m_bBalloonList = null;	// 表示中バルーンリスト
		m_bBalloonAtr = null;
		m_bBalloonParam = null;

		m_pbMaterialbuf = null;	// 素材参照バッファ

		m_bInsideFlg = null;

		m_ptScrlBegin = null;	// 開始・終了位置(画像座標系(画像左上が原点)で設定)
		m_ptScrlEnd = null;
		m_ptScrlBeginDisp = null;	// 開始・終了位置(画像座標系(画面左上が原点)で設定)
		m_ptScrlEndDisp = null;
		m_ptScrlDisp = null;

		m_nPlaneAdr = null;			// 各プレーンのフレーム数データへの参照用
		m_rcPlaneRect = null;		// 各プレーンの大きさと位置(ページ単位で更新される)
		m_szPlaneBlk = null;		// 各プレーンのブロック数

		m_nPlaneAtr = null;

		m_nPlaneRenderCount = null;	// 各プレーンレンダリング条件カウンタ
		m_nPlaneRenderOff = null;

		m_ptPageOffBkup = null;

		m_nSeqscrlIconId = null;

		m_rcZoomPlaneRect = null;
		m_nZoomPlaneAdr = null;
		m_szZoomBlock = null;
		m_pbZoomPage = null;

		m_rscrlZoom = null;
		m_rscrlImgCash = null;
		m_rscrlExtensionData = null;

		System.gc();
	}
	/**
	 * Tints every click-event balloon in the list that overlaps the view. dstscale is passed to
	 * rectPageToDisp as the bank index. The clip is set to the screen first and restored
	 * afterwards.
	 */
	private void fillScrlClickFrame(int dstscale, Graphics drawOffScr,boolean isCenter)
	{
		// クリックに対応したフレームを塗りつぶし

		// 現在のバルーンにスクロールクリック機能が存在するか否かを確認
		if ( ! isScrlBalloonClickEvent(m_nBalloonIndex) ) return;

		int re[] = new int[4];
		int disprect[] = new int[4];
		int dst[] = new int[4];
		int oldrect[] = new int[4];

		BSLib.copyRECT(oldrect, m_rcZoomDisp);

		BSLib.clipOffscr(drawOffScr, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3], m_rcDisp, m_rcScrDisp, m_rcRealDisp,isCenter);
		BSLib.setRECT(disprect, 0, 0, oldrect[2], oldrect[3]);

		for ( int i = 0 ; i < m_nBalloonListCount ; i++ )
		{
			if (isScrlBalloonClickEvent(i))
			{
				int balloonIndex = m_bBalloonList[i];

				// クリックバルーンの矩形を取得して表示
				getScrlClickEventRect(balloonIndex,re);
				rectPageToDisp(re, re, dstscale); // 現在表示のコマ座標→表示座標変換
				if (BSLib.intersectRect(dst, disprect,re))
				{// 表示範囲と重なる場合のみ塗りつぶす
					BSLib.zoomRECT(re,re,m_nScale,0);	// 描画の開始場所を変更
					BSLib.fillOffscr(re, drawOffScr, 0x330000ff, m_rcDisp, m_rcScrDisp,isCenter);
				}
			}
		}
		BSLib.clipOffscr(drawOffScr, null, m_rcDisp, m_rcScrDisp, m_rcRealDisp, isCenter, m_face.isWideMode());
	}

	/**
	 * Swaps the shown bank and the destination bank.
	 */
	private void flipRScrlOffscr()
	{
		// フリップ
		m_nRScrlBank ^= 1;
	}

	/**
	 * Note the argument order: the first output gets m_rcDisp, the second m_rcScrDisp and the
	 * third m_rcRealDisp.
	 */
	private void getAllDispSize(int[] OutOffscr, int[] outScrDisp, int[] outRealDisp)
	{
		BSLib.copyRECT(OutOffscr, m_rcDisp);
		BSLib.copyRECT(outScrDisp,m_rcScrDisp);
		BSLib.copyRECT(outRealDisp, m_rcRealDisp);
	}

	/**
	 * The int at m_nEventHead + 8 is the offset of the frame table relative to m_nEventHead; its
	 * first int is the frame count. Any read error counts as 0 frames.
	 */
	private int getFrameCount()
	{
		try{
			if (m_nEventHead==0) return 0;

			int off = BSLib.getInt(m_pbPage, m_nEventHead + 8);		// シナリオイベントデータへのオフセットポインタ
			off += m_nEventHead;
			return BSLib.getInt(m_pbPage, off);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Frame records follow the count: 8 bytes each, or 11 for version 4.0 and later (scroll time,
	 * wait time and flags at bytes 8 to 10). Example: frame 3 of a version 4.0 file starts at
	 * table + 4 + 33. Returns 0 when out of range.
	 */
	private int getFrameDataOff(int index)
	{
		if (m_nEventHead==0) return 0;

		int off = BSLib.getInt(m_pbPage, m_nEventHead + 8);
		off += m_nEventHead;

		if (BSLib.getInt(m_pbPage, off)<=index) return 0;
		off += 4;
		int elem_size = 8;
		
		if (m_face.checkFileVersionOver(4, 0))
		{
			elem_size = 11;
		}
		off += ((elem_size)*index);

		return off;
	}

	/**
	 * Reads a frame rect and clips it to the page plane. A frame wholly outside the plane yields
	 * an empty rect and false.
	 */
	private boolean getFrameRect(int nFrame, int[] rc)
	{
		BSLib.setRECT(rc, 0, 0, 0, 0);
	
		int off= getFrameDataOff(nFrame);
		if (off==0) return false;

		rc[0] = BSLib.getShort(m_pbPage, off);
		rc[1] = BSLib.getShort(m_pbPage, off+2);
		rc[2] = BSLib.getShort(m_pbPage, off+4);
		rc[3] = BSLib.getShort(m_pbPage, off+6);

		if (!BSLib.intersectRect(rc, rc, m_rcPlaneRect[0]))
		{	// シナリオイベント配置設定が外れ値であった場合、見出し・バルーンが表示されない。
			BSLib.setRECT(rc, 0, 0, 0, 0);
			return false;
		}

		return true;
	}

	/**
	 * Unions all frame rects into rcTotal, seeded with width and height -1. It stops with false at
	 * the first missing record, and rcTotal then stays all zero.
	 */
	private boolean getFrameRectAll(int[] rcTotal)
	{
		BSLib.setRECT(rcTotal, 0, 0, 0, 0);
		int frameCount = getFrameCount();

		int[] rcFrame=new int[4];
		int[] rcDst=new int[4];
		BSLib.setRECT(rcDst, 0, 0, -1, -1);

		for ( int i = 0; i < frameCount; i++ )
		{
			int off=getFrameDataOff(i);
			if (off==0) return false;

			rcFrame[0]=BSLib.getShort(m_pbPage, off);
			rcFrame[1]=BSLib.getShort(m_pbPage, off+2);
			rcFrame[2]=BSLib.getShort(m_pbPage, off+4);
			rcFrame[3]=BSLib.getShort(m_pbPage, off+6);
			BSLib.unionRect(rcDst, rcDst, rcFrame);
		}

		BSLib.copyRECT(rcTotal, rcDst);
		return true;
	}

	/**
	 * Returns the frame whose scroll origin is nearest to the current offset, by Euclidean
	 * distance after clamping each origin to the page the way navigation does. Returns m_nFrameMax
	 * - 1 if no frame could be read.
	 */
	private int getPeriStepRScrlSeqScrl()
	{
		int[] rcTmp = new int[4];
		int[] posCenter = new int[2];

		int[] pt =m_ptPageOff[m_nRScrlBank];
		posCenter[0] = pt[0];
		posCenter[1] = pt[1];

		int nRet = -1;
		float len = -1.0f;
		
		for ( int lpCnt = 0; lpCnt < m_nFrameMax; lpCnt++ )
		{
			int off = getRScrlSafetyFrameOff(lpCnt);
			boolean result;	// このフレームが存在する場合はtrue
			if (off != 0)
			{
				result = getRScrlFrameRect(lpCnt, rcTmp);
			}else
			{
				result = getFrameRect(lpCnt, rcTmp);
				BSRScrlZoom.getRScrlZoomRect(rcTmp, m_rcDisp, m_nScaleFit, m_nScale);
			}
			if (!result) break;

			int[] rcZoom = new int[4];
			BSLib.copyRECT(rcZoom, m_rcZoomDisp);

			// At the whole-page scale every frame origin is taken as (0, 0) before clamping and
			// centring.
			if (m_nScale== m_canvas.getScaleMIN())
			{
				rcTmp[0]=0;
				rcTmp[1]=0;
			}

			rscrlGetPageEdgePos(m_rcPlaneRect[0],rcZoom, rcTmp,rcTmp);	// 矩形座標系→画像座標系
			rscrlGetPageOverOffset(rcTmp, rcZoom);	// 画像座標系→補正付画像座標系

			float x=(rcTmp[0]- posCenter[0]);
			float y=(rcTmp[1] - posCenter[1]);

			float distance = (float)Math.sqrt((x * x + y * y));

			if ( len == -1.0F || ( len > distance ))
			{
				nRet = lpCnt;
				len = distance;
			}
		}

		if ( nRet == -1 ) return (m_nFrameMax-1);

		return nRet;
	}

	private int getProcSP()
	{
		return m_canvas.getProcSP();
	}

	private int getRScrlAreaFrameNo(int nFrame,int[] pt,int line)
	{
		// 表示範囲と重なるコマフレーム番号を取得

		int[] tmp = new int[4];
		int[] frame = new int[4];
		int[] frame_src = new int[4];

		// フレームとプレーンの差分を補正
		BSLib.copyRECT(frame_src, m_rcZoomDisp);
		frame_src[0] = pt[0];
		frame_src[1] = pt[1];

		for ( int lpCnt = 0; lpCnt < m_nFrameMax; lpCnt++ )
		{
			int off = getRScrlSafetyFrameOff(lpCnt);
			boolean result;	// このフレームが存在する場合はtrue
			
			if (off != 0)
			{
				result = getRScrlFrameRect(lpCnt, frame);
			}else
			{
				result = getFrameRect(lpCnt, frame);
				BSRScrlZoom.getRScrlZoomRect(frame, m_rcDisp, m_nScaleFit, m_nScale);
			}
			if (!result) return nFrame;

			//フレームとプレーンの差分を補正
			rscrlGetPageEdgePos(m_rcPlaneRect[0],frame_src, frame, frame);
			rscrlGetPageOverOffset(frame, frame_src);

			// 画像座標の重なりチェック
			if ( BSLib.intersectRect(tmp, frame_src, frame))
			{	// フレーム枠と表示枠に重なりが在るとき

				int ew, eh, fw, fh;

				ew = frame[2];
				eh = frame[3];

				fw = tmp[2];
				fh = tmp[3];

				ew *= eh;
				fw *= fh;

				// 重なりがフレームの70%以上の場合
				if (fw*100 >= ew*70)
				{
					if (line!=0)
					{	// 下スクロールの場合、最小番号のフレームを返す
						if (lpCnt<nFrame)
						{
							return lpCnt;
						}
						return nFrame;
					}else
					{	// 上スクロールの場合、必ず最大番号のフレーム枠の枠
						// 表示する
						if ( lpCnt > nFrame) nFrame = lpCnt;
					}
				}
			}
		}
		return nFrame;
	}

	/**
	 * Byte 10 of a version 4.0 frame record holds flags; bit 0x0001 enables advancing after sound
	 * in setupRScrlSndEndAutoStep. Returns 0 for older files.
	 */
	private int getRScrlFrameFlg(int id)
	{
		int off=0;
		if (m_face.checkFileVersionOver(4, 0))
		{
			off=getFrameDataOff(id);
			if (off==0) return 0;

			return BSLib.getByte(m_pbPage,  off+10);
		}
		return 0;
	}

	/**
	 * Turns a frame into the page offset that shows it: the frame rect at the current scale,
	 * clamped to the page and centred on axes where the page is smaller.
	 */
	private boolean getRScrlFramePoint(int nFrame,int[] pt)
	{
		// バルーンなど動画部分座標系から画像座標系へ変換
		int[] rc = new int[4];

		int off = getRScrlSafetyFrameOff(nFrame);
		boolean result;	// このフレームが存在する場合はtrue
		if (off != 0)
		{
			result = getRScrlFrameRect(nFrame, rc);
		}else
		{
			result = getFrameRect(nFrame, rc);
			BSRScrlZoom.getRScrlZoomRect(rc, m_rcDisp, m_nScaleFit, m_nScale);
		}
		if (!result) return false;

		int[] rcZoom = new int[4];
		BSLib.copyRECT(rcZoom, m_rcZoomDisp);
		rscrlGetPageEdgePos(m_rcPlaneRect[0],rcZoom,rc, rc);	// 矩形座標系→画像座標系
		rscrlGetPageOverOffset(rc, rcZoom);	// 画像座標系→補正付画像座標系

		BSLib.setPOINT(pt, rc[0], rc[1]);

		return true;
	}
    
    /*------------------------------------------------------------------------*/

    /**
     * フレームの表示矩形を取得する.
     * @param frame フレーム番号
     * @param rcRect 矩形の格納先
     * @return 成功/失敗
     */
    private boolean getRScrlFrameRect( int frame, int[] rcRect )
    {
        if( frame < 0 || frame >= m_nFrameMax ) {
            return false;
        } else {
        }
        
        if( getFrameRect( frame, rcRect ) == false ) {
            return false;
        } else {
        }
        
        int nPageOff;
        nPageOff = getRScrlSafetyFrameOff( frame );
        
        // Frames with safety data are placed by BSLib.calcStepPreviewBounds. The safety rect is
        // offset by the frame origin, the clip frame is anchored at the frame origin, and the byte
        // at +4 is passed as the rate; on success the frame becomes a view-sized rect at pt.
        // Frames without it are scaled from the fit scale to m_nScale.
        if( nPageOff != 0 ) {
            int nRate = 0;
            int[] rcPreview = new int[4];
            int[] rcClip = new int[4];
            int[] pt = new int[2];
            int[] rcSafty = new int[4];
            
            nRate = BSLib.getByte(m_pbPage,nPageOff + 4);
            int[] rcDisp = new int[4];
            BSLib.copyRECT(rcDisp,m_rcZoomDisp);
            BSLib.setRECT(rcPreview,0,0,rcDisp[2],rcDisp[3]);
            
            rcSafty[0] = BSLib.getShort(m_pbPage,nPageOff);
            rcSafty[1] = BSLib.getShort(m_pbPage,nPageOff + 2);
            rcSafty[2] = m_face.getSafetyFrameW();
            rcSafty[3] = m_face.getSafetyFrameH();

            BSLib.setRECT(rcClip,0,0,m_face.getClipFrameW(),m_face.getClipFrameH());
            BSLib.setRECT(rcSafty,rcSafty[0] + rcRect[0],rcSafty[1] + rcRect[1],rcSafty[2],rcSafty[3]);
            BSLib.setRECT(rcClip,rcRect[0],rcRect[1],rcClip[2],rcClip[3]);
            if( BSLib.calcStepPreviewBounds(rcPreview, rcSafty, rcClip, nRate, pt) != false ) {
            	rcRect[0]=pt[0];
            	rcRect[1]=pt[1];
            	rcRect[2] = rcPreview[2];
            	rcRect[3] = rcPreview[3];
            }
        } else {
            BSRScrlZoom.getRScrlZoomRect(rcRect,m_rcDisp,m_nScaleFit,m_nScale);
        }
        
        return true;
    }
    
    /**
     * フレームTimeを取得する.
     * @param nFrame フレーム番号
     */
    private int getRScrlFrameScrlTime( int nFrame )
    {
        int nOffset;
        
        if( m_face.checkFileVersionOver( 4, 0 ) == false ) {
            return 0;
        }else {
        }
        nOffset = getFrameDataOff( nFrame );
        if( nOffset == 0 ) {
            return 0;
        } else {
        }
        // Byte 8 of a version 4.0 frame record is the per-frame scroll time. 0 leaves
        // setupRScrlScroll with its distance-based time.
        nOffset += 8;
        return BSLib.getByte(m_pbPage,nOffset);
    }
    
    private int getRScrlFrameWaitTime( int nFrame )
    {
        int nOffset;
        
        if( m_face.checkFileVersionOver( 4, 0 ) == false ) {
            return 0;
        }else {
        }
        
        nOffset = getFrameDataOff( nFrame );
        if( nOffset == 0 ) {
            return 0;
        } else {
        }
        // Byte 9 is the per-frame wait time; setupRScrlWaitTimeAutoStep multiplies it by 100 to
        // start the countdown.
        nOffset += 9;
        return BSLib.getByte(m_pbPage,nOffset);
    }
    
    /**
     * 資料のバッファを取得する.
     * @param nID 資料定義ID
     * @return 成功/失敗
     */
    private boolean getRScrlMaterial( int nID )
    {
        return getScrlMatrial( nID );
    }
    
    /**
     * 指定した向きでの表示オフセットを求める.
     * 計算後、表示状態は元に戻す.
     * @param ptOff オフセット(入出力)
     * @param nFrame フレーム番号
     * @param nOrientation 画面の向き
     * @param bChanged 構成変更時の指定
     */
    private void getRScrlOrientationOffset( int[] ptOff, int nFrame, int nOrientation, boolean bChanged )
    {
        // Works by rebuilding the view for nOrientation and then undoing it. It saves the offset,
        // zoom rect, frame, scale and display rects, lets setRScrlConfigurationChanged reposition
        // for the new sizes, reads the offset back into ptOff and restores the rest. The scale
        // must be written back because setRScrlConfigurationChanged resets m_nScale to fit.
        int nBank = m_nRScrlBank;
        int[] rcScrDisp = new int[4];
        int[] rcDisp = new int[4];
        int[] rcZoomDisp = new int[4];
        int[] ptSaveOff = new int[2];
        int[] rcSaveZoomDisp = new int[4];
        int[] rcSaveScr = new int[4];
        int[] rcSaveDisp = new int[4];
        int[] rcSaveZoom = new int[4];
        int nSaveScale = m_nScale;
        int nSaveFrame = m_nFrameNo[ nBank ];
        
        // 現在の状態を退避
        BSLib.copyPOINT(ptSaveOff,m_ptPageOff[ nBank ]);
        BSLib.copyRECT(rcSaveZoomDisp,m_rcZoomDisp);
        getAllDispSize( rcSaveScr, rcSaveDisp, rcSaveZoom );
        
        m_nFrameNo[ nBank ] = nFrame;
        setPageOffset( ptOff, nBank );
        m_BSImage.getDisplaySizeOrientation( nOrientation, m_face, rcScrDisp, rcDisp, rcZoomDisp );
        setRScrlConfigurationChanged( rcScrDisp, rcDisp, rcZoomDisp, bChanged );
        BSLib.copyPOINT(ptOff,m_ptPageOff[ nBank ]);
        
        // 退避した状態を戻す
        m_nScale = nSaveScale;
        m_nFrameNo[ nBank ] = nSaveFrame;
        setAllDispSize( rcSaveScr, rcSaveDisp, rcSaveZoom );
        BSLib.copyRECT(m_rcZoomDisp,rcSaveZoomDisp);
        setPageOffset( ptSaveOff, nBank );
    }
    
    /**
     * The scale that fits the whole page plane on screen, rounded to the nearest percent and
     * capped at the fit scale. Example: a 720x1280 screen and a 1440x2000 plane give X 50 and Y
     * 64, so 50.
     */
    private int getRScrlPageScaleMIN()
    {
        int[] pRect = m_rcPlaneRect[ 0 ];

        int	nRateX = (int)( ((float)( m_rcScrDisp[ 2 ]*100 )/pRect[ 2 ] + 0.5));
        int	nRateY = (int)( ((float)( m_rcScrDisp[ 3 ]*100 )/pRect[ 3 ] + 0.5));
        
        int	nRate  = (nRateX < nRateY) ? (nRateX) : (nRateY);
        nRate = (nRate <= m_nScaleFit) ? (nRate) : (m_nScaleFit);
        
        return nRate;
    }
    
    /**
     * 面のブロック画像のオフセットを取得する.
     * @param nPlane 面番号
     * @param nBlock ブロック番号
     * @return オフセット
     */
    private int getRScrlPlaneBlkimgOff( int nPlane, int nBlock )
    {
        // Plane records hold their block offset table from byte 18, 4 bytes per entry; see
        // createRSImage for how the entries are used.
        return BSLib.getInt(m_pbPage,m_nPlaneAdr[ nPlane ] + 18 + nBlock * 4);
    }
    
    /**
     * 次に近い拡大率を拡大率管理ファイルから取得
     * @param nScale 現在の拡大率
     * @return インデックス(該当なしは-1)
     */
    private int getRScrlScalingPageScaleIndex( int nScale)
    {
        // Finds the zoom page whose scale is within the canvas min and max and closer to nScale
        // than 100 is. Example: at 180 with pages {50, 200} the start distance is 80 and 200 wins
        // with 20, giving index 1. At 110 neither beats 10, so -1 keeps the base page.
        int index = -1;

        if( m_face.checkFileVersionOver( 5, 3 ) && m_face.isSmartphone() ) {
            if( m_rscrlExtentionPage != null ) {
                int nLevel = m_rscrlExtentionPage.getZoomPageCount();
                if( nLevel > 0 ) {
                    int[] rate=new int[nLevel];
                    m_rscrlExtentionPage.getZoomPageScale( rate );
                    
                    int diff =  Math.abs( 100 - nScale );
                    //現在のデータの中から最小幅を探す
                    for( int i = 0; i < nLevel; i++ )
                    {
                        if( rate[i] <= m_canvas.getScaleMAX()
                            && rate[i] >= m_canvas.getScaleMIN()
                            && Math.abs( rate[i] - nScale ) < diff ) {
                            diff = Math.abs( rate[i] - nScale );
                            index = i;
                        }
                    }
                }
            }
        }
        return ( index );
    }
    
    /*------------------------------------------------------------------------*/
    
    private int getRScrlSafetyFrameOff( int frame )
    {
        int nOffset;
        int nFrameCnt;
        int nEventOff;

        if( m_face.checkFileVersionOver( 4, 0 ) == false ) {
            return 0;
        } else {
        }

        if( m_nEventHead == 0 ) {
            return ( 0 );
        } else {
        }
        // The int at m_nEventHead + 20 is the offset of the safety-frame table. A zero offset, a
        // version before 4.0 or an out-of-range frame returns 0, meaning the frame has no safety
        // data.
        nOffset = BSLib.getInt(m_pbPage,m_nEventHead + 5 * 4);
        if( nOffset == 0 ) {
            return ( 0 );
        } else {
        }

        nEventOff = m_nEventHead + nOffset;

        nFrameCnt = BSLib.getInt(m_pbPage,nEventOff);
        if( nFrameCnt <= frame ) {
            return ( 0 );
        } else {
        }
        // Safety entries are 5 bytes each after the count: short x, short y, and a rate byte read
        // by getRScrlFrameRect.
        return ( nEventOff + 4 + 5 * frame );
    }

    /*------------------------------------------------------------------------*/

    /**
     * 【内部関数】パラメータを取得
     * @param pos 取得するイベントデータの位置
     * @param offset スクロールイベント指定(CLICK:12/INSIDE:16)
     * @return 成功/失敗
     */
    private boolean getScrlEventCode( int pos, int offset )
    {
        // The outputs are cleared first, so callers read id 0, param 0 and no depend frame when
        // the record is missing.
        m_nEventcodeId              = 0;
        m_nEventcodeParam           = 0;
        m_nEventcodeDependFrame     = 0;

        int nOffset = getScrlEventDataOff( pos, offset );
        if( nOffset == 0 ){
            return false;
        }

        // Event record layout: rect shorts at 0 to 7, id at 8, parameter at 9. In viewer mode 3,
        // version 3.1 adds the depend-frame byte at 10, version 4.0 adds the parameter's high byte
        // at 11, and version 5.0 condition data may then replace id and parameter through
        // judgmentRscrlCondition.
        m_nEventcodeId = BSLib.getByte(m_pbPage,nOffset + 8);
        m_nEventcodeParam = BSLib.getByte(m_pbPage,nOffset + 9);

        //ビューアモードが3の時のみ
        if( m_face.getViewerMode() == 3 ) {
            if( m_face.checkFileVersionOver( 3, 1 ) ) {
            	m_nEventcodeDependFrame = BSLib.getByte(m_pbPage,nOffset + 10);
            }
            if( m_face.checkFileVersionOver( 4, 0 ) ) {
		    	int nParam2 = BSLib.getByte(m_pbPage,nOffset + 11);
		    	m_nEventcodeParam |= (nParam2 << 8);
            }
            if( m_face.checkFileVersionOver( 5, 0 ) &&
                m_rscrlExtensionData != null ) {
                m_rscrlExtensionData.getConditionParamater( nOffset, m_pbPage );
                judgmentRscrlCondition();
            } else {
            }
        }

        return true;
    }

    /**
     * 【内部関数】クリック判定用パラメータを取得
     * @param nPos 取得する位置
     * @return 成功/失敗
     */
    private boolean getScrlClickEventCode( int nPos )
    {
        return getScrlEventCode( nPos, 12 );
    }
    
    /**
     * 【内部関数】クリック用イベントデータの個数を取得
     * 
     * @return イベントデータの個数
     */
    private int getScrlClickEventCount()
    {
        return getScrlEventCount( 12 );
    }
    /**
     * 【内部関数】入力可能領域数取得
     * 
     * @return 入力可能領域数
     */
    private int getScrlInsideEventCount()
    {
        return ( getScrlEventCount( 16 ) );
    }

    /**
     * 【内部関数】入力可能領域判定用パラメータを取得
     * 
     * @param nPos 取得する位置
     * @return 成功/失敗
     */
    private boolean getScrlInsideEventCode( int nPos )
    {
        return getScrlEventCode( nPos, 16 );
    }

    /**
     * 【内部関数】ﾀｯﾁ領域の数を取得
     * @param nMode スクロールイベント指定(CLICK:12/INSIDE:16)
     * @return ﾀｯﾁ領域の数
     */
    private int getScrlEventCount( int nMode )
    {
        // nMode is the header slot: 12 for click events, 16 for inside events. The slot holds the
        // list offset relative to m_nEventHead, and the list starts with its count; a zero slot
        // means no list.
        if( m_nEventHead == 0 ) {
            return ( 0 );
        }

        int nEventDataListOff = BSLib.getInt(m_pbPage,m_nEventHead + nMode);
        if( nEventDataListOff == 0 ) {
            return ( 0 );
        }

        return (BSLib.getInt(m_pbPage,m_nEventHead + nEventDataListOff));
    }
    
    /**
     * 【内部関数】イベントデータの位置を取得
     * @param nPos 取得するイベントデータの位置
     * @param nOffset スクロールイベント指定(CLICK:12/INSIDE:16)
     * @return イベントデータのオフセット(0:なし)
     */
    private int getScrlEventDataOff( int nPos, int nOffset )
    {
        int nEventDataListOff;
        int nEventDataOffset;

        if( m_nEventHead == 0 ) {
            return ( 0 );
        }

        nEventDataListOff = BSLib.getInt(m_pbPage,m_nEventHead + nOffset);
        if( nEventDataListOff == 0 ) {
            return ( 0 );
        }

        nEventDataListOff += m_nEventHead;
        if( BSLib.getInt(m_pbPage,nEventDataListOff) <= nPos ) {
            return ( 0 );
        }

        // Record size grows with version in viewer mode 3: 10, 11 from 3.1, 12 from 4.0, 14 from
        // 5.0. Example: version 4.0, nPos 2 gives list + 4 + 24.
        int nEventSize = 10;
        if( m_face.getViewerMode() == 3 ) {
            if( m_face.checkFileVersionOver( 5, 0 ) ) {
                nEventSize = 14;
                // RSCRLのExtentionEventで追加したCondition用のOffsetも読み出す
            } else if( m_face.checkFileVersionOver( 4, 0 ) ) {
                nEventSize = 12;
            } else if( m_face.checkFileVersionOver( 3, 1 ) ) {
                nEventSize = 11;
            }
        }
        nEventDataOffset = nEventDataListOff + 4 + nEventSize * nPos;
        return ( nEventDataOffset );
    }

    /**
     * 【内部関数】ﾀｯﾁ領域を取得
     * @param nPos 取得するイベントデータの位置
     * @param pRect 判定領域の格納先
     * @param nOffset スクロールイベント指定(CLICK:12/INSIDE:16)
     * @return 成功/失敗
     */
    private boolean getScrlEventRect( int nPos, int[] pRect, int nOffset )
    {
        int nEventDataOff;
        
        nEventDataOff = getScrlEventDataOff( nPos, nOffset );
        if( nEventDataOff == 0 )return ( false );
        // The first four shorts of an event record are its rect in page coordinates.
        pRect[0] = BSLib.getShort(m_pbPage,nEventDataOff);
        pRect[1] = BSLib.getShort(m_pbPage,nEventDataOff + 2);
        pRect[2] = BSLib.getShort(m_pbPage,nEventDataOff + 4);
        pRect[3] = BSLib.getShort(m_pbPage,nEventDataOff + 6);

        return ( true );
    }

    /**
     * 【内部関数】クリック判定領域を取得
     * @param nPos 取得するクリックデータの位置
     * @param pRect クリック判定領域の格納先
     * @return 成功/失敗
     */
    private boolean getScrlClickEventRect( int nPos, int[] pRect )
    {
        return getScrlEventRect( nPos, pRect, 12 );
    }
    private boolean getScrlInsideEventRect( int nPos, int[] pRect )
    {
        return getScrlEventRect( nPos, pRect, 16 );
    }

    /**
     * 資料のデータオフセットを取得する.
     * @param nID 資料定義ID
     * @return 資料定義データ位置
     */
    private int getScrlMatOff( int nID )
    {
        int 	nOffset = 0;

        // The int at m_nEventHead is the offset of the material offset table. Entry nID is the
        // material's start relative to m_nEventHead.
        nOffset = BSLib.getInt(m_pbPage,m_nEventHead);
        if( nOffset == 0 ) {
            return ( 0 );
        } else {
        }
        
        return ( BSLib.getInt(m_pbPage,m_nEventHead + nOffset + 4 * nID) );
    }
    
    /**
     * 資料のバッファを取得する.
     * @param nID 資料定義ID
     * @return 成功/失敗
     */
    private boolean getScrlMatrial( int nID )
    {
        int 	nOffset1, nOffset2;
        int	nSize;
        
        // A material's size is the next entry's offset minus its own, so offsets 100 and 160 give
        // 60 bytes. A non-increasing pair fails and leaves the buffer null. Callers null
        // m_pbMaterialbuf after use.
        m_nMaterialSize = 0;
        m_pbMaterialbuf = null;
        
        nOffset1 = getScrlMatOff( nID );
        nOffset2 = getScrlMatOff( nID + 1 );
        if( nOffset2 > nOffset1 ) {
        } else {
            return ( false );
        }
        
        nSize = nOffset2 - nOffset1;
        try {
            m_pbMaterialbuf = new byte[nSize];
            System.arraycopy( m_pbPage, m_nEventHead + nOffset1, m_pbMaterialbuf, 0, nSize );
            m_nMaterialSize = nSize;
        } catch(Exception e) {
            return ( false );
        }

        return ( true );
    }

    /**
     * Logic座標を取得する.
     * @param nIdc 注目点Id
     * @param pt Logic座標
     * @param pSize サイズ(入出力、ワイドモードでは回転される)
     * @param bPair (未使用)
     * @param pRect 指定オフセット座標
     * @return 設定の有無
     */
    private boolean getTurnLogicPos( int nIdc, int[] pt, int[] pSize, int bPair, int[] pRect )
    {
        // Returns one of eight anchor points on rect pRect (default: the whole display),
        // counter-clockwise from the right middle: 0 right middle, 1 top right, 2 top centre, 3
        // top left, 4 left middle, 5 bottom left, 6 bottom centre, 7 bottom right.
        BSLib.setPOINT( pt, 0, 0 );
        int		nSizeX;
        int		nSizeY;
        
        if( pSize != null ) {
        	nSizeX = pSize[ 0 ];
        	nSizeY = pSize[ 1 ];
        }else {
        	nSizeX = 0;
        	nSizeY = 0;
        }
        
        /* 範囲チェック */
        if( nIdc >= 0 && nIdc < 8 ) {
        } else {
            return ( false );
        }
        
        /* ワイドモードでは回転をする */
        if( m_face.isWideMode() != false ) {
            // Wide mode turns the index a quarter turn (plus 2, wrapped into 0 to 7) and rotates
            // the size vector (x, y) into (y, -x). Example: index 7 becomes 1.
            nIdc += 2;
            int t = nSizeY;
            nSizeY = -nSizeX;
            nSizeX = t;
        }else {
        }
        if( nIdc < 0 ) nIdc += 8;
        if( nIdc >= 8 ) nIdc -= 8;

        /* 際に画像で利用する矩形を求める... */
        
        int[]		rc = new int[4];
        
        if( pRect != null ) {
        	BSLib.copyRECT(rc,pRect);
        } else {
        	BSLib.setRECT(rc,0,0,m_rcDisp[2],m_rcDisp[3]);
        }
        
        switch( nIdc ) {
        case 0: BSLib.setPOINT( pt, rc[0] + rc[2], rc[1] + rc[3] / 2 ); break;
        case 1: BSLib.setPOINT( pt, rc[0] + rc[2], rc[1]             ); break;
        case 2: BSLib.setPOINT( pt, rc[0] + rc[2] / 2, rc[1]         ); break;
        case 3: BSLib.setPOINT( pt, rc[0],         rc[1]             ); break;
        case 4: BSLib.setPOINT( pt, rc[0],         rc[1] + rc[3] / 2 ); break;
        case 5: BSLib.setPOINT( pt, rc[0],         rc[1] + rc[3]     ); break;
        case 6: BSLib.setPOINT( pt, rc[0] + rc[2] / 2, rc[1] + rc[3] ); break;
        case 7: BSLib.setPOINT( pt, rc[0] + rc[2], rc[1] + rc[3]     ); break;
        }
        
        if( pSize != null ) {
        	pSize[ 0 ] = nSizeX;
        	pSize[ 1 ] = nSizeY;
        } else {
        }
        
        return ( true );
    }

    /**
     * レンダ優先度の初期化を行う.
     */
    private void initRScrlRenderPri()
    {
        // Resets the render order to plane order 0, 1, 2 and so on.
        for( int i = 0 ; i < m_nPlaneCnt ; i ++ ) {
            m_bRenderPri[ i ] = ( byte )i;
        }
    }
    
    /**
     * リバースコミックのTOP DATAを変数にセットする.
     * @param pData バッファ
     * @return 成功/失敗(BOOL)
     */
    private boolean getRScrlStoryHead( byte[] pData )
    {
        // Parses the page header: background colour, the event head, the frame count and union,
        // and each plane's rect, block size and attributes. It also creates the extension page
        // once per page for versions 5.0 and later. Any read error returns false.
        try {
            // Bytes 24, 25 and 26 become the low, middle and high byte of the background colour.
            m_rgbPageBack = BSLib.getByte(pData,24) << 0 |
                            BSLib.getByte(pData,25) << 8 |
                            BSLib.getByte(pData,26) << 16;
            
            int nOffset = BSLib.getInt(pData,0);
            
            // The event head is the int found at (int at byte 0) + 4, plus 4; every scenario table
            // offset is relative to it.
            m_nEventHead = BSLib.getInt(pData,nOffset + 4) + 4;
            
            m_nFrameMax = getFrameCount();

            // m_nEventHead must be set first, because getFrameCount and getFrameDataOff read
            // through it.
            getFrameRectAll(m_rcFrameAll);

            // レイヤ(面)関係
            nOffset = BSLib.getInt(pData,nOffset + 8);

            // The plane table starts with its count followed by one 4-byte record address per
            // plane. Nothing limits the count to the 108 slots allocated in initRScrlview.
            m_nPlaneCnt = BSLib.getInt(pData,nOffset);
            int nPlaneAddrOfs = nOffset+4; //4は面の数の情報で飛ばす。次からは面の矩形位置の位置情報。
            
            // 原稿の1/1での位置と面の位置の計算用
            for(int i=0; i < m_nPlaneCnt; i++,nPlaneAddrOfs+=4)
            {
                // Plane record: rect shorts at +4 to +10, block width and height at +12 and +14,
                // unsigned attributes at +16, block offset table from +18.
                m_nPlaneAdr[i] = BSLib.getInt( pData, nPlaneAddrOfs );

                m_rcPlaneRect[i][0] = BSLib.getShort( pData, m_nPlaneAdr[i] + 4 );
                m_rcPlaneRect[i][1] = BSLib.getShort( pData, m_nPlaneAdr[i] + 6 );
                m_rcPlaneRect[i][2] = BSLib.getShort( pData, m_nPlaneAdr[i] + 8 );
                m_rcPlaneRect[i][3] = BSLib.getShort( pData, m_nPlaneAdr[i] + 10 );

                m_szPlaneBlk[i][0]  = BSLib.getShort(pData,m_nPlaneAdr[i] + 12 );
                m_szPlaneBlk[i][1]  = BSLib.getShort(pData,m_nPlaneAdr[i] + 14 );
                m_nPlaneAtr[i]  = BSLib.getUShort(pData,m_nPlaneAdr[i] + 16 );
            }

            // Exact version 5.0 builds the extension page from the whole archive in pagebin50,
            // later versions from this page. setupRScrlPage nulls it first, so it is rebuilt for
            // each page.
            if( m_face.checkFileVersionEqual( 5, 0 ) ) {
                if( m_rscrlExtentionPage == null ) {
                    m_rscrlExtentionPage = ExtentionPage.initExtentionPage(
                                                                           m_face,
                                                                           pagebin50,
                                                                           4,
                                                                           m_nEventHead );
                }
            } else if( m_face.checkFileVersionOver( 5, 1 ) ) {
                if( m_rscrlExtentionPage == null ) {
                    m_rscrlExtentionPage = ExtentionPage.initExtentionPage(
                                                                           m_face,
                                                                           pData,
                                                                           4,
                                                                           m_nEventHead );
                }
            }
            
        }catch( Exception e ) {
            return false;
        }
        
        return  true;
    }


    /**
     * Allocates everything the view needs and sets scales from the display. The icons are rotated
     * for wide mode before their ordinals are recorded. m_nPageNo comes from the sync manager when
     * there is no master.
     */
    private boolean initRScrlview() {
        m_rscrlZoom = new BSRScrlZoom(m_canvas);
        m_rscrlImgCash = new BSRScrlImageCash(m_canvas);

        if (m_face.isExtention50()) {
            m_rscrlExtensionData = new RscrlExtentionData();
        }

        wideResImageTurn();

        m_nSeqScrolIconID[0][0] = ResImage.RS_FSCUR_R.ordinal();
        m_nSeqScrolIconID[0][1] = ResImage.RS_FSTURN_LU.ordinal();
        m_nSeqScrolIconID[0][2] = ResImage.RS_FSTURN_LD.ordinal();
        m_nSeqScrolIconID[0][3] = ResImage.RS_FSPAGE_R.ordinal();

        m_nSeqScrolIconID[1][0] = ResImage.RS_FSCUR_U.ordinal();
        m_nSeqScrolIconID[1][1] = 0;
        m_nSeqScrolIconID[1][2] = 0;
        m_nSeqScrolIconID[1][3] = 0;

        m_nSeqScrolIconID[2][0] = ResImage.RS_FSCUR_L.ordinal();
        m_nSeqScrolIconID[2][1] = ResImage.RS_FSTURN_RD.ordinal();
        m_nSeqScrolIconID[2][2] = ResImage.RS_FSTURN_RU.ordinal();
        m_nSeqScrolIconID[2][3] = ResImage.RS_FSPAGE_L.ordinal();

        m_nSeqScrolIconID[3][0] = ResImage.RS_FSCUR_D.ordinal();
        m_nSeqScrolIconID[3][1] = 0;
        m_nSeqScrolIconID[3][2] = 0;
        m_nSeqScrolIconID[3][3] = 0;

        m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
        m_nScaleFit = m_BSImage.getScale();
        m_nScale = m_nScaleFit;

        BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

        // The maximum zoom is twice the fit scale.
        m_canvas.setScaleMAX(m_nScale * 2);

        try {
            if (!createRScrlGraphics())
                return false;

            m_fEnableOffscr = new boolean[2];
            for (int i = 0; i < 2; i++) {
                m_fEnableOffscr[i] = false;
            }
            m_pbPage = null;

            m_ptPageOff = new int[2][2];
            m_ptDispOff = new int[2][2];
            m_nFrameNo = new int[2];

            m_rcFrameAll = new int[4];

            m_ptScrlBegin = new int[2];
            m_ptScrlEnd = new int[2];
            m_ptScrlBeginDisp = new int[2];
            m_ptScrlEndDisp = new int[2];
            m_ptScrlDisp = new int[2];

            // The plane, balloon and flag arrays are sized 108, matching the constants at the top.
            m_nPlaneAdr = new int[108];
            m_rcPlaneRect = new int[108][4];
            m_szPlaneBlk = new int[108][4];
            m_nPlaneAtr = new int[108];

            m_nPlaneRenderCount = new int[2];
            m_nPlaneRenderOff = new int[2];

            m_rcZoomPlaneRect = new int[4];
            m_szZoomBlock = new int[4];
            m_nZoomPlaneAdr = new int[108];

            m_ptPageOffBkup = new int[2];

            m_nSeqscrlIconId = new short[4];

            m_bBalloonList = new byte[108];
            m_bBalloonAtr = new byte[108];
            m_bBalloonParam = new byte[108];
            m_bInsideFlg = new byte[108];
            BSLib.zeroByte(m_bInsideFlg, 0, m_bInsideFlg.length);

            m_bRenderPri = new byte[108];
            m_bRenderFlg = new byte[108];

            m_ptTouchDoubleEndPoint = new int[2];

        } catch (Exception e) {
            return false;
        }

        m_fRScrlViewerResult = false;
        m_nZoom = 100;
        m_nExpandBallonNo = 0;

        BSLib.setPOINT(m_nPlaneRenderCount, 0, 0);
        m_nPlaneRenderStep = 0;

        m_nZoomPage = -1;


        m_fLeftBinding = m_face.isLeftBinding();

        // Without a master the starting page is the last page recorded by BSSyncManager, or 0 when
        // none was recorded.
        if (m_master == null) {
            int pageNo = BSSyncManager.getInstance().getLastPageNo();
            if (pageNo != -1)
                m_nPageNo = pageNo;
            else
                m_nPageNo = 0;
        }

        return true;
    }

    private boolean isProcLoop(int sp) {
        return m_canvas.isProcLoop(sp);
    }

    // Ignores the key if it was accepted less than two seconds ago
    private boolean isRepeatedlyKeyEvent() {
        if (System.currentTimeMillis() - m_nRScrlKeyDownEventTime < 2000L) {
            return false;
        }

        m_nRScrlKeyDownEventTime = System.currentTimeMillis();
        return true;
    }

    private boolean isUpdate() {
        return m_canvas.isUpdate();
    }

    /**
     * Wraps id and parameter in PointerInt so judgmentCondition can replace them; they are copied
     * back only when it reports a match.
     */
    private void judgmentRscrlCondition() {
        if (m_rscrlExtensionData != null) {
            if (!m_rscrlExtensionData.isJudgmentCondition()) return;

            PointerInt eventidref = new PointerInt(m_nEventcodeId);
            PointerInt eventparamref = new PointerInt(m_nEventcodeParam);

            if (m_rscrlExtensionData.judgmentCondition(eventidref, eventparamref, m_pbPage, m_nEventHead)) {
                m_nEventcodeId = eventidref.get();
                m_nEventcodeParam = eventparamref.get();
            }
        }
    }

    /**
     * Handles keys inside the balloon level. Most paths end the balloon, restore the screen from
     * m_imgOff and clear this level's loop flag. 101 and 102 move through the list and end at
     * either end. 105 and 202 fire a click balloon's event or advance through the list.
     */
    private boolean keyCheckRScrlballoon() {
        boolean bUpdate = false;

        if (m_fEventReady == true)
            return false;

        switch (m_canvas.getKeyCode()) {
            case 201:
                rscrlEndBalloon();
                setProcLoop(getProcSP() - 1, false);
                bUpdate = true;
                break;
            case 103:
            case 104:
                rscrlEndBalloon();
                // 103 and 104 also stash the key in m_nBlnEndKey, so keyCheckRScrlview replays it
                // after the balloon level closes.
                m_fBlnEndKey = true;
                m_nBlnEndKey = m_canvas.getKeyCode();
                setProcLoop(getProcSP() - 1, false);
                bUpdate = true;
                break;
            case 101:
                if (rscrlPrevBalloon() == false) {
                    rscrlEndBalloon();
                    setProcLoop(getProcSP() - 1, false);
                }
                bUpdate = true;
                break;
            case 102:
                if (rscrlNextBalloon() == false) {
                    rscrlEndBalloon();
                    setProcLoop(getProcSP() - 1, false);
                }
                bUpdate = true;
                break;
            case 105:
            case 202:
                if (isScrlBalloonClickEvent()) {
                    if (getScrlClickEventCode(m_bBalloonList[m_nBalloonIndex])) {
                        setupRScrlevent(m_nEventcodeId, m_nEventcodeParam);
                        // Page jump (12) and expand (14) events close the balloon level at once;
                        // other events run while the balloon stays open.
                        if (m_nEventcodeId == 12 || m_nEventcodeId == 14) {
                            rscrlEndBalloon();
                            setProcLoop(getProcSP() - 1, false);
                        }
                        bUpdate = true;
                    }
                } else {
                    if (rscrlNextBalloon() == false) {
                        rscrlEndBalloon();
                        setProcLoop(getProcSP() - 1, false);
                    }
                    bUpdate = true;
                }
                break;
        }

        // A pending touch page turn ends the balloon once the touch is released and no key is
        // pending.
        if ((m_Touch.m_fTouchNext || m_Touch.m_fTouchPrev) && isProcLoop(getProcSP() - 1) && !m_Touch.isTouchStart() && m_canvas.getKeyCode() == 0) {
            rscrlEndBalloon();
            setProcLoop(getProcSP() - 1, false);
            bUpdate = true;
        }

        resetKeyCode();
        return bUpdate;
    }

    /**
     * Handles main-view keys. It does nothing while an event is ready, a sequential message is
     * pending, rotation runs or a touch page turn is pending. Direction keys step frames or pages
     * in free mode and move the viewport in sequential mode; 203 to 207 open menus, zoom, toggle
     * the whole page and toggle sequential mode.
     */
    private boolean keyCheckRScrlview() {
        boolean bUpdate = false;

        if (m_fEventReady == true) {
            return false;
        } else if (m_fRScrlSecScrlBeginMes || m_fRScrlSecScrlEndMes) {
            return bUpdate;
        }

        if (m_canvas.isRotationExec()) {
            return false;
        }
        if (m_Touch.m_fTouchNext || m_Touch.m_fTouchPrev) {
            resetKeyCode();
            return false;
        }

        int keyCode = m_canvas.getKeyCode();
        switch (keyCode) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                if (!m_fRScrlSeqScrl) {
                    int nCmd = chgRScrlAssignKeycode(keyCode);
                    switch (nCmd) {
                        case 101:
                            // 101 steps back: it animates to the previous frame if there is one;
                            // otherwise it restores an expanded page or goes to the previous page.
                            prevRScrlFrame();
                            if (setupRScrlScroll(1)) {
                                setScroll(true);
                                m_fScrollBack = true;
                            } else {
                                if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
                                    rscrlExpandPageRestore();
                                } else {
                                    prevRScrlPage();
                                }
                            }
                            bUpdate = true;
                            break;
                        case 102:
                            nextRScrlStep();
                            bUpdate = true;
                            break;
                        case 105:
                            // 105 opens the balloon level first. Only when no balloon qualifies,
                            // or after a touch ended the balloons, does it step forward.
                            if (procRScrlballoon(false)) {
                                setUpdate(true);
                                if (m_fTouchBlnEndKey) {
                                    m_fTouchBlnEndKey = false;
                                    nextRScrlStep();
                                }
                            } else {
                                nextRScrlStep();
                            }
                            bUpdate = true;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (keyCode) {
                        case 101:
                        case 104:
                            // Sequential mode maps 101 to slot 1, 104 to 0, 102 to 3 and 103 to 2.
                            // When no scroll or slide is possible the page turns in the direction
                            // the binding dictates, and if setupRScrlSeqScrl fails afterwards
                            // sequential mode is left.
                            if (!scrlRScrlSeqScrl(keyCode == 101 ? 1 : 0))
                                if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
                                    rscrlExpandPageRestore();
                                } else {
                                    if (!m_fLeftBinding) {
                                        prevRScrlPage();
                                        if (!setupRScrlSeqScrl()) {
                                            exitRScrlSeqScrl();
                                        }
                                    } else {
                                        if (!nextRScrlPage()) {
                                            if (!setupRScrlSeqScrl()) {
                                                exitRScrlSeqScrl();
                                            }
                                        }
                                    }
                                }
                            bUpdate = true;
                            break;
                        case 102:
                        case 103:
                            if (!scrlRScrlSeqScrl(keyCode == 102 ? 3 : 2)) {
                                if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
                                    rscrlExpandPageRestore();
                                } else {
                                    if (!m_fLeftBinding) {
                                        if (!nextRScrlPage()) {
                                            if (!setupRScrlSeqScrl()) {
                                                exitRScrlSeqScrl();
                                            }
                                        }
                                    } else {
                                        prevRScrlPage();
                                        if (!setupRScrlSeqScrl()) {
                                            exitRScrlSeqScrl();
                                        }
                                    }
                                }
                            }
                            bUpdate = true;
                            break;
                        case 105:
                            if (procRScrlballoon(false)) {
                                setUpdate(true);
                            }
                            bUpdate = true;
                            break;
                    }
                }
                break;

            case 203:
                int menuResult = m_menu.procMainmenu();
                m_canvas.waitOnConfigurationChanged();
                switch (menuResult) {
                    default:
                        break;
                    case 1:
                        // With a master the jump target comes from the index table. Otherwise the
                        // menu's page is 1-based and is converted to a 0-based index.
                        int pageno = -1;
                        if (m_master != null)
                            pageno = m_master.getIndexPageNo(m_menu.getJumbTableViewMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma());
                        else {
                            pageno = m_menu.getJumpTablePage() - 1;
                        }
                        rscrlPagejump(pageno);

                        if (m_parent.isMainMenuVisible()) {
                            m_canvas.m_mainMenu.updatePage();
                            m_canvas.m_mainMenu.updateSeekBar(pageno);
                        }
                        break;
                    case 3:
                        pageno = m_canvas.m_menu.getBookMrakJumpPage();
                        rscrlUseBookmarkJump(pageno);

                        if (m_parent.isMainMenuVisible()) {
                            m_canvas.m_mainMenu.updatePage();
                            m_canvas.m_mainMenu.updateSeekBar(pageno);
                        }
                        break;
                    case 4:
                        m_fRScrlViewerResult = false;
                        setProcLoop(getProcSP() - 1, false);
                        m_canvas.exit();
                        break;
                }
                setUpdate(true);
                bUpdate = true;
                break;
            case 204:
                if (!m_face.isDisenableMoveMenu() && m_menu.procMovemenu(m_nPageNo)) {
                    setUpdate(true);
                }
                bUpdate = true;
                break;
            case 205:
                // Zoom is offered only when free scrolling is on or the page forces sequential
                // mode.
                if (!m_face.isNoFreeScroll() || m_fRScrlConstSeqScrl) {
                    if (m_rscrlZoom != null)
                        if (m_rscrlZoom.procRScrlZoom()) {
                            setUpdate(true);
                            repaint();
                        }
                    bUpdate = true;
                }
                break;
            case 206:
                chgRScrlWholePage();
                bUpdate = true;
                break;
            case 207:
                if (isRepeatedlyKeyEvent()) {
                    chgRScrlSeqScrl();
                    bUpdate = true;
                }
                break;
            default:
                break;
        }

        // A key stashed by the balloon level is fed back as the current key instead of being
        // cleared.
        if (m_fBlnEndKey) {
            m_fBlnEndKey = false;
            setKeyCode(m_nBlnEndKey);
        } else {
            resetKeyCode();
        }

        return bUpdate;
    }

    /**
     * Loads the base page through the downloader and copies it into m_pbPage. For version 5.0 the
     * whole archive is kept in pagebin50 and entry 0 is cut out of it. Then the header is parsed.
     */
    private boolean loadRScrlPageFile(int pageno) {
        m_pbPage = null;
        System.gc();

        {
            byte[] pagedata = m_dl.getFileDB(pageno);

            if (pagedata == null) {
                return false;
            }

            m_pbPage = new byte[pagedata.length];
            System.arraycopy(pagedata, 0, m_pbPage, 0, pagedata.length);

            if (m_face.checkFileVersionEqual(5, 0)) {
                int fileSize = 0;
                int offset = 0;

                pagebin50 = m_pbPage;

                Object[] info = BSObfuscate.getR50fileInfo(pagebin50);
                int[] size = (int[]) info[0];
                int[] num = (int[]) info[1];

                fileSize = size[0];
                offset = num[0];

                m_pbPage = new byte[fileSize];
                System.arraycopy(pagebin50, offset, m_pbPage, 0, fileSize);
            }
            return getRScrlStoryHead(m_pbPage);
        }
    }

    /**
     * Loads a zoom or expanded page. For version 5.0 it cuts archive entry pageno - 9999 from
     * pagebin50, so page 10001 is entry 2. Otherwise it stops background downloads and reads the
     * file directly. Afterwards render order and flags are reset for the new plane set.
     */
    private boolean loadRScrlScalingPageFile(int pageno) {

        m_nBalloonListCount = 0;

        if (m_face.checkFileVersionEqual(5, 0)) {
            int fileSize = 0;
            int offset = 0;
            // scaling pages are numbered from 9999 within the page archive
            pageno -= 9999;
            Object[] info = BSObfuscate.getR50fileInfo(pagebin50);
            int[] size = (int[]) info[0];
            int[] num = (int[]) info[1];
            fileSize = size[pageno];
            offset = num[pageno];
            m_pbPage = new byte[fileSize];
            System.arraycopy(pagebin50, offset, m_pbPage, 0, fileSize);
        } else {
            m_pbPage = null;

            m_canvas.m_async.dlBreak();
            String strFile = BSLib.mkFileName(m_face.getViewerMode(), pageno, m_canvas.m_master);
            m_pbPage = m_canvas.getFileDirect(strFile, 528);

            BSObfuscate.fileDecryption(m_face, m_pbPage, 0, 0, 3);
        }

        if (!getRScrlStoryHead(m_pbPage)) {
            return false;
        }

        initRScrlRenderPri();
        initRScrlRenderFlg();

        return true;
    }

    /**
     * While sequential mode is on, clears the icon timer once its deadline passes and asks for a
     * repaint, which hides the icons.
     */
    private boolean loopRScrlSeqScrlIcon() {
        if (m_fRScrlSeqScrl && m_lnRScrlSeqScrlIconTime != 0) {
            if (System.currentTimeMillis() > m_lnRScrlSeqScrlIconTime) {
                m_lnRScrlSeqScrlIconTime = 0;
                setUpdate(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the next frame + 1, or 0 when the current view already reaches the last frame. The
     * current frame is first re-derived from what the view covers, so zooming or dragging does not
     * skip frames.
     */
    private int nextRScrlAreaFrameViewer(int[] newPoint) {
        int nNewFrameNo = -1;

        int nFrameNo = m_nFrameNo[m_nRScrlBank];
        int[] pt = new int[2];
        BSLib.copyPOINT(pt, m_ptPageOff[m_nRScrlBank]);

        nFrameNo = getRScrlAreaFrameNo(nFrameNo, pt, 0);
        nFrameNo++;

        if (nFrameNo < m_nFrameMax) {
            getRScrlFramePoint(nFrameNo, newPoint);
            nNewFrameNo = nFrameNo;
        }
        nNewFrameNo++;

        return nNewFrameNo;
    }

    /**
     * Stores the next destination in the other bank and marks it valid. Passing -1 keeps that
     * bank's frame number.
     */
    private void nextRScrlFrame2(int[] newPoint, int nNewFrameNo) {
        int nBank = m_nRScrlBank ^ 1;

        setPageOffset(newPoint, nBank);
        if (nNewFrameNo != -1) {
            m_nFrameNo[nBank] = nNewFrameNo;
        }
        m_fEnableOffscr[nBank] = true;
    }

	/**
	 * Panning above the fit scale: from the frame's right edge toward its left, then down one view
	 * height, then on to the next frame. Each step is the view size minus 10, so consecutive views
	 * overlap by 10 pixels; a 500-wide view moves 490. Returns frame + 1, or 0 after the last
	 * frame.
	 */
	private int nextRScrlMoveFrameViewer(int[] dstPos, int bank )
	{
		int[] frameRect = new int[4];
		int frameNo = m_nFrameNo[bank];
		
		int safetyFrameOff = getRScrlSafetyFrameOff( frameNo );
		if ( safetyFrameOff != 0 ) {
			getRScrlFrameRect(frameNo, frameRect);
		} else {
			getFrameRect(frameNo, frameRect);
			BSRScrlZoom.getRScrlZoomRect(frameRect, m_rcDisp, m_nScaleFit, m_nScale);
		}
		
		BSLib.copyPOINT(dstPos, m_ptPageOff[ bank ]);
		
		int[] zoomRect = new int[4];
		BSLib.copyRECT(zoomRect, m_rcZoomDisp);
		
		rscrlGetPageEdgePos(m_rcPlaneRect[0], zoomRect, frameRect, frameRect);
		rscrlGetPageOverOffset(frameRect, zoomRect);
		
		int zoomWidth = zoomRect[2];
		int zoomNextMoveV = zoomWidth - 10;
		
		int zoomHeight = zoomRect[3];
		int zoomNextMoveH = zoomHeight - 10;
		
		// Horizontal movement reached the left edge of the frame: move down, or on to the next frame
		if (dstPos[0] <= frameRect[0]) {
			// At the left edge, if the view already reaches the frame bottom, it moves to the next
			// frame's top, right-aligned when the frame is wider than the view.
			if (dstPos[1] + zoomHeight >= frameRect[1] + frameRect[3]) {
				frameNo++;
				if (getFrameCount() == frameNo) {
					return 0;
				}
				safetyFrameOff = getRScrlSafetyFrameOff( frameNo );
				if ( safetyFrameOff != 0 ) {
					getRScrlFrameRect(frameNo, frameRect);
				} else {
					getFrameRect(frameNo, frameRect);
					BSRScrlZoom.getRScrlZoomRect(frameRect, m_rcDisp, m_nScaleFit, m_nScale);
				}
				if (frameRect[2] >= zoomRect[2]) {
					dstPos[0] = frameRect[0] + frameRect[2] - zoomRect[2];
				} else {
					dstPos[0] = frameRect[0];
				}
				dstPos[1] = frameRect[1];
			} else {
				dstPos[0] = frameRect[0] + frameRect[2] - zoomWidth;
				if (dstPos[1] + zoomHeight + zoomNextMoveH > frameRect[1] + frameRect[3]) {
					if (frameRect[3] >= zoomHeight) {
						dstPos[1] = frameRect[1] + frameRect[3] - zoomHeight;
					} else {
						dstPos[1] = frameRect[1];
					}
				} else {
					dstPos[1] = dstPos[1] + zoomNextMoveH;
				}
			}
		} else {
			// Within a row, it moves left by one step, clamped to the frame's left edge.
			if (dstPos[0] - zoomNextMoveV < frameRect[0]) {
				dstPos[0] = frameRect[0];
			} else {
				dstPos[0] = dstPos[0] - zoomNextMoveV;
			}
		}
		
		rscrlGetPageEdgePos(m_rcPlaneRect[0], zoomRect, dstPos, dstPos);
		rscrlGetPageOverOffset(dstPos, zoomRect);
		return frameNo + 1;
	}
	
	/**
	 * Advances one page. Returns true only on the last page, where it calls selContentsFinish.
	 * Download and setup failures report an error and return false. Touch and rotation are blocked
	 * while the page loads.
	 */
	private boolean nextRScrlPage()
	{
		m_canvas.closeOptionMenu();
		if (m_canvas.isRotationExec()) {
			return false;
		}
		
		boolean finish = false;
		
		m_Touch.setTouchEventEnable( false );
		
		if ( m_face.getFileMax() - 1 > m_nPageNo ) {
			m_canvas.setRotationWaitProcess( true );
			
			boolean scrl = m_fRScrlSeqScrl;
			int pageNo = m_nPageNo + 1;
			// asyncGetFile returns 0 when the page must be waited for and 1 when it is ready; any
			// other value is an error code for BSException.
			int res = m_async.asyncGetFile(pageNo, false);
			if ( res != 0 && res != 1 ) {
				m_error.procError( new BSException( res ) );
				m_Touch.setTouchEventEnable( true );
				m_canvas.setRotationWaitProcess( false );
				return false;
			}
			
			if ( res == 0 ) {
				m_canvas.showProgressBar( true );
				if ( !m_async.asyncWait( pageNo, true ) ) {
					m_canvas.showProgressBar( false );
					m_Touch.setTouchEventEnable( true );
					m_canvas.setRotationWaitProcess( false );
					return false;
				}
			}
			m_canvas.showProgressBar( false );
			
			if ( !setupRScrlPage(pageNo) ) {
				m_error.procError( new BSException( ErrorCode.ERRCODE_DL ) );
				m_Touch.setTouchEventEnable( true );
				m_canvas.setRotationWaitProcess( false );
				return false;
			}
			
			// A new page starts at frame 0 aligned with bind 1; the other bank is then prepared,
			// and the auto-advance timers are rearmed.
			setupRScrlFrame( m_nRScrlBank, 0, 1 );
			setRScrlConstSeqScrl();
			m_fEnableOffscr[ m_nRScrlBank ] = true;
			
			clearImageDisp();
			renderRScrl(true);
			nextRScrlFrame();
			setMainViewerIcon(m_nPageNo);
			setupRScrlInsideEvent();
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep(false);
			setUpdate(true);
			// scrl holds the sequential state before the change, so a start or end message is
			// raised if the new page changed it.
			setRScrlSecScrlMesable( scrl );
			
			if ( m_Touch.m_fTouchNext ) {
				setupRScrlSeqScrl();
			}
			
			if ( m_parent.isMainMenuVisible() ) {
				m_canvas.m_mainMenu.updatePage();
				m_canvas.m_mainMenu.updateSeekBar(m_nPageNo);
			}
			
			m_canvas.setRotationWaitProcess( false );
		} else {
			m_fRScrlSndEndAutoStep = false;
			m_nRScrlWaitTimeAutoStep = 0;
			m_nEventNo = 0;
			m_menu.selContentsFinish();
			
			finish = true;
		}
		
		setUpdate(true);
		m_Touch.setTouchEventEnable( true );
		return finish;
	}
	
	/**
	 * Moves forward: it scrolls to the next destination when the other bank is valid, otherwise it
	 * restores an expanded page or advances a page.
	 */
	private void nextRScrlStep()
	{
		if (setupRScrlScroll(0)) {
			setScroll(true);
			m_fScrollBack = false;
		} else  if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
			rscrlExpandPageRestore();
		} else {
			nextRScrlPage();
		}
	}
	
	/**
	 * Reads the option menu code without acting on it, so option selections are ignored while
	 * balloons are shown.
	 */
	private void optionMenuRScrlballoon()
	{
		m_canvas.getActionOptionMenuCode();
	}
	
	/**
	 * Handles one option menu code. It returns true only when a choice forwards to another item
	 * through selectOptionsItemAction (results 9 and 8); the caller's while loop then calls again,
	 * and the reset at the end is skipped on those paths.
	 */
	private boolean optionMenuRScrlview()
	{
		int index = m_canvas.getActionOptionMenuCode();
		if (index < 0) return false;
		if (index == R.menu.v_c_bsr_option_menu_list) {
			int res = m_menu.procMainmenu();
			m_canvas.waitOnConfigurationChanged();
			switch (res) {
			case 1:
			{
				int newPageNo = -1;
				if (m_master != null) {
					newPageNo = m_master.getIndexPageNo(m_menu.getJumbTableViewMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma());
				} else {
					newPageNo = m_menu.getJumpTablePage() - 1;
				}
				rscrlPagejump(newPageNo);
				if (m_parent.isMainMenuVisible()) {
					m_canvas.m_mainMenu.updatePage();
					m_canvas.m_mainMenu.updateSeekBar(newPageNo);
				}
			}
				break;
					
			case 3:
			{
				int newPageNo = m_canvas.m_menu.getBookMrakJumpPage();
				rscrlUseBookmarkJump(newPageNo);
				if( m_parent.isMainMenuVisible() ){
					m_canvas.m_mainMenu.updatePage();
					m_canvas.m_mainMenu.updateSeekBar(newPageNo);
				}
			}
				break;

			case 4:
				m_fRScrlViewerResult = false;
				setProcLoop(getProcSP() - 1, false);
				m_canvas.exit();
				break;

			case 9:
				m_canvas.selectOptionsItemAction( R.menu.v_c_bsr_option_menu_info );
				return true;

			case 10:
				setMainViewerIcon(m_nPageNo);
				break;
			}
			setUpdate(true);
		} else if (index == R.menu.v_c_bsr_option_menu_sync) {
			m_parent.excuteSyncProcessing();
		} else if (index == R.menu.v_c_bsr_option_menu_bookmark) {
			// The bookmark item toggles: it adds a bookmark when the page has none, after checking
			// the size limit, and removes it otherwise; each failure shows dialog 16.
			BSSyncManager syncManager = BSSyncManager.getInstance();
			BookmarkRecord bookmark = syncManager.getBookmark(m_nPageNo);
			if (bookmark == null) {
				if (BSSyncManager.getInstance().checkBookMarkSizeError()) {
					String title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
					String message = ResourceString.getResString(ResString.SYNC_BOOKMARK_SIZE_OVER);
					m_canvas.setDialogMessageBox(true);
					m_canvas.setDialgMessage(16, title, message, null);
					setUpdate(true);
				} else if (!syncManager.addBookmarkSequence(m_nPageNo)) {
					String title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
					String message = ResourceString.getResString(ResString.SYNC_BOOKMARK_ADD_FAILED);
					m_canvas.setDialogMessageBox(true);
					m_canvas.setDialgMessage(16, title, message, null);
					setUpdate(true);
				} 
			} else {
				if (!syncManager.removeBookmarkSequence(bookmark)) {
					String title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
					String message = ResourceString.getResString(ResString.SYNC_BOOKMARK_REMOVE_FAILED);
					m_canvas.setDialogMessageBox(true);
					m_canvas.setDialgMessage(16, title, message, null);
					setUpdate(true);
				}
			}
			if (m_parent.isMainMenuVisible()) {
				m_canvas.m_mainMenu.updatePage();
				m_canvas.m_mainMenu.updateSeekBar(m_nPageNo);
			}		
			setMainViewerIcon(m_nPageNo);
		} else if (index == R.menu.v_c_bsr_option_menu_info) {
			int res = m_menu.procMainmenu();
			switch (res) {
			case 8:
				m_canvas.selectOptionsItemAction( R.menu.v_c_bsr_option_menu_list );
				return true;
	
			case 11:
				setMainViewerIcon(m_nPageNo);
				break;
	
			}
		} else if (index == R.menu.v_c_bsr_option_menu_whole_on
			|| index == R.menu.v_c_bsr_option_menu_whole_off) {
			chgRScrlWholePage();
		} else if (index == R.menu.v_c_bsr_option_menu_sequence_on
			|| index == R.menu.v_c_bsr_option_menu_sequence_off) {
			chgRScrlSeqScrl();
		}
		m_canvas.resetActionOptionMenuCode();
		return false;
	}
	
	/**
	 * Draws scale diagnostics only in debug mode.
	 */
	private void paintDebugview(Graphics g)
	{
		
		if (!AbstractBSViewer.isDebugMode()) {
			return;
		}
		
		g.setFont(25);
		BSLib.setColorRGB(g, 255);
		g.drawString(
				new StringBuilder()
					.append("Gradia : ")
						.append(BSLib.isGradia())
					.append(", ABI : ")
						.append(BSLib.getAbi())
					.toString()
				, 0, 40, 0);
		g.drawString(
				new StringBuilder()
					.append("DisplayScale : ")
						.append(m_nScale)
					.append(" %")
					.toString()
				, 0, 80, 0);
		g.drawString(
				new StringBuilder()
					.append("ImageScale : ")
						.append(m_nZoomImageScale)
					.append(" %")
					.toString()
				, 0, 120, 0);
	}
	
	/**
	 * Redraws the page into the display, repainting now when isShow is set and otherwise leaving
	 * the update flag off.
	 */
	private void paintRSImageable(boolean isShow)
	{
		clearImageDisp();
		renderRScrl(true);
		if (isShow) {
			setUpdate(true);
			repaint();
		} else {
			setUpdate(false);
		}
	}
	
	/**
	 * Outlines the selected click balloon when it overlaps the view. bank is passed to
	 * rectPageToDisp, and the clip is restored afterwards.
	 */
	private void paintScrlClickFrame(int bank, Graphics g, boolean isBuf)
	{
		if (m_nBalloonListCount > 0 && isScrlBalloonClickEvent()) {
			int[] scrlRect = new int[4];
			int[] realDisp = new int[4];
			int[] intersectRect = new int[4];
	
			int[] disp = new int[4];
			BSLib.copyRECT(disp, m_rcZoomDisp);
			BSLib.clipOffscr(
					g,
					0, 0,
					m_rcScrDisp[2],
					m_rcScrDisp[3],
					m_rcDisp,
					m_rcScrDisp,
					m_rcRealDisp,
					isBuf
				);
			getScrlClickEventRect(m_bBalloonList[m_nBalloonIndex], scrlRect);
			rectPageToDisp(scrlRect, scrlRect, bank);
	
			BSLib.setRECT(realDisp, 0, 0, disp[2], disp[3]);
			if (BSLib.intersectRect(intersectRect, realDisp, scrlRect)) {
				// blinking frame: alternate between two colors
				int color = m_fClickFrameBlink ? 255 : 0;
				// The page-space rect is scaled to screen pixels at m_nScale before drawing.
				BSLib.zoomRECT(scrlRect, scrlRect, m_nScale, 0);
				BSLib.frameOffscr(
						scrlRect,
						g,
						color,
						m_rcDisp,
						m_rcScrDisp,
						isBuf
					);
			}
			
			BSLib.clipOffscr(
					g,
					null,
					m_rcDisp,
					m_rcScrDisp,
					m_rcRealDisp,
					isBuf,
					m_face.isWideMode()
				);
		}
	}
	
	/**
	 * Inverse of posPageToDisp without the grid interpolation. Example at m_nZoom 100 and bank
	 * offset (50, 0): display (10, 20) becomes page (60, 20).
	 */
	private void posDispToPage(int[] pos, int[] dst, int bank)
	{
		int x = pos[0] * 100 / m_nZoom + m_ptPageOff[bank][0];
		int y = pos[1] * 100 / m_nZoom + m_ptPageOff[bank][1];
		dst[0] = x;
		dst[1] = y;
	}
	
	/**
	 * Below the fit scale: finds the current frame from the view, moves to the previous frame's
	 * point, then re-derives the frame the view will cover there. Returns frame + 1, or 0 on the
	 * first frame.
	 */
	private int prevRScrlAreaFrameViewer(int[] dstPos)
	{
		int prevFrameNo = m_nFrameNo[ m_nRScrlBank ];
		int nextFrameNo = -1;
		int[] pos = new int[2];
		BSLib.copyPOINT(pos, m_ptPageOff[ m_nRScrlBank ]);
	
		int myFrame = getRScrlAreaFrameNo(prevFrameNo, pos, 1);
		if ( myFrame > 0 ) {
			prevFrameNo = myFrame - 1;
			getRScrlFramePoint(prevFrameNo, dstPos);
			prevFrameNo = getRScrlAreaFrameNo(prevFrameNo, dstPos, 1);
			getRScrlFramePoint(prevFrameNo, dstPos);
		} else {
			prevFrameNo = nextFrameNo;
		}
		return (prevFrameNo + 1);
	}
	
	/**
	 * Mirror of nextRScrlFrame: it fills the other bank with the previous destination, or marks
	 * that bank invalid when there is none.
	 */
	private void prevRScrlFrame()
	{
		int[] pos = new int[2];
		int otherScreen = m_nRScrlBank ^ 1;
		int prevFrameNo = 0;
	
		if (m_nScaleFit > m_nScale) {
			prevFrameNo = prevRScrlAreaFrameViewer(pos);
		} else {
			prevFrameNo = prevRScrlMoveFrameViewer(pos, m_nRScrlBank);
		}
	
		if (prevFrameNo != 0) {
			prevFrameNo--;
			setPageOffset(pos, otherScreen);
			m_nFrameNo[otherScreen] = prevFrameNo;
			m_fEnableOffscr[otherScreen] = true;
		} else {
			m_fEnableOffscr[otherScreen] = false;
		}
	}
	
	/**
	 * Mirror of nextRScrlMoveFrameViewer: it pans right along a row, then up, then to the previous
	 * frame's bottom left. Returns frame + 1, or 0 at the top of frame 0.
	 */
	private int prevRScrlMoveFrameViewer(int[] dstPos, int bank)
	{
		int[] frameRect = new int[4];
		int frameNo = m_nFrameNo[bank];
	
		int safetyFrameOff = getRScrlSafetyFrameOff( frameNo );
		if ( safetyFrameOff != 0 ) {
			getRScrlFrameRect(frameNo, frameRect);
		} else {
			getFrameRect(frameNo, frameRect);
			BSRScrlZoom.getRScrlZoomRect(frameRect, m_rcDisp, m_nScaleFit, m_nScale);
		}
	
		BSLib.copyPOINT(dstPos, m_ptPageOff[ bank ]);
	
		int[] zoomRect = new int[4];
		BSLib.copyRECT(zoomRect, m_rcZoomDisp);
		rscrlGetPageEdgePos(m_rcPlaneRect[0], zoomRect, frameRect, frameRect);
		rscrlGetPageOverOffset(frameRect, zoomRect);
	
		int zoomWidth = zoomRect[2];
		int zoomNextMoveV = zoomWidth - 10;
	
		int zoomHeight = zoomRect[3];
		int zoomNextMoveH = zoomHeight - 10;
	
		// Horizontal movement reached the right edge of the frame: move up, or back to the previous frame
		if (dstPos[0] + zoomWidth >= frameRect[0] + frameRect[2]) {
			if (dstPos[1] <= frameRect[1]) {
				if (frameNo == 0) {
					return 0;
				}
				frameNo--;
				safetyFrameOff = getRScrlSafetyFrameOff( frameNo );
				if ( safetyFrameOff != 0 ) {
					getRScrlFrameRect(frameNo, frameRect);
				} else {
					getFrameRect(frameNo, frameRect);
					BSRScrlZoom.getRScrlZoomRect(frameRect, m_rcDisp, m_nScaleFit, m_nScale);
				}
	
				// Arriving from the next frame, the view starts at the previous frame's left edge
				// and bottom, so it continues backward.
				dstPos[0] = frameRect[0];
				if (frameRect[3] >= zoomRect[3]) {
					dstPos[1] = frameRect[3] + frameRect[1] - zoomRect[3];
				} else {
					dstPos[1] = frameRect[1];
				}
			} else {
				dstPos[0] = frameRect[0];
				if (dstPos[1] - zoomNextMoveH < frameRect[1]) {
					dstPos[1] = frameRect[1];
				} else {
					dstPos[1] = dstPos[1] - zoomNextMoveH;
				}
			}
		} else {
			if (dstPos[0] + zoomWidth + zoomNextMoveV > frameRect[0] + frameRect[2]) {
				if (frameRect[2] >= zoomWidth) {
					dstPos[0] = frameRect[2] + frameRect[0] - zoomWidth;
				} else {
					dstPos[0] = frameRect[0];
				}
	
			} else {
				dstPos[0] = dstPos[0] + zoomNextMoveV;
			}
		}
		rscrlGetPageEdgePos(m_rcPlaneRect[0], zoomRect, dstPos, dstPos);
		rscrlGetPageOverOffset(dstPos, zoomRect);
		return frameNo + 1;
	}
	
	/**
	 * Goes back one page. Returns true only when already on the first page, where it just
	 * recomputes the next destination; a successful change or a failure returns false.
	 */
	private boolean prevRScrlPage()
	{
		boolean busy = false;
		m_Touch.setTouchEventEnable( false );
		if ( m_nPageNo > 0 ) {
			m_canvas.setRotationWaitProcess( true );
			
			int pageNo = m_nPageNo - 1;
			boolean scrl = m_fRScrlSeqScrl;
			
			int res = m_async.asyncGetFile(pageNo, true);
			if ( res != 0 && res != 1 ) {
				m_error.procError( new BSException( res ) );
				m_Touch.setTouchEventEnable( true );
				m_canvas.setRotationWaitProcess( false );
				return false;
			}
			
			if ( res == 0 ) {
				m_canvas.showProgressBar( true );
				if ( !m_async.asyncWait( pageNo, true ) ) {
					m_canvas.showProgressBar( false );
					m_Touch.setTouchEventEnable( true );
					m_canvas.setRotationWaitProcess( false );
					return false;
				}
			}
			m_canvas.showProgressBar( false );
			
			if ( !setupRScrlPage(pageNo) ) {
				m_error.procError( new BSException( ErrorCode.ERRCODE_DL ) );
				m_Touch.setTouchEventEnable( true );
				m_canvas.setRotationWaitProcess( false );
				return false;
			}
			
			// A touch turn starts the previous page at its first frame; a key starts at the last
			// frame, and below the fit scale at the frame that view actually covers.
			if ( m_Touch.m_fTouchPrev ) {
				setupRScrlFrame( m_nRScrlBank, 0, 1 );
			} else {
				setupRScrlFrame( m_nRScrlBank, m_nFrameMax - 1, -1 );
				if (m_nScaleFit > m_nScale) {
					int[] pos = new int[2];
					BSLib.copyPOINT(pos, m_ptPageOff[m_nRScrlBank]);
					int frameNo = getRScrlAreaFrameNo(m_nFrameMax - 1, pos, 1);
					setupRScrlFrame(m_nRScrlBank, frameNo, -1);
				}
			}
	
			setRScrlConstSeqScrl();
			m_fEnableOffscr[ m_nRScrlBank ] = true;
	
			clearImageDisp();
			renderRScrl(true);
			nextRScrlFrame();
			setMainViewerIcon(m_nPageNo);
			setupRScrlInsideEvent();
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep(true);
			setUpdate(true);
			setRScrlSecScrlMesable( scrl );
	
			if ( m_Touch.m_fTouchPrev ) {
				setupRScrlSeqScrl();
			}
			if ( m_parent.isMainMenuVisible() ) {
				m_canvas.m_mainMenu.updatePage();
				m_canvas.m_mainMenu.updateSeekBar(m_nPageNo);
			}
			
			m_canvas.setRotationWaitProcess( false );
		} else {
			nextRScrlFrame();
			busy = true;
		}
		setUpdate(true);
		m_Touch.setTouchEventEnable( true );
		return busy;
	}
	
	// ---------------------------------------------------------------------
	//	RS:空物ループ処理
	// ---------------------------------------------------------------------
	private boolean procRScrlballoon(boolean fSetup) {
		// Runs a nested loop at procedure level 6 while a balloon list is shown. It returns false
		// without entering when no balloon qualifies, and true once the level has been left by
		// keys, dialogs, touch or rotation clearing its loop flag.
		if (!setupRScrlballoon(fSetup)) {
			return false;
		}
		m_canvas.pushProc(6);
		setUpdate(true);
		repaint();

		try {
			setProcLoop(getProcSP()-1, true);
			m_canvas.closeOptionMenu();

			while (isProcLoop(getProcSP()-1)) {
				onRScrlRotaiton();
				// Marks the tick as running for m_Touch.m_syncRScrlProc; the mark is cleared at
				// the end of each tick.
				m_Touch.m_syncRScrlProc.setExecThread ( true );
				if (!m_canvas.isSuspending()) {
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
		// Runs the event at procedure level 5. Timed effects advance once per 40 ms tick until
		// they clear m_fEvent; the other events run once. The loop ends when m_fEvent is false.
		m_canvas.pushProc(5);
		setUpdate(true);
		repaint();

		try {
			setProcLoop(getProcSP()-1, true);
			while (isProcLoop(getProcSP()-1)) {
				if (!m_canvas.isSuspending()) {
					onRScrlRotaiton();	
					
					if (!isUpdate()) {
						// Timed effects hide the option menu and are called every tick. Sound,
						// material links, page jumps, expands and condition updates clear m_fEvent
						// right after running.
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
		setOptionMenuVisible(true);
		m_canvas.popProc();
	}

	// ---------------------------------------------------------------------
	//	RS:シーケンシャルスクロールアイコン表示
	// ---------------------------------------------------------------------
	private void putRScrlSeqScrlIcon(Graphics g, int procSP) {
		// Icons are drawn only in sequential mode and before the timer deadline. A paint from a
		// shallower level than the current one clears the timer instead, so stale icons do not
		// reappear.
		if (!m_fRScrlSeqScrl) {
			return;
		}
		if (m_lnRScrlSeqScrlIconTime == 0) {
			return;
		}
		if (procSP < getProcSP()-1) {
			m_lnRScrlSeqScrlIconTime = 0;
			return;
		}
		int[] rcTmp = new int[4];
		int[] tpDisp = new int[2];
		int[] tpOff = new int[2];
		
		for (int i = 0; i < 4; i++) {
			int id = 0;
			// The values come from rscrlSeqscrlVecCalc: 0 shows the arrow, 2 and 3 the turn icons,
			// 4 the page icon. 1, and any slot whose ordinal is 0, draws nothing.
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
			case 4:
				// 先頭・終端で展開ページでなければ表示しない
				if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) ||
						!(m_fLeftBinding ?
								( (i == 0 && m_nPageNo == m_face.getFileMax() - 1 && BSMaster.isSegmentEnd(m_master))
										|| (i == 2 && m_nPageNo == 0 && BSMaster.isSegmentStart(m_master)) )
								: ( (i == 0 && m_nPageNo == 0 && BSMaster.isSegmentStart(m_master))
										|| (i == 2 && m_nPageNo == m_face.getFileMax() - 1 && BSMaster.isSegmentEnd(m_master)) ) ) )
				{
					// With right binding, slot 0 is hidden on page 0 at a segment start and slot 2
					// on the last page at a segment end; left binding swaps the two pages. An
					// expanded page shows the icon regardless.
					id = m_nSeqScrolIconID[i][3];
				}
				break;
			default:
				break;
			}

			if (id == 0) {
				continue;
			}
			
			int w = m_BSImage.m_resImg[id].getWidth();
			int h = m_BSImage.m_resImg[id].getHeight();
			// The icon is shifted inward by half its size, along the axis given by
			// SEQSCRLICON_OFF.
			BSLib.setPOINT(tpOff, w / 2 * SEQSCRLICON_OFF[i][0], h / 2 * SEQSCRLICON_OFF[i][1]);
			BSLib.setRECT(rcTmp, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);
			// Slots 0 to 3 use anchors 0, 2, 4 and 6 of getTurnLogicPos, which also rotates them
			// in wide mode.
			getTurnLogicPos(i*2, tpDisp, tpOff, -1, rcTmp);
			BSLib.putResImage(g, m_BSImage.m_resImg[id], tpDisp[0]+tpOff[0], tpDisp[1]+tpOff[1], 17, m_rcScrDisp[0], m_rcScrDisp[1], true);
		}
	}

	// ---------------------------------------------------------------------
	//	RS:イベント処理のための外部関数
	// ---------------------------------------------------------------------
	private void readyRScrlevent() {
		// Runs a pending event only after any sequential message has been shown; the event loop
		// blocks this thread until it finishes.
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
		// Converts two corners separately, so the result width is the difference of the converted
		// corners rather than a scaled width. nAtr is the bank index.
		int[] tpDisp = new int[2];
		int[] tpPage1 = new int[2];
		int[] tpPage2 = new int[2];

		tpDisp[0] = pSrcRect[0];
		tpDisp[1] = pSrcRect[1];
		posDispToPage(tpDisp, tpPage1, nAtr);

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
		// Same two-corner conversion into display coordinates; nAtr is the bank index whose
		// display offset is subtracted.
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
		// The draw scale is the view scale relative to the loaded image's scale. Example: view 150
		// on a 50% image gives 300, a threefold stretch.
		int scale = (int)(m_nScale*100f / m_nZoomImageScale);
		boolean fCopyAll = renderRScrlOption(scale);
		int[] rcDisp = new int[4];
		int[] srcRect = new int[4];
		int[] rcPage = new int[4];
		int[] rcImg = new int[4];
		boolean bRender = false;
		BSLib.setRECT(rcDisp, pRect[0], pRect[1], m_rcZoomDisp[2], m_rcZoomDisp[3]);// 表示するrcDisp
		BSLib.setRECT(rcImg, 0, 0, m_rcPlaneRect[0][2], m_rcPlaneRect[0][3]);// 全体画像のrcImg
		// The view rect at pRect is clipped to the page, then scaled once to screen size (srcRect)
		// and once to image pixels (rcDisp); nothing is drawn when either clip is empty.
		if (BSLib.intersectRect(rcDisp, rcDisp, rcImg)) {
			BSLib.zoomRECT(srcRect, rcDisp, m_nScale, 0);
			BSLib.zoomRECT(rcDisp, rcDisp, m_nZoomImageScale, 0);
			BSLib.setRECT(srcRect, 0, 0, srcRect[2], srcRect[3]);
			BSLib.setRECT(rcPage, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);// 表示するrcPage
			if (BSLib.intersectRect(rcPage, rcPage, srcRect)) {
				BSLib.setRECT(rcPage, m_rcScrDisp[0], m_rcScrDisp[1], rcPage[2], rcPage[3]);
				float scaleX = scale;
				float scaleY = scale;
				// For a reduced image the stretch is recomputed from the clipped pixel sizes, so
				// rounding in the scaled rects does not leave gaps.
				if ( m_nZoomImageScale != 100 ) {
					BSLib.setRECT(rcImg, 0, 0, imgRes.getWidth(), imgRes.getHeight());// 全体画像のrcImg
					if ( BSLib.intersectRect( rcDisp, rcDisp, rcImg ) ) {
						// 拡縮率を計算し直す
						scaleX = (float)(rcPage[2]*100)/rcDisp[2];
						scaleY = (float)(rcPage[3]*100)/rcDisp[3];
					} else {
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
	 * Returns true for the fast copy-all path: an integral zoom without BSLib.isGradia, an
	 * unfinished page cache, a running event or scroll, or an active drag. False requests smooth
	 * scaling.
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
		// Recreates the images after a resize and re-renders at the fit scale at the same offset.
		// The event-ready flag and a running scroll are carried over.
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
		// resetRScrlPage clears the other bank and the event flag, so both are saved first.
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
		// Restores a scroll that was running before a reset. If the other bank was valid, its
		// frame is re-aligned and one step is drawn; otherwise scrolling stops and the next
		// destination is recomputed.
		int tmpOffBk = m_nRScrlBank ^ 1;

		m_fEnableOffscr[tmpOffBk] = ready;
		setScroll(scroll);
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
		// Only plane balloons (event id 0) are drawn here; click balloons are only outlined by the
		// paint methods.
		if (m_bBalloonAtr[m_nBalloonIndex] != 0) {
			return;
		}

		int[] rcImg = new int[4];
		// For a plane balloon the parameter is the plane index to show.
		int i = m_bBalloonParam[m_nBalloonIndex];
		int bk = m_nRScrlBank;
		initRScrlRenderFlg();
		m_bRenderFlg[i] |= 1;

		// Attribute bit 8 clears the display to the background colour; otherwise the saved page
		// image in m_imgOff is used as the backdrop.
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
				// The plane rect is scaled to screen pixels with rounding. Example at scale 150:
				// an offset of 101 becomes (int)(151.5 + 0.5) = 152.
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
		// Sequential mode is switched off during the jump, and an end message is queued
		// afterwards.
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
		// Compares page plane 0 with a view size: 1 when both sides are smaller, 2 when only the
		// width is, 3 when only the height is, 0 otherwise.
		int[] rcTmp = new int[4];
		BSLib.copyRECT(rcTmp, m_rcPlaneRect[0]);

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
		// While a dialog is showing, every input is dropped and true ends the tick.
		if (m_canvas.m_dialog != null
				&& m_canvas.m_dialog.isShowing()) {

			m_canvas.resetActionOptionMenuCode();
			m_canvas.resetKeyCode();
			m_Touch.m_fTouchPrev = false;
			m_Touch.m_fTouchNext = false;
			return true;
		}

		int result = m_menu.setDialogSelectedIndex();

		if (result != -1) {
			// Dialog 3, result 1, restarts at page 0; another result ends the view with result
			// true. Dialog 5 exits, dialog 9 jumps to the selected page, and dialog 13 ends the
			// view with result true.
			switch (m_canvas.getDialogIndex()) {
			case 3:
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

	/**
	 * Opens extension page flip, which is 1-based; values above the extension page count are
	 * ignored. It saves the current position and inside flags for the current depth, loads the
	 * expanded page and starts it at frame 0.
	 */
	private void rscrlExpandPage(int flip) {
		if (m_rscrlExtentionPage == null) {
			return;
		}
		if (m_rscrlExtentionPage.getExtentionPageCount() < flip) {
			return;
		}

		if (m_canvas.isRotationExec()) {
			return;
		}

		boolean bContState = m_fRScrlSeqScrl;

		m_canvas.setRotationWaitProcess(true);
		
		m_Touch.setTouchEventEnable(false);
		
		// 内部フラグ群をバックアップ
		System.arraycopy(m_bInsideFlg, 0, m_rscrlExtentionPage.insideFlagBackUp, m_rscrlExtentionPage.getExpandPageIndex() * 108, 108);

		// バルーンクリックによるページ切り替えのためのバルーン番号
		int index = m_rscrlExtentionPage.getIndex();
		// Per-depth backups are indexed by getIndex(): the click-event number that opened the
		// page, the frame, and the offset adjusted by saveOffsetBookmark, so
		// rscrlExpandPageRestore can return to the same spot. m_bInsideFlg was saved just above in
		// a 108-byte slice for this depth.
		m_rscrlExtentionPage.clickEventgBackUp[index] = m_bBalloonList[m_nBalloonIndex];

		// 画面拡大前の現在ページのスクロール位置を退避
		m_rscrlExtentionPage.setScalingFrameNo(index, m_nFrameNo[m_nRScrlBank]);
		int[] ptMovOff = new int[2];
		BSLib.copyPOINT(ptMovOff, m_ptPageOff[m_nRScrlBank]);
		saveOffsetBookmark(m_nFrameNo[m_nRScrlBank], ptMovOff);
		BSLib.copyPOINT(m_rscrlExtentionPage.scalingOffset[index], ptMovOff);

		m_rscrlExtentionPage.setExpandPageNumber(m_rscrlExtentionPage.getExpandPageIndex(), flip - 1);
		m_rscrlExtentionPage.incrementExpandPageIndex();

		// moveRequest false loads the expanded page through the scaling-page path.
		if (rscrlScalingPage(m_rscrlExtentionPage.getExpandPageNo(m_nPageNo),
				false) == false) {
			m_Touch.setTouchEventEnable(true);
			m_canvas.setRotationWaitProcess(false);
			return;
		}

		setupRScrlFrame(m_nRScrlBank, 0, 1);
		// 拡大後のスクロール／見開きモードより各スクロール負荷情報をセット
		setRScrlConstSeqScrl();
		m_fEnableOffscr[m_nRScrlBank] = true;
		renderRScrl(true);
		nextRScrlFrame();

		setupRScrlInsideEvent();

		setupRScrlSndEndAutoStep();
		setupRScrlWaitTimeAutoStep(false);
		// A change in sequential mode caused by the new page queues the matching message.
		if (m_fRScrlSeqScrl != bContState) {
			if (m_fRScrlSeqScrl) {
				m_fRScrlSecScrlBeginMes = true;
			} else {
				m_fRScrlSecScrlEndMes = true;
			}
		}
		setUpdate(true);
		m_Touch.setTouchEventEnable(true);
		m_canvas.setRotationWaitProcess(false);
	}

	/**
	 * Returns from an expanded page to the page one depth up. It restores inside flags, position,
	 * frame and balloon cursor from the backups, then reopens the balloon list if one still
	 * applies.
	 */
	private void rscrlExpandPageRestore() {
		if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) == false) {
			return;
		}
		if (m_canvas.isRotationExec()) {
			return;
		}

		m_canvas.setRotationWaitProcess(true);
		
		// ページ飛びを禁止にする
		m_Touch.setTouchEventEnable(false);
	
		boolean bContState = m_fRScrlSeqScrl;
		
		m_rscrlExtentionPage.decrementExpandPageIndex();
		// At the base depth getExpandPageNo returns m_nPageNo, which is passed as moveRequest so
		// the full page file is loaded instead of a scaling page.
		int pageNumber = m_rscrlExtentionPage.getExpandPageNo(m_nPageNo);
		// 縮小時のページを再構成
		if (rscrlScalingPage(pageNumber,
				pageNumber == m_nPageNo) == false) {	
			m_Touch.setTouchEventEnable(true);
			m_canvas.setRotationWaitProcess(false);
			return;
		}

		System.arraycopy(m_rscrlExtentionPage.insideFlagBackUp, m_rscrlExtentionPage.getExpandPageIndex() * 108, m_bInsideFlg, 0, 108);

		// 縮小前のカレントフレームに変更してみる
		int index = m_rscrlExtentionPage.getIndex();
		// createRScrlballoonList uses this to put the cursor back on the balloon that opened the
		// page.
		m_nExpandBallonNo = m_rscrlExtentionPage.clickEventgBackUp[index];

		int frameno = m_rscrlExtentionPage.getScalingFrameNo(index);
		
		// 縮小前に格納したカレントフレームにオフセット値を変更
		int[] ptMovOff = new int[2];
		BSLib.copyPOINT(ptMovOff, m_rscrlExtentionPage.scalingOffset[index]);
		// Converts the saved offset when the image orientation and the screen orientation differ.
		getRScrlOrientationOffset(frameno, ptMovOff, ptMovOff);

		BSRScrlZoom
				.getRScrlZoomOffset(ptMovOff, m_rcDisp, m_nScaleFit, m_nScale);
		// ページ範囲内に収める
		rscrlGetPageEdgePos(m_rcPlaneRect[0], m_rcZoomDisp,
				ptMovOff, ptMovOff);
		// The saved offset is rescaled from the fit scale to the current one, clamped and centred,
		// then applied with bind 0, which keeps it as is.
		rscrlGetPageOverOffset(ptMovOff, m_rcZoomDisp);
		setPageOffset(ptMovOff, m_nRScrlBank);
		setupRScrlFrame(m_nRScrlBank, frameno, 0);

		// 画面拡大前のスクロール／見開きモードより各スクロール負荷情報をセット
		setRScrlConstSeqScrl();

		m_fEnableOffscr[m_nRScrlBank] = true;
		renderRScrl(true);
		nextRScrlFrame();

		setupRScrlInsideEvent();

		setupRScrlSndEndAutoStep();
		setupRScrlWaitTimeAutoStep(false);
		if (m_fRScrlSeqScrl != bContState) {
			if (m_fRScrlSeqScrl) {
				m_fRScrlSecScrlBeginMes = true;
			} else {
				m_fRScrlSecScrlEndMes = true;
			}
		}
		// バルーンリストを再作成する
		if (createRScrlballoonList(false, true) == true) {
			// If a balloon still applies at the restored position, key 105 is queued so
			// keyCheckRScrlview reopens the list on the next tick.
			m_fBlnEndKey = true;
			m_nBlnEndKey = 105;
		}

		// ページ飛びを許可する
		m_Touch.setTouchEventEnable(true);

		m_canvas.setRotationWaitProcess(false);
	}

	private void rscrlGetFrameEdgePos(int orientation, int[] rcFrame,
			int[] offset) {
		// Page corner to align with: 0 top right, 1 top left, 2 bottom left, 3 bottom right, with
		// the view's size subtracted where aligning to a right or bottom edge.
		offset[0] = 0;
		offset[1] = 0;

		int rotZoomDisp[] = new int[4];
		BSLib.copyRECT(rotZoomDisp, m_rcZoomDisp);

		switch (orientation) {
		case 0:
			offset[0] = (rcFrame[0] + rcFrame[2]) - rotZoomDisp[2];
			offset[1] = rcFrame[1];
			break;
		case 1:
			offset[0] = rcFrame[0];
			offset[1] = rcFrame[1];
			break;
		case 2:
			offset[0] = rcFrame[0];
			offset[1] = (rcFrame[1] + rcFrame[3]) - rotZoomDisp[3];
			break;
		case 3:
			offset[0] = (rcFrame[0] + rcFrame[2]) - rotZoomDisp[2];
			offset[1] = (rcFrame[1] + rcFrame[3]) - rotZoomDisp[3];
			break;
		}
	}

	/**
	 * メール呼び出し
	 */
	private void rscrlMailToEvent(int nMaterialID) {

		// The material bytes are turned into a String with the platform default charset and handed
		// to m_menu.mailTo.
		if (getScrlMatrial(nMaterialID)) {
			String mailto = null;
			try{
				mailto = new String(m_pbMaterialbuf, 0, m_nMaterialSize);				
			} catch(Exception e) {
			
			}
			if(mailto != null)
				m_menu.mailTo(mailto);
			
			m_pbMaterialbuf = null;
		}
	}

	/**
	 * 次バルーンに遷移
	 * 
	 */
	private boolean rscrlNextBalloon() {
		// The saved page image is restored before moving on. Returns false after the last balloon,
		// leaving the index equal to the count.
		BSCanvasImage bsImage = m_BSImage;
		BSLib.copyOffscr(null, bsImage.m_imgOff, null, bsImage.m_graDisp,
				m_rcDisp, m_rcScrDisp, false);

		// バルーンを次へ
		m_nBalloonIndex++;

		// 終わったら戻って消す
		if (m_nBalloonIndex == m_nBalloonListCount) {
			return false;
		}

		setUpdate(true);
		rscrlBalloonRender();

		return true;
	}

	/**
	 * RSCRL : 次：フレーム遷移モード描画
	 */
	private void rscrlNextTransition(Graphics g) {
		{{
      // Wide mode slides vertically, the normal mode horizontally.
      if (!m_face.isWideMode()) {
        rscrlTransition_058(g);
      } else {
        rscrlTransition_086(g);
      }
    }}
	}

	/**
	 * ページジャンプ
	 */
	private boolean rscrlPagejump(int pageNo, int frameNo, int[] offset,
			boolean moveRequest) {
		// Loads pageNo and positions it. Every failure exit re-enables touch and the option menu
		// and clears the rotation block.
		m_canvas.setRotationWaitProcess(true);
		m_Touch.setTouchEventEnable(false);

		setOptionMenuVisible(false);

		// ページ飛び中のスクロール／見開きモードのパージング状況を一時保存しておく
		boolean bContState = m_fRScrlSeqScrl;
		
		// 漫画情報取得
		int isDlGet = m_async.asyncGetFile(pageNo, false);
		if (isDlGet != 0
				&& isDlGet != 1) {
			m_error.procError(new BSException(isDlGet));
			m_Touch.setTouchEventEnable(true);
			setOptionMenuVisible(true);
			m_canvas.setRotationWaitProcess(false);
			return false;
		}

		// 未ダウンロードならば待ち処理
		if (isDlGet == 0) {
			m_canvas.showProgressBar(true);
			// 完了するまで待機する
			if (!m_async.asyncWait(pageNo, true)) {
				m_canvas.showProgressBar(false);
				m_Touch.setTouchEventEnable(true);
				setOptionMenuVisible(true);
				m_canvas.setRotationWaitProcess(false);
				return false;
			}
		}

		m_canvas.showProgressBar(false);

		// ページをセットアップ
		if (setupRScrlPage(pageNo) == false) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
			m_Touch.setTouchEventEnable(true);
			setOptionMenuVisible(true);
			m_canvas.setRotationWaitProcess(false);
			return false;
		}

		// オフセットが、null指定ならば指定ページの始まりに飛ばす
		if(offset==null){
			setupRScrlFrame(m_nRScrlBank, frameNo, 1);
		} else {
			if(!moveRequest){
				BSLib.copyPOINT(m_ptPageOff[m_nRScrlBank], offset);
				setupRScrlFrame(m_nRScrlBank, frameNo, 0);
			} else {
				setupRScrlFrame(m_nRScrlBank, frameNo, 1);
			}
		}

		// moveRequest skips re-deriving sequential mode, so the caller's mode is kept.
		if(!moveRequest) {
			// スクロール／見開きモードから各スクロール負荷情報をセット
			setRScrlConstSeqScrl();
		}

		m_fEnableOffscr[m_nRScrlBank] = true;
		clearImageDisp();
		renderRScrl(true);
		nextRScrlFrame();

		setMainViewerIcon(m_nPageNo);

		setupRScrlInsideEvent();

		setupRScrlSndEndAutoStep();
		setupRScrlWaitTimeAutoStep(false);
		// Sequential mode stays on only if setupRScrlSeqScrl accepts the new page.
		if (m_fRScrlSeqScrl && !setupRScrlSeqScrl()) {
			m_fRScrlSeqScrl = false;
		}

		setRScrlSecScrlMesable(bContState);

		setUpdate(true);
		m_Touch.setTouchEventEnable(true);

		m_canvas.setRotationWaitProcess(false);
		
		return true;
	}

	/**
	 * 電話呼び出し
	 */
	private void rscrlPhoneToEvent(int nMaterialID) {

		// The material bytes become the String passed to m_menu.phoneTo; the buffer is released
		// afterwards.
		if (getScrlMatrial(nMaterialID)) {
			String phoneNumber = null;
			try{
				phoneNumber = new String(m_pbMaterialbuf, 0, m_nMaterialSize);				
			} catch(Exception e) {
			
			}
			if(phoneNumber != null)
				m_menu.phoneTo(phoneNumber);
			
			m_pbMaterialbuf = null;
		}
	}

	/**
	 * 前バルーンに遷移
	 * 
	 */
	private boolean rscrlPrevBalloon() {

		// 先頭まで戻ってきたら戻って消す
		if (--m_nBalloonIndex == -1) {
			// The index is decremented first, so from the first balloon it becomes -1 and false is
			// returned.
			return false;
		}

		setUpdate(true);
		rscrlBalloonRender();

		return true;
	}

	/**
	 * RSCRL : 前：フレーム遷移モード描画
	 */
	private void rscrlPrevTransition(Graphics g) {
		{{  
      // Wide mode uses the vertical slide, the normal mode the horizontal one.
      if (!m_face.isWideMode()) {
        rscrlTransition_070(g);
      } else {
        rscrlTransition_082(g);
      }
    }}
	}

	/**
	 * ページ拡縮
	 */
	private boolean rscrlScalingPage(int pageNo, boolean moveRequest) {

		// スモールページを作成する
		if (!createRScrlScalingPage(pageNo, moveRequest)) {
			return false;
		}

		// 画面拡大イメージページを作成する
		int zoom = chkZoomPage(m_nScale);

		// Only a full-scale load (moveRequest) may switch to a reduced zoom page; otherwise the
		// page image is built from what was loaded.
		if (moveRequest && zoom > 0)
			createZoomPage(zoom);
		else
			createRSImgPage();

		clearImageDisp();

		// The page restarts on bank 0 with both banks invalid, and any scroll, pending event and
		// icon timer are dropped.
		m_nRScrlBank = 0;
		m_fEnableOffscr[0] = m_fEnableOffscr[1] = false;

		setScroll(false);

		m_fEventReady = false;
		m_lnRScrlSeqScrlIconTime = 0;

		return true;
	}

	/**
	 * RSCRL : メインシーク
	 */
	private boolean rscrlSeekBarSelectedIndex() {
		// Jumps to the page picked on the seek bar while the main menu is visible. The seek flag
		// is cleared whether or not a jump happened.
		boolean ret = false;
		
		if (m_parent.isMainMenuVisible() && m_parent.isSeekMove() && m_parent.getTargetPage() > -1) {
			if(rscrlPagejump(m_parent.getTargetPage())) {
				m_canvas.m_mainMenu.updatePage();
				m_canvas.m_mainMenu.updateSeekBar(m_parent.getTargetPage());

				ret = true;
				setUpdate(true);
			} else {
				m_parent.setSeekMove(false);
			}
		}
		
		m_parent.setSeekMove(false);
		
		return ret;
	}

	/**
	 * シーケンシャルモード同士の次ページ遷移
	 */
	private boolean rscrlSeqscrlSlideScrl(int opcode, int flag, int[] off,
			int bank) {

		// Moves one step along axis flag (0 right, 1 up, 2 left, 3 down) within page plane 0, and
		// returns false if already at that edge. It then snaps the other coordinate to the edge
		// named by opcode, centring when the page is smaller than the view. rcZoomDisp here holds
		// the page plane rect.
		int[] rcZoomDisp = new int[4];
		int[] pageOff;
		int x, y;
		int zoomWidth, zoomHeight;
		int acc;

		pageOff = m_ptPageOff[bank];
		x = pageOff[0];
		y = pageOff[1];

		BSLib.copyRECT(rcZoomDisp, m_rcPlaneRect[0]);

		zoomWidth = m_rcZoomDisp[2];
		zoomHeight = m_rcZoomDisp[3];

		// 拡大率に応じた移動量
		if(m_nScale > 100) acc = (100 * 220) / m_nScale;
		else acc = 220;
		
		switch (flag) {
		case 0:
			// 移動シーケンス決定
			if (x + zoomWidth >= rcZoomDisp[0] + rcZoomDisp[2])
				return false;

			x += acc;
			if (x + zoomWidth >= rcZoomDisp[0] + rcZoomDisp[2])
				x = rcZoomDisp[0] + rcZoomDisp[2] - zoomWidth;

			break;
		case 1:
			// 移動シーケンス決定
			if (y <= rcZoomDisp[1])
				return false;

			y -= acc;
			if (y <= rcZoomDisp[1])
				y = rcZoomDisp[1];

			break;
		case 2:
			// 移動シーケンス決定
			if (x <= rcZoomDisp[0])
				return false;

			x -= acc;
			if (x <= rcZoomDisp[0])
				x = rcZoomDisp[0];

			break;
		case 3:
			// 移動シーケンス決定
			if (y + zoomHeight >= rcZoomDisp[1] + rcZoomDisp[3]) {
				return false;
			}
			y += acc;
			if (y + zoomHeight >= rcZoomDisp[1] + rcZoomDisp[3])
				y = rcZoomDisp[1] + rcZoomDisp[3] - zoomHeight;

			break;
		}

		// 移動先の端に位置を合わせる
		switch (opcode) {
		case 0:
			if (rcZoomDisp[2] < zoomWidth)
				x = CommonHelpers.mapIndex(rcZoomDisp[2], zoomWidth, 2, rcZoomDisp[0]);
			else
				x = rcZoomDisp[0] + rcZoomDisp[2] - zoomWidth;

			break;
		case 2:
			if (rcZoomDisp[2] < zoomWidth)
				x = CommonHelpers.mapIndex(rcZoomDisp[2], zoomWidth, 2, rcZoomDisp[0]);
			else
				x = rcZoomDisp[0];

			break;
		case 1:
			if (rcZoomDisp[3] < zoomHeight)
				y = CommonHelpers.mapIndex(rcZoomDisp[3], zoomHeight, 2, rcZoomDisp[1]);
			else
				y = rcZoomDisp[1];

			break;
		case 3:
			if (rcZoomDisp[3] < zoomHeight)
				y = CommonHelpers.mapIndex(rcZoomDisp[3], zoomHeight, 2, rcZoomDisp[1]);
			else
				y = rcZoomDisp[1] + rcZoomDisp[3] - zoomHeight;

			break;
		}
		if (off != null) {
			BSLib.setPOINT(off, x, y);
		}

		return true;
	}

	/**
	 * シーケンシャルモード移行とモード継続
	 */
	private int rscrlSeqscrlVecCalc(int opcode, int[] off, int bank) {
		// Returns 0 after scrolling within the page; 1 when a vertical move is blocked; 2 or 3
		// after sliding to the next strip for right or left binding; 4 when nothing can move.
		// setRScrlSeqScrlIcon calls it with a null offset to pick icons.
		int vec;
		// ワイドモードではスクロール方向を一つずらす
		if (m_face.isWideMode()) {
			// Wide mode rotates the slot by one, so slot 3 scrolls along axis 0.
			vec = (opcode + 1) & 3;
		} else {
			vec = opcode;
		}

		// スクロール実行&遷移実行
		if (!rscrlSeqscrlVecScrl(vec, off, bank)) {
			// スクロールできないので遷移実行
			switch (opcode) {
			case 1:
			case 3:
				return 1;
			case 0:
			case 2:
				if (!m_fLeftBinding) {
					// A blocked horizontal move slides along the perpendicular axis and snaps to
					// the opposite side. Example with vec 0 and right binding: step along axis 1
					// (up) and snap opcode 2 (left edge).
					if (!rscrlSeqscrlSlideScrl((vec + 2) & 3, (vec + 1) & 3, off, bank))
						return 4;

					return 2;
				} else {
					if (!rscrlSeqscrlSlideScrl((vec + 2) & 3, (vec + 3) & 3, off, bank))
						return 4;

					return 3;
				}
			}
		} else {
			return 0; // スクロール実行中
		}

		return 0;
	}

	/**
	 * シーケンシャルモードでのスクロール
	 */
	private boolean rscrlSeqscrlVecScrl(int opcode, int[] off, int bank) {
		int[] pageOff;
		int x, y;
		int zoomWidth, zoomHeight;
		int acc;

		pageOff = m_ptPageOff[bank];
		x = pageOff[0];
		y = pageOff[1];

		// Step size 80 page pixels, divided by the zoom above 100%; scale 200 gives 40.
		if(m_nScale > 100) acc = (100 * 80) / m_nScale;
		else acc = 80;

		int[] rcZoomDisp = new int[4];

		BSLib.copyRECT(rcZoomDisp, m_rcZoomDisp);
		zoomWidth = rcZoomDisp[2];
		zoomHeight = rcZoomDisp[3];
		
		// Each direction returns false already at the plane edge, and otherwise moves one step
		// clamped to that edge.
		switch (opcode) {
		case 0:
			// 移動シーケンス決定
			if (x + zoomWidth >= m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2])
				return false;

			x += acc;
			if (x + zoomWidth > m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2])
				x = m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2] - zoomWidth;

			break;
		case 1:
			// 移動シーケンス決定
			if (y <= m_rcPlaneRect[0][1])
				return false;

			y -= acc;
			if (y < m_rcPlaneRect[0][1])
				y = m_rcPlaneRect[0][1];

			break;
		case 2:
			// 移動シーケンス決定
			if (x <= m_rcPlaneRect[0][0])
				return false;

			x -= acc;
			if (x < m_rcPlaneRect[0][0])
				x = m_rcPlaneRect[0][0];

			break;
		case 3:
			// 移動シーケンス決定
			if (y + zoomHeight >= m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3])
				return false;
			y += acc;
			if (y + zoomHeight > m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3])
				y = m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3] - zoomHeight;

			break;
		}

		if (off != null)
			BSLib.setPOINT(off, x, y);

		return true;
	}

	/**
	 * SndEnd完了コンティニュー
	 */
	private boolean rscrlSndEndAutoStep() {
		// Advances once the frame's sound has finished. While the player loops and is not
		// released, or sequential mode is on, it keeps waiting. Returns true after starting the
		// scroll or page change.
		if (!m_fRScrlSndEndAutoStep)
			return false;

		// シーケンシャルスクロール中はカレントイベントが発動しているので
		// それが終了しないと次シーケンに行ってはいけない
		if (m_fRScrlSeqScrl)
			return false;

		// 音番号のセットあり＆再生終了を確認後次ページへ進む
		if (m_media.getPlayloop() > 0 && !m_media.isReleasePlayer())
			return false;

		if (m_media.isPlayerNull()) {

			m_fRScrlSndEndAutoStep = false;

			// スクロールできなければ次ページへ遷移する
			if (setupRScrlScroll(0)) {
				setScroll(true);
				m_fScrollBack = false;
			} else {
				nextRScrlPage();
			}

			return true;
		}

		return false;
	}

	/**
	 * RSCRL : 音イベント発動
	 */
	private void rscrlSoundEvent(int nSndNo, int nAttr) {
		// Plays material nSndNo - 1, or with sound 0 stops sound when attribute bit 0x80 is set.
		// Bit 0x10 means volume 0xff; otherwise the low nibble plus one, so attribute 0x03 gives
		// 4.
		int nVolume = 0;

		if (nSndNo != 0) {
			// 素材を取得
			if (getRScrlMaterial(nSndNo - 1)) {
				
				if ((nAttr & 0x10) != 0) {
					nVolume = 0xff;
				} else {
					nVolume = (nAttr & 0x0f) + 1;
				}
				BSObfuscate.fileDecryption(m_face, m_pbMaterialbuf, 0, 0, 4);
				if (m_media.setupSound(m_pbMaterialbuf, nVolume, false)) {
					if (m_media.isSoundEnable()) {
						m_media.startSound();
					}
				}
				m_pbMaterialbuf = null;
			}
		} else {
			if ((nAttr & 0x80) != 0) {
				m_media.stopSound();
			}
		}
	}

 
	  
	/**
	 * Next-page slide: the strip of width m_rcDisp[2] * count / 500 on the right comes from
	 * m_imgOff, the rest from m_imgBf shifted left. Example on a 480-pixel display at count 120:
	 * 115 pixels.
	 */
	private void rscrlTransition_058(Graphics g) {
	    int[] arrRcDst = new int[4];
		int[] arrPtSrc = new int[2];
		
		// The count is capped at 500 so the last call draws the whole width.
		if (m_nPageTrsCount > 500) {
			m_nPageTrsCount = 500;
		}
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

	/**
	 * Previous-page slide, mirrored: the strip from m_imgOff grows from the left edge.
	 */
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

	/**
	 * Vertical next slide for wide mode: the strip grows from the bottom.
	 */
	private void rscrlTransition_082(Graphics g) {
	    int[] arrRcDst = new int[4];
		int[] arrPtSrc = new int[2];

		if (m_nPageTrsCount > 500) {
			m_nPageTrsCount = 500;
		}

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

	/**
	 * Vertical previous slide: the strip grows from the top.
	 */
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
		// Counts the frame's wait time down by 50 per call and advances when it reaches 0.
		// Example: wait byte 3 starts at 300 and fires on the sixth call. Sequential mode cancels
		// the countdown.
		if (m_fRScrlSeqScrl) {
			m_nRScrlWaitTimeAutoStep = 0;
		}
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
		// Handles dialog results during the balloon level: dialogs 3, 9 and 13 end the balloon,
		// dialog 5 exits, and any other result is just cleared. Returns true when a result was
		// consumed.
		long index = m_menu.setDialogSelectedIndex();
		if (index != -1) { // ダイアログの選択ナンバーが戻ってきた。
			// 選択肢選択時
			switch (m_canvas.getDialogIndex()) {
				case 3:
				case 9:
				case 13:
					Log.v("rscrlballoonDialogSelectedIndex", "CANCEL DIALOG:"+m_canvas.getDialogIndex());
					rscrlEndBalloon();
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

	
	/**
	 * Converts imgOff to the fit-scale, current-orientation position before it is saved. It is
	 * left untouched only when the scale equals the fit scale and equalRotation() reports a
	 * mismatch.
	 */
	private void saveOffsetBookmark(int nframeNo, int[] imgOff) {
		if (m_nScale != m_nScaleFit || !equalRotation()) {
			getRScrlOrientationOffset(imgOff, nframeNo, m_BSImage.getOrientation(), !equalRotation());
		}
	}
	/** バックライトイベント */ 
	private void scrlBacklightEvent() { 
		 
		// On the first tick it computes the flash period, starts the flash and optionally a
		// vibration lasting the whole effect plus 1000. Each tick adds 50, and every full period
		// toggles the flash until 2 * count periods have passed.
		if (m_fEventTimerFirst) { // タイマのファースト
			m_fEventTimerFirst = false;
			m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed]; // 1回の発光時間の計算
			m_nEventCount2 = 0;
			// Total length is period * flashes * 2, one on and one off phase per flash.
			int nEventBkltTime = m_nEventTime * m_nEventBkltCount * 2; // 全体の時間
			if (m_media.isBacklightEnable()) { // バックライト発光
				m_fEventDispDisenable = true;
				BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
			}
			if (m_media.isVibrationEnable() && m_fEventBkltWithVib) {
				m_media.startVibration(nEventBkltTime + 1000); // バイブレーション発動。（点滅時間＋α）
			}
			if (m_fEventBkltWithVib) {
				m_nEventVibration = 1;
			}
		} else if(m_fEventBkltWithVib) {
			// With vibration the shake sign flips every tick, and paintRScrlevent shifts the image
			// by 2 pixels either way.
			m_nEventVibration *= -1;
		}
		m_nEventCount += 50;
		if (m_nEventCount >= m_nEventTime) {
			m_nEventCount2++;
			m_nEventCount = 0;
			// Example: 4 flashes give 8 periods; the effect ends when the period counter reaches
			// 8.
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
		// For a click balloon, toggles the outline colour every eighth call and asks for a
		// repaint.
		if (isScrlBalloonClickEvent()) {// バルコン処理のクリック時
			m_nClickFrameBlinkStep++;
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
	    // One sequential step in a direction. Result 4 returns false so the caller turns the page,
	    // result 1 only refreshes the icons, and 0, 2 or 3 animate to the computed offset through
	    // the other bank.
	    int[] pageOffset = new int[2];
		int nRet = rscrlSeqscrlVecCalc(direction, pageOffset, m_nRScrlBank);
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
		setRScrlSeqScrlIcon(m_nRScrlBank^1);			// 現在のBankのSeqScrlアイコンを表示
		return true;
	}

    /* ***URLジャンプ ***/
	private void scrlUrlJump(int nMaterialNo) {
		// The material becomes a URL string. From version 5.0 with extension data, it is first
		// passed through createSendDataUrl, then handed to m_menu.urlJump.
		if(getScrlMatrial(nMaterialNo)){
			String url = null;
			try {
				url = new String(m_pbMaterialbuf, 0, m_nMaterialSize);
			} 
			catch (Exception e){}
			if(url != null){
				// 専用処理があるかチェックする
				if( (m_rscrlExtensionData != null) && m_face.checkFileVersionOver(5, 0) )// 自動化データ有り＆Ver5.0 以上
					url = m_rscrlExtensionData.createSendDataUrl(url);						// 自動スクロール用うらわざ文字列
				m_menu.urlJump(url);
			}
			m_pbMaterialbuf = null;
		}
	}
	
    /* ***VIBRATIONスクレイプイベント ***/
	private void scrlVibrationEvent() {
		// Event 10 skips the vibration motor and event 11 skips the screen shake. Each tick adds
		// 100 until the event time is reached. Example: event 2 at 1000 ends on the tenth tick.
		if (m_fEventTimerFirst) {
			m_fEventTimerFirst = false;
			if (m_media.isVibrationEnable() && m_nEventNo != 10 ) {
				m_media.startVibration(m_nEventTime);
			}
			if(m_nEventNo != 11 ){
				m_nEventVibration = 1;
			}
		} else if(m_nEventNo != 11){
			m_nEventVibration *= -1;
		}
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
		// The icon update runs on the UI thread.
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
	    // Repositions after the display size changes, at the fit scale. In free mode it stores the
	    // new sizes and re-aligns to the current frame. In sequential mode it maps the offset to
	    // fit scale and, after a rotation, remaps the axes for the swapped view.
	    int[] imgOff = new int[2];	// ページのオフセット
		final int nframeNo = m_nFrameNo[m_nRScrlBank];
		int nScale = m_nScale;
		m_nScale = m_nScaleFit;
		if (m_fRScrlSeqScrl == false) {							// スクロールモード時
			setAllDispSize(rect,scrrect,realrect);			// ディスプレイ情報の保持
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0); 
			setupRScrlFrame(m_nRScrlBank, nframeNo, 1);		// コマ切替処理
			BSLib.copyPOINT(imgOff, m_ptPageOff[m_nRScrlBank]);						// 現在のオフセットの移行
		} else {							// 順次時は別処理
			getRScrlZoomFitOffset(nScale, m_ptPageOff[m_nRScrlBank], imgOff);	// 現在のオフセットを解除して、センタリングされたときのオフセットを割り出す
			if (screenRotateflg) { // 画面回転時
				setAllDispSize(rect,scrrect,realrect);
				BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0); 
				// 画面座標のYとXを入れ替え
				imgOff[0] = CommonHelpers.mapIndex(m_rcZoomDisp[3], m_rcZoomDisp[2], 2, imgOff[0]);
				imgOff[1] = CommonHelpers.mapIndex(m_rcZoomDisp[2], m_rcZoomDisp[3], 2, imgOff[1]);
				
				// After the axes are remapped, the offset is clamped and re-centred for the new
				// view size.
				rscrlGetPageEdgePos(m_rcPlaneRect[0], m_rcZoomDisp, imgOff, imgOff);
				rscrlGetPageOverOffset(imgOff, m_rcZoomDisp);
			}
		}
		setPageOffset(imgOff, m_nRScrlBank);
	}

	/** Viewコンフィグ情報変更された横画面用 */
	private void setRScrlConfigurationChangedLandscape(int[] rect, int[] scrrect, int[] realrect, boolean screenRotateflg) {
	    // Same as setRScrlConfigurationChanged but without the axis remap, for rotations that keep
	    // the axes.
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
		// Turns sequential mode on for pages that force it. When the mode is already on and free
		// scrolling is disabled, the mode follows the page's forced flag.
		if (m_fRScrlSeqScrl != true) {
			if (m_fRScrlConstSeqScrl) { 				//登録のみ、順次有り時
				if (setupRScrlSeqScrl()) { 				//順次スクロールの設定
					m_fRScrlSeqScrl = true;				//順次スクロールの設定
				}
			}
		} else {
			if (m_face.isNoFreeScroll()) {						// 自由スクロール禁止設定時
				if (setupRScrlSeqScrl()) {			// 順次スクロールOK ?
					m_fRScrlSeqScrl = m_fRScrlConstSeqScrl;		// 順次スクロールの設定
				}
			}
		}
	}
	
	/** R-SCRLのプレーンが画面にフィットする自動の拡大率を設定する。(順次スクロール時スクロール設定も行う) */
	private void setRScrlPlaneFitScale() {
		// Recomputes the page minimum scale and keeps the current scale consistent with it. When
		// free scrolling is off and the page does not force sequential mode, the scale is locked
		// to fit and dragging is disabled. Otherwise a below-fit scale is remapped proportionally,
		// or restored from the saved value.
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
			// Above the fit scale nothing changes. At fit, a scale saved earlier is restored once.
			if (m_nScale > m_nScaleFit) {			// フィットより大きい時は何もしない
				m_nScaleSave = 0;	// (保存無効)
			} else if (m_nScale == m_nScaleFit) {	// フィットと同じ時
				if (m_nScaleSave != 0) {			// 保存がある場合は、保存に戻す
					m_nScale = m_nScaleSave;
					nSaveMIN = m_nScaleMinSave;
					m_nScaleSave = 0;				// 0にして、次はもう戻らない (リサイズで)
					setRScrlSmallScale(nScaleMIN, nSaveMIN);
				}
			} else {								// フィットより小さい時は、小さい領域を1/2する
				setRScrlSmallScale(nScaleMIN, nSaveMIN);
			}
		}
		// FIT > SCALE時は、セットアップ+強制的に順次スクロールにする
		if (m_nScale == nScaleMIN && m_fRScrlSeqScrl) {
			// In sequential mode at the minimum scale, chgRScrlSeqScrl leaves sequential mode
			// unless the page forces it.
			chgRScrlSeqScrl();					// FITからFITより小さくなったとき
		}
		m_canvas.setScaleMIN(nScaleMIN);
	}
	
	/**	順次スクロール 開始 or 終了メッセージ */
	private void setRScrlSecScrlMesable(boolean flag) {
		// flag is the sequential state before a change. When it differs from the current state,
		// the matching start or end message is queued.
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
		// Shows the direction icons for 1000 ms, choosing each slot's icon by testing that
		// direction with a null output offset.
		if(m_fRScrlSeqScrl){
			m_lnRScrlSeqScrlIconTime = System.currentTimeMillis()+1000;	// 順次スクロールアイコン表示タイマー
			for(int i=0;i < 4;i++) {
				m_nSeqscrlIconId[i] = (short)rscrlSeqscrlVecCalc(i, null, bank);	
			}
			setUpdate(true);
		}
	}

	/** SmallScale領域を 1/2にする。 (領域は1/2だが、スケールに応じたスケールにするため、面積計算で処理) */
	private void setRScrlSmallScale(int nScaleMIN, int nSaveMIN) {
		// Maps the old gap below fit onto the new range. Example: fit 100, scale 80, new minimum
		// 60, old minimum 40: a = 20 * 40 = 800, b = 60, giving 13, so the scale becomes 87. A
		// result of 0 saves the scale for a later restore.
		int a = (m_nScaleFit - m_nScale) * (m_nScaleFit - nScaleMIN);
		int b = m_nScaleFit - nSaveMIN;
		final int nMYScale = (int)( (float)a / b + 0.5);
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
	}							/**< 基準値 */

    //----------------------------------------------------------------------
    /**
     * 枠内のイベント設定
     * <p>
     *  枠内にイベント座標が存在するかどうかを判定し、
     *  存在する場合、イベント登録を行う。
     * </p>
     * 
     * @retval      BOOL              TRUE:発生
     */
    //----------------------------------------------------------------------
    private boolean setupRScrlInsideEvent()
    {
        // Fires at most one inside event for the current view; skipped in sequential mode. Events
        // whose bit is set have already fired on this page and are ignored.
        if( m_fRScrlSeqScrl ) return false;

        int nCount = getScrlInsideEventCount();
        if( nCount == 0 ) return false;
        
        int[] rcZoomDisp = new int[4];
        int[] rcEvent = new int[4];
        int[] rcWrk = new int[4];
        BSLib.setRECT(rcZoomDisp, 0, 0, m_rcZoomDisp[2], m_rcZoomDisp[3]);
        
        boolean fEvent = false;
        int nEventId = 0;
        int nEventParam = 0;
        m_nEventcodeId = 0;
        m_nEventcodeParam = 0;
        m_nEventcodeDependFrame = 0;
        // The list is scanned from the last index to the first, so a later match overrides an
        // earlier one.
        for( int ii=nCount-1; ii>=0; ii-- )
        {
        	if( ! BSLib.getBit(m_bInsideFlg ,0, ii) )
        	{
        		getScrlInsideEventRect( ii, rcEvent);
        		rectPageToDisp(rcEvent, rcEvent, m_nRScrlBank);
        		if( BSLib.intersectRect(rcWrk, rcZoomDisp, rcEvent) )
        		{
        			int sourceArea = rcEvent[2] * rcEvent[3]; 
        			int crossArea  = rcWrk[2] * rcWrk[3]; 
        			getScrlInsideEventCode(ii);
        			// An event without a depend frame hits when at least half its area is inside
        			// the view. Example: 40000 pixels with 20000 visible hits. With a depend frame
        			// it hits only on frame depend - 1.
        			boolean fHit = (m_nEventcodeDependFrame == 0) ? crossArea >= (sourceArea / 2) : 
        			   (m_nFrameNo[m_nRScrlBank] == m_nEventcodeDependFrame -1) ? true : false;
        			if( fHit ){
        				fEvent = true;
        				nEventId = m_nEventcodeId;
        				nEventParam = m_nEventcodeParam;
        				// Every hit is marked fired, even if a later match supplies the event that
        				// is registered.
        				BSLib.setBit(m_bInsideFlg ,0, ii,true);
        				// A depend-frame match stops the scan.
        				if(m_nEventcodeDependFrame != 0) break;
        			}
        		}
        	}
        }
        	
        // The event registered is the code of the last rectangle that matched.
        boolean fRet = nEventId != 0 && fEvent;
        if( fRet ) fRet = setupRScrlevent(nEventId, nEventParam);
        return fRet;
    }

    //----------------------------------------------------------------------
    /**
     * 順送りスクロール
     * <p>
     *  スクロールを設定する
     * </p>
     * 
     * @param		nSide		 [I  ] 0:現フレームのスクロール時間 1:次フレームのスクロール時間 2:距離から算出した時間
     * @retval      BOOL              TRUE:スクロール設定
     */
    //----------------------------------------------------------------------
    private boolean setupRScrlScroll(int nSide)
    {
        // スクロール
        setScroll(false);
        // Prepares an animated scroll to the other bank. Returns false when that bank is invalid.
        // nSide 0 or 1 uses the current or next frame's scroll time, 2 keeps the distance-based
        // time, and any other value forces a short scroll.
        int nJump = m_nRScrlBank ^ 1;
        if( !m_fEnableOffscr[ nJump ] ) return false;
            
        // 開始ポイントと終了ポイント
        setupRScrlScrollPage();
        
        int nLen = BSLib.pointLength(m_ptScrlBeginDisp, m_ptScrlEndDisp);
        m_nScrlCount = 1;
        // The step count is a quarter of the display distance divided by 48, clamped to 4 to 64.
        // Example: 1000 pixels give 250 / 48 = 5.
        m_nScrlTime = (nLen >> 2) / 48;
        if( m_nScrlTime < 4 ) m_nScrlTime = 4;
        if( m_nScrlTime > 64 ) m_nScrlTime = 64;
        // フレームに設定されたスクロール時間
        if( nSide != 2 )
        {
            int wrk;
            if( nSide == 0 ) {
                wrk = getRScrlFrameScrlTime(m_nFrameNo[m_nRScrlBank]);
            } else if( nSide == 1 ) {
                wrk = getRScrlFrameScrlTime(m_nFrameNo[nJump]);
            } else {
                if (m_nScrlTime == 0) return false;
                wrk = 1;
            }
            // A frame scroll time wrk becomes wrk * 100 / 48 steps, so 24 gives 50. Other nSide
            // values use wrk 1, giving 2 steps.
            if( wrk != 0 ) m_nScrlTime = (wrk * 100) / 48;
        }
        closeMainMenu();
        return true;
    }
    
    /** 順送りスクロールを開始 */
    private boolean setupRScrlSeqScrl()
    {
        // ページオフセットをバックアップ
        BSLib.copyPOINT(m_ptPageOffBkup,m_ptPageOff[m_nRScrlBank]);
        // Records the current position and frame as the point to return to when sequential mode
        // ends; it never refuses.
        m_nFrameNoBkup = m_nFrameNo[m_nRScrlBank];
        return true;
    }
    
    /** サウンド再生終了自動フレーム制限チェック */
    private void setupRScrlSndEndAutoStep()
    {
    	// Arms the after-sound advance only in free mode, when not suspended, for sound events 5
    	// or 13 on a frame whose flag bit 0x0001 is set.
    	m_fRScrlSndEndAutoStep = false;
    	if (!m_canvas.isSuspending()){	// 中断中はフレーム送りしない
    		if (!m_fRScrlSeqScrl)
    		{
    			if ((m_nEventNo == 5)||(m_nEventNo == 13))
    			{
    				if((getRScrlFrameFlg(m_nFrameNo[m_nRScrlBank]) & 0x0001) != 0)
    				{
    					m_fRScrlSndEndAutoStep = true;
    				}
    			}
    		}
    	}
    }

    /** ウエイト時間自動フレーム制限チェック */
    private void setupRScrlWaitTimeAutoStep(boolean fKindleAutoStep)
    {
    	// Arms the wait countdown from the frame's wait byte, except when fKindleAutoStep is set
    	// or in sequential mode.
    	m_nRScrlWaitTimeAutoStep = 0;
      	if (!fKindleAutoStep)
    	{
    		if (!m_fRScrlSeqScrl)
    		{
    			int nWaitTime;
    			
	      		nWaitTime = getRScrlFrameWaitTime(m_nFrameNo[m_nRScrlBank]);
	      		if( nWaitTime != 0 ) {
	      			m_nRScrlWaitTimeAutoStep = nWaitTime * 100;
	      		}
    		}
    	}
    }
	
	/**
	 * 吹き出しセットアップ(ミニページ版)
	 *
	 * @param int[]	 ミニページサイズ
	 * @param int[]	 ミニページレイアウト
	 * @return int ズーム値
	 */
	private int setupRScrlballoonSmallPage(int[] rc0, int[] rc1, int[] rc2) {

		// Lays out a small-page plane centred on screen and returns its zoom percent. When
		// orientations match it fits the plane into the display. Otherwise it first cuts the plane
		// to the part the clip frame covers at the page's scale, and returns 0 if nothing remains.
		int r = 100;

		BSLib.setRECT(rc1, 0, 0, rc0[2], rc0[3]);
		if (equalRotation()) {
			if (m_nScaleFit != 100) {
				r = m_rcDisp[2] * 100 / rc1[2];
				int w = m_rcDisp[3] * 100 / rc1[3];
				if (r >= w)
					r = w;
			}
			BSLib.zoomRECT(rc2, rc0, r, 0);
		} else {
			// クリップ領域
			int[] rcClip = new int[4];
			BSLib.setRECT(rcClip, 0, 0, m_face.getClipFrameW(),
					m_face.getClipFrameH());
			// スケール値取得
			int nScale;
			// When the page is not smaller than the clip frame on both axes, the scale is the
			// clip-to-page ratio; otherwise the plane-to-page ratio, taking the smaller axis.
			if (rscrlGetPageOverOffset(null, rcClip) != 1) {
				nScale = getRScrlPageScaleMIN(rcClip);
			} else {
				nScale = rc1[2] * 100 / m_rcPlaneRect[0][2];
				int w = rc1[3] * 100 / m_rcPlaneRect[0][3];
				if (nScale >= w)
					nScale = w;
			}
			// ズーム領域
			if (nScale != 100) {
				rcClip[2] = m_rcPlaneRect[0][2] * nScale / 100;
				rcClip[3] = m_rcPlaneRect[0][3] * nScale / 100;
				rcClip[0] = (rc0[2] - rcClip[2]) / 2;
				rcClip[1] = (rc0[3] - rcClip[3]) / 2;
				if (!BSLib.intersectRect(rc1, rc1, rcClip))
					return 0;
				r = m_rcDisp[2] * 100 / rc1[2];
				int w = m_rcDisp[3] * 100 / rc1[3];
				if (r >= w)
					r = w;
			}
			// 表示領域
			BSLib.zoomRECT(rc2, rc1, r, 0);			
		}

		// The result is centred in the screen rectangle.
		rc2[0] = (m_rcScrDisp[2] - rc2[2]) / 2;
		rc2[1] = (m_rcScrDisp[3] - rc2[3]) / 2;

		return r;
	}
  	  	
    //----------------------------------------------------------------------
    /**
     * 吹き出し設定
     * <p>
     *  吹き出しリストを作成し、
     *  有る場合、吹き出しを描画する。
     * </p>
     * 
     * @param		fKindleAutoStep [I  ] 吹き出しリスト作成時の指定
     * @retval      BOOL              TRUE:吹き出し有効
     */
    //----------------------------------------------------------------------
    private boolean setupRScrlballoon(boolean fKindleAutoStep)
    {
        // 同期実行中
        if ( m_parent.isSyncExec() ) return false;
        // Balloons require file version 3.3; they are not shown while a sync is running.
        if (!m_face.checkFileVersionOver(3, 3))	return false;
        if( !createRScrlballoonList(fKindleAutoStep,false) ) return false;
        rscrlBalloonRender();
        
        // キーコードの初期化
        m_fBlnEndKey = false;
        m_nBlnEndKey = 0;
		resetKeyCode();
		
        return true;
    }

    //----------------------------------------------------------------------
    /**
     * イベント設定
     * 
     * @param		nEventNo	  [I  ] イベント番号
     * @param		nEventParam	  [I  ] イベントパラメータ
     * @retval      BOOL              TRUE:イベント発生
     */
    //----------------------------------------------------------------------
    private boolean setupRScrlevent(int nEventNo, int nEventParam)
    {
        // Clears all event state, then configures event nEventNo. Timed effects get a duration and
        // set m_fEvent; sound events play at once; link, jump, expand and condition events store
        // their parameter. Returns m_fEvent, so sound events return false.
        m_fEvent = false;
        m_nEventNo = 0;
        m_nEventParam = 0;
        m_nEventCount = 0;
        m_nEventCount2 = 0;
        m_nEventTime = 0;
        m_nEventVibration = 0;
        m_fEventTimerFirst = false;
        m_nEventBkltSpeed = 0;
        m_nEventBkltCount = 0;
        m_fEventBkltWithVib = false;
        m_fEventDispDisenable = false;
        if( nEventNo != 0 )
        {
            m_nEventNo = nEventNo;
            switch( nEventNo )
            {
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
            case 5:
                rscrlSoundEvent(nEventParam, 0);
                break;
            case 7:
                // Material-based events store a 0-based material id, one less than the parameter.
                m_nEventParam = nEventParam - 1;
                m_fEvent = true;
                break;
            case 8:
            case 10:
            case 11:
                // Events 8, 10 and 11 take their duration from the parameter in tenths: parameter
                // 15 gives 1500.
                m_nEventTime = nEventParam * 100;
                m_fEvent = true;
                break;
            case 9:
                // bit0:振動同時 bit1-2:速度 bit4-7:発光回数-1
                m_fEventBkltWithVib = BSLib.int2bool(nEventParam & 1);
                // Example for parameter 0x35: vibration bit set, speed (0x35 & 6) >> 1 = 2,
                // flashes (0x30 >> 4) + 1 = 4.
                m_nEventBkltSpeed = (nEventParam & 6) >> 1;
                m_nEventBkltCount = ((nEventParam & 0xf0) >> 4) + 1;
                m_fEvent = true;
                break;
            case 12:
                m_nEventParam = nEventParam;
                m_fEvent = true;
                break;
            case 13:
                // The low byte is the sound number and the next byte its attributes: 0x1203 plays
                // sound 3 with attribute 0x12, volume 0xff.
                rscrlSoundEvent(nEventParam & 0xff, nEventParam >> 8 & 0xff);
                break;
            case 14:
                m_nEventParam = nEventParam;
                m_fEvent = true;
                break;
            case 15:
                m_nEventParam = nEventParam;
                m_fEvent = true;
                break;
            case 17:
                m_nEventParam = nEventParam - 1;
                m_fEvent = true;
                break;
            case 18:
                m_nEventParam = nEventParam - 1;
                m_fEvent = true;
                break;
            default:
                break;
            }
            // 端末が対応していないイベントは無効
            if( m_nEventNo != 9 ) {
                // Event 11 is dropped without vibration support, and event 9 when neither its
                // vibration option nor the backlight is available.
                if( m_nEventNo == 11 && !m_media.isVibrationEnable() ) {
                    m_nEventNo = 0;
                }
            } else if( !m_fEventBkltWithVib && !m_media.isBacklightEnable() ) {
                m_nEventNo = 0;
            }
            // A surviving event is marked ready, so readyRScrlevent enters the event loop on the
            // next tick.
            if( m_nEventNo != 0 ) {
                m_fEventReady = true;
                m_fEventTimerFirst = true;
            }
        }
        if( m_nEventNo != 0 ) {
            closeMainMenu();
        }
        return m_fEvent;
    }
    
    //----------------------------------------------------------------------
    /**
     * ページ変更共通処理（第２段階）
     *
     * @note      ページ生成、更新、イベント設定などを行う
     * @return    FALSE:中断
     */
    //----------------------------------------------------------------------
    private boolean setupRScrlview()
    {
        // 同期設定
        m_canvas.setRotationWaitProcess(true);

    	// ビューアの初期化
        if ( !initRScrlview() ) return false;

    	//
    	// 新しいページのセットアップ
    	// 
        int nGetFile = m_async.asyncGetFile(m_nPageNo, false);
        // After initRScrlview, fetches m_nPageNo: asyncGetFile returns 0 when the page must be
        // waited for, 1 when it is available, and any other value is an error code.
        if( (nGetFile != 0) && (nGetFile != 1) ) {
        	m_error.procError(new BSException(nGetFile));
        	return false;
        }

        if( nGetFile == 0 ) {
            if( !m_async.asyncWait(m_nPageNo, true, false) ) {
            	m_canvas.showProgressBar(false);
                return false;
            }
        }

        if( !setupRScrlPage(m_nPageNo) ) {
        	m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
        	return true;
        }
		m_canvas.setRotationWaitProcess(false);
		
        // フレーム初期化
        if( m_master != null && m_master.isLastStep() ) {
            // When the master reports the last step, the page opens at its last frame.
            setupRScrlFrame(m_nRScrlBank, m_nFrameMax - 1, 1);
        }else{
            setupRScrlFrame(m_nRScrlBank, 0, 1);
        }
        // 順送りスクロール連続中
        setRScrlConstSeqScrl();
        m_fEnableOffscr[m_nRScrlBank] = true;
        
        clearImageDisp();
        
        renderRScrl(true);
        
        nextRScrlFrame();

        setMainViewerIcon(m_nPageNo);
        setupRScrlInsideEvent();
        // 音終了後に進む処理を登録
        setupRScrlSndEndAutoStep();
        // 時間待ち後に進む処理を登録
        setupRScrlWaitTimeAutoStep( false );
        // 順送りスクロール開始メッセージ表示
        if( m_fRScrlSeqScrl ) m_fRScrlSecScrlBeginMes = true;
        
        setUpdate(true);
    	return true;
    }

    //----------------------------------------------------------------------
    /**
     * タッチ用ジャンプ表示初期化（タッチ領域で使用）
     */
    //----------------------------------------------------------------------
    private void setuptouchRScrlPagejumpScroll()
    {
		// Copies the current screen into m_imgBf before the page changes, so the slide transition
		// can show old and new pages together.
		BSLib.fillOffscr(null, m_BSImage.m_graBf, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);

	    m_nPageTrs = 0;
	    m_nPageTrsCount = 0;
    }
    
	//----------------------------------------------------------------------
	/**
     * メッセージ表示
     * @param strMessage	[I  ] 表示するメッセージ
 	 */
	//----------------------------------------------------------------------
	private void showMessage(String strMessage){
		m_canvas.showMessage(strMessage);
	}
    
    /** 順送りスクロール連続メッセージ表示 */
    private void showMessageConstSeqScrl()
    {
		// Shows the forced-sequential message through the canvas.
		showMessage(ResourceString.getResString(ResString.RSCRL_SEQSCRL_CONST_MESSAGE));
    }

    private void showMessageSeqScrlEnd()
    {
    }

    private void showMessageSeqScrlStart()
    {
    }

    //----------------------------------------------------------------------
    /**
     * タッチによるページ切り替え
     *
     * @retval     BOOL              TRUE:処理実行
     */
    //----------------------------------------------------------------------
    private boolean touchRScrlPagejump()
    {
        // Acts only after the touch is released. With no pending turn it applies a queued zoom
        // page switch. With a pending turn it clamps the offset, then restores an expanded page or
        // changes page and sets up the slide.
        if( m_Touch.isTouchStart() ) return false;

        // ダイアログ表示中はタッチを無効化
        BSDialog dialog = m_canvas.m_dialog;
        if( dialog != null && dialog.isShowing() )
        {
            m_Touch.m_fTouchPrev = false;
            m_Touch.m_fTouchNext = false;
            return false;
        }

        if( !m_Touch.m_fTouchPrev && !m_Touch.m_fTouchNext )
        {
            // ズーム要求
            if( m_nZoomPage >= 0 )
            {
                createZoomPage(m_nZoomPage);
                m_nPageTrs = 0;
                m_nZoomPage = -1;
                setUpdate(true);
                return true;
            }
        }
        else
        {
            int[] ptOff = new int[2];
            int[] rcZoom = new int[4];
            BSLib.copyRECT(rcZoom, m_rcZoomDisp);
            rscrlGetPageEdgePos(m_rcPlaneRect[0], rcZoom, m_ptPageOff[m_nRScrlBank], ptOff);
            rscrlGetPageOverOffset(ptOff, rcZoom);
            setPageOffset(ptOff, m_nRScrlBank);
            if( ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) )
            {
                rscrlExpandPageRestore();
            }
            else
            {
                setuptouchRScrlPagejumpScroll();
                if( m_Touch.m_fTouchPrev )
                {
                    // prevRScrlPage returns false after changing the page (true only on page 0),
                    // so the slide plays when the page moved. Left binding swaps the slide
                    // direction.
                    if( !prevRScrlPage() )
                    {
                        m_nPageTrs = 2;
                        if( m_fLeftBinding ) m_nPageTrs = 1;
                    }
                }
                else if( !nextRScrlPage() )
                {
                    m_nPageTrs = 1;
                    if( m_fLeftBinding ) m_nPageTrs = 2;
                }
            }
            m_Touch.m_fTouchPrev = false;
            m_Touch.m_fTouchNext = false;
        }
        return touchRScrlPagejumpScroll();
    }

    //----------------------------------------------------------------------
    /**
     * タッチによるページ切り替え演出
     *
     * @retval     BOOL              TRUE:演出中
     */
    //----------------------------------------------------------------------
    private boolean touchRScrlPagejumpScroll()
    {
        // Advances the page slide by 120 per call and blocks touch and menu while it runs. Count 0
        // becomes 120, 240, 360, 480, then 600 (drawn as 500); the next call finishes. Returns
        // true while the slide is running.
        if( m_nPageTrs == 0 ) return false;

        // 演出終了
        if( m_nPageTrsCount >= 500 )
        {
            m_nPageTrs = 0;
            setOptionMenuVisible(true);
            m_Touch.setTouchEventEnable(true);
            return false;
        }
        // 演出開始時はタッチとメニューを無効化
        if( m_nPageTrsCount == 0 )
        {
            m_Touch.setTouchEventEnable(false);
            setOptionMenuVisible(false);
        }
        m_nPageTrsCount += 120;
        if( m_nPageTrs == 1 )
        {
            rscrlNextTransition(m_BSImage.m_graDisp);
        }
        else if( m_nPageTrs == 2 )
        {
            rscrlPrevTransition(m_BSImage.m_graDisp);
        }
        return true;
    }

    //----------------------------------------------------------------------
    /**
     * ワイドモード時のリソース画像回転
     */
    //----------------------------------------------------------------------
    private void wideResImageTurn()
    {
        // Rotates the navigation and scale icons by 270 degrees for wide mode, unless the master's
        // chkFormFirstEnd(3) is true.
        if( (m_master == null || !m_master.chkFormFirstEnd(3)) && m_face.isWideMode() )
        {
            System.gc();
            wideResImageTurn(ResImage.RS_FSPAGE_L.ordinal());
            wideResImageTurn(ResImage.RS_FSPAGE_R.ordinal());
            wideResImageTurn(ResImage.RS_FSCUR_D.ordinal());
            wideResImageTurn(ResImage.RS_FSCUR_L.ordinal());
            wideResImageTurn(ResImage.RS_FSCUR_R.ordinal());
            wideResImageTurn(ResImage.RS_FSCUR_U.ordinal());
            wideResImageTurn(ResImage.RS_FSTURN_LD.ordinal());
            wideResImageTurn(ResImage.RS_FSTURN_LU.ordinal());
            wideResImageTurn(ResImage.RS_FSTURN_RD.ordinal());
            wideResImageTurn(ResImage.RS_FSTURN_RU.ordinal());
            wideResImageTurn(ResImage.RS_SCALE_UP_ON.ordinal());
            wideResImageTurn(ResImage.RS_SCALE_UP_OFF.ordinal());
            wideResImageTurn(ResImage.RS_SCALE_DOWN_ON.ordinal());
            wideResImageTurn(ResImage.RS_SCALE_DOWN_OFF.ordinal());
        }
    }
    
    //----------------------------------------------------------------------
    /**
     * 順送りスクロールに遷移
     * 
     * @retval     BOOL              TRUE:許可
     */
    public boolean chgRScrlSeqScrl()
    {
        // Toggles sequential mode. Entering requires free scrolling; leaving is refused when the
        // page forces the mode, and otherwise animates to the next frame. Returns true when the
        // mode changed.
        if( ! m_fRScrlSeqScrl )
        {
        	if( !m_face.isNoFreeScroll() )
        	{
        		if( setupRScrlSeqScrl() ) 
        		{
        			m_fRScrlSeqScrl = true;
        			m_fRScrlSecScrlBeginMes = true;
        			setUpdate(true);
        			return true;
        		}
        	}
        }
        else
        {
        	if( !m_fRScrlConstSeqScrl )
        	{
        		exitRScrlSeqScrl();
            	m_fRScrlSeqScrl = false;
    			return true;
        	}
    	}   	
    	return false;
    }

    //----------------------------------------------------------------------
    /**
     * オフスクリーンと表示画像を背景色で塗りつぶす
     */
    //----------------------------------------------------------------------
    public void clearImageDisp()
    {
        // Clears both the offscreen image and the display to the page background.
        BSLib.fillOffscr(null, m_BSImage.m_graOff, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
        BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
    }
	
	public boolean createRSImage2(byte[] pData, int[] rcPlane, int[] pPageSize, boolean fScr)
	{
		int pSrcOff;

		// Builds the page cache one step per call, so the main loop stays responsive: step 0
		// locates the block at the current column and row, step 1 decodes it with the shared
		// header, step 2 draws it into m_graRSPage and moves on. Returns true only after drawing a
		// block. A failure sets step 99, which stops it.
		if (m_fUseRSImgcash == true)
		{
			return true;
		}
		switch (m_nPlaneRenderStep)
		{
		case 0:	// locate the data of the next block
			try
			{
				m_nBlockW = (rcPlane[2] + pPageSize[0] - 1) / pPageSize[0];
				m_nBlockH = (rcPlane[3] + pPageSize[1] - 1) / pPageSize[1];
				pSrcOff = m_nTblOff = getRScrlPlaneBlkimgOff(pData, 0, 0);
				if (pSrcOff == 0)
				{
					m_nTblSize = 0;
				}
				else
				{
					m_nTblSize = getRScrlPlaneBlkimgOff(pData, 0, 1) - pSrcOff;
				}
				// Blocks are numbered in row-major order from table entry 1. Example: with 4
				// columns, row 2, column 1 gives 1 + 8 + 1 = 10.
				int	nRScrlBlockCnt = 1 + m_nPlaneRenderCount[1] * m_nBlockW + m_nPlaneRenderCount[0];
				m_nBlkOff = getRScrlPlaneBlkimgOff(pData, 0, nRScrlBlockCnt);
				m_nBlkSize = getRScrlPlaneBlkimgOff(pData, 0, nRScrlBlockCnt + 1) - m_nBlkOff;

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
		// Step 2 draws the block at its pixel offset, advances the column, wrapping to the next
		// row, and repaints.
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
				paintRSImageable(fScr);
				// all blocks drawn: the page cache is complete
				if (m_nPlaneRenderCount[1] >= m_nBlockH)
				{
					// Once the row passes the grid height the cache is complete, and
					// m_fUseRSImgcash turns off further steps.
					m_fUseRSImgcash = true;
					paintRSImageable(fScr);
				}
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
		// Step 99, set on failure, lands here and does nothing more.
		case 3:
		default:
			return	false;
		}
	}

	public boolean createRSImgBallon(){
		// Rebuilds m_imgBalloon at the size of the current balloon's plane and draws that plane
		// into it; on failure the image is released.
		if (m_BSImage.m_imgBalloon != null){
			m_BSImage.m_imgBalloon.recycle();
			m_BSImage.m_graBallon = null;
		}
		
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
				m_BSImage.m_imgBalloon = null;
			}
		}
		
		return f;
	}
	public boolean createRSImgPage(){
		// Builds m_imgRSPage from plane 0 at its full size and marks the cache complete, so
		// createRSImage2 is skipped. On failure the references are dropped without a recycle,
		// because createRSImage has already recycled the image.
		if (m_BSImage.m_imgRSPage != null){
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
				m_BSImage.m_imgRSPage = null;
			}
			return f;
		}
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
		
		// Rebuilds the balloon list from click events that overlap the view, which is converted to
		// page coordinates first. fFirstCheck only asks whether any balloon qualifies.
		// fWithSmallpage collects just the first depend-frame-255 event.
		m_fWithSmallpage = fWithSmallpage;
		BSLib.copyRECT(rcDisp, m_rcZoomDisp);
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
				int eventArea = lpAreaTable[2] * lpAreaTable[3];
				int dispArea = rcDisp[2] * rcDisp[3];
				int visibleArea = rcRatioPage[2] * rcRatioPage[3];
				if (getScrlClickEventCode(i))
				{
					int byDependFrame = m_nEventcodeDependFrame;
					if (!fWithSmallpage)
					{
						// Normal rules: depend 255 is excluded. With a depend frame outside
						// sequential mode, an event on the current frame needs any visible part,
						// and one on another frame needs a below-fit scale and at least half its
						// area visible. Without a depend frame, half the event or half the display
						// must be visible.
						boolean fAdd;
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
								fAdd = (visibleArea > 0);
							}
							else
							{
								fAdd = (m_nScaleFit > m_nScale && visibleArea >= eventArea / 2);
							}
						}
						else
						{
							fAdd = (visibleArea >= eventArea / 2 || visibleArea >= dispArea / 2);
						}
						if (fAdd)
						{
							if (fFirstCheck)
							{
								return true;
							}
							addRScrlballoonList(i, m_nEventcodeId, m_nEventcodeParam);
							if (m_nBalloonListCount == 108)
							{
								break;
							}
						}
					} else {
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
		// The restore hint is consumed once the list is built.
		m_nExpandBallonNo = 0;

		return	(m_nBalloonListCount != 0);
	}
	public void dragScrollRScrlRender(int[] pOffset, int nDivide, boolean fScr)
	{
		// Redraws for a drag at the given offset, without animation; ignored during rotation.
		if (m_canvas.isRotationExec()) return;
		int[]	ptOffset = new int[2];
		BSLib.copyPOINT(ptOffset, pOffset);
		BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		setPageOffset(ptOffset, nDivide);
		renderRScrl(fScr);
		repaint();
	}
	public void dragScrollRScrlRenderEnd(int[] pOffset, int nDivide)
	{
		dragScrollRScrlRender(pOffset, nDivide, true);
		// After a drag ends, the current frame becomes the frame nearest the new offset.
		if (m_pbPage == null) {	return;	}
		m_nFrameNo[m_nRScrlBank] = getPeriStepRScrlSeqScrl();
	}
	public void exitRScrlZoom () {
		// Ends a pinch zoom. If the offset lies outside the page, it animates back to the clamped
		// position using the nearest frame; otherwise it just re-renders. A zoom page switch is
		// then queued unless a touch page turn is pending.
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
        // Picks the frame after the nearest one, staying on the last, and stores its point as the
        // backup destination.
        if (m_pbPage == null)	return;

		m_nFrameNoBkup = getPeriStepRScrlSeqScrl();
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
	/**
	 * Maps an offset at scale nScale to the fit scale, then clamps and centres it for the
	 * fit-scale view.
	 */
	public void getRScrlZoomFitOffset(int nScale, int[] pConstPageOff, int[] pPageOff)
	{
		int[] rcDisp = new int[4];
		int[] pageOff = new int[2];
		BSLib.copyPOINT(pageOff, pConstPageOff);
		BSRScrlZoom.getRScrlZoomOffset(pageOff, m_rcDisp, nScale, m_nScaleFit);
		BSLib.zoomScrtoDisp(rcDisp, m_rcDisp, m_nScaleFit, 0);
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
	/**
	 * Every plane renders unless attribute bit 1 is set.
	 */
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
	
	/**
	 * A 180-degree turn shows as a different rotation with the same parity, such as 1 and 3;
	 * returns false while a rotation is in progress.
	 */
	public boolean isRotate180() {
		if (m_canvas.isRotationWaitProcess() || m_canvas.isRotationExec()) return false;
		int r = m_canvas.BSgetRotation();
		int displayRotation = m_parent.getWindowManager().getDefaultDisplay().getOrientation();
		if (r != displayRotation && ((r % 2) == (displayRotation % 2))){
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
	/**
	 * Prepares the other bank with the next destination: area-based below the fit scale, panning
	 * otherwise. With no next frame, or a single-frame page, that bank is marked invalid.
	 */
	public void nextRScrlFrame()
	{
		int[] po = new int[2];

		int byBank = m_nRScrlBank;
		byBank ^= 1;
		int frame;
		if (m_nScaleFit > m_nScale)
		{
	    	frame = nextRScrlAreaFrameViewer(po);
		}else{
			frame = nextRScrlMoveFrameViewer(po, m_nRScrlBank);
		}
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
	
	/**
	 * Handles a 180-degree turn in place. Sizes keep their axes, so the landscape variant of the
	 * reposition is used, and the page is re-rendered keeping scroll and event state. The balloon
	 * level (6) is closed and the scale is reset to fit.
	 */
	public boolean onConfigurationChanged180(){
		if (m_canvas.isSuspending()){
			m_canvas.setRotationExec(false);
		}
		
		if (m_canvas.isRotationWaitProcess() || m_canvas.isRotationExec()) return false;
		
		m_canvas.setRotationExec(true);
		m_canvas.setRotation(m_parent.getWindowManager().getDefaultDisplay().getOrientation());

		int[] disp = new int[4];
		int[] dispscr = new int[4];
		int[] dispsize = new int[4];

		int nScaleMin = m_canvas.getScaleMIN();
		// When the whole-page view was narrower than fit and sequential mode is off, sequential
		// mode is switched on first.
		if (m_nScale == nScaleMin && nScaleMin != m_nScaleFit && !m_fRScrlSeqScrl){
			chgRScrlSeqScrl();
		}
		m_BSImage.getAllDispSize( disp, dispscr, dispsize );
		setRScrlConfigurationChangedLandscape(disp, dispscr, dispsize, true);

		boolean fScroll = m_canvas.isScroll();
		boolean fEnableOffscr = m_fEnableOffscr[m_nRScrlBank ^ 1];
		// resetRScrlPage / clearImageDisp must not change the event state
		boolean fEventReady = m_fEventReady;
		resetRScrlPage(m_ptPageOff[m_nRScrlBank], m_nScaleFit);
		clearImageDisp();
		m_fEventReady = fEventReady;
		resetRScrlScroll(fScroll, fEnableOffscr);
		setUpdate(true);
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
	/**
	 * Handles a 90-degree turn once the display size has changed. It waits for other rotation
	 * work, rotates a snapshot of the old screen, repositions at the fit scale, rebuilds graphics,
	 * and draws the rotated snapshot so the fade in onRScrlRotaiton starts from it.
	 */
	public void onConfigurationChanged90() {
		if(m_BSImage.resetDisplaySize(m_parent, m_face)) {
			if(m_canvas.isSuspending()) {
				m_canvas.setRotationExec(false);
			}
			// Busy-waits in 10 ms steps while other rotation work runs, keeping repaints off.
			while(m_canvas.isRotationWaitProcess() || m_canvas.isRotationExec()) {
				if(isUpdate()) {
	 				setUpdate(false);
				}
				try {
					Thread.sleep(10);
					Thread.yield();
				} catch (InterruptedException e) {
				}
			}
			m_canvas.setRotationExec(true);
			m_canvas.setRotationStart(true);
			int nRotation		= m_parent.getWindowManager().getDefaultDisplay().getOrientation();
			int nRotationOld	= m_canvas.BSgetRotation();
			m_canvas.setRotation(nRotation);
			setUpdate(false);
			float fAngle	= 90;
			// A turn to the next rotation index, such as 0 to 1, rotates the snapshot by 270
			// degrees; any other change uses 90.
			if(((nRotationOld + 1) % 4) == nRotation) {
				fAngle	= 270;
			}
			Matrix	matrix	= new Matrix( );
			matrix.postRotate(fAngle);
			Bitmap	imgOld	= Bitmap.createBitmap(m_BSImage.m_imgDisp.getBitmap(), 0, 0, m_BSImage.m_imgDisp.getBitmap().getWidth(), m_BSImage.m_imgDisp.getBitmap().getHeight(), matrix, true);
			int[]	rcRealDisp	= new int[4];
			int[]	rcDisp		= new int[4];
			int[]	rcScrDisp	= new int[4];
			int		nWideScale		= m_canvas.getScaleMIN();
			if((m_nScale == nWideScale) && (nWideScale != m_nScaleFit) && (m_fRScrlSeqScrl == false) ) {	// ワイド表示のとき以前、横サイズにおいて等倍だった場合、縦表示のとき以前の縦サイズにおいての必要スケールに変更
				chgRScrlSeqScrl();
			}
			m_BSImage.getAllDispSize(rcRealDisp, rcDisp, rcScrDisp);
			m_nScaleFit	= m_BSImage.getScale();
			m_nScale	= m_nScaleFit;
			this.setRScrlConfigurationChanged(rcRealDisp, rcDisp, rcScrDisp, true);
			this.resetRScrlGraphics();
			// Skips over the fade level (15) and, beneath it, an event level (5) to reach the
			// balloon (6) or level 36 that must be closed. Example: with 15 on top and 5 below,
			// the offset becomes -3.
			int nSubPos	= -1;
			if (m_canvas.getProcStack(getProcSP() - 1) == 15) {
				nSubPos--;
				if (m_canvas.getProcStack(getProcSP() - 2) == 5) {
					nSubPos--;
				}
			}
			if (m_canvas.getProcStack(getProcSP() + nSubPos) == 6) {
				setProcLoop(getProcSP() + nSubPos, false);
			}
			if (m_canvas.getProcStack(getProcSP() + nSubPos) == 36) {
				setProcLoop(getProcSP() + nSubPos, false);
			}
			m_canvas.m_nScale	= m_nScaleFit;
			int nRScrlPageScaleMIN	= this.getRScrlPageScaleMIN();
			m_canvas.setScaleMIN(nRScrlPageScaleMIN);
			
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
			m_BSImage.m_graDisp.drawRegion(imgOld, 0.0f);
			setUpdate(false);
			imgOld.recycle();
			m_canvas.setRotationStart(false);
		}
	}
	/**
	 * Same resize handling as onConfigurationChanged90 but without the snapshot, fade start or
	 * level changes.
	 */
	public void onConfigurationChangedMenuTop() {
		if(m_BSImage.resetDisplaySize(m_parent, m_face)) {
			if(m_canvas.isSuspending()) {
				m_canvas.setRotationExec(false);
			}
			while(m_canvas.isRotationWaitProcess() || m_canvas.isRotationExec()) {
				if(isUpdate()) {
					setUpdate(false);
				}
				try {
					Thread.sleep(10);
					Thread.yield();
				} catch (InterruptedException e) {
				}
			}
			int nRotation		= m_parent.getWindowManager().getDefaultDisplay().getOrientation();
			m_canvas.setRotation(nRotation);
			int[]	rcRealDisp	= new int[4];
			int[]	rcDisp		= new int[4];
			int[]	rcScrDisp	= new int[4];
			int		nWideScale		= m_canvas.getScaleMIN();
			if((m_nScale == nWideScale) && (nWideScale != m_nScaleFit) && (m_fRScrlSeqScrl == false) ) {	// ワイド表示のとき以前、横サイズにおいて等倍だった場合、縦表示のとき以前の縦サイズにおいての必要スケールに変更
				chgRScrlSeqScrl();
			}
			m_BSImage.getAllDispSize(rcRealDisp, rcDisp, rcScrDisp);
			m_nScaleFit	= m_BSImage.getScale();
			m_nScale	= m_nScaleFit;
			this.setRScrlConfigurationChanged(rcRealDisp, rcDisp, rcScrDisp, true);
			this.resetRScrlGraphics();
			m_canvas.m_nScale	= m_nScaleFit;
			int nRScrlPageScaleMIN	= this.getRScrlPageScaleMIN();
			m_canvas.setScaleMIN(nRScrlPageScaleMIN);
		}
	}
	/**
	 * Runs the 180-degree handling, then applies a pending zoom page, closes balloon and level-36
	 * loops, and reapplies a running backlight flash.
	 */
	public boolean onRScrlRotaiton180() {
		m_canvas.closeOptionMenu();
		if(onConfigurationChanged180() == false) {
			return	false;
		}
		{
			m_Touch.onTouchRScrlRotaiton();
			int nZoomPage	= this.chkZoomPage(m_nScale);
			m_nZoomPage	= nZoomPage;
			if(nZoomPage >= 0) {
				createZoomPage(nZoomPage);
				m_nPageTrs	= 0;
				m_nZoomPage	= -1;
				if(m_canvas.getProcStack(getProcSP() - 1) == 6) {
					setProcLoop(getProcSP() - 1, false);
				}
			}
			if(m_canvas.getProcStack(getProcSP() - 1) == 36) {
				setProcLoop(getProcSP() - 1, false);
			}
			if(m_fEvent && (m_nEventNo == 9) && m_media.isBacklightEnable()) {
				BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
			}
			m_Touch.setTouchEventEnable(true);
			setUpdate(true);
			repaint();
			m_canvas.setRotationExec(false);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		return	true;
	}
	/**
	 * Called every tick by the view and balloon loops. It handles 180-degree turns, a rotation
	 * menu request (2), and 90-degree turns, which play a fade at level 15 before switching zoom
	 * pages.
	 */
	public void onRScrlRotaiton() {
		if(isRotate180()) {
			if(onRScrlRotaiton180()) {
				return;
			}
		}
		if(m_canvas.getRotationMenu() == 2) {
			int nZoomPage	= chkZoomPage(m_nScale);
			m_nZoomPage	= nZoomPage;
			if(nZoomPage >= 0) {
				createZoomPage(nZoomPage);
				m_nPageTrs = 0;
				m_nZoomPage	= -1;
			}
			if(m_canvas.getProcStack(getProcSP() - 1) == 6) {
				setProcLoop(getProcSP() - 1, false);
			}
			setUpdate(true);
			repaint();
			m_canvas.setRotationMenu(-1);
			return;
		}
		if(m_canvas.isRotationExec()) {
			m_Touch.onTouchRScrlRotaiton();
			m_canvas.pushProc(15);
			repaint();
			// 回転時のフェード表示
			try {
				setProcLoop(getProcSP() - 1, true);
				int		nTriTattle	= 0;
				while(isProcLoop(getProcSP() - 1)) {
					if(m_canvas.isSuspending()) {
						m_canvas.waitRun();
						continue;
					} else if(m_canvas.isRotationStart() || isUpdate()) {
					} else {
						// Fade sequence: ticks 0 to 2 darken with a translucent fill, tick 3
						// restores the new screen from m_imgBf, and ticks 4 to 6 overlay alpha (6
						// - n) * 0x54, that is 0xA8, 0x54, 0. The loop ends after tick 6.
						if(nTriTattle < 3) {
							BSLib.fillOffscr(null, m_BSImage.m_graDisp, 0x54000000, m_rcDisp, m_rcScrDisp, false);
						} else if(nTriTattle == 3) {
							BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
							BSLib.fillOffscr(null, m_BSImage.m_graDisp, 0x00000000, m_rcDisp, m_rcScrDisp, false);
						} else {
							BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
							BSLib.fillOffscr(null, m_BSImage.m_graDisp, ((0x00000000 + (6 - nTriTattle) * 0x54) << 24), m_rcDisp, m_rcScrDisp, false);
						}
						setUpdate(true);
						if(nTriTattle >= 6) {
							BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
							m_canvas.paintWait();
							setProcLoop(getProcSP() - 1, false);
						}
						if(!isProcLoop(getProcSP() - 1)) {
							setUpdate(false);
							break;
						}
						if(isUpdate()) {
							repaint();
						}
						nTriTattle++;
					}
					Thread.sleep(40);
				}
			} catch (InterruptedException e1) {
			}
			int		nZoomPage	= this.chkZoomPage(m_nScale);
			m_nZoomPage	= nZoomPage;
			if(nZoomPage >= 0) {
				m_dl.setDLThreadWaitFlag(false);
				m_canvas.setRotationWaitProcess(true);
				createZoomPage(nZoomPage);
				m_canvas.setRotationWaitProcess(false);
				m_nPageTrs = 0;
				m_nZoomPage	= -1;
				// The fade level 15 is still on the stack, so the levels to close sit two below
				// the top.
				if(m_canvas.getProcStack(getProcSP() - 2) == 6) {
					setProcLoop(getProcSP() - 2, false);
				}
				if(m_canvas.getProcStack(getProcSP() - 2) == 36) {
					setProcLoop(getProcSP() - 2, false);
				}
			}
			if(m_fEvent && (m_nEventNo == 9) && m_media.isBacklightEnable()) {
				BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
			}
			m_Touch.setTouchEventEnable(true);
			m_canvas.paintWait();
			m_canvas.popProc();
			m_canvas.setRotationExec(false);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
	public void paintRScrlRtation(Graphics gra, int rcUpdate)	{
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, gra, m_rcDisp, m_rcScrDisp, true);
	}
	/**
	 * Wide mode turns the canvas by 180 degrees around the real display's centre for this paint
	 * and restores it afterwards.
	 */
	public void paintRScrlZoom(Graphics gra, int rcUpdate)	{
		if(m_face.isWideMode()) {
			gra.drawCanvasTurn(180, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		m_rscrlZoom.paintRScrlZoom(gra, rcUpdate);
		if(m_face.isWideMode()) {
			gra.drawCanvasRestore();
		}
	}
	public void paintRScrlballoon(Graphics gra, int rcUpdate)	{
		if(m_face.isWideMode()) {
			gra.drawCanvasTurn(180, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, gra, m_rcDisp, m_rcScrDisp, true);
		this.putRScrlSeqScrlIcon(gra, rcUpdate);
		if(m_canvas.isRotationExec() == false) {
			fillScrlClickFrame(m_nRScrlBank, gra, true);
			paintScrlClickFrame(m_nRScrlBank, gra, true);
		}
		if(m_face.isWideMode()) {
			gra.drawCanvasRestore();
		}
	}
	public void paintRScrlevent(Graphics gra, int rcUpdate)	{
		// Draws only while an event runs, or for a page jump or expand. Timed effects draw the
		// image shifted by the shake offset, and during a flash phase they use the buffer, or grey
		// if there is none.
		if((m_fEvent == false) && (m_nEventNo != 12) && (m_nEventNo != 14)) {
			return;
		}
		if(m_face.isWideMode()) {
			gra.drawCanvasTurn(180, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		switch(m_nEventNo) {
		case	1:
		case	2:
		case	3:
		case	4:
		case	8:
		case	9:
		case	10:
		case	11:
			int[]	ptVibration	= new int[2];
			if(m_face.isWideMode()) {
				BSLib.setPOINT(ptVibration, m_nEventVibration * 2, 0);
			} else {
				BSLib.setPOINT(ptVibration, 0, m_nEventVibration * 2);
			}
			if(m_fEventDispDisenable == false) {
				BSLib.copyOffscr(null, m_BSImage.m_imgDisp, ptVibration, gra, m_rcDisp, m_rcScrDisp, true);
			} else {
				if(m_BSImage.m_graBf != null) {
					BSLib.copyOffscr(null, m_BSImage.m_imgBf, ptVibration, gra, m_rcDisp, m_rcScrDisp, true);
				} else {
					BSLib.fillOffscr(null, gra, 0x00808080, m_rcDisp, m_rcScrDisp, true);
				}
			}
			break;
		default:
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, gra, m_rcDisp, m_rcScrDisp, true);
			break;
		};
		if(m_face.isWideMode()) {
			gra.drawCanvasRestore();
		}
	}
	/**
	 * Main-view paint: the display image and the sequential icons, turned for wide mode, and then
	 * debug text.
	 */
	public void paintRScrlview(Graphics gra,int rcUpdate)	{
		if(m_face.isWideMode()) {
			gra.drawCanvasTurn(180, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, gra, m_rcDisp, m_rcScrDisp, true);
		this.putRScrlSeqScrlIcon(gra, rcUpdate);
		if(m_face.isWideMode()) {
			gra.drawCanvasRestore();
		}
		paintDebugview(gra);
	}
	/**
	 * Converts a page point to the display point of bank nPageNo by scaling it and subtracting
	 * that bank's display offset.
	 */
	public void posPageToDisp( int[] posPage, int[] posDisp, int nPageNo ) {
		 calcPageToDisp( posPage, posDisp );
		 posDisp[0] -= m_ptDispOff[nPageNo][0];
		 posDisp[1] -= m_ptDispOff[nPageNo][1];
	}
	/**
	 * Entry point of the view: sets up, waits for the keyguard to release, then loops every 40 ms.
	 * Each tick runs the touch page turn, or the first handler that consumes the tick among
	 * events, scrolling, messages, dialogs, auto steps and the seek bar, else keys and options. It
	 * returns the result flag set by dialogs and the menu.
	 */
	public boolean procRScrlview()	{
		m_canvas.pushProc( 4 );

		// ＲＳビュー 事前準備
		if (!setupRScrlview()) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_SETUPVIEW));
		}
		
		if (!m_canvas.isAppFinish()) {
			setUpdate(true);
			repaint();
		
			
			// Polls every 40 ms until the keyguard no longer restricts input, then waits another
			// 100 ms if it was locked at start.
			KeyguardManager km = (KeyguardManager)m_parent.getSystemService(Context.KEYGUARD_SERVICE);
			boolean bLocked = km.inKeyguardRestrictedInputMode();
			boolean bLockedFirst = bLocked;
			try {
				while(bLocked) {
					if(m_canvas.isSuspending()) {
						m_canvas.waitRun();
					}
					Thread.sleep(40);
					bLocked	= km.inKeyguardRestrictedInputMode();
				}
				if(bLockedFirst == true) {
					Thread.sleep(100);
				}
			} catch( Exception e ) {
			}

			int nRotation		= m_parent.getWindowManager().getDefaultDisplay().getOrientation();
			m_canvas.setRotation( nRotation );
			m_canvas.setRotationable(true);

			try {
				// ＲＳ実行
				setProcLoop( getProcSP() - 1, true );
				setOptionMenuVisible(true);
				m_canvas.closeOptionMenu();
				m_Touch.setTouchEventEnable(true);
				while( isProcLoop( getProcSP() - 1 ) ) {
					m_Touch.m_syncRScrlProc.setExecThread( true );
					if( m_Touch.m_syncRScrlProc.isProcJudge() ) {
						if (m_canvas.isSuspending()) {
							m_canvas.waitRun();
						} else {
							onRScrlRotaiton();
							if( !isUpdate() ) {
								if( !touchRScrlPagejump() ) {
									// The do-while(false) lets each handler end the tick with
									// break, so at most one of them acts per tick.
									do {
										readyRScrlevent();
										
										onRScrlRotaiton();
										
										if( scrollRScrl() ) {
											break;
										}
										
										// キャッシュが有効の場合画像をダウンロードする
										if (m_fUseRSImgcash) {
											// Re-requests the page data while the cache is
											// complete.
											m_async.fileLD( m_nPageNo );
										}
										
										// スクロールアイコン処理
										loopRScrlSeqScrlIcon();
										
										readyRScrlevent();
	
										createRSImage2(true);
										
										// スクロールイベント処理
										if( beginRScrlSeqScrlMesbox() ) {
											break;
										}
										if( endRScrlSeqScrlMesbox() ) {
											break;
										}
										if( rscrlDialogSelectedIndex() ) {
											break;
										}
										if( rscrlSndEndAutoStep() ) {
											break;
										}
										if( rscrlWaitTimeAutoStep() ) {
											break;
										}
										if( rscrlSeekBarSelectedIndex() ) {
											break;
										}
										keyCheckRScrlview();
										// Repeats while a menu item forwards to another item, so
										// chained menus are handled in the same tick.
										while(optionMenuRScrlview() == true) {
											
										}
									} while( false );
								}
								if( !isProcLoop( getProcSP() - 1 ) )	{
									setUpdate(false);
									break;
								}
								if( isUpdate() ) {
									repaint();
								}
							}
						}
						m_Touch.m_syncRScrlProc.setExecThread( false );
					}
					Thread.sleep(40);
				}
			} catch( InterruptedException e1 ) { }
		}
		m_canvas.waitOnConfigurationChanged();
		exitRScrlview();
		m_canvas.popProc();
		return m_fRScrlViewerResult;
	}

	/**
	 * Draws the current bank's view of the page into the display. If the offset lies outside the
	 * page, it draws at the clamped offset, keeps that image, clears to the background, and draws
	 * it again shifted so the page edge appears where the offset puts it. fFlush also saves the
	 * result into m_imgOff.
	 */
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

		renderRScrlOffscr(m_BSImage.m_imgRSPage, m_BSImage.m_graDisp, m_BSImage.m_imgDisp, rcOff, false);

		// The shift is how far the real offset lies past the clamp. Example: page 1000, view 800,
		// offset 300 gives 1000 - 800 - 300 = -100, scaled to screen pixels before drawing.
		if (fEdge)
		{
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graOff, m_rcDisp, m_rcScrDisp, false);
			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);

			// 座標を補正
			BSLib.setPOINT(rcOff, 0, 0);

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

			BSLib.zoomPOINT(rcOff, rcOff, m_nScale, 0);

			BSLib.copyOffscr(null, m_BSImage.m_imgOff, rcOff, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
		}

		if (fFlush) {
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graOff, m_rcDisp, m_rcScrDisp, false);
		}
		///ページ更新通知
		setUpdate(true);

		return true;
	}

	/**
	 * Re-reads display sizes and scales and rebuilds the graphics without touching page data.
	 */
	public void resetDispayForInit()
	{
		// 画面サイズを保存
		m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
		// スケール値を保存
		m_nScaleFit = m_BSImage.getScale();
		m_nScale = m_nScaleFit;

		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

		m_canvas.setScaleMAX(m_nScale * 2);

		// GraphicsとImageをクリア
		if (!createRScrlGraphics())
			return;
	}

	/**
	 * Restarts display at a scale and offset: clears the screen, stops any scroll, drops a pending
	 * event and both banks, then marks the current bank valid and renders.
	 */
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

	/**
	 * Restores the page image saved in m_imgOff, which removes the balloon drawing.
	 */
	public void rscrlEndBalloon()
	{
		Image imgOff = m_BSImage.m_imgOff;

		BSLib.copyOffscr(null, imgOff, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
	}

	/**
	 * Clamps an offset into [0, page - view] on each axis and returns true if anything changed.
	 * Where the page is smaller than the view, the upper bound is negative, so a positive offset
	 * becomes negative. Example: page 1000, view 1200, offset 50 becomes -200.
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
	 * Centres the offset on each axis where the page is smaller than the view ptOffset and returns
	 * rscrlCompPageDisp's code. Example: page 600 wide, view 800 wide, taller page: code 2, x =
	 * -100.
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

	/**
	 * Advances a running scroll by one step. Returns false when none is running. At the end it
	 * flips banks, renders, prepares the next destination and rearms the auto steps. Forward keys,
	 * or back while scrolling back, jump to the last step.
	 */
	public boolean scrollRScrl()
	{
		int ptOffset[] = new int[2];
		
		int nKey;

		if(!m_canvas.isScroll())	return false;

		m_canvas.closeOptionMenu();
		int nBank = m_nRScrlBank;
		// Background downloads are held while scrolling and released when the scroll ends.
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
			if(m_nScrlTime == 0)
				m_nScrlTime = 1;

			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);

			// 一定時間スクロール用
			ptOffset[0] = m_ptScrlBegin[0] + (m_ptScrlEnd[0] - m_ptScrlBegin[0]) * m_nScrlCount / m_nScrlTime;
			// Linear interpolation between the anchors. Example: begin 0, end 400, step 3 of 8
			// gives 150.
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

	/**
	 * The only place that keeps m_ptPageOff and m_ptDispOff in step; offsets should be set through
	 * here.
	 */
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
		// Stored for the next chgRScrlWholePage, which consumes it.
		m_fTouchDoubleEndKey = fTouchDoubleEndKey;
		BSLib.setPOINT(m_ptTouchDoubleEndPoint, x, y);
	}

	/**
	 * Positions bank nBank on frame nGotoFrameNo. Bind 0 keeps the bank's offset, bind 1 aligns
	 * the frame's top and right edges, and any other value its bottom and left. Forced-sequential
	 * pages and missing frames use a page corner chosen by binding instead. The result is always
	 * clamped and centred.
	 */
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
					// A frame wider than the view aligns its right edge with the view's right
					// edge; a narrower one starts at its left edge.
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
				// Page corner by binding: right binding uses corner 0 or 2 and left binding 1 or
				// 3; wide mode moves one corner on.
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
					// The corner index wraps: 3 plus 1 becomes 0.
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
		rscrlGetPageOverOffset(ptOffset, rcZoomDisp);
		setPageOffset(ptOffset, nBank);
	}

	/**
	 * Loads and prepares page nPageNo: resets extension data and scales, both banks, the fired
	 * inside-event bits and the block renderer, then builds the page image. Returns false only
	 * when the page data cannot be loaded; a failed image build is reported and still returns
	 * true.
	 */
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
		// Inside events may fire again on every newly loaded page.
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

		// Page conditions are evaluated once the new data is in place.
		if(m_rscrlExtensionData != null) judgmentRscrlCondition();

		return true;
	}

	public void setupRScrlScrollPage()
	{
		int nRScrlBank = m_nRScrlBank;
		//スクロール開始点をセットする
		BSLib.copyPOINT(m_ptScrlBegin, m_ptPageOff[nRScrlBank]);
		//スクロール相手先ポイントをセットする
		BSLib.copyPOINT(m_ptScrlEnd, m_ptPageOff[nRScrlBank ^1]);
		// Both anchors are converted with the current bank's display offset, so their distance is
		// measured in one coordinate space.
		posPageToDisp(m_ptScrlBegin, m_ptScrlBeginDisp, m_nRScrlBank);
		posPageToDisp(m_ptScrlEnd, m_ptScrlEndDisp, m_nRScrlBank);
		BSLib.copyPOINT(m_ptScrlDisp, m_ptScrlBeginDisp);
	}

	/**
	 * Handles a tap during the balloon level. It returns 0 after closing for the menu, 20 to show
	 * the next balloon, 23 when a click balloon was tapped (the index moves to it), or the back
	 * key code to end the balloons.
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
			// A plane balloon followed by another entry just advances.
			if(m_nBalloonIndex + 1 < m_nBalloonListCount)
				return 20;
		}else{
			int[] rcZoomDisp = new int[4];
			BSLib.copyRECT(rcZoomDisp, m_rcZoomDisp);
			int nBalloonIndexTmp = 0;
			// The first listed click balloon that is visible and contains the tap wins; non-click
			// entries after the start only move the index forward, so a miss advances to the next
			// plane balloon.
			for (nBalloonIndexTmp = 0; nBalloonIndexTmp < m_nBalloonListCount; nBalloonIndexTmp++) {
				if(true == isScrlBalloonClickEvent(nBalloonIndexTmp))
				{
					int nBalloonListNum = m_bBalloonList[nBalloonIndexTmp];
					getScrlClickEventRect(nBalloonListNum, rcBalloon);
					rectPageToDisp(rcBalloon, rcBalloon, m_nRScrlBank);
					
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
					// The index moves to the first non-click entry after the starting one.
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
				// Ending the balloons in free-scroll sequential mode queues key 207, which toggles
				// sequential mode.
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

	/**
	 * Reads block table entry plane_num of the zoom plane at m_nZoomPlaneAdr[num], from byte 18, 4
	 * bytes per entry; used by createRSImage2 on the copied reduced data.
	 */
	private int getRScrlPlaneBlkimgOff(byte[] dat, int num, int plane_num)
	{
		return BSLib.getInt(dat, (plane_num * 4 + 18 + m_nZoomPlaneAdr[num]));
	}

	/**
	 * Same rounding and fit cap as getRScrlPageScaleMIN(), but against rcPage instead of the
	 * screen.
	 */
	private int getRScrlPageScaleMIN(int[] rcPage)
	{
		int nRet = 0;
		int nRetScaleW = 0;
		int nRetScaleH = 0;

		nRetScaleW = (int)(((float)(rcPage[2] * 100)) /
							((float)(m_rcPlaneRect[0][2])) + 0.5);
		nRetScaleH = (int)(((float)(rcPage[3] * 100)) /
							((float)(m_rcPlaneRect[0][3])) + 0.5);
		nRet = nRetScaleW < nRetScaleH ? nRetScaleW : nRetScaleH;

		if(nRet > m_nScaleFit)	nRet = m_nScaleFit;

		return nRet;
	}

	/**
	 * fFitscale true loads the base page file, false a scaling page; the progress bar is shown for
	 * the duration.
	 */
	private boolean loadRScrlPageFile(int nPage, boolean fFitscale)
	{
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

	/**
	 * When the image and screen orientations differ, recomputes the offset for the screen
	 * orientation at the fit scale, temporarily switching the display sizes and restoring them
	 * afterwards.
	 */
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
			m_nScale = m_nScaleFit;

			int orientation = m_BSImage.getOrientation();
			m_BSImage.getDisplaySizeOrientation(orientation, m_face, m_rcDisp, m_rcScrDisp, m_rcRealDisp);
			getRScrlOrientationOffset(ptRet, nBank, m_BSImage.getScrOrientation(), true);

			// 画面サイズを元に戻す
			m_nScale = nScale;
			setAllDispSize(rcDisp, rcScrDisp, rcRealDisp);
		}
	}

	/**
	 * The rotated copy replaces the resource and the original bitmap is recycled.
	 */
	private void wideResImageTurn(int index)
	{
		Image turnRsimg = Image.createImage(m_BSImage.m_resImg[index], 270.0F);
		m_BSImage.m_resImg[index].recycle();
		m_BSImage.m_resImg[index] = null;
		m_BSImage.m_resImg[index] = turnRsimg;
	}

	private boolean rscrlPagejump(int nPage, int nStep, int[] ptdisp) { return rscrlPagejump(nPage, nStep, ptdisp, false); }

	/**
	 * A jump to the current page is refused unless the file has a single page.
	 */
	private boolean rscrlPagejump(int nPage)
	{
		if(nPage == m_nPageNo && m_face.getFileMax() != 1)	return false;
		return rscrlPagejump(nPage, 0, null);
	}

	//　保存してあるデータからイメージを作成します
	public boolean createRSImage2(boolean flipFlag)
	{
		// Renders from the reduced copies kept by createRScrlImagePage rather than from m_pbPage.
		return createRSImage2(m_pbZoomPage, m_rcZoomPlaneRect, m_szZoomBlock, flipFlag);
	}
}
