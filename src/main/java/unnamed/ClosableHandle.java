package unnamed;

import java.io.Closeable;

public final class ClosableHandle implements Closeable {
    public final Buffer2 buffer;

    /**
     * The long argument is not stored. close() never touches the buffer.
     */
    public ClosableHandle(long j, Buffer2 buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void close() {
        // Only reads a shared constant; nothing is released here.
        String str = Resources2.text;
    }
}
