/*
 * Reads a book file's header and property block to get title, author, publisher and comment, plus
 * id, msg and name from the header's extra area. LoadDotbookProp unscrambles the extra bytes with
 * mask, decodes them as Shift_JIS and pulls out the three named values through DF.tvGetCStr255. It
 * then reads the bytes between the fixed header and headerSize through DF.ReadDF3 and asks
 * DF.GetZItem for items 1 to 4. It returns 0 on success and -1 on failure, and any field not found
 * keeps "".
 */
package jp.co.gartevex.ttt.core7.ns;

public class DotbookProp {
	private String title = "";
	private String author = "";
	private String publisher = "";
	private String comment = "";
	
	private String id = "";
	private String msg = "";
	private String name = "";
	
	// scramble mask, terminated by 0 (placeholder values)
	static final short mask[] = {
		0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
		0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	
	/**
	 * Returns the length of the zero-terminated string at offset, or 0 when no terminator follows,
	 * so unterminated text decodes as empty.
	 */
	private int cstr_len(byte[] buf, int offset) {
		int len = buf.length;
		int i = offset;
		while (i < len) {
			if (buf[i] == '\0')	return i - offset;
			i++;
		}
		return 0;		
	}
	
	/**
	 * XORs every byte from index 1 onward with mask entries, starting at key % 12 and wrapping to
	 * entry 0 whenever the next entry is 0. Byte 0 is left alone because it holds the key. A key
	 * of 30 starts at entry 6.
	 */
	private void mscramble(byte[] buf, int key) {
		int len = buf.length;
		int i = 1;
		int k = key % 12;

		while (i < len) {
			buf[i] ^= (short) mask[k++];
			if (mask[k] == 0) k = 0;
			i++;
		}
	}

	public int LoadDotbookProp(String path) {
		BookReader brd = null;
		FileHeader header = null;
		try {
			brd = new BookReader(path, "r");
			header = new FileHeader(0, 0);
			header.Load(brd);
			
			// The key is the first byte of the header's extra area, masked to 0..255.
			int i = (int)header.extra[0] & 0x000000ff;
			mscramble(header.extra, i);
			int len = cstr_len(header.extra, 4);
			char[] sz = new String(header.extra, 4, len, "Shift_JIS").toCharArray();

			id = DF.tvGetCStr255(sz, 4, sz.length, "id");
			msg = DF.tvGetCStr255(sz, 4, sz.length, "msg");
			name = DF.tvGetCStr255(sz, 4, sz.length, "name");

			// The property bytes run from the end of the fixed header to headerSize. When
			// headerSize is not larger, nothing is read and the method closes the reader and
			// returns -1.
			i = header.headerSize - header.GetHeaderSize();
			byte[] buf = (i > 0) ?
					DF.ReadDF3(brd, header.GetHeaderSize(), i) : null;

			brd.close();
			if (buf == null) return -1;

			byte[] b = null;
			b = new byte[256];
			// Each item gets a fresh 256-byte buffer, and GetZItem returning 0 means the item was
			// found.
			if (DF.GetZItem(buf, 0x01, 0xff, b) == 0) {
				len = cstr_len(b, 0);
				title = new String(b, 0, len, "Shift_JIS");
			}
			
			b = new byte[256];
			if (DF.GetZItem(buf, 0x02, 0xff, b) == 0) {
				len = cstr_len(b, 0);
				author = new String(b, 0, len, "Shift_JIS");
			}
			
			b = new byte[256];
			if (DF.GetZItem(buf, 0x03, 0xff, b) == 0) {
				len = cstr_len(b, 0);
				publisher = new String(b, 0, len, "Shift_JIS");
			}
			
			b = new byte[256];
			if (DF.GetZItem(buf, 0x04, 0xff, b) == 0) {
				len = cstr_len(b, 0);
				comment = new String(b, 0, len, "Shift_JIS");
			}
		}
		catch (Exception e) {
			if (brd != null) {
				try {
					brd.close();
				}
				catch (Exception e2) {					
				}
			}
			
			return -1;
		}
		
		return 0;
	}
	
	public String author() {
		return author;
	}
	
	public String comment() {
		return comment;
	}
	
	public String id() {
		return id;
	}
	
	public String msg() {
		return msg;
	}
	
	public String name() {
		return name;
	}
	
	public String publisher() {
		return publisher;
	}
	
	public String title() {
		return title;
	}
}
