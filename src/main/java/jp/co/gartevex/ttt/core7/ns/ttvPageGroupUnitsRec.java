/*
 * Reads and writes one 12-byte page-group record as three little-endian ints, in the order group
 * ID, start page, end page, so toArray lays the fields out in the same order set() reads them.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*********************************************************************************
 * ページグループ一つの情報: グループID、開始ページ、終了ページ。
 * Little-endian ints, like the other unit records of the block tables.
 ********************************************************************************/
public class ttvPageGroupUnitsRec {
    public int groupID;
    public int startPage;
    public int endPage;

    public static int getSize(){
        return(4 + 4 + 4);
    }

    public void set(byte[] bArray, int offset, int size){
        // The view starts at offset and size only bounds it; fewer than 12 bytes there throws
        // BufferUnderflowException.
        ByteBuffer bBuf = ByteBuffer.wrap(bArray, offset, size);

        // wrap() starts big-endian, so the order must be set before the first getInt.
        bBuf.order(ByteOrder.LITTLE_ENDIAN);
        this.groupID = bBuf.getInt();
        this.startPage = bBuf.getInt();
        this.endPage = bBuf.getInt();
    }

    public byte[] toArray(){
        byte[] buff = new byte[getSize()];
        ByteBuffer bBuf = ByteBuffer.wrap(buff);

        // The same order as set(), so the bytes written read back to the same values.
        bBuf.order(ByteOrder.LITTLE_ENDIAN);
        bBuf.putInt(this.groupID);
        bBuf.putInt(this.startPage);
        bBuf.putInt(this.endPage);
        return buff;
    }
}
