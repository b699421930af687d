/*
 * Java front end to a native EPUB importer. open creates the importer handle and also opens the
 * MCCConvMeCLtoV2 helper, and close tears both down. A separate bookform handle, created by
 * newBookform and freed by releaseBookform, is read by preProcess, getBookform, setBookform and
 * the helper-backed setting and style getters. Tag-level calls copy a TagState into a 13-int array
 * and attributes into a flattened name/value array, then copy native changes back into the
 * TagState after the call. The static helpers save files and read streams without any handle.
 */
package jp.co.dalvozo.mccimportepub;

import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import jp.co.dalvozo.mecl.Bookform;

import unnamed.PageViewState;
import unnamed.TagState;
import unnamed.FontEntry;
import unnamed.NameValue;
import unnamed.OpenOptions;

public class MCCImportEPUB {
	private native long nativeOpen(int[] opts);
	private native void nativeClose(long handle);
	private native int nativeSetCSS(long handle, String css);
	private native String nativeEffectiveElement(long handle, int[] regionTag, int readingCharOnly, int disableAutoLayout);
	private native String nativeCloseCommands(long handle);
	private native String nativeReopenCommands(long handle);
	private native String nativePreProc(long handle, String strMecl,
			String[] attrArray, long[] arrayForPageState, int langCode);
	private native String nativeConvTag(long handle, String tagName,
			String[] attrArray, int[] tagStateArray, int opCode);
	private native String nativeParagBreak(long handle,
			int[] regionTag);
	private static native int nativeMFSaveFile(byte[] filePathUTF8,
			byte[] data, int size);
	private static native int nativeMFSaveFileFromFile(byte[] filePathUTF8,
			byte[] srcPathUTF8, int remfile);
	private native int nativeGetFontList(long handle, String[] arrayForFontName,
			int[] arrayForFontSize);
	private static native byte[] nativeReadDa2StreamBytes(InputStream is);
	private native int nativeMCCUtilAnalyzeLangCode(String content);
	private native long nativeNewBookform();
	private native void nativeReleaseBookform(long bookform);
	private native int[] nativeGetBookformArray(long bookform);
	private native void nativeSetBookformArray(long bookform, int[] arr);
	
	private native int nativeMeCLUtilCheckImageOnlyFile(byte[] filename);
	private native int nativeMeCLUtilCheckVideoOnlyFile(byte[] filename);
	private static native int nativeGetVersionCode();
	
	/**
	 * 0 means closed; the importer's instance methods pass it to native code without checking it.
	 */
	public long handle = 0;
	/**
	 * 0 means no bookform; it is set independently of open and close.
	 */
	public long bookformHandle = 0;
	public MCCConvMeCLtoV2 convHelper = null;
	
	public MCCImportEPUB() {
		convHelper = new MCCConvMeCLtoV2();
	}
	
	public final boolean open(OpenOptions opts) {
		if (handle == 0) {
			// Slot 0 carries the option flag and slot 1 carries completeWordStyle as 1 or 0.
			int[] arr = new int[2];
			arr[0] = opts.flag;
			arr[1] = opts.completeWordStyle ? 1 : 0;
			handle = nativeOpen(arr);
			if (handle != 0) {
				if(convHelper.open()){
					return true;
				}
				else {
					// Frees the importer handle so that a failed helper open leaves nothing open.
					close();
					return false;
				}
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
			
			// The helper is closed only when the importer handle was non-zero.
			convHelper.close();
		}
	}
	
	
	public final void setCSS(String css) {
		nativeSetCSS(handle, css);
	}
	
	
	
	public final String effectiveElement(TagState tagState, boolean readingCharOnly, boolean disableAutoLayout) {
		// TagState fields go in through writeTo, the native call may change the array, and
		// readFrom copies the results back.
		int[] sa = new int[13];
		tagState.writeTo(sa);
		String ret = nativeEffectiveElement(handle, sa, readingCharOnly ? 1 : 0, disableAutoLayout ? 1 : 0);
		tagState.readFrom(sa);
		
		return ret;
	}	
	
	

	
	public final String closeCommands() {
		return nativeCloseCommands(handle);
	}
	
	
	public final String reopenCommands() {
		return nativeReopenCommands(handle) ;
	}
	
	public final String preProcess(String strMecl,  NameValue[] attrs, PageViewState astate, int langCode){
		// index 11 is filled in by the native side
		long[] astateArray = new long[12];
		
		// Slots 0 to 10 are inputs only. After the call, only slot 1 (copied back to internal) and
		// slot 11 (returnValue) are read.
		astateArray[0] = bookformHandle;
		astateArray[1] = astate.internal;
		astateArray[2] = astate.firstPage ? 1 : 0;
		astateArray[3] = astate.mediaPage;
		astateArray[4] = astate.spreadPosition;
		astateArray[5] = astate.prevSpreadPosition;
		astateArray[6] = astate.startProc ? 1 : 0;
		astateArray[7] = astate.dependFirstPage ? 1 : 0;
		// Slot 8 is always sent as 0.
		astateArray[8] = 0;
		astateArray[9] = astate.lang;
		astateArray[10] = astate.dependGuide;
		
		String ret;
		String[] arr = null;
		// A null attrs array reaches native code as null, not as an empty array.
		if (attrs != null) {
			// flattened as name, value, name, value, ...
			arr = new String[attrs.length * 2];
			for (int i = 0; i < attrs.length; i++) {
				arr[i * 2] = attrs[i].name;
				arr[i * 2 + 1] = attrs[i].value;
			}
		}
		ret = nativePreProc(handle, strMecl, arr, astateArray, langCode);
		astate.internal = astateArray[1];
		astate.returnValue = (int)astateArray[11];
		
		return ret;
	}
	
	public final String convTag(String tagName, NameValue[] attrs, TagState tagState, int opCode){
		int[] sa = new int[13];
		tagState.writeTo(sa);
		
		String[] arr = null;
		if (attrs != null) {
			// For example, two attributes become [n0, v0, n1, v1].
			arr = new String[attrs.length * 2];
			for (int i = 0; i < attrs.length; i++) {
				arr[i * 2] = attrs[i].name;
				arr[i * 2 + 1] = attrs[i].value;
			}
		}
		
		String ret = nativeConvTag(handle, tagName, arr, sa, opCode);
		tagState.readFrom(sa);
		
		return ret;
	}
	
	public final String paragBreak(TagState tagState){
		int[] sa = new int[13];
		tagState.writeTo(sa);
		// Same round trip of TagState through the 13-int array as in convTag.
		String ret = nativeParagBreak(handle, sa);
		tagState.readFrom(sa);
		
		return ret;
	}
	
	
	public final int analyzeLangCode(String content){
		return nativeMCCUtilAnalyzeLangCode(content);
	}
	
	public final int checkImageOnlyFile(String filePath) {
		// -1 survives only if UTF-8 encoding were rejected, which the Java platform requires to be
		// supported.
		int ret = -1;
		try {
			byte[] filenameBuf = filePath.getBytes("UTF-8");
			ret = nativeMeCLUtilCheckImageOnlyFile(filenameBuf);
		} catch(UnsupportedEncodingException ex) {
		}
		return ret;
	}
	
	public final int checkVideoOnlyFile(String filePath) {
		int ret = -1;
		try {
			byte[] filenameBuf = filePath.getBytes("UTF-8");
			ret = nativeMeCLUtilCheckVideoOnlyFile(filenameBuf);
		} catch(UnsupportedEncodingException ex) {
		}
		return ret;
	}
	
	public final String getViewSetting(int orientation, boolean dualPage,  boolean firstPageSingle) {
		return convHelper.getViewSetting(bookformHandle, orientation, dualPage, firstPageSingle);
	}
	
	public final String getCompSetting() {
		return convHelper.getCompSetting(bookformHandle);
	}
	
	/**
	 * True only when the library reports version code 2. A mismatch is logged, and any Error, such
	 * as a missing native method, is printed; both cases return false.
	 */
	public static boolean checkVersion() {
		try {
			final int nativeVersion = MCCImportEPUB.nativeGetVersionCode();
			if(nativeVersion != 2){
				Log.e("MCCImportEPUB",String.format(Locale.ENGLISH,	"version code mismatch(%d, %d)", 2, nativeVersion));
			}else{
				return true;
			}
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public final String getCharStyle() {
		return convHelper.getCharStyle(handle, bookformHandle);
	}
	
	public final String getFormSetting() {
		return convHelper.getFormSetting(bookformHandle);
	}
	
	public final String getParagStyle() {
		return convHelper.getParagStyle(handle, bookformHandle);
	}
	
	
	public final Bookform getBookform() {
		int[] a = nativeGetBookformArray(bookformHandle);
		// A null array from native code gives a null Bookform.
		if (a != null) {
			return new Bookform(a);
		}
		return null;
	}
	
	public final FontEntry[] getFontList() {
		FontEntry[] fontList = null;
		int[] sa = null;
		String[] fa = null;
		int fontCount = 0;
		
		// the first call only queries the number of fonts
		fontCount = nativeGetFontList(handle, null, null);
		if (fontCount > 0) {
			fa = new String[fontCount];
			sa = new int[fontCount];
			// The second call fills the arrays, and its return value sets how many entries are
			// built. For example, a count of 3 yields three FontEntry objects pairing fa[i] with
			// sa[i]. A count of 0 or less returns null, not an empty array.
			fontCount = nativeGetFontList(handle, fa, sa);
			fontList = new FontEntry[fontCount];
			for (int i = 0; i < fontCount; i++) {
				fontList[i] = new FontEntry(fa[i], sa[i]);
			}
		}
		
		return fontList;
	}
	
	public final void newBookform() {
		long h = nativeNewBookform();
		// Overwrites bookformHandle; releaseBookform is the only method here that frees a bookform
		// handle.
		bookformHandle = h;
	}
	
	public final void releaseBookform() {
		// The guard and the reset to 0 make a repeated release a no-op.
		if (bookformHandle != 0) {
			nativeReleaseBookform(bookformHandle);
			bookformHandle = 0;
		}
	}
	
	public final void setBookform(Bookform bookform) {
		// The Bookform is flattened to ints and copied into the native bookform.
		int[] arr = bookform.toArray();
		nativeSetBookformArray(bookformHandle, arr);
	}
	
	public  static void saveFile(String filePath, byte[] data, int size) {
		try {
			byte[] filePathBuf = filePath.getBytes("UTF-8");
			// The native result code is dropped, so a caller cannot tell whether the save
			// succeeded.
			MCCImportEPUB.nativeMFSaveFile(filePathBuf, data, size);
		} catch(UnsupportedEncodingException ex) {
		}
	}
	
	public  static void saveFileFromFile(String filePath, int size, String srcFilePath) {
		try {
			byte[] filePathBuf = filePath.getBytes("UTF-8");
			byte[] srcFilePathBuf = srcFilePath.getBytes("UTF-8");
			// The size argument is passed in the native remfile position.
			MCCImportEPUB.nativeMFSaveFileFromFile(filePathBuf, srcFilePathBuf, size);
		} catch(UnsupportedEncodingException ex) {
		}
	}
	
	public  static byte[] readDa2StreamBytes(InputStream is) {
		return MCCImportEPUB.nativeReadDa2StreamBytes(is);
	}
	
	static {        
        // A load failure is swallowed here; checkVersion then reports false.
        try {
            System.loadLibrary("mccimportepub");
        } catch (UnsatisfiedLinkError e) {
        }
    }
}
