package jp.co.gartevex.ttt.configuration.font;

/**
 * The font is downloaded without asking; a failure is told and closes the viewer.
 */
public class FontConfigurationDownloadForce extends FontConfiguration {
	@Override
	public boolean isNotifyUserOfMissingFont() {
		return true;
	}

	@Override
	public boolean isShutDownCaseMissingFont() {
		return true;
	}
}
