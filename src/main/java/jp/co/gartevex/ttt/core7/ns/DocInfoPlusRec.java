/*
 * Decodes a fixed-layout record from a byte buffer: an XDefaultRec, then a TVPropRec, then two
 * 256-byte and eight 32-byte Shift_JIS string fields read in order, each one advancing offset by
 * its width. GetSize adds the same widths, so a caller can step to the next record.
 */
package jp.co.gartevex.ttt.core7.ns;

public class DocInfoPlusRec {
	XDefaultRec def;
	TVPropRec prop;
	String imgPath;
	String extraPath;
	String passwd_edit;
	String passwd_read;
	String userid;
	String username;
	String systemid;
	String extraInfo1;
	String extraInfo2;
	String extraInfo3;
	
	public DocInfoPlusRec(byte[] buf, int offset) {
		try {
			offset += (def = new XDefaultRec(buf, offset)).GetSize();
			offset += (prop = new TVPropRec(buf, offset)).GetSize();
			
			// Each string keeps its full fixed width, including any padding bytes after the text.
			// An exception leaves the remaining fields null.
			imgPath = new String(buf, offset, 256, "Shift_JIS");
			offset += 256;

			extraPath = new String(buf, offset, 256, "Shift_JIS");
			offset += 256;

			passwd_edit = new String(buf, offset, 32, "Shift_JIS");
			offset += 32;

			passwd_read = new String(buf, offset, 32, "Shift_JIS");
			offset += 32;

			userid = new String(buf, offset, 32, "Shift_JIS");
			offset += 32;

			username = new String(buf, offset, 32, "Shift_JIS");
			offset += 32;

			systemid = new String(buf, offset, 32, "Shift_JIS");
			offset += 32;

			extraInfo1 = new String(buf, offset, 32, "Shift_JIS");
			offset += 32;

			extraInfo2 = new String(buf, offset, 32, "Shift_JIS");
			offset += 32;

			extraInfo3 = new String(buf, offset, 32, "Shift_JIS");
		}
		catch (Exception e) {
		}
	}
	
	public int GetSize() {
		// The strings take 256*2 + 32*8 = 768 bytes after the two nested records.
		return def.GetSize() + prop.GetSize() + 256 * 2 + 32 * 8;
	}
}
