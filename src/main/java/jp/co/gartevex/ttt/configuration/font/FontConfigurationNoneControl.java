package jp.co.gartevex.ttt.configuration.font;

/**
 * The viewer does nothing about fonts.
 */
public class FontConfigurationNoneControl extends FontConfiguration {
	@Override
	public boolean isNotifyUserOfMissingFont() {
		return false;
	}

	@Override
	public boolean isShutDownCaseMissingFont() {
		return false;
	}
}
