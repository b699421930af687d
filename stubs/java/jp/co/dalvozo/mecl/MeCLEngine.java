package jp.co.dalvozo.mecl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native layout engine libmecl (MeCL's native methods), which can't be had.
 * It is plain Java: a test host forwards MeCL's natives here (see ShadowMeCL in the tests).
 * It reports the version MeCL checks (14), opens a content directory of a book cache, reads its
 * text from Text/*.txt (UTF-8, sorted by name) or, in a cache the EPUB converter stand-in wrote,
 * from Text/aText.dat (its MCC text, unencrypted UTF-16LE: tags dropped, escapes undone), pages it in a plain grid of characters (horizontal,
 * or vertical right to left when the bookform's text direction is 1) and hands back the sheet
 * records SheetInfo reads: the 15-int sheet header and 21-int character records. It finds text
 * and maps positions to text numbers, and reads the book information row of the cache's
 * bookInfo.tbl (UTF-16). It keeps no per-book viewer settings: every setting may be changed and
 * the defaults are the viewer's own (ViewerInfo's initial values). It has no fonts, ruby, images or decryption: those calls
 * answer nothing (0 / null). A shop key can't be verified here, so any given key is refused;
 * only keyless (unprotected) content opens.
 */
public final class MeCLEngine {
	public static final int VERSION_CODE = 14;

	private static final Map<Long, MeCLEngine> handles = new HashMap<>();
	private static long nextHandle = 1;

	final String rootPath;
	int width = 10;
	int height = 10;
	int[] bookform = new int[Bookform.SIZE];
	String contentDir;
	String text = "";
	/** start text number of each sheet, plus the text length at the end */
	final List<Integer> sheetStarts = new ArrayList<>();
	int composedSheet = -1;
	int[] composedChars = new int[0];
	int[] detailError = new int[5];

	private MeCLEngine(String rootPath) {
		this.rootPath = rootPath;
	}

	public static synchronized long create(String rootPath) {
		long h = nextHandle++;
		handles.put(h, new MeCLEngine(rootPath));
		return h;
	}

	public static synchronized MeCLEngine get(long handle) {
		return handles.get(handle);
	}

	public static synchronized void release(long handle) {
		handles.remove(handle);
	}

	public static int checkShopId(String shopId) {
		return (shopId == null) ? 0 : -1;
	}

	public int initializeDoc(int w, int h) {
		width = w;
		height = h;
		paginate();
		return 0;
	}

	public void updateDisplaySize(int w, int h) {
		width = w;
		height = h;
		paginate();
	}

	public void setBookform(int[] values) {
		bookform = Arrays.copyOf(values, Bookform.SIZE);
		paginate();
	}

	public int[] loadBookform() {
		return bookform.clone();
	}

	/** Opens a content directory: 0 on success, -1 when it holds no text. */
	public int setTargetContent(String path) {
		// A part's folder name ("0001") is taken under the root, as the viewer passes it.
		if (path != null && !new File(path).isAbsolute()) {
			path = new File(rootPath, path).getPath();
		}
		String read;
		try {
			read = readText(path);
		} catch (IOException e) {
			detailError = new int[] {2, 0, 0, 0, 0};
			return -2;
		}
		if (read == null) {
			detailError = new int[] {1, 0, 0, 0, 0};
			return -1;
		}
		contentDir = path;
		text = read;
		composedSheet = -1;
		paginate();
		return 0;
	}

	/** The text of a content directory, or null when it has none. */
	static String readText(String path) throws IOException {
		File[] files = new File(path, "Text").listFiles((d, n) -> n.endsWith(".txt") || n.equals("aText.dat"));
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files);
		StringBuilder sb = new StringBuilder();
		for (File f : files) {
			byte[] bytes = Files.readAllBytes(f.toPath());
			sb.append(f.getName().endsWith(".dat") ? plainText(new String(bytes, StandardCharsets.UTF_16LE))
					: new String(bytes, StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/** MCC text without its tags ("<KP />"...), with its escapes (a backslash before a character) undone. */
	static String plainText(String mcc) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mcc.length(); i++) {
			char c = mcc.charAt(i);
			if (c == '\\' && i + 1 < mcc.length()) {
				sb.append(mcc.charAt(++i));
			} else if (c == '<') {
				int end = mcc.indexOf('>', i);
				if (end < 0) {
					break;
				}
				i = end;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	int charSize() {
		int cs = bookform[Bookform.CHAR_SIZE_H];
		return cs > 0 ? cs : 24;
	}

	boolean vertical() {
		return bookform[Bookform.TEXT_DIR] == 1;
	}

	/** characters a line holds and lines a sheet holds */
	int[] grid() {
		int cs = charSize();
		int pitch = cs * 3 / 2;
		int along = vertical() ? height : width;
		int across = vertical() ? width : height;
		return new int[] {Math.max(1, (along - 2 * cs) / cs), Math.max(1, (across - 2 * cs) / pitch)};
	}

	void paginate() {
		sheetStarts.clear();
		int[] g = grid();
		int pos = 0;
		int n = text.length();
		sheetStarts.add(0);
		int line = 0;
		int col = 0;
		while (pos < n) {
			char c = text.charAt(pos);
			if (c == '\n') {
				line++;
				col = 0;
			} else {
				if (col == g[0]) {
					line++;
					col = 0;
				}
				if (line >= g[1]) {
					sheetStarts.add(pos);
					line = 0;
					col = 0;
				}
				col++;
			}
			pos++;
			if (line >= g[1] && pos < n) {
				sheetStarts.add(pos);
				line = 0;
				col = 0;
			}
		}
		sheetStarts.add(n);
	}

	public int getSheetCount() {
		return sheetStarts.size() - 1;
	}

	public int sheetNoFromTextNo(int textNo) {
		int count = getSheetCount();
		for (int s = 1; s <= count; s++) {
			if (textNo < sheetStarts.get(s)) {
				return s;
			}
		}
		return count;
	}

	public int topTextNo(int sheetNo) {
		return sheetStarts.get(Math.max(0, Math.min(sheetNo, getSheetCount()) - 1));
	}

	public int lastTextNo(int sheetNo) {
		return sheetStarts.get(Math.max(1, Math.min(sheetNo, getSheetCount()))) - 1;
	}

	/** Fills the 15-int sheet header; returns 1, or -2 past the last sheet. */
	public int compose(int sheetNo, int[] header) {
		int count = getSheetCount();
		if (sheetNo > count) {
			return -2;
		}
		int top = topTextNo(sheetNo);
		int end = sheetStarts.get(sheetNo);
		int cs = charSize();
		int pitch = cs * 3 / 2;
		int[] g = grid();
		List<int[]> chars = new ArrayList<>();
		int line = 0;
		int col = 0;
		for (int i = top; i < end; i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				line++;
				col = 0;
				continue;
			}
			if (col == g[0]) {
				line++;
				col = 0;
			}
			int x;
			int y;
			if (vertical()) {
				x = width - cs - (line + 1) * pitch;
				y = cs + col * cs;
			} else {
				x = cs + col * cs;
				y = cs + line * pitch;
			}
			int[] r = new int[SheetCharInfo.INT_MEMBER_NUM];
			r[0] = c;
			r[2] = i;
			r[3] = x;
			r[4] = y;
			r[5] = cs;
			r[6] = cs;
			r[7] = bookform[Bookform.CHAR_COLOR];
			r[8] = cs;
			r[10] = 1;
			r[12] = vertical() ? 1 : 0;
			chars.add(r);
			col++;
		}
		composedChars = new int[chars.size() * SheetCharInfo.INT_MEMBER_NUM];
		for (int i = 0; i < chars.size(); i++) {
			System.arraycopy(chars.get(i), 0, composedChars, i * SheetCharInfo.INT_MEMBER_NUM, SheetCharInfo.INT_MEMBER_NUM);
		}
		Arrays.fill(header, 0);
		header[0] = chars.size();
		header[9] = sheetNo;
		header[10] = top;
		header[11] = end - 1;
		header[12] = -1;
		header[13] = (sheetNo == count) ? 1 : 0;
		composedSheet = sheetNo;
		return 1;
	}

	/** With a null buffer, the number of character records of the composed sheet. */
	public int getCharInfo(int[] value) {
		int n = composedChars.length / SheetCharInfo.INT_MEMBER_NUM;
		if (value != null) {
			System.arraycopy(composedChars, 0, value, 0, Math.min(value.length, composedChars.length));
		}
		return n;
	}

	/** The text number of the character of the composed sheet at (x, y), or -1. */
	public int textNoFromPos(int x, int y) {
		for (int i = 0; i < composedChars.length; i += SheetCharInfo.INT_MEMBER_NUM) {
			int cx = composedChars[i + 3];
			int cy = composedChars[i + 4];
			if (x >= cx && x < cx + composedChars[i + 5] && y >= cy && y < cy + composedChars[i + 6]) {
				return composedChars[i + 2];
			}
		}
		return -1;
	}

	public String substring(int begin, int end) {
		int b = Math.max(0, begin);
		int e = Math.min(text.length(), end + 1);
		return b < e ? text.substring(b, e) : "";
	}

	/** Finds text from textNo on (or backwards): its first text number, or -1; params get start and end. */
	public int findText(String s, int textNo, int[] params, boolean caseSensitive, boolean forward) {
		String hay = caseSensitive ? text : text.toLowerCase();
		String needle = caseSensitive ? s : s.toLowerCase();
		int at = forward ? hay.indexOf(needle, Math.max(0, textNo)) : hay.lastIndexOf(needle, textNo);
		if (at >= 0 && params != null && params.length >= 2) {
			params[0] = at;
			params[1] = at + s.length() - 1;
		}
		return at;
	}

	/** Every hit of s: their count; starts and ends (when given) get each hit's first and last text number. */
	public int searchFullText(String s, int[] starts, int[] ends) {
		int count = 0;
		if (s == null || s.isEmpty()) {
			return 0;
		}
		for (int at = text.indexOf(s); at >= 0; at = text.indexOf(s, at + 1)) {
			if (starts != null && count < starts.length) {
				starts[count] = at;
			}
			if (ends != null && count < ends.length) {
				ends[count] = at + s.length() - 1;
			}
			count++;
		}
		return count;
	}

	/**
	 * Rectangles (left, top, right, bottom) of the characters of the text range on the composed
	 * sheet; returns their count. The range may be given end first. range gets its two ends as
	 * given.
	 */
	public int textRangeRects(int begin, int end, int[] range, int[] out) {
		if (range != null && range.length >= 2) {
			range[0] = begin;
			range[1] = end;
		}
		int first = Math.min(begin, end);
		int last = Math.max(begin, end);
		int count = 0;
		for (int i = 0; i < composedChars.length; i += SheetCharInfo.INT_MEMBER_NUM) {
			int t = composedChars[i + 2];
			if (t >= first && t <= last) {
				if (out != null && count * 4 + 3 < out.length) {
					out[count * 4] = composedChars[i + 3];
					out[count * 4 + 1] = composedChars[i + 4];
					out[count * 4 + 2] = composedChars[i + 3] + composedChars[i + 5];
					out[count * 4 + 3] = composedChars[i + 4] + composedChars[i + 6];
				}
				count++;
			}
		}
		return count;
	}

	/** Column type of the book information row (bookInfo.tbl in the root: version, header, row), or null. */
	public String bookInfo(int type) {
		try {
			byte[] bytes = Files.readAllBytes(new File(rootPath, "bookInfo.tbl").toPath());
			String[] lines = new String(bytes, StandardCharsets.UTF_16).split("\r\n|\r|\n");
			String[] columns = lines.length > 2 ? lines[2].split("\t", -1) : new String[0];
			return type >= 0 && type < columns.length ? columns[type] : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** Which viewer settings the reader may change (14 flags): all of them. */
	public int[] viewerValidity() {
		int[] validity = new int[14];
		Arrays.fill(validity, 1);
		return validity;
	}

	/**
	 * The 22 default viewer values: direction 1, ruby 1, kanji font 1, character sizes at index 2
	 * (120), one column; the rest 0.
	 */
	public int[] viewerDefaults() {
		int[] values = new int[22];
		values[0] = 1;
		values[1] = 1;
		values[5] = 1;
		values[9] = 2;
		values[10] = 2;
		values[11] = 2;
		values[20] = 1;
		values[21] = 1;
		return values;
	}

	/** The parts of the book: its content folders ("0001", ...) under the root that hold Text/, in order. */
	public String[] contentDirs() {
		String[] dirs = new File(rootPath).list((d, n) -> n.matches("\\d{4}") && new File(new File(d, n), "Text").isDirectory());
		if (dirs == null) {
			return new String[0];
		}
		Arrays.sort(dirs);
		return dirs;
	}

	/** The text length of part idx, or 0. */
	public int contentSize(int idx) {
		String[] dirs = contentDirs();
		if (idx < 0 || idx >= dirs.length) {
			return 0;
		}
		if (contentDir != null && new File(contentDir).getName().equals(dirs[idx])) {
			return text.length();
		}
		try {
			String read = readText(new File(rootPath, dirs[idx]).getPath());
			return read == null ? 0 : read.length();
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * The fonts the engine sets text in: one built-in font (number 1) for kanji (type 0) and kana
	 * (type 1). count[0] gets their number; the result holds a type and number per font.
	 */
	public int[] fontInfo(int[] count) {
		if (count != null && count.length > 0) {
			count[0] = 2;
		}
		return new int[] {0, 1, 1, 1};
	}
}
