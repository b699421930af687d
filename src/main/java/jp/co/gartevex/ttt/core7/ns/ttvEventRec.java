/*
 * Copies a ttvAtomRec's count and parameters, keeping param1 as current, and cuts the atom's block
 * bytes into count equal slices, each decoded as a ttvEventUnitsRec.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.BufferUnderflowException;

@SuppressWarnings("unused")
public class ttvEventRec {
	
	public long count;
	public long current;
	public long param2;
	public Object params;
	
	public ttvEventUnitsRec[] events;
	
	public ttvEventRec(){}
	public ttvEventRec(ttvAtomRec atomrec) {
		set(atomrec);
	}
	public void set(ttvAtomRec atom) {
		if (atom != null) {
			count = atom.count;
			current = atom.param1;
			param2 = atom.param2;
			params = atom.params;
			// A count of 0 leaves events null. A negative count throws BufferUnderflowException,
			// as does a count above the byte length, which would make each slice zero bytes.
			if (count != 0) {
				byte[] u = (byte[]) atom.blocks;
				if (count < 0 || count > u.length) {
					throw new BufferUnderflowException();
				}
				// Integer division: 50 bytes with a count of 3 gives 16-byte slices at offsets 0,
				// 16 and 32, and the last 2 bytes are never read.
				int eachsize = (int) (u.length / count);
				int offset = 0;
				events = new ttvEventUnitsRec[(int) count];
				for (int i = 0; i < count; i++) {
					events[i] = new ttvEventUnitsRec();
					events[i].set(u, offset, eachsize); //startpoint read and move ahead
					offset += eachsize;
				}
			}
		}
	}
}
