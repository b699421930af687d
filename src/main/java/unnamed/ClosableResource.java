/*
 * Closeable DispatcherBase whose class initialization reads DispatcherBase.Key.
 */
package unnamed;

import java.io.Closeable;

public abstract class ClosableResource extends DispatcherBase implements Closeable, AutoCloseable {
    static {
        DispatcherBase.Key.getClass();
    }
}
