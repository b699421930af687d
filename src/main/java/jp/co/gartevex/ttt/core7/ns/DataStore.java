/*
 * Holds the reader's process-wide state in static fields and sends page work to one of two
 * engines: the legacy wrapper in dotbook or the newer engine in notbook. initDotbook opens
 * currentFilename and tries the newer engine first. reflowDotbook then lays the book out for a
 * view size taken from screen_width, screen_height and viewmode. The draw methods render pages
 * into three reusable screen bitmaps, and drawPages_state records which part and page each bitmap
 * holds. Settings, last page, bookmarks and direction are kept in the "LunaViewer_Pref"
 * preferences, and a page history is saved to a private file. currentActivity must be set before
 * any preference or display call, and initBitmaps should run before initDotbook so the meta layers
 * exist.
 */
package jp.co.gartevex.ttt.core7.ns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import jp.co.gartevex.ttt.core7.metalayer.TTTMetaLayer;
import jp.co.gartevex.ttt.core7.ns.js.DrawPageBitmapState;
import jp.co.gartevex.ttt.luna.exception.LunaIncorrectCP_MASTER_KEY_Exception;
import jp.co.gartevex.ttt.luna.exception.LunaInvalidTTTException;
import jp.co.gartevex.ttt.luna.exception.LunaOutOfPageLimitException;
import jp.co.gartevex.ttt.luna.exception.LunaUnknownException;

import unnamed.CommonHelpers;

/**
 * Every member is static except getViewerLevel and setViewerLevel, so all callers share one book,
 * one view size and one page history.
 */
public class DataStore {
	private static Tlog log = new Tlog("DataStore");

	public static final boolean SHUEI_RESOURCE = false;

	public static final int SHORTLEN = 320;
	public static final int LONGLEN = 480;
	public static final float DEFIMAGESIZE = 480;
	public static final float MAXIMAGESIZE = 1600;

	public static final int stockedBitmapScaleOnLandscape = 2;

	private static final String TYPE_OF_BOOK = "BOOK";
	public static final String IPAFONTPATH = Environment.getExternalStorageDirectory() + "/T-Time_Touch/Fonts";
	public static final String SHUEIFONTPATH = Environment.getExternalStorageDirectory() + "/T-Time_Touch/Fonts";
	public static String currentFilename = null;
	public static String curContentsName = null;
	public static String baseFilename = null;

	public static LegacyDotBookThinWrapper dotbook = null;
	public static NewDotBook notbook = null;
	/**
	 * Raw view size in pixels, set by setViewSize. Layout and drawing read it through getViewWidth
	 * and getViewHeight.
	 */
	public static int screen_width = SHORTLEN;
	public static int screen_height = LONGLEN;
	public static int page_width = 320;
	public static int page_height = 480;
	public static int current_page = 0;
	/**
	 * Direction flag. getBinding sets 0 for the stored "横書き", 1 for "縦書き" and -1 for anything
	 * else. getDotBookDefaultStroke overwrites it from the book's own stroke property.
	 */
	public static int verticalText = 1;
	/**
	 * One of MODE_PORTRAIT, MODE_ZOOMPORTRAIT or MODE_LANDSCAPE. isLandscape resets it from the
	 * screen shape, and several methods later downgrade LANDSCAPE to ZOOMPORTRAIT.
	 */
	public static int viewmode = 0;
	public static int bmpPage = -1;
	public static float fontsize = 1;
	public static float maxScale = 5f;
	public static float pageScale = 1;
	public static boolean autoComicmodeConfigration = true;
	public static boolean comicmode = false;
	public static boolean forceMihirakiOnLandscape = false;
	public static int fontMode = 2;
	public static boolean spread = false;
	public static boolean swipeDirectionIsX = false;
	public static float prevX = 0;
	public static float prevY = 0;
	public static float prevRatio = 0;
	public static float prevScale = 1;
	public static Activity currentActivity = null;
	/**
	 * Three screen bitmaps indexed by screen position. Each is created lazily by getDrawBitmaps,
	 * and the drawPages_state entry at the same index says which page it holds.
	 */
	public static Bitmap[] drawBitmaps = new Bitmap[3];
	public static DrawPageBitmapState[] drawPages_state = new DrawPageBitmapState[3];
	public static Bitmap stockedBitmap = null;

	public static final int MODE_PORTRAIT = 0;
	public static final int MODE_ZOOMPORTRAIT = 1;
	public static final int MODE_LANDSCAPE = 2;

	/**
	 * Page history with eleven slots. backPagesPos is the current entry, entries after it are
	 * forward history, and -1 marks an empty slot.
	 */
	public static long[] backPages = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	public static int backPagesPos = 0;

	public static boolean bstartThread = false;
	public static boolean bstopThread = false;
	public static boolean bcancelThread = false;
	/**
	 * Set when initDotbook opened the file with the newer engine. isInitiatedDotBook then trusts
	 * dotBookIsInitiated without checking dotbook.
	 */
	public static boolean needNewdotbook = false;
	private static boolean dotBookIsInitiated = false;
	public static boolean isDotBookContent = false;

	/**
	 * One-shot request, consumed by the next reflowLDotbook, which runs preAnalyzeLoop and clears
	 * the flag.
	 */
	public static boolean requestPreAnalyze = false;

	/**
	 * Low 32 bits of a packed position. convertOffset fills it, and getOffset packs it back.
	 */
	public static int pageNumber_ComicMode = 0;

	public static int getAvailableStockImageSize() {
		return 0;
	}

	// 描画ビットマップごとのメタレイヤ
	static TTTMetaLayer[] metaLayers = new TTTMetaLayer[3];
	/**
	 * The layer handed to dotbook before drawing. Its slots are created by initBitmaps and picked
	 * by setCurrentMetaLayer or initLDotbook.
	 */
	public static TTTMetaLayer currentMetaLayer = null;
	public static int currentMetaLayerIndex = -1;

	/**
	 * Splits a packed position: the high 32 bits are returned as the text offset, and the low 32
	 * bits go to pageNumber_ComicMode as a side effect. For (1000L << 32) | 7 it returns 1000 and
	 * sets the page field to 7.
	 */
	public static int convertOffset(long pOffset) {

		int ret;
		pageNumber_ComicMode = (int) (pOffset & 0x00000000FFFFFFFF);
		ret = (int) ((pOffset >> 32) & 0x00000000FFFFFFFF);
		return ret;
	}

	/**
	 * isLandscape first recomputes viewmode from the new size. The request flag can then turn
	 * landscape into zoomed portrait. The display rectangle is set last because getViewHeight
	 * depends on the final viewmode.
	 */
	public static void setViewSize(int width, int height, boolean pMihirakiHenkan_Req) {
		screen_width = width;
		screen_height = height;
		isLandscape();
		if (pMihirakiHenkan_Req && viewmode == MODE_LANDSCAPE) {
			viewmode = MODE_ZOOMPORTRAIT;
		}
		if (dotbook != null) {
			dotbook.display = new Rect(0, 0, getViewWidth(), getViewHeight());
		}
	}

	/**
	 * Replaces every state object. clearDrawPages only edits existing ones, so this must run
	 * first, or the later accesses fail on null.
	 */
	public static void resetPages() {
		for (int index = 0; index < drawPages_state.length; index++) {
			drawPages_state[index] = new DrawPageBitmapState();
			drawPages_state[index].pageNumberInPart = -1;
		}
	}

	public static void clearDrawPages() {
		for (int index = 0; index < drawPages_state.length; index++) {
			drawPages_state[index].absOffset = -1;
			drawPages_state[index].pageNumberInPart = -1;
			drawPages_state[index].partIndex = -1;
		}
	}

	public static void setStorePos(float x, float y) {
		prevX = x;
		prevY = y;
	}

	public static void setScreenSize(Context view) {
	}

	/**
	 * Position of the current page's centre as the legacy engine reports it, or -1 when no legacy
	 * book is open.
	 */
	public static int getCurrentOffset() {
		if (dotbook == null) {
			return -1;
		}
		return dotbook.pageCenterOffset(current_page);
	}

	/**
	 * dowload済みのフォントの利用
	 */
	public static void initFonts(boolean fromAssets) {
		// Font setup is delegated to UserFont. When not reading from assets, the font is also
		// loaded from file.
		UserFont.setShueiFromAssets(DataStore.currentActivity, fromAssets);
		if (!fromAssets) {
			UserFont.setShueimFromFile(null);
		}
	}

	/**
	 * Inverse of convertOffset: the text offset goes in the high half and pageNumber_ComicMode in
	 * the low half. With no legacy book the offset is -1, so the high half becomes all ones.
	 */
	public static long getOffset() {
		int offset = getCurrentOffset();
		return ((long) pageNumber_ComicMode & 0x00000000FFFFFFFFL) | ((long) offset << 32 & 0xFFFFFFFF00000000L);
	}

	public static int getCurrentPageStartOffset() {
		// Assumes an open legacy book whose pagestarts covers current_page.
		return dotbook.pagestarts[current_page].pen.chunk.start;
	}

	public static int getCurrentPageStartOffsetForSyncOffset() {
		// On the first page of a part, the part's own start offset is used instead of the first
		// page's start.
		if (DataStore.current_page == 0) {
			return dotbook.partsList.getStartOffset(dotbook.currentPartIndex);
		}
		return dotbook.pagestarts[current_page].pen.chunk.start;
	}

	public static int getCurrentPageEndOffset() {
		// Past the last page, the end of the last page's chunk is used. Otherwise the page ends
		// one position before the next page starts.
		if (DataStore.current_page + 1 > dotbook.pagestartsCount) {
			return dotbook.pagestarts[dotbook.pagestartsCount - 1].pen.chunk.end;
		}
		return dotbook.pagestarts[current_page + 1].pen.chunk.start - 1;
	}

	public static int getDotBookDefaultStroke() {
		// Uses the book's stroke property when the book, its dip and its prop are all present, and
		// falls back to 1 otherwise. verticalText is updated either way.
		if (dotbook != null && dotbook.dip != null && dotbook.dip.prop != null) {
			verticalText = dotbook.dip.prop.stroke;
			return verticalText;
		}
		verticalText = 1;
		return verticalText;
	}

	public static float getFontSize() {
		// Reads the stored font scale, 2.0 when unset, and caches it in fontsize.
		fontsize = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE).getFloat("vj_luna2_font_scale_setting",
				2.0f);
		return fontsize;
	}

	public static int getBinding() {
		// An unset setting reads as "", which matches neither string and yields -1.
		String str = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE).getString("kumi_setting", "");
		if ("横書き".equals(str)) {
			verticalText = 0;
		} else {
			verticalText = -1;
		}
		if ("縦書き".equals(str)) {
			verticalText = 1;
		}
		return verticalText;
	}

	public static void setBinding(int binding) {
		SharedPreferences pref = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		if (binding == 0) {
			ed.putString("kumi_setting", "横書き");
		} else {
			ed.putString("kumi_setting", "縦書き");
		}
		ed.commit();
		// verticalText follows the stored setting, as getBinding would read it back.
		verticalText = (binding == 0) ? 0 : 1;
	}

	/**
	 * True only when the book's default stroke is 0.
	 */
	public static boolean getBookBinding() {
		if (getDotBookDefaultStroke() == 0) // 0=横組み
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The legacy book must already be open. The order matters: the pen is initialised before
	 * pre-analysis, and rendering preparation runs last. Any verticalText other than 1 becomes -1
	 * in the book.
	 */
	public static void beforFirstReflow() throws LunaUnknownException {
		if (verticalText == 1) {
			dotbook.userVerticalText = 1;
		} else {
			dotbook.userVerticalText = -1;
		}
		dotbook.initPen();

		dotbook.preAnalyzeLoop();

		beforeRendering();
	}

	public static void beforeRendering() throws LunaUnknownException {
		if (dotbook != null) {
			dotbook.beforeRendering();
		}
	}

	public static void clearFindSelected() {
		dotbook.clearFindSelected();
	}

	/**
	 * With automatic configuration the book guesses comic mode. Otherwise the user's comicmode is
	 * pushed into the book. A comic in landscape on a non-tablet then falls back to zoomed
	 * portrait unless forceMihirakiOnLandscape is set.
	 */
	public static void decideComicMode() {
		if (autoComicmodeConfigration) {
			comicmode = dotbook.gessComicMode();
			dotbook.comicMode = comicmode;
		} else {
			dotbook.comicMode = comicmode;
		}
		if (comicmode && viewmode == MODE_LANDSCAPE && !isTabletDevice(7.0) && !forceMihirakiOnLandscape) {
			viewmode = MODE_ZOOMPORTRAIT;
		}
	}

	/**
	 * The legacy engine is used when it is open. Otherwise the newer engine draws, and notbook
	 * must then be set.
	 */
	public static void drawDotbookEx(Bitmap bitmap, int current_page, float x, float y, float scale) {
		if (dotbook != null) {
			drawLDotbookEx(bitmap, current_page, x, y, scale);
		} else {
			drawNDotbookEx(bitmap, current_page, x, y, scale);
		}
	}

	/**
	 * 指定ターゲットから指定ページを取得する。
	 *
	 */
	public static void drawDotbook(Bitmap bitmap, int current_page, int x, int y) {
		// Only the legacy engine is drawn here. With no legacy book nothing happens.
		if (dotbook != null) {
			drawLDotbook(bitmap, current_page, x, y);
		} else {
			return;
		}
	}

	/**
	 * Maps through the book's string pointer table. A null book or an out-of-range index yields 0
	 * instead of an exception.
	 */
	public static int convertBasePointerToOffset(int pt) {
		try {
			return dotbook.mStringBasePointers[pt];
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reverse mapping through the byte pointer table, with the same fallback of 0 on null or
	 * out-of-range input.
	 */
	public static int convertOffsetToBasePointer(int offset) {
		try {
			return dotbook.mByteBasePointers[offset];
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 指定ターゲットから指定ページを取得して表示する。 ドットブックにのみ有効 リフローが終わっていることが前提
	 *
	 * @param bitmap
	 *            対象となる出力メディア
	 * @param current_page
	 *            指定ページ。0 origin.
	 * @param x
	 *            X方向のオフセット
	 * @param y
	 *            Y方向のオフセット
	 */
	public static void drawLDotbook(Bitmap bitmap, int current_page, int x, int y) {
		int w = 0;
		int h = 0;

		try {
			// Before reflow finishes, getMaxPage reports -1, so this early return also protects
			// the page range check below.
			if (isDotbookReflowDone() == false) {
				return;
			}
			if (current_page < 0) {
				return;
			}
			if (current_page >= getMaxPage()) {
				return;
			}

			w = getViewWidth();
			h = getViewHeight();

			Rect rect = new Rect(0, 0, w, h);
			// The transform uses the shared pageScale rather than a parameter, and the layout
			// rectangle is the unscaled view size.
			dotbook.setTransform(pageScale, x, y);
			dotbook.reflow(rect);

			Canvas canvas = new Canvas(bitmap);

			// Drawing a page also makes it the current page, which later offset and percent
			// queries read.
			DataStore.current_page = current_page;
			long start = System.currentTimeMillis();
			dotbook.render(canvas, DataStore.current_page);
			// Copies the pen's direction into the meta layer so the layer matches the page just
			// rendered.
			dotbook.metaLayer.vertical = dotbook.pen.verticalText;
			long end = System.currentTimeMillis();
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("drawLDotbook(): "), log);
		}
	}

	/**
	 * 指定ターゲットから指定ページを取得して表示する。 ドットブックにのみ有効 リフローは解像度の拡大後に実行する
	 *
	 * @param bitmap
	 *            対象となる出力メディア
	 * @param current_page
	 *            指定ページ。0 origin.
	 * @param x
	 *            X方向のオフセット（Canvasの移動量）
	 * @param y
	 *            Y方向のオフセット（Canvasの移動量）
	 */
	public static void drawLDotbookEx(Bitmap bitmap, int current_page, float x, float y, float scale) {
		try {
			// The layout rectangle is scaled up, and x and y are negated to act as a canvas shift.
			// Unlike drawLDotbook, this does not change current_page.
			int w = (int) (getViewWidth() * scale);
			int h = (int) (getViewHeight() * scale);

			Rect rect = new Rect(0, 0, w, h);
			dotbook.setTransform(scale, -x, -y);
			dotbook.reflow(rect);

			Canvas canvas = new Canvas(bitmap);

			long start = System.currentTimeMillis();
			dotbook.render(canvas, current_page);
			long end = System.currentTimeMillis();
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("drawDotbookEx(): "), log);
		}
	}

	/**
	 * ストックしているビットマップを表示します。
	 *
	 * @param canvas
	 *            対象となる出力メディア
	 * @param page
	 *            指定ページ
	 * @param x
	 *            X方向のオフセット（Canvasの移動量）
	 * @param y
	 *            Y方向のオフセット（Canvasの移動量）
	 * @param scale
	 *            拡大率
	 */
	public static void drawStockedImageEx(Canvas canvas, int page, float x, float y, float scale) {
		// Only the legacy engine is handled here. With no legacy book nothing is drawn.
		if (dotbook != null) {
			drawLStockedImageEx(canvas, page, x, y, scale);
		}
	}

	/**
	 * ストックしているビットマップを表示します。
	 *
	 * @param canvas
	 *            対象となる出力メディア
	 * @param page
	 *            指定ページ
	 * @param x
	 *            X方向のオフセット（Canvasの移動量）
	 * @param y
	 *            Y方向のオフセット（Canvasの移動量）
	 * @param scale
	 *            拡大率
	 */
	public static void drawLStockedImageEx(Canvas canvas, int page, float x, float y, float scale) {
		int w = 0;
		int h = 0;

		// The transform is applied even when the stocked bitmap is missing or the canvas is null.
		dotbook.setTransform(scale, -x, -y);

		if (stockedBitmap == null) {
			log.e("stock error");
			return;
		}
		prevScale = scale;
		if (canvas == null) {
			return;
		}

		PointF pos = new PointF(x, y);
		// Converts the screen shift into stocked-bitmap coordinates. For x = -200, scale 2 and a
		// 320x480 screen, the source starts at left 100 and ends at right 260, and that 160-pixel
		// slice is stretched across the whole screen.
		pos.x = Math.abs(pos.x / scale);
		pos.y = Math.abs(pos.y / scale);
		Rect rectSrc = new Rect((int) pos.x, (int) pos.y, (int) (screen_width / scale) + (int) pos.x, (int) (screen_height / scale) + (int) pos.y);
		Rect rectDst = new Rect(0, 0, screen_width, screen_height);
		canvas.drawBitmap(stockedBitmap, rectSrc, rectDst, null);
	}

	/**
	 * Returns the same bitmap it was given, now holding the page, or unchanged if drawing was
	 * skipped.
	 */
	public static Bitmap drawPageOnBitmaps(Bitmap pageBitmap, int page) {
		drawDotbook(pageBitmap, page, 0, 0);
		return pageBitmap;
	}

	/**
	 * Bitmapを取得
	 */
	public static Bitmap getDrawBitmaps(int pos) {
		// Each slot is created once and reused. initBitmaps is what clears it so a new size takes
		// effect.
		if (drawBitmaps[pos] != null) {
			return drawBitmaps[pos];
		}
		int w = screen_width;
		int h = screen_height;
		try {
			drawBitmaps[pos] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Bitmap bitmap = drawBitmaps[pos];
			if (bitmap != null) {
				bitmap.eraseColor(Color.BLACK);
			}
		} catch (OutOfMemoryError oom) {
			// If memory runs out for 32-bit colour, the slot is retried at 16 bits per pixel after
			// a collection. The method returns null only if that also fails.
			System.gc();
			try {
				drawBitmaps[pos] = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				Bitmap bitmap = drawBitmaps[pos];
				if (bitmap != null) {
					bitmap.eraseColor(Color.BLACK);
				}
			} catch (Throwable e) {
				log.e("can not create drawBitmap x=" + w + " y=" + h + " pos=" + pos);
				return null;
			}

		} catch (Exception e) {
			log.e("can not create drawBitmap x=" + w + " y=" + h + " pos=" + pos);
			return null;
		}
		return drawBitmaps[pos];
	}

	/**
	 * Fills the whole bitmap with black.
	 */
	public static void eraceBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(Color.BLACK);
		canvas.drawRect(new Rect(0, 0, w, h), paint);
	}

	/**
	 * pageNumberInPartで指定されたページをposScreenのビットマップにグラフィクス化する。
	 */
	public static Bitmap getPageBitmaps(int posScreen, int pageNumberInPart) {
		Bitmap bitmap = null;

		if (posScreen < 0) {
			return bitmap;
		}
		if (drawPages_state.length <= posScreen) {
			return bitmap;
		}
		// -1 returns whatever the slot holds without drawing.
		if (pageNumberInPart == -1) {
			return drawBitmaps[posScreen];
		}

		try {
			// The cached bitmap is reused only when both the part and the page number match what
			// was drawn into this slot.
			if (dotbook.currentPartIndex == drawPages_state[posScreen].partIndex) {
				if (drawPages_state[posScreen].pageNumberInPart == pageNumberInPart) {
					bitmap = drawBitmaps[posScreen];
					return bitmap;
				}
			}
			bitmap = getDrawBitmaps(posScreen);

			// The current meta layer is attached before drawing, so layer data is written for this
			// render.
			dotbook.metaLayer = currentMetaLayer;
			drawDotbook(bitmap, pageNumberInPart, 0, 0);
			// The state is updated only after drawing returns. Any exception, including a missing
			// legacy book or a slot that resetPages has not filled, makes the method return null.
			drawPages_state[posScreen].pageNumberInPart = pageNumberInPart;
			drawPages_state[posScreen].partIndex = dotbook.currentPartIndex;
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("getPageBitmaps(").append(posScreen).append(", ").append(pageNumberInPart)
					.append(") failed. : "), log);
			return null;
		}
		return bitmap;
	}

	/**
	 * Returns -1 when neither engine is open. Otherwise it returns the engine-specific reflow
	 * result.
	 */
	public static int reflowDotbook() {
		int result = 0;
		if (dotbook == null) {
			if (notbook == null) {
				return -1;
			}
			result = reflowNDotbook();
		} else {
			result = reflowLDotbook();
		}
		return result;
	}

	public static int findPage(int page) {
		return dotbook.findPage(page);
	}

	static private long reflowCount = 0;

	public static int reflowNDotbook() {
		// Applies the same landscape-to-zoomed-portrait rule as decideComicMode before measuring
		// the view.
		if (comicmode == true && viewmode == MODE_LANDSCAPE) {
			boolean isTablet = isTabletDevice(7.0);
			if (isTablet == false) {
				if (forceMihirakiOnLandscape == false) {
					viewmode = MODE_ZOOMPORTRAIT;
				}
			}
		}
		int w = getViewWidth();
		int h = getViewHeight();
		// Both calls refresh the shared fontsize and verticalText fields, even though this path
		// lays out without them.
		float size = getFontSize();
		int binding = getBinding();

		Rect rect = new Rect(0, 0, w, h);
		notbook.setTransform(1, 0, 0);
		long start = System.currentTimeMillis();
		notbook.reflow(rect);
		long end = System.currentTimeMillis();
		return 0;
	}

	/**
	 * 指定されたファイルをリフローする。
	 *
	 * @return ノーマル終了は0、スレッドストップで-1を返す。
	 */
	public static int reflowLDotbook() {
		// Returns 0 without doing anything when there is no initialised legacy book, so 0 does not
		// always mean a reflow ran.
		int retryCount = 0;
		int ret = 0;

		if (dotbook == null) {
			return ret;
		}
		if (isInitiatedDotBook() == false) {
			return ret;
		}

		reflowCount++;
		if (comicmode == true && viewmode == MODE_LANDSCAPE) {
			boolean isTablet = isTabletDevice(7.0);
			if (isTablet == false) {
				if (forceMihirakiOnLandscape == false) {
					viewmode = MODE_ZOOMPORTRAIT;
				}
			}
		}

		// At most two attempts. The second happens only when the first threw and the fallback
		// below switched to comic mode and zoomed portrait.
		while (retryCount < 2) {
			int w = getViewWidth();
			int h = getViewHeight();
			float size = getFontSize();
			int binding = getBinding();

			// Marks layout as unfinished before starting, so getMaxPage and drawLDotbook refuse to
			// work until firstReflow completes.
			dotbook.reflowDone = false;
			dotbook.start();
			Rect rect = new Rect(0, 0, w, h);

			dotbook.setTransform(1, 0, 0);
			ret = -1;
			try {
				long start = System.currentTimeMillis();
				if (requestPreAnalyze) {
					dotbook.preAnalyzeLoop();
					requestPreAnalyze = false;
				}

				// Binding 1 is passed as 1, and both 0 and -1 are passed as -1.
				dotbook.firstReflow(rect, size, (binding == 1) ? 1 : -1);
				// A stop request during layout sets stop_op. That result is -1, and the book is
				// marked uninitialised so it must be opened again.
				int result = (dotbook.stop_op) ? -1 : 0;
				long end = System.currentTimeMillis();
				if (result < 0) {
					dotBookIsInitiated = false;
				}
				return result;
			} catch (LunaOutOfPageLimitException llimit) {
				// The page-limit failure is passed on to the caller instead of triggering a retry.
				throw llimit;
			} catch (Exception e) {
				CommonHelpers.logException(e, new StringBuilder("dotbook.firstReflow failed. "), log);
				if (retryCount == 0) {
					// After a first failure with automatic configuration, comic mode is switched
					// on and stays on. A retry happens only if the view can also drop from
					// landscape to zoomed portrait. In every other case the method returns -1.
					if (autoComicmodeConfigration && comicmode == false) {
						comicmode = true;
						dotbook.comicMode = true;
						if (viewmode == MODE_LANDSCAPE) {
							boolean isTablet = isTabletDevice(7.0);
							if (isTablet == false) {
								if (forceMihirakiOnLandscape == false) {
									viewmode = MODE_ZOOMPORTRAIT;
									retryCount++;
									continue;
								}
							}
						}
					}
				}
				return ret;
			}
		}
		return ret;
	}

	public static boolean isInitiatedDotBook() {
		// A book opened with the newer engine counts as initialised without checking dotbook.
		if (needNewdotbook == true && dotBookIsInitiated == true) {
			return true;
		}
		if (dotBookIsInitiated == false || dotbook == null) {
			return false;
		}
		if (dotbook.dip == null || dotbook.dip.prop == null) {
			return false;
		}
		// A legacy book also needs a property block whose GetSize is exactly 560.
		if (dotbook.dip.prop.GetSize() != 560) {
			return false;
		}
		return true;
	}

	public static void uninitiatedDotBook() {
		dotBookIsInitiated = false;
	}

	/**
	 * Empties the history, as is done when a book is opened.
	 */
	public static void resetBackPages() {
		for (int index = 0; index < backPages.length; index++) {
			backPages[index] = -1;
		}
		backPagesPos = 0;
	}

	/**
	 * Records a jump from page1 to page2. Once backPagesPos passes 9, every entry shifts left by
	 * one and the oldest is lost. Starting from an empty history, slot 0 gets page1, slots 1 to 10
	 * are cleared, slot 1 gets page2, and backPagesPos ends at 1.
	 */
	public static void setBackPages(long page1, long page2) {
		if (backPagesPos > backPages.length - 2) {
			for (int index = 1; index < backPages.length; index++) {
				backPages[index - 1] = backPages[index];
			}
			backPagesPos = backPages.length - 2;
		}
		backPages[backPagesPos] = page1;
		// Storing a new jump drops all forward history after the current entry.
		clearBackPagesFromCurrentHistory();
		backPages[++backPagesPos] = page2;
	}

	public static void clearBackPagesFromCurrentHistory() {
		for (int index = backPagesPos + 1; index < backPages.length; index++) {
			backPages[index] = -1;
		}
	}

	/**
	 * True only when a next slot exists and holds a page.
	 */
	public static boolean enableForwardPages() {
		boolean ret = false;
		if (backPagesPos + 1 >= backPages.length) {
			return ret;
		}
		if (backPages[backPagesPos + 1] != -1) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Moves forward whenever a next slot exists, even if it holds -1. Callers should check
	 * enableForwardPages first.
	 */
	public static long getForwardPages() {
		long ret = -1;
		if (backPagesPos + 1 >= backPages.length) {
			return ret;
		}
		backPagesPos = backPagesPos + 1;
		ret = backPages[backPagesPos];
		return ret;
	}

	public static boolean enableBackPages() {
		if (backPagesPos > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Steps back one entry. At the start it returns -1 and leaves the position unchanged.
	 */
	public static long getBackPages() {
		long ret = -1;
		if (backPagesPos <= 0) {
			return ret;
		}
		backPagesPos = backPagesPos - 1;
		ret = backPages[backPagesPos];
		return ret;
	}

	/**
	 * The cached field and the stored value are updated together, so getFontSize returns the new
	 * value.
	 */
	public static void setFontSize(float value) {
		SharedPreferences pref = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		fontsize = value;
		ed.putFloat("vj_luna2_font_scale_setting", value);
		ed.commit();
	}

	public static void saveBackPagesState(String bpsfile) {
		int index;
		String filename;
		if (bpsfile == null) {
			filename = baseFilename + "_back_page_state.bps";
		} else
			filename = bpsfile + ".bps";

		// File layout: a 4-byte position followed by eleven 8-byte entries, 92 bytes in all, in
		// ByteBuffer's default big-endian order.
		final int outSize = 4 + (8 * backPages.length);
		ByteBuffer buffer = ByteBuffer.allocate(outSize);

		buffer.putInt(backPagesPos);
		for (index = 0; index < backPages.length; index++) {
			buffer.putLong(backPages[index]);
		}
		FileOutputStream outObj = null;
		try {
			outObj = currentActivity.openFileOutput(filename, Context.MODE_PRIVATE);

			outObj.write(buffer.array());
			outObj.close();
		} catch (Exception e) {} finally {
			if (outObj != null) {
				try {
					outObj.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void loadBackPagesState(String bpsfile) {
		int index;

		String filename;
		if (bpsfile == null) {
			filename = baseFilename + "_back_page_state.bps";
		} else
			filename = bpsfile + ".bps";
		// Uses the same 92-byte layout that saveBackPagesState writes.
		final int outSize = 4 + (8 * backPages.length);
		final ByteBuffer buffer = ByteBuffer.allocate(outSize);
		final byte[] baBuffer = new byte[outSize];
		for (index = 0; index < outSize; index++) {
			baBuffer[index] = 15;
		}
		FileInputStream in = null;
		try {
			in = currentActivity.openFileInput(filename);
			// A single read is used. If the file is shorter, the remaining bytes keep their
			// prefilled value before being decoded.
			in.read(baBuffer);
			in.close();
			buffer.put(baBuffer);
			buffer.position(0);
			backPagesPos = buffer.getInt();
			for (index = 0; index < backPages.length; index++) {
				backPages[index] = buffer.getLong();
			}

		} catch (Exception e) {} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void deleteCurrentWorkfile() {

	}

	public static long getAvailableHeapMemory() {
		long size = 0;
		size = Runtime.getRuntime().totalMemory();
		return size;
	}

	public static int getHeaderSize() {
		// Both size queries need an initialised legacy book and return -1 otherwise.
		if (dotbook != null && isInitiatedDotBook()) {
			return dotbook.tgBody.start;
		}
		return -1;
	}

	public static int getBodySize() {
		if (dotbook != null && isInitiatedDotBook()) {
			return dotbook.tgBody.end - dotbook.tgBody.start;
		}
		return -1;
	}

	public static int getContentsPageOffset() {
		// Returns 0 when no legacy book is open.
		if (dotbook != null) {
			return dotbook.indexpageOffset();
		}
		return 0;
	}

	public static int getLastPage(String book) {
		SharedPreferences pref = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE);
		if (book == null) {
			book = baseFilename + ".last_access_page";
		}
		long l = 0;
		try {
			// A value stored under the key with a different type makes getLong throw, and that
			// case is read as 0.
			l = pref.getLong(book, 0);
		} catch (Exception ex) {
			// 旧データ(正常に読めないデータ)の場合は0を返す
		}
		// Decoding the stored value also sets pageNumber_ComicMode as a side effect.
		return convertOffset(l);
	}

	public static void setLastPage(String book) {
		if (baseFilename == null) {
			return;
		}
		SharedPreferences pref = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		String bindingStr;
		if (book == null) {
			book = baseFilename + ".last_access_page";
			bindingStr = baseFilename + ".kumi_direction";
		} else {
			int pos = book.indexOf(".last_access_page");
			// A passed key must contain ".last_access_page". The direction key is built from the
			// text before it, and without it the substring call throws.
			bindingStr = book.substring(0, pos) + ".kumi_direction";

		}
		getOffset();
		ed.putLong(book, getOffset());
		// The direction is stored as 1 when isNextL2R is true and as 0 otherwise.
		int binding = (isNextL2R()) ? 1 : 0;
		ed.putInt(bindingStr, binding);
		ed.commit();

	}

	public static void setKumiDirection(String book, int direction) {
		SharedPreferences pref = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE);
		if (book == null) {
			book = baseFilename + ".kumi_direction";
		}
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(book, direction);
		ed.commit();
	}

	public static int getKumiDirection(String book) {
		SharedPreferences pref = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE);
		if (book == null) {
			book = baseFilename + ".kumi_direction";
		}
		// Returns -1 when no direction has been stored for the book.
		return pref.getInt(book, -1);
	}

	public static boolean isAvailableKumiKey(String book) {
		SharedPreferences pref = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE);
		if (book == null) {
			book = baseFilename + ".kumi_direction";
		}
		// -1 is the sentinel here too, so an explicitly stored -1 reads as unavailable.
		int val = pref.getInt(book, -1);
		if (val == -1) {
			return false;
		}
		return true;
	}

	public static void setBookMark(String book, long offValue) {
		SharedPreferences pref = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE);
		if (book == null) {
			book = baseFilename + ".BM";
		}
		SharedPreferences.Editor ed = pref.edit();
		ed.putLong(book, offValue);
		ed.commit();
	}

	public static long getBookMark(String book) {
		SharedPreferences pref = DataStore.currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE);
		if (book == null) {
			book = baseFilename + ".BM";
		}
		// Returns -1 when no bookmark is stored.
		return pref.getLong(book, -1);
	}

	public static void setCurrentPage(String filename, int page) {
		current_page = page;
	}

	/**
	 * Percentage through the body. It returns 100 when no legacy book is initialised.
	 */
	public static int getCurrentPercent(int nPage) {
		if (dotbook == null || isInitiatedDotBook() == false) {
			return 100;
		}
		int _Temp;
		// -1 means the start of the current page, -2 its centre and -3 the start of the next page.
		// Any other value is treated as an offset.
		if (nPage == -1) {
			_Temp = dotbook.pagestarts[current_page].pen.chunk.start;
			_Temp = convertOffsetToBasePointer(_Temp);
		} else if (nPage == -2) {
			_Temp = dotbook.pageCenterOffset(current_page);
			_Temp = convertOffsetToBasePointer(_Temp);
		} else if (nPage == -3)
		{
			_Temp = dotbook.pagestarts[current_page + 1].pen.chunk.start;
			_Temp = convertOffsetToBasePointer(_Temp);
		} else {
			_Temp = convertOffsetToBasePointer(nPage);
		}
		// ポイントから位置を計算する。
		int start = convertOffsetToBasePointer(dotbook.tgBody.start);
		int end = convertOffsetToBasePointer(dotbook.tgBody.end);
		int pointPos = _Temp - start;
		int pointEnd = end - start - 1;
		float ratio;
		// Example: with converted body bounds 100 and 1101 and a position of 600, pointEnd is 1000
		// and the result is 500 / 1000 * 100 = 50, truncated to an int.
		ratio = (float) pointPos / (float) (pointEnd);
		ratio = ratio * 100;
		return (int) ratio;
	}

	public static int getCurrentPage() {
		// In landscape comic mode on content flagged isDotBookContent, two pages share one spread.
		// current_page 0 maps to 0, 1 and 2 map to 1, and 3 maps to 2.
		if (viewmode == MODE_LANDSCAPE && DataStore.comicmode && isDotBookContent) {
			return (current_page + 1) / 2;
		}
		return current_page;
	}

	public static int getMaxPage() {
		if (dotbook != null) {
			if (dotbook.reflowDone == false) {
				return -1;
			}
			return dotbook.pagestartsCount;
		}
		return -1;
	}

	public static boolean isThreadStart() {
		// The flags are read and written under the class lock, so a worker thread and the UI see a
		// consistent set.
		synchronized (DataStore.class) {
			return bstartThread;
		}
	}

	public static boolean isThreadStop() {
		synchronized (DataStore.class) {
			return bstopThread;
		}
	}

	public static boolean isThreadEstop() {
		synchronized (DataStore.class) {
			return bcancelThread;
		}
	}

	/**
	 * Starting clears any earlier stop or cancel request.
	 */
	public static void startThread() {
		synchronized (DataStore.class) {
			bstopThread = false;
			bcancelThread = false;
			bstartThread = true;
		}
	}

	public static void endThread() {
		synchronized (DataStore.class) {
			bstopThread = false;
			bstartThread = false;
			bcancelThread = false;
		}
	}

	/**
	 * A stop also tells the legacy engine to stop and cancels any font download. reflowLDotbook
	 * notices the engine stop through stop_op.
	 */
	public static void stopThread() {
		synchronized (DataStore.class) {
			bstopThread = true;
			if (dotbook != null) {
				dotbook.stop();
			}
			UserFont.cancelDownload();
		}
	}

	/**
	 * Same as stopThread, but also marks the stop as a cancellation.
	 */
	public static void estopThread() {
		synchronized (DataStore.class) {
			bcancelThread = true;
			bstopThread = true;
			if (dotbook != null) {
				dotbook.stop();
			}
			UserFont.cancelDownload();
		}
	}

	public static void initBitmaps() {
		for (int index = 0; index < drawBitmaps.length; index++) {
			// Recycles each screen bitmap and empties its slot so getDrawBitmaps makes a new one
			// at the current size.
			if (DataStore.drawBitmaps[index] != null && DataStore.drawBitmaps[index].isRecycled() == false) {
				DataStore.drawBitmaps[index].recycle();
			}
			DataStore.drawBitmaps[index] = null;
			// レイヤ生成
			metaLayers[index] = new TTTMetaLayer();
		}
		if (DataStore.stockedBitmap != null && DataStore.stockedBitmap.isRecycled() == false) {
			DataStore.stockedBitmap.recycle();
		}
		DataStore.stockedBitmap = null;
	}

	/**
	 * Closes whichever engines are open and clears both references, so dispatch methods afterwards
	 * see no book.
	 */
	public static void releaseDotbook() {
		if (dotbook != null) {
			dotbook.close();
			dotbook = null;
		}
		if (notbook != null) {
			notbook.termDotbook();
			notbook = null;
		}
	}

	/**
	 * The newer engine is tried first and the legacy one only if that fails. Exceptions thrown by
	 * initLDotbook reach the caller.
	 */
	public static boolean initDotbook() {
		needNewdotbook = false;
		if (initNDotbook() == true) {
			needNewdotbook = true;
			dotBookIsInitiated = true;
			return true;
		}
		if (initLDotbook() == true) {
			dotBookIsInitiated = true;
			return true;
		}
		dotBookIsInitiated = false;
		return false;
	}

	public static boolean initLDotbook() {
		long start = 0;
		long end = 0;

		boolean ret = false;

		reflowCount = 0;
		resetBackPages();
		try {
			// With automatic configuration, comic mode starts off and is decided again later.
			if (autoComicmodeConfigration == true) {
				comicmode = false;
			}
			// These calls are made for their side effects on viewmode, fontsize and verticalText.
			boolean landscape = isLandscape();
			float size = getFontSize();
			int binding = getBinding();
			final String filename = currentFilename;
			start = System.currentTimeMillis();
			dotbook = new LegacyDotBookThinWrapper();

			// The new book always starts with meta layer slot 0.
			dotbook.metaLayer = currentMetaLayer = metaLayers[0];
			currentMetaLayerIndex = 0;
			// setViewSize recomputes viewmode and stores the display rectangle in the new book
			// before it is opened.
			setViewSize(DataStore.screen_width, DataStore.screen_height, ((DataStore.viewmode == MODE_ZOOMPORTRAIT && forceMihirakiOnLandscape == false) ? true : false));
			if (dotbook == null)
				return false;
			if (dotbook.open(filename) != 0)
				return false;

			end = System.currentTimeMillis();
			ret = true;
		} catch (LunaIncorrectCP_MASTER_KEY_Exception le) {
			log.e("dotBook(" + currentFilename + ") load failed. " + le.getMessage());
			throw le;
		} catch (LunaInvalidTTTException le) {
			log.e("dotBook(" + currentFilename + ") load failed. " + le.getMessage());
			throw le;
		} catch (OutOfMemoryError o) {
			throw (o);
		} catch (Exception e) {
			log.e("dotBook(" + currentFilename + ") load failed. " + e.getMessage());
			throw new LunaUnknownException(61446, e.getMessage());
		}
		return ret;
	}

	public static boolean initNDotbook() {
		String filename;
		long start = 0;
		long end = 0;

		boolean ret = false;
		boolean oldComicMode = comicmode;

		reflowCount = 0;
		resetBackPages();
		try {
			// comicmode is forced on while the newer engine opens the file and is restored if
			// opening fails or throws.
			comicmode = true;
			boolean landscape = isLandscape();
			int binding = getBinding();
			filename = currentFilename;
			start = System.currentTimeMillis();
			notbook = new NewDotBook();
			ret = notbook.initDotbook(filename);
			if (ret == false) {
				comicmode = oldComicMode;
				return false;
			}

			end = System.currentTimeMillis();
		} catch (Exception e) {
			log.e("dotBook(" + currentFilename + ") load failed. " + e.getMessage());
			ret = false;
		}
		if (ret == false) {
			comicmode = oldComicMode;
		}
		return ret;
	}

	public static void drawNDotbook(Bitmap bitmap, int current_page, int x, int y) {
		int w = 0;
		int h = 0;

		try {
			// The newer engine has no reflow-done flag, so getMaxPage returns -1 and this check
			// rejects every page while dotbook is null.
			if (current_page >= getMaxPage()) {
				return;
			}
			if (current_page < 0) {
				return;
			}

			w = getViewWidth();
			h = getViewHeight();

			Rect rect = new Rect(0, 0, w, h);
			notbook.setTransform(pageScale, x, y);
			notbook.reflow(rect);

			Canvas canvas = new Canvas(bitmap);

			long start = System.currentTimeMillis();
			notbook.render(canvas, current_page);
			long end = System.currentTimeMillis();
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("drawNDotbook(): "), log);
		}
	}

	public static void drawNStockedImageEx(Canvas canvas, int page, float x, float y, float scale) {
		int w = 0;
		int h = 0;

		// Mirror of drawLStockedImageEx for the newer engine, using the same source-rectangle
		// arithmetic.
		notbook.setTransform(scale, -x, -y);

		if (stockedBitmap == null) {
			log.e("stock error");
			return;
		}
		prevScale = scale;
		if (canvas == null) {
			return;
		}

		PointF pos = new PointF(x, y);
		pos.x = Math.abs(pos.x / scale);
		pos.y = Math.abs(pos.y / scale);
		Rect rectSrc = new Rect((int) pos.x, (int) pos.y, (int) (screen_width / scale) + (int) pos.x, (int) (screen_height / scale) + (int) pos.y);
		Rect rectDst = new Rect(0, 0, screen_width, screen_height);
		canvas.drawBitmap(stockedBitmap, rectSrc, rectDst, null);
	}

	public static void drawNDotbookEx(Bitmap bitmap, int current_page, float x, float y, float scale) {
		int w = 0;
		int h = 0;

		try {
			// Scales the layout rectangle and negates the shift, as drawLDotbookEx does for the
			// legacy engine.
			w = (int) (getViewWidth() * scale);
			h = (int) (getViewHeight() * scale);

			Rect rect = new Rect(0, 0, w, h);
			notbook.setTransform(scale, -x, -y);
			notbook.reflow(rect);

			Canvas canvas = new Canvas(bitmap);

			long start = System.currentTimeMillis();
			notbook.render(canvas, current_page);
			long end = System.currentTimeMillis();

		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("drawDotbookEx(): "), log);
		}
	}

	public static int getViewHeight() {
		// In zoomed portrait the height is width multiplied by width over height. For a 1920x1080
		// screen that is 1920 * 1.777, about 3413 pixels.
		if (viewmode == MODE_ZOOMPORTRAIT) {
			float ratio = (float) screen_width / (float) screen_height;
			return (int) ((float) screen_width * ratio);
		}
		return screen_height;
	}

	public static int getViewWidth() {
		return screen_width;
	}

	public static boolean setLinkColorBlack(boolean sw) {
		return dotbook.setLinkColorBlack(sw);
	}

	public static void setCurrentPart(int index) {
		// Indices outside the parts list are ignored.
		if (index < 0 || index >= dotbook.partsList.list.size()) {
			return;
		}
		dotbook.current_part = dotbook.partsList.list.get(index);
		dotbook.currentPartIndex = index;
	}

	public static boolean isCurrentPart(int index) {
		return dotbook.isCurrentPart(index);
	}

	public static void setCurrentMetaLayer(int index) {
		// The index is not checked, so it must be 0, 1 or 2.
		currentMetaLayer = metaLayers[index];
		currentMetaLayerIndex = index;
	}

	public static void setFontDotbook() {
		if (dotbook == null) {
			return;
		}
		dotbook.initFont(dotbook.needShueiFont);
	}

	public static int prevPartEndOffset() {
		// Returns one less than the previous part's end. For the first part, or a part not found
		// in the list, it returns one less than the current part's start.
		int indx = dotbook.partsList.indexOf(dotbook.current_part);
		int returnValue = dotbook.current_part.chunk.start;
		if (indx != -1 && indx > 0) {
			returnValue = dotbook.partsList.list.get(indx - 1).chunk.end;
		}
		returnValue = returnValue - 1;
		return returnValue;
	}

	public static int nextPartStartOffset() {
		// Returns the next part's start, or the current part's end when there is no next part.
		int indx = dotbook.partsList.indexOf(dotbook.current_part);
		int returnValue = dotbook.current_part.chunk.end;
		if (indx != -1 && indx < dotbook.partsList.list.size() - 1) {
			returnValue = dotbook.partsList.list.get(indx + 1).chunk.start;
		}
		return returnValue;

	}

	public static int convertInBodyOffsetToAbsOffset(int inbodyOffset) {
		if (dotbook != null && isInitiatedDotBook()) {
			return inbodyOffset + dotbook.tgBody.start;
		}
		return -1;
	}

	public static int getOffsetInBody() {
		if (dotbook == null || isInitiatedDotBook() == false) {
			return -1;
		}
		// Uses the legacy book's own currentPage, not DataStore.current_page.
		return dotbook.pagestarts[dotbook.currentPage].pen.chunk.start - dotbook.tgBody.start;
	}

	public static void setIsNextL2R(boolean bL2R) {
		if (dotbook != null) {
			// false is stored as 0, and isNextL2R reports true only for 1.
			int userVerticalText = (bL2R) ? 1 : 0;
			dotbook.userVerticalText = userVerticalText;
		} else {
			verticalText = (bL2R) ? 1 : 0;
		}
	}

	/**
	 * 次ページは左→右ですか。
	 *
	 * @return 左から右に進む場合trueを返します。
	 */
	public static boolean isNextL2R() {
		boolean ret = false;
		if (dotbook != null) {
			if (dotbook.userVerticalText == 1) {
				ret = true;
			}
		} else {
			if (verticalText == 1) {
				ret = true;
			}
		}
		return ret;
	}

	public static boolean isFirstPage() {
		boolean ret = false;
		if (current_page == 0) {
			ret = true;
		}
		return ret;
	}

	public static boolean isLastPage() {
		boolean ret = false;
		// Before reflow finishes getMaxPage is -1, so any current_page of -2 or more counts as the
		// last page.
		if (current_page >= (getMaxPage() - 1)) {
			ret = true;
		}
		return ret;

	}

	public static void calcMaxScale() {
	}

	/**
	 * スクロール　ビットマップ 状態を初期化。
	 *
	 */
	public static void initScrollBmpInfo() {
		DataStore.prevX = 0;
		DataStore.prevY = 0;

	}

	/**
	 * スクロール ビットマップ 状態を問い合わせ。
	 *
	 */
	public static boolean isScrollBmp() {
		boolean ret = false;
		// Any non-zero stored position counts as scrolled. initScrollBmpInfo resets both values to
		// zero.
		if (prevX != 0.0 || prevY != 0.0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 画面の対角サイズ（インチ）からタブレットかどうかを判定します。
	 * 判定のしきい値は引数によらず 6.7 インチです。
	 */
	public static boolean isTabletDevice(double limit) {
		// A set spread flag counts as a tablet without measuring the screen.
		if (spread == true) {
			return true;
		}
		double tablet_size = 6.7f;
		// 画面サイズの取得
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = currentActivity.getWindowManager();
		Display disp = wm.getDefaultDisplay();

		disp.getMetrics(metrics);
		// px/inchの算出
		double x = 0;
		int orientation = 0;

		x = Math.pow(metrics.widthPixels, 2);
		if (metrics.widthPixels >= metrics.heightPixels) {
			orientation = 1;
		} else {
			orientation = 2;
		}
		double y = 0;
		y = Math.pow(metrics.heightPixels, 2);

		double size = 0;
		float dpi = 0;
		size = Math.sqrt(x + y);
		// The diagonal in pixels is divided by one axis's density: xdpi when the screen is at
		// least as wide as it is tall, ydpi otherwise. For 1080x1920 at ydpi 400 the diagonal is
		// about 2203 pixels, or 5.5 inches, so the result is false.
		if (orientation == 1) {
			dpi = metrics.xdpi;
		} else {
			dpi = metrics.ydpi;
		}
		double inch = 0;
		inch = size / dpi;

		if (inch < tablet_size) {
			return false;
		}
		return true;
	}

	public static boolean isDotbookReflowDone() {
		if (dotbook != null) {
			return dotbook.reflowDone;
		}
		// The newer engine counts as laid out as soon as it is open.
		if (notbook != null) {
			return true;
		}
		return false;
	}

	/**
	 * 向き を更新します。
	 *
	 * @return 横向き = true 縦向き = false
	 */
	public static boolean isLandscape() {
		boolean ret = false;

		// forceMihirakiOnLandscape makes even a portrait-shaped screen count as landscape.
		if (screen_width > screen_height || forceMihirakiOnLandscape) {
			// 横向き
			ret = true;
			viewmode = MODE_LANDSCAPE;
		} else {
			// 縦向き
			ret = false;
			viewmode = MODE_PORTRAIT;

		}
		return ret;
	}

	public static int downloadFont(String fname) {
		// A return of 0 means success, and only then is the downloaded font loaded from file.
		int ret = UserFont.downloadShueiFont(fname);

		if (ret == 0) {
			UserFont.setShueimFromFile(null);
		}
		return ret;
	}

	public static boolean isDownloadShuei() {
		// True when there is no legacy book or it needs no extra font. Otherwise the answer
		// depends on whether the font file is present.
		boolean ret = true;// ドットブックが存在しない場合
		if (dotbook == null) {
			return true;
		}
		if (dotbook.needShueiFont == false) {
			return true;
		}
		return UserFont.isShueiFile(null);
	}

	public static boolean checkContentTypeIsCompatibleWithLunaAndroid(String anEpubContentType) {
		// Only the exact string "BOOK" is accepted. null returns false.
		if (TYPE_OF_BOOK.equals(anEpubContentType)) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike the rest of the class, this needs an instance. A null key, a missing value or a
	 * stored -1 all give level 0.
	 */
	public int getViewerLevel(String key) {
		if (key == null) {
			return 0;
		}
		int level = currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE).getInt(key, -1);
		if (level == -1) {
			return 0;
		}
		return level;
	}

	public void setViewerLevel(String key) {
		if (key == null) {
			return;
		}
		// Stores the level from TTTCoreInfo.ViewerLevel under the given key and commits at once.
		currentActivity.getSharedPreferences("LunaViewer_Pref", Activity.MODE_PRIVATE).edit().putInt(key, TTTCoreInfo.ViewerLevel).commit();
	}
}
