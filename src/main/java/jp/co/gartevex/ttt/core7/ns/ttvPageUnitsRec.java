/*
 * Decodes one 12-byte page record: an image ID and its split counts across and down, as three
 * little-endian ints read from the given offset.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*********************************************************************************
 * ページ一つの情報: 画像ID と分割数（横、縦）。
 * Little-endian ints, like the other unit records of the block tables.
 ********************************************************************************/
public class ttvPageUnitsRec {
    public int imgID;
    public int divx;
    public int divy;

    public static int getSize(){
        return(4 + 4 + 4);
    }

    public void set(byte[] bArray, int offset, int size){
        // A read past offset + size throws BufferUnderflowException rather than running into the
        // next record.
        ByteBuffer bBuf = ByteBuffer.wrap(bArray, offset, size);

        bBuf.order(ByteOrder.LITTLE_ENDIAN);
        this.imgID = bBuf.getInt();
        this.divx = bBuf.getInt();
        this.divy = bBuf.getInt();
    }
}
