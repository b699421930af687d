/*
 * Decodes one block-table entry: a four-byte type tag, then the block ID, offset and size as
 * little-endian ints, followed by a nested ttvAtomRec read from the same buffer.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public class ttvBlockUnits {
	
	public int blockType;
	public int blockID;
	public int offset;
	public int size;	
	public ttvAtomRec values;

	/**
	 * 16 bytes for the tag and the three ints, plus the atom record's own size.
	 */
	public static int getSize() {
		return 16 + ttvAtomRec.getSize();
	}
	
	public void set(byte[] data, int offset, int size) {
		ByteBuffer buff = ByteBuffer.wrap(data, offset, size);
		
		byte[] bblockType = new byte[4];
		buff.get(bblockType);
		// Builds the tag with byte 0 as the lowest bits, whatever the buffer's order; for example,
		// bytes 01 02 03 04 give 0x04030201.
		blockType = (int) (((long) (bblockType[3] & 0xFF) << 24) + ((long) (bblockType[2] & 0xFF) << 16) + ((long) (bblockType[1] & 0xFF) << 8) + (bblockType[0] & 0xFF));
		// Switched only after the tag, so blockID, offset and size are little-endian, and the
		// nested atom record receives the buffer in this order too.
		buff.order(ByteOrder.LITTLE_ENDIAN);
		blockID = buff.getInt();

		this.offset= buff.getInt();
		this.size= buff.getInt();

		values = new ttvAtomRec();
		values.set(buff);
	}
}
