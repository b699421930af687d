/*
 * Stores a rectangle as x, y, width and height doubles, each set on its own; all four start at 0.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * A rectangle on a page, in page coordinates.
 */
public class DifRect {

	private double _x = 0;
	private double _y = 0;
	/**
	 * Nothing keeps the width or height from being negative.
	 */
	private double _w = 0;
	private double _h = 0;

	public double getX() {
		return _x;
	}

	public void setX(double x) {
		this._x = x;
	}

	public double getY() {
		return _y;
	}

	public void setY(double y) {
		this._y = y;
	}

	public double getW() {
		return _w;
	}

	public void setW(double w) {
		this._w = w;
	}

	public double getH() {
		return _h;
	}

	public void setH(double h) {
		this._h = h;
	}

}
