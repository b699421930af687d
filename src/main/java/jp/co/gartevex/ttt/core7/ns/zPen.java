package jp.co.gartevex.ttt.core7.ns;

import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * The layout state at one point of the text: position in the frame, the text offset reached
 * (chunk.start) and the character attributes in force.
 */
public class zPen implements Cloneable {
	public zChunk chunk = new zChunk();
	public Rect bounds = new Rect();
	public float x;
	public float y;
	public float align;
	public float valign;
	public float fontsize = 20.0f;
	public float systemScale = 1.0f;
	public float linespace;
	public float lineheightAddition;
	public float lineheightAddition_font;
	public boolean verticalText;
	public boolean inAnchor;
	public int stats;
	public int flags;
	public int underline;
	public int emStyle;
	public int lastCharStat;
	public int lastCharStat2;
	public Typeface font = Typeface.SERIF;
	public RGBColor textColor = new RGBColor(0, 0, 0);
	public RGBColor linkColor = new RGBColor(0, 0, 255);

	@Override
	public Object clone() {
		try {
			zPen p = (zPen) super.clone();
			p.chunk = new zChunk(chunk);
			p.bounds = new Rect(bounds);
			p.textColor = new RGBColor(textColor);
			p.linkColor = new RGBColor(linkColor);
			return p;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
