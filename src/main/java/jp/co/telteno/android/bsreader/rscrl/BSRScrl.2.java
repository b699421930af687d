package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef
{
	protected int m_nFrameMax;  // フレーム最大数

	// ファイル読み込み＆表示関連
	private BSFace m_face;
	private BSComposite m_master;
	private AbstractBSDL m_dl;
	private BSCanvasImage m_BSImage;
	private BSTouch m_Touch;
	private BSMedia m_media;
	private RscrlExtentionData m_rscrlExtensionData;
	private ExtentionPage m_rscrlExtentionPage;
	
	public BSRScrlZoom m_rscrlZoom;
	public BSRScrlImageCash m_rscrlImgCash;	

	private int[] m_rcRealDisp;
	private int[] m_rcScrDisp;
	private int[] m_rcDisp;
	private int[] m_rcZoomDisp;	// リアルタイムズーム用の表示範囲(リサイズされた画像上の表示範囲)
	
	private int m_nRScrlBank; // ダブルバッファタグ

	private int m_nPageNo;

	private byte[] m_pbPage; 

	public boolean[] m_fEnableOffscr;
	
	private int[][] m_ptPageOff;
	private int[][] m_ptDispOff;
	
	private int[] m_nFrameNo;
	private int[] m_rcFrameAll;		// 現在表示中のページのフレームエリア

	private byte[] m_bRenderPri;
	private byte[] m_bRenderFlg;
	private byte[] m_bBalloonList;		// 表示中バルーンリスト
	private byte[] m_bBalloonAtr;		
	private byte[] m_bBalloonParam;
	
	public int m_nBalloonListCount;			// 表示中バルーン数
	public int m_nBalloonIndex;	

	private byte[] m_pbMaterialbuf;		// 素材参照バッファ
	
	private byte[] m_bInsideFlg;
	
	public int[] m_ptScrlBegin;		// 開始・終了位置(画像座標系(画像左上が原点)で設定)
	private int[] m_ptScrlEnd;
	private int[] m_ptScrlBeginDisp;		// 開始・終了位置(画像座標系(画面左上が原点)で設定)
	private int[] m_ptScrlEndDisp;
	private int[] m_ptScrlDisp;			// 現在の変位

	private int[] m_nPlaneAdr;			// 各プレーンのフレーム数データへの参照用
	public int[][] m_rcPlaneRect;		// 各プレーンの大きさと位置(ページ単位で更新される)
	private int[][] m_szPlaneBlk;		// 各プレーンのブロック数

	private int[] m_nPlaneAtr;
	
	private int[] m_nPlaneRenderCount;	// 各プレーンレンダリング条件カウンタ
	private int[] m_nPlaneRenderOff;	// スクラッチ・合成時のオフスクリーンへのオフセット値

	private int m_nPlaneCnt;

	private boolean m_fRScrlConstSeqScrl;
	private boolean m_fScrollBack;
	
	private boolean m_fSmallpage;			// 全ページ表示対象フラグ

	private int[] m_ptPageOffBkup;
	protected int m_nFrameNoBkup;
	private boolean m_fRScrlSecScrlEndMes;
	private short[] m_nSeqscrlIconId;

	private boolean m_fRScrlImageCashAble;

	private int m_nScale;
	private int m_nScaleFit;
	private int m_nZoomImageScale;		// 表示中の画像のスケール(100以外はマルチズーム用の画像)
	//マルチズーム用
	private int[] m_rcZoomPlaneRect;		// プレーンのサイズ
	private int[] m_nZoomPlaneAdr;			// プレーンの開始アドレス
	private int[] m_szZoomBlock;			// ブロック数
	private byte[] m_pbZoomPage;			// マルチズーム用のページデータ
	
	private int m_nEventHead;
	
	private AbstractBSCanvas m_canvas;

	private boolean createRScrlGraphics()
	{
		try
		{
			System.gc();
			m_BSImage.m_imgOff = Image.createImage(m_rcDisp[2],m_rcDisp[3]);
			m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();
	
			m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2],m_rcDisp[3]);
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();

			// The old display image is copied into the new back buffer before m_imgDisp is
			// dropped; reversing this order would lose the current picture.
			if (m_master != null && m_master.getStatus() != 0)
			{
				BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgBf, m_BSImage.m_imgDisp,
						m_rcDisp, null, 100.0f,true, false);
			} else
			{	// マスターが無い場合はタイトルを描画する
				m_canvas.drawTitle(m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
			}

			m_BSImage.m_imgDisp = null;
			m_BSImage.m_graDisp = null;
	
			System.gc();
	
			m_BSImage.m_imgDisp = Image.createImage(m_rcDisp[2],m_rcDisp[3]);
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();
	
			// The back buffer holds the picture, so the new display image is rebuilt from it.
			BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
	
		}catch (Exception e) {
			return false;
		}
		return true;
	}

	private boolean createRScrlImagePage()
	{
		m_fSmallpage=chkRScrlSmallpage();	// 縮小画像処理対象かどうか
		m_fRScrlImageCashAble =false;		// マルチズーム表示を行うかどうか

		int fullsize =m_face.getClipFrameW()*m_face.getClipFrameH();
		int dispsize =m_rcRealDisp[2]*m_rcRealDisp[3];

		if (m_fSmallpage && fullsize > dispsize)
		{//縮小表示対象で、画像サイズが画面サイズより大きい場合。
	 		m_fRScrlImageCashAble = true;
		}

		int prd_status =getRScrlScalingPageScaleIndex(m_nScale);
		int prd_scale=100;
		int zoomScale=100;	// 最終的に設定する画像スケール

		//------------- 目的スケールの画像ページ(事前に用意された縮小画像)を読み出し
		if (prd_status != -1)
		{//-----事前に縮小された画像があるとき
			// Scale lookup uses the raw index while the page number uses index+1; createZoomPage
			// follows the same offset.
			prd_scale = m_rscrlExtentionPage.getZoomPageScale(prd_status);
			if (!loadRScrlPageFile(m_rscrlExtentionPage.getZoomPageNo(m_nPageNo, prd_status+1),false))
			{	// 無ければ通常スケールでロード
				prd_status =-1;
				prd_scale =100;

				if (!loadRScrlPageFile(m_nPageNo,true))
				{//通常スケールも読めなければ失敗
					return false;
				}
			}
		}

		//------------- 画像＆矩形のセット
		if (!m_fRScrlImageCashAble)
		{
			createRSImgPage();

			if (prd_status != -1 )
			{//縮小がある場合、本来のスケールの画像を読み出し
				if (!loadRScrlPageFile(m_nPageNo, true)){ return false; }
			}
			zoomScale = prd_scale;

		} else
		{	// マルチズーム表示を有効にする。
			m_pbZoomPage = null;
			System.gc();

			// 全ページ表示時のデータをコピー
			m_pbZoomPage = new byte[m_pbPage.length];
			System.arraycopy(m_pbPage, 0, m_pbZoomPage, 0, m_pbPage.length);
			BSLib.copyRECT(m_rcZoomPlaneRect, m_rcPlaneRect[0]);
			BSLib.copyRECT(m_szZoomBlock, m_szPlaneBlk[0]);
			// A plane count of 0 copies nothing.
			if (0<=m_nPlaneCnt)
			{
				System.arraycopy(m_nPlaneAdr,0,m_nZoomPlaneAdr,0,m_nPlaneCnt);
			}

			//------------- スケーリングを行う場合は本来のスケールの矩形を読み直し
			if (prd_status != -1 )
			{//縮小がある場合、本来のスケールの画像を読み出し
				if (!loadRScrlPageFile(m_nPageNo, true))
				{
					return false;
				}
			}

			if (!m_rscrlImgCash.createRScrlSmallpage(m_rcZoomPlaneRect))
			{	//失敗した場合は通常の画像ページを作成
				// 前処理で実画像はロードされている
				createRSImgPage();
			}else
			{	// この場合はマルチズーム有効
				zoomScale = prd_scale;
			}
		}

		m_nZoomImageScale=zoomScale;

		return true;
	}

	private boolean createRScrlScalingPage(int pageno, boolean isRealPD)
	{
		// ページの画像と矩形セットを行う処理
		if ( !loadRScrlPageFile(pageno,isRealPD) ) return false;

		// 次のページで自動スクロールが出来る仕様かチェック
		m_fRScrlConstSeqScrl = chkRScrlConstSeqScrl();

		if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) || isRealPD)
		{	// 拡張ページまたは本来のスケールの場合はフィットスケールを再設定
			// Expanding pages and real-scale pages always show at 100 and need the fit scale
			// recomputed.
			m_nZoomImageScale=100;
			setRScrlPlaneFitScale();
			m_fSmallpage=chkRScrlSmallpage();	// 縮小画像処理対象かどうか
		}

		return true;
	}

	private boolean createZoomPage(int orgStatus )
	{
		// ズーム画像の生成
		// Rendelingstatusを渡し、目標スケール,ページ、拡大処理フラグを設定し本処理を呼ぶ。
		// 重目の処理のため、終わったらステータス/フラグを元へ戻す

		boolean ret;

		m_canvas.setRotationWaitProcess(true);
		//----------------- 対象スケールをセット
		if (!m_face.checkFileVersionOver(5, 3) ||
				!m_face.isSmartphone() ||
				m_rscrlExtentionPage == null)
		{
			// Touch is still enabled here, so only the rotation wait is undone.
			m_canvas.setRotationWaitProcess(false);
			return false;
		}

		m_Touch.setTouchEventEnable(false);

		int scale = 100;
		// Status 0 means the real scale; status n uses zoom entry n-1.
		if (orgStatus != 0)
		{
			scale = m_rscrlExtentionPage.getZoomPageScale(orgStatus-1);
		}

		//----------------- 対象となるページ＆スケールの矩形をセット
		int page = m_rscrlExtentionPage.getZoomPageNo(m_nPageNo, orgStatus);
		ret = createRScrlScalingPage(page,(scale == 100));

		// Every exit after this point re-enables touch and ends the rotation wait.
		if (!ret){
			m_Touch.setTouchEventEnable(true);
			m_canvas.setRotationWaitProcess(false);

			return false;
		}

		//----------------- 描画用
		createRSImgPage();
		clearImageDisp();
		if (scale != 100)
		{//読み込み画像が本来と違う場合は、再度ロード
			// The page data is reloaded at the real scale, while m_nZoomImageScale records the
			// scale of the picture.
			loadRScrlPageFile(m_nPageNo);
		}
		m_nZoomImageScale = scale;
		renderRScrl(true);

		m_Touch.setTouchEventEnable(true);
		m_canvas.setRotationWaitProcess(false);
		return true;
	}

	private boolean endRScrlSeqScrlMesbox()
	{
		// シーケンシャルスクロール停止確認
		if ( m_fRScrlSecScrlEndMes ){
			m_fRScrlSecScrlEndMes=false;

			showMessageSeqScrlEnd();
			setUpdate(true);	// 再描画
			return true;
		}

		return false;

	}
	private boolean equalRotation()
	{
		// Returns true when image and device orientation differ; rotation is compared by parity.
		if (m_BSImage.getOrientation() != m_canvas.BSgetRotation()%2)
		{	// 画像方向と端末方向が違う
			return true;
		}
		return false;
	}

	private void exitRScrlSeqScrl()
	{
		// The end message is shown later by endRScrlSeqScrlMesbox, which clears this flag so it
		// appears once.
		m_fRScrlSecScrlEndMes=true;
		getNextStepRScrlSeqScrl();		// 次のコマを取得
		// Returns to the position and frame saved before the sequential scroll.
		nextRScrlFrame2(m_ptPageOffBkup,m_nFrameNoBkup);
		m_fScrollBack=false;
		if (setupRScrlScroll(2))
		{
			setScroll(true);
		}
	}

	private void exitRScrlballoon()
	{
		initRScrlRenderFlg();
	}

	private void exitRScrlview()
	{
		m_face.clearViewMode();
	
		//メモリ解放＆BGM終了
		if (m_media != null)
		{
			m_media.stopSound();
		}

		// Waits in 40 ms steps for a running download to finish; an interrupt stops the wait
		// early.
		while(m_dl.isDLFlag())
		{
			try {
				Thread.sleep(40);
			} catch (Exception e) {
				break;
			}
		}
		m_dl.exitDL();		
		
		setOptionMenuVisible(false);
		
		// --- 以下、解放処理
		m_Touch.setTouchDragEnable(true);
		m_Touch.setTouchEventEnable(false);

		m_BSImage.recycleImages();

		// From here on every buffer is null, so the view cannot be used again without fresh setup.
		m_rcRealDisp = null;
		m_rcScrDisp = null;
		m_rcDisp = null;
		m_rcZoomDisp = null;	// リアルタイムズーム用の表示範囲

		m_pbPage = null;
		m_fEnableOffscr = null;

		m_ptPageOff = null;

		m_ptDispOff = null;

		m_nFrameNo = null;
		m_rcFrameAll = null;	// 現在表示中のページのフレームエリア

		m_bRenderPri = null;
		m_bRenderFlg = null;
		m_bBalloonList = null;	// 表示中バルーンリスト
		m_bBalloonAtr = null;
		m_bBalloonParam = null;

		m_pbMaterialbuf = null;	// 素材参照バッファ

		m_bInsideFlg = null;

		m_ptScrlBegin = null;	// 開始・終了位置(画像座標系(画像左上が原点)で設定)
		m_ptScrlEnd = null;
		m_ptScrlBeginDisp = null;	// 開始・終了位置(画像座標系(画面左上が原点)で設定)
		m_ptScrlEndDisp = null;
		m_ptScrlDisp = null;

		m_nPlaneAdr = null;			// 各プレーンのフレーム数データへの参照用
		m_rcPlaneRect = null;		// 各プレーンの大きさと位置(ページ単位で更新される)
		m_szPlaneBlk = null;		// 各プレーンのブロック数

		m_nPlaneAtr = null;

		m_nPlaneRenderCount = null;	// 各プレーンレンダリング条件カウンタ
		m_nPlaneRenderOff = null;

		m_ptPageOffBkup = null;

		m_nSeqscrlIconId = null;

		m_rcZoomPlaneRect = null;
		m_nZoomPlaneAdr = null;
		m_szZoomBlock = null;
		m_pbZoomPage = null;

		m_rscrlZoom = null;
		m_rscrlImgCash = null;
		m_rscrlExtensionData = null;

		System.gc();
	}
	private void fillScrlClickFrame(int dstscale, Graphics drawOffScr,boolean isCenter)
	{
		// クリックに対応したフレームを塗りつぶし

		// 現在のバルーンにスクロールクリック機能が存在するか否かを確認
		if ( ! isScrlBalloonClickEvent(m_nBalloonIndex) ) return;

		int re[] = new int[4];
		int disprect[] = new int[4];
		int dst[] = new int[4];
		int oldrect[] = new int[4];

		// The size of the zoom display rect is read before the clip changes, and bounds which
		// balloons get filled.
		BSLib.copyRECT(oldrect, m_rcZoomDisp);

		BSLib.clipOffscr(drawOffScr, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3], m_rcDisp, m_rcScrDisp, m_rcRealDisp,isCenter);
		BSLib.setRECT(disprect, 0, 0, oldrect[2], oldrect[3]);

		for ( int i = 0 ; i < m_nBalloonListCount ; i++ )
		{
			if (isScrlBalloonClickEvent(i))
			{
				int balloonIndex = m_bBalloonList[i];

				// クリックバルーンの矩形を取得して表示
				getScrlClickEventRect(balloonIndex,re);
				rectPageToDisp(re, re, dstscale); // 現在表示のコマ座標→表示座標変換
				if (BSLib.intersectRect(dst, disprect,re))
				{// 表示範囲と重なる場合のみ塗りつぶす
					BSLib.zoomRECT(re,re,m_nScale,0);	// 描画の開始場所を変更
					BSLib.fillOffscr(re, drawOffScr, 0x330000ff, m_rcDisp, m_rcScrDisp,isCenter);
				}
			}
		}
		// Restores the normal clip after filling.
		BSLib.clipOffscr(drawOffScr, null, m_rcDisp, m_rcScrDisp, m_rcRealDisp, isCenter, m_face.isWideMode());
	}

	private void flipRScrlOffscr()
	{
		// フリップ
		m_nRScrlBank ^= 1;
	}

	private void getAllDispSize(int[] OutOffscr, int[] outScrDisp, int[] outRealDisp)
	{
		BSLib.copyRECT(OutOffscr, m_rcDisp);
		BSLib.copyRECT(outScrDisp,m_rcScrDisp);
		BSLib.copyRECT(outRealDisp, m_rcRealDisp);
	}

	private int getFrameCount()
	{
		try{
			// Any failed read, such as an offset past the page data, gives a count of 0.
			if (m_nEventHead==0) return 0;

			int off = BSLib.getInt(m_pbPage, m_nEventHead + 8);		// シナリオイベントデータへのオフセットポインタ
			off += m_nEventHead;
			return BSLib.getInt(m_pbPage, off);
		} catch (Exception e) {
			return 0;
		}
	}

	private int getFrameDataOff(int index)
	{
		// Offset 0 always means no frame data; callers test for it instead of catching a read
		// error.
		if (m_nEventHead==0) return 0;

		int off = BSLib.getInt(m_pbPage, m_nEventHead + 8);
		off += m_nEventHead;

		// Entries start 4 bytes after the count; an index at or past the count returns 0, which
		// callers treat as no frame.
		if (BSLib.getInt(m_pbPage, off)<=index) return 0;
		off += 4;
		int elem_size = 8;
		
		if (m_face.checkFileVersionOver(4, 0))
		{
			elem_size = 11;
		}
		// Entry size is 8 bytes (four shorts) before file version 4.0 and 11 after. Example: event
		// head 100, stored offset 20, version 4.0, index 2 gives 100+20+4+2*11 = 146.
		off += ((elem_size)*index);

		return off;
	}

	private boolean getFrameRect(int nFrame, int[] rc)
	{
		BSLib.setRECT(rc, 0, 0, 0, 0);
	
		int off= getFrameDataOff(nFrame);
		if (off==0) return false;

		rc[0] = BSLib.getShort(m_pbPage, off);
		rc[1] = BSLib.getShort(m_pbPage, off+2);
		rc[2] = BSLib.getShort(m_pbPage, off+4);
		rc[3] = BSLib.getShort(m_pbPage, off+6);

		// Frame rects are clipped to plane 0; a frame wholly outside it comes back empty and
		// false.
		if (!BSLib.intersectRect(rc, rc, m_rcPlaneRect[0]))
		{	// シナリオイベント配置設定が外れ値であった場合、見出し・バルーンが表示されない。
			BSLib.setRECT(rc, 0, 0, 0, 0);
			return false;
		}

		return true;
	}

	private boolean getFrameRectAll(int[] rcTotal)
	{
		BSLib.setRECT(rcTotal, 0, 0, 0, 0);
		int frameCount = getFrameCount();

		int[] rcFrame=new int[4];
		int[] rcDst=new int[4];
		// Starts as a (0,0,-1,-1) rect; with no frames rcTotal is left as that rect. Unlike
		// getFrameRect, frames are not clipped to the plane.
		BSLib.setRECT(rcDst, 0, 0, -1, -1);

		for ( int i = 0; i < frameCount; i++ )
		{
			int off=getFrameDataOff(i);
			if (off==0) return false;

			rcFrame[0]=BSLib.getShort(m_pbPage, off);
			rcFrame[1]=BSLib.getShort(m_pbPage, off+2);
			rcFrame[2]=BSLib.getShort(m_pbPage, off+4);
			rcFrame[3]=BSLib.getShort(m_pbPage, off+6);
			BSLib.unionRect(rcDst, rcDst, rcFrame);
		}

		BSLib.copyRECT(rcTotal, rcDst);
		return true;
	}

	private int getPeriStepRScrlSeqScrl()
	{
		int[] rcTmp = new int[4];
		int[] posCenter = new int[2];

		int[] pt =m_ptPageOff[m_nRScrlBank];
		posCenter[0] = pt[0];
		posCenter[1] = pt[1];

		int nRet = -1;
		float len = -1.0f;
		
		// Picks the frame whose top-left is nearest the current bank's page offset; ties keep the
		// lower number because of the strict comparison.
		for ( int lpCnt = 0; lpCnt < m_nFrameMax; lpCnt++ )
		{
			int off = getRScrlSafetyFrameOff(lpCnt);
			boolean result;	// このフレームが存在する場合はtrue
			if (off != 0)
			{
				result = getRScrlFrameRect(lpCnt, rcTmp);
			}else
			{
				result = getFrameRect(lpCnt, rcTmp);
				BSRScrlZoom.getRScrlZoomRect(rcTmp, m_rcDisp, m_nScaleFit, m_nScale);
			}
			if (!result) break;

			int[] rcZoom = new int[4];
			BSLib.copyRECT(rcZoom, m_rcZoomDisp);

			// At minimum scale the frame position is taken as the origin before conversion.
			if (m_nScale== m_canvas.getScaleMIN())
			{
				rcTmp[0]=0;
				rcTmp[1]=0;
			}

			rscrlGetPageEdgePos(m_rcPlaneRect[0],rcZoom, rcTmp,rcTmp);	// 矩形座標系→画像座標系
			rscrlGetPageOverOffset(rcTmp, rcZoom);	// 画像座標系→補正付画像座標系

			float x=(rcTmp[0]- posCenter[0]);
			float y=(rcTmp[1] - posCenter[1]);

			float distance = (float)Math.sqrt((x * x + y * y));

			if ( len == -1.0F || ( len > distance ))
			{
				nRet = lpCnt;
				len = distance;
			}
		}

		// If the first frame is missing, the last frame index is returned.
		if ( nRet == -1 ) return (m_nFrameMax-1);

		return nRet;
	}

	private int getProcSP()
	{
		return m_canvas.getProcSP();
	}

	private int getRScrlAreaFrameNo(int nFrame,int[] pt,int line)
	{
		// 表示範囲と重なるコマフレーム番号を取得

		int[] tmp = new int[4];
		int[] frame = new int[4];
		int[] frame_src = new int[4];

		// フレームとプレーンの差分を補正
		BSLib.copyRECT(frame_src, m_rcZoomDisp);
		frame_src[0] = pt[0];
		frame_src[1] = pt[1];

		for ( int lpCnt = 0; lpCnt < m_nFrameMax; lpCnt++ )
		{
			int off = getRScrlSafetyFrameOff(lpCnt);
			boolean result;	// このフレームが存在する場合はtrue
			
			if (off != 0)
			{
				result = getRScrlFrameRect(lpCnt, frame);
			}else
			{
				result = getFrameRect(lpCnt, frame);
				BSRScrlZoom.getRScrlZoomRect(frame, m_rcDisp, m_nScaleFit, m_nScale);
			}
			// The first missing frame ends the search, so later frames are never tested.
			if (!result) return nFrame;

			//フレームとプレーンの差分を補正
			rscrlGetPageEdgePos(m_rcPlaneRect[0],frame_src, frame, frame);
			rscrlGetPageOverOffset(frame, frame_src);

			// 画像座標の重なりチェック
			if ( BSLib.intersectRect(tmp, frame_src, frame))
			{	// フレーム枠と表示枠に重なりが在るとき

				int ew, eh, fw, fh;

				ew = frame[2];
				eh = frame[3];

				fw = tmp[2];
				fh = tmp[3];

				ew *= eh;
				fw *= fh;

				// 重なりがフレームの70%以上の場合
				if (fw*100 >= ew*70)
				{
					// Scrolling down returns the first qualifying frame, capped at nFrame;
					// scrolling up keeps the largest qualifying number.
					if (line!=0)
					{	// 下スクロールの場合、最小番号のフレームを返す
						if (lpCnt<nFrame)
						{
							return lpCnt;
						}
						return nFrame;
					}else
					{	// 上スクロールの場合、必ず最大番号のフレーム枠の枠
						// 表示する
						if ( lpCnt > nFrame) nFrame = lpCnt;
					}
				}
			}
		}
		return nFrame;
	}

	private int getRScrlFrameFlg(int id)
	{
		int off=0;
		if (m_face.checkFileVersionOver(4, 0))
		{
			off=getFrameDataOff(id);
			if (off==0) return 0;

			// The flag byte at +10 exists only in the 11-byte entries, hence the version check.
			return BSLib.getByte(m_pbPage,  off+10);
		}
		return 0;
	}

	private boolean getRScrlFramePoint(int nFrame,int[] pt)
	{
		// バルーンなど動画部分座標系から画像座標系へ変換
		int[] rc = new int[4];

		int off = getRScrlSafetyFrameOff(nFrame);
		boolean result;	// このフレームが存在する場合はtrue
		// A nonzero safety offset supplies a rect already at display scale; otherwise the raw
		// frame rect is scaled here.
		if (off != 0)
		{
			result = getRScrlFrameRect(nFrame, rc);
		}else
		{
			result = getFrameRect(nFrame, rc);
			BSRScrlZoom.getRScrlZoomRect(rc, m_rcDisp, m_nScaleFit, m_nScale);
		}
		if (!result) return false;

		int[] rcZoom = new int[4];
		BSLib.copyRECT(rcZoom, m_rcZoomDisp);
		rscrlGetPageEdgePos(m_rcPlaneRect[0],rcZoom,rc, rc);	// 矩形座標系→画像座標系
		rscrlGetPageOverOffset(rc, rcZoom);	// 画像座標系→補正付画像座標系

		BSLib.setPOINT(pt, rc[0], rc[1]);

		return true;
	}

}
