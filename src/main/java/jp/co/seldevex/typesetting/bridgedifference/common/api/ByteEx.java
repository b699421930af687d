package jp.co.seldevex.typesetting.bridgedifference.common.api;

/**
 * A mutable byte that a bridge call fills as an out-parameter.
 */
public class ByteEx {

	private byte _value = 0;

	public byte get() {
		return _value;
	}

	public void set(byte value) {
		this._value = value;
	}
}
