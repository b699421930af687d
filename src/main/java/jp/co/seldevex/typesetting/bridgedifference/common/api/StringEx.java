package jp.co.seldevex.typesetting.bridgedifference.common.api;

/**
 * A mutable String that a bridge call fills as an out-parameter.
 */
public class StringEx {

	private String _value = "";

	public String get() {
		return _value;
	}

	public void set(String value) {
		this._value = value;
	}
}
