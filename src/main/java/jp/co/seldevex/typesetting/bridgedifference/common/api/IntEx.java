package jp.co.seldevex.typesetting.bridgedifference.common.api;

/**
 * A mutable int that a bridge call fills as an out-parameter.
 */
public class IntEx {

	private int _value = 0;

	public int get() {
		return _value;
	}

	public void set(int value) {
		this._value = value;
	}
}
