/*
 * Wraps an InputStream and records into an HttpMetric when reading started, when it ended and how
 * many bytes passed through. Every read and skip updates the running byte count and pushes it to
 * the metric. Reaching end of stream or closing sets the end time, and either completes the
 * metric. An IOException from the wrapped stream is first handed, with the clock and the metric,
 * to SharedHelpers.applyAndClose and then rethrown. A value of -1 in the start, end or byte field
 * means not yet recorded.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class MeteredInputStream extends InputStream {
    public final Clock2 clock;
    public final InputStream inputStream;
    public final HttpMetric metrics;
    /**
     * Taken from the metric's builder at construction. If that gives -1, the time of the first
     * read or skip is used instead.
     */
    public long startTime;
    /**
     * Set at most once; later end-of-stream reads, skips and close keep the first value.
     */
    public long endTime = -1;
    public long bytesRead = -1;

    public MeteredInputStream(InputStream inputStream, HttpMetric httpMetric, Clock2 clock2) {
        this.clock = clock2;
        this.inputStream = inputStream;
        this.metrics = httpMetric;
        this.startTime = httpMetric.builder.instance.getTimeToRequestCompletedUs();
    }

    @Override
    public final int available() throws IOException {
        try {
            return this.inputStream.available();
        } catch (IOException e) {
            SharedHelpers.applyAndClose(this.clock, this.metrics, this.metrics);
            throw e;
        }
    }

    @Override
    public final void close() throws IOException {
        final HttpMetric httpMetric = this.metrics;
        final Clock2 clock2 = this.clock;
        long now = clock2.now();
        // Closing before end of stream still marks the end, at the close time.
        if (this.endTime == -1) {
            this.endTime = now;
        }
        try {
            this.inputStream.close();
            // Start time and byte count are only passed on when recorded, so a stream closed
            // unread sends no byte count.
            long bytes = this.bytesRead;
            if (bytes != -1) {
                httpMetric.setBytesRead(bytes);
            }
            long start = this.startTime;
            if (start != -1) {
                ItemHolder.MetricBuilder metricBuilder = httpMetric.builder;
                // ensureMutable is called before the builder's instance is written to directly.
                metricBuilder.ensureMutable();
                PolicyConfig.setStartTime((PolicyConfig) metricBuilder.instance, start);
            }
            httpMetric.setEndTime(this.endTime);
            httpMetric.complete();
        } catch (IOException e) {
            SharedHelpers.applyAndClose(clock2, httpMetric, httpMetric);
            throw e;
        }
    }

    /**
     * mark and markSupported pass straight through and touch no metric; reset only reports its
     * failures.
     */
    @Override
    public final void mark(int i) {
        this.inputStream.mark(i);
    }

    @Override
    public final boolean markSupported() {
        return this.inputStream.markSupported();
    }

    /**
     * Starts the count at the first call instead of adding to -1. For example, reads of 512 and
     * then 100 bytes give 512 and then 612.
     */
    public final void addBytesRead(long count) {
        long current = this.bytesRead;
        if (current == -1) {
            this.bytesRead = count;
        } else {
            this.bytesRead = current + count;
        }
    }

    @Override
    public final int read() throws IOException {
        Clock2 clock2 = this.clock;
        HttpMetric httpMetric = this.metrics;
        try {
            int value = this.inputStream.read();
            long now = clock2.now();
            if (this.startTime == -1) {
                this.startTime = now;
            }
            // Completes the metric only at the first end of stream, so a later -1 returns without
            // another completion. Any other value is one byte of data and adds 1 to the count.
            if (value == -1 && this.endTime == -1) {
                this.endTime = now;
                httpMetric.setEndTime(now);
                httpMetric.complete();
            } else if (value != -1) {
                addBytesRead(1L);
                httpMetric.setBytesRead(this.bytesRead);
            }
            return value;
        } catch (IOException e) {
            SharedHelpers.applyAndClose(clock2, httpMetric, httpMetric);
            throw e;
        }
    }

    @Override
    public final void reset() throws IOException {
        try {
            this.inputStream.reset();
        } catch (IOException e) {
            SharedHelpers.applyAndClose(this.clock, this.metrics, this.metrics);
            throw e;
        }
    }

    @Override
    public final long skip(long count) throws IOException {
        Clock2 clock2 = this.clock;
        HttpMetric httpMetric = this.metrics;
        try {
            long skipped = this.inputStream.skip(count);
            long now = clock2.now();
            if (this.startTime == -1) {
                this.startTime = now;
            }
            // Zero bytes skipped for a non-zero request counts as the end and sets the end time,
            // but does not complete the metric. Any other result, including 0 for a request of 0,
            // is added to the count.
            if (skipped == 0 && count != 0 && this.endTime == -1) {
                this.endTime = now;
                httpMetric.setEndTime(now);
            } else {
                addBytesRead(skipped);
                httpMetric.setBytesRead(this.bytesRead);
            }
            return skipped;
        } catch (IOException e) {
            SharedHelpers.applyAndClose(clock2, httpMetric, httpMetric);
            throw e;
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        Clock2 clock2 = this.clock;
        HttpMetric httpMetric = this.metrics;
        try {
            int count = this.inputStream.read(bArr, i, i2);
            long now = clock2.now();
            if (this.startTime == -1) {
                this.startTime = now;
            }
            // Same handling as read(): end of stream ends the metric once, and a zero-length read
            // adds 0 to the count.
            if (count == -1 && this.endTime == -1) {
                this.endTime = now;
                httpMetric.setEndTime(now);
                httpMetric.complete();
            } else if (count != -1) {
                addBytesRead(count);
                httpMetric.setBytesRead(this.bytesRead);
            }
            return count;
        } catch (IOException e) {
            SharedHelpers.applyAndClose(clock2, httpMetric, httpMetric);
            throw e;
        }
    }

    @Override
    public final int read(byte[] bArr) throws IOException {
        Clock2 clock2 = this.clock;
        HttpMetric httpMetric = this.metrics;
        try {
            int count = this.inputStream.read(bArr);
            long now = clock2.now();
            if (this.startTime == -1) {
                this.startTime = now;
            }
            if (count == -1 && this.endTime == -1) {
                this.endTime = now;
                httpMetric.setEndTime(now);
                httpMetric.complete();
            } else if (count != -1) {
                addBytesRead(count);
                httpMetric.setBytesRead(this.bytesRead);
            }
            return count;
        } catch (IOException e) {
            SharedHelpers.applyAndClose(clock2, httpMetric, httpMetric);
            throw e;
        }
    }
}
