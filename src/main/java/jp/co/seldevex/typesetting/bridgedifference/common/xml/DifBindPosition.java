package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * The bind position element of the book meta.
 */
public class DifBindPosition {

	private int _flag = 0;
	private int _value = 0;

	public int getFlag() {
		return _flag;
	}

	public void setFlag(int flag) {
		this._flag = flag;
	}

	public int getValue() {
		return _value;
	}

	public void setValue(int value) {
		this._value = value;
	}

}
