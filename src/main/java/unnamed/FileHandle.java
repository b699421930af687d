package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/** Random-access file contents. Instances of this class are thread-safe. */
public abstract class FileHandle implements Closeable {
  /**
   * If true, this file can be written to as well as read.
   */
  public final boolean readWrite;

  /**
   * Guards closed and openCount for this handle and all its sources and sinks.
   */
  public final ReentrantLock lock;
  public boolean closed;
  /**
   * Counts sources and sinks not yet closed. doClose runs only once the handle is closed and this
   * count reaches zero.
   */
  public int openCount;

  /**
   * Creates a new file handle.
   */
  public FileHandle(boolean readWrite) {
    this.readWrite = readWrite;
    this.lock = new ReentrantLock();
  }

  /**
   * Releases the underlying resource once this handle and all its sources and sinks are closed.
   */
  public abstract void doClose();

  /** Reads at {@code fileOffset}. Returns the number of bytes read. */
  public abstract int readAt(byte[] array, int arrayOffset, int byteCount, long fileOffset)
      throws IOException;

  /** Writes {@code byteCount} bytes at {@code fileOffset}. */
  public abstract void writeAt(byte[] array, int arrayOffset, int byteCount, long fileOffset)
      ;

  /**
   * Writes buffered bytes to the underlying storage medium.
   */
  public abstract void doFlush();

  /** Returns the current size of this file in bytes. */
  public abstract long fileSize() throws IOException;

  /**
   * Returns a new sink that writes to this file handle. The sink will use
   * a single mutable {@code position} field; interleaving writes across multiple sinks will
   * cause data to be written at the wrong place.
   *
   * @throws IllegalStateException if this file handle is closed.
   */
  public static FileHandle.FileSink newSink(final FileHandle handle) {
    // Read-only handles go to Preconditions2.checkState and return null if that returns. The count
    // is raised under the lock so a concurrent close defers doClose.
    if (handle.readWrite) {
      handle.lock.lock();
      try {
        if (handle.closed) {
          throw new IllegalStateException("closed");
        }

        handle.openCount++;
      } finally {
        handle.lock.unlock();
      }

      return new FileHandle.FileSink(handle);
    }

    Preconditions2.checkState("file handle is read-only");
    return null;
  }

  /**
   * Returns a new source that reads from this file handle. The source will use a single mutable
   * {@code position} field; interleaving reads across multiple sources will cause data to be read
   * at the wrong place.
   *
   * @throws IllegalStateException if this file handle is closed.
   */
  public final FileHandle.FileSource newSource(final long filePos) {
    // Same accounting as newSink. The source starts reading at filePos.
    lock.lock();
    try {
      if (closed) throw new IllegalStateException("closed");
      openCount++;
    } finally {
      lock.unlock();
    }

    return new FileHandle.FileSource(this, filePos);
  }

  /**
   * Closes this file handle. The underlying resource is released right away if no sink or source
   * is open, otherwise when the last of them is closed.
   */
  @Override
  public final void close() {
    lock.lock();
    try {
      // Repeated close calls do nothing. doClose runs outside the lock, and only when no source or
      // sink is open. Otherwise the last one to close calls it.
      if (closed) return;
      closed = true;
      if (openCount != 0) return;
    } finally {
      lock.unlock();
    }

    doClose();
  }

  /**
   * Ensures that all buffered bytes are written to their underlying storage medium.
   */
  public final void flush() {
    if (readWrite) {
      lock.lock();
      try {
        if (closed) throw new IllegalStateException("closed");
      } finally {
        lock.unlock();
      }

      // The closed check is made under the lock, but the flush itself runs without it.
      doFlush();
      return;
    }
    Preconditions2.checkState("file handle is read-only");
  }

  /**
   * Returns the current size of this file in bytes.
   */
  public final long size() throws IOException {
    lock.lock();
    try {
      if (closed) throw new IllegalStateException("closed");
    } finally {
      lock.unlock();
    }

    return fileSize();
  }

  public static final class FileSink implements Closeable, Flushable {

    public final FileHandle handle;
    public long position;
    public boolean closed;

    public FileSink(FileHandle handle) {
      this.handle = handle;
      position = 0;
    }

    /**
     * Writes byteCount bytes from the head of source at position. Fully consumed segments are
     * unlinked and recycled. For example, position 100 and byteCount 10 write file bytes 100 to
     * 109 and leave position at 110.
     */
    public final void write(final long byteCount, Buffer2 source) {
      if (closed) {
        Preconditions2.checkState("closed");
        return;
      }

      long posCount = byteCount;
      long pos = position;

      FileHandle handle = this.handle;

      DatabaseUtils.checkOffsetAndCount(source.size, 0, posCount);

      long posEnd = pos + posCount;
      while (pos < posEnd) {
        Segment seg = source.head;

        // Limited by both the bytes still to write and the bytes left in the current segment.
        int segSize = (int)Math.min((long)(posEnd - pos), (long)(seg.limit - seg.pos));
        handle.writeAt(seg.data, seg.pos, segSize, pos);

        seg.pos += segSize;
        pos += segSize;
        source.size -= segSize;

        if (seg.pos == seg.limit) {
          source.head = seg.pop();
          SegmentPool.recycle(seg);
        }
      }

      this.position += posCount;
    }

    @Override
    public final void flush() {
      if (!this.closed) {
        this.handle.doFlush();
      } else {
        Preconditions2.checkState("closed");
      }
    }

    @Override
    public final void close() {
      if (this.closed) {
        return;
      }

      closed = true;

      FileHandle fileHandle = handle;

      fileHandle.lock.lock();
      try {
        // The count is decremented first. doClose runs only for the last open source or sink, and
        // only if the handle itself was closed.
        if (--fileHandle.openCount != 0) return;
        if (!fileHandle.closed) return;
      } finally {
        fileHandle.lock.unlock();
      }

      fileHandle.doClose();
    }
  }

  public static final class FileSource implements BufferSource {

    public final FileHandle handle;
    public long position;
    public boolean closed;

    public FileSource(FileHandle handle, long position) {
      this.handle = handle;
      this.position = position;
    }

    @Override
    public final long read(long byteCount, Buffer2 sink) throws IOException {
      FileHandle handle = this.handle;
      long pos = this.position;

      if (closed) {
        Preconditions2.checkState("closed");
        return 0;
      } else if (byteCount < 0) {
        StringBuilders.requireNonNegative(byteCount, "byteCount < 0: ");
        return 0;
      }

      long nextPos = pos + byteCount;
      long nextPosCopy = pos;

      int len;
      for (; nextPosCopy < nextPos; nextPosCopy += len) {
        Segment segment = sink.writableSegment(1);
        byte[] data = segment.data;
        int segmentLimit = segment.limit;
        // 8192 minus limit is the free space in the segment's array, so a read never runs past it.
        int maxBytesToRead = (int)Math.min(nextPos - nextPosCopy, 8192 - segmentLimit);
        len = handle.readAt(data, segmentLimit, maxBytesToRead, nextPosCopy);
        if (len == -1) {
          // A segment that received no data is unlinked and recycled rather than left empty in the
          // sink.
          if (segment.pos == segment.limit) {
            sink.head = segment.pop();
            SegmentPool.recycle(segment);
          }

          if (pos == nextPosCopy) {
            return -1;
          }

          break;
        }

        segment.limit += len;
        sink.size += len;
      }

      long readCount = nextPosCopy - pos;
      if (readCount != -1) {
        this.position += readCount;
      }

      return readCount;
    }

    @Override
    public final void close() {
      if (this.closed) {
        return;
      }

      closed = true;

      FileHandle f = handle;
      ReentrantLock lock = f.lock;
      lock.lock();
      try {
        if (--f.openCount != 0) return;
        if (!f.closed) return;
      } finally {
        lock.unlock();
      }

      f.doClose();
    }
  }
}
