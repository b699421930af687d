package jp.co.gartevex.ttt.luna;

import android.graphics.Rect;

/**
 * One item of the overlay layer over a page: a bookmark or comment icon, a selection or marker
 * area (actionType), with the object it stands for, its colour and where it is drawn.
 */
public class TTTOverlayItem {
	public int actionType;
	/** For a selection handle: 0 the start, 1 the end. */
	public int what;
	public int itemID;
	public Object content;
	public int color;
	public int colorID;
	public int drawResourceID;
	public Rect bounds;
}
