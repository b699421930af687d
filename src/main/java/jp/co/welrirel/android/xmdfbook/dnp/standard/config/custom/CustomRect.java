package jp.co.welrirel.android.xmdfbook.dnp.standard.config.custom;

/**
 * Screen rectangle of a marker, as the XMDF engine returns it.
 */
public class CustomRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public CustomRect() {
	}

	public CustomRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
