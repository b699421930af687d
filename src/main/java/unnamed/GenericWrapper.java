/*
 * Final FlowCollector implementation for any element type, with no members of its own.
 */
package unnamed;

public final class GenericWrapper<T> implements FlowCollector<T> {
}
