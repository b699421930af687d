/*
 * Holds one file's size as an int and its hash as a byte array, with no checks.
 */
package jp.co.seldevex.typesetting.bridgedifference.depub.api;

import java.io.Serializable;

/**
 * Size and hash of one content file, filled through DfepubFileSignInfoList.
 */
public class DfepubFileSignInfo implements Serializable {

	private int _fileSize = 0;
	/**
	 * The setter keeps the array it receives and the getter returns that same array, so a change
	 * made by either side shows through.
	 */
	private byte[] _hashValue = new byte[0];

	public int getFileSize() {
		return _fileSize;
	}

	public void setFileSize(int fileSize) {
		this._fileSize = fileSize;
	}

	public byte[] getHashValue() {
		return _hashValue;
	}

	public void setHashValue(byte[] hashValue) {
		this._hashValue = hashValue;
	}

}
