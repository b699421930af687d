/*
 * Locates records inside a book's program binary, whose header layout depends on the file version
 * that face reports. Frame lookups start from a per-version program table (getProgKomaOff), then
 * add fixed header and record sizes to reach a step or balloon. Strings, captions, hot areas,
 * safety frames and transition info are found through their own header tables. Version branches
 * are tested from the highest version down, so the first check that holds picks the layout.
 * Methods return only byte offsets into progBin, and callers read fields there using the public K*
 * constants.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;

/**
 * Keeps no state besides the binary and face, so every lookup is a fresh read of the header and
 * tables.
 */
public class BSProg {
    //Progオブジェクトのプログラムコードテーブルを構成するプログラムオフセットテーブル、ヘッダーに
    //含まれるプログラム文字列テーブル、コマ、CAP情報、コマ位置情報などの先頭等を定義します
    //コマオフセットテーブル（コマ数分のushort型のオフセット）
    private static final int KPROG_SECTBL = 0x02;
    //次のプログラム文字列格納テーブルのオフセット long型
    private static final int KPROG20_URLTBL = 0x02;
    //コマオフセットテーブル（コマ数分のushort型のオフセット）
    private static final int KPROG20_SECTBL = 0x06;
    //プログラムオフセットテーブル（コマ数分のlong型（24bit）のオフセット）
    private static final int KPROG33_SECTBL = 0x0e;
    //キャプションテーブルのオフセット long型
    private static final int KPROG33_CAPTBL = 0x06;
    //クリックエリアテーブルのオフセット long型
    private static final int KPROG33_HOTRECTTBL = 0x0a;
    //セーフティフレームテーブルのオフセット long型
    private static final int KPROG40_SAFETYTBL = 0x0e;
    /**
     * In 4.0 files the header gains two more 4-byte table offsets, so the program table moves from
     * 0x0e to 0x16, and the 0x0e slot holds the safety frame table offset instead.
     */
    private static final int KPROG40_TRANSINFOTBL = 0x12;
    private static final int KPROG40_SECTBL = 0x16;
    
    //kstep20
    public static final int KSTEP_X = 0x00;                     //キー位置ｘ（固定）
    public static final int KSTEP_Y = 0x02;                     //キー位置ｙ（固定）
    public static final int KSTEP_FLG = 0x04;                   //ステップ命令フラグ（固定）
    public static final int KSTEPFLG_UPCAPTION = 0x0001;        //キャプションを表示する（固定）
    public static final int KSTEPFLG_SNDWAITNEXT = 0x0002;      //サウンド終了を待つ（固定）
    public static final int KSTEPFLG_DISKEY = 0x0004;           //クリックキーを無効にする（固定）
    
    public static final int KSTEP_BLN = 0x05;                   //バルーンテーブルインデックス（固定）
    public static final int KSTEP_EVTNO = 0x06;                 //終了後のイベントテーブルインデックス（固定）
    public static final int KSTEP_SCLTIME = 0x07;               //スライドテーブルインデックス（固定）
    /**
     * Step records grow with version: 8 bytes base, 12 for 2.0, 14 for 3.3, 16 for 4.0 and 18 for
     * 5.0. Each version's new fields start at the previous size, e.g. KSTEP33_HOTRECT at 0x0c
     * equals KSTEP20_SIZE.
     */
    private static final int KSTEP_SIZE = 0x08;                 //ステップ命令サイズ（固定）
    
    public static final int KSTEP20_SOUNDNO = 0x08;             //サウンド再生番号（固定）
    public static final int KSTEP20_SOUNDFLG = 0x09;            //サウンド再生フラグ（固定）
                                                                // 0bit:再生しない 1:再生する
                                                                // 下位4bitでボリューム(1-15:15が最大)
    
    public static final int KSTEP20_EVTNO = 0x0a;               //イベントテーブルインデックス（固定）
    public static final int KSTEP20_EVTPARAM = 0x0b;            //イベント実行用パラメータ（固定）
    private static final int KSTEP20_SIZE = 0x0c;               //ステップ命令サイズ（固定）
    
    public static final int KSTEP33_HOTRECT = 0x0c;             //ホットエリア番号（固定）
    public static final int KSTEP33_CAPTION = 0x0d;             //キャプション番号（固定）
    private static final int KSTEP33_SIZE = 0x0e;               //ステップ命令サイズ（固定）
    
    public static final int KSTEP40_WAITTIME =0x0e;             //次ステップまでのウェイト時間(単位：秒）（固定）
    public static final int KSTEP40_EVENTPARAM_HI = 0x0f;       //イベント実行用パラメータ（上位）（固定）
    private static final int KSTEP40_SIZE = 0x10;               //ステップサイズ（固定）
    
    public static final int KSTEP50_EXECEVENT_PARAM = 0x10;     //実行イベント情報  9bit:設定に対応する演算子 8bit:チェックするフラグ用変数の何番目に格納されているかのインデックス番号
    public static final int KSTEP50_CASETABLE_ELEMENT_NO = 0x11;//ステップ命令 Case内のテーブル要素数  
    private static final int KSTEP50_SIZE = 0x12;               //ステップサイズ（固定）
    
    //プログラムデータ
    private byte[]  progBin = null;
    /**
     * Supplies the version checks behind every layout choice; the constructor stores the given
     * array itself, and getProgBin hands back that same reference.
     */
    private BSFace  face = null;
    
    //----------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------
    public BSProg(BSFace thisFace, byte[] thisProgData) { 
        face    = thisFace;
        progBin = thisProgData;
    }
    
    //----------------------------------------------------------------
    // ProgBinの取得
    //----------------------------------------------------------------
    public byte[] getProgBin() {
        return progBin;
    }

    //----------------------------------------------------------------
    // プログラム命令文字列の情報を取得
    //----------------------------------------------------------------
    private int getProgUrlOff(int progNo) {
        // Only 2.0 and later headers carry the string table, whose offset sits at 0x02, the slot
        // older files use for the frame table.
        if(face.checkFileVersionOver(2,0) == true) {
            //テーブルオフセット
            int tableOfs = BSLib.getInt(progBin, KPROG20_URLTBL);
            //文字列オフセット
            return BSLib.getInt(progBin, progNo * 4 + tableOfs);
        }
        // Older files give 0 for every entry, so getProgUrl sees equal start and end and returns
        // null.
        return 0;
    }
    
    //----------------------------------------------------------------
    // プログラム命令の文字列を取得
    //----------------------------------------------------------------
    public String getProgUrl(int progNo) {
        //文字列の位置・長さ取得
        int startOfs = getProgUrlOff(progNo);
        // Entry progNo+1 marks the end of string progNo, so the table needs one more entry than
        // there are strings; e.g. entries 0x40 and 0x4C give a 12-byte string.
        int lastOfs = getProgUrlOff(progNo + 1);
        // An empty or reversed range yields null rather than an empty string.
        if(lastOfs <= startOfs) {
            return null;
        }
        //文字列取得
        try {
            // Bytes are decoded with the platform default charset, and any failure, such as a
            // range past the array, is swallowed and returns null.
            return new String(progBin, startOfs, lastOfs - startOfs);
        } catch (Exception e) {
        }
        return null;
    }
    
    //----------------------------------------------------------------
    // プログラムコマオフセットの取得
    //----------------------------------------------------------------
     public int getProgKomaOff(int progNo) {
        // 3.3 and later tables use 3-byte entries read with getInt24; e.g. in 4.0, progNo 2 reads
        // at 0x16 + 6 = 0x1C.
        if(face.checkFileVersionOver(4,0) == true) {
            return BSLib.getInt24(progBin, KPROG40_SECTBL + progNo * 3); 
        }
        if(face.checkFileVersionOver(3,3) == true) {
            return BSLib.getInt24(progBin, KPROG33_SECTBL + progNo * 3); 
        }
        // 2.0 and base tables hold 2-byte unsigned entries, so frame offsets there stay below
        // 65536.
        if(face.checkFileVersionOver(2,0) == true) {
            return BSLib.getUShort(progBin, KPROG20_SECTBL + progNo * 2);
        }
        // Reached only when no version check holds, so the base layout with its table at 0x02
        // applies.
        return BSLib.getUShort(progBin, KPROG_SECTBL + progNo * 2);
    }
    
    //----------------------------------------------------------------
    // プログラムキャプションオフセットの取得
    //----------------------------------------------------------------
    public int getProgCaptionOff(int progNo) {
        // The caption table offset is read from 0x06 and holds one 4-byte offset per program;
        // files before 3.3 return 0.
        if(face.checkFileVersionOver(3,3) == true) {
            int offset = BSLib.getInt(progBin, KPROG33_CAPTBL);
            return BSLib.getInt(progBin, offset + progNo * 4);
        }       
        return 0;    
    }
    
    //----------------------------------------------------------------
    // プログラムホットエリアオフセットの取得
    //----------------------------------------------------------------
    public int getProgHotRectOff(int progNo) {
        // Same scheme as captions, with the hot area table offset read from 0x0a.
        if(face.checkFileVersionOver(3,3) == true) {
            int offset = BSLib.getInt(progBin, KPROG33_HOTRECTTBL);
            return BSLib.getInt(progBin, offset + progNo * 4);    
        }       
        return 0;    
    }
    
    //----------------------------------------------------------------
    // コマ情報の内容を取得
    //----------------------------------------------------------------
    //コマ情報内容
    public static final int KKOMA_FLG = 0x00;                   //フラグ
    public static final int KKOMAFLG_FINISH = 0x0008;           //終了コマ
    public static final int KKOMAFLG_AUTOSTEP = 0x0002;         //スクロールコマ
    public static final int KKOMAFLG_NOTBACK = 0x0004;          //戻りできないコマ
    public static final int KKOMAFLG_NOTNEXT = 0x0010;          //進めないコマ
    
    public static final int KKOMA_BKRED = 0x01;                 //背景色
    public static final int KKOMA_BKGREEN = 0x02;               //背景色
    public static final int KKOMA_BKBLUE = 0x03;                //背景色

    public static final int KKOMA_IMGWH = 0x04;                 //画像サイズ（固定）
    public static final int KKOMA_STEPCNT = 0x05;               //ステップ数（固定）
    public static final int KKOMA_BLNCNT = 0x06;                //バルーン数（固定）
    /**
     * Frame header sizes are 7 bytes base, 10 for 2.0 and 3.3, and 13 for 4.0 and 5.0; steps begin
     * right after the header.
     */
    private static final int KKOMA_SIZE = 0x07;                 //コマ情報のヘッダサイズ
    
    //ダウンロードコマ情報
    public static final int KKOMA20_TRANSNO = 0x07;             //トランスイフェクターテーブルインデックス（可変）
    public static final int KKOMA20_TRANSTIME  = 0x08;          //トランスイフェクター実行速度(100秒単位)（可変）
    private static final int KKOMA20_SIZE = 0x0a;               //コマ情報のヘッダサイズ
    
    //拡張コマ情報
    public static final int KKOMA40_TRANSFLG = 0x0a;            //トランス設定フラグ（固定）
    public static final int TRANSFLG_LOOP = 15;                 //アニメーションを繰り返す（固定）
    
    //上記にLOOP以外の設定がみつかったらコマサイズ以外の部分を変更しなければいけない
    public static final int KKOMA40_SAFETYFRM = 0x0b;           //セーフティフレーム数（可変）
    private static final int KKOMA40_SIZE = 0x0d;               //コマ情報のヘッダサイズ

    //トランス情報の位置
    public static final int SCALETRANS_FLG = 0x00;              //フラグ（可変）
    public static final int SCALETRANS_TIME_A = 0x01;           //速度（始点）（可変）
    public static final int SCALETRANS_RECT_A= 0x02;           //矩形（始点）（可変）
    public static final int SCALETRANS_TIME_B= 0x0a;            //速度（終点）（可変）
    public static final int SCALETRANS_RECT_B = 0x0b;           //矩形（終点）（可変）
    
    //セーフティ矩形情報位置
    public static final int SAFETY_FRMREC_X = 0x00;             //始点X（可変）
    public static final int SAFETY_FRMREC_Y = 0x02;             //始点Y（可変）
    public static final int SAFETY_FRMREC_PIPOT = 0x04;         //ピポット（可変）
    public static final int SAFETY_FRMREC_SIZE = 0x05;          //サイズ（可変）
    
    //キャプション情報位置
    public static final int KCAP_FONT = 0x00;
    public static final int KCAP_FORE_RGB = 0x00;
    public static final int KCAP_BACK_RGB = 0x03;
    public static final int KCAP_STR = 0x06;
    public static final int KCAP_SLIDE_SPD = 0x08;
    public static final int KCAP_STEP_CNT = 0x08;
    
    //ホットエリア情報位置
    public static final int KHOTRECT_SHOW_SPD = 0x08;
    
    //----------------------------------------------------------------
    // ステップ命令のオフセットを取得
    //----------------------------------------------------------------
    public int getProgKomaStepOff(int progNo, int stepNo) {
        //プログラムコマオフセットの取得
         int offset = getProgKomaOff(progNo);
         if(face.checkFileVersionOver(5, 0) == true) {
             // Step stepNo lies past the frame header and all earlier steps; e.g. a 4.0 frame at
             // 0x100 puts step 2 at 0x100 + 2*16 + 13 = 0x12D.
             return offset + stepNo * KSTEP50_SIZE + KKOMA40_SIZE; 
         } else if(face.checkFileVersionOver(4,0) == true) {
             return offset + stepNo * KSTEP40_SIZE + KKOMA40_SIZE; 
        } else if(face.checkFileVersionOver(3,3) == true) {
             // 3.3 files keep the 10-byte 2.0 header but use 14-byte steps.
             return offset + stepNo * KSTEP33_SIZE + KKOMA20_SIZE; 
        } else if(face.checkFileVersionOver(2,0) == true) {
             return offset + stepNo * KSTEP20_SIZE + KKOMA20_SIZE;
        }
        return offset + stepNo * KSTEP_SIZE + KKOMA_SIZE;  
    }
    
    //----------------------------------------------------------------
    // セーフティフレーム矩形情報のオフセットを取得(固定)
    //----------------------------------------------------------------
    public int getProgKomaSafetyFrameOff(int progNo, int safteyOffset) {
        
        if(face.checkFileVersionOver(4,0) == true) {
            //セーフティフレームテーブルのオフセットの取得
            int offset = BSLib.getInt(progBin, KPROG40_SAFETYTBL);
            // Records are 5 bytes each (X and Y as 2 bytes, pivot as 1), indexed by progNo plus
            // the caller's offset. This is a direct address, not a second lookup; e.g. a table at
            // 0x800 with progNo 3 and offset 1 gives 0x814. A zero table offset means no table and
            // returns 0.
            return (offset != 0) ? (progNo + safteyOffset) * 5 +  offset : offset;
            
        }
        return 0;  
   }
    //----------------------------------------------------------------
    // 拡張変形情報のオフセットを取得
    //----------------------------------------------------------------
    public int getProgKomaTransInfoOff(int progNo) {
        
        if(face.checkFileVersionOver(4,0) == true) {
            //拡張変形情報テーブルのオフセットの取得
            int offset = BSLib.getInt(progBin, KPROG40_TRANSINFOTBL);
            // Unlike the safety frames, this follows the 4-byte entry to the transition record. A
            // zero table offset skips the read and returns 0.
            return (offset != 0) ? BSLib.getInt(progBin, offset + progNo * 4) : offset;
            
        }
        return 0;  
    }
    
    //----------------------------------------------------------------
    // バルーン情報の内容を取得
    //----------------------------------------------------------------
    private static final int KBALLOON_SIZE = 0x04;
     public int getKomaBlnOffset(int progNo, int blnNo) {
        //プログラムコマオフセットの取得
        int offset = getProgKomaOff(progNo);
        //ステップ数を取得
        int stepCount = BSLib.getByte(progBin, offset + KKOMA_STEPCNT);
        // The initial value is replaced in every branch below.
        int stepOff = KKOMA_SIZE;
        if(face.checkFileVersionOver(5, 0) == true) {
            // Balloons follow the last step, so the whole step block is skipped; e.g. a 2.0 frame
            // with 3 steps gives 10 + 3*12 = 46.
            stepOff = KKOMA40_SIZE + stepCount * KSTEP50_SIZE;
        } else if(face.checkFileVersionOver(4,0) == true) {
            stepOff = KKOMA40_SIZE + stepCount * KSTEP40_SIZE;
        } else if(face.checkFileVersionOver(3,3) == true) {
            stepOff = KKOMA20_SIZE + stepCount * KSTEP33_SIZE;
        } else if(face.checkFileVersionOver(2,0) == true) {
            stepOff = KKOMA20_SIZE + stepCount * KSTEP20_SIZE;
        } else {
            stepOff = KKOMA_SIZE + stepCount * KSTEP_SIZE;
        }
        // Each balloon record is 4 bytes; continuing the example, balloon 1 lies at frame offset +
        // 50.
        return offset + stepOff +  blnNo * KBALLOON_SIZE;   
    }

}
