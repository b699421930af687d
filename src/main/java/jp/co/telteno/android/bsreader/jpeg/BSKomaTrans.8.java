package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

// Drives the panel-to-panel (koma) transition effects.
public class BSKomaTrans implements BSDef {

    private BSCanvasImage   m_BSImage = null;
    private BSKoma          m_koma = null;
    
    private boolean     m_fKomaTrs = false;             // コマ間トランジション中
    private int         m_nKomaTrsNo;                   // コマ間トランジションNo
    private boolean     m_fKomaTrsFirst;                // コマ間トランジション初回フラグ
    private int         m_nKomaTrsCount;                // コマ間トランジションカウンタ
    /**
     * The counter before the last 120 step, used for the end test.
     */
    private int         m_nKomaTrsCountOld;             // コマ間トランジションカウンタ OLD
    /**
     * The counter clamped to m_nKomaTrsTime, read by the effect routines.
     */
    private int         m_nKomaTrsCountAdj;             // コマ間トランジションカウンタ 調整用
    private int         m_nKomaTrsTime;                 // コマ間トランジション時間
    private int         m_nKomaTrsLoop;                 // コマ間トランジションループ回数
    
    private int         m_nKomaBackCol;                 // コマ間トランジション背景色

    private boolean     m_fKomaTrsPause = false;        // コマ間トランジションポーズ
    
    private int         m_nKomaTrsScaleFlg;             // コマ間トランジション拡大/縮小あり
    private int         m_nKomaTrsScaleA_time;          // コマ間トランジション拡大/縮小時間
    private int         m_nKomaTrsScaleB_time;
    private final int[] m_rcKomaTrsScaleA_box = new int[4];// コマ間トランジション拡大/縮小四角Ａ
    private final int[] m_rcKomaTrsScaleB_box = new int[4];// コマ間トランジション拡大/縮小四角Ｂ

    private final int[] m_rcScrDisp = new int[4];
    private final int[] m_rcDisp = new int[4];

    /**
     * Zoom factor applied to scale-transition boxes. It is refreshed by resetViewSize.
     */
    private int         m_nScale = 100;
    private AbstractBSCanvas m_canvas;

    private void komaTransition_151( Graphics  offgr )
    {
        // Displays taller than 400 use the larger pair of values for effect 151. Effects 95 and 96
        // use fixed values.
        int nA = ( m_rcDisp[3] > 400  ? 36 : 24  );
        int nB = ( m_rcDisp[3] > 400  ? 24 : 16  );
        komaTransition_095_096_151( offgr, nA, nB );
    }

    private void komaTransition_152( Graphics  offgr )
    {
        komaTransition_127_128_152_153( offgr, 2 );
    }


    private void komaTransition_153( Graphics  offgr )
    {
        komaTransition_127_128_152_153( offgr, 3 );
    }

    /**
     * コマ間トランジション拡大/縮小パラメータセット
     *
     * @param trsNo    コマ間トランジション情報の番号
     * @return 成功したらTRUE
     */
    private boolean setupKomaTransScale( int trsNo )
    {
        if ( m_koma == null ) {
            return false;
        }
        
        // Files that fail the version check have no scale record, and this returns false.
        if ( !m_canvas.m_face.checkFileVersionOver( 4, 0 ) )    return false;   // ver4以前
        
        final byte[] progbin = m_canvas.m_prog.getProgBin();
        int progpos = m_canvas.m_prog.getProgKomaTransInfoOff( trsNo );
        // An offset of 0 means this transition has no scale record.
        if ( progpos == 0 )                                 return false;   // 拡大縮小設定なし

        // フラグ取得
        m_nKomaTrsScaleFlg = BSLib.getByte( progbin, progpos );

        // コマ間トランジション時間取得
        m_nKomaTrsScaleA_time = (int)BSLib.getByte( progbin, progpos + 1 ) * 100;
        // Layout at progpos: flag byte at +0, A time byte at +1, A box as four shorts at +2..+9, B
        // time byte at +10, B box at +11..+18. Times are in the same units as setupKomaTrans, so
        // bytes 3 and 5 give a total time of 800.
        m_nKomaTrsScaleB_time = (int)BSLib.getByte( progbin, progpos + 10 ) * 100;
        m_nKomaTrsTime = m_nKomaTrsScaleA_time + m_nKomaTrsScaleB_time;
        final int nKomaNo = m_koma.getKomaNo();

        // コマ間トランジション拡大/縮小パラメータ
        // 場所A
        m_rcKomaTrsScaleA_box[0] = (int)BSLib.getShort( progbin, progpos + 2 );
        m_rcKomaTrsScaleA_box[1] = (int)BSLib.getShort( progbin, progpos + 4 );
        m_rcKomaTrsScaleA_box[2] = (int)BSLib.getShort( progbin, progpos + 6 );
        m_rcKomaTrsScaleA_box[3] = (int)BSLib.getShort( progbin, progpos + 8 );

        // Boxes are stored unscaled and are zoomed by the current view scale (100 until
        // resetViewSize runs).
        BSLib.zoomRECT( m_rcKomaTrsScaleA_box, m_rcKomaTrsScaleA_box, m_nScale, 3 );

        // Box A is adjusted against the panel number one less than the current one. Box B, below,
        // uses the current panel number.
        adjustKomaTransScaleRect( nKomaNo - 1, true, m_rcKomaTrsScaleA_box );

        // 変身B
        m_rcKomaTrsScaleB_box[0] = (int)BSLib.getShort( progbin, progpos + 11 );
        m_rcKomaTrsScaleB_box[1] = (int)BSLib.getShort( progbin, progpos + 13 );
        m_rcKomaTrsScaleB_box[2] = (int)BSLib.getShort( progbin, progpos + 15 );
        m_rcKomaTrsScaleB_box[3] = (int)BSLib.getShort( progbin, progpos + 17 );

        BSLib.zoomRECT( m_rcKomaTrsScaleB_box, m_rcKomaTrsScaleB_box, m_nScale, 3 );

        adjustKomaTransScaleRect( nKomaNo, false, m_rcKomaTrsScaleB_box );
        
        return true;
    }

    /**
     * コマ間トランジション拡大/縮小描画
     *
     * @param offgrGr  描画先グラフィック
     * @param srcRect  転送元四角形へのポインタ［転送元］
     * @param progress 時間　進捗
     * @param total    時間　全体
     * @param flags    転送フラグ
     * @param imgSrc   転送元画像
     * @param imgBack  背景画像
     */
    public void drawKomaScaleTrans(   Graphics offgrGr,
                                      final int    srcRect[],
                                      final int    progress,
                                      final int    total,
                                      final int    flags,
                                      Image        imgSrc,
                                      Image        imgBack)
    {
        int[] sdisp = new int[4];
        int[] ddisp = new int[4];
        int[] sclip = new int[4];
        int[] dclip = new int[4];
        int[] ldisp = new int[4];
        int[] rdisp = new int[4];

        {
            // 背景書き込み
            if ((flags & 4) != 0) {
                BSLib.copyOffscr(null, imgBack, null, offgrGr, m_rcDisp, m_rcScrDisp, false);
            }

            BSLib.setRECT(ddisp, 0, 0, m_rcDisp[2], m_rcDisp[3]);

            // 転送元の指定
            if ((flags & 1) != 0) {
                BSLib.copyRECT(ldisp, srcRect);
                BSLib.copyRECT(rdisp, ddisp);
            }
            else {
                BSLib.copyRECT(ldisp, ddisp);
                BSLib.copyRECT(rdisp, srcRect);
            }

            // ズーム後のRECT作成
            int[] ares = new int[4];
            
            int prdr = ldisp[0];
            int nrdr = rdisp[0];
            // Linear blend from rdisp (progress 0) to ldisp (progress == total), truncated toward
            // zero. For example, l=0, r=100, progress=30 and total=120 gives -100*30/120+100 = 75.
            // A total of 0 throws ArithmeticException.
            ares[0] = ( ( prdr - nrdr ) * progress / total ) + nrdr;
            
            prdr = ldisp[1];
            nrdr = rdisp[1];
            ares[1] = ( ( prdr - nrdr ) * progress / total ) + nrdr;
            prdr = ldisp[2];
            nrdr = rdisp[2];
            ares[2] = ( ( prdr - nrdr ) * progress / total ) + nrdr;
            prdr = ldisp[3];
            nrdr = rdisp[3];
            ares[3] = ( ( prdr - nrdr ) * progress / total ) + nrdr;


            // 転送元と転送先をクリッピング
            if ( !BSLib.intersectRect( sclip, ddisp, ares ) ) {
                return;
            }
            // Flag bit 2 picks which side of the blit is the moving box. When set, the full
            // display area goes into the clipped moving box. When clear, the clipped box goes with
            // the full display as the other rectangle.
            if ((flags & 2) != 0) {
                BSLib.copyRECT( sdisp, ddisp );
                BSLib.copyRECT( dclip, sclip );
            }
            else {
                BSLib.copyRECT( sdisp, sclip );
                BSLib.copyRECT( dclip, ddisp );
            }
            BSLib.scaledOffscr(  offgrGr,
                    imgSrc,
                    dclip[0], dclip[1], dclip[2], dclip[3],
                    sdisp[0], sdisp[1], sdisp[2], sdisp[3],
                    m_rcScrDisp[0], m_rcScrDisp[1],
                    false);
        }
    }

    public boolean isKomaTrs() {
        return m_fKomaTrs;
    }
    public boolean isKomaTrsPause() {
        return m_fKomaTrsPause;
    }

    /**
     * コマ間トランジション処理
     *
     * @param offgrGr 描画先グラフィック
     * @return コマ間トランジション中ならTRUE
     */
    public boolean komaTrans( Graphics  offgrGr )
    {
        if ( !m_fKomaTrs ) {
            return false;
        }

        // Key 105 toggles pause. The key is reset so one press toggles once. While paused the
        // counter does not advance, but the call still reports a running transition.
        if ( m_canvas.getKeyCode() == 105 ) {
            m_fKomaTrsPause = !m_fKomaTrsPause;
            m_canvas.resetKeyCode();
        }
        if ( m_fKomaTrsPause ) {
            return true;
        }

        final int viewerMode = m_canvas.m_face.getViewerMode();
        final int mainKeyCode = m_canvas.getKeyCode();

        //トランジションスキップ
        if ( ( viewerMode == 4 && ( mainKeyCode == 102 || mainKeyCode == 101
                || mainKeyCode == 103 || mainKeyCode == 104 ) )
                || (viewerMode == 2 && mainKeyCode == 102) ) {
            m_nKomaTrsCount = m_nKomaTrsTime + 1;
            m_nKomaTrsLoop = 0;
        }

        // Both branches advance the counter by 120 per call. The first-frame flag is only cleared
        // here.
        if ( m_fKomaTrsFirst ) {
            m_fKomaTrsFirst = false;
            m_nKomaTrsCountOld = m_nKomaTrsCount;
            m_nKomaTrsCount += 120;
        } else {
            m_nKomaTrsCountOld = m_nKomaTrsCount;
            m_nKomaTrsCount += 120;
        }

        // トランジション終わり
        if ( m_nKomaTrsCountOld > m_nKomaTrsTime ) {
            // A loop setting of n gives n+1 plays. Each replay restarts the count at 0 and
            // re-initializes the transition canvas.
            m_nKomaTrsLoop--;
            if ( m_nKomaTrsLoop > 0 ) {
                m_nKomaTrsCountOld = 0;
                m_nKomaTrsCount = m_nKomaTrsCountOld;
                initKomaTransDisp( offgrGr );
            } else {
                // 終了している場合
                // 全体を書き直す
                BSLib.copyOffscr(null, m_BSImage.m_imgFore, null, offgrGr, m_rcDisp, m_rcScrDisp, false);

                m_fKomaTrs      = false;
                m_fKomaTrsPause = false;
                m_canvas.setOptionMenuVisible(true);
                m_canvas.resetKeyCode();
                m_canvas.setUpdate(true);
            }
            return true;
        } else if ( ( m_nKomaTrsCountAdj = m_nKomaTrsCount ) > m_nKomaTrsTime ) {
            m_nKomaTrsCountAdj = m_nKomaTrsTime;
        }

        // コマ間トランジション処理
        switch ( m_nKomaTrsNo ) {
            case 2:
                komaTransition_002( offgrGr );
                break;
            case 3:
                komaTransition_003( offgrGr );
                break;
            case 4:
                komaTransition_004( offgrGr );
                break;
            case 5:
                komaTransition_005( offgrGr );
                break;
            case 6:
                komaTransition_006( offgrGr );
                break;
            case 7:
                komaTransition_007( offgrGr );
                break;
            case 8:
                komaTransition_008( offgrGr );
                break;
            case 9:
                komaTransition_009( offgrGr );
                break;
            case 10:
                komaTransition_010( offgrGr );
                break;
            case 13:
                komaTransition_013( offgrGr );
                break;
            case 14:
                komaTransition_014( offgrGr );
                break;
            case 15:
                komaTransition_015( offgrGr );
                break;
            case 16:
                komaTransition_016( offgrGr );
                break;
            case 17:
                komaTransition_017( offgrGr );
                break;
            case 18:
                komaTransition_018( offgrGr );
                break;
            case 19:
                komaTransition_019( offgrGr );
                break;
            case 20:
                komaTransition_020( offgrGr );
                break;
            case 50:
                komaTransition_050( offgrGr );
                break;
            case 51:
                komaTransition_051( offgrGr, 6 );
                break;
            case 53:
                komaTransition_053( offgrGr );
                break;
            case 54:
                komaTransition_054( offgrGr );
                break;
            case 55:
                komaTransition_055( offgrGr );
                break;
            case 56:
                komaTransition_056( offgrGr );
                break;
            case 57:
                komaTransition_057( offgrGr );
                break;
            case 58:
                komaTransition_058( offgrGr );
                break;
            case 59:
                komaTransition_059( offgrGr );
                break;
            case 60:
                komaTransition_060( offgrGr );
                break;
            case 61:
                komaTransition_061( offgrGr );
                break;
            case 62:
                komaTransition_062( offgrGr );
                break;
            case 63:
                komaTransition_063( offgrGr );
                break;
            case 64:
                komaTransition_064( offgrGr );
                break;
            case 65:
                komaTransition_065( offgrGr );
                break;
            case 66:
                komaTransition_066( offgrGr );
                break;
            case 67:
                komaTransition_067( offgrGr );
                break;
            case 68:
                komaTransition_068( offgrGr );
                break;
            case 69:
                komaTransition_069( offgrGr );
                break;
            case 70:
                komaTransition_070( offgrGr );
                break;
            case 71:
                komaTransition_071( offgrGr );
                break;
            case 72:
                komaTransition_072( offgrGr );
                break;
            case 73:
                komaTransition_073( offgrGr );
                break;
            case 74:
                komaTransition_074( offgrGr );
                break;
            case 75:
                komaTransition_075( offgrGr );
                break;
            case 76:
                komaTransition_076( offgrGr );
                break;
            case 77:
                komaTransition_077( offgrGr );
                break;
            case 78:
                komaTransition_078( offgrGr );
                break;
            case 79:
                komaTransition_079( offgrGr );
                break;
            case 80:
                komaTransition_080( offgrGr );
                break;
            case 81:
                komaTransition_081( offgrGr );
                break;
            case 82:
                komaTransition_082( offgrGr );
                break;
            case 83:
                komaTransition_083( offgrGr );
                break;
            case 84:
                komaTransition_084( offgrGr );
                break;
            case 85:
                komaTransition_085( offgrGr );
                break;
            case 86:
                komaTransition_086( offgrGr );
                break;
            case 87:
                komaTransition_087( offgrGr );
                break;
            case 88:
                komaTransition_088( offgrGr );
                break;
            case 89:
                komaTransition_089( offgrGr );
                break;
            case 90:
                komaTransition_090( offgrGr );
                break;
            case 91:
                komaTransition_091( offgrGr );
                break;
            case 92:
                komaTransition_092( offgrGr );
                break;
            case 93:
                komaTransition_093( offgrGr );
                break;
            case 94:
                komaTransition_094( offgrGr );
                break;
            case 95:
                komaTransition_095_096_151( offgrGr, 24, 24 );
                break;
            case 96:
                komaTransition_095_096_151( offgrGr, 24, 36 );
                break;
            case 97:
                komaTransition_097( offgrGr );
                break;
            case 100:
                komaTransition_100( offgrGr );
                break;
            case 109:
                komaTransition_109( offgrGr );
                break;
            case 110:
                komaTransition_110( offgrGr );
                break;
            case 111:
                komaTransition_111( offgrGr );
                break;
            case 112:
                komaTransition_112( offgrGr );
                break;
            case 113:
                komaTransition_113( offgrGr );
                break;
            case 114:
                komaTransition_114( offgrGr );
                break;
            case 115:
                komaTransition_115( offgrGr );
                break;
            case 116:
                komaTransition_116( offgrGr );
                break;
            case 119:
                komaTransition_119_120( offgrGr, 0 );
                break;
            case 120:
                komaTransition_119_120( offgrGr, 1 );
                break;
            case 121:
                komaTransition_121_122( offgrGr, 0 );
                break;
            case 122:
                komaTransition_121_122( offgrGr, 1 );
                break;
            case 127:
                komaTransition_127( offgrGr );
                break;
            case 128:
                komaTransition_128( offgrGr );
                break;
            case 129:
                komaTransition_129( offgrGr );
                break;
            case 130:
                komaTransition_130( offgrGr );
                break;
            case 131:
                komaTransition_131( offgrGr );
                break;
            case 132:
                komaTransition_132( offgrGr );
                break;
            case 133:
                komaTransition_133( offgrGr );
                break;
            case 134:
                komaTransition_134( offgrGr );
                break;
            case 135:
                komaTransition_135( offgrGr );
                break;
            case 136:
                komaTransition_136( offgrGr );
                break;
            case 137:
                komaTransition_137( offgrGr );
                break;
            case 138:
                komaTransition_138( offgrGr );
                break;
            case 139:
                komaTransition_139( offgrGr );
                break;
            case 140:
                komaTransition_140( offgrGr );
                break;
            case 141:
                komaTransition_141( offgrGr );
                break;
            case 142:
                komaTransition_142( offgrGr );
                break;
            case 143:
                komaTransition_143( offgrGr );
                break;
            case 144:
                komaTransition_144( offgrGr );
                break;
            case 145:
                // ID 145 shares the effect used for ID 51, with parameter 2 instead of 6.
                komaTransition_051( offgrGr ,2 );
                break;
            case 146:
                komaTransition_146( offgrGr );
                break;
            case 147:
                komaTransition_147( offgrGr );
                break;
            case 149:
                komaTransition_149( offgrGr );
                break;
            case 151:
                komaTransition_151( offgrGr );
                break;
            case 152:
                komaTransition_152( offgrGr );
                break;
            case 153:
                komaTransition_153( offgrGr );
                break;
        }

        return true;
    }

    /**
     * 表示サイズ再設定
     */
    public void resetViewSize()
    {
        // Only the display and screen rectangles are kept. The third rectangle is filled into a
        // throwaway array.
        m_canvas.m_BSImage.getAllDispSize( m_rcDisp, m_rcScrDisp, new int[4] );
        // The scale must be refreshed with the view size, because setupKomaTransScale zooms its
        // boxes by it.
        m_nScale = m_canvas.m_BSImage.getScale();
    }

    /**
     * コマ間トランジションセットアップ
     * @param offg オフスクリーングラフィック（再描画するときの背景）
     * @param mode            0 のときのみトランジションを開始
     * @param transitionID    コマ間トランジションNo
     * @param time     コマ間トランジション時間
     * @param loop     ループ回数（下位4ビット）
     * @param backColor 背景色
     * @return コマ間トランジションを開始したらTRUE
     */
    public boolean setupKomaTrans( Graphics  offg,
                                   int          mode,
                                   int          transitionID,
                                   int          time,
                                   int          loop,
                                   int          backColor )
    {
        // Any running or paused transition is cancelled first. A call with ID 0 or a non-zero mode
        // therefore only stops the current one.
        m_fKomaTrs = false;
        m_fKomaTrsPause = false;
        m_canvas.resetKeyCode();

        if ( transitionID != 0 && mode == 0 ) {
            m_fKomaTrs = true;

            // コマ間トランジション初期化
            m_nKomaTrsNo = BSLib.getTransitionId(m_canvas.m_face.isWideMode(), transitionID);
            m_nKomaTrsCount = 0;
            m_nKomaTrsCountOld = 0;
            // Time is scaled by 100 to match the counter, which steps by 120 per frame. A time of
            // 10 gives 1000, about nine frames.
            m_nKomaTrsTime = time * 100;
            m_fKomaTrsFirst = true;
            // Only the low 4 bits count, so a loop value of 0..15 gives 1..16 plays.
            m_nKomaTrsLoop = ( loop & 0xf ) + 1;
            m_nKomaBackCol = backColor;

            m_canvas.setOptionMenuVisible(false);

            // コマ間トランジション用 キャンバス初期化
            initKomaTransDisp( offg );
        }
        
        return m_fKomaTrs;
    }

    public BSKomaTrans(AbstractBSCanvas c) {
        m_canvas = c;
        // The image holder is taken from the canvas once here. resetViewSize reads it from the
        // canvas on every call.
        m_BSImage = m_canvas.m_BSImage;
        initKomaTrans();
    }
}
