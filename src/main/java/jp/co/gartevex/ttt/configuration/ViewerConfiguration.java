package jp.co.gartevex.ttt.configuration;

import jp.co.gartevex.ttt.configuration.font.FontConfiguration;
import jp.co.gartevex.ttt.configuration.font.FontConfigurationHasResource;

/**
 * How this build of the viewer is set up. FONT_CONFIG tells how the Shuei font is got: this app
 * carries it in its assets.
 */
public class ViewerConfiguration {
	public static final FontConfiguration FONT_CONFIG = new FontConfigurationHasResource();
}
