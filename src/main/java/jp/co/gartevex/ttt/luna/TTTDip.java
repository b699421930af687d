package jp.co.gartevex.ttt.luna;

/**
 * Density-independent pixels to pixels, with the density the viewer sets at start.
 */
public class TTTDip {
	public static float Density = 1.0f;

	public static int toPix(int dip) {
		return (int) (dip * Density + 0.5f);
	}
}
