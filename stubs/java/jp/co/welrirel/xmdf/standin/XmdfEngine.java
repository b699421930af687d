package jp.co.welrirel.xmdf.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import jp.co.welrirel.android.xmdfbook.dnp.standard.depend.DRx_depend;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.BookmarkInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.MarkInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.PointerInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.ScreenBuffer;

/**
 * Stand-in for the native XMDF engine libXmdfViewer, which cannot be had: the viewer's JNI methods
 * are forwarded here (by the Robolectric shadows beside it, Shadow{XmdfView,XmdfCharSelectDetector,...}).
 * It does not read the XMDF format. It reads the book file as UTF-8 text: a blank line ends a
 * section, and the first line of each section is its index entry. The whole book is one flow
 * (flow ID and flow index 0) and positions are character offsets in it. Text is laid out
 * horizontally on a grid of square cells and drawn through DRx_depend into the view's buffer,
 * as the engine does, and then the view's callbacks are called.
 */
public final class XmdfEngine {

	/** The callbacks of XmdfView that the engine calls. */
	public interface Display {
		void bookInfo(String title, String author, String publisher, int width, int height);

		void drawStart();

		void drawEnd();

		void charInfo(boolean direction, int fontSize, boolean ruby);
	}

	/** IndexActivity's callback for one index entry. */
	public interface IndexEntries {
		void entry(int level, char[] name, int rate);
	}

	/** jniBookOpen's results: success, and a book file that cannot be read. */
	public static final int OPEN_NORMAL = 0;
	public static final int OPEN_NOTFOUND = 1;

	/** Status values of jniGetStatus. */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_OPENED = 1;
	public static final int STATUS_CHAR_SELECT = 6;

	private static final int SELECTION_COLOR = 0xFF9CC8F0;

	private static XmdfEngine instance = new XmdfEngine();

	private Display view;
	private ScreenBuffer buffer;
	private String text;
	private final ArrayList<Integer> sections = new ArrayList<Integer>();
	private int width;
	private int height;
	private int fontSize;
	private int lineSpace;
	private int letterSpace;
	private int marginTop;
	private int marginLeft;
	private int marginBottom;
	private int marginRight;
	private int fgColor;
	private int bgColor;
	private int[] cellX;
	private int[] cellY;
	private final ArrayList<Integer> pageStarts = new ArrayList<Integer>();
	private int page;
	private int status = STATUS_NONE;
	private int selectionStart = -1;
	private int selectionEnd = -1;
	private int markColor = 0xFF6DAAD8;
	/** Marker ranges drawn on the page: start, end (inclusive) and ARGB colour. */
	private final ArrayList<int[]> marks = new ArrayList<int[]>();

	private XmdfEngine() {
	}

	public static XmdfEngine get() {
		return instance;
	}

	/** jniInitializeObject: the buffer to draw into and the view to call back. */
	public void setTarget(ScreenBuffer buffer, Display view) {
		this.buffer = buffer;
		this.view = view;
	}

	/** jniReleaseObject and jniFinalizeAll: forgets the view and the book. */
	public void release() {
		instance = new XmdfEngine();
	}

	public boolean isOpened() {
		return text != null;
	}

	public int getStatus() {
		return status;
	}

	private static String readBook(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)
					.replace("\r\n", "\n");
		} catch (IOException e) {
			return null;
		}
	}

	/** jniGetSimpleBookinfo: reports the title (the file name), with no fixed content size. */
	public boolean getSimpleBookInfo(String path) {
		if ((path == null) || !new File(path).isFile()) {
			return false;
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		view.bookInfo((dot > 0) ? name.substring(0, dot) : name, "", "", 0, 0);
		return true;
	}

	/** jniBookOpen: 0 on success, 1 when the file cannot be read. */
	public int open(String path, int left, int top, int right, int bottom, int fontSize, int lineSpace,
			int letterSpace, int marginTop, int marginBottom, int marginLeft, int marginRight, int fgColor,
			int bgColor, int startOffset) {
		String book = readBook(path);
		if (book == null) {
			return OPEN_NOTFOUND;
		}
		text = book;
		sections.clear();
		for (int i = 0; i < text.length(); i = text.indexOf("\n\n", i) + 2) {
			while ((i < text.length()) && (text.charAt(i) == '\n')) {
				i++;
			}
			if (i < text.length()) {
				sections.add(i);
			}
			if (text.indexOf("\n\n", i) < 0) {
				break;
			}
		}
		this.width = right - left;
		this.height = bottom - top;
		this.fgColor = fgColor;
		this.bgColor = bgColor;
		setCharInfo(fontSize, lineSpace, letterSpace, marginTop, marginBottom, marginLeft, marginRight,
				fgColor, bgColor);
		page = pageOf(startOffset);
		status = STATUS_OPENED;
		render();
		return OPEN_NORMAL;
	}

	/** jniBookClose: the position of the page shown, then the book is closed. */
	public BookmarkInfo close() {
		BookmarkInfo info = headOfPage();
		text = null;
		status = STATUS_NONE;
		return info;
	}

	/** jniSetCharInfo: lays the book out again, keeping the first character of the page. */
	public boolean setCharInfo(int fontSize, int lineSpace, int letterSpace, int marginTop, int marginBottom,
			int marginLeft, int marginRight, int fgColor, int bgColor) {
		if (text == null) {
			return false;
		}
		int keep = pageStarts.isEmpty() ? 0 : pageStarts.get(page);
		this.fontSize = Math.max(fontSize, 8);
		this.lineSpace = lineSpace;
		this.letterSpace = letterSpace;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.fgColor = fgColor;
		this.bgColor = bgColor;
		layout();
		page = pageOf(keep);
		render();
		return true;
	}

	/** jniSetWindowRect: a new page size. */
	public boolean setWindowRect(int left, int top, int right, int bottom) {
		width = right - left;
		height = bottom - top;
		return setCharInfo(fontSize, lineSpace, letterSpace, marginTop, marginBottom, marginLeft, marginRight,
				fgColor, bgColor);
	}

	private void layout() {
		int pitchX = fontSize + letterSpace;
		int pitchY = fontSize + lineSpace;
		int right = Math.max(width - marginRight, marginLeft + pitchX);
		int bottom = Math.max(height - marginBottom, marginTop + pitchY);
		cellX = new int[text.length()];
		cellY = new int[text.length()];
		pageStarts.clear();
		pageStarts.add(0);
		int x = marginLeft;
		int y = marginTop;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c != '\n') && (x + pitchX > right)) {
				x = marginLeft;
				y += pitchY;
			}
			if (y + pitchY > bottom) {
				pageStarts.add(i);
				x = marginLeft;
				y = marginTop;
			}
			cellX[i] = x;
			cellY[i] = y;
			if (c == '\n') {
				x = marginLeft;
				y += pitchY;
			} else {
				x += pitchX;
			}
		}
	}

	private int pageOf(int offset) {
		int found = 0;
		for (int i = 0; i < pageStarts.size(); i++) {
			if (pageStarts.get(i) <= offset) {
				found = i;
			}
		}
		return found;
	}

	private int pageStart() {
		return pageStarts.get(page);
	}

	/** Offset after the last character of the page. */
	private int pageEnd() {
		return (page + 1 < pageStarts.size()) ? pageStarts.get(page + 1) : text.length();
	}

	/** Draws the page shown into the buffer and tells the view. */
	public void render() {
		if ((text == null) || (buffer == null) || (buffer.getCanvas() == null)) {
			return;
		}
		DRx_depend.DRx_drawFillRectXY2(0, 0, width, height, bgColor, buffer);
		for (int[] mark : marks) {
			fillCells(mark[0], mark[1], mark[2]);
		}
		if (selectionStart >= 0) {
			fillCells(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd),
					SELECTION_COLOR);
		}
		for (int i = pageStart(); i < pageEnd(); i++) {
			char c = text.charAt(i);
			if (c != '\n') {
				DRx_depend.DRx_drawCharXY2(cellX[i] + fontSize / 2f, cellY[i] + fontSize / 2f, fontSize, fontSize,
						false, 0, 0, 0, 0, c, fgColor, fgColor, 0, false, false, buffer);
			}
		}
		if (view != null) {
			view.drawStart();
			view.drawEnd();
		}
	}

	private void fillCells(int start, int end, int color) {
		for (int i = Math.max(start, pageStart()); (i <= end) && (i < pageEnd()); i++) {
			DRx_depend.DRx_drawFillRectXY2(cellX[i], cellY[i], cellX[i] + fontSize + letterSpace,
					cellY[i] + fontSize + lineSpace, color, buffer);
		}
	}

	public int currentRate() {
		if ((text == null) || (pageStarts.size() < 2)) {
			return 0;
		}
		return page * 100 / (pageStarts.size() - 1);
	}

	public boolean canTurn(boolean next) {
		return (text != null) && (next ? (page + 1 < pageStarts.size()) : (page > 0));
	}

	/** jniTurnPage and jniMoveLine: one page forward or back. */
	public boolean turn(boolean next) {
		if (!canTurn(next)) {
			return false;
		}
		page += next ? 1 : -1;
		render();
		return true;
	}

	public boolean jumpRate(int rate) {
		if (text == null) {
			return false;
		}
		page = Math.max(0, Math.min(pageStarts.size() - 1, Math.round(rate * (pageStarts.size() - 1) / 100f)));
		render();
		return true;
	}

	/** Shows the page with the character at offset. */
	public boolean jumpOffset(long offset) {
		if ((text == null) || (offset < 0) || (offset > text.length())) {
			return false;
		}
		page = pageOf((int) offset);
		render();
		return true;
	}

	private BookmarkInfo positionOf(int offset) {
		BookmarkInfo info = new BookmarkInfo();
		info.offset = offset;
		int line = text.lastIndexOf('\n', Math.max(offset - 1, 0));
		int end = text.indexOf('\n', offset);
		info.topString = text.substring(offset, (end < 0) ? text.length() : end);
		info.rate = currentRate();
		info.sioriString = info.rate + "%";
		info.blockNo = (line < 0) ? 0 : line;
		return info;
	}

	public BookmarkInfo headOfPage() {
		return (text == null) ? null : positionOf(pageStart());
	}

	public BookmarkInfo endOfPage() {
		return (text == null) ? null : positionOf(Math.max(pageStart(), pageEnd() - 1));
	}

	/** jniCreateIndex: one entry per section, with its position in percent. */
	public boolean createIndex(IndexEntries entries) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < sections.size(); i++) {
			int start = sections.get(i);
			int end = text.indexOf('\n', start);
			String name = text.substring(start, (end < 0) ? text.length() : end);
			int rate = (pageStarts.size() < 2) ? 0 : pageOf(start) * 100 / (pageStarts.size() - 1);
			entries.entry(i + 1, name.toCharArray(), rate);
		}
		return true;
	}

	/** jniIndexJump: index numbers start at 1. */
	public boolean indexJump(int number) {
		if ((number < 1) || (number > sections.size())) {
			return false;
		}
		return jumpOffset(sections.get(number - 1));
	}

	/** jniSearchBody: the next or previous match from the selection or the page, shown selected. */
	public boolean search(String word, boolean next) {
		if ((text == null) || (word == null) || word.isEmpty()) {
			return false;
		}
		int from = (selectionStart >= 0) ? selectionStart : pageStart();
		int found = next ? text.indexOf(word, (selectionStart >= 0) ? from + 1 : from)
				: text.lastIndexOf(word, from - 1);
		if (found < 0) {
			return false;
		}
		selectionStart = found;
		selectionEnd = found + word.length() - 1;
		return jumpOffset(found);
	}

	public boolean searchEnd() {
		clearSelection();
		return true;
	}

	/** The offset of the character under (x, y) on the page, or -1. */
	private int hit(int x, int y) {
		if (text == null) {
			return -1;
		}
		for (int i = pageStart(); i < pageEnd(); i++) {
			if ((text.charAt(i) != '\n') && (x >= cellX[i]) && (x < cellX[i] + fontSize + letterSpace)
					&& (y >= cellY[i]) && (y < cellY[i] + fontSize + lineSpace)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isOnText(int x, int y) {
		return hit(x, y) >= 0;
	}

	public boolean startCharSelect() {
		if (text == null) {
			return false;
		}
		status = STATUS_CHAR_SELECT;
		return true;
	}

	private PointerInfo selection() {
		int start = Math.min(selectionStart, selectionEnd);
		int end = Math.max(selectionStart, selectionEnd);
		render();
		return new PointerInfo(text.substring(start, end + 1), 0, start, end, cellX[start], cellY[start], fontSize,
				fontSize, cellX[end] + fontSize, cellY[end] + fontSize, fontSize, fontSize);
	}

	/** jniMarkPointerPress: starts a selection at the character under the point. */
	public PointerInfo selectPress(int x, int y) {
		int offset = hit(x, y);
		if ((status != STATUS_CHAR_SELECT) || (offset < 0)) {
			return null;
		}
		selectionStart = offset;
		selectionEnd = offset;
		return selection();
	}

	/** jniMarkPointerMove, jniMarkPointerRelease, jniMarkReSelectMove: moves the end. */
	public PointerInfo selectMove(int x, int y) {
		int offset = hit(x, y);
		if ((status != STATUS_CHAR_SELECT) || (selectionStart < 0)) {
			return null;
		}
		if (offset >= 0) {
			selectionEnd = offset;
		}
		return selection();
	}

	/** jniChangeCharselrange: moves the start or the end of the selection. */
	public PointerInfo changeSelection(boolean start, int x, int y) {
		int offset = hit(x, y);
		if ((status != STATUS_CHAR_SELECT) || (selectionStart < 0) || (offset < 0)) {
			return null;
		}
		int low = Math.min(selectionStart, selectionEnd);
		int high = Math.max(selectionStart, selectionEnd);
		selectionStart = start ? offset : low;
		selectionEnd = start ? high : offset;
		return selection();
	}

	/** jniMarkReSelect: selects a saved marker again. */
	public PointerInfo reselect(long start, long end) {
		if ((text == null) || (start < 0) || (end >= text.length()) || (start > end)) {
			return null;
		}
		jumpOffset(start);
		selectionStart = (int) start;
		selectionEnd = (int) Math.min(end, pageEnd() - 1);
		return selection();
	}

	/** jniClearcharsel: leaves character selection. */
	public boolean clearSelection() {
		selectionStart = -1;
		selectionEnd = -1;
		if (text != null) {
			status = STATUS_OPENED;
			render();
		}
		return true;
	}

	/** jniMarkCreate: a marker over the range, with the engine's marker colour. */
	public MarkInfo createMark(long start, long end) {
		if ((text == null) || (start < 0) || (end >= text.length()) || (start > end)) {
			return null;
		}
		return new MarkInfo(0, 0, start, end, text.substring((int) start, (int) end + 1), pageOf((int) start)
				* 100 / Math.max(pageStarts.size() - 1, 1), (markColor >> 16) & 0xFF, (markColor >> 8) & 0xFF,
				markColor & 0xFF, "", 0, "", "", 0);
	}

	/** jniGetUserMark: the drawn marker under the point, or null. */
	public MarkInfo markAt(int x, int y) {
		int offset = hit(x, y);
		for (int[] mark : marks) {
			if ((offset >= mark[0]) && (offset <= mark[1])) {
				MarkInfo info = createMark(mark[0], mark[1]);
				info.setMarkColor((mark[2] >> 16) & 0xFF, (mark[2] >> 8) & 0xFF, mark[2] & 0xFF);
				return info;
			}
		}
		return null;
	}

	public boolean setMarkColor(int r, int g, int b) {
		markColor = 0xFF000000 | (r << 16) | (g << 8) | b;
		return true;
	}

	/** jniCreateMarkdraw: draws a marker with the colour set last. */
	public boolean addMarkDraw(long start, long end) {
		marks.add(new int[] { (int) start, (int) end, markColor });
		return true;
	}

	public boolean clearMarks() {
		marks.clear();
		return true;
	}

	/** jniMarkClear: removes the drawn marker over the range. */
	public boolean clearMark(long start, long end) {
		for (int i = marks.size() - 1; i >= 0; i--) {
			if ((marks.get(i)[0] == start) && (marks.get(i)[1] == end)) {
				marks.remove(i);
			}
		}
		render();
		return true;
	}

	/** jniMarkRedraw */
	public int redraw() {
		render();
		return 0;
	}

	/** jniGetCharInfo: reports the character settings to the view. */
	public boolean reportCharInfo(boolean direction, boolean ruby) {
		if (view != null) {
			view.charInfo(direction, fontSize, ruby);
		}
		return true;
	}
}
