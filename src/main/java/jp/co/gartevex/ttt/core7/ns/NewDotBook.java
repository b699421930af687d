/*
 * Opens a packed book file and reads its header, its block descriptor table, and typed resource
 * and table blocks, each found by a four-character type code and a numeric ID. Per-book state
 * lives in a ttvDotBookHeader_ex. initDotbook builds a fresh header and calls open. open checks
 * the signature, may unscramble part of the header with the device ID, reads the block list, and
 * loads config through setparams. It then fills the page, picture, sound, sequence, page-group,
 * hotspot and thumbnail records and restores the saved bookmark file. render needs reflow (screen
 * rect) and setTransform (scale and offsets) first. close and termDotbook purge caches and release
 * the reader, while validate and personalize work directly on a file path.
 */
package jp.co.gartevex.ttt.core7.ns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.ByteBuffer;

import unnamed.CommonHelpers;

public class NewDotBook {
private static Tlog log = new Tlog("NewDotBook"); // 本クラス用ログ

	/**
	 * Status codes returned by validate and personalize; validate writes a literal 0 for success,
	 * which equals dbNoErr.
	 */
	public static final int dbNoErr = 0;		//read ok
	public static final int dbNoPersonalize = 1;	//read ok but not personalized
	public static final int dbOldVersion = 2;		//version old
	public static final int dbNewerVersion = 3;	//version too new
	public static final int dbInvalidFile = 4;	//invalid file
	public static final int dbNotOpen = 5;		//cant open
	public static final int dbNotOpenReadOnly = 6;	//cant open for write
	public static final int dbScrambled = 7;	//scrambled
	
	/**
	 * Compared in validate after packing with str2value; for equal-length digit strings the packed
	 * integers order the same way as the strings, so "0103" < "0104".
	 */
	public static final String current_engine_vers = "0103";	//current ENGINE vers
	/**
	 * A single static instance is shared by every NewDotBook, so cache purges from one instance
	 * affect all of them.
	 */
	public static MediaFile mFile = new MediaFile();
	// XOR key placeholder
	private static short[] xorKey = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	public static boolean ttvPinchRotationLock;
	public static int ttvBaseImageOffset;
	public static int ttvHiresImageOffset;
	
	static {
		// Static defaults; ttvBaseImageOffset is added to the page index in render before the page
		// record is looked up.
		ttvPinchRotationLock = true;
		ttvBaseImageOffset = 1;
		ttvHiresImageOffset = 2;
	}
	
	/**
	 * Dereferenced for the files directory and the telephony service, so it must be set before
	 * cleanupAudio, the default paths or any device-ID scrambling run.
	 */
	private Context context;
	/**
	 * Returned by the range lookups when nothing matches, so callers get a non-null record; the
	 * same instance is returned every time, so changes to it carry over to later fallbacks.
	 */
	private ttvPageGroupUnitsRec dummyU = new ttvPageGroupUnitsRec();
	public ttvDotBookHeader_ex bookhead;
	
	/**
	 * scale, oX and oY come from setTransform and screen from reflow; render and the rect helpers
	 * read them.
	 */
	private float scale;
	private float oX;
	private float oY;
	private Rect screen;
	
	/**
	 * XORs each byte in [offset, limit) with the device ID characters and xorKey, both cycled by
	 * their own index; since XOR undoes itself, the same call both scrambles and unscrambles,
	 * which lets open reverse what personalize applies to the same header range.
	 */
	private void endecodeByUDID(byte[] data, int offset, int limit) {
		String udid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		char[] key = udid.toCharArray();
		int klen = key.length;
		int kidx = 0;
		int xoflen = xorKey.length;
		int xofidx = 0;
		while (offset < limit) {
			// The char is 16 bits wide but only its low 8 bits reach the stored byte.
			data[offset] = (byte) ((key[kidx++ % klen] ^ xorKey[xofidx++ % xoflen] ^ data[offset]) & 0xff);
			offset++;
		}
	}
	
	// 終了（消滅）
	public void cleanupAudio(ttvDotBookHeader_ex bookhead) {
		// Deletes the temporary sound file in the app files directory; failures, including a
		// missing context, are logged and swallowed.
		try {
			String tmpSound = context.getFilesDir().getAbsolutePath();
			tmpSound += "/tempSound";
			File wkfile = new File(tmpSound);
			wkfile.delete();
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("cleanupAudio: "), log);
		}
	}

	public void cleanupCache(ttvDotBookHeader_ex bookhead) {	// cacheを削除したい
		// Releases the media caches for main, sub and thumbnail pictures and the data cache for
		// main sounds; there is no catch here, so exceptions reach the caller.
		mFile.purgeDotBookMediaCache(bookhead.ttvMainPics); // ここで削除するメディア設定する
		mFile.purgeDotBookMediaCache(bookhead.ttvSubPics);
		mFile.purgeDotBookMediaCache(bookhead.ttvThumbPics);
		mFile.purgeDotBookDataCache(bookhead.ttvMainSounds);
	}

	public void close(ttvDotBookHeader_ex bookhead) {
		// Acts only while a reader is open; caches are purged before the reader closes, and
		// nulling f makes a second close a no-op.
		if (bookhead.f != null) {
			unload(bookhead);
			bookhead.f.close();
			bookhead.f = null;
		}
	}
	
	public ttvPageGroupUnitsRec currentPageGroup(ttvDotBookHeader_ex bookhead, int pageno) {
		// Linear scan returns the first group whose inclusive range covers pageno; with groups
		// 1–10 then 5–20, page 7 returns the first. A failure such as a null array is logged and
		// yields dummyU.
		try {
			for (int i = 0; i < bookhead.ttvPagegroups.count; i++) {
				ttvPageGroupUnitsRec pg = bookhead.ttvPagegroups.pagegroups[i];
				if (pg.startPage <= pageno && pageno <= pg.endPage)
					return pg;
			}
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("currentPageGroup: "), log);
			return dummyU;
		}
		return dummyU;
	}
	
	/**
	 * Fallback bookmark location inside the app files directory, used when the book-specific .bm
	 * file cannot be opened.
	 */
	public String defaultBookmarkPath() {
		String path = context.getFilesDir().getAbsolutePath();
		return path += "/bookmark";
	}

	public String defaultFontPath() {
		return "";
	}

	/**
	 * Another fixed name in the app files directory, built the same way as the bookmark path.
	 */
	public String defaultKeyPath() {
		String path = context.getFilesDir().getAbsolutePath();
		return path += "/bookmark2";
	}
	
	// search for specific pageGroup の見つけたらそこで終わり
	public ttvPageGroupUnitsRec findPageGroup(ttvDotBookHeader_ex bookhead, int groupID) {
		// Unlike the page-range lookups, a miss or a failure here returns null rather than dummyU.
		try {
			for (int i = 0; i < bookhead.ttvPagegroups.count; i++) {
				ttvPageGroupUnitsRec pg = bookhead.ttvPagegroups.pagegroups[i];
				if (pg.groupID == groupID)
					return pg;
			}
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("findPageGroup: "), log);
			return null;
		}
		return null;
	}

	// convert page to pptr
	public int getPagePtr(int screenno, ttvPicsRec tbl[]) { // 画像のindexを返す（incr checked by compCount）
		// Screen numbers of 10000 and up address sub pages, others main pages; the index is screen
		// number times compCount, e.g. compCount 3 and screenno 10002 give 6, valid only if 6 <
		// ttvSubPages.count. tbl[0] is written only on success, and this.bookhead is used rather
		// than a parameter.
		int _result = -1;
		ttvDotBookHeader_ex book = this.bookhead;

		if (screenno >= 10000) {
			int idx = (screenno - 10000) * book.ttvSubPages.compCount;
			if (idx < book.ttvSubPages.count) {
				tbl[0] = book.ttvSubPics;
				_result = idx;
			} else
				_result = -1;
		} else {
			int idx = screenno * book.ttvPages.compCount;
			if (idx < book.ttvPages.count) {
				tbl[0] = book.ttvMainPics;
				_result = idx;
			} else
				_result = -1;
		}
		return _result;
	}
	
	// get resource
	public byte[] getRsrcData(ttvDotBookHeader_ex bookhead, int addr, int limit) {
		// Reads bytes [addr, limit) of the resource section at offset_rsrc + addr and descrambles
		// them, e.g. addr 100 and limit 164 give 64 bytes; an empty or reversed range or a failed
		// read gives null.
		int len = limit - addr;
		if (len < 1) return null;
		try {
			byte[] result = new byte[len];
			int f = mFile.floaddata(bookhead.f, (int) (bookhead.offset_rsrc
					+ addr), len, result);
			if (f == 0) {
				mFile.dbscrambleBlk5(result, len);
				return result;
			} else
				return null;
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("getRsrcData: "), log);
			return null;
		}
	}
	
	public ttvPageGroupUnitsRec getUnit(ttvDotBookHeader_ex bookhead, int pageno) {
		try {
			for (int i = 0; i < bookhead.ttvPagegroups.count; i++) {
				ttvPageGroupUnitsRec pg = bookhead.ttvPagegroups.pagegroups[i];
				if (pg.startPage <= pageno && pg.endPage >= pageno)
					return pg; // pagegroup発見
			}
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("getUnit: "), log);
			return dummyU;
		}
		return dummyU;
	}
	
	// 依頼に一致するblockを探す
	public byte[] getrsrc(ttvDotBookHeader_ex bookhead, int reqtyp, int reqid, int[] siz) {
		// Scans descriptors from last to first, so a later entry with the same type and ID wins;
		// if a matching read fails the scan keeps looking at earlier entries. siz[0] is written
		// only when bytes are returned.
		int physicalSize = 0;
		try {
			int idx = (int) bookhead.blockCount;
			while (idx > 0) {
				idx--;
				if (reqtyp == bookhead.blocks[idx].blockType) {
					if (reqid == bookhead.blocks[idx].blockID) {
						physicalSize = bookhead.blocks[idx].size;
						byte[] buf = new byte[physicalSize];
						int f = mFile.floaddata(bookhead.f, (int) (bookhead.offset_rsrc
								+ bookhead.blocks[idx].offset), physicalSize, buf);
						if (f == 0) {
							mFile.dbscrambleBlk5(buf, bookhead.blocks[idx].size);
							siz[0] = bookhead.blocks[idx].size;
							return buf;
						}
					}
				}
			}
			return null;		//not found!
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("getrsrc: "), log);
			return null;		//not found!
		}
	}

	public boolean initDotbook(String fileName) {
		// Replaces the current header with a fresh one for fileName and opens it with Japanese 'J'
		// and without the ps hotspot variant; on failure bookhead still refers to the new, partly
		// filled header.
		boolean result = true;
		bookhead = null;		//remove last book
		ttvDotBookHeader_ex book = new ttvDotBookHeader_ex();
		this.bookhead = book;
		bookhead.path = fileName;

		if (!open(bookhead, 'J', false)) {
			result = false;
		}
		
		return result;
	}

	public boolean isShake(ttvDotBookHeader_ex bookhead, int type, int currentPageNo) {	// pageinfo get
		// A type of 0 matches every page-info entry; otherwise only entries with that shakeID
		// count, and the page must fall in the entry's inclusive range.
		try {
			for (int i = 0; i < bookhead.ttvPageInfo.count; i++) {
				ttvPageInfoUnitsRec pi = bookhead.ttvPageInfo.info[i];
				if (type == pi.shakeID || type == 0) {
					if (pi.startPage <= currentPageNo && currentPageNo <= pi.endPage) // 該当するpageinfo（ID)場所にあったら真を返す
						return true;
				}
			}
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("isShake: "), log);
			return false;		//not found!
		}
		return false;
	}
	
	// bookmarkから戻す
	public void loadBookMark(ttvDotBookHeader_ex bookhead) {
		// Reads the layout saveBookMark writes: a short serial, the bookmark struct size and
		// bytes, then length-prefixed bookmark units, page groups and legacy data. It tries path +
		// ".bm" first and the default bookmark path second.
		BookReader f = null;
		String spath = bookhead.path;
		try {
			spath += ".bm";
			f = null;
			try {
				f = new BookReader(spath, "r");		
			} catch (Exception e) {
				try {
					f = new BookReader(defaultBookmarkPath(), "r");
				} catch (Exception j) {
					f = null;
				}
			} catch (Throwable t) {
				try {
					new BookReader(defaultBookmarkPath(), "r");
				} catch (Exception j) {
				}
				throw t;
			}
			if (f == null) return;
			
			short w = f.readShort();
			// A serial or struct-size mismatch returns before anything in the book is changed.
			if (bookhead.prop.PREF_SERIAL != w) {	//saved for another prefs
				f.close();
				return;
			}
			
			int i = f.readInt();
			if (ttvBookmark.getSize() != i) {	//size changed!!!
				f.close();
				return;
			}
			
			byte[] bmdata = new byte[i];
			f.read(bmdata);
			bookhead.bm.set(bmdata);
			// Marks are cleared right after the struct is copied, so a later rejection leaves an
			// empty mark list rather than stale references.
			bookhead.bm.marks = null;
			bookhead.bm.count =0; 
			i = f.readInt();		//ptr len
			// Lengths of 256 units or more are rejected; the count is length divided by unit size,
			// so 50 bytes with 16-byte units give 3 marks and 2 ignored bytes.
			if (i >= maxBookmark()) {	//insanity
				f.close();
				return;
			}
			
			byte[] ptr = new byte[i];
			f.read(ptr);
			
			int sz = ttvBookmarkUnits.getSize();
			int pos = 0;	//offset pointr for marks
			bookhead.bm.marks = new ttvBookmarkUnits[(int) (bookhead.bm.count = (i / sz))];
			
			for (i = 0; i < bookhead.bm.count; i++) {
				bookhead.bm.marks[i] = new ttvBookmarkUnits();
				bookhead.bm.marks[i].set(ptr, pos, sz);
				pos += sz;
			}
			
			int j = f.readInt();	//recall pagegroup datas
			// A page-group length of 2048 units or more stops loading with the file's page groups
			// still in place, though the bookmark struct and marks have already been replaced.
			if (j >= maxPagegroup()) {	// insanity 最大
				f.close();
				return;
			}
			
			ptr = new byte[j];
			f.read(ptr);
			sz = ttvPageGroupUnitsRec.getSize();
			pos = 0;
			
			bookhead.ttvPagegroups.pagegroups = null;
			bookhead.ttvPagegroups.pagegroups = new ttvPageGroupUnitsRec[(int) (bookhead.ttvPagegroups.count = (j / sz))];
			
			for (i = 0; i < bookhead.ttvPagegroups.count; i++) {
				bookhead.ttvPagegroups.pagegroups[i] = new ttvPageGroupUnitsRec();
				bookhead.ttvPagegroups.pagegroups[i].set(ptr, pos, sz);
				pos += sz;
			}
			
			i = f.readInt();	//recall legacy saved datas
			ptr = new byte[i];	//read it
			f.read(ptr);
			// Only the two known legacy sizes are applied; for the older size userFontScale is
			// preset to 1.2 before its bytes are copied, and any other size is read and discarded.
			if (i == ttvLegacyBookMark2.getSize())
				bookhead.legacyBM.set(ptr);
			else if (i == ttvLegacyBookMark.getSize()) {
				bookhead.legacyBM.userFontScale = 1.2f;
				bookhead.legacyBM.set(ptr);
			}
			
			f.close(); //success
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("loadBookMark: "), log);
			if (f != null) f.close();
			return;
		}
	}

	public void loadVisualSequence(ttvDotBookHeader_ex bookhead, int iD) {
		// Replaces the visual sequences with VSEQ of the given ID; a missing block gives a cleared
		// record, and an exception gives a record built from null.
		bookhead.ttvVisualSequences = new ttvVisualSequenceRec();
		bookhead.ttvVisualSequences = new ttvVisualSequenceRec(loadrsrc(bookhead, str2value("VSEQ"), iD));
	}
	
	public ttvAtomRec loadrsrc(ttvDotBookHeader_ex bookhead, int reqtyp, int reqid) {
		// Same backward scan as getrsrc, but the first type and ID match ends the search even if
		// its size is not positive or its read fails. A cleared record means not found, and null
		// means an exception was thrown.
		ttvAtomRec res = null;
		int len;
		try {
			int idx = (int) bookhead.blockCount;
			res = new ttvAtomRec();
			while (idx > 0) {
				idx--;
				if (reqtyp == bookhead.blocks[idx].blockType) {
					if (reqid == bookhead.blocks[idx].blockID) {
						len = bookhead.blocks[idx].size;
						if (len <= 0) break;
						byte[] buf1 = new byte[len];
						int f = mFile.floaddata(bookhead.f, (int) (bookhead.offset_rsrc
								+ bookhead.blocks[idx].offset), len, buf1);
						if (f == 0) {
							// Descriptor values are copied into the record before the descrambled
							// bytes are attached as its blocks.
							res.set(bookhead.blocks[idx].values);
							mFile.dbscrambleBlk5(buf1, bookhead.blocks[idx].size);
							res.blocks = buf1;
							return res;
						}
						break;
					}
				}
			}
			res.clear();
			return res;
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("loadrsrc: "), log);
			return null;		//not found!
		}
	}

	public ttvAtomRec loadtable(ttvDotBookHeader_ex bookhead, int reqtyp, int reqid) {
		// Identical to loadrsrc except that block offsets are relative to offset_table instead of
		// offset_rsrc.
		ttvAtomRec res = null;
		int len = 0;
		try {
			// get index in block descriptor
			int idx =(int)bookhead.blockCount;
			res = new ttvAtomRec();
			while (idx > 0) {
				idx--;
				
				if (reqtyp == bookhead.blocks[idx].blockType) {
					if (reqid == bookhead.blocks[idx].blockID) {
						len = bookhead.blocks[idx].size;
						if (len <= 0) break;
						byte[] buf1 = new byte[len];
						int f = mFile.floaddata(bookhead.f, (int) (bookhead.offset_table
								+ bookhead.blocks[idx].offset), len, buf1);
						if (f == 0) {
							res.set(bookhead.blocks[idx].values);
							mFile.dbscrambleBlk5(buf1, bookhead.blocks[idx].size);
							res.blocks = buf1;
							return res;
						}
						break;
					}
				}
			}
			res.clear();
			return res;
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("loadtable: "), log);
			return null;		//not found!
		}
	}

	// constants & calculations
	public int maxBookmark() {	// bookmarkのMAX
		// Byte limit for stored marks, equal to 256 units; loadBookMark rejects lengths at or
		// above it, so at most 255 marks load.
		return ttvBookmarkUnits.getSize() * 256;
	}
	
	public int maxPage(ttvDotBookHeader_ex bookhead) {	// pageの最大
		// Largest endPage over all groups: 0 when there are none, -1 when the scan throws.
		int result = 0;
		try {
			for (int i = 0; i < bookhead.ttvPagegroups.count; i++) {
				int ep = bookhead.ttvPagegroups.pagegroups[i].endPage;
				if (ep > result) result = ep;
			}
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("maxPage: "), log);
			return -1;		//error
		}
		return result;
	}
	
	public int maxPagegroup() {
		// Byte limit for stored page groups, equal to 2048 units; at most 2047 groups load from a
		// bookmark file.
		return ttvPageGroupUnitsRec.getSize() * 2048;
	}
	
	// 開く
	public boolean open(ttvDotBookHeader_ex bookhead, char lang, boolean ps) {
		boolean result = true;
		mFile.initSoundFile();							// Sound prepare
		// The reader is created outside the try, so an exception from opening the file reaches the
		// caller instead of returning false.
		bookhead.f = new BookReader(bookhead.path, "r");
		
		try {
			int len = ttvDotBookHeader.getSize();
			byte[] buf = new byte[len];
			int f = mFile.floaddata(bookhead.f, 0, len, buf);
			if (f == 0) {
				bookhead.set(buf);
				// The packed value of "T700" is 0x54373030; any other signature fails the open
				// while the reader stays open.
				if (str2value("T700") != bookhead.sig) {
					result = false;
				}
				
				if (result) {
					// personalize contentsKeyValue
					if (bookhead.parEngineType != 0) {
						if (bookhead.contentsKeyValue == 0) {
							endecodeByUDID(buf, 
									ttvDotBookHeader.getAddr_blockCount(),
									ttvDotBookHeader.getAddr_maxPage());
							bookhead.set(buf);
						}
					}
					
					// get blocks!
					len = (int) bookhead.blockCount;
					// The descriptor table is blockCount fixed-size units read at offset_block and
					// parsed in order.
					len *= ttvBlockUnits.getSize();
					buf = new byte[len];
					//get block
					f = mFile.floaddata(bookhead.f, (int) bookhead.offset_block, len, buf);
					if (f == 0) {
						unload(bookhead);
						bookhead.blocks = new ttvBlockUnits[(int) bookhead.blockCount];
						
						int idx = 0;
						for (int i = 0; i < bookhead.blockCount; i++) {
							bookhead.blocks[i] = new ttvBlockUnits();
							bookhead.blocks[i].set(buf, idx, ttvBlockUnits.getSize());
							idx += ttvBlockUnits.getSize();
						}
						
						// Config must load before the tables, because the start pages used below
						// come from bookhead.prop.
						setparams(bookhead);
						
						ttvAtomRec atom;
						
						// For MPIC and SPIC, ID 1 holds page records and ID 2 holds the picture
						// table used by getPagePtr and render.
						atom = loadtable(bookhead, str2value("MPIC"), 1); // fetch main page screen
						bookhead.ttvPages = new ttvPageRec(atom);
						atom = loadtable(bookhead, str2value("MPIC"), 2); // fetch HiRES main page screen
						bookhead.ttvMainPics = new ttvPicsRec(atom);
		
						atom = loadtable(bookhead, str2value("SPIC"), 1); // fetch sub page screen
						bookhead.ttvSubPages = new ttvPageRec(atom);
						atom = loadtable(bookhead, str2value("SPIC"), 2); // fetch HiRES sub page screen
						bookhead.ttvSubPics = new ttvPicsRec(atom);
						
						atom = loadtable(bookhead, str2value("SOND"), 1); //	fetch sounds
						bookhead.ttvMainSounds = new ttvDataRec(atom);
						
						atom = loadrsrc(bookhead, str2value("SSEQ"), 1);
						bookhead.ttvSoundSequences = new ttvSoundSequenceRec(atom);
						
						atom = loadrsrc(bookhead, str2value("VSEQ"), 1);
						bookhead.ttvVisualSequences = new ttvVisualSequenceRec(atom);
						
						atom = loadrsrc(bookhead, str2value("PGGP"), 1); // ページグループ情報
						bookhead.ttvPagegroups = new ttvPageGroupRec(atom);
						
						// With ps, HOTS ID 2 is preferred, and ID 1 is used when it yields no
						// hotspots.
						if (ps) {
							atom = loadrsrc(bookhead, str2value("HOTS"), 2);
							bookhead.ttvHotspots = new ttvHotSpotRec(atom);	// simulation data　Hotspots
							if (bookhead.ttvHotspots.count == 0) {
								atom = loadrsrc(bookhead, str2value("HOTS"), 1);
								bookhead.ttvHotspots = new ttvHotSpotRec(atom);	// simulation data　Hotspots
							}
						}
						else {
							atom = loadrsrc(bookhead, str2value("HOTS"), 1);
							bookhead.ttvHotspots = new ttvHotSpotRec(atom);	// simulation data　Hotspots
						}
						atom = loadrsrc(bookhead, str2value("PGIF"), 1);
						bookhead.ttvPageInfo = new ttvPageInfoRec(atom);
						
						atom = loadrsrc(bookhead, str2value("EVNT"), 1);
						bookhead.ttvEvents = new ttvEventRec(atom);	// event hotspot
		
						// Japanese prefers thumbnail tables and links with ID 2, falling back to
						// ID 1 when no thumbnails load; other languages use ID 1 and the English
						// start page.
						if (lang == 'J') {
							atom = loadtable(bookhead, str2value("THUM"), 2);
							bookhead.ttvThumbPics = new ttvPicsRec(atom);
							
							atom = loadrsrc(bookhead, str2value("TMLK"), 2);
							bookhead.ttvThumbLinks = new ttvThumbLinksRec(atom);
							if (bookhead.ttvThumbPics.count == 0) {
								atom = loadtable(bookhead, str2value("THUM"), 1);
								bookhead.ttvThumbPics = new ttvPicsRec(atom);
								
								atom = loadrsrc(bookhead, str2value("TMLK"), 1);
								bookhead.ttvThumbLinks = new ttvThumbLinksRec(atom);
							}
							bookhead.bm.lastjump = bookhead.prop.startPageJP;
							bookhead.bm.current = bookhead.bm.lastjump;
						} else {
							atom = loadtable(bookhead, str2value("THUM"), 1);
							bookhead.ttvThumbPics = new ttvPicsRec(atom);
							
							atom = loadrsrc(bookhead, str2value("TMLK"), 1);
							bookhead.ttvThumbLinks = new ttvThumbLinksRec(atom);
							bookhead.bm.lastjump = bookhead.prop.startPageEN;
							bookhead.bm.current = bookhead.bm.lastjump;
						}
		
						// The language is recorded before loadBookMark, which may overwrite bm
						// with a saved copy from another language.
						bookhead.bm.lang = (byte) lang;
		
						loadBookMark(bookhead);
		
						// if lang in bookmark is different from lang, reset start page and reload page groups
						if (bookhead.bm.lang != (byte) lang) {
							if (lang == 'J') {
								bookhead.bm.lastjump = bookhead.prop.startPageJP;
								bookhead.bm.current =	bookhead.bm.lastjump;
							} else {		// English or Other
								bookhead.bm.lastjump = bookhead.prop.startPageEN;
								bookhead.bm.current =	bookhead.bm.lastjump;
							}
							bookhead.bm.lang = (byte) lang;
							//再度pagegroup再ロード
							bookhead.ttvPagegroups.pagegroups = null;	
							atom = loadrsrc(bookhead, str2value("PGGP"), 1);
							bookhead.ttvPagegroups = new ttvPageGroupRec(atom);
						}
						
					} else result = false;	//bad block!
				}
			} else result = false;	//bad file!
		} catch (Exception e) {
			// Closing and nulling the reader here keeps a failed open from leaving a file handle
			// behind.
			if (bookhead.f != null) {
				bookhead.f.close();
				bookhead.f = null;
			}
			CommonHelpers.logException(e, new StringBuilder("open: "), log);
			result = false;
		}
		return result;
	}
	
	public int personalize(String filePath, boolean alldone) {
		// Only with alldone: reads the header read-write, XORs the blockCount..maxPage range with
		// the device ID, sets flag bit 0 (which validate checks), and writes the header back at
		// offset 0. A read failure gives dbNotOpen; an exception or no alldone gives
		// dbNotOpenReadOnly.
		int result = dbNoErr;
		
		if (alldone) {
			// read in the head
			ttvDotBookHeader head = new ttvDotBookHeader();
			BookReader f = new BookReader(filePath, "rw");
			try {
				int len = ttvDotBookHeader.getSize();
				byte[] buf = new byte[len];
				
				int err = mFile.floaddata(f, 0, len, buf);
				if (err == 0) {
					endecodeByUDID(buf, 
							ttvDotBookHeader.getAddr_blockCount(),
							ttvDotBookHeader.getAddr_maxPage());
					head.set(buf);
					head.flags |= 0x01;				//set personalize bit
					// seek and rewrite
					buf = head.toArray();
					f.seek(0);
					f.write(buf, 0, buf.length);
					//close
					result = dbNoErr;
				}
				else
					result = dbNotOpen;
			} catch (Exception e) {
				result = dbNotOpenReadOnly;
			}
			f.close();
		} else
			result = dbNotOpenReadOnly;
		
		return result;
	}
	
	public void reflow(Rect rect) {	// rectのコピー
		// Copies the rect so later changes to the caller's object do not move the drawing area.
		screen = new Rect(rect);
	}

	public void render(Canvas canvas, int pageNo) {  // 矩形描く
		// Fills the screen black, then draws a divx-by-divy grid of tiles from consecutive picture
		// indexes starting at imgID. Nothing is drawn when no page is found, a division count is
		// zero, or scale is zero.
		ttvPicsRec[] pics = new ttvPicsRec[1];
		int imgidx = getPagePtr(pageNo, pics);
		if (imgidx >= 0) {
			imgidx += ttvBaseImageOffset;	// ベース画像のoffset
			ttvPageUnitsRec pg = bookhead.ttvPages.pages[imgidx];
			int compIdx = pg.imgID;
			int nMULH = pg.divx;
			int nMULV = pg.divy;//	component
			
			if (nMULH != 0 && nMULV != 0 && scale != (float) 0.0) {
				ttvPicsUnits picsUnit = pics[0].pics[compIdx];
				short h = picsUnit.height;
				short w = picsUnit.width;
				Rect dstRect = new Rect();
				Rect halfRect = screen;
				Rect secRect = new Rect();
				
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setColor(Color.BLACK);
				
				canvas.drawRect(screen, p);
				
				p.setFilterBitmap(true);
				
				// x y offsetとget座標
				for (int x = 0; x < nMULV; x++) {
					for (int y = 0; y < nMULH; y++) {
						dstRect = new Rect();
						dstRect.left = (int) (y * w - oX);
						dstRect.top = (int) (x * h - oY);
						dstRect.right = dstRect.left + pics[0].pics[compIdx].width;
						dstRect.bottom = dstRect.top + pics[0].pics[compIdx].height;
						
						// The media bytes for the current tile are fetched again on every pass; a
						// null result skips decoding but still advances to the next index.
						byte[] data = mFile.getDotBookMedia(bookhead, compIdx, pics[0]);
						if (data != null) {
							try {
								
								halfRect = new Rect(screen);
								
								BitmapFactory.Options opt = new BitmapFactory.Options();
								opt.inJustDecodeBounds = true;
								// The bounds-only decode gives the pixel size without allocating a
								// bitmap.
								BitmapFactory.decodeByteArray(data, 0, data.length, opt);
								
								int imgWidth = opt.outWidth;
								int imgHeight = opt.outHeight;
								
								// fit the page (nMULH x nMULV tiles of w x h) into the screen, keeping its aspect ratio
								float ratio = Math.max((float) w * nMULH / halfRect.width(), (float) h * nMULV / halfRect.height());
								int scaleW = (int) (imgWidth / ratio);
								int scaleH = (int) (imgHeight / ratio);
								int paddingW = (halfRect.width() - (int) (w * nMULH / ratio)) / 2;
								int paddingH = (halfRect.height() - (int) (h * nMULV / ratio)) / 2;
								
								if (paddingW < 0) paddingW = 0;
								if (paddingH < 0) paddingH = 0;
								halfRect.left += paddingW + (int) (y * w / ratio);	// this tile's place in the page
								halfRect.top += paddingH + (int) (x * h / ratio);
								halfRect.right = halfRect.left + scaleW;
								halfRect.bottom = halfRect.top + scaleH;
								
								// Adds the oX, oY offset after padding and tile placement.
								shiftRect(halfRect);
								
								// The truncated ratio is used as the decode sample size, never
								// below 1; 1.28 gives 1 and 2.5 gives 2. drawBitmap still scales
								// the result into halfRect.
								int sampleSize = (int) ratio;
								if (sampleSize < 1) sampleSize = 1;
								
								opt.inJustDecodeBounds = false;
								opt.inSampleSize = sampleSize;
								
								Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
								// A failed decode returns from render, so the remaining tiles of
								// the page are not drawn.
								if(bmp==null) return;

								secRect = new Rect();
								secRect.left = 0;
								secRect.top = 0;
								secRect.right = bmp.getWidth();
								secRect.bottom = bmp.getHeight();
								
								canvas.drawBitmap(bmp, secRect, halfRect, p); // draw

								// Frees the pixel memory right after each tile is drawn rather
								// than waiting for garbage collection.
								bmp.recycle();
								bmp = null;	
							} catch (Exception e) {
								CommonHelpers.logException(e, new StringBuilder("drawImgObject "), log);
							}
						}
						
						// 次のimgのindex
						compIdx = compIdx + 1;
					}
				}
			}
		}
	}
	
	// saveBookMark
	public void saveBookMark(ttvDotBookHeader_ex bookhead) { 	// bookmarkをsetしたい
		// Opens path + ".bm" read-write, falling back to the default bookmark path; if neither
		// opens, nothing is saved.
		BookReader f = null;
		String spath = bookhead.path;
		try {
			spath += ".bm";
			f = null;
			try {
				f = new BookReader(spath, "rw");		
			} catch (Exception e) {
				try {
					f = new BookReader(defaultBookmarkPath(), "rw");					
				}
				catch (Exception j)	{
					f = null;
				}
			} catch (Throwable t) {
				try {
					new BookReader(defaultBookmarkPath(), "rw");
				} catch (Exception j) {
				}
				throw t;
			}
			if (f == null) return;
			// A 16-byte scratch buffer; each field is written at index 0 in ByteBuffer's default
			// big-endian order, then only the first 2 or 4 bytes are sent to the file.
			byte[] mem = new byte[16];
			ByteBuffer buf = ByteBuffer.wrap(mem);
			buf.putShort(0, bookhead.prop.PREF_SERIAL);
			f.write(mem, 0, Short.SIZE / 8);
			// byte size of struct
			int mux = ttvBookmark.getSize();
			buf.putInt(0, mux);
			f.write(mem, 0, Integer.SIZE / 8);
			mux = ttvBookmark.getSize();
			f.write(bookhead.bm.toArray(), 0,  mux);
			// len of bookmark index
			buf.putInt(0, (int) bookhead.bm.count * ttvBookmarkUnits.getSize());
			f.write(mem, 0, Integer.SIZE / 8);
			// write it
			mux = ttvBookmarkUnits.getSize();
			for (int idx = 0; idx < bookhead.bm.count; idx++)
				f.write(bookhead.bm.marks[idx].toArray(), 0, mux);
			// len of pagegroups
			buf.putInt(0, (int) bookhead.ttvPagegroups.count * ttvPageGroupUnitsRec.getSize()); // Pagegroup数 * pagegroup一つ当たりのサイズ
			f.write(mem, 0, Integer.SIZE / 8);
			// write it
			mux = ttvPageGroupUnitsRec.getSize();
			for (int idx = 0; idx < bookhead.ttvPagegroups.count; idx++)
				f.write(bookhead.ttvPagegroups.pagegroups[idx].toArray(), 0, mux);
			//legacy data
			mux = ttvLegacyBookMark2.getSize();
			buf.putInt(0, mux);
			f.write(mem, 0, Integer.SIZE / 8);
			f.write(bookhead.legacyBM.toArray(), 0, mux);
			f.close();
		} catch (Exception e) {
			CommonHelpers.logException(e, new StringBuilder("saveBookMark: "), log);
			if (f != null) f.close();
		}
	}
	
	public void scaleRect(Rect rect) {
		// Each edge is multiplied as a float and truncated back to int, e.g. 10 * 1.5 = 15 and 3 *
		// 1.5 = 4.
		rect.left *= scale;
		rect.top *= scale;
		rect.right *= scale;
		rect.bottom *= scale;
	}
	
	public void setTransform(float scale, float oX, float oY) {
		// Stored for render, shiftRect and scaleRect; render draws nothing while scale is zero.
		this.scale = scale;
		this.oX = oX;
		this.oY = oY;
	}

	public void setparams(ttvDotBookHeader_ex bookhead) {
		try {
			// CONF ID 1 becomes bookhead.prop, with zero fields replaced by defaults (thresholds
			// 0.83, unit size 192, autoplay 4.0). INFO ID 1 keeps its raw bytes and size. A
			// missing CONF leaves prop unchanged.
			int[] siz = new int[1];
			//	get master viewer settings!
			byte[] m = getrsrc(bookhead, str2value("CONF"), 1, siz);
			if (m != null) {
				bookhead.prop = new ttvGlobalsRec(m);
				if (bookhead.prop.mainStageThresholdLandscape == (float)0)
					bookhead.prop.mainStageThresholdLandscape = 0.83f;
				if (bookhead.prop.mainStageThresholdPortrait == (float)0)
					bookhead.prop.mainStageThresholdPortrait = 0.83f;
				if (bookhead.prop.mainStageUnitSize == 0)
					bookhead.prop.mainStageUnitSize = 192;
				if (bookhead.prop.autoplayduration == (float)0)
					bookhead.prop.autoplayduration = 4.0f;
			}
			
			m = getrsrc(bookhead, str2value("INFO"), 1, siz);
			if (m != null) {
				bookhead.biblio = new ttvBiblioPtr();
				bookhead.biblio.infoSize = siz[0];
				bookhead.biblio.baseAddr = m;
			}
		} catch(Exception e) {
			CommonHelpers.logException(e, new StringBuilder("setparams: "), log);
		}
	}
	
	public void shiftRect(Rect rect) {
		// Float offsets are added to int edges with truncation, so 10 + 2.7 gives 12.
		rect.left += oX;
		rect.top += oY;
		rect.right += oX;
		rect.bottom += oY;
	}
	
	public void termDotbook() {
		// The header is cleared only after close, because close needs it to purge caches and
		// release the reader.
		if (this.bookhead != null) {
			close(this.bookhead);
			this.bookhead = null;		//call last!
		}
	}

	public void unload(ttvDotBookHeader_ex bookhead) { // キャッシュ削除
		// Only purges caches; the reader stays open until close.
		cleanupCache(bookhead);
	}

	public int validate(String filepath, long fsize) {
		// The code rises stage by stage: dbNotOpen until the reader opens, dbInvalidFile until the
		// header parses, dbOldVersion until the signature and minimum version pass, dbNewerVersion
		// until vers_unsuport exceeds the engine version. Exceptions are swallowed, so the last
		// code reached is returned.
		int verify = dbNotOpen;
		BookReader f = null;
		try {

			f = null;
			f = new BookReader(filepath, "r");
			verify = dbInvalidFile;
			try {
				ttvDotBookHeader_ex head = new ttvDotBookHeader_ex();
				head.read_head(f);
				verify = dbOldVersion;
				if (str2value("T700") == head.sig
						&& head.vers_require >= str2value(current_engine_vers)) {
					verify = dbNewerVersion;
					if (head.vers_unsuport > str2value(current_engine_vers)) {
						//version checkOK
						if (fsize != 0)	//Checking remaining section size
						{	
							// A nonzero fsize must equal the sum of blockCount and the three
							// section offsets; otherwise the result is dbInvalidFile.
							long remain = head.blockCount + head.offset_table + head.offset_media + head.offset_rsrc;
							if (fsize == remain)
								verify = 0;
							else
								verify = dbInvalidFile;
						}
						else {
							// With fsize 0, flag bit 0, set by personalize, decides between
							// dbNoPersonalize and success.
							if ((head.flags & 1)==0)
								verify =  dbNoPersonalize;
							else
								verify = 0;
						}
					}
				}
			} catch (Exception e) {

			}
			//close
			f.close();
			// Nulling f after the close stops the final check below from closing it a second time.
			f = null;
		} catch (Exception e) {

		}
		
		///release f if not NULL
		if (f != null) f.close();
		return verify;
	}
	
	private int str2value(String msg) {
		try {
			// Packs characters big-endian into an int, one byte each, so "AB" gives 0x4142. The
			// int cast at each step drops higher bytes, so only the last four characters survive.
			// Any exception, such as a null string, gives 0.
			char[] wid = msg.toCharArray();
			long mux = 0;
			for (int i = 0; i < wid.length; i++)
				mux = (int) ((int) (mux << 8) + wid[i]);
			return (int) mux;
		} catch (Exception e) {
			return 0;
		}
	}
}
