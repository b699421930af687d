/*
 * Value holder saved with the resume position: two byte arrays, each paired with an int. The
 * constructor stores the array references as given.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import java.io.Serializable;

/**
 * 最終頁情報. sBookmark saves it with the resume position.
 */
public class CloseInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public byte[] closeImage;
	public int closeEntry;
	public byte[] closeParam;
	public int closeParamEntry;

	public CloseInfo(byte[] closeImage, int closeEntry, byte[] closeParam, int closeParamEntry) {
		this.closeImage = closeImage;
		this.closeEntry = closeEntry;
		this.closeParam = closeParam;
		this.closeParamEntry = closeParamEntry;
	}
}
