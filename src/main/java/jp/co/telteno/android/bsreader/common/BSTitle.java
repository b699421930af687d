/*
 * Runs the reader's title stage. procTitle draws a title image off screen, shows a splash dialog,
 * loads settings, face.bin and, in viewer mode 2, prog.bin, then dismisses the splash. paintTitle
 * copies that image to the screen. The three display rectangles are filled by procTitle or
 * onConfigurationChanged and read by paintTitle, so one of those must run before painting. The
 * static end flag is cleared when procTitle starts and set only when it succeeds, and
 * isProcTitleEnd exposes it.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.jpeg.BSProg;
import jp.co.telteno.android.bsreader.setting.BSSetting;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;

public class BSTitle implements BSDef {

	/**
	 * Not final because a first procTitle run replaces it with the array from getRealDisp.
	 */
	private int rcRealDisp[] = new int[4];
	private final int rcScrDisp[]  = new int[4];
	private final int rcDisp[]     = new int[4];
	/**
	 * Static, so it is shared by every BSTitle instance.
	 */
	private static boolean m_fProcTitleEnd;
	/**
	 * Holds procTitle's fold argument; when true, setup is skipped and paintTitle draws scaled
	 * with copyWide.
	 */
	private boolean        m_fProcTitleFirstEnd;
	private BSCanvasImage m_BSImage  = null;
	private AbstractBSCanvas      m_canvas;
	private AbstractBSViewer            m_parent = null;

	public BSTitle(AbstractBSCanvas canvas){
		m_canvas = canvas;
		// The canvas context must be an AbstractBSViewer, or this cast throws ClassCastException.
		m_parent = (AbstractBSViewer) m_canvas.getContext();
		m_BSImage= m_canvas.m_BSImage;
	}

	public static AbstractBSViewer getParent(BSTitle title){
		return title.m_parent;
	}


	/**
	 * マスター情報の取得
	 * @return
	 */
	private boolean getMasterBin() {

		// Any earlier master is dropped first, so a failed read leaves it null.
		if(m_canvas.m_master != null)
			m_canvas.m_master = null;

		// A null result is a read failure and returns false; an empty array means there is no
		// master file and returns true.
		byte[] data = m_canvas.getControlFile("master.bin", 1, 0x110);
		if (data == null) return false;

		/* マスター情報が存在しない */
		if (data.length == 0)
			return true;

		/* バージョンのチェック */
		int ver_h = BSLib.getByte(data, 4);
		int ver_l = BSLib.getByte(data, 5);
		// A version mismatch is passed to procError, yet the master is still built below.
		if (BSFace.checkViewerVersion(ver_h, ver_l) == false) {
			// エラー
			m_canvas.m_error.procError(new BSException(ErrorCode.ERRCODE_FILEVERSION));
		}

		m_canvas.m_master = new BSComposite(data);
		m_canvas.m_master.initMasterBin(ver_h, ver_l);

		return true;

	}
	public static boolean isProcTitleEnd() { return m_fProcTitleEnd; }


	public void onConfigurationChanged(){
		/* 画面表示の初期化 */
		m_canvas.m_BSImage.initDisplay(m_parent);

		m_canvas.m_BSImage.getAllDispSize(rcDisp, rcScrDisp, rcRealDisp);
		/* 表示用イメージの取得 */
		m_BSImage.m_imgDisp = Image.createImage(rcDisp[2], rcDisp[3]);
		m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();

		m_canvas.drawTitle(m_BSImage.m_graDisp, rcDisp, rcScrDisp, false);
	}


	/**
	 * タイトル処理
	 * @param g
	 */
	public void paintTitle(Graphics g, int syst_flg) {

		// The bar height is computed once, while it is still -1; when isOverHoneyComb is false it
		// stays 0.
		if( m_canvas.m_BSImage.getSystemBarHeight() == -1 ) {
			int nSystemH = 0;
			if( AbstractBSViewer.isOverHoneyComb() ) {
				Display dis = ( (WindowManager) m_canvas.getContext().getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
				int nScreenW = BSCanvasImage.getWidth( dis );
				int nScreenH = BSCanvasImage.getHeight( dis );
				// Read crosswise: nWinW takes the canvas height and nWinH its width.
				int nWinW = m_canvas.getHeight();
				int nWinH = m_canvas.getWidth();

				// 画面サイズとウィンドウサイズの組み合わせからシステムバーの高さを求める
				int nPortW = nScreenW, nPortH = nWinW;
				if( nWinW == nScreenH ) {
					if( nWinH == nScreenW ) {
						nPortW = nScreenH;
					} 
					else {
						nPortH = nWinH;
					}
				}
				else if( nWinW == nScreenW ) {
					if( nWinH != nScreenH ) {
						nPortW = nScreenH;
						nPortH = nWinH;
					}
				}
				else if( nWinH != nScreenH ) {
					nPortW = nScreenH;
				}
				else if( nWinW == nScreenW ) {
					nPortW = nScreenH;
					nPortH = nWinH;
				}

				// E.g. a screen of 800x1280 with canvas height 1232 and width 800 matches no
				// equality, takes the nWinH branch, sets nPortW to 1280 and keeps nPortH 1232,
				// giving 48.
				nSystemH = nPortW - nPortH;
			}

			try
			{
				// Negative differences become 0.
				if( nSystemH < 0 ) {
					nSystemH = 0;
				}

				m_canvas.m_BSImage.setSystemBarHeight( m_canvas.getContext(), nSystemH );
			}
			catch( Exception e )
			{
			}
		}


		// The destination starts below the system bar.
		int r[] = new int[4];
		r[0] = rcDisp[0];
		r[1] = m_canvas.m_BSImage.getSystemBarHeight();
		r[2] = rcDisp[2];
		r[3] = rcDisp[3];

		// Wide mode turns the canvas 180 degrees about the real display's center;
		// drawCanvasRestore below must pair with it.
		if(m_canvas.m_face != null && m_canvas.m_face.isWideMode()) {
			g.drawCanvasTurn(180f, rcRealDisp[2]/2, rcRealDisp[3]/2);
		}
		if (m_fProcTitleFirstEnd == false) {
			BSLib.copyOffscr(r, m_BSImage.m_imgDisp, null, g, rcDisp, rcScrDisp, true);
		}
		else {
			BSLib.copyWide(g, m_BSImage.m_imgDisp, null, rcDisp, rcScrDisp, m_BSImage.getScale(), true);
		}
		if(m_canvas.m_face != null && m_canvas.m_face.isWideMode()) {
			g.drawCanvasRestore();
		}
	}

	public boolean procTitle(boolean fold) {

		// popProc runs only on the success path further down.
		m_canvas.pushProc(1);

		m_fProcTitleEnd = false;

		/* フラグのセット */
		m_fProcTitleFirstEnd = fold;
		// First run: copy the real display size into both working rectangles and rebuild the title
		// image at that size.
		if (m_fProcTitleFirstEnd == false) {
			/* 表示情報の取得 */
			rcRealDisp = m_canvas.m_BSImage.getRealDisp();
			/* 作成 */
			BSLib.copyRECT(rcScrDisp, rcRealDisp);
			BSLib.copyRECT(rcDisp, rcRealDisp);

			/* 表示用のイメージの解放 */
			if (m_BSImage.m_imgDisp != null) {
				// The old image is released before a new one is allocated, with a collection
				// requested in between.
				m_BSImage.m_imgDisp = null;
				m_BSImage.m_graDisp = null;
				System.gc();
			}
			/* タイトル描画用イメージのサイズ */
			/* 表示用イメージの取得 */
			m_BSImage.m_imgDisp = Image.createImage(rcDisp[2], rcDisp[3]);
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();

			m_canvas.drawTitle(m_BSImage.m_graDisp, rcDisp, rcScrDisp, false);
			m_canvas.paintWait();

			// The dialog is shown on the UI thread, and this thread waits 1000 ms afterwards.
			m_parent.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					getParent(BSTitle.this).showSplashDialog();
				}
			} );
			BSLib.runnerWait(1000);

			Context context = m_canvas.getContext();
			// 設定の作成と反映
			BSSetting.createSetting( context, context.getResources() );
			BSMedia.reflectSetting( context );
		}
		else {
			// Later runs only refresh the rectangles from the current image.
			m_canvas.m_BSImage.getAllDispSize(rcDisp, rcScrDisp, rcRealDisp);
		}
		// face.bin 読み込み
		if (!m_canvas.readFaceBin()) {
			return false;
		}

		// Runs only on the first run, after readFaceBin has set m_face.
		if( false == m_fProcTitleFirstEnd ) {
			BSSyncManager.getInstance().getBookReedSequence(m_canvas.m_face);
		}

		// prog.bin 読み込み
		if (m_canvas.m_face.getViewerMode() == 2) {
			// A null file stops the title stage with false.
			byte[] data = m_canvas.getControlFile(BSLib.mkFileName(0, 0, m_canvas.m_master, "prog"), 2, 16);
			if (data == null) {
				return false;
			}
			m_canvas.m_prog = new BSProg(m_canvas.m_face, data);
		}

		m_canvas.popProc();
		m_fProcTitleEnd = true;

		// Only a successful run dismisses the splash.
		m_parent.dismissSplashDialog();

		return true;

	}

}
