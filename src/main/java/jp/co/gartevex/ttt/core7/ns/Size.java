/*
 * Stores a width and height pair as floats; the int constructor converts both values.
 */
package jp.co.gartevex.ttt.core7.ns;

public class Size {
    public float cx;
    public float cy;

    public Size(int cx, int cy) {
        this.cx = (float)cx;
        this.cy = (float)cy;
    }

    public Size(float cx, float cy) {
        this.cx = cx;
        this.cy = cy;
    }
}
