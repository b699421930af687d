/*
 * Copies a ttvAtomRec's count and parameters, then cuts its block bytes into count equal slices
 * and decodes each slice as a ttvDataUnits entry.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.BufferUnderflowException;

@SuppressWarnings("unused")
public class ttvDataRec {
	
	public long count;
	public long param1;
	public long param2;
	public Object params;

	public ttvDataUnits[] data;
	
	public ttvDataRec(){
		
	}
	public ttvDataRec(ttvAtomRec atomrec) {
		set(atomrec);
	}

	public void set(ttvAtomRec atom) {
		if (atom != null) {
			count = atom.count;
			param1 = atom.param1;
			param2 = atom.param2;
			params = atom.params;

			// With a count of 0, data stays null rather than becoming an empty array.
			if (count != 0) {
				byte[] u = (byte[]) atom.blocks;
				// A negative count is rejected, as is a count above the byte length, which would
				// make each slice zero bytes.
				if (count < 0 || count > u.length) {
					throw new BufferUnderflowException();
				}
				// Integer division: 100 bytes with a count of 5 gives 20-byte slices, and 103
				// bytes also gives 20, leaving the last 3 bytes unread.
				int eachsize = (int) (u.length / count);
				int offset = 0;
				data = new ttvDataUnits[(int) count];

				for(int i=0;i<count;i++) {
					data[i] = new ttvDataUnits();
					data[i].set(u, offset, eachsize);	//startpoint read and move ahead
					offset += eachsize;
				}

			}
		}
	}

}
