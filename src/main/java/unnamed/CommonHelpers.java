/*
 * Small static helpers for arithmetic, color parsing, string building and logging.
 */
package unnamed;

import android.graphics.Color;

import java.util.LinkedHashMap;

import jp.co.gartevex.ttt.core7.ns.Tlog;

public final class CommonHelpers {

    public static float proportion(float value, float x, float divisor, float offset) {
        // For example value 10, x 3, divisor 2, offset 1 gives 16.
        return (value * x / divisor) + offset;
    }

    public static int mapIndex(int value, int start, int step, int base) {
        // Integer division truncates toward zero: value 25, start 5, step 10, base 1 gives 3; step
        // 0 throws ArithmeticException.
        return ((value - start) / step) + base;
    }

    public static Integer putColor(int v, LinkedHashMap map, Integer i, String s) {
        map.put(i, v);
        // Stores v under key i first, then returns the color parsed from s.
        return Color.parseColor(s);
    }

    public static String concatWithInt(int i, String s1, String s2) {
        return new StringBuilder(s1).append(i).append(s2).toString();
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void logException(Exception ex, StringBuilder builder, Tlog log) {
        log.e(builder.append(ex.getMessage()).toString());
    }
}
