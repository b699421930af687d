/*
 * Base for nodes registered on a JobSupport, either stored directly as the job's state or linked
 * in the job's list. dispose() detaches the node with compare-and-set loops. It swaps the job's
 * state to the empty state when this node is the state; otherwise it marks the node removed in the
 * list. Subclasses supply onCancelled and isCompleted.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class JobSupportNode extends LinkedListNode implements Disposable, IncompleteState {
    /**
     * Must be set before getJob, dispose or toString run; getJob throws while it is null.
     */
    public JobSupport job;

    public abstract void onCancelled(Throwable th);

    @Override
    public final void dispose() {
        JobSupport job2 = getJob();
        while (true) {
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = JobSupport.stateUpdater;
            Object obj = atomicReferenceFieldUpdater.get(job2);
            if (obj instanceof JobSupportNode) {
                // Another node is the state, so this node is not attached and nothing is done.
                if (obj != this) {
                    return;
                }
                EmptyState emptyState = BookUtil.EMPTY;
                do {
                    // Retried only while the state is still this node; if another thread changed
                    // it, the outer loop reads the new state and decides again.
                    if (atomicReferenceFieldUpdater.compareAndSet(job2, obj, emptyState)) {
                        return;
                    }
                } while (atomicReferenceFieldUpdater.get(job2) == obj);
            } else if ((obj instanceof IncompleteState) && ((IncompleteState) obj).getListHandle() != null) {
                while (true) {
                    AtomicReferenceFieldUpdater atomicReferenceFieldUpdater3 = LinkedListNode.nextUpdater;
                    Object obj2 = atomicReferenceFieldUpdater3.get(this);
                    // A next that is already a RemovedNode means this node was removed before, so
                    // nothing is done.
                    if (!(obj2 instanceof RemovedNode)) {
                        if (obj2 != this) {
                            LinkedListNode nextNode = (LinkedListNode) obj2;
                            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater2 = LinkedListNode.removedRefUpdater;
                            RemovedNode removedNode = (RemovedNode) atomicReferenceFieldUpdater2.get(nextNode);
                            if (removedNode == null) {
                                removedNode = new RemovedNode(nextNode);
                                atomicReferenceFieldUpdater2.set(nextNode, removedNode);
                            }
                            do {
                                // Replacing next with the marker removes this node logically;
                                // completeRemoval on the next node then finishes unlinking.
                                if (atomicReferenceFieldUpdater3.compareAndSet(this, obj2, removedNode)) {
                                    nextNode.completeRemoval();
                                    return;
                                }
                            } while (atomicReferenceFieldUpdater3.get(this) == obj2);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }

    public abstract boolean isCompleted();

    /**
     * A node always reports itself active.
     */
    @Override
    public final boolean isActive() {
        return true;
    }

    public Job getParent() {
        return getJob();
    }

    public final JobSupport getJob() {
        JobSupport job2 = this.job;
        if (job2 != null) {
            return job2;
        }
        Checks.checkNotNull("job");
        throw null;
    }

    /**
     * A node has no list of its own, so this is always null.
     */
    @Override
    public final AlwaysTrueItem getListHandle() {
        return null;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + '@' + NetUtilsLibrary.hexAddress(this) + "[job@" + NetUtilsLibrary.hexAddress(getJob()) + ']';
    }
}
