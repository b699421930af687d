/*
 * Wraps a single Iterator as a Kotlin Sequence. iterator() always returns that same instance, so
 * the sequence can be traversed only once.
 */
package unnamed;

import kotlin.sequences.Sequence;

import java.util.Iterator;

public final class IteratorIterable implements Sequence<Object> {
    public final Iterator iterator;

    public IteratorIterable(Iterator it) {
        this.iterator = it;
    }

    @Override
    public final Iterator<Object> iterator() {
        return this.iterator;
    }
}
