package jp.co.gartevex.ttt.luna.exception;

/**
 * An error of the viewer core that has no result code of its own. getCode() carries the code
 * that the viewer adds to its result (0x10000 + code).
 */
public class LunaUnknownException extends RuntimeException {
	private int code;

	public LunaUnknownException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
