/*
 * Runs the zoom mode of continuous scroll as a polling loop on the canvas's proc stack.
 * procRScrlZoom first calls setupRScrlZoom to build an eleven-step scale table and place the two
 * buttons. Every 40 ms it then handles one key and one menu code, and each zoom-in or zoom-out
 * moves m_nScale to an adjacent table entry. After each step it shifts the page offset by half the
 * change in display size and rebuilds the page through m_rscrl. Touches on the buttons become DPAD
 * left/right key codes passed to the canvas. Exiting by key or BACK writes the chosen scale back
 * to the canvas.
 */
package jp.co.telteno.android.bsreader.rscrl;

import android.view.KeyEvent;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;

/**
 * 連続スクロールの拡大縮小処理クラス。
 */
public class BSRScrlZoom implements BSDef {

	/** 最小範囲(微妙か・・・) */
	private static final int MIN_RANGE = 10;
	/** 拡大用｜範囲(微妙か・・・) */
	private static final int RANGE_ZOOMIN = 5;
	/** 縮小用｜範囲(微妙か・・・) */
	private static final int RANGE_ZOOMOUT = 5;

	/** 表示領域 （スクリーン） ｛ 座標（x,y）幅,高さ ｝*/
	private int[] m_rcScrDisp = new int[4];

	/** 拡大ボタン座標 ｛ 座標（x,y）幅,高さ ｝ */
	private int[] m_rcZoomInButton = new int[4];

	/** 縮小ボタン座標 ｛ 座標（x,y）幅,高さ ｝ */
	private int[] m_rcZoomOutButton = new int[4];


	/**
	 * The canvas owns the proc stack, key code, update flag and scale that this mode reads and
	 * writes.
	 */
	private AbstractBSCanvas m_canvas;														//ＢＳビューワキャンバス
	private BSCanvasImage m_BSImage = null;
	private BSRScrl m_rscrl = null;
	/**
	 * Its sync object marks each loop iteration as running, so touch handling can coordinate with
	 * it.
	 */
	private BSTouch m_Touch = null;
	/**
	 * Starts from m_rscrl.getScale() and is copied to m_canvas.m_nScale on exit.
	 */
	private int m_nScale;																			// 拡大率[%]
	/**
	 * Together with m_nScaleMIN, these fix the first and last entries of m_nZoomRange and decide
	 * when the buttons turn to their OFF images.
	 */
	private int m_nScaleMAX;																	// 拡大率[%]
	private int m_nScaleMIN;																	// 縮小率[%]
	/**
	 * Replaced in setup by the array from getPageOffset, then shifted in place on each scale
	 * change.
	 */
	private int[] m_ptPageOff = new int[2];										//連続スクロールPageOffset
	private int[] m_rcZoomDisp = new int[4];									//拡大表示部座標（フリートランポリン座標）
	/**
	 * Source rectangle used by paintRScrlZoom and shifted when the scale changes.
	 */
	private int[] m_rcDisp = new int[4];												//拡大表示部座標（連続トランポリン座標）
	/**
	 * Index 0 is the minimum, 1 to 4 lie below the start scale, 5 to 9 start at it and rise, and
	 * 10 is the maximum.
	 */
	private int[] m_nZoomRange = new int[11];									// 拡大率リスト定数

	/**
	 * コンストラクタ
	 * @param canvas ＢＳビューワキャンバス。
	 */
	public BSRScrlZoom( AbstractBSCanvas canvas ) {
		m_canvas = canvas;
		m_BSImage = canvas.m_BSImage;
		m_rscrl = canvas.m_rscrl;
		m_Touch = canvas.m_Touch;
	}

	/** 拡大縮小モードのメイン処理<br> */
	public boolean procRScrlZoom() {
		
		//RScrlZoomに必要な変数群を設定
		if( setupRScrlZoom() == false ) {
			return false;
		}		

		//スレッド実行
		m_canvas.pushProc( 36 );
		// Forces the first frame to be drawn before any input is handled.
		setUpdate( true );
		repaint();
		try{
			setProcLoop( getProcSP()-1, true );
			while( isProcLoop( getProcSP()-1 ) ) {

				//マルチスレッド同期
				m_Touch.m_syncRScrlProc.setExecThread( true );
				m_rscrl.onRScrlRotaiton();		

				// Input is handled only when no repaint is pending, so at most one key and one
				// menu code are handled per drawn frame.
				if( isUpdate() == false ) {
					m_rscrl.createRSImage2(true);

					//キー処理
					keyCheckZoom();

					//メニュー処理
					optionMenuRScrlZoom();
					
					// A key or menu choice may have cleared the loop flag, in which case the
					// update flag and sync marker are cleared before leaving.
					if( isProcLoop( getProcSP()-1 ) == false ) {
						setUpdate( false );
						m_Touch.m_syncRScrlProc.setExecThread( false );
						break;
					}

					// 画面描画
					if( isUpdate()  ) {
						repaint();
					}
				}
				//マルチスレッド同期終了
				m_Touch.m_syncRScrlProc.setExecThread( false );
			
				// Polls about 25 times a second. An interrupt ends the loop, and cleanup and
				// popProc still run.
				Thread.sleep( 40 );
			}
		} catch ( InterruptedException e ) {
			
		}
		//終了処理
		exitRScrlZoom();
		m_canvas.popProc();

		return true;
	}



	/**
	 * 拡大縮小モードの準備<br>
	 * 拡大率リストとボタン座標を設定する。
	 * @return 常にtrue
	 */
	public boolean setupRScrlZoom() {
		//今見ているスケールを取得する。
		m_nScale = m_rscrl.getScale();

		//画面表示座標（スクリーン座標）を取得する。
		m_rcScrDisp = m_BSImage.getScrDisp();

		//画面表示座標（トランポリン座標）を取得する。
		m_rcDisp = m_BSImage.getDisp();

		//連続トランポリン座標を取得する。
		m_rcZoomDisp = m_rscrl.getZoomDisp();

		int bank = m_rscrl.getRScrlBank();		// バンク
		m_ptPageOff = m_rscrl.getPageOffset( bank );		//オフセット

		int nScale = m_BSImage.getScale();
		m_nScaleMAX = m_canvas.getScaleMAX();
		m_nScaleMIN = m_canvas.getScaleMIN();

		// ズーム利用の場合、倍率4段階＊2
		BSLib.resetArray( m_nZoomRange );
		// The lower step is at least MIN_RANGE and low entries clamp to the minimum. With scale
		// 100, min 50 and max 300, the lower step is 10, giving entries 1 to 4 of 60, 70, 80 and
		// 90. The upper step is 40, giving entries 5 to 9 of 100, 140, 180, 220 and 260.
		int div = (int)((nScale - m_nScaleMIN) / (float)RANGE_ZOOMIN);
		if( div < MIN_RANGE ) {
			div = MIN_RANGE;
		}
		for( int ii = RANGE_ZOOMIN-1 ; ii > 0 ; ii-- ) {
			m_nZoomRange[ii] = nScale - (RANGE_ZOOMIN - ii) * div;
			if( m_nZoomRange[ii] < m_nScaleMIN ) {
				m_nZoomRange[ii] = m_nScaleMIN;
			}
		}
		// The upper step has no floor, so when the start scale equals the maximum, entries 5 to 9
		// all equal it.
		div = (int)( (m_nScaleMAX - nScale) / (float)RANGE_ZOOMOUT );
		for( int ii = 0 ; ii < RANGE_ZOOMOUT ; ii++ ) {
			m_nZoomRange[ii+RANGE_ZOOMIN] = nScale + ii * div;
		}
		// The ends are set last, so they are always the exact limits whatever the steps produced.
		m_nZoomRange[0] = m_nScaleMIN;
		m_nZoomRange[10] = m_nScaleMAX;
		
		int wx = 0;
		int wy = 0;
		try {
			// Both buttons take the size of the zoom-in image and are right-aligned to the screen
			// width.
			wx = m_BSImage.m_resImg[ResImage.RS_SCALE_UP_ON.ordinal()].getWidth();
			wy = m_BSImage.m_resImg[ResImage.RS_SCALE_UP_ON.ordinal()].getHeight();
			
			m_rcZoomInButton[0] = m_rcScrDisp[2] - wx;
			m_rcZoomInButton[2] = wx;
			m_rcZoomInButton[3] = wy;
			
			// 選択領域
			if( m_canvas.m_face.isWideMode() ) {
				//選択ボタンの座標を設定する。
				m_rcZoomInButton[1] = wy;
				
				// In wide mode zoom-out sits directly below zoom-in, near the top.
				BSLib.copyRECT( m_rcZoomOutButton, m_rcZoomInButton );
				m_rcZoomOutButton[1] = m_rcZoomOutButton[1] + wy;
			} else {
				//選択ボタンの座標を設定する。
				m_rcZoomInButton[1] = m_rcScrDisp[3] - wy;
				
				// Otherwise both sit on the bottom edge, with zoom-out just left of zoom-in.
				BSLib.copyRECT( m_rcZoomOutButton, m_rcZoomInButton );
				m_rcZoomOutButton[0] = m_rcZoomOutButton[0] - wx;
			}
		} catch (NullPointerException e) {
			
		}

		// A missing image only skips the button layout, so the method still returns true.
		return( true );
	}

	/**
	 * スレッド処理　キー判定<br>
	 * 処理中やキーダウン中の場合に、外すと終了させるメインスレッド処理
	 */
	
	private boolean keyCheckZoom() {

		boolean bRet = true;

		// The first group of codes ends the mode and keeps the current scale, while 103 and 104
		// step down and up.
		switch( m_canvas.getKeyCode() ) {
			case 201 : 
			case 205 : 
			case 101 : 
			case 102 : 
			case 105 : 
				
				m_canvas.m_nScale = m_nScale;
				setProcLoop( getProcSP() - 1 , false );
				break;
				
			case 103 :
				// Steps only while inside the limits, and the update flag makes the loop repaint.
				if( m_nScale > m_nScaleMIN ) {
					chgRScrlZoom( -1 );
					setUpdate( true );
				}
				break;
				
			case 104 :
				if( m_nScale < m_nScaleMAX ) {
					chgRScrlZoom( 1 );
					setUpdate( true );
				}
				break;
				
			default :
				bRet = false;
				break;
		}
		// The code is cleared on every call, unknown codes included, so each key is handled once.
		resetKeyCode();
		
		return bRet;
	}

	/** 拡大率の変更（-1=縮小、1=拡大）  */
	
	private void chgRScrlZoom( int scale ) {

		int nScaleOld = m_nScale;
		int ii = 0;
		// Finds the first entry above the current scale. With the table above and scale 100, ii is
		// 6 (140).
		for( ii=0 ; ii<m_nZoomRange.length ; ii++ ) {
			if( m_nZoomRange[ii] > m_nScale ) {
				break;
			}
		}

		if( ii==0 || ii > m_nZoomRange.length )
			return;

		switch( scale ) {
			case -1 :
				// From ii 6 this gives 4, and the while loop skips any entry still at or above the
				// scale, so scale 100 becomes 90. From ii 1 it gives 0, the minimum.
				ii = ((ii-1!=0)? ii-1 : ii) - 1;
				while( ii > 0 && m_nZoomRange[ii] >= m_nScale ) {
					ii--;
				}
				m_nScale = m_nZoomRange[ii];
				break;
				
			case 1 :
				// Zooming in takes the first entry above the current scale, so 100 becomes 140.
				m_nScale = m_nZoomRange[ii];
				break;
				
			default :
				return;
		}
		
		// Shifts the page offset by half the size difference, so the view stays around the same
		// centre.
		getRScrlZoomOffset( m_ptPageOff, m_rcDisp, nScaleOld, m_nScale );

		// The zoom display rectangle is recomputed only when the page was rebuilt.
		if( createRScrlZoomImage( m_ptPageOff, m_nScale ) == true ) {
			BSLib.zoomScrtoDisp( m_rcZoomDisp , m_rcDisp, m_nScale, 0 );
		}
	}

	/** スレッド処理　メニュー処理  */
	
	private void optionMenuRScrlZoom() {
		
		// A negative code means no menu item is waiting.
		int selMenu = m_canvas.getActionOptionMenuCode();
		if( selMenu < 0 ) {
			return;
		}		
		
		ResOptionMenu[] menuTbl = ResOptionMenu.values();
		// The code is used as an ordinal of ResOptionMenu, and only BACK acts here, ending the
		// mode like the exit keys.
		switch( menuTbl[selMenu]  ) {
			case BACK :
				m_canvas.m_nScale = m_nScale;
				setProcLoop( getProcSP() - 1, false );
				break;
				
			default :
				break;
		}
		// Cleared after any valid code so it is not handled twice.
		m_canvas.resetActionOptionMenuCode();
	}

	/** ボタンの描画<br> */
	public void paintRScrlZoom( Graphics g, int paintMode ) {

		// Draws the zoomed page first so the buttons lie on top of it.
		BSLib.copyOffscr( null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true );

		int zin = ResImage.RS_SCALE_UP_ON.ordinal();
		int zout = ResImage.RS_SCALE_DOWN_ON.ordinal();
		// At a limit the matching button uses its OFF image.
		if( m_nScale == m_nScaleMAX ) {
			zin = ResImage.RS_SCALE_UP_OFF.ordinal();
		}
		if( m_nScale == m_nScaleMIN ) {
			zout = ResImage.RS_SCALE_DOWN_OFF.ordinal();
		}
		
		//拡大縮小ボタンを描画する。
		if( isProcLoop( getProcSP()-1 ) == true ) {
			// Buttons are drawn only while the mode's loop flag is still set.
			BSLib.putResImage( g, m_BSImage.m_resImg[zin], m_rcZoomInButton[0], m_rcZoomInButton[1], 16, 
													m_rcScrDisp[0], m_rcScrDisp[1], true );
			BSLib.putResImage( g, m_BSImage.m_resImg[zout], m_rcZoomOutButton[0], m_rcZoomOutButton[1], 16, 
													m_rcScrDisp[0], m_rcScrDisp[1], true );
		}
		return;
	}

	/** 終了処理  */
	
	public boolean exitRScrlZoom() {

		// Cleanup of the page state belongs to m_rscrl.
		m_rscrl.exitRScrlZoom();
		return( true );
	}


	// ========================================
	//
	// キー処理
	//
	// ========================================
	private boolean keyPressed( int keyCode ) {

		return m_canvas.keyPressed( keyCode );
	}

	// ========================================
	//
	/**
	 * フリータッチへ移行可能か判断します。
	 * @param inPoint 入力座標
	 * @return OFF=フリータッチ処理へ。ON=ボタン処理へ。
	 */
	//
	// ========================================
	public boolean isRScrlZoomTouchButton( Coordinate inPoint ) {
		
		// True when the point lies on either button, so the touch is not handled as a free touch.
		return chkRScrlZoomTouchButtonRect( inPoint ) != 0;
	}


	// ========================================
	//
	/**
	 * タッチ解放処理。<br>
	 * オプションメニューでも同様なので、リターンする。
	 * @param inPoint 入力座標
	 * @return ボタンのキーコード、ボタン外ならズームのキーコード
	 */
	//
	// ========================================
	public int touchReleasedRScrlTapZoom( Coordinate inPoint ) {
		
		// A tap off both buttons returns the ZOOM menu key code instead of 0.
		int code = touchRScrlZoomButton( inPoint );
		if( code == 0 ) {
			// ボタン外ならズームのキーコードを返す
			code = ResOptionMenu.ZOOM.getKeyCode();
		}
		return code;
	}

	// ========================================
	//
	/**
	 * タッチ解放処理。
	 * @param inPoint 入力座標
	 * @return ON=対象ボタン処理、OFF=ボタンなし
	 */
	//
	// ========================================
	public boolean touchReleasedRScrlLongTouchZoom( Coordinate inPoint ) {
		
		// Only a release on a button is fed to the canvas as a key, and false leaves the touch to
		// the caller.
		int code = touchRScrlZoomButton( inPoint );
		if( code != 0 ) {
			keyPressed( code );
			return true;
		}
		return false;
	}


	// ========================================
	//
	/**
	 * フリータッチへ移行可能か判断します。
	 * @param inPoint 入力座標
	 * @return ０：フリータッチ処理へ。３：縮小ボタン、２：拡大ボタン。
	 */
	//
	// ========================================
	private int chkRScrlZoomTouchButtonRect( Coordinate inPoint ) {

		// 縮小ボタン領域
		if( inPoint.isInsideRect( m_rcZoomOutButton, m_rcScrDisp, 16 ) ) {
			// Zoom-out is tested first, so it wins where the two rectangles overlap.
			return 3;
		}

		// 拡大ボタン領域
		if( inPoint.isInsideRect( m_rcZoomInButton, m_rcScrDisp, 16 ) ) {
			return 2;
		}

		return 0;
	}


	// ========================================
	//
	/**
	 * タッチ解放処理。<br>
	 * @param inPoint 入力座標
	 * @return ボタンに対応するキーコード、ボタンなしは0
	 */
	//
	// ========================================
	private int touchRScrlZoomButton( Coordinate inPoint ) {
		
		// Maps zoom-out to DPAD_LEFT and zoom-in to DPAD_RIGHT.
		int keyCode = chkRScrlZoomTouchButtonRect( inPoint );
		if( keyCode == 3 ) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else if( keyCode == 2 ) {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		} else { 
			keyCode =  0;
		}
		return keyCode;
	}

	// ========================================
	//
	/**
	 * 拡大率変更時の座標のずれをオフセットへ加算する。
	 * @param inwkPoint オフセット
	 * @param inrcScrn 表示領域
	 * @param nrcScaleNow 変更前の拡大率
	 * @param nScaleNow 変更後の拡大率
	 */
	//
	// ========================================
	public static void getRScrlZoomPointOffset( int inwkPoint[] , int inrcScrn[], int nrcScaleNow, int nScaleNow ) {

		// Maps the area's origin at the old and new scales and adds the difference, so that point
		// stays in place.
		final int	basePoint[] = new int[2];
		final int	nextPoint[] = new int[2];
		
		//オフセットの計算
		BSLib.zoomScrtoPoint( basePoint, inrcScrn, nrcScaleNow, 0 );
		BSLib.zoomScrtoPoint( nextPoint, inrcScrn, nScaleNow, 0 );
		int offsetX = basePoint[0] - nextPoint[0];
		int offsetY = basePoint[1] - nextPoint[1];

		//オフセットの移動
		inwkPoint[0] += offsetX;
		inwkPoint[1] += offsetY;
	}

	// ========================================
	//
	/**
	 * 拡大率変更時の表示領域の差分の半分をオフセットへ加算する。
	 * @param inwkOffset オフセット
	 * @param inrcScrn 表示領域
	 * @param nrcScaleNow 変更前の拡大率
	 * @param nextScale 変更後の拡大率
	 */
	//
	// ========================================
	public static void getRScrlZoomOffset( int inwkOffset[], int inrcScrn[], int nrcScaleNow, int nextScale ) {

		final int	basePoint[] = new int[4];
		final int	nextPoint[] = new int[4];
		
		//画面表示座標（フリートランポリン座標）を取得する。
		BSLib.zoomScrtoDisp( basePoint, inrcScrn, nrcScaleNow, 0 );
		BSLib.zoomScrtoDisp( nextPoint, inrcScrn, nextScale, 0 );

		// オフセット調整
		int offsetX = (basePoint[2] - nextPoint[2]) / 2;
		int offsetY = (basePoint[3] - nextPoint[3]) / 2;

		//オフセットの移動
		inwkOffset[0] += offsetX;
		inwkOffset[1] += offsetY;

	}
	
	// ========================================
	//
	/**
	 * 矩形を拡大率変更後の座標へ変換する。
	 * @param inwkOffset 矩形
	 * @param inrcScrn 表示領域
	 * @param nrcScaleNow 変更前の拡大率
	 * @param nextScale 変更後の拡大率
	 */
	//
	// ========================================
	public static void getRScrlZoomRect( int inwkOffset[], int inrcScrn[], int nrcScaleNow, int nextScale ) {
		
		// The rectangle's origin is shifted on a copy while its size is rescaled, then the shifted
		// origin is put back over the result.
		final int[] _POINT_ = new int[2];

		BSLib.copyPOINT( _POINT_, inwkOffset );
		
		BSRScrlZoom.getRScrlZoomOffset( _POINT_, inrcScrn, nrcScaleNow, nextScale );
		
		BSLib.zoomRECT(inwkOffset,inwkOffset,nrcScaleNow, 0 );
		BSLib.zoomScrtoDisp(inwkOffset,inwkOffset,nextScale,0);
		
		inwkOffset[0] = _POINT_[0];
		inwkOffset[1] = _POINT_[1];
	}

	/** 拡大画像を作成する。 */
	private boolean createRScrlZoomImage( int ptOff[], int nScale ) {
		// The result is simply what resetRScrlPage returns.
		if( m_rscrl.resetRScrlPage( ptOff, nScale ) == false ) {
			return false;
		}
		return true;
	}

	/**
	 * These wrappers forward to the canvas, which holds the proc stack, loop flags, update flag
	 * and key state.
	 */
	private int getProcSP() {
		return m_canvas.getProcSP();
	}

	private boolean isProcLoop( int proc ) {
		return m_canvas.isProcLoop( proc );
	}

	private boolean isUpdate() {
		return m_canvas.isUpdate();
	}

	private void repaint() {
		m_canvas.repaint();
	}

	private void resetKeyCode() {
		m_canvas.resetKeyCode();
	}

	private void setProcLoop( int proc, boolean loop ) {
		m_canvas.setProcLoop( proc, loop );
	}

	private void setUpdate( boolean update ) {
		m_canvas.setUpdate( update );
	}
	
}
