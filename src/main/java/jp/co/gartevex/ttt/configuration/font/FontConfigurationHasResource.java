package jp.co.gartevex.ttt.configuration.font;

/**
 * The font comes with the app (assets); nothing is downloaded.
 */
public class FontConfigurationHasResource extends FontConfiguration {
	@Override
	public boolean isNotifyUserOfMissingFont() {
		return false;
	}

	@Override
	public boolean isShutDownCaseMissingFont() {
		return false;
	}
}
