package jp.co.gartevex.ttt.luna.exception;

/**
 * The book text did not unscramble to T-Time text: the master key does not fit the book.
 */
public class LunaIncorrectCP_MASTER_KEY_Exception extends RuntimeException {
	public LunaIncorrectCP_MASTER_KEY_Exception() {
		super();
	}
}
