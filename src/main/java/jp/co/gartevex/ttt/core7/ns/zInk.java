package jp.co.gartevex.ttt.core7.ns;

/**
 * One scanned item of the book text: a character, an entity or a tag, with its offsets in
 * chunk. stat tells the kind (the STAT_ constants of LegacyDotBook); tateyoko is set for
 * characters that stay upright in vertical text.
 */
public class zInk implements Cloneable {
	public zChunk chunk = new zChunk();
	public int stat;
	public int tateyoko;

	@Override
	public Object clone() {
		zInk ink = new zInk();
		ink.chunk = new zChunk(chunk);
		ink.stat = stat;
		ink.tateyoko = tateyoko;
		return ink;
	}
}
