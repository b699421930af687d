/*
 * Shadows XmdfView by routing its native calls to the object XmdfEngine.get() returns.
 * jniInitializeObject gives the engine the screen buffer and a Display that forwards engine
 * callbacks to the view. jniReleaseObject clears both, and jniFinalizeAll releases the engine.
 * Initialise, finalise and decode-stop calls do no work and report success.
 */
package jp.co.welrirel.xmdf.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.BookmarkInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.MarkInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.PointerInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.ScreenBuffer;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.XmdfView;

/**
 * Stand-in for libXmdfViewer under Robolectric: forwards XmdfView's native methods to the plain
 * Java XmdfEngine (stubs/java). Natives not named here answer false / 0 / null: links, images,
 * comic flows, masks, movies and sounds, which the stand-in engine does not have.
 */
@Implements(XmdfView.class)
public class ShadowXmdfView extends org.robolectric.shadows.ShadowSurfaceView {

	@RealObject
	private XmdfView realView;

	private static XmdfEngine engine() {
		return XmdfEngine.get();
	}

	/** The view's callbacks, as the engine calls them. */
	private static XmdfEngine.Display display(final XmdfView view) {
		// The Display keeps the view it was given, so callbacks reach the parent passed to
		// jniInitializeObject rather than this shadow's realView.
		return new XmdfEngine.Display() {
			public void bookInfo(String title, String author, String publisher, int width, int height) {
				view.bookInfoCallback(title, author, publisher, width, height);
			}

			public void drawStart() {
				view.drawStartCallback();
			}

			public void drawEnd() {
				view.drawEndCallback();
			}

			public void charInfo(boolean direction, int fontSize, boolean ruby) {
				view.changeCharInfoCallback(direction, fontSize, ruby);
			}
		};
	}

	@Implementation
	protected boolean jniInitializeAll() {
		return true;
	}

	@Implementation
	protected boolean jniInitialize() {
		return true;
	}

	@Implementation
	protected boolean jniFinalize() {
		return true;
	}

	@Implementation
	protected boolean jniFinalizeAll() {
		engine().release();
		return true;
	}

	@Implementation
	protected void jniInitializeObject(ScreenBuffer buffer, XmdfView parent) {
		engine().setTarget(buffer, display(parent));
	}

	@Implementation
	protected void jniReleaseObject() {
		engine().setTarget(null, null);
	}

	@Implementation
	protected boolean jniGetSimpleBookinfo(String path) {
		return engine().getSimpleBookInfo(path);
	}

	@Implementation
	protected int jniBookOpen(String path, int left, int top, int right, int bottom, boolean direction,
			int fontSize, int lineSpace, int letterSpace, int marginTop, int marginBottom, int marginLeft,
			int marginRight, String fontName, boolean ruby, int fgColor, int bgColor, String bgImagePath,
			int startFlowID, int startAbsoluteOffset, int secDirStartPos, int secClippingOffset, int secFlags) {
		return engine().open(path, left, top, right, bottom, fontSize, lineSpace, letterSpace, marginTop,
				marginBottom, marginLeft, marginRight, fgColor, bgColor, startAbsoluteOffset);
	}

	@Implementation
	protected BookmarkInfo jniBookClose() {
		return engine().close();
	}

	@Implementation
	protected boolean jniSetCharInfo(boolean direction, int fontSize, int lineSpace, int letterSpace,
			int marginTop, int marginBottom, int marginLeft, int marginRight, String fontName, boolean ruby,
			int fgColor, int bgColor, String bgImagePath, int viewerMode) {
		return engine().setCharInfo(fontSize, lineSpace, letterSpace, marginTop, marginBottom, marginLeft,
				marginRight, fgColor, bgColor);
	}

	@Implementation
	protected boolean jniSetWindowRect(int left, int top, int right, int bottom) {
		return engine().setWindowRect(left, top, right, bottom);
	}

	@Implementation
	protected boolean jniSetBuffer() {
		return engine().isOpened();
	}

	@Implementation
	protected boolean jniBookRedraw() {
		engine().render();
		return engine().isOpened();
	}

	@Implementation
	protected boolean jniGetCharInfo() {
		return engine().reportCharInfo(realView.getContentDirection(), false);
	}

	@Implementation
	protected boolean jniGetContentDirection(boolean vertical) {
		// The stand-in lays text out horizontally, so pages advance to the right.
		return false;
	}

	@Implementation
	protected int jniGetStatus() {
		return engine().getStatus();
	}

	@Implementation
	protected int jniGetCurrentRate() {
		return engine().currentRate();
	}

	@Implementation
	protected boolean jniCheckTurnPage(boolean next) {
		return engine().canTurn(next);
	}

	@Implementation
	protected boolean jniTurnPage(boolean next, boolean reverse) {
		return engine().turn(next);
	}

	@Implementation
	protected boolean jniMoveLine(boolean next, boolean reverse) {
		return engine().turn(next);
	}

	@Implementation
	protected boolean jniJumpRate(int rate) {
		return engine().jumpRate(rate);
	}

	@Implementation
	protected BookmarkInfo jniheadPageBookmark() {
		return engine().headOfPage();
	}

	@Implementation
	protected BookmarkInfo jniendPageBookmark() {
		return engine().endOfPage();
	}

	@Implementation
	protected boolean jniCheckSearchEnable() {
		return engine().isOpened();
	}

	@Implementation
	protected boolean jniSearchBody(String word, boolean next, boolean match) {
		return engine().search(word, next);
	}

	@Implementation
	protected boolean jniSearchEnd() {
		return engine().searchEnd();
	}

	@Implementation
	protected PointerInfo jniMarkPointerPress(int x, int y) {
		return engine().selectPress(x, y);
	}

	@Implementation
	protected PointerInfo jniMarkPointerMove(int x, int y) {
		return engine().selectMove(x, y);
	}

	@Implementation
	protected PointerInfo jniMarkPointerRelease(int x, int y) {
		return engine().selectMove(x, y);
	}

	@Implementation
	protected PointerInfo jniMarkReSelectMove(int x, int y) {
		return engine().selectMove(x, y);
	}

	@Implementation
	protected static boolean jniClearcharsel() {
		return engine().clearSelection();
	}

	@Implementation
	protected MarkInfo jniMarkCreate(long flowIndex, long startOffset, long endOffset) {
		return engine().createMark(startOffset, endOffset);
	}

	@Implementation
	protected boolean jniSetmarkColor(int r, int g, int b) {
		return engine().setMarkColor(r, g, b);
	}

	@Implementation
	protected boolean jniCreateMarkdraw(long flowIndex, long startOffset, long endOffset) {
		return engine().addMarkDraw(startOffset, endOffset);
	}

	@Implementation
	protected static boolean jniAllMarkClear() {
		return engine().clearMarks();
	}

	@Implementation
	protected static boolean jniMarkClear(long flowID, long flowIndex, long startOffset, long endOffset,
			String marker, long count, int r, int g, int b) {
		return engine().clearMark(startOffset, endOffset);
	}

	@Implementation
	protected int jniMarkRedraw() {
		return engine().redraw();
	}

	@Implementation
	protected boolean jniStopDecode() {
		return true;
	}
}
