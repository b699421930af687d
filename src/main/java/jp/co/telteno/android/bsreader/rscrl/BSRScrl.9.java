package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef
{
    private AbstractBSViewer          m_parent;
    private AbstractBSCanvas            m_canvas;
    private BSCanvasImage             m_BSImage;
    private BSError             m_error;
    private BSMedia         m_media;
    private BSFace          m_face;
    private AbstractBSAsync m_async;
    private BSComposite m_master;
    private BSTouch             m_Touch;
    private ExtentionPage       m_rscrlExtentionPage;

    private int m_nPageNo;								/**< ページ番号 */
    private int m_nZoomPage;							/**< ズームするページ番号 <br>
                                                            -1:ズームしない <br>
                                                         */
    protected int m_nFrameNoBkup;							/**< 順送りスクロール前のフレームNo. */
    protected int m_nFrameMax;								/**< 分割数 */
    private boolean m_fLeftBinding;                     /**< TRUE:左綴じ */
    private int m_nPageTrs;                             /**< ページ切り替え状態 <br>
                                                            0:切り換え終了 <br>
                                                            1:次ページに切り換え <br>
                                                            2:前ページに切り換え <br>
                                                         */
    private int m_nPageTrsCount;                        /**< ページ切り替え制御 */
    private int m_rgbPageBack;                          /**< 下地の背景色 */
    
    protected boolean m_fBlnEndKey;                             /**< 閉じる、戻るキー押下(ロングキー押下も含む)状態 */
    /**< 
        @b 説明 
        TRUE:何れかが押下 <br>
             FALSE:押下されていない <br>
    */
    protected  int m_nBlnEndKey;                                /**< キーごとの押下状態 */
    
    public boolean[]    m_fEnableOffscr;	/**< オフスクリーンの生成状態 */
    private int[][]     m_ptPageOff;                    /**< ページオフセット */
    private int[] m_nFrameNo;							/**< バンクごとのフレーム番号 */
    private int m_nRScrlBank;								/**< 作業面面数(0or1) */
    private byte[]      m_bInsideFlg;                   /**< ページ内イベントチェックエリア */

    private int[]       m_ptScrlBeginDisp;              /**< スクロール開始ポイント */
    private int[]       m_ptScrlEndDisp;                /**< スクロール終了ポイント */
    private int m_nScrlCount;                           /**< スクロール回数 */
    private int m_nScrlTime;                            /**< スクロール一回の所要時間 */
    private boolean m_fRScrlSeqScrl;                    /**< 順送りスクロール中（TRUE:順送りスクロール中） */
    private boolean m_fRScrlConstSeqScrl;            /**< 順送りスクロール連続中（TRUE:順送りスクロール連続 */
    private boolean m_fRScrlSndEndAutoStep;          /**< サウンド再生終了時フレーム移動 */
    private int m_nRScrlWaitTimeAutoStep;               /**< 自動フレーム送りまでのウエイト時間[msec] */
    private boolean m_fRScrlSecScrlBeginMes;         /**< 順送りスクロールの開始メッセージ表示中 */

    private int[]       m_ptPageOffBkup;                /**< 順送りスクロールの表示範囲を保存 */

    private int[]               m_rcScrDisp;          /**< 画面描画範囲 */
    private int[] m_rcDisp;                           /**< ページ描画範囲 */
    private int[] m_rcZoomDisp;                       /**< 画像描画領域 <br>
                                                            0: 画像X座標 <br>
                                                            1: 画像Y座標 <br>
                                                            2: 画像幅 <br>
                                                            3: 画像高さ <br>
                                                         */
    public int[][] m_rcPlaneRect;                       /**< プレーン代表面サイズ <br>
                                                            0: 矩形位置座標X <br>
                                                            1: 矩形位置座標Y <br>
                                                            2: 矩形幅 <br>
                                                            3: 矩形高さ <br>
                                                         */
    private int m_nEventNo;								/**< イベント番号 0=なし */
    private int m_nEventParam;							/**< イベントパラメータ */
    private int m_nEventCount;							/**< イベント制御 */
    private int m_nEventCount2;							/**< イベント制御2 */
    private int m_nEventTime;							/**< 演出時間 */
    private boolean m_fEvent;							/**< イベント発生状態 */
    private boolean m_fEventReady;						/**< イベント初期化状態 */
    private int m_nEventVibration;						/**< イベントバイブレーション動作 */
    private boolean m_fEventTimerFirst;                 /**< 順送りアニメーション中のタイマー発動直後 */
    private int m_nEventBkltSpeed;                      /**< 順送りアニメーション中のBacklight速度 */
    private int m_nEventBkltCount;                      /**< 順送りアニメーション中のBacklight発光回数 */
    private boolean m_fEventBkltWithVib;                /**< 順送りアニメーション中の振動同時稼働*/
    private boolean m_fEventDispDisenable;              /**< 順送りアニメーション中はページ描画しない */
                                                        /**< TRUE:ページ描画しない */
    private int m_nEventcodeId;							/**< イベントコードからのイベントID */
    private int m_nEventcodeParam;						/**< イベントコードからのイベントパラメータ */
    private int m_nEventcodeDependFrame;				/**< イベントコード条件フレーム番号*/
    private int m_nScaleFit;							/**< 基準値 */

    //----------------------------------------------------------------------
    /**
     * 枠内のイベント設定
     * <p>
     *  枠内にイベント座標が存在するかどうかを判定し、
     *  存在する場合、イベント登録を行う。
     * </p>
     * 
     * @retval      BOOL              TRUE:発生
     */
    //----------------------------------------------------------------------
    private boolean setupRScrlInsideEvent()
    {
        // Frame-by-frame scroll mode never fires in-frame events; it only returns false.
        if( m_fRScrlSeqScrl ) return false;

        int nCount = getScrlInsideEventCount();
        if( nCount == 0 ) return false;
        
        int[] rcZoomDisp = new int[4];
        int[] rcEvent = new int[4];
        int[] rcWrk = new int[4];
        BSLib.setRECT(rcZoomDisp, 0, 0, m_rcZoomDisp[2], m_rcZoomDisp[3]);
        
        boolean fEvent = false;
        m_nEventcodeId = 0;
        m_nEventcodeParam = 0;
        m_nEventcodeDependFrame = 0;
        // Rectangles are checked from last to first. A set bit in m_bInsideFlg marks a rectangle
        // as already fired, and this method never clears it, so each rectangle fires at most once.
        for( int ii=nCount-1; ii>=0; ii-- )
        {
        	if( ! BSLib.getBit(m_bInsideFlg ,0, ii) )
        	{
        		getScrlInsideEventRect( ii, rcEvent);
        		rectPageToDisp(rcEvent, rcEvent, m_nRScrlBank);
        		if( BSLib.intersectRect(rcWrk, rcZoomDisp, rcEvent) )
        		{
        			int sourceArea = rcEvent[2] * rcEvent[3]; 
        			int crossArea  = rcWrk[2] * rcWrk[3]; 
        			getScrlInsideEventCode(ii);
        			// With no dependent frame, the event fires when at least half of its rectangle
        			// is visible. For example, a 100x40 rectangle (4000) with 60x40 visible (2400
        			// >= 2000) fires. Otherwise it fires only when the current frame equals the
        			// 1-based m_nEventcodeDependFrame minus one.
        			fEvent = (m_nEventcodeDependFrame == 0) ? crossArea >= (sourceArea / 2) : 
        			   (m_nFrameNo[m_nRScrlBank] == m_nEventcodeDependFrame -1) ? true : false;
        			if( fEvent ){
        				BSLib.setBit(m_bInsideFlg ,0, ii,true);
        				// A frame-dependent match stops the scan. Area-based matches keep scanning
        				// and may mark several rectangles.
        				if(m_nEventcodeDependFrame != 0) break;
        			}
        		}
        	}
        }
        	
        // The event registered is the code last read by getScrlInsideEventCode together with
        // fEvent from the last rectangle examined.
        boolean fRet = m_nEventcodeId != 0 && fEvent;
        if( fRet ) fRet = setupRScrlevent(m_nEventcodeId, m_nEventcodeParam);
        return fRet;
    }

    //----------------------------------------------------------------------
    /**
     * 順送りスクロール
     * <p>
     *  スクロールを設定する
     * </p>
     * 
     * @param		nSide		 [I  ] 0:現フレームのスクロール時間 1:次フレームのスクロール時間 2:距離から算出した時間
     * @retval      BOOL              TRUE:スクロール設定
     */
    //----------------------------------------------------------------------
    private boolean setupRScrlScroll(int nSide)
    {
        // スクロール
        setScroll(false);
        // Bank index toggles 0<->1. The scroll needs the other bank's offscreen to be built
        // already.
        int nJump = m_nRScrlBank ^ 1;
        if( !m_fEnableOffscr[ nJump ] ) return false;
            
        // 開始ポイントと終了ポイント
        setupRScrlScrollPage();
        
        int nLen = BSLib.pointLength(m_ptScrlBeginDisp, m_ptScrlEndDisp);
        m_nScrlCount = 1;
        // Duration comes from distance, clamped to 4..64. A length of 1000 gives 250/48 = 5; a
        // length of 100 gives 0, raised to 4.
        m_nScrlTime = (nLen >> 2) / 48;
        if( m_nScrlTime < 4 ) m_nScrlTime = 4;
        if( m_nScrlTime > 64 ) m_nScrlTime = 64;
        // フレームに設定されたスクロール時間
        if( nSide != 2 )
        {
            int wrk;
            if( nSide == 0 ) {
                wrk = getRScrlFrameScrlTime(m_nFrameNo[m_nRScrlBank]);
            } else if( nSide == 1 ) {
                wrk = getRScrlFrameScrlTime(m_nFrameNo[nJump]);
            } else {
                if (m_nScrlTime == 0) return false;
                wrk = 1;
            }
            // A nonzero frame time replaces the distance value without clamping. For example, 5
            // gives 500/48 = 10 and 1 gives 2.
            if( wrk != 0 ) m_nScrlTime = (wrk * 100) / 48;
        }
        closeMainMenu();
        return true;
    }
    
    /** 順送りスクロールを開始 */
    private boolean setupRScrlSeqScrl()
    {
        // ページオフセットをバックアップ
        BSLib.copyPOINT(m_ptPageOffBkup,m_ptPageOff[m_nRScrlBank]);
        // The frame number is saved together with the page offset so both can be restored on
        // leaving frame-by-frame scroll.
        m_nFrameNoBkup = m_nFrameNo[m_nRScrlBank];
        return true;
    }
    
    /** サウンド再生終了自動フレーム制限チェック */
    private void setupRScrlSndEndAutoStep()
    {
    	m_fRScrlSndEndAutoStep = false;
    	if (!m_canvas.isSuspending()){	// 中断中はフレーム送りしない
    		if (!m_fRScrlSeqScrl)
    		{
    			// Only events 5 and 13, which start sound in setupRScrlevent, can arm sound-end
    			// stepping, and only when bit0 of the frame flags is set.
    			if ((m_nEventNo == 5)||(m_nEventNo == 13))
    			{
    				if((getRScrlFrameFlg(m_nFrameNo[m_nRScrlBank]) & 0x0001) != 0)
    				{
    					m_fRScrlSndEndAutoStep = true;
    				}
    			}
    		}
    	}
    }

    /** ウエイト時間自動フレーム制限チェック */
    private void setupRScrlWaitTimeAutoStep(boolean fKindleAutoStep)
    {
    	m_nRScrlWaitTimeAutoStep = 0;
      	if (!fKindleAutoStep)
    	{
    		if (!m_fRScrlSeqScrl)
    		{
    			int nWaitTime;
    			
	      		nWaitTime = getRScrlFrameWaitTime(m_nFrameNo[m_nRScrlBank]);
	      		if( nWaitTime != 0 ) {
	      			// Frame wait time is in units of 100 ms, so 3 gives 300. Zero leaves auto
	      			// stepping off.
	      			m_nRScrlWaitTimeAutoStep = nWaitTime * 100;
	      		}
    		}
    	}
    }
	
	/**
	 * 吹き出しセットアップ(ミニページ版)
	 *
	 * @param int[]	 ミニページサイズ
	 * @param int[]	 ミニページレイアウト
	 * @return int ズーム値
	 */
	private int setupRScrlballoonSmallPage(int[] rc0, int[] rc1, int[] rc2) {

		int r = 100;

		BSLib.setRECT(rc1, 0, 0, rc0[2], rc0[3]);
		// When rotation matches, the page is scaled by the smaller of the width and height ratios
		// so the whole page fits. A 480x800 display with a 600x800 page gives min(80, 100) = 80. A
		// fit base of 100 keeps 100%.
		if (equalRotation()) {
			if (m_nScaleFit != 100) {
				r = m_rcDisp[2] * 100 / rc1[2];
				int w = m_rcDisp[3] * 100 / rc1[3];
				if (r >= w)
					r = w;
			}
			BSLib.zoomRECT(rc2, rc0, r, 0);
		} else {
			// クリップ領域
			int[] rcClip = new int[4];
			BSLib.setRECT(rcClip, 0, 0, m_face.getClipFrameW(),
					m_face.getClipFrameH());
			// スケール値取得
			int nScale;
			// Unless rscrlGetPageOverOffset reports 1, the scale comes from the clip frame.
			// Otherwise it is the fit ratio of the page to the representative plane.
			if (rscrlGetPageOverOffset(null, rcClip) != 1) {
				nScale = getRScrlPageScaleMIN(rcClip);
			} else {
				nScale = rc1[2] * 100 / m_rcPlaneRect[0][2];
				int w = rc1[3] * 100 / m_rcPlaneRect[0][3];
				if (nScale >= w)
					nScale = w;
			}
			// ズーム領域
			if (nScale != 100) {
				// The scaled plane is centred inside the page. Zero is returned when it does not
				// overlap the page, so callers must treat a zoom of 0 as failure.
				rcClip[2] = m_rcPlaneRect[0][2] * nScale / 100;
				rcClip[3] = m_rcPlaneRect[0][3] * nScale / 100;
				rcClip[0] = (rc0[2] - rcClip[2]) / 2;
				rcClip[1] = (rc0[3] - rcClip[3]) / 2;
				if (!BSLib.intersectRect(rc1, rc1, rcClip))
					return 0;
				r = m_rcDisp[2] * 100 / rc1[2];
				int w = m_rcDisp[3] * 100 / rc1[3];
				if (r >= w)
					r = w;
			}
			// 表示領域
			BSLib.zoomRECT(rc2, rc1, r, 0);			
		}

		// The result is always centred on the screen, whichever branch ran.
		rc2[0] = (m_rcScrDisp[2] - rc2[2]) / 2;
		rc2[1] = (m_rcScrDisp[3] - rc2[3]) / 2;

		return r;
	}
  	  	
    //----------------------------------------------------------------------
    /**
     * 吹き出し設定
     * <p>
     *  吹き出しリストを作成し、
     *  有る場合、吹き出しを描画する。
     * </p>
     * 
     * @param		fKindleAutoStep [I  ] 吹き出しリスト作成時の指定
     * @retval      BOOL              TRUE:吹き出し有効
     */
    //----------------------------------------------------------------------
    private boolean setupRScrlballoon(boolean fKindleAutoStep)
    {
        // 同期実行中
        if ( m_parent.isSyncExec() ) return false;
        // Balloons are shown only when checkFileVersionOver(3, 3) holds.
        if (!m_face.checkFileVersionOver(3, 3))	return false;
        if( !createRScrlballoonList(fKindleAutoStep,false) ) return false;
        rscrlBalloonRender();
        
        // キーコードの初期化
        m_fBlnEndKey = false;
        m_nBlnEndKey = 0;
		resetKeyCode();
		
        return true;
    }

    //----------------------------------------------------------------------
    /**
     * イベント設定
     * 
     * @param		nEventNo	  [I  ] イベント番号
     * @param		nEventParam	  [I  ] イベントパラメータ
     * @retval      BOOL              TRUE:イベント発生
     */
    //----------------------------------------------------------------------
    private boolean setupRScrlevent(int nEventNo, int nEventParam)
    {
        // All event state is cleared first. Calling with 0 therefore just cancels any running
        // event.
        m_fEvent = false;
        m_nEventNo = 0;
        m_nEventParam = 0;
        m_nEventCount = 0;
        m_nEventCount2 = 0;
        m_nEventTime = 0;
        m_nEventVibration = 0;
        m_fEventTimerFirst = false;
        m_nEventBkltSpeed = 0;
        m_nEventBkltCount = 0;
        m_fEventBkltWithVib = false;
        m_fEventDispDisenable = false;
        if( nEventNo != 0 )
        {
            m_nEventNo = nEventNo;
            switch( nEventNo )
            {
            case 1:
                m_nEventTime = 500;
                m_fEvent = true;
                break;
            case 2:
                m_nEventTime = 1000;
                m_fEvent = true;
                break;
            case 3:
                m_nEventTime = 100;
                m_fEvent = true;
                break;
            case 4:
                m_nEventTime = 300;
                m_fEvent = true;
                break;
            case 5:
                // Sound events leave m_fEvent false, so this returns false, but m_nEventNo stays
                // set for setupRScrlSndEndAutoStep.
                rscrlSoundEvent(nEventParam, 0);
                break;
            case 7:
                // The 1-based parameter is stored 0-based, as it also is for events 17 and 18.
                m_nEventParam = nEventParam - 1;
                m_fEvent = true;
                break;
            case 8:
            case 10:
            case 11:
                // The parameter is in units of 100. For example, 5 gives 500.
                m_nEventTime = nEventParam * 100;
                m_fEvent = true;
                break;
            case 9:
                // bit0:振動同時 bit1-2:速度 bit4-7:発光回数-1
                m_fEventBkltWithVib = BSLib.int2bool(nEventParam & 1);
                m_nEventBkltSpeed = (nEventParam & 6) >> 1;
                m_nEventBkltCount = ((nEventParam & 0xf0) >> 4) + 1;
                m_fEvent = true;
                break;
            case 12:
                m_nEventParam = nEventParam;
                m_fEvent = true;
                break;
            case 13:
                // The low byte and the second byte are passed as the two sound arguments.
                rscrlSoundEvent(nEventParam & 0xff, nEventParam >> 8 & 0xff);
                break;
            case 14:
                m_nEventParam = nEventParam;
                m_fEvent = true;
                break;
            case 15:
                m_nEventParam = nEventParam;
                m_fEvent = true;
                break;
            case 17:
                m_nEventParam = nEventParam - 1;
                m_fEvent = true;
                break;
            case 18:
                m_nEventParam = nEventParam - 1;
                m_fEvent = true;
                break;
            default:
                break;
            }
            // 端末が対応していないイベントは無効
            if( m_nEventNo != 9 ) {
                if( m_nEventNo == 11 && !m_media.isVibrationEnable() ) {
                    m_nEventNo = 0;
                }
            } else if( !m_fEventBkltWithVib && !m_media.isBacklightEnable() ) {
                m_nEventNo = 0;
            }
            if( m_nEventNo != 0 ) {
                // Ready and first-timer flags are set only for an event that survived the device
                // check.
                m_fEventReady = true;
                m_fEventTimerFirst = true;
            }
        }
        if( m_nEventNo != 0 ) {
            closeMainMenu();
        }
        return m_fEvent;
    }
    
    //----------------------------------------------------------------------
    /**
     * ページ変更共通処理（第２段階）
     *
     * @note      ページ生成、更新、イベント設定などを行う
     * @return    FALSE:中断
     */
    //----------------------------------------------------------------------
    private boolean setupRScrlview()
    {
        // 同期設定
        m_canvas.setRotationWaitProcess(true);

    	// ビューアの初期化
        if ( !initRScrlview() ) return false;

    	//
    	// 新しいページのセットアップ
    	// 
        int nGetFile = m_async.asyncGetFile(m_nPageNo, false);
        // 0 means the file must be waited for and 1 means it can be used without waiting. Any
        // other value is treated as an error code.
        if( (nGetFile != 0) && (nGetFile != 1) ) {
        	m_error.procError(new BSException(nGetFile));
        	return false;
        }

        if( nGetFile == 0 ) {
            // A failed wait returns false without reporting an error, but the progress bar is
            // hidden.
            if( !m_async.asyncWait(m_nPageNo, true, false) ) {
            	m_canvas.showProgressBar(false);
                return false;
            }
        }

        // A page setup failure is reported and then returns true, so the caller does not treat it
        // as an interruption.
        if( !setupRScrlPage(m_nPageNo) ) {
        	m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
        	return true;
        }
		m_canvas.setRotationWaitProcess(false);
		
        // フレーム初期化
        if( m_master != null && m_master.isLastStep() ) {
            setupRScrlFrame(m_nRScrlBank, m_nFrameMax - 1, 1);
        }else{
            setupRScrlFrame(m_nRScrlBank, 0, 1);
        }
        // 順送りスクロール連続中
        setRScrlConstSeqScrl();
        // The bank is marked usable only after its frame is set up, because setupRScrlScroll
        // checks this flag.
        m_fEnableOffscr[m_nRScrlBank] = true;
        
        clearImageDisp();
        
        renderRScrl(true);
        
        // Frame advance runs after the first render, and in-page events and auto steps are
        // registered for the frame it leaves current.
        nextRScrlFrame();

        setMainViewerIcon(m_nPageNo);
        setupRScrlInsideEvent();
        // 音終了後に進む処理を登録
        setupRScrlSndEndAutoStep();
        // 時間待ち後に進む処理を登録
        setupRScrlWaitTimeAutoStep( false );
        // 順送りスクロール開始メッセージ表示
        if( m_fRScrlSeqScrl ) m_fRScrlSecScrlBeginMes = true;
        
        setUpdate(true);
    	return true;
    }

    //----------------------------------------------------------------------
    /**
     * タッチ用ジャンプ表示初期化（タッチ領域で使用）
     */
    //----------------------------------------------------------------------
    private void setuptouchRScrlPagejumpScroll()
    {
		// The back buffer is cleared, and then the current display image is copied into it as the
		// source for the page-turn transition.
		BSLib.fillOffscr(null, m_BSImage.m_graBf, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);

	    m_nPageTrs = 0;
	    m_nPageTrsCount = 0;
    }
    
	//----------------------------------------------------------------------
	/**
     * メッセージ表示
     * @param strMessage	[I  ] 表示するメッセージ
 	 */
	//----------------------------------------------------------------------
	private void showMessage(String strMessage){
		m_canvas.showMessage(strMessage);
	}
    
    /** 順送りスクロール連続メッセージ表示 */
    private void showMessageConstSeqScrl()
    {
		showMessage(ResourceString.getResString(ResString.RSCRL_SEQSCRL_CONST_MESSAGE));
    }

    private void showMessageSeqScrlEnd()
    {
    }

    private void showMessageSeqScrlStart()
    {
    }

    //----------------------------------------------------------------------
    /**
     * タッチによるページ切り替え
     *
     * @retval     BOOL              TRUE:処理実行
     */
    //----------------------------------------------------------------------
    private boolean touchRScrlPagejump()
    {
        // Page jumps are ignored while a touch is still in progress.
        if( m_Touch.isTouchStart() ) return false;

        // ダイアログ表示中はタッチを無効化
        BSDialog dialog = m_canvas.m_dialog;
        if( dialog != null && dialog.isShowing() )
        {
            // Pending jump flags are dropped so a tap made while a dialog is open does not turn
            // the page afterwards.
            m_Touch.m_fTouchPrev = false;
            m_Touch.m_fTouchNext = false;
            return false;
        }

        if( !m_Touch.m_fTouchPrev && !m_Touch.m_fTouchNext )
        {
            // ズーム要求
            if( m_nZoomPage >= 0 )
            {
                createZoomPage(m_nZoomPage);
                m_nPageTrs = 0;
                m_nZoomPage = -1;
                setUpdate(true);
                return true;
            }
        }
        else
        {
            int[] ptOff = new int[2];
            int[] rcZoom = new int[4];
            BSLib.copyRECT(rcZoom, m_rcZoomDisp);
            // The offset is pulled back inside the page edges before leaving, so the page is
            // stored in range.
            rscrlGetPageEdgePos(m_rcPlaneRect[0], rcZoom, m_ptPageOff[m_nRScrlBank], ptOff);
            rscrlGetPageOverOffset(ptOff, rcZoom);
            setPageOffset(ptOff, m_nRScrlBank);
            if( ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) )
            {
                rscrlExpandPageRestore();
            }
            else
            {
                setuptouchRScrlPagejumpScroll();
                if( m_Touch.m_fTouchPrev )
                {
                    // The transition runs only when the page change returns false. Left binding
                    // swaps the direction: 1 plays the next animation and 2 plays the previous.
                    if( !prevRScrlPage() )
                    {
                        m_nPageTrs = 2;
                        if( m_fLeftBinding ) m_nPageTrs = 1;
                    }
                }
                else if( !nextRScrlPage() )
                {
                    m_nPageTrs = 1;
                    if( m_fLeftBinding ) m_nPageTrs = 2;
                }
            }
            m_Touch.m_fTouchPrev = false;
            m_Touch.m_fTouchNext = false;
        }
        // Called on every pass, so an animation started earlier keeps advancing.
        return touchRScrlPagejumpScroll();
    }

    //----------------------------------------------------------------------
    /**
     * タッチによるページ切り替え演出
     *
     * @retval     BOOL              TRUE:演出中
     */
    //----------------------------------------------------------------------
    private boolean touchRScrlPagejumpScroll()
    {
        if( m_nPageTrs == 0 ) return false;

        // 演出終了
        if( m_nPageTrsCount >= 500 )
        {
            m_nPageTrs = 0;
            setOptionMenuVisible(true);
            m_Touch.setTouchEventEnable(true);
            return false;
        }
        // 演出開始時はタッチとメニューを無効化
        if( m_nPageTrsCount == 0 )
        {
            m_Touch.setTouchEventEnable(false);
            setOptionMenuVisible(false);
        }
        m_nPageTrsCount += 120;
        if( m_nPageTrs == 1 )
        {
            rscrlNextTransition(m_BSImage.m_graDisp);
        }
        else if( m_nPageTrs == 2 )
        {
            rscrlPrevTransition(m_BSImage.m_graDisp);
        }
        return true;
    }

    //----------------------------------------------------------------------
    /**
     * ワイドモード時のリソース画像回転
     */
    //----------------------------------------------------------------------
    private void wideResImageTurn()
    {
        // Images are rotated only in wide mode, and not when m_master reports chkFormFirstEnd(3).
        // System.gc() is requested before the rotated copies are made.
        if( (m_master == null || !m_master.chkFormFirstEnd(3)) && m_face.isWideMode() )
        {
            System.gc();
            wideResImageTurn(ResImage.RS_FSPAGE_L.ordinal());
            wideResImageTurn(ResImage.RS_FSPAGE_R.ordinal());
            wideResImageTurn(ResImage.RS_FSCUR_D.ordinal());
            wideResImageTurn(ResImage.RS_FSCUR_L.ordinal());
            wideResImageTurn(ResImage.RS_FSCUR_R.ordinal());
            wideResImageTurn(ResImage.RS_FSCUR_U.ordinal());
            wideResImageTurn(ResImage.RS_FSTURN_LD.ordinal());
            wideResImageTurn(ResImage.RS_FSTURN_LU.ordinal());
            wideResImageTurn(ResImage.RS_FSTURN_RD.ordinal());
            wideResImageTurn(ResImage.RS_FSTURN_RU.ordinal());
            wideResImageTurn(ResImage.RS_SCALE_UP_ON.ordinal());
            wideResImageTurn(ResImage.RS_SCALE_UP_OFF.ordinal());
            wideResImageTurn(ResImage.RS_SCALE_DOWN_ON.ordinal());
            wideResImageTurn(ResImage.RS_SCALE_DOWN_OFF.ordinal());
        }
    }
    
    //----------------------------------------------------------------------
    /**
     * 順送りスクロールに遷移
     * 
     * @retval     BOOL              TRUE:許可
     */
    public boolean chgRScrlSeqScrl()
    {
        // Entering frame-by-frame scroll requires free scroll to be allowed. Leaving it is refused
        // while continuous frame-by-frame scroll is on.
        if( ! m_fRScrlSeqScrl )
        {
        	if( !m_face.isNoFreeScroll() )
        	{
        		if( setupRScrlSeqScrl() ) 
        		{
        			m_fRScrlSeqScrl = true;
        			m_fRScrlSecScrlBeginMes = true;
        			setUpdate(true);
        			return true;
        		}
        	}
        }
        else
        {
        	if( !m_fRScrlConstSeqScrl )
        	{
        		// The exit routine runs while m_fRScrlSeqScrl is still true.
        		exitRScrlSeqScrl();
            	m_fRScrlSeqScrl = false;
    			return true;
        	}
    	}   	
    	return false;
    }

    //----------------------------------------------------------------------
    /**
     * オフスクリーンと表示画像を背景色で塗りつぶす
     */
    //----------------------------------------------------------------------
    public void clearImageDisp()
    {
        // Both the offscreen and the display buffer are filled, so neither shows the previous
        // page.
        BSLib.fillOffscr(null, m_BSImage.m_graOff, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
        BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
    }
}
