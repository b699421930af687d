package display;

/**
 * Whether the content's own message is shown when the book opens.
 */
public enum MessageDisplayState {
	VIEW,
	HIDE
}
