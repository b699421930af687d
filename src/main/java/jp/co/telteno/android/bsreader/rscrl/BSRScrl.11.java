package jp.co.telteno.android.bsreader.rscrl;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;

// This file is an excerpt of the BSRScrl class. It covers screen rotation handling,
// drawing of the page, event and overlay layers, and the main viewer loop.
// Members used here that are declared elsewhere in the class:
//   private boolean beginRScrlSeqScrlMesbox()
//   private void calcPageToDisp(int[] is, int[] is1)
//   private int chkZoomPage(int i)
//   private boolean createZoomPage(int i)
//   private boolean endRScrlSeqScrlMesbox()
//   private void exitRScrlview()
//   private void fillScrlClickFrame(int i, Graphics graphics, boolean z)
//   private int getProcSP()
//   private int getRScrlPageScaleMIN()
//   private boolean isProcLoop(int i)
//   private boolean isUpdate()
//   private boolean keyCheckRScrlview()
//   private boolean loopRScrlSeqScrlIcon()
//   private boolean optionMenuRScrlview()
//   private void paintDebugview(Graphics graphics)
//   private void paintScrlClickFrame(int i, Graphics graphics, boolean z)
//   private void putRScrlSeqScrlIcon(Graphics graphics, int i)
//   private void readyRScrlevent()
//   private void repaint()
//   private boolean resetRScrlGraphics()
//   private boolean rscrlDialogSelectedIndex()
//   private boolean rscrlSeekBarSelectedIndex()
//   private boolean rscrlSndEndAutoStep()
//   private boolean rscrlWaitTimeAutoStep()
//   private void setOptionMenuVisible(boolean z)
//   private void setProcLoop(int i, boolean z)
//   private void setRScrlConfigurationChanged(int[] is, int[] is1, int[] is2, boolean z)
//   private void setUpdate(boolean z)
//   private boolean setupRScrlview()
//   private boolean touchRScrlPagejump()
//   public boolean chgRScrlSeqScrl()
//   public boolean createRSImage2(boolean z)
//   public boolean isRotate180()
//   public boolean onConfigurationChanged180()
//   public boolean scrollRScrl()
public class BSRScrl implements BSDef {
	private AbstractBSViewer		m_parent;
	private BSError					m_error;
	private BSFace					m_face;
	private AbstractBSDL			m_dl;
	private AbstractBSAsync			m_async;
	private BSCanvasImage			m_BSImage;
	private BSTouch					m_Touch;
	private BSMedia					m_media;
	private boolean					m_fEvent;
	private int						m_nEventNo;
	private int						m_nEventVibration;
	private boolean					m_fEventDispDisenable;
	private int						m_nRScrlBank;
	private int						m_nPageNo;
	private int						m_nPageTrs;
	private int						m_nZoomPage;
	public  BSRScrlZoom				m_rscrlZoom;
	private int[]					m_rcRealDisp;		// ＲＳ表示矩形パラメータ反映中実サイズ
	private int[]					m_rcScrDisp;		// ＲＳ表示矩形
	private int[]					m_rcDisp;			// ＲＳ滑り出し矩形
	private int[][]					m_ptDispOff;		// １ページ表示発動ＯＦＦＳＥＴ
	public boolean					m_fUseRSImgcash;
	private boolean					m_fRScrlSeqScrl;
	private boolean					m_fRScrlViewerResult;
	private int						m_nScale;
	private int						m_nScaleFit;
	private AbstractBSCanvas		m_canvas;
	public void onConfigurationChanged90() {
		if(m_BSImage.resetDisplaySize(m_parent, m_face)) {
			// A suspended viewer loop cannot finish a rotation, so the exec flag is cleared here
			// and the wait below depends only on the wait-process flag.
			if(m_canvas.isSuspending()) {
				m_canvas.setRotationExec(false);
			}
			// Waits until no other rotation is in progress. The update flag is cleared on every
			// pass so no repaint runs while the layout is changing.
			while(m_canvas.isRotationWaitProcess() || m_canvas.isRotationExec()) {
				if(isUpdate()) {
	 				setUpdate(false);
				}
				try {
					Thread.sleep(10);
					Thread.yield();
				} catch (InterruptedException e) {
				}
			}
			m_canvas.setRotationExec(true);
			m_canvas.setRotationStart(true);
			int nRotation		= m_parent.getWindowManager().getDefaultDisplay().getOrientation();
			int nRotationOld	= m_canvas.BSgetRotation();
			m_canvas.setRotation(nRotation);
			setUpdate(false);
			float fAngle	= 90;
			// Picks the turn for the old frame: if the new orientation is one step past the old
			// one (0→1, 3→0), turn by 270 degrees, otherwise by 90.
			if(((nRotationOld + 1) % 4) == nRotation) {
				fAngle	= 270;
			}
			Matrix	matrix	= new Matrix( );
			matrix.postRotate(fAngle);
			// Snapshot of the current frame, turned to the new orientation before the display
			// sizes are recomputed. It is drawn back below as a placeholder until the fade in
			// onRScrlRotaiton runs.
			Bitmap	imgOld	= Bitmap.createBitmap(m_BSImage.m_imgDisp.getBitmap(), 0, 0, m_BSImage.m_imgDisp.getBitmap().getWidth(), m_BSImage.m_imgDisp.getBitmap().getHeight(), matrix, true);
			int[]	rcRealDisp	= new int[4];
			int[]	rcDisp		= new int[4];
			int[]	rcScrDisp	= new int[4];
			int		nWideScale		= m_canvas.getScaleMIN();
			if((m_nScale == nWideScale) && (nWideScale != m_nScaleFit) && (m_fRScrlSeqScrl == false) ) {	// ワイド表示のとき以前、横サイズにおいて等倍だった場合、縦表示のとき以前の縦サイズにおいての必要スケールに変更
				chgRScrlSeqScrl();
			}
			m_BSImage.getAllDispSize(rcRealDisp, rcDisp, rcScrDisp);
			m_nScaleFit	= m_BSImage.getScale();
			m_nScale	= m_nScaleFit;
			this.setRScrlConfigurationChanged(rcRealDisp, rcDisp, rcScrDisp, true);
			this.resetRScrlGraphics();
			// Finds the proc entry beneath the rotation fade (15) and an optional 5 under it. With
			// 15 on top and 5 below, the entry checked is SP-3; with 15 alone it is SP-2;
			// otherwise it is SP-1.
			int nSubPos	= -1;
			if (m_canvas.getProcStack(getProcSP() - 1) == 15) {
				nSubPos--;
				if (m_canvas.getProcStack(getProcSP() - 2) == 5) {
					nSubPos--;
				}
			}
			if (m_canvas.getProcStack(getProcSP() + nSubPos) == 6) {
				setProcLoop(getProcSP() + nSubPos, false);
			}
			if (m_canvas.getProcStack(getProcSP() + nSubPos) == 36) {
				setProcLoop(getProcSP() + nSubPos, false);
			}
			m_canvas.m_nScale	= m_nScaleFit;
			int nRScrlPageScaleMIN	= this.getRScrlPageScaleMIN();
			m_canvas.setScaleMIN(nRScrlPageScaleMIN);
			
			// The new layout goes to the back buffer and the display gets the rotated old frame.
			// The fade later copies m_imgBf back over it.
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
			m_BSImage.m_graDisp.drawRegion(imgOld, 0.0f);
			setUpdate(false);
			// Recycled only after drawRegion has used it.
			imgOld.recycle();
			m_canvas.setRotationStart(false);
		}
	}
	public void onConfigurationChangedMenuTop() {
		if(m_BSImage.resetDisplaySize(m_parent, m_face)) {
			if(m_canvas.isSuspending()) {
				m_canvas.setRotationExec(false);
			}
			while(m_canvas.isRotationWaitProcess() || m_canvas.isRotationExec()) {
				if(isUpdate()) {
					setUpdate(false);
				}
				try {
					Thread.sleep(10);
					Thread.yield();
				} catch (InterruptedException e) {
				}
			}
			// Unlike the 90 path, this one keeps no snapshot and stops no proc loops.
			int nRotation		= m_parent.getWindowManager().getDefaultDisplay().getOrientation();
			m_canvas.setRotation(nRotation);
			int[]	rcRealDisp	= new int[4];
			int[]	rcDisp		= new int[4];
			int[]	rcScrDisp	= new int[4];
			int		nWideScale		= m_canvas.getScaleMIN();
			if((m_nScale == nWideScale) && (nWideScale != m_nScaleFit) && (m_fRScrlSeqScrl == false) ) {	// ワイド表示のとき以前、横サイズにおいて等倍だった場合、縦表示のとき以前の縦サイズにおいての必要スケールに変更
				chgRScrlSeqScrl();
			}
			m_BSImage.getAllDispSize(rcRealDisp, rcDisp, rcScrDisp);
			m_nScaleFit	= m_BSImage.getScale();
			m_nScale	= m_nScaleFit;
			this.setRScrlConfigurationChanged(rcRealDisp, rcDisp, rcScrDisp, true);
			this.resetRScrlGraphics();
			m_canvas.m_nScale	= m_nScaleFit;
			int nRScrlPageScaleMIN	= this.getRScrlPageScaleMIN();
			m_canvas.setScaleMIN(nRScrlPageScaleMIN);
		}
	}
	public boolean onRScrlRotaiton180() {
		m_canvas.closeOptionMenu();
		if(onConfigurationChanged180() == false) {
			return	false;
		}
		{
			m_Touch.onTouchRScrlRotaiton();
			int nZoomPage	= this.chkZoomPage(m_nScale);
			m_nZoomPage	= nZoomPage;
			if(nZoomPage >= 0) {
				createZoomPage(nZoomPage);
				m_nPageTrs	= 0;
				m_nZoomPage	= -1;
				// No fade proc is pushed on the 180 path, so the entry to stop is at SP-1.
				if(m_canvas.getProcStack(getProcSP() - 1) == 6) {
					setProcLoop(getProcSP() - 1, false);
				}
			}
			if(m_canvas.getProcStack(getProcSP() - 1) == 36) {
				setProcLoop(getProcSP() - 1, false);
			}
			// Event 9 with backlight enabled has its dimmed look reapplied after the redraw.
			if(m_fEvent && (m_nEventNo == 9) && m_media.isBacklightEnable()) {
				BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
			}
			m_Touch.setTouchEventEnable(true);
			setUpdate(true);
			repaint();
			// Releases callers waiting in onConfigurationChanged90.
			m_canvas.setRotationExec(false);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		return	true;
	}
	public void onRScrlRotaiton() {
		// If the 180 handling fails, the normal rotation handling below still runs.
		if(isRotate180()) {
			if(onRScrlRotaiton180()) {
				return;
			}
		}
		if(m_canvas.getRotationMenu() == 2) {
			int nZoomPage	= chkZoomPage(m_nScale);
			m_nZoomPage	= nZoomPage;
			if(nZoomPage >= 0) {
				createZoomPage(nZoomPage);
				m_nPageTrs = 0;
				m_nZoomPage	= -1;
			}
			if(m_canvas.getProcStack(getProcSP() - 1) == 6) {
				setProcLoop(getProcSP() - 1, false);
			}
			setUpdate(true);
			repaint();
			// Reset so the menu-requested rotation is handled only once.
			m_canvas.setRotationMenu(-1);
			return;
		}
		if(m_canvas.isRotationExec()) {
			m_Touch.onTouchRScrlRotaiton();
			// Proc 15 marks the fade. onConfigurationChanged90 looks for it to find the entry
			// below.
			m_canvas.pushProc(15);
			repaint();
			// 回転時のフェード表示
			try {
				setProcLoop(getProcSP() - 1, true);
				int		nTriTattle	= 0;
				// Fade sequence at 40 ms per step. Steps 0-2 stack a 0x54 black layer each. Step 3
				// shows the buffer plainly. Steps 4 and 5 show it under alpha (6-n)*0x54, giving
				// 0xA8 and then 0x54. Step 6 copies the buffer and ends the loop. Steps are not
				// counted while a rotation is starting or an update is pending.
				while(isProcLoop(getProcSP() - 1)) {
					if(m_canvas.isSuspending()) {
						m_canvas.waitRun();
						continue;
					} else if(m_canvas.isRotationStart() || isUpdate()) {
					} else {
						if(nTriTattle < 3) {
							BSLib.fillOffscr(null, m_BSImage.m_graDisp, 0x54000000, m_rcDisp, m_rcScrDisp, false);
						} else if(nTriTattle == 3) {
							BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
							BSLib.fillOffscr(null, m_BSImage.m_graDisp, 0x00000000, m_rcDisp, m_rcScrDisp, false);
						} else {
							BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
							BSLib.fillOffscr(null, m_BSImage.m_graDisp, ((0x00000000 + (6 - nTriTattle) * 0x54) << 24), m_rcDisp, m_rcScrDisp, false);
						}
						setUpdate(true);
						if(nTriTattle >= 6) {
							BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
							m_canvas.paintWait();
							setProcLoop(getProcSP() - 1, false);
						}
						if(!isProcLoop(getProcSP() - 1)) {
							setUpdate(false);
							break;
						}
						if(isUpdate()) {
							repaint();
						}
						nTriTattle++;
					}
					Thread.sleep(40);
				}
			} catch (InterruptedException e1) {
			}
			int		nZoomPage	= this.chkZoomPage(m_nScale);
			m_nZoomPage	= nZoomPage;
			if(nZoomPage >= 0) {
				// The wait-process flag is held while the zoom page is built, so
				// onConfigurationChanged90 waits for it.
				m_dl.setDLThreadWaitFlag(false);
				m_canvas.setRotationWaitProcess(true);
				createZoomPage(nZoomPage);
				m_canvas.setRotationWaitProcess(false);
				m_nPageTrs = 0;
				m_nZoomPage	= -1;
				// SP-2 because the fade's proc 15 is still on top here.
				if(m_canvas.getProcStack(getProcSP() - 2) == 6) {
					setProcLoop(getProcSP() - 2, false);
				}
				if(m_canvas.getProcStack(getProcSP() - 2) == 36) {
					setProcLoop(getProcSP() - 2, false);
				}
			}
			if(m_fEvent && (m_nEventNo == 9) && m_media.isBacklightEnable()) {
				BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
			}
			m_Touch.setTouchEventEnable(true);
			m_canvas.paintWait();
			m_canvas.popProc();
			m_canvas.setRotationExec(false);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}
	public void paintRScrlRtation(Graphics gra, int rcUpdate)	{
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, gra, m_rcDisp, m_rcScrDisp, true);
	}
	public void paintRScrlZoom(Graphics gra, int rcUpdate)	{
		// Wide mode draws the layer turned 180 degrees about the display centre. Every turn must
		// be paired with the restore below.
		if(m_face.isWideMode()) {
			gra.drawCanvasTurn(180, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		m_rscrlZoom.paintRScrlZoom(gra, rcUpdate);
		if(m_face.isWideMode()) {
			gra.drawCanvasRestore();
		}
	}
	public void paintRScrlballoon(Graphics gra, int rcUpdate)	{
		if(m_face.isWideMode()) {
			gra.drawCanvasTurn(180, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, gra, m_rcDisp, m_rcScrDisp, true);
		this.putRScrlSeqScrlIcon(gra, rcUpdate);
		if(m_canvas.isRotationExec() == false) {
			fillScrlClickFrame(m_nRScrlBank, gra, true);
			paintScrlClickFrame(m_nRScrlBank, gra, true);
		}
		if(m_face.isWideMode()) {
			gra.drawCanvasRestore();
		}
	}
	public void paintRScrlevent(Graphics gra, int rcUpdate)	{
		// Events 12 and 14 are painted even when the event flag is off.
		if((m_fEvent == false) && (m_nEventNo != 12) && (m_nEventNo != 14)) {
			return;
		}
		if(m_face.isWideMode()) {
			gra.drawCanvasTurn(180, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		switch(m_nEventNo) {
		case	1:
		case	2:
		case	3:
		case	4:
		case	8:
		case	9:
		case	10:
		case	11:
			// The shake offset is twice m_nEventVibration, for example 3 gives 6 px. It is on x in
			// wide mode and on y otherwise.
			int[]	ptVibration	= new int[2];
			if(m_face.isWideMode()) {
				BSLib.setPOINT(ptVibration, m_nEventVibration * 2, 0);
			} else {
				BSLib.setPOINT(ptVibration, 0, m_nEventVibration * 2);
			}
			if(m_fEventDispDisenable == false) {
				BSLib.copyOffscr(null, m_BSImage.m_imgDisp, ptVibration, gra, m_rcDisp, m_rcScrDisp, true);
			} else {
				// Without a back buffer the area is filled with gray instead.
				if(m_BSImage.m_graBf != null) {
					BSLib.copyOffscr(null, m_BSImage.m_imgBf, ptVibration, gra, m_rcDisp, m_rcScrDisp, true);
				} else {
					BSLib.fillOffscr(null, gra, 0x00808080, m_rcDisp, m_rcScrDisp, true);
				}
			}
			break;
		default:
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, gra, m_rcDisp, m_rcScrDisp, true);
			break;
		};
		if(m_face.isWideMode()) {
			gra.drawCanvasRestore();
		}
	}
	public void paintRScrlview(Graphics gra,int rcUpdate)	{
		if(m_face.isWideMode()) {
			gra.drawCanvasTurn(180, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, gra, m_rcDisp, m_rcScrDisp, true);
		this.putRScrlSeqScrlIcon(gra, rcUpdate);
		if(m_face.isWideMode()) {
			gra.drawCanvasRestore();
		}
		paintDebugview(gra);
	}
	/**
	 * nPageNo must be a valid index into m_ptDispOff.
	 */
	public void posPageToDisp( int[] posPage, int[] posDisp, int nPageNo ) {
		 calcPageToDisp( posPage, posDisp );
		 posDisp[0] -= m_ptDispOff[nPageNo][0];
		 posDisp[1] -= m_ptDispOff[nPageNo][1];
	}
	public boolean procRScrlview()	{
		m_canvas.pushProc( 4 );

		// ＲＳビュー 事前準備
		if (!setupRScrlview()) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_SETUPVIEW));
		}
		
		if (!m_canvas.isAppFinish()) {
			setUpdate(true);
			repaint();
		
			
			// While the keyguard is up the loop only polls every 40 ms. If it was locked at entry,
			// a further 100 ms passes after unlock before rotation is read.
			KeyguardManager km = (KeyguardManager)m_parent.getSystemService(Context.KEYGUARD_SERVICE);
			boolean bLocked = km.inKeyguardRestrictedInputMode();
			boolean bLockedFirst = bLocked;
			try {
				while(bLocked) {
					if(m_canvas.isSuspending()) {
						m_canvas.waitRun();
					}
					Thread.sleep(40);
					bLocked	= km.inKeyguardRestrictedInputMode();
				}
				if(bLockedFirst == true) {
					Thread.sleep(100);
				}
			} catch( Exception e ) {
			}

			int nRotation		= m_parent.getWindowManager().getDefaultDisplay().getOrientation();
			m_canvas.setRotation( nRotation );
			m_canvas.setRotationable(true);

			try {
				// ＲＳ実行
				setProcLoop( getProcSP() - 1, true );
				setOptionMenuVisible(true);
				m_canvas.closeOptionMenu();
				m_Touch.setTouchEventEnable(true);
				while( isProcLoop( getProcSP() - 1 ) ) {
					// Marks this thread as busy for the shared sync object while one pass runs.
					// The mark is cleared after the pass.
					m_Touch.m_syncRScrlProc.setExecThread( true );
					if( m_Touch.m_syncRScrlProc.isProcJudge() ) {
						if (m_canvas.isSuspending()) {
							m_canvas.waitRun();
						} else {
							onRScrlRotaiton();
							if( !isUpdate() ) {
								if( !touchRScrlPagejump() ) {
									// Runs once. Each break skips the remaining steps of this
									// pass.
									do {
										readyRScrlevent();
										
										// Checked again, since a rotation can arrive after
										// readyRScrlevent.
										onRScrlRotaiton();
										
										if( scrollRScrl() ) {
											break;
										}
										
										// キャッシュが有効の場合画像をダウンロードする
										if (m_fUseRSImgcash) {
											m_async.fileLD( m_nPageNo );
										}
										
										// スクロールアイコン処理
										loopRScrlSeqScrlIcon();
										
										readyRScrlevent();
	
										createRSImage2(true);
										
										// スクロールイベント処理
										if( beginRScrlSeqScrlMesbox() ) {
											break;
										}
										if( endRScrlSeqScrlMesbox() ) {
											break;
										}
										if( rscrlDialogSelectedIndex() ) {
											break;
										}
										if( rscrlSndEndAutoStep() ) {
											break;
										}
										if( rscrlWaitTimeAutoStep() ) {
											break;
										}
										if( rscrlSeekBarSelectedIndex() ) {
											break;
										}
										keyCheckRScrlview();
										// Repeats until optionMenuRScrlview returns false.
										while(optionMenuRScrlview() == true) {
											
										}
									} while( false );
								}
								if( !isProcLoop( getProcSP() - 1 ) )	{
									setUpdate(false);
									break;
								}
								if( isUpdate() ) {
									repaint();
								}
							}
						}
						m_Touch.m_syncRScrlProc.setExecThread( false );
					}
					Thread.sleep(40);
				}
			} catch( InterruptedException e1 ) { }
		}
		// Pending configuration changes are waited on before teardown and before the proc 4 entry
		// is popped.
		m_canvas.waitOnConfigurationChanged();
		exitRScrlview();
		m_canvas.popProc();
		return m_fRScrlViewerResult;
	}
}
