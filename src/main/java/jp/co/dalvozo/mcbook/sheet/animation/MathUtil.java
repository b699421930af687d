/*
 * Maps a float by subtracting inputRangeMin, dividing by the span and adding outputRangeMin; e.g.
 * x 5, min 0, span 10 and output minimum 1 give 1.5.
 */
package jp.co.dalvozo.mcbook.sheet.animation;

public final class MathUtil {
	
	public static float mapValue(float x, float inputRangeMin, float inputRangeSpan,
			float outputRangeMin) {
		return (((x - inputRangeMin) / inputRangeSpan) + outputRangeMin);
	}
}
