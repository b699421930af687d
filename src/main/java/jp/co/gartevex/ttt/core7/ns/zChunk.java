/*
 * Marks a span of a shared character array by start and end offsets, with end exclusive, as
 * toString's end - start length shows; the constructors and Copy share the data reference instead
 * of copying the array.
 */
package jp.co.gartevex.ttt.core7.ns;

//文字列のオフセット値
//0 〜 Len（=終端のオフセット + 1）の区間で情報をもつ

public class zChunk {
    public int start;
    public int end;
    public Object data;

    public zChunk(zChunk src){
        this.start = src.start;
        this.end   = src.end;
        this.data  = src.data;
    }

    /**
     * Overwrites this chunk from src and returns this, so calls can be chained.
     */
    public zChunk Copy(zChunk src){
        this.start = src.start;
        this.end   = src.end;
        this.data  = src.data;
        return this;
    }

    @Override
    public String toString() {
        // data must be a char[] with 0 <= start <= end <= its length; otherwise a cast or range
        // exception is thrown.
        return new String(((char[])data), start, end - start);
    }

    public zChunk() {
        this.start = 0;
        this.end = 0;
        this.data = null;
    }

    public zChunk(char[] data, int start, int end) {
        this.data = data;
        this.start = start;
        this.end = end;
    }

    /**
     * startEnd must have at least two elements, start then end.
     */
    public zChunk(char[] data, int[] startEnd) {
        this.data = data;
        this.start = startEnd[0];
        this.end = startEnd[1];
    }
}
