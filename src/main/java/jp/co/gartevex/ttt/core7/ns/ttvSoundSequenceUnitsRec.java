package jp.co.gartevex.ttt.core7.ns;

import java.util.Arrays;

/*********************************************************************************
 * サウンドシーケンス一つ分のユニット。This viewer reads none of its fields, so it keeps the unit's bytes.
 ********************************************************************************/
public class ttvSoundSequenceUnitsRec {
    public byte[] data;

    public void set(byte[] bArray, int offset, int size){
        this.data = Arrays.copyOfRange(bArray, offset, offset + size);
    }
}
