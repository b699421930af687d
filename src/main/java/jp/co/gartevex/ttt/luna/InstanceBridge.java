package jp.co.gartevex.ttt.luna;

/**
 * Lets the sub-screens of the viewer reach the running LunaViewer.
 */
public class InstanceBridge {
	public static LunaViewer viewerinst = null;
	public static boolean firstCall_SearchActivity = false;
}
