/*
 * Renders a single-panel preview into an offscreen page image for continuous scroll. It takes the
 * canvas's image holder and scroll state by reference, so the new image is stored where the canvas
 * reads it. The balloon list must be built before the first balloon and its plane are read. The
 * source rectangle is then trimmed to the page's aspect ratio and copied scaled into the page
 * image.
 */
package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Image;

/**
 * ＢＳスクロール画像キャッシュクラス。
 *
 */
public class BSRScrlImageCash implements BSDef {

	/**
	 * Kept for the canvas, while the two fields below are the canvas's own objects, read once.
	 */
	private AbstractBSCanvas	m_canvas;		//ＢＳビューワキャンバス
	private BSCanvasImage			m_BSImage = null;
	private BSRScrl						m_rscrl = null;

	/**
	 * コンストラクタ
	 * @param canvas ＢＳビューワキャンバス。
	 */
	public BSRScrlImageCash(AbstractBSCanvas canvas) {
		// Copies the references at construction, so a later replacement of canvas.m_BSImage or
		// canvas.m_rscrl is not seen here.
		m_canvas = canvas;
		m_BSImage = canvas.m_BSImage;
		m_rscrl = canvas.m_rscrl;
	}


	/**
	 * 一頭身の表示を行う。
	 * @param rcPage ページ矩形
	 * @return true=正常終了、false=異常終了。
	 */
	public boolean createRScrlSmallpage( int rcPage[] ) {

		// A failed list build stops the method before any image is touched.
		if( m_rscrl.createRScrlballoonList( true, false ) == false ) {
			return false;
		}

		//最初の枠のBalloonNoを取得する。
		int nBalloon = m_rscrl.getBalloonParam();

		//1頭身のAPIのための位置情報を取得する。
		int rcRect[] = m_rscrl.getPagePlane( nBalloon );

		// 座標を0にする。
		rcPage[0] = 0;
		// The caller's rcPage is changed in place, so it leaves with its origin at zero.
		rcPage[1] = 0;
		rcRect[0] = 0;
		rcRect[1] = 0;

		// ----------------------
		// 先ずは、使うImage
		if( m_BSImage.m_imgRSPage != null ) {
			// Drops both the old image and its graphics so the gc calls below can reclaim it
			// before a page-sized image is allocated.
			m_BSImage.m_imgRSPage = null;
			m_BSImage.m_graRSPage = null;
		}
		System.gc();
		System.gc();
		m_BSImage.m_imgRSPage = Image.createImage( rcPage[2], rcPage[3] );
		m_BSImage.m_graRSPage = m_BSImage.m_imgRSPage.getGraphics();
		// ----------------------
		
		int nColor		= m_rscrl.getPageBackColor();

		// Fills the whole new page with the page background colour before the panel is drawn.
		BSLib.fillOffscr( null, m_BSImage.m_graRSPage, nColor, rcPage, rcPage, false );

		//コマ側だったら小コマに対しての処理。
		if( m_rscrl.getBalloonAtr() == 0 ) {
			// The larger of the two percentages decides the scale, and the other axis of rcRect is
			// trimmed evenly. For a 240x320 page and a 480x480 rect, wx is 50 and wy is 66, so
			// balance is 66. The else branch then computes (480-363)/2=58, giving rcRect x 58 and
			// width 364.
			int wx = rcPage[2] * 100 / rcRect[2];	// スケール[%]
			int wy = rcPage[3] * 100 / rcRect[3];
			int balance = wx > wy ? wx : wy;
			if( balance == wx ) {
				wy = (rcRect[3] - rcPage[3] * 100 / balance ) / 2;
				rcRect[1] = wy;
				rcRect[3] -= 2 * wy;
			} else {
				wx = (rcRect[2] - rcPage[2] * 100 / balance ) / 2;
				rcRect[0] = wx;
				rcRect[2] -= 2 * wx;
			}

			//１頭身ＩＭＧ用のＯｆｆｓｃｒｅｅｎを確保して、そこに小コマを描きこんで、コマを作成する。
			m_rscrl.createRSImgBallon();
			
			//１頭身ＩＭＧ用のＯｆｆｓｃｒｅｅｎに小コマ情報をコピーする。
			BSLib.copyScaledOffscr(m_BSImage.m_graRSPage, m_BSImage.m_imgRSPage, m_BSImage.m_imgBalloon, rcPage, rcRect, balance, true, false);
			
		} else {
			// Non-zero attributes return false, even though the page image has already been
			// replaced and filled.
			return false;
		}

		// True only when the panel was drawn.
		return true;

	}
	
}
