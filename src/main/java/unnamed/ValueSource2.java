/*
 * Typed subinterface of javax.inject.Provider that adds no methods of its own.
 */
package unnamed;

import javax.inject.Provider;

public interface ValueSource2<T> extends Provider<T> {
}
