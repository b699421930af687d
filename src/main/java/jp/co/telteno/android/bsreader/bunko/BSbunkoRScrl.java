/*
 * Animates the bunko scroll mode's view offset from where it is now to the stored position of the
 * next or previous frame. setupBunkoRSScrl picks the target frame, records the start and end
 * points, the start time and a duration, and turns the canvas scroll flag on. bunkoRScrlScrl is
 * then called repeatedly: it moves the shared offset m_bk_fcimgoff in a straight line as time
 * passes and redraws. On the call after the duration ends, it clears the flag and commits the
 * target frame number. getFcimgoff copies the offset out for callers.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSLib;

public class BSbunkoRScrl {
	private int[] m_rcDisp 							= new int[4];
	protected int[] m_ptScrlBegin					= new int[2];
	protected int[] m_ptScrlEnd 					= new int[2];
	private int[] m_bk_fcimgoff						= new int[2];
	private int m_nScrlCount;
	private int m_nScrlTime;
	/**
	 * Start time of the running scroll in milliseconds; setRScrlScrollMillis can push it forward.
	 */
	private long m_nScrollMillis;
	/**
	 * Frame number that becomes current once the running scroll finishes.
	 */
	private int m_nBunkoRSScrlAfterFrame;
	private int m_nScale							= 100;

	private AbstractBSCanvas m_canvas = null;
	private BSBunko m_bunko = null;

	public BSbunkoRScrl(AbstractBSCanvas canvas, BSBunko bunko) {
		m_canvas = canvas;
		m_bunko = bunko;
		m_rcDisp = m_canvas.m_BSImage.getDisp();
		// The scale is captured once here as a primitive, and later calls use this copy.
		m_nScale = m_canvas.m_BSImage.getScale();
	}

	/** 文庫モードスクロールの場合の次フレーム位置をセット */
	private boolean bunkoRScrlFramePos(int nFrameCount, int nFrame, int[] pt) {
    	// Frame positions exist only when getSwapXY() returns 2 and nFrame is a valid index;
    	// otherwise pt is left untouched and false is returned.
    	if (m_bunko.getSwapXY() != 2 || nFrame < 0 || nFrame >= nFrameCount) {
    		return false;
    	}

    	byte[] bunkobin = m_bunko.getBunkobin();
    	// Each frame entry is four bytes holding two 16-bit coordinates, so frame 3 starts 12
    	// bytes after the frame list offset; the bound check keeps all four bytes inside the
    	// array.
    	int offset = m_bunko.getFrameListOff() + nFrame * 4;
    	if (bunkobin == null || offset < 0 || offset > bunkobin.length - 4) {
    		return false;
    	}

    	int x, y;
    	// isVT chooses which of the two 16-bit readers decodes the entry.
    	if (m_bunko.isVT()) {
    		x = BSLib.getShort(bunkobin, offset);
    		y = BSLib.getShort(bunkobin, offset + 2);
    	} else {
    		x = BSLib.getShortR(bunkobin, offset);
    		y = BSLib.getShortR(bunkobin, offset + 2);
    	}

    	int[] disp = new int[4];
    	// Subtracting half the zoomed display size turns the frame point into the top-left offset
    	// that centres it: x = 500 with a display width of 320 gives pt[0] = 340.
    	BSLib.zoomScrtoDisp(disp, m_rcDisp, m_nScale, 3);
   		pt[0] = x - disp[2] / 2; // センター
   		pt[1] = y - disp[3] / 2;

		return true;
	}

	/** 文庫モードのスクロール */
	public boolean bunkoRScrlScrl() {
		if (!m_canvas.isScroll()) {
			return false;
		}

		// Interpolation runs while the duration has not run out; once it has, including a duration
		// of 0, the else branch ends the scroll on this call.
		if (m_nScrlCount < m_nScrlTime) {
			m_nScrlCount = (int)(System.currentTimeMillis() - m_nScrollMillis);
			int nKey = m_canvas.getKeyCode();
			// 所定のキー入力でスクロールを即完了
			if (m_nScrlCount > m_nScrlTime || nKey == 102 || nKey == 101
					|| nKey == 103 || nKey == 104 || nKey == 105) {
				m_nScrlCount = m_nScrlTime;
			}
			if (m_nScrlCount > m_nScrlTime) {
				m_nScrlCount = m_nScrlTime;
			}

			// Linear interpolation: begin 0, end 400, duration 100 ms and 50 ms elapsed give 0 +
			// 400 * 50 / 100 = 200.
			m_bk_fcimgoff[0] = m_ptScrlBegin[0] + (m_ptScrlEnd[0] - m_ptScrlBegin[0]) * m_nScrlCount / m_nScrlTime;
			m_bk_fcimgoff[1] = m_ptScrlBegin[1] + (m_ptScrlEnd[1] - m_ptScrlBegin[1]) * m_nScrlCount / m_nScrlTime;

			m_bunko.drawBunko();
			
		} else {
			// The target frame becomes current only now, after the last interpolated position has
			// been drawn.
			m_canvas.setScroll(false);
			m_bunko.setBunkoRScrlFrameNo(m_nBunkoRSScrlAfterFrame);
		}
		// Runs on both branches, so a key that skipped the scroll is consumed and the canvas is
		// flagged for redraw.
		m_canvas.resetKeyCode();
		m_canvas.setUpdate(true);
		return true;
	}

	public void getFcimgoff(int[] fc) {
		BSLib.copyPOINT(fc, m_bk_fcimgoff);
	}

	public void resetFcimgoff() {
		BSLib.setPOINT(m_bk_fcimgoff, 0, 0);
	}

	/** 文庫モードスクロールの場合のスクロールにかかった時間を積算 */
	public void setRScrlScrollMillis(long t) {
		// Adding t to the start time lowers every later elapsed value by t, so that time is not
		// counted as scroll progress.
		m_nScrollMillis += t;
	}

	/**
	 * 文庫モードスクロールの準備
	 *
	 * @return 実際にスクロールの設定をした場合true
	 */
	public boolean setupBunkoRSScrl(int nFrameCount, boolean bPrevFlag) {
		// Any running scroll is stopped first; if the neighbouring frame is out of range, false is
		// returned and the scroll stays off.
		m_canvas.setScroll(false);
		int nFrame;
		if (!bPrevFlag) {
			nFrame = m_bunko.getBunkoRScrlFrameNo() + 1;
			if (nFrame >= nFrameCount) {
				return false;
			}
		} else {
			nFrame = m_bunko.getBunkoRScrlFrameNo() - 1;
			if (nFrame < 0) {
				return false;
			}
		}
		// The scroll starts from the current offset, not from the current frame's stored position.
		BSLib.copyPOINT(m_ptScrlBegin, m_bk_fcimgoff);
		bunkoRScrlFramePos(nFrameCount, nFrame, m_ptScrlEnd);

		int len = BSLib.pointLength(m_ptScrlBegin, m_ptScrlEnd);
		m_nScrollMillis = System.currentTimeMillis(); // スクロール開始時間を保存
		int ms = 200;
		// The duration is a quarter of the distance in milliseconds, capped at 600: a distance of
		// 1000 gives 250, 4000 gives 600, and a distance under 4 gives 0, so the scroll finishes
		// on its first step.
		m_nScrlTime = (len >> 2) * ms / 200;
		if (m_nScrlTime > 600) {
			m_nScrlTime = 600;
		}
		m_nScrlCount = 0;
		m_nBunkoRSScrlAfterFrame = nFrame;
		m_canvas.setScroll(true);
		return true;
	}

	/** 文庫モードスクロールのフレーム位置を現在のオフセットにセット */
	public boolean bunkoRScrlFramePos(int nFrameCount, int nFrame) {
		// Jumps straight to the frame by writing into the live offset, with no animation; on false
		// the offset is unchanged.
		return bunkoRScrlFramePos(nFrameCount, nFrame, m_bk_fcimgoff);
	}
}
