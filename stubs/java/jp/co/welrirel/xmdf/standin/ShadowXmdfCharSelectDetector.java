/*
 * Shadows XmdfCharSelectDetector, passing hit tests, selection start and changes, mark lookup and
 * reselection to the shared XmdfEngine.
 */
package jp.co.welrirel.xmdf.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.MarkInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.PointerInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.XmdfCharSelectDetector;

/** Stand-in for libXmdfViewer's character selection natives, forwarded to XmdfEngine. */
@Implements(XmdfCharSelectDetector.class)
public class ShadowXmdfCharSelectDetector {

	@Implementation
	protected boolean jniGetPointerstatus(boolean valid, int x, int y) {
		return XmdfEngine.get().isOnText(x, y);
	}

	@Implementation
	protected boolean jniCharselmodeStart() {
		return XmdfEngine.get().startCharSelect();
	}

	@Implementation
	protected PointerInfo jniChangeCharselrange(boolean start, int x, int y) {
		return XmdfEngine.get().changeSelection(start, x, y);
	}

	@Implementation
	protected MarkInfo jniGetUserMark(int x, int y) {
		return XmdfEngine.get().markAt(x, y);
	}

	@Implementation
	protected PointerInfo jniMarkReSelect(long flowID, long flowIndex, long start, long end, String marker,
			long position, int r, int g, int b) {
		return XmdfEngine.get().reselect(start, end);
	}
}
