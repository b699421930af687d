/*
 * Drives a native document engine through a long handle, hMecl_, which a constructor obtains from
 * nativeInitializeRootPath and release() frees. Each instance moves through STATE_IDLE,
 * STATE_INITIALIZED (initializeDoc), STATE_SET_DATA (a setDataSource variant) and STATE_COMPOSITED
 * (compositeBySheetNo or compositeByTextNo), and many methods throw IllegalStateException when
 * called before the state they need. After composition, callers query text ranges, anchors,
 * character, line and image details, and rasterize glyphs into int buffers. Static helpers decode
 * or convert streams and files without a handle. Methods that take the static libraryLock are
 * serialized across every instance.
 */
package jp.co.dalvozo.mecl;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.util.Locale;

public class MeCL {
	/**
	 * The four states are ordered by value, so a guard written as state_ < STATE_X rejects every
	 * state before X; setDataSource variants and release can move the state backwards.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_INITIALIZED = 1;
	public static final int STATE_SET_DATA = 2;
	public static final int STATE_COMPOSITED = 3;

	/**
	 * Thresholds in whole units of diagonal length (pixels divided by resolution), used by the
	 * first constructor to pick a DISPLAY_SIZE_TYPE_* value.
	 */
	public static final int DISPLAY_SIZE_THRESHOLD_SMALL = 5;
	public static final int DISPLAY_SIZE_THRESHOLD_MIDIUM = 7;
	public static final int DISPLAY_SIZE_TYPE_SMALL = 0;
	public static final int DISPLAY_SIZE_TYPE_MIDIUM = 1;
	public static final int DISPLAY_SIZE_TYPE_LARGE = 2;

	/**
	 * Shared by every instance, so native calls made while holding it run one at a time across the
	 * whole process; methods that don't take it call native code without this serialization.
	 */
	private static final Object libraryLock = new Object();

	/**
	 * Native handle; it is 0 until nativeInitializeRootPath returns and again after release().
	 */
	private long hMecl_ = 0;
	/**
	 * Holds what the last setDataSource variant stored (a content path, a table-of-contents string
	 * or a directory), even when that call then failed.
	 */
	private String dataSourcePath_ = null;
	private int magMode_;
	private int displayWidth_;
	private int displayHeight_;
	private int areaWidth_;
	private int areaHeight_;
	private int displaySizeType_;
	/**
	 * Sheet number last composited, -1 until the first compositeBySheetNo; it is recorded even
	 * when that composition then throws.
	 */
	private int sheetNo_;
	/**
	 * Fixed 15-int output buffer refilled by each composition call and handed to SheetInfo, so a
	 * later composition overwrites the same array.
	 */
	private int[] compositionBuffer_;
	private int state_;
	/**
	 * Pixels per unit of length, used to compute the diagonal size class and passed to
	 * nativeInitializeDoc.
	 */
	private int resolution;
	private IContentFileManager contentFileManager_ = null;

	static {
		// nativeClassInit runs only if loading succeeded; after a failed load, each native method
		// throws UnsatisfiedLinkError on first use, and checkVersionCode turns that into false.
		try {
			System.loadLibrary("mecl");
			nativeClassInit();
		} catch (UnsatisfiedLinkError e) {
			// native library unavailable; native calls fail later
		}
	}

	/**
	 * Classifies the screen from its pixel diagonal, creates the native handle with magMode 0,
	 * option 0 and no setting tables, then validates shopId. areaWidth_ and areaHeight_ stay 0
	 * here until initializeDoc(width, height, resolution) or updateDisplaySize sets them.
	 */
	public MeCL(String rootPath, AssetManager assetManager, int width, int height, int resolution, String shopId) throws InvalidKeyException {
		this.sheetNo_ = -1;
		this.compositionBuffer_ = new int[15];
		this.magMode_ = 0;
		this.displayWidth_ = -1;
		this.displayHeight_ = -1;
		this.displaySizeType_ = -1;
		this.hMecl_ = 0;
		this.dataSourcePath_ = null;
		this.state_ = STATE_IDLE;

		this.displayWidth_ = width;
		this.displayHeight_ = height;
		this.resolution = resolution;
		// Diagonal in pixels divided by resolution, rounded half-up to one decimal, then truncated
		// by intValue. For example, 1080x1920 at 440 gives 2202.9/440 = 5.006, then 5.0, then 5,
		// which is SMALL; 1600x2560 at 320 gives 3018.9/320 = 9.43, then 9.4, then 9, which is
		// LARGE. Because of the truncation, 5.94 becomes 5 (SMALL) while 5.96 rounds to 6.0 and
		// becomes 6 (DISPLAY_SIZE_TYPE_MIDIUM).
		double v = Math.sqrt(Math.pow(this.displayWidth_, 2) + Math.pow(this.displayHeight_, 2));
		// A resolution of 0 makes the quotient infinite, or NaN if both sizes are also 0, and new
		// BigDecimal throws NumberFormatException for either.
		BigDecimal inchv = new BigDecimal(v / this.resolution);
		BigDecimal sizeit = inchv.setScale(1, BigDecimal.ROUND_HALF_UP);
		if (sizeit.intValue() <= DISPLAY_SIZE_THRESHOLD_SMALL) {
			// SMALL
			this.displaySizeType_ = DISPLAY_SIZE_TYPE_SMALL;
		} else if (sizeit.intValue() <= DISPLAY_SIZE_THRESHOLD_MIDIUM) {
			// MIDIUM
			this.displaySizeType_ = DISPLAY_SIZE_TYPE_MIDIUM;
		} else {
			// LARGE
			this.displaySizeType_ = DISPLAY_SIZE_TYPE_LARGE;
		}

		// Runs after the size type is known, because displaySizeType_ is passed to the native
		// initializer.
		this.hMecl_ = nativeInitializeRootPath(rootPath, assetManager, this.displaySizeType_,
				this.magMode_, 0, null,
				null, null, null,
				null, null);
		// A result of 0 means accepted; any other code aborts construction with
		// InvalidKeyException.
		int errCd = nativeCheckShopId(this.hMecl_, shopId);
		if (errCd != 0) {
			throw new InvalidKeyException();
		}
	}

	/**
	 * Builds a handle from the setting strings in tables, which must be non-null, using the
	 * caller's magMode and option. Display and area start at 10 by 10 with
	 * DISPLAY_SIZE_TYPE_SMALL, and initializeDoc() without arguments would pass those sizes to
	 * nativeInitializeDoc unchanged. setDisableMihiraki(1) is applied to the new handle before the
	 * constructor returns.
	 */
	public MeCL(String rootPath, int resolution, int magMode, int option, MeCLTables tables) {
		this.sheetNo_ = -1;
		this.compositionBuffer_ = new int[15];
		this.state_ = STATE_IDLE;
		this.contentFileManager_ = null;
		this.resolution = resolution;
		this.magMode_ = magMode;
		this.displayWidth_ = 10;
		this.areaWidth_ = 10;
		this.displayHeight_ = 10;
		this.areaHeight_ = 10;
		this.displaySizeType_ = DISPLAY_SIZE_TYPE_SMALL;
		this.hMecl_ = nativeInitializeRootPath(rootPath, null, 0, magMode, option, tables.getViewerSetting(),
				tables.getFormSetting(), tables.getCompSetting(), tables.getParagStyle(),
				tables.getCharStyle(), tables.getFont());
		setDisableMihiraki(1);
	}

	/**
	 * The font registration methods forward their arguments to the native handle under libraryLock
	 * and return its status code unchanged; nothing is validated on the Java side.
	 */
	public int addStorageFont(String dir, String height_attr, int resolution, int spacekind_mincho,
			int sizemap_mincho,
			int spacekind_gothic, int sizemap_gothic, int spacekind_maru, int sizemap_maru, int height, int space) {
		synchronized (libraryLock) {
			return nativeAddStorageFont(this.hMecl_, dir, height_attr, resolution,
					spacekind_mincho, sizemap_mincho, spacekind_gothic, sizemap_gothic,
					spacekind_maru, sizemap_maru, height, space);
		}
	}

	/**
	 * String-valued variant: resolution and sizemap_maru are dropped, linecolor and autoleading
	 * are added, and the call goes to a separate native entry.
	 */
	public int addStorageFont(String dir, String height_attr, String spacekind_mincho, String sizemap_mincho,
			String spacekind_gothic,
			String sizemap_gothic, String spacekind_maru, int height, int space, int linecolor, int autoleading) {
		synchronized (libraryLock) {
			return nativeAddStorageFont2(this.hMecl_, dir, height_attr, spacekind_mincho,
					sizemap_mincho, spacekind_gothic, sizemap_gothic, spacekind_maru,
					height, space, linecolor, autoleading);
		}
	}

	/**
	 * Same argument list as the first addStorageFont, but routed to nativeAddStorageSplitFonts.
	 */
	public int addStorageSplitFonts(String dir, String height_attr, int resolution, int spacekind_mincho, int sizemap_mincho,
			int spacekind_gothic, int sizemap_gothic, int spacekind_maru, int sizemap_maru, int height, int space) {
		synchronized (libraryLock) {
			return nativeAddStorageSplitFonts(this.hMecl_, dir, height_attr, resolution,
					spacekind_mincho, sizemap_mincho, spacekind_gothic, sizemap_gothic,
					spacekind_maru, sizemap_maru, height, space);
		}
	}

	/**
	 * row is passed as an int array alongside the label flag, the italic and vertical flags, and
	 * the three metrics.
	 */
	public int addRawFont(String fontname, int[] row, int hasLabel, int upVertAlt, int italic, int vertAlt,
			int leftItalic, int rightItalic, int height, int width, int pitch) {
		synchronized (libraryLock) {
			return nativeAddRawFont(this.hMecl_, fontname, row, hasLabel, upVertAlt, italic, vertAlt,
					leftItalic, rightItalic, height, width, pitch);
		}
	}

	/**
	 * In STATE_IDLE, stores the size in both the display and area fields, stores the resolution,
	 * initializes the native document and moves to STATE_INITIALIZED. A nonzero native code throws
	 * and leaves the state IDLE, though the fields are already updated. In any later state it only
	 * resizes through updateDisplaySize, ignores resolution and returns 0.
	 */
	public int initializeDoc(int width, int height, int resolution) {
		int errCd = 0;
		synchronized (libraryLock) {
			if (this.state_ == STATE_IDLE) {
				this.displayWidth_ = width;
				this.areaWidth_ = width;
				this.displayHeight_ = height;
				this.areaHeight_ = height;
				this.resolution = resolution;
				errCd = nativeInitializeDoc(this.hMecl_, width, height, resolution);
				if (errCd != 0) {
					throw new IllegalStateException(String.format("state = " + this.state_));
				}
				this.state_ = STATE_INITIALIZED;
			} else {
				updateDisplaySize(width, height);
			}
		}
		return errCd;
	}

	/**
	 * Uses the sizes and resolution already held, such as the 10 by 10 from the tables
	 * constructor; in any state but IDLE it does nothing and returns 0.
	 */
	public int initializeDoc() {
		int errCd = 0;
		synchronized (libraryLock) {
			if (this.state_ == STATE_IDLE) {
				errCd = nativeInitializeDoc(this.hMecl_, this.displayWidth_, this.displayHeight_, resolution);
				if (errCd != 0) {
					throw new IllegalStateException(String.format("state = " + this.state_));
				}
				this.state_ = STATE_INITIALIZED;
			}
		}
		return errCd;
	}

	/**
	 * Plain queries such as this one go straight to the handle without libraryLock or a state
	 * check.
	 */
	public int getContentNum() {
		return nativeGetContentNum(this.hMecl_);
	}

	public String getContentDir(int idx) {
		return nativeGetContentDir(this.hMecl_, idx);
	}

	/**
	 * Both decryption helpers run under libraryLock and return the native result as is; the int
	 * variant returns the native status code.
	 */
	public byte[] getDecryptedBytesFromFile(String path) {
		synchronized (libraryLock) {
			return nativeGetDecryptedBytesFromFile(this.hMecl_, path);
		}
	}

	public int writeDecryptedFileFromFile(String srcPath, String dstPath) {
		synchronized (libraryLock) {
			return nativeWriteDecryptedFileFromFile(this.hMecl_, srcPath, dstPath);
		}
	}

	/**
	 * Accepted from INITIALIZED, SET_DATA or COMPOSITED, so choosing new content after composition
	 * drops the state back to SET_DATA. The path is stored before the native call, so
	 * getDataSourcePath reports it even when a nonzero code raises FileNotFoundException.
	 */
	public void setDataSource(String path, int userId, int productId) throws FileNotFoundException {
		synchronized (libraryLock) {
			if (state_ == STATE_IDLE) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			this.dataSourcePath_ = path;
			int errCd = nativeSetTargetContent(this.hMecl_, this.dataSourcePath_, userId, productId);
			if (errCd != 0) {
				throw new FileNotFoundException();
			}
			this.state_ = STATE_SET_DATA;
		}
	}

	/**
	 * Passes -1 for both the user id and the product id.
	 */
	public void setDataSource(String path) throws FileNotFoundException {
		setDataSource(path, -1, -1);
	}

	/**
	 * Same state rules as setDataSource; the string is both stored and sent to
	 * nativeSetTargetContentMag.
	 */
	public void setDataSourceMag(String tableOfContents) throws FileNotFoundException {
		synchronized (libraryLock) {
			if (state_ == STATE_IDLE) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			this.dataSourcePath_ = tableOfContents;
			int errCd = nativeSetTargetContentMag(this.hMecl_, tableOfContents);
			if (errCd != 0) {
				throw new FileNotFoundException();
			}
			this.state_ = STATE_SET_DATA;
		}
	}

	/**
	 * Only filename reaches the native side; directory is just recorded as the data source path.
	 */
	public void setDataSourceText(String directory, String filename) throws FileNotFoundException {
		synchronized (libraryLock) {
			if (state_ == STATE_IDLE) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			this.dataSourcePath_ = directory;
			int errCd = nativeSetTargetContentText(this.hMecl_, filename);
			if (errCd != 0) {
				throw new FileNotFoundException();
			}
			this.state_ = STATE_SET_DATA;
		}
	}

	public String getDataSourcePath() {
		return this.dataSourcePath_;
	}

	public int getDisplaySizeType() {
		return this.displaySizeType_;
	}

	/**
	 * The unchanged-size check runs before the lock, so repeating the current size returns
	 * silently even in STATE_IDLE; any real change needs at least STATE_INITIALIZED. The area size
	 * is reset to the new display size along with it.
	 */
	public void updateDisplaySize(int width, int height) {
		if (width == this.displayWidth_ && height == this.displayHeight_) return;

		synchronized (libraryLock) {
			if (this.state_ < STATE_INITIALIZED) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			this.displayWidth_ = width;
			this.areaWidth_ = width;
			this.displayHeight_ = height;
			this.areaHeight_ = height;
			nativeUpdateDisplaySize(this.hMecl_, width, height);
		}
	}

	/**
	 * Changes only the area fields and leaves displayWidth_ and displayHeight_ as they were, so a
	 * later updateDisplaySize with the same display size returns early and does not restore the
	 * area.
	 */
	public void updateAreaSize(int width, int height) {
		if (width == this.areaWidth_ && height == this.areaHeight_) return;

		synchronized (libraryLock) {
			if (this.state_ < STATE_INITIALIZED) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			this.areaWidth_ = width;
			this.areaHeight_ = height;
			nativeUpdateAreaSize(this.hMecl_, width, height);
		}
	}

	/**
	 * bookform must be non-null; the native side receives its toArray() result, and the native
	 * return value is dropped.
	 */
	public void updateBookform(Bookform bookform) {
		synchronized (libraryLock) {
			if (this.state_ < STATE_INITIALIZED) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			nativeSetBookform(this.hMecl_, bookform.toArray());
		}
	}

	public int getAreaWidth() {
		return this.areaWidth_;
	}

	public int getAreaHeight() {
		return this.areaHeight_;
	}

	/**
	 * Available in any state; compositeBySheetNo uses the same native count to resolve its
	 * last-sheet case.
	 */
	public int getSheetCount() {
		synchronized (libraryLock) {
			return nativeGetSheetCount(this.hMecl_);
		}
	}

	public int[] getFontInfo(int[] indexes) {
		return nativeGetFontInfo(this.hMecl_, indexes);
	}

	public int getSheetNo() {
		return this.sheetNo_;
	}

	/**
	 * Passes outSize through to the native call and returns its result; there is no state check.
	 */
	public int SizeThatFits(int x, int y, int width, int height, int option, int[] outSize) {
		int result;
		synchronized (libraryLock) {
			result = nativeSizeThatFits(this.hMecl_, x, y, width, height, option, outSize);
		}
		return result;
	}

	/**
	 * A sheetNo below 1 means the last sheet: it is replaced by the sheet count, and null is
	 * returned if there are no sheets. A -2 result triggers one retry with the last sheet; for
	 * example, asking for 500 in a 120-sheet book composites sheet 120 and records 120 in
	 * sheetNo_. Any result of 0 or less then throws with the native detail status. A positive
	 * result goes to SheetInfo together with compositionBuffer_, and the state becomes COMPOSITED.
	 */
	public SheetInfo compositeBySheetNo(int sheetNo) {
		synchronized (libraryLock) {
			if (this.state_ < STATE_SET_DATA) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			int totalSheetCount = sheetNo;
			if (totalSheetCount < 1) {
				totalSheetCount = nativeGetSheetCount(this.hMecl_);
				if (totalSheetCount < 1) {
					return null;
				}
			}
			int ret = nativeCompositionBySheetNo(this.hMecl_, totalSheetCount, compositionBuffer_);
			if (ret == -2) { // sheet number past the end: retry with the last sheet
				totalSheetCount = nativeGetSheetCount(this.hMecl_);
				if (totalSheetCount < 1) {
					return null;
				}
				ret = nativeCompositionBySheetNo(this.hMecl_, totalSheetCount, compositionBuffer_);
			}
			this.sheetNo_ = totalSheetCount;

			if (ret <= 0) {
				throwDetailErrorStatus();
			}

			SheetInfo sheet = new SheetInfo(this, compositionBuffer_, ret);
			this.state_ = STATE_COMPOSITED;
			return sheet;
		}
	}

	/**
	 * Negative text numbers are clamped to 0 before mapping to a sheet, and a mapped sheet below 1
	 * throws, so compositeBySheetNo never reaches its last-sheet case from here. The nested call
	 * re-enters libraryLock, which Java monitors allow on the same thread.
	 */
	public SheetInfo compositeByTextNo(int textNo) {
		int sheetNo;
		synchronized (libraryLock) {
			if (this.state_ < STATE_SET_DATA) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			int tmp = (textNo < 0 ? 0 : textNo);
			sheetNo = nativeGetSheetNoFromTextNo(this.hMecl_, tmp);
			if (sheetNo < 1) {
				throwDetailErrorStatus();
			}

			SheetInfo sheet = compositeBySheetNo(sheetNo);
			this.state_ = STATE_COMPOSITED;
			return sheet;
		}
	}

	/**
	 * Unlike compositeByTextNo, this applies no clamping and no state check, and returns the
	 * native mapping as is.
	 */
	public int getSheetNoFromTextNo(int textNo) {
		synchronized (libraryLock) {
			return nativeGetSheetNoFromTextNo(this.hMecl_, textNo);
		}
	}

	public int getTopTextNoFromSheetNo(int sheetNo) {
		synchronized (libraryLock) {
			return nativeGetTopTextNoFromSheetNo(this.hMecl_, sheetNo);
		}
	}

	public int getLastTextNoFromSheetNo(int sheetNo) {
		synchronized (libraryLock) {
			return nativeGetLastTextNoFromSheetNo(this.hMecl_, sheetNo);
		}
	}

	public int[] getV2TextPositionArray(int[] dst) {
		synchronized (libraryLock) {
			return nativeGetV2TextPositionArray(this.hMecl_, dst);
		}
	}

	/**
	 * Calls nativeGetTextRangeRect twice: first with a null position array to learn how many
	 * rectangles the range covers, then with four ints per rectangle to fill them; a count below 1
	 * returns null. When outTextNoArray is null, a private two-int array receives the resolved
	 * range instead, and that range selects the text written into outText[0].
	 */
	public Rect[] getTextRangeArea(int textNoBegin, int textNoEnd, int margin, int[] outTextNoArray, String[] outText) {
		int length;
		synchronized (libraryLock) {
			if (this.state_ < STATE_COMPOSITED) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			int[] rangeNoArray = outTextNoArray;
			if (outTextNoArray == null) {
				rangeNoArray = new int[2];
			}

			length = nativeGetTextRangeRect(this.hMecl_, textNoBegin, textNoEnd, margin, rangeNoArray, null);
			if (length < 1) {
				return null;
			}

			int[] position = new int[length * 4];
			nativeGetTextRangeRect(this.hMecl_, textNoBegin, textNoEnd, margin, rangeNoArray, position);
			Rect[] range = new Rect[length];
			// j advances three times in the body and once more in the update, so each pass reads
			// four consecutive ints: i = 0 reads indices 0 to 3, and i = 1 reads 4 to 7. The four
			// values go to Rect's constructor in the order they are read.
			for (int i = 0, j = 0; i < length; ++i, ++j) {
				int x = position[j++];
				int y = position[j++];
				int width = position[j++];
				int height = position[j];
				range[i] = new Rect(x, y, width, height);
			}

			// outText needs at least one slot when given; a null native string is replaced by an
			// empty string, so that slot is never left null.
			if (outText != null) {
				outText[0] = nativeGetTextRangeStr(this.hMecl_, rangeNoArray[0], rangeNoArray[1], 0);
				if (outText[0] == null) {
					outText[0] = new String("");
				}
			}
			return range;
		}
	}

	/**
	 * Here and in the other wrappers, booleans reach native code as 1 for true and 0 for false.
	 */
	public String getTextRangeStr(int textNoBegin, int textNoEnd, boolean textWithLabel) {
		return nativeGetTextRangeStr(this.hMecl_, textNoBegin, textNoEnd, textWithLabel ? 1 : 0);
	}

	public String getContentOriginalText(String contentLabel) {
		return nativeGetContentOriginalText(this.hMecl_, contentLabel);
	}

	public String getContentSubstring(int begin, int end) {
		return nativeGetContentSubstring(this.hMecl_, begin, end);
	}

	public String getUtf16Text(String contentLabel) {
		return nativeGetUtf16Text(this.hMecl_, contentLabel);
	}

	public String getReadableText(int textNoBegin, int textNoEnd, boolean remakeStirng, int[] index) {
		return nativeGetReadableText(this.hMecl_, textNoBegin, textNoEnd, remakeStirng ? 1 : 0, index);
	}

	public String getReadableTextForHontoSpeech(int textNoBegin, int textNoEnd, boolean remakeStirng, int[] index) {
		return nativeGetReadableTextForHontoSpeech(this.hMecl_, textNoBegin, textNoEnd, remakeStirng ? 1 : 0, index);
	}

	public String getTextByTextPosition(int contentNo, int position, int count,
			boolean callnativeAfter) {
		return nativeGetTextByTextPosition(this.hMecl_, contentNo, position, count, callnativeAfter ? 1 : 0);
	}

	public String getTextByTextPosition(int contentNo, int position, int count,
			boolean remakeStirng, boolean callnativeAfter) {
		return nativeGetTextByTextPosition2(this.hMecl_, contentNo, position, count, remakeStirng ? 1 : 0, callnativeAfter ? 1 : 0);
	}
	/**
	 * Throws before STATE_SET_DATA; past that, the text number and index are passed straight
	 * through.
	 */
	public int getCharPos(int textNo, int index) {
		if (this.state_ < STATE_SET_DATA) {
			throw new IllegalStateException(String.format("state = " + this.state_));
		}

		return nativeGetCharPos(this.hMecl_, textNo, index);
	}

	public int getCharPosForHontoSpeech(int textNo, int index) {
		if (this.state_ < STATE_SET_DATA) {
			throw new IllegalStateException(String.format("state = " + this.state_));
		}

		return nativeGetCharPosForHontoSpeech(this.hMecl_, textNo, index);
	}

	/**
	 * Needs a composed sheet; page and linePos are passed straight through.
	 */
	public int getTextNoFromPos(int page, int linePos) {
		synchronized (libraryLock) {
			if (this.state_ < STATE_COMPOSITED) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			return nativeTextNoFromPos(this.hMecl_, page, linePos);
		}
	}

	public int[] getTableTextNoFromPos(int page, int linePos, int colorNo, int[] index) {
		synchronized (libraryLock) {
			return nativeGetTableTextNoFromPos(this.hMecl_, page, linePos, colorNo, index);
		}
	}

	public int getStripCommandLength(int page, int linePos) {
		return nativeGetStripCommandLength(this.hMecl_, page, linePos);
	}

	public String getMccVersion() {
		return nativeGetMccVersion(this.hMecl_);
	}

	public int getUserId() {
		return nativeGetUserId(this.hMecl_);
	}

	public int getLinkPosFromLabel(String label) {
		synchronized (libraryLock) {
			if (this.state_ < STATE_SET_DATA) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			return nativeGetLinkPosFromLabel(this.hMecl_, label);
		}
	}

	public boolean isMihiraki() {
		return (nativeGetMihiraki(this.hMecl_) != 0);
	}

	public int[] getViewerDefaultValue() {
		return nativeGetViewerDefaultValue(this.hMecl_);
	}

	public int[] getViewerValidity() {
		return nativeGetViewerValidity(this.hMecl_);
	}

	/**
	 * With no IContentFileManager set, this returns -1, and existsContentFile returns false.
	 */
	public int prepareContentFile(String path) {
		if (contentFileManager_ != null) {
			return contentFileManager_.prepareContentFile(path);
		}
		return -1;
	}

	public boolean existsContentFile(String path) {
		if (contentFileManager_ != null) {
			return contentFileManager_.existsContentFile(path);
		}
		return false;
	}

	public String getContentName(int idx) {
		return nativeGetContentName(this.hMecl_, idx);
	}

	public int getContentSize(int idx) {
		return nativeGetContentSize(this.hMecl_, idx);
	}

	/**
	 * Two-pass read: the first readImage with a null buffer returns the size, and the second fills
	 * a buffer of exactly that size; either non-positive result gives null. The two calls lock
	 * separately, so other library calls can run between them.
	 */
	public byte[] getImage(String path) {
		int size = readImage(path, null);
		if (size <= 0) {
			return null;
		}
		byte[] image = new byte[size];
		size = readImage(path, image);
		if (size <= 0) {
			return null;
		}
		return image;
	}

	public int readImage(String path, byte[] dst) {
		synchronized (libraryLock) {
			return nativeGetImage(this.hMecl_, path, dst);
		}
	}

	/**
	 * Same two-pass pattern as getImage, through nativeGetGroupImage and without libraryLock.
	 */
	public byte[] getGroupImage(String path, String baseDir, int linePos, int groupImageNo) {
		int size = nativeGetGroupImage(this.hMecl_, path, baseDir, linePos, null, groupImageNo);
		if (size <= 0) {
			return null;
		}
		byte[] image = new byte[size];
		size = nativeGetGroupImage(this.hMecl_, path, baseDir, linePos, image, groupImageNo);
		if (size <= 0) {
			return null;
		}
		return image;
	}

	public int getGroupImageCount(String pagePath, String baseDir) {
		return nativeGetGroupImageCount(this.hMecl_, pagePath, baseDir);
	}

	/**
	 * With magMode_ 0 the page path is passed as given; otherwise only its directory is passed,
	 * cut at the last '/', so 'book/p/0001.xml' becomes 'book/p'. In that mode pagePath must
	 * contain '/', because lastIndexOf returning -1 makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public int getGaijiImage(String pagePath, String baseDir, byte[] dst) {
		if (this.magMode_ == 0) {
			return nativeGetGaijiImage(this.hMecl_, pagePath, baseDir, dst);
		} else {
			String pageDir = pagePath.substring(0, pagePath.lastIndexOf("/"));
			return nativeGetGaijiImageMag(this.hMecl_, pageDir, baseDir, dst);
		}
	}

	/**
	 * Static: reads in-memory bytes and needs no handle or instance.
	 */
	public static int[] getViewerValidityOnMemory(byte[] base) {
		return nativeGetViewerValidityOnMemory(base);
	}

	public static int[] getViewerDefaultValueOnMemory(byte[] base, byte[] key) {
		return nativeGetViewerDefaultValueOnMemory(base, key);
	}

	public int[] getViewerOverrideValue(String baseDir, String opfPath) {
		return nativeGetViewerOverrideValue(this.hMecl_, baseDir, opfPath);
	}

	public int getCharInfo(int id, int[] value) {
		return nativeGetCharInfo(this.hMecl_, id, value);
	}

	public int[] getCharInfoByTextNo(int textNo) {
		return nativeGetCharInfoByTextNo(this.hMecl_, textNo);
	}

	public int getLineInfo(int lineNo, int[] value) {
		return nativeGetLineInfo(this.hMecl_, lineNo, value);
	}

	public int getCharBgInfo(int charId, int[] value) {
		return nativeGetCharBgInfo(this.hMecl_, charId, value);
	}

	public int getRectInfo(int rectId, int[] value) {
		return nativeGetRectInfo(this.hMecl_, rectId, value);
	}


	public int getFrameLineInfo(int[] values) {
		return nativeGetFrameLineInfo(this.hMecl_, values);
	}

	public int getFrameBgInfo(int[] value) {
		return nativeGetFrameBgInfo(this.hMecl_, value);
	}

	public int getImgInfo(int[] value, String[] info) {
		return nativeGetImgInfo(this.hMecl_, value, info);
	}

	public int getRefImageInfo(String path, int pageNo, String[] value) {
		return nativeGetRefImageInfo(this.hMecl_, path, pageNo, value);
	}

	public int getWPageInfo(int[] value, String[] info) {
		return nativeGetWPageInfo(this.hMecl_, value, info);
	}

	public String getCapString(int capBlockNo) {
		return nativeGetCapString(this.hMecl_, capBlockNo);
	}

	public int getCaptionHeight(int type) {
		synchronized (libraryLock) {
			return nativeGetCaptionHeight(this.hMecl_, type);
		}
	}

	public String getBookInfo(int type) {
		return nativeGetBookInfo(this.hMecl_, type);
	}


	public int getGaijiInfo(int charId, int[] value, String[] link) {
		return nativeGetGaijiInfo(this.hMecl_, charId, value, link);
	}

	public int getAudioInfo(int[] value, String[] info) {
		return nativeGetAudioInfo(this.hMecl_, value, info);
	}

	public int getVideoInfo(int[] value, String[] info) {
		return nativeGetVideoInfo(this.hMecl_, value, info);
	}

	/**
	 * Needs a composed sheet. The native call fills a three-int array, and its first two entries
	 * go into AnchorInfo with the returned string; a null string gives null.
	 */
	public AnchorInfo getAnchorInfo(int p1, int p2, int p3) {
		synchronized (libraryLock) {
			if (this.state_ < STATE_COMPOSITED) {
				throw new IllegalStateException(String.format("state = " + this.state_));
			}

			int[] ret = new int[3];
			String result = nativeGetAnchorInfo(this.hMecl_, p1, p2, p3, ret);
			if (result != null) {
				return new AnchorInfo(result, ret[0], ret[1]);
			}
		}
		return null;
	}

	public int getColorByAnchorID(int r, int g) {
		return nativeGetColorByAnchorID(this.hMecl_, r, g);
	}

	public int getSheetCharCid(int sheetNo) {
		synchronized (libraryLock) {
			return nativeGetSheetCharCID(this.hMecl_, sheetNo);
		}
	}

	/**
	 * Flattens colors into three ints each (start, end, color), so two ranges become [s0, e0, c0,
	 * s1, e1, c1]; when colors is null, null is sent. getMetrics is passed as 1 or 0.
	 */
	public int rasterizeChar(int[] buffer, int drawX, int drawY, int areaWidth, int areaHeight, float startPos, RangeColor[] colors, boolean getMetrics) {
		synchronized (libraryLock) {
			int[] colInfo = null;
			if (colors != null) {
				colInfo = new int[colors.length * 3];
				for (int i = 0; i < colors.length; ++i) {
					int k = 0;
					int j = i * 3;
					colInfo[j + k] = colors[i].mStart;
					++k;
					colInfo[j + k] = colors[i].mEnd;
					++k;
					colInfo[j + k] = colors[i].mColor;
				}
			}
			return nativeRasterizeChar(this.hMecl_, buffer, drawX, drawY, areaWidth, areaHeight, startPos, colInfo, (getMetrics ? 1 : 0));
		}
	}

	public int rasterizeCaptionChar(int[] buffer, int width) {
		int lineHeight;
		synchronized (libraryLock) {
			lineHeight = nativeRasterizeCaptionChar(this.hMecl_, buffer, width);
		}
		return lineHeight;
	}

	/**
	 * Returns -1 before STATE_SET_DATA instead of throwing, unlike the search and char-position
	 * methods.
	 */
	public int rasterizeSingleChar(int[] buffer, int drawX, int drawY, int code, int[] context, int charNo, int line) {
		if (this.state_ < STATE_SET_DATA) {
			return -1;
		}
		return nativeRasterizeSingleChar(this.hMecl_, buffer, drawX, drawY,
				code, context, charNo, line);
	}

	/**
	 * Same -1 rule; charinfo must be non-null because it is converted with toIntArray.
	 */
	public int rasterizeSingleChar2(int[] buffer, int drawX, int drawY, int code, int layout, float areaWidth, SheetCharInfo charinfo, int charNo) {
		if (this.state_ < STATE_SET_DATA) {
			return -1;
		}
		return nativeRasterizeSingleChar2(this.hMecl_, buffer, drawX, drawY,
				code, layout, areaWidth, charinfo.toIntArray(), charNo);
	}

	public int getSheetUsedFontNoList(int[] buffer) {
		synchronized (libraryLock) {
			return nativeGetSheetUsedFontNoList(this.hMecl_, buffer);
		}
	}

	public String getFontLabel(int index) {
		return nativeGetFontLabel(this.hMecl_, index);
	}

	/**
	 * Requires STATE_SET_DATA or later; the three-argument overload passes false for
	 * forHontoSpeech.
	 */
	public int searchFullText(String text, int[] params1, int[] params2, boolean forHontoSpeech) {
		if (this.state_ < STATE_SET_DATA) {
			throw new IllegalStateException(String.format("state = " + this.state_));
		}
		return nativeSearchFullText(this.hMecl_, text, params1, params2, (forHontoSpeech ? 1 : 0));
	}

	public int searchFullText(String text, int[] params1, int[] params2) {
		return searchFullText(text, params1, params2, false);
	}

	public int findAlttext(int textNo, boolean findNext, boolean filterLink, int[] params) {
		return nativeFindAlttext(this.hMecl_, textNo, (findNext ? 1 : 0), (filterLink ? 1 : 0), params);
	}

	/**
	 * Same state rule; the flags reach native code as 1 or 0 in the order caseSensitive,
	 * fullCheck, forward.
	 */
	public int findText(String text, int textNo, int[] params, boolean caseSensitive, boolean fullCheck, boolean forward) {
		if (this.state_ < STATE_SET_DATA) {
			throw new IllegalStateException(String.format("state = " + this.state_));
		}
		return nativeFindText(this.hMecl_, text, textNo, params, (caseSensitive ? 1 : 0), (fullCheck ? 1 : 0), (forward ? 1 : 0));
	}

	/**
	 * The native array holds five ints per result, and integer division drops any trailing
	 * remainder, so 12 ints give two results from indices 0 to 9. Java evaluates arguments left to
	 * right, so the five k++ reads map to the constructor parameters in order. A null native array
	 * returns null.
	 */
	public FindAlttextResult[] findAllAlttext(boolean filterLink) {
		int[] params = nativeFindAllAlttext(this.hMecl_, (filterLink ? 1 : 0));
		if (params != null) {
			int count = params.length / 5;
			FindAlttextResult[] result = new FindAlttextResult[count];
			for (int i = 0; i < count; ++i) {
				int k = i * 5;
				result[i] = new FindAlttextResult(params[k++], params[k++], params[k++], params[k++], params[k++]);
			}
			return result;
		} else {
			return null;
		}
	}

	public int expandPaperSize() {
		synchronized (libraryLock) {
			return nativeExpandPaperSize(this.hMecl_);
		}
	}


	public static byte[] unicodeToSJIS(String src) {
		return nativeUnicodeToSJIS(src);
	}

	public static byte[] unicodeToEUCJP(String src) {
		return nativeUnicodeToEUCJP(src);
	}

	/**
	 * The colors go to both SheetDrawUtils and the native handle, so Java-side drawing and native
	 * output use the same values.
	 */
	public void setLinkColors(int noSel, int isSel, int hasSel) {
		SheetDrawUtils.setLinkColor(noSel, isSel, hasSel);
		nativeSetLinkColors(this.hMecl_, noSel, isSel, hasSel);
	}

	public int[] getLinkPos(String label, int[] params) {
		return nativeGetLinkPos(this.hMecl_, label, params);
	}

	public String getLinkTitle(String label, int type) {
		return nativeGetLinkTitle(this.hMecl_, label, type);
	}

	/**
	 * Enables CJK handling in SheetDrawUtils, then registers this instance with the native side
	 * through nativeSetCallback.
	 */
	public void enableCJK() {
		SheetDrawUtils.enableCJK();
		nativeSetCallback(this);
	}


	/**
	 * Mirrors the flag into SheetDrawUtils and into the native handle as 1 or 0.
	 */
	public void setDisableLinkColor(boolean disable) {
		SheetDrawUtils.setDisableLinkColor(disable);
		nativeSetDisableLinkColor(this.hMecl_, (disable ? 1 : 0));
	}

	public void setDisableModifyCharColor(boolean disable) {
		nativeSetDisableModifyCharColor(this.hMecl_, (disable ? 1 : 0));
	}

	/**
	 * Takes the int as is; the tables constructor passes 1.
	 */
	public void setDisableMihiraki(int disable) {
		nativeSetDisableMihiraki(this.hMecl_, disable);
	}

	public void setInheritCharColor(boolean isInherit) {
		nativeSetInheritCharColor(this.hMecl_, (isInherit ? 1 : 0));
	}

	public void setAvailableFontFlag(int flag) {
		nativeSetAvailableFontFlag(this.hMecl_, flag);
	}

	public void setCalcSpaceMultiplyingFactor(double factor) {
		nativeSetCalcSpaceMultiplyingFactor(this.hMecl_, factor);
	}

	public int getState() {
		return this.state_;
	}

	public void setPlatformMedia(int media) {
		nativeSetPlatformMedia(this.hMecl_, media);
	}

	public void setViewerType(int type) {
		nativeSetViewerType(this.hMecl_, type);
	}

	/**
	 * If catalogPath contains '.dat' but doesn't end with it, everything after the last '.dat' is
	 * dropped, so 'c/x.dat.tmp' becomes 'c/x.dat'. Paths without '.dat' pass unchanged, and
	 * catalogPath must be non-null.
	 */
	public static String getOriginalName(String relPath, String name, String dir, String catalogPath) {
		if (!catalogPath.endsWith(".dat")) {
			int pos = catalogPath.lastIndexOf(".dat");
			if (pos >= 0) {
				catalogPath = catalogPath.substring(0, pos) + ".dat";
			}
		}

		return nativeGetOrgFileName(relPath, name, dir, catalogPath);
	}

	/**
	 * Frees the native handle, then resets the handle to 0 and the state to IDLE; sizes, sheetNo_
	 * and dataSourcePath_ keep their values.
	 */
	public void release() {
		synchronized (libraryLock) {
			nativeRelease(this.hMecl_);
			this.hMecl_ = 0;
			this.state_ = STATE_IDLE;
		}
	}

	public static void setResources(Resources res) {
		nativeSetResources(res);
	}

	/**
	 * Compares the library's reported version with the constant below and logs both values on a
	 * mismatch. Catching Error also covers UnsatisfiedLinkError after a failed library load, in
	 * which case the method returns false.
	 */
	public static boolean checkVersionCode() {
		try {
			int version = nativeGetVersionCode();
			final int CURRENT_VERSION = 14;
			if (version == CURRENT_VERSION) {
				return true;
			} else {
				Log.e("MeCL", String.format(Locale.ENGLISH, "version code mismatch(%d, %d)", CURRENT_VERSION, version));
			}
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String encodeUID(String src) {
		synchronized (libraryLock) {
			return nativeEncodeMCMagazineUID(src);
		}
	}

	public static String decodeTimedProductKey(String productKey) {
		synchronized (libraryLock) {
			return nativeDecodeTimedProductKey(productKey);
		}
	}

	public static int convertMCC(String path, int target, int option) {
		synchronized (libraryLock) {
			return nativeConvertMCC(path, target, option);
		}
	}

	public int[] loadMccBookform() {
		return nativeLoadBookform(this.hMecl_);
	}

	/**
	 * Static teardown under libraryLock, separate from the per-instance release().
	 */
	public static void finalizeClass() {
		synchronized (libraryLock) {
			nativeFinalizeClass();
		}
	}



	/**
	 * The static stream and file decoders all run under libraryLock and return the native result
	 * unchanged.
	 */
	public static byte[] readMcryptInputStream(InputStream is, int width) {
		synchronized (libraryLock) {
			return nativeReadMcryptInputStream(is, width);
		}
	}

	public static int decodeStreamToFile(InputStream is, String outputPath, int width) {
		synchronized (libraryLock) {
			return nativeDecodeStreamToFile(is, outputPath, width);
		}
	}

	public static int decodeMcryptStreamToStream(InputStream is, OutputStream os) {
		synchronized (libraryLock) {
			return nativeDecodeMcryptStreamToStream(is, os);
		}
	}

	/**
	 * Forwards to nativeDecodeFileToFile with the same three arguments.
	 */
	public static int WriteEncryptFile(String srcPath, String dstPath, int width) {
		synchronized (libraryLock) {
			return nativeDecodeFileToFile(srcPath, dstPath, width);
		}
	}

	public static byte[] GetEncryptFileBytes(String path, int width) {
		synchronized (libraryLock) {
			return nativeGetEncryptFileBytes(path, width);
		}
	}

	/**
	 * Passing null makes prepareContentFile and existsContentFile fall back to -1 and false.
	 */
	public void setContentFileManager(IContentFileManager manager) {
		this.contentFileManager_ = manager;
	}

	public static void freePointer(long p) {
		nativeFreePointer(p);
	}


	/**
	 * Ignores hMecl and hSheet; contentWidth, contentHeight and charCode become booleans (nonzero
	 * is true) before SheetDrawUtils.getPitch computes the pitch.
	 */
	public int getPitchCallback(long hMecl, long hSheet, int pitch, int drawX, int drawY, int contentWidth, int contentHeight, int charCode, int direction) {
		return SheetDrawUtils.getPitch(pitch, drawX, drawY, contentWidth != 0, contentHeight != 0, charCode != 0, direction);
	}

	/**
	 * Always throws. status must have at least five entries: the first three are printed in hex
	 * and the last two in decimal, so {26, 0, 255, 3, 4} gives "error status: 0x1A,0x0,0xFF,3,4".
	 */
	private void throwDetailErrorStatus() {
		int[] status = nativeGetDetailErrStatus(this.hMecl_);
		throw new IllegalStateException(String.format("error status: 0x%X,0x%X,0x%X,%d,%d", Integer.valueOf(status[0]),
				Integer.valueOf(status[1]), Integer.valueOf(status[2]), Integer.valueOf(status[3]), Integer.valueOf(status[4])));
	}

	/**
	 * Lets the host supply file preparation and existence checks; an instance consults one only
	 * after setContentFileManager.
	 */
	public interface IContentFileManager {
		int prepareContentFile(String path);

		boolean existsContentFile(String path);
	}

	/**
	 * Holds one entry of findAllAlttext, with the five ints in the order the native array lists
	 * them.
	 */
	public static class FindAlttextResult {
		public int alttextBeginTextNo;
		public int alttextEndTextNo;
		public int targetCommandType;
		public int targetCommandBeginTextNo;
		public int targetCommandEndTextNo;
		/**
		 * Values that targetCommandType can hold.
		 */
		public static int MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_UNKNOWN = 0;
		public static int MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_IMG     = 1;
		public static int MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_GAIJI   = 2;

		public FindAlttextResult(int alttextBeginTextNo,int alttextEndTextNo, int targetCommandType, int targetCommandBeginTextNo,int targetCommandEndTextNo) {
			this.alttextBeginTextNo = alttextBeginTextNo;
			this.alttextEndTextNo = alttextEndTextNo;
			this.targetCommandType = targetCommandType;
			this.targetCommandBeginTextNo = targetCommandBeginTextNo;
			this.targetCommandEndTextNo = targetCommandEndTextNo;

		}

		@Override
		public String toString() {
			return ("[alttextBeginTextNo="+alttextBeginTextNo + ", "
			+ "alttextEndTextNo="+alttextEndTextNo + ", "
			+ "targetCommandType="+targetCommandType + ", "
			+ "targetCommandBeginTextNo="+targetCommandBeginTextNo + ", "
			+ "targetCommandEndTextNo="+targetCommandEndTextNo + "]");
		}
	}

	/**
	 * Native entry points in the library loaded by the static initializer. Static ones need no
	 * handle; every instance one except nativeInitializeRootPath takes hMecl_ as its first
	 * argument, and nativeInitializeRootPath returns that handle.
	 */
	private static native void nativeClassInit();
	private static native int nativeConvertMCC(String p1,int p2, int p3);
	private static native int[] nativeGetViewerValidityOnMemory(byte[] p1);
	private static native byte[] nativeReadMcryptInputStream(InputStream p1,int p2);
	private static native int[] nativeGetViewerDefaultValueOnMemory(byte[] p1,byte[] p2);
	private static native int nativeDecodeStreamToFile(InputStream p1, String p2,int p3);
	private static native int nativeDecodeMcryptStreamToStream(InputStream p1, OutputStream p2);
	private static native byte[] nativeGetEncryptFileBytes(String p1,int p2);
	private static native int nativeDecodeFileToFile(String p1, String p2, int p3);
	/**
	 * param receives compositionBuffer_; compositeBySheetNo tests the result for -2 and for a
	 * positive success value.
	 */
	private native int nativeCompositionBySheetNo(long nhMecl, int p2, int[] param);
	private native long nativeInitializeRootPath(String p1, AssetManager assetManager,int p3,int p4,int p5,String p6, String p7, String p8, String p9, String p10, String p11);
	private static native String nativeEncodeMCMagazineUID(String p1);
	private static native void nativeFinalizeClass();
	private static native void nativeSetResources(Resources assetManager);
	private static native void nativeSetCallback(MeCL mecl);
	private static native void nativeFreePointer(long p);
	private static native String nativeDecodeTimedProductKey(String p1);
	private static native String nativeGetOrgFileName(String p1, String p2, String p3, String p4);
	private static native byte[] nativeUnicodeToSJIS(String p);
	private static native byte[] nativeUnicodeToEUCJP(String p);
	private static native int nativeGetVersionCode();
	private native int[] nativeLoadBookform(long p1);
	private native void nativeUpdateAreaSize(long p1, int p2, int p3);
	private native int nativeSizeThatFits(long p1, int p2, int p3, int p4, int p5, int p6, int[] p7);
	private native int nativeGetSheetCount(long p1);
	private native int[] nativeGetFontInfo(long p1, int[] p2);
	private native int nativeGetSheetNoFromTextNo(long p1, int p2);
	private native int nativeGetLastTextNoFromSheetNo(long p1, int p2);
	private native int nativeSetTargetContent(long p1, String p2, int p3, int p4);
	private native int nativeSetTargetContentMag(long p1, String p2);
	private native int nativeSetTargetContentText(long p1, String p2);
	private native void nativeSetPlatformMedia(long p1, int p2);
	private native void nativeSetLinkColors(long p1, int p2, int p3, int p4);
	private native void nativeRelease(long p);
	private native int nativeTextNoFromPos(long p1, int p2, int p3);
	private native int nativeExpandPaperSize(long p1);
	private native int nativeGetTopTextNoFromSheetNo(long p1, int p2);
	private native int[] nativeGetV2TextPositionArray(long p1, int[] v2);
	/**
	 * Called with a null p7 to get the rectangle count, then with an array of four ints per
	 * rectangle.
	 */
	private native int nativeGetTextRangeRect(long p1, int p2, int p4, int p5, int[] p6, int[] p7);
	private native String nativeGetTextRangeStr(long p1, int p2, int p4, int p5);
	private native void nativeUpdateDisplaySize(long p1, int wth, int h);
	private native void nativeSetViewerType(long p1, int type);
	private native String nativeGetContentName(long p1, int idx);
	private native int[] nativeGetTableTextNoFromPos(long p1, int p2, int p3, int p4, int[] p5);
	private native int nativeGetContentNum(long p1);
	private native int[] nativeGetCharInfoByTextNo(long p1, int p2);
	private native byte[] nativeGetDecryptedBytesFromFile(long p1, String p2);
	private native String nativeGetMccVersion(long p1);
	private native int nativeRasterizeCaptionChar(long p1, int[] contentWidth, int contentHeight);
	private native int nativeGetUserId( long p1 );
	private native int nativeGetMihiraki( long p1 );
	private native int nativeWriteDecryptedFileFromFile(long p1, String p2, String p3);
	private native int[] nativeGetViewerValidity(long p1);
	private native int[] nativeGetViewerDefaultValue(long p1);
	private native int[] nativeGetViewerOverrideValue(long p1, String p2, String p3);
	private native int nativeGetContentSize(long p1, int idx);
	private native int nativeGetImage(long p1, String p2, byte[] p3);
	private native void nativeSetDisableLinkColor(long p1, int disable);
	private native void nativeSetDisableModifyCharColor(long p1, int disable);
	private native void nativeSetDisableMihiraki(long p1, int disable);
	private native void nativeSetInheritCharColor(long p1, int isInherit);
	private native String nativeGetContentDir(long p1, int idx);
	private native int[] nativeGetLinkPos(long p1, String label, int[] arr);
	private native int nativeGetLinkPosFromLabel(long p1, String label);
	private native String nativeGetLinkTitle(long p1, String label, int type);
	private native int nativeGetGroupImage(long p1, String pagePath, String baseDir, int linePos, byte[] contentWidth, int groupImageNo);
	private native int nativeGetGroupImageCount(long p1, String pagePath, String baseDir );
	private native int nativeGetGaijiImage(long p1, String pagePath, String baseDir, byte[] dst);
	private native int nativeGetGaijiImageMag(long p1, String baseDir, String pagePagh, byte[] dst );
	private native String nativeGetUtf16Text(long p1, String p2);
	private native int nativeRasterizeSingleChar(long p1, int[] contentWidth, int p2, int r, int code, int[] size, int charNo, int lineHeight);
	private native int nativeRasterizeSingleChar2(long p1, int[] contentWidth, int p2, int r, int code, int size, float areaWidth, int[] charInfo,  int lineHeight);
	private native int nativeGetSheetUsedFontNoList(long p1, int[] buffer);
	private native int nativeInitializeDoc(long p1, int p2, int p3, int resolution);
	private native String nativeGetContentOriginalText(long p1, String p2);
	private native int nativeGetSheetCharCID(long p1, int p2);
	private native int nativeGetCharInfo(long p1, int id, int[] value);
	private native String nativeGetContentSubstring(long p1, int p2, int p3);
	private native int nativeGetCharBgInfo(long p1, int p2, int[] p3);
	private native int nativeGetGaijiInfo(long p1, int p3, int[] p4, String[] link);
	private native int nativeGetAudioInfo(long p1, int[] p2, String[] p3);
	private native int nativeGetVideoInfo(long p1, int[] value, String[] info);
	private native int nativeGetLineInfo(long p1, int lineNo, int[] value);
	private native int nativeGetRectInfo(long p1, int p2,int[] p3);
	private native int nativeGetFrameBgInfo(long p1, int[] value);
	private native int nativeGetFrameLineInfo( long p1, int[] values);
	private native int nativeSearchFullText(long p1, String p2, int[] p3, int[] p4, int p5);
	private native int nativeFindAlttext(long p1, int textNo, int findNext, int filterLink, int[] params);
	private native int nativeFindText(long p1, String p2, int textNo, int[] params, int caseSensitive, int fullCheck, int forward);
	private native int nativeAddStorageFont(long p1, String p2, String p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12);
	private native int nativeAddStorageFont2(long p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, int p9, int p10, int p11, int p12);
	private native int nativeAddStorageSplitFonts(long p1, String p2, String p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12);
	private native int nativeAddRawFont(long p1, String p2, int[] p3, int p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12, int p13);
	private native int[] nativeFindAllAlttext(long p1, int filterLink);
	private native void nativeSetCalcSpaceMultiplyingFactor(long p1,double p);
	private native int nativeGetCharPos(long p1, int p2, int p3);
	private native int nativeGetCharPosForHontoSpeech(long p1, int p2, int p3);
	private native int nativeCheckShopId(long p1,String p2);
	private native String nativeGetReadableText( long p1, int contentWidth, int drawX, int contentHeight, int[] charWidths );
	private native String nativeGetTextByTextPosition( long p1, int contentWidth, int drawX, int contentHeight, int contentPadding );
	private native void nativeSetAvailableFontFlag(long p,int flag);
	private native String nativeGetReadableTextForHontoSpeech( long p1, int contentWidth, int drawX, int contentHeight, int[] charWidths);
	private native int nativeGetStripCommandLength( long p1, int p2, int p3);
	private native String nativeGetTextByTextPosition2( long p1, int contentWidth, int drawX, int contentHeight, int p4, int p5 );
	/**
	 * throwDetailErrorStatus reads indices 0 to 4 of this result.
	 */
	private native int[] nativeGetDetailErrStatus( long p );
	private native int nativeRasterizeChar(long p1, int[] contentWidth, int p2, int r, int size, int orientation, float windowWidth, int[] rangeColor, int getMetrics);
	private native int nativeSetBookform(long p1, int[] contentWidth);
	private native String nativeGetAnchorInfo( long p, int p2,int contentWidth, int drawX, int[] size );
	private native int nativeGetColorByAnchorID( long p1, int p2, int p3 );
	private native int nativeGetCaptionHeight( long p1, int type );
	private native String nativeGetBookInfo( long p1, int type );
	private native int nativeGetImgInfo(long p1,int[] value,String[] info);
	private native int nativeGetRefImageInfo(long p1,String configDir,int pageNo,String[] alttext);
	private native String nativeGetCapString( long p1, int p2 );
	private native String nativeGetFontLabel( long p1, int index );
	private native int nativeGetWPageInfo( long p,int[] value,String[] alttext);

}
