/*
 * Checked exception that carries an integer error code, with a message that is either given or
 * looked up for the current locale from that code or from an ErrorCode constant.
 */
package jp.co.telteno.android.bsreader.error;

import jp.co.telteno.android.bsreader.common.BSDef;

public class BSException extends Exception implements BSDef {
	
	private static final long serialVersionUID = -6977055824670302490L;

	private int errorCode;
	
	public BSException(ErrorCode e) {
		this(e.getErrorID(), ErrorString.getErrorString(e));
	}
	
	public BSException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
	
	/**
	 * An id with no matching constant gets a fixed fallback message.
	 */
	public BSException(int errorCode) {
		this(errorCode, ErrorString.getErrorString(errorCode));
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
}
