package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;

/**
 * リバースコミック.
 */
public class BSRScrl implements BSDef
{
    
    /*------------------------------------------------------------------------*/
    
    /** オブジェクトへのリファレンス.										*/
    private BSCanvasImage			m_BSImage;
    private BSFace				m_face;
    
    private RscrlExtentionData m_rscrlExtensionData;
    private ExtentionPage m_rscrlExtentionPage;
    
    /*------------------------------------------------------------------------*/
    
    /** メモリーブロック管理.											*/
    
    private byte[]					        	m_pbPage;
    private byte[]					        	pagebin50;
    
    private int							m_nEventHead;
    private int							m_nMaterialSize;
    private byte[]							m_pbMaterialbuf;
    
    private int							m_nPlaneCnt;
    private int[]							m_nPlaneAdr;
    public int[][]							m_rcPlaneRect;		//原稿上の面矩形
    private int[][]							m_szPlaneBlk;	//基本ブロックのサイズ
    private int[]							m_nPlaneAtr;
    private int[]							m_rcScrDisp;							//スクリーン矩形
    private int[]							m_rcDisp;								//画像矩形
    private int[]							m_rcZoomDisp;							//ズーム後の画像矩形
    private int[]							m_nFrameNo;								//フレーム番号
    private int[][]							m_ptPageOff;						//ページ表示オフセット
    private int							m_nRScrlBank;
    private int							m_nScale;
    private int							m_nScaleFit;
    private int                        	m_rgbPageBack;
    
    /** フレーム情報管理.												*/
    protected int                        	m_nFrameMax;
    
    private int[]							m_rcFrameAll;				//全フレームの矩形
    private byte[]							m_bRenderPri;			//レンダ優先度
    
    /* イベント判定領域用データ */
    private int                        	m_nEventcodeId;
    private int                        	m_nEventcodeParam;
    private int                        	m_nEventcodeDependFrame;
    
    private AbstractBSCanvas              m_canvas;
    
    /*------------------------------------------------------------------------*/

    /**
     * フレームの表示矩形を取得する.
     * @param frame フレーム番号
     * @param rcRect 矩形の格納先
     * @return 成功/失敗
     */
    private boolean getRScrlFrameRect( int frame, int[] rcRect )
    {
        if( frame < 0 || frame >= m_nFrameMax ) {
            return false;
        } else {
        }
        
        if( getFrameRect( frame, rcRect ) == false ) {
            return false;
        } else {
        }
        
        int nPageOff;
        nPageOff = getRScrlSafetyFrameOff( frame );
        
        // With a safety entry, the preview rect is fitted around the safety box, placed relative
        // to the frame origin, and the clip frame at that origin. If calcStepPreviewBounds fails,
        // rcRect keeps the plain frame rect. Without a safety entry, the zoom rect is used
        // instead.
        if( nPageOff != 0 ) {
            int nRate = 0;
            int[] rcPreview = new int[4];
            int[] rcClip = new int[4];
            int[] pt = new int[2];
            int[] rcSafty = new int[4];
            
            nRate = BSLib.getByte(m_pbPage,nPageOff + 4);
            int[] rcDisp = new int[4];
            BSLib.copyRECT(rcDisp,m_rcZoomDisp);
            BSLib.setRECT(rcPreview,0,0,rcDisp[2],rcDisp[3]);
            
            rcSafty[0] = BSLib.getShort(m_pbPage,nPageOff);
            rcSafty[1] = BSLib.getShort(m_pbPage,nPageOff + 2);
            rcSafty[2] = m_face.getSafetyFrameW();
            rcSafty[3] = m_face.getSafetyFrameH();

            BSLib.setRECT(rcClip,0,0,m_face.getClipFrameW(),m_face.getClipFrameH());
            BSLib.setRECT(rcSafty,rcSafty[0] + rcRect[0],rcSafty[1] + rcRect[1],rcSafty[2],rcSafty[3]);
            BSLib.setRECT(rcClip,rcRect[0],rcRect[1],rcClip[2],rcClip[3]);
            if( BSLib.calcStepPreviewBounds(rcPreview, rcSafty, rcClip, nRate, pt) != false ) {
            	rcRect[0]=pt[0];
            	rcRect[1]=pt[1];
            	rcRect[2] = rcPreview[2];
            	rcRect[3] = rcPreview[3];
            }
        } else {
            BSRScrlZoom.getRScrlZoomRect(rcRect,m_rcDisp,m_nScaleFit,m_nScale);
        }
        
        return true;
    }
    
    /**
     * フレームTimeを取得する.
     * @param nFrame フレーム番号
     */
    private int getRScrlFrameScrlTime( int nFrame )
    {
        int nOffset;
        int nTime;
        
        if( m_face.checkFileVersionOver( 4, 0 ) == false ) {
            return 0;
        }else {
        }
        nOffset = getFrameDataOff( nFrame );
        if( nOffset == 0 ) {
            return 0;
        } else {
        }
        // Byte +8 of the frame data is the scroll time. Files before 4.0, or frames without data,
        // give 0.
        nOffset += 8;
        nTime = BSLib.getByte(m_pbPage,nOffset);
        return nTime;
    }
    
    private int getRScrlFrameWaitTime( int nFrame )
    {
        int nOffset;
        int nTime;
        
        if( m_face.checkFileVersionOver( 4, 0 ) == false ) {
            return 0;
        }else {
        }
        
        nOffset = getFrameDataOff( nFrame );
        if( nOffset == 0 ) {
            return 0;
        } else {
        }
        // Byte +9 of the frame data is the wait time, with the same 0 cases as the scroll time.
        nOffset += 9;
        nTime = BSLib.getByte(m_pbPage,nOffset);
        return nTime;
    }
    
    /**
     * 資料のバッファを取得する.
     * @param nID 資料定義ID
     * @return 成功/失敗
     */
    private boolean getRScrlMaterial( int nID )
    {
        return getScrlMatrial( nID );
    }
    
    /**
     * 指定した向きでの表示オフセットを求める.
     * 計算後、表示状態は元に戻す.
     * @param ptOff オフセット(入出力)
     * @param nFrame フレーム番号
     * @param nOrientation 画面の向き
     * @param bChanged 構成変更時の指定
     */
    private void getRScrlOrientationOffset( int[] ptOff, int nFrame, int nOrientation, boolean bChanged )
    {
        int nBank = m_nRScrlBank;
        int[] rcScrDisp = new int[4];
        int[] rcDisp = new int[4];
        int[] rcZoomDisp = new int[4];
        int[] ptSaveOff = new int[2];
        int[] rcSaveZoomDisp = new int[4];
        int[] rcSaveScr = new int[4];
        int[] rcSaveDisp = new int[4];
        int[] rcSaveZoom = new int[4];
        int nSaveScale = m_nScale;
        int nSaveFrame = m_nFrameNo[ nBank ];
        
        // 現在の状態を退避
        BSLib.copyPOINT(ptSaveOff,m_ptPageOff[ nBank ]);
        BSLib.copyRECT(rcSaveZoomDisp,m_rcZoomDisp);
        getAllDispSize( rcSaveScr, rcSaveDisp, rcSaveZoom );
        
        // The frame, offset and sizes are changed only for this calculation. Everything saved
        // above must be put back below, or the live view is left in the other orientation.
        m_nFrameNo[ nBank ] = nFrame;
        setPageOffset( ptOff, nBank );
        m_BSImage.getDisplaySizeOrientation( nOrientation, m_face, rcScrDisp, rcDisp, rcZoomDisp );
        setRScrlConfigurationChanged( rcScrDisp, rcDisp, rcZoomDisp, bChanged );
        BSLib.copyPOINT(ptOff,m_ptPageOff[ nBank ]);
        
        // 退避した状態を戻す
        m_nScale = nSaveScale;
        m_nFrameNo[ nBank ] = nSaveFrame;
        setAllDispSize( rcSaveScr, rcSaveDisp, rcSaveZoom );
        BSLib.copyRECT(m_rcZoomDisp,rcSaveZoomDisp);
        // The page offset is restored last, after the display sizes it was saved with.
        setPageOffset( ptSaveOff, nBank );
    }
    
    private int getRScrlPageScaleMIN()
    {
        int[] pRect = m_rcPlaneRect[ 0 ];

        // This is the percent that fits plane 0 into the screen, rounded to nearest, with the
        // smaller axis winning, then capped at the fit scale. For example, a 720-wide screen and a
        // 1440-wide plane give 50.
        int	nRateX = (int)( ((float)( m_rcScrDisp[ 2 ]*100 )/pRect[ 2 ] + 0.5));
        int	nRateY = (int)( ((float)( m_rcScrDisp[ 3 ]*100 )/pRect[ 3 ] + 0.5));
        
        int	nRate  = (nRateX < nRateY) ? (nRateX) : (nRateY);
        nRate = (nRate <= m_nScaleFit) ? (nRate) : (m_nScaleFit);
        
        return nRate;
    }
    
    /**
     * 面のブロック画像のオフセットを取得する.
     * @param nPlane 面番号
     * @param nBlock ブロック番号
     * @return オフセット
     */
    private int getRScrlPlaneBlkimgOff( int nPlane, int nBlock )
    {
        // Block image offsets are 4-byte ints from +18 of the plane record. For example, block 3
        // is at +30.
        return BSLib.getInt(m_pbPage,m_nPlaneAdr[ nPlane ] + 18 + nBlock * 4);
    }
    
    /**
     * 次に近い拡大率を拡大率管理ファイルから取得
     * @param nScale 現在の拡大率
     * @return インデックス(該当なしは-1)
     */
    private int getRScrlScalingPageScaleIndex( int nScale)
    {
        int index = -1;

        if( m_face.checkFileVersionOver( 5, 3 ) && m_face.isSmartphone() ) {
            if( m_rscrlExtentionPage != null ) {
                int nLevel = m_rscrlExtentionPage.getZoomPageCount();
                if( nLevel > 0 ) {
                    int[] rate=new int[nLevel];
                    m_rscrlExtentionPage.getZoomPageScale( rate );
                    
                    // The search starts from the distance to 100, so only a step strictly closer
                    // to nScale than 100 is chosen. For example, nScale 150 with steps 120 and 200
                    // picks 120 (distance 30 against 50). With nScale 100 the result is always -1.
                    // On ties, the first step wins. Steps outside the canvas MIN and MAX are
                    // skipped.
                    int diff =  Math.abs( 100 - nScale );
                    //現在のデータの中から最小幅を探す
                    for( int i = 0; i < nLevel; i++ )
                    {
                        if( rate[i] <= m_canvas.getScaleMAX()
                            && rate[i] >= m_canvas.getScaleMIN()
                            && Math.abs( rate[i] - nScale ) < diff ) {
                            diff = Math.abs( rate[i] - nScale );
                            index = i;
                        }
                    }
                }
            }
        }
        return ( index );
    }
    
    /*------------------------------------------------------------------------*/
    
    private int getRScrlSafetyFrameOff( int frame )
    {
        int nOffset;
        int nFrameCnt;
        int nEventOff;

        if( m_face.checkFileVersionOver( 4, 0 ) == false ) {
            return 0;
        } else {
        }

        if( m_nEventHead == 0 ) {
            return ( 0 );
        } else {
        }
        // The int at event head + 20 is the safety-frame table offset, relative to the event head.
        // 0 means no table.
        nOffset = BSLib.getInt(m_pbPage,m_nEventHead + 5 * 4);
        if( nOffset == 0 ) {
            return ( 0 );
        } else {
        }

        nEventOff = m_nEventHead + nOffset;

        nFrameCnt = BSLib.getInt(m_pbPage,nEventOff);
        if( nFrameCnt <= (int)frame ) {
            return ( 0 );
        } else {
        }
        // The safety-frame table is a 4-byte count followed by 5-byte entries: x short at +0, y
        // short at +2, rate byte at +4. For example, frame 3 starts at table + 4 + 15. A return of
        // 0 means no entry, so 0 is never a valid entry offset.
        return ( (int)(nEventOff + 4 + 5 * frame) );
    }

    /*------------------------------------------------------------------------*/

    /**
     * 【内部関数】パラメータを取得
     * @param pos 取得するイベントデータの位置
     * @param offset スクロールイベント指定(CLICK:12/INSIDE:16)
     * @return 成功/失敗
     */
    private boolean getScrlEventCode( int pos, int offset )
    {
        // These are cleared first, so a failed lookup leaves zeros rather than values from an
        // earlier event.
        m_nEventcodeId              = 0;
        m_nEventcodeParam           = 0;
        m_nEventcodeDependFrame     = 0;

        int nOffset = getScrlEventDataOff( pos, offset );
        if( nOffset == 0 ){
            return false;
        }

        m_nEventcodeId = BSLib.getByte(m_pbPage,nOffset + 8);
        m_nEventcodeParam = BSLib.getByte(m_pbPage,nOffset + 9);

        //ビューアモードが3の時のみ
        if( m_face.getViewerMode() == 3 ) {
            if( m_face.checkFileVersionOver( 3, 1 ) ) {
            	m_nEventcodeDependFrame = BSLib.getByte(m_pbPage,nOffset + 10);
            }
            if( m_face.checkFileVersionOver( 4, 0 ) ) {
		    	int nParam2 = BSLib.getByte(m_pbPage,nOffset + 11);
		    	// The parameter becomes 16 bits, with byte +9 low and byte +11 high. For example,
		    	// 0x34 and 0x12 give 0x1234.
		    	m_nEventcodeParam |= (nParam2 << 8);
            }
            if( m_face.checkFileVersionOver( 5, 0 ) &&
                m_rscrlExtensionData != null ) {
                m_rscrlExtensionData.getConditionParamater( nOffset, m_pbPage );
                // The condition is judged only after the extension data has read its parameters
                // from this record.
                judgmentRscrlCondition();
            } else {
            }
        }

        return true;
    }

    /**
     * 【内部関数】クリック判定用パラメータを取得
     * @param nPos 取得する位置
     * @return 成功/失敗
     */
    private boolean getScrlClickEventCode( int nPos )
    {
        return getScrlEventCode( nPos, 12 );
    }
    
    /**
     * 【内部関数】クリック用イベントデータの個数を取得
     * 
     * @return イベントデータの個数
     */
    private int getScrlClickEventCount()
    {
        return getScrlEventCount( 12 );
    }
    /**
     * 【内部関数】入力可能領域数取得
     * 
     * @return 入力可能領域数
     */
    private int getScrlInsideEventCount()
    {
        return ( getScrlEventCount( 16 ) );
    }

    /**
     * 【内部関数】入力可能領域判定用パラメータを取得
     * 
     * @param nPos 取得する位置
     * @return 成功/失敗
     */
    private boolean getScrlInsideEventCode( int nPos )
    {
        return getScrlEventCode( nPos, 16 );
    }

    /**
     * 【内部関数】ﾀｯﾁ領域の数を取得
     * @param nMode スクロールイベント指定(CLICK:12/INSIDE:16)
     * @return ﾀｯﾁ領域の数
     */
    private int getScrlEventCount( int nMode )
    {
        if( m_nEventHead == 0 ) {
            return ( 0 );
        }

        // nMode selects the list offset at event head + 12 (click) or + 16 (inside). The list is
        // relative to the event head and starts with its count.
        int nEventDataListOff = BSLib.getInt(m_pbPage,m_nEventHead + nMode);
        if( nEventDataListOff == 0 ) {
            return ( 0 );
        }

        return (BSLib.getInt(m_pbPage,m_nEventHead + nEventDataListOff));
    }
    
    /**
     * 【内部関数】イベントデータの位置を取得
     * @param nPos 取得するイベントデータの位置
     * @param nOffset スクロールイベント指定(CLICK:12/INSIDE:16)
     * @return イベントデータのオフセット(0:なし)
     */
    private int getScrlEventDataOff( int nPos, int nOffset )
    {
        int nEventDataListOff;
        int nEventDataOffset;

        if( m_nEventHead == 0 ) {
            return ( 0 );
        }

        nEventDataListOff = BSLib.getInt(m_pbPage,m_nEventHead + nOffset);
        if( nEventDataListOff == 0 ) {
            return ( 0 );
        }

        nEventDataListOff += m_nEventHead;
        if( BSLib.getInt(m_pbPage,nEventDataListOff) <= (int)nPos ) {
            return ( 0 );
        }

        // Event records grow with the file version, and only in viewer mode 3: 10 bytes base, 11
        // from 3.1 (depend-frame byte at +10), 12 from 4.0 (high parameter byte at +11), 14 from
        // 5.0. This size must match the fields getScrlEventCode reads, or every record after the
        // first is read at the wrong place.
        int nEventSize = 10;
        if( m_face.getViewerMode() == 3 ) {
            if( m_face.checkFileVersionOver( 5, 0 ) ) {
                nEventSize = 14;
                // RSCRLのExtentionEventで追加したCondition用のOffsetも読み出す
            } else if( m_face.checkFileVersionOver( 4, 0 ) ) {
                nEventSize = 12;
            } else if( m_face.checkFileVersionOver( 3, 1 ) ) {
                nEventSize = 11;
            }
        }
        // The list starts with a 4-byte count, so entries begin at +4. For example, entry 2 in a
        // 4.0 file in mode 3 sits at list + 4 + 12 * 2 = list + 28.
        nEventDataOffset = nEventDataListOff + 4 + nEventSize * nPos;
        return ( nEventDataOffset );
    }

    /**
     * 【内部関数】ﾀｯﾁ領域を取得
     * @param nPos 取得するイベントデータの位置
     * @param pRect 判定領域の格納先
     * @param nOffset スクロールイベント指定(CLICK:12/INSIDE:16)
     * @return 成功/失敗
     */
    private boolean getScrlEventRect( int nPos, int[] pRect, int nOffset )
    {
        int nEventDataOff;
        
        nEventDataOff = getScrlEventDataOff( nPos, nOffset );
        if( nEventDataOff == 0 )return ( false );
        // The four shorts at +0, +2, +4 and +6 of the event record fill pRect in order.
        pRect[0] = BSLib.getShort(m_pbPage,nEventDataOff);
        pRect[1] = BSLib.getShort(m_pbPage,nEventDataOff + 2);
        pRect[2] = BSLib.getShort(m_pbPage,nEventDataOff + 4);
        pRect[3] = BSLib.getShort(m_pbPage,nEventDataOff + 6);

        return ( true );
    }

    /**
     * 【内部関数】クリック判定領域を取得
     * @param nPos 取得するクリックデータの位置
     * @param pRect クリック判定領域の格納先
     * @return 成功/失敗
     */
    private boolean getScrlClickEventRect( int nPos, int[] pRect )
    {
        return getScrlEventRect( nPos, pRect, 12 );
    }
    private boolean getScrlInsideEventRect( int nPos, int[] pRect )
    {
        return getScrlEventRect( nPos, pRect, 16 );
    }

    /**
     * 資料のデータオフセットを取得する.
     * @param nID 資料定義ID
     * @return 資料定義データ位置
     */
    private int getScrlMatOff( int nID )
    {
        int 	nOffset = 0;

        nOffset = BSLib.getInt(m_pbPage,m_nEventHead);
        if( nOffset == 0 ) {
            return ( 0 );
        } else {
        }
        
        // Material offsets are 4-byte entries relative to the event head, in a table whose own
        // offset is the first int at the event head.
        return ( BSLib.getInt(m_pbPage,m_nEventHead + (int)(nOffset + 4 * nID)) );
    }
    
    /**
     * 資料のバッファを取得する.
     * @param nID 資料定義ID
     * @return 成功/失敗
     */
    private boolean getScrlMatrial( int nID )
    {
        int 	nOffset1, nOffset2;
        int	nSize;
        
        m_nMaterialSize = 0;
        m_pbMaterialbuf = null;
        
        nOffset1 = getScrlMatOff( nID );
        // The size is the distance to the next entry, so the table must hold an entry for nID + 1
        // that marks the end. Non-increasing offsets are rejected.
        nOffset2 = getScrlMatOff( nID + 1 );
        if( nOffset2 > nOffset1 ) {
        } else {
            return ( false );
        }
        
        nSize = nOffset2 - nOffset1;
        try {
            m_pbMaterialbuf = new byte[nSize];
            System.arraycopy( m_pbPage, m_nEventHead + nOffset1, m_pbMaterialbuf, 0, nSize );
            m_nMaterialSize = nSize;
        } catch(Exception e) {
            return ( false );
        }

        return ( true );
    }

    /**
     * Logic座標を取得する.
     * @param nIdc 注目点Id
     * @param pt Logic座標
     * @param pSize サイズ(入出力、ワイドモードでは回転される)
     * @param bPair (未使用)
     * @param pRect 指定オフセット座標
     * @return 設定の有無
     */
    private boolean getTurnLogicPos( int nIdc, int[] pt, int[] pSize, int bPair, int[] pRect )
    {
        // pt is reset even when false is returned.
        BSLib.setPOINT( pt, 0, 0 );
        int		nSizeX;
        int		nSizeY;
        
        if( pSize != null ) {
        	nSizeX = pSize[ 0 ];
        	nSizeY = pSize[ 1 ];
        }else {
        	nSizeX = 0;
        	nSizeY = 0;
        }
        
        /* 範囲チェック */
        if( nIdc >= 0 && nIdc < 8 ) {
        } else {
            return ( false );
        }
        
        /* ワイドモードでは回転をする */
        if( m_face.isWideMode() != false ) {
            // Wide mode turns the direction by two steps (a quarter turn) and rotates the size
            // vector the same way, (x, y) to (y, -x). For example, index 7 becomes 9 and then
            // wraps to 1.
            nIdc += 2;
            int t = nSizeY;
            nSizeY = -nSizeX;
            nSizeX = t;
        }else {
        }
        if( nIdc < 0 ) nIdc += 8;
        if( nIdc >= 8 ) nIdc -= 8;

        /* 際に画像で利用する矩形を求める... */
        
        int[]		rc = new int[4];
        
        if( pRect != null ) {
        	BSLib.copyRECT(rc,pRect);
        } else {
        	BSLib.setRECT(rc,0,0,m_rcDisp[2],m_rcDisp[3]);
        }
        
        // The indices go counter-clockwise from the right middle: 0 right middle, 1 top right, 2
        // top middle, 3 top left, 4 left middle, 5 bottom left, 6 bottom middle, 7 bottom right.
        switch( nIdc ) {
        case 0: BSLib.setPOINT( pt, rc[0] + rc[2], rc[1] + rc[3] / 2 ); break;
        case 1: BSLib.setPOINT( pt, rc[0] + rc[2], rc[1]             ); break;
        case 2: BSLib.setPOINT( pt, rc[0] + rc[2] / 2, rc[1]         ); break;
        case 3: BSLib.setPOINT( pt, rc[0],         rc[1]             ); break;
        case 4: BSLib.setPOINT( pt, rc[0],         rc[1] + rc[3] / 2 ); break;
        case 5: BSLib.setPOINT( pt, rc[0],         rc[1] + rc[3]     ); break;
        case 6: BSLib.setPOINT( pt, rc[0] + rc[2] / 2, rc[1] + rc[3] ); break;
        case 7: BSLib.setPOINT( pt, rc[0] + rc[2], rc[1] + rc[3]     ); break;
        }
        
        if( pSize != null ) {
        	pSize[ 0 ] = nSizeX;
        	pSize[ 1 ] = nSizeY;
        } else {
        }
        
        return ( true );
    }

    /**
     * レンダ優先度の初期化を行う.
     */
    private void initRScrlRenderPri()
    {
        for( int i = 0 ; i < m_nPlaneCnt ; i ++ ) {
            // The default order is the plane order itself. The byte cast wraps indices above 127,
            // and m_bRenderPri must hold at least m_nPlaneCnt entries.
            m_bRenderPri[ i ] = ( byte )i;
        }
    }
    
    /**
     * リバースコミックのTOP DATAを変数にセットする.
     * @param pData バッファ
     * @return 成功/失敗(BOOL)
     */
    private boolean getRScrlStoryHead( byte[] pData )
    {
        try {
            // The background colour packs byte 24 into bits 0-7, byte 25 into bits 8-15, and byte
            // 26 into bits 16-23.
            m_rgbPageBack = BSLib.getByte(pData,24) << 0 |
                            BSLib.getByte(pData,25) << 8 |
                            BSLib.getByte(pData,26) << 16;
            
            int nOffset = BSLib.getInt(pData,0);
            
            // The stored event offset is 4 less than the position used everywhere else, so 4 is
            // added here.
            m_nEventHead = BSLib.getInt(pData,nOffset + 4) + 4;
            
            m_nFrameMax = getFrameCount();

            getFrameRectAll(m_rcFrameAll);

            // レイヤ(面)関係
            nOffset = BSLib.getInt(pData,nOffset + 8);

            m_nPlaneCnt = BSLib.getInt(pData,nOffset);
            // The plane table is a 4-byte count followed by one 4-byte record address per plane.
            // The plane arrays must already hold at least m_nPlaneCnt entries.
            int nPlaneAddrOfs = nOffset+4; //4は面の数の情報で飛ばす。次からは面の矩形位置の位置情報。
            
            // 原稿の1/1での位置と面の位置の計算用
            for(int i=0; i < m_nPlaneCnt; i++,nPlaneAddrOfs+=4)
            {
                m_nPlaneAdr[i] = BSLib.getInt( pData, nPlaneAddrOfs );

                // A plane record holds a rect as four shorts at +4 to +10, the block size at +12
                // and +14, an unsigned attribute at +16, and block image offsets from +18.
                m_rcPlaneRect[i][0] = BSLib.getShort( pData, m_nPlaneAdr[i] + 4 );
                m_rcPlaneRect[i][1] = BSLib.getShort( pData, m_nPlaneAdr[i] + 6 );
                m_rcPlaneRect[i][2] = BSLib.getShort( pData, m_nPlaneAdr[i] + 8 );
                m_rcPlaneRect[i][3] = BSLib.getShort( pData, m_nPlaneAdr[i] + 10 );

                m_szPlaneBlk[i][0]  = BSLib.getShort(pData,m_nPlaneAdr[i] + 12 );
                m_szPlaneBlk[i][1]  = BSLib.getShort(pData,m_nPlaneAdr[i] + 14 );
                m_nPlaneAtr[i]  = BSLib.getUShort(pData,m_nPlaneAdr[i] + 16 );
            }

            // A 5.0 file reads its extension page from pagebin50, while 5.1 and later read it from
            // pData. The page is built only once.
            if( m_face.checkFileVersionEqual( 5, 0 ) ) {
                if( m_rscrlExtentionPage == null ) {
                    m_rscrlExtentionPage = ExtentionPage.initExtentionPage(
                                                                           m_face,
                                                                           pagebin50,
                                                                           4,
                                                                           m_nEventHead );
                }
            } else if( m_face.checkFileVersionOver( 5, 1 ) ) {
                if( m_rscrlExtentionPage == null ) {
                    m_rscrlExtentionPage = ExtentionPage.initExtentionPage(
                                                                           m_face,
                                                                           pData,
                                                                           4,
                                                                           m_nEventHead );
                }
            }
            
        }catch( Exception e ) {
            return false;
        }
        
        return  true;
    }
}
