package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;

/**
 * Panel (koma) transition drawing. The komaTransition_ steps draw the
 * fore and back images in sliced or sliding patterns.
 */
public class BSKomaTrans implements BSDef {

	/**
	 * Divisor of every progress ramp below; it must not be zero, or each step throws
	 * ArithmeticException.
	 */
	private int m_nKomaTrsTime;				/* トランジションにかける時間						*/
	/**
	 * Each step turns this into pixels as size * count / m_nKomaTrsTime. Multiplying first keeps
	 * precision: width 300, count 3, time 10 gives 90, where 3/10 first would give 0. The int
	 * product must not overflow.
	 */
	private int m_nKomaTrsCountAdj;			/* トランジションの経過時間をトランジション時間に合わせた補正値		*/
	/**
	 * Steps that draw only the band between the previous and current ramp need this to hold the
	 * previous frame's count; if it equals the current count they draw nothing.
	 */
	private int m_nKomaTrsCountOld;			/* １フレーム前のトランジションの経過時間			*/

	/**
	 * Indices 2 and 3 serve as the panel's width and height; the rectangles below are laid out
	 * from 0,0 up to them.
	 */
	private final int[] m_rcDisp = new int[4];	/* こまの画面内における表示位置 (表示エリア RECT)		*/
	private final int[] m_rcScrDisp = new int[4];	/* コマの画面内における表示位置 (原寸表示エリア RECT)		*/

	private  AbstractBSCanvas m_canvas;
	private BSCanvasImage m_BSImage = null;

	/**
	 * こま割トランジション処理サブ (下へオープン)
	 */
	private void komaTransition_061(Graphics g)
	{
		int[] rc = new int[4];
		int[] rcCross  = new int[4];	/* 1/8間隔でオープンする用形を表す場合はこれを使用	*/
		int[] rcDraw = new int[4];
		int		i;

		BSLib.setRECT( rc , 0 , 0 ,
				m_rcDisp[2], m_rcDisp[3] );

		// The ramp runs to 2H, not H, because strip i starts late by H*(8-i)/8. With H=80 the
		// offsets run from 80 down to 10, and the last strip reaches the top at 150, before the
		// full 160.
		int  nHeightOld = (m_rcDisp[3]*2 *
				m_nKomaTrsCountOld / m_nKomaTrsTime);		/* 現コマの前回のトランジションでのHeight	*/

		int  nHeightAdj = (m_rcDisp[3]*2 *
				m_nKomaTrsCountAdj / m_nKomaTrsTime);		/* 現コマの今回のトランジションでのHeight	*/

		// An unchanged ramp leaves no new band to copy, so the update flag stays unset this frame.
		if( nHeightOld ==  nHeightAdj )
			return;

		// Strip i is a column counted from the right. Its band spans from the current top to the
		// previous top, so only newly uncovered pixels are copied and each strip grows upward from
		// the bottom. Both edges come from the same W*k/8 formula, so neighbouring strips leave no
		// gap when W is not a multiple of 8.
		for( i = 0 ; i < 8 ; i++ )
		{
			BSLib.setRECT( rcCross
					, (m_rcDisp[2])*(7-i)/8		/* X	*/
					, (m_rcDisp[3])*2 - nHeightAdj-(m_rcDisp[3]*(8-i)/8)							/* Y	*/
					, (m_rcDisp[2])*(8-i)/8 - (m_rcDisp[2])*(7-i)/8		/* W	*/
					, (m_rcDisp[3])*2 - nHeightOld-(m_rcDisp[3]*(8-i)/8)-((m_rcDisp[3])*2 - nHeightAdj-(m_rcDisp[3]*(8-i)/8))	/* H	*/
					);

			// Bands can lie below or above the panel; clipping to rc keeps only the visible part
			// and skips strips not yet on screen.
			if( BSLib.intersectRect( rcDraw , rc , rcCross) )
			{
				// Passing the clipped rectangle as both source and destination copies the fore
				// image in place.
				BSLib.copyOffscr(rcDraw,  m_BSImage.m_imgFore, rcDraw, g, m_rcDisp, m_rcScrDisp, false) ;

			}
		}

		m_canvas.setUpdate(true);
	}

	/**
	 * こま割トランジション処理サブ (右下へオープン)
	 */
	private void komaTransition_062(Graphics g)
	{
		int[] rcFore = new int[4];
		int[] posBack  = new int[2];
		int[] rcFill  = new int[4];
		int[][] aryOverRect = new int[4][4];

		int		nSplitCount = 0;

		int		nShiftX = m_rcDisp[2] *
				m_nKomaTrsCountOld / m_nKomaTrsTime;
		int		nShiftY = m_rcDisp[3] *
				m_nKomaTrsCountOld / m_nKomaTrsTime;
		int		nShiftXAdj = m_rcDisp[2] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int		nShiftYAdj = m_rcDisp[3] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;

		/* 最初のメインイメージ描画用エリア設定	*/
		BSLib.setRECT( rcFore,  nShiftX, nShiftY
				, m_rcDisp[2] - nShiftX , m_rcDisp[3] - nShiftY );

		/* 次のセンターメインイメージ描画用エリア用意	*/
		BSLib.setRECT( rcFill, nShiftXAdj, nShiftYAdj, m_rcDisp[2] - nShiftXAdj
				, m_rcDisp[3] - nShiftYAdj );

		// Fore is redrawn only where the previous and current rectangles differ; aryOverRect has
		// room for four pieces.
		nSplitCount = BSLib.diffRect(rcFill, rcFore, aryOverRect, nSplitCount ) ;

		for( int i = 0 ; i < nSplitCount ; i++)
		{
			BSLib.copyOffscr(aryOverRect[i], m_BSImage.m_imgFore, aryOverRect[i], g, m_rcDisp, m_rcScrDisp, false) ;	/* ClipRegion制約	*/
		}

		// Back is drawn after the fore pieces, shifted by the current offset, so it slides toward
		// the lower right and covers them where they overlap.
		BSLib.setRECT( rcFill, 0, 0, m_rcDisp[2] - nShiftXAdj ,
				m_rcDisp[3] - nShiftYAdj );

		BSLib.setPOINT(posBack, nShiftXAdj, nShiftYAdj);

		BSLib.copyOffscr(rcFill, m_BSImage.m_imgBack, posBack , g,
				m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	/**
	 * こま割トランジション処理サブ（下から回転で開く）
	 */
	private void komaTransition_063(Graphics g)
	{
		int[] rc = new int[4];
		int[] rcCross  = new int[4];	/* 1/8間隔でオープンする用形を表す場合はこれを使用	*/
		int[] rcDraw = new int[4];
		int i = 0;

		BSLib.setRECT( rc,  0, 0,
				m_rcDisp[2] , m_rcDisp[3] );

		// This ramp runs along X up to 2W, with row i delayed by W*(8-i)/8.
		int nHeightOld = (m_rcDisp[2]*2 *
				m_nKomaTrsCountOld / m_nKomaTrsTime);		/* 現コマの前回のトランジションでのWidth	*/

		int  nHeightAdj = (m_rcDisp[2]*2 *
				m_nKomaTrsCountAdj / m_nKomaTrsTime);		/* 現コマの今回のトランジションでのWidth	*/

		if( nHeightOld ==  nHeightAdj )
			return;

		// Row i spans H*i/8 to H*(i+1)/8. Each band grows leftward from the right edge, and the
		// top row starts first.
		for( ; i < 8 ; i++ )
		{
			BSLib.setRECT( rcCross
					, (m_rcDisp[2])*2 -nHeightAdj-(m_rcDisp[2]*(8-i)/8)		/* 左  */
					, (m_rcDisp[3])*(i)/8
					, nHeightAdj-nHeightOld
					, (m_rcDisp[3])*(i+1)/8
					- (m_rcDisp[3])*(i)/8
					);

			if( BSLib.intersectRect(rcDraw, rc, rcCross) )
			{
				BSLib.copyOffscr(rcDraw,  m_BSImage.m_imgFore, rcDraw, g, m_rcDisp, m_rcScrDisp, false) ;	/* ClipRegion制約	*/
			}
		}

		m_canvas.setUpdate(true);
	}


	/**
	 * こま割トランジション処理サブ(左上へオープン)
	 */
	private void komaTransition_064(Graphics g)
	{
		int[] rc = new int[4];
		int[] posDraw = new int[2];

		int nTrsCountRatioWidth =  m_rcDisp[2] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;

		int nTrsCountRatioHeight =  m_rcDisp[3] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime ;

		// The whole region is rebuilt from the current count each frame, so no early return is
		// needed. Fore's bottom-left part is placed at the top-right corner and grows left and
		// down.
		BSLib.setRECT( rc,  0, (m_rcDisp[3] - nTrsCountRatioHeight)
				, nTrsCountRatioWidth, nTrsCountRatioHeight);

		BSLib.setPOINT(posDraw, m_rcDisp[2] - nTrsCountRatioWidth, 0);

		BSLib.copyOffscr(rc, m_BSImage.m_imgFore, posDraw, g, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	/**
	 * こま割トランジション処理サブ(上下へオープン)
	 */
	private void komaTransition_065(Graphics g)
	{
		int[] rcAll = new int[4];
		int[] rcCross  = new int[4];	/* 1/8間隔でオープンする用形を表す場合はこれを使用	*/
		int[] rcDraw = new int[4];
		int i = 0;

		BSLib.setRECT( rcAll, 0, 0 ,
				m_rcDisp[2] , m_rcDisp[3] );

		int  nHeightOld = (m_rcDisp[3]*2 *
				m_nKomaTrsCountOld / m_nKomaTrsTime);		/* 現コマの前回のトランジションでのHeight	*/

		int  nHeightAdj = (m_rcDisp[3]*2 *
				m_nKomaTrsCountAdj / m_nKomaTrsTime);		/* 現コマの今回のトランジションでのHeight	*/

		if( nHeightOld ==  nHeightAdj )
			return;

		// Each band runs from previous to current ramp, growing downward from the top, with column
		// i delayed by H*i/8.
		for( i = 0 ; i < 8 ; i++ )
		{
			BSLib.setRECT( rcCross
					, (m_rcDisp[2])*(7-i)/8
					, (nHeightOld)-(m_rcDisp[3])*(i)/8
					,(m_rcDisp[2])*(8-i)/8 - (m_rcDisp[2])*(7-i)/8
					,(nHeightAdj)-(m_rcDisp[3])*(i)/8 -((nHeightOld)-(m_rcDisp[3])*(i)/8)
					);

			if( BSLib.intersectRect(rcDraw, rcAll, rcCross) )
			{
				BSLib.copyOffscr(rcDraw, m_BSImage.m_imgFore, rcDraw, g, m_rcDisp, m_rcScrDisp, false) ;	/* ClipRegion制約	*/

			}
		}

		m_canvas.setUpdate(true);
	}

	/**
	 * こま割トランジション処理サブ(左右へオープン)
	 */
	private void komaTransition_066(Graphics g)
	{
		int[] rc = new int[4];
		int[] posDraw  = new int[2];
		int[] rcBack  = new int[4];

		int[][] aryOverRect = new int[4][4];

		int nSplitCount = 0;

		int nShiftX = m_rcDisp[2] * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nShiftY = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;

		int nShiftXAdj = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int nShiftYAdj = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;

		BSLib.setRECT(rcBack,nShiftX,0, m_rcDisp[2] - nShiftX,m_rcDisp[3] - nShiftY);

		BSLib.setRECT(rc,nShiftXAdj,0, m_rcDisp[2] - nShiftXAdj, m_rcDisp[3] - nShiftYAdj);

		nSplitCount = BSLib.diffRect(rc, rcBack, aryOverRect, nSplitCount) ;

		for( int i = 0 ; i < nSplitCount ; i++)
		{
			BSLib.copyOffscr(aryOverRect[i], m_BSImage.m_imgFore,aryOverRect[i], g,
					m_rcDisp, m_rcScrDisp, false);			/* ClipRegion制約	*/
		}

		// Back's source starts nShiftYAdj down and is drawn at the top, offset right, so it slides
		// up and to the right.
		BSLib.setRECT( rc, 0, nShiftYAdj, m_rcDisp[2] - nShiftXAdj
				, m_rcDisp[3] - nShiftYAdj);

		BSLib.setPOINT(posDraw, nShiftXAdj, 0);	/* 描画基準点	*/

		BSLib.copyOffscr(rc,  m_BSImage.m_imgBack, posDraw, g, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}


	/**
	 * こま割トランジション処理サブ(右へオープン)
	 */
	private void komaTransition_067(Graphics g) {
		int[] rc = new int[4];
		int[] posDraw  = new int[2];

		int nTrsCountRatio =  m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;

		// Fore's right-hand columns are drawn at the left edge, so fore slides in from the left.
		BSLib.setRECT( rc, m_rcDisp[2] - nTrsCountRatio, 0,
				nTrsCountRatio,m_rcDisp[3] );
		BSLib.setPOINT(posDraw, 0, 0);
		BSLib.copyOffscr(rc,  m_BSImage.m_imgFore, posDraw, g, m_rcDisp, m_rcScrDisp, false);// ClipRegion制約
		m_canvas.setUpdate(true);
	}

	/**
	 * こま割トランジション処理サブ(左へオープン)
	 */
	private void komaTransition_068(Graphics g)
	{
		int[] rc = new int[4];

		int  nInputX = (m_rcDisp[2]*m_nKomaTrsCountOld / m_nKomaTrsTime);
		int  nOutputX = (m_rcDisp[2]*m_nKomaTrsCountAdj / m_nKomaTrsTime);

		// Only columns between the previous and current ramp are copied, wiping left to right.
		if(nInputX == nOutputX){
			return;
		}else{
			BSLib.setRECT( rc, nInputX,0, nOutputX - nInputX , m_rcDisp[3]);
		}
		BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, g, m_rcDisp, m_rcScrDisp, false);// ClipRegion制約

		m_canvas.setUpdate(true);
	}



	/**
	 * こま割トランジション処理サブ(右下へ2枚タイプ)
	 */
	private void komaTransition_069(Graphics g)
	{
		int[] rcAll = new int[4];
		int[] posDraw  = new int[2];
		int[] rcFill  = new int[4];

		int nSplitCount = 0;
		int nTrsCountRatio = m_rcDisp[2] *
				m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nTrsCountRatioAdj = m_rcDisp[2] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int[][] aryOverRect = new int[4][4];

		BSLib.setRECT( rcFill,
				(m_rcDisp[2]) -nTrsCountRatioAdj,0,
				nTrsCountRatioAdj,m_rcDisp[3]);

		BSLib.setRECT( rcAll,
				(m_rcDisp[2]) -nTrsCountRatio,0,
				nTrsCountRatio,m_rcDisp[3]);

		nSplitCount = BSLib.diffRect(rcAll, rcFill, aryOverRect, nSplitCount) ;

		for( int i = 0 ; i < nSplitCount ; i++)
		{
			BSLib.copyOffscr(aryOverRect[i],  m_BSImage.m_imgFore, aryOverRect[i], g, m_rcDisp, m_rcScrDisp, false);/* ClipRegion制約	*/
		}

		// Back's right part is drawn at 0,0 after the fore pieces, so it slides out to the left.
		BSLib.setRECT( rcFill,
				nTrsCountRatioAdj, 0,
				m_rcDisp[2] - nTrsCountRatioAdj,m_rcDisp[3]);

		BSLib.setPOINT(posDraw, 0, 0);/* 描画基準点	*/
		BSLib.copyOffscr(rcFill,  m_BSImage.m_imgBack, posDraw, g, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}


	/**
	 * こま割トランジション処理サブ(下へオープン2枚タイプ)
	 */
	private void komaTransition_070(Graphics g)
	{
		int[] rc = new int[4];
		int[] posDraw = new int[2];

		int nTrsCountRatioAdj = m_rcDisp[2] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;

		// Fore slides in from the right while back slides out to the left. Widths r and W-r always
		// sum to W, so together they cover the panel every frame.
		BSLib.setRECT(rc, 0, 0,
				nTrsCountRatioAdj, m_rcDisp[3]);


		BSLib.setPOINT(posDraw, m_rcDisp[2] - nTrsCountRatioAdj, 0);/* 描画基準点	*/
		BSLib.copyOffscr(rc, m_BSImage.m_imgFore, posDraw, g, m_rcDisp, m_rcScrDisp, false);

		BSLib.setRECT(rc, nTrsCountRatioAdj, 0,
				m_rcDisp[2] - nTrsCountRatioAdj, m_rcDisp[3]);

		BSLib.setPOINT(posDraw,0,0);/* 描画基準点	*/

		BSLib.copyOffscr(rc, m_BSImage.m_imgBack, posDraw, g, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);

	}


	/**
	 * こま割トランジション処理サブ 右から下へ回転で開く（指示なしもこれ）
	 */
	private void komaTransition_071(Graphics g)
	{
		int[] rc = new int[4];
		int[] rcCross  = new int[4];	/* 1/8間隔でオープンする用形を表す場合はこれを使用	*/
		int[] rcDraw = new int[4];
		int i = 0;

		BSLib.setRECT( rc , 0 , 0 ,
				m_rcDisp[2] , m_rcDisp[3] );

		int nHeightOld = (m_rcDisp[2]*2 *
				m_nKomaTrsCountOld / m_nKomaTrsTime);		/* 現コマの前回のトランジションでのWidth	*/

		int  nHeightAdj = (m_rcDisp[2]*2 *
				m_nKomaTrsCountAdj / m_nKomaTrsTime);		/* 現コマの今回のトランジションでのWidth	*/

		if( nHeightOld ==  nHeightAdj )
			return;

		for( ; i < 8 ; i++ )
		{
			// Row i is counted from the bottom, so the bottom row starts first, and bands grow
			// rightward from the left edge.
			BSLib.setRECT( rcCross ,
					-m_rcDisp[2]+ nHeightOld+(m_rcDisp[2]*(8-i)/8), m_rcDisp[3]*(7-i)/8,
					-m_rcDisp[2]+ nHeightAdj+(m_rcDisp[2]*(8-i)/8)
					- (-m_rcDisp[2]+ nHeightOld+(m_rcDisp[2]*(8-i)/8)),
					m_rcDisp[3]*(8-i)/8 - m_rcDisp[3]*(7-i)/8
					);

			if( BSLib.intersectRect(rcDraw, rc, rcCross) )
			{
				BSLib.copyOffscr(rcDraw, m_BSImage.m_imgFore, rcDraw, g, m_rcDisp, m_rcScrDisp, false);/* ClipRegion制約 */
			}
		}

		m_canvas.setUpdate(true);
	}



	/**
	 * こま割トランジション処理サブ(右上へオープン)
	 */
	private void komaTransition_072(Graphics g)
	{
		int[] rc = new int[4];
		int[] posDraw = new int[2];

		int nTrsCountRatioAdjX =  m_rcDisp[2] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int nTrsCountRatioAdjY =  m_rcDisp[3] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;

		// Fore's top-right part is drawn at the bottom-left and grows up and to the right.
		BSLib.setRECT(rc,m_rcDisp[2] - nTrsCountRatioAdjX,0,
				nTrsCountRatioAdjX, nTrsCountRatioAdjY);
		BSLib.setPOINT(posDraw, 0,m_rcDisp[3] - nTrsCountRatioAdjY);
		BSLib.copyOffscr(rc, m_BSImage.m_imgFore, posDraw, g, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}


	/**
	 * こま割トランジション処理サブ 左から回転で開く
	 */
	private void komaTransition_073(Graphics g)
	{
		int[] rc = new int[4];
		int[] rcCross  = new int[4];	/* 1/8間隔でオープンする用形を表す場合はこれを使用	*/
		int[] rcDraw = new int[4];
		int i = 0;

		BSLib.setRECT( rc,  0, 0,
				m_rcDisp[2] , m_rcDisp[3] );

		int  nHeightOld = (m_rcDisp[3]*2 *
				m_nKomaTrsCountOld / m_nKomaTrsTime);		/* 現コマの前回のトランジションでのHeight	*/

		int  nHeightAdj = (m_rcDisp[3]*2 *
				m_nKomaTrsCountAdj / m_nKomaTrsTime);		/* 現コマの今回のトランジションでのHeight	*/

		if( nHeightOld ==  nHeightAdj )
			return;

		for( ; i < 8 ; i++ )
		{
			// Columns are counted from the left, so the leftmost starts first; bands grow upward
			// from the bottom.
			BSLib.setRECT( rcCross
					,(m_rcDisp[2])*(i)/8		/* 左 */
					, (m_rcDisp[3])*2 -nHeightAdj-(m_rcDisp[3]*(8-i)/8)
					, (m_rcDisp[2])*(i+1)/8	/* 右 */
					- (m_rcDisp[2])*(i)/8
					, (m_rcDisp[3])*2 - nHeightOld-(m_rcDisp[3]*(8-i)/8)
					- ((m_rcDisp[3])*2 -nHeightAdj-(m_rcDisp[3]*(8-i)/8))
					);

			if( BSLib.intersectRect(rcDraw, rc, rcCross) )
			{
				BSLib.copyOffscr(rcDraw, m_BSImage.m_imgFore, rcDraw, g, m_rcDisp, m_rcScrDisp, false);
			}
		}

		m_canvas.setUpdate(true);
	}



}
