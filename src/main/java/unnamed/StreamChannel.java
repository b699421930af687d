/*
 * Readable byte channel and byte source that can also open an InputStream.
 */
package unnamed;

import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

public interface StreamChannel extends ByteSource, ReadableByteChannel {
  InputStream openStream();
}
