/*
 * Named store of resource entries keyed by string, with bulk insert, removal, filtering and
 * clearing; insert and remove report a boolean outcome.
 */
package unnamed;

import java.util.Map;

public interface ResourceCache
{
    public void clear();


    public boolean insert(Map<String, ResourceEntry> map);

    public boolean remove(Map<String, ResourceEntry> map);

    String name();

    Map<String, ResourceEntry> entries();

    Map<String, ResourceEntry> filter(Map<String, ResourceEntry> map);
}
