/*
 * Static helpers for building strings, converting indices and throwing exceptions with composed
 * messages. throwUnchecked and both IOException helpers rethrow their exception through
 * sneakyThrow, so it escapes without a throws clause. Every throw helper is declared void, yet
 * none of them returns normally.
 */
package unnamed;

import java.io.IOException;

public final class SharedHelpers
{
    /**
     * Source array for firstValues, holding 1 through 6.
     */
    public static final int[] JSON_INDICES = {
        1, 2, 3, 4, 5, 6
    };

    /**
     * The prefix comes first in the result even though it is the second parameter: (5, "n=") gives
     * "n=5".
     */
    public static String appendToString(Object value, String prefix)
    {
        StringBuilder b = new StringBuilder(prefix);
        b.append(value);
        return b.toString();
    }

    /** prefix followed by value (the argument order the callers use) */
    public static String concat(Object value, String prefix)
    {
        return prefix + value;
    }

    /** a one-based setting turned into a zero-based index; 0 stays 0 */
    public static int decrementNonZero(int value)
    {
        return value == 0 ? 0 : value - 1;
    }

    public static String concatStrings(String a, String b, String c)
    {
        return a + b + c;
    }

    public static void throwUnchecked(int code)
    {
        // The code is wrapped in a DataAccessException; sneakyThrow never returns, so the outer
        // throw only satisfies the compiler.
        throw sneakyThrow(new DataAccessException(code));
    }

    public static void throwIndexError(int label, long dimensions)
    {
        // The label int is printed as a character: label 120 and index 12 give "Failed writing x
        // at index 12".
        throw new ArrayIndexOutOfBoundsException("Failed writing " + ((char) label) + " at index " + dimensions);
    }

    public static void throwIoExceptionWithValue(Object o, String detail)
    {
        // The message is the detail string followed by the value's text.
        throw sneakyThrow(new IOException(new StringBuilder(detail).append(o).toString()));
    }

    public static void throwIoException(String str)
    {
        throw sneakyThrow(new IOException(str));
    }

    /**
     * The string, the float and a's text are joined with no separators, so callers supply any
     * spacing.
     */
    public static void throwIllegalArgumentWithFloat(String str, float value, Object a)
    {
        StringBuilder builder = new StringBuilder(str);
        builder.append(value);
        builder.append(a);
        throw new IllegalArgumentException(builder.toString());
    }

    public static void throwIllegalArgumentWithPair(String str, Object a, Object b)
    {
        StringBuilder builder = new StringBuilder(str);
        builder.append(a);
        builder.append(b);
        throw new IllegalArgumentException(builder.toString());
    }

    public static void throwIllegalArgumentWithTriple(String str, Object a, Object b, Object c)
    {
        StringBuilder builder = new StringBuilder(str);
        builder.append(a);
        builder.append(b);
        builder.append(c);
        throw new IllegalArgumentException(builder.toString());
    }

    public static void throwIllegalState(String str, Object a, Object b, Object c, Object d)
    {
        StringBuilder builder = new StringBuilder(str);
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
        throw new IllegalStateException(builder.toString());
    }

    public static void throwRuntime(Throwable ex)
    {
        // Any throwable, checked or not, becomes the cause of a new RuntimeException.
        throw new RuntimeException(ex);
    }

    public static String concatAll(String str, String obj, String other)
    {
        return new StringBuilder(str).append(obj).append(other).toString();
    }

    public static void throwIllegalArgumentForKey(String str, Object value, Object key)
    {
        // ("Bad value ", 5, "size") gives: Bad value 5 for key "size".
        StringBuilder sb = new StringBuilder(str);
        sb.append(value);
        sb.append(" for key \"");
        sb.append(key);
        sb.append('"');
        throw new IllegalArgumentException(sb.toString());
    }

    public static void throwIllegalStateWithPair(String str, Object a, Object b)
    {
        StringBuilder builder = new StringBuilder(str);
        builder.append(a);
        builder.append(b);
        throw new IllegalStateException(builder.toString());
    }

    // Converts a 1-based value to a 0-based index; zero is not a valid value.
    public static int ordinalIndex(int value)
    {
        // Zero raises a NullPointerException through throw null, whereas decrementNonZero maps
        // zero to 0.
        if (value == 0)
        {
            throw null;
        }
        return value - 1;
    }

    // Returns the first count entries of JSON_INDICES.
    public static int[] firstValues(int count)
    {
        // A count above 6 makes arraycopy throw IndexOutOfBoundsException, and a negative count
        // fails when the array is allocated; a count of 3 gives {1, 2, 3}.
        int[] values = new int[count];
        System.arraycopy(JSON_INDICES, 0, values, 0, count);
        return values;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Because of erasure the cast to T checks nothing, and the RuntimeException return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /** Logs a failure known only by its error code. */
    public static void reportErrorCode(int errorCode) {
        // The code is logged in hexadecimal, so 255 logs "error ff".
        android.util.Log.e("SharedHelpers", "error " + Integer.toHexString(errorCode));
    }
}
