/*
 * Decodes one 12-byte page-info record from a byte array: the shake ID and the page range it
 * covers, read as little-endian ints in that order.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*********************************************************************************
 * ページ情報一つ: シェイクID とそのページ範囲。
 * Little-endian ints, like the other unit records of the block tables.
 ********************************************************************************/
public class ttvPageInfoUnitsRec {
    public int shakeID;
    public int startPage;
    public int endPage;

    public static int getSize(){
        return(4 + 4 + 4);
    }

    public void set(byte[] bArray, int offset, int size){
        ByteBuffer bBuf = ByteBuffer.wrap(bArray, offset, size);

        // Without this the ints would be read big-endian, the default of wrap().
        bBuf.order(ByteOrder.LITTLE_ENDIAN);
        this.shakeID = bBuf.getInt();
        this.startPage = bBuf.getInt();
        this.endPage = bBuf.getInt();
    }
}
