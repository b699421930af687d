/*
 * Runs a paged text viewer whose pages are binary buffers fetched one at a time through m_dl and
 * m_async. procBunkoview pushes a process slot and calls setupBunkoview, which sizes the display,
 * builds the offscreen images and helper objects, loads the shared character atlas from the face
 * data and opens the first page. It then polls every 40 ms until that slot's loop flag is cleared,
 * handling transitions, page events, scrolling, dialogs, auto-step, keys and the option menu, and
 * finally tears everything down. Each page goes through setupBunkoKoma, which records per-page
 * values and offset tables; drawBunko then renders it into m_BSImage.m_graDisp, and paintBunkoview
 * copies that to the screen. m_fVT chooses between two byte layouts, and every parser, drawer and
 * link reader must follow the same choice.
 */
package jp.co.telteno.android.bsreader.bunko;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.jpeg.BSKomaTrans;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;
import jp.co.telteno.android.dnpstream.syncaccessor.BSSyncManager;

import unnamed.Preconditions2;
import unnamed.SharedHelpers;

/**
 * Collaborators are all taken from the canvas in the constructor. The m_bk_ fields are cleared and
 * refilled from each page header in loadBunkoKoma42/43, so they always describe page m_nBunkoNo
 * and the buffer in m_pbBunkobin.
 */
public class BSBunko implements BSDef {

    /**
     * Line colour passed to BSLib.lineOffscr for the rule drawn beside the page gauge.
     */
    private static final int BK_GAUGE_COL = 0x4C4C4C;
    /**
     * Byte offset inside the bunko info block where the illustration count is read; both
     * char-table loaders add it to the info block address.
     */
    private static final int BUNKO_INFO_ILLUSTCNT = 4;
    /**
     * Slot in the bunko offset table that holds the BGM block offset, relative to the table start.
     * A zero there means the face has no BGM block.
     */
    private static final int BUNKO_OFFTBL40_BGM = 8;

    // bunkobinオフセットテーブル
    private static final int BUNKO_OFFTBL_CTBL = 4;   // ファイルキャッシュchar offtbl
    private static final int BUNKO_OFFTBL_INFO = 0;   // 文庫コマ情報offtbl

    private AbstractBSViewer m_parent;

    // Manager
    private AbstractBSCanvas m_canvas;
    private BSError m_error;
    private BSFace m_face;
    private BSComposite m_master;
    private AbstractBSDL m_dl;
    private AbstractBSAsync m_async;
    private BSCanvasImage m_BSImage;
    private BSTouch m_Touch;
    private BSMenu m_menu;
    protected BSMedia m_media;

    // Objects
    private BSKomaTrans m_bunkoTrans;
    /**
     * The four helper objects (transition, sound, event, scroll) are created in setupBunkoview and
     * set to null in exitBunkoview, so code that uses them only works between those two calls.
     * setupBunkoview creates them before loading the char table, because loadBunkoChartbl42/43
     * hand BGM data to m_bunkoSnd.
     */
    protected BSBunkoSnd m_bunkoSnd;
    public BSBunkoEvent m_bunkoEvt;
    private BSbunkoRScrl m_bunkoRScrl;

    // Variables
    private boolean m_fBunkoViewerResult;           // 文庫表示がメニュー以外で抜けた場合にtrue

    /**
     * All three rectangles are filled by m_BSImage.getAllDispSize in setupBunkoview; elements 2
     * and 3 are width and height, and they size m_imgBf, m_imgDisp and the hit-test area.
     */
    private final int[] m_rcRealDisp = new int[4];  // Real表示領域(0,0,width,height)
    private final int[] m_rcScrDisp = new int[4];   // Screen表示領域(x,y,width,height)
    private final int[] m_rcDisp = new int[4];      // Display表示領域(x,y,width,height)
    /**
     * Display scale in percent, read from m_BSImage.getScale during setup; 100 is unscaled.
     * Drawing, link boxes and taps all pass it to the BSLib zoom helpers.
     */
    private int m_nScale = 100;

    /**
     * Current page after decryption. The link, string, sound-table and frame-list offsets below
     * all point into this array, so replacing it without running a page loader leaves them
     * pointing at the wrong data.
     */
    private byte[] m_pbBunkobin;    // 文庫コマデータ
    /**
     * Zero-based page index, kept inside 0..getFileMax()-1 by setupBunkoKoma; page 0 gets a
     * placeholder link entry.
     */
    private int m_nBunkoNo;         // 文庫ファイル位置
    private int m_nBunkoLinkCount;  // ハイパーリンクボックス数
    private int m_nBunkoStrCount;   // 文字列数

    /**
     * Shared character table loaded once from the face data. A character number below m_chX.length
     * indexes this table; a larger one indexes the page's own table after subtracting
     * m_chX.length.
     */
    private int[] m_chX = null, m_chY = null, m_chW = null, m_chH = null;   // 文庫コマキャッシュ
    /**
     * Offsets of each link block inside m_pbBunkobin. On page 0 the first entry is 0 whenever
     * links exist, and an offset of 0 marks an entry that has no rectangles or link code.
     */
    private int[] m_nBunkoLinkAdr = new int[256];    // Link番号からリンク情報位置へのテーブル
    private int[] m_nBunkoStrAdr = new int[256];     // 文字列番号から文字列情報位置へのテーブル
    /**
     * Set once in setupBunkoview from checkFileVersionLarge(4, 2). It selects the 4.3 loaders and
     * drawer and the non-R byte readers for links and strings.
     */
    private boolean m_fVT;                          // 文庫表示cacheVTフラグ
    private int m_nBunkoIllustCount;                // イラスト数
    /**
     * Filled by the char-table loaders; only element 0 is ever read, by getBunkoJumpPage.
     */
    private int[] m_nBunkoKomajumpList = null;      // 文庫ジャンプリスト
    private int m_nBunkoKomajumpListCount;          // 文庫ジャンプテーブルサイズ
    private int m_nBunkoBgmCount;                   // 文庫BGM数

    // 文庫変数
    private int m_bk_swapXY;        // ページめくり方向
    private int m_bk_rgbBack;       // コマ背景色カラー
    private int m_bk_effectNo;      // コマ切り替えエフェクト
    private int m_bk_effectTime;    // エフェクト時間
    private int m_bk_bgmNo;         // BGM
    private int m_bk_soundNo;       // SE
    /**
     * Besides timing auto-step, some values block page turns. 0xFA, 0xFB and 0xFC stop
     * bunkoPrevstep. 0xFA, 0xFB, 0xFD and 0xFE make bunkoNextstep finish the contents instead of
     * loading the next page.
     */
    private int m_bk_waitTime;      // 自動ステップ時間
    private int m_bk_eventNo;       // コマイベント
    private int m_bk_eventParam;    // イベントパラメータ
    /**
     * m_bk_frameListOff points at m_bk_frameListCnt entries of 4 bytes each in m_pbBunkobin;
     * callers read them through getFrameListOff.
     */
    private int m_bk_frameListCnt;  // 連続アニメ数
    private int m_bk_frameListOff;  // 連続アニメ数返還テーブルオフセット
    /**
     * Count and start offset of the page's sound table, both passed to m_bunkoSnd. In 4.2 files
     * older than 4.0 they stay 0.
     */
    private int m_bk_sndtblCount;   // SE数
    private int m_bk_sndtblAdr;     // SE情報位置

    /**
     * True only while setupBunkoTransition has started a transition. m_nBunkoTransEndHyplink holds
     * the link-index mode that bunkoTransition applies once the transition ends.
     */
    private boolean m_fBunkoTrs;            // 遷移開始状態
    private int m_nBunkoTransEndHyplink;

    /**
     * Null until the first page whose m_bk_swapXY is not 2 is loaded. It is then fixed to
     * m_bk_swapXY, flipped with XOR 1 in wide mode; for example swapXY 0 in wide mode gives 1. A
     * value of 1 swaps key codes 103 and 104.
     */
    private Integer isLeftBinding = null;
    // 文庫リンクインデックス(-1で無効)
    private int m_nBunkoLinkIndex;

    // スクロールコマ番号
    private int m_nBunkoRScrlFrameNo;

    /**
     * Only copies references from the canvas; no page data is read until procBunkoview. The casts
     * throw ClassCastException if the canvas context is not an AbstractBSViewer or m_master is a
     * non-null object that is not a BSComposite.
     */
    public BSBunko(AbstractBSCanvas canvas) {
        m_canvas = canvas;
        m_parent = (AbstractBSViewer) m_canvas.getContext();
        m_face = m_canvas.m_face;
        m_master = (BSComposite) m_canvas.m_master;
        m_error = m_canvas.m_error;
        m_dl = m_canvas.m_dl;
        m_async = m_canvas.m_async;
        m_BSImage = m_canvas.m_BSImage;
        m_Touch = m_canvas.m_Touch;
        m_menu = m_canvas.m_menu;
        m_media = m_canvas.m_media;
    }

    /**
     * ダイアログ選択結果の処理
     */
    private boolean bunkoDialogSelectedIndex() {
        // m_menu.setDialogSelectedIndex returns -1 while no choice is pending, and then nothing
        // happens. Otherwise the open dialog index decides the action. For 3, choice 1 jumps to
        // page 0 and any other choice ends the viewer with result true. 5 exits the canvas, 9
        // jumps to the chosen page number, and 13 ends the viewer with result true.
        int dialogId = m_menu.setDialogSelectedIndex();
        if (dialogId != -1) {
            switch (m_canvas.getDialogIndex()) {
                case 3:
                    if (dialogId == 1) {
                        bunkoPageJump(0);
                    } else {
                        // Clearing the loop flag of this viewer's process slot makes the while
                        // loop in procBunkoview stop after the current pass.
                        setProcLoop(getProcSP() - 1, false);
                        m_fBunkoViewerResult = true;
                    }
                    break;
                case 5:
                    m_canvas.exit();
                    break;
                case 9:
                    bunkoPageJump(dialogId);
                    break;
                case 13:
                    setProcLoop(getProcSP() - 1, false);
                    m_fBunkoViewerResult = true;
                    break;
                default:
                    break;
            }
            // The dialog selection and index are reset after handling, so the same choice is not
            // acted on again in the next 40 ms pass.
            setUpdate(true);
            BSDialog.resetSelectedIndex();
            m_canvas.setDialogIndex(0);
            return true;
        }
        return false;
    }

    /**
     * 文庫表示 指定ページへジャンプ
     */
    private void bunkoPageJump(int pageNo) {
        // A jump to the page already shown is ignored, so no reload, sound restart or transition
        // happens.
        if (pageNo != m_nBunkoNo) {
            bunkoKomajump(pageNo);
        }
    }

    /**
     * With fWindow false and a link after the first selected, it only moves the selection back one
     * link. Otherwise it tries to open the previous page. Touch input is turned off for the whole
     * page load and turned back on at the end, whatever the outcome.
     */
    private void bunkoPrevstep(boolean fWindow) {
        if (m_nBunkoLinkIndex > 0 && fWindow == false) {
            m_nBunkoLinkIndex--;
            drawBunko(m_BSImage.m_graDisp, false);
            setUpdate(true);
        } else {
            m_Touch.setTouchEventEnable(false);
            // Pages whose wait-time byte is 0xFA, 0xFB or 0xFC cannot be left backwards.
            if (m_bk_waitTime != 0xFC
                    && m_bk_waitTime != 0xFB && m_bk_waitTime != 0xFA) {
                if (m_nBunkoNo > 0) {
                    int pageNo = m_nBunkoNo - 1;
                    // Only a return of 1 loads the page. A return of 0 leaves the current page as
                    // it is, with no wait, unlike bunkoKomajump. Any other value is reported
                    // through m_error.
                    int async = m_async.asyncGetFile(pageNo, true);
                    if (async != 0 && async != 1) {
                        m_error.procError(new BSException(async));
                    }
                    if (async == 1) {
                        // fLast true starts the previous page at its last scroll frame. The page
                        // sound effect is tried first, and the BGM is set up only when that
                        // returns false.
                        if (setupBunkoKoma(pageNo, true)) {
                            if (!setupBunkoPageSE()) {
                                m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo,
                                        m_nBunkoBgmCount);
                            }
                            m_bunkoEvt.setupBunkoWaitTimeAutoStep(
                                    m_bk_waitTime, true);
                            // Link mode 1 selects the last link, so stepping back through links
                            // continues from the end of the previous page. Mode 2 is used when a
                            // whole window was stepped.
                            int linkIndex = (!fWindow) ? 1 : 2;
                            // Passing fRollBack true forces effect 0, so setupBunkoTransition
                            // returns false and the page is always drawn at once: backward moves
                            // never animate.
                            if (!setupBunkoTurnover(true, linkIndex)) {
                                setBunkoHyplinkIndex(linkIndex);
                                drawBunko(m_BSImage.m_graDisp, false);
                                m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo,
                                        m_bk_eventParam);
                            }
                            setUpdate(true);
                        }
                    }
                }
            }
            // Touch is turned back on even when the page could not be loaded or the step was
            // blocked.
            m_Touch.setTouchEventEnable(true);
        }
    }

    /**
     * Returns komaTrans's result, so the main loop skips its other handlers while a frame was
     * produced. On the frame where isKomaTrs turns false, it applies the link mode saved by
     * setupBunkoTransition, redraws the final page without the transition, and starts the page
     * event.
     */
    private boolean bunkoTransition() {
        boolean res = m_bunkoTrans.komaTrans(m_BSImage.m_graDisp);
        if (res) {
            // Touch input is off while the final page is drawn and its event starts, and on again
            // afterwards.
            if (!m_bunkoTrans.isKomaTrs()) {
                m_Touch.setTouchEventEnable(false);
                setBunkoHyplinkIndex(m_nBunkoTransEndHyplink);
                drawBunko(m_BSImage.m_graDisp, false);
                m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
                m_Touch.setTouchEventEnable(true);
            }
            setUpdate(true);
        }
        return res;
    }

    /**
     * 文庫表示用リソース作成
     */
    private boolean createBunkoGraphics() {
        // 文庫のDisplayサイズ
        try {
            // Builds m_imgBf at display size. With no master or master status 0, the title is
            // drawn into it, rendered at screen size and scaled first if the current m_imgDisp has
            // a different size. Otherwise the existing m_imgDisp is stretched into it. m_imgDisp
            // is then replaced and filled from m_imgBf. m_imgDisp must already exist, and any
            // exception returns false, which makes setupBunkoview fail.
            System.gc();
            m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
            m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();
            if (m_master == null
                    || m_master.getStatus() == 0) {
                if (m_BSImage.m_imgDisp.getWidth() != m_rcDisp[2]
                        || m_BSImage.m_imgDisp.getHeight() != m_rcDisp[3]) {
                    Image graDisp = Image.createImage(m_rcScrDisp[2], m_rcScrDisp[3]);
                    m_canvas.drawTitle(graDisp.getGraphics(), m_rcScrDisp, m_rcScrDisp, false);
                    BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgBf,
                            graDisp, m_rcDisp, null, (100.0f / m_nScale) * 100.0f, false, false);
                    graDisp.recycle();
                } else {
                    m_canvas.drawTitle(m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
                }
            } else {
                // 画像の伸縮
                BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgBf,
                        m_BSImage.m_imgDisp, m_rcDisp, null, 100.0f, true, false);
            }
            // m_imgDisp is recreated only after the old one has been read above; the page drawers
            // and transitions then draw into this new image.
            m_BSImage.m_imgDisp = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
            m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();
            BSLib.copyOffscr(null, m_BSImage.m_imgBf, null,
                    m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Both drawers first return if no page is loaded, and both end by drawing the selected link
     * box on top.
     */
    private void drawBunko(Graphics gra, boolean fDraw) {
        if (m_fVT) {
            drawBunko43(gra, fDraw);
        } else {
            drawBunko42(gra, fDraw);
        }
    }

    /**
     * 文庫表示(4.2形式)
     */
    private void drawBunko42(Graphics gra, boolean fDraw) {
        // The 4.2 page layout is: header; page character image (2-byte size) and its
        // 4-byte-per-entry table (2-byte byte length); background images; text lines; link blocks.
        // Sizes are read high byte first. Any exception stops drawing silently and leaves whatever
        // was already drawn.
        try {
            if (m_pbBunkobin == null) {
                return;
            }
            BSLib.fillOffscr(null, gra, m_bk_rgbBack, m_rcDisp, m_rcScrDisp,
                    fDraw);

            // The header is 7 bytes for files older than 4.0. From 4.0 on it is 15 bytes plus 4
            // for each frame-list entry, and byte 14 holds that count: 2 entries give an offset of
            // 23.
            int nOff = 7; // 文庫binデータ読み込み
            if (m_face.checkFileVersionOver(4, 0)) {
                nOff = 15 + BSLib.getByte(m_pbBunkobin, 14)
                        * 4;
            }
            // A size of 0 means the page has no characters of its own, and only shared-table
            // characters can appear.
            int size = (m_pbBunkobin[nOff] & 255) * 256
                    + (m_pbBunkobin[nOff + 1] & 255);
            nOff += 2;
            Image imgChar = null;
            int numChar = 0;
            int[] chX = null, chY = null, chW = null, chH = null;
            if (size > 0) {
                imgChar = Image.createImage(m_pbBunkobin, nOff, size);
                nOff += size;
                size = (m_pbBunkobin[nOff] & 255) * 256
                        + (m_pbBunkobin[nOff + 1] & 255);
                nOff += 2;
                // The table size is in bytes, so 4 bytes per entry: 40 bytes give 10 characters.
                numChar = size / 4;
                chX = new int[numChar];
                chY = new int[numChar];
                chW = new int[numChar];
                chH = new int[numChar];
                for (int i = 0; i < numChar; i++) {
                    chX[i] = m_pbBunkobin[nOff] & 255;
                    chY[i] = m_pbBunkobin[nOff + 1] & 255;
                    chW[i] = m_pbBunkobin[nOff + 2] & 255;
                    chH[i] = m_pbBunkobin[nOff + 3] & 255;
                    nOff += 4;
                    // Width and height store extra X bits in their top bit. The entry bytes 10, 5,
                    // 130, 20 give X = 10 | 0x100 = 266, Y 5, W 2, H 20.
                    if (chW[i] >= 128) {
                        chX[i] |= 0x100;
                        chW[i] -= 128;
                    }
                    if (chH[i] >= 128) {
                        chX[i] |= 0x200;
                        chH[i] -= 128;
                    }
                }
            }

            BSLib.clipOffscr(gra, 0, 0, m_rcDisp[2], m_rcDisp[3], m_rcDisp,
                    m_rcScrDisp, m_rcRealDisp, fDraw);
            int srcRect[] = new int[4];
            int dstRect[] = new int[4];
            int dstRect2[] = new int[4];
            BSLib.setRECT(srcRect, 0, 0, m_rcDisp[2], m_rcDisp[3]);

            // 背景画像
            int nBGLoop2 = m_pbBunkobin[nOff++] & 255;
            // Each background entry is one byte of X, one byte of Y and a 2-byte data size,
            // followed by the image bytes. Each position is moved by the current scroll offset
            // before clipping.
            for (int i = 0; i < nBGLoop2; i++) {
                int bx = m_pbBunkobin[nOff] & 255;
                int by = m_pbBunkobin[nOff + 1] & 255;
                // スクロール形式では移動単位を8倍する
                if (m_face.checkFileVersionOver(4, 0)
                        && m_bk_swapXY == 2) {
                    // In the scroll layout each unit is 8 pixels, so a stored X of 12 places the
                    // image at 96.
                    bx *= 8;
                    by *= 8;
                }

                int bFlag = (m_pbBunkobin[nOff + 2] & 0xFF) * 256
                        + (m_pbBunkobin[nOff + 3] & 0xFF);
                nOff += 4;

                // スクロール量を差し引く
                int nScrl[] = new int[2];
                // getFcimgoff supplies the current scroll offset of the page; subtracting it moves
                // the images opposite to the scroll direction.
                m_bunkoRScrl.getFcimgoff(nScrl);
                bx -= nScrl[0];
                by -= nScrl[1];

                // Outside the scroll layout there is no cache, and every image is decoded here and
                // recycled after drawing. In the scroll layout loadBunkoKoma42 has already decoded
                // them and only their bytes are skipped.
                if (m_BSImage.m_imgRSImgcash == null) {
                    Image img;
                    try {
                        img = Image.createImage(m_pbBunkobin, nOff, bFlag);
                    } catch (Exception e) {
                        // If an image cannot be decoded, drawing stops here: the rest of the
                        // backgrounds, the text and the link boxes are skipped for this pass.
                        System.gc();
                        return;
                    }
                    nOff += bFlag;
                    BSLib.setRECT(dstRect, bx, by, img.getWidth(), img.getHeight());
                    // Only the part inside the display is drawn. A 100-wide image at X -20 is
                    // clipped to X 0, width 80, read from source X 20.
                    if (BSLib.intersectRect(dstRect2, srcRect, dstRect)) {
                        gra.drawRegion(img, dstRect2[0]
                                - dstRect[0], dstRect2[1] - dstRect[1],
                                dstRect2[2], dstRect2[3], 0,
                                dstRect2[0], dstRect2[1], Graphics.LEFT
                                | Graphics.TOP);
                    }
                    img.recycle();
                } else {
                    // 画像キャッシュから描画
                    nOff += bFlag;
                    BSLib.setRECT(dstRect, bx, by,
                            m_BSImage.m_imgRSImgcash[i].getWidth(),
                            m_BSImage.m_imgRSImgcash[i].getHeight());
                    if (BSLib.intersectRect(dstRect2, srcRect, dstRect)) {
                        gra.drawRegion(m_BSImage.m_imgRSImgcash[i], dstRect2[0]
                                - dstRect[0], dstRect2[1] - dstRect[1],
                                dstRect2[2], dstRect2[3], 0,
                                dstRect2[0], dstRect2[1], Graphics.LEFT
                                | Graphics.TOP);
                    }
                }
            }
            // 本文
            int nBGLoop1 = m_pbBunkobin[nOff++] & 255;
            // Each text line starts with 3 bytes: start position, line coordinate and glyph count.
            // Each glyph then takes 2 bytes, or 4 in the extended form.
            for (int i = 0; i < nBGLoop1; i++) {
                int pos = m_pbBunkobin[nOff] & 255;
                int line = m_pbBunkobin[nOff + 1] & 255;
                int stripe_num = m_pbBunkobin[nOff + 2] & 255;
                nOff += 3;
                // 各枠の処理
                for (int j = 0; j < stripe_num; j++) {
                    int flag = (m_pbBunkobin[nOff] & 0xFF) * 256
                            + (m_pbBunkobin[nOff + 1] & 0xFF);
                    // The 16-bit flag holds the character number in bits 6 and up, an offset
                    // across the line in bits 3-5 and a gap in bits 0-2. For example 0x0155 gives
                    // character 5, offset 2, gap 5.
                    int cNo = flag >> 6;
                    int serihu_sx = (flag >> 3) & 7;
                    int serihu_sy = flag & 7;
                    // The value 7 in both small fields marks the extended form. Its next byte
                    // gives the offset in 7 bits, plus 1024 added to the character number when the
                    // top bit is set; the byte after it gives the gap.
                    if (serihu_sx == 7 && serihu_sy == 7) {
                        // サイズ拡張
                        int ext = m_pbBunkobin[nOff + 2] & 255;
                        serihu_sy = m_pbBunkobin[nOff + 3] & 255;
                        nOff += 4;
                        if (ext >= 128) {
                            cNo += 1024;
                        }
                        serihu_sx = ext % 128;
                    } else {
                        nOff += 2;
                    }
                    // The stored gap is biased by 2, so 0 and 1 give negative spacing and 5 gives
                    // 3 pixels.
                    int space = serihu_sy - 2;
                    Image img;
                    int srcX, srcY, charW, charH;
                    // Shared glyphs live in atlas images 240 pixels wide: a stored X of 266
                    // selects m_chImg[1] at source X 26.
                    if (cNo < m_chX.length) {
                        int chno = m_chX[cNo];
                        srcY = m_chY[cNo];
                        charW = m_chW[cNo];
                        charH = m_chH[cNo];
                        img = m_BSImage.m_chImg[chno / 240];
                        srcX = chno % 240;
                    } else {
                        int index = cNo - m_chX.length;
                        srcX = chX[index];
                        srcY = chY[index];
                        charW = chW[index];
                        charH = chH[index];
                        img = imgChar;
                    }
                    // With swapXY 0 the line coordinate is X and glyphs run down the Y axis.
                    // Otherwise the axes swap, and so do the clip width and height.
                    if (m_bk_swapXY == 0) {
                        int dispX = serihu_sx + line;
                        int dispY = pos + space;
                        BSLib.clipOffscr(gra, dispX, dispY, charW, charH, m_rcDisp, m_rcScrDisp,
                                m_rcRealDisp, fDraw);
                        // The clip limits the output to the glyph cell. Offsetting the whole atlas
                        // by the source position puts the wanted glyph exactly at the display
                        // position.
                        gra.drawImage(img, dispX - srcX, dispY - srcY, Graphics.LEFT | Graphics.TOP);
                    } else {
                        int dispX = pos + space;
                        int dispY = line + serihu_sx;
                        BSLib.clipOffscr(gra, dispX, dispY, charH, charW, m_rcDisp, m_rcScrDisp,
                                m_rcRealDisp, fDraw);
                        gra.drawImage(img, dispX - srcX, dispY - srcY, Graphics.LEFT | Graphics.TOP);
                    }
                    // pos advances by the gap plus the glyph height in both orientations, so
                    // glyphs in one line follow each other.
                    pos = pos + space + charH;
                }
            }
            BSLib.clipOffscr(gra, null, m_rcDisp, m_rcScrDisp, m_rcRealDisp, fDraw,
                    m_face.isWideMode());
            // Only the page's own character image is recycled; the shared atlas in
            // m_BSImage.m_chImg is kept for later pages.
            if (imgChar != null) {
                try {
                    imgChar.getBitmap().recycle();
                } catch (Exception e) {
                }
            }
            // The link box is drawn after the text, so the frame and fill sit on top of it.
            drawBunkoHyperlinkBox(gra, fDraw);
        } catch (Exception e) {
        }
    }

    /**
     * 文庫表示(VT形式)
     */
    private void drawBunko43(Graphics gra, boolean fDraw) {
        // The 4.3 layout starts with a version word in byte 0. Below 6, sizes are 16-bit and
        // character entries are 4 bytes; from 6 up, sizes are 32-bit and entries are 6 bytes. The
        // page is built in m_imgOff, which may be zoomed, and is copied to gra only when the
        // 0xFFFF end marker is reached. An exception before that leaves gra with only the
        // background colour.
        try {
            if (m_pbBunkobin == null) {
                return;
            }

            int[] rcOff = new int[4];
            // With zoom mode 3 the work image is sized by zoomScrtoDisp and copyWide scales it at
            // the end. In other modes it matches the display rectangle.
            int zoom = BSLib.isZoom(m_nScale);
            if (zoom == 3) {
                BSLib.zoomScrtoDisp(rcOff, m_rcDisp, m_nScale, 3);
            } else {
                BSLib.copyRECT(rcOff, m_rcDisp);
            }
            // The work image is created only when it is missing and is reused for later pages as
            // it is.
            if (m_BSImage.m_imgOff == null
                    || m_BSImage.m_graOff == null) {
                m_BSImage.m_imgOff = Image.createImage(rcOff[2], rcOff[3]);
                m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();
            }
            BSLib.fillOffscr(null, gra, m_bk_rgbBack, m_rcDisp, m_rcScrDisp,
                    fDraw);
            BSLib.fillOffscr(null, m_BSImage.m_graOff, m_bk_rgbBack,
                    rcOff, rcOff, fDraw);

            // 文庫binデータ読み込み
            int nWord = BSLib.getByte(m_pbBunkobin, 0);
            // The header length follows the same rule as in the 4.2 drawer: 15 bytes plus 4 for
            // each frame-list entry counted in byte 14.
            int nOff = 15 + BSLib.getByte(m_pbBunkobin, 14) * 4;
            int srcRect[] = new int[4];
            int dstRect[] = new int[4];
            int dstRect2[] = new int[4];
            Image imgChar = null;
            int numChar = 0;
            int[] chX = null, chY = null, chW = null, chH = null;

            int imageSize;
            if (nWord < 6) {
                imageSize = BSLib.getUShort(m_pbBunkobin, nOff);
                nOff += 2;
            } else {
                imageSize = BSLib.getInt(m_pbBunkobin, nOff);
                nOff += 4;
            }
            if (imageSize > 0) {
                imgChar = Image.createImage(m_pbBunkobin, nOff,
                        imageSize);
                nOff += imageSize;
                numChar = BSLib.getUShort(m_pbBunkobin, nOff);
                nOff += 2;
                chX = new int[numChar];
                chY = new int[numChar];
                chW = new int[numChar];
                chH = new int[numChar];
                for (int i = 0; i < numChar; i++) {
                    chX[i] = BSLib.getByte(m_pbBunkobin, nOff);
                    chY[i] = BSLib.getByte(m_pbBunkobin, nOff + 1);
                    chW[i] = BSLib.getByte(m_pbBunkobin, nOff + 2);
                    chH[i] = BSLib.getByte(m_pbBunkobin, nOff + 3);
                    // Version 6 adds two nibble bytes that supply bits 8-11. An xyHigh of 0x12
                    // adds 0x100 to X and 0x200 to Y.
                    if (nWord >= 6) {
                        int xyHigh = BSLib.getByte(m_pbBunkobin, nOff + 4);
                        int whHigh = BSLib.getByte(m_pbBunkobin, nOff + 5);
                        nOff += 6;
                        chX[i] += (xyHigh & 0xF0) << 4;
                        chY[i] += (xyHigh & 0x0F) << 8;
                        chW[i] += (whHigh & 0xF0) << 4;
                        chH[i] += (whHigh & 0x0F) << 8;
                    } else {
                        nOff += 4;
                    }
                }
            }

            BSLib.setRECT(srcRect, 0, 0, rcOff[2], rcOff[3]);
            int x = 0, y = 0;
            BSLib.clipOffscr(m_BSImage.m_graOff, srcRect, rcOff,
                    m_rcScrDisp, m_rcRealDisp, fDraw, m_face.isWideMode());

            // 背景画像
            int nBGLoop2 = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            int[] nScrl = new int[2];
            // Background entries hold signed 16-bit X and Y and a 16- or 32-bit size, so images
            // can start left of or above the page.
            for (int i = 0; i < nBGLoop2; i++) {
                int bx = BSLib.getShort(m_pbBunkobin, nOff);
                int by = BSLib.getShort(m_pbBunkobin, nOff + 2);
                int size;
                if (nWord < 6) {
                    size = BSLib.getUShort(m_pbBunkobin, nOff + 4);
                    nOff += 6;
                } else {
                    size = BSLib.getInt(m_pbBunkobin, nOff + 4);
                    nOff += 8;
                }

                // The current scroll offset is taken again for each image and subtracted before
                // clipping, as in the 4.2 drawer.
                m_bunkoRScrl.getFcimgoff(nScrl);
                int bx2 = bx - nScrl[0];
                int by2 = by - nScrl[1];
                if (m_BSImage.m_imgRSImgcash == null) {
                    Image tImg = Image.createImage(m_pbBunkobin, nOff,
                            size);
                    nOff += size;
                    BSLib.setRECT(dstRect, bx2, by2, tImg.getWidth(),
                            tImg.getHeight());

                    if (BSLib.intersectRect(dstRect2, srcRect, dstRect)) {
                        m_BSImage.m_graOff
                                .drawRegion(tImg, dstRect2[0] - dstRect[0],
                                        dstRect2[1] - dstRect[1],
                                        dstRect2[2], dstRect2[3], 0,
                                        dstRect2[0], dstRect2[1],
                                        Graphics.LEFT | Graphics.TOP);
                    }
                    tImg.recycle();
                } else {
                    nOff += size;
                    BSLib.setRECT(dstRect, bx2, by2,
                            m_BSImage.m_imgRSImgcash[i].getWidth(),
                            m_BSImage.m_imgRSImgcash[i].getHeight());
                    if (BSLib.intersectRect(dstRect2, srcRect, dstRect)) {
                        m_BSImage.m_graOff.drawRegion(
                                m_BSImage.m_imgRSImgcash[i],
                                dstRect2[0] - dstRect[0],
                                dstRect2[1] - dstRect[1], dstRect2[2],
                                dstRect2[3], 0,
                                dstRect2[0], dstRect2[1],
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
            }

            // リンクボックスを読み飛ばす
            int num = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            // Each link block is a rectangle count byte, 8 bytes per rectangle and a 2-byte link
            // code; the drawer only skips them.
            for (int i = 0; i < num; i++) {
                int cnt = BSLib.getByte(m_pbBunkobin, nOff);
                nOff++;
                nOff += cnt * 8 + 2;
            }
            // 文字列を読み飛ばす
            num = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            // Each string is a 2-byte length followed by that many bytes.
            for (int i = 0; i < num; i++) {
                int len = BSLib.getUShort(m_pbBunkobin, nOff);
                nOff += 2;
                nOff += len;
            }
            // サウンドテーブルを読み飛ばす
            num = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            // Each sound entry is a 4-byte length followed by its data. This must match
            // loadBunkoKoma43, or the text stream would start at the wrong byte.
            for (int i = 0; i < num; i++) {
                int len = BSLib.getInt(m_pbBunkobin, nOff);
                nOff += 4;
                nOff += len;
            }

            // 本文の描画開始位置
            if (m_face.isWideMode()) {
                // Vertical text in wide mode starts one clip-frame height down and moves up. In
                // normal mode it starts one clip-frame width right; horizontal text starts at 0,0.
                if (m_bk_swapXY == 0) {
                    y = m_face.getClipFrameH();
                }
            } else if (m_bk_swapXY == 0) {
                x = m_face.getClipFrameW();
            }

            // 本文
            while (true) {
                // The text is a stream of 16-bit commands whose top two bits select the form. Only
                // the last two forms draw a character, and 0xFFFF ends the stream.
                int cmd = BSLib.getUShort(m_pbBunkobin, nOff);
                int nNext = nOff + 2;
                // On reaching the end marker the clip is reset, the page's own character image is
                // recycled, and the work image is copied to gra. Only this path also draws the
                // link box.
                if (cmd == 0xFFFF) {
                    // 終端
                    BSLib.clipOffscr(m_BSImage.m_graOff, null, rcOff, m_rcScrDisp,
                            m_rcRealDisp, fDraw, m_face.isWideMode());
                    if (imgChar != null) {
                        imgChar.recycle();
                    }
                    // 別オフスクリーンに描画したものを表示用にコピー
                    if (BSLib.isZoom(m_nScale) == 3) {
                        boolean fScroll = m_canvas.isScroll();
                        BSLib.copyWide(gra, m_BSImage.m_imgOff, null, rcOff, m_rcDisp,
                                m_nScale, fScroll);
                    } else {
                        BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, gra, rcOff,
                                m_rcScrDisp, fDraw);
                    }
                    drawBunkoHyperlinkBox(gra, fDraw);
                    return;
                }
                int type = cmd & 0xC000;
                // Absolute position, 3 bytes. The low 11 bits give X, and bits 11-13 become Y bits
                // 8-10 over the next byte. Command 0x0905 with a next byte 0x20 gives X 261, Y
                // 288.
                if (type == 0x0000) {
                    // 位置指定
                    y = ((cmd & 0x3800) >> 3) | BSLib.getByte(m_pbBunkobin, nNext);
                    nOff += 3;
                    x = cmd & 0x7FF;
                    continue;
                }
                // Relative move, 2 bytes, with two 7-bit signed deltas: dx in bits 7-13 and dy in
                // bits 0-6. A field value of 126 has bit 0x40 set and becomes -2.
                if (type == 0x4000) {
                    // 位置移動(7bit)
                    int dx = (cmd & 0x3F80) >> 7;
                    if ((dx & 0x40) != 0) {
                        dx -= 128;
                    }
                    x += dx;
                    int dy = cmd & 0x7F;
                    if ((dy & 0x40) != 0) {
                        dy -= 128;
                    }
                    y += dy;
                    nOff = nNext;
                    continue;
                }
                // Small move, 3 bytes, followed by a draw. The extra byte holds a signed 4-bit dx
                // in its high nibble and dy in its low nibble; 0xF2 moves -1, +2.
                if (type == 0x8000) {
                    // 位置移動(4bit)後に文字描画
                    int param = BSLib.getByte(m_pbBunkobin, nNext);
                    nNext = nOff + 3;
                    int dx = (param & 0xF0) >> 4;
                    if ((dx & 8) != 0) {
                        dx -= 16;
                    }
                    x += dx;
                    int dy = param & 0xF;
                    if ((dy & 8) != 0) {
                        dy -= 16;
                    }
                    y += dy;
                }

                // 文字描画
                int cNo = cmd & 0x3FFF;
                Image img;
                int srcX, srcY, charW, charH;
                // Shared glyphs use atlas images one clip frame wide, so the stored X is split
                // into an atlas index and a source X by dividing by that width. Larger numbers use
                // the page's own table.
                if (cNo < m_chX.length) {
                    int chno = m_chX[cNo];
                    srcY = m_chY[cNo];
                    charW = m_chW[cNo];
                    charH = m_chH[cNo];
                    img = m_BSImage.m_chImg[chno / m_face.getClipFrameW()];
                    srcX = chno % m_face.getClipFrameW();
                } else {
                    int index = cNo - m_chX.length;
                    srcX = chX[index];
                    srcY = chY[index];
                    charW = chW[index];
                    charH = chH[index];
                    img = imgChar;
                }
                BSLib.clipOffscr(m_BSImage.m_graOff, x, y, charW, charH, rcOff, m_rcScrDisp,
                        m_rcRealDisp, fDraw);
                m_BSImage.m_graOff.drawImage(img, x - srcX, y - srcY,
                        Graphics.LEFT | Graphics.TOP);
                // The pen then moves along the text direction: up by the glyph height in wide
                // vertical mode, down by it in normal vertical mode, and right by the width for
                // horizontal text.
                if (m_face.isWideMode()) {
                    if (m_bk_swapXY == 0) {
                        y -= charH;
                    } else {
                        x += charW;
                    }
                } else if (m_bk_swapXY == 0) {
                    y += charH;
                } else {
                    x += charW;
                }
                nOff = nNext;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 文庫ゲージ表示
     */
    private void drawBunkoGauge(Graphics gra, boolean fDraw) {
        // スクロール形式ではゲージを表示しない
        if (m_bk_swapXY == 2) {
            // Draws the position marker and a rule at the bottom edge, or at the right edge in
            // wide mode. Scroll-layout pages have no gauge.
            return;
        }
        int nCurrent = m_nBunkoNo;
        int nMax = m_face.getFileMax() - 1;
        // With a single page the divisor would be 0, so it is raised to 1.
        if (nMax == 0) {
            nMax = 1;
        }

        int nScale = m_nScale;
        int[] dstRect = new int[4];
        int[] dstRect2 = new int[4];
        BSLib.zoomRECT(dstRect, m_rcDisp, nScale, 2);
        BSLib.copyRECT(dstRect2, m_rcScrDisp);
        int gaugeX, gaugeY, anchor;
        int lineX1, lineY1, lineX2, lineY2;
        if ((!m_face.isWideMode())) {
            int width = dstRect[2];
            int pos = nCurrent * width / nMax;
            // For right-to-left order the marker is measured from the far edge. With 11 pages and
            // width 600, page 2 gives pos 120, so X is 480 for swapXY 0 and 120 otherwise.
            gaugeX = (m_bk_swapXY == 0) ? width - pos : pos;
            gaugeY = dstRect[3];
            anchor = 33;
            lineX1 = 0;
            lineY1 = dstRect2[3];
            lineX2 = dstRect2[2];
            lineY2 = dstRect2[3];
        } else {
            int height = dstRect[3];
            int pos = nCurrent * height / nMax;
            gaugeY = (m_bk_swapXY == 0) ? height - pos : pos;
            gaugeX = dstRect[2];
            anchor = 18;
            lineX1 = dstRect2[2];
            lineY1 = 0;
            lineX2 = dstRect2[2];
            lineY2 = dstRect2[3];
        }
        int offsetX = dstRect2[0];
        int offsetY = dstRect2[1];
        BSLib.putResImage(gra, m_BSImage.m_resImg[ResImage.TXT_GAUGE.ordinal()], gaugeX, gaugeY,
                anchor, offsetX, offsetY, fDraw);
        BSLib.lineOffscr(lineX1, lineY1, lineX2, lineY2, gra, BK_GAUGE_COL,
                offsetX, offsetY, fDraw);
    }

    /**
     * ハイパーリンクリンク枠表示
     */
    private void drawBunkoHyperlinkBox(Graphics gra, boolean fDraw) {
        try {
            // Nothing is drawn when the selection is outside 0..m_nBunkoLinkCount-1, or when the
            // selected entry is the placeholder with address 0. In those cases the other links are
            // not filled either.
            if (m_nBunkoLinkIndex >= 0 && m_nBunkoLinkIndex < m_nBunkoLinkCount) {
                if (!drawBunkoHyperlinkRect(gra, fDraw)) {
                    return;
                }
            } else {
                return;
            }
            // 枠表示後に下地をぬる
            for (int i = 0; i < m_nBunkoLinkCount; i++) {
                drawBunkoHyperlinkFill(i, gra, fDraw);
            }
        } catch (Exception e) {
        }
    }

    /**
     * ハイパーリンクリンク領域内ぬりつぶし
     */
    private void drawBunkoHyperlinkFill(int index, Graphics gra, boolean fDraw) {
        // Fills every rectangle of one link with a translucent colour and skips those with zero or
        // negative width or height. Each rectangle takes 8 bytes after the count byte.
        int nAdr = m_nBunkoLinkAdr[index];
        if (nAdr == 0)
            return;
        int[] dstRect2 = new int[4];
        int nLink = BSLib.getByte(m_pbBunkobin, nAdr); // 矩形数
        nAdr++;
        for (int i = 0; i < nLink; i++) {
            getBunkoHyperlinkBox(dstRect2, nAdr);
            if (dstRect2[2] > 0 && dstRect2[3] > 0) {
                BSLib.fillOffscr(dstRect2, gra, 0x330000FF, m_rcDisp,
                        m_rcScrDisp, fDraw);
            }
            nAdr += 8;
        }
    }

    /**
     * ハイパーリンクリンク枠表示
     */
    private boolean drawBunkoHyperlinkRect(Graphics gra, boolean fDraw) {
        // Frames the rectangles of the selected link only. It returns false for the placeholder
        // entry so that the caller also skips the fills.
        int nAdr = m_nBunkoLinkAdr[m_nBunkoLinkIndex];
        if (nAdr == 0)
            return false;
        int[] dstRect2 = new int[4];
        int nLink = BSLib.getByte(m_pbBunkobin, nAdr); // 矩形数
        nAdr++;
        for (int i = 0; i < nLink; i++) {
            getBunkoHyperlinkBox(dstRect2, nAdr);
            if (dstRect2[2] > 0 && dstRect2[3] > 0) {
                BSLib.frameOffscr(dstRect2, gra, 0xff, m_rcDisp, m_rcScrDisp,
                        fDraw);
            }
            nAdr += 8;
        }
        return true;
    }

    /**
     * 文庫表示後
     */
    private void exitBunkoview() {
        // Sound stops first. The method then waits in 40 ms steps until no download is running,
        // stopping the wait early if the sleep is interrupted, and only then shuts down the
        // download manager and frees images and tables.
        if (m_media != null) {
            m_media.stopSound();
        }
        while (m_dl.isDLFlag()) {
            try {
                Thread.sleep(40);
            } catch (Exception e) {
                break;
            }
        }
        m_dl.exitDL();
        m_canvas.setOptionMenuVisible(false);
        m_Touch.setTouchDragEnable( true );
        m_Touch.setTouchEventEnable( false );
        // After this, page buffers, tables and helper objects are null; only a new setupBunkoview
        // makes drawing and input handling usable again.
        m_BSImage.recycleImages();
        m_pbBunkobin = null;
        m_nBunkoLinkAdr = null;
        m_nBunkoStrAdr = null;
        m_chX = m_chY = m_chW = m_chH = null;
        m_nBunkoKomajumpList = null;
        m_nBunkoBgmCount = 0;
        m_bunkoTrans = null;
        m_bunkoSnd = null;
        m_bunkoEvt = null;
        m_bunkoRScrl = null;
        System.gc();
    }

    /**
     * リンク情報取得
     */
    private void getBunkoHyperlinkBox(int[] rect, int nOff) {
        // Reads four signed 16-bit values (X, Y, width, height) at nOff, using the non-R reader
        // for 4.3 pages and the R reader for 4.2 pages. It then scales them in place with zoom
        // mode 3. On an exception it only logs, and rect may hold partly updated values.
        try {
            if (m_fVT) {
                rect[0] = BSLib.getShort(m_pbBunkobin, nOff);
                rect[1] = BSLib.getShort(m_pbBunkobin, nOff + 2);
                rect[2] = BSLib.getShort(m_pbBunkobin, nOff + 4);
                rect[3] = BSLib.getShort(m_pbBunkobin, nOff + 6);
            } else {
                rect[0] = BSLib.getShortR(m_pbBunkobin, nOff);
                rect[1] = BSLib.getShortR(m_pbBunkobin, nOff + 2);
                rect[2] = BSLib.getShortR(m_pbBunkobin, nOff + 4);
                rect[3] = BSLib.getShortR(m_pbBunkobin, nOff + 6);
            }
            BSLib.zoomRECT(rect, rect, m_nScale, 3);
        } catch (Exception e) {
            Log.e("getBunkoHyperlinkBox", "m_pbBunkobin="
                    + (m_pbBunkobin == null ? false : true) + ", nOff=" + nOff);
        }
    }

    /**
     * リンク情報取得
     */
    private int getBunkoLinkcode(int nLinkIndex) {
        // Returns 0 for a negative index, an index past the last link, or the placeholder entry,
        // so callers treat values above 0 as a real link code.
        int ret = 0;
        if (nLinkIndex < 0)
            return 0;
        if (nLinkIndex < m_nBunkoLinkCount) {
            if (m_nBunkoLinkAdr[nLinkIndex] == 0) {
                return 0;
            }

            // リンク用ブロック読み出し
            int nAdr = m_nBunkoLinkAdr[nLinkIndex];
            int num = BSLib.getByte(m_pbBunkobin, nAdr);
            // The code follows the rectangles. A block at offset 100 with 2 rectangles has its
            // code at 100 + 16 + 1 = 117.
            nAdr += num * 8 + 1;

            ret = m_fVT ? BSLib.getUShort(m_pbBunkobin, nAdr) : BSLib
                    .getUShortR(m_pbBunkobin, nAdr);
        } else {
            return 0;
        }
        return ret;
    }

    /**
     * These wrappers use the canvas process stack. After pushProc(22) in procBunkoview,
     * getProcSP() - 1 is this viewer's slot.
     */
    private int getProcSP() {
        return m_canvas.getProcSP();
    }

    private boolean isProcLoop(int index) {
        return m_canvas.isProcLoop(index);
    }

    private boolean isUpdate() {
        return m_canvas.isUpdate();
    }

    /**
     * Turns the pending key code into page, link, scroll or menu actions, and clears it whatever
     * happens, so each key is handled in exactly one pass. Returns true when the key was used.
     */
    private boolean keyCheckBunkoview() {
        boolean res = false;
        int keycode = m_canvas.getKeyCode();
        // In the scroll layout only 101 and 102 act. They first ask m_bunkoRScrl to scroll within
        // the page, and they turn the page only when it returns false.
        if (m_bk_swapXY == 2) {
            switch (keycode) {
                case 101:
                    if (!m_bunkoRScrl.setupBunkoRSScrl(m_bk_frameListCnt, true)) {
                        bunkoPrevstep(true);
                    }
                    res = true;
                    break;
                case 102:
                    if (!m_bunkoRScrl.setupBunkoRSScrl(m_bk_frameListCnt, false)) {
                        bunkoNextstep(true);
                    }
                    res = true;
                    break;
                default: break;
            }
        } else {
            // A value of 1 swaps keys 103 and 104, so the link-step keys follow the reading
            // direction.
            if (isLeftBinding.intValue() == 1) {
                if (keycode == 103) {
                    keycode = 104;
                } else if (keycode == 104) {
                    keycode = 103;
                }
            }
            switch (keycode) {
                case 101:
                    bunkoPrevstep(true);
                    res = true;
                    break;
                case 104:
                    bunkoPrevstep(false);
                    res = true;
                    break;
                case 102:
                    bunkoNextstep(true);
                    res = true;
                    break;
                case 103:
                    bunkoNextstep(false);
                    res = true;
                    break;
                case 105:
                    // Key 105 starts the selected link's event only when its code is above 0;
                    // placeholders and missing links give 0.
                    int linkID = getBunkoLinkcode(m_nBunkoLinkIndex);
                    if (linkID > 0) {
                        // イベントを実行
                        m_bunkoEvt.execBunkoEvent(linkID, m_nBunkoNo);
                    }
                    res = true;
                    break;
                default: break;
            }
        }

        // それ以外
        if (!res) {
            // Keys 203 and 204 are checked only if no page key took the code. Menu command 1 jumps
            // to the chosen page, mapped through the master's index when there is one; command 4
            // ends the viewer with result false and exits the canvas.
            if (keycode == 203) {
                int cmd = m_menu.procMainmenu();

                switch (cmd) {
                    case 1:
                        int page = 0;
                        if (m_master != null) {
                            page = m_master.getIndexPageNo(m_face.getViewerMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma());
                        } else {
                            page = m_menu.getJumpTablePage();
                        }
                        bunkoPageJump(page);
                        break;
                    case 4:
                        m_fBunkoViewerResult = false;
                        setProcLoop(getProcSP() - 1, false);
                        m_canvas.exit();
                        break;
                    default: break;
                }
                setUpdate(true);
                res = true;
            } else if (keycode == 204) {
                if (!m_face.isDisenableMoveMenu()) {
                    if (m_menu.procMovemenu(m_nBunkoNo)) {
                        setUpdate(true);
                    }
                }
                res = true;
            }
        }
        resetKeyCode();
        return res;
    }

    /**
     * フェイスデータから文庫コマキャッシュを読み出す(4.2形式)
     */
    private boolean loadBunkoChartbl42() {
        // Reads the shared character atlas and tables from the face data in the 4.2 layout. The
        // 4-byte value at offset 0 locates a global table, and its entry at +36 locates the bunko
        // block; 0 means no such block and returns false. Any parse error also returns false,
        // possibly with m_chImg or the tables only partly filled.
        byte[] faceBuff = m_face.getFaceBin();
        if (faceBuff == null) {
            return false;
        }
        InputStream is = null;
        Image tmp;
        int off;
        int DTOff;
        int A, B, C, D;
        try {
            off = BSLib.getInt(faceBuff, 0);
            off = BSLib.getInt(faceBuff, off + 36);
            if (off == 0) {
                return false;
            }
            // The info block offset is stored relative to the bunko block, so it is added to off
            // before the illustration count is read.
            m_nBunkoIllustCount = BSLib.getInt(faceBuff, off
                    + BSLib.getInt(faceBuff, off + BUNKO_OFFTBL_INFO * 4) + BUNKO_INFO_ILLUSTCNT);

            DTOff = BSLib.getInt(faceBuff, off
                    + BUNKO_OFFTBL_CTBL);

            DTOff = off + DTOff;
            // The table starts with its byte length, and the stream is limited to that range.
            int size = BSLib.getInt(faceBuff, DTOff); // Bin size
            DTOff += 4;

            // 文庫コマキャッシュ
            is = new ByteArrayInputStream(faceBuff, DTOff, size);
            // 用意した画像をキャッシュするために配列を作成
            int nCountImg = is.read() & 0xFF;
            // The image count is a single byte, so at most 255 atlas images; each is a 2-byte
            // length followed by image data.
            m_BSImage.m_chImg = new Image[nCountImg];
            for (int i = 0; i < nCountImg; i++) {
                byte[] tmpbuff;
                try {
                    int len = vyg_read_int(is);
                    tmpbuff = new byte[len];
                    vyg_read_bytes(is, tmpbuff, len);

                    tmp = Image.createImage(tmpbuff, 0, len);
                    // 画像をキャッシュ
                    m_BSImage.m_chImg[i] = tmp;
                } catch (Exception e) {
                    return false;
                }
            }
            int numChar;
            // 文庫コマキャッシュ文字コマ
            numChar = vyg_read_int(is) / 4; // no of char
            // The table size is in bytes at 4 bytes per entry, and is read with the 2-byte
            // vyg_read_int.
            m_chX = new int[numChar];
            m_chY = new int[numChar];
            m_chW = new int[numChar];
            m_chH = new int[numChar];
            for (int i = 0; i < numChar; i++) {
                A = is.read();
                B = is.read();
                C = is.read();
                D = is.read();

                m_chX[i] = A & 255;
                m_chY[i] = B & 255;
                m_chW[i] = C & 255;
                m_chH[i] = D & 255;

                // This table has one more flag than the page tables: after the top bit of height
                // is removed, a remaining height of 64 or more sets X bit 0x400. Height byte 200
                // gives H 8 with 0x200 and 0x400 both added to X.
                if (m_chW[i] >= 128) {
                    m_chX[i] |= 0x100;
                    m_chW[i] -= 128;
                }
                if (m_chH[i] >= 128) {
                    m_chX[i] |= 0x200;
                    m_chH[i] -= 128;
                }
                if (m_chH[i] >= 64) {
                    m_chX[i] |= 0x400;
                    m_chH[i] -= 64;
                }
            }
            m_nBunkoKomajumpList = null;
            m_nBunkoKomajumpListCount = 0;
            // Files older than 3.4 have no jump list; the list and its count stay null and 0.
            if (m_face.checkFileVersionOver(3, 4)) {
                // コマジャンプリスト読み込み
                m_nBunkoKomajumpListCount = is.read() & 0xFF;
                if (m_nBunkoKomajumpListCount > 0) {
                    m_nBunkoKomajumpList = new int[m_nBunkoKomajumpListCount];
                    for (int i = 0; i < m_nBunkoKomajumpListCount; i++) {
                        m_nBunkoKomajumpList[i] = vyg_read_int(is);
                    }
                }
            }
            is.close();

            // BGM情報読み込み
            m_nBunkoBgmCount = 0;
            // The BGM block is a 4-byte count followed by that many entries of a 4-byte size and
            // its data. The entries are copied as one run, so sizes 10 and 6 give a 24-byte
            // buffer.
            if (m_face.checkFileVersionOver(4, 0)) {
                int bgmOff = BSLib.getInt(faceBuff, off + BUNKO_OFFTBL40_BGM);
                if (bgmOff != 0) {
                    bgmOff += off;
                    m_nBunkoBgmCount = BSLib.getInt(faceBuff, bgmOff);
                    if (m_nBunkoBgmCount != 0) {
                        bgmOff += 4;
                        DTOff = bgmOff;
                        for (int i = 0; i < m_nBunkoBgmCount; i++) {
                            int srcOff = BSLib.getInt(faceBuff, DTOff); // Bin size
                            DTOff += 4 + srcOff;
                        }
                        byte[] bgmbuff = new byte[DTOff - bgmOff];
                        System.arraycopy(faceBuff, bgmOff, bgmbuff, 0, (DTOff - bgmOff));
                        m_bunkoSnd.setBunkoBgm(bgmbuff);
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        System.gc();
        return true;
    }

    /**
     * フェイスデータから文庫コマキャッシュを読み出す(VT形式)
     */
    private boolean loadBunkoChartbl43() {
        // The 4.3 form of the character table loader. The offsets to the bunko block and the
        // illustration count are the same as in the 4.2 form, but values are read directly from
        // the buffer and the field widths depend on m_face.isSmartphone().
        byte[] faceBuff = null;
        int off;
        int DTOff;
        try {
            faceBuff = m_face.getFaceBin();
            if (faceBuff == null) {
                return false;
            }
            off = BSLib.getInt(faceBuff, 0); // global offset table
            off = BSLib.getInt(faceBuff, off + 36);
            if (off == 0) {
                return false;
            }
            m_nBunkoIllustCount = BSLib.getInt(faceBuff, off
                    + BSLib.getInt(faceBuff, off + BUNKO_OFFTBL_INFO * 4) + BUNKO_INFO_ILLUSTCNT);

            DTOff = BSLib.getInt(faceBuff, off + BUNKO_OFFTBL_CTBL);

            DTOff = off + DTOff;

            // The count byte follows a 4-byte field that this loader skips.
            int nCountImg = BSLib.getByte(faceBuff, DTOff + 4);
            DTOff += 5;

            // 用意した画像をキャッシュするために配列を作成
            m_BSImage.m_chImg = new Image[nCountImg];
            for (int i = 0; i < nCountImg; i++) {
                // 画像サイズ取得
                int size;
                // Atlas image sizes are 4 bytes on smartphone faces and 2 bytes otherwise.
                if (m_face.isSmartphone()) {
                    size = BSLib.getInt(faceBuff, DTOff); // Bin size
                    DTOff += 4;
                } else {
                    size = BSLib.getUShort(faceBuff, DTOff); // Bin size
                    DTOff += 2;
                }
                // 画像を作成
                try {
                    // 画像をキャッシュ
                    m_BSImage.m_chImg[i] = Image.createImage(faceBuff, DTOff, size);
                } catch (Exception e) {
                    return false;
                }
                DTOff += size;
            }
            int numChar;
            // 文庫コマキャッシュ文字コマ
            numChar = BSLib.getUShort(faceBuff, DTOff); // no of char
            DTOff += 2;

            m_chX = new int[numChar];
            m_chY = new int[numChar];
            m_chW = new int[numChar];
            m_chH = new int[numChar];
            for (int i = 0; i < numChar; i++) {
                // Smartphone entries have a 1-byte X plus a 2-byte extension of high bits. Other
                // faces use a 2-byte X and no extension.
                if (m_face.isSmartphone()) {
                    m_chX[i] = BSLib.getByte(faceBuff, DTOff);
                    DTOff += 1;
                } else {
                    m_chX[i] = BSLib.getUShort(faceBuff, DTOff);
                    DTOff += 2;
                }
                m_chY[i] = BSLib.getByte(faceBuff, DTOff);
                m_chW[i] = BSLib.getByte(faceBuff, DTOff + 1);
                m_chH[i] = BSLib.getByte(faceBuff, DTOff + 2);
                DTOff += 3;
                if (m_face.isSmartphone()) {
                    int xyHigh = BSLib.getByte(faceBuff, DTOff);
                    int whHigh = BSLib.getByte(faceBuff, DTOff + 1);
                    DTOff += 2;

                    // On smartphone faces a 2-byte extension supplies high bits. An xyHigh of 0x21 adds
                    // 0x200 to X and 0x100 to Y; whHigh does the same for W and H.
                    m_chX[i] += ((short) (xyHigh & 0xF0) << 4);
                    m_chY[i] += ((short) (xyHigh & 0x0F) << 8);
                    m_chW[i] += ((short) (whHigh & 0xF0) << 4);
                    m_chH[i] += ((short) (whHigh & 0x0F) << 8);
                }
            }
            m_nBunkoKomajumpList = null;
            m_nBunkoKomajumpListCount = 0;
            // コマジャンプリスト読み込み
            m_nBunkoKomajumpListCount = BSLib.getByte(faceBuff, DTOff);
            // Jump list entries here are 2 bytes each, read from the same buffer.
            DTOff++;
            if (m_nBunkoKomajumpListCount > 0) {
                m_nBunkoKomajumpList = new int[m_nBunkoKomajumpListCount];
                for (int i = 0; i < m_nBunkoKomajumpListCount; i++) {
                    m_nBunkoKomajumpList[i] = BSLib.getUShort(faceBuff, DTOff);
                    DTOff += 2;
                }
            }
            // BGM情報読み込み
            m_nBunkoBgmCount = 0;
            // Unlike the 4.2 loader, the BGM block is read without a version check and is passed
            // to m_bunkoSnd in the same count-and-entries layout.
            int bgmOff = BSLib.getInt(faceBuff, off + BUNKO_OFFTBL40_BGM);
            if (bgmOff != 0) {
                bgmOff += off;
                m_nBunkoBgmCount = BSLib.getInt(faceBuff, bgmOff);
                if (m_nBunkoBgmCount != 0) {
                    bgmOff += 4;
                    DTOff = bgmOff;
                    for (int i = 0; i < m_nBunkoBgmCount; i++) {
                        int srcOff = BSLib.getInt(faceBuff, DTOff); // Bin size
                        DTOff += 4 + srcOff;
                    }
                    byte[] bgmbuff = new byte[DTOff - bgmOff];
                    System.arraycopy(faceBuff, bgmOff, bgmbuff, 0, (DTOff - bgmOff));
                    m_bunkoSnd.setBunkoBgm(bgmbuff);
                }
            }
            System.gc();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 文庫コマバイナリのデコード部分<br>
     */
    private boolean loadBunkoKoma42(boolean fLast) {
        // Decodes the 4.2 page header into the m_bk_ fields. It records link, string and
        // sound-table offsets, caches background images for the scroll layout, and sets the
        // starting scroll frame. Text and character data are only skipped here; drawBunko42 reads
        // them again. Returns false on any exception.
        try {
            releaseRSImgcash();
            int nOff = 0;
            int imageSize = 0;
            // 最初のバイトはバージョン(ignore)
            m_bk_swapXY = BSLib.getByte(m_pbBunkobin, nOff + 1);

            // The binding is fixed by the first page that is not in the scroll layout. The gauge
            // image is turned at the same moment, so that happens at most once per session.
            if (isLeftBinding == null
                    && m_bk_swapXY != 2) {
                isLeftBinding = (m_face.isWideMode() ? m_bk_swapXY ^ 1 : m_bk_swapXY);
                turnImageTextGauge();
            }
            // 背景カラー 3byte
            m_bk_rgbBack = BSLib.getByte(m_pbBunkobin, nOff + 2)
                    | BSLib.getByte(m_pbBunkobin, nOff + 3) << 8
                    | BSLib.getByte(m_pbBunkobin, nOff + 4) << 16;
            // 初期化
            m_bk_effectNo = 0;
            m_bk_effectTime = 0;
            m_bk_bgmNo = 0;
            m_bk_soundNo = 0;
            m_bk_waitTime = 0;
            m_bk_eventNo = 0;
            m_bk_eventParam = 0;
            m_bk_frameListCnt = 0;
            m_bk_frameListOff = 0;

            // Header fields start at byte 7. Before version 4.0 they are absent and the next
            // section starts at byte 7.
            nOff = 6;
            if (m_face.checkFileVersionOver(4, 0)) {
                m_bk_effectNo = BSLib.getByte(m_pbBunkobin, nOff + 1);
                m_bk_effectTime = BSLib.getByte(m_pbBunkobin, nOff + 2);
                m_bk_bgmNo = BSLib.getByte(m_pbBunkobin, nOff + 3);
                m_bk_soundNo = BSLib.getByte(m_pbBunkobin, nOff + 4);
                m_bk_waitTime = BSLib.getByte(m_pbBunkobin, nOff + 5);
                m_bk_eventNo = BSLib.getByte(m_pbBunkobin, nOff + 6);
                m_bk_eventParam = BSLib.getByte(m_pbBunkobin, nOff + 7);
                m_bk_frameListCnt = BSLib.getByte(m_pbBunkobin, nOff + 8);
                // 連続アニメーション返還テーブルを取っておく
                m_bk_frameListOff = nOff + 9;
                nOff += 9 + m_bk_frameListCnt * 4;
            } else {
                nOff++;
            }

            // Char offset
            imageSize = BSLib.getUShortR(m_pbBunkobin, nOff);
            // The page's character image and its table are skipped; the table's 2-byte length
            // counts bytes.
            nOff += 2;
            // 文庫コマキャッシュは読み飛ばす
            if (imageSize > 0) {
                nOff += imageSize;
                nOff += 2 + BSLib.getUShortR(m_pbBunkobin, nOff);
            }
            // IllustArea
            int nCountSafe = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            // Only the scroll layout keeps background images in memory, so scrolling can redraw
            // without decoding them again.
            if (m_bk_swapXY == 2) {
                releaseRSImgcash();
                m_BSImage.m_imgRSImgcash = new Image[nCountSafe];
            }

            // 背景画像先読み
            for (int i = 0; i < nCountSafe; i++) {
                // Each background entry has a 4-byte header whose second half is the data size.
                imageSize = BSLib.getUShortR(m_pbBunkobin, nOff + 2);
                nOff += 4;

                if (m_BSImage.m_imgRSImgcash != null) {
                    System.gc();
                    try {
                        m_BSImage.m_imgRSImgcash[i] = Image.createImage(m_pbBunkobin, nOff, imageSize);
                    } catch (Exception e) {
                        return false;
                    }
                }

                nOff += imageSize;
            }
            // 本文を読み飛ばす
            int cnt = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            // The text is skipped by the same rule as drawBunko42: 3 bytes per line, and 4 bytes
            // for a glyph in the extended form, otherwise 2.
            for (int i = 0; i < cnt; i++) {
                int stripe_num = BSLib.getByte(m_pbBunkobin, nOff + 2);
                nOff += 3;
                // 各枠に対しての処理
                for (int j = 0; j < stripe_num; j++) {
                    int h = BSLib.getUShortR(m_pbBunkobin, nOff);
                    if (((h >> 3) & 7) == 7 && (h & 7) == 7) {
                        // サイズ拡張
                        nOff += 4;
                    } else {
                        nOff += 2;
                    }
                }
            }
            // リンクボックス
            m_nBunkoLinkCount = 0;
            // Link entries are counted from 0 again. m_nBunkoLinkAdr has a fixed size, and the
            // count here includes the page-0 placeholder.
            cnt = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            if (cnt > 0) {
                // Because the placeholder is added only on page 0, m_nBunkoNo must be set before
                // this loader runs, as setupBunkoKoma does.
                if (m_nBunkoNo == 0) {
                    // 0ページ目は先頭にリンクなしの項目を置く
                    m_nBunkoLinkAdr[m_nBunkoLinkCount++] = 0;
                }
                for (int i = 0; i < cnt; i++) {
                    m_nBunkoLinkAdr[m_nBunkoLinkCount++] = nOff;
                    int num = BSLib.getByte(m_pbBunkobin, nOff);
                    nOff++;
                    nOff += num * 8 + 2;
                }
            }
            // 文字列位置を記録
            m_nBunkoStrCount = BSLib.getByte(m_pbBunkobin, nOff);
            // Only the start of each string is stored; getBunkoString reads its length later.
            nOff++;
            for (int i = 0; i < m_nBunkoStrCount; i++) {
                m_nBunkoStrAdr[i] = nOff;
                // サイズ分、オフセットを進める
                nOff += BSLib.getUShortR(m_pbBunkobin, nOff);
                nOff += 2;
            }
            // サウンドテーブル情報
            m_bk_sndtblCount = 0;
            m_bk_sndtblAdr = 0;
            // Only the start of the sound table is recorded, because it is the last section the
            // loader reads.
            if (m_face.checkFileVersionOver(4, 0)) {
                m_bk_sndtblCount = BSLib.getByte(m_pbBunkobin, nOff);
                nOff++;
                m_bk_sndtblAdr = nOff;
            }
            // 連続アニメーション変数初期化
            m_bunkoRScrl.resetFcimgoff();
            m_nBunkoRScrlFrameNo = 0;
            // When a page is entered backwards, scrolling starts on the last frame: 3 frames give
            // frame 2, and 0 frames are held at 0.
            if (fLast) {
                m_nBunkoRScrlFrameNo = m_bk_frameListCnt - 1;
                if (m_nBunkoRScrlFrameNo < 0) {
                    m_nBunkoRScrlFrameNo = 0;
                }
            }
            m_bunkoRScrl.bunkoRScrlFramePos(m_bk_frameListCnt,
                    m_nBunkoRScrlFrameNo);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 文庫コマバイナリのデコード部分<br>
     */
    private boolean loadBunkoKoma43(boolean fLast) {
        // The 4.3 form of the page loader. It reads the same fields, with sizes that are 16-bit
        // below version word 6 and 32-bit from 6 up. It also walks the sound table to its end.
        try {
            releaseRSImgcash();
            int nWord = 0;
            int nOff = 0;
            int imageSize = 0;
            // 最初のバイトはバージョン
            nWord = BSLib.getByte(m_pbBunkobin, nOff);
            m_bk_swapXY = BSLib.getByte(m_pbBunkobin, nOff + 1);
            // The binding is fixed by the first page that is not in the scroll layout, as in the
            // 4.2 loader, and the gauge image is turned then.
            if (isLeftBinding == null
                    && m_bk_swapXY != 2) {
                isLeftBinding = (m_face.isWideMode() ? m_bk_swapXY ^ 1 : m_bk_swapXY);
                turnImageTextGauge();
            }
            // 背景カラー 3byte
            m_bk_rgbBack = BSLib.getByte(m_pbBunkobin, nOff + 2)
                    | BSLib.getByte(m_pbBunkobin, nOff + 3) << 8
                    | BSLib.getByte(m_pbBunkobin, nOff + 4) << 16;
            // 初期化
            m_bk_effectNo = 0;
            m_bk_effectTime = 0;
            m_bk_bgmNo = 0;
            m_bk_soundNo = 0;
            m_bk_waitTime = 0;
            m_bk_eventNo = 0;
            m_bk_eventParam = 0;
            m_bk_frameListCnt = 0;
            m_bk_frameListOff = 0;

            // The header fields start directly at byte 7, one byte earlier than in the 4.2 layout.
            nOff = 7;
            if (m_face.checkFileVersionOver(4, 0)) {
                m_bk_effectNo = BSLib.getByte(m_pbBunkobin, nOff);
                m_bk_effectTime = BSLib.getByte(m_pbBunkobin, nOff + 1);
                m_bk_bgmNo = BSLib.getByte(m_pbBunkobin, nOff + 2);
                m_bk_soundNo = BSLib.getByte(m_pbBunkobin, nOff + 3);
                m_bk_waitTime = BSLib.getByte(m_pbBunkobin, nOff + 4);
                m_bk_eventNo = BSLib.getByte(m_pbBunkobin, nOff + 5);
                m_bk_eventParam = BSLib.getByte(m_pbBunkobin, nOff + 6);
                m_bk_frameListCnt = BSLib.getByte(m_pbBunkobin, nOff + 7);
                // 連続アニメーション返還テーブルを取っておく
                m_bk_frameListOff = nOff + 8;
                nOff += 8 + m_bk_frameListCnt * 4;
            }

            // Char offset
            if (nWord < 6) {
                imageSize = BSLib.getUShort(m_pbBunkobin, nOff);
                nOff += 2;
            } else {
                imageSize = BSLib.getInt(m_pbBunkobin, nOff);
                nOff += 4;
            }
            // 文庫コマキャッシュは読み飛ばす
            if (imageSize > 0) {
                // Entries in the page's own table are 4 bytes below version word 6 and 6 bytes
                // from it; cnt is an entry count here, not a byte length.
                nOff += imageSize;
                int cnt = BSLib.getUShort(m_pbBunkobin, nOff);
                nOff += 2;
                nOff += (nWord < 6) ? cnt * 4 : cnt * 6;
            }

            int cnt = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            // IllustArea
            if (m_bk_swapXY == 2) {
                releaseRSImgcash();
                m_BSImage.m_imgRSImgcash = new Image[cnt];
            }
            // 背景画像
            for (int i = 0; i < cnt; i++) {
                // Background entries have a 6- or 8-byte header; the size follows the two 2-byte
                // coordinates.
                if (nWord < 6) {
                    imageSize = BSLib.getUShort(m_pbBunkobin, nOff + 4);
                    nOff += 6;
                } else {
                    imageSize = BSLib.getInt(m_pbBunkobin, nOff + 4);
                    nOff += 8;
                }
                if (m_BSImage.m_imgRSImgcash != null) {
                    m_BSImage.m_imgRSImgcash[i] = Image.createImage(
                            m_pbBunkobin, nOff, imageSize);
                }
                nOff += imageSize;
            }
            // リンクボックス
            m_nBunkoLinkCount = 0;
            int num = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            if (num > 0) {
                // Page 0 gets the placeholder as in the 4.2 loader; each block is a count byte, 8
                // bytes per rectangle and a 2-byte code.
                if (m_nBunkoNo == 0) {
                    // 0ページ目は先頭にリンクなしの項目を置く
                    m_nBunkoLinkAdr[m_nBunkoLinkCount++] = 0;
                }
                for (int i = 0; i < num; i++) {
                    m_nBunkoLinkAdr[m_nBunkoLinkCount++] = nOff;
                    cnt = BSLib.getByte(m_pbBunkobin, nOff);
                    nOff++;
                    nOff += cnt * 8 + 2;
                }
            }
            // 文字列位置を記録
            m_nBunkoStrCount = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            for (int i = 0; i < m_nBunkoStrCount; i++) {
                m_nBunkoStrAdr[i] = nOff;
                // サイズ分、オフセットを進める
                nOff += BSLib.getUShort(m_pbBunkobin, nOff);
                nOff += 2;
            }
            // サウンドテーブル情報
            m_bk_sndtblCount = 0;
            m_bk_sndtblAdr = 0;
            m_bk_sndtblCount = BSLib.getByte(m_pbBunkobin, nOff);
            nOff++;
            m_bk_sndtblAdr = nOff;
            // Each sound entry is a 4-byte length and its data; the offset of the first entry is
            // what m_bunkoSnd receives.
            for (int i = 0; i < m_bk_sndtblCount; i++) {
                int len;
                len = BSLib.getInt(m_pbBunkobin, nOff);
                nOff += 4;
                nOff += len;
            }
            // 連続アニメーション変数初期化
            m_bunkoRScrl.resetFcimgoff();
            m_nBunkoRScrlFrameNo = 0;
            // The starting scroll frame is chosen as in loadBunkoKoma42: last frame when entering
            // backwards, never below 0.
            if (fLast) {
                m_nBunkoRScrlFrameNo = m_bk_frameListCnt - 1;
                if (m_nBunkoRScrlFrameNo < 0) {
                    m_nBunkoRScrlFrameNo = 0;
                }
            }
            m_bunkoRScrl.bunkoRScrlFramePos(m_bk_frameListCnt,
                    m_nBunkoRScrlFrameNo);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Without a master the menu index is used directly as the page number. With one, it is mapped
     * through getIndexPageNo using the master's current segment.
     */
    private void moveIndex(int menuIndex) {
        int page = menuIndex;
        if (m_master != null) {
            page = m_master.getIndexPageNo(m_face.getViewerMode(),
                    m_master.getSegmentNo(), menuIndex);
        }
        bunkoPageJump(page);
    }

    /**
     * Paint Debug View
     */
    private void paintDebugview(Graphics gra) {
        // Draws build and scale details only when the viewer is in debug mode.
        if (AbstractBSViewer.isDebugMode() == true) {
            gra.setFont(25);
            BSLib.setColorRGB(gra, 255);

            gra.drawString("Gradia : " + BSLib.isGradia() + ", ABI : "
                    + BSLib.getAbi(), 0, 40, 0);
            gra.drawString(Preconditions2.appendIntWithSuffix(new StringBuilder("DisplayScale : "), " %", m_nScale),
                    0, 80, 0);

        }
    }

    /**
     * 文庫画像のキャッシュを解放
     */
    private void releaseRSImgcash() {
        // Frees the cached scroll-layout backgrounds and clears the array, so the drawers go back
        // to decoding images per pass.
        BSLib.releaseRSImgcash(m_BSImage.m_imgRSImgcash);
        m_BSImage.m_imgRSImgcash = null;
    }

    /**
     * 表示オプションが必要か判定する
     *
     * @param desc
     *            表示スケール
     * @return true:表示する false:表示しない
     */
    private boolean renderBunkoOption(int desc) {
        // Only true or false is passed on, as the last flag of copyWide or to paintBunkoIllust. It
        // is true in every case except zoom mode 2 with no integral-zoom-without-Gradia condition,
        // no transition, no event, no scroll and no touch drag.
        if (BSLib.isZoomIntegral(desc) && BSLib.isGradia() == false) {
            return true;
        }

        if (BSLib.isZoom(m_nScale) != 2) {
            return true;
        }
        if (m_bunkoTrans.isKomaTrs()) {
            return true;
        }

        // イベント中・スクロール中・ドラッグ中は補正しない
        if (m_bunkoEvt.isKomaEvent() ? true : (m_canvas.isScroll() ? true
                : (m_Touch.m_syncRScrlProc.getTouchDrag() ? true : false))) {
            return true;
        }

        return false;
    }

    private void repaint() {
        m_canvas.repaint();
    }

    private void resetKeyCode() {
        m_canvas.resetKeyCode();
    }

    private void setProcLoop(int index, boolean proc) {
        m_canvas.setProcLoop(index, proc);
    }

    private void setUpdate(boolean update) {
        m_canvas.setUpdate(update);
    }

    /**
     * Replaces the current page with pageNo and returns false if the page is out of range, not
     * stored yet, or cannot be parsed. The page's sound, transition and link selection are left to
     * the caller.
     */
    private boolean setupBunkoKoma(int pageNo, boolean fLast) {
        if (pageNo < 0 || pageNo >= m_face.getFileMax()) {
            return false;
        }
        // The old page is dropped first, so after a failure m_pbBunkobin is null and both drawers
        // return without drawing.
        m_pbBunkobin = null;
        // ファイルがダウンロードされているかチェック+読み込み
        byte[] buff = m_dl.getFileDB(pageNo);
        if (buff == null) {
            return false;
        }
        int nLen = buff.length;
        m_pbBunkobin = new byte[nLen];
        // The bytes are copied so that fileDecryption works on a private array and the buffer
        // returned by getFileDB is not changed.
        System.arraycopy(buff, 0, m_pbBunkobin, 0, nLen);
        BSObfuscate.fileDecryption(m_face, m_pbBunkobin, 0, 0,
                3);
        // The page number must be set before the loader runs, because the loader checks it for the
        // page-0 placeholder.
        m_nBunkoNo = pageNo;
        boolean res = false;
        if (m_fVT) {
            res = loadBunkoKoma43(fLast);
        } else {
            res = loadBunkoKoma42(fLast);
        }
        if (!res) {
            return false;
        }
        // The selection is set to none until the caller picks a link mode through
        // setBunkoHyplinkIndex.
        m_nBunkoLinkIndex = -1;
        return true;
    }

    /**
     * The result decides whether BGM is set up: every caller starts page BGM only when this
     * returns false.
     */
    private boolean setupBunkoPageSE() {
        return m_bunkoSnd.setupBunkoPageSE(m_bk_sndtblAdr, m_bk_sndtblCount,
                m_pbBunkobin, m_bk_soundNo);
    }

    /**
     * コマ遷移
     *
     * @param gra - 描画先
     * @param no - 番号
     * @param time - 時間
     * @param nHyplinkIndex - 遷移後のリンクインデックス指定
     */
    private boolean setupBunkoTransition(Graphics gra, int no, int time,
                                         int nHyplinkIndex) {
        // Effect number 0 never starts a transition. Otherwise the current image is copied to the
        // back buffer and the new page drawn into the fore buffer before BSKomaTrans sets up the
        // effect.
        m_fBunkoTrs = false;
        if (no != 0) {
            BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null,
                    m_BSImage.m_graBack, m_rcDisp, m_rcScrDisp, false);
            drawBunko(m_BSImage.m_graFore, false);
            m_fBunkoTrs = m_bunkoTrans.setupKomaTrans(gra, 0, no, time, 0,
                    m_bk_rgbBack);
        }
        // Only a started transition stores the link mode; bunkoTransition applies it when the
        // effect finishes.
        if (m_fBunkoTrs) {
            m_nBunkoTransEndHyplink = nHyplinkIndex;
        }
        return m_fBunkoTrs;
    }

    /**
     * Returns true only when a transition was started. Callers then skip the immediate redraw and
     * page event, which bunkoTransition performs when the effect ends.
     */
    private boolean setupBunkoTurnover(boolean fRollBack, int nHyplinkIndex) {
        // スクロール形式ではコマ遷移しない
        if (m_bk_swapXY == 2) {
            return false;
        }
        int no = 0;
        int time = 0;
        // An effect runs only when moving forward and when the page gives both an effect number
        // and a positive time.
        if (!fRollBack && m_bk_effectNo != 0 && m_bk_effectTime > 0) {
            no = m_bk_effectNo;
            time = m_bk_effectTime;
        }
        return setupBunkoTransition(m_BSImage.m_graDisp, no, time,
                nHyplinkIndex);
    }

    /**
     * 文庫表示初期化
     */
    private boolean setupBunkoview() {
        // The setup order matters: sizes and scale before the offscreen images, helper objects
        // before the table loaders, tables before the first page, and the page before its sound
        // and drawing.
        m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
        m_nScale = m_BSImage.getScale();
        if (!createBunkoGraphics()) {
            return false;
        }
        // The helpers are created here, before the table loaders call m_bunkoSnd.setBunkoBgm.
        m_bunkoTrans = new BSKomaTrans(m_canvas);
        m_bunkoSnd = new BSBunkoSnd(this);
        m_bunkoEvt = new BSBunkoEvent(m_canvas, this);
        m_bunkoRScrl = new BSbunkoRScrl(m_canvas, this);
        if (m_master == null) {
            // 前回表示ページを設定する
            int nLastMainNo = BSSyncManager.getInstance().getLastPageNo();
            if (nLastMainNo == -1) {
                nLastMainNo = 0;
            }
            m_nBunkoNo = nLastMainNo;
        }
        // m_fVT must be set before the table loader runs and before any page is parsed or drawn.
        m_fVT = m_face.checkFileVersionLarge(4, 2);
        if (m_fVT) {
            // 文庫コマキャッシュ読み出し(VT形式)
            if (!loadBunkoChartbl43()) {
                return false;
            }
        } else {
            // 文庫コマキャッシュ読み出し(4.2形式)
            if (!loadBunkoChartbl42()) {
                return false;
            }
        }
        // 文庫WaitTime自動ステップ前準備
        m_bunkoEvt.resetBunkoWaitTimeAutoStep();
        // 文庫コマ読み出し
        int res = m_async.asyncGetFile(m_nBunkoNo, false);
        // A return of 0 blocks in asyncWait until the first page has arrived; values other than 0
        // and 1 are reported and make setup fail.
        if (res != 0 && res != 1) {
            m_error.procError(new BSException(res));
            return false;
        }
        // ダウンロードが完了するのを待つ
        if (res == 0) {
            m_async.asyncWait(m_nBunkoNo, true);
        }
        if (!setupBunkoKoma(m_nBunkoNo, false)) {
            return false;
        }
        // 文庫BGM再生
        if (!setupBunkoPageSE()) {
            m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo, m_nBunkoBgmCount);
        }
        // 文庫WaitTime自動ステップセットアップ
        m_bunkoEvt.setupBunkoWaitTimeAutoStep(m_bk_waitTime, false);
        // 文庫コマ遷移準備
        if (!setupBunkoTurnover(false, 2)) {
            // Link mode 2 selects the placeholder on page 0 and no link elsewhere.
            setBunkoHyplinkIndex(2);
            drawBunko(m_BSImage.m_graDisp, false);
            m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
        }
        return true;
    }

    private void turnImageTextGauge() {
        // In wide mode the gauge image is replaced by a copy turned 270 degrees, unless the master
        // reports chkFormFirstEnd(4). The old image is recycled first.
        if ((m_master == null || !m_master.chkFormFirstEnd(4))
                && m_face.isWideMode()) {
            // ゲージ画像を270度回転した画像に差し替える
            int instance = ResImage.TXT_GAUGE.ordinal();
            Image imgText = Image.createImage(m_BSImage.m_resImg[instance], 270.0f);
            m_BSImage.m_resImg[instance].recycle();
            m_BSImage.m_resImg[instance] = null;
            m_BSImage.m_resImg[instance] = imgText;
        }
    }

    /**
     * 指定バイト数をストリームから読み込む
     */
    private void vyg_read_bytes(InputStream stream, byte[] buffer, int length)
            throws IOException {
        // Reads until length bytes have arrived, because a single read may return fewer. A
        // negative count goes to SharedHelpers.throwIoException, and the break only matters if
        // that call returns.
        int offset = 0;
        int size;
        int remaining = length;

          while (remaining > 0 ) {
            size = stream.read(buffer, offset, remaining);
            if (size < 0) {
              SharedHelpers.throwIoException("read_bytes error");
              break;
            }
            offset += size;
            remaining -= size;
          }
    }

    /**
     * 2バイト(ビッグエンディアン)の整数をストリームから読み込む
     */
    private int vyg_read_int(InputStream stream) throws IOException {
        // Reads two bytes high first, so 0x01 0x2C gives 300. At end of stream each read gives -1,
        // which the mask turns into 0xFF, so the result is 0xFFFF rather than an exception.
        return ((stream.read() & 0xFF) << 8)
                | (stream.read() & 0xFF);
    }

    /**
     * コマ遷移
     *
     * @param nPage ジャンプ先ページ
     * @return false:失敗( no page or no data ) true:成功
     */
    public boolean bunkoKomajump(int nPage) {
        // Unlike the step methods it waits for the download when the page is not yet present, and
        // always uses link mode 2. Touch is turned back on on every return path.
        boolean res = false;
        int async;
        m_Touch.setTouchEventEnable(false);
        async = m_async.asyncGetFile(nPage, false);
        if (async != 0 && async != 1) {
            m_error.procError(new BSException(async));
            m_Touch.setTouchEventEnable(true);
            return false;
        }
        // ダウンロードが完了するのを待つ
        if (async == 0) {
            // asyncWait blocks this thread until the page has arrived; setupBunkoKoma still
            // returns false if the data is missing.
            m_async.asyncWait(nPage, true);
        }
        res = setupBunkoKoma(nPage, false);
        if (res) {
            if (!setupBunkoPageSE()) {
                m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo, m_nBunkoBgmCount);
            }
            // 文庫WaitTime自動ステップ準備
            m_bunkoEvt.setupBunkoWaitTimeAutoStep(m_bk_waitTime, false);
            // コマ遷移準備
            if (!setupBunkoTurnover(false, 2)) {
                setBunkoHyplinkIndex(2);
                drawBunko(m_BSImage.m_graDisp, false);
                m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
            }
        }
        m_Touch.setTouchEventEnable(true);
        return res;
    }

    /**
     * With fWindow false and a link after the selected one, it only advances the selection.
     * Otherwise it opens the next page or, at the end, finishes the contents through
     * m_menu.selContentsFinish.
     */
    public void bunkoNextstep(boolean fWindow) {
        if (m_nBunkoLinkIndex + 1 < m_nBunkoLinkCount && fWindow == false) {
            m_nBunkoLinkIndex++;
            drawBunko(m_BSImage.m_graDisp, false);
            setUpdate(true);
        } else {
            m_Touch.setTouchEventEnable(false);
            // Wait-time values 0xFE and 0xFB finish the contents at once. 0xFD and 0xFA do the
            // same, and so does being on the last page.
            if (m_bk_waitTime != 0xFE && m_bk_waitTime != 0xFB) {
                if (m_nBunkoNo + 1 < m_face.getFileMax()
                        && m_bk_waitTime != 0xFD && m_bk_waitTime != 0xFA) {
                    int pageNo = m_nBunkoNo + 1;
                    int async = m_async.asyncGetFile(pageNo, false);
                    if (async != 0 && async != 1) {
                        m_error.procError(new BSException(async));
                    }
                    if (async == 1) {
                        if (setupBunkoKoma(pageNo, false)) {
                            if (!setupBunkoPageSE()) {
                                m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo,
                                        m_nBunkoBgmCount);
                            }
                            // 文庫WaitTime自動ステップセットアップ
                            m_bunkoEvt.setupBunkoWaitTimeAutoStep(
                                    m_bk_waitTime, false);
                            // コマ遷移セットアップ
                            int linkIndex = (!fWindow) ? 0 : 2;
                            // Link mode 0 starts at the first entry, which on page 0 is the
                            // placeholder. Mode 2 is used when a whole window was stepped.
                            if (!setupBunkoTurnover(false, linkIndex)) {
                                setBunkoHyplinkIndex(linkIndex);
                                drawBunko(m_BSImage.m_graDisp, false);
                                m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo,
                                        m_bk_eventParam);
                            }
                            setUpdate(true);
                        }
                    }
                } else {
                    // 文庫終了操作
                    m_bunkoEvt.resetBunkoWaitTimeAutoStep();
                    m_menu.selContentsFinish();
                }
            } else {
                // 文庫WaitTime自動ステップリセット
                m_bunkoEvt.resetBunkoWaitTimeAutoStep();
                // 文庫終了操作
                m_menu.selContentsFinish();
            }
            m_Touch.setTouchEventEnable(true);
        }
    }

    public int getBunkoIllustCount() {
        return m_nBunkoIllustCount;
    }

    public int getBunkoJumpPage() {
        // Only the first jump entry is used. 0xFFFF, 0, or a page at or past getFileMax() give 0.
        if (m_nBunkoKomajumpList != null) {
            int index = m_nBunkoKomajumpList[0];
            if (index != 0xFFFF && index < m_face.getFileMax()
                    && index > 0) {
                return index;
            }
        }
        return 0;
    }

    public int getBunkoNo() {
        return m_nBunkoNo;
    }

    /**
     * スクロールコマ番号を取得
     *
     * @return スクロールコマ番号
     */
    public int getBunkoRScrlFrameNo() {
        return m_nBunkoRScrlFrameNo;
    }

    /**
     * 指定した番号の文庫に保存されている、文字列を取得します。
     *
     * @param strIndex
     *            取得する文字列の番号
     * @return 指定された番号の文字列
     */
    public String getBunkoString(int strIndex) {
        // Expects a non-negative index. The string is a 2-byte length, read with the same byte
        // order as the page layout, followed by that many bytes. They are decoded with the
        // platform default charset.
        if (strIndex < m_nBunkoStrCount) {
            int nAdr = m_nBunkoStrAdr[strIndex];
            int size = m_fVT ? BSLib.getUShort(m_pbBunkobin, nAdr)
                    : BSLib.getUShortR(m_pbBunkobin, nAdr);
            nAdr += 2;
            try {
                return new String(m_pbBunkobin, nAdr, size);
            } catch (Exception e) {
                return null;
            }
        }
        // 引数のIndexが登録されている数より大きい
        return null;
    }

    public byte[] getBunkobin() {
        return m_pbBunkobin;
    }

    public int getFrameListOff() {
        return m_bk_frameListOff;
    }

    public int getSwapXY() {
        return m_bk_swapXY;
    }

    public boolean isLeftBinding() {
        // Returns false until the first non-scroll page has fixed the binding.
        return ( isLeftBinding == null ? false : isLeftBinding != 0 );
    }

    public boolean isVT() {
        return m_fVT;
    }

    public void optionMenuBunkoview() {
        // A negative code means no pending menu action. Otherwise the code indexes ResOptionMenu,
        // and it is cleared at the end so the action runs only once.
        int code = m_canvas.getActionOptionMenuCode();
        if (code < 0) {
            return;
        }
        // MENU works like key 203, but command 1 goes through moveIndex and so uses the master's
        // current segment. MOVE does nothing when the move menu is disabled.
        switch (ResOptionMenu.values()[code]) {
            case MENU:
                int cmd = m_menu.procMainmenu();
                switch (cmd) {
                    case 1:
                        moveIndex(m_menu.getJumpTablePage());
                        break;
                    case 4:
                        m_fBunkoViewerResult = false;
                        setProcLoop(getProcSP() - 1, false);
                        m_canvas.exit();
                        break;
                    default: break;
                }
                setUpdate(true);
                break;
            case MOVE:
                // 移動メニュー禁止の場合を考慮
                if (m_face.isDisenableMoveMenu()) {
                    break;
                }
                if (m_menu.procMovemenu(m_nBunkoNo)) {
                    setUpdate(true);
                }
                break;
            default: break;
        }
        m_canvas.resetActionOptionMenuCode();
    }

    /**
     * 縦長イラスト画像描画
     *
     * @param gra - Graphics
     * @param api - 描画モード
     */
    public void paintBunkoIllust(Graphics gra, int api) {
        // In wide mode the canvas is turned 180 degrees around the centre of the real display area
        // for the illustration, and restored afterwards.
        if (m_face.isWideMode()) {
            gra.drawCanvasTurn(180.0f, (m_rcRealDisp[2] / 2),
                    (m_rcRealDisp[3] / 2));
        }
        boolean fMagicOpt = renderBunkoOption(m_nScale);
        m_bunkoEvt.paintBunkoIllust(gra, api, fMagicOpt);
        if (m_face.isWideMode()) {
            gra.drawCanvasRestore();
        }
    }

    /**
     * 文庫メイン描画処理
     */
    public void paintBunkoview(Graphics gra, int api) {
        // The 180-degree turn in wide mode covers the page and the gauge. The debug text is drawn
        // after the restore, so it stays upright.
        if (m_face.isWideMode()) {
            gra.drawCanvasTurn(180.0f, (m_rcRealDisp[2] / 2),
                    (m_rcRealDisp[3] / 2));
        }
        // While a page event paints its own frame, the normal page image is not copied.
        if (!m_bunkoEvt.paintBunkoEvent(gra, true)) {
            boolean fMagicOpt = renderBunkoOption(m_nScale);
            BSLib.copyWide(gra, m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp,
                    m_nScale, fMagicOpt);
        }

        // The gauge is drawn on every paint; drawBunkoGauge itself skips scroll-layout pages.
        drawBunkoGauge(gra, true);
        if (m_face.isWideMode()) {
            gra.drawCanvasRestore();
        }
        paintDebugview(gra);
    }

    /**
     * 文庫ブラウジング処理
     */
    public boolean procBunkoview() {
        // Process code 22 is pushed, so this viewer's slot is getProcSP() - 1 for the rest of the
        // call. It is popped after teardown, whether setup succeeded or not.
        m_canvas.pushProc(22);

        // 文庫ブラウジング準備
        if (!setupBunkoview()) {
            // A setup failure is reported through m_error, but the loop below is still entered
            // unless the application is finishing.
            m_error.procError(new BSException(ErrorCode.ERRCODE_SETUPVIEW));
        }
        // アプリ終了ボタン処理
        if (!m_canvas.isAppFinish()) {
            setUpdate(true);
            repaint();
            try {
                setProcLoop(getProcSP() - 1, true);
                m_canvas.setOptionMenuVisible(true);
                m_Touch.setTouchEventEnable(true);
                // The loop runs while this slot's flag is set. Dialogs, menus and the canvas clear
                // it through setProcLoop, and an InterruptedException from the sleep also ends it.
                while (isProcLoop(getProcSP() - 1)) {
                    // Nothing is handled while a paint is pending. Handlers run in priority order,
                    // and the first one that reports work ends the chain for that pass.
                    if (m_canvas.isSuspending()) {
                        m_canvas.waitRun();
                    } else if (!isUpdate()) {
                        // Transition, page event and scrolling come first; only when none of them
                        // is active are downloads, dialogs, auto-step, BGM, keys and the option
                        // menu serviced.
                        if (bunkoTransition()) {
                        } else if (m_bunkoEvt.bunkoPageEvent()) {
                        } else if (m_bunkoRScrl.bunkoRScrlScrl()) {
                        } else {
                            // fileLD is called with the current page on every idle pass, before
                            // dialogs and input.
                            m_async.fileLD(m_nBunkoNo);
                            if (bunkoDialogSelectedIndex()) {
                            } else if (m_bunkoEvt.bunkoWaitTimeAutoStep()) {
                            } else {
                                m_bunkoSnd.resumeBunkoBgm(m_nBunkoBgmCount);
                                keyCheckBunkoview();
                                optionMenuBunkoview();
                            }
                        }
                        // If a handler ended the viewer, the pending update is dropped so no
                        // repaint happens after the loop ends.
                        if (!isProcLoop(getProcSP() - 1)) {
                            setUpdate(false);
                        }
                        if (isUpdate()) {
                            repaint();
                        }
                    }
                    // The 40 ms sleep sets the poll rate, about 25 passes per second, for input,
                    // auto-step and transition frames.
                    Thread.sleep(40);
                }
            } catch (InterruptedException e) {
            }
        }
        // Teardown runs even when setup failed, and the result is whatever the dialogs or menus
        // last stored: false unless a dialog path set it to true.
        exitBunkoview();
        m_canvas.popProc();
        return m_fBunkoViewerResult;
    }

    /**
     * 文庫ページ遷移後にハイパーリンクインデックスをセット
     */
    public void setBunkoHyplinkIndex(int nHyplinkIndex) {
        // Mode 1 selects the last link, and mode 2 selects the placeholder on page 0 or no link on
        // other pages. Any other mode selects entry 0. With no links the index is 0, which lies
        // outside the valid range, so no box is drawn.
        m_nBunkoLinkIndex = 0;
        if (m_nBunkoLinkCount > 0) {
            if (nHyplinkIndex == 1) {
                m_nBunkoLinkIndex = m_nBunkoLinkCount - 1;
            } else if (nHyplinkIndex == 2) {
                // An entry 0 that is not 0 means there is no placeholder, so no link is selected
                // and the first tap only moves to entry 0.
                m_nBunkoLinkIndex = (m_nBunkoLinkAdr[0] != 0) ? -1 : 0;
            }
        }
    }

    /**
     * スクロールコマ番号を設定
     *
     * @param frameNo コマ番号
     */
    public void setBunkoRScrlFrameNo(int frameNo) {
        m_nBunkoRScrlFrameNo = frameNo;
    }

    /**
     * スクロール時間を設定
     *
     * @param delay スクロール時間
     */
    public void setRScrlScrollMillis(long delay) {
        // Ignored when the scroll helper does not exist, before setup or after teardown.
        if (m_bunkoRScrl != null)
            m_bunkoRScrl.setRScrlScrollMillis(delay);
    }

    /**
     * 文庫 SE 取得・再生フラグ設定
     *
     * @param num SE番号
     */
    public boolean setupBunkoSE(int num, int play, boolean disp) {
        // Uses the current page's sound table offset and count, so it must run while the page it
        // refers to is still loaded.
        return m_bunkoSnd.setupBunkoSE(m_bk_sndtblAdr, m_bk_sndtblCount, num,
                play, disp);
    }

    /**
     * タッチイベント
     *
     * @param evt - 座標
     */
    public int touchReleasedBunkoTap(Coordinate evt) {
        // No action while an event runs. A tap during a transition returns 20 without stepping.
        if (m_bunkoEvt.isEvent()) {
            return 0;
        }
        if (m_bunkoTrans.isKomaTrs()) {
            return 20;
        }
        // With links present and none selected, a tap selects the first link through
        // bunkoNextstep.
        if (m_nBunkoLinkCount > 0 && m_nBunkoLinkIndex < 0) {
            bunkoNextstep(false);
            repaint();
            return 0;
        }
        if (m_nBunkoLinkIndex < 0 || m_nBunkoLinkIndex >= m_nBunkoLinkCount) {
            return 20;
        }
        // A tap while the placeholder is selected moves on, like pressing next.
        if (m_nBunkoLinkAdr[m_nBunkoLinkIndex] == 0) {
            bunkoNextstep(false);
            repaint();
            return 0;
        }
        int[] rc = new int[4];
        BSLib.setRECT(rc, 0, 0, m_rcDisp[2], m_rcDisp[3]);
        // Hit-tests every rectangle of every link after clipping it to the display and scaling it
        // with zoom mode 2 into screen coordinates. The first hit selects that link; a tap on
        // nothing returns 20.
        for (int i = 0; i < m_nBunkoLinkCount; i++) {
            int nAdr = m_nBunkoLinkAdr[i];
            if (nAdr != 0) {
                int rect[] = new int[4];
                int nLink = BSLib.getByte(m_pbBunkobin, nAdr); // 矩形数
                nAdr++;
                for (int j = 0; j < nLink; j++) {
                    getBunkoHyperlinkBox(rect, nAdr);
                    if (rect[2] > 0 && rect[3] > 0) {
                        if (BSLib.intersectRect(rect, rc, rect)) {
                            BSLib.zoomRECT(rect, rect, m_nScale, 2);
                            if (evt.isInsideRect(rect, m_rcScrDisp)) {
                                // Setting the index one below the hit and then calling
                                // bunkoNextstep moves it onto the hit link: a hit on link 3 sets
                                // 2, and the step makes it 3.
                                m_nBunkoLinkIndex = i - 1;
                                bunkoNextstep(false);
                                repaint();
                                return 23;
                            }
                        }
                    }
                    nAdr += 8;
                }
            }
        }
        return 20;
    }

    /**
     * Redraws the current page into the display image without any transition.
     */
    public void drawBunko() {
        drawBunko(m_BSImage.m_graDisp, false);
    }
}
