/*
 * Holds one LockFreeLinkedListNode, fixed at construction, and prints it as Removed[node] from
 * toString.
 */
package unnamed;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

public final class RemovedResult {

    public final LockFreeLinkedListNode value;

    public RemovedResult(LockFreeLinkedListNode value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.value + "]";
    }
}
