/*
 * Marker interface with no members whose type parameter must be a type implementing it.
 */
package unnamed;

public interface SelfTyped<T extends SelfTyped<T>> {
}
