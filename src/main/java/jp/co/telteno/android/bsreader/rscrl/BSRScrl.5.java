package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.Bookmark;

public class BSRScrl implements BSDef
{
	private boolean					m_fClickFrameBlink;
	private boolean					m_fRScrlSndEndAutoStep;
	private boolean					m_fScrollBack;
	public int						m_nBalloonIndex;
	public int						m_nBalloonListCount;
	private int						m_nEventNo;
	protected int					m_nFrameMax;
	private int						m_nPageNo;
	private int						m_nRScrlBank;
	private int						m_nRScrlWaitTimeAutoStep;
	private int						m_nZoom;
	private AbstractBSViewer		m_parent;
	private BSError					m_error;
	private BSFace					m_face;
	private BSComposite				m_master;
	private AbstractBSAsync			m_async;
	private BSTouch					m_Touch;
	private BSMenu					m_menu;
	private ExtentionPage			m_rscrlExtentionPage;
	private int[]					m_rcRealDisp;
	private int[]					m_rcScrDisp;
	private int[]					m_rcDisp;
	private int[]					m_rcZoomDisp;
	public boolean[]				m_fEnableOffscr;
	private int[][]					m_ptPageOff;
	private int[]					m_nFrameNo;
	private byte[]					m_bBalloonList;
	public int[][]					m_rcPlaneRect;
	private boolean					m_fRScrlSeqScrl;
	private boolean					m_fRScrlViewerResult;
	private int						m_nScale;
	private int						m_nScaleFit;
	private int						m_nZoomImageScale;
	private AbstractBSCanvas		m_canvas;

	/**
	 * Steps through the current frame right to left, then top to bottom. Returns the frame number
	 * plus one, so 0 means the last frame has been passed. The caller subtracts one again.
	 */
	private int nextRScrlMoveFrameViewer(int[] dstPos, int bank )
	{
		int[] frameRect = new int[4];
		int frameNo = m_nFrameNo[bank];
		
		int safetyFrameOff = getRScrlSafetyFrameOff( frameNo );
		if ( safetyFrameOff != 0 ) {
			getRScrlFrameRect(frameNo, frameRect);
		} else {
			getFrameRect(frameNo, frameRect);
			BSRScrlZoom.getRScrlZoomRect(frameRect, m_rcDisp, m_nScaleFit, m_nScale);
		}
		
		BSLib.copyPOINT(dstPos, m_ptPageOff[ bank ]);
		
		int[] zoomRect = new int[4];
		BSLib.copyRECT(zoomRect, m_rcZoomDisp);
		
		rscrlGetPageEdgePos(m_rcPlaneRect[0], zoomRect, frameRect, frameRect);
		rscrlGetPageOverOffset(frameRect, zoomRect);
		
		int zoomWidth = zoomRect[2];
		// Each step is 10 pixels short of the view size, so consecutive views overlap by 10. A
		// 300-wide view moves 290 at a time.
		int zoomNextMoveV = zoomWidth - 10;
		
		int zoomHeight = zoomRect[3];
		int zoomNextMoveH = zoomHeight - 10;
		
		// Horizontal movement reached the left edge of the frame: move down, or on to the next frame
		if (dstPos[0] <= frameRect[0]) {
			// The view's bottom already reaches the frame's bottom, so this frame is done and the
			// next one begins.
			if (dstPos[1] + zoomHeight >= frameRect[1] + frameRect[3]) {
				frameNo++;
				if (getFrameCount() == frameNo) {
					return 0;
				}
				safetyFrameOff = getRScrlSafetyFrameOff( frameNo );
				if ( safetyFrameOff != 0 ) {
					getRScrlFrameRect(frameNo, frameRect);
				} else {
					getFrameRect(frameNo, frameRect);
					BSRScrlZoom.getRScrlZoomRect(frameRect, m_rcDisp, m_nScaleFit, m_nScale);
				}
				// A frame wider than the view starts at its right edge. A narrower one starts at
				// its left edge.
				if (frameRect[2] >= zoomRect[2]) {
					dstPos[0] = frameRect[0] + frameRect[2] - zoomRect[2];
				} else {
					dstPos[0] = frameRect[0];
				}
				dstPos[1] = frameRect[1];
			} else {
				// Returns to the frame's right edge to begin the next row.
				dstPos[0] = frameRect[0] + frameRect[2] - zoomWidth;
				// A full step down would pass the bottom, so the view is aligned to the frame's
				// bottom instead.
				if (dstPos[1] + zoomHeight + zoomNextMoveH > frameRect[1] + frameRect[3]) {
					if (frameRect[3] >= zoomHeight) {
						dstPos[1] = frameRect[1] + frameRect[3] - zoomHeight;
					} else {
						dstPos[1] = frameRect[1];
					}
				} else {
					dstPos[1] = dstPos[1] + zoomNextMoveH;
				}
			}
		} else {
			if (dstPos[0] - zoomNextMoveV < frameRect[0]) {
				dstPos[0] = frameRect[0];
			} else {
				dstPos[0] = dstPos[0] - zoomNextMoveV;
			}
		}
		
		// The final position is clamped to the page edges, so a view larger than the frame never
		// shows area outside the page.
		rscrlGetPageEdgePos(m_rcPlaneRect[0], zoomRect, dstPos, dstPos);
		rscrlGetPageOverOffset(dstPos, zoomRect);
		return frameNo + 1;
	}
	
	/**
	 * Returns true only when the last page was already showing and the contents were finished.
	 * Touch input is disabled for the whole page turn.
	 */
	private boolean nextRScrlPage()
	{
		m_canvas.closeOptionMenu();
		if (m_canvas.isRotationExec()) {
			return false;
		}
		
		boolean finish = false;
		
		m_Touch.setTouchEventEnable( false );
		
		if ( m_face.getFileMax() - 1 > m_nPageNo ) {
			m_canvas.setRotationWaitProcess( true );
			
			// Captured before the page setup so that the pre-turn sequential-scroll state can be
			// passed on at the end.
			boolean scrl = m_fRScrlSeqScrl;
			int pageNo = m_nPageNo + 1;
			// Result 0 means the file is still loading and must be waited for. Result 1 means it
			// is already available. Any other value is an error code.
			int res = m_async.asyncGetFile(pageNo, false);
			if ( res != 0 && res != 1 ) {
				m_error.procError( new BSException( res ) );
				return false;
			}
			
			if ( res == 0 ) {
				m_canvas.showProgressBar( true );
				if ( !m_async.asyncWait( pageNo, true ) ) {
					m_canvas.showProgressBar( false );
					m_Touch.setTouchEventEnable( true );
					return false;
				}
			}
			m_canvas.showProgressBar( false );
			
			if ( !setupRScrlPage(pageNo) ) {
				m_error.procError( new BSException( ErrorCode.ERRCODE_DL ) );
				return false;
			}
			
			setupRScrlFrame( m_nRScrlBank, 0, 1 );
			setRScrlConstSeqScrl();
			m_fEnableOffscr[ m_nRScrlBank ] = true;
			
			clearImageDisp();
			renderRScrl(true);
			nextRScrlFrame();
			setMainViewerIcon(m_nPageNo);
			setupRScrlInsideEvent();
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep(false);
			setUpdate(true);
			setRScrlSecScrlMesable( scrl );
			
			if ( m_Touch.m_fTouchNext ) {
				setupRScrlSeqScrl();
			}
			
			if ( m_parent.isMainMenuVisible() ) {
				m_canvas.m_mainMenu.updatePage();
				m_canvas.m_mainMenu.updateSeekBar(m_nPageNo);
			}
			
			m_canvas.setRotationWaitProcess( false );
		} else {
			// Auto-stepping and pending events are cleared so nothing advances past the end of the
			// contents.
			m_fRScrlSndEndAutoStep = false;
			m_nRScrlWaitTimeAutoStep = 0;
			m_nEventNo = 0;
			m_menu.selContentsFinish();
			
			finish = true;
		}
		
		setUpdate(true);
		m_Touch.setTouchEventEnable( true );
		return finish;
	}
	
	/**
	 * Order matters: scroll within the page first, then restore an expanded page, and only then
	 * turn the page.
	 */
	private void nextRScrlStep()
	{
		if (setupRScrlScroll(0)) {
			setScroll(true);
			m_fScrollBack = false;
		} else  if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
			rscrlExpandPageRestore();
		} else {
			nextRScrlPage();
		}
	}
	
	private void optionMenuRScrlballoon()
	{
		m_canvas.getActionOptionMenuCode();
	}
	
	/**
	 * Returns true only when another menu action is dispatched in its place. On those paths the
	 * pending menu code is not reset here.
	 */
	private boolean optionMenuRScrlview()
	{
		int index = m_canvas.getActionOptionMenuCode();
		// A negative code means no option-menu action is pending.
		if (index < 0) return false;
		if (index == R.menu.v_c_bsr_option_menu_list) {
			int res = m_menu.procMainmenu();
			m_canvas.waitOnConfigurationChanged();
			switch (res) {
			case 1:
			{
				int newPageNo = -1;
				if (m_master != null) {
					newPageNo = m_master.getIndexPageNo(m_menu.getJumbTableViewMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma());
				} else {
					// With no master, the jump-table page is one-based, while m_nPageNo is
					// zero-based.
					newPageNo = m_menu.getJumpTablePage() - 1;
				}
				rscrlPagejump(newPageNo);
				if (m_parent.isMainMenuVisible()) {
					m_canvas.m_mainMenu.updatePage();
					m_canvas.m_mainMenu.updateSeekBar(newPageNo);
				}
			}
				break;
					
			case 3:
			{
				int newPageNo = m_canvas.m_menu.getBookMrakJumpPage();
				rscrlUseBookmarkJump(newPageNo);
				if( m_parent.isMainMenuVisible() ){
					m_canvas.m_mainMenu.updatePage();
					m_canvas.m_mainMenu.updateSeekBar(newPageNo);
				}
			}
				break;

			// Leaves the viewer, ending the current processing loop level before exiting the
			// canvas.
			case 4:
				m_fRScrlViewerResult = false;
				setProcLoop(getProcSP() - 1, false);
				m_canvas.exit();
				break;

			case 9:
				m_canvas.selectOptionsItemAction( R.menu.v_c_bsr_option_menu_info );
				return true;

			case 10:
				setMainViewerIcon(m_nPageNo);
				break;
			}
			setUpdate(true);
		} else if (index == R.menu.v_c_bsr_option_menu_sync) {
			m_parent.excuteSyncProcessing();
		} else if (index == R.menu.v_c_bsr_option_menu_bookmark) {
			BSSyncManager syncManager = BSSyncManager.getInstance();
			// Toggles the bookmark on the current page. An existing one is removed, otherwise one
			// is added unless the size limit is already reached. Each failure shows dialog 16.
			Bookmark bookmark = syncManager.getBookmark(m_nPageNo);
			if (bookmark == null) {
				if (BSSyncManager.getInstance().checkBookMarkSizeError()) {
					String title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
					String message = ResourceString.getResString(ResString.SYNC_BOOKMARK_SIZE_OVER);
					m_canvas.setDialogMessageBox(true);
					m_canvas.setDialgMessage(16, title, message, null);
					setUpdate(true);
				} else if (!syncManager.addBookmarkSequence(m_nPageNo)) {
					String title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
					String message = ResourceString.getResString(ResString.SYNC_BOOKMARK_ADD_FAILED);
					m_canvas.setDialogMessageBox(true);
					m_canvas.setDialgMessage(16, title, message, null);
					setUpdate(true);
				} 
			} else {
				if (!syncManager.removeBookmarkSequence(bookmark)) {
					String title = ResourceString.getResString(ResString.SYNC_FAILED_TITLE);
					String message = ResourceString.getResString(ResString.SYNC_BOOKMARK_REMOVE_FAILED);
					m_canvas.setDialogMessageBox(true);
					m_canvas.setDialgMessage(16, title, message, null);
					setUpdate(true);
				}
			}
			if (m_parent.isMainMenuVisible()) {
				m_canvas.m_mainMenu.updatePage();
				m_canvas.m_mainMenu.updateSeekBar(m_nPageNo);
			}		
			setMainViewerIcon(m_nPageNo);
		} else if (index == R.menu.v_c_bsr_option_menu_info) {
			int res = m_menu.procMainmenu();
			switch (res) {
			case 8:
				m_canvas.selectOptionsItemAction( R.menu.v_c_bsr_option_menu_list );
				return true;
	
			case 11:
				setMainViewerIcon(m_nPageNo);
				break;
	
			}
		} else if (index == R.menu.v_c_bsr_option_menu_whole_on
			|| index == R.menu.v_c_bsr_option_menu_whole_off) {
			chgRScrlWholePage();
		} else if (index == R.menu.v_c_bsr_option_menu_sequence_on
			|| index == R.menu.v_c_bsr_option_menu_sequence_off) {
			chgRScrlSeqScrl();
		}
		m_canvas.resetActionOptionMenuCode();
		return false;
	}
	
	private void paintDebugview(Graphics g)
	{
		
		// Drawn only in debug mode.
		if (!AbstractBSViewer.isDebugMode()) {
			return;
		}
		
		g.setFont(25);
		BSLib.setColorRGB(g, 255);
		g.drawString(
				new StringBuilder()
					.append("Gradia : ")
						.append(BSLib.isGradia())
					.append(", ABI : ")
						.append(BSLib.getAbi())
					.toString()
				, 0, 40, 0);
		g.drawString(
				new StringBuilder()
					.append("DisplayScale : ")
						.append(m_nScale)
					.append(" %")
					.toString()
				, 0, 80, 0);
		g.drawString(
				new StringBuilder()
					.append("ImageScale : ")
						.append(m_nZoomImageScale)
					.append(" %")
					.toString()
				, 0, 120, 0);
	}
	
	/**
	 * The image is always re-rendered. It is pushed to the screen only when isShow is true,
	 * otherwise the update flag is cleared.
	 */
	private void paintRSImageable(boolean isShow)
	{
		clearImageDisp();
		renderRScrl(true);
		if (isShow) {
			setUpdate(true);
			repaint();
		} else {
			setUpdate(false);
		}
	}
	
	private void paintScrlClickFrame(int bank, Graphics g, boolean isBuf)
	{
		if (m_nBalloonListCount > 0 && isScrlBalloonClickEvent()) {
			int[] scrlRect = new int[4];
			int[] realDisp = new int[4];
			int[] intersectRect = new int[4];
	
			int[] disp = new int[4];
			BSLib.copyRECT(disp, m_rcZoomDisp);
			// Clipping is limited to the screen area while the frame is drawn, then restored by
			// the second clipOffscr call.
			BSLib.clipOffscr(
					g,
					0, 0,
					m_rcScrDisp[2],
					m_rcScrDisp[3],
					m_rcDisp,
					m_rcScrDisp,
					m_rcRealDisp,
					isBuf
				);
			getScrlClickEventRect(m_bBalloonList[m_nBalloonIndex], scrlRect);
			rectPageToDisp(scrlRect, scrlRect, bank);
	
			BSLib.setRECT(realDisp, 0, 0, disp[2], disp[3]);
			// The frame is drawn only if the balloon's click area overlaps the visible zoomed
			// area.
			if (BSLib.intersectRect(intersectRect, realDisp, scrlRect)) {
				// blinking frame: alternate between two colors
				int color = m_fClickFrameBlink ? 255 : 0;
				// Page-space coordinates are scaled by the display scale before drawing.
				BSLib.zoomRECT(scrlRect, scrlRect, m_nScale, 0);
				BSLib.frameOffscr(
						scrlRect,
						g,
						color,
						m_rcDisp,
						m_rcScrDisp,
						isBuf
					);
			}
			
			BSLib.clipOffscr(
					g,
					null,
					m_rcDisp,
					m_rcScrDisp,
					m_rcRealDisp,
					isBuf,
					m_face.isWideMode()
				);
		}
	}
	
	/**
	 * m_nZoom is a percentage and must be nonzero. At zoom 200, display x 200 maps to page x 100
	 * plus the bank's page offset.
	 */
	private void posDispToPage(int[] pos, int[] dst, int bank)
	{
		int x = pos[0] * 100 / m_nZoom + m_ptPageOff[bank][0];
		int y = pos[1] * 100 / m_nZoom + m_ptPageOff[bank][1];
		dst[0] = x;
		dst[1] = y;
	}
	
	/**
	 * Used when the display scale is below the fit scale. Returns the previous area frame plus
	 * one, or 0 when the current one is the first.
	 */
	private int prevRScrlAreaFrameViewer(int[] dstPos)
	{
		int prevFrameNo = m_nFrameNo[ m_nRScrlBank ];
		int nextFrameNo = -1;
		int[] pos = new int[2];
		BSLib.copyPOINT(pos, m_ptPageOff[ m_nRScrlBank ]);
	
		int myFrame = getRScrlAreaFrameNo(prevFrameNo, pos, 1);
		if ( myFrame > 0 ) {
			prevFrameNo = myFrame - 1;
			getRScrlFramePoint(prevFrameNo, dstPos);
			prevFrameNo = getRScrlAreaFrameNo(prevFrameNo, dstPos, 1);
			getRScrlFramePoint(prevFrameNo, dstPos);
		} else {
			prevFrameNo = nextFrameNo;
		}
		return (prevFrameNo + 1);
	}
	
	private void prevRScrlFrame()
	{
		int[] pos = new int[2];
		// Toggles between banks 0 and 1, so the preceding view is prepared in the bank that is not
		// on screen.
		int otherScreen = m_nRScrlBank ^ 1;
		int prevFrameNo = 0;
	
		if (m_nScaleFit > m_nScale) {
			prevFrameNo = prevRScrlAreaFrameViewer(pos);
		} else {
			prevFrameNo = prevRScrlMoveFrameViewer(pos, m_nRScrlBank);
		}
	
		if (prevFrameNo != 0) {
			prevFrameNo--;
			setPageOffset(pos, otherScreen);
			m_nFrameNo[otherScreen] = prevFrameNo;
			m_fEnableOffscr[otherScreen] = true;
		} else {
			m_fEnableOffscr[otherScreen] = false;
		}
	}
	
	/**
	 * Mirror of nextRScrlMoveFrameViewer, stepping left to right and bottom to top. Returns 0 when
	 * frame 0 has been passed.
	 */
	private int prevRScrlMoveFrameViewer(int[] dstPos, int bank)
	{
		int[] frameRect = new int[4];
		int frameNo = m_nFrameNo[bank];
	
		int safetyFrameOff = getRScrlSafetyFrameOff( frameNo );
		if ( safetyFrameOff != 0 ) {
			getRScrlFrameRect(frameNo, frameRect);
		} else {
			getFrameRect(frameNo, frameRect);
			BSRScrlZoom.getRScrlZoomRect(frameRect, m_rcDisp, m_nScaleFit, m_nScale);
		}
	
		BSLib.copyPOINT(dstPos, m_ptPageOff[ bank ]);
	
		int[] zoomRect = new int[4];
		BSLib.copyRECT(zoomRect, m_rcZoomDisp);
		rscrlGetPageEdgePos(m_rcPlaneRect[0], zoomRect, frameRect, frameRect);
		rscrlGetPageOverOffset(frameRect, zoomRect);
	
		int zoomWidth = zoomRect[2];
		int zoomNextMoveV = zoomWidth - 10;
	
		int zoomHeight = zoomRect[3];
		int zoomNextMoveH = zoomHeight - 10;
	
		// Horizontal movement reached the right edge of the frame: move up, or back to the previous frame
		if (dstPos[0] + zoomWidth >= frameRect[0] + frameRect[2]) {
			if (dstPos[1] <= frameRect[1]) {
				if (frameNo == 0) {
					return 0;
				}
				frameNo--;
				safetyFrameOff = getRScrlSafetyFrameOff( frameNo );
				if ( safetyFrameOff != 0 ) {
					getRScrlFrameRect(frameNo, frameRect);
				} else {
					getFrameRect(frameNo, frameRect);
					BSRScrlZoom.getRScrlZoomRect(frameRect, m_rcDisp, m_nScaleFit, m_nScale);
				}
	
				// The previous frame is entered at its bottom-left, which is the last view of the
				// forward order.
				dstPos[0] = frameRect[0];
				if (frameRect[3] >= zoomRect[3]) {
					dstPos[1] = frameRect[3] + frameRect[1] - zoomRect[3];
				} else {
					dstPos[1] = frameRect[1];
				}
			} else {
				dstPos[0] = frameRect[0];
				if (dstPos[1] - zoomNextMoveH < frameRect[1]) {
					dstPos[1] = frameRect[1];
				} else {
					dstPos[1] = dstPos[1] - zoomNextMoveH;
				}
			}
		} else {
			if (dstPos[0] + zoomWidth + zoomNextMoveV > frameRect[0] + frameRect[2]) {
				if (frameRect[2] >= zoomWidth) {
					dstPos[0] = frameRect[2] + frameRect[0] - zoomWidth;
				} else {
					dstPos[0] = frameRect[0];
				}
	
			} else {
				dstPos[0] = dstPos[0] + zoomNextMoveV;
			}
		}
		rscrlGetPageEdgePos(m_rcPlaneRect[0], zoomRect, dstPos, dstPos);
		rscrlGetPageOverOffset(dstPos, zoomRect);
		return frameNo + 1;
	}
	
	/**
	 * Returns true only when the first page was already showing. In that case only the next frame
	 * is prepared.
	 */
	private boolean prevRScrlPage()
	{
		boolean busy = false;
		m_Touch.setTouchEventEnable( false );
		if ( m_nPageNo > 0 ) {
			m_canvas.setRotationWaitProcess( true );
			
			int pageNo = m_nPageNo - 1;
			boolean scrl = m_fRScrlSeqScrl;
			
			int res = m_async.asyncGetFile(pageNo, true);
			if ( res != 0 && res != 1 ) {
				m_error.procError( new BSException( res ) );
				return false;
			}
			
			if ( res == 0 ) {
				m_canvas.showProgressBar( true );
				if ( !m_async.asyncWait( pageNo, true ) ) {
					m_canvas.showProgressBar( false );
					m_Touch.setTouchEventEnable( true );
					return false;
				}
			}
			m_canvas.showProgressBar( false );
			
			if ( !setupRScrlPage(pageNo) ) {
				m_error.procError( new BSException( ErrorCode.ERRCODE_DL ) );
				return false;
			}
			
			// A backward page turn started by touch begins at the new page's first frame.
			// Otherwise it begins at the last frame, walking backwards.
			if ( m_Touch.m_fTouchPrev ) {
				setupRScrlFrame( m_nRScrlBank, 0, 1 );
			} else {
				setupRScrlFrame( m_nRScrlBank, m_nFrameMax - 1, -1 );
				// Below the fit scale, the start frame is recomputed from the area containing the
				// last frame's position.
				if (m_nScaleFit > m_nScale) {
					int[] pos = new int[2];
					BSLib.copyPOINT(pos, m_ptPageOff[m_nRScrlBank]);
					int frameNo = getRScrlAreaFrameNo(m_nFrameMax - 1, pos, 1);
					setupRScrlFrame(m_nRScrlBank, frameNo, -1);
				}
			}
	
			setRScrlConstSeqScrl();
			m_fEnableOffscr[ m_nRScrlBank ] = true;
	
			clearImageDisp();
			renderRScrl(true);
			nextRScrlFrame();
			setMainViewerIcon(m_nPageNo);
			setupRScrlInsideEvent();
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep(true);
			setUpdate(true);
			setRScrlSecScrlMesable( scrl );
	
			if ( m_Touch.m_fTouchPrev ) {
				setupRScrlSeqScrl();
			}
			if ( m_parent.isMainMenuVisible() ) {
				m_canvas.m_mainMenu.updatePage();
				m_canvas.m_mainMenu.updateSeekBar(m_nPageNo);
			}
			
			m_canvas.setRotationWaitProcess( false );
		} else {
			nextRScrlFrame();
			busy = true;
		}
		setUpdate(true);
		m_Touch.setTouchEventEnable( true );
		return busy;
	}
	
}
