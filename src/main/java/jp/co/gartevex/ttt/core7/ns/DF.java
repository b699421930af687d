package jp.co.gartevex.ttt.core7.ns;

import java.util.zip.CRC32;

/**
 * Helpers of the .book format: the tag attribute scanners the renderer uses on the text, the text
 * descrambler keyed by the CP master key, and the shop ID check.
 */
public class DF {
	/** ckGetValue's answer for an attribute that is missing or not a number. */
	public static final int ERROR_VALUE = Integer.MIN_VALUE;

	private static byte[] masterKey = null;

	/**
	 * Keeps the CP master key (null: none); the text descrambler is keyed by its CRC.
	 */
	public static void setMasterKeyValue(byte[] key) {
		masterKey = key;
	}

	/**
	 * Descrambles len bytes of buf in place. Type 0 is plain text. Any other type is XORed with
	 * the four bytes of the CRC32 of the master key; without a key the bytes stay as they are.
	 */
	public static void TVUnScramble(byte[] buf, int len, int type) {
		if (type == 0 || masterKey == null) {
			return;
		}
		CRC32 crc = new CRC32();
		crc.update(masterKey);
		long v = crc.getValue();
		byte[] k = { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
		for (int i = 0; i < len; i++) {
			buf[i] ^= k[i & 3];
		}
	}

	/**
	 * True when the book at path carries shopID as its system ID (the shop it was sold for).
	 */
	public static boolean checkShopID(String path, String shopID) {
		LegacyDotBook book = new LegacyDotBook();
		try {
			byte[] info = book.openBlocks(path) == 0 ? book.ReadTTZBlockByName("@DOCINFO".getBytes("Windows-31J"), new long[1]) : null;
			if (info == null) {
				return false;
			}
			DocInfoPlusRec dip = new DocInfoPlusRec(info, 0);
			if (dip.systemid == null) {
				return false;
			}
			return dip.systemid.trim().replace("\0", "").equals(shopID);
		} catch (Exception e) {
			return false;
		} finally {
			book.close();
		}
	}

	/** True when v is a value that ckGetValue found. */
	public static boolean ckErrorVal(int v) {
		return v != ERROR_VALUE;
	}

	/**
	 * Index of the first occurrence of str (ignoring case) in p[start..end), or end.
	 */
	public static int ckTextScan(char[] p, int start, int end, String str) {
		int n = str.length();
		for (int i = start; i + n <= end; i++) {
			int j = 0;
			while (j < n && Character.toLowerCase(p[i + j]) == Character.toLowerCase(str.charAt(j))) {
				j++;
			}
			if (j == n) {
				return i;
			}
		}
		return end;
	}

	/**
	 * Index of the '>' that closes the tag at idx, or end.
	 */
	public static int ckTagTail(char[] p, int idx, int end) {
		for (int i = idx; i < end; i++) {
			if (p[i] == '>') {
				return i;
			}
		}
		return end;
	}

	/**
	 * Finds attribute name in the tag p[start..end) and puts the start and end offsets of its
	 * value (without quotes) into se. False when the tag has no such attribute.
	 */
	public static boolean ckGetParam(char[] p, int start, int end, String name, int[] se) {
		int n = name.length();
		int i = start;
		// skip the tag name
		while (i < end && p[i] != ' ' && p[i] != '\t' && p[i] != '\r' && p[i] != '\n' && p[i] != '>') {
			i++;
		}
		while (i < end) {
			while (i < end && (p[i] == ' ' || p[i] == '\t' || p[i] == '\r' || p[i] == '\n')) {
				i++;
			}
			int ns = i;
			while (i < end && p[i] != '=' && p[i] != ' ' && p[i] != '>') {
				i++;
			}
			boolean match = (i - ns == n) && ckTextScan(p, ns, i, name) == ns;
			if (i >= end || p[i] != '=') {
				if (i < end && p[i] == '>') {
					return false;
				}
				i++;
				continue;
			}
			i++;
			int vs, ve;
			if (i < end && (p[i] == '"' || p[i] == '\'')) {
				char q = p[i++];
				vs = i;
				while (i < end && p[i] != q) {
					i++;
				}
				ve = i++;
			} else {
				vs = i;
				while (i < end && p[i] != ' ' && p[i] != '>') {
					i++;
				}
				ve = i;
			}
			if (match) {
				se[0] = vs;
				se[1] = ve;
				return true;
			}
		}
		return false;
	}

	/**
	 * The number in attribute name of the tag p[start..end): decimal, or hex after "0x", "x" or
	 * "#"; ERROR_VALUE when missing or not a number.
	 */
	public static int ckGetValue(char[] p, int start, int end, String name) {
		int[] se = new int[2];
		if (!ckGetParam(p, start, end, name, se)) {
			return ERROR_VALUE;
		}
		String s = new String(p, se[0], se[1] - se[0]).trim().toLowerCase();
		int radix = 10;
		if (s.startsWith("0x")) {
			s = s.substring(2);
			radix = 16;
		} else if (s.startsWith("x") || s.startsWith("#")) {
			s = s.substring(1);
			radix = 16;
		}
		try {
			return Integer.parseInt(s, radix);
		} catch (NumberFormatException e) {
			return ERROR_VALUE;
		}
	}

	/**
	 * The two JIS bytes (row and cell + 0x20) of a Shift_JIS-style code.
	 */
	static byte[] sjisToJis(int code) {
		int hi = (code >> 8) & 0xff;
		int lo = code & 0xff;
		int row = (hi <= 0x9f ? hi - 0x81 : hi - 0xc1) * 2 + 1;
		int cell;
		if (lo >= 0x9f) {
			row++;
			cell = lo - 0x9e;
		} else {
			cell = lo - (lo >= 0x80 ? 0x40 : 0x3f);
		}
		return new byte[] { (byte) (row + 0x20), (byte) (cell + 0x20) };
	}
}
