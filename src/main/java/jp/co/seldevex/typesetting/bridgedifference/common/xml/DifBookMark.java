package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * A bookmark of a page as the page meta lists it. No reader asks it for more than its presence.
 */
public class DifBookMark {
}
