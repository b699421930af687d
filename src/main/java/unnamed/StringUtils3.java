/*
 * String search helpers built on StringUtils2: character and substring search with an optional
 * case-insensitive flag, last-index lookups, a blank check and substring-after. Several entry
 * points take a flag word whose bit 2 resets the start index to its default; e.g. flag 2 or 6
 * makes indexOf begin at 0. indexOfIgnoreCase does the substring search for contains, indexOf and
 * substringAfter, comparing regions through BookUtil.charEquals.
 */
package unnamed;

import java.util.Objects;

public class StringUtils3 extends StringUtils2 {
    public static boolean contains(CharSequence charSequence, char c) {
        Objects.requireNonNull(charSequence);
        return indexOfChar(charSequence, c, 0, 2) >= 0;
    }

    public static boolean contains(String str, String str2) {
        Objects.requireNonNull(str);
        Objects.requireNonNull(str2);
        return indexOf(str, str2, 0, 2) >= 0;
    }

    public static final int indexOfIgnoreCase(CharSequence charSequence, String str, int i, boolean z) {
        Objects.requireNonNull(charSequence);
        Objects.requireNonNull(str);
        // A case-sensitive search on a String goes straight to String.indexOf; only flag z or a
        // non-String input takes the region-matching loop.
        if (!z && (charSequence instanceof String)) {
            return ((String) charSequence).indexOf(str, i);
        }
        int length = charSequence.length();
        // A negative start becomes 0, and the end is capped at the text length before the range
        // from i to length with step 1 is built.
        if (i < 0) {
            i = 0;
        }
        int length2 = charSequence.length();
        if (length > length2) {
            length = length2;
        }
        IndexProgression range = new IndexRange(i, length, 1);
        boolean z2 = charSequence instanceof String;
        int i3 = range.last;
        int i4 = range.first;
        int i5 = range.step;
        if (z2 && (str instanceof String)) {
            // The loop runs only for a non-empty progression and stops once i4 reaches last, so it
            // never steps past the end.
            if (i5 > 0 && i4 <= i3 || i5 < 0 && i3 <= i4) {
                while (true) {
                    if (StringUtils2.stringRegionMatches(str, 0, z, (String) charSequence, i4, str.length())) {
                        return i4;
                    }
                    if (i4 == i3) {
                        break;
                    }
                    i4 += i5;
                }
            }
        } else if (i5 > 0 && i4 <= i3 || i5 < 0 && i3 <= i4) {
            while (true) {
                // Non-String text is compared character by character through regionMatches, which
                // returns false for positions where the pattern would overrun.
                if (regionMatches(str, 0, charSequence, i4, str.length(), z)) {
                    return i4;
                }
                if (i4 == i3) {
                    break;
                }
                i4 += i5;
            }
        }
        return -1;
    }

    public static int indexOfChar(CharSequence charSequence, char c, int i, int i2) {
        // Bit 2 of i2 forces the search to start at 0.
        if ((i2 & 2) != 0) {
            i = 0;
        }
        Objects.requireNonNull(charSequence);
        if (!(charSequence instanceof String)) {
            char[] cArr = {c};
            if (!(charSequence instanceof String)) {
                if (i < 0) {
                    i = 0;
                }
                // Non-String sequences are scanned from i to the last index with a case-sensitive
                // compare; an empty sequence or a start past the end gives -1.
                int lastIndex = charSequence.length() - 1;
                if (i <= lastIndex) {
                    while (true) {
                        char charAt = charSequence.charAt(i);
                        char c2 = cArr[0];
                        if (BookUtil.charEquals(c2, charAt, false)) {
                            return i;
                        }
                        if (i == lastIndex) {
                            break;
                        }
                        i++;
                    }
                }
                return -1;
            }
            return ((String) charSequence).indexOf(ArrayUtils.single(cArr), i);
        }
        return ((String) charSequence).indexOf(c, i);
    }

    public static int indexOf(CharSequence charSequence, String str, int i, int i2) {
        if ((i2 & 2) != 0) {
            i = 0;
        }
        return indexOfIgnoreCase(charSequence, str, i, false);
    }

    public static boolean isBlank(String str) {
        Objects.requireNonNull(str);
        int i2 = 0;
        while (true) {
            if (i2 >= str.length()) {
                return true;
            }
            char charAt = str.charAt(i2);
            // A character counts as blank if either whitespace test accepts it; an empty string
            // returns true.
            if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                return false;
            }
            i2++;
        }
    }

    public static int lastIndexOfDot(int i, int i2, String str) {
        if ((i2 & 2) != 0) {
            i = str.length() - 1;
        }
        // 46 is the '.' character; the search runs backward from i.
        return str.lastIndexOf(46, i);
    }

    public static int lastIndexOf(int i, String str, String str2) {
        int startIndex;
        // The search starts from the last index of str whatever bits i carries.
        if ((2 & i) != 0) {
            str.getClass();
            startIndex = str.length() - 1;
        } else {
            startIndex = str.length() - 1;
        }
        str.getClass();
        str2.getClass();
        return str.lastIndexOf(str2, startIndex);
    }

    public static final boolean regionMatches(CharSequence charSequence, int i, CharSequence charSequence2, int i2, int i3, boolean z) {
        Objects.requireNonNull(charSequence);
        Objects.requireNonNull(charSequence2);
        // Negative offsets, or a region longer than what remains in either sequence, return false
        // instead of throwing.
        if (i2 < 0 || i < 0 || i > charSequence.length() - i3 || i2 > charSequence2.length() - i3) {
            return false;
        }
        for (int i4 = 0; i4 < i3; i4++) {
            if (!BookUtil.charEquals(charSequence.charAt(i + i4), charSequence2.charAt(i2 + i4), z)) {
                return false;
            }
        }
        return true;
    }

    public static String substringAfter(String str, String str2) {
        // Flag 6 includes bit 2, so the search starts at 0; with no match the whole input comes
        // back, e.g. ("a=b", "=") finds index 1 and returns "b".
        int indexOf = indexOf(str, str2, 0, 6);
        return indexOf == -1 ? str : str.substring(str2.length() + indexOf, str.length());
    }
}
