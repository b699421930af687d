package unnamed;

import java.util.Date;
import java.util.List;

/**
 * Static string and list helpers: the current date string, concatenation, a string hash step and
 * the n-th element from a list's end.
 */
public final class KindedJsonParser {

    /**
     * Int arithmetic wraps on overflow. Example: combineHash(1, 31, "a") = (97 + 1) * 31 = 3038.
     */
    public static final int combineHash(int seed, int multiplier, String str) {
        return (str.hashCode() + seed) * multiplier;
    }

    /**
     * Counts from the end: i = 1 gives the last element. i = 0 or i > size throws
     * IndexOutOfBoundsException.
     */
    public static final <T> T getFromEnd(int i, List<T> list) {
        return list.get(list.size() - i);
    }

    public static final String currentDateString() {
        return BookViewerHelper.formatDateTime(new Date());
    }

    public static final String concat(String first, String second) {
        return first + second;
    }

    public static final String joinStrings(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }
}
