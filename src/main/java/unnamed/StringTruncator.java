/*
 * Cuts s to at most n characters: truncate(3, "abcdef") gives "abc", truncate(10, "ab") gives
 * "ab".
 */
package unnamed;

public class StringTruncator extends StringUtils3 {

    public static String truncate(int n, String s) {
        s.getClass();
        int i = 0;
        if (n >= 0) {
            int length = s.length();
            if (n <= length) {
                length = n;
            }
            i = length;
        }
        else {
            // Negative n hands a message naming n to b0.j and returns null.
            b0.j(CommonHelpers.concatWithInt(n, "Requested character count ", " is less than zero."));
            return null;
        }
        return s.substring(0, i);
    }
}
