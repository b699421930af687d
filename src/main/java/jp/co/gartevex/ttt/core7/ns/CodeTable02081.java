package jp.co.gartevex.ttt.core7.ns;

import java.nio.charset.Charset;

/**
 * JIS X 0208 level 1 kanji: Shift_JIS code to Unicode.
 * Codes outside the range give 0 (no entry).
 */
public class CodeTable02081 {
	private static final Charset CS = Charset.forName("Shift_JIS");

	public static char convert(int code) {
		code &= 0xffff;
		if (code < 0x889F || code > 0x9872) {
			return 0;
		}
		byte[] b = { (byte) (code >> 8), (byte) code };
		return decode(b, CS);
	}

	/** The one character that b decodes to in cs, or 0 where it decodes to none. Shared by the code tables. */
	static char decode(byte[] b, Charset cs) {
		String s = new String(b, cs);
		if (s.length() != 1 || s.charAt(0) == '\uFFFD') {
			return 0;
		}
		return s.charAt(0);
	}
}
