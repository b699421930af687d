package jp.co.seldevex.typesetting.bridgedifference.common.api;

/**
 * A mutable float that a bridge call fills as an out-parameter.
 */
public class FloatEx {

	private float _value = 0;

	public float get() {
		return _value;
	}

	public void set(float value) {
		this._value = value;
	}
}
