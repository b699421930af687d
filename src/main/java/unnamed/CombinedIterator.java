/*
 * Iterator over the two sequences of a SequencePair, taking one iterator from each at construction
 * and starting in the NOT_READY state.
 */
package unnamed;

import java.util.Iterator;

public final class CombinedIterator extends BaseIterator<Object> {
    public final Iterator<Object> firstIterator;
    public final Iterator<Object> secondIterator;
    public final SequencePair sources;

    public CombinedIterator(SequencePair sources) {
        this.sources = sources;
        this.state = BaseIterator.State.NOT_READY;
        this.firstIterator = sources.first.iterator();
        this.secondIterator = sources.second.iterator();
    }
}
