/*
 * Animates the change between two koma images on a canvas: m_imgFore, which is copied whole when
 * the effect ends, replaces either m_imgBack or a plain background colour. The constructors
 * allocate both images at the display size inside the canvas's shared BSCanvasImage.
 * setupKomaTrans picks an effect number, sets the length, loop count and background colour, and
 * prepares the screen through initKomaTransDisp; the canvas then calls komaTrans once per frame.
 * Each call moves the progress counters on by 120 and dispatches to one komaTransition_NNN method,
 * which turns the old and adjusted counters into pixel positions, draws mostly the area uncovered
 * since the last frame, and requests an update. Effect 146 instead zooms between two boxes read
 * from the program binary by setupKomaTransScale and adjustKomaTransScaleRect, while the counters,
 * m_rcDisp and m_rcScrDisp are shared by every method here.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import java.lang.reflect.Array;

/*
 * コマ間の演出（トランジション）を制御するクラス
 */
public class BSKomaTrans implements BSDef {


	/**
	 * Builds a transition bound to a koma; the scaling effect 146 and the safety-frame adjustment
	 * both need m_koma and give up when it is null. initKomaTrans runs here so the fore and back
	 * images exist before any effect draws from them.
	 */
	public BSKomaTrans(final AbstractBSCanvas _canvas, final BSKoma _koma) {
		m_canvas = _canvas;
		m_BSImage = _canvas.m_BSImage;
		m_koma = _koma;
		initKomaTrans();
	}

	/**
	 * コマ演出用のスケールの拡縮
	 * 
	 * @param _n_koma_no コマ番号（負ならコマのセーフティ枠を使わない）
	 * @param _use_start true なら最終ステップ、false なら最初のステップを使用
	 * @param _n_line_rc 枠の情報の配列
	 */
	private void adjustKomaTransScaleRect(final int _n_koma_no, final boolean _use_start, final int[] _n_line_rc){
		
		// Moves the box origin and rescales its size from safety-frame space into m_rcDisp, in
		// place. Without a koma, or when the page has no safety-frame width, the box keeps the
		// coordinates the caller gave it.
		if(m_koma == null){
			return;
		}
		// 抽出箇所の左上と、枠の左上の差
		final int[] nGap = {0, 0};
		// 1ページのセーフティ枠の設定が無ければ何もしない
		if(m_canvas.m_face.getSafetyFrameW() == 0){
			return;
		}
		// The margins stay zero when the koma number is negative or no frame record is found;
		// cns_pitx and cns_pity are then zero below and the origin does not move.
		int nMarVer = 0;
		int nMarHor = 0;
		
		// nGap already holds {0, 0}; calcKomaSafetyGap fills it only when a frame record exists.
		BSLib.setPOINT(nGap, 0, 0);
		// コマ番号が指定されていればコマのセーフティ枠の余白を取得
		if(_n_koma_no >= 0){
			// コマのオフセット
			final byte[] bbuf = m_canvas.m_prog.getProgBin();
			// The koma record is read at fixed offsets: byte 5 holds the step count, and the
			// unsigned short at 11 holds the safety-frame number, where 0 means none and n refers
			// to frame n - 1.
			final int n_koma_off = m_canvas.m_prog.getProgKomaOff(_n_koma_no);
			// ステップの数
			final int n_step = BSLib.getByte(bbuf, n_koma_off + 5);
			// 枠の数と枠の番号
			final int n_frame_no = BSLib.getUShort(bbuf, n_koma_off + 11);
			// ステップ
			final int n_step_index = _use_start ? n_step - 1 : 0;
			// _use_start true takes the last step and false the first. setupKomaTransScale uses
			// the last step of the previous koma for box A and the first step of the current koma
			// for box B.
			final int nStepOff = m_canvas.m_prog.getProgKomaStepOff(_n_koma_no, n_step_index);
			// The step's two leading shorts are only handed on to calcKomaSafetyGap.
			int nTermVer = BSLib.getShort(bbuf, nStepOff);
			int nTermHor = BSLib.getShort(bbuf, nStepOff + 2);
			// When BSLib.isZoom(m_nScale) returns 3, values are scaled by m_nScale percent. For
			// example, 120 at a scale of 150 becomes 120 * 150 / 100 = 180; multiplying before
			// dividing keeps the fraction from being lost.
			if(BSLib.isZoom(m_nScale) == 3){
				nTermVer *= m_nScale;
				nTermVer /= 100;
				nTermHor *= m_nScale;
				nTermHor /= 100;
			}
			
			// セーフティ枠の設定があるなら、上下左右のあまり幅を計算
			if(n_frame_no != 0){
				// Frame numbers in the record start at 1, so the lookup uses n_frame_no - 1
				// together with the chosen step index.
				final int n_frame = n_frame_no - 1;
				
				final int nFrameOff = m_canvas.m_prog.getProgKomaSafetyFrameOff(
						n_frame, n_step_index);
				// A frame offset of 0 is taken as no record, which leaves both the margins and the
				// gap at zero.
				if(nFrameOff != 0){
					nMarVer = BSLib.getShort(bbuf, nFrameOff);
					nMarHor = BSLib.getShort(bbuf, nFrameOff + 2);
					if(BSLib.isZoom(m_nScale) == 3){
						nMarVer *= m_nScale;
						nMarVer /= 100;
						nMarHor *= m_nScale;
						nMarHor /= 100;
					}
					// The gap written into nGap is subtracted from these margins below, giving
					// cns_pitx = nMarVer - nGap[0] and cns_pity = nMarHor - nGap[1].
					m_koma.calcKomaSafetyGap(nTermVer, nTermHor,
							n_frame, n_step_index, nGap);
					
				}
			}
		}
		
		// 枠の情報
		int n_ver = m_canvas.m_face.getSafetyFrameW();
		// The box size is divided by the page's safety-frame size and multiplied by the display
		// size, so a box exactly as large as the frame becomes as large as m_rcDisp.
		int n_hor = m_canvas.m_face.getSafetyFrameH();
		if(BSLib.isZoom(m_nScale) == 3){
			n_ver = n_ver * m_nScale / 100;
			n_hor = n_hor * m_nScale / 100;
		}

		// Example: a safety frame of 400 x 600, m_rcDisp of 800 x 1200, nMarVer 40, nGap[0] 10 and
		// a box {10, 20, 200, 300}. cns_pitx is 30 and offx = 30 - 30 * 200 / 400 = 15, so x
		// becomes 25 and the width 800 * 200 / 400 = 400. Only the width and height are rescaled;
		// x and y are just offset.
		final int cns_org_konaw = m_rcDisp[2];
		final int cns_org_konah = m_rcDisp[3];
		final int cns_pity = nMarHor - nGap[1];
		final int cns_pitx = nMarVer - nGap[0];
		
		// スケーリング値を算出
		final int offx = cns_pitx - (cns_pitx  * _n_line_rc[2]) / n_ver;
		final int offy = cns_pity - (cns_pity  * _n_line_rc[3]) / n_hor;
		_n_line_rc[0] += offx;
		_n_line_rc[1] += offy;
		_n_line_rc[2] = (cns_org_konaw * _n_line_rc[2]) / n_ver;
		_n_line_rc[3] = (cns_org_konah * _n_line_rc[3]) / n_hor;
	}
	
	/**
	 * コマ演出の開始
	 */
	private void initKomaTrans(){
		
		//表示矩形サイズ変更
		resetViewSize();
		
		// Both buffers take the koma display size that resetViewSize has just written into
		// m_rcDisp. All drawing addresses them in local coordinates from (0, 0) to (m_rcDisp[2],
		// m_rcDisp[3]).
		int n_w = m_rcDisp[2];
		int n_h = m_rcDisp[3];
		
		// イメージバッファ確保
		m_BSImage.m_imgFore = Image.createImage(n_w, n_h);
		m_BSImage.m_graFore = m_BSImage.m_imgFore.getGraphics();

		m_BSImage.m_imgBack = Image.createImage(n_w, n_h);
		m_BSImage.m_graBack = m_BSImage.m_imgBack.getGraphics();
	}

	/**
	 * コマ演出開始時の画面の初期化
	 */
	private void initKomaTransDisp(final Graphics _gra){

		// Prepares the screen before the first frame of each play, because komaTrans calls this
		// again on every repeat. The first group clears to the background colour, the second shows
		// the previous image, 146 also loads its zoom parameters, and every other number ends the
		// transition at once.
		final BSCanvasImage bsimg = m_BSImage;
		switch(m_nKomaTrsNo){

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 13:
			case 14:
			case 15:
			case 16:
				// 背景色で塗りつぶし
				BSLib.fillOffscr(null, _gra, m_nKomaBackCol, m_rcDisp, m_rcScrDisp, false);
				break;

			case 7:
			case 8:
			case 9:
			case 10:
			case 17:
			case 18:
			case 19:
			case 20:
			case 50:
			case 51:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 80:
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			case 86:
			case 87:
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 93:
			case 94:
			case 95:
			case 96:
			case 97:
			case 100:
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
			case 114:
			case 115:
			case 116:
			case 119:
			case 120:
			case 121:
			case 122:
			case 127:
			case 128:
			case 129:
			case 130:
			case 131:
			case 132:
			case 133:
			case 134:
			case 135:
			case 136:
			case 137:
			case 138:
			case 139:
			case 140:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 147:
			case 149:
			case 151:
			case 152:
			case 153:
				// 前のコマの画像を表示
				BSLib.copyOffscr(null, bsimg.m_imgBack, null, _gra, m_rcDisp, m_rcScrDisp, false);
				break;
				
			case 146:
				BSLib.copyOffscr(null, bsimg.m_imgBack, null, _gra, m_rcDisp, m_rcScrDisp, false);
				// setupKomaTransScale receives the value of m_koma.getKomaTransTime() as its
				// record number. On success it replaces m_nKomaTrsTime with the sum of the two
				// phase times. A null koma or a failed setup stops the transition after the back
				// image has already been drawn.
				if(m_koma == null || !setupKomaTransScale(m_koma.getKomaTransTime())){
					// エラーの場合はコマ演出停止
					m_fKomaTrs = false;

					// メニュー項目の表示
					m_canvas.setOptionMenuVisible(true);
				}
				
				break;
			default:

				// 演出無しの処理をリターン
				m_fKomaTrs = false;

				// メニュー項目の表示
				m_canvas.setOptionMenuVisible(true);

				return;
		}
	}
	
	// コマ演出（左から右へ）
	private void komaTransition_002(final Graphics _gra){
		
		// Slides in from the left: the right-hand temp_w columns of m_imgFore are drawn at the
		// left edge, so the new image's right edge leads. With width 800, adj 600 and time 1200,
		// temp_w is 400 and columns 400 to 800 land at 0 to 400. The whole strip is redrawn each
		// frame, so the old counter is not needed.
		final int[] n_temp_rc = new int[4];
		final int[] n_temp_pos = new int[2];
		
		final int temp_w = (m_rcDisp[2] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		BSLib.setRECT(n_temp_rc, m_rcDisp[2] - temp_w, 0, temp_w, m_rcDisp[3]);
		BSLib.setPOINT(n_temp_pos, 0, 0);
		BSLib.copyOffscr(n_temp_rc, m_BSImage.m_imgFore, n_temp_pos, _gra, m_rcDisp, m_rcScrDisp, false);
		
		m_canvas.setUpdate(true);
	}

	// コマ演出（右から左へ）
	private void komaTransition_003(final Graphics _gra){
		
		// Mirror of komaTransition_002: the left temp_w columns of m_imgFore are drawn against the
		// right edge. At temp_w 400 of 800, columns 0 to 400 land at 400 to 800.
		final int[] n_temp_rc = new int[4];
		final int[] n_temp_pos = new int[2];
		
		final int temp_w = (m_rcDisp[2] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		BSLib.setRECT(n_temp_rc, 0, 0, temp_w, m_rcDisp[3]);
		BSLib.setPOINT(n_temp_pos, m_rcDisp[2] - temp_w, 0);
		
		BSLib.copyOffscr(n_temp_rc, m_BSImage.m_imgFore, n_temp_pos, _gra, m_rcDisp, m_rcScrDisp, false);
		
		m_canvas.setUpdate(true);
	}
	
	// コマ演出（上から下へ）
	private void komaTransition_004(final Graphics _gra){
		
		// Vertical form of komaTransition_002: the bottom temp_h rows of m_imgFore are drawn from
		// the top, so the image slides down into view. With height 600 at half progress, rows 300
		// to 600 land at 0 to 300.
		final int[] n_temp_rc = new int[4];
		final int[] n_temp_pos = new int[2];
		
		final int temp_h = (m_rcDisp[3] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		BSLib.setRECT(n_temp_rc, 0, m_rcDisp[3] - temp_h, m_rcDisp[2], temp_h);
		BSLib.setPOINT(n_temp_pos, 0, 0);
		
		BSLib.copyOffscr(n_temp_rc, m_BSImage.m_imgFore, n_temp_pos, _gra, m_rcDisp, m_rcScrDisp, false);
		
		m_canvas.setUpdate(true);
	}
	
	// コマ演出（下から上へ）
	private void komaTransition_005(final Graphics _gra){
		
		// The top temp_h rows of m_imgFore are drawn against the bottom edge, so the image slides
		// up into view.
		final int[] n_temp_rc = new int[4];
		final int[] n_temp_pos = new int[2];
		
		final int temp_h = (m_rcDisp[3] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		BSLib.setRECT(n_temp_rc, 0, 0, m_rcDisp[2], temp_h);
		BSLib.setPOINT(n_temp_pos, 0, m_rcDisp[3] - temp_h);
		
		BSLib.copyOffscr(n_temp_rc, m_BSImage.m_imgFore, n_temp_pos, _gra, m_rcDisp, m_rcScrDisp, false);
		
		m_canvas.setUpdate(true);
	}

	// コマ演出（中心から外へ）
	private void komaTransition_006(final Graphics _gra){
	
		// A centred window of m_imgFore grows from nothing to full size, and only the ring between
		// last frame's window and this frame's is copied. With 800 x 600, time 1200, old 600 and
		// adj 720, the window grows from 400 x 300 at (200, 150) to 480 x 360 at (160, 120).
		final int[] n_temp_old_rc = new int[4];
		final int[] n_temp_now_rc = new int[4];
		
		final int[][] n_diff_rc = new int[4][4];
		
		// 残りの矩形領域を求める
		final int temp_w_old = m_rcDisp[2] * m_nKomaTrsCountOld  / m_nKomaTrsTime;
		final int temp_h_old = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;
		
		final int temp_w_now = m_rcDisp[2] * m_nKomaTrsCountAdj  / m_nKomaTrsTime;
		final int temp_h_now = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		
		BSLib.setRECT(n_temp_old_rc, (m_rcDisp[2] - temp_w_old) / 2, (m_rcDisp[3] - temp_h_old) / 2, temp_w_old, temp_h_old);
		BSLib.setRECT(n_temp_now_rc, (m_rcDisp[2] - temp_w_now) / 2, (m_rcDisp[3] - temp_h_now) / 2, temp_w_now, temp_h_now);

		// diffRect gives the number of entries of n_diff_rc it filled with pieces of the band
		// between the two nested rectangles, and only those entries are copied.
		final int nDiff = BSLib.diffRect(n_temp_old_rc, n_temp_now_rc, n_diff_rc, 0);
		for(int i = 0; i < nDiff; i++){
			BSLib.copyOffscr(n_diff_rc[i], m_BSImage.m_imgFore, n_diff_rc[i], _gra, m_rcDisp, m_rcScrDisp, false);
		}
		
		m_canvas.setUpdate(true);
	}

	// コマ演出（左から右へ）
	private void komaTransition_007(final Graphics _gra){

		// Draws exactly as komaTransition_002. The two differ only in initKomaTransDisp, which
		// shows the previous image behind this one instead of the background colour.
		final int[] n_temp_rc = new int[4];
		final int[] n_temp_pos = new int[2];
		final int temp_w = (m_rcDisp[2] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		BSLib.setRECT(n_temp_rc, m_rcDisp[2] - temp_w, 0, temp_w, m_rcDisp[3]);
		BSLib.setPOINT(n_temp_pos, 0, 0);
		BSLib.copyOffscr(n_temp_rc, m_BSImage.m_imgFore,
				n_temp_pos, _gra, m_rcDisp, m_rcScrDisp, false);
		
		m_canvas.setUpdate(true);
	}
	
	// コマ演出（右から左へ）
	private void komaTransition_008(final Graphics _gra){
		
		// Same drawing as komaTransition_003, over the previous image instead of the background
		// colour.
		final int[] n_temp_rc = new int[4];
		final int[] n_temp_pos = new int[2];
		final int temp_w = (m_rcDisp[2] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		BSLib.setRECT(n_temp_rc, 0, 0, temp_w, m_rcDisp[3]);
		BSLib.setPOINT(n_temp_pos, m_rcDisp[2] - temp_w, 0);
		BSLib.copyOffscr(n_temp_rc, m_BSImage.m_imgFore,
				n_temp_pos, _gra, m_rcDisp, m_rcScrDisp, false);
		
		m_canvas.setUpdate(true);
	}
	
	// コマ演出（上から下へ）
	private void komaTransition_009(final Graphics _gra){
		
		// Same drawing as komaTransition_004, over the previous image instead of the background
		// colour.
		final int[] n_temp_rc = new int[4];
		final int[] n_temp_pos = new int[2];
		final int temp_h = (m_rcDisp[3] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		BSLib.setRECT(n_temp_rc, 0, m_rcDisp[3] - temp_h, m_rcDisp[2], temp_h);
		BSLib.setPOINT(n_temp_pos, 0,0);
		BSLib.copyOffscr(n_temp_rc, m_BSImage.m_imgFore,
				n_temp_pos, _gra, m_rcDisp, m_rcScrDisp, false);
		
		m_canvas.setUpdate(true);
	}
	
	// コマ演出（下から上へ）
	private void komaTransition_010(final Graphics _gra){
		
		// Same drawing as komaTransition_005, over the previous image instead of the background
		// colour.
		final int[] n_temp_rc = new int[4];
		final int[] n_temp_pos = new int[2];
		final int temp_h = (m_rcDisp[3] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		BSLib.setRECT(n_temp_rc, 0, 0, m_rcDisp[2], temp_h);
		BSLib.setPOINT(n_temp_pos, 0, m_rcDisp[3] - temp_h);
		BSLib.copyOffscr(n_temp_rc, m_BSImage.m_imgFore,
				n_temp_pos, _gra, m_rcDisp, m_rcScrDisp, false);
		
		m_canvas.setUpdate(true);
	}
	
	// コマ演出（左上から右下へ）
	private void komaTransition_013(final Graphics _gra){

		// A window anchored at the top-left grows to the full display, and the band gained since
		// the last frame is copied, so m_imgFore spreads toward the bottom-right. With 800 x 600,
		// old 300 and adj 360 of 1200, the window grows from 200 x 150 to 240 x 180.
		final int[] n_temp_old_rc = new int[4];
		final int[] n_temp_now_rc = new int[4];

		final int[][] n_diff_rc = new int[4][4];

		// 残りの矩形領域を求める
		final int temp_w_old = m_rcDisp[2] * m_nKomaTrsCountOld  / m_nKomaTrsTime;
		final int temp_h_old = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;

		final int temp_w_now = m_rcDisp[2] * m_nKomaTrsCountAdj  / m_nKomaTrsTime;
		final int temp_h_now = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;

		BSLib.setRECT(n_temp_old_rc, 0, 0, temp_w_old, temp_h_old);
		BSLib.setRECT(n_temp_now_rc, 0, 0, temp_w_now, temp_h_now);

		final int nDiff = BSLib.diffRect(n_temp_old_rc, n_temp_now_rc, n_diff_rc, 0);
		for(int i = 0; i < nDiff; i++){
			BSLib.copyOffscr(n_diff_rc[i], m_BSImage.m_imgFore, n_diff_rc[i], _gra, m_rcDisp, m_rcScrDisp, false);
		}

		m_canvas.setUpdate(true);
	}

	// コマ演出（右上から左下へ）
	private void komaTransition_014(final Graphics _gra){

		// Like komaTransition_013, but the window's x is m_rcDisp[2] - width, so it is anchored at
		// the top-right and spreads toward the bottom-left.
		final int[] n_temp_old_rc = new int[4];
		final int[] n_temp_now_rc = new int[4];

		final int[][] n_diff_rc = new int[4][4];

		// 残りの矩形領域を求める
		final int temp_w_old = m_rcDisp[2] * m_nKomaTrsCountOld  / m_nKomaTrsTime;
		final int temp_h_old = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;

		final int temp_w_now = m_rcDisp[2] * m_nKomaTrsCountAdj  / m_nKomaTrsTime;
		final int temp_h_now = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;

		BSLib.setRECT(n_temp_old_rc, m_rcDisp[2] - temp_w_old, 0, temp_w_old, temp_h_old);
		BSLib.setRECT(n_temp_now_rc, m_rcDisp[2] - temp_w_now, 0, temp_w_now, temp_h_now);

		final int nDiff = BSLib.diffRect(n_temp_old_rc, n_temp_now_rc, n_diff_rc, 0);
		for(int i = 0; i < nDiff; i++){
			BSLib.copyOffscr(n_diff_rc[i], m_BSImage.m_imgFore, n_diff_rc[i], _gra, m_rcDisp, m_rcScrDisp, false);
		}

		m_canvas.setUpdate(true);
	}

	/**
	 * Flipped by key code 105 in komaTrans. While it is set, frames return without drawing or
	 * advancing; setupKomaTrans and the end of the effect clear it.
	 */
	private boolean m_fKomaTrsPause;			// 演出一時停止指示
	/**
	 * Set by setupKomaTrans and cleared by the first komaTrans call; both branches there advance
	 * the counters in the same way.
	 */
	private boolean m_fKomaTrsFirst; 				// コマ演出1回目

	/**
	 * Plays left: setupKomaTrans stores (loop & 0xf) + 1, so 1 to 16, and each finish decrements
	 * it. A skip key sets it to 0.
	 */
	private int m_nKomaTrsLoop; 				// コマ演出のループ回数

	/**
	 * Colour that fillOffscr uses for effects that start on a blank screen, and that
	 * komaTransition_146 uses before each zoom frame.
	 */
	private int m_nKomaBackCol; 				// コマデフォルトの背景色
	/**
	 * Raw progress: starts at 0 and grows by 120 on each komaTrans call, in the same units as
	 * m_nKomaTrsTime.
	 */
	private int m_nKomaTrsCount; 				// コマ演出のフレームカウント
	/**
	 * Value of m_nKomaTrsCount before this frame's step. Effects map it to the edge reached last
	 * frame so that only the new part is copied.
	 */
	private int m_nKomaTrsCountOld; 			// コマ演出のフレームカウント(一コマ前参照用)
	/**
	 * m_nKomaTrsCount clamped to m_nKomaTrsTime. Effects map it to this frame's edge, and in every
	 * drawing frame 0 <= old <= adj <= time.
	 */
	private int m_nKomaTrsCountAdj; 			// コマ演出のフレームカウント(補間処理)
	/**
	 * Total length: time * 100 from setupKomaTrans, or the sum of the two phase times for effect
	 * 146. Every effect divides by it.
	 */
	private int m_nKomaTrsTime;
	/**
	 * Effect number chosen by BSLib.getTransitionId from the requested id and the face's wide
	 * mode. It selects both the screen preparation and the drawing method.
	 */
	private int m_nKomaTrsNo;

	/**
	 * Flag byte of the zoom record: bits 0 to 2 drive phase A, and bits 3 to 5, shifted right by
	 * 3, drive phase B.
	 */
	private int m_nKomaTrsScaleFlg;

	/**
	 * Phase A length (record byte 1 times 100). Phase B starts once m_nKomaTrsCountAdj reaches it.
	 */
	private int m_nKomaTrsScaleA_time;
	/**
	 * Phase B length (record byte 10 times 100).
	 */
	private int m_nKomaTrsScaleB_time;

	/**
	 * Zoom box {x, y, width, height} for phase A. It is filled after zoomRECT and the safety-frame
	 * adjustment for the last step of the previous koma.
	 */
	private final int[] m_rcKomaTrsScaleA_box = new int[4];
	/**
	 * Zoom box for phase B, adjusted for the first step of the current koma.
	 */
	private final int[] m_rcKomaTrsScaleB_box = new int[4];
	
	// イメージ
	private BSCanvasImage m_BSImage = null;

	// コマ
	private BSKoma m_koma = null;

	// コマ演出中フラグ
	private boolean m_fKomaTrs = false;
	
	/**
	 * Screen rectangle from getAllDispSize. Its first two entries go to scaledOffscr as an origin,
	 * and the whole array goes to copyOffscr and fillOffscr.
	 */
	private final int[] m_rcScrDisp = new int[4]; 	// 画面矩形
	/**
	 * Koma display rectangle. The effects use only its width [2] and height [3], and every
	 * rectangle they build is in the images' own coordinates.
	 */
	private final int[] m_rcDisp = new int[4]; 	// コマ表示矩形
	
	// 拡大率
	private int m_nScale = 100;
	
	/**
	 * Source of the face, the program binary, the key code and the update and menu calls; only a
	 * constructor sets it.
	 */
	private AbstractBSCanvas m_canvas;


    // 左下から右上へ
    private void komaTransition_015(Graphics g) {
        // Window anchored at the bottom-left: its y is m_rcDisp[3] - height, so m_imgFore spreads
        // toward the top-right, and only the band gained since the last frame is copied.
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
        int ru = BSLib.diffRect(rcBuf, rcBuf2, rc2, 0);
        for(int cntIdx = 0; cntIdx < ru; cntIdx++) {
            BSLib.copyOffscr(rc2[cntIdx], m_BSImage.m_imgFore, rc2[cntIdx],g,m_rcDisp, m_rcScrDisp, false);
        }
        m_canvas.setUpdate(true);
    }
    // 右下から左上へ
    private void komaTransition_016(Graphics g) {
        // Window anchored at the bottom-right corner; m_imgFore spreads toward the top-left one
        // band per frame.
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
     * Push from the left: the right nRx columns of m_imgFore fill the left edge, and the first
     * m_rcDisp[2] - nRx columns of m_imgBack move right by nRx. At width 800 and nRx 200, fore 600
     * to 800 goes to 0 to 200 and back 0 to 600 goes to 200 to 800.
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
     * Push from the right: fore's left nRx columns go to the right edge, and back's columns from
     * nRx on move left to start at 0.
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
     * Push from the top: fore's bottom nRy rows go to the top, and back's first m_rcDisp[3] - nRy
     * rows move down by nRy.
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
     * Push from the bottom: fore's top nRy rows go to the bottom, and back's rows from nRy on move
     * up to 0.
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
     * Progress runs over 64 steps (1 << 6) across 32-pixel rows, each cut into pairs of 32-pixel
     * cells. In the first 32 steps one cell of each pair fills from its top down, and in the last
     * 32 steps the other cell fills. Even rows start with the left cell and odd rows with the
     * right, which gives a checkerboard.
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
        // Returns when the step has not changed, so frames that fall between two steps draw
        // nothing and request no update.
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
                // A frame that spans step 32 draws both halves. With nRcS 28 and nRcE 36, the
                // first cell gets rows y + 28 to y + 32 after its height is clipped to 4. The
                // second gets rows y to y + 4 after its top is raised from y - 4.
                if( nRcS < nRcw ) {
                    BSLib.setRECT(rc,xl, y+nRcS, nRcw, nRcE - nRcS);
                    if( rc[1] + rc[3] > (y + nRcw)  )
                        rc[3] = nRcw - nRcS;
                    // Cells that reach past the right or bottom edge are trimmed by intersectRect
                    // before copying.
                    if( BSLib.intersectRect(rc2, rcRng, rc) ){
                        BSLib.copyOffscr( rc2, m_BSImage.m_imgFore,	rc2, g,		m_rcDisp, m_rcScrDisp, false);
                    }
                }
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
     * Dither fill: the display is cut into tiles of nRc * 8 pixels, each an 8 x 8 grid of
     * nRc-pixel cells, and progress runs over the 64 entries of TRS_8x8MATRIX. Each newly reached
     * entry names one cell, drawn in every tile at once. Effect 51 uses 6-pixel cells in 48-pixel
     * tiles, and effect 145 uses 2-pixel cells in 16-pixel tiles.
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
            int tbl2 = tbl & 255;
            for(int y = 0; y < m_rcDisp[3]; y+= (nRc*8)) {
                for(int x = 0; x < m_rcDisp[2]; x += (nRc*8)) {
                    // The column is the entry's low three bits, and the row is the unsigned entry
                    // shifted right by 3. An entry of 43 (binary 101011) with nRc 6 gives the cell
                    // at x + 18, y + 30.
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
     * Random line fill: the display is split into bands 280 pixels high (70 lines of 4 pixels). In
     * each band, TRS_RNDTBL70 entries nRcS to nRcE - 1 reveal full-width 4-pixel strips at y +
     * entry * 4. Progress runs over 70 steps.
     */
    private void komaTransition_053(Graphics g) {

        int rcRng[] = new int[4];
        int rc[] = new int[4];
        int rc2[] = new int[4];

        final int SIZE_RNDTBL70 = 4 * 70;
        BSLib.setRECT(rcRng, 0, 0, m_rcDisp[2], m_rcDisp[3]);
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
     * Column form of komaTransition_053: bands 280 pixels wide, each entry revealing a
     * 4-pixel-wide full-height strip at x + entry * 4.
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
        // The previous image slides out to the right while m_imgFore is uncovered in place behind
        // it. Only the strip between last frame's edge and this frame's is copied from fore, and
        // back's first m_rcDisp[2] - nRxe columns are redrawn from x nRxe.
        int rc[] = new int[4];
        int pt[] = new int[2];

        int nRxs = m_rcDisp[2] * m_nKomaTrsCountOld / m_nKomaTrsTime;
        int nRxe = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
        // A frame that moves the edge by less than a pixel returns here, skipping the back redraw
        // and the update request as well.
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
        // The left nRx columns of m_imgFore are drawn against the right edge each frame, so the
        // new image slides in from the right over the previous one.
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
        // Wipe from the right edge: the strip of m_imgFore between m_rcDisp[2] - nRxe and
        // m_rcDisp[2] - nRxs is copied in place. For example, on an 800-wide display with nRxs 100
        // and nRxe 200, that is 600 to 700.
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
        // Same drawing as komaTransition_017: push from the left.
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
        // Staircase wipe over eight horizontal bands, bottom first. Each band has a strip of width
        // nRcE - nRcS moving left from the right edge, and every band above starts m_rcDisp[2] / 8
        // later. Progress spans twice the width so that the top band can also finish.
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
            // The strip's left is 2w - nRcE - x, which is about w - nRcE + w * ii / 8. With w 800,
            // band 0 at nRcS 100 and nRcE 200 covers 600 to 700, while band 4 starts at 1000 and
            // intersectRect skips it.
            BSLib.setRECT(rc, (m_rcDisp[2]*2) - nRcE - x, y2, nRcE -nRcS, y1 - y2);
            if(BSLib.intersectRect(rc2, rcRng, rc) ) {
                BSLib.copyOffscr(rc2, m_BSImage.m_imgFore, rc2, g, m_rcDisp, m_rcScrDisp, false);
            }
        }
        m_canvas.setUpdate(true);
    }
    // 右下から左上へ
    private void komaTransition_060( Graphics g ) {
        // The top-left nRx x nRy part of m_imgFore is drawn at the bottom-right corner, so the
        // image slides in diagonally from there.
        int rc[] = new int[4];
        int pt[] = new int[2];

        int nRx = (m_rcDisp[2] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;
        int nRy = (m_rcDisp[3] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

        BSLib.setRECT(rc, 0, 0, nRx, nRy);
        BSLib.setPOINT(pt, m_rcDisp[2] - nRx, m_rcDisp[3] - nRy);
        BSLib.copyOffscr(rc, m_BSImage.m_imgFore, pt, g, m_rcDisp, m_rcScrDisp, false);
        m_canvas.setUpdate(true);
    }

	/**
	 * こま割トランジション処理サブ (下へオープン)
	 */
	private void komaTransition_061(Graphics g)
	{
		// Eight columns, i 0 the rightmost, are each revealed by a strip rising from the bottom
		// edge. Each column lags m_rcDisp[3] / 8 behind the one to its right, and progress spans
		// twice the height.
		int[] rc = new int[4];
		int[] rcCross  = new int[4];	/* 1/8間隔でオープンする用形を表す場合はこれを使用	*/
		int[] rcDraw = new int[4];
		int		i;

		BSLib.setRECT( rc , 0 , 0 ,
				m_rcDisp[2], m_rcDisp[3] );

		int  nHeightOld = (m_rcDisp[3]*2 *
				m_nKomaTrsCountOld / m_nKomaTrsTime);		/* 現コマの前回のトランジションでのHeight	*/

		int  nHeightAdj = (m_rcDisp[3]*2 *
				m_nKomaTrsCountAdj / m_nKomaTrsTime);		/* 現コマの今回のトランジションでのHeight	*/

		if( nHeightOld ==  nHeightAdj )
			return;

		for( i = 0 ; i < 8 ; i++ )
		{
			// The strip covers y from 2h - adj - h * (8 - i) / 8 to 2h - old - h * (8 - i) / 8, so
			// its height is adj - old. With h 800 and column 0 at old 100 and adj 200, that is 600
			// to 700; columns that have not yet risen lie below the display and fail
			// intersectRect.
			BSLib.setRECT( rcCross
					, (m_rcDisp[2])*(7-i)/8		/* X	*/
					, (m_rcDisp[3])*2 - nHeightAdj-(m_rcDisp[3]*(8-i)/8)							/* Y	*/
					, (m_rcDisp[2])*(8-i)/8 - (m_rcDisp[2])*(7-i)/8		/* W	*/
					, (m_rcDisp[3])*2 - nHeightOld-(m_rcDisp[3]*(8-i)/8)-((m_rcDisp[3])*2 - nHeightAdj-(m_rcDisp[3]*(8-i)/8))	/* H	*/
					);

			if( BSLib.intersectRect( rcDraw , rc , rcCross) )
			{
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
		// The previous image slides toward the bottom-right: back's top-left part is redrawn at
		// (nShiftXAdj, nShiftYAdj). The L-shaped band it vacated along the top and left since the
		// last frame is copied from m_imgFore in place.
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

		// Both rectangles reach the bottom-right corner, the current one inside last frame's, and
		// diffRect returns how many pieces of the band between them it wrote.
		nSplitCount = BSLib.diffRect(rcFill, rcFore, aryOverRect, nSplitCount ) ;

		for( int i = 0 ; i < nSplitCount ; i++)
		{
			BSLib.copyOffscr(aryOverRect[i], m_BSImage.m_imgFore, aryOverRect[i], g, m_rcDisp, m_rcScrDisp, false) ;	/* ClipRegion制約	*/
		}

		// Back's part is re-cut each frame from its own origin, so the old image keeps its content
		// and only moves.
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
		// Eight horizontal bands, top first, are each revealed by a strip moving left from the
		// right edge, with every lower band m_rcDisp[2] / 8 behind. The strip spans x from 2w -
		// adj - w * (8 - i) / 8 to 2w - old - w * (8 - i) / 8, and progress spans twice the width.
		int[] rc = new int[4];
		int[] rcCross  = new int[4];	/* 1/8間隔でオープンする用形を表す場合はこれを使用	*/
		int[] rcDraw = new int[4];
		int i = 0;

		BSLib.setRECT( rc,  0, 0,
				m_rcDisp[2] , m_rcDisp[3] );

		int nHeightOld = (m_rcDisp[2]*2 *
				m_nKomaTrsCountOld / m_nKomaTrsTime);		/* 現コマの前回のトランジションでのWidth	*/

		int  nHeightAdj = (m_rcDisp[2]*2 *
				m_nKomaTrsCountAdj / m_nKomaTrsTime);		/* 現コマの今回のトランジションでのWidth	*/

		if( nHeightOld ==  nHeightAdj )
			return;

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
		// The bottom-left part of m_imgFore, nTrsCountRatioWidth by nTrsCountRatioHeight, is drawn
		// at the top-right corner, so the image slides in from there toward the bottom-left.
		int[] rc = new int[4];
		int[] posDraw = new int[2];

		int nTrsCountRatioWidth =  m_rcDisp[2] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;

		int nTrsCountRatioHeight =  m_rcDisp[3] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime ;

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
		// Eight columns, i 0 the rightmost, each fill with a strip falling from the top edge, and
		// column i lags m_rcDisp[3] * i / 8 behind column 0. With h 800, column 2 at old 300 and
		// adj 400 covers y 100 to 200. Progress spans twice the height.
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
		// The previous image slides toward the top-right: back's part from y nShiftYAdj is redrawn
		// at (nShiftXAdj, 0). The band it vacated on the left and bottom is copied from m_imgFore
		// in place.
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
		// Same drawing as komaTransition_002: the right columns of m_imgFore slide in from the
		// left edge.
		int[] rc = new int[4];
		int[] posDraw  = new int[2];

		int nTrsCountRatio =  m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;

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
		// Wipe from the left edge: the strip of m_imgFore from nInputX to nOutputX is copied in
		// place. A frame that moves no pixel returns without requesting an update.
		int[] rc = new int[4];

		int  nInputX = (m_rcDisp[2]*m_nKomaTrsCountOld / m_nKomaTrsTime);
		int  nOutputX = (m_rcDisp[2]*m_nKomaTrsCountAdj / m_nKomaTrsTime);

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
		// The previous image slides out to the left: back's columns from nTrsCountRatioAdj on are
		// redrawn from x 0, and m_imgFore is uncovered in place on the right, one band per frame.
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

		// rcAll is last frame's revealed strip on the right, and rcFill is this frame's wider one.
		// The copied pieces are what rcFill adds.
		nSplitCount = BSLib.diffRect(rcAll, rcFill, aryOverRect, nSplitCount) ;

		for( int i = 0 ; i < nSplitCount ; i++)
		{
			BSLib.copyOffscr(aryOverRect[i],  m_BSImage.m_imgFore, aryOverRect[i], g, m_rcDisp, m_rcScrDisp, false);/* ClipRegion制約	*/
		}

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
		// Push from the right: m_imgFore's left nTrsCountRatioAdj columns go to the right edge,
		// and back's remaining columns move left to x 0.
		int[] rc = new int[4];
		int[] posDraw = new int[2];

		int nTrsCountRatioAdj = m_rcDisp[2] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;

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
		// Eight horizontal bands, i 0 at the bottom, are each revealed by a strip moving right
		// from the left edge, with every band above m_rcDisp[2] / 8 behind. Progress spans twice
		// the width.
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
			// The strip covers x from -w + old + w * (8 - i) / 8 to the same expression with adj.
			// With w 800, band 2 at old 300 and adj 400 gives 100 to 200; strips still left of 0
			// are clipped or skipped by intersectRect.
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
		// The top-right part of m_imgFore, nTrsCountRatioAdjX by nTrsCountRatioAdjY, is drawn at
		// the bottom-left corner, so the image slides in from there toward the top-right.
		int[] rc = new int[4];
		int[] posDraw = new int[2];

		int nTrsCountRatioAdjX =  m_rcDisp[2] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int nTrsCountRatioAdjY =  m_rcDisp[3] *
				m_nKomaTrsCountAdj / m_nKomaTrsTime;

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
		// Eight columns, i 0 the leftmost, are each revealed by a strip rising from the bottom
		// edge, with every column to the right m_rcDisp[3] / 8 behind. The strip's height is adj -
		// old, and progress spans twice the height.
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

	/* 右上方向へ前画面をずらし、差分に新画面を描く */
	private void komaTransition_074(Graphics graphics) {
		// m_imgBack is redrawn moved left by curX and down by curY, taking its visible part from
		// (curX, 0). The band it vacated along the top and right since the last frame is copied
		// from m_imgFore in place; both rectangles are anchored at the bottom-left corner.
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
		BSLib.setRECT(rcOld, 0, oldY, width - oldX, height - oldY);
		BSLib.setRECT(rcSrc, 0, curY, m_rcDisp[2] - curX, m_rcDisp[3] - curY);
		// 前回との差分領域に新画面を転送
		int diffCount = BSLib.diffRect(rcSrc, rcOld, rcDiffs, 0);
		for (int n = 0; n < diffCount; n++) {
			int rc[] = rcDiffs[n];
			BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, graphics, m_rcDisp, m_rcScrDisp, false);
		}
		BSLib.setRECT(rcSrc, curX, 0, m_rcDisp[2] - curX, m_rcDisp[3] - curY);
		BSLib.setPOINT(ptDest, 0, curY);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgBack, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 8本の横帯が下から順にずれて左から右へ伸びる */
	private void komaTransition_075(Graphics graphics) {
		// Eight horizontal bands, band 0 at the top, each fill with a strip moving right from the
		// left edge. Band b starts b * m_rcDisp[2] / 8 later, so the top band leads, and progress
		// spans twice the width.
		int rcAll[] = new int[4];
		int rcBand[] = new int[4];
		int rcDraw[] = new int[4];
		BSLib.setRECT(rcAll, 0, 0, m_rcDisp[2], m_rcDisp[3]);
		int width = m_rcDisp[2];
		int oldPos = width * 2 * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int curPos = width * 2 * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		if (oldPos == curPos) {
			return;
		}
		for (int band = 0; band < 8; band++) {
			int bandHeight = m_rcDisp[3];
			int top = bandHeight * band / 8;
			int bottom = bandHeight * (band + 1) / 8;
			int bandWidth = m_rcDisp[2];
			int offset = (8 - band) * bandWidth / 8;
			int left = -bandWidth + oldPos + offset;
			BSLib.setRECT(rcBand, left, top, -bandWidth + curPos + offset - left, bottom - top);
			if (BSLib.intersectRect(rcDraw, rcAll, rcBand)) {
				BSLib.copyOffscr(rcDraw, m_BSImage.m_imgFore, rcDraw, graphics, m_rcDisp, m_rcScrDisp, false);
			}
		}
		m_canvas.setUpdate(true);
	}

	/* 新画面の右下部分を左上から広げる */
	private void komaTransition_076(Graphics graphics) {
		// The bottom-right curW x curH part of m_imgFore is drawn at the top-left corner, so the
		// image slides in from there.
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int width = m_rcDisp[2];
		int height = m_rcDisp[3];
		int curW = width * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int curH = m_nKomaTrsCountAdj * height / m_nKomaTrsTime;
		BSLib.setRECT(rcSrc, width - curW, height - curH, curW, curH);
		BSLib.setPOINT(ptDest, 0, 0);
		BSLib.copyOffscr(rcSrc, m_BSImage.m_imgFore, ptDest, graphics, m_rcDisp, m_rcScrDisp, false);
		m_canvas.setUpdate(true);
	}

	/* 8本の縦帯が順にずれて上から下へ伸びる */
	private void komaTransition_077(Graphics graphics) {
		// Eight columns, band 0 at the left, each fill with a strip falling from the top edge.
		// Column b lags m_rcDisp[3] * b / 8, so the left column leads, and progress spans twice
		// the height.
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
		// m_imgBack is redrawn moved up by curY and left by curX. The band it vacated along the
		// right and bottom is copied from m_imgFore in place; both rectangles are anchored at the
		// top-left corner.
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
		// Same result as komaTransition_005: the top curH rows of m_imgFore are drawn against the
		// bottom edge.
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
		// Wipe upward: the bottom curH rows of m_imgFore are copied in place, the whole strip each
		// frame.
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
		// The previous image moves down by curY, and the band it vacated at the top, rows oldY to
		// curY, is copied from m_imgFore in place.
		int rcSrc[] = new int[4];
		int ptDest[] = new int[2];
		int rcOld[] = new int[4];
		int rcDiffs[][] = new int[4][4];
		int height = m_rcDisp[3];
		int oldY = m_nKomaTrsCountOld * height / m_nKomaTrsTime;
		int curY = m_nKomaTrsCountAdj * height / m_nKomaTrsTime;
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
		// Push from the top: fore's bottom curH rows go to the top, and back's first m_rcDisp[3] -
		// curH rows are redrawn from y curH.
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
		// Fore's bottom curH rows are drawn at the top each frame, so the image drops in over the
		// unchanged previous one.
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
		// Wipe downward: fore's top curH rows are copied in place each frame.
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
		// The previous image moves up by curY, and the band it vacated at the bottom is copied
		// from m_imgFore in place.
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
		// Push from the bottom: fore's top curH rows go to the bottom, and back's rows from curH
		// on move up to y 0.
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

	/**
	 * Horizontal blinds that open from the top of each of 16 bands.
	 */
	private void komaTransition_087(Graphics graphics) {
		komaTransition_087_149(graphics, false);
	}

	/* 16本の横帯ブラインド。bReverseがtrueなら各帯の下端から広げる */
	private void komaTransition_087_149(Graphics graphics, boolean bReverse) {
		// Each of 16 horizontal bands opens by the same share of its own height, so bands can
		// differ by a row; a height of 810 gives bands of 50 or 51 rows. With band height 50, time
		// 1200, old 600 and adj 720, oldH is 25 and curH is 30, so rows top + 25 to top + 30 are
		// copied, or bottom - 30 to bottom - 25 when bReverse is set.
		int rc[] = new int[4];
		boolean bDrawn = false;
		for (int band = 0; band < 16; band++) {
			int height = m_rcDisp[3];
			int top = height * band / 16;
			int bottom = height * (band + 1) / 16;
			int bandHeight = bottom - top;
			int oldH = m_nKomaTrsCountOld * bandHeight / m_nKomaTrsTime;
			int curH = bandHeight * m_nKomaTrsCountAdj / m_nKomaTrsTime;
			if (oldH != curH) {
				if (!bReverse) {
					BSLib.setRECT(rc, 0, top + oldH, m_rcDisp[2], curH - oldH);
				} else {
					BSLib.setRECT(rc, 0, bottom - curH, m_rcDisp[2], curH - oldH);
				}
				BSLib.copyOffscr(rc, m_BSImage.m_imgFore, rc, graphics, m_rcDisp, m_rcScrDisp, false);
				bDrawn = true;
			}
		}
		// An update is requested only if some band grew this frame, whereas most effects request
		// one every frame.
		m_canvas.setUpdate(bDrawn);
	}

	/* 16本の縦帯ブラインド */
	private void komaTransition_088(Graphics graphics) {
		// Vertical blinds: each of 16 columns opens from its left edge by the same share of its
		// own width, with the same one-pixel rounding spread as the horizontal blinds.
		int rc[] = new int[4];
		boolean bDrawn = false;
		for (int band = 0; band < 16; band++) {
			int width = m_rcDisp[2];
			int left = width * band / 16;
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

	//コマ切り替え 外側から内側へ、上下 --------------------------------
	private void komaTransition_089(Graphics g)
	{
		// Two strips close in from the top and bottom edges toward the middle, each growing to
		// half the height. The copied rows are nHeightOntA to nHeightOntB and their mirror
		// measured from the bottom.
		int[] rcWk = new int[4];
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
		// Left and right strips close in toward the middle, each growing to half the width.
		int[] rcWk = new int[4];
		int nWidthOntA = (m_rcDisp[2] / 2) * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nWidthOntB = (m_rcDisp[2] / 2) * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		BSLib.setRECT(rcWk, nWidthOntA, 0, nWidthOntB - nWidthOntA, m_rcDisp[3]);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		BSLib.setRECT(rcWk, m_rcDisp[2] - nWidthOntB, 0, nWidthOntB - nWidthOntA, m_rcDisp[3]);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 内側から外側へ、左右 --------------------------------
	private void komaTransition_091(Graphics g)
	{
		// Opens from the centre outward horizontally: the strips left of centre (w/2 - nWidthB to
		// w/2 - nWidthA) and right of it (w/2 + nWidthA to w/2 + nWidthB) are copied.
		int[] rcWk = new int[4];
		int nWidthA = (m_rcDisp[2] / 2) * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nWidthB = (m_rcDisp[2] / 2) * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		BSLib.setRECT(rcWk, (m_rcDisp[2] / 2) - nWidthB, 0, nWidthB - nWidthA, m_rcDisp[3]);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		BSLib.setRECT(rcWk, (m_rcDisp[2] / 2) + nWidthA, 0, nWidthB - nWidthA, m_rcDisp[3]);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 内側から外側へ、上下 --------------------------------
	private void komaTransition_092(Graphics g)
	{
		// Opens from the centre outward vertically, with one strip above and one below the centre
		// line.
		int[] rcWk = new int[4];
		int nHeightA = (m_rcDisp[3] / 2) * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nHeightB = (m_rcDisp[3] / 2) * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		BSLib.setRECT(rcWk, 0, (m_rcDisp[3] / 2) - nHeightB, m_rcDisp[2], nHeightB - nHeightA);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		BSLib.setRECT(rcWk, 0, (m_rcDisp[3] / 2) + nHeightA, m_rcDisp[2], nHeightB - nHeightA);
		BSLib.copyOffscr(rcWk, m_BSImage.m_imgFore, rcWk, g,m_rcDisp,m_rcScrDisp,false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 矩形、中心縮小 --------------------------------
	private void komaTransition_093(Graphics g)
	{
		// Same geometry as komaTransition_006: a centred window of m_imgFore grows, and only the
		// ring added since the last frame is copied.
		int nWidthA = m_rcDisp[2] * m_nKomaTrsCountOld / m_nKomaTrsTime;  //新旧横幅
		int nHeightA = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;
		int nWidthB = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int nHeightB = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		int[][] rcTemp = new int[8][4];  //差分矩形の格納先

		int[]rcA0=new int[4];
		int[]rcB0=new int[4];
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
		// A centred hole, the display size minus the progress, shrinks to nothing, and the ring
		// between its last and current size is copied, so m_imgFore closes in from all four edges.
		// With 800 x 600, time 1200, old 600 and adj 720, the hole shrinks from 400 x 300 at (200,
		// 150) to 320 x 240 at (240, 180).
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
		// Random cell fill over a grid of nUnX x nUnY cells, numbered row by row with nCtX cells
		// per row. Progress runs over the 256 entries of TRS_RNDTBL256, and each newly reached
		// entry names one cell in every block of 256 numbers, so all blocks fill at the same pace.
		int nCtX = m_rcDisp[2] / nUnX;  //XY方向単位数
		// The cell count per row is rounded up: width 800 with 24-pixel cells gives 33, and 33 *
		// 24 = 792 falls short of 800, so nCtX becomes 34 and the last column is clipped.
		if (nCtX * nUnX < m_rcDisp[2]) ++nCtX;
		int nCtY = m_rcDisp[3] / nUnY;
		int nCt = 0;  //ナンバリングカウンタ
		int[]rc=new int[4];
		int[]rcWk=new int[4];
		int[]rcBlt=new int[4];
		BSLib.setRECT(rc, 0, 0, m_rcDisp[2], m_rcDisp[3]);  //最終矩形比較対象

		int nOld = 256 * m_nKomaTrsCountOld / m_nKomaTrsTime;  //比較表検索開始位置
		int nAdj = 256 * m_nKomaTrsCountAdj / m_nKomaTrsTime;  //比較表検索終了位置
		if (nOld == nAdj) return;  //位置変化なければ進まない

		// The loop steps nCt by 256 while nCt / nCtX stays below m_rcDisp[3]. Cells that land
		// below the display fail intersectRect and are not drawn.
		while (nCt / nCtX < m_rcDisp[3])  //縦幅を超えるまで
		{
			for(int j = nOld; j < nAdj; j++)  //比較表の位置走査
			{
				// With nCtX 34 and 24 x 24 cells, an entry of 40 in the first block names cell 40,
				// which is column 6 of row 1, at (144, 24).
				int nNum = BSDef.TRS_RNDTBL256[j] + nCt;  //単位矩形の番号
				BSLib.setRECT(rcWk, (nNum % nCtX) * nUnX, (nNum / nCtX) * nUnY, nUnX, nUnY);  //単位矩形生成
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
		// Each quarter of the display holds a rectangle of the previous image that shrinks toward
		// its outer corner, so m_imgFore spreads from the centre lines to the four corners. At
		// width 800, time 1200, old 600 and adj 720, nWidthA is 200 and nWidthB 240; the top-left
		// rectangle narrows from 200 to 160, and the 40-pixel band next to the centre is copied.
		int nPart = 2;  //分割数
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
		// The right-hand quarters start at w/2 + nWidth and keep the same width, so they end at
		// the right edge and shrink toward it.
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
		// Four corner windows, each up to half the display, grow out of the corners. The band each
		// gained since the last frame is copied, so m_imgFore spreads from the four corners toward
		// the centre.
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
		// Both images are squeezed rather than cut: scaledOffscr takes the target area first and
		// the source area second. All of m_imgFore goes into the left nWidth columns and all of
		// m_imgBack into the rest, so the new image stretches across and pushes the squeezed old
		// one right.
		int nWidth = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;  //コマ表示矩形横幅
		BSLib.scaledOffscr(g, m_BSImage.m_imgFore, 0, 0, nWidth, m_rcDisp[3], 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		BSLib.scaledOffscr(g, m_BSImage.m_imgBack, nWidth, 0, m_rcDisp[2] - nWidth, m_rcDisp[3], 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 左から右 --------------------------------
	private void komaTransition_110(Graphics g)
	{
		// Squeeze from the right: all of m_imgFore goes into the right nWidth columns and all of
		// m_imgBack into the columns left of them.
		int nWidth = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;  //コマ表示矩形横幅
		BSLib.scaledOffscr(g, m_BSImage.m_imgFore,m_rcDisp[2] - nWidth, 0, nWidth, m_rcDisp[3], 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		BSLib.scaledOffscr(g, m_BSImage.m_imgBack,0, 0, m_rcDisp[2] - nWidth, m_rcDisp[3], 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		m_canvas.setUpdate(true);
	}

	//コマ切り替え 下から上 --------------------------------
	private void komaTransition_111(Graphics g)
	{
		// Squeeze from the top: m_imgFore goes into the top nHeight rows and m_imgBack into the
		// rows below.
		int nHeight = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;  //コマ表示矩形縦幅
		BSLib.scaledOffscr(g, m_BSImage.m_imgFore, 0, 0, m_rcDisp[2], nHeight, 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		BSLib.scaledOffscr(g, m_BSImage.m_imgBack, 0, nHeight, m_rcDisp[2], m_rcDisp[3] - nHeight, 0, 0, m_rcDisp[2], m_rcDisp[3],m_rcScrDisp[0],m_rcScrDisp[1], false);
		m_canvas.setUpdate(true);
	}


	// コマ画像遷移処理

	// WeperSlideT
	private void komaTransition_112(Graphics hdc)
	{
		// Squeeze from the bottom: m_imgFore goes into the bottom l_w rows and m_imgBack into the
		// rows above them.
		int l_w, l_a;

		l_a = m_rcDisp[3] * m_nKomaTrsCountAdj;
		l_w = l_a / m_nKomaTrsTime;

		BSLib.scaledOffscr(hdc, m_BSImage.m_imgFore,
				0, m_rcDisp[3] - l_w, m_rcDisp[2], l_w,
				0, 0, m_rcDisp[2], m_rcDisp[3],
				m_rcScrDisp[0], m_rcScrDisp[1], false);

		BSLib.scaledOffscr(hdc, m_BSImage.m_imgBack,
				0, 0, m_rcDisp[2], m_rcDisp[3] - l_w,
				0, 0, m_rcDisp[2], m_rcDisp[3],
				m_rcScrDisp[0], m_rcScrDisp[1], false);
		m_canvas.setUpdate(true);
	}

	// WeperSlideL
	private void komaTransition_113(Graphics hdc)
	{

		// Only m_imgFore is squeezed, into the left l_w columns. The previous image stays unscaled
		// to the right and is covered as the strip widens.
		int l_w, l_a;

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
		// m_imgFore is squeezed into the right l_w columns over the unchanged previous image.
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
		// m_imgFore is squeezed into the top l_w rows over the unchanged previous image.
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
		// m_imgFore is squeezed into the bottom l_w rows over the unchanged previous image.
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
		// Eight horizontal bands whose strips grow from alternating sides: where nHori + aFlgHori
		// is odd a strip enters from the right edge, otherwise from the left. With flag 0 the top
		// band starts at the left, and flag 1 swaps every band. Only the part of the progress from
		// l_left to l_right is copied.
		int l_left = 0;
		int l_right = 0;
		int[] l_rect = new int[4];
		int nHoriMax = 8;
		int nHori;

		int l_width = m_rcDisp[2];
		l_left = (m_nKomaTrsCountOld * l_width) / m_nKomaTrsTime;
		l_right = (l_width * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		if ( l_left == l_right )return;

		for ( nHori = 0; nHori < nHoriMax; nHori++ )
		{
			int l_top = (m_rcDisp[3] * nHori) / nHoriMax;
			int l_bottom = (m_rcDisp[3] * (nHori + 1)) / nHoriMax;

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
		// Eight columns whose strips alternate: where nVert + aFlgVert is even a strip falls from
		// the top, otherwise it rises from the bottom, again copying only the part added since the
		// last frame.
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
		// Progress runs over 64 steps, and each step reveals one cell of an 8 x 8 grid in two
		// passes of 32 steps over alternate cells. aFlgUP 0 walks rows from the top-left and 1
		// mirrors that on both axes. 2 and 3 walk columns instead, 2 counting rows from the bottom
		// and 3 counting columns from the right. Ids 127, 128, 152 and 153 use flags 0 to 3 in
		// that order.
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
			int cell = nDispTime * 2;
			// cell is always even, so cell % 8 is 0, 2, 4 or 6, and the one-step shift below keeps
			// the coordinate within 0 to 7.
			if (cell >= nDispTimeMax)
				cell -= nDispTimeMax;

			if (aFlgUP == 0 || aFlgUP == 1)
			{
				l_x = cell % 8;
				l_y = cell / 8;
				// The parity shift turns those cells into a checkerboard, and it flips between
				// passes so the second pass fills the other colour. Step 4 gives cell 8, row 1, so x
				// becomes 1. Step 32 gives cell 0, row 0, so x also becomes 1.
				if (nDispTime < nRotateMax ? (l_y & 1) != 0 : (l_y & 1) == 0)
					l_x++;
			}
			else if (aFlgUP == 2 || aFlgUP == 3)
			{
				l_x = cell / 8;
				l_y = cell % 8;
				if (nDispTime < nRotateMax ? (l_x & 1) != 0 : (l_x & 1) == 0)
					l_y++;
			}

			if (aFlgUP == 0)
			{
				// With flag 0 on an 800 x 800 display, step 5 gives cell 10, row 1 and x 2 shifted
				// to 3, so the rectangle is (300, 100, 100, 100). Flag 1 would put it at (400,
				// 600).
				l_left = (l_width * l_x) / 8;
				l_right = ((l_x + 1) * l_width) / 8;
				l_top = (l_height * l_y) / 8;
				l_bottom = ((l_y + 1) * l_height) / 8;
			}
			else if (aFlgUP == 1)
			{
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
		// Shutter closing from the sides: the two central strips of m_imgFore, l_y columns on each
		// side of the centre, are drawn at the left and right edges, so the halves slide in and
		// meet in the middle. At width 800 and half progress, columns 200 to 400 go to 0 to 200
		// and columns 400 to 600 go to 600 to 800.
		int l_x = 0;
		int l_y = 0;
		int[] l_rect = new int[4];
		int l_point[] = new int[2];

		l_x =  m_rcDisp[2] / 2;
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
		// Shutter opening from the centre: each half of m_imgBack is redrawn pushed outward by
		// l_right, and m_imgFore is copied in place in the two strips that have opened beside the
		// centre. With width 800, time 1200, old 600 and adj 720: back 240 to 400 goes to 0 to
		// 160, back 400 to 560 goes to 640 to 800, and fore 160 to 200 and 600 to 640 are copied.
		int l_x = 0;
		int l_y = 0;
		int l_xcenter = 0;
		int l_left = 0;
		int l_right = 0;
		int[] l_rect = new int[4];
		int[] l_point = new int[2];

		l_xcenter =  m_rcDisp[2] / 2;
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
		// Vertical form of komaTransition_129: the central l_x rows above and below the middle are
		// drawn at the top and bottom edges.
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
		// Vertical form of komaTransition_130: the halves of the previous image move up and down
		// away from the middle, and m_imgFore is copied into the two strips that open beside it.
		int l_x = 0;
		int l_y = 0;
		int l_ycenter = 0;
		int l_top = 0;
		int l_bottom = 0;
		int[] l_rect = new int[4];
		int[] l_point = new int[2];

		l_ycenter =  m_rcDisp[3] / 2;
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
		// Same geometry as komaTransition_013: a window anchored at the top-left grows, and the
		// band it gains is copied.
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
		// A window of the previous image anchored at the top-left shrinks to nothing. The band it
		// gives up on its right and bottom is copied from m_imgFore, so the new image closes in
		// from the bottom-right.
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
		// Same geometry as komaTransition_014: a window anchored at the top-right grows.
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

	/**
	 * A window of the previous image anchored at the top-right shrinks, and m_imgFore fills the
	 * band it gives up on its left and bottom, closing in from the bottom-left.
	 */
	private void komaTransition_136(Graphics g) {
		int[] rcClip = new int[4];
		int[] rcOldRect = new int[4];
		// Array.newInstance with dimensions {4, 4} builds the same int[4][4] as new int[4][4].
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

		int mNuma = BSLib.diffRect(rcClip, rcOldRect, rcDiffList, 0);
		for (int in = 0; in < mNuma; in++) {
			BSLib.copyOffscr(rcDiffList[in],
					this.m_BSImage.m_imgFore, rcDiffList[in], g,
					this.m_rcDisp, this.m_rcScrDisp, false);
		}

		this.m_canvas.setUpdate(true);
	}

	/**
	 * Same geometry as komaTransition_015: a window anchored at the bottom-left grows.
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

		int mNuma = BSLib.diffRect(rcOldRect, rcClip, rcDiffList, 0);

		int in;
		for (in = 0; in < mNuma; in++) {
			BSLib.copyOffscr(rcDiffList[in], m_BSImage.m_imgFore,
					rcDiffList[in], g, m_rcDisp, m_rcScrDisp, false);
		}

		this.m_canvas.setUpdate(true);
	}

	/**
	 * A window of the previous image anchored at the bottom-left shrinks, and m_imgFore fills from
	 * the top and right.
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
	 * Same geometry as komaTransition_016: a window anchored at the bottom-right grows.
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
	 * A window of the previous image anchored at the bottom-right shrinks, and m_imgFore fills
	 * from the top and left.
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
		// Both images are redrawn every frame and always meet at x m_rcDisp[2] - ofsX, with a
		// change of source offsets at half the width. At width 800, ofsX 200 shows back 200 to 800
		// at 0 to 600 and fore 400 to 600 at 600 to 800. At ofsX 600 it shows back 200 to 400 at 0
		// to 200 and fore 0 to 600 at 200 to 800.
		int ofsX = m_rcDisp[2] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// foreground(new) rectangle
		int[] aImg0Rect = new int[4];
		int[] aImg0Point = new int[2];
		// rear (old) rectangle
		int[] aImg1Rect = new int[4];
		int[] aImg1Point = new int[2];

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

	/**
	 * Mirror of komaTransition_141: back sits right of ofsX and fore left of it. At width 800 and
	 * ofsX 200, back 0 to 600 goes to 200 to 800 and fore 200 to 400 goes to 0 to 200.
	 */
	private void komaTransition_142(Graphics g) {
		final int ofsX = this.m_rcDisp[2] * this.m_nKomaTrsCountAdj
				/ this.m_nKomaTrsTime;
		// foreground(new) rectangle
		int[] aImg0Rect = new int[4];
		int[] aImg0Point = new int[2];
		// rear (old) rectangle
		int[] aImg1Rect = new int[4];
		int[] aImg1Point = new int[2];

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
		// Vertical form of komaTransition_141: the images meet at y m_rcDisp[3] - ofsY, back above
		// and fore below, with the same change at half the height.
		int ofsY = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// foreground(new) rectangle
		int[] aImg0Rect = new int[4];
		int[] aImg0Point = new int[2];
		// rear (old) rectangle
		int[] aImg1Rect = new int[4];
		int[] aImg1Point = new int[2];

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

	/**
	 * Vertical form of komaTransition_142: fore sits above ofsY and back below it.
	 */
	private void komaTransition_144(Graphics g) {
		int ofsY = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		// foreground(new) rectangle
		int[] aImg0Rect = new int[4];
		int[] aImg0Point = new int[2];
		// rear (old) rectangle
		int[] aImg1Rect = new int[4];
		int[] aImg1Point = new int[2];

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
		// Two-phase zoom. In phase A the previous image is zoomed against box A over a backdrop of
		// the new one; in phase B the new image is zoomed against box B over the previous one,
		// each frame after a background fill. Once the adjusted counter reaches m_nKomaTrsTime,
		// the new image is copied whole instead.
		if (m_koma == null)
			return;

		// komaTrans clamps adj to time, so this branch draws the last frame of every play.
		if (m_nKomaTrsTime <= m_nKomaTrsCountAdj) {
			BSLib.copyOffscr(null, this.m_BSImage.m_imgFore, null, g,
					this.m_rcDisp, this.m_rcScrDisp, false);
			return;
		}

		int nScale2 = this.m_nKomaTrsScaleFlg;
		BSLib.fillOffscr(null, g, m_nKomaBackCol, this.m_rcDisp,
				this.m_rcScrDisp, false);

		// Phase A passes the whole flag byte, but drawKomaScaleTrans tests only bits 0 to 2. Phase
		// B's progress is counted from the end of phase A, and since adj < time = A + B here, its
		// test holds whenever phase A is over.
		if (m_nKomaTrsCountAdj < m_nKomaTrsScaleA_time) {
			drawKomaScaleTrans(g, m_rcKomaTrsScaleA_box,
					m_nKomaTrsCountAdj, m_nKomaTrsScaleA_time, nScale2,
					m_BSImage.m_imgBack, m_BSImage.m_imgFore);
		} else {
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

	/**
	 * Left-to-right cell fill of komaTransition_147_148.
	 */
	private void komaTransition_147(Graphics g) {
		komaTransition_147_148(g, false);
	}

	/**
	 * Columns 32 pixels wide are cut into pairs of 32-pixel cells stacked vertically, with the
	 * pair order swapped in odd columns, and progress runs over 64 steps. In the first 32 steps a
	 * strip grows across the first cell of each pair, and in the last 32 across the second.
	 * effectNo149 false grows the strip from the cell's left edge, true from its right edge.
	 */
	private void komaTransition_147_148(Graphics g, boolean effectNo149) {
		int[] rect = new int[4];
		int[] rectC = new int[4];
		int[] rect2 = new int[4];
		boolean fClip;
		BSLib.setRECT(rect, 0, 0, m_rcDisp[2], m_rcDisp[3]);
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
				if ((i & 1) != 0) {
					int yTemp = yList[0];
					yList[0] = yList[1];
					yList[1] = yTemp;
				}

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

					// The intersection only decides whether to draw; the copy uses rectC itself.
					// With timeOld 10 and timeAdj 14, the first cell gets the strip from x + 10 to
					// x + 14.
					fClip = BSLib.intersectRect(rect2, rect, rectC);
					if (fClip) {
						BSLib.copyOffscr(rectC, this.m_BSImage.m_imgFore,
								rectC, g, this.m_rcDisp, this.m_rcScrDisp,
								false);
					}
				}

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

	/**
	 * Horizontal blinds that open from the bottom of each band.
	 */
	private void komaTransition_149(Graphics g) {
		komaTransition_087_149(g, true);
	}

    /**
     * Random cell fill with 36 x 24 cells when the display is more than 400 pixels tall, and 24 x
     * 16 cells otherwise.
     */
    private void komaTransition_151( Graphics  offgr )
    {
        int nA = ( m_rcDisp[3] > 400  ? 36 : 24  );
        int nB = ( m_rcDisp[3] > 400  ? 24 : 16  );
        komaTransition_095_096_151( offgr, nA, nB );
    }

    /**
     * Checkerboard walk by columns, rows counted from the bottom.
     */
    private void komaTransition_152( Graphics  offgr )
    {
        komaTransition_127_128_152_153( offgr, 2 );
    }


    /**
     * Checkerboard walk by columns, columns counted from the right.
     */
    private void komaTransition_153( Graphics  offgr )
    {
        komaTransition_127_128_152_153( offgr, 3 );
    }

    /**
     * コマ間トランジション拡大/縮小パラメータセット
     *
     * @param trsNo    コマ間トランジション情報の番号
     * @return 成功したらTRUE
     */
    private boolean setupKomaTransScale( int trsNo )
    {
        // Reads the 19-byte zoom record for trsNo: flags at 0, phase A time at 1, box A as four
        // shorts at 2 to 9, phase B time at 10 and box B at 11 to 18. Returns false with no field
        // changed when there is no koma, checkFileVersionOver(4, 0) fails, or the record offset is
        // 0.
        if ( m_koma == null ) {
            return false;
        }
        
        if ( !m_canvas.m_face.checkFileVersionOver( 4, 0 ) )    return false;   // ver4以前
        
        final byte[] progbin = m_canvas.m_prog.getProgBin();
        int progpos = m_canvas.m_prog.getProgKomaTransInfoOff( trsNo );
        if ( progpos == 0 )                                 return false;   // 拡大縮小設定なし

        // フラグ取得
        m_nKomaTrsScaleFlg = BSLib.getByte( progbin, progpos );

        // コマ間トランジション時間取得
        m_nKomaTrsScaleA_time = BSLib.getByte( progbin, progpos + 1 ) * 100;
        // Times are stored in units of 100 counter steps, like time * 100 in setupKomaTrans, and
        // their sum replaces m_nKomaTrsTime. With bytes 3 and 5 the times are 300 and 500, so
        // counter values 120 and 240 fall in phase A and 360 is already in phase B.
        m_nKomaTrsScaleB_time = BSLib.getByte( progbin, progpos + 10 ) * 100;
        m_nKomaTrsTime = m_nKomaTrsScaleA_time + m_nKomaTrsScaleB_time;
        final int nKomaNo = m_koma.getKomaNo();

        // コマ間トランジション拡大/縮小パラメータ
        // 場所A
        m_rcKomaTrsScaleA_box[0] = BSLib.getShort( progbin, progpos + 2 );
        m_rcKomaTrsScaleA_box[1] = BSLib.getShort( progbin, progpos + 4 );
        m_rcKomaTrsScaleA_box[2] = BSLib.getShort( progbin, progpos + 6 );
        m_rcKomaTrsScaleA_box[3] = BSLib.getShort( progbin, progpos + 8 );

        // Each box is scaled by zoomRECT with m_nScale and mode 3, then moved into display space.
        // Box A uses the previous koma (number - 1) at its last step, and box B the current koma
        // at its first step.
        BSLib.zoomRECT( m_rcKomaTrsScaleA_box, m_rcKomaTrsScaleA_box, m_nScale, 3 );

        adjustKomaTransScaleRect( nKomaNo - 1, true, m_rcKomaTrsScaleA_box );

        // 変身B
        m_rcKomaTrsScaleB_box[0] = BSLib.getShort( progbin, progpos + 11 );
        m_rcKomaTrsScaleB_box[1] = BSLib.getShort( progbin, progpos + 13 );
        m_rcKomaTrsScaleB_box[2] = BSLib.getShort( progbin, progpos + 15 );
        m_rcKomaTrsScaleB_box[3] = BSLib.getShort( progbin, progpos + 17 );

        BSLib.zoomRECT( m_rcKomaTrsScaleB_box, m_rcKomaTrsScaleB_box, m_nScale, 3 );

        adjustKomaTransScaleRect( nKomaNo, false, m_rcKomaTrsScaleB_box );
        
        return true;
    }

    /**
     * コマ間トランジション拡大/縮小描画
     *
     * @param offgrGr  描画先グラフィック
     * @param srcRect  転送元四角形へのポインタ［転送元］
     * @param progress 時間　進捗
     * @param total    時間　全体
     * @param flags    転送フラグ
     * @param imgSrc   転送元画像
     * @param imgBack  背景画像
     */
    public void drawKomaScaleTrans(   Graphics offgrGr,
                                      final int    srcRect[],
                                      final int    progress,
                                      final int    total,
                                      final int    flags,
                                      Image        imgSrc,
                                      Image        imgBack)
    {
        // Draws one zoom frame: a rectangle ares is interpolated between srcRect and the full
        // display, clipped to it, and imgSrc is scaled between that rectangle and the display.
        // Flag bit 4 first copies imgBack whole. Bit 1 makes ares move from the full display
        // toward srcRect rather than the reverse. Bit 2 draws the whole image into ares instead of
        // enlarging ares's content to fill the display.
        int[] sdisp = new int[4];
        int[] ddisp = new int[4];
        int[] sclip = new int[4];
        int[] dclip = new int[4];
        int[] ldisp = new int[4];
        int[] rdisp = new int[4];

        {
            // 背景書き込み
            if ((flags & 4) != 0) {
                BSLib.copyOffscr(null, imgBack, null, offgrGr, m_rcDisp, m_rcScrDisp, false);
            }

            BSLib.setRECT(ddisp, 0, 0, m_rcDisp[2], m_rcDisp[3]);

            // 転送元の指定
            if ((flags & 1) != 0) {
                BSLib.copyRECT(ldisp, srcRect);
                BSLib.copyRECT(rdisp, ddisp);
            }
            else {
                BSLib.copyRECT(ldisp, ddisp);
                BSLib.copyRECT(rdisp, srcRect);
            }

            // ズーム後のRECT作成
            int[] ares = new int[4];
            
            int prdr = ldisp[0];
            int nrdr = rdisp[0];
            // ares = rdisp + (ldisp - rdisp) * progress / total, so progress 0 gives rdisp and
            // progress total gives ldisp. With flag 1, box (100, 50, 200, 150), an 800 x 600
            // display and half progress, ares is (50, 25, 500, 375).
            ares[0] = ( ( prdr - nrdr ) * progress / total ) + nrdr;
            
            prdr = ldisp[1];
            nrdr = rdisp[1];
            ares[1] = ( ( prdr - nrdr ) * progress / total ) + nrdr;
            prdr = ldisp[2];
            nrdr = rdisp[2];
            ares[2] = ( ( prdr - nrdr ) * progress / total ) + nrdr;
            prdr = ldisp[3];
            nrdr = rdisp[3];
            ares[3] = ( ( prdr - nrdr ) * progress / total ) + nrdr;


            // 転送元と転送先をクリッピング
            if ( !BSLib.intersectRect( sclip, ddisp, ares ) ) {
                return;
            }
            if ((flags & 2) != 0) {
                BSLib.copyRECT( sdisp, ddisp );
                BSLib.copyRECT( dclip, sclip );
            }
            else {
                BSLib.copyRECT( sdisp, sclip );
                BSLib.copyRECT( dclip, ddisp );
            }
            BSLib.scaledOffscr(  offgrGr,
                    imgSrc,
                    dclip[0], dclip[1], dclip[2], dclip[3],
                    sdisp[0], sdisp[1], sdisp[2], sdisp[3],
                    m_rcScrDisp[0], m_rcScrDisp[1],
                    false);
        }
    }

    /**
     * True from a successful setupKomaTrans until the effect ends or initKomaTransDisp rejects the
     * number.
     */
    public boolean isKomaTrs() {
        return m_fKomaTrs;
    }
    /**
     * True while key code 105 has paused the running effect.
     */
    public boolean isKomaTrsPause() {
        return m_fKomaTrsPause;
    }

    /**
     * コマ間トランジション処理
     *
     * @param offgrGr 描画先グラフィック
     * @return コマ間トランジション中ならTRUE
     */
    public boolean komaTrans( Graphics  offgrGr )
    {
        // Called once per frame. It returns false only when no transition is running, and true for
        // every frame the transition owns, drawn or not. Each call advances m_nKomaTrsCount by
        // 120, then either ends or restarts the effect once the previous count passes
        // m_nKomaTrsTime, or draws one step of the chosen effect.
        if ( !m_fKomaTrs ) {
            return false;
        }

        // Key 105 flips the pause and is consumed at once, so it cannot also act as a skip key
        // below. While paused, nothing advances.
        if ( m_canvas.getKeyCode() == 105 ) {
            m_fKomaTrsPause = !m_fKomaTrsPause;
            m_canvas.resetKeyCode();
        }
        if ( m_fKomaTrsPause ) {
            return true;
        }

        final int viewerMode = m_canvas.m_face.getViewerMode();
        final int mainKeyCode = m_canvas.getKeyCode();

        //トランジションスキップ
        if ( ( viewerMode == 4 && ( mainKeyCode == 102 || mainKeyCode == 101
                || mainKeyCode == 103 || mainKeyCode == 104 ) )
                || (viewerMode == 2 && mainKeyCode == 102) ) {
            // Skip: viewer mode 4 with keys 101 to 104, or mode 2 with key 102, pushes the count
            // past the end and sets the loop count to 0. The end branch then runs in this same
            // call, copies the final image and consumes the key.
            m_nKomaTrsCount = m_nKomaTrsTime + 1;
            m_nKomaTrsLoop = 0;
        }

        // Both branches advance in the same way; the first call differs only in clearing
        // m_fKomaTrsFirst.
        if ( m_fKomaTrsFirst ) {
            m_fKomaTrsFirst = false;
            m_nKomaTrsCountOld = m_nKomaTrsCount;
            m_nKomaTrsCount += 120;
        } else {
            m_nKomaTrsCountOld = m_nKomaTrsCount;
            m_nKomaTrsCount += 120;
        }

        // トランジション終わり
        if ( m_nKomaTrsCountOld > m_nKomaTrsTime ) {
            m_nKomaTrsLoop--;
            // With plays left, the counters restart at 0 and initKomaTransDisp prepares the screen
            // again; nothing else is drawn in this call.
            if ( m_nKomaTrsLoop > 0 ) {
                m_nKomaTrsCountOld = 0;
                m_nKomaTrsCount = m_nKomaTrsCountOld;
                initKomaTransDisp( offgrGr );
            } else {
                // 終了している場合
                // 全体を書き直す
                BSLib.copyOffscr(null, m_BSImage.m_imgFore, null, offgrGr, m_rcDisp, m_rcScrDisp, false);

                // The whole m_imgFore is drawn first so the screen ends exactly on the new image,
                // including after a skip in which no effect drew. Then the flags are cleared and
                // the menu and key state restored.
                m_fKomaTrs      = false;
                m_fKomaTrsPause = false;
                m_canvas.setOptionMenuVisible(true);
                m_canvas.resetKeyCode();
                m_canvas.setUpdate(true);
            }
            return true;
        } else if ( ( m_nKomaTrsCountAdj = m_nKomaTrsCount ) > m_nKomaTrsTime ) {
            m_nKomaTrsCountAdj = m_nKomaTrsTime;
        }

        // コマ間トランジション処理
        switch ( m_nKomaTrsNo ) {
            // Every number that initKomaTransDisp accepts has a case here. 51 and 145 share
            // komaTransition_051 with 6- and 2-pixel cells, and 95 and 96 share the random cell
            // fill with 24 x 24 and 24 x 36 cells.
            case 2:
                komaTransition_002( offgrGr );
                break;
            case 3:
                komaTransition_003( offgrGr );
                break;
            case 4:
                komaTransition_004( offgrGr );
                break;
            case 5:
                komaTransition_005( offgrGr );
                break;
            case 6:
                komaTransition_006( offgrGr );
                break;
            case 7:
                komaTransition_007( offgrGr );
                break;
            case 8:
                komaTransition_008( offgrGr );
                break;
            case 9:
                komaTransition_009( offgrGr );
                break;
            case 10:
                komaTransition_010( offgrGr );
                break;
            case 13:
                komaTransition_013( offgrGr );
                break;
            case 14:
                komaTransition_014( offgrGr );
                break;
            case 15:
                komaTransition_015( offgrGr );
                break;
            case 16:
                komaTransition_016( offgrGr );
                break;
            case 17:
                komaTransition_017( offgrGr );
                break;
            case 18:
                komaTransition_018( offgrGr );
                break;
            case 19:
                komaTransition_019( offgrGr );
                break;
            case 20:
                komaTransition_020( offgrGr );
                break;
            case 50:
                komaTransition_050( offgrGr );
                break;
            case 51:
                komaTransition_051( offgrGr, 6 );
                break;
            case 53:
                komaTransition_053( offgrGr );
                break;
            case 54:
                komaTransition_054( offgrGr );
                break;
            case 55:
                komaTransition_055( offgrGr );
                break;
            case 56:
                komaTransition_056( offgrGr );
                break;
            case 57:
                komaTransition_057( offgrGr );
                break;
            case 58:
                komaTransition_058( offgrGr );
                break;
            case 59:
                komaTransition_059( offgrGr );
                break;
            case 60:
                komaTransition_060( offgrGr );
                break;
            case 61:
                komaTransition_061( offgrGr );
                break;
            case 62:
                komaTransition_062( offgrGr );
                break;
            case 63:
                komaTransition_063( offgrGr );
                break;
            case 64:
                komaTransition_064( offgrGr );
                break;
            case 65:
                komaTransition_065( offgrGr );
                break;
            case 66:
                komaTransition_066( offgrGr );
                break;
            case 67:
                komaTransition_067( offgrGr );
                break;
            case 68:
                komaTransition_068( offgrGr );
                break;
            case 69:
                komaTransition_069( offgrGr );
                break;
            case 70:
                komaTransition_070( offgrGr );
                break;
            case 71:
                komaTransition_071( offgrGr );
                break;
            case 72:
                komaTransition_072( offgrGr );
                break;
            case 73:
                komaTransition_073( offgrGr );
                break;
            case 74:
                komaTransition_074( offgrGr );
                break;
            case 75:
                komaTransition_075( offgrGr );
                break;
            case 76:
                komaTransition_076( offgrGr );
                break;
            case 77:
                komaTransition_077( offgrGr );
                break;
            case 78:
                komaTransition_078( offgrGr );
                break;
            case 79:
                komaTransition_079( offgrGr );
                break;
            case 80:
                komaTransition_080( offgrGr );
                break;
            case 81:
                komaTransition_081( offgrGr );
                break;
            case 82:
                komaTransition_082( offgrGr );
                break;
            case 83:
                komaTransition_083( offgrGr );
                break;
            case 84:
                komaTransition_084( offgrGr );
                break;
            case 85:
                komaTransition_085( offgrGr );
                break;
            case 86:
                komaTransition_086( offgrGr );
                break;
            case 87:
                komaTransition_087( offgrGr );
                break;
            case 88:
                komaTransition_088( offgrGr );
                break;
            case 89:
                komaTransition_089( offgrGr );
                break;
            case 90:
                komaTransition_090( offgrGr );
                break;
            case 91:
                komaTransition_091( offgrGr );
                break;
            case 92:
                komaTransition_092( offgrGr );
                break;
            case 93:
                komaTransition_093( offgrGr );
                break;
            case 94:
                komaTransition_094( offgrGr );
                break;
            case 95:
                komaTransition_095_096_151( offgrGr, 24, 24 );
                break;
            case 96:
                komaTransition_095_096_151( offgrGr, 24, 36 );
                break;
            case 97:
                komaTransition_097( offgrGr );
                break;
            case 100:
                komaTransition_100( offgrGr );
                break;
            case 109:
                komaTransition_109( offgrGr );
                break;
            case 110:
                komaTransition_110( offgrGr );
                break;
            case 111:
                komaTransition_111( offgrGr );
                break;
            case 112:
                komaTransition_112( offgrGr );
                break;
            case 113:
                komaTransition_113( offgrGr );
                break;
            case 114:
                komaTransition_114( offgrGr );
                break;
            case 115:
                komaTransition_115( offgrGr );
                break;
            case 116:
                komaTransition_116( offgrGr );
                break;
            case 119:
                komaTransition_119_120( offgrGr, 0 );
                break;
            case 120:
                komaTransition_119_120( offgrGr, 1 );
                break;
            case 121:
                komaTransition_121_122( offgrGr, 0 );
                break;
            case 122:
                komaTransition_121_122( offgrGr, 1 );
                break;
            case 127:
                komaTransition_127( offgrGr );
                break;
            case 128:
                komaTransition_128( offgrGr );
                break;
            case 129:
                komaTransition_129( offgrGr );
                break;
            case 130:
                komaTransition_130( offgrGr );
                break;
            case 131:
                komaTransition_131( offgrGr );
                break;
            case 132:
                komaTransition_132( offgrGr );
                break;
            case 133:
                komaTransition_133( offgrGr );
                break;
            case 134:
                komaTransition_134( offgrGr );
                break;
            case 135:
                komaTransition_135( offgrGr );
                break;
            case 136:
                komaTransition_136( offgrGr );
                break;
            case 137:
                komaTransition_137( offgrGr );
                break;
            case 138:
                komaTransition_138( offgrGr );
                break;
            case 139:
                komaTransition_139( offgrGr );
                break;
            case 140:
                komaTransition_140( offgrGr );
                break;
            case 141:
                komaTransition_141( offgrGr );
                break;
            case 142:
                komaTransition_142( offgrGr );
                break;
            case 143:
                komaTransition_143( offgrGr );
                break;
            case 144:
                komaTransition_144( offgrGr );
                break;
            case 145:
                komaTransition_051( offgrGr ,2 );
                break;
            case 146:
                komaTransition_146( offgrGr );
                break;
            case 147:
                komaTransition_147( offgrGr );
                break;
            case 149:
                komaTransition_149( offgrGr );
                break;
            case 151:
                komaTransition_151( offgrGr );
                break;
            case 152:
                komaTransition_152( offgrGr );
                break;
            case 153:
                komaTransition_153( offgrGr );
                break;
        }

        // Returns true even when the effect drew nothing this frame; the need to repaint is
        // signalled separately through setUpdate.
        return true;
    }

    /**
     * 表示サイズ再設定
     */
    public void resetViewSize()
    {
        // Refreshes m_rcDisp, m_rcScrDisp and m_nScale from the canvas image, discarding the third
        // rectangle. The fore and back images are not reallocated and keep the size they had when
        // initKomaTrans ran.
        m_canvas.m_BSImage.getAllDispSize( m_rcDisp, m_rcScrDisp, new int[4] );
        m_nScale = m_canvas.m_BSImage.getScale();
    }

    /**
     * コマ間トランジションセットアップ
     * @param offg オフスクリーングラフィック（再描画するときの背景）
     * @param mode            0 のときのみトランジションを開始
     * @param transitionID    コマ間トランジションNo
     * @param time     コマ間トランジション時間
     * @param loop     ループ回数（下位4ビット）
     * @param backColor 背景色
     * @return コマ間トランジションを開始したらTRUE
     */
    public boolean setupKomaTrans( Graphics  offg,
                                   int          mode,
                                   int          transitionID,
                                   int          time,
                                   int          loop,
                                   int          backColor )
    {
        // Any earlier transition is cancelled first, so transitionID 0 or a non-zero mode stops a
        // running effect and returns false. Otherwise the counters restart and initKomaTransDisp
        // prepares offg. The result is read after that call, so an effect number without a drawing
        // method returns false.
        m_fKomaTrs = false;
        m_fKomaTrsPause = false;
        m_canvas.resetKeyCode();

        if ( transitionID != 0 && mode == 0 ) {
            m_fKomaTrs = true;

            // コマ間トランジション初期化
            m_nKomaTrsNo = BSLib.getTransitionId(m_canvas.m_face.isWideMode(), transitionID);
            m_nKomaTrsCount = 0;
            m_nKomaTrsCountOld = 0;
            // Example: time 12 gives 1200 counter units, drawn in ten steps of 120. Loop 0x13
            // keeps only the low four bits, 3, and stores 4 plays.
            m_nKomaTrsTime = time * 100;
            m_fKomaTrsFirst = true;
            m_nKomaTrsLoop = ( loop & 0xf ) + 1;
            m_nKomaBackCol = backColor;

            // The option menu stays hidden until the effect ends or initKomaTransDisp rejects it.
            m_canvas.setOptionMenuVisible(false);

            // コマ間トランジション用 キャンバス初期化
            initKomaTransDisp( offg );
        }
        
        return m_fKomaTrs;
    }

    /**
     * Builds a transition without a koma: m_koma stays null, so effect 146 stops at once and
     * adjustKomaTransScaleRect does nothing, while the other effects are unaffected.
     */
    public BSKomaTrans(AbstractBSCanvas c) {
        m_canvas = c;
        m_BSImage = m_canvas.m_BSImage;
        initKomaTrans();
    }
}
