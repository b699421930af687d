/*
 * Parses one 20-byte picture entry from a slice of a shared byte array in little-endian order and
 * drops any cached object.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*********************************************************************************
 * ピクスユニット情報を保持する
 ********************************************************************************/
public class ttvPicsUnits {

    public long optionBits;
    public long offset;
    public long size;
    public Object cache;        // オブジェクトのキャッシュ用
    public short width;
    public short height;


    /**********************************************************************************************
     * 構造長を返す。
     * @return 構造長
     **********************************************************************************************/
    public static int getSize(){
        // 4 + 4 + 4 + 4 + 2 + 2 = 20 bytes.
        return(4 + 4 + 4 + 4 + 2 + 2);
    }
    /**********************************************************************************************
     * バイト列から情報を設定する。
     * @param bArray バイト列
     * @param offset オフセット
     * @param size バイト列サイズ
     **********************************************************************************************/
    public void set(byte[] bArray, int offset, int size){
        // Reading starts at offset and is limited to offset + size, so size must be at least 20 or
        // a get throws BufferUnderflowException. Each getInt is signed, so values with the top bit
        // set become negative in the long fields.
        ByteBuffer bBuf = ByteBuffer.wrap(bArray, offset, size);

        //リトルエンディアン
        bBuf.order(ByteOrder.LITTLE_ENDIAN);

        //* optionBits (4) *
        this.optionBits = bBuf.getInt();

        //* offset (4) *
        this.offset = bBuf.getInt();

        //* size (4) *
        this.size = bBuf.getInt();

        //* 未使用 (4) *
        bBuf.getInt();

        // Any object cached for an earlier parse is dropped, since the fields now describe the new
        // bytes.
        this.cache = null;

        // Bytes 16 to 19 hold width, then height, as signed 16-bit values.
        this.width = bBuf.getShort();
        this.height = bBuf.getShort();
    }
}
