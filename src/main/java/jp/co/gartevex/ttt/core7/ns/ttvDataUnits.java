/*
 * Decodes one 20-byte little-endian data entry: option bits, offset and size, a skipped 32-bit
 * field, and then the kind and subKind shorts.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public class ttvDataUnits {
	
	public void set(byte[] data, int offset, int size) {
		ByteBuffer buff = ByteBuffer.wrap(data, offset, size);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		// getInt is signed, so a value with the top bit set is stored as a negative long.
		optionBits = buff.getInt();

		this.offset= buff.getInt();
		this.size = buff.getInt(); 
		buff.getInt();										// pointer to data -> Id of data
		
		// Each call to set leaves cache null, and nothing in this class fills it.
		cache = null;
		
	    kind = buff.getShort();
	    subKind = buff.getShort();
	}
	
	public static int getSize() {
		return 20;
	}
	
 	public long optionBits;
    public long offset;
    public long size;
 	public Object cache;
    public short kind;
    public short subKind;
}
