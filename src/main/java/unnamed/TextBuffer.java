package unnamed;

import java.util.Arrays;

/**
 * Growable char buffer; buffer must already hold a char[] before ensureCapacity, write or release
 * runs.
 */
public final class TextBuffer {

    // Selects the behaviour of toString()
    public final int kind;

    public Object buffer;
    public int length;
    /** the response headers, when the buffer carries an HTTP response (length holds its status) */
    public Object headerFields;

    public TextBuffer(int i) {
        this.kind = i;
    }

    /**
     * Grows once currentLength + count reaches the array length, to the larger of 2*currentLength
     * and that sum. For example, currentLength=10, count=3 with 12 slots gives a new size of 20.
     */
    public void ensureCapacity(int currentLength, int count) {
        int required = count + currentLength;
        char[] cArr = (char[]) this.buffer;
        if (cArr.length <= required) {
            int length = currentLength * 2;
            if (required >= length) {
                length = required;
            }
            this.buffer = Arrays.copyOf(cArr, length);
        }
    }

    public void write(String s) {
        int count = s.length();
        // An empty string returns before ensureCapacity, so buffer is left untouched.
        if (count == 0) {
            return;
        }
        ensureCapacity(this.length, count);
        char[] cArr = (char[]) this.buffer;
        int start = this.length;
        s.getChars(0, s.length(), cArr, start);
        this.length += count;
    }

    public void writeLong(long l) {
        write(String.valueOf(l));
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                return new String((char[]) this.buffer, 0, this.length);
            default:
                return super.toString();
        }
    }
}
