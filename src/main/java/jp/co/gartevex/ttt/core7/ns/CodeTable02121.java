package jp.co.gartevex.ttt.core7.ns;

import java.nio.charset.Charset;

/**
 * JIS X 0212 characters addressed by a Shift_JIS-style code (rows 1-62): to Unicode.
 * Codes outside the range give 0 (no entry).
 */
public class CodeTable02121 {
	private static final Charset CS = Charset.forName("JIS_X0212-1990");

	public static char convert(int code) {
		code &= 0xffff;
		if (code < 0x8140 || code > 0x9FFC) {
			return 0;
		}
		byte[] b = DF.sjisToJis(code);
		return CodeTable02081.decode(b, CS);
	}
}
