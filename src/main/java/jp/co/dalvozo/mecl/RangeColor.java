package jp.co.dalvozo.mecl;

/**
 * A colour for the text numbers mStart..mEnd (both inclusive), e.g. a highlighter.
 */
public class RangeColor {
	public int mColor;
	public int mStart;
	public int mEnd;
}
