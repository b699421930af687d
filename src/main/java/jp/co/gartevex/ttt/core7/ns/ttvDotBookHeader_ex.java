/*
 * Holds an extended book header together with storage for a loaded book's block table, parsed
 * record tables and reader state. read_head fills the header through a BookReader stream. set
 * instead decodes a byte array whose first three ints are big-endian, with size and every field
 * after the biblio record in little-endian order. The record-table fields are only declared here,
 * and no method in this class fills them.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public class ttvDotBookHeader_ex {
	public long sig;
	public long vers_require;
	public long vers_unsuport;
	public long size;
	public ttvBiblioPtr biblio;
	public ttvBiblio biblioID;
	public float created;
	public float modified;
	
	public int created2;
	public int modified2;
	public long flags;
	public long blockCount;

	public long offset_table;
	public long offset_media;
	public long offset_rsrc;
	public long offset_block;
	public long offset_end;
	
	public long startPage;
	public long maxPage;
	public byte[] ownerInfo;

	/**
	 * Allocates the 256-byte owner block that both read_head and set fill.
	 */
	public ttvDotBookHeader_ex() {
		ownerInfo = new byte[256];
	}
	
	/**
	 * Reads through the reader's current position: readInt for the first three fields, readIntR
	 * for those marked reverse, and readFloat for the two timestamps; created2 and modified2 are
	 * not read on this path.
	 */
	public void read_head(BookReader entry) {
		sig				= entry.readInt();
		vers_require	= entry.readInt();
		vers_unsuport	= entry.readInt();
		size			= entry.readIntR();		// reverse
		biblioID		= new ttvBiblio();
		biblioID.read(entry);
		created			= entry.readFloat();
		modified		= entry.readFloat();
		flags			= entry.readIntR(); 		// reverse
		blockCount		= entry.readIntR(); 		// reverse
		offset_table	= entry.readIntR();		// reverse
		offset_media	= entry.readIntR();		// reverse
		offset_rsrc		= entry.readIntR();		// reverse
		offset_block	= entry.readIntR();		// reverse
		offset_end		= entry.readIntR();		// reverse
		startPage		= entry.readIntR();		// reverse
		maxPage			= entry.readIntR();		// reverse
		entry.read(ownerInfo);
	}
	
	public void set(byte[] data) {
		ByteBuffer buff = ByteBuffer.wrap(data);
		sig = buff.getInt();
		vers_require = buff.getInt();
		vers_unsuport = buff.getInt();
		
		// Only size is little-endian before the biblio record. For example, bytes 00 00 01 00 read
		// as 256 big-endian but as 65536 little-endian.
		buff.order(ByteOrder.LITTLE_ENDIAN);

		size = buff.getInt();					// reverse
		// Restored so that ttvBiblio.set receives the buffer in big-endian order, before the
		// switch back to little-endian for the rest.
		buff.order(ByteOrder.BIG_ENDIAN);

		biblioID = new ttvBiblio();
		biblioID.set(buff);

		buff.order(ByteOrder.LITTLE_ENDIAN);

		created = buff.getFloat();
		modified = buff.getFloat();
		// set reads two ints here, created2 and modified2, which read_head does not read, so the
		// fields after them come later in the data on this path.
		created2 = buff.getInt();
		modified2 =	buff.getInt();
		flags = buff.getInt();			// reverse

		blockCount = buff.getInt();		// reverse
		offset_table = buff.getInt();	// reverse
		offset_media = buff.getInt();	// reverse
		offset_rsrc = buff.getInt();	// reverse
		offset_block = buff.getInt();	// reverse
		offset_end = buff.getInt();		// reverse
		startPage = buff.getInt(); 		// reverse
		maxPage = buff.getInt();		// reverse
		buff.get(ownerInfo);
	}

	public long contentsKeyValue;
	public long leagyContentsKeyValue;
	public ttvLegacyBookMark2 		legacyBM;
	public long systemFlags;
	
    public String path;
    public ttvBlockUnits blocks[];
    public ttvEventRec ttvEvents;
    public ttvHotSpotRec ttvHotspots;
    public ttvPicsRec ttvMainPics;
    public ttvDataRec ttvMainSounds;
    public ttvPageGroupRec ttvPagegroups;
    public ttvPageInfoRec ttvPageInfo;
    public ttvPageRec ttvPages;
    public ttvPageRec ttvSubPages;
    public ttvPicsRec ttvSubPics;
    public ttvTextRec ttvText;
    public ttvThumbLinksRec ttvThumbLinks;
    public ttvPicsRec ttvThumbPics;
    public ttvVisualSequenceRec ttvVisualSequences;
    public ttvSoundSequenceRec ttvSoundSequences;
    public ttvStringsRec ttvStrings;

    /**
     * bm and prop start as constructed objects rather than null.
     */
    public ttvBookmark bm = new ttvBookmark();
    public BookReader f;
    public ttvGlobalsRec prop = new ttvGlobalsRec();
    public int parEngineType;
}
