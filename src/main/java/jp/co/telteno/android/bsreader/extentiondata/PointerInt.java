/*
 * Wraps one int so a called method can write a result that the caller reads afterward through get.
 */
package jp.co.telteno.android.bsreader.extentiondata;

/**
 * int 値の参照渡し用
 */
public class PointerInt {

	private int m_nValue;

	public PointerInt( int value ) {
		m_nValue = value;
	}

	public int get() {
		return m_nValue;
	}

	public void set( int value ) {
		m_nValue = value;
	}
}
