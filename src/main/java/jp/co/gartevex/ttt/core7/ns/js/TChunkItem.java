package jp.co.gartevex.ttt.core7.ns.js;

import jp.co.gartevex.ttt.core7.ns.zChunk;

/**
 * Item of a TChunkList: a chunk of the text, an optional name and the chunk of its parameter tag.
 */
public class TChunkItem {
	public zChunk chunk = new zChunk();
	public String name = "";
	public zChunk paramTagChunk = new zChunk();
	/** The item is the first (last) of its list: a book's first (last) part. */
	public boolean first;
	public boolean last;
}
