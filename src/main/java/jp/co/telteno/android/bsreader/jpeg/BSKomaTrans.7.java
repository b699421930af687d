package jp.co.telteno.android.bsreader.jpeg;

import java.lang.reflect.Array;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;

/**
 * Panel transition display implementing class
 *
 */
public class BSKomaTrans implements BSDef {
	private AbstractBSCanvas m_canvas;
	private int m_nKomaTrsTime;
	private int m_nKomaTrsScaleFlg;
	private int m_nKomaTrsScaleA_time;
	private final int[] m_rcKomaTrsScaleA_box = new int[4];
	private int m_nKomaTrsScaleB_time;
	private final int[] m_rcKomaTrsScaleB_box = new int[4];
	private int m_nKomaBackCol;
	private BSKoma m_koma = null;
	private BSCanvasImage m_BSImage = null;
	private final int[] m_rcScrDisp = new int[4];
	/**
	 * Rectangles here are {x, y, width, height}. In every transition m_rcDisp[2] and m_rcDisp[3]
	 * serve as the display width and height.
	 */
	private final int[] m_rcDisp = new int[4];
	private int m_nKomaTrsCountOld;
	/**
	 * These are the previous and current step counts. Each position is count * extent /
	 * m_nKomaTrsTime, so m_nKomaTrsTime must be non-zero. Multiplying first keeps the fraction,
	 * e.g. 4 * 480 / 10 = 192.
	 */
	private int m_nKomaTrsCountAdj;

	/**
	 * This wipe uses a rectangle anchored at the top-right corner that shrinks as the count rises.
	 */
	private void komaTransition_136(Graphics g) {
		int[] rcClip = new int[4];
		int[] rcOldRect = new int[4];
		// diffRect can yield at most four pieces, hence the 4x4 list; its return value bounds the
		// loop.
		int[][] rcDiffList = (int[][]) Array.newInstance(int.class, new int[] { 4,
				4 });
		// old ... position reached by the previous step
		int oldX = this.m_nKomaTrsCountOld * this.m_rcDisp[2]
				/ this.m_nKomaTrsTime;
		int oldY = this.m_nKomaTrsCountOld * this.m_rcDisp[3]
				/ this.m_nKomaTrsTime;
		// adj ... position to be reached by this step
		int adjX = this.m_nKomaTrsCountAdj * this.m_rcDisp[2]
				/ this.m_nKomaTrsTime;
		int adjY = this.m_nKomaTrsCountAdj * this.m_rcDisp[3]
				/ this.m_nKomaTrsTime;

		BSLib.setRECT(rcOldRect, oldX, 0, this.m_rcDisp[2] - oldX,
				this.m_rcDisp[3] - oldY);
		BSLib.setRECT(rcClip, adjX, 0, this.m_rcDisp[2] - adjX,
				this.m_rcDisp[3] - adjY);

		// The smaller rectangle goes first, here the current one, because the rectangle shrinks.
		// With width 480, time 10, old 3 and adj 4, the edge moves from x=144 to x=192.
		int mNuma = BSLib.diffRect(rcClip, rcOldRect, rcDiffList, 0);
		for (int in = 0; in < mNuma; in++) {
			// The diff rectangle doubles as the destination point, so foreground pixels are copied
			// in place and only the strip between the two steps is redrawn.
			BSLib.copyOffscr(rcDiffList[in],
					this.m_BSImage.m_imgFore, rcDiffList[in], g,
					this.m_rcDisp, this.m_rcScrDisp, false);
		}

		this.m_canvas.setUpdate(true);
	}

	/**
	 * Same scheme, with a rectangle anchored at the bottom-left corner that grows.
	 */
	private void komaTransition_137(Graphics g) {
		int rcClip[] = new int[4];
		int rcOldRect[] = new int[4];
		int rcDiffList[][] = (int[][]) Array.newInstance(int.class, 4, 4);
		// old ... position reached by the previous step
		int oldX = m_nKomaTrsCountOld * m_rcDisp[2] / m_nKomaTrsTime;
		int oldY = m_nKomaTrsCountOld * m_rcDisp[3] / m_nKomaTrsTime;
		// adj ... position to be reached by this step
		int adjX = m_nKomaTrsCountAdj * m_rcDisp[2] / m_nKomaTrsTime;
		int adjY = m_nKomaTrsCountAdj * m_rcDisp[3] / m_nKomaTrsTime;

		BSLib.setRECT(rcOldRect, 0, m_rcDisp[3] - oldY, oldX, oldY);
		BSLib.setRECT(rcClip, 0, m_rcDisp[3] - adjY, adjX, adjY);

		// The rectangle grows, so the previous one is the smaller and goes first.
		int mNuma = BSLib.diffRect(rcOldRect, rcClip, rcDiffList, 0);

		int in;
		for (in = 0; in < mNuma; in++) {
			BSLib.copyOffscr(rcDiffList[in], m_BSImage.m_imgFore,
					rcDiffList[in], g, m_rcDisp, m_rcScrDisp, false);
		}

		this.m_canvas.setUpdate(true);
	}

	/**
	 * Same scheme, with a rectangle anchored at the bottom-left corner that shrinks.
	 */
	private void komaTransition_138(Graphics g) {
		int rcClip[] = new int[4];
		int rcOldRect[] = new int[4];
		int rcDiffList[][] = (int[][]) Array.newInstance(int.class, 4, 4);
		// old ... position reached by the previous step
		int oldX = this.m_nKomaTrsCountOld * this.m_rcDisp[2]
				/ this.m_nKomaTrsTime;
		int oldY = this.m_nKomaTrsCountOld * this.m_rcDisp[3]
				/ this.m_nKomaTrsTime;
		// adj ... position to be reached by this step
		int adjX = this.m_nKomaTrsCountAdj * this.m_rcDisp[2]
				/ this.m_nKomaTrsTime;
		int adjY = this.m_nKomaTrsCountAdj * this.m_rcDisp[3]
				/ this.m_nKomaTrsTime;

		BSLib.setRECT(rcOldRect, 0, oldY, this.m_rcDisp[2] - oldX,
				this.m_rcDisp[3] - oldY);
		BSLib.setRECT(rcClip, 0, adjY, this.m_rcDisp[2] - adjX,
				this.m_rcDisp[3] - adjY);

		int mNuma = BSLib.diffRect(rcClip, rcOldRect, rcDiffList, 0);

		for (int in = 0; in < mNuma; in++) {
			BSLib.copyOffscr(rcDiffList[in],
					this.m_BSImage.m_imgFore, rcDiffList[in], g,
					this.m_rcDisp, this.m_rcScrDisp, false);
		}

		this.m_canvas.setUpdate(true);
	}

	/**
	 * Same scheme, with a rectangle anchored at the bottom-right corner that grows.
	 */
	private void komaTransition_139(Graphics g) {
		int rcClip[] = new int[4];
		int rcOldRect[] = new int[4];
		int rcDiffList[][] = (int[][]) Array.newInstance(int.class, 4, 4);
		// old ... position reached by the previous step
		int oldX = m_nKomaTrsCountOld * m_rcDisp[2] / m_nKomaTrsTime;
		int oldY = m_nKomaTrsCountOld * m_rcDisp[3] / m_nKomaTrsTime;
		// adj ... position to be reached by this step
		int adjX = m_nKomaTrsCountAdj * m_rcDisp[2] / m_nKomaTrsTime;
		int adjY = m_nKomaTrsCountAdj * m_rcDisp[3] / m_nKomaTrsTime;

		BSLib.setRECT(rcOldRect, m_rcDisp[2] - oldX, m_rcDisp[3] - oldY, oldX,
				oldY);
		BSLib.setRECT(rcClip, m_rcDisp[2] - adjX, m_rcDisp[3] - adjY, adjX,
				adjY);

		int mNuma = BSLib.diffRect(rcOldRect, rcClip, rcDiffList, 0);

		int in;
		for (in = 0; in < mNuma; in++) {
			BSLib.copyOffscr(rcDiffList[in], m_BSImage.m_imgFore,
					rcDiffList[in], g, m_rcDisp, m_rcScrDisp, false);
		}

		this.m_canvas.setUpdate(true);
	}

	/**
	 * Same scheme, with a rectangle anchored at the bottom-right corner that shrinks.
	 */
	private void komaTransition_140(Graphics g) {
		int rcClip[] = new int[4];
		int rcOldRect[] = new int[4];
		int rcDiffList[][] = (int[][]) Array.newInstance(int.class, 4, 4);
		// old ... position reached by the previous step
		int oldX = m_nKomaTrsCountOld * m_rcDisp[2] / m_nKomaTrsTime;
		int oldY = m_nKomaTrsCountOld * m_rcDisp[3] / m_nKomaTrsTime;
		// adj ... position to be reached by this step
		int adjX = m_nKomaTrsCountAdj * m_rcDisp[2] / m_nKomaTrsTime;
		int adjY = m_nKomaTrsCountAdj * m_rcDisp[3] / m_nKomaTrsTime;

		BSLib.setRECT(rcOldRect, oldX, oldY, m_rcDisp[2] - oldX, m_rcDisp[3]
				- oldY);
		BSLib.setRECT(rcClip, adjX, adjY, m_rcDisp[2] - adjX, m_rcDisp[3]
				- adjY);

		int mNuma = BSLib.diffRect(rcClip, rcOldRect, rcDiffList, 0);

		int in;
		for (in = 0; in < mNuma; in++) {
			BSLib.copyOffscr(rcDiffList[in], m_BSImage.m_imgFore,
					rcDiffList[in], g, m_rcDisp, m_rcScrDisp, false);
		}

		this.m_canvas.setUpdate(true);
	}

	// ----------------------------------------------------------
	// Shift in the horizontal direction
	// ----------------------------------------------------------
	private void komaTransition_141(Graphics g) {
		int ofsX = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// foreground(new) rectangle
		int[] aImg0Rect = new int[4];
		int[] aImg0Point = new int[2];
		// rear (old) rectangle
		int[] aImg1Rect = new int[4];
		int[] aImg1Point = new int[2];

		// In either branch, back fills 0..W-ofsX and fore fills W-ofsX..W, so the two copies tile
		// the width. With W=480 and ofsX=120, back 120..480 goes to 0 and fore 240..360 goes to
		// 360. With ofsX=360, back 120..240 goes to 0 and fore 0..360 goes to 120. Both branches
		// give the same copies at ofsX=W/2.
		if (ofsX < m_rcDisp[2] / 2) {
			// first half
			BSLib.setRECT(aImg1Rect, ofsX, 0, m_rcDisp[2] - ofsX,
					m_rcDisp[3]);
			BSLib.setPOINT(aImg1Point, 0, 0);

			BSLib.setRECT(aImg0Rect, m_rcDisp[2] - ofsX * 2, 0, ofsX,
					m_rcDisp[3]);
			BSLib.setPOINT(aImg0Point, m_rcDisp[2] - ofsX, 0);

		} else {
			BSLib.setRECT(aImg1Rect, m_rcDisp[2] - ofsX, 0,
					m_rcDisp[2] - ofsX, m_rcDisp[3]);
			BSLib.setPOINT(aImg1Point, 0, 0);

			BSLib.setRECT(aImg0Rect, 0, 0, ofsX, m_rcDisp[3]);
			BSLib.setPOINT(aImg0Point, m_rcDisp[2] - ofsX, 0);
		}

		BSLib.copyOffscr(aImg1Rect, this.m_BSImage.m_imgBack, aImg1Point, g,
				this.m_rcDisp, this.m_rcScrDisp, false);
		BSLib.copyOffscr(aImg0Rect, this.m_BSImage.m_imgFore, aImg0Point, g,
				this.m_rcDisp, this.m_rcScrDisp, false);

		this.m_canvas.setUpdate(true);
	}

	private void komaTransition_142(Graphics g) {
		final int ofsX = this.m_rcDisp[2] * this.m_nKomaTrsCountAdj
				/ this.m_nKomaTrsTime;
		// foreground(new) rectangle
		int[] aImg0Rect = new int[4];
		int[] aImg0Point = new int[2];
		// rear (old) rectangle
		int[] aImg1Rect = new int[4];
		int[] aImg1Point = new int[2];

		// This mirrors the left shift: back is drawn at x=ofsX and fore fills 0..ofsX.
		if (ofsX < this.m_rcDisp[2] / 2) {
			// first half
			BSLib.setRECT(aImg1Rect, 0, 0, this.m_rcDisp[2] - ofsX,
					this.m_rcDisp[3]);
			BSLib.setPOINT(aImg1Point, ofsX, 0);

			BSLib.setRECT(aImg0Rect, ofsX, 0, ofsX, this.m_rcDisp[3]);
			BSLib.setPOINT(aImg0Point, 0, 0);

		} else {
			BSLib
					.setRECT(aImg1Rect, ofsX * 2 - this.m_rcDisp[2], 0,
							this.m_rcDisp[2] - ofsX, this.m_rcDisp[3]);
			BSLib.setPOINT(aImg1Point, ofsX, 0);

			BSLib.setRECT(aImg0Rect, this.m_rcDisp[2] - ofsX, 0, ofsX,
					this.m_rcDisp[3]);
			BSLib.setPOINT(aImg0Point, 0, 0);
		}

		BSLib.copyOffscr(aImg1Rect, this.m_BSImage.m_imgBack, aImg1Point, g,
				this.m_rcDisp, this.m_rcScrDisp, false);
		BSLib.copyOffscr(aImg0Rect, this.m_BSImage.m_imgFore, aImg0Point, g,
				this.m_rcDisp, this.m_rcScrDisp, false);

		this.m_canvas.setUpdate(true);
	}

	// ----------------------------------------------------------
	// Shift in the vertical direction
	// ----------------------------------------------------------
	private void komaTransition_143(Graphics g) {
		int ofsY = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// foreground(new) rectangle
		int[] aImg0Rect = new int[4];
		int[] aImg0Point = new int[2];
		// rear (old) rectangle
		int[] aImg1Rect = new int[4];
		int[] aImg1Point = new int[2];

		// Vertical form of the horizontal shift: back covers rows 0..H-ofsY and fore the remaining
		// ofsY rows at the bottom.
		if (ofsY < m_rcDisp[3] / 2) {
			BSLib.setRECT(aImg1Rect, 0, ofsY, m_rcDisp[2], m_rcDisp[3]
					- ofsY);
			BSLib.setPOINT(aImg1Point, 0, 0);

			BSLib.setRECT(aImg0Rect, 0, m_rcDisp[3] - ofsY * 2, m_rcDisp[2],
					ofsY);
			BSLib.setPOINT(aImg0Point, 0, m_rcDisp[3] - ofsY);
		} else {
			BSLib.setRECT(aImg1Rect, 0, m_rcDisp[3] - ofsY, m_rcDisp[2],
					m_rcDisp[3] - ofsY);
			BSLib.setPOINT(aImg1Point, 0, 0);

			BSLib.setRECT(aImg0Rect, 0, 0, m_rcDisp[2], ofsY);
			BSLib.setPOINT(aImg0Point, 0, m_rcDisp[3] - ofsY);
		}

		BSLib.copyOffscr(aImg1Rect, this.m_BSImage.m_imgBack, aImg1Point, g,
				this.m_rcDisp, this.m_rcScrDisp, false);
		BSLib.copyOffscr(aImg0Rect, this.m_BSImage.m_imgFore, aImg0Point, g,
				this.m_rcDisp, this.m_rcScrDisp, false);

		this.m_canvas.setUpdate(true);
	}

	private void komaTransition_144(Graphics g) {
		int ofsY = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// foreground(new) rectangle
		int[] aImg0Rect = new int[4];
		int[] aImg0Point = new int[2];
		// rear (old) rectangle
		int[] aImg1Rect = new int[4];
		int[] aImg1Point = new int[2];

		// Back is drawn at y=ofsY and fore fills the top ofsY rows.
		if (ofsY < m_rcDisp[3] / 2) {
			BSLib.setRECT(aImg1Rect, 0, 0, m_rcDisp[2], m_rcDisp[3] - ofsY);
			BSLib.setPOINT(aImg1Point, 0, ofsY);

			BSLib.setRECT(aImg0Rect, 0, ofsY, m_rcDisp[2], ofsY);
			BSLib.setPOINT(aImg0Point, 0, 0);
		} else {
			BSLib
					.setRECT(aImg1Rect, 0, ofsY * 2 - m_rcDisp[3],
							m_rcDisp[2], m_rcDisp[3] - ofsY);
			BSLib.setPOINT(aImg1Point, 0, ofsY);

			BSLib.setRECT(aImg0Rect, 0, m_rcDisp[3] - ofsY, m_rcDisp[2],
					ofsY);
			BSLib.setPOINT(aImg0Point, 0, 0);
		}

		BSLib.copyOffscr(aImg1Rect, this.m_BSImage.m_imgBack, aImg1Point, g,
				this.m_rcDisp, this.m_rcScrDisp, false);
		BSLib.copyOffscr(aImg0Rect, this.m_BSImage.m_imgFore, aImg0Point, g,
				this.m_rcDisp, this.m_rcScrDisp, false);

		this.m_canvas.setUpdate(true);
	}

	// Scaling transition: phase A, then phase B with the images swapped
	private void komaTransition_146(Graphics g) {
		// Without a panel nothing is drawn, not even the background.
		if (m_koma == null)
			return;

		// The final step shows the whole foreground and returns before setUpdate.
		if (m_nKomaTrsTime <= m_nKomaTrsCountAdj) {
			BSLib.copyOffscr(null, this.m_BSImage.m_imgFore, null, g,
					this.m_rcDisp, this.m_rcScrDisp, false);
			return;
		}

		int nScale2 = this.m_nKomaTrsScaleFlg;
		// The display is cleared to the panel background colour before the scaled draw. Once both
		// phases have run out, only this fill is drawn.
		BSLib.fillOffscr(null, g, m_nKomaBackCol, this.m_rcDisp,
				this.m_rcScrDisp, false);

		if (m_nKomaTrsCountAdj < m_nKomaTrsScaleA_time) {
			drawKomaScaleTrans(g, m_rcKomaTrsScaleA_box,
					m_nKomaTrsCountAdj, m_nKomaTrsScaleA_time, nScale2,
					m_BSImage.m_imgBack, m_BSImage.m_imgFore);
		} else {
			// Phase B uses the flag shifted right by 3 and a count relative to its own start. For
			// example, A_time 6, B_time 4 and count 8 give step 2 of 4.
			nScale2 = m_nKomaTrsScaleFlg >> 3;
			if (m_nKomaTrsCountAdj - m_nKomaTrsScaleA_time < m_nKomaTrsScaleB_time) {
				drawKomaScaleTrans(g, m_rcKomaTrsScaleB_box,
						m_nKomaTrsCountAdj - m_nKomaTrsScaleA_time,
						m_nKomaTrsScaleB_time, nScale2,
						m_BSImage.m_imgFore, m_BSImage.m_imgBack);
			}
		}

		this.m_canvas.setUpdate(true);
	}

	private void komaTransition_147(Graphics g) {
		komaTransition_147_148(g, false);
	}

	/**
	 * Reveals the foreground in 32x32 cells. Each 64-pixel-tall column block holds two cells
	 * filled one after the other, and effectNo149 picks the side the strips grow from.
	 */
	private void komaTransition_147_148(Graphics g, boolean effectNo149) {
		int[] rect = new int[4];
		int[] rectC = new int[4];
		int[] rect2 = new int[4];
		boolean fClip;
		BSLib.setRECT(rect, 0, 0, m_rcDisp[2], m_rcDisp[3]);
		// Progress is normalised to 0..64: time 10, old 3 and adj 4 give 19 and 25. The first 32
		// units fill the first cell and the rest fill the second.
		int timeOld = m_nKomaTrsCountOld * 64 / m_nKomaTrsTime;
		int timeAdj = 64 * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// Nothing to draw when the step has not changed
		if (timeOld == timeAdj)
			return;

		int x = 0;
		int[] point = new int[2];
		for (int i = 0; x < m_rcDisp[2]; x += 32, i++) {
			for (int y = 0; y < m_rcDisp[3]; y += 32 * 2) {
				int yList[] = new int[2];
				yList[0] = y;
				yList[1] = y + 32;
				// Odd columns swap the two cells, so neighbouring columns start on opposite rows
				// and form a checkerboard.
				if ((i & 1) != 0) {
					int yTemp = yList[0];
					yList[0] = yList[1];
					yList[1] = yTemp;
				}

				// This is skipped once an earlier step has finished the first cell.
				if (timeOld < 32) {
					int w = timeAdj - timeOld;

					// first 32x32 cell of the pair
					point[0] = x + timeOld;
					point[1] = yList[0];
					if (effectNo149 == false) {
						BSLib.setRECT(rectC, point[0], point[1],
								timeAdj - timeOld, 32);
						if (rectC[2] > 32)
							rectC[2] = 32 - timeOld;
					} else {
						BSLib.setRECT(rectC, x + 32 - timeAdj, point[1],
								w, 32);
						if (rectC[0] < x) {
							rectC[0] = x;
							rectC[2] = 32 - timeOld;
						}
					}

					// Only the result is used, to skip cells outside the display; the copy takes
					// rectC unclipped.
					fClip = BSLib.intersectRect(rect2, rect, rectC);
					if (fClip) {
						BSLib.copyOffscr(rectC, this.m_BSImage.m_imgFore,
								rectC, g, this.m_rcDisp, this.m_rcScrDisp,
								false);
					}
				}

				// The second cell starts only after 32 units.
				if (timeAdj > 32) {
					// second 32x32 cell of the pair
					point[0] = timeOld - 32 + x;
					point[1] = yList[1];
					if (effectNo149 == false) {
						BSLib
								.setRECT(rectC, point[0], point[1],
										timeAdj - timeOld, 32);
						if (rectC[2] < x) {
							rectC[0] = x;
							rectC[2] = timeAdj - 32;
						}
					} else {
						BSLib.setRECT(rectC,
								x + 32 - (timeAdj - 32), point[1],
								timeAdj - timeOld, 32);
						if (rectC[2] > 32) {
							rectC[2] = timeAdj - 32;
							rectC[0] = x + 32 - (timeAdj - 32);
						}
					}

					fClip = BSLib.intersectRect(rect2, rect, rectC);
					if (fClip) {
						BSLib.copyOffscr(rectC, this.m_BSImage.m_imgFore,
								rectC, g, this.m_rcDisp, this.m_rcScrDisp,
								false);
					}
				}
			}
		}

		this.m_canvas.setUpdate(true);
	}

	private void komaTransition_149(Graphics g) {
		komaTransition_087_149(g, true);
	}

}
