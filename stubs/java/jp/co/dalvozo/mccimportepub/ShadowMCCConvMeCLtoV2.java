package jp.co.dalvozo.mccimportepub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the settings converter of libmccimportepub under Robolectric: it opens, and
 * converts no settings (each setting text comes back empty).
 */
@Implements(MCCConvMeCLtoV2.class)
public class ShadowMCCConvMeCLtoV2 {
	@Implementation
	protected long nativeOpen() {
		return MCCImportEngine.open();
	}

	@Implementation
	protected String nativeConvViewSetting(long handle, long bfh, int orientation, int dualPage, int firstPageSingle) {
		return "";
	}

	@Implementation
	protected String nativeConvCompSetting(long handle, long bfh) {
		return "";
	}

	@Implementation
	protected String nativeConvCharStyle(long handle, long bfh, long op) {
		return "";
	}

	@Implementation
	protected String nativeConvFormSetting(long handle, long bfh) {
		return "";
	}

	@Implementation
	protected String nativeConvParagStyle(long handle, long bfh, long op) {
		return "";
	}
}
