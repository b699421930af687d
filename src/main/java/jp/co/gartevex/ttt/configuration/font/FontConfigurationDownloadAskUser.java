package jp.co.gartevex.ttt.configuration.font;

/**
 * The font is downloaded after the user agrees; a failure is told and closes the viewer.
 */
public class FontConfigurationDownloadAskUser extends FontConfiguration {
	@Override
	public boolean isNotifyUserOfMissingFont() {
		return true;
	}

	@Override
	public boolean isShutDownCaseMissingFont() {
		return true;
	}
}
