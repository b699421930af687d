/*
 * Holds a height and a width as doubles, both 0 when built with no arguments.
 */
package jp.co.seldevex.typesetting.bridgedifference.common.api;

public class DifSizeInfo {

	private double _h;
	private double _w;

	public DifSizeInfo()
	{
		this._h = 0;
		this._w = 0;
	}

	/**
	 * Height comes first, then width: new DifSizeInfo(600, 800) gives getSizeH 600 and getSizeW
	 * 800.
	 */
	public DifSizeInfo(double h, double w)
	{
		this._h = h;
		this._w = w;
	}

	public double getSizeH()
	{
		return _h;
	}

	public double getSizeW()
	{
		return _w;
	}

	public void setSizeH(double h)
	{
		this._h = h;
	}

	public void setSizeW(double w)
	{
		this._w = w;
	}
}
