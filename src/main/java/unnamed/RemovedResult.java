package unnamed;

/**
 * Holds one node; toString renders it as Removed[node].
 */
public final class RemovedResult {

    public final LinkedListNode value;

    public RemovedResult(LinkedListNode value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.value + "]";
    }
}
