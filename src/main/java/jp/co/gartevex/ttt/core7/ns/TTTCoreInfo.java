package jp.co.gartevex.ttt.core7.ns;

/**
 * Facts about this viewer core.
 */
public class TTTCoreInfo {
	/** Level of the viewer core, stored per book once it has been opened. */
	public static final int ViewerLevel = 1;
}
