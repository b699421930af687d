package jp.co.gartevex.ttt.core7.ns;

import java.nio.charset.Charset;

/**
 * JIS X 0208 level 2 kanji: Shift_JIS code to Unicode.
 * Codes outside the range give 0 (no entry).
 */
public class CodeTable02082 {
	private static final Charset CS = Charset.forName("Shift_JIS");

	public static char convert(int code) {
		code &= 0xffff;
		if (code < 0x989F || code > 0xEAA4) {
			return 0;
		}
		byte[] b = { (byte) (code >> 8), (byte) code };
		return CodeTable02081.decode(b, CS);
	}
}
