/*
 * Decodes one fixed-layout binary record of layout, font, color, paging, scramble and search
 * settings into package-visible fields. The constructor reads every field in a fixed order from a
 * ByteBuffer starting at the given offset. It keeps a running byte count in struct_size, so
 * GetSize can tell a caller how far the record extends, for instance to find where a following
 * structure begins. The color block is read by rgbColors, which is handed the same buffer.
 */
package jp.co.gartevex.ttt.core7.ns;

import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Fields are package-private and are set only by the constructor. With null data they all keep
 * Java defaults (zero or null), and struct_size stays 0.
 */
public class TVPropRec {
	/**
	 * Running count of bytes consumed, adding each field's width after it is read. Leaving out the
	 * color block, the full layout adds up to 500 bytes, so a complete record measures 500 plus
	 * rgb.GetSize().
	 */
	int struct_size;
	int fileID;
	int flgs;
	int tag;
	int stat;
	int selstart;
	int selend;
	Rect bounds;
	short stroke;
	short scale;
	short hashira;
	short hashiraLevel;
	short mgnT,mgnL,mgnB,mgnR;
	short shadowH,shadowV;
	short font;
	short size;
	short face;
	short charPitch;
	short linePitch;
	short hfont;
	short hsize;
	short hface;
	short rfont;
	short rsize;
	short rface;
	short dangumi;
	short just;
	short vjust;
	short tab;
	short indent;
	short border;
	short hborder;
	short top,left,bottom,right;
	String fnMincho;
	String fnGothic;
	String fnHMincho;
	String fnHGothic;
	rgbColors rgb;
	byte c1;
	byte c2;
	byte c3;
	byte c4;
	int pagenum;
	int maxpage;
	int xxlastoffset;
	int lastoffsetCenter;
	short userEffect;
	short userEffectParam;
	short v2h;
	short viewScale;
	byte printable;
	byte cpl;
	Rect  fullScreenField;
	byte scramble;
	byte scrambleLevel;
	byte scrambleType;
	byte scrambleSpeed;
	short scrambleStartTime;
	short scrambleStartByte;
	byte scramble2;
	byte scrambleLevel2;
	byte scrambleType2;
	byte scrambleSpeed2;
	short scrambleStartTime2;
	short scrambleStartByte2;
	byte format;
	byte download;
	byte noScramble;
	byte displayTimeout;
	byte textScrambleType;
	byte zzzzzzzzzzzz;
	byte charCodeType;
	byte charCodeSubType;
	short[] xz;
	short searchCount;
	short searchMax;
	String z;
	String searchStr;
	public TVPropRec(byte[] data, int offset) {
		// Scratch buffer reused for the four 32-byte font-name slots; it is replaced by a 64-byte
		// buffer for the last two strings.
		byte[] byteStr = new byte[32]; 
		if (data != null){
			// Any failure is swallowed, such as a BufferUnderflowException when data ends early or
			// an IndexOutOfBoundsException from an offset past the array. Fields read before the
			// failure keep their values, and struct_size counts only the bytes consumed up to that
			// point.
			try {
				// wrap sets the position to offset and the limit to the array end, so reads begin
				// at offset. Every multi-byte read uses ByteBuffer's default big-endian order.
				ByteBuffer bbuf = ByteBuffer.wrap(data, offset, data.length - offset);
				struct_size = 0;
				fileID =  bbuf.getInt();
				struct_size += 4;
				flgs =  bbuf.getInt();
				struct_size += 4;
				tag =  bbuf.getInt();
				struct_size += 4;
				stat =  bbuf.getInt();
				struct_size += 4;
				selstart =  bbuf.getInt();
				struct_size += 4;
				selend =  bbuf.getInt();
				struct_size += 4;
				// Edges are stored as 16-bit values in the order top, left, bottom, right, which
				// is not the left, top, right, bottom order of Rect's constructor.
				bounds = new Rect(0, 0, 0, 0);
				bounds.top  =  bbuf.getShort();
				struct_size += 2;
				bounds.left  =  bbuf.getShort();
				struct_size += 2;
				bounds.bottom  =  bbuf.getShort();
				struct_size += 2;
				bounds.right  =  bbuf.getShort();
				struct_size += 2;
				stroke  =  bbuf.getShort();
				struct_size += 2;
				scale  =  bbuf.getShort();
				struct_size += 2;
				hashira  =  bbuf.getShort();
				struct_size += 2;
				hashiraLevel  =  bbuf.getShort();
				struct_size += 2;
				mgnT  =  bbuf.getShort();
				struct_size += 2;
				mgnL  =  bbuf.getShort();
				struct_size += 2;
				mgnB  =  bbuf.getShort();
				struct_size += 2;
				mgnR  =  bbuf.getShort();
				struct_size += 2;
				shadowH  =  bbuf.getShort();
				struct_size += 2;
				shadowV  =  bbuf.getShort();
				struct_size += 2;
				font  =  bbuf.getShort();
				struct_size += 2;
				size  =  bbuf.getShort();
				struct_size += 2;
				face  =  bbuf.getShort();
				struct_size += 2;
				charPitch  =  bbuf.getShort();
				struct_size += 2;
				linePitch  =  bbuf.getShort();
				struct_size += 2;
				hfont  =  bbuf.getShort();
				struct_size += 2;
				hsize  =  bbuf.getShort();
				struct_size += 2;
				hface  =  bbuf.getShort();
				struct_size += 2;
				rfont  =  bbuf.getShort();
				struct_size += 2;
				rsize  =  bbuf.getShort();
				struct_size += 2;
				rface  =  bbuf.getShort();
				struct_size += 2;
				dangumi  =  bbuf.getShort();
				struct_size += 2;
				just  =  bbuf.getShort();
				struct_size += 2;
				vjust  =  bbuf.getShort();
				struct_size += 2;
				tab  =  bbuf.getShort();
				struct_size += 2;
				indent  =  bbuf.getShort();
				struct_size += 2;
				border  =  bbuf.getShort();
				struct_size += 2;
				hborder  =  bbuf.getShort();
				struct_size += 2;
				top  =  bbuf.getShort();
				struct_size += 2;
				left  =  bbuf.getShort();
				struct_size += 2;
				bottom  =  bbuf.getShort();
				struct_size += 2;
				right  =  bbuf.getShort();
				struct_size += 2;
				// Each font name fills a 32-byte slot: byte 0 holds the length and the Shift_JIS
				// text follows. A slot starting with 5 decodes bytes 1 to 5 and ignores the
				// remaining 26.
				bbuf.get(byteStr);
				fnMincho = new String(byteStr, 1, byteStr[0], "Shift_JIS");
				struct_size += 32;
				bbuf.get(byteStr);
				fnGothic = new String(byteStr, 1, byteStr[0], "Shift_JIS");
				struct_size += 32;
				bbuf.get(byteStr);
				fnHMincho = new String(byteStr, 1, byteStr[0], "Shift_JIS");
				struct_size += 32;
				bbuf.get(byteStr);
				fnHGothic = new String(byteStr, 1, byteStr[0], "Shift_JIS");
				struct_size += 32;
				// rgbColors receives the buffer at its current position, and the size it reports
				// is added here instead of a fixed width.
				rgb = new rgbColors(bbuf);
				struct_size += rgb.GetSize();
				c1 = bbuf.get();
				struct_size ++;
				c2 = bbuf.get();
				struct_size ++;
				c3 = bbuf.get();
				struct_size ++;
				c4 = bbuf.get();
				struct_size ++;
				// Four 4-byte page and offset values follow the four single bytes c1 to c4.
				pagenum = bbuf.getInt();
				struct_size += 4;
				maxpage = bbuf.getInt();
				struct_size += 4;
				xxlastoffset = bbuf.getInt();
				struct_size += 4;
				lastoffsetCenter = bbuf.getInt();
				struct_size += 4;
				userEffect = bbuf.getShort();
				struct_size += 2;
				userEffectParam = bbuf.getShort();
				struct_size += 2;
				v2h = bbuf.getShort();
				struct_size += 2;
				viewScale = bbuf.getShort();
				struct_size += 2;
				printable = bbuf.get();
				struct_size ++;
				cpl = bbuf.get();
				struct_size ++;
				
				// Read in the same top, left, bottom, right order as bounds.
				fullScreenField = new Rect(0, 0, 0, 0);
				fullScreenField.top  =  bbuf.getShort();
				struct_size += 2;
				fullScreenField.left  =  bbuf.getShort();
				struct_size += 2;
				fullScreenField.bottom  =  bbuf.getShort();
				struct_size += 2;
				fullScreenField.right  =  bbuf.getShort();
				struct_size += 2;
				// Two scramble blocks with the same 8-byte layout follow: four single bytes, then
				// two shorts.
				scramble = bbuf.get();
				struct_size ++;
				scrambleLevel = bbuf.get();
				struct_size ++;
				scrambleType = bbuf.get();
				struct_size ++;
				scrambleSpeed = bbuf.get();
				struct_size ++;
				scrambleStartTime = bbuf.getShort();
				struct_size += 2;
				scrambleStartByte = bbuf.getShort();
				struct_size += 2;
				scramble2 = bbuf.get();
				struct_size ++;
				scrambleLevel2 = bbuf.get();
				struct_size ++;
				scrambleType2 = bbuf.get();
				struct_size ++;
				scrambleSpeed2 = bbuf.get();
				struct_size ++;
				scrambleStartTime2 = bbuf.getShort();
				struct_size += 2;
				scrambleStartByte2 = bbuf.getShort();
				struct_size += 2;
				
				format = bbuf.get();
				struct_size ++;
				download = bbuf.get();
				struct_size ++;
				noScramble = bbuf.get();
				struct_size ++;
				displayTimeout = bbuf.get();
				struct_size ++;
				textScrambleType = bbuf.get();
				struct_size ++;
				zzzzzzzzzzzz = bbuf.get();
				struct_size ++;
				charCodeType = bbuf.get();
				struct_size ++;
				charCodeSubType = bbuf.get();
				struct_size ++;
				// 41 shorts, which is 82 bytes of the fixed 500.
				xz = new short[41];
				for (int i = 0; i < 41; i ++){
					xz[i] = bbuf.getShort();
					struct_size += 2;
				}
				
				
				searchCount = bbuf.getShort();
				struct_size += 2;
				searchMax = bbuf.getShort();
				struct_size += 2;
				
				
				// The last two strings are 64 bytes each and are decoded in full, with no length
				// byte, unlike the font names above.
				byteStr = new byte[64]; 
				bbuf.get(byteStr);
				struct_size += 64;
				z = new String(byteStr, "Shift_JIS");
				bbuf.get(byteStr);
				struct_size += 64;
				searchStr = new String(byteStr, "Shift_JIS");
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Bytes consumed by the constructor; 0 when data was null.
	 */
	public int GetSize() {
		return	struct_size;
	}
}
