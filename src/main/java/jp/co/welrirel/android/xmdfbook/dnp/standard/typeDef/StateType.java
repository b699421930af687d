package jp.co.welrirel.android.xmdfbook.dnp.standard.typeDef;

/**
 * State of the viewer screen: reading, showing a comment, or entering a comment.
 */
public class StateType {
	public static final int STATE_NONE = 0;
	public static final int STATE_DISPLAY_COMMENT = 1;
	public static final int STATE_INPUT_COMMENT = 2;
}
