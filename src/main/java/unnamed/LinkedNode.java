/*
 * Node of a lock-free doubly linked list whose next and prev links change only through atomic
 * field updaters. remove() splices a node out by linking its nearest live predecessor and
 * successor to each other, and repeats while concurrent removals change them. getNext() reports
 * the closed sentinel as null.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class LinkedNode<N extends LinkedNode<N>> {
    public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, Object.class, "_next$volatile");
    public static final AtomicReferenceFieldUpdater prevUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, Object.class, "_prev$volatile");
    private volatile Object _next$volatile;
    private volatile Object _prev$volatile;

    public LinkedNode(N prev) {
        this._prev$volatile = prev;
    }

    public final void clearPrev() {
        prevUpdater.set(this, null);
    }

    public abstract boolean isRemoved();

    // Unlinks this node by connecting its nearest live neighbours, retrying while they change.
    public final void remove() {
        // A node with no next, either the tail or a node whose next is the closed sentinel, is
        // never unlinked.
        if (this.getNext() == null) {
            return;
        }
        outer:
        while (true) {
            LinkedNode prev;
            // Walks prev links backwards past removed nodes; prev ends null when no live
            // predecessor is left.
            for (prev = (LinkedNode) prevUpdater.get(this); prev != null && prev.isRemoved(); prev = (LinkedNode) prevUpdater.get(prev)) {
            }
            LinkedNode next = this.getNext();
            // Calling getClass() on a null next throws NullPointerException.
            next.getClass();
            LinkedNode following;
            // Skips removed successors but stops at a node with no next, so the tail stays the
            // target even when it is removed.
            for (; next.isRemoved(); next = following) {
                following = next.getNext();
                if (following == null) {
                    break;
                }
            }
            while (true) {
                Object oldPrev = prevUpdater.get(next);
                // A successor whose prev was already cleared keeps a null prev.
                LinkedNode newPrev = (LinkedNode) oldPrev == null ? null : prev;
                do {
                    if (prevUpdater.compareAndSet(next, oldPrev, newPrev)) {
                        if (prev != null) {
                            nextUpdater.set(prev, next);
                        }
                        // If either endpoint was removed meanwhile, the splice may point at a dead
                        // node, so the whole search restarts.
                        if (next.isRemoved() && next.getNext() != null || prev != null && prev.isRemoved()) {
                            continue outer;
                        }
                        return;
                    }
                } while (prevUpdater.get(next) == oldPrev);
            }
        }
    }

    public final N getNext() {
        Object v = nextUpdater.get(this);
        if (v == BookViewerHelper.closedSentinel) {
            v = null;
        }
        return (N) v;
    }
}
