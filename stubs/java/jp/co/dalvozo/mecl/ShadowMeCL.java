/*
 * Routes MeCL's native calls to a plain Java MeCLEngine under Robolectric.
 * nativeInitializeRootPath creates an engine and returns its handle, each later call looks that
 * engine up by handle h with MeCLEngine.get, and nativeRelease frees it. A handle must come from
 * nativeInitializeRootPath before the other calls use it.
 */
package jp.co.dalvozo.mecl;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libmecl under Robolectric (registered in robolectric.properties): forwards MeCL's
 * native methods to the plain Java MeCLEngine. Natives not named here answer 0 / null.
 */
@Implements(MeCL.class)
public class ShadowMeCL {
	@Implementation
	protected static void nativeClassInit() {
	}

	@Implementation
	protected static int nativeGetVersionCode() {
		return MeCLEngine.VERSION_CODE;
	}

	@Implementation
	protected long nativeInitializeRootPath(String root, AssetManager am, int p3, int p4, int p5, String p6,
			String p7, String p8, String p9, String p10, String p11) {
		// Only root reaches the engine; the AssetManager and the other nine arguments are ignored.
		return MeCLEngine.create(root);
	}

	@Implementation
	protected int nativeCheckShopId(long h, String shopId) {
		return MeCLEngine.checkShopId(shopId);
	}

	@Implementation
	protected int nativeInitializeDoc(long h, int w, int height, int resolution) {
		return MeCLEngine.get(h).initializeDoc(w, height, resolution);
	}

	@Implementation
	protected void nativeRelease(long h) {
		MeCLEngine.release(h);
	}

	@Implementation
	protected int nativeSetTargetContent(long h, String path, int userId, int productId) {
		return MeCLEngine.get(h).setTargetContent(path, userId, productId);
	}

	@Implementation
	protected void nativeUpdateDisplaySize(long h, int w, int height) {
		MeCLEngine.get(h).updateDisplaySize(w, height);
	}

	@Implementation
	protected int nativeSetBookform(long h, int[] values) {
		MeCLEngine.get(h).setBookform(values);
		// Returns 0 whatever setBookform does with the values.
		return 0;
	}

	@Implementation
	protected int[] nativeLoadBookform(long h) {
		return MeCLEngine.get(h).loadBookform();
	}

	@Implementation
	protected int nativeGetSheetCount(long h) {
		return MeCLEngine.get(h).getSheetCount();
	}

	@Implementation
	protected int nativeCompositionBySheetNo(long h, int sheetNo, int[] header) {
		return MeCLEngine.get(h).compose(sheetNo, header);
	}

	@Implementation
	protected int nativeGetSheetNoFromTextNo(long h, int textNo) {
		return MeCLEngine.get(h).sheetNoFromTextNo(textNo);
	}

	@Implementation
	protected int nativeGetTopTextNoFromSheetNo(long h, int sheetNo) {
		return MeCLEngine.get(h).topTextNo(sheetNo);
	}

	@Implementation
	protected int nativeGetLastTextNoFromSheetNo(long h, int sheetNo) {
		return MeCLEngine.get(h).lastTextNo(sheetNo);
	}

	@Implementation
	protected int nativeGetCharInfo(long h, int id, int[] value) {
		return MeCLEngine.get(h).getCharInfo(value);
	}

	@Implementation
	protected int[] nativeGetCharInfoByTextNo(long h, int textNo) {
		return MeCLEngine.get(h).charInfoByTextNo(textNo);
	}

	@Implementation
	protected String nativeGetAnchorInfo(long h, int sheetNo, int x, int y, int[] info) {
		return MeCLEngine.get(h).anchorAt(sheetNo, x, y, info);
	}

	@Implementation
	protected int nativeRasterizeChar(long h, int[] buffer, int width, int height, int x, int y, float rate,
			int[] colors, int getMetrics) {
		// getMetrics is ignored, so this call always rasterizes.
		return MeCLEngine.get(h).rasterize(buffer, width, height, x, y, rate, colors);
	}

	@Implementation
	protected int[] nativeGetLinkPos(long h, String label, int[] count) {
		// label is ignored; every label gives the same positions.
		return MeCLEngine.get(h).linkPositions(count);
	}

	@Implementation
	protected String nativeGetLinkTitle(long h, String label, int index) {
		return MeCLEngine.get(h).linkTitle(index);
	}

	@Implementation
	protected int nativeGetLinkPosFromLabel(long h, String label) {
		return MeCLEngine.get(h).linkPosition(label);
	}

	@Implementation
	protected int nativeTextNoFromPos(long h, int x, int y) {
		return MeCLEngine.get(h).textNoFromPos(x, y);
	}

	@Implementation
	protected int nativeGetTextRangeRect(long h, int begin, int end, int margin, int[] range, int[] out) {
		return MeCLEngine.get(h).textRangeRects(begin, end, range, out);
	}

	@Implementation
	protected String nativeGetTextRangeStr(long h, int begin, int end, int withLabel) {
		return MeCLEngine.get(h).substring(begin, end);
	}

	/** The text at textNo, as the viewer's MeclSession.getTextByPosition passes it (then a second position, a count). */
	@Implementation
	protected String nativeGetTextByTextPosition(long h, int textNo, int otherNo, int count, int after) {
		return MeCLEngine.get(h).text(textNo, count);
	}

	@Implementation
	protected String nativeGetTextByTextPosition2(long h, int textNo, int otherNo, int count, int remake, int after) {
		return MeCLEngine.get(h).text(textNo, count);
	}

	/** The text number index characters after textNo (TopLayerView.selectAt searches on from it past a match). */
	@Implementation
	protected int nativeGetCharPos(long h, int textNo, int index) {
		MeCLEngine engine = MeCLEngine.get(h);
		return engine.textNo(engine.indexOf(textNo) + index);
	}

	/** Its flags as the viewer's MeclSession.findText passes them: forward, wrap (not done here), ignore case. */
	@Implementation
	protected int nativeFindText(long h, String text, int textNo, int[] params, int forward, int wrap, int ignoreCase) {
		return MeCLEngine.get(h).findText(text, textNo, params, ignoreCase == 0, forward != 0);
	}

	@Implementation
	protected int nativeSearchFullText(long h, String text, int[] starts, int[] ends, int forSpeech) {
		return MeCLEngine.get(h).searchFullText(text, starts, ends);
	}

	@Implementation
	protected int[] nativeGetDetailErrStatus(long h) {
		return MeCLEngine.get(h).detailError.clone();
	}

	@Implementation
	protected String nativeGetBookInfo(long h, int type) {
		return MeCLEngine.get(h).bookInfo(type);
	}

	@Implementation
	protected int[] nativeGetViewerValidity(long h) {
		return MeCLEngine.get(h).viewerValidity();
	}

	@Implementation
	protected int[] nativeGetViewerDefaultValue(long h) {
		return MeCLEngine.get(h).viewerDefaults();
	}

	@Implementation
	protected int nativeGetContentNum(long h) {
		return MeCLEngine.get(h).contentDirs().length;
	}

	@Implementation
	protected String nativeGetContentDir(long h, int idx) {
		String[] dirs = MeCLEngine.get(h).contentDirs();
		return idx >= 0 && idx < dirs.length ? dirs[idx] : null;
	}

	@Implementation
	protected String nativeGetContentName(long h, int idx) {
		return nativeGetContentDir(h, idx);
	}

	@Implementation
	protected int nativeGetContentSize(long h, int idx) {
		return MeCLEngine.get(h).contentSize(idx);
	}

	@Implementation
	protected int[] nativeGetFontInfo(long h, int[] count) {
		return MeCLEngine.get(h).fontInfo(count);
	}

	@Implementation
	protected String nativeGetFontLabel(long h, int index) {
		return MeCLEngine.get(h).fontLabel(index);
	}
}
