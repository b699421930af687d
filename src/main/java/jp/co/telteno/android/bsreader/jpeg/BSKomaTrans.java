package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

/*
 * コマ間の演出（トランジション）を制御するクラス
 */
public class BSKomaTrans implements BSDef {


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
		
		// The rect is left unchanged when there is no koma, and also when the page has no safety
		// frame width, which keeps n_ver nonzero for the divisions below.
		if(m_koma == null){
			return;
		}
		// 抽出箇所の左上と、枠の左上の差
		final int[] nGap = {0, 0};
		// 1ページのセーフティ枠の設定が無ければ何もしない
		if(m_canvas.m_face.getSafetyFrameW() == 0){
			return;
		}
		int nMarVer = 0;
		int nMarHor = 0;
		
		// nGap stays zero unless a koma safety frame is found below, so then only the margins
		// count.
		BSLib.setPOINT(nGap, 0, 0);
		// コマ番号が指定されていればコマのセーフティ枠の余白を取得
		if(_n_koma_no >= 0){
			// コマのオフセット
			final byte[] bbuf = m_canvas.m_prog.getProgBin();
			final int n_koma_off = m_canvas.m_prog.getProgKomaOff(_n_koma_no);
			// ステップの数
			final int n_step = BSLib.getByte(bbuf, n_koma_off + 5);
			// 枠の数と枠の番号
			final int n_frame_no = BSLib.getUShort(bbuf, n_koma_off + 11);
			// ステップ
			final int n_step_index = _use_start ? n_step - 1 : 0;
			final int nStepOff = m_canvas.m_prog.getProgKomaStepOff(_n_koma_no, n_step_index);
			int nTermVer = BSLib.getShort(bbuf, nStepOff);
			int nTermHor = BSLib.getShort(bbuf, nStepOff + 2);
			// Only when BSLib.isZoom returns 3 are values scaled by m_nScale percent. Multiplying
			// before dividing keeps precision; for example 80 at scale 150 gives 120.
			if(BSLib.isZoom(m_nScale) == 3){
				nTermVer *= m_nScale;
				nTermVer /= 100;
				nTermHor *= m_nScale;
				nTermHor /= 100;
			}
			
			// セーフティ枠の設定があるなら、上下左右のあまり幅を計算
			if(n_frame_no != 0){
				// A frame number of 0 means no safety frame, so stored numbers are one-based.
				final int n_frame = n_frame_no - 1;
				
				final int nFrameOff = m_canvas.m_prog.getProgKomaSafetyFrameOff(
						n_frame, n_step_index);
				// An offset of 0 means no frame data, so the margins stay 0.
				if(nFrameOff != 0){
					nMarVer = BSLib.getShort(bbuf, nFrameOff);
					nMarHor = BSLib.getShort(bbuf, nFrameOff + 2);
					if(BSLib.isZoom(m_nScale) == 3){
						nMarVer *= m_nScale;
						nMarVer /= 100;
						nMarHor *= m_nScale;
						nMarHor /= 100;
					}
					m_koma.calcKomaSafetyGap(nTermVer, nTermHor,
							n_frame, n_step_index, nGap);
					
				}
			}
		}
		
		// 枠の情報
		int n_ver = m_canvas.m_face.getSafetyFrameW();
		int n_hor = m_canvas.m_face.getSafetyFrameH();
		if(BSLib.isZoom(m_nScale) == 3){
			n_ver = n_ver * m_nScale / 100;
			n_hor = n_hor * m_nScale / 100;
		}

		final int cns_org_konaw = m_rcDisp[2];
		final int cns_org_konah = m_rcDisp[3];
		// The "Ver" values (frame W, nMarVer, nGap[0]) feed x and width, and the "Hor" values feed
		// y and height.
		final int cns_pity = nMarHor - nGap[1];
		final int cns_pitx = nMarVer - nGap[0];
		
		// スケーリング値を算出
		final int offx = cns_pitx - (cns_pitx  * _n_line_rc[2]) / n_ver;
		final int offy = cns_pity - (cns_pity  * _n_line_rc[3]) / n_hor;
		// The offsets must be taken from the incoming width and height, so they have to be applied
		// before the two lines below overwrite _n_line_rc[2] and [3].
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
		
		// resetViewSize must run first, because both buffers are sized from the display rect it
		// sets.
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

		final BSCanvasImage bsimg = m_BSImage;
		// The listed numbers start from the background color or from the previous koma image. Any
		// other number means no transition: the flag is cleared and the menu is shown.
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
				// If setting up the scaling fails, the transition is stopped the same way as for
				// an unknown number.
				if(!setupKomaTransScale(m_koma.getKomaTransTime())){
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
		
		final int[] n_temp_rc = new int[4];
		final int[] n_temp_pos = new int[2];
		
		// The revealed size grows linearly with the count. For example, width 240 at count 3 of 12
		// gives 60 px, and the full width at count == time. m_nKomaTrsTime must be nonzero.
		final int temp_w = (m_rcDisp[2] * m_nKomaTrsCountAdj) / m_nKomaTrsTime;

		// The rightmost temp_w columns of the new image are drawn at the left edge, so the image
		// slides in.
		BSLib.setRECT(n_temp_rc, m_rcDisp[2] - temp_w, 0, temp_w, m_rcDisp[3]);
		BSLib.setPOINT(n_temp_pos, 0, 0);
		BSLib.copyOffscr(n_temp_rc, m_BSImage.m_imgFore, n_temp_pos, _gra, m_rcDisp, m_rcScrDisp, false);
		
		m_canvas.setUpdate(true);
	}

	// コマ演出（右から左へ）
	private void komaTransition_003(final Graphics _gra){
		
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
	
		final int[] n_temp_old_rc = new int[4];
		final int[] n_temp_now_rc = new int[4];
		
		final int[][] n_diff_rc = new int[4][4];
		
		// 残りの矩形領域を求める
		final int temp_w_old = m_rcDisp[2] * m_nKomaTrsCountOld  / m_nKomaTrsTime;
		final int temp_h_old = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;
		
		final int temp_w_now = m_rcDisp[2] * m_nKomaTrsCountAdj  / m_nKomaTrsTime;
		final int temp_h_now = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;
		
		// The old and current rects share a center; integer halving can leave it off by one pixel.
		BSLib.setRECT(n_temp_old_rc, (m_rcDisp[2] - temp_w_old) / 2, (m_rcDisp[3] - temp_h_old) / 2, temp_w_old, temp_h_old);
		BSLib.setRECT(n_temp_now_rc, (m_rcDisp[2] - temp_w_now) / 2, (m_rcDisp[3] - temp_h_now) / 2, temp_w_now, temp_h_now);

		// Only the strips between the previous frame's rect and this one are copied, since earlier
		// frames already drew the inside. This relies on m_nKomaTrsCountOld holding the previous
		// frame's count. n_diff_rc has room for four rects.
		final int nDiff = BSLib.diffRect(n_temp_old_rc, n_temp_now_rc, n_diff_rc, 0);
		for(int i = 0; i < nDiff; i++){
			BSLib.copyOffscr(n_diff_rc[i], m_BSImage.m_imgFore, n_diff_rc[i], _gra, m_rcDisp, m_rcScrDisp, false);
		}
		
		m_canvas.setUpdate(true);
	}

	// コマ演出（左から右へ）
	private void komaTransition_007(final Graphics _gra){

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

		final int[] n_temp_old_rc = new int[4];
		final int[] n_temp_now_rc = new int[4];

		final int[][] n_diff_rc = new int[4][4];

		// 残りの矩形領域を求める
		final int temp_w_old = m_rcDisp[2] * m_nKomaTrsCountOld  / m_nKomaTrsTime;
		final int temp_h_old = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;

		final int temp_w_now = m_rcDisp[2] * m_nKomaTrsCountAdj  / m_nKomaTrsTime;
		final int temp_h_now = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;

		// Both rects are anchored at the top-left corner, so the reveal grows toward the
		// bottom-right.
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

		final int[] n_temp_old_rc = new int[4];
		final int[] n_temp_now_rc = new int[4];

		final int[][] n_diff_rc = new int[4][4];

		// 残りの矩形領域を求める
		final int temp_w_old = m_rcDisp[2] * m_nKomaTrsCountOld  / m_nKomaTrsTime;
		final int temp_h_old = m_rcDisp[3] * m_nKomaTrsCountOld / m_nKomaTrsTime;

		final int temp_w_now = m_rcDisp[2] * m_nKomaTrsCountAdj  / m_nKomaTrsTime;
		final int temp_h_now = m_rcDisp[3] * m_nKomaTrsCountAdj / m_nKomaTrsTime;

		// Both rects are anchored at the top-right corner.
		BSLib.setRECT(n_temp_old_rc, m_rcDisp[2] - temp_w_old, 0, temp_w_old, temp_h_old);
		BSLib.setRECT(n_temp_now_rc, m_rcDisp[2] - temp_w_now, 0, temp_w_now, temp_h_now);

		final int nDiff = BSLib.diffRect(n_temp_old_rc, n_temp_now_rc, n_diff_rc, 0);
		for(int i = 0; i < nDiff; i++){
			BSLib.copyOffscr(n_diff_rc[i], m_BSImage.m_imgFore, n_diff_rc[i], _gra, m_rcDisp, m_rcScrDisp, false);
		}

		m_canvas.setUpdate(true);
	}

	private boolean m_fKomaTrsPause;			// 演出一時停止指示
	private boolean m_fKomaTrsFirst; 				// コマ演出1回目

	private int m_nKomaTrsLoop; 				// コマ演出のループ回数

	private int m_nKomaBackCol; 				// コマデフォルトの背景色
	private int m_nKomaTrsCount; 				// コマ演出のフレームカウント
	private int m_nKomaTrsCountOld; 			// コマ演出のフレームカウント(一コマ前参照用)
	private int m_nKomaTrsCountAdj; 			// コマ演出のフレームカウント(補間処理)
	/**
	 * Divisor of every progress calculation; it must be nonzero while drawing.
	 */
	private int m_nKomaTrsTime;
	private int m_nKomaTrsNo;

	private int m_nKomaTrsScaleFlg;

	private int m_nKomaTrsScaleA_time;
	private int m_nKomaTrsScaleB_time;

	private final int[] m_rcKomaTrsScaleA_box = new int[4];
	private final int[] m_rcKomaTrsScaleB_box = new int[4];
	
	// イメージ
	private BSCanvasImage m_BSImage = null;

	// コマ
	private BSKoma m_koma = null;

	// コマ演出中フラグ
	private boolean m_fKomaTrs = false;
	
	private final int[] m_rcScrDisp = new int[4]; 	// 画面矩形
	/**
	 * Passed together with m_rcScrDisp to every fill and copy, as the koma area and the screen
	 * area.
	 */
	private final int[] m_rcDisp = new int[4]; 	// コマ表示矩形
	
	// 拡大率
	private int m_nScale = 100;
	
	private AbstractBSCanvas m_canvas;
}
