package jp.co.seldevex.typesetting.bridgedifference.common.xml;

/**
 * An area of a page whose link is not valid; it carries only the base link data.
 */
public class DifInvalidLink extends DifBaseLink {
}
