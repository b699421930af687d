package jp.co.gartevex.ttt.core7.ns;

/**
 * One entry of the table of contents: its label, its text offset and the part (the page in comic
 * mode) it opens.
 */
public class TableContent {
	public String label;
	public int offset;
	public int part;

	public TableContent(String label, int offset, int part) {
		this.label = label;
		this.offset = offset;
		this.part = part;
	}
}
