package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * The expansion (zoom) element of the book meta.
 */
public class DifExpansion {

	private int _flag = 0;
	private float _value = 0;

	public int getFlag() {
		return _flag;
	}

	public void setFlag(int flag) {
		this._flag = flag;
	}

	public float getValue() {
		return _value;
	}

	public void setValue(float value) {
		this._value = value;
	}

}
