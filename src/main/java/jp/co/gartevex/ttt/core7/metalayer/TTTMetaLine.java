/*
 * A layer item for one line: it sets type to TYPE_LINE (3) and adds a lineIndex, which
 * TTTMetaLayer uses to look up lines and to bound a selection.
 */
package jp.co.gartevex.ttt.core7.metalayer;

import android.graphics.Rect;

public class TTTMetaLine extends TTTBaseMetaItem {
	public static final int TYPE_LINE = 3;

	protected int lineIndex;

	public TTTMetaLine() {
		super();
		this.lineIndex = -1;
		this.type = TYPE_LINE;
	}

	public TTTMetaLine(int lineIndex, Rect bounds, long startOffsetInBoook, long endOffsetInBoook) {
		super(bounds, startOffsetInBoook, endOffsetInBoook);
		this.lineIndex = lineIndex;
		this.type = TYPE_LINE;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int lineNO) {
		this.lineIndex = lineNO;
	}
}
