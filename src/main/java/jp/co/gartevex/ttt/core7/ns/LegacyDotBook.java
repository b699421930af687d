package jp.co.gartevex.ttt.core7.ns;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

import jp.co.gartevex.ttt.core7.ns.js.TChunkItem;
import jp.co.gartevex.ttt.luna.exception.LunaOutOfPageLimitException;

/**
 * The legacy .book engine: opens the block file, scans the T-Time text of its @BASETEXT block,
 * lays the body of the current part out into pages (pagestarts) and renders one page into a
 * Canvas. LegacyDotBookThinWrapper refines the character drawing and line handling.
 *
 * File layout: a 256-byte FileHeader (type "TTTz"), then at headerSize a block directory (int
 * count, then per block a 32-byte Shift_JIS name, int offset and int size, all big-endian).
 * Blocks: "@DOCINFO" (a DocInfoPlusRec), "@BASETEXT" (the Windows-31J text, scrambled as
 * prop.textScrambleType says) and the objects that &lt;t-code src="name"&gt; draws.
 */
public class LegacyDotBook {
	// kinds of zInk.stat
	public static final int STAT_TAG = 1;
	public static final int STAT_ENTITY = 5;
	public static final int STAT_HALF_MARK = 8;
	public static final int STAT_SPACE = 9;
	public static final int STAT_WIDE = 10;
	public static final int STAT_HALF = 11;

	static final int PAGE_LIMIT = 20000;
	static final String BLOCK_NAME_ENCODING = "Windows-31J";
	static final String UPRIGHT_ROTATED = "ー－―—…‥（）「」『』【】〔〕〈〉《》［］｛｝〜～＝";

	public DocInfoPlusRec dip = null;
	/** The book's property record (dip.prop); null until a book is open. */
	TVPropRec defaultProp = null;
	public char[] pointer = null;
	public zChunk tgBody = new zChunk();
	public TPartsList partsList = new TPartsList();
	public TChunkItem current_part = null;
	public int currentPartIndex = 0;

	/** The pen at the head of each page of the current part, then one entry for its end. */
	public zPage[] pagestarts = new zPage[0];
	public int pagestartsCount = 0;
	public int currentPage = 0;
	public int target_offset = -1;

	public boolean reflowDone = false;
	public boolean firstReflow = true;
	public boolean comicMode = false;
	public boolean needShueiFont = false;
	public boolean stop_op = false;
	public int userVerticalText = -1;
	public Rect display = new Rect();
	public zPen pen = new zPen();

	// scanning
	zChunk pointercp = new zChunk();
	zInk current = new zInk();

	// drawing
	Canvas context = null;
	Paint textPaint = new Paint();
	float fontsize = 20.0f;
	float asccent = 0.0f;
	float scale = 1.0f;
	float adjustX = 0.0f;
	float adjustY = 0.0f;
	float transX = 0.0f;
	float transY = 0.0f;
	boolean visible = false;
	boolean isRubyString = false;
	boolean hiliteanchor = false;
	boolean linkColorBlack = false;
	boolean needOptionalFont = false;
	int textCodeCount = 0;
	int loopcount = 0;
	int absimgcnt = 0;
	Typeface font = Typeface.SERIF;
	Typeface mainFont = null;
	Typeface font_shuei = null;
	Typeface font_shuei_kigo = null;
	Typeface kigohFont = null;
	Typeface font_times = Typeface.SERIF;
	Typeface font_hirakaku = Typeface.SANS_SERIF;

	// hit tests, selection, search
	boolean tap = false;
	Point tapPoint = new Point();
	zInk tapHitChar = null;
	zInk tapHitAnchor = new zInk();
	zChunk selectedAnchor = new zChunk();
	Rect selectedAnchorStartBounds = new Rect();
	Rect selectedAnchorEndBounds = new Rect();
	zChunk textSelStart = new zChunk();
	zChunk textSelEnd = new zChunk();
	zChunk findselected = new zChunk();
	zPen newLinePenA = null;
	zPen newLinePenB = null;
	ArrayList<Rect> anchorList = new ArrayList<Rect>();
	ArrayList<TableContent> contents = new ArrayList<TableContent>();

	private BookReader reader = null;
	private String[] blockNames = new String[0];
	private int[] blockOffsets = new int[0];
	private int[] blockSizes = new int[0];

	public LegacyDotBook() {
		textSelStart.start = Integer.MAX_VALUE;
		textSelEnd.end = -1;
	}

	//--------------------------------------------------------------------------
	// file
	//--------------------------------------------------------------------------

	/**
	 * Reads the header and the block directory. 0 on success, else an error number.
	 */
	int openBlocks(String path) {
		reader = new BookReader(path, "r");
		if (reader.getName() == null) {
			return 1;
		}
		FileHeader header = new FileHeader(reader);
		if (!"TTTz".equals(header.strType) || header.Check((int) reader.length(), 0) != 0) {
			return 2;
		}
		reader.seek(header.headerSize);
		int count = reader.readInt();
		if (count < 0 || count > 4096) {
			return 3;
		}
		blockNames = new String[count];
		blockOffsets = new int[count];
		blockSizes = new int[count];
		byte[] name = new byte[32];
		for (int i = 0; i < count; i++) {
			reader.read(name);
			int len = 0;
			while (len < name.length && name[len] != 0) {
				len++;
			}
			try {
				blockNames[i] = new String(name, 0, len, BLOCK_NAME_ENCODING);
			} catch (Exception e) {
				return 3;
			}
			blockOffsets[i] = reader.readInt();
			blockSizes[i] = reader.readInt();
		}
		return 0;
	}

	/**
	 * The block named name (Windows-31J bytes); its size goes into size[0]. Null when missing.
	 */
	public byte[] ReadTTZBlockByName(byte[] name, long[] size) {
		String key;
		try {
			key = new String(name, BLOCK_NAME_ENCODING);
		} catch (Exception e) {
			return null;
		}
		for (int i = 0; i < blockNames.length; i++) {
			if (blockNames[i].equals(key)) {
				byte[] buf = new byte[blockSizes[i]];
				reader.seek(blockOffsets[i]);
				if (reader.read(buf, 0, buf.length) != buf.length) {
					return null;
				}
				size[0] = buf.length;
				return buf;
			}
		}
		return null;
	}

	/**
	 * Object data that a tag names (an image of &lt;t-code src&gt;).
	 */
	public byte[] readObject(String name) {
		try {
			return ReadTTZBlockByName(name.getBytes(BLOCK_NAME_ENCODING), new long[1]);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens the book: 0 on success. The text must hold a body.
	 */
	public int open(String path) {
		int err = openBlocks(path);
		if (err != 0) {
			return err;
		}
		byte[] info = readObject("@DOCINFO");
		if (info == null) {
			return 4;
		}
		dip = new DocInfoPlusRec(info, 0);
		defaultProp = dip.prop;
		pointer = readText();
		if (pointer == null) {
			return 5;
		}
		int b = DF.ckTextScan(pointer, 0, pointer.length, "<body");
		if (b == pointer.length) {
			return 6;
		}
		tgBody.data = pointer;
		tgBody.start = DF.ckTagTail(pointer, b, pointer.length) + 1;
		tgBody.end = DF.ckTextScan(pointer, tgBody.start, pointer.length, "</body");
		pointercp.data = pointer;
		current.chunk.data = pointer;
		partsList.Clear();
		zChunk part = new zChunk(pointer, tgBody.start, tgBody.end);
		partsList.Add(part);
		partsList.addStartOffset(part.start);
		current_part = partsList.list.get(0);
		current_part.first = true;
		partsList.list.get(partsList.list.size() - 1).last = true;
		currentPartIndex = 0;
		return 0;
	}

	/**
	 * The text of the @BASETEXT block.
	 */
	public char[] readText() {
		byte[] text = readObject("@BASETEXT");
		if (text == null) {
			return null;
		}
		DF.TVUnScramble(text, text.length, dip.prop.textScrambleType);
		try {
			return new String(text, "Windows-31J").toCharArray();
		} catch (Exception e) {
			return null;
		}
	}

	public void close() {
		if (reader != null) {
			reader.close();
			reader = null;
		}
	}

	public void stop() {
		stop_op = true;
	}

	public void start() {
		stop_op = false;
	}

	//--------------------------------------------------------------------------
	// pen and fonts
	//--------------------------------------------------------------------------

	public void initFont(boolean shuei) {
		font_times = Typeface.SERIF;
		font_shuei = shuei ? UserFont.getFontToNoExt(UserFont.FONT_SHUEI) : null;
		mainFont = UserFont.getFontToNoExt(UserFont.FONT_SHUEI);
		kigohFont = UserFont.getFontToNoExt(UserFont.FONT_SHUEI_KIGO);
		pen.font = (font_shuei != null) ? font_shuei : UserFont.getDefault();
	}

	/**
	 * A fresh pen in the writing direction the user chose (1 vertical, else horizontal).
	 */
	public void initPen() {
		pen = new zPen();
		pen.verticalText = (userVerticalText == 1);
		initFont(needShueiFont);
	}

	void setFontProp(float size) {
		fontsize = size;
		textPaint.setTextSize(size);
		textPaint.setTypeface(font);
		asccent = -textPaint.ascent();
	}

	float GetGlyphAdvances(String s) {
		textPaint.setTextSize(fontsize);
		return textPaint.measureText(s);
	}

	float adjustBaseLineV(float pitch) {
		return 0.0f;
	}

	float adjustBaseLineH(float pitch) {
		return 0.0f;
	}

	void setCharColor() {
		int c = pen.textColor.RGB();
		if (pen.inAnchor) {
			c = linkColorBlack ? Color.BLACK : pen.linkColor.RGB();
		}
		textPaint.setColor(c);
	}

	public boolean setLinkColorBlack(boolean sw) {
		boolean old = linkColorBlack;
		linkColorBlack = sw;
		return old;
	}

	void setRubyPen() {
		isRubyString = false;
	}

	void setCharStats() {
		pen.stats &= ~2;
		pen.lastCharStat2 = pen.lastCharStat;
		pen.lastCharStat = current.stat;
	}

	int shueifontNum(zChunk face) {
		String s = face.toString().trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	//--------------------------------------------------------------------------
	// transform
	//--------------------------------------------------------------------------

	public void setTransform(float s, float x, float y) {
		scale = s;
		transX = x;
		transY = y;
	}

	void scalePoint(Point p) {
		p.x = (int) (p.x * scale + transX);
		p.y = (int) (p.y * scale + transY);
	}

	void scaleRect(Rect r) {
		r.set((int) (r.left * scale + transX), (int) (r.top * scale + transY),
				(int) (r.right * scale + transX), (int) (r.bottom * scale + transY));
	}

	void shiftRect(Rect r, int dx, int dy) {
		r.offset(dx, dy);
	}

	boolean ptInChar(Rect r) {
		return tapPoint != null && r.contains(tapPoint.x, tapPoint.y);
	}

	void addAnchorList(Rect r) {
		anchorList.add(r);
	}

	/** Masks cover nothing in this renderer: the page is drawn in one pass. */
	void fillMask(Rect r) {
	}

	//--------------------------------------------------------------------------
	// drawing of characters
	//--------------------------------------------------------------------------

	public void drawAtPoint(String mozi, Point loc) {
		if (mozi == null || context == null) {
			return;
		}
		textPaint.setTextSize(fontsize);
		textPaint.setTypeface(font);
		context.drawText(mozi, loc.x, loc.y, textPaint);
	}

	public void drawAtVpoint(String mozi, Point loc) {
		if (context == null) {
			return;
		}
		textPaint.setTextSize(fontsize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		context.save();
		context.rotate(90.0f, fontsize / 2.0f + loc.x, loc.y - (fm.bottom - fm.top) / 2.0f + fm.bottom);
		context.drawText(mozi, loc.x, loc.y, textPaint);
		context.restore();
	}

	public void drawAtVpointM(String mozi, Point loc) {
		drawAtVpoint(mozi, loc);
	}

	/**
	 * A full-width character in vertical text: brackets, dashes and long vowels turn with the
	 * line, the others stand upright. Returns the advance.
	 */
	float drawVerticalWideChar(zInk charcode, String mozi, Point loc, float bh) {
		if (mozi.length() == 1 && UPRIGHT_ROTATED.indexOf(mozi.charAt(0)) >= 0) {
			drawAtVpoint(mozi, loc);
		} else {
			drawAtPoint(mozi, loc);
		}
		return bh;
	}

	/** The emphasis dot beside a character of horizontal text. */
	void drawHrizontalEM(Point loc) {
		Typeface old = textPaint.getTypeface();
		textPaint.setTypeface(font);
		textPaint.setTextSize(fontsize / 2.0f);
		context.drawText("・", loc.x, loc.y, textPaint);
		textPaint.setTypeface(old);
	}

	/**
	 * A copy of bitmap in which white turns transparent and every other pixel takes color.
	 */
	Bitmap clearBitmapAtWhiteAndFillColor(Bitmap bitmap, int color) {
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = out.getWidth();
		int h = out.getHeight();
		int[] px = new int[w * h];
		out.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			px[i] = ((px[i] & 0xffffff) == 0xffffff) ? Color.TRANSPARENT : color;
		}
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	String convertEntity(zInk ink) {
		String e = ink.chunk.toString().toLowerCase();
		if (e.equals("&amp;")) return "&";
		if (e.equals("&lt;")) return "<";
		if (e.equals("&gt;")) return ">";
		if (e.equals("&quot;")) return "\"";
		if (e.equals("&nbsp;")) return " ";
		if (e.startsWith("&#")) {
			try {
				String n = e.substring(2, e.length() - 1);
				int c = n.startsWith("x") ? Integer.parseInt(n.substring(1), 16) : Integer.parseInt(n);
				return String.valueOf((char) c);
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	//--------------------------------------------------------------------------
	// line and page
	//--------------------------------------------------------------------------

	float feedV() {
		return 0.0f;
	}

	float feedH() {
		return 0.0f;
	}

	/** 1 when the next full cell does not fit on the line, else 0. */
	int tryPlot() {
		if ((pen.stats & 2) != 0) {
			return 0;
		}
		float pitch = pen.fontsize * pen.systemScale;
		if (pen.verticalText) {
			return (pen.y + pitch > pen.bounds.height()) ? 1 : 0;
		}
		return (pen.x + pitch > pen.bounds.width()) ? 1 : 0;
	}

	public void newLine() {
		float p = pen.linespace + pen.lineheightAddition;
		pen.stats |= 2;
		if (pen.verticalText) {
			pen.y = feedV();
			pen.x -= p;
		} else {
			pen.x = feedH();
			pen.y += p;
		}
		pen.lineheightAddition = pen.lineheightAddition_font = pen.fontsize * pen.systemScale;
	}

	boolean pageFull() {
		float pitch = pen.fontsize * pen.systemScale;
		if (pen.verticalText) {
			return pen.x - pitch < 0;
		}
		return pen.y + pitch > pen.bounds.height();
	}

	/** Puts the pen at the head of a page. */
	void penToPageTop() {
		pen.stats |= 2;
		pen.inAnchor = pen.inAnchor && pen.chunk.start > 0;
		pen.lineheightAddition = pen.lineheightAddition_font = pen.fontsize * pen.systemScale;
		pen.linespace = pen.fontsize * pen.systemScale * 0.7f;
		if (pen.verticalText) {
			pen.x = pen.bounds.width();
			pen.y = feedV();
		} else {
			pen.x = feedH();
			pen.y = 0.0f;
		}
	}

	public void makeBlankPage(int page) {
		if (context != null) {
			context.drawColor(Color.WHITE);
		}
	}

	void loadPen(int page) {
		if (page < 0) {
			page = 0;
		}
		if (page >= pagestartsCount) {
			page = pagestartsCount - 1;
		}
		pen = (zPen) pagestarts[page].pen.clone();
		pointercp.data = pointer;
		pointercp.start = pen.chunk.start;
		pointercp.end = (page + 1 < pagestartsCount) ? pagestarts[page + 1].pen.chunk.start : current_part.chunk.end;
		current.chunk.data = pointer;
		current.chunk.start = pointercp.start;
		current.chunk.end = pointercp.start;
	}

	void prerender() {
		textPaint.setAntiAlias(true);
		font = pen.font;
		tapHitAnchor.stat = 0;
		anchorList.clear();
		selectedAnchorStartBounds = new Rect();
		selectedAnchorEndBounds = new Rect();
	}

	/**
	 * Scans the next item from pointercp.start into current and moves past it.
	 */
	void nextItem() {
		int s = pointercp.start;
		char c = pointer[s];
		current.chunk.data = pointer;
		current.chunk.start = s;
		current.tateyoko = 0;
		if (c == '<') {
			int e = DF.ckTagTail(pointer, s, pointercp.end);
			current.chunk.end = Math.min(e + 1, pointercp.end);
			current.stat = STAT_TAG;
		} else if (c == '&' && DF.ckTextScan(pointer, s, Math.min(s + 10, pointercp.end), ";") < Math.min(s + 10, pointercp.end)) {
			current.chunk.end = DF.ckTextScan(pointer, s, pointercp.end, ";") + 1;
			current.stat = STAT_ENTITY;
		} else {
			current.chunk.end = s + 1;
			if (c == ' ' || c == '\t' || c == '\u3000') {
				current.stat = STAT_SPACE;
			} else if (c >= 0x100 && !(c >= 0xff61 && c <= 0xff9f)) {
				current.stat = STAT_WIDE;
			} else if (Character.isLetterOrDigit(c)) {
				current.stat = STAT_HALF;
			} else {
				current.stat = STAT_HALF_MARK;
			}
		}
		pointercp.start = current.chunk.end;
	}

	String tagName(zChunk tag) {
		int s = tag.start + 1;
		int e = s;
		while (e < tag.end && pointer[e] != ' ' && pointer[e] != '>' && pointer[e] != '\t' && pointer[e] != '\r' && pointer[e] != '\n') {
			e++;
		}
		return new String(pointer, s, e - s).toLowerCase();
	}

	boolean lineIsEmpty() {
		return (pen.stats & 2) != 0;
	}

	/**
	 * Lays out (and, when reflowDone and visible, draws) from pointercp.start until the page is
	 * full, the range ends, a tap hits or the work is stopped. current then holds the first item
	 * that is not on the page.
	 */
	public void renderloop() {
		int pageHead = pointercp.start;
		while (pointercp.start < pointercp.end && !stop_op) {
			loopcount++;
			int itemStart = pointercp.start;
			char c = pointer[itemStart];
			if (c == '\r' || c == '\n') {
				pointercp.start++;
				continue;
			}
			nextItem();
			if (current.stat == STAT_TAG) {
				String name = tagName(current.chunk);
				boolean feed = false;
				if (name.equals("br")) {
					feed = true;
				} else if (name.equals("p") || name.equals("/p") || name.equals("div") || name.equals("/div")
						|| (name.length() == 2 && name.charAt(0) == 'h' && Character.isDigit(name.charAt(1)))
						|| (name.length() == 3 && name.startsWith("/h") && Character.isDigit(name.charAt(2)))) {
					feed = !lineIsEmpty();
				} else if (name.equals("a")) {
					int[] se = new int[2];
					if (DF.ckGetParam(pointer, current.chunk.start, current.chunk.end, "href", se)) {
						pen.inAnchor = true;
						tapHitAnchor.chunk = new zChunk(current.chunk);
						tapHitAnchor.stat = STAT_TAG;
					}
				} else if (name.equals("/a")) {
					pen.inAnchor = false;
				} else if (name.equals("rt") || name.equals("rp")) {
					int e = DF.ckTextScan(pointer, pointercp.start, pointercp.end, "</" + name);
					pointercp.start = Math.min(DF.ckTagTail(pointer, e, pointercp.end) + 1, pointercp.end);
				} else if (name.equals("t-code")) {
					if (tryPlot() != 0) {
						newLine();
						if (pageFull() && itemStart > pageHead) {
							pointercp.start = itemStart;
							current.chunk.start = itemStart;
							return;
						}
					}
					handleTCode();
					if (tap && tapHitChar != null) {
						return;
					}
				}
				if (feed) {
					newLine();
					if (pageFull()) {
						current.chunk.start = pointercp.start;
						return;
					}
				}
				continue;
			}
			int r = drawchar(current);
			if (r == 1) {
				newLine();
				if (pageFull() && itemStart > pageHead) {
					pointercp.start = itemStart;
					current.chunk.start = itemStart;
					return;
				}
				r = drawchar(current);
			}
			if (r == 3) {
				return;
			}
			pen.stats &= ~2;
		}
		current.chunk.start = pointercp.start;
	}

	/**
	 * Draws one character at the pen and advances it. 1: does not fit on the line; 3: a tap hit
	 * it; else 0.
	 */
	public int drawchar(zInk charcode) {
		if (tryPlot() != 0) {
			return 1;
		}
		float ch = pen.fontsize * pen.systemScale;
		String mozi = (charcode.stat == STAT_ENTITY) ? convertEntity(charcode) : null;
		if (mozi == null) {
			mozi = charcode.chunk.toString();
		}
		font = pen.font;
		setFontProp(ch);
		float bh = (charcode.stat == STAT_WIDE) ? ch : GetGlyphAdvances(mozi);
		Rect rX = pen.verticalText
				? new Rect((int) (pen.x + pen.bounds.left - ch), (int) (pen.y + pen.bounds.top), (int) (pen.x + pen.bounds.left), (int) (pen.y + pen.bounds.top + bh))
				: new Rect((int) (pen.x + pen.bounds.left), (int) (pen.y + pen.bounds.top), (int) (pen.x + pen.bounds.left + bh), (int) (pen.y + pen.bounds.top + ch));
		if (reflowDone && visible) {
			if (tap && ptInChar(rX)) {
				tapHitChar = charcode;
				return 3;
			}
			if (context != null) {
				Point loc = new Point(rX.left, rX.top);
				scalePoint(loc);
				fontsize = ch * scale;
				loc.y = (int) (asccent * scale + loc.y);
				setCharColor();
				drawAtPoint(mozi, loc);
			}
		}
		if (pen.verticalText) {
			pen.y += bh;
		} else {
			pen.x += bh;
		}
		textCodeCount++;
		return 0;
	}

	/**
	 * A &lt;t-code&gt; tag: true when it consumed its closing tag. This engine has no text codes
	 * of its own; LegacyDotBookThinWrapper draws them.
	 */
	public boolean handleTCode() {
		return false;
	}

	//--------------------------------------------------------------------------
	// reflow and render
	//--------------------------------------------------------------------------

	/**
	 * Scans the body once before layout: the table of contents (h1-h6) and the need of the
	 * Shuei fonts.
	 */
	public void preAnalyzeLoop() {
		contents.clear();
		if (pointer == null) {
			return;
		}
		int i = tgBody.start;
		while (i < tgBody.end) {
			i = DF.ckTextScan(pointer, i, tgBody.end, "<");
			if (i >= tgBody.end) {
				break;
			}
			int e = DF.ckTagTail(pointer, i, tgBody.end);
			zChunk tag = new zChunk(pointer, i, Math.min(e + 1, tgBody.end));
			String name = tagName(tag);
			if (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6') {
				int close = DF.ckTextScan(pointer, tag.end, tgBody.end, "</" + name);
				String label = plainText(tag.end, close).trim();
				contents.add(new TableContent(label, tag.end, getPartIndex(tag.end)));
			} else if (name.equals("t-code") && DF.ckGetValue(pointer, tag.start, tag.end, "sjis") != DF.ERROR_VALUE) {
				needShueiFont = true;
			}
			i = tag.end;
		}
	}

	public void beforeRendering() {
		textPaint.setAntiAlias(true);
		initFont(needShueiFont);
	}

	public boolean gessComicMode() {
		return false;
	}

	/**
	 * Lays the current part out into pages inside rect; fontScale is the user's font size
	 * setting, binding 1 vertical else horizontal.
	 */
	public void firstReflow(Rect rect, float fontScale, int binding) {
		pen.verticalText = (binding == 1);
		pen.fontsize = Math.max(8.0f, Math.min(rect.width(), rect.height()) / 40.0f * (1.0f + fontScale / 2.0f));
		paginate(rect);
		firstReflow = false;
	}

	/**
	 * Lays out again when not yet laid out; the rect of a zoomed drawing changes only the
	 * transform, not the pages.
	 */
	public void reflow(Rect rect) {
		if (!reflowDone) {
			paginate(rect);
		}
	}

	void paginate(Rect rect) {
		reflowDone = false;
		if (pointer == null || current_part == null) {
			return;
		}
		display = new Rect(rect);
		int mx = rect.width() / 20;
		int my = rect.height() / 20;
		pen.bounds = new Rect(mx, my, rect.width() - mx, rect.height() - my);
		pen.systemScale = 1.0f;
		pen.inAnchor = false;
		pen.chunk = new zChunk(pointer, current_part.chunk.start, current_part.chunk.end);
		Canvas saved = context;
		context = null;
		visible = false;
		tap = false;
		ArrayList<zPage> pages = new ArrayList<zPage>();
		pointercp.data = pointer;
		pointercp.start = current_part.chunk.start;
		pointercp.end = current_part.chunk.end;
		penToPageTop();
		do {
			if (stop_op) {
				context = saved;
				return;
			}
			pen.chunk.start = pointercp.start;
			pages.add(new zPage(pen));
			if (pages.size() > PAGE_LIMIT) {
				context = saved;
				throw new LunaOutOfPageLimitException();
			}
			renderloop();
			penToPageTop();
		} while (pointercp.start < pointercp.end);
		pagestartsCount = pages.size();
		// One more entry past the last page marks the end of the part.
		pen.chunk.start = current_part.chunk.end;
		pages.add(new zPage(pen));
		pagestarts = pages.toArray(new zPage[0]);
		context = saved;
		reflowDone = true;
	}

	public void render(Canvas canvas, int page) {
		if (!reflowDone || page < 0 || page >= pagestartsCount) {
			return;
		}
		context = canvas;
		visible = true;
		tap = false;
		currentPage = page;
		makeBlankPage(page);
		loadPen(page);
		prerender();
		renderloop();
		context = null;
	}

	//--------------------------------------------------------------------------
	// pages, parts, offsets
	//--------------------------------------------------------------------------

	public int getPageOffset(int page) {
		if (page < 0 || page >= pagestartsCount) {
			return -1;
		}
		return pagestarts[page].pen.chunk.start;
	}

	public int pageCenterOffset(int page) {
		if (page < 0 || page >= pagestartsCount) {
			return -1;
		}
		int s = pagestarts[page].pen.chunk.start;
		int e = (page + 1 < pagestartsCount) ? pagestarts[page + 1].pen.chunk.start : current_part.chunk.end;
		return (s + e) / 2;
	}

	/** The page of the current part that holds offset, or -1. */
	public int findPage(int offset) {
		if (!reflowDone || pagestartsCount == 0 || offset < current_part.chunk.start || offset > current_part.chunk.end) {
			return -1;
		}
		int page = 0;
		while (page + 1 < pagestartsCount && pagestarts[page + 1].pen.chunk.start <= offset) {
			page++;
		}
		return page;
	}

	public int indexpageOffset() {
		return getPageOffset(currentPage);
	}

	public int getPartStartOffset(int part) {
		if (part < 0 || part >= partsList.list.size()) {
			return -1;
		}
		return partsList.getStartOffset(part);
	}

	public int getPartIndex(int offset) {
		int i = partsList.SearchOffset(offset);
		return (i == -1) ? 0 : i;
	}

	/** The part that holds offset, else the first part after it, else -1. */
	public int getNearestPartIndex(int offset) {
		int i = partsList.SearchOffset(offset);
		if (i != -1) {
			return i;
		}
		for (int n = 0; n < partsList.list.size(); n++) {
			if (partsList.list.get(n).chunk.start >= offset) {
				return n;
			}
		}
		return -1;
	}

	/** A part that the comic layout can not show; every part of a text book shows. */
	public boolean isDisablePart(int offset) {
		return comicMode && partsList.SearchOffset(offset) == -1;
	}

	public boolean isCurrentPart(int index) {
		return index == currentPartIndex;
	}

	public TableContent[] getContentsTable() {
		return contents.toArray(new TableContent[0]);
	}

	//--------------------------------------------------------------------------
	// text
	//--------------------------------------------------------------------------

	/** The text between two offsets without its tags, entities resolved. */
	public String plainText(int start, int end) {
		StringBuilder sb = new StringBuilder();
		start = Math.max(start, 0);
		end = Math.min(end, pointer.length);
		int i = start;
		while (i < end) {
			char c = pointer[i];
			if (c == '<') {
				i = DF.ckTagTail(pointer, i, end) + 1;
				continue;
			}
			if (c == '&') {
				int e = DF.ckTextScan(pointer, i, Math.min(i + 10, end), ";");
				if (e < Math.min(i + 10, end)) {
					zInk ink = new zInk();
					ink.chunk = new zChunk(pointer, i, e + 1);
					String s = convertEntity(ink);
					if (s != null) {
						sb.append(s);
						i = e + 1;
						continue;
					}
				}
			}
			if (c != '\r' && c != '\n') {
				sb.append(c);
			}
			i++;
		}
		return sb.toString();
	}

	public String getSelectedText(int start, int end) {
		if (pointer == null || start < 0 || end < start) {
			return "";
		}
		return plainText(start, end + 1);
	}

	public void clearFindSelected() {
		findselected.start = 0;
		findselected.end = 0;
	}

	private boolean inTag(int offset) {
		for (int i = offset - 1; i >= tgBody.start; i--) {
			if (pointer[i] == '>') {
				return false;
			}
			if (pointer[i] == '<') {
				return true;
			}
		}
		return false;
	}

	/**
	 * The offset of the next occurrence of str after the current find (or from the start of page),
	 * or -1. The find is highlighted when drawn.
	 */
	public int findnext(String str, int page) {
		if (str == null || str.length() == 0 || pointer == null) {
			return -1;
		}
		int from = getPageOffset(page);
		if (findselected.end > findselected.start && findselected.start >= from) {
			from = findselected.start + 1;
		}
		for (int i = DF.ckTextScan(pointer, Math.max(from, tgBody.start), tgBody.end, str); i < tgBody.end;
				i = DF.ckTextScan(pointer, i + 1, tgBody.end, str)) {
			if (!inTag(i)) {
				findselected.start = i;
				findselected.end = i + str.length();
				return i;
			}
		}
		return -1;
	}

	/**
	 * The offset of the occurrence of str before the current find (or before page), or -1.
	 */
	public int findprev(String str, int page) {
		if (str == null || str.length() == 0 || pointer == null) {
			return -1;
		}
		int before = getPageOffset(page);
		int pageEnd = (before == -1) ? -1 : ((page + 1 < pagestartsCount) ? getPageOffset(page + 1) : current_part.chunk.end);
		if (findselected.end > findselected.start && findselected.start < pageEnd) {
			before = findselected.start;
		}
		int found = -1;
		for (int i = DF.ckTextScan(pointer, tgBody.start, tgBody.end, str); i < before;
				i = DF.ckTextScan(pointer, i + 1, tgBody.end, str)) {
			if (!inTag(i)) {
				found = i;
			}
		}
		if (found != -1) {
			findselected.start = found;
			findselected.end = found + str.length();
		}
		return found;
	}

	//--------------------------------------------------------------------------
	// hit test and links
	//--------------------------------------------------------------------------

	/** The item drawn under pt on page, or null. */
	public zInk ptInBook(Point pt, int page) {
		if (!reflowDone) {
			return null;
		}
		selectedAnchor = new zChunk();
		Canvas saved = context;
		context = null;
		visible = true;
		tap = true;
		tapPoint = new Point(pt);
		tapHitChar = null;
		loadPen(page);
		prerender();
		renderloop();
		tap = false;
		context = saved;
		return tapHitChar;
	}

	private String anchorHref() {
		if (selectedAnchor == null || selectedAnchor.end <= selectedAnchor.start || pointer == null) {
			return null;
		}
		int[] se = new int[2];
		if (!DF.ckGetParam(pointer, selectedAnchor.start, selectedAnchor.end, "href", se)) {
			return null;
		}
		return new String(pointer, se[0], se[1] - se[0]);
	}

	/**
	 * Follows the anchor the last ptInBook hit: 0 for a jump inside the book (dotAreaType[0] its
	 * part, dotAreaType[2] its offset), -100 for a web link and -200 for a mail link (their URL in
	 * anchorString[0]), -1 for none.
	 */
	public int doAnchor(Point pt, int[] dotAreaType, String[] anchorString, Point anchorPoint) {
		String href = anchorHref();
		if (href == null) {
			return -1;
		}
		if (href.startsWith("#")) {
			String name = href.substring(1);
			int i = tgBody.start;
			while ((i = DF.ckTextScan(pointer, i, tgBody.end, "<a ")) < tgBody.end) {
				int e = DF.ckTagTail(pointer, i, tgBody.end);
				int[] se = new int[2];
				if (DF.ckGetParam(pointer, i, e + 1, "name", se) && name.equals(new String(pointer, se[0], se[1] - se[0]))) {
					dotAreaType[0] = getPartIndex(e + 1);
					dotAreaType[1] = 0;
					dotAreaType[2] = e + 1;
					return 0;
				}
				i = e + 1;
			}
			return -1;
		}
		anchorString[0] = href;
		if (href.startsWith("http")) {
			return -100;
		}
		if (href.startsWith("mailto")) {
			return -200;
		}
		return -1;
	}

	public String doUrlJump() {
		return anchorHref();
	}
}
