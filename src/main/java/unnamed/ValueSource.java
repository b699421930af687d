/*
 * Marker interface that narrows ValueProvider to a typed value source without adding methods.
 */
package unnamed;

public interface ValueSource<V> extends ValueProvider<V> {
}
