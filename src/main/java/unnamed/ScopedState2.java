/*
 * Extends rz0 with a copy method and a getValue accessor returning bm.
 */
package unnamed;

public interface ScopedState2<S> extends rz0<S> {
    ScopedState2<S> copy();

    bm getValue();
}
