/*
 * Holds a bookmark record and converts it to and from a fixed 528-byte layout in ByteBuffer's
 * default big-endian order. set reads the fields in layout order and decodes the 256-byte search
 * string last. toArray writes the same fields in the same order, so both methods must change
 * together to keep the layout. The search string is stored as UTF-8 and padded with zeros.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;

/*************************************************************************************************
 * しおりデータ
 ************************************************************************************************/
public class ttvLegacyBookMark2 {
    //センタオフセット
    public long centerOffset;

    public String findstring;

    public float userFontScale;
    public short userBind;
    public short userForceSanSerif;

    public short op2;
    public short op3;
    public float op4;
    /**
     * set fills this array in place and toArray writes it as is, so it must stay 252 bytes for the
     * record to stay at getSize().
     */
    public byte[] option = new byte[252];


    /**************************************************************
     * 文字列化
     * @param bytes バイト列
     * @return 入力内容
     **************************************************************/
    private String buf2str(byte[] bytes) {
        // Stops at the first zero byte; with no zero, the whole array is decoded.
        int t = 0;
        for(t=0;t<bytes.length;t++) {
            if(bytes[t]==0) break;
        }

        try {
            // If decoding throws, the result is an empty string rather than an exception.
            return new String(bytes, 0, t, "UTF-8");
        }catch(Exception exc){
            return "";
        }
    }

    /**************************************************************
     * 構造長を返す。
     * @return 構造長
     **************************************************************/
    public static int getSize(){
        // 4 + 256 + 4 + 2 + 2 + 2 + 2 + 4 + 252 = 528 bytes.
        return(4 + 256 + 4 + 2 + 2 + 2 + 2 + 4 + 252);
    }

    /**************************************************************
     * バイト列からメタ情報に変換する。
     * @param bytes バイト列
     **************************************************************/
    public void set(byte[] bytes) {
        // bytes must hold at least getSize() bytes, or a get throws BufferUnderflowException.
        // centerOffset is read as a signed 32-bit int and widened to long.
        ByteBuffer bBuf = ByteBuffer.wrap(bytes);

        byte[] findBytes = new byte[256];

        //-- CENTEROFFSET (4) --
        this.centerOffset = bBuf.getInt();

        //-- FINDSTRING (256) --
        bBuf.get(findBytes);

        //-- USEFONTSCALE (4) --
        this.userFontScale = bBuf.getFloat();

        //-- USERBIND (2) --
        this.userBind = bBuf.getShort();

        //-- USERFORCESANSSERIF (2) --
        this.userForceSanSerif = bBuf.getShort();

        //-- Option (2) --
        this.op2 = bBuf.getShort();

        //-- Option (2) --
        this.op3 = bBuf.getShort();

        //-- Option (4) --
        this.op4 = bBuf.getFloat();

        //-- OPTION (252) --
        bBuf.get(this.option);

        // Decoded once the fixed fields are read; only the bytes before the first zero count.
        this.findstring = this.buf2str(findBytes);
    }


    /**************************************************************
     * メタ情報をバイト列に変換する。
     * @return バイト列
     **************************************************************/
    public byte[] toArray(){
        byte[] findBytes = new byte[256];
        byte[] strBytes = null;

        try {
            // A null findstring throws inside the try and falls back to one zero byte, so the
            // field is written as all zeros.
            strBytes = this.findstring.getBytes("UTF-8");
        }catch(Exception exc){
            strBytes = new byte[1];
        }

        // Copies at most 256 bytes and zero-fills the rest; a longer encoding is cut at 256 bytes
        // with no terminating zero.
        for(int t=0;t<findBytes.length;t++){
            findBytes[t] = 0x00;
            if(t < strBytes.length)
                findBytes[t] = strBytes[t];
        }

        byte[] bytes = new byte[getSize()];

        // centerOffset is written as its low 32 bits, so values outside the int range do not
        // round-trip.
        ByteBuffer bBuf = ByteBuffer.wrap(bytes);

        //-- CENTEROFFSET (4) --
        bBuf.putInt((int)this.centerOffset);

        //-- FINDSTRING (256) --
        bBuf.put(findBytes);

        //-- USEFONTSCALE (4) --
        bBuf.putFloat(this.userFontScale);

        //-- USERBIND (2) --
        bBuf.putShort(this.userBind);

        //-- USERFORCESANSSERIF (2) --
        bBuf.putShort(this.userForceSanSerif);

        //-- Option (2) --
        bBuf.putShort(this.op2);

        //-- Option (2) --
        bBuf.putShort(this.op3);

        //-- Option (4) --
        bBuf.putFloat(this.op4);

        //-- OPTION (252) --
        bBuf.put(option);

        return bytes;
    }
}
