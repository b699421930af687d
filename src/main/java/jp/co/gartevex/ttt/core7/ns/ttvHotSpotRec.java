/*
 * Copies a ttvAtomRec's count and parameters, then cuts its block bytes into count equal slices
 * and decodes each slice as a ttvHotSpotUnitsRec.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.BufferUnderflowException;

@SuppressWarnings("unused")
public class ttvHotSpotRec {
	
	public long count;
	public long param1;
	public long param2;
	public Object params;
	
	public ttvHotSpotUnitsRec[] hotspots;
	
	public ttvHotSpotRec(){}
	public ttvHotSpotRec(ttvAtomRec atomrec) {
		set(atomrec);
	}

	public void set(ttvAtomRec atom) {
		if (atom != null) {
			count = atom.count;
			param1 = atom.param1;
			param2 = atom.param2;
			params = atom.params;
			// A count of 0 leaves hotspots null. A negative count throws BufferUnderflowException,
			// as does a count above the byte length, which would make each slice zero bytes.
			if (count != 0) {
				byte[] c = (byte[]) atom.blocks;
				if (count < 0 || count > c.length) {
					throw new BufferUnderflowException();
				}
				// Integer division: 120 bytes with a count of 4 gives four 30-byte slices starting
				// at offsets 0, 30, 60 and 90.
				int eachsize = (int) (c.length / count);
				int offset = 0;
				hotspots = new ttvHotSpotUnitsRec[(int) count];
				for (int i = 0; i < count; i++) {
					hotspots[i] = new ttvHotSpotUnitsRec();
					hotspots[i].set(c, offset, eachsize); //startpoint read and move ahead
					offset += eachsize;
				}
			}
		}
	}
}
