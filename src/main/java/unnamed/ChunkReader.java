/*
 * Reads length bytes from a ChunkSource into data at the shared cursor offset[0], a one-element
 * array that successive reads advance. The cursor moves only after a successful read, and the
 * source is closed in every case.
 */
package unnamed;

import java.io.IOException;

public final class ChunkReader implements ChunkReaderHost.ChunkReaderCallback {
    public final int[] offset;
    public final byte[] data;

    public ChunkReader(byte[] data, int[] offset) {
        this.offset = offset;
        this.data = data;
    }

    @Override
    public final void readFully(ChunkReaderHost.ChunkSource source, int length) throws IOException {
        int currentOffset = offset[0];
        try {
            source.read(data, currentOffset, length);
            offset[0] += length;
        } finally {
            source.close();
        }
    }
}
