/*
 * Shows one illustration of a bunko book full-screen and lets the user scroll it until they leave.
 * procBunkoIllust loads the illustration bytes through setupBunkoIllust, which finds the file,
 * runs the file decryption step and has setupIllustImage split the data into tile images. It then
 * pushes its own proc level and polls every 40 ms for dialog, key and option-menu input until that
 * level's loop flag is cleared. Scrolling moves m_ptIllust, the viewport origin in illustration
 * coordinates, and drawIllustImage redraws the tiles that fall inside the viewport. The tile
 * arrays, m_BSImage.m_imgIllust and the viewport fields stay filled from setup until
 * exitBunkoIllust clears them.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.common.Flist;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.util.SynchronizedProc;

public class BSBunkoIllust implements BSDef {
    private static final int ILST_DEF_POSX = 0;
    private static final int ILST_DEF_POSY = 2;
    private static final int ILST_IMG_BASE = 9;
    private static final int ILST_IMG_CNT = 8;
    private static final int ILST_IMG_SIZE = 2;
    private static final int ILST_IMG_SIZE_VT6 = 4;
    private static final int ILST_IMG_X = 0;
    private static final int ILST_IMG_Y = 1;
    private static final int ILST_SCRL_WH = 16;
    private static final int ILST_SHEET_H = 6;
    private static final int ILST_SHEET_W = 4;

    /**
     * The canvas supplies the shared image buffers, touch handling, menus, the proc stack and file
     * access that every step here uses.
     */
    private AbstractBSCanvas m_canvas;
    private BSCanvasImage m_BSImage = null;
    private SynchronizedProc m_touchProc = null;

    /**
     * m_rcDisp and m_rcScrDisp are filled once in the constructor by getAllDispSize and then used
     * as the source and target rectangles of every copy.
     */
    private int[] m_rcScrDisp = new int[4];
    private int[] m_rcDisp = new int[4];

    private byte[] m_pbIllust = null;
    /**
     * m_ptIllust is the top-left of the visible window inside the illustration, and m_whIllust is
     * the illustration's full width and height; setupIllustImage reads both from the file header.
     */
    private int[] m_ptIllust = new int[2];
    private int[] m_whIllust = new int[2];

    private int m_nIllustImgCnt; // 構成画像数
    private int[] m_nIllustImgX = null; // 構成画像座標
    private int[] m_nIllustImgY = null;
    private int[] m_nIllustImgW = null; // 構成画像サイズ
    private int[] m_nIllustImgH = null;

    private int m_nScale = 100;

    private BSBunko m_bunko = null;

    public BSBunkoIllust(AbstractBSCanvas canvas, BSBunko bunko) {
        this.m_canvas = canvas;
        this.m_BSImage = m_canvas.m_BSImage;
        m_touchProc = m_canvas.m_Touch.m_syncRScrlProc;
        int[] rcWhite = new int[4];
        this.m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, rcWhite);
        this.m_nScale = this.m_canvas.m_BSImage.getScale();
        this.m_bunko = bunko;
    }

    /**
     * Returns true when a dialog selection was consumed this round, so that the poll loop skips
     * key and option-menu handling for that round; dialog index 9 also ends the loop.
     */
    private boolean bunkoIllustDialogSelectedIndex() {

        int nDialogIndex = m_canvas.m_menu.setDialogSelectedIndex();
        if (nDialogIndex != -1) {
            nDialogIndex = m_canvas.getDialogIndex();
            if (nDialogIndex == 9) {
                // 中断
                m_canvas.setProcLoop(m_canvas.getProcSP() - 1, false);
            }
            return true;
        }
        return false;
    }

    //挿し絵の描画
    private void drawIllustImage(Graphics gra, boolean bRefresh) {

        int[] rcDisp = new int[4];
        // In zoom mode 3 the off-screen rectangle is the display rectangle scaled by m_nScale; in
        // other modes it is used unscaled.
        int iZoom = BSLib.isZoom(m_nScale);
        if (iZoom == 3) {
            BSLib.zoomScrtoDisp(rcDisp, m_rcDisp, m_nScale, 3);
        } else {
            BSLib.copyRECT(rcDisp, m_rcDisp);
        }

        // The off-screen image is created lazily on the first draw at the size of rcDisp and is
        // reused by later draws.
        if (m_BSImage.m_imgOff == null) {
            m_BSImage.m_imgOff = Image.createImage(rcDisp[RECT_W], rcDisp[RECT_H]);
            m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();
        }

        BSLib.fillOffscr(null, gra, 16777215, m_rcDisp, m_rcScrDisp, bRefresh);
        BSLib.fillOffscr(null, m_BSImage.m_graOff, 16777215, rcDisp, rcDisp, bRefresh);
        int[] rcImg = new int[4];
        int[] rcImgCross = new int[4];
        int[] rcIllust = new int[4];
        // rcIllust is the viewport in illustration coordinates, so each tile is clipped against it
        // before it is drawn.
        BSLib.setRECT(rcIllust, m_ptIllust[POINT_X], m_ptIllust[POINT_Y],
                rcDisp[RECT_W], rcDisp[RECT_H]);
        for (int i = 0; i < m_nIllustImgCnt; i++) {
            BSLib.setRECT(rcImg, m_nIllustImgX[i], m_nIllustImgY[i], m_nIllustImgW[i], m_nIllustImgH[i]);
            // For example, with the viewport at X 100, width 240, and a tile at X 80, width 160,
            // the intersection is X 100, width 140; the source then starts 20 pixels into the tile
            // and the target starts at viewport X 0.
            if (BSLib.intersectRect(rcImgCross, rcIllust, rcImg)) {
                rcImg[RECT_X] = rcImgCross[RECT_X] - rcImg[RECT_X];
                rcImg[RECT_Y] = rcImgCross[RECT_Y] - rcImg[RECT_Y];
                rcImg[RECT_W] = rcImgCross[RECT_W];
                rcImg[RECT_H] = rcImgCross[RECT_H];

                rcImgCross[RECT_X] -= m_ptIllust[POINT_X];
                rcImgCross[RECT_Y] -= m_ptIllust[POINT_Y];
                BSLib.copyOffscr(rcImg, m_BSImage.m_imgIllust[i],
                        rcImgCross, m_BSImage.m_graOff, rcDisp, rcDisp, false);
            }
        }
        // Zoom mode 3 scales the off-screen image onto the screen with copyWide, passing the drag
        // state from the touch scroller; ptDisp stays at 0,0 unless bRefresh asks for the screen
        // origin.
        if (BSLib.isZoom(m_nScale) == 3) {
            boolean bDrag = false;
            int[] ptDisp = new int[2];
            if (bRefresh) {
                BSLib.setPOINT(ptDisp, m_rcScrDisp[RECT_X], m_rcScrDisp[RECT_Y]);
            }
            bDrag = m_canvas.m_Touch.m_syncRScrlProc.getTouchDrag();
            BSLib.copyWide(gra, m_BSImage.m_imgOff, ptDisp, rcDisp,
                    m_rcDisp, m_nScale, bDrag);
        } else {
            BSLib.copyOffscr(null, m_BSImage.m_imgOff, null,
                    gra, rcDisp, m_rcScrDisp, bRefresh);
        }
    }

    /**
     * Drops the parsed tiles and the raw bytes, releases the tile image cache, and copies m_imgBf
     * back to the display to restore what was on screen before the illustration.
     */
    private void exitBunkoIllust() {
        m_nIllustImgCnt = 0;
        m_pbIllust = null;
        m_nIllustImgX = null;
        m_nIllustImgY = null;
        m_nIllustImgW = null;
        m_nIllustImgH = null;
        BSLib.releaseRSImgcash(m_BSImage.m_imgIllust);
        m_BSImage.m_imgIllust = null;
        BSLib.copyOffscr(null, m_BSImage.m_imgBf, null,
                m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
    }

    /**
     * Handles one key code: four codes scroll by ILST_SCRL_WH pixels and code 105 ends the loop;
     * any other code returns false. A scroll happens only on an axis where the illustration is
     * larger than the display and only while the viewport is not already at that edge.
     */
    private boolean keyCheckBunkoIllust() {
        int nKeyCode = m_canvas.getKeyCode();
        boolean bRet = true;
        switch (nKeyCode) {
            case 101:
                if (m_whIllust[POINT_Y] > m_rcDisp[RECT_H]) {
                    if (m_ptIllust[POINT_Y] > 0) {
                        m_ptIllust[POINT_Y] -= ILST_SCRL_WH;
                        if (m_ptIllust[POINT_Y] < 0) {
                            m_ptIllust[POINT_Y] = 0;
                        }
                        drawIllustImage(m_BSImage.m_graDisp, false);
                        m_canvas.setUpdate(true);
                    }
                }
                break;
            case 102:
                if (m_whIllust[POINT_Y] > m_rcDisp[RECT_H]) {
                    if ((m_ptIllust[POINT_Y] + m_rcDisp[RECT_H]) < m_whIllust[POINT_Y]) {
                        m_ptIllust[POINT_Y] += ILST_SCRL_WH;
                        // Clamps the viewport so its bottom edge meets the illustration's bottom
                        // edge; for example, height 500, display 320 and Y 170 become 186 after
                        // the step, 186+320 exceeds 500, so Y is set to 180.
                        int nPy = m_whIllust[POINT_Y] - m_rcDisp[RECT_H];
                        if (m_ptIllust[POINT_Y] + m_rcDisp[RECT_H] > m_whIllust[POINT_Y]) {
                            m_ptIllust[POINT_Y] = nPy;
                        }
                        drawIllustImage(m_BSImage.m_graDisp, false);
                        m_canvas.setUpdate(true);
                    }
                }
                break;
            case 103:
                if (m_whIllust[POINT_X] > m_rcDisp[RECT_W]) {
                    if (m_ptIllust[POINT_X] > 0) {
                        m_ptIllust[POINT_X] -= ILST_SCRL_WH;
                        if (m_ptIllust[POINT_X] < 0) {
                            m_ptIllust[POINT_X] = 0;
                        }
                        drawIllustImage(m_BSImage.m_graDisp, false);
                        m_canvas.setUpdate(true);
                    }
                }
                break;
            case 104:
                if (m_whIllust[POINT_X] > m_rcDisp[RECT_W]) {
                    if ((m_ptIllust[POINT_X] + m_rcDisp[RECT_W]) < m_whIllust[POINT_X]) {
                        m_ptIllust[POINT_X] += ILST_SCRL_WH;
                        int nPx = m_whIllust[POINT_X] - m_rcDisp[RECT_W];
                        if (m_ptIllust[POINT_X] + m_rcDisp[RECT_W] > m_whIllust[POINT_X]) {
                            m_ptIllust[POINT_X] = nPx;
                        }
                        drawIllustImage(m_BSImage.m_graDisp, false);
                        m_canvas.setUpdate(true);
                    }
                }
                break;
            case 105:
                m_canvas.setProcLoop(m_canvas.getProcSP() - 1, false);
                break;
            default:
                bRet = false;
                break;
        }
        // The key code is cleared on every path, so one key press is handled only once.
        m_canvas.resetKeyCode();
        return bRet;
    }

    /**
     * A negative code means no menu action. BACK ends the loop, and every valid code, BACK
     * included, is then passed on to the bunko view's option-menu handler.
     */
    private void optionMenuBunkoIllust() {
        int nCode = m_canvas.getActionOptionMenuCode();
        if (nCode < 0) {
            return;
        }

        switch (ResOptionMenu.values()[nCode]) {
            case BACK: {
                // 終了
                m_canvas.setProcLoop(m_canvas.getProcSP() - 1, false);

                repaint();        // 再描画
                break;
            }
            default:
                break;
        }
        m_bunko.optionMenuBunkoview();

    }

    private void repaint() {
        m_canvas.repaint();
    }

    private boolean setupBunkoIllust(int nPage) {

        // 文庫挿し絵を得る
        if ((nPage < 0) || (nPage >= m_canvas.m_bunko.getBunkoIllustCount())) {
            return false;
        }

        // Touch input stays disabled while the file is loaded and parsed, and it is enabled again
        // on each return path below.
        m_canvas.m_Touch.setTouchEventEnable(false);    // タッチ操作を無効化

        BSFace face = m_canvas.m_face;
        Flist flist = null;
        int pageno = nPage;
        // Illustration files are numbered after the book's regular files, so the index is offset
        // by getFileMax.
        pageno += face.getFileMax(); // 挿し絵
        int fileno = pageno;
        if (face.isPackFile() == true) {
            // パックファイルの場合
            flist = face.getFlist();
            // In a pack file the page number maps to a pack file number, and that pack is loaded
            // only when isPackPage reports it is not loaded yet.
            fileno = flist.getPackFileNo(pageno); // 挿し絵(パック)
            flist.setTargetPageNo(fileno);
        }
        String sFileName = BSLib.mkFileName(face.getViewerMode(), fileno, m_canvas.m_master);

        // 非同期タスク停止
        m_canvas.m_async.dlBreak();

        if (face.isPackFile() == true) {
            // パックファイルの場合
            if (!flist.isPackPage(fileno)) // 対象の挿し絵が読み込み済か
            {
                flist.setPackPageData(fileno, m_canvas.getFileDirect(sFileName, 528));
                flist.setNowPackPageNo(fileno);
            }
            m_pbIllust = flist.getPageData(pageno); // 挿し絵(パック)
        } else {
            // 単独ファイルの場合
            m_pbIllust = m_canvas.getFileDirect(sFileName, 528);
        }

        if (m_pbIllust == null) {
            m_canvas.m_Touch.setTouchEventEnable(true);    // タッチ操作を有効化
            return false;
        }

        // ファイル復号
        BSObfuscate.fileDecryption(face, m_pbIllust, 0, 0, 3);

        // A parse failure returns false with touch enabled again; procBunkoIllust then restores
        // the screen and clears the partial state through exitBunkoIllust.
        if (!setupIllustImage()) {
            m_canvas.m_Touch.setTouchEventEnable(true);    // タッチ操作を有効化
            return false;
        }

        // The current display image is saved into the back buffer before the illustration draws
        // over it, so that exitBunkoIllust can copy it back.
        BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
        drawIllustImage(m_BSImage.m_graDisp, false);

        m_canvas.m_Touch.setTouchEventEnable(true);    // タッチ操作を有効化
        return true;
    }

    // 挿し絵画像セットアップ
    private boolean setupIllustImage() {
        // The fixed header is 9 bytes: X, Y, width and height as 16-bit values at offsets 0 to 6,
        // then the tile count in byte 8. isVT selects getShort or the R variant of the reader.
        if (m_pbIllust.length < ILST_IMG_BASE) {
            return false;
        }
        if (m_canvas.m_bunko.isVT()) {
            m_ptIllust[POINT_X] = BSLib.getShort(m_pbIllust, 0);
            m_ptIllust[POINT_Y] = BSLib.getShort(m_pbIllust, 2);
            m_whIllust[POINT_X] = BSLib.getUShort(m_pbIllust, 4);
            m_whIllust[POINT_Y] = BSLib.getUShort(m_pbIllust, 6);
        } else {
            m_ptIllust[POINT_X] = BSLib.getShortR(m_pbIllust, 0);
            m_ptIllust[POINT_Y] = BSLib.getShortR(m_pbIllust, 2);
            m_whIllust[POINT_X] = BSLib.getUShortR(m_pbIllust, 4);
            m_whIllust[POINT_Y] = BSLib.getUShortR(m_pbIllust, 6);
        }
        // An illustration narrower or shorter than the display gets a negative origin that centres
        // it; for example, width 200 on a 240 display gives X = (200-240)/2 = -20, which draws it
        // 20 pixels in from the left.
        if (m_whIllust[POINT_X] < m_rcDisp[RECT_W]) {
            m_ptIllust[POINT_X] = (m_whIllust[POINT_X] - m_rcDisp[RECT_W]) / 2;
        }
        if (m_whIllust[POINT_Y] < m_rcDisp[RECT_H]) {
            m_ptIllust[POINT_Y] = (m_whIllust[POINT_Y] - m_rcDisp[RECT_H]) / 2;
        }
        int ofs = ILST_IMG_CNT;
        m_nIllustImgCnt = BSLib.getByte(m_pbIllust, ofs);
        m_BSImage.m_imgIllust = new Image[m_nIllustImgCnt];
        m_nIllustImgX = new int[m_nIllustImgCnt];
        m_nIllustImgY = new int[m_nIllustImgCnt];
        m_nIllustImgW = new int[m_nIllustImgCnt];
        m_nIllustImgH = new int[m_nIllustImgCnt];
        ofs = ILST_IMG_BASE;
        // Each tile record holds an X byte and a Y byte in 8-pixel units (a byte of 5 gives 40),
        // then a data length, then the image bytes. The length takes 4 bytes for VT on a
        // smartphone and 2 bytes otherwise.
        for (int i = 0; i < m_nIllustImgCnt; i++) {
            if (ofs + 4 > m_pbIllust.length) {
                return false;
            }
            m_nIllustImgX[i] = BSLib.getByte(m_pbIllust, ofs) << 3;
            m_nIllustImgY[i] = BSLib.getByte(m_pbIllust, ofs + 1) << 3;
            int len = 0;
            if (m_canvas.m_bunko.isVT()) {
                if (m_canvas.m_face.isSmartphone()) {
                    if (ofs + 6 > m_pbIllust.length) {
                        return false;
                    }
                    len = BSLib.getInt(m_pbIllust, ofs + 2);
                    ofs += 6;
                } else {
                    len = BSLib.getUShort(m_pbIllust, ofs + 2);
                    ofs += 4;
                }
            } else {
                len = BSLib.getUShortR(m_pbIllust, ofs + 2);
                ofs += 4;
            }
            // The length is checked against the bytes left after the header, so a bad record
            // returns false instead of reading past the array.
            if (len < 0 || len > m_pbIllust.length - ofs) {
                return false;
            }

            try {
                System.gc();
                m_BSImage.m_imgIllust[i] = Image.createImage(m_pbIllust, ofs, len);
            } catch (Exception ex) {
                return false;
            }
            // Tile width and height come from the decoded image, not from the file.
            m_nIllustImgW[i] = m_BSImage.m_imgIllust[i].getWidth();
            m_nIllustImgH[i] = m_BSImage.m_imgIllust[i].getHeight();
            ofs += len;
        }
        return true;
    }

    public void getIllustPoint(int[] ptIllust) {
        BSLib.copyPOINT(ptIllust, m_ptIllust);
    }

    /**
     * Fills a rectangle at 0,0 with the illustration's full width and height.
     */
    public void getIllustSize(int[] rcIllust) {
        BSLib.setRECT(rcIllust, 0, 0, m_whIllust[POINT_X], m_whIllust[POINT_Y]);
    }

    /**
     * @param nDispPage 表示ページ
     */
    public void paintBunkoIllust(Graphics gra, int nDispPage, boolean bRedraw) {
        // データの複製
        BSLib.copyWide(gra, m_canvas.m_BSImage.m_imgDisp, null,
                m_rcDisp, m_rcScrDisp, m_nScale, bRedraw);
    }

    /**
     * If setup fails, the display is saved into the back buffer and exitBunkoIllust restores it,
     * and nothing is pushed. On success, proc 23 is pushed and the poll loop runs until its loop
     * flag is cleared. exitBunkoIllust, closeOptionMenu and popProc run after the loop, including
     * after an interrupt.
     */
    public void procBunkoIllust(int nPage) {

        if (!setupBunkoIllust(nPage)) {
            BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
            exitBunkoIllust();
            return;            // 指定したページは無し
        }
        m_canvas.closeOptionMenu(); // オプションメニューを閉じる
        m_canvas.pushProc(23);

        if (!m_canvas.isAppFinish()) {
            m_canvas.setUpdate(true);
            repaint();        // 再描画

            try {
                m_canvas.setProcLoop(m_canvas.getProcSP() - 1, true);
                while (m_canvas.isProcLoop(m_canvas.getProcSP() - 1)) {
                    // アプリスレッド稼動作フラグON
                    m_touchProc.setExecThread(true);

                    if (m_canvas.isSuspending()) {
                        m_canvas.waitRun();
                    } else {
                        // 処理判定遅延実行
                        if (m_touchProc.isProcJudge()) {
                            // Input is handled only when no redraw is pending, so a repaint
                            // finishes before the next key or menu action.
                            if (!m_canvas.isUpdate()) {
                                if (!bunkoIllustDialogSelectedIndex()) {
                                    keyCheckBunkoIllust();
                                    optionMenuBunkoIllust();
                                }

                                // When a handler has cleared this level's loop flag, the pending
                                // update is dropped and the loop exits.
                                if (!m_canvas.isProcLoop(m_canvas.getProcSP() - 1)) {
                                    m_canvas.setUpdate(false);
                                    break;
                                }
                                if (m_canvas.isUpdate()) {
                                    repaint();
                                }
                            }
                            m_touchProc.setExecThread(false);
                            Thread.sleep(40L);
                        } else {
                            Thread.sleep(40L);
                        }
                    }
                }
            } catch (InterruptedException ie) {
            }
        }

        exitBunkoIllust();
        m_canvas.closeOptionMenu(); // オプションメニューを閉じる
        m_canvas.popProc();
    }

    /**
     * X,Y指定位置から挿絵を描画する
     *
     * @param ptScrl 絵の表示位置
     */
    public void drawIllustImage(int[] ptScrl) {

        // The point is copied as given with no clamping, so the caller must keep it inside the
        // scroll range.
        BSLib.copyPOINT(m_ptIllust, ptScrl);

        drawIllustImage(m_BSImage.m_graDisp, false);
        m_canvas.setUpdate(true);
        repaint();
    }
}
