/*
 * Provides the file calls BookReader uses for protected files, but isProtectedFile always answers
 * false, so BookReader never takes that path. open returns false, the read calls and length return
 * -1, and close and seek do nothing. fileName and protectedFile are static, so every instance
 * shares them.
 */
package jp.co.gartevex.ttt.core7.ns;

import android.content.Context;

public class DrmUt {
    private static String fileName;
    private static boolean protectedFile;

    private static boolean initialized;
    
	static public boolean initDrm(Context context) {
		initialized = true;
		return true;
	}

	static public boolean isProtectedFile(String fileName) {
		protectedFile = false;
		return false;
	}
    
	static public int readDrmFileAll(Context context, String inFileName, String outFileName) {
		return 1;
	}

    public DrmUt(String fileName, String mode) {
        open(fileName);
    }

    public DrmUt() {
    	fileName = null;
    }

    public void close() {
    }

    public int length() {
        return -1;
    }

    public boolean open(String fileName) {
    	DrmUt.fileName = fileName;
        return false;
    }

    public int read(byte[] b) {
        return -1;
    }

    public int read(byte[] b, int offset, int length) {
        return -1;
    }

    public int read() {
        return -1;
    }

    public void seek(long position) {
    }
    
}
