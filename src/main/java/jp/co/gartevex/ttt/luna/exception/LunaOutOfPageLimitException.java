package jp.co.gartevex.ttt.luna.exception;

/**
 * The reflow of a part made more pages than the viewer can hold.
 */
public class LunaOutOfPageLimitException extends RuntimeException {
	public LunaOutOfPageLimitException() {
		super();
	}
}
