package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * A colour of the page (background, link, text) as the page meta gives it. No reader asks it for more than its presence.
 */
public class DifRgb {
}
