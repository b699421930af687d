package jp.co.seldevex.typesetting.bridgedifference.common.api;

/**
 * A mutable byte array that a bridge call fills as an out-parameter. It starts empty;
 * createByteArray makes a buffer of the size an earlier call reported.
 */
public class ByteArrayEx {

	private byte[] _value = new byte[0];

	public byte[] get() {
		return _value;
	}

	public void set(byte[] value) {
		this._value = value;
	}

	public void createByteArray(int size) {
		this._value = new byte[size];
	}
}
