/*
 * Reads and writes a fixed book header in big-endian order. It holds a signature, version limits,
 * size, an embedded ttvBiblio, two timestamps, flags, block count, five section offsets, the page
 * range and a 256-byte owner block. set and toArray walk these fields in the same order, and
 * getAddr_blockCount gives blockCount's byte position within that layout.
 */
package jp.co.gartevex.ttt.core7.ns;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class ttvDotBookHeader {
	public long sig;
	public long vers_require;
	public long vers_unsuport;
	public long size;
	public ttvBiblio biblioID;
	public long created;
	public long created2;
	public long modified;
	public long modified2;
	public long flags;
	public long blockCount;
	public long offset_table;
	public long offset_media;
	public long offset_rsrc;
	public long offset_block;
	public long offset_end;
	public long startPage;
	public long maxPage;
	/**
	 * Fixed 256-byte owner block; set fills exactly that many bytes into it.
	 */
	public byte[] ownerInfo = new byte[256];

	/**
	 * 16 bytes for sig, vers_require, vers_unsuport and size, then the ttvBiblio record, then 12
	 * bytes for created, modified and flags.
	 */
	public static int getAddr_blockCount() {
		return ttvBiblio.getSize() + 28;
	}

	public static int getAddr_maxPage() {
		return getAddr_blockCount() + 28;
	}

	public static int getSize() {
		return 64 + ttvBiblio.getSize() + 256 + 4;
	}

	/**
	 * Reads big-endian from the start of the array, sign-extending each int into its long field;
	 * too short an array throws BufferUnderflowException.
	 */
	public void set(byte[] data) {
		ByteBuffer buff = ByteBuffer.wrap(data);
		sig = buff.getInt();
		vers_require = buff.getInt();
		vers_unsuport = buff.getInt();
		size = buff.getInt();
		biblioID = new ttvBiblio();
		// The biblio record is read from the same buffer between size and created, and its bytes
		// must be consumed here for the later fields to line up.
		biblioID.set(buff);
		created = buff.getInt();
		modified = buff.getInt();
		flags = buff.getInt();
		blockCount = buff.getInt();
		offset_table = buff.getInt();
		offset_media = buff.getInt();
		offset_rsrc = buff.getInt();
		offset_block = buff.getInt();
		offset_end = buff.getInt();
		startPage = buff.getInt();
		maxPage = buff.getInt();
		buff.get(ownerInfo);
	}

	/**
	 * biblioID must be non-null because its toArray runs first. Each long is narrowed to 32 bits,
	 * and the output is getSize bytes, with any bytes left after ownerInfo staying zero.
	 */
	public byte[] toArray() {
		ttvDotBookHeader header = this;

		byte[] buff = new byte[ttvDotBookHeader.getSize()];
		byte[] biblioIDBuff = header.biblioID.toArray();
		ByteBuffer bbuff = ByteBuffer.wrap(buff);

		bbuff.putInt((int) sig);
		bbuff.putInt((int) vers_require);
		bbuff.putInt((int) vers_unsuport);
		bbuff.putInt((int) size);
		bbuff.put(biblioIDBuff);
		bbuff.putInt((int) created);
		bbuff.putInt((int) modified);
		bbuff.putInt((int) flags);
		bbuff.putInt((int) blockCount);
		bbuff.putInt((int) offset_table);
		bbuff.putInt((int) offset_media);
		bbuff.putInt((int) offset_rsrc);
		bbuff.putInt((int) offset_block);
		bbuff.putInt((int) offset_end);
		bbuff.putInt((int) startPage);
		bbuff.putInt((int) maxPage);
		bbuff.put(ownerInfo);

		return buff;
	}

}
