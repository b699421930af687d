package unnamed;

/**
 * A LinkedNode numbered by id, as getOrCreateNode walks and extends a list of them.
 */
public abstract class ListSegment extends LinkedNode<ListSegment> {

    public final long id;

    public ListSegment(long id, ListSegment prev) {
        super(prev);
        this.id = id;
    }
}
