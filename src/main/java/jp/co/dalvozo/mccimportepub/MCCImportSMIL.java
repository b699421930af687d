/*
 * Wraps a native SMIL importer handle. open creates it from the channel option, and close frees it
 * and resets it to 0. visitSmil and visitHtml pass attributes flattened into name/value string
 * arrays and return the native code without checking the handle. start, end, createTables,
 * getSyncTable and getSyncResult run only while a handle exists, and they drop the native return
 * code. The sync queries hand the caller's arrays straight to native code.
 */
package jp.co.dalvozo.mccimportepub;

import unnamed.NameValue;
import unnamed.SmilOpenOptions;

public class MCCImportSMIL {

	private native long nativeOpen(int[] opts);
	private native void nativeClose(long handle);
	private native int nativeVisitSMIL(long handle, String smil,
			String[] attrArray, int ver);
	private native int nativeStart(long handle);
	private native int nativeEnd(long handle);
	private native int nativeVisitHTML(long handle, String[] arrayFrom,
			int textRead, int offset);
	
	private native int nativeCreateTables(long handle, int[] bootArray);
	private native int nativeGetSyncTable(long handle, String[] absIdArray);
	private native int nativeGetSyncResult(long handle, byte[][] absIdLsArray, int playing);
	

	public long handle = 0;
	
	public MCCImportSMIL() {
	}
	
	/**
	 * Does nothing when already open and returns nothing, so the handle must be checked for a 0
	 * result. Slot 1 of the options array is always 0.
	 */
	public final void open(SmilOpenOptions opts) {
		if (handle == 0) {
			int[] arr = new int[2];
			arr[0] = opts.channel;
			arr[1] = 0;
			handle = nativeOpen(arr);
		}
	}
	
	public final void close() {
		if (handle != 0) {
			nativeClose(handle);
			handle = 0;
		}
	}
	
	public final int visitSmil(String name, NameValue[] attr, int flag) {
		String[] arr = null;
		if (attr != null) {
			// flattened as name, value, name, value, ...
			arr = new String[attr.length * 2];
			for (int i = 0; i < attr.length; i++) {
				arr[i * 2] = attr[i].name;
				arr[i * 2 + 1] = attr[i].value;
			}
		}
		return nativeVisitSMIL(handle, name, arr, flag);
	}
	
	public final void start() {
		if (handle != 0) {
			nativeStart(handle);
		}
	}
	
	public final void end() {
		if (handle != 0) {
			nativeEnd(handle);
		}
	}
	
	public final int visitHtml(NameValue[] attr, int textRead,
			int offset) {
		
		String[] arr = null;
		if (attr != null) {
			// For example, two attributes become [n0, v0, n1, v1].
			arr = new String[attr.length * 2];
			for (int i = 0; i < attr.length; i++) {
				arr[i * 2] = attr[i].name;
				arr[i * 2 + 1] = attr[i].value;
			}
		}
		return nativeVisitHTML(handle, arr, textRead, offset);
	}
	
	public final void createTables(int[] param) {
		if (handle != 0) {
			nativeCreateTables(handle, param);
		}
	}
	
	public final void getSyncTable(String[] param) {
		if (handle != 0) {
			nativeGetSyncTable(handle, param);
		}
	}
	
	/**
	 * The caller's array of byte arrays and the flag go to native code unchanged.
	 */
	public final void getSyncResult(byte[][] param, int flag) {
		if (handle != 0) {
			nativeGetSyncResult(handle, param, flag);
		}
	}
	
	static {        
        // A load failure is swallowed, so native calls made later throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("mccimportepub");
        } catch (UnsatisfiedLinkError e) {
        }
    }
}
