/*
 * Writes the text of config's field a as UTF-8 bytes into the storage file named by
 * storage.fileName, and returns null. The write is done while holding the storage object's lock,
 * so writers sharing that storage do not interleave.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public final class ConfigFileWriter implements Callable {
    public final ConfigCache store;
    public final com.google.firebase.remoteconfig.internal.b config;

    public ConfigFileWriter(ConfigCache store, com.google.firebase.remoteconfig.internal.b config) {
        this.store = store;
        this.config = config;
    }

    @Override
    public final Object call() throws IOException {
        ConfigStorage storage = this.store.storage;
        synchronized (storage) {
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing contents rather than
            // appending.
            FileOutputStream stream = storage.context.openFileOutput(storage.fileName, 0);
            try {
                stream.write(this.config.a.toString().getBytes("UTF-8"));
            } finally {
                // Closed in finally so the file handle is released even if the write throws; the
                // IOException still reaches the caller of call.
                stream.close();
            }
        }
        return null;
    }
}
