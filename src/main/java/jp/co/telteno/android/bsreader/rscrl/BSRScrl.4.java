package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;

public class BSRScrl implements BSDef {

    private AbstractBSViewer m_parent;
    private AbstractBSCanvas m_canvas;
    private AbstractBSDL m_dl;
    private BSFace m_face;
    private BSCanvasImage m_BSImage;
    private BSComposite m_master;
    private BSMenu m_menu;
    private BSTouch m_Touch;
    public BSRScrlZoom m_rscrlZoom;
    public BSRScrlImageCash m_rscrlImgCash;

    private ExtentionPage m_rscrlExtentionPage;

    protected boolean m_fBlnEndKey;
    protected int m_nBlnEndKey;

    protected int m_nFrameMax;

    private boolean m_fEventReady;
    private int m_nEventcodeId;
    private int m_nEventcodeParam;
    private int m_nEventHead;
    public int m_nBalloonIndex;
    public int m_nBalloonListCount;
    private int m_nExpandBallonNo;

    private int m_nZoom;
    private int m_nScale;

    private int m_nScaleFit;
    private int m_nZoomPage;

    private boolean m_fLeftBinding;
    private int m_nPageNo;

    private int m_nRScrlBank;

    private int[] m_rcRealDisp;
    private int[] m_rcScrDisp;
    private int[] m_rcDisp;
    private int[] m_rcZoomDisp;

    private byte[] m_pbPage;

    public boolean[] m_fEnableOffscr;
    private int[][] m_ptPageOff;
    private int[][] m_ptDispOff;
    private int[] m_nFrameNo;

    private int[] m_rcFrameAll;
    private byte[] m_bRenderPri;
    private byte[] m_bRenderFlg;

    private byte[] m_bBalloonList;
    private byte[] m_bBalloonAtr;
    private byte[] m_bBalloonParam;
    private byte[] m_bInsideFlg;

    private boolean m_fTouchBlnEndKey;
    private int[] m_ptTouchDoubleEndPoint;

    private boolean m_fScrollBack;

    private long m_nRScrlKeyDownEventTime;

    private RscrlExtentionData m_rscrlExtensionData;

    public int[] m_ptScrlBegin;
    private int[] m_ptScrlEnd;
    private int[] m_ptScrlBeginDisp;
    private int[] m_ptScrlEndDisp;
    private int[] m_ptScrlDisp;

    private int[] m_nPlaneAdr;
    public int[][] m_rcPlaneRect;
    private int[][] m_szPlaneBlk;
    private int[] m_nPlaneAtr;

    private int[] m_nPlaneRenderCount;
    private int[] m_nPlaneRenderOff;

    private int m_nPlaneRenderStep;

    private boolean m_fRScrlSeqScrl;

    private int[] m_ptPageOffBkup;

    private boolean m_fRScrlSecScrlEndMes;
    private boolean m_fRScrlConstSeqScrl;
    private boolean m_fRScrlSecScrlBeginMes;
    private long m_lnRScrlSeqScrlIconTime;
    private short[] m_nSeqscrlIconId;
    private final int[][] m_nSeqScrolIconID;

    private boolean m_fRScrlViewerResult;

    private int[] m_rcZoomPlaneRect;
    private int[] m_nZoomPlaneAdr;

    private int[] m_szZoomBlock;

    private byte[] pagebin50;


    private boolean initRScrlview() {
        m_rscrlZoom = new BSRScrlZoom(m_canvas);
        m_rscrlImgCash = new BSRScrlImageCash(m_canvas);

        if (m_face.isExtention50()) {
            m_rscrlExtensionData = new RscrlExtentionData();
        }

        wideResImageTurn();

        // Rows 1 and 3 use only slot 0, and the rest hold 0.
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

        // The maximum scale is twice the fit scale, so a fit of 100 allows 200.
        m_canvas.setScaleMAX(m_nScale * 2);

        try {
            if (!createRScrlGraphics())
                return false;

            // Two-element arrays here are indexed by bank, m_nRScrlBank 0 or 1.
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

            // Plane, zoom-plane, balloon and render tables share a capacity of 108 entries.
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

        // -1 means no page is zoomed.
        m_nZoomPage = -1;


        m_fLeftBinding = m_face.isLeftBinding();

        // The last page from the sync manager is used only without a composite master. -1 there
        // starts at page 0.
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
        // True means accepted, and it restarts the window.
        if (System.currentTimeMillis() - m_nRScrlKeyDownEventTime < 2000L) {
            return false;
        }

        m_nRScrlKeyDownEventTime = System.currentTimeMillis();
        return true;
    }

    private boolean isUpdate() {
        return m_canvas.isUpdate();
    }

    private void judgmentRscrlCondition() {
        // Condition checks run only when 5.0 extension data was created.
        if (m_rscrlExtensionData != null) {
            if (!m_rscrlExtensionData.isJudgmentCondition()) return;

            // The wrappers let judgmentCondition return a replacement event id and parameter. The
            // fields change only when it returns true.
            PointerInt eventidref = new PointerInt(m_nEventcodeId);
            PointerInt eventparamref = new PointerInt(m_nEventcodeParam);

            if (m_rscrlExtensionData.judgmentCondition(eventidref, eventparamref, m_pbPage, m_nEventHead)) {
                m_nEventcodeId = eventidref.get();
                m_nEventcodeParam = eventparamref.get();
            }
        }
    }

    private boolean keyCheckRScrlballoon() {
        boolean bUpdate = false;

        // While an event is pending the key code is neither handled nor reset, so it stays queued.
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
                // The key is remembered so keyCheckRScrlview can replay it once the balloon loop
                // has ended.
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
                        // Events 12 and 14 also close the balloon after they are set up.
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

        // A touch page gesture that is no longer in progress, with no key pending, closes the
        // balloon.
        if ((m_Touch.m_fTouchNext || m_Touch.m_fTouchPrev) && isProcLoop(getProcSP() - 1) && !m_Touch.isTouchStart() && m_canvas.getKeyCode() == 0) {
            rscrlEndBalloon();
            setProcLoop(getProcSP() - 1, false);
            bUpdate = true;
        }

        resetKeyCode();
        return bUpdate;
    }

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
        // Touch paging takes precedence, and its key is discarded.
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
                            prevRScrlFrame();
                            // After stepping back a frame, the backward scroll is animated if one
                            // can be set up. Otherwise an expanded page is restored or the
                            // previous page is shown.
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
                            // At the end of a sequential scroll the page turns, with the direction
                            // flipped by binding. If the new page cannot be set up for sequential
                            // scrolling, the mode is left.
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
                int arg = m_menu.procMainmenu();
                // Waits for any configuration change the menu caused before acting on its result.
                m_canvas.waitOnConfigurationChanged();
                switch (arg) {
                    default:
                        break;
                    case 1:
                        int pageno = -1;
                        if (m_master != null)
                            pageno = m_master.getIndexPageNo(m_menu.getJumbTableViewMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma());
                        else {
                            // The jump table page is 1-based, so page 5 becomes index 4.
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
                // Zoom is allowed only when free scrolling is permitted or constant sequential
                // scrolling is on.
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
                // The toggle runs at most once per two-second window.
                if (isRepeatedlyKeyEvent()) {
                    chgRScrlSeqScrl();
                    bUpdate = true;
                }
                break;
            default:
                break;
        }

        // A key remembered when a balloon closed (103 or 104) is put back instead of cleared, so
        // the next pass handles it as a normal view key.
        if (m_fBlnEndKey) {
            m_fBlnEndKey = false;
            setKeyCode(m_nBlnEndKey);
        } else {
            resetKeyCode();
        }

        return bUpdate;
    }

    private boolean loadRScrlPageFile(int pageno) {
        // The previous page is dropped before the collector runs, so its memory can be reclaimed
        // before the new copy is allocated.
        m_pbPage = null;
        System.gc();

        {
            byte[] pagedata = m_dl.getFileDB(pageno);

            // No data for this page means the load fails with m_pbPage still null.
            if (pagedata == null) {
                return false;
            }

            m_pbPage = new byte[pagedata.length];
            System.arraycopy(pagedata, 0, m_pbPage, 0, pagedata.length);

            if (m_face.checkFileVersionEqual(5, 0)) {
                int fileSize = 0;
                int offset = 0;

                // For file version 5.0 the whole page archive stays in pagebin50 and only entry 0
                // is copied out. loadRScrlScalingPageFile slices its entries from pagebin50 later,
                // so this reference must outlive m_pbPage.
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

    private boolean loadRScrlScalingPageFile(int pageno) {

        m_nBalloonListCount = 0;

        if (m_face.checkFileVersionEqual(5, 0)) {
            int fileSize = 0;
            int offset = 0;
            // scaling pages are numbered from 9999 within the page archive
            pageno -= 9999;
            // Reads pagebin50 as left by the last loadRScrlPageFile, so a page must be loaded
            // first. Page 9999 maps to entry 0 and 10000 to entry 1.
            Object[] info = BSObfuscate.getR50fileInfo(pagebin50);
            int[] size = (int[]) info[0];
            int[] num = (int[]) info[1];
            fileSize = size[pageno];
            offset = num[pageno];
            m_pbPage = new byte[fileSize];
            System.arraycopy(pagebin50, offset, m_pbPage, 0, fileSize);
        } else {
            m_pbPage = null;

            // The running download is stopped before the file is read directly.
            m_canvas.m_async.dlBreak();
            String strFile = BSLib.mkFileName(m_face.getViewerMode(), pageno, m_canvas.m_master);
            m_pbPage = m_canvas.getFileDirect(strFile, 528);

            // Decrypts m_pbPage in place.
            BSObfuscate.fileDecryption(m_face, m_pbPage, 0, 0, 3);
        }

        if (!getRScrlStoryHead(m_pbPage)) {
            return false;
        }

        // Render priority and flag tables are rebuilt only after the new header parsed, so a
        // failed load leaves them as they were.
        initRScrlRenderPri();
        initRScrlRenderFlg();

        return true;
    }

    private boolean loopRScrlSeqScrlIcon() {
        // m_lnRScrlSeqScrlIconTime is a deadline, with 0 meaning none. Once it passes, it is
        // cleared and one redraw is requested. True is returned whenever a deadline was set on
        // entry.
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
     * Returns the next frame number plus one, or 0 when there is no next frame. For example, with
     * the current area frame at 3 and m_nFrameMax 10, frame 4's point goes into newPoint and 5 is
     * returned. At frame 9, 10 is not below 10, so newPoint is left untouched and 0 comes back.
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
     * Prepares the bank that is not on screen (m_nRScrlBank ^ 1 flips 0 and 1), so the shown bank
     * stays intact until the banks are swapped. A frame number of -1 keeps that bank's previous
     * frame number.
     */
    private void nextRScrlFrame2(int[] newPoint, int nNewFrameNo) {
        int nBank = m_nRScrlBank ^ 1;

        setPageOffset(newPoint, nBank);
        if (nNewFrameNo != -1) {
            m_nFrameNo[nBank] = nNewFrameNo;
        }
        m_fEnableOffscr[nBank] = true;
    }

}
