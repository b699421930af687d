/*
 * AutoValue value type holding a sync spec, its file and its key.
 */
package unnamed;

import com.google.auto.value.AutoValue;

import java.io.File;

@AutoValue
public abstract class CacheSpec {
    public abstract BookSyncData getSpec();
    public abstract File getFile();
    public abstract String getKey();
}
