package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;

/*********************************************************************************
 * ブロックの値: 要素数と二つのパラメータ、読み込んだブロックのバイト列。
 * In a block unit it is stored as three ints, little-endian like the rest of the unit.
 ********************************************************************************/
public class ttvAtomRec {
    public long count;
    public int param1;
    public int param2;
    public Object params;
    public Object blocks;

    public static int getSize(){
        return(4 + 4 + 4);
    }

    /** Reads the three ints at the buffer's position, in its byte order. */
    public void set(ByteBuffer buff){
        this.count = buff.getInt();
        this.param1 = buff.getInt();
        this.param2 = buff.getInt();
    }

    /** Takes the values of another atom (the block unit's); the blocks stay. */
    public void set(ttvAtomRec atom){
        this.count = atom.count;
        this.param1 = atom.param1;
        this.param2 = atom.param2;
        this.params = atom.params;
    }

    public void clear(){
        this.count = 0;
        this.param1 = 0;
        this.param2 = 0;
        this.params = null;
        this.blocks = null;
    }
}
