/*
 * Holds one page's block of condition-flag parameters from a downloaded book's extension data and
 * routes flag evaluation and updates through the inherited base methods. setUpExtensionData must
 * succeed first: it copies the page's block and records the control and condition flag offsets
 * from its first eight bytes. getConditionParamater then loads the event condition and table index
 * from a frame's program bytes, and isJudgmentCondition requires both. Exceptions from the base
 * evaluation or update are caught and reported as false.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.extentiondata.AbstractExtentionData;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;

public class KomaExtentionData extends AbstractExtentionData  {

    //拡張データ実データ
    private byte[] extentionData = null;
    
    /**
     * 実効コマ条件フラグが存在するかチェックする
     *
     * @param inVersionInfo 　入力
     * @param inPointerData 入力  
     */
    public static boolean isConditionContens(int inVersionInfo, int inPointerData) {

        //コマ情報フラグ　変数ステータスフラグ　実行コマ 変数ステータスフラグが全て設定されている場合true

        //BOOK5.0以前の場合false
        if(inVersionInfo < 5) {
            // Files before version 5 never carry condition flags.
            return false;
        }

        //フラグ判断
        if((inPointerData & 0x10000000) != 0 
                && (inPointerData & 0x20) != 0) {
               // Both bits must be set; e.g. 0x10000020 gives true, while 0x10000000 or 0x00000020
               // alone gives false.
               return true;
        }

       return false;
    }

    
    /** 
     * 実効コマ条件に使用するパラメータ取得する
     *
     * @param inKomaOffset 入力
     * @param inProgData   入力
     */
    public void getConditionParamater(int inKomaOffset, byte inProgData[]) {
        //初期化
        eventCondition = 0;
        eventTableNo = 0;
 
        //イベント条件を取得
        eventCondition = BSLib.getByte(inProgData, inKomaOffset + 16);
        // Both values are single bytes, at 16 and 17 past the frame offset.
        eventTableNo = BSLib.getByte(inProgData, inKomaOffset + 17);

        return;

    }

    /**
     * 拡張データのサイズを返す
     */
    public int getExtentionDataSize() {

        if(extentionData == null) {
            return 0;
        }
        // Returns 0 until a setup has stored a block.
        return extentionData.length;
    }

    /**
     * イベント条件判断を行うか判断する
     */
    public boolean isJudgmentCondition() {
        //存在チェック
        if(exsitExtentionData() == false) {
            return false;
        }
        //イベント情報が存在するか確認する
        if(eventCondition == 0) {

            // A zero condition from getConditionParamater means the frame has nothing to judge, so
            // that call must come first.
            return false;
        }
        return true;
    }
    /**
     * イベント条件を判断する
     */
    public boolean judgmentCondition(PointerInt outControlFlag, PointerInt outConditionFlag) {

        try {
            abstractJudgmentCondition(outControlFlag, outConditionFlag, extentionData);
        } catch(Exception e) {
            // True only means the evaluation ran without an exception; the results come back
            // through the two PointerInt arguments.
            return false;
        }
        return true;
    }

    /**
     * 拡張データ（ダウンロード本）
     */
    public boolean setUpExtensionData(byte[] inExtensionData, int inPageNo) {

        // Offsets are reset first, so any failed setup leaves them at 0.
        controlFlagOffset = 0;
        conditionFlagOffset = 0;
        //拡張データ内のページへのオフセットを求める
        if(inExtensionData == null) {
            return false;
        }
        // The data is a run of per-page blocks, each a 4-byte size followed by that many bytes;
        // the loop skips inPageNo blocks, and zero or a negative page reads the first block.
        int  nWritePos = 0;
        for(int idx = 0; idx < inPageNo; idx++) {
            // Bounds are checked by subtracting from the length, not adding to the position, so a
            // large size value cannot overflow the int.
            if(nWritePos > inExtensionData.length - 4) {
                return false;
            }
            //サイズ取得
            int nSize = BSLib.getInt(inExtensionData, nWritePos);
            // E.g. blocks of 10 and 20 bytes with page 1 skip to position 14, and the payload
            // starts at 18.
            if(nSize < 0 || nSize > inExtensionData.length - nWritePos - 4) {
                return false;
            }
            //現在位置に加算
            nWritePos += nSize + 4; //4は拡張データのサイズバイナリ分の固定
        }
        if(nWritePos > inExtensionData.length - 4) {
            return false;
        }
        //拡張データを使用したフラグ計算のサイズを求める
        int nSettingSize = BSLib.getInt(inExtensionData, nWritePos);
        //4はサイズ部分のサイズ
        nWritePos += 4;
        // At least 8 bytes are needed, because the two flag offsets are read from bytes 0 and 4
        // below.
        if(nSettingSize < 8 || nSettingSize > inExtensionData.length - nWritePos) {
            return false;
        }
        //拡張データを使用したフラグ計算のパラメータ格納
        extentionData = new byte[nSettingSize];
        //拡張データ使用のフラグ計算のパラーメータを格納
         System.arraycopy(inExtensionData, nWritePos, extentionData, 0, nSettingSize);
        if(extentionData != null) {
                //コントロールフラグオフセットを取得
                controlFlagOffset = BSLib.getInt(extentionData, 0);
                //設定フラグオフセットを取得
                conditionFlagOffset = BSLib.getInt(extentionData, 4);
        } else {
            return false;
        }
        return true;
    }

    public boolean updateConditionFlag(int inConditionFlag) {

        try {
            //存在チェック
            if(exsitExtentionData() == false) {
                // Without stored data no update is attempted; failures inside the base update also
                // return false.
                return false;
            }
            abstractUpdateConditionFlag(inConditionFlag, extentionData);
            
        } catch(Exception e) {
                return false;
        }

        return true;
    }
}
