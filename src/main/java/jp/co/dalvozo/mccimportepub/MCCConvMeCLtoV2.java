/*
 * Wraps a native converter handle whose getters each return a string built from a bookform handle
 * (bfh) and, for character and paragraph styles, a tag-state handle. open must succeed before any
 * getter is called. close frees the handle and resets it to 0, so open can run again. The static
 * initializer swallows a failure to load the library, so native calls then throw
 * UnsatisfiedLinkError when made.
 */
package jp.co.dalvozo.mccimportepub;

class MCCConvMeCLtoV2 {
	private native long nativeOpen();
	private native void nativeClose(long handle);
	private native String nativeConvViewSetting(long handle, long bfh, int orientation, int dualPage, int firstPageSingle);
	private native String nativeConvCompSetting(long handle, long bfh);
	private native String nativeConvCharStyle(long handle, long bfh, long op);
	private native String nativeConvFormSetting(long handle, long bfh);
	private native String nativeConvParagStyle(long handle, long bfh, long op);
	
	public long handle = 0;
	
	public MCCConvMeCLtoV2() {
	}
	
	/**
	 * Returns false both when already open, leaving the existing handle untouched, and when the
	 * native open yields 0.
	 */
	public final boolean open() {
		if (handle == 0) {
			handle = nativeOpen();
			if (handle != 0) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	public final void close() {
		if (handle != 0) {
			nativeClose(handle);
			handle = 0;
		}
	}
	
	public final String getViewSetting(long bfh, int orientation, boolean dualPage,  boolean firstPageSingle) {
		// The booleans cross the native boundary as 1 or 0.
		return nativeConvViewSetting(handle, bfh, orientation, dualPage ? 1 : 0, firstPageSingle ? 1 : 0);
	}
	
	public final String getCompSetting(long bfh) {
		return nativeConvCompSetting(handle, bfh);
	}
	
	public final String getCharStyle(long tagstatehandle, long bfh) {
		// The tag-state handle goes in the native bfh position and bfh in the op position, and
		// getParagStyle uses the same order.
		return nativeConvCharStyle(handle, tagstatehandle, bfh);
	}
	
	public final String getFormSetting(long bfh) {
		return nativeConvFormSetting(handle, bfh);
	}
	
	public final String getParagStyle(long tagstatehandle, long bfh) {
		return nativeConvParagStyle(handle, tagstatehandle, bfh);
	}
	
	static {        
        try {
            System.loadLibrary("mccimportepub");
        } catch (UnsatisfiedLinkError e) {
        }
    }
}
