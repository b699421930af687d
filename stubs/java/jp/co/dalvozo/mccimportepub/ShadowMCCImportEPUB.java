package jp.co.dalvozo.mccimportepub;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libmccimportepub under Robolectric (registered in robolectric.properties): forwards
 * MCCImportEPUB's native methods to the plain Java MCCImportEngine. Natives not named here answer
 * 0 / null.
 */
@Implements(MCCImportEPUB.class)
public class ShadowMCCImportEPUB {
	@Implementation
	protected static int nativeGetVersionCode() {
		return MCCImportEngine.VERSION_CODE;
	}

	@Implementation
	protected long nativeOpen(int[] opts) {
		return MCCImportEngine.open();
	}

	@Implementation
	protected String nativeConvTag(long handle, String tagName, String[] attrs, int[] tagState, int opCode) {
		// TagState slot 5: the tag starts or ends a block.
		tagState[5] = tagName != null && MCCImportEngine.BLOCKS.contains(tagName.toLowerCase()) ? 1 : 0;
		return MCCImportEngine.convTag(tagName, attrs, opCode);
	}

	@Implementation
	protected String nativePreProc(long handle, String text, String[] attrs, long[] pageState, int langCode) {
		pageState[11] = 1;
		return "";
	}

	@Implementation
	protected String nativeParagBreak(long handle, int[] regionTag) {
		return "\n";
	}

	@Implementation
	protected long nativeNewBookform() {
		return MCCImportEngine.newBookform();
	}

	@Implementation
	protected void nativeReleaseBookform(long bookform) {
		MCCImportEngine.releaseBookform(bookform);
	}

	@Implementation
	protected int[] nativeGetBookformArray(long bookform) {
		return MCCImportEngine.getBookform(bookform);
	}

	@Implementation
	protected void nativeSetBookformArray(long bookform, int[] values) {
		MCCImportEngine.setBookform(bookform, values);
	}

	@Implementation
	protected static int nativeMFSaveFile(byte[] path, byte[] data, int size) {
		return MCCImportEngine.saveFile(path, data, size);
	}

	@Implementation
	protected static int nativeMFSaveFileFromFile(byte[] path, byte[] srcPath, int removeSource) {
		return MCCImportEngine.saveFileFromFile(path, srcPath, removeSource);
	}

	@Implementation
	protected static byte[] nativeReadDa2StreamBytes(InputStream is) {
		return MCCImportEngine.readStreamBytes(is);
	}
}
