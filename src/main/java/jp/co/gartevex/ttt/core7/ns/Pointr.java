/*
 * Holds a mutable pair of ints, h and v, set together by the constructor.
 */
package jp.co.gartevex.ttt.core7.ns;

public class Pointr {
	public int h;
	public int v;

	public Pointr(int h, int v) {
		this.h = h;
		this.v = v;
	}
}
