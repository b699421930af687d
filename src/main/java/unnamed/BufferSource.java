/*
 * Byte source that reads up to byteCount bytes into a Buffer2 sink and can be closed.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public interface BufferSource extends Closeable {
  long read(long byteCount, Buffer2 sink) throws IOException;
}
