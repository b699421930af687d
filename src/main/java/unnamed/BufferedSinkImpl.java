/*
 * Buffers writes in memory and hands them to an underlying dx.a sink, which receives data through
 * sink.a(byteCount, buffer). Writes from the ByteBuffer method and from the stream returned by B()
 * both go into the shared buffer and then call emitCompleteSegments, which forwards everything
 * except a partly filled tail segment. flush forwards all buffered bytes and then flushes the
 * sink, and close does the same before closing the sink. Once closed is set, writes and flushes
 * take the failure path instead.
 */
package unnamed;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class BufferedSinkImpl implements md {
    public final dx.a sink;
    public final Buffer2 buffer;
    /**
     * Set only by close. Every write and flush path checks it, and a second close call returns
     * immediately because of it.
     */
    public boolean closed;

    public BufferedSinkImpl(dx.a sink) {
        this.sink = sink;
        this.buffer = new Buffer2();
    }

    /**
     * Forwards any buffered bytes, then closes the sink even if forwarding threw, so the sink is
     * still released after a failed write. closed is set before any failure is rethrown, so a
     * later call returns at once.
     */
    @Override
    public final void close() {
        try {
            dx.a sink = this.sink;
            if (this.closed) return;

            Throwable thrownFromFlush = null;
            try {
                Buffer2 buffer = this.buffer;
                long byteCount = buffer.b_3;
                if (byteCount > 0) {
                    sink.a(byteCount, buffer);
                }
            } catch (Throwable throwable) {
                thrownFromFlush = throwable;
            }

            Throwable thrownFromClose = null;
            try {
                sink.close();
            } catch (Throwable throwable) {
                thrownFromClose = throwable;
            }

            // the first failure wins
            if (thrownFromFlush == null && thrownFromClose != null) {
                thrownFromFlush = thrownFromClose;
            }

            this.closed = true;

            if (thrownFromFlush != null) {
                throw thrownFromFlush;
            }
        } catch (Throwable throwable) {
            throw (RuntimeException)BufferedSinkImpl.rethrow(throwable);
        }
    }

    /**
     * Forwards only the bytes in filled segments. The count in b_3 is reduced by the tail
     * segment's bytes (c minus b_3) when the tail's c is below 8192 and its e_3 flag is set. For
     * example, with 10000 bytes buffered and a tail holding 1808, 8192 bytes go to the sink and
     * 1808 stay buffered. Nothing is sent when the result is zero.
     */
    public final void emitCompleteSegments() {
        if (!this.closed) {
            Buffer2 buffer = this.buffer;
            long size = buffer.b_3;

            if (size == 0L) {
                size = 0L;
            } else {
                is0 head = buffer.a;
                // getClass() on a null head throws NullPointerException, which stops the method
                // before the tail is read.
                head.getClass();

                is0 tail = head.g;
                tail.getClass();

                if (tail.c < 8192 && tail.e_3) {
                    size -= (long)(tail.c - tail.b_3);
                }
            }

            if (size > 0L) {
                this.sink.a(size, buffer);
            }
            return;
        }
        Preconditions2.fail("closed");
    }

    /**
     * Unlike emitCompleteSegments, this sends the partial tail segment too, and then asks the sink
     * to flush.
     */
    @Override
    public final void flush() {
        if (!this.closed) {
            Buffer2 buffer = this.buffer;
            long byteCount = buffer.b_3;
            dx.a sink = this.sink;
            if (byteCount > 0L) {
                sink.a(byteCount, buffer);
            }

            sink.flush();
        } else {
            Preconditions2.fail("closed");
        }
    }

    @Override
    public final boolean isOpen() {
        return this.closed ^ true;
    }

    /**
     * Wraps this sink as an OutputStream. flush on a closed sink is silently skipped, while writes
     * after close go to SharedHelpers.throwIoException.
     */
    @Override
    public final OutputStream B() {
        return new OutputStream() {

            @Override
            public void close() {
                BufferedSinkImpl.this.close();
            }

            @Override
            public void flush() {
                if (!BufferedSinkImpl.this.closed) {
                    BufferedSinkImpl.this.flush();
                }
            }

            @Override
            public String toString() {
                return BufferedSinkImpl.this + ".outputStream()";
            }

            @Override
            public void write(final byte[] array, final int n, final int n2) {
                array.getClass();
                final BufferedSinkImpl sinkImpl = BufferedSinkImpl.this;
                if (!sinkImpl.closed) {
                    sinkImpl.buffer.write(array, n, n2);
                    sinkImpl.emitCompleteSegments();
                    return;
                }
                SharedHelpers.throwIoException("closed");
            }

            @Override
            public void write(final int n) {
                final BufferedSinkImpl sinkImpl = BufferedSinkImpl.this;
                if (!sinkImpl.closed) {
                    // The cast keeps only the low 8 bits of n, as OutputStream.write(int)
                    // requires.
                    sinkImpl.buffer.E((byte)n);
                    sinkImpl.emitCompleteSegments();
                    return;
                }
                SharedHelpers.throwIoException("closed");
            }
        };
    }

    @Override
    public final String toString() {
        return "buffer(" + this.sink + ")";
    }

    /**
     * Returns the count reported by buffer.write, after completed segments have been forwarded.
     */
    @Override
    public final int write(ByteBuffer byteBuffer) {
        byteBuffer.getClass();
        if (!this.closed) {
            int wrote = this.buffer.write(byteBuffer);
            this.emitCompleteSegments();
            return wrote;
        }
        Preconditions2.fail("closed");
        // Reached only if Preconditions2.fail returns.
        return 0;
    }

    /**
     * Throws the given Throwable unchanged while the type system treats it as unchecked, so close
     * can rethrow a checked exception from the sink without wrapping it. It never returns
     * normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
