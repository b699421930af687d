/*
 * A lock-free linked list node carrying a fixed integer index set at construction.
 */
package unnamed;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

public final class IndexedNode extends LockFreeLinkedListNode {
    public final int index;

    public IndexedNode(int i) {
        this.index = i;
    }
}
