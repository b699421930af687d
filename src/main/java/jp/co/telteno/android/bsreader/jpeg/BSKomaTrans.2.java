package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;

/**
 * Panel transition drawing routines, which copy the old and new panel images
 * onto the screen in steps according to the transition progress.
 */
public class BSKomaTrans implements BSDef {
    /**
     * Old is the step already drawn, Adj the step to draw now, Time the total. Every transition
     * divides by Time, so it must not be zero. For example, width 480 at step 3 of 10 gives 144.
     */
    private int m_nKomaTrsCountAdj;
    private int m_nKomaTrsCountOld;
    private int m_nKomaTrsTime;
    private BSCanvasImage m_BSImage = null;
    /**
     * Indices 2 and 3 are used as the width and height of the transition area.
     */
    private final int m_rcScrDisp[] = new int[4];		// 画面表示（本番用）
    private final int m_rcDisp[] = new int[4];		// 画面表示
    private AbstractBSCanvas m_canvas;

    // 左下から右上へ
    private void komaTransition_015(Graphics g) {
        // The new image grows in place from the bottom-left corner.
        int rcBuf[] = new int[4];
        int rcBuf2[] = new int[4];
        int rc2[][] = new int[4][4];

        int rx = m_rcDisp[2] * m_nKomaTrsCountOld / m_nKomaTrsTime;
        int ry = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;
        int rxs = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
        int rys = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
        // 前回と今回の差分だけを描画
        BSLib.setRECT(rcBuf, 0, m_rcDisp[3] - ry, rx, ry);
        BSLib.setRECT(rcBuf2, 0, m_rcDisp[3] - rys, rxs, rys);
        // ru is the number of rectangles diffRect filled in rc2, which has room for four.
        int ru = BSLib.diffRect(rcBuf, rcBuf2, rc2, 0);
        for(int cntIdx = 0; cntIdx < ru; cntIdx++) {
            BSLib.copyOffscr(rc2[cntIdx], m_BSImage.m_imgFore, rc2[cntIdx],g,m_rcDisp, m_rcScrDisp, false);
        }
        m_canvas.setUpdate(true);
    }
    // 右下から左上へ
    private void komaTransition_016(Graphics g) {
        // The new image grows in place from the bottom-right corner.
        int rcBuf[] = new int[4];
        int rcBuf2[] = new int[4];
        int rc2[][] = new int[4][4];

        int rx = m_rcDisp[2] * m_nKomaTrsCountOld / m_nKomaTrsTime;
        int ry = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;
        int rxs = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
        int rys = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
        // 前回と今回の差分だけを描画
        BSLib.setRECT(rcBuf, m_rcDisp[2] - rx, m_rcDisp[3] - ry, rx, ry);
        BSLib.setRECT(rcBuf2, m_rcDisp[2] - rxs, m_rcDisp[3] - rys, rxs,rys);
        int ru = BSLib.diffRect(rcBuf, rcBuf2, rc2, 0);
        for(int cntIdx = 0; cntIdx < ru; cntIdx++) {
            BSLib.copyOffscr(rc2[cntIdx], m_BSImage.m_imgFore, rc2[cntIdx], g, m_rcDisp, m_rcScrDisp, false);
        }
        m_canvas.setUpdate(true);
    }
    /**
     * The new image pushes the old one right. The right nRx columns of the new image land at x 0,
     * and the old image is shifted right by nRx. Both are redrawn every frame since both move.
     */
    private void komaTransition_017(Graphics g) {
        int rc[] = new int[4];
        int pt[] = new int[2];

        int nRx = (m_nKomaTrsCountAdj * m_rcDisp[2]) / m_nKomaTrsTime;

        BSLib.setRECT(rc, m_rcDisp[2] - nRx, 0, nRx, m_rcDisp[3]);
        BSLib.setPOINT(pt, 0, 0);
        BSLib.copyOffscr(rc, m_BSImage.m_imgFore, pt, g, m_rcDisp, m_rcScrDisp, false);

        BSLib.setRECT(rc, 0, 0, m_rcDisp[2] - nRx, m_rcDisp[3]);
        BSLib.setPOINT(pt, nRx, 0);
        BSLib.copyOffscr(rc, m_BSImage.m_imgBack, pt, g, m_rcDisp, m_rcScrDisp, false);
        m_canvas.setUpdate(true);
    }
    /**
     * The new image enters from the right edge and pushes the old one left.
     */
    private void komaTransition_018(Graphics g) {
        int rc[] = new int[4];
        int pt[] = new int[2];

        int nRx = (m_rcDisp[2] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

        BSLib.setRECT(rc, 0, 0, nRx, m_rcDisp[3]);
        BSLib.setPOINT(pt, m_rcDisp[2] - nRx, 0);
        BSLib.copyOffscr(rc, m_BSImage.m_imgFore, pt, g, m_rcDisp, m_rcScrDisp, false);

        BSLib.setRECT(rc, nRx, 0, m_rcDisp[2] - nRx, m_rcDisp[3]);
        BSLib.setPOINT(pt, 0, 0);
        BSLib.copyOffscr(rc, m_BSImage.m_imgBack, pt, g, m_rcDisp, m_rcScrDisp, false);
        m_canvas.setUpdate(true);
    }
    /**
     * The new image enters from the top and pushes the old one down.
     */
    private void komaTransition_019(Graphics g) {
        int rc[] = new int[4];
        int pt[] = new int[2];

        int nRy = (m_nKomaTrsCountAdj * m_rcDisp[3]) / m_nKomaTrsTime;

        BSLib.setRECT(rc, 0, m_rcDisp[3] - nRy, m_rcDisp[2], nRy);
        BSLib.setPOINT(pt, 0, 0);
        BSLib.copyOffscr(rc, m_BSImage.m_imgFore, pt, g, m_rcDisp, m_rcScrDisp, false);

        BSLib.setRECT(rc, 0, 0, m_rcDisp[2], m_rcDisp[3] - nRy);
        BSLib.setPOINT(pt, 0, nRy);
        BSLib.copyOffscr(rc, m_BSImage.m_imgBack, pt, g, m_rcDisp, m_rcScrDisp, false);
        m_canvas.setUpdate(true);
    }
    /**
     * The new image enters from the bottom and pushes the old one up.
     */
    private void komaTransition_020(Graphics g) {
        int rc[] = new int[4];
        int pt[] = new int[2];
        int nRy = (m_rcDisp[3] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

        BSLib.setRECT(rc, 0, 0, m_rcDisp[2], nRy);
        BSLib.setPOINT(pt, 0, m_rcDisp[3] - nRy);
        BSLib.copyOffscr( rc, m_BSImage.m_imgFore,	pt,g,		m_rcDisp, m_rcScrDisp, false);

        BSLib.setRECT(rc, 0, nRy, m_rcDisp[2], m_rcDisp[3] - nRy );
        BSLib.setPOINT(pt, 0, 0 );
        BSLib.copyOffscr( rc, m_BSImage.m_imgBack, pt,g,		m_rcDisp, m_rcScrDisp, false);
        m_canvas.setUpdate(true);
    }
    /**
     * Checkerboard of 32-pixel cells (1 << 6, halved) over 64 steps. Alternate rows swap which
     * cell fills first, and each cell fills from top to bottom.
     */
    private void komaTransition_050(Graphics g) {
        int nRc = 6;
        int nRcw = (1 << nRc) / 2;
        int nRcS = ((1 << nRc) * m_nKomaTrsCountOld) / m_nKomaTrsTime;
        int nRcE = ((1 << nRc) * m_nKomaTrsCountAdj) / m_nKomaTrsTime;


        int rcRng[] = new int[4];
        int rc[] = new int[4];
        int rc2[] = new int[4];

        BSLib.setRECT(rcRng, 0, 0, m_rcDisp[2], m_rcDisp[3]);
        // When the step has not changed there is nothing new to draw, and no update is requested.
        if(nRcS == nRcE) return;
        for(int y = 0, cnt = 0; y < m_rcDisp[3]; y += nRcw, cnt++) {
            for(int x = 0; x < m_rcDisp[2]; x += (nRcw * 2)) {
                int xl, xr;
                if( (cnt & 1) == 0 ) {
                    xl = x;
                    xr = x + nRcw;
                }
                else {
                    xl = x + nRcw;
                    xr = x;
                }
                // The first half of the steps fills the xl cell, with the height clamped at the
                // cell bottom. For example, nRcS 30 and nRcE 36 leave only 2 rows here.
                if( nRcS < nRcw ) {
                    BSLib.setRECT(rc,xl, y+nRcS, nRcw, nRcE - nRcS);
                    if( rc[1] + rc[3] > (y + nRcw)  )
                        rc[3] = nRcw - nRcS;
                    if( BSLib.intersectRect(rc2, rcRng, rc) ){
                        BSLib.copyOffscr( rc2, m_BSImage.m_imgFore,	rc2, g,		m_rcDisp, m_rcScrDisp, false);
                    }
                }
                // The second half fills the xr cell from its top. In the same example rc starts at
                // y - 2 and is cut to rows y to y + 4.
                if( nRcE > nRcw ) {
                    BSLib.setRECT(rc, xr, y + nRcS - nRcw, nRcw, nRcE - nRcS);
                    if(rc[1] < y) {
                        rc[1] = y;
                        rc[3] = nRcE - nRcw;
                    }

                    if(BSLib.intersectRect(rc2, rcRng, rc) ){
                        BSLib.copyOffscr( rc2, m_BSImage.m_imgFore,	rc2,g,m_rcDisp, m_rcScrDisp, false);
                    }
                }
            }
        }
        m_canvas.setUpdate(true);
    }
    /**
     * Reveals one nRc-pixel cell per step in every 8 by 8 block of cells. TRS_8x8MATRIX gives the
     * cell order over 64 steps.
     */
    private void komaTransition_051( Graphics g, int nRc ) {
        int nRcS = (64 * m_nKomaTrsCountOld) / m_nKomaTrsTime;
        int nRcE = (64 * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

        int rcRng[] = new int[4];
        int rc[] = new int[4];
        int rc2[] = new int[4];

        BSLib.setRECT(rcRng,  0, 0, m_rcDisp[2], m_rcDisp[3]);
        if( nRcS == nRcE ) return;
        for(int n = nRcS; n < nRcE; n ++ ) 	{ // Loop of Matrix
            byte tbl = TRS_8x8MATRIX[n];
            // tbl & 7 is the column. The row is shifted from the unsigned value so a negative byte
            // does not bring in sign bits.
            int tbl2 = tbl & 255;
            for(int y = 0; y < m_rcDisp[3]; y+= (nRc*8)) {
                for(int x = 0; x < m_rcDisp[2]; x += (nRc*8)) {
                    BSLib.setRECT(rc, x+(tbl & 7)*nRc, y+(tbl2>>3)*nRc, nRc, nRc );
                    if( BSLib.intersectRect(rc2, rcRng, rc) ){
                        BSLib.copyOffscr( rc2, m_BSImage.m_imgFore,	rc2, g,	m_rcDisp, m_rcScrDisp, false);
                    }
                }
            }
        }
        m_canvas.setUpdate(true);
    }
    /**
     * Horizontal blinds. The screen is cut into 280-pixel bands of 70 four-pixel strips, and
     * TRS_RNDTBL70 picks the strip each step reveals in every band.
     */
    private void komaTransition_053(Graphics g) {

        int rcRng[] = new int[4];
        int rc[] = new int[4];
        int rc2[] = new int[4];

        final int SIZE_RNDTBL70 = 4 * 70;
        BSLib.setRECT(rcRng, 0, 0, m_rcDisp[2], m_rcDisp[3]);
        // 70 steps, one strip each. n stays at 69 or below while CountAdj does not exceed Time.
        int nRcS = 70 * m_nKomaTrsCountOld / m_nKomaTrsTime;
        int nRcE = 70 * m_nKomaTrsCountAdj / m_nKomaTrsTime;
        if(nRcS == nRcE) return;
        for(int y = 0; y < m_rcDisp[3]; y += SIZE_RNDTBL70) {
            for(int n = nRcS; n < nRcE; n++) {
                BSLib.setRECT(rc, 0, y + TRS_RNDTBL70[n] * 4, m_rcDisp[2], 4);
                if(BSLib.intersectRect(rc2, rcRng, rc) ) 	{
                    BSLib.copyOffscr(rc2, m_BSImage.m_imgFore, rc2,g,m_rcDisp, m_rcScrDisp, false);
                }
            }
        }
        m_canvas.setUpdate(true);
    }
    /**
     * Same as the horizontal blinds, but with vertical strips in 280-pixel columns.
     */
    private void komaTransition_054(Graphics g) {

        int rcRng[] = new int[4];
        int rc[] = new int[4];
        int rc2[] = new int[4];

        final int SIZE_RNDTBL70 = 4 * 70;
        BSLib.setRECT(rcRng, 0, 0, m_rcDisp[2], m_rcDisp[3]);
        int nRcS = 70 * m_nKomaTrsCountOld / m_nKomaTrsTime;
        int nRcE = 70 * m_nKomaTrsCountAdj / m_nKomaTrsTime;
        if(nRcS == nRcE) return;
        for(int x = 0; x < m_rcDisp[2]; x += SIZE_RNDTBL70) {
            for(int n = nRcS; n < nRcE; n++) 	{
                BSLib.setRECT(rc, x + TRS_RNDTBL70[n] * 4, 0, 4, m_rcDisp[3]);
                if(BSLib.intersectRect(rc2, rcRng, rc) ){
                    BSLib.copyOffscr(rc2, m_BSImage.m_imgFore, rc2, g, m_rcDisp, m_rcScrDisp, false);
                }
            }
        }
        m_canvas.setUpdate(true);
    }

    // 左から右へ
    private void komaTransition_055( Graphics g ) {
        // The new image is wiped in place from the left while the old one slides right ahead of
        // the edge. Only the strip between the last and current edge is copied from the new image.
        int rc[] = new int[4];
        int pt[] = new int[2];

        int nRxs = m_rcDisp[2] * m_nKomaTrsCountOld / m_nKomaTrsTime;
        int nRxe = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
        if(nRxs == nRxe) return;

        BSLib.setRECT(rc, nRxs, 0, nRxe - nRxs, m_rcDisp[3]);
        BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, g, m_rcDisp, m_rcScrDisp, false);

        BSLib.setRECT(rc, 0, 0, m_rcDisp[2] - nRxe, m_rcDisp[3]);
        BSLib.setPOINT(pt, nRxe, 0);
        BSLib.copyOffscr(rc, m_BSImage.m_imgBack, pt, g, m_rcDisp, m_rcScrDisp, false);
        m_canvas.setUpdate(true);
    }
    // 右から左へ
    private void komaTransition_056( Graphics g ) {
        // The new image slides in from the right over the old one, which stays put and is not
        // redrawn.
        int rc[] = new int[4];
        int pt[] = new int[2];

        int nRx = (m_rcDisp[2] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;
        BSLib.setRECT(rc, 0, 0, nRx, m_rcDisp[3]);
        BSLib.setPOINT(pt, m_rcDisp[2] - nRx, 0);
        BSLib.copyOffscr(rc, m_BSImage.m_imgFore, pt, g, m_rcDisp, m_rcScrDisp, false);
        m_canvas.setUpdate(true);
    }
    // 右から左へ
    private void komaTransition_057( Graphics g ) {
        // Wipe in place from the right edge. Only the newly uncovered strip, nRxe - nRxs wide, is
        // drawn.
        int rc[] = new int[4];

        int nRxs = m_rcDisp[2] * m_nKomaTrsCountOld / m_nKomaTrsTime;
        int nRxe = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
        if(nRxs == nRxe) return;

        BSLib.setRECT(rc, m_rcDisp[2] - nRxe, 0, nRxe - nRxs, m_rcDisp[3]);
        BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, g, m_rcDisp, m_rcScrDisp, false);
        m_canvas.setUpdate(true);
    }
    // 左から右へ
    private void komaTransition_058( Graphics g ) {
        // The new image pushes the old one right, both moving by nRx each frame.
        int rc[] = new int[4];
        int pt[] = new int[2];


        int nRx = (m_rcDisp[2] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

        BSLib.setRECT(rc, m_rcDisp[2] - nRx, 0, nRx, m_rcDisp[3]);
        BSLib.setPOINT(pt, 0, 0);
        BSLib.copyOffscr(rc, m_BSImage.m_imgFore, pt, g, m_rcDisp, m_rcScrDisp, false);

        BSLib.setRECT(rc, 0, 0, m_rcDisp[2] - nRx, m_rcDisp[3]);
        BSLib.setPOINT(pt, nRx, 0);
        BSLib.copyOffscr(rc, m_BSImage.m_imgBack, pt, g, m_rcDisp, m_rcScrDisp, false);
        m_canvas.setUpdate(true);
    }
    // 右下から左上へ（階段状）
    private void komaTransition_059( Graphics g ) {
        // Staircase of 8 bands, bottom band first, each offset by x. Progress runs to twice the
        // width so the last band also reaches the left edge. With width 400, the bottom band
        // covers 400 - nRcE onward and is done at 400. The top band (x = 50) appears only once
        // nRcE passes 350 and is done at 750 of 800.
        int rcRng[] = new int[4];
        int rc[] = new int[4];
        int rc2[] = new int[4];

        BSLib.setRECT(rcRng, 0, 0, m_rcDisp[2], m_rcDisp[3]);

        int nRcS = (m_rcDisp[2] * 2) * m_nKomaTrsCountOld / m_nKomaTrsTime;
        int nRcE = (m_rcDisp[2] * 2) * m_nKomaTrsCountAdj / m_nKomaTrsTime;
        if(nRcS == nRcE) return;
        for(int ii = 0; ii < 8; ii++) 	{	// Loop of horizon
            int y1 = m_rcDisp[3] * (8 - ii) / 8;
            int y2 = m_rcDisp[3] * (7 -ii) / 8;
            int x = m_rcDisp[2] * (8 -ii) / 8;
            BSLib.setRECT(rc, (m_rcDisp[2]*2) - nRcE - x, y2, nRcE -nRcS, y1 - y2);
            if(BSLib.intersectRect(rc2, rcRng, rc) ) {
                BSLib.copyOffscr(rc2, m_BSImage.m_imgFore, rc2, g, m_rcDisp, m_rcScrDisp, false);
            }
        }
        m_canvas.setUpdate(true);
    }
    // 右下から左上へ
    private void komaTransition_060( Graphics g ) {
        // The top-left nRx by nRy corner of the new image is placed at the bottom-right. It slides
        // in diagonally over the old image, which is not redrawn.
        int rc[] = new int[4];
        int pt[] = new int[2];

        int nRx = (m_rcDisp[2] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;
        int nRy = (m_rcDisp[3] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

        BSLib.setRECT(rc, 0, 0, nRx, nRy);
        BSLib.setPOINT(pt, m_rcDisp[2] - nRx, m_rcDisp[3] - nRy);
        BSLib.copyOffscr(rc, m_BSImage.m_imgFore, pt, g, m_rcDisp, m_rcScrDisp, false);
        m_canvas.setUpdate(true);
    }
}
