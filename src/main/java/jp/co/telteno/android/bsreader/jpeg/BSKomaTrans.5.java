package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;

/**
 * Draws the panel-switch animations by copying from m_BSImage into g. Each variant maps the counts
 * onto m_rcDisp, where [2] is the width and [3] the height. m_nKomaTrsTime must be nonzero, or
 * every variant throws ArithmeticException.
 */
public class BSKomaTrans implements BSDef {

	private AbstractBSCanvas m_canvas;
	private BSCanvasImage m_BSImage = null;  //外部バッファ関係

	//コマ切り替えアニメーション用情報
	private int m_nKomaTrsTime;  //アニメーション時間
	/**
	 * Most variants paint only the slice between this count and m_nKomaTrsCountAdj, relying on
	 * earlier frames staying on screen. Adj below Old gives negative sizes.
	 */
	private int m_nKomaTrsCountOld;  //前回描画回数
	private int m_nKomaTrsCountAdj;  //今回描画回数

	private final int[] m_rcScrDisp = new int[4];
	private final int[] m_rcDisp = new int[4];

	//コマ切り替え 外側から内側へ、上下 --------------------------------
	private void komaTransition_089(Graphics g)
	{
		int[] rcWk = new int[4];
		// Multiply before dividing, or the fraction truncates to 0. Height 800, counts 3→4 of 10:
		// rows 120..160 and 640..680 are copied.
		int nHeightOntA = (m_rcDisp[3] / 2) * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nHeightOntB = (m_rcDisp[3] / 2) * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		BSLib.setRECT(rcWk, 0, nHeightOntA, m_rcDisp[2], nHeightOntB - nHeightOntA);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		BSLib.setRECT(rcWk, 0, m_rcDisp[3] - nHeightOntB, m_rcDisp[2], nHeightOntB - nHeightOntA);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 外側から内側へ、左右 --------------------------------
	private void komaTransition_090(Graphics g)
	{
		int[] rcWk = new int[4];
		int nWidthOntA = (m_rcDisp[2] / 2) * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nWidthOntB = (m_rcDisp[2] / 2) * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// The left band moves right and the right band mirrors it from the right edge.
		BSLib.setRECT(rcWk, nWidthOntA, 0, nWidthOntB - nWidthOntA, m_rcDisp[3]);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		BSLib.setRECT(rcWk, m_rcDisp[2] - nWidthOntB, 0, nWidthOntB - nWidthOntA, m_rcDisp[3]);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 内側から外側へ、左右 --------------------------------
	private void komaTransition_091(Graphics g)
	{
		int[] rcWk = new int[4];
		int nWidthA = (m_rcDisp[2] / 2) * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nWidthB = (m_rcDisp[2] / 2) * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// The bands grow outward from the centre. Width 400, counts 2→3 of 10: x 140..160 and
		// 240..260.
		BSLib.setRECT(rcWk, (m_rcDisp[2] / 2) - nWidthB, 0, nWidthB - nWidthA, m_rcDisp[3]);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		BSLib.setRECT(rcWk, (m_rcDisp[2] / 2) + nWidthA, 0, nWidthB - nWidthA, m_rcDisp[3]);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 内側から外側へ、上下 --------------------------------
	private void komaTransition_092(Graphics g)
	{
		int[] rcWk = new int[4];
		int nHeightA = (m_rcDisp[3] / 2) * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nHeightB = (m_rcDisp[3] / 2) * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// The same centre-outward bands as 091, applied to rows.
		BSLib.setRECT(rcWk, 0, (m_rcDisp[3] / 2) - nHeightB, m_rcDisp[2], nHeightB - nHeightA);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		BSLib.setRECT(rcWk, 0, (m_rcDisp[3] / 2) + nHeightA, m_rcDisp[2], nHeightB - nHeightA);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 矩形、中心縮小 --------------------------------
	private void komaTransition_093(Graphics g)
	{
		int nWidthA = m_rcDisp[2] * m_nKomaTrsCountOld / m_nKomaTrsTime;  //新旧横幅
		int nHeightA = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nWidthB = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int nHeightB = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int[][] rcTemp = new int[8][4];  //差分矩形の格納先

		int[]rcA0=new int[4];
		int[]rcB0=new int[4];
		// rcA0 is the smaller old rectangle and rcB0 the larger new one. diffRect gets the inner
		// rectangle first in every variant here, and nCnt tells how many rcTemp rows it filled.
		BSLib.setRECT(rcA0, (m_rcDisp[2] - nWidthA)/2, (m_rcDisp[3] - nHeightA)/2, nWidthA, nHeightA);
		BSLib.setRECT(rcB0, (m_rcDisp[2] - nWidthB)/2, (m_rcDisp[3] - nHeightB)/2, nWidthB, nHeightB);
		int nCnt = BSLib.diffRect(rcA0, rcB0, rcTemp,0);
		for(int j = 0; j < nCnt; j++)
		{
			BSLib.copyOffscr(rcTemp[j], m_BSImage.m_imgFore, rcTemp[j], g, m_rcDisp,m_rcScrDisp,false);
		}
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 矩形、中心拡大 --------------------------------
	private void komaTransition_094(Graphics g)
	{
		int nWidthA = m_rcDisp[2] * m_nKomaTrsCountOld / m_nKomaTrsTime;  //新旧横幅
		int nHeightA = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nWidthB = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int nHeightB = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int[] rcWkA0 = new int[4];
		int[] rcWkB0 = new int[4];
		int[][] rcTemp = new int[8][4];  //差分矩形の格納先
		rcWkA0[2] = m_rcDisp[2] - nWidthA;
		rcWkA0[3] = m_rcDisp[3] - nHeightA;
		rcWkB0[2] = m_rcDisp[2] - nWidthB;
		rcWkB0[3] = m_rcDisp[3] - nHeightB;
		int[]rcA0=new int[4];
		int[]rcB0=new int[4];
		// The names are crossed on purpose. rcB0 takes the old, larger hole and rcA0 the new,
		// smaller one, so the inner-first order for diffRect still holds.
		BSLib.setRECT(rcB0, (m_rcDisp[2] - rcWkA0[2])/2, (m_rcDisp[3] - rcWkA0[3])/2, rcWkA0[2], rcWkA0[3]);
		BSLib.setRECT(rcA0, (m_rcDisp[2] - rcWkB0[2])/2, (m_rcDisp[3] - rcWkB0[3])/2, rcWkB0[2], rcWkB0[3]);
		int nCnt = BSLib.diffRect(rcA0, rcB0, rcTemp,0);
		for(int j = 0; j < nCnt; j++)
		{
			BSLib.copyOffscr(rcTemp[j], m_BSImage.m_imgFore, rcTemp[j], g, m_rcDisp,m_rcScrDisp,false);
		}
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 透過、乱数しきい値順増、共通処理
	private void komaTransition_095_096_151(Graphics g, int nUnX, int nUnY)
	{
		// Rounded up so a partial column at the right edge is still numbered. Width 100 with
		// 8-pixel cells gives 13 columns.
		int nCtX = m_rcDisp[2] / nUnX;  //XY方向単位数
		if (nCtX * nUnX < m_rcDisp[2]) ++nCtX;
		int nCtY = m_rcDisp[3] / nUnY;
		int nCt = 0;  //ナンバリングカウンタ
		int[]rc=new int[4];
		int[]rcWk=new int[4];
		int[]rcBlt=new int[4];
		BSLib.setRECT(rc, 0, 0, m_rcDisp[2], m_rcDisp[3]);  //最終矩形比較対象

		// Progress is mapped onto 0..256 table positions. Only positions newly passed since the
		// last frame are drawn.
		int nOld = 256 * m_nKomaTrsCountOld / m_nKomaTrsTime;  //比較表検索開始位置
		int nAdj = 256 * m_nKomaTrsCountAdj / m_nKomaTrsTime;  //比較表検索終了位置
		// Returns without setUpdate when the step is too small to reach a new table position.
		if (nOld == nAdj) return;  //位置変化なければ進まない

		while (nCt / nCtX < m_rcDisp[3])  //縦幅を超えるまで
		{
			for(int j = nOld; j < nAdj; j++)  //比較表の位置走査
			{
				// The table value picks a cell within the current block of 256 cells, and nCt
				// offsets it to that block.
				int nNum = BSDef.TRS_RNDTBL256[j] + nCt;  //単位矩形の番号
				BSLib.setRECT(rcWk, (nNum % nCtX) * nUnX, (nNum / nCtX) * nUnY, nUnX, nUnY);  //単位矩形生成
				// Clips cells that stick out past the right or bottom edge, and skips cells lying
				// wholly outside.
				if (BSLib.intersectRect(rcBlt, rc, rcWk))   //全体矩形との積集合が存在すれば描画
				{
					BSLib.copyOffscr(rcBlt, m_BSImage.m_imgFore, rcBlt, g, m_rcDisp,m_rcScrDisp,false);
				}
			}
			nCt += 256;  //次の256個へ
		}
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 矩形、内部外部伸縮 --------------------------------
	private void komaTransition_097(Graphics g)
	{
		int nPart = 2;  //分割数
		// Each quadrant keeps an unrevealed rectangle that shrinks toward its own outer corner.
		// Width 400, counts 2→3 of 10: the top-left one goes from 160 to 140 wide.
		int nWidthA = m_rcDisp[2] / nPart * m_nKomaTrsCountOld / m_nKomaTrsTime;  //新旧横幅
		int nHeightA = m_rcDisp[3] / nPart * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nWidthB = m_rcDisp[2] / nPart * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int nHeightB = m_rcDisp[3] / nPart * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int[][] rcTemp = new int[8][4];  //差分矩形の格納先
		int nCnt;

		int[] rcA0 = new int[4];
		int[] rcWk0 = new int[4];
		int nWidthA0;
		int nHeightA0;
		int nWidthA1;
		int nHeightA1;
		//左上
		nWidthA0 = m_rcDisp[2] / nPart - nWidthA;
		nHeightA0 = m_rcDisp[3] / nPart - nHeightA;
		BSLib.setRECT(rcWk0, 0, 0, nWidthA0, nHeightA0);
		nWidthA1 = m_rcDisp[2] / nPart - nWidthB;
		nHeightA1 = m_rcDisp[3] / nPart - nHeightB;
		BSLib.setRECT(rcA0, 0, 0, nWidthA1, nHeightA1);
		nCnt = BSLib.diffRect(rcA0, rcWk0, rcTemp,0);
		for(int j = 0; j < nCnt; j++)
		{
			BSLib.copyOffscr(rcTemp[j], m_BSImage.m_imgFore, rcTemp[j], g, m_rcDisp,m_rcScrDisp,false);
		}
		//右上
		BSLib.setRECT(rcWk0, nWidthA + m_rcDisp[2] / nPart, 0, nWidthA0, nHeightA0);
		BSLib.setRECT(rcA0, nWidthB + m_rcDisp[2] / nPart, 0, nWidthA1, nHeightA1);
		nCnt = BSLib.diffRect(rcA0, rcWk0, rcTemp,0);
		for(int j = 0; j < nCnt; j++)
		{
			BSLib.copyOffscr(rcTemp[j], m_BSImage.m_imgFore, rcTemp[j], g, m_rcDisp,m_rcScrDisp,false);
		}
		//左下
		BSLib.setRECT(rcWk0, 0, nHeightA + m_rcDisp[3] / nPart, nWidthA0, nHeightA0);
		BSLib.setRECT(rcA0, 0, nHeightB + m_rcDisp[3] / nPart, nWidthA1, nHeightA1);
		nCnt = BSLib.diffRect(rcA0, rcWk0, rcTemp,0);
		for(int j = 0; j < nCnt; j++)
		{
			BSLib.copyOffscr(rcTemp[j], m_BSImage.m_imgFore, rcTemp[j], g, m_rcDisp,m_rcScrDisp,false);
		}
		//右下
		BSLib.setRECT(rcWk0, nWidthA + m_rcDisp[2] / nPart, nHeightA + m_rcDisp[3] / nPart, nWidthA0, nHeightA0);
		BSLib.setRECT(rcA0, nWidthB + m_rcDisp[2] / nPart, nHeightB + m_rcDisp[3] / nPart, nWidthA1, nHeightA1);
		nCnt = BSLib.diffRect(rcA0, rcWk0, rcTemp,0);
		for(int j = 0; j < nCnt; j++)
		{
			BSLib.copyOffscr(rcTemp[j], m_BSImage.m_imgFore, rcTemp[j], g, m_rcDisp,m_rcScrDisp,false);
		}
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 矩形、四方伸縮 --------------------------------
	private void komaTransition_100(Graphics g)
	{
		// Four corner rectangles grow inward, and each frame copies only the L-shaped strip they
		// gained.
		int nWidthA = (m_rcDisp[2] / 2) * m_nKomaTrsCountOld / m_nKomaTrsTime;  //新旧横幅
		int nHeightA = (m_rcDisp[3] / 2) * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nWidthB = (m_rcDisp[2] / 2) * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int nHeightB = (m_rcDisp[3] / 2) * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int[][] rcTemp = new int[8][4];  //差分矩形の格納先
		int nCnt;
		int[]rcA0=new int[4];
		int[]rcB0=new int[4];
		BSLib.setRECT(rcA0, 0, 0, nWidthA, nHeightA);
		BSLib.setRECT(rcB0, 0, 0, nWidthB, nHeightB);
		nCnt = BSLib.diffRect(rcA0, rcB0, rcTemp,0);
		for(int j = 0; j < nCnt; j++)
		{
			BSLib.copyOffscr(rcTemp[j], m_BSImage.m_imgFore, rcTemp[j], g, m_rcDisp,m_rcScrDisp,false);
		}
		BSLib.setRECT(rcA0, m_rcDisp[2] - nWidthA, 0, nWidthA, nHeightA);
		BSLib.setRECT(rcB0, m_rcDisp[2] - nWidthB, 0, nWidthB, nHeightB);
		nCnt = BSLib.diffRect(rcA0, rcB0, rcTemp,0);
		for(int j = 0; j < nCnt; j++)
		{
			BSLib.copyOffscr(rcTemp[j], m_BSImage.m_imgFore, rcTemp[j], g, m_rcDisp,m_rcScrDisp,false);
		}
		BSLib.setRECT(rcA0, 0, m_rcDisp[3] - nHeightA, nWidthA, nHeightA);
		BSLib.setRECT(rcB0, 0, m_rcDisp[3] - nHeightB, nWidthB, nHeightB);
		nCnt = BSLib.diffRect(rcA0, rcB0, rcTemp,0);
		for(int j = 0; j < nCnt; j++)
		{
			BSLib.copyOffscr(rcTemp[j], m_BSImage.m_imgFore, rcTemp[j], g, m_rcDisp,m_rcScrDisp,false);
		}
		BSLib.setRECT(rcA0, m_rcDisp[2] - nWidthA, m_rcDisp[3] - nHeightA, nWidthA, nHeightA);
		BSLib.setRECT(rcB0, m_rcDisp[2] - nWidthB, m_rcDisp[3] - nHeightB, nWidthB, nHeightB);
		nCnt = BSLib.diffRect(rcA0, rcB0, rcTemp,0);
		for(int j = 0; j < nCnt; j++)
		{
			BSLib.copyOffscr(rcTemp[j], m_BSImage.m_imgFore, rcTemp[j], g, m_rcDisp,m_rcScrDisp,false);
		}
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 右から左 --------------------------------
	private void komaTransition_109(Graphics g)
	{
		// Only the current count is used, so each call repaints both images over the whole display
		// rather than an increment. At count 0 only m_imgBack shows, and at m_nKomaTrsTime only
		// m_imgFore.
		int nWidth = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;  //コマ表示矩形横幅
		BSLib.scaledOffscr(g, m_BSImage.m_imgFore, 0, 0, nWidth, m_rcDisp[3], 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		BSLib.scaledOffscr(g, m_BSImage.m_imgBack, nWidth, 0, m_rcDisp[2] - nWidth, m_rcDisp[3], 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 左から右 --------------------------------
	private void komaTransition_110(Graphics g)
	{
		int nWidth = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;  //コマ表示矩形横幅
		BSLib.scaledOffscr(g, m_BSImage.m_imgFore,m_rcDisp[2] - nWidth, 0, nWidth, m_rcDisp[3], 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		BSLib.scaledOffscr(g, m_BSImage.m_imgBack,0, 0, m_rcDisp[2] - nWidth, m_rcDisp[3], 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 下から上 --------------------------------
	private void komaTransition_111(Graphics g)
	{
		int nHeight = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;  //コマ表示矩形縦幅
		BSLib.scaledOffscr(g, m_BSImage.m_imgFore, 0, 0, m_rcDisp[2], nHeight, 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		BSLib.scaledOffscr(g, m_BSImage.m_imgBack, 0, nHeight, m_rcDisp[2], m_rcDisp[3] - nHeight, 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		m_canvas.setUpdate(true);
	}

}
