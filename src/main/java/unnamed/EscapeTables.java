/*
 * Builds two lookup tables indexed by character code, up to the backslash at 92, for escaping
 * quoted string output: replacement text in escapes and a marker byte per character in
 * escapeFlags.
 */
package unnamed;

public final class EscapeTables {
    public static final String[] escapes;
    public static final byte[] escapeFlags;

    static {
        String[] escapeStrings = new String[93];
        int i;
        for (i = 0; i < 32; i++) {
            escapeStrings[i] = "\\u" + EscapeTables.hexDigit(i >> 12) + EscapeTables.hexDigit(i >> 8) + EscapeTables.hexDigit(i >> 4) + EscapeTables.hexDigit(i);
        }
        // The named escapes below overwrite the generic form for tab, backspace, newline, carriage
        // return and form feed.
        escapeStrings[34] = "\\\"";
        escapeStrings[92] = "\\\\";
        escapeStrings[9] = "\\t";
        escapeStrings[8] = "\\b";
        escapeStrings[10] = "\\n";
        escapeStrings[13] = "\\r";
        escapeStrings[12] = "\\f";
        escapes = escapeStrings;
        byte[] flagBytes = new byte[93];
        for (i = 0; i < 32; ++i) {
            flagBytes[i] = ((byte) 1);
        }
        flagBytes[34] = ((byte) 34);
        flagBytes[92] = ((byte) 92);
        flagBytes[9] = ((byte) 116);
        flagBytes[8] = ((byte) 98);
        flagBytes[10] = ((byte) 110);
        flagBytes[13] = ((byte) 114);
        flagBytes[12] = ((byte) 102);
        escapeFlags = flagBytes;
    }

    public static char hexDigit(int value) {
        // Only the low four bits count, so hexDigit(31) behaves like hexDigit(15) and returns 'f';
        // adding 48 maps 0-9 onto '0'-'9', and adding 87 maps 10-15 onto 'a'-'f'.
        value &= 15;
        if (value < 10) {
            value += 48;
        }
        else {
            value += 87;
        }

        return ((char) value);
    }
}
