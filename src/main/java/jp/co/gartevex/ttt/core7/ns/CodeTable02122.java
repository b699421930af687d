package jp.co.gartevex.ttt.core7.ns;

import java.nio.charset.Charset;

/**
 * JIS X 0212 characters addressed by a Shift_JIS-style code (rows 63-94): to Unicode.
 * Codes outside the range give 0 (no entry).
 */
public class CodeTable02122 {
	private static final Charset CS = Charset.forName("JIS_X0212-1990");

	public static char convert(int code) {
		code &= 0xffff;
		if (code < 0xE040 || code > 0xEFFC) {
			return 0;
		}
		byte[] b = DF.sjisToJis(code);
		return CodeTable02081.decode(b, CS);
	}
}
