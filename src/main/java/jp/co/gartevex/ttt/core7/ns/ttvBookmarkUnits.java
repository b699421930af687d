/*
 * Reads and writes an 8-byte bookmark entry made of two big-endian 32-bit values: page index
 * first, then page group.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class ttvBookmarkUnits {

	public long pageIdx;
	public long pageGroup;
	
    public static int getSize() {
		return 8;
	}

	public void set(byte[] data, int offset, int size) {
		ByteBuffer buff = ByteBuffer.wrap(data, offset, size);
		// getInt is signed, so a stored value above 0x7FFFFFFF becomes a negative long.
		pageIdx = buff.getInt();
		pageGroup = buff.getInt();
	}

	public byte[] toArray(){
		byte[] buff = new byte[8];
		ByteBuffer bbuff = ByteBuffer.wrap(buff);
		// Narrows each long back to 32 bits in the same order that set reads them.
		bbuff.putInt((int)pageIdx);
		bbuff.putInt((int)pageGroup);
		
		return buff;
	}
}
