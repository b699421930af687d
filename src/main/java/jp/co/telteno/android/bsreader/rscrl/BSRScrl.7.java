package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import unnamed.CalcUtil;

public class BSRScrl implements BSDef {
	private BSFace m_face;
	private AbstractBSViewer m_parent;
	private BSMenu m_menu;
	private BSError m_error;
	private AbstractBSCanvas m_canvas;
	private BSCanvasImage m_BSImage;
	private BSTouch m_Touch;

	private int m_nPageNo;

	private boolean m_fScrollBack;

	private boolean m_fRScrlSndEndAutoStep;

	private boolean m_fEventReady;

	private int[] m_rcScrDisp;

	private int[] m_rcDisp;

	private boolean m_fLeftBinding;

	private byte[] m_bInsideFlg;

	private int m_nFrameNo[];

	public boolean m_fEnableOffscr[];

	private int[][] m_ptPageOff;

	private int m_nRScrlBank;

	private int[] m_rcZoomDisp;

	private long m_lnRScrlSeqScrlIconTime;

	protected boolean m_fBlnEndKey;

	protected int m_nBlnEndKey;

	private boolean m_fRScrlSecScrlEndMes;

	private boolean m_fRScrlSecScrlBeginMes;

	private byte[] m_pbMaterialbuf;

	private int m_nMaterialSize;

	private BSMedia m_media;

	private int m_nExpandBallonNo;

	public int m_nBalloonIndex;

	public int m_nBalloonListCount;

	private boolean m_fRScrlSeqScrl;

	private byte[] m_bBalloonList;

	public int[][] m_rcPlaneRect;

	private ExtentionPage m_rscrlExtentionPage;

	private int m_nScaleFit;
	private int m_nScale;
	private AbstractBSAsync m_async;

	private void rscrlExpandPage(int flip) {
		if (m_rscrlExtentionPage == null) {
			return;
		}
		// flip is 1-based: flip equal to the page count is accepted, and it is stored as flip - 1
		// below.
		if (m_rscrlExtentionPage.getExtentionPageCount() < flip) {
			return;
		}

		// Expansion is refused while a rotation is running, so the two never change the page state
		// at the same time.
		if (m_canvas.isRotationExec()) {
			return;
		}

		// Seq-scroll state before the expansion. It is compared afterwards to raise the begin or
		// end message only when the mode actually changed.
		boolean bContState = m_fRScrlSeqScrl;

		m_canvas.setRotationWaitProcess(true);
		
		m_Touch.setTouchEventEnable(false);
		
		// 内部フラグ群をバックアップ
		System.arraycopy(m_bInsideFlg, 0, m_rscrlExtentionPage.insideFlagBackUp, m_rscrlExtentionPage.getExpandPageIndex() * 108, 108);

		// バルーンクリックによるページ切り替えのためのバルーン番号
		int index = m_rscrlExtentionPage.getIndex();
		// Saved per expansion level so that restore can bring back the balloon that triggered the
		// page change.
		m_rscrlExtentionPage.clickEventgBackUp[index] = m_bBalloonList[m_nBalloonIndex];

		// 画面拡大前の現在ページのスクロール位置を退避
		m_rscrlExtentionPage.setScalingFrameNo(index, m_nFrameNo[m_nRScrlBank]);
		int[] ptMovOff = new int[2];
		BSLib.copyPOINT(ptMovOff, m_ptPageOff[m_nRScrlBank]);
		// A copy of the current offset is bookmarked, so later changes to m_ptPageOff do not alter
		// the saved value.
		saveOffsetBookmark(m_nFrameNo[m_nRScrlBank], ptMovOff);
		BSLib.copyPOINT(m_rscrlExtentionPage.scalingOffset[index], ptMovOff);

		m_rscrlExtentionPage.setExpandPageNumber(m_rscrlExtentionPage.getExpandPageIndex(), flip - 1);
		m_rscrlExtentionPage.incrementExpandPageIndex();

		if (rscrlScalingPage(m_rscrlExtentionPage.getExpandPageNo(m_nPageNo),
				false) == false) {
			m_Touch.setTouchEventEnable(true);
			m_canvas.setRotationWaitProcess(false);
			return;
		}

		setupRScrlFrame(m_nRScrlBank, 0, 1);
		// 拡大後のスクロール／見開きモードより各スクロール負荷情報をセット
		setRScrlConstSeqScrl();
		m_fEnableOffscr[m_nRScrlBank] = true;
		renderRScrl(true);
		nextRScrlFrame();

		setupRScrlInsideEvent();

		setupRScrlSndEndAutoStep();
		setupRScrlWaitTimeAutoStep(false);
		if (m_fRScrlSeqScrl != bContState) {
			if (m_fRScrlSeqScrl) {
				m_fRScrlSecScrlBeginMes = true;
			} else {
				m_fRScrlSecScrlEndMes = true;
			}
		}
		setUpdate(true);
		m_Touch.setTouchEventEnable(true);
		m_canvas.setRotationWaitProcess(false);
	}

	private void rscrlExpandPageRestore() {
		if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) == false) {
			return;
		}
		if (m_canvas.isRotationExec()) {
			return;
		}

		m_canvas.setRotationWaitProcess(true);
		
		// ページ飛びを禁止にする
		m_Touch.setTouchEventEnable(false);
	
		boolean bContState = m_fRScrlSeqScrl;
		
		// Decrement first so the index points at the level saved by rscrlExpandPage. The page
		// number and the 108-byte flag slot below are both read from that level.
		m_rscrlExtentionPage.decrementExpandPageIndex();
		int pageNumber = m_rscrlExtentionPage.getExpandPageNo(m_nPageNo);
		// 縮小時のページを再構成
		if (rscrlScalingPage(pageNumber,
				pageNumber == m_nPageNo) == false) {	
			m_Touch.setTouchEventEnable(true);
			m_canvas.setRotationWaitProcess(false);
			return;
		}

		// Restored only after the page is rebuilt, so a failed rebuild leaves the flags of the
		// expanded page in place.
		System.arraycopy(m_rscrlExtentionPage.insideFlagBackUp, m_rscrlExtentionPage.getExpandPageIndex() * 108, m_bInsideFlg, 0, 108);

		// 縮小前のカレントフレームに変更してみる
		int index = m_rscrlExtentionPage.getIndex();
		m_nExpandBallonNo = m_rscrlExtentionPage.clickEventgBackUp[index];

		int frameno = m_rscrlExtentionPage.getScalingFrameNo(index);
		
		// 縮小前に格納したカレントフレームにオフセット値を変更
		int[] ptMovOff = new int[2];
		BSLib.copyPOINT(ptMovOff, m_rscrlExtentionPage.scalingOffset[index]);
		// The same array is passed as source and destination, so the offset is converted in place.
		getRScrlOrientationOffset(frameno, ptMovOff, ptMovOff);

		BSRScrlZoom
				.getRScrlZoomOffset(ptMovOff, m_rcDisp, m_nScaleFit, m_nScale);
		// ページ範囲内に収める
		rscrlGetPageEdgePos(m_rcPlaneRect[0], m_rcZoomDisp,
				ptMovOff, ptMovOff);
		rscrlGetPageOverOffset(ptMovOff, m_rcZoomDisp);
		setPageOffset(ptMovOff, m_nRScrlBank);
		setupRScrlFrame(m_nRScrlBank, frameno, 0);

		// 画面拡大前のスクロール／見開きモードより各スクロール負荷情報をセット
		setRScrlConstSeqScrl();

		m_fEnableOffscr[m_nRScrlBank] = true;
		renderRScrl(true);
		nextRScrlFrame();

		setupRScrlInsideEvent();

		setupRScrlSndEndAutoStep();
		setupRScrlWaitTimeAutoStep(false);
		if (m_fRScrlSeqScrl != bContState) {
			if (m_fRScrlSeqScrl) {
				m_fRScrlSecScrlBeginMes = true;
			} else {
				m_fRScrlSecScrlEndMes = true;
			}
		}
		// バルーンリストを再作成する
		if (createRScrlballoonList(false, true) == true) {
			m_fBlnEndKey = true;
			m_nBlnEndKey = 105;
		}

		// ページ飛びを許可する
		m_Touch.setTouchEventEnable(true);

		m_canvas.setRotationWaitProcess(false);
	}

	/**
	 * Puts into offset the page position that aligns the frame with one display corner.
	 * Orientation 0 is top-right, 1 top-left, 2 bottom-left and 3 bottom-right; any other value
	 * leaves 0,0. Example for case 0: a frame at x 100 with width 300 on a display 240 wide gives
	 * x = 160.
	 */
	private void rscrlGetFrameEdgePos(int orientation, int[] rcFrame,
			int[] offset) {
		offset[0] = 0;
		offset[1] = 0;

		int rotZoomDisp[] = new int[4];
		BSLib.copyRECT(rotZoomDisp, m_rcZoomDisp);

		switch (orientation) {
		case 0:
			offset[0] = (rcFrame[0] + rcFrame[2]) - rotZoomDisp[2];
			offset[1] = rcFrame[1];
			break;
		case 1:
			offset[0] = rcFrame[0];
			offset[1] = rcFrame[1];
			break;
		case 2:
			offset[0] = rcFrame[0];
			offset[1] = (rcFrame[1] + rcFrame[3]) - rotZoomDisp[3];
			break;
		case 3:
			offset[0] = (rcFrame[0] + rcFrame[2]) - rotZoomDisp[2];
			offset[1] = (rcFrame[1] + rcFrame[3]) - rotZoomDisp[3];
			break;
		}
	}

	/**
	 * メール呼び出し
	 */
	private void rscrlMailToEvent(int nMaterialID) {

		if (getScrlMatrial(nMaterialID)) {
			String mailto = null;
			try{
				// Decoded with the platform default charset. On failure mailto stays null and
				// nothing is sent.
				mailto = new String(m_pbMaterialbuf, 0, m_nMaterialSize);				
			} catch(Exception e) {
			
			}
			if(mailto != null)
				m_menu.mailTo(mailto);
			
			m_pbMaterialbuf = null;
		}
	}

	/**
	 * 次バルーンに遷移
	 * 
	 */
	private boolean rscrlNextBalloon() {
		BSCanvasImage bsImage = (BSCanvasImage) m_BSImage;
		// The plain offscreen is copied back first, which erases the balloon drawn before.
		BSLib.copyOffscr(null, bsImage.m_imgOff, null, bsImage.m_graDisp,
				m_rcDisp, m_rcScrDisp, false);

		// バルーンを次へ
		m_nBalloonIndex++;

		// 終わったら戻って消す
		if (m_nBalloonIndex == m_nBalloonListCount) {
			return false;
		}

		setUpdate(true);
		rscrlBalloonRender();

		return true;
	}

	/**
	 * RSCRL : 次：フレーム遷移モード描画
	 */
	private void rscrlNextTransition(Graphics g) {
		{{
      if (!m_face.isWideMode()) {
        rscrlTransition_058(g);
      } else {
        rscrlTransition_086(g);
      }
    }}
	}

	/**
	 * ページジャンプ
	 */
	private boolean rscrlPagejump(int pageNo, int frameNo, int[] offset,
			boolean moveRequest) {
		m_canvas.setRotationWaitProcess(true);
		m_Touch.setTouchEventEnable(false);

		setOptionMenuVisible(false);

		// ページ飛び中のスクロール／見開きモードのパージング状況を一時保存しておく
		boolean bContState = m_fRScrlSeqScrl;
		
		// 漫画情報取得
		int isDlGet = m_async.asyncGetFile(pageNo, false);
		// 0 means not yet downloaded and 1 means available. Any other value is treated as an error
		// code.
		if (isDlGet != 0
				&& isDlGet != 1) {
			m_error.procError(new BSException(isDlGet));
			return false;
		}

		// 未ダウンロードならば待ち処理
		if (isDlGet == 0) {
			m_canvas.showProgressBar(true);
			// 完了するまで待機する
			if (!m_async.asyncWait(pageNo, true)) {
				m_canvas.showProgressBar(false);
				m_Touch.setTouchEventEnable(true);
				return false;
			}
		}

		m_canvas.showProgressBar(false);

		// ページをセットアップ
		if (setupRScrlPage(pageNo) == false) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
			return false;
		}

		// オフセットが、null指定ならば指定ページの始まりに飛ばす
		if(offset==null){
			setupRScrlFrame(m_nRScrlBank, frameNo, 1);
		} else {
			if(!moveRequest){
				BSLib.copyPOINT(m_ptPageOff[m_nRScrlBank], offset);
				setupRScrlFrame(m_nRScrlBank, frameNo, 0);
			} else {
				setupRScrlFrame(m_nRScrlBank, frameNo, 1);
			}
		}

		if(!moveRequest) {
			// スクロール／見開きモードから各スクロール負荷情報をセット
			setRScrlConstSeqScrl();
		}

		m_fEnableOffscr[m_nRScrlBank] = true;
		clearImageDisp();
		renderRScrl(true);
		nextRScrlFrame();

		setMainViewerIcon(m_nPageNo);

		setupRScrlInsideEvent();

		setupRScrlSndEndAutoStep();
		setupRScrlWaitTimeAutoStep(false);
		// Seq scroll stays on only if it can be set up on the new page.
		if (m_fRScrlSeqScrl && !setupRScrlSeqScrl()) {
			m_fRScrlSeqScrl = false;
		}

		setRScrlSecScrlMesable(bContState);

		setUpdate(true);
		m_Touch.setTouchEventEnable(true);

		m_canvas.setRotationWaitProcess(false);
		
		return true;
	}

	/**
	 * 電話呼び出し
	 */
	private void rscrlPhoneToEvent(int nMaterialID) {

		if (getScrlMatrial(nMaterialID)) {
			String phoneNumber = null;
			try{
				// On failure phoneNumber stays null and no call is started.
				phoneNumber = new String(m_pbMaterialbuf, 0, m_nMaterialSize);				
			} catch(Exception e) {
			
			}
			if(phoneNumber != null)
				m_menu.phoneTo(phoneNumber);
			
			m_pbMaterialbuf = null;
		}
	}

	/**
	 * 前バルーンに遷移
	 * 
	 */
	private boolean rscrlPrevBalloon() {

		// 先頭まで戻ってきたら戻って消す
		if (--m_nBalloonIndex == -1) {
			return false;
		}

		setUpdate(true);
		rscrlBalloonRender();

		return true;
	}

	/**
	 * RSCRL : 前：フレーム遷移モード描画
	 */
	private void rscrlPrevTransition(Graphics g) {
		{{  
      if (!m_face.isWideMode()) {
        rscrlTransition_070(g);
      } else {
        rscrlTransition_082(g);
      }
    }}
	}

	/**
	 * ページ拡縮
	 */
	private boolean rscrlScalingPage(int pageNo, boolean moveRequest) {

		// スモールページを作成する
		if (!createRScrlScalingPage(pageNo, moveRequest)) {
			return false;
		}

		// 画面拡大イメージページを作成する
		int zoom = chkZoomPage(m_nScale);

		// The zoom page is built only on a move request with a positive zoom. Otherwise the plain
		// image page is built.
		if (moveRequest && zoom > 0)
			createZoomPage(zoom);
		else
			createRSImgPage();

		clearImageDisp();

		m_nRScrlBank = 0;
		// Both banks are marked stale. Callers set the current bank back to true right before
		// rendering.
		m_fEnableOffscr[0] = m_fEnableOffscr[1] = false;

		setScroll(false);

		m_fEventReady = false;
		m_lnRScrlSeqScrlIconTime = 0;

		return true;
	}

	/**
	 * RSCRL : メインシーク
	 */
	private boolean rscrlSeekBarSelectedIndex() {
		boolean ret = false;
		
		if (m_parent.isMainMenuVisible() && m_parent.isSeekMove() && m_parent.getTargetPage() > -1) {
			if(rscrlPagejump(m_parent.getTargetPage())) {
				m_canvas.m_mainMenu.updatePage();
				m_canvas.m_mainMenu.updateSeekBar(m_parent.getTargetPage());

				ret = true;
				setUpdate(true);
			} else {
				m_parent.setSeekMove(false);
			}
		}
		
		// The seek request is always cleared, whether or not the jump happened.
		m_parent.setSeekMove(false);
		
		return ret;
	}

	/**
	 * シーケンシャルモード同士の次ページ遷移
	 */
	private boolean rscrlSeqscrlSlideScrl(int opcode, int flag, int[] off,
			int bank) {

		int[] rcZoomDisp = new int[4];
		int[] pageOff;
		int x, y;
		int zoomWidth, zoomHeight;
		int acc;

		pageOff = m_ptPageOff[bank];
		x = pageOff[0];
		y = pageOff[1];

		// In this method rcZoomDisp holds the plane rectangle, while m_rcZoomDisp gives the
		// visible size.
		BSLib.copyRECT(rcZoomDisp, m_rcPlaneRect[0]);

		zoomWidth = m_rcZoomDisp[2];
		zoomHeight = m_rcZoomDisp[3];

		// 拡大率に応じた移動量
		if(m_nScale > 100) acc = (100 * 220) / m_nScale;
		else acc = 220;
		
		// flag picks the edge to test. False means the view already touches that edge.
		switch (flag) {
		case 0:
			// 移動シーケンス決定
			if (x + zoomWidth >= rcZoomDisp[0] + rcZoomDisp[2])
				return false;

			x += acc;
			if (x + zoomWidth >= rcZoomDisp[0] + rcZoomDisp[2])
				x = rcZoomDisp[0] + rcZoomDisp[2] - zoomWidth;

			break;
		case 1:
			// 移動シーケンス決定
			if (y <= rcZoomDisp[1])
				return false;

			y -= acc;
			if (y <= rcZoomDisp[1])
				y = rcZoomDisp[1];

			break;
		case 2:
			// 移動シーケンス決定
			if (x <= rcZoomDisp[0])
				return false;

			x -= acc;
			if (x <= rcZoomDisp[0])
				x = rcZoomDisp[0];

			break;
		case 3:
			// 移動シーケンス決定
			if (y + zoomHeight >= rcZoomDisp[1] + rcZoomDisp[3]) {
				return false;
			}
			y += acc;
			if (y + zoomHeight >= rcZoomDisp[1] + rcZoomDisp[3])
				y = rcZoomDisp[1] + rcZoomDisp[3] - zoomHeight;

			break;
		}

		// 移動先の端に位置を合わせる
		switch (opcode) {
		case 0:
			if (rcZoomDisp[2] < zoomWidth)
				x = CalcUtil.map(rcZoomDisp[2], zoomWidth, 2, rcZoomDisp[0]);
			else
				x = rcZoomDisp[0] + rcZoomDisp[2] - zoomWidth;

			break;
		case 2:
			if (rcZoomDisp[2] < zoomWidth)
				x = CalcUtil.map(rcZoomDisp[2], zoomWidth, 2, rcZoomDisp[0]);
			else
				x = rcZoomDisp[0];

			break;
		case 1:
			if (rcZoomDisp[3] < zoomHeight)
				y = CalcUtil.map(rcZoomDisp[3], zoomHeight, 2, rcZoomDisp[1]);
			else
				y = rcZoomDisp[1];

			break;
		case 3:
			if (rcZoomDisp[3] < zoomHeight)
				y = CalcUtil.map(rcZoomDisp[3], zoomHeight, 2, rcZoomDisp[1]);
			else
				y = rcZoomDisp[1] + rcZoomDisp[3] - zoomHeight;

			break;
		}
		// m_ptPageOff is never written here. The result reaches the caller only through off.
		if (off != null) {
			BSLib.setPOINT(off, x, y);
		}

		return true;
	}

	/**
	 * シーケンシャルモード移行とモード継続
	 */
	private int rscrlSeqscrlVecCalc(int opcode, int[] off, int bank) {
		int vec;
		// ワイドモードではスクロール方向を一つずらす
		if (m_face.isWideMode()) {
			// Example: opcode 3 becomes 0 and opcode 0 becomes 1.
			vec = (opcode + 1) & 3;
		} else {
			vec = opcode;
		}

		// スクロール実行&遷移実行
		if (!rscrlSeqscrlVecScrl(vec, off, bank)) {
			// スクロールできないので遷移実行
			switch (opcode) {
			case 1:
			case 3:
				return 1;
			case 0:
			case 2:
				if (!m_fLeftBinding) {
					// (vec + 2) & 3 is the opposite direction. The slide's test direction depends
					// on the binding side.
					if (!rscrlSeqscrlSlideScrl((vec + 2) & 3, (vec + 1) & 3, off, bank))
						return 4;

					return 2;
				} else {
					if (!rscrlSeqscrlSlideScrl((vec + 2) & 3, (vec + 3) & 3, off, bank))
						return 4;

					return 3;
				}
			}
		} else {
			return 0; // スクロール実行中
		}

		return 0;
	}

	/**
	 * シーケンシャルモードでのスクロール
	 */
	private boolean rscrlSeqscrlVecScrl(int opcode, int[] off, int bank) {
		int[] pageOff;
		int x, y;
		int zoomWidth, zoomHeight;
		int acc;

		pageOff = m_ptPageOff[bank];
		x = pageOff[0];
		y = pageOff[1];

		// Example: scale 160 gives 8000 / 160 = 50 per step; scale 100 or less gives 80.
		if(m_nScale > 100) acc = (100 * 80) / m_nScale;
		else acc = 80;

		int[] rcZoomDisp = new int[4];

		BSLib.copyRECT(rcZoomDisp, m_rcZoomDisp);
		zoomWidth = rcZoomDisp[2];
		zoomHeight = rcZoomDisp[3];
		
		switch (opcode) {
		case 0:
			// 移動シーケンス決定
			if (x + zoomWidth >= m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2])
				return false;

			x += acc;
			if (x + zoomWidth > m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2])
				x = m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2] - zoomWidth;

			break;
		case 1:
			// 移動シーケンス決定
			if (y <= m_rcPlaneRect[0][1])
				return false;

			y -= acc;
			if (y < m_rcPlaneRect[0][1])
				y = m_rcPlaneRect[0][1];

			break;
		case 2:
			// 移動シーケンス決定
			if (x <= m_rcPlaneRect[0][0])
				return false;

			x -= acc;
			if (x < m_rcPlaneRect[0][0])
				x = m_rcPlaneRect[0][0];

			break;
		case 3:
			// 移動シーケンス決定
			if (y + zoomHeight >= m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3])
				return false;
			y += acc;
			if (y + zoomHeight > m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3])
				y = m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3] - zoomHeight;

			break;
		}

		if (off != null)
			BSLib.setPOINT(off, x, y);

		return true;
	}

	/**
	 * SndEnd完了コンティニュー
	 */
	private boolean rscrlSndEndAutoStep() {
		if (!m_fRScrlSndEndAutoStep)
			return false;

		// シーケンシャルスクロール中はカレントイベントが発動しているので
		// それが終了しないと次シーケンに行ってはいけない
		if (m_fRScrlSeqScrl)
			return false;

		// 音番号のセットあり＆再生終了を確認後次ページへ進む
		if (m_media.getPlayloop() > 0 && !m_media.isReleasePlayer())
			return false;

		if (m_media.isPlayerNull()) {

			// The flag is cleared only once the player is gone, so this step runs at most once per
			// setup.
			m_fRScrlSndEndAutoStep = false;

			// スクロールできなければ次ページへ遷移する
			if (setupRScrlScroll(0)) {
				setScroll(true);
				m_fScrollBack = false;
			} else {
				nextRScrlPage();
			}

			return true;
		}

		return false;
	}

	/**
	 * RSCRL : 音イベント発動
	 */
	private void rscrlSoundEvent(int nSndNo, int nAttr) {
		int nVolume = 0;

		// Sound numbers are 1-based; 0 means no sound, and material nSndNo - 1 is loaded.
		if (nSndNo != 0) {
			// 素材を取得
			if (getRScrlMaterial(nSndNo - 1)) {
				
				// Bit 0x10 selects 0xff. Otherwise the low nibble + 1 gives a volume of 1 to 16,
				// for example 0x03 gives 4.
				if ((nAttr & 0x10) != 0) {
					nVolume = 0xff;
				} else {
					nVolume = (nAttr & 0x0f) + 1;
				}
				BSObfuscate.fileDecryption(m_face, m_pbMaterialbuf, 0, 0, 4);
				if (m_media.setupSound(m_pbMaterialbuf, nVolume, false)) {
					if (m_media.isSoundEnable()) {
						m_media.startSound();
					}
				}
				// The buffer is dropped whether or not setup succeeded.
				m_pbMaterialbuf = null;
			}
		} else {
			// Bit 0x80 with no sound number stops the current sound.
			if ((nAttr & 0x80) != 0) {
				m_media.stopSound();
			}
		}
	}

}
