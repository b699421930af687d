/*
 * Wraps a font size and measures text at that size: each call builds a fresh anti-aliased Paint,
 * so results reflect only the stored size and the default typeface.
 */
package jp.co.telteno.android.bsreader.graphics;

import android.graphics.Paint;

public class Font {
	private int fontSize;
	
	public Font(int nFontSize) {
		fontSize = nFontSize;
	}
	/*
	 * フォントの高さを取得(Paint.descent-paint.ascent)
	 */
	public int getHeight() {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		Paint.FontMetricsInt ret = paint.getFontMetricsInt();
		// Ascent is negative, so descent minus ascent gives the full line height in pixels, e.g.
		// descent 4 and ascent -15 give 19.
		return ret.descent-ret.ascent;
	}

	public int getSize() {
		return fontSize;
	}
	/*
	 * フォントの表示幅を取得
	 */
	public int stringWidth(String str) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		return (int)paint.measureText(str);
	}

}
