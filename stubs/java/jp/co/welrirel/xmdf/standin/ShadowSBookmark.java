/*
 * Shadows sBookmark, taking the page head and offset jumps from the shared XmdfEngine.
 */
package jp.co.welrirel.xmdf.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.BookmarkInfo;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.sBookmark;

/** Stand-in for libXmdfViewer's bookmark natives, forwarded to XmdfEngine. */
@Implements(sBookmark.class)
public class ShadowSBookmark {

	@Implementation
	protected BookmarkInfo jniGetBookmark() {
		return XmdfEngine.get().headOfPage();
	}

	@Implementation
	protected boolean jniBookmarkJump(long fID, long cID, int wID, int bID, long offset, String sioriString,
			int secDirStartPos, int secClippingOffset, String topString, String wordString, String contentsName,
			String contentsPassword, long flowIndex, String paramString, boolean baseDisp) {
		return XmdfEngine.get().jumpOffset(offset);
	}
}
