package jp.co.seldevex.typesetting.bridgedifference.common.api;

/**
 * A mutable long that a bridge call fills as an out-parameter.
 */
public class LongEx {

	private long _value = 0;

	public long get() {
		return _value;
	}

	public void set(long value) {
		this._value = value;
	}
}
