/*
 * Discards all written data and only adds up in count how many bytes were written.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
    public long count;

    @Override
    public void write(@NonNull byte[] buffer, int offset, int len) {
        // Checks the range as OutputStream does. offset + len < 0 catches int overflow, for
        // example offset 1 with len Integer.MAX_VALUE.
        if (offset < 0 || offset > buffer.length || len < 0 || offset + len > buffer.length
            || offset + len < 0) {
            throw new IndexOutOfBoundsException();
        } else {
            count += len;
        }
    }

    @Override
    public void write(byte[] b) {
        this.count += b.length;
    }

    @Override
    public void write(int b) {
        this.count++;
    }
}
