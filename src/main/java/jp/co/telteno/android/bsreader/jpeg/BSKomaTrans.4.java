package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;

/**
 * 画面遷移制御を行うクラス<br>
 * <br>
 */
public class BSKomaTrans implements BSDef {

	// ------------------------------------------------------------------
	// イメージ
	// ------------------------------------------------------------------

	private BSCanvasImage m_BSImage = null;

	/**
	 * BSスクリーンサイズ定義 rcScrDisp[0]:x rcScrDisp[1]:y rcScrDisp[2]:w rcScrDisp[3]:h
	 */
	private final int m_rcScrDisp[] = new int[4];

	/**
	 * BS画像サイズ定義 アクティブ領域の位置、サイズ
	 */
	private final int m_rcDisp[] = new int[4];

	/**
	 * 画面遷移時間
	 */
	private int m_nKomaTrsTime;

	/**
	 * 画面遷移カウンタ（前回のカウンタ値）
	 */
	private int m_nKomaTrsCountOld;

	/**
	 * 画面遷移カウンタ（今回のカウンタ値）
	 */
	private int m_nKomaTrsCountAdj;

	private AbstractBSCanvas m_canvas;

	/* 右上方向へ前画面をずらし、差分に新画面を描く */
	private void komaTransition_074(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int rcOld[] = new int[4];
		int rcDiffs[][] = new int[4][4];
		int width = m_rcDisp[2];
		int height = m_rcDisp[3];
		// Every ratio here divides by m_nKomaTrsTime, so it must be non-zero or this throws
		// ArithmeticException. The Old values come from the previous frame's counter, so only the
		// change since then is redrawn.
		int oldX = width * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int oldY = m_nKomaTrsCountOld * height / m_nKomaTrsTime;
		int curX = width * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int curY = m_nKomaTrsCountAdj * height / m_nKomaTrsTime;
		BSLib.setRECT(rcOld, 0, oldY, width - oldX, height - oldY);
		BSLib.setRECT(rcSrc, 0, curY, m_rcDisp[2] - curX, m_rcDisp[3] - curY);
		// 前回との差分領域に新画面を転送
		int diffCount = BSLib.diffRect(rcSrc, rcOld, rcDiffs, 0);
		for (int n = 0; n < diffCount; n++) {
			int rc[] = rcDiffs[n];
			BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, graphics, m_rcDisp, m_rcScrDisp, false);
		}
		// The shifted back image is drawn after the difference strips, so it fully covers its
		// current rectangle.
		BSLib.setRECT(rcSrc, curX, 0, m_rcDisp[2] - curX, m_rcDisp[3] - curY);
		BSLib.setPOINT(ptDest, 0, curY);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgBack, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 8本の横帯が下から順にずれて左から右へ伸びる */
	private void komaTransition_075(Graphics graphics) {
		int rcAll[] = new int[4];
		int rcBand[] = new int[4];
		int rcDraw[] = new int[4];
		BSLib.setRECT(rcAll, 0, 0, m_rcDisp[2], m_rcDisp[3]);
		int width = m_rcDisp[2];
		// The bands are offset by up to a full width, so positions run over 2*width. With width
		// 800, band 7's right edge is curPos-700 and reaches 800 at curPos 1500, which is within
		// 1600, so every band covers the screen by the end.
		int oldPos = width * 2 * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int curPos = width * 2 * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// When the integer position does not change, nothing is drawn and setUpdate is not called
		// for this frame.
		if (oldPos == curPos) {
			return;
		}
		for (int band = 0; band < 8; band++) {
			int bandHeight = m_rcDisp[3];
			int top = bandHeight * band / 8;
			int bottom = bandHeight * (band + 1) / 8;
			int bandWidth = m_rcDisp[2];
			// Band 0 (top) has the largest offset, so its right edge equals curPos and it leads.
			// Each lower band trails by width/8.
			int offset = (8 - band) * bandWidth / 8;
			int left = -bandWidth + oldPos + offset;
			// The band spans only the slice from the old to the current edge. intersectRect clips
			// the parts that are still off-screen to the left or already past the right edge.
			BSLib.setRECT(rcBand, left, top, -bandWidth + curPos + offset - left, bottom - top);
			if (BSLib.intersectRect(rcDraw, rcAll, rcBand)) {
				BSLib.copyOffscr(rcDraw, m_BSImage.m_imgFore, rcDraw, graphics, m_rcDisp, m_rcScrDisp, false);
			}
		}
		m_canvas.setUpdate(true);
	}

	/* 新画面の右下部分を左上から広げる */
	private void komaTransition_076(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int width = m_rcDisp[2];
		int height = m_rcDisp[3];
		// This copies the bottom-right curW x curH part of the new image to the top-left corner.
		// At count == time it is the full image.
		int curW = width * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int curH = m_nKomaTrsCountAdj * height / m_nKomaTrsTime;
		BSLib.setRECT(rcSrc, width - curW, height - curH, curW, curH);
		BSLib.setPOINT(ptDest, 0, 0);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgFore, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 8本の縦帯が順にずれて上から下へ伸びる */
	private void komaTransition_077(Graphics graphics) {
		int rcAll[] = new int[4];
		int rcBand[] = new int[4];
		int rcDraw[] = new int[4];
		BSLib.setRECT(rcAll, 0, 0, m_rcDisp[2], m_rcDisp[3]);
		int height = m_rcDisp[3];
		int oldPos = height * 2 * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int curPos = height * 2 * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		if (oldPos == curPos) {
			return;
		}
		for (int band = 0; band < 8; band++) {
			int bandWidth = m_rcDisp[2];
			int left = bandWidth * band / 8;
			int right = bandWidth * (band + 1) / 8;
			// Band 0 (leftmost) has no delay. Each band to the right starts height/8 later. The
			// 2*height range lets band 7 end at 9*height/8, past the bottom.
			int delay = m_rcDisp[3] * band / 8;
			int top = oldPos - delay;
			BSLib.setRECT(rcBand, left, top, right - left, curPos - delay - top);
			if (BSLib.intersectRect(rcDraw, rcAll, rcBand)) {
				BSLib.copyOffscr(rcDraw, m_BSImage.m_imgFore, rcDraw, graphics, m_rcDisp, m_rcScrDisp, false);
			}
		}
		m_canvas.setUpdate(true);
	}

	/* 左上方向へ前画面をずらし、差分に新画面を描く */
	private void komaTransition_078(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int rcOld[] = new int[4];
		int rcDiffs[][] = new int[4][4];
		int width = m_rcDisp[2];
		int height = m_rcDisp[3];
		int oldX = width * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int oldY = m_nKomaTrsCountOld * height / m_nKomaTrsTime;
		int curX = width * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int curY = m_nKomaTrsCountAdj * height / m_nKomaTrsTime;
		// Here both rectangles stay anchored at the origin and shrink toward the top-left. The
		// difference is the strip released on the right and bottom.
		BSLib.setRECT(rcOld, 0, 0, width - oldX, height - oldY);
		BSLib.setRECT(rcSrc, 0, 0, m_rcDisp[2] - curX, m_rcDisp[3] - curY);
		// 前回との差分領域に新画面を転送
		int diffCount = BSLib.diffRect(rcSrc, rcOld, rcDiffs, 0);
		for (int n = 0; n < diffCount; n++) {
			int rc[] = rcDiffs[n];
			BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, graphics, m_rcDisp, m_rcScrDisp, false);
		}
		BSLib.setRECT(rcSrc, curX, curY, m_rcDisp[2] - curX, m_rcDisp[3] - curY);
		BSLib.setPOINT(ptDest, 0, 0);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgBack, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 新画面の上部分を下から伸ばす */
	private void komaTransition_079(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int curH = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		BSLib.setRECT(rcSrc, 0, 0, m_rcDisp[2], curH);
		BSLib.setPOINT(ptDest, 0, m_rcDisp[3] - curH);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgFore, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 新画面の下部分を下から広げる */
	private void komaTransition_080(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int height = m_rcDisp[3];
		int curH = m_nKomaTrsCountAdj * height / m_nKomaTrsTime;
		BSLib.setRECT(rcSrc, 0, height - curH, m_rcDisp[2], curH);
		BSLib.setPOINT(ptDest, 0, m_rcDisp[3] - curH);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgFore, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 前画面を下へずらし、差分に新画面を描く */
	private void komaTransition_081(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int rcOld[] = new int[4];
		int rcDiffs[][] = new int[4][4];
		int height = m_rcDisp[3];
		int oldY = m_nKomaTrsCountOld * height / m_nKomaTrsTime;
		int curY = m_nKomaTrsCountAdj * height / m_nKomaTrsTime;
		// The back image's visible area starts at oldY/curY and shrinks downward. The strip
		// between them receives the new image.
		BSLib.setRECT(rcOld, 0, oldY, m_rcDisp[2], height - oldY);
		BSLib.setRECT(rcSrc, 0, curY, m_rcDisp[2], m_rcDisp[3] - curY);
		// 前回との差分領域に新画面を転送
		int diffCount = BSLib.diffRect(rcSrc, rcOld, rcDiffs, 0);
		for (int n = 0; n < diffCount; n++) {
			int rc[] = rcDiffs[n];
			BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, graphics, m_rcDisp, m_rcScrDisp, false);
		}
		BSLib.setRECT(rcSrc, 0, 0, m_rcDisp[2], m_rcDisp[3] - curY);
		BSLib.setPOINT(ptDest, 0, curY);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgBack, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 新画面が上から降り、前画面を下へ押し出す */
	private void komaTransition_082(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int height = m_rcDisp[3];
		int curH = m_nKomaTrsCountAdj * height / m_nKomaTrsTime;
		BSLib.setRECT(rcSrc, 0, height - curH, m_rcDisp[2], curH);
		BSLib.setPOINT(ptDest, 0, 0);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgFore, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		BSLib.setRECT(rcSrc, 0, 0, m_rcDisp[2], m_rcDisp[3] - curH);
		BSLib.setPOINT(ptDest, 0, curH);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgBack, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 新画面が上から降りる */
	private void komaTransition_083(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int height = m_rcDisp[3];
		int curH = m_nKomaTrsCountAdj * height / m_nKomaTrsTime;
		BSLib.setRECT(rcSrc, 0, height - curH, m_rcDisp[2], curH);
		BSLib.setPOINT(ptDest, 0, 0);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgFore, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 新画面の上部分を上から広げる */
	private void komaTransition_084(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int curH = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		BSLib.setRECT(rcSrc, 0, 0, m_rcDisp[2], curH);
		BSLib.setPOINT(ptDest, 0, 0);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgFore, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 前画面を上へずらし、差分に新画面を描く */
	private void komaTransition_085(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int rcOld[] = new int[4];
		int rcDiffs[][] = new int[4][4];
		int height = m_rcDisp[3];
		int oldY = m_nKomaTrsCountOld * height / m_nKomaTrsTime;
		int curY = m_nKomaTrsCountAdj * height / m_nKomaTrsTime;
		BSLib.setRECT(rcOld, 0, 0, m_rcDisp[2], height - oldY);
		BSLib.setRECT(rcSrc, 0, 0, m_rcDisp[2], m_rcDisp[3] - curY);
		// 前回との差分領域に新画面を転送
		int diffCount = BSLib.diffRect(rcSrc, rcOld, rcDiffs, 0);
		for (int n = 0; n < diffCount; n++) {
			int rc[] = rcDiffs[n];
			BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, graphics, m_rcDisp, m_rcScrDisp, false);
		}
		BSLib.setRECT(rcSrc, 0, curY, m_rcDisp[2], m_rcDisp[3] - curY);
		BSLib.setPOINT(ptDest, 0, 0);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgBack, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 新画面が下から昇り、前画面を上へ押し出す */
	private void komaTransition_086(Graphics graphics) {
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int curH = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		BSLib.setRECT(rcSrc, 0, 0, m_rcDisp[2], curH);
		BSLib.setPOINT(ptDest, 0, m_rcDisp[3] - curH);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgFore, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		BSLib.setRECT(rcSrc, 0, curH, m_rcDisp[2], m_rcDisp[3] - curH);
		BSLib.setPOINT(ptDest, 0, 0);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgBack, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	private void komaTransition_087(Graphics graphics) {
		komaTransition_087_149(graphics, false);
	}

	/* 16本の横帯ブラインド。bReverseがtrueなら各帯の下端から広げる */
	private void komaTransition_087_149(Graphics graphics, boolean bReverse) {
		int rc[] = new int[4];
		boolean bDrawn = false;
		for (int band = 0; band < 16; band++) {
			int height = m_rcDisp[3];
			// Band edges are rounded separately, so bands can differ by one pixel. For example,
			// height 100 gives band heights of 6 or 7, and together they tile the area without
			// gaps.
			int top = height * band / 16;
			int bottom = height * (band + 1) / 16;
			int bandHeight = bottom - top;
			int oldH = m_nKomaTrsCountOld * bandHeight / m_nKomaTrsTime;
			int curH = bandHeight * m_nKomaTrsCountAdj / m_nKomaTrsTime;
			// Unchanged bands are skipped. setUpdate receives true only if at least one band drew
			// this frame.
			if (oldH != curH) {
				if (!bReverse) {
					BSLib.setRECT(rc, 0, top + oldH, m_rcDisp[2], curH - oldH);
				} else {
					// In reverse, the revealed part grows upward from each band's bottom. The new
					// slice sits just above the part drawn earlier.
					BSLib.setRECT(rc, 0, bottom - curH, m_rcDisp[2], curH - oldH);
				}
				BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, graphics, m_rcDisp, m_rcScrDisp, false);
				bDrawn = true;
			}
		}
		m_canvas.setUpdate(bDrawn);
	}

	/* 16本の縦帯ブラインド */
	private void komaTransition_088(Graphics graphics) {
		int rc[] = new int[4];
		boolean bDrawn = false;
		for (int band = 0; band < 16; band++) {
			int width = m_rcDisp[2];
			int left = width * band / 16;
			// The width is taken from the rounded edges of adjacent bands, so the 16 bands cover
			// the full width exactly.
			int bandWidth = width * (band + 1) / 16 - left;
			int oldW = m_nKomaTrsCountOld * bandWidth / m_nKomaTrsTime;
			int curW = bandWidth * m_nKomaTrsCountAdj / m_nKomaTrsTime;
			if (oldW != curW) {
				BSLib.setRECT(rc, left + oldW, 0, curW - oldW, m_rcDisp[3]);
				BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, graphics, m_rcDisp, m_rcScrDisp, false);
				bDrawn = true;
			}
		}
		m_canvas.setUpdate(bDrawn);
	}
}
