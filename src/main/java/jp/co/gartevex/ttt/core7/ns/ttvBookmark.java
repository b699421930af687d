package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;

/*********************************************************************************
 * しおり: the page jumped to last, the current page, the language and the marks.
 * Saved big-endian: lastjump, current (ints), lang and three pad bytes.
 ********************************************************************************/
public class ttvBookmark {
    public long lastjump;
    public long current;
    public byte lang;
    public long count;
    public ttvBookmarkUnits marks[];

    public static int getSize(){
        return(4 + 4 + 4);
    }

    public void set(byte[] buff){
        ByteBuffer bBuf = ByteBuffer.wrap(buff);
        this.lastjump = bBuf.getInt();
        this.current = bBuf.getInt();
        this.lang = bBuf.get();
    }

    public byte[] toArray(){
        byte[] buff = new byte[getSize()];
        ByteBuffer bBuf = ByteBuffer.wrap(buff);
        bBuf.putInt((int) this.lastjump);
        bBuf.putInt((int) this.current);
        bBuf.put(this.lang);
        return buff;
    }
}
