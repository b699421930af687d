package jp.co.gartevex.ttt.configuration.font;

/**
 * How the viewer gets the fonts a book needs; LunaViewer tells the kinds apart by class.
 */
public abstract class FontConfiguration {
	/** Whether the user is told that a needed font is missing. */
	public abstract boolean isNotifyUserOfMissingFont();

	/** Whether the viewer closes when a needed font is missing. */
	public abstract boolean isShutDownCaseMissingFont();
}
