package unnamed;

import android.graphics.Color;

import java.util.LinkedHashMap;

/**
 * Integer helpers of the BS reader. map is the same maths as CommonHelpers.mapIndex and putColor
 * the same as CommonHelpers.putColor; CommonHelpers itself also holds library internals that
 * stay out of the build.
 */
public final class CalcUtil {

    private CalcUtil() {
    }

    /**
     * Integer division truncates toward zero. For example, map(25, 5, 10, 1) returns 3.
     */
    public static int map(int value, int start, int step, int base) {
        return ((value - start) / step) + base;
    }

    /**
     * Stores v under key i, then returns the parsed color of s. Color.parseColor throws
     * IllegalArgumentException for an unknown string.
     */
    public static Integer putColor(int v, LinkedHashMap map, Integer i, String s) {
        map.put(i, v);
        return Color.parseColor(s);
    }
}
