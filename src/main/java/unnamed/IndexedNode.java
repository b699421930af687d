package unnamed;

public final class IndexedNode extends LinkedListNode {
    public final int index;

    public IndexedNode(int i) {
        this.index = i;
    }
}
