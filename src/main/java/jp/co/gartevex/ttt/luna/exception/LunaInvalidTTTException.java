package jp.co.gartevex.ttt.luna.exception;

/**
 * The book text lacks the html, t-time and body tags in their order.
 */
public class LunaInvalidTTTException extends RuntimeException {
	public LunaInvalidTTTException() {
		super();
	}
}
