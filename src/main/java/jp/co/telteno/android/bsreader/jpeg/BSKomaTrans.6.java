package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;

/**
 * コマ画像の表示処理・コマ切り替え処理を担当するクラス.
 */
public class BSKomaTrans implements BSDef {
	private BSCanvasImage		m_BSImage=null;						// コマ画像の差し替え・描画指示を行うBSCanvasImage


	// コマDib記録領域
	private int					m_nKomaTrsTime;						// コマ切替時間
	/**
	 * Count of the previous frame in mSec. The incremental transitions draw only what changed
	 * between this value and m_nKomaTrsCountAdj.
	 */
	private int					m_nKomaTrsCountOld;					// mSec
	private int					m_nKomaTrsCountAdj;

	// スクリーン記録領域
	private final int[]			m_rcScrDisp	= new int[4];
	/**
	 * Index 2 is the width and index 3 the height of the transition area.
	 */
	private final int[]			m_rcDisp	= new int[4];

	private AbstractBSCanvas m_canvas;


	// コマ画像遷移処理

	// WeperSlideT
	private void komaTransition_112(Graphics hdc)
	{
		int l_w, l_a;

		l_a = m_rcDisp[3] * m_nKomaTrsCountAdj;
		// Multiplying before dividing keeps the integer fraction usable: height 480 at count 250
		// of 1000 gives 120 rows. m_nKomaTrsTime must not be zero or the division throws
		// ArithmeticException.
		l_w = l_a / m_nKomaTrsTime;

		BSLib.scaledOffscr(hdc, m_BSImage.m_imgFore,
				0, m_rcDisp[3] - l_w, m_rcDisp[2], l_w,
				0, 0, m_rcDisp[2], m_rcDisp[3],
				m_rcScrDisp[0], m_rcScrDisp[1], false);

		// The old image fills the rows the new image has not reached yet, so together the two
		// cover the full height each frame.
		BSLib.scaledOffscr(hdc, m_BSImage.m_imgBack,
				0, 0, m_rcDisp[2], m_rcDisp[3] - l_w,
				0, 0, m_rcDisp[2], m_rcDisp[3],
				m_rcScrDisp[0], m_rcScrDisp[1], false);
		// Requests a repaint of the canvas once this frame has been drawn.
		m_canvas.setUpdate(true);
	}

	// WeperSlideL
	private void komaTransition_113(Graphics hdc)
	{

		int l_w, l_a;

		// Only the new image is drawn, over the width reached so far. When the count equals
		// m_nKomaTrsTime it covers the full width.
		l_a = m_rcDisp[2] * m_nKomaTrsCountAdj;
		l_w = l_a / m_nKomaTrsTime;

		BSLib.scaledOffscr(hdc, m_BSImage.m_imgFore,
				0, 0, l_w, m_rcDisp[3],
				0, 0, m_rcDisp[2], m_rcDisp[3],
				m_rcScrDisp[0], m_rcScrDisp[1], false);

		m_canvas.setUpdate(true);
	}

	// WeperSlideR
	private void komaTransition_114(Graphics hdc)
	{
		int l_w, l_a;

		l_a = m_rcDisp[2] * m_nKomaTrsCountAdj;
		l_w = l_a / m_nKomaTrsTime;

		BSLib.scaledOffscr(hdc, m_BSImage.m_imgFore,
				m_rcDisp[2] - l_w, 0, l_w, m_rcDisp[3],
				0, 0, m_rcDisp[2], m_rcDisp[3],
				m_rcScrDisp[0], m_rcScrDisp[1], false);

		m_canvas.setUpdate(true);
	};

	// SWPerSlideT
	private void komaTransition_115(Graphics hdc)
	{
		int l_w, l_a;

		l_a = m_rcDisp[3] * m_nKomaTrsCountAdj;
		l_w = l_a / m_nKomaTrsTime;


		BSLib.scaledOffscr(hdc, m_BSImage.m_imgFore,
				0, 0, m_rcDisp[2], l_w,
				0, 0, m_rcDisp[2], m_rcDisp[3],
				m_rcScrDisp[0], m_rcScrDisp[1], false);

		m_canvas.setUpdate(true);
	}

	// SWPerSlideB
	private void komaTransition_116(Graphics hdc)
	{
		int l_w, l_a;

		l_a = m_rcDisp[3] * m_nKomaTrsCountAdj;
		l_w = l_a / m_nKomaTrsTime;


		BSLib.scaledOffscr(hdc, m_BSImage.m_imgFore,
				0, m_rcDisp[3] - l_w, m_rcDisp[2], l_w,
				0, 0, m_rcDisp[2], m_rcDisp[3],
				m_rcScrDisp[0], m_rcScrDisp[1], false);

		m_canvas.setUpdate(true);
	}

	// DoorHTrs, KeyHoleTrs
	private void komaTransition_119_120(Graphics hdc, int aFlgHori)
	{
		int l_left = 0;
		int l_right = 0;
		int[] l_rect = new int[4];
		// Band edges come from integer division, so they tile the height without gaps. Height 100
		// gives edges 0, 12, 25, 37, 50 and so on.
		int nHoriMax = 8;
		int nHori;

		int l_width = m_rcDisp[2];
		// The old and current counts each map to an x. Only the strip between them is new, so
		// drawing that strip onto the existing frame is enough. If nothing changed, this returns
		// without an update.
		l_left = (m_nKomaTrsCountOld * l_width) / m_nKomaTrsTime;
		l_right = (l_width * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		if ( l_left == l_right )return;

		for ( nHori = 0; nHori < nHoriMax; nHori++ )
		{
			int l_top = (m_rcDisp[3] * nHori) / nHoriMax;
			int l_bottom = (m_rcDisp[3] * (nHori + 1)) / nHoriMax;

			// Adding the flag flips which bands wipe from the left and which from the right. With
			// flag 0, odd bands start at the right edge.
			if ( ((nHori + aFlgHori ) &1) != 0 )
			{
				BSLib.setRECT(l_rect,
						m_rcDisp[2] - l_right, l_top, l_right - l_left,
						l_bottom - l_top);
			}
			else
			{
				BSLib.setRECT(l_rect, l_left, l_top, l_right - l_left,
						l_bottom - l_top);
			}

			BSLib.copyOffscr(l_rect, m_BSImage.m_imgFore, l_rect, hdc, m_rcDisp,
					m_rcScrDisp, false);
		}

		m_canvas.setUpdate(true);
	}

	// DoorVTrs, KeyHoleTrs
	private void komaTransition_121_122(Graphics hdc, int aFlgVert)
	{
		int l_top = 0;
		int l_bottom = 0;
		int[] l_rect = new int [4];
		int nVertMax = 8;
		int nVert;


		int l_height =  m_rcDisp[3];
		l_top = (m_nKomaTrsCountOld * l_height) / m_nKomaTrsTime;
		l_bottom = (l_height * m_nKomaTrsCountAdj) / m_nKomaTrsTime;
		if ( l_top == l_bottom )return;

		for ( nVert = 0;nVert < nVertMax; nVert++ )
		{
			int l_left = (m_rcDisp[2] * nVert) / nVertMax;
			int l_right = (m_rcDisp[2] *(nVert + 1)) / nVertMax;

			// With flag 0, even columns grow down from the top and odd columns grow up from the
			// bottom.
			if ( ((nVert + aFlgVert )&1) == 0 )
			{

				BSLib.setRECT(l_rect, l_left, l_top, l_right - l_left,
						l_bottom - l_top);
			}
			else
			{
				BSLib.setRECT(l_rect,
						l_left, m_rcDisp[3] - l_bottom, l_right - l_left,
						l_bottom - l_top);
			}

			BSLib.copyOffscr(l_rect, m_BSImage.m_imgFore, l_rect, hdc, m_rcDisp,
					m_rcScrDisp, false);
		}
		m_canvas.setUpdate(true);
	}

	// FanTrs, UmajiTrs
	private void komaTransition_127_128_152_153(Graphics hdc, int aFlgUP)
	{
		int nDispTimeMax = 64;
		int nRotateMax = 32;
		int nDispTime;
		int nDispTimeEnd;
		int l_left = 0;
		int l_top = 0;
		int l_right = 0;
		int l_bottom = 0;
		int l_x = 0;
		int l_y = 0;

		// Progress is quantised into 64 cell steps. Only the steps between the previous and the
		// current count are drawn, adding cells onto what is already on screen. If no new step was
		// reached, this returns without requesting an update.
		nDispTime = (m_nKomaTrsCountOld * nDispTimeMax) / m_nKomaTrsTime;
		nDispTimeEnd = (m_nKomaTrsCountAdj * nDispTimeMax) / m_nKomaTrsTime;
		if (nDispTime == nDispTimeEnd)
			return;

		int [] rectDisp = new int[4];
		int l_width = m_rcDisp[2];
		int l_height = m_rcDisp[3];

		for (; nDispTime < nDispTimeEnd; nDispTime++)
		{
			// 8x8マスを2周し、1周目と2周目で市松模様の反対側のマスを描画
			int n1 = nDispTime * 2;
			// Doubling the step and wrapping at 64 visits only the 32 even-indexed cells, each
			// twice. Step 3 gives cell 6, and step 35 gives 70 - 64 = 6 again.
			if (n1 >= nDispTimeMax)
				n1 -= nDispTimeMax;

			// Values 2 and 3 scan down columns instead of along rows. Any other value leaves the
			// coordinates at zero.
			if (aFlgUP == 0 || aFlgUP == 1)
			{
				l_x = n1 % 8;
				l_y = n1 / 8;
				// The parity shift turns those cells into a checkerboard, and it flips between
				// passes so the second pass fills the other colour. Step 4 gives n1 8, row 1, so x
				// becomes 1. Step 32 gives n1 0, row 0, so x also becomes 1.
				if (nDispTime < nRotateMax ? (l_y & 1) != 0 : (l_y & 1) == 0)
					l_x++;
			}
			else if (aFlgUP == 2 || aFlgUP == 3)
			{
				l_x = n1 / 8;
				l_y = n1 % 8;
				if (nDispTime < nRotateMax ? (l_x & 1) != 0 : (l_x & 1) == 0)
					l_y++;
			}

			if (aFlgUP == 0)
			{
				l_left = (l_width * l_x) / 8;
				l_right = ((l_x + 1) * l_width) / 8;
				l_top = (l_height * l_y) / 8;
				l_bottom = ((l_y + 1) * l_height) / 8;
			}
			else if (aFlgUP == 1)
			{
				// Value 1 mirrors both axes, so the fill starts at the bottom-right cell. Value 2
				// mirrors only vertically and value 3 only horizontally.
				l_left = ((7 - l_x) * l_width) / 8;
				l_right = ((8 - l_x) * l_width) / 8;
				l_top = ((7 - l_y) * l_height) / 8;
				l_bottom = ((8 - l_y) * l_height) / 8;
			}
			else if (aFlgUP == 2)
			{
				l_left = (l_width * l_x) / 8;
				l_right = ((l_x + 1) * l_width) / 8;
				l_top = ((7 - l_y) * l_height) / 8;
				l_bottom = ((8 - l_y) * l_height) / 8;
			}
			else if (aFlgUP == 3)
			{
				l_left = ((7 - l_x) * l_width) / 8;
				l_right = ((8 - l_x) * l_width) / 8;
				l_top = (l_height * l_y) / 8;
				l_bottom = ((l_y + 1) * l_height) / 8;
			}

			BSLib.setRECT(rectDisp, l_left, l_top, l_right - l_left, l_bottom - l_top);
			BSLib.copyOffscr(rectDisp, m_BSImage.m_imgFore,
					rectDisp, hdc, m_rcDisp, m_rcScrDisp, false);
		}
		m_canvas.setUpdate(true);
	}

	// FanTrs
	private void komaTransition_127(Graphics hdc)
	{
		komaTransition_127_128_152_153(hdc, 0);
	}

	// UmajiTrs
	private void komaTransition_128(Graphics hdc)
	{
		komaTransition_127_128_152_153(hdc, 1);
	}

	// HoriShutter
	private void komaTransition_129(Graphics hdc)
	{
		int l_x = 0;
		int l_y = 0;
		int[] l_rect = new int[4];
		int l_point[] = new int[2];

		l_x =  m_rcDisp[2] / 2;
		// This redraws the full grown halves every frame rather than a new strip. The inner halves
		// of the new image slide in from both edges and meet at the centre.
		l_y = ( l_x * m_nKomaTrsCountAdj) /  m_nKomaTrsTime;
		BSLib.setRECT(l_rect, l_x - l_y, 0, l_y,  m_rcDisp[3]);
		BSLib.setPOINT(l_point, 0, 0);
		// 前半DIB書き出し
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgFore, l_point, hdc,  m_rcDisp,  m_rcScrDisp, false);

		// 後半DIB書き出し
		BSLib.setRECT(l_rect, l_x, 0, l_y,  m_rcDisp[3]);
		BSLib.setPOINT(l_point,  m_rcDisp[2] - l_y, 0);
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgFore, l_point, hdc,  m_rcDisp,  m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	// HoriShutterTrs
	private void komaTransition_130(Graphics hdc)
	{
		int l_x = 0;
		int l_y = 0;
		int l_xcenter = 0;
		int l_left = 0;
		int l_right = 0;
		int[] l_rect = new int[4];
		int[] l_point = new int[2];

		l_xcenter =  m_rcDisp[2] / 2;
		// The old image's halves are redrawn pushed out by l_right toward the edges. Only the
		// strips newly opened at the centre then receive the new image.
		l_left = ( m_nKomaTrsCountOld * l_xcenter) /  m_nKomaTrsTime;
		l_right = ( m_nKomaTrsCountAdj * l_xcenter) /  m_nKomaTrsTime;
		if ( l_left ==  l_right )return;

		// Back前半
		l_x = l_xcenter - l_right;
		l_y =  m_rcDisp[3];
		BSLib.setRECT(l_rect, l_right, 0, l_x, l_y);
		BSLib.setPOINT(l_point, 0, 0);
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgBack, l_point, hdc,  m_rcDisp,  m_rcScrDisp, false);
		// Back後半
		BSLib.setRECT(l_rect, l_xcenter, 0, l_x, m_rcDisp[3]);
		BSLib.setPOINT(l_point, l_xcenter + l_right, 0);
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgBack, l_point, hdc,  m_rcDisp,  m_rcScrDisp, false);
		// 前半
		int l_foreX = l_xcenter - l_right;
		l_x = l_right - l_left;
		BSLib.setRECT(l_rect, l_foreX, 0, l_x, m_rcDisp[3]);
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgFore, l_rect, hdc,  m_rcDisp,  m_rcScrDisp, false);
		// 後半
		BSLib.setRECT(l_rect, l_xcenter + l_left, 0, l_x, m_rcDisp[3]);
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgFore, l_rect, hdc,  m_rcDisp,  m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	// VertShutter
	private void komaTransition_131(Graphics hdc)
	{
		int l_x = 0;
		int l_y = 0;
		int[] l_rect = new int[4];
		int[] l_point = new int[2];

		l_y =  m_rcDisp[3] / 2;
		l_x = ( l_y * m_nKomaTrsCountAdj) /  m_nKomaTrsTime;
		BSLib.setRECT(l_rect, 0, l_y - l_x,  m_rcDisp[2], l_x);
		BSLib.setPOINT(l_point, 0, 0);
		// 上半DIB書き出し
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgFore, l_point, hdc,  m_rcDisp,  m_rcScrDisp, false);

		// 下半DIB書き出し
		BSLib.setRECT(l_rect, 0, l_y,  m_rcDisp[2], l_x);
		BSLib.setPOINT(l_point, 0,  m_rcDisp[3] - l_x);
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgFore, l_point, hdc,  m_rcDisp,  m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	// VertShutterTrs
	private void komaTransition_132(Graphics hdc)
	{
		int l_x = 0;
		int l_y = 0;
		int l_ycenter = 0;
		int l_top = 0;
		int l_bottom = 0;
		int[] l_rect = new int[4];
		int[] l_point = new int[2];

		l_ycenter =  m_rcDisp[3] / 2;
		// This is the same scheme as the horizontal version, with the halves split at the vertical
		// centre.
		l_top = ( m_nKomaTrsCountOld * l_ycenter) /  m_nKomaTrsTime;
		l_bottom = ( m_nKomaTrsCountAdj * l_ycenter) /  m_nKomaTrsTime;
		if ( l_top ==  l_bottom )return;

		// Back上半
		l_x =  m_rcDisp[2];
		l_y = l_ycenter - l_bottom;
		BSLib.setRECT(l_rect, 0, l_bottom, l_x, l_y);
		BSLib.setPOINT(l_point, 0, 0);
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgBack, l_point, hdc,  m_rcDisp,  m_rcScrDisp, false);
		// Back下半
		BSLib.setRECT(l_rect, 0, l_ycenter, m_rcDisp[2], l_y);
		BSLib.setPOINT(l_point, 0, l_ycenter + l_bottom);
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgBack, l_point, hdc,  m_rcDisp,  m_rcScrDisp, false);
		// 上半
		int l_foreY = l_ycenter - l_bottom;
		l_x =  m_rcDisp[2];
		l_y = l_bottom - l_top;
		BSLib.setRECT(l_rect, 0, l_foreY, l_x, l_y);
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgFore, l_rect, hdc,  m_rcDisp,  m_rcScrDisp, false);
		// 下半
		BSLib.setRECT(l_rect, 0, l_ycenter + l_top, m_rcDisp[2], l_y);
		BSLib.copyOffscr(l_rect,  m_BSImage.m_imgFore, l_rect, hdc,  m_rcDisp,  m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	//ToriTrs
	private void komaTransition_133(Graphics hdc)
	{
		int l_w1 = 0;
		int l_h1 = 0;
		int l_w2 = 0;
		int l_h2 = 0;
		int l_w3 = 0;
		int l_h3 = 0;
		int i = 0;
		int nRectCount = 0;
		int [] l_rect = new int[4];
		int [] l_rectOld = new int[4];
		int [][] l_destRect = new int[4][4];

		l_w1 =  m_rcDisp[2];
		l_w2 = ( l_w1 *  m_nKomaTrsCountOld) /  m_nKomaTrsTime;
		l_h1 =  m_rcDisp[3];
		l_h2 = ( m_nKomaTrsCountOld *  l_h1) /  m_nKomaTrsTime;
		l_w3 = ( l_w1 *  m_nKomaTrsCountAdj) /  m_nKomaTrsTime;
		l_h3 = ( l_h1 *  m_nKomaTrsCountAdj) /  m_nKomaTrsTime;

		// 矩形セット
		BSLib.setRECT(l_rect, 0, 0, l_w2, l_h2);
		// Despite the names, l_rect is built from the previous count and l_rectOld from the
		// current one. Both grow from the top-left corner, and only the pieces reported by
		// diffRect are copied. l_destRect has room for four of them.
		BSLib.setRECT(l_rectOld, 0, 0, l_w3, l_h3);
		// ++接触しない矩形を抽出
		nRectCount = BSLib.diffRect(l_rect, l_rectOld, l_destRect, 0);

		// コピー
		for (i = 0; i < nRectCount; i++)
		{
			BSLib.copyOffscr(l_destRect[i], m_BSImage.m_imgFore, l_destRect[i], hdc,  m_rcDisp,
					m_rcScrDisp, false);
		}
		m_canvas.setUpdate(true);
	}

	//UrouTrs
	private void komaTransition_134(Graphics hdc)
	{
		int l_w1 = 0;
		int l_h1 = 0;
		int l_w2 = 0;
		int l_h2 = 0;
		int l_w3 = 0;
		int l_h3 = 0;
		int i = 0;
		int nRectCount = 0;
		int [] l_rect = new int[4];
		int [] l_rectOld = new int[4];
		int [][] l_destRect = new int[4][4];

		l_w1 = m_rcDisp[2];
		l_w2 = ( l_w1 * m_nKomaTrsCountOld) / m_nKomaTrsTime;
		l_h1 =  m_rcDisp[3] ;
		l_h2 = ( m_nKomaTrsCountOld * l_h1) / m_nKomaTrsTime;
		l_w3 = ( l_w1 * m_nKomaTrsCountAdj) / m_nKomaTrsTime;
		l_h3 = ( m_nKomaTrsCountAdj * l_h1) / m_nKomaTrsTime;

		// 矩形セット
		BSLib.setRECT(l_rectOld, 0, 0, l_w1 - l_w2, l_h1 - l_h2);
		// Here the rectangle shrinks toward the top-left as the count rises, measured as the full
		// size minus the scaled part.
		BSLib.setRECT(l_rect, 0, 0, m_rcDisp[2] - l_w3, m_rcDisp[3] - l_h3);
		// ++接触しない矩形を抽出
		nRectCount = BSLib.diffRect(l_rect, l_rectOld, l_destRect, 0);

		// コピー
		for (i = 0; i < nRectCount; i++)
		{
			BSLib.copyOffscr(l_destRect[i], m_BSImage.m_imgFore, l_destRect[i], hdc,  m_rcDisp,
					m_rcScrDisp, false);
		}
		m_canvas.setUpdate(true);
	}

	//TryangleTrs
	private void komaTransition_135(Graphics hdc)
	{
		int l_w1 = 0;
		int l_h1 = 0;
		int l_w2 = 0;
		int l_h2 = 0;
		int l_w3 = 0;
		int l_h3 = 0;
		int i = 0;
		int nRectCount = 0;
		int [] l_rect = new int[4];
		int [] l_rectOld = new int[4];
		int [][] l_destRect = new int[4][4];

		l_w1 = m_rcDisp[2];
		l_w2 = ( l_w1 * m_nKomaTrsCountOld) / m_nKomaTrsTime;
		l_h1 = m_rcDisp[3];
		l_h2 = ( m_nKomaTrsCountOld * l_h1) / m_nKomaTrsTime;
		l_w3 = ( l_w1 * m_nKomaTrsCountAdj) / m_nKomaTrsTime;
		l_h3 = ( l_h1 * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		// 矩形セット
		BSLib.setRECT(l_rect, l_w1 - l_w2, 0, l_w2, l_h2);
		// Both rectangles are anchored at the right edge, so the area grows from the top-right
		// corner.
		BSLib.setRECT(l_rectOld,  m_rcDisp[2] - l_w3, 0, l_w3, l_h3);
		// ++接触しない矩形を抽出
		nRectCount = BSLib.diffRect(l_rect, l_rectOld, l_destRect, 0);

		// コピー
		for (i = 0; i < nRectCount; i++)
		{
			BSLib.copyOffscr(l_destRect[i], m_BSImage.m_imgFore, l_destRect[i], hdc,  m_rcDisp,
					m_rcScrDisp, false);
		}
		m_canvas.setUpdate(true);
	}
}
