/*
 * Holds a concurrent map with initial capacity 16 and an empty generic nested type.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ObjectCache {
    public final ConcurrentHashMap cache = new ConcurrentHashMap<>(16);

    public static final class Holder<T> {
    }
}
