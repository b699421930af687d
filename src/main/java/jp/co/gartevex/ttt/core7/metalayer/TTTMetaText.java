/*
 * Holds one selectable text item for the meta layer: a character array, the index of the line it
 * belongs to and a display color, on top of the rectangle, position and size that TTTBaseMetaItem
 * keeps. Both constructors set the type to TYPE_TEXT and mark the item selectable.
 */
package jp.co.gartevex.ttt.core7.metalayer;

import android.graphics.Rect;

public class TTTMetaText extends TTTBaseMetaItem {
    public final static int TYPE_TEXT = 1;

	/**
	 * Stays -1 until setLiteIndex or the five-argument constructor sets a line.
	 */
	protected int lineIndex = -1;
	protected char[] textString = new char[0];
	public int color = 0x77CC00CC;

	/**
	 * @return the lineIndex
	 */
	public int getLineIndex() {
		return lineIndex;
	}

	/**
	 * @return the textString
	 */
	public char[] getText() {
		return textString;
	}

	/**
	 * @param lineIndex the lineIndex to set
	 */
	public void setLiteIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(char[] text) {
		// Stores the caller's array itself, so later changes to that array show through getText.
		this.textString = text;
	}

    public TTTMetaText() {
        type = TYPE_TEXT;
        selectable = true;
    }

	public TTTMetaText(
			char[] textString,
			int lineIndex,
			Rect rect,
			long pos,
			long size) {
		super(rect, pos, size);

		this.textString = textString;
		this.lineIndex = lineIndex;

        type = TYPE_TEXT;
        selectable = true;
	}
}
