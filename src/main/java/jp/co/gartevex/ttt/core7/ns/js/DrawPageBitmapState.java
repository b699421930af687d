package jp.co.gartevex.ttt.core7.ns.js;

/**
 * What one of the three page bitmaps holds: the part, the page inside it and its text offset.
 */
public class DrawPageBitmapState {
	public int absOffset = -1;
	public int pageNumberInPart = -1;
	public int partIndex = -1;
}
