package jp.co.gartevex.ttt.luna;

/**
 * Told when TTTDammyView changes size.
 */
public interface TTTSizeChangeEvent {
	void resizeLayout(int w, int h);
}
