package jp.co.dalvozo.mecl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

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
 * It is plain Java that Robolectric reaches through ShadowMeCL, which forwards MeCL's natives here.
 * It reports the version MeCL checks (14), opens a content directory of a book cache, reads its
 * text from Text/*.txt (UTF-8, sorted by name; a character's text number is its index) or, in a
 * cache the EPUB converter stand-in wrote, from Text/aText.dat (its MCC text, unencrypted
 * UTF-16LE: tags and running heads (HSRT) dropped, escapes undone; a character's text number is
 * its byte offset in the file, the unit of the converter's link and note tables). A data source
 * may be one section of the text (start and end text numbers, each given 2 higher); its text
 * numbers then count from the section's start. It pages the text in a plain grid of characters
 * (horizontal, or vertical right to left when the bookform's text direction is 1), whose cell is
 * the bookform's character size in tenths of a point at the screen's dpi, and hands back the
 * sheet records SheetInfo reads: the 15-int sheet header and 21-int character records. It draws
 * the last composed sheet's characters with the host's default typeface. A link of the converter
 * stand-in's text (<A href="...">...</A>) is an anchor: "#label" a label link, "note:label" a
 * footnote mark, "mailto:", "tel:" and "audio:" their kinds, anything else a web link. It finds
 * text and maps positions to text numbers, answers the content's link tables (Info/link_m.tbl
 * for the table of contents, Info/link_h.tbl for labels), and reads the book information row of
 * the cache's bookInfo.tbl (UTF-16). It keeps no per-book viewer settings: every setting may be
 * changed and the defaults are the viewer's own (ViewerInfo's initial values). Its one font is the
 * host's default typeface, a sans-serif (labelled ゴシック). It has no ruby, images or decryption:
 * those calls answer nothing (0 / null). A shop key
 * can't be verified here, so any given key is refused; only keyless (unprotected) content opens.
 */
public final class MeCLEngine {
	public static final int VERSION_CODE = 14;

	private static final Map<Long, MeCLEngine> handles = new HashMap<>();
	private static long nextHandle = 1;

	final String rootPath;
	int width = 10;
	int height = 10;
	int resolution = 160;
	int[] bookform = new int[Bookform.SIZE];
	String contentDir;
	String text = "";
	/** the text number of each character of text, and the one past its end */
	int[] textNos = new int[0];
	int textEnd;
	/** the text number where the data source's section starts (0 for the whole text) */
	int sectionOffset;
	/** the anchor of each character (an index into anchors), or -1 */
	int[] anchorOf = new int[0];
	final List<String> anchors = new ArrayList<>();
	/** start index of each sheet in text, plus the text length at the end */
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

	public int initializeDoc(int w, int h, int res) {
		width = w;
		height = h;
		if (res > 0) {
			resolution = res;
		}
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

	/**
	 * Opens a content directory, or the section of it from text number start - 2 to end - 2 when
	 * start is 2 or more: 0 on success, -1 when it holds no text.
	 */
	public int setTargetContent(String path, int start, int end) {
		// A part's folder name ("0001") is taken under the root, as the viewer passes it.
		if (path != null && !new File(path).isAbsolute()) {
			path = new File(rootPath, path).getPath();
		}
		MeCLEngine read;
		try {
			read = readText(rootPath, path, start - 2, start >= 2 ? end - 2 : Integer.MAX_VALUE);
		} catch (IOException e) {
			detailError = new int[] {2, 0, 0, 0, 0};
			return -2;
		}
		if (read == null) {
			detailError = new int[] {1, 0, 0, 0, 0};
			return -1;
		}
		contentDir = path;
		text = read.text;
		textNos = read.textNos;
		textEnd = read.textEnd;
		sectionOffset = read.sectionOffset;
		anchorOf = read.anchorOf;
		anchors.clear();
		anchors.addAll(read.anchors);
		composedSheet = -1;
		paginate();
		return 0;
	}

	/**
	 * The text of a content directory (in text, textNos, textEnd, anchorOf and anchors), or null
	 * when it has none: the part from text number from (when 0 or more) up to before text number
	 * to, numbered from there.
	 */
	static MeCLEngine readText(String root, String path, int from, int to) throws IOException {
		File[] files = new File(path, "Text").listFiles((d, n) -> n.endsWith(".txt") || n.equals("aText.dat"));
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files);
		MeCLEngine read = new MeCLEngine(root);
		StringBuilder sb = new StringBuilder();
		List<Integer> nos = new ArrayList<>();
		List<Integer> links = new ArrayList<>();
		int base = 0;
		for (File f : files) {
			byte[] bytes = Files.readAllBytes(f.toPath());
			if (f.getName().endsWith(".dat")) {
				read.readMcc(new String(bytes, StandardCharsets.UTF_16LE), base, sb, nos, links);
				base += bytes.length;
			} else {
				String t = new String(bytes, StandardCharsets.UTF_8);
				for (int i = 0; i < t.length(); i++) {
					sb.append(t.charAt(i));
					nos.add(base + i);
					links.add(-1);
				}
				base += t.length();
			}
		}
		int offset = Math.max(0, from);
		int first = 0;
		while (first < nos.size() && nos.get(first) < offset) {
			first++;
		}
		int last = first;
		while (last < nos.size() && nos.get(last) < to) {
			last++;
		}
		read.text = sb.substring(first, last);
		read.textNos = new int[last - first];
		read.anchorOf = new int[last - first];
		for (int i = first; i < last; i++) {
			read.textNos[i - first] = nos.get(i) - offset;
			read.anchorOf[i - first] = links.get(i);
		}
		read.textEnd = Math.min(base, to) - offset;
		read.sectionOffset = offset;
		return read;
	}

	/**
	 * The characters of MCC text, each with its text number (its byte offset from base) and its
	 * anchor: tags ("<KP />"...) and running heads ("<HSRT>...</HSRT>" and their line end)
	 * dropped, escapes (a backslash before a character) undone, carriage returns left out.
	 */
	void readMcc(String mcc, int base, StringBuilder sb, List<Integer> nos, List<Integer> links) {
		int anchor = -1;
		boolean head = false;
		for (int i = 0; i < mcc.length(); i++) {
			char c = mcc.charAt(i);
			int no = base + 2 * i;
			if (c == '\\' && i + 1 < mcc.length()) {
				c = mcc.charAt(++i);
			} else if (c == '<') {
				int end = mcc.indexOf('>', i);
				if (end < 0) {
					break;
				}
				String tag = mcc.substring(i + 1, end);
				if (tag.startsWith("A href=\"")) {
					anchors.add(tag.substring(8, tag.length() - 1));
					anchor = anchors.size() - 1;
				} else if (tag.equals("/A")) {
					anchor = -1;
				} else if (tag.equals("HSRT") || tag.equals("/HSRT")) {
					head = tag.equals("HSRT");
					// a running head's line ends with it
					end += head ? 0 : mcc.startsWith("\r\n", end + 1) ? 2 : mcc.startsWith("\n", end + 1) ? 1 : 0;
				}
				i = end;
				continue;
			}
			if (c != '\r' && !head) {
				sb.append(c);
				nos.add(no);
				links.add(anchor);
			}
		}
	}

	/** The index in text of the first character at or after text number textNo. */
	int indexOf(int textNo) {
		int i = Arrays.binarySearch(textNos, textNo);
		return i >= 0 ? i : -i - 1;
	}

	/** The text number of the character at index i of text (textEnd past its end). */
	int textNo(int i) {
		return i < textNos.length ? textNos[i] : textEnd;
	}

	/** The character cell in pixels: the bookform's size in tenths of a point (100 when unset) at the screen's dpi. */
	int charSize() {
		int size = bookform[Bookform.CHAR_SIZE_H];
		return Math.max(8, (size > 0 ? size : 100) * resolution / 720);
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
		int index = indexOf(textNo);
		for (int s = 1; s <= count; s++) {
			if (index < sheetStarts.get(s)) {
				return s;
			}
		}
		return count;
	}

	/**
	 * A sheet holds the text numbers after its previous sheet's last character up to its own last
	 * character (the last sheet up to the end), so that a text number between two characters (where
	 * a tag stood) belongs to the sheet of the next character.
	 */
	public int topTextNo(int sheetNo) {
		int start = sheetStarts.get(Math.max(0, Math.min(sheetNo, getSheetCount()) - 1));
		return start == 0 ? 0 : textNo(start - 1) + 1;
	}

	public int lastTextNo(int sheetNo) {
		int s = Math.max(1, Math.min(sheetNo, getSheetCount()));
		return s == getSheetCount() ? textEnd - 1 : textNo(sheetStarts.get(s) - 1);
	}

	/** Fills the 15-int sheet header; returns 1, or -2 past the last sheet. */
	public int compose(int sheetNo, int[] header) {
		int count = getSheetCount();
		if (sheetNo > count) {
			return -2;
		}
		composedChars = layout(sheetNo);
		Arrays.fill(header, 0);
		header[0] = composedChars.length / SheetCharInfo.INT_MEMBER_NUM;
		header[9] = sheetNo;
		header[10] = topTextNo(sheetNo);
		header[11] = lastTextNo(sheetNo);
		header[12] = -1;
		header[13] = (sheetNo == count) ? 1 : 0;
		composedSheet = sheetNo;
		return 1;
	}

	/** The character records of a sheet, one after another. */
	int[] layout(int sheetNo) {
		int top = sheetStarts.get(Math.max(0, Math.min(sheetNo, getSheetCount()) - 1));
		int end = sheetStarts.get(Math.max(1, Math.min(sheetNo, getSheetCount())));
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
			r[2] = textNos[i];
			r[3] = x;
			r[4] = y;
			r[5] = cs;
			r[6] = cs;
			r[7] = bookform[Bookform.CHAR_COLOR];
			r[8] = cs;
			r[10] = 1;
			r[12] = vertical() ? 1 : 0;
			r[15] = anchorOf[i] >= 0 ? anchorType(anchors.get(anchorOf[i])) : 0;
			chars.add(r);
			col++;
		}
		int[] records = new int[chars.size() * SheetCharInfo.INT_MEMBER_NUM];
		for (int i = 0; i < chars.size(); i++) {
			System.arraycopy(chars.get(i), 0, records, i * SheetCharInfo.INT_MEMBER_NUM, SheetCharInfo.INT_MEMBER_NUM);
		}
		return records;
	}

	/** The kind of an anchor (AnchorInfo's constants) by the form of its target. */
	static int anchorType(String href) {
		if (href.startsWith("#")) {
			return AnchorInfo.LABEL;
		} else if (href.startsWith("note:")) {
			return AnchorInfo.NOTE;
		} else if (href.startsWith("mailto:")) {
			return AnchorInfo.EMAIL;
		} else if (href.startsWith("tel:")) {
			return AnchorInfo.TEL;
		} else if (href.startsWith("audio:")) {
			return AnchorInfo.AUDIO;
		}
		return AnchorInfo.HTTP;
	}

	/** With a null buffer, the number of character records of the composed sheet. */
	public int getCharInfo(int[] value) {
		int n = composedChars.length / SheetCharInfo.INT_MEMBER_NUM;
		if (value != null) {
			System.arraycopy(composedChars, 0, value, 0, Math.min(value.length, composedChars.length));
		}
		return n;
	}

	/** The offset in records of the character at (x, y), or -1. */
	static int recordAt(int[] records, int x, int y) {
		for (int i = 0; i < records.length; i += SheetCharInfo.INT_MEMBER_NUM) {
			int cx = records[i + 3];
			int cy = records[i + 4];
			if (x >= cx && x < cx + records[i + 5] && y >= cy && y < cy + records[i + 6]) {
				return i;
			}
		}
		return -1;
	}

	/** The text number of the character of the composed sheet at (x, y), or -1. */
	public int textNoFromPos(int x, int y) {
		int at = recordAt(composedChars, x, y);
		return at < 0 ? -1 : composedChars[at + 2];
	}

	/** The record of the character of the composed sheet with that text number, or null. */
	public int[] charInfoByTextNo(int textNo) {
		for (int i = 0; i < composedChars.length; i += SheetCharInfo.INT_MEMBER_NUM) {
			if (composedChars[i + 2] == textNo) {
				return Arrays.copyOfRange(composedChars, i, i + SheetCharInfo.INT_MEMBER_NUM);
			}
		}
		return null;
	}

	/**
	 * The target of the anchor at (x, y) of a sheet, or null; info gets its kind and the text
	 * number of its first character.
	 */
	public String anchorAt(int sheetNo, int x, int y, int[] info) {
		int[] records = sheetNo == composedSheet ? composedChars : layout(sheetNo);
		int at = recordAt(records, x, y);
		int i = at < 0 ? -1 : indexOf(records[at + 2]);
		if (i < 0 || anchorOf[i] < 0) {
			return null;
		}
		int first = i;
		while (first > 0 && anchorOf[first - 1] == anchorOf[i]) {
			first--;
		}
		info[0] = records[at + 15];
		info[1] = textNos[first];
		return anchors.get(anchorOf[i]);
	}

	/**
	 * Draws the composed sheet's characters into buffer (width x height, ARGB, transparent where
	 * there is no character), scaled by rate and moved by (x, y), with the host's default typeface.
	 * colors holds (first, last text number, color) triples that color their characters.
	 */
	public int rasterize(int[] buffer, int width, int height, int x, int y, float rate, int[] colors) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (int i = 0; i < composedChars.length; i += SheetCharInfo.INT_MEMBER_NUM) {
			int color = composedChars[i + 7];
			for (int c = 0; colors != null && c + 2 < colors.length; c += 3) {
				if (composedChars[i + 2] >= colors[c] && composedChars[i + 2] <= colors[c + 1]) {
					color = colors[c + 2];
					break;
				}
			}
			paint.setColor(0xFF000000 | color);
			paint.setTextSize(composedChars[i + 6] * rate);
			canvas.drawText(String.valueOf((char) composedChars[i]), composedChars[i + 3] * rate + x,
					composedChars[i + 4] * rate + y - paint.ascent(), paint);
		}
		bitmap.getPixels(buffer, 0, width, 0, 0, width, height);
		bitmap.recycle();
		return 0;
	}

	/** The characters from text number begin to text number end. */
	public String substring(int begin, int end) {
		int b = indexOf(Math.max(0, begin));
		int e = indexOf(end + 1);
		return b < e ? text.substring(b, e) : "";
	}

	/** count characters from text number position on. */
	public String text(int position, int count) {
		int b = indexOf(Math.max(0, position));
		return text.substring(b, Math.max(b, Math.min(text.length(), b + count)));
	}

	/**
	 * Finds text after textNo (or before it, backwards), so that a search from the last hit finds the next one (the
	 * viewer's sentence walk in TopLayerView.selectAt goes on from each 。 it finds): its first text number, or -1;
	 * params get start and end.
	 */
	public int findText(String s, int textNo, int[] params, boolean caseSensitive, boolean forward) {
		String hay = caseSensitive ? text : text.toLowerCase();
		String needle = caseSensitive ? s : s.toLowerCase();
		int from = indexOf(Math.max(0, textNo));
		int at = forward ? hay.indexOf(needle, from < textNos.length && textNos[from] == textNo ? from + 1 : from)
				: hay.lastIndexOf(needle, from - 1);
		if (at >= 0 && params != null && params.length >= 2) {
			params[0] = textNos[at];
			params[1] = textNos[at + s.length() - 1];
		}
		return at < 0 ? -1 : textNos[at];
	}

	/** Every hit of s: their count; starts and ends (when given) get each hit's first and last text number. */
	public int searchFullText(String s, int[] starts, int[] ends) {
		int count = 0;
		if (s == null || s.isEmpty()) {
			return 0;
		}
		for (int at = text.indexOf(s); at >= 0; at = text.indexOf(s, at + 1)) {
			if (starts != null && count < starts.length) {
				starts[count] = textNos[at];
			}
			if (ends != null && count < ends.length) {
				ends[count] = textNos[at + s.length() - 1];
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

	/** The text size of part idx (the text number past its end), or 0. */
	public int contentSize(int idx) {
		String[] dirs = contentDirs();
		if (idx < 0 || idx >= dirs.length) {
			return 0;
		}
		if (contentDir != null && new File(contentDir).getName().equals(dirs[idx])) {
			return textEnd;
		}
		try {
			MeCLEngine read = readText(rootPath, new File(rootPath, dirs[idx]).getPath(), -1, Integer.MAX_VALUE);
			return read == null ? 0 : read.textEnd;
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * The rows (label, text number, title) of a link table of the opened content (Info/link_m.tbl,
	 * the table of contents, or Info/link_h.tbl, every label; UTF-16 with a version and a header
	 * line), their text numbers counted as the data source counts them.
	 */
	List<String[]> links(String table) {
		List<String[]> rows = new ArrayList<>();
		try {
			byte[] bytes = Files.readAllBytes(new File(contentDir, "Info/" + table).toPath());
			String[] lines = new String(bytes, StandardCharsets.UTF_16).split("\r\n|\r|\n");
			for (int i = 2; i < lines.length; i++) {
				String[] row = Arrays.copyOf(lines[i].split("\t", -1), 3);
				row[1] = String.valueOf(Integer.parseInt(row[1].trim()) - sectionOffset);
				rows.add(row);
			}
		} catch (IOException | RuntimeException e) {
			// no table, or a row without a number: what was read stands
		}
		return rows;
	}

	/** The text numbers of the table of contents' entries; count[0] gets their number. */
	public int[] linkPositions(int[] count) {
		List<String[]> rows = links("link_m.tbl");
		int[] positions = new int[rows.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = Integer.parseInt(rows.get(i)[1]);
		}
		if (count != null && count.length > 0) {
			count[0] = positions.length;
		}
		return positions;
	}

	/** The title of entry index of the table of contents, or null. */
	public String linkTitle(int index) {
		List<String[]> rows = links("link_m.tbl");
		return index >= 0 && index < rows.size() ? rows.get(index)[2] : null;
	}

	/** The text number of a label (link_h.tbl, else link_m.tbl), or -1. */
	public int linkPosition(String label) {
		for (String table : new String[] {"link_h.tbl", "link_m.tbl"}) {
			for (String[] row : links(table)) {
				if (row[0].equals(label)) {
					return Integer.parseInt(row[1]);
				}
			}
		}
		return -1;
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

	/**
	 * The label of font index of fontInfo's list, as the viewer's font settings name it: the
	 * built-in font is the host's default typeface, a sans-serif, so ゴシック; null past the list.
	 */
	public String fontLabel(int index) {
		int[] count = new int[1];
		fontInfo(count);
		return index >= 0 && index < count[0] ? "ゴシック" : null;
	}
}
