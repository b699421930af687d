package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * The size of a page as the page meta gives it. No reader asks it for more than its presence.
 */
public class DifSize {
}
